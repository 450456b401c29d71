// Part of the stand-in for the app's own server: what a scanned code stands for
// (app=scan_interface&act=get_code_status): a device (flag 1) or a code that opens a library
// for the user (flags 2-4), each such code usable by one user.
package com.lordator.replacement;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ScanApi {

    private ScanApi() {
    }

    public static void register(ReplacementServer server) {
        server.register("scan_interface", "get_code_status", ScanApi::codeStatus);
    }

    static Object codeStatus(Call call) {
        State.User user = UserApi.user(call);
        String code = call.need("code");
        State.ScanCode found = null;
        for (State.ScanCode c : call.state.scanCodes) {
            if (c.code.equals(code)) {
                found = c;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("flag", found == null ? 0 : found.flag);
        if (found == null) {
            Map<String, Object> reply = Reply.fail("unknown code " + code);
            reply.put("data", data);
            return reply;
        }
        State.Library library = found.library_id == null ? null : call.state.library(found.library_id);
        if (library != null) {
            data.put("library_id", library.id);
            data.put("library_name", library.libraryname);
            data.put("lib_about", library.lib_about);
            data.put("copyright_info", library.copyright_info);
            data.put("music_id", found.music_id);
        }
        data.put("confirm", found.used_by == null);
        if (found.flag != 1 && found.used_by != null && !found.used_by.equals(user.id)) {
            Map<String, Object> reply = Reply.fail("the code was used by another user");
            reply.put("data", data);
            return reply;
        }
        if (found.flag != 1 && found.used_by == null) {
            found.used_by = user.id;
            call.state.activations.add(user.id + "/" + found.library_id);
        }
        return Reply.ok(data);
    }
}
