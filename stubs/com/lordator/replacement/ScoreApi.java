// Part of the stand-in for the app's own server: a pupil's play result (score_save) and its handing in
// as homework (student_task_submit), with the recording the app uploads to the OSS bucket first.
package com.lordator.replacement;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ScoreApi {

    private ScoreApi() {
    }

    public static void register(ReplacementServer server) {
        server.register("class", "score_save", ScoreApi::save);
        server.register("class", "student_task_submit", ScoreApi::submit);
    }

    /** Keeps the score and tells the app where its recording goes: sound_path + sound_name (+ ".amr"). */
    static Object save(Call call) {
        State.User user = call.state.user(call.need("userid"));
        if (user == null) {
            throw new Reply.Failure("no such user: " + call.param("userid"));
        }
        State.Score s = new State.Score();
        s.id = call.state.newId();
        s.userid = user.id;
        s.musicid = call.need("musicid");
        s.score = String.valueOf(Integer.parseInt(call.need("score").trim()));
        s.perfect = call.param("perfect");
        s.good = call.param("good");
        s.miss = call.param("miss");
        s.mode = call.param("mode");
        s.beat = call.param("beat");
        s.speed = call.param("speed");
        s.section = call.param("section");
        s.handflag = call.param("handflag");
        s.dateline = State.now();
        s.sound_path = "attachments/sound/" + user.id + "/";
        s.sound_name = "score_" + s.id;
        call.state.scores.add(s);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", s.id);
        data.put("userid", s.userid);
        data.put("musicid", s.musicid);
        data.put("score", s.score);
        data.put("sound_path", s.sound_path);
        data.put("sound_name", s.sound_name);
        data.put("points", user.points);
        data.put("gold", user.gold);
        return Reply.ok(data);
    }

    /** Hands a kept score in for a task; a recording named with it must already be in the bucket. */
    static Object submit(Call call) {
        String taskId = call.need("taskid");
        String scoreId = call.need("scoreid");
        State.Score score = call.state.score(scoreId);
        if (score == null) {
            throw new Reply.Failure("no such score: " + scoreId);
        }
        String soundName = call.param("sound_name");
        if (soundName != null) {
            String key = "/" + call.need("sound_path").replace("attachments/", "") + soundName;
            boolean uploaded = false;
            for (String object : call.state.objects.keySet()) {
                uploaded |= object.endsWith(key);
            }
            if (!uploaded) {
                throw new Reply.Failure("recording not uploaded: " + key);
            }
            score.sound_name = soundName;
        }
        score.taskid = taskId;
        return Reply.ok(null);
    }
}
