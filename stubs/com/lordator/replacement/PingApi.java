// Part of the stand-in for the app's own server: CountService's presence ping
// (https://t.api.service.example/lua/user/ping?uid&udid). A user is "on the LAN" while the
// device (udid) that pings holds the user's session: the first device to ping for a user takes it.
package com.lordator.replacement;

import java.util.HashMap;
import java.util.Map;

public final class PingApi {

    private PingApi() {
    }

    public static void register(ReplacementServer server) {
        server.route("GET", "/lua/user/ping", PingApi::ping);
    }

    static Object ping(Call call) {
        String uid = call.need("uid");
        String udid = call.need("udid");
        String holder = call.state.sessions.putIfAbsent(uid, udid);
        Map<String, Object> data = new HashMap<>();
        data.put("userOnLan", holder == null || holder.equals(udid));
        return Reply.ok(data);
    }
}
