// Part of the stand-in for the app's own server: everything it keeps, as plain objects. Field names
// are the JSON keys the app's entities (com.lordator.happyzebra.entity) read, so a record is sent as is.
package com.lordator.replacement;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

    public static class User {
        public String id, phone, password, nickname, realname, sex, birthday, address, signature;
        public String pic_name, pic_path, head_pic, classroom_code, hardware_code, dateline;
        public String gold = "0", points = "0", rank = "1", designation, number, note;
        public String location_x, location_y, chat_flag = "1", idenfication_flag = "0";
        public String iden_pic_path, iden_pic_name, pro_pic_path, pro_pic_name;
        public String status = "1", del_flag = "0", tasks_amount = "0", deviceToken;
    }

    public static class ClassRoom {
        public String id, title, teacher_id, classroom_code, dateline;
        public String status = "0";
        public List<String> members = new ArrayList<>();
    }

    public static class Score {
        public String id, userid, musicid, musicname, libraryid, score, perfect, good, beat, miss;
        public String section, handflag, mode, dateline, sound_path, sound_name, xml_path, pdf_path;
        public String result_pic_path, result_pic_name;
    }

    public static class StoredFile {
        public String name, contentType;
        public byte[] bytes;

        public StoredFile(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final List<User> users = new ArrayList<>();
    public final List<ClassRoom> classes = new ArrayList<>();
    public final List<Score> scores = new ArrayList<>();
    /** Uploaded or served files by path (e.g. "/upload/3/a.png"), served by FileApi. */
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** OSS objects by "bucket-host/key". */
    public final Map<String, StoredFile> objects = new LinkedHashMap<>();
    /** The device (udid) that holds each user's (uid's) session, for the ping. */
    public final Map<String, String> sessions = new LinkedHashMap<>();
    private int lastId = 100;

    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public User user(String idOrPhone) {
        for (User u : users) {
            if (u.id.equals(idOrPhone) || u.phone.equals(idOrPhone)) {
                return u;
            }
        }
        return null;
    }

    public ClassRoom classRoom(String id) {
        for (ClassRoom c : classes) {
            if (c.id.equals(id) || id.equals(c.classroom_code)) {
                return c;
            }
        }
        return null;
    }

    /** Keeps an uploaded file and returns the URL the app can fetch it from again. */
    public String keep(Call.Upload upload) {
        String path = "/upload/" + newId() + "/" + upload.filename;
        files.put(path, new StoredFile(upload.filename, upload.contentType, upload.bytes));
        return "http://api.musicschool.example" + path;
    }

    public void save(File file) throws IOException {
        Files.write(file.toPath(), ReplacementServer.GSON.toJson(this).getBytes(StandardCharsets.UTF_8));
    }

    public static State load(File file) throws IOException {
        return ReplacementServer.GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), State.class);
    }

    /** A teacher and two pupils (password 123456), one class with both pupils, a few scores. */
    public static State seed() {
        State s = new State();
        s.users.add(user("1", "13800000001", "Teacher Li", "T-1001"));
        s.users.add(user("2", "13800000002", "Xiao Ming", null));
        s.users.add(user("3", "13800000003", "Xiao Hong", null));
        ClassRoom c = new ClassRoom();
        c.id = "1";
        c.title = "Piano class 1";
        c.teacher_id = "1";
        c.classroom_code = "T-1001";
        c.dateline = now();
        c.members.add("2");
        c.members.add("3");
        s.classes.add(c);
        s.scores.add(score("1", "2", "24633", "Ode to Joy", "86"));
        s.scores.add(score("2", "2", "24634", "Little Star", "92"));
        s.scores.add(score("3", "3", "24633", "Ode to Joy", "74"));
        return s;
    }

    private static User user(String id, String phone, String nickname, String classroomCode) {
        User u = new User();
        u.id = id;
        u.phone = phone;
        u.password = "123456";
        u.nickname = nickname;
        u.realname = nickname;
        u.classroom_code = classroomCode;
        u.dateline = now();
        return u;
    }

    private static Score score(String id, String userid, String musicid, String musicname, String score) {
        Score s = new Score();
        s.id = id;
        s.userid = userid;
        s.musicid = musicid;
        s.musicname = musicname;
        s.libraryid = "1";
        s.score = score;
        s.handflag = "0";
        s.mode = "0";
        s.dateline = now();
        return s;
    }
}
