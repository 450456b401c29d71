// Part of the stand-in for the app's own server: the {result, data, msg, err} envelope the app's
// entities (BaseEntity and its subclasses) read.
package com.lordator.replacement;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {

    /** Thrown by a handler to answer {"result":false,"err":message}. */
    public static class Failure extends RuntimeException {
        public Failure(String message) {
            super(message);
        }
    }

    private Reply() {
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", true);
        if (data != null) {
            reply.put("data", data);
        }
        reply.put("msg", "ok");
        reply.put("err", "");
        return reply;
    }

    public static Map<String, Object> fail(String err) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", false);
        reply.put("msg", "failed");
        reply.put("err", err);
        return reply;
    }
}
