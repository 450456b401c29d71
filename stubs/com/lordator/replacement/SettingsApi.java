// Part of the stand-in for the app's own server: feedback with picture attachments and the
// share/invite activity (app=user feedback acts, app=community, app=activity).
package com.lordator.replacement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SettingsApi {

    private SettingsApi() {
    }

    public static void register(ReplacementServer server) {
        server.register("user", "user_feedback_upload", SettingsApi::upload);
        server.register("community", "delete_attachments", SettingsApi::deleteAttachment);
        server.register("user", "add_feedback", SettingsApi::addFeedback);
        server.register("user", "get_feedback", SettingsApi::getFeedback);
        server.register("activity", "activity_get", SettingsApi::activityGet);
    }

    static State.Attachment attachment(State state, String id) {
        return State.first(state.attachments, a -> a.id.equals(id));
    }

    static boolean used(State state, String id) {
        for (State.Feedback f : state.feedback) {
            if (f.attachments.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /** Keeps a picture (images) and its thumbnail (small_images; the picture when absent). */
    static Object upload(Call call) {
        Call.Upload big = call.files.get("images");
        if (big == null) {
            return Reply.fail("no picture");
        }
        Call.Upload small = call.files.getOrDefault("small_images", big);
        State.Attachment a = new State.Attachment();
        a.id = call.state.newId();
        a.big_pic = call.state.keep(big) + big.filename;
        a.small_pic = call.state.keep(small) + small.filename;
        call.state.attachments.add(a);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("attachments_id", a.id);
        return Reply.ok(data);
    }

    /** Only an attachment that no sent feedback holds can be deleted. */
    static Object deleteAttachment(Call call) {
        State.Attachment a = attachment(call.state, call.need("id"));
        if (a == null || used(call.state, a.id)) {
            return Reply.fail(a == null ? "no such attachment" : "the attachment was sent");
        }
        call.state.attachments.remove(a);
        return Reply.ok(null);
    }

    static Object addFeedback(Call call) {
        State.User user = UserApi.user(call);
        State.Feedback f = new State.Feedback();
        f.content = call.need("content").trim();
        f.contact = call.need("contact");
        for (String id : call.param("attachments_id", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            if (attachment(call.state, id) == null || used(call.state, id)) {
                return Reply.fail("bad attachment " + id);
            }
            f.attachments.add(id);
        }
        f.id = call.state.newId();
        f.uid = user.id;
        f.create_time = State.now();
        call.state.feedback.add(f);
        return Reply.ok(null);
    }

    /** The user's feedback, newest first, each with its pictures (fujian). */
    static Object getFeedback(Call call) {
        State.User user = UserApi.user(call);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Feedback f : call.state.feedback) {
            if (!f.uid.equals(user.id)) {
                continue;
            }
            Map<String, Object> row = ReplacementServer.row(f);
            row.remove("attachments");
            List<State.Attachment> pictures = new ArrayList<>();
            for (String id : f.attachments) {
                pictures.add(attachment(call.state, id));
            }
            row.put("fujian", pictures);
            rows.add(row);
        }
        Collections.reverse(rows);
        return Reply.ok(rows);
    }

    /** The invitation to share: a page URL carrying the user's invite code (the user id). */
    static Object activityGet(Call call) {
        State.User user = UserApi.user(call);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("image", user.pic_path == null ? "" : user.pic_path + user.pic_name);
        data.put("title", user.nickname + " invites you");
        data.put("desc", "Invite code " + user.id);
        data.put("url", "http://api.musicschool.example/share.php?invite=" + user.id);
        return Reply.ok(data);
    }
}
