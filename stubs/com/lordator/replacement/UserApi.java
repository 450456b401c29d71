// Part of the stand-in for the app's own server: app=user endpoints (the user record, password,
// hardware binding, device trial, professional certification and the income overviews).
package com.lordator.replacement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UserApi {

    private UserApi() {
    }

    public static void register(ReplacementServer server) {
        server.register("user", "userinfo_get", UserApi::userinfoGet);
        server.register("user", "userinfo_edit", UserApi::userinfoEdit);
        server.register("user", "user_password_update", UserApi::passwordUpdate);
        server.register("user", "hardware_banding", UserApi::hardwareBanding);
        server.register("user", "try_reg", UserApi::tryReg);
        server.register("user", "professioninfo_edit", UserApi::professioninfoEdit);
        server.register("user", "myclass_get", UserApi::myclassGet);
        server.register("user", "direct_score_get", call -> team(call, false));
        server.register("user", "extend_score_get", call -> team(call, true));
    }

    /** The user named by userid, user_id, uid, online_userid or phone; a failed reply when there is none. */
    static State.User user(Call call) {
        String key = call.param("userid", call.param("user_id", call.param("uid",
                call.param("online_userid", call.param("phone")))));
        State.User user = key == null ? null : call.state.user(key);
        if (user == null) {
            throw new Reply.Failure("no such user: " + key);
        }
        return user;
    }

    static Object userinfoGet(Call call) {
        return Reply.ok(user(call));
    }

    /** Multipart: phone and password identify the user; the other parts and images[] change the record. */
    static Object userinfoEdit(Call call) throws ReflectiveOperationException {
        State.User user = user(call);
        if (!user.password.equals(call.param("password"))) {
            return Reply.fail("wrong password");
        }
        for (String field : new String[] {"signature", "nickname", "number", "birthday", "sex", "location_x",
                "location_y", "address"}) {
            if (call.param(field) != null) {
                State.User.class.getField(field).set(user, call.param(field));
            }
        }
        Call.Upload image = call.files.get("images[]");
        if (image != null) {
            user.pic_path = call.state.keep(image);
            user.pic_name = image.filename;
            user.head_pic = user.pic_path + user.pic_name;
        }
        return Reply.ok(user);
    }

    static Object passwordUpdate(Call call) {
        State.User user = user(call);
        if (!user.password.equals(call.need("old_password"))) {
            return Reply.fail("old password is wrong");
        }
        user.password = call.need("new_password");
        return Reply.ok(null);
    }

    /** A device belongs to one user. */
    static Object hardwareBanding(Call call) {
        State.User user = user(call);
        String code = call.need("hardwarecode");
        for (State.User other : call.state.users) {
            if (other != user && code.equals(other.hardware_code)) {
                return Reply.fail("device " + code + " is bound to another user");
            }
        }
        user.hardware_code = code;
        return Reply.ok(null);
    }

    /** An application for a trial device through an agent (a user id); one open application per user. */
    static Object tryReg(Call call) {
        State.User user = user(call);
        String agency = call.need("agency_id");
        if (call.state.user(agency) == null) {
            return Reply.fail("no such agency: " + agency);
        }
        if (bound(user)) {
            return Reply.fail("a device is already bound");
        }
        if (ClassApi.pending(call.state, "trial", user.id, null) != null) {
            return Reply.fail("an application is already waiting");
        }
        call.state.apply("trial", user.id).agency_id = agency;
        return Reply.ok(null);
    }

    /** The two photos are kept and the certification waits for review (idenfication_flag "1"). */
    static Object professioninfoEdit(Call call) {
        State.User user = user(call);
        Call.Upload identity = call.files.get("images[0]");
        Call.Upload profession = call.files.get("images[1]");
        if (identity == null || profession == null) {
            return Reply.fail("both photos are needed");
        }
        user.realname = call.need("realname");
        user.number = call.param("number", user.number);
        user.iden_pic_path = call.state.keep(identity);
        user.iden_pic_name = identity.filename;
        user.pro_pic_path = call.state.keep(profession);
        user.pro_pic_name = profession.filename;
        String agency = call.param("agency_id");
        if (agency != null && !agency.isEmpty()) {
            user.agency_id = agency;
        }
        user.idenfication_flag = "1";
        return Reply.ok(null);
    }

    static boolean bound(State.User u) {
        return u.hardware_code != null && !u.hardware_code.isEmpty();
    }

    static Map<String, Object> income(State state, int users, int devices) {
        Map<String, Object> income = new LinkedHashMap<>();
        income.put("auth_unit", String.valueOf(state.authUnit));
        income.put("price", String.valueOf(devices * state.authUnit));
        income.put("user_count", String.valueOf(users));
        income.put("auth_count", String.valueOf(devices));
        return income;
    }

    /** The teacher's pupils, with status "1" for a bound device, and the income from those devices. */
    static Object myclassGet(Call call) {
        State.User teacher = user(call);
        List<Map<String, Object>> rows = new ArrayList<>();
        int devices = 0;
        for (State.User pupil : call.state.pupilsOf(teacher.id)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", pupil.id);
            row.put("nickname", pupil.nickname);
            row.put("phone", pupil.phone);
            row.put("status", bound(pupil) ? "1" : "0");
            rows.add(row);
            devices += bound(pupil) ? 1 : 0;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data_income", income(call.state, rows.size(), devices));
        data.put("user_info", rows);
        return Reply.ok(data);
    }

    static List<State.User> broughtIn(State state, String agentId) {
        List<State.User> found = new ArrayList<>();
        for (State.User u : state.users) {
            if (agentId.equals(u.agency_id)) {
                found.add(u);
            }
        }
        return found;
    }

    /**
     * The direct team: users this user brought in (agency_id); the extended team: users those
     * brought in. Each row counts the member's pupils and their bound devices.
     */
    static Object team(Call call, boolean extended) {
        State.User user = user(call);
        List<State.User> team = broughtIn(call.state, user.id);
        if (extended) {
            List<State.User> second = new ArrayList<>();
            for (State.User direct : team) {
                second.addAll(broughtIn(call.state, direct.id));
            }
            team = second;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        int devices = 0;
        for (State.User member : team) {
            List<State.User> pupils = call.state.pupilsOf(member.id);
            int memberDevices = bound(member) ? 1 : 0;
            for (State.User p : pupils) {
                memberDevices += bound(p) ? 1 : 0;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_phone", member.phone);
            row.put("user_name", member.nickname);
            row.put("user_auth_count", String.valueOf(memberDevices));
            row.put("user_student_count", String.valueOf(pupils.size()));
            rows.add(row);
            devices += memberDevices;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data_income", income(call.state, team.size(), devices));
        data.put("user_info", rows);
        return Reply.ok(data);
    }
}
