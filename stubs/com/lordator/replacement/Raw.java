// Part of the stand-in for the app's own server: an answer sent as bytes rather than as JSON.
package com.lordator.replacement;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Raw {
    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Raw(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Raw json(String json) {
        return new Raw(200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static Raw text(int status, String text) {
        return new Raw(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
