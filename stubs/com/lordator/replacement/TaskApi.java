// Part of the stand-in for the app's own server: scores and homework (score_save, task submission)
// and the score lists and statistics the settings screens show.
package com.lordator.replacement;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TaskApi {

    private TaskApi() {
    }

    public static void register(ReplacementServer server) {
        server.register("class", "score_save", TaskApi::scoreSave);
        server.register("class", "student_task_submit", TaskApi::taskSubmit);
        server.register("user", "userscore_get", TaskApi::userscoreGet);
        server.register("user", "user_music_list_get", TaskApi::musicListGet);
        server.register("user", "score_statistics_get", call -> statistics(call, null));
        server.register("user", "music_score_statistics_get", call -> statistics(call, call.need("music_id")));
    }

    static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Keeps the score. It earns score/10 gold (times a card's multiplier, once) and a point; the
     * rank rises every 10 points. The reply names where the recording is to go.
     */
    static Object scoreSave(Call call) {
        State.User user = UserApi.user(call);
        State.Score s = new State.Score();
        s.id = call.state.newId();
        s.userid = user.id;
        s.musicid = call.need("musicid");
        State.Music music = call.state.music(s.musicid);
        s.musicname = music == null ? null : music.musicname;
        s.libraryid = music == null ? null : music.libraryid;
        s.score = String.valueOf(toInt(call.need("score")));
        s.mode = call.param("mode");
        s.beat = call.param("beat");
        s.section = call.param("section");
        s.handflag = call.param("handflag");
        s.perfect = call.param("perfect");
        s.good = call.param("good");
        s.miss = call.param("miss");
        s.speed = call.param("speed ", call.param("speed"));
        s.dateline = State.now();
        s.sound_path = "attachments/sound/" + user.id + "/";
        s.sound_name = s.id;
        boolean best = true;
        for (State.Score other : call.state.scores) {
            if (other.userid.equals(user.id) && other.musicid.equals(s.musicid) && toInt(other.score) >= toInt(s.score)) {
                best = false;
            }
        }
        call.state.scores.add(s);
        State.Zebra zebra = call.state.zebras.get(user.id);
        int multiplier = zebra == null ? 1 : zebra.doubly;
        if (zebra != null) {
            zebra.doubly = 1;
        }
        user.gold = String.valueOf(toInt(user.gold) + toInt(s.score) / 10 * multiplier);
        user.points = String.valueOf(toInt(user.points) + 1);
        user.rank = String.valueOf(1 + toInt(user.points) / 10);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", s.id);
        data.put("userid", user.id);
        data.put("musicid", s.musicid);
        data.put("music_id", s.musicid);
        data.put("library_id", s.libraryid);
        data.put("score", s.score);
        data.put("sound_path", s.sound_path);
        data.put("sound_name", s.sound_name);
        data.put("points", user.points);
        data.put("gold", user.gold);
        data.put("rank", user.rank);
        data.put("isRenew", best);
        return Reply.ok(data);
    }

    /** Hands in a task with one of the pupil's scores for that piece (and the recording's name). */
    static Object taskSubmit(Call call) {
        State.Task task = call.state.task(call.need("taskid"));
        State.Score score = call.state.score(call.need("scoreid"));
        if (task == null || score == null) {
            return Reply.fail(task == null ? "no such task" : "no such score");
        }
        if (!score.userid.equals(task.student_id) || !score.musicid.equals(task.musicid)) {
            return Reply.fail("the score is not for this task");
        }
        task.flag = "1";
        task.scoreid = score.id;
        score.taskid = task.id;
        task.sound_path = call.param("sound_path");
        task.sound_name = call.param("sound_name");
        return Reply.ok(null);
    }

    static Object userscoreGet(Call call) {
        State.User user = UserApi.user(call);
        List<State.Score> mine = new ArrayList<>();
        for (State.Score s : call.state.scores) {
            if (s.userid.equals(user.id)) {
                mine.add(s);
            }
        }
        return Reply.ok(mine);
    }

    /** The pieces the user has played, matching the keyword; times = how often. */
    static Object musicListGet(Call call) {
        State.User user = UserApi.user(call);
        String keyword = call.param("keyword", "").toLowerCase(Locale.ROOT);
        Map<String, Map<String, Object>> pieces = new LinkedHashMap<>();
        for (State.Score s : call.state.scores) {
            State.Music m = call.state.music(s.musicid);
            if (!s.userid.equals(user.id) || m == null || !m.musicname.toLowerCase(Locale.ROOT).contains(keyword)) {
                continue;
            }
            Map<String, Object> row = pieces.get(m.id);
            if (row == null) {
                row = ReplacementServer.GSON.fromJson(ReplacementServer.GSON.toJson(m), Map.class);
                row.put("times", "0");
                pieces.put(m.id, row);
            }
            row.put("times", String.valueOf(toInt((String) row.get("times")) + 1));
        }
        return Reply.ok(pieces.values());
    }

    static LocalDate day(String dateline) {
        return Instant.ofEpochSecond(Long.parseLong(dateline)).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * One row per day from start_date to end_date (at most 62): how many scores (practice) and
     * their average (progress, 0-100), for all pieces or one.
     */
    static Object statistics(Call call, String musicId) {
        State.User user = UserApi.user(call);
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.parse(call.need("start_date").trim());
            to = LocalDate.parse(call.need("end_date").trim());
        } catch (java.time.format.DateTimeParseException e) {
            return Reply.fail("dates are yyyy-MM-dd");
        }
        if (to.isBefore(from) || from.plusDays(62).isBefore(to)) {
            return Reply.fail("bad date range");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            int count = 0;
            int sum = 0;
            for (State.Score s : call.state.scores) {
                if (s.userid.equals(user.id) && (musicId == null || musicId.equals(s.musicid)) && day(s.dateline).equals(d)) {
                    count++;
                    sum += toInt(s.score);
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("practice_date", d.toString());
            row.put("practice", String.valueOf(count));
            row.put("progress", String.valueOf(count == 0 ? 0 : sum / count));
            rows.add(row);
        }
        return Reply.ok(rows);
    }
}
