// Part of the stand-in for the app's own server: the AR pet's API (index.php?c=api&a=..., on the
// several hosts the AR code names), with a plain stand-in zebra per user: name, level from
// experience, mood/amnual/clean values, a stock of props bought with the user's gold, equipment
// and multiplier cards redeemed from serials.
package com.lordator.replacement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ArApi {

    /** Prop kinds as the app lists them; prop i of a kind (0-5) has id kind*100+i+1 and costs 5*(i+1). */
    static final String[] KINDS = {"mood", "amnual", "clean"};
    static final int MAX_LEVEL = 28;

    private ArApi() {
    }

    public static void register(ReplacementServer server) {
        server.registerAr("api", "getZebraMsg", ArApi::zebraMsg);
        server.registerAr("api", "zebraOperate", ArApi::operate);
        server.registerAr("api", "buyProps", ArApi::buy);
        server.registerAr("api", "resetZebraName", ArApi::rename);
        server.registerAr("api", "cardReceive", ArApi::cardReceive);
        server.registerAr("api", "cardVerify", ArApi::cardVerify);
        server.registerAr("appServer", "equipReceive", ArApi::equipReceive);
        server.registerAr("api", "equipVerify", ArApi::equipVerify);
    }

    /** Failures of the AR API are {"code":1,"msg":...}. */
    static Map<String, Object> answer(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    static State.User user(Call call) {
        State.User user = call.state.user(call.need("uid"));
        if (user == null) {
            throw new Reply.Failure("no such user");
        }
        return user;
    }

    static State.Zebra zebra(State state, State.User user) {
        return state.zebras.computeIfAbsent(user.id, id -> new State.Zebra());
    }

    static State.Zebra zebra(Call call) {
        return zebra(call.state, user(call));
    }

    static int price(int propId) {
        return 5 * (propId % 100);
    }

    static boolean known(int propId) {
        return propId / 100 >= 1 && propId / 100 <= KINDS.length && propId % 100 >= 1 && propId % 100 <= 6;
    }

    static int level(State.Zebra z) {
        return Math.min(MAX_LEVEL, 1 + z.experience / 500);
    }

    /** The LodingBean reply: code 0 and the whole zebra. */
    static Object loading(State.User user, State.Zebra z) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("mood", z.mood);
        values.put("amnual", z.amnual);
        values.put("clean", z.clean);
        Map<String, Object> zebraData = new LinkedHashMap<>();
        zebraData.put("zebra_name", z.zebra_name);
        zebraData.put("zebra_level", level(z));
        zebraData.put("user_score", TaskApi.toInt(user.gold));
        zebraData.put("zebra_equip", z.zebra_equip);
        zebraData.put("zebra_value", values);
        Map<String, Object> props = new LinkedHashMap<>();
        for (int k = 0; k < KINDS.length; k++) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 1; i <= 6; i++) {
                int id = (k + 1) * 100 + i;
                Map<String, Object> prop = new LinkedHashMap<>();
                prop.put("prop_id", id);
                prop.put("in_stock", z.stock.getOrDefault(String.valueOf(id), 0));
                list.add(prop);
            }
            props.put(KINDS[k], list);
        }
        Map<String, Object> answer = answer(0, "ok");
        answer.put("zebra_data", zebraData);
        answer.put("prop_data", props);
        answer.put("equip_data", z.equip_data);
        answer.put("card_data", z.card_data);
        return answer;
    }

    static Object zebraMsg(Call call) {
        State.User user = user(call);
        return loading(user, zebra(call.state, user));
    }

    /**
     * Using props raises their value by 10 per unit of price (times a used card's multiplier, once;
     * up to 2000) and the experience alike.
     */
    static Object operate(Call call) {
        State.User user = user(call);
        State.Zebra z = zebra(call.state, user);
        int propId = TaskApi.toInt(call.need("prop_id"));
        int number = Math.max(1, TaskApi.toInt(call.param("use_num", "1")));
        int inStock = z.stock.getOrDefault(String.valueOf(propId), 0);
        if (!known(propId) || inStock < number) {
            return answer(1, "not enough in stock");
        }
        z.stock.put(String.valueOf(propId), inStock - number);
        int gain = 10 * price(propId) * number * z.doubly;
        z.doubly = 1;
        switch (KINDS[propId / 100 - 1]) {
            case "mood":
                z.mood = Math.min(2000, z.mood + gain);
                break;
            case "amnual":
                z.amnual = Math.min(2000, z.amnual + gain);
                break;
            default:
                z.clean = Math.min(2000, z.clean + gain);
        }
        z.experience += gain;
        return loading(user, z);
    }

    static Object buy(Call call) {
        State.User user = user(call);
        State.Zebra z = zebra(call.state, user);
        int propId = TaskApi.toInt(call.need("prop_id"));
        int number = TaskApi.toInt(call.need("prop_num"));
        if (!known(propId) || number < 1) {
            return answer(1, "bad prop or number");
        }
        int cost = price(propId) * number;
        if (TaskApi.toInt(user.gold) < cost) {
            return answer(1, "not enough gold");
        }
        user.gold = String.valueOf(TaskApi.toInt(user.gold) - cost);
        z.stock.merge(String.valueOf(propId), number, Integer::sum);
        return loading(user, z);
    }

    static Object rename(Call call) {
        String name = call.need("name").trim();
        if (name.isEmpty() || name.length() > 16) {
            return answer(1, "a name has 1 to 16 characters");
        }
        zebra(call).zebra_name = name;
        return answer(0, "ok");
    }

    /** A card serial goes into the user's cards once; cardVerify uses it on the next prop use. */
    static Object cardReceive(Call call) {
        State.Zebra z = zebra(call);
        String sn = call.need("card_sn");
        Integer value = call.state.cardSerials.remove(sn);
        if (value == null) {
            return answer(1, "unknown or used card " + sn);
        }
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("doubly_value", value);
        card.put("card_sn", sn);
        z.card_data.add(card);
        return answer(0, "ok");
    }

    static Object cardVerify(Call call) {
        State.Zebra z = zebra(call);
        String sn = call.need("card_sn");
        for (Map<String, Object> card : z.card_data) {
            if (sn.equals(card.get("card_sn"))) {
                z.card_data.remove(card);
                z.doubly = ((Number) card.get("doubly_value")).intValue();
                return answer(0, "the next prop works x" + z.doubly);
            }
        }
        return answer(1, "no such card");
    }

    /** An equipment serial goes into the user's equipment once; equipVerify puts it on the zebra. */
    static Object equipReceive(Call call) {
        State.Zebra z = zebra(call);
        String sn = call.need("equip_sn");
        String type = call.state.equipSerials.remove(sn);
        if (type == null) {
            return answer(1, "unknown or used serial " + sn);
        }
        Map<String, Object> equip = new LinkedHashMap<>();
        equip.put("type", type);
        equip.put("equip_sn", sn);
        z.equip_data.add(equip);
        return answer(0, "ok");
    }

    static Object equipVerify(Call call) {
        State.Zebra z = zebra(call);
        String sn = call.need("equip_sn");
        for (Map<String, Object> equip : z.equip_data) {
            if (sn.equals(equip.get("equip_sn"))) {
                if (!z.zebra_equip.contains(equip.get("type"))) {
                    z.zebra_equip.add((String) equip.get("type"));
                }
                return answer(0, "ok");
            }
        }
        return answer(1, "no such serial");
    }
}
