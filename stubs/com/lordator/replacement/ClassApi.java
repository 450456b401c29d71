// Part of the stand-in for the app's own server: app=class endpoints (classes and members, joining
// and leaving, notes, and homework assignment).
package com.lordator.replacement;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class ClassApi {

    private ClassApi() {
    }

    public static void register(ReplacementServer server) {
        server.register("class", "class_member_get", ClassApi::memberGet);
        server.register("class", "task_student_list_get", ClassApi::taskStudentListGet);
        server.register("class", "student_note_edit", ClassApi::noteEdit);
        server.register("class", "join_class_apply", ClassApi::joinApply);
        server.register("class", "join_classroom", ClassApi::join);
        server.register("class", "join_class_refuse", ClassApi::joinRefuse);
        server.register("class", "apply_for_leave", ClassApi::applyLeave);
        server.register("class", "quit_classroom", ClassApi::quit);
        server.register("class", "student_class_status", ClassApi::teachStatus);
        server.register("class", "teacher_batch_assign_task", ClassApi::assign);
    }

    static State.ClassRoom classRoom(Call call, String param) {
        String code = call.need(param);
        State.ClassRoom c = call.state.classRoom(code);
        if (c == null) {
            throw new Reply.Failure("no such class: " + code);
        }
        return c;
    }

    /** A user as a ClassMember: the record (without the password) plus owner (the teacher), open tasks and their latest date. */
    static JsonObject member(State state, State.User user, String teacherId) {
        JsonObject m = ReplacementServer.GSON.toJsonTree(user).getAsJsonObject();
        m.remove("password");
        int open = 0;
        long latest = 0;
        for (State.Task t : state.tasks) {
            if (t.student_id.equals(user.id) && "0".equals(t.flag)) {
                open++;
                latest = Math.max(latest, Long.parseLong(t.dateline));
            }
        }
        m.addProperty("owner", teacherId);
        m.addProperty("tasks", String.valueOf(open));
        m.addProperty("tasks_time", latest);
        return m;
    }

    /** The members of a class (class_id) or of the classes a teacher (phone or userid) teaches. */
    static Object memberGet(Call call) {
        List<JsonObject> members = new ArrayList<>();
        if (call.param("class_id") != null) {
            State.ClassRoom c = classRoom(call, "class_id");
            for (String id : c.members) {
                members.add(member(call.state, call.state.user(id), c.teacher_id));
            }
        } else {
            State.User teacher = UserApi.user(call);
            for (State.User pupil : call.state.pupilsOf(teacher.id)) {
                members.add(member(call.state, pupil, teacher.id));
            }
        }
        return Reply.ok(members);
    }

    /** The teacher and the pupils of the teacher's classes. */
    static Object taskStudentListGet(Call call) {
        State.User teacher = call.state.user(call.need("teacher_id"));
        if (teacher == null) {
            return Reply.fail("no such teacher");
        }
        List<JsonObject> members = new ArrayList<>();
        members.add(member(call.state, teacher, teacher.id));
        for (State.User pupil : call.state.pupilsOf(teacher.id)) {
            members.add(member(call.state, pupil, teacher.id));
        }
        return Reply.ok(members);
    }

    static Object noteEdit(Call call) {
        State.User pupil = call.state.user(call.need("studentid"));
        if (pupil == null) {
            return Reply.fail("no such student");
        }
        pupil.note = call.param("note", "");
        List<JsonObject> members = new ArrayList<>();
        members.add(member(call.state, pupil, null));
        return Reply.ok(members);
    }

    static State.Application pending(State state, String kind, String userId, String code) {
        return State.first(state.applications, a -> a.kind.equals(kind) && a.userid.equals(userId)
                && "0".equals(a.status) && (code == null || code.equals(a.classroom_code)));
    }

    /** A pupil asks to join the class with that code; the teacher's name must match. */
    static Object joinApply(Call call) {
        State.User pupil = UserApi.user(call);
        State.ClassRoom c = classRoom(call, "classroom_code");
        State.User teacher = call.state.user(c.teacher_id);
        String name = call.need("teacher_name");
        if (!name.equals(teacher.nickname) && !name.equals(teacher.realname)) {
            return Reply.fail("the teacher's name does not match the class");
        }
        if (c.members.contains(pupil.id)) {
            return Reply.fail("already in this class");
        }
        if (pending(call.state, "join", pupil.id, c.classroom_code) != null) {
            return Reply.fail("an application is already waiting");
        }
        State.Application a = call.state.apply("join", pupil.id);
        a.classroom_code = c.classroom_code;
        a.teacher_id = c.teacher_id;
        return Reply.ok(null);
    }

    /** The teacher accepts a waiting application: the pupil becomes a member. */
    static Object join(Call call) {
        State.User pupil = UserApi.user(call);
        State.ClassRoom c = classRoom(call, "classroom_code");
        State.Application a = pending(call.state, "join", pupil.id, c.classroom_code);
        if (a == null) {
            return Reply.fail("no application to accept");
        }
        a.status = "1";
        c.members.add(pupil.id);
        pupil.classroom_code = c.classroom_code;
        return Reply.ok(null);
    }

    static Object joinRefuse(Call call) {
        State.User pupil = UserApi.user(call);
        State.Application a = pending(call.state, "join", pupil.id, call.need("classroom_code"));
        if (a == null) {
            return Reply.fail("no application to refuse");
        }
        a.status = "2";
        return Reply.ok(null);
    }

    /** A pupil asks to leave the class; the teacher is the one named or the class's teacher. */
    static Object applyLeave(Call call) {
        State.User pupil = UserApi.user(call);
        List<State.ClassRoom> classes = call.state.classesOf(pupil.id);
        classes.removeIf(c -> pupil.id.equals(c.teacher_id));
        if (classes.isEmpty()) {
            return Reply.fail("not in a class");
        }
        if (pending(call.state, "leave", pupil.id, null) != null) {
            return Reply.fail("an application is already waiting");
        }
        State.Application a = call.state.apply("leave", pupil.id);
        a.classroom_code = classes.get(0).classroom_code;
        a.teacher_id = call.param("teacherid", classes.get(0).teacher_id);
        return Reply.ok(null);
    }

    /** The teacher answers a pupil's wish to leave: quit_flag 1 lets the pupil go, 0 keeps the pupil. */
    static Object quit(Call call) {
        State.User pupil = UserApi.user(call);
        boolean agree = "1".equals(call.need("quit_flag"));
        State.Application a = pending(call.state, "leave", pupil.id, null);
        if (a != null) {
            a.status = agree ? "1" : "2";
        }
        if (agree) {
            for (State.ClassRoom c : call.state.classes) {
                c.members.remove(pupil.id);
            }
            pupil.classroom_code = null;
        }
        return Reply.ok(null);
    }

    /** Accepting (teachstatus 1) or refusing (0) a waiting request to teach. */
    static Object teachStatus(Call call) {
        State.Application a = call.state.application(call.need("id"));
        if (a == null || !"teach".equals(a.kind)) {
            return Reply.fail("no such request");
        }
        if (!"0".equals(a.status)) {
            return Reply.fail("already answered");
        }
        a.status = "1".equals(call.need("teachstatus")) ? "1" : "2";
        return Reply.ok(null);
    }

    /** One task per pupil named in studentid (comma separated); each must be the teacher's pupil. */
    static Object assign(Call call) {
        State.User teacher = call.state.user(call.need("teacherid"));
        if (teacher == null) {
            return Reply.fail("no such teacher");
        }
        List<State.User> pupils = call.state.pupilsOf(teacher.id);
        String[] ids = call.need("studentid").split(",");
        for (String id : ids) {
            if (!pupils.contains(call.state.user(id))) {
                return Reply.fail("not your pupil: " + id);
            }
        }
        State.Music music = call.state.music(call.need("musicid"));
        for (String id : ids) {
            State.Task t = new State.Task();
            t.id = call.state.newId();
            t.teacher_id = teacher.id;
            t.student_id = id;
            t.classroom_code = call.param("classroomcode");
            t.musicid = call.param("musicid");
            t.musicname = music == null ? null : music.musicname;
            t.mode = call.param("mode");
            t.beat = call.param("beat");
            t.repeat = call.param("repeat");
            t.startStep = call.param("startStep");
            t.endStep = call.param("endStep");
            t.handflag = call.param("handflag");
            t.target_score = call.param("target_score");
            t.exercise_number = call.param("exercise_number");
            t.start_score = call.param("start_score");
            t.final_score = call.param("final_score");
            t.auto_up = call.param("auto_up");
            t.start_date = call.param("startDate");
            t.end_date = call.param("endDate");
            t.dateline = State.now();
            call.state.tasks.add(t);
            State.User pupil = call.state.user(id);
            pupil.tasks_amount = String.valueOf(Integer.parseInt(pupil.tasks_amount) + 1);
        }
        return Reply.ok(null);
    }
}
