// Part of the stand-in for the app's own server: the OSS bucket the app uploads objects to
// (PutObject is a PUT of the body to bucket-host/key); GET and HEAD read an object back.
package com.lordator.replacement;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class OssApi {

    private OssApi() {
    }

    public static void register(ReplacementServer server) {
        server.route("PUT", "/", OssApi::put);
        server.route("GET", "/", OssApi::get);
        server.route("HEAD", "/", OssApi::get);
    }

    static Object put(Call call) throws Exception {
        String type = call.headers.getOrDefault("Content-Type", "application/octet-stream");
        call.state.objects.put(call.host + call.path, new State.StoredFile(call.path.substring(1), type, call.body));
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(call.body)));
        Raw raw = new Raw(200, "application/xml", new byte[0]);
        raw.headers.put("ETag", "\"" + md5 + "\"");
        raw.headers.put("x-oss-request-id", call.state.newId());
        return raw;
    }

    /**
     * A Range header is ignored here and the whole object is sent with 200, whereas OSS answers a
     * ranged GET with 206 and only that slice.
     */
    static Object get(Call call) {
        State.StoredFile object = call.state.objects.get(call.host + call.path);
        if (object == null) {
            return new Raw(404, "application/xml", ("<Error><Code>NoSuchKey</Code><Key>" + call.path.substring(1)
                    + "</Key></Error>").getBytes());
        }
        return new Raw(200, object.contentType, "HEAD".equals(call.method) ? new byte[0] : object.bytes);
    }
}
