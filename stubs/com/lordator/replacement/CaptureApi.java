// Part of the stand-in for the app's own server: app=scan_interface, the check of a scanned code
// (a piano's Bluetooth box, a karaoke piano library card, a trial card).
package com.lordator.replacement;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CaptureApi {

    /** One printed code. kind is "device", "library" or "trial"; a card belongs to userid once scanned. */
    public static class ScanCode {
        public String kind, music_library_id, music_id, name, userid;
    }

    private CaptureApi() {
    }

    public static void register(ReplacementServer server) {
        server.register("scan_interface", "get_code_status", CaptureApi::codeStatus);
    }

    /**
     * flag 1: a known Bluetooth box. A library card (flag 4) or trial card (flag 3) is taken by the
     * first user who scans it (confirm true, with its library); for that user a library card
     * answers flag 2 afterwards, for anyone else the card fails. An unknown code fails with flag 0.
     */
    static Object codeStatus(Call call) {
        String userid = call.param("userid", "");
        ScanCode code = call.state.scanCodes.get(call.param("code", ""));
        if (call.state.user(userid) == null) {
            return answer(false, 0, code, "no such user: " + userid);
        }
        if (code == null) {
            return answer(false, 0, null, "unknown code");
        }
        if ("device".equals(code.kind)) {
            return answer(true, 1, code, "");
        }
        int flag = "library".equals(code.kind) ? 4 : 3;
        if (code.userid == null) {
            code.userid = userid;
            return answer(true, flag, code, "");
        }
        if (!code.userid.equals(userid)) {
            return answer(false, flag, code, "the card is used already");
        }
        return answer(true, flag == 4 ? 2 : 3, code, "");
    }

    /** The envelope with data even on failure: the app reads data.flag either way. */
    private static Object answer(boolean result, int flag, ScanCode code, String err) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("flag", flag);
        data.put("confirm", result && flag != 1);
        if (code != null && flag != 1) {
            data.put("music_library_id", code.music_library_id);
            data.put("music_id", code.music_id);
            data.put("name", code.name);
            data.put("library_name", code.name);
        }
        Map<String, Object> reply = result ? Reply.ok(data) : Reply.fail(err);
        reply.put("data", data);
        return reply;
    }
}
