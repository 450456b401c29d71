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
import java.util.function.Predicate;

public class State {

    public static class User {
        public String id, phone, password, nickname, realname, sex, birthday, address, signature;
        public String pic_name, pic_path, head_pic, classroom_code, hardware_code, dateline;
        public String gold = "0", points = "0", rank = "1", designation, number, note;
        public String location_x, location_y, chat_flag = "1", idenfication_flag = "0";
        public String iden_pic_path, iden_pic_name, pro_pic_path, pro_pic_name;
        public String status = "1", del_flag = "0", tasks_amount = "0", deviceToken;
        /** The user (invite code = user id) who brought this one in: direct and extended income. */
        public String agency_id;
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
        public String speed, taskid;
    }

    /** Homework a teacher gave a pupil; flag "1" once submitted with a score. */
    public static class Task {
        public String id, teacher_id, student_id, classroom_code, musicid, musicname, mode, beat, repeat;
        public String startStep, endStep, handflag, target_score, exercise_number, start_score, final_score;
        public String auto_up, start_date, end_date, dateline, scoreid, sound_path, sound_name;
        public String flag = "0";
    }

    public static class Library {
        public String id, libraryname, pic_path, orderlist, correction_flag = "0", lib_about, copyright_info;
        /** "0" free, "1" opened by an activation code. */
        public String flag = "0";
    }

    public static class Music {
        public String id, libraryid, musicname, note, music_file_path, music_file_name, pdf_path, pdf_name;
        public String xml_path, xml_name, orderlist, dateline, status = "1", auth_status = "1", del_flag = "0";
    }

    public static class Favourite {
        public String userid, musicid, dateline;
    }

    public static class Feedback {
        public String id, uid, content, contact, create_time, re_content, re_time;
        public List<String> attachments = new ArrayList<>();
    }

    public static class Attachment {
        public String id, small_pic, big_pic;
    }

    /** A request waiting for someone's answer: kind "join", "leave", "quit", "teach" or "trial". */
    public static class Application {
        public String id, kind, userid, classroom_code, teacher_id, agency_id, dateline;
        public String status = "0";
    }

    /** The AR pet of one user; gold is the user's own gold. */
    public static class Zebra {
        public String zebra_name = "Zebra";
        public int experience, mood = 500, amnual = 500, clean = 500;
        /** Multiplier of the next prop use, set by using a card (cardVerify). */
        public int doubly = 1;
        public Map<String, Integer> stock = new LinkedHashMap<>();
        public List<String> zebra_equip = new ArrayList<>();
        public List<Map<String, Object>> equip_data = new ArrayList<>();
        public List<Map<String, Object>> card_data = new ArrayList<>();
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
    public final List<Task> tasks = new ArrayList<>();
    public final List<Library> libraries = new ArrayList<>();
    public final List<Music> musics = new ArrayList<>();
    public final List<Favourite> favourites = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    public final List<Attachment> attachments = new ArrayList<>();
    public final List<Application> applications = new ArrayList<>();
    /** AR zebras by user id, made on first use. */
    public final Map<String, Zebra> zebras = new LinkedHashMap<>();
    /** AR equipment serials (serial -> "wing", "clound" or "crown") and card serials (serial -> multiplier). */
    public final Map<String, String> equipSerials = new LinkedHashMap<>();
    public final Map<String, Integer> cardSerials = new LinkedHashMap<>();
    /** Income per bound device ("auth_unit") for a teacher's and an agent's income. */
    public int authUnit = 10;
    /** Uploaded or served files by path (e.g. "/upload/3/a.png"), served by FileApi. */
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** OSS objects by "bucket-host/key". */
    public final Map<String, StoredFile> objects = new LinkedHashMap<>();
    /** The device (udid) that holds each user's (uid's) session, for the ping. */
    public final Map<String, String> sessions = new LinkedHashMap<>();
    /** Printed codes the scan screen checks, by code. */
    public final Map<String, CaptureApi.ScanCode> scanCodes = new LinkedHashMap<>();
    private int lastId = 100;

    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** The first item that matches, or null. */
    static <T> T first(List<T> items, Predicate<T> match) {
        for (T item : items) {
            if (match.test(item)) {
                return item;
            }
        }
        return null;
    }

    public User user(String idOrPhone) {
        return first(users, u -> u.id.equals(idOrPhone) || u.phone.equals(idOrPhone));
    }

    public ClassRoom classRoom(String idOrCode) {
        return first(classes, c -> c.id.equals(idOrCode) || idOrCode.equals(c.classroom_code));
    }

    public List<ClassRoom> classesOf(String userId) {
        List<ClassRoom> found = new ArrayList<>();
        for (ClassRoom c : classes) {
            if (userId.equals(c.teacher_id) || c.members.contains(userId)) {
                found.add(c);
            }
        }
        return found;
    }

    /** The pupils of the classes the user teaches, each once. */
    public List<User> pupilsOf(String teacherId) {
        List<User> pupils = new ArrayList<>();
        for (ClassRoom c : classes) {
            if (teacherId.equals(c.teacher_id)) {
                for (String id : c.members) {
                    User u = user(id);
                    if (u != null && !pupils.contains(u)) {
                        pupils.add(u);
                    }
                }
            }
        }
        return pupils;
    }

    public Music music(String id) {
        return first(musics, m -> m.id.equals(id));
    }

    public Library library(String id) {
        return first(libraries, l -> l.id.equals(id));
    }

    public Task task(String id) {
        return first(tasks, t -> t.id.equals(id));
    }

    public Score score(String id) {
        return first(scores, sc -> sc.id.equals(id));
    }

    /** A new waiting application of that kind by that user. */
    public Application apply(String kind, String userId) {
        Application a = new Application();
        a.id = newId();
        a.kind = kind;
        a.userid = userId;
        a.dateline = now();
        applications.add(a);
        return a;
    }

    public Application application(String id) {
        return first(applications, a -> a.id.equals(id));
    }

    /**
     * Keeps an uploaded file under a new folder and returns that folder's path relative to the
     * server ("upload/7/"), which the app joins as AppConfig.GET_EXTRA_SERVER_HOST + "/" + path + name.
     */
    public String keep(Call.Upload upload) {
        String folder = "upload/" + newId() + "/";
        files.put("/" + folder + upload.filename, new StoredFile(upload.filename, upload.contentType, upload.bytes));
        return folder;
    }

    public void save(File file) throws IOException {
        Files.write(file.toPath(), ReplacementServer.GSON.toJson(this).getBytes(StandardCharsets.UTF_8));
    }

    public static State load(File file) throws IOException {
        return ReplacementServer.GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), State.class);
    }

    /**
     * A teacher (id 1) and two pupils (ids 2, 3), password 123456 each; class 1 (code T-1001) with
     * both pupils; two libraries of three pieces with scores and one open task; AR equipment and
     * card serials.
     */
    public static State seed() {
        State s = new State();
        s.users.add(user("1", "13800000001", "Teacher Li", "T-1001"));
        s.users.add(user("2", "13800000002", "Xiao Ming", "T-1001"));
        s.users.add(user("3", "13800000003", "Xiao Hong", "T-1001"));
        s.user("1").gold = "100";
        s.user("2").agency_id = "1";
        s.user("2").hardware_code = "BJ0002";
        ClassRoom c = new ClassRoom();
        c.id = "1";
        c.title = "Piano class 1";
        c.teacher_id = "1";
        c.classroom_code = "T-1001";
        c.dateline = now();
        c.members.add("2");
        c.members.add("3");
        s.classes.add(c);
        Library lib = new Library();
        lib.id = "1";
        lib.libraryname = "Beginner pieces";
        lib.orderlist = "1";
        s.libraries.add(lib);
        Library paid = new Library();
        paid.id = "2";
        paid.libraryname = "Karaoke piano";
        paid.orderlist = "2";
        paid.flag = "1";
        s.libraries.add(paid);
        String[][] pieces = {{"24633", "Ode to Joy", "1"}, {"24634", "Little Star", "1"}, {"24635", "Minuet in G", "2"}};
        for (String[] p : pieces) {
            Music m = new Music();
            m.id = p[0];
            m.musicname = p[1];
            m.libraryid = p[2];
            m.orderlist = p[0];
            m.pdf_path = "upload/music/" + p[0] + ".pdf";
            m.xml_path = "upload/music/" + p[0] + ".xml";
            m.music_file_path = "upload/music/" + p[0] + ".mid";
            m.dateline = now();
            s.musics.add(m);
        }
        s.scores.add(score("1", "2", "24633", "Ode to Joy", "86"));
        s.scores.add(score("2", "2", "24634", "Little Star", "92"));
        s.scores.add(score("3", "3", "24633", "Ode to Joy", "74"));
        Task t = new Task();
        t.id = "1";
        t.teacher_id = "1";
        t.student_id = "2";
        t.classroom_code = "T-1001";
        t.musicid = "24634";
        t.musicname = "Little Star";
        t.target_score = "80";
        t.dateline = now();
        s.tasks.add(t);
        Application teach = new Application();
        teach.id = "1";
        teach.kind = "teach";
        teach.userid = "3";
        teach.teacher_id = "1";
        teach.dateline = now();
        s.applications.add(teach);
        s.equipSerials.put("WING-0001", "wing");
        s.equipSerials.put("CROWN-0001", "crown");
        s.cardSerials.put("CARD-0002", 2);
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
