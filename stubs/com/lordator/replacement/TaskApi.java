// Part of the stand-in for the app's own server: the score lists and statistics the settings
// screens show (score_save and student_task_submit are ScoreApi's).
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
                row = ReplacementServer.row(m);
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
