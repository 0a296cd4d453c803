package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static backend.Backend.find;
import static backend.Backend.list;
import static backend.Backend.on;
import static backend.Backend.s;
import static backend.Backend.where;
import static backend.ClassApi.info;

/**
 * Stand-in endpoints of the personal centre, the teacher column and the money screens: member/*,
 * album/*, carrousel/teachers and trade/*. Profiles live on the "members" records, photos in
 * "albums" rows {album_id, member_id, url}, money in "trades" rows {member_id, type income|cash,
 * title, create_at, amount (signed integer text)}; a balance is the sum of a member's amounts.
 */
class MemberApi {
    /** Profile fields that member/saveTeacher keeps when they come non-empty. */
    static final String[] FIELDS = {"nickname", "truename", "gender", "district_id", "school_id", "introduction",
            "bank", "bank_account", "id_no", "is_open"};
    /** What a complete profile holds. */
    static final String[] REQUIRED = {"nickname", "truename", "gender", "district_id", "introduction", "school_id",
            "grade_ids", "course_ids", "bank", "bank_account", "photo", "id_no", "id_photo"};
    /** What another member sees of a teacher's or a student's profile. */
    static final String[] PUBLIC = {"photo", "user_sn", "nickname", "is_open", "truename", "gender", "area", "introduction",
            "course_name", "school_name", "grade", "schoolclass"};
    /** Photos an album holds at most. */
    static final int WALL = 16;

    static void register() {
        on("member/index", r -> {
            JsonObject m = r.me();
            JsonObject o = new JsonObject();
            o.addProperty("photo", s(m, "photo"));
            o.addProperty("nickname", s(m, "nickname"));
            o.addProperty("is_available", "y".equals(s(m, "is_available")) ? "y" : "n");
            return o;
        });
        on("member/assignee", r -> {
            JsonObject m = r.me();
            if (!r.p("is_available").matches("[yn]")) {
                throw new Backend.Fail("参数错误");
            }
            m.addProperty("is_available", r.p("is_available"));
            return new JsonObject();
        });
        on("member/info", r -> {
            if (!r.p("member_id").isEmpty()) {
                JsonObject m = find("members", "id", r.p("member_id"));
                if (m == null) {
                    throw new Backend.Fail("该用户不存在");
                }
                JsonObject full = profile(m);
                JsonObject o = new JsonObject();
                for (String f : PUBLIC) {
                    if (full.has(f) && (!f.equals("truename") || "y".equals(s(full, "is_open")))) {
                        o.add(f, full.get(f));
                    }
                }
                return o;
            }
            JsonObject o = new JsonObject();
            o.add("userinfo", profile(r.me()));
            o.add("dist", list("dists"));
            o.add("bank", list("banks"));
            o.add("grade", list("grades"));
            return o;
        });
        on("member/ajax", r -> {
            JsonObject o = new JsonObject();
            o.add("school", where(list("schools"), "district_id", r.p("district_id")));
            return o;
        });
        on("member/saveTeacher", r -> {
            JsonObject m = r.me();
            if ("standby".equals(s(m, "audit"))) {
                throw new Backend.Fail("资料审核中，不能修改");
            }
            for (String f : FIELDS) {
                if (!r.p(f).isEmpty()) {
                    m.addProperty(f, r.p(f));
                }
            }
            m.add("grade_ids", indexed(r, "grade_ids"));
            m.add("course_ids", indexed(r, "course_ids"));
            for (String f : new String[]{"id_photo", "certificate"}) {
                if (r.uploads.containsKey(f)) {
                    m.addProperty(f, r.uploads.get(f));
                }
            }
            if (!"1".equals(s(m, "isnormal"))) {
                m.addProperty("audit", "save");
                m.addProperty("state", "未提交");
            }
            boolean complete = true;
            for (String f : REQUIRED) {
                complete &= m.has(f) && (m.get(f).isJsonArray() ? m.get(f).getAsJsonArray().size() > 0 : !s(m, f).isEmpty());
            }
            m.addProperty("complete", String.valueOf(complete));
            JsonObject o = new JsonObject();
            o.addProperty("info", complete ? "保存成功" : "保存成功，资料尚不完善");
            o.addProperty("complete", complete);
            return o;
        });
        on("member/savePhoto", r -> {
            JsonObject m = r.me();
            if (!r.uploads.containsKey("photo")) {
                throw new Backend.Fail("请选择头像");
            }
            m.addProperty("photo", r.uploads.get("photo"));
            return info("上传成功");
        });
        on("member/submit", r -> {
            JsonObject m = r.me();
            if ("1".equals(s(m, "isnormal"))) {
                throw new Backend.Fail("教师状态为已通过，不需要提交审核");
            }
            if ("standby".equals(s(m, "audit"))) {
                throw new Backend.Fail("资料审核中，请勿重复提交");
            }
            if (!"true".equals(s(m, "complete"))) {
                throw new Backend.Fail("请您完善资料并保存后提交审核!");
            }
            m.addProperty("audit", "standby");
            m.addProperty("state", "审核中");
            return info("提交成功");
        });
        on("member/album", r -> where(list("albums"), "member_id",
                r.p("member_id").isEmpty() ? s(r.me(), "id") : r.p("member_id")));
        on("album/saveinfo", r -> {
            String me = s(r.me(), "id");
            int n = 0;
            while (r.uploads.containsKey("pictures[" + n + "]")) {
                n++;
            }
            if (n == 0) {
                throw new Backend.Fail("请选择照片");
            }
            if (where(list("albums"), "member_id", me).size() + n > WALL) {
                throw new Backend.Fail("照片墙已满，无法上传");
            }
            for (int i = 0; i < n; i++) {
                JsonObject a = new JsonObject();
                a.addProperty("album_id", Backend.id());
                a.addProperty("member_id", me);
                a.addProperty("url", r.uploads.get("pictures[" + i + "]"));
                list("albums").add(a);
            }
            return new JsonObject();
        });
        on("album/del", r -> {
            String me = s(r.me(), "id");
            List<String> ids = Arrays.asList(r.p("ids").split(","));
            if (!list("albums").asList().removeIf(e -> me.equals(s(e.getAsJsonObject(), "member_id"))
                    && ids.contains(s(e.getAsJsonObject(), "album_id")))) {
                throw new Backend.Fail("请选择照片");
            }
            return new JsonObject();
        });
        on("carrousel/teachers", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : where(list("members"), "featured", "y")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject t = new JsonObject();
                t.addProperty("member_id", s(m, "id"));
                for (String f : new String[]{"photo", "truename", "introduction", "gender"}) {
                    t.addProperty(f, s(m, f));
                }
                out.add(t);
            }
            return out;
        });
        on("trade/account", r -> {
            JsonArray mine = where(list("trades"), "member_id", s(r.me(), "id"));
            JsonObject o = new JsonObject();
            o.addProperty("sum", String.valueOf(sum(mine)));
            o.add("income", Backend.page(newest(where(mine, "type", "income")), r));
            o.add("cash", Backend.page(newest(where(mine, "type", "cash")), r));
            o.add("outcome", new JsonArray());
            o.add("recharge", new JsonArray());
            return o;
        });
        on("trade/cash", r -> {
            JsonObject m = r.me();
            JsonObject bank = find("banks", "dict_id", s(m, "bank"));
            JsonObject o = new JsonObject();
            o.addProperty("sum", String.valueOf(sum(where(list("trades"), "member_id", s(m, "id")))));
            o.addProperty("bank", bank == null ? "" : s(bank, "value"));
            o.addProperty("account", s(m, "bank_account"));
            return o;
        });
        on("trade/cashSubmit", r -> {
            JsonObject m = r.me();
            int amount = r.p("amount").matches("\\d{1,9}") ? Integer.parseInt(r.p("amount")) : 0;
            if (amount < 100) {
                throw new Backend.Fail("提取学币数应不能小于100学币");
            }
            if (amount > sum(where(list("trades"), "member_id", s(m, "id")))) {
                throw new Backend.Fail("请输入正确的提取学币数目");
            }
            if (s(m, "bank_account").isEmpty()) {
                throw new Backend.Fail("请先完善收款银行账号");
            }
            JsonObject t = new JsonObject();
            t.addProperty("member_id", s(m, "id"));
            t.addProperty("type", "cash");
            t.addProperty("title", "提现");
            t.addProperty("create_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            t.addProperty("amount", "-" + amount);
            list("trades").add(t);
            return new JsonObject();
        });
    }

    /**
     * A member as the profile screens read it: the record without its password, with the texts
     * of its district, school, bank and courses, and the fields the app needs non-null.
     */
    static JsonObject profile(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.remove("password");
        for (String f : FIELDS) {
            o.addProperty(f, s(m, f));
        }
        o.addProperty("is_open", "y".equals(s(m, "is_open")) ? "y" : "n");
        o.addProperty("user_sn", s(m, "user_sn").isEmpty() ? s(m, "id") : s(m, "user_sn"));
        o.addProperty("audit", s(m, "audit").isEmpty() ? "save" : s(m, "audit"));
        o.addProperty("state", s(m, "state").isEmpty() ? "未提交" : s(m, "state"));
        o.addProperty("isnormal", "1".equals(s(m, "isnormal")) ? 1 : 0);
        if (!s(m, "district_id").isEmpty()) {
            o.addProperty("area", area(s(m, "district_id")));
        }
        JsonObject school = find("schools", "school_id", s(m, "school_id"));
        if (school != null) {
            o.addProperty("school_name", s(school, "name"));
        }
        JsonObject bank = find("banks", "dict_id", s(m, "bank"));
        o.addProperty("bank_name", bank == null ? "" : s(bank, "value"));
        for (String f : new String[]{"grade_ids", "course_ids"}) {
            if (!m.has(f)) {
                o.add(f, new JsonArray());
            }
        }
        if (o.getAsJsonArray("grade_ids").size() > 0) {
            StringBuilder grades = new StringBuilder();
            StringBuilder courses = new StringBuilder();
            for (JsonElement g : o.getAsJsonArray("grade_ids")) {
                JsonObject grade = find("grades", "grade_id", g.getAsString());
                grades.append(grades.length() > 0 ? "、" : "").append(grade == null ? "" : s(grade, "name"));
            }
            for (JsonElement c : o.getAsJsonArray("course_ids")) {
                courses.append(courses.length() > 0 ? "、" : "").append(courseName(c.getAsString()));
            }
            o.addProperty("course_name", (grades + " " + courses).trim());
        }
        return o;
    }

    /** "province city district" names of a district id, as the app's area picker writes them. */
    static String area(String districtId) {
        for (JsonElement p : list("dists")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("city")) {
                for (JsonElement d : c.getAsJsonObject().getAsJsonArray("district")) {
                    if (s(d.getAsJsonObject(), "id").equals(districtId)) {
                        return s(p.getAsJsonObject(), "name") + s(c.getAsJsonObject(), "name") + s(d.getAsJsonObject(), "name");
                    }
                }
            }
        }
        return "";
    }

    static String courseName(String courseId) {
        for (JsonElement g : list("grades")) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("course")) {
                if (s(c.getAsJsonObject(), "course_id").equals(courseId)) {
                    return s(c.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    /** The values of the form fields name[0], name[1], … in order. */
    static JsonArray indexed(Backend.Req r, String name) {
        JsonArray out = new JsonArray();
        for (int i = 0; r.params.containsKey(name + "[" + i + "]"); i++) {
            out.add(r.p(name + "[" + i + "]"));
        }
        return out;
    }

    static int sum(JsonArray trades) {
        int sum = 0;
        for (JsonElement t : trades) {
            sum += Integer.parseInt(s(t.getAsJsonObject(), "amount"));
        }
        return sum;
    }

    static JsonArray newest(JsonArray rows) {
        JsonArray out = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            out.add(rows.get(i));
        }
        return out;
    }
}
