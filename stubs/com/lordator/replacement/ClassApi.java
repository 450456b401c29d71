// Part of the stand-in for the app's own server: app=class endpoints (classes and their members).
package com.lordator.replacement;

import java.util.ArrayList;
import java.util.List;

public final class ClassApi {

    private ClassApi() {
    }

    public static void register(ReplacementServer server) {
        server.register("class", "class_member_get", ClassApi::memberGet);
    }

    static State.ClassRoom classRoom(Call call) {
        String id = call.param("class_id", call.param("classid", call.param("classroom_code")));
        State.ClassRoom c = id == null ? null : call.state.classRoom(id);
        if (c == null) {
            throw new Reply.Failure("no such class: " + id);
        }
        return c;
    }

    static Object memberGet(Call call) {
        List<State.User> members = new ArrayList<>();
        for (String id : classRoom(call).members) {
            members.add(call.state.user(id));
        }
        return Reply.ok(members);
    }
}
