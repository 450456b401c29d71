// Part of the stand-in for the app's own server: serves the files it keeps (uploads, downloads).
package com.lordator.replacement;

public final class FileApi {

    private FileApi() {
    }

    public static void register(ReplacementServer server) {
        server.route("GET", "/upload/", FileApi::get);
    }

    static Object get(Call call) {
        State.StoredFile file = call.state.files.get(call.path);
        return file == null ? Raw.text(404, "no file " + call.path) : new Raw(200, file.contentType, file.bytes);
    }
}
