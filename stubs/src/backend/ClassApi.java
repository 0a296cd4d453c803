package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Date;

import static backend.Backend.find;
import static backend.Backend.list;
import static backend.Backend.on;
import static backend.Backend.page;
import static backend.Backend.s;
import static backend.Backend.where;

/**
 * Stand-in endpoints of the teacher's classes: classes/* (list, create, basic info, review gates),
 * classmember/* (members and their numbers), invite/* (invitations) and file/* (materials and
 * homework). Classes are "classes" records of their teacher (audit "pass" = approved, "standby" =
 * under review; the timetable kept as the app sends it, 14 cells a day joined by commas);
 * "classmembers", "invites" and "files" hang on a class_id; students are "members" records.
 */
class ClassApi {
    static final String NON_SCHOOL_ID = "0";
    static final String NON_SCHOOL = "非学校班级";
    static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    static void register() {
        on("classes/list", r -> {
            JsonArray mine = where(list("classes"), "teacher_id", s(r.me(), "id"));
            JsonArray rows = new JsonArray();
            for (int i = mine.size() - 1; i >= 0; i--) {
                JsonObject c = mine.get(i).getAsJsonObject();
                JsonObject o = copy(c, "class_id", "name", "school", "is_school");
                o.addProperty("member", String.valueOf(where(list("classmembers"), "class_id", s(c, "class_id")).size()));
                o.addProperty("status", approved(c) ? "" : "审核中");
                rows.add(o);
            }
            return page(rows, r);
        });
        on("classes/checkAudit", r -> info("1".equals(s(r.me(), "isnormal")) ? "true" : "false"));
        on("classes/classStatus", r -> info(approved(myClass(r, r.p("class_id"))) ? "true" : "false"));
        on("classes/new", r -> {
            JsonObject me = r.me();
            // The schools of the teacher's district, and the grades and courses of their profile.
            JsonArray schools = new JsonArray();
            for (JsonElement e : list("schools")) {
                if (s(me, "district_id").isEmpty() || s(me, "district_id").equals(s(e.getAsJsonObject(), "district_id"))) {
                    schools.add(copy(e.getAsJsonObject(), "school_id", "name"));
                }
            }
            JsonObject none = new JsonObject();
            none.addProperty("school_id", NON_SCHOOL_ID);
            none.addProperty("name", NON_SCHOOL);
            schools.add(none);
            JsonObject o = new JsonObject();
            o.add("school", schools);
            JsonArray grades = new JsonArray();
            for (JsonElement e : list("grades")) {
                if (taught(me, "grade_ids", s(e.getAsJsonObject(), "grade_id"))) {
                    JsonObject g = copy(e.getAsJsonObject(), "grade_id", "name");
                    g.add("course", new JsonArray());
                    for (JsonElement c : e.getAsJsonObject().getAsJsonArray("course")) {
                        if (taught(me, "course_ids", s(c.getAsJsonObject(), "course_id"))) {
                            g.getAsJsonArray("course").add(c);
                        }
                    }
                    grades.add(g);
                }
            }
            o.add("gradecourse", grades);
            o.addProperty("teacher", s(me, "truename"));
            o.addProperty("expire", termEnd());
            return o;
        });
        on("classes/create", r -> {
            JsonObject me = r.me();
            boolean school = !NON_SCHOOL_ID.equals(r.p("school_id"));
            JsonObject sc = find("schools", "school_id", r.p("school_id"));
            JsonObject grade = find("grades", "grade_id", r.p("grade_id"));
            JsonArray course = grade == null ? new JsonArray() : where(grade.getAsJsonArray("course"), "course_id", r.p("course_id"));
            if ((school && sc == null) || course.size() == 0) {
                throw new Backend.Fail("请选择学校、年级和科目");
            }
            if (r.p("name").isEmpty() || r.p("introduction").isEmpty()) {
                throw new Backend.Fail("班级后缀和介绍不能为空");
            }
            checkExpire(r.p("expire_at"));
            if (!school && r.p("charge").isEmpty()) {
                throw new Backend.Fail("学币不能为空");
            }
            JsonObject c = new JsonObject();
            String id = Backend.id();
            c.addProperty("class_id", id);
            c.addProperty("class_sn", "BJ" + id);
            c.addProperty("teacher_id", s(me, "id"));
            c.addProperty("school_id", r.p("school_id"));
            c.addProperty("school", school ? s(sc, "name") : NON_SCHOOL);
            c.addProperty("is_school", school ? "y" : "n");
            c.addProperty("grade_id", r.p("grade_id"));
            c.addProperty("grade", s(grade, "name"));
            c.addProperty("course_id", r.p("course_id"));
            c.addProperty("course", s(course.get(0).getAsJsonObject(), "name"));
            c.addProperty("name", s(grade, "name") + s(course.get(0).getAsJsonObject(), "name") + r.p("name"));
            c.addProperty("introduction", r.p("introduction"));
            c.addProperty("expire_at", r.p("expire_at"));
            c.addProperty("charge", school ? "" : r.p("charge"));
            c.addProperty("currentincome", "0");
            c.addProperty("audit", school ? "pass" : "standby");
            keepSchedule(c, r);
            list("classes").add(c);
            return info(school ? "班级创建成功" : "班级创建成功，请等待审核");
        });
        on("classes/info", r -> {
            JsonObject c = myClass(r, r.p("class_id"));
            JsonObject o = copy(c, "class_id", "class_sn", "school", "grade", "course", "name", "introduction",
                    "expire_at", "currentincome", "charge");
            o.addProperty("teacher", s(r.me(), "truename"));
            o.addProperty("is_school", "y".equals(s(c, "is_school")) ? 1 : 0);
            for (String day : DAYS) {
                String[] cells = s(c, "schedule_" + day).split(",", -1);
                JsonArray a = new JsonArray();
                for (int i = 0; i < 14; i++) {
                    a.add(i < cells.length ? cells[i] : "");
                }
                o.add("schedule_" + day, a);
            }
            return o;
        });
        on("classes/save", r -> {
            JsonObject c = myClass(r, r.p("class_id"));
            // A paid class's period or price changes only through review (confirmSave).
            if ("n".equals(s(c, "is_school"))) {
                checkExpire(r.p("expire_at"));
            }
            if ("n".equals(s(c, "is_school")) && (!r.p("expire_at").equals(s(c, "expire_at")) || !r.p("charge").equals(s(c, "charge")))) {
                return info("confirm");
            }
            c.addProperty("introduction", r.p("introduction"));
            keepSchedule(c, r);
            return info("保存成功");
        });
        on("classes/confirmSave", r -> {
            JsonObject c = myClass(r, r.p("class_id"));
            checkExpire(r.p("expire_at"));
            c.addProperty("introduction", r.p("introduction"));
            c.addProperty("expire_at", r.p("expire_at"));
            c.addProperty("charge", r.p("charge"));
            c.addProperty("audit", "standby");
            keepSchedule(c, r);
            return info("已提交审核");
        });
        on("classes/deleteClass", r -> {
            list("classes").remove(myClass(r, r.p("class_id")));
            return info("班级已删除");
        });

        on("file/list", r -> {
            JsonObject c = myClass(r, r.p("class_id"));
            JsonArray files = where(list("files"), "class_id", s(c, "class_id"));
            JsonArray rows = new JsonArray();
            for (int i = files.size() - 1; i >= 0; i--) {
                JsonObject f = files.get(i).getAsJsonObject();
                JsonObject o = copy(f, "file_id", "title", "create_at");
                o.addProperty("type", typeText(f));
                rows.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", s(c, "name"));
            o.add("info", page(rows, r));
            return o;
        });
        on("file/submit", r -> {
            JsonObject c = myClass(r, r.p("class_id"));
            if (!approved(c)) {
                throw new Backend.Fail("审核未通过班级不能上传资料");
            }
            if (r.p("title").isEmpty()) {
                throw new Backend.Fail("标题不能为空");
            }
            JsonObject f = new JsonObject();
            f.addProperty("file_id", Backend.id());
            f.addProperty("class_id", s(c, "class_id"));
            f.addProperty("type", "homework".equals(r.p("type")) ? "homework" : "file");
            for (String field : new String[]{"title", "is_sms", "deliver_at", "requirement", "content"}) {
                f.addProperty(field, r.p(field));
            }
            f.addProperty("teacher", s(r.me(), "truename"));
            f.addProperty("create_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            JsonArray accessery = new JsonArray();
            for (int i = 0; r.uploads.containsKey("accessery[" + i + "]"); i++) {
                JsonObject a = new JsonObject();
                a.addProperty("url", r.uploads.get("accessery[" + i + "]"));
                accessery.add(a);
            }
            f.add("accessery", accessery);
            JsonArray sent = new JsonArray();
            if ("y".equals(r.p("is_sms"))) {
                for (JsonElement cm : where(list("classmembers"), "class_id", s(c, "class_id"))) {
                    sent.add(s(find("members", "id", s(cm.getAsJsonObject(), "member_id")), "truename"));
                }
            }
            f.add("send_list", sent);
            list("files").add(f);
            return new JsonObject();
        });
        on("file/info", r -> {
            JsonObject f = find("files", "file_id", r.p("file_id"));
            if (f == null) {
                throw new Backend.Fail("资料不存在");
            }
            myClass(r, s(f, "class_id"));
            JsonObject o = copy(f, "title", "teacher", "create_at", "requirement", "content", "deliver_at");
            o.addProperty("type", typeText(f));
            int sent = f.getAsJsonArray("send_list").size();
            o.addProperty("notification", "y".equals(s(f, "is_sms")) ? "已短信提醒" : "未短信提醒");
            o.addProperty("summary", sent > 0 ? "已提醒" + sent + "名学生" : "");
            o.add("accessery", f.get("accessery"));
            o.add("send_list", f.get("send_list"));
            return o;
        });

        on("invite/invite", r -> {
            JsonObject c = myClass(r, r.p("class_id"));
            if (!approved(c)) {
                throw new Backend.Fail("审核未通过班级不能邀请学生");
            }
            // The teacher types the students' phone numbers or student numbers (user_sn).
            int n = 0;
            for (String t : r.p("content").split("[^0-9A-Za-z]+")) {
                JsonObject m = find("members", "phone", t);
                m = m != null ? m : find("members", "user_sn", t);
                if (t.isEmpty() || m == null || !"student".equals(s(m, "role"))
                        || where(where(list("classmembers"), "class_id", s(c, "class_id")), "member_id", s(m, "id")).size() > 0
                        || where(where(list("invites"), "class_id", s(c, "class_id")), "member_id", s(m, "id")).size() > 0) {
                    continue;
                }
                JsonObject inv = new JsonObject();
                inv.addProperty("invite_id", Backend.id());
                inv.addProperty("class_id", s(c, "class_id"));
                inv.addProperty("member_id", s(m, "id"));
                inv.addProperty("content", r.p("content"));
                inv.addProperty("sent", 1);
                list("invites").add(inv);
                n++;
            }
            if (n == 0) {
                throw new Backend.Fail("没有找到可邀请的学生，请填写学生的手机号或学号");
            }
            return info("已邀请" + n + "名学生");
        });
        on("invite/invited", r -> {
            JsonObject c = myClass(r, r.p("class_id"));
            JsonArray rows = new JsonArray();
            for (JsonElement e : where(list("invites"), "class_id", s(c, "class_id"))) {
                JsonObject o = person(s(e.getAsJsonObject(), "member_id"));
                o.addProperty("invite_id", s(e.getAsJsonObject(), "invite_id"));
                rows.add(o);
            }
            return page(rows, r);
        });
        on("invite/inviteAgain", r -> {
            JsonObject inv = find("invites", "invite_id", r.p("invite_id"));
            if (inv == null) {
                throw new Backend.Fail("邀请不存在");
            }
            myClass(r, s(inv, "class_id"));
            inv.addProperty("sent", inv.get("sent").getAsInt() + 1);
            return info("已再次发送邀请");
        });

        on("classmember/member", r -> {
            JsonObject c = myClass(r, r.p("class_id"));
            JsonArray rows = new JsonArray();
            for (JsonElement e : where(list("classmembers"), "class_id", s(c, "class_id"))) {
                JsonObject cm = e.getAsJsonObject();
                JsonObject o = person(s(cm, "member_id"));
                for (String field : new String[]{"classmember_id", "member_id", "sort", "service"}) {
                    o.addProperty(field, s(cm, field));
                }
                rows.add(o);
            }
            return page(rows, r);
        });
        on("classmember/sort", r -> {
            JsonObject cm = myMember(r);
            if (!r.p("sort").matches("[0-9]+")) {
                throw new Backend.Fail("学号只能是数字");
            }
            cm.addProperty("sort", r.p("sort"));
            return info("学号已保存");
        });
        on("classmember/delete", r -> {
            list("classmembers").remove(myMember(r));
            return info("已将该学生移出班级");
        });
    }

    /** The class with that id if it is the logged-in teacher's; fails otherwise. */
    static JsonObject myClass(Backend.Req r, String classId) throws Backend.Fail {
        JsonObject c = find("classes", "class_id", classId);
        if (c == null || !s(c, "teacher_id").equals(s(r.me(), "id"))) {
            throw new Backend.Fail("班级不存在");
        }
        return c;
    }

    /** The membership that classmember_id names, in one of the teacher's classes. */
    static JsonObject myMember(Backend.Req r) throws Backend.Fail {
        JsonObject cm = find("classmembers", "classmember_id", r.p("classmember_id"));
        if (cm == null) {
            throw new Backend.Fail("该学生不在班级中");
        }
        myClass(r, s(cm, "class_id"));
        return cm;
    }

    /** Whether the teacher's profile lists that grade or course id (a profile with none lists all). */
    static boolean taught(JsonObject me, String field, String id) {
        return !me.has(field) || !me.get(field).isJsonArray() || me.getAsJsonArray(field).size() == 0
                || me.getAsJsonArray(field).contains(new JsonPrimitive(id));
    }

    static boolean approved(JsonObject c) {
        return "pass".equals(s(c, "audit"));
    }

    /** The timetable as the app sends it: schedule_mon … schedule_sun, each 14 cells joined by commas. */
    static void keepSchedule(JsonObject c, Backend.Req r) {
        for (String day : DAYS) {
            c.addProperty("schedule_" + day, r.p("schedule_" + day));
        }
    }

    /** Fails unless the period's end is a yyyy-MM-dd date after today. */
    static void checkExpire(String date) throws Backend.Fail {
        try {
            if (LocalDate.parse(date).isAfter(LocalDate.now())) {
                return;
            }
        } catch (DateTimeParseException e) {
            // not a date: fails below
        }
        throw new Backend.Fail("请选择有效期");
    }

    /** The type as the lists show it. */
    static String typeText(JsonObject f) {
        return "homework".equals(s(f, "type")) ? "作业" : "资料";
    }

    /** A student's photo, name and gender, as the class lists show them. */
    static JsonObject person(String memberId) {
        JsonObject m = find("members", "id", memberId);
        return m == null ? new JsonObject() : copy(m, "photo", "truename", "gender");
    }

    static JsonObject copy(JsonObject from, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            o.addProperty(f, s(from, f));
        }
        return o;
    }

    static JsonObject info(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("info", text);
        return o;
    }

    /** The end of the current school term (31 January or 31 July), the class period of a school class. */
    static String termEnd() {
        int month = LocalDate.now().getMonthValue();
        int year = LocalDate.now().getYear();
        return month >= 2 && month <= 7 ? year + "-07-31" : (month == 1 ? year : year + 1) + "-01-31";
    }
}
