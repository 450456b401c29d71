// Part of the stand-in for the app's own server: one request as a handler sees it.
package com.lordator.replacement;

import java.util.LinkedHashMap;
import java.util.Map;

public class Call {

    /** A file part of a multipart/form-data body. */
    public static class Upload {
        public final String filename, contentType;
        public final byte[] bytes;

        Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final State state;
    public final String method, host, path;
    public final Map<String, String> headers;
    public final byte[] body;
    /** Query, urlencoded and multipart string parameters together. */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();

    Call(State state, String method, String host, String path, Map<String, String> headers, byte[] body) {
        this.state = state;
        this.method = method;
        this.host = host;
        this.path = path;
        this.headers = headers;
        this.body = body;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String orElse) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? orElse : value;
    }

    /** The named parameter; a missing or empty one ends the call with a failed reply naming it. */
    public String need(String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Reply.Failure("missing " + name);
        }
        return value;
    }
}
