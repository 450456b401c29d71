// Part of the stand-in for the app's own server: the music libraries, their pieces and the
// users' favourites (app=music_test and app=music).
package com.lordator.replacement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MusicApi {

    private MusicApi() {
    }

    public static void register(ReplacementServer server) {
        server.register("music_test", "music_library_get", MusicApi::libraryGet);
        server.register("music_test", "music_list_get", MusicApi::listGet);
        server.register("music", "favor_get", MusicApi::favorGet);
        server.register("music", "favor_add", MusicApi::favorAdd);
        server.register("music", "favor_delete", MusicApi::favorDelete);
    }

    static boolean matches(String name, String filter) {
        return filter == null || name.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT));
    }

    /** Libraries whose name holds filter; flag "0" (or none) lists all, another flag only those with it. */
    static Object libraryGet(Call call) {
        String flag = call.param("flag", "0");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Library l : call.state.libraries) {
            if ((flag.equals("0") || flag.equals(l.flag)) && matches(l.libraryname, call.param("filter", null))) {
                int count = 0;
                for (State.Music m : call.state.musics) {
                    count += l.id.equals(m.libraryid) ? 1 : 0;
                }
                Map<String, Object> row = ReplacementServer.row(l);
                row.put("music_amount", String.valueOf(count));
                row.put("muisc_num", String.valueOf(count));
                rows.add(row);
            }
        }
        return Reply.ok(rows);
    }

    /** The pieces of a library (or all), with how often they were played and favoured. */
    static Object listGet(Call call) {
        String library = call.param("libraryid", null);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Music m : call.state.musics) {
            if (library != null && !library.equals(m.libraryid)) {
                continue;
            }
            int times = 0;
            int favor = 0;
            for (State.Score s : call.state.scores) {
                times += m.id.equals(s.musicid) ? 1 : 0;
            }
            for (State.Favourite f : call.state.favourites) {
                favor += m.id.equals(f.musicid) ? 1 : 0;
            }
            Map<String, Object> row = ReplacementServer.row(m);
            row.put("times", String.valueOf(times));
            row.put("favor", String.valueOf(favor));
            rows.add(row);
        }
        return Reply.ok(rows);
    }

    static List<Map<String, Object>> favourites(Call call, State.User user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Favourite f : call.state.favourites) {
            State.Music m = call.state.music(f.musicid);
            if (f.userid.equals(user.id) && m != null && matches(m.musicname, call.param("filter", null))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", m.id);
                row.put("musicname", m.musicname);
                row.put("music_file_path", m.music_file_path);
                row.put("libraryid", m.libraryid);
                rows.add(row);
            }
        }
        return rows;
    }

    static Object favorGet(Call call) {
        return Reply.ok(favourites(call, UserApi.user(call)));
    }

    static Object favorAdd(Call call) {
        State.User user = UserApi.user(call);
        String musicId = call.need("musicid");
        if (call.state.music(musicId) == null) {
            return Reply.fail("no such piece");
        }
        for (State.Favourite f : call.state.favourites) {
            if (f.userid.equals(user.id) && f.musicid.equals(musicId)) {
                return Reply.fail("already a favourite");
            }
        }
        State.Favourite f = new State.Favourite();
        f.userid = user.id;
        f.musicid = musicId;
        f.dateline = State.now();
        call.state.favourites.add(f);
        return Reply.ok(favourites(call, user));
    }

    static Object favorDelete(Call call) {
        State.User user = UserApi.user(call);
        String musicId = call.need("musicid");
        for (Iterator<State.Favourite> it = call.state.favourites.iterator(); it.hasNext(); ) {
            State.Favourite f = it.next();
            if (f.userid.equals(user.id) && f.musicid.equals(musicId)) {
                it.remove();
                return Reply.ok(favourites(call, user));
            }
        }
        return Reply.fail("not a favourite");
    }
}
