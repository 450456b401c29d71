// Part of the stand-in for the app's own server: app=user endpoints (user records, password, scores).
package com.lordator.replacement;

import java.util.ArrayList;
import java.util.List;

public final class UserApi {

    private UserApi() {
    }

    public static void register(ReplacementServer server) {
        server.register("user", "userinfo_get", UserApi::userinfoGet);
        server.register("user", "userinfo_edit", UserApi::userinfoEdit);
        server.register("user", "user_password_update", UserApi::passwordUpdate);
        server.register("user", "userscore_get", UserApi::userscoreGet);
    }

    /** The user named by userid, uid or phone; a failed reply when there is none. */
    static State.User user(Call call) {
        String key = call.param("userid", call.param("uid", call.param("phone")));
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
    static Object userinfoEdit(Call call) {
        State.User user = user(call);
        if (!user.password.equals(call.param("password"))) {
            return Reply.fail("wrong password");
        }
        String[] fields = {"signature", "nickname", "number", "birthday", "sex", "location_x", "location_y", "address"};
        for (String field : fields) {
            String value = call.param(field);
            if (value != null) {
                try {
                    State.User.class.getField(field).set(user, value);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Call.Upload image = call.files.get("images[]");
        if (image != null) {
            user.pic_path = call.state.keep(image);
            user.pic_name = image.filename;
            user.head_pic = user.pic_path;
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

    static Object userscoreGet(Call call) {
        State.User user = user(call);
        List<State.Score> mine = new ArrayList<>();
        for (State.Score s : call.state.scores) {
            if (s.userid.equals(user.id)) {
                mine.add(s);
            }
        }
        return Reply.ok(mine);
    }
}
