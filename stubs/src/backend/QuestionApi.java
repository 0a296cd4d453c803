package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Backend.find;
import static backend.Backend.list;
import static backend.Backend.on;
import static backend.Backend.page;
import static backend.Backend.s;

/**
 * Stand-in endpoints of the question jobs: the feed (question/list, question/search,
 * question/refuse), answering (question/answerindex, question/info, question/answer, pic/del),
 * archived answers (question/file, question/quote, question/delquote) and my answers
 * (question/mylist). State: "questions" (students' questions; teacher_id "" = open to grab, else
 * the assigned teacher; status open|refused|answered|arbitrate|reward|failed; answer_id = the
 * winning answer), "answers" (teachers' answers, status save|submit) and "archives" (answers
 * archived under a keyword, each a copy of the answer as it was).
 */
class QuestionApi {

    static void register() {
        on("question/list", r -> {
            String me = s(r.me(), "id");
            JsonArray out = new JsonArray();
            for (JsonObject q : newestFirst(list("questions"), "create_at")) {
                String teacher = s(q, "teacher_id");
                if (open(q) && ("1".equals(r.p("assignee")) ? teacher.equals(me) : teacher.isEmpty())
                        && s(q, "keyword").contains(r.p("keyword"))
                        && same(q, r, "province_id", "city_id", "district_id", "grade_id", "course_id")) {
                    out.add(row(q));
                }
            }
            return page(out, r);
        });
        on("question/search", r -> {
            r.me();
            JsonObject o = new JsonObject();
            o.add("dist", Backend.db.get("dists"));
            o.add("grade", Backend.db.get("grades"));
            return o;
        });
        on("question/refuse", r -> {
            JsonObject q = question(r);
            if (!open(q) || !s(q, "teacher_id").equals(s(r.me(), "id"))) {
                throw new Backend.Fail("该题目不能拒绝");
            }
            q.addProperty("status", "refused");
            return new JsonObject();
        });
        on("question/answerindex", QuestionApi::info);
        on("question/info", QuestionApi::info);
        on("question/answer", r -> {
            JsonObject q = question(r);
            String me = s(r.me(), "id");
            if (!"save".equals(r.p("status")) && !"submit".equals(r.p("status"))) {
                throw new Backend.Fail("参数错误");
            }
            if (expired(q)) {
                throw new Backend.Fail("题目已过期");
            }
            if (!open(q)) {
                throw new Backend.Fail(s(q, "answer_id").isEmpty() ? "该题目已关闭" : "该题目已被抢答");
            }
            JsonObject a = mine(q, me);
            if (a == null) {
                a = new JsonObject();
                a.addProperty("answer_id", Backend.id());
                a.addProperty("question_id", s(q, "question_id"));
                a.addProperty("member_id", me);
                a.add("picture", new JsonArray());
                list("answers").add(a);
            }
            // A cited answer replaces the pictures; its pictures named in pic_id are copied in.
            JsonArray pics = r.p("isfile").isEmpty() ? a.getAsJsonArray("picture") : new JsonArray();
            for (String id : r.p("pic_id").split(",\\s*")) {
                if (!id.isEmpty()) {
                    pics.add(picture(archivedPicture(id, me)));
                }
            }
            for (Map.Entry<String, String> up : new TreeMap<>(r.uploads).entrySet()) {
                if (up.getKey().startsWith("pictures[")) {
                    JsonObject p = new JsonObject();
                    p.addProperty("url", up.getValue());
                    pics.add(picture(p));
                }
            }
            a.add("picture", pics);
            if (!r.p("content").isEmpty()) {
                a.addProperty("content", r.p("content"));
            }
            if (!r.p("isfile").isEmpty()) {
                a.addProperty("isfile", r.p("isfile"));
            }
            a.addProperty("status", r.p("status"));
            a.addProperty("create_at", now());
            if ("submit".equals(r.p("status"))) {
                q.addProperty("status", "answered");
                q.addProperty("answer_id", s(a, "answer_id"));
                q.addProperty("reply", String.valueOf(Integer.parseInt("0" + s(q, "reply")) + 1));
            }
            return new JsonObject();
        });
        on("pic/del", r -> {
            String me = s(r.me(), "id");
            for (JsonObject a : records(list("answers"))) {
                if (s(a, "member_id").equals(me) && "save".equals(s(a, "status"))) {
                    JsonArray pics = a.getAsJsonArray("picture");
                    for (int i = 0; i < pics.size(); i++) {
                        if (s(pics.get(i).getAsJsonObject(), "pic_id").equals(r.p("id"))) {
                            pics.remove(i);
                            return answer(a);
                        }
                    }
                }
            }
            throw new Backend.Fail("图片不存在");
        });
        on("question/file", r -> {
            JsonObject q = question(r);
            String me = s(r.me(), "id");
            JsonObject a = mine(q, me);
            if (a == null) {
                throw new Backend.Fail("请先保存答案");
            }
            if (r.p("keyword").isEmpty()) {
                throw new Backend.Fail("请输入关键字");
            }
            JsonObject f = new JsonObject();
            f.addProperty("answer_id", Backend.id());
            f.addProperty("member_id", me);
            f.addProperty("question_id", s(q, "question_id"));
            f.addProperty("keyword", r.p("keyword"));
            f.addProperty("content", s(a, "content"));
            JsonArray pics = new JsonArray();
            for (JsonElement p : a.getAsJsonArray("picture")) {
                pics.add(picture(p.getAsJsonObject()));
            }
            f.add("picture", pics);
            list("archives").add(f);
            return new JsonObject();
        });
        on("question/quote", r -> {
            String me = s(r.me(), "id");
            JsonArray out = new JsonArray();
            for (JsonObject f : records(list("archives"))) {
                if (s(f, "member_id").equals(me)
                        && (s(f, "keyword").contains(r.p("keyword")) || s(f, "content").contains(r.p("keyword")))) {
                    out.add(f);
                }
            }
            return page(out, r);
        });
        on("question/delquote", r -> {
            JsonObject f = find("archives", "answer_id", r.p("answer_id"));
            if (f == null || !s(f, "member_id").equals(s(r.me(), "id"))) {
                throw new Backend.Fail("该归档不存在");
            }
            list("archives").remove(f);
            return new JsonObject();
        });
        on("question/mylist", r -> {
            String me = s(r.me(), "id");
            boolean answering = "answering".equals(r.p("status"));
            JsonArray out = new JsonArray();
            for (JsonObject a : newestFirst(list("answers"), "create_at")) {
                JsonObject q = find("questions", "question_id", s(a, "question_id"));
                if (!s(a, "member_id").equals(me) || q == null || (answering
                        ? !"save".equals(s(a, "status"))
                        : !s(q, "answer_id").equals(s(a, "answer_id")) || !s(q, "status").equals(r.p("status")))) {
                    continue;
                }
                String day = date(q, "create_at", "yyyy-MM-dd");
                if (s(q, "question_sn").contains(r.p("question_sn")) && s(q, "keyword").contains(r.p("keyword"))
                        && same(q, r, "grade_id", "course_id")
                        && (r.p("assignee").isEmpty() || "1".equals(r.p("assignee")) != s(q, "teacher_id").isEmpty())
                        && day.compareTo(r.p("time1")) >= 0 && (r.p("time2").isEmpty() || day.compareTo(r.p("time2")) <= 0)) {
                    JsonObject o = row(q);
                    if (answering) {
                        o.addProperty("status", "save");
                        o.addProperty("expire_at_str", expired(q) ? "已过期" : !open(q) ? "已退回"
                                : date(q, "expire_at", "yyyy-MM-dd HH:mm"));
                    }
                    out.add(o);
                }
            }
            return page(out, r);
        });
    }

    /** question/answerindex and question/info: the question as the answer and detail screens read it, with my answer. */
    static Object info(Backend.Req r) throws Backend.Fail {
        JsonObject q = question(r);
        String me = s(r.me(), "id");
        JsonObject a = mine(q, me);
        JsonObject o = row(q);
        o.addProperty("grade_id", s(o, "grade"));
        o.addProperty("course_id", s(o, "course"));
        for (String f : new String[]{"arb_submit", "arb_reason", "arb_at", "arb_remark"}) {
            if (q.has(f)) {
                o.add(f, q.get(f));
            }
        }
        if (a != null) {
            o.add("answer", answer(a));
        }
        return o;
    }

    /** A question as the lists read it: display names for grade and course, the asker, the time text. */
    static JsonObject row(JsonObject q) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"question_id", "question_sn", "status", "expire_at", "bounty", "reply",
                "keyword", "truename", "photo", "gender", "picture"}) {
            o.add(f, q.get(f));
        }
        if (!s(q, "teacher_id").isEmpty()) {
            o.addProperty("teacher_id", s(q, "teacher_id"));
        }
        JsonObject grade = find("grades", "grade_id", s(q, "grade_id"));
        o.addProperty("grade", grade == null ? "" : s(grade, "name"));
        o.addProperty("course", "");
        for (JsonObject g : records(list("grades"))) {
            for (JsonObject c : records(g.getAsJsonArray("course"))) {
                if (s(c, "course_id").equals(s(q, "course_id"))) {
                    o.addProperty("course", s(c, "name"));
                }
            }
        }
        o.addProperty("timestr", date(q, "create_at", "yyyy-MM-dd HH:mm"));
        return o;
    }

    static JsonObject answer(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("content", s(a, "content"));
        o.addProperty("create_at", s(a, "create_at"));
        o.add("picture", a.get("picture"));
        return o;
    }

    /** The question that the request's question_id names, if open to me, assigned to me or answered by me. */
    static JsonObject question(Backend.Req r) throws Backend.Fail {
        JsonObject q = find("questions", "question_id", r.p("question_id"));
        String me = s(r.me(), "id");
        if (q == null || !s(q, "teacher_id").isEmpty() && !s(q, "teacher_id").equals(me) && mine(q, me) == null) {
            throw new Backend.Fail("题目不存在");
        }
        return q;
    }

    /** A teacher's answer (draft or submitted) to a question, or null. */
    static JsonObject mine(JsonObject q, String me) {
        for (JsonObject a : records(list("answers"))) {
            if (s(a, "question_id").equals(s(q, "question_id")) && s(a, "member_id").equals(me)) {
                return a;
            }
        }
        return null;
    }

    /** A picture of one of my archived answers, by its pic_id. */
    static JsonObject archivedPicture(String id, String me) throws Backend.Fail {
        for (JsonObject f : records(list("archives"))) {
            for (JsonObject p : records(f.getAsJsonArray("picture"))) {
                if (s(f, "member_id").equals(me) && s(p, "pic_id").equals(id)) {
                    return p;
                }
            }
        }
        throw new Backend.Fail("引用的图片不存在");
    }

    /** A new picture record (with an id of its own) showing the same URL. */
    static JsonObject picture(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("pic_id", Backend.id());
        o.addProperty("url", s(p, "url"));
        return o;
    }

    /** Still open for answers: not refused, answered or closed, and not past its expire_at. */
    static boolean open(JsonObject q) {
        return "open".equals(s(q, "status")) && !expired(q);
    }

    static boolean expired(JsonObject q) {
        return q.get("expire_at").getAsLong() < now();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(JsonObject o, String field, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(o.get(field).getAsLong() * 1000));
    }

    /** Whether each named filter of the request is unset ("") or equals the record's field. */
    static boolean same(JsonObject q, Backend.Req r, String... fields) {
        for (String f : fields) {
            if (!r.p(f).isEmpty() && !r.p(f).equals(s(q, f))) {
                return false;
            }
        }
        return true;
    }

    static List<JsonObject> records(JsonArray all) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    static List<JsonObject> newestFirst(JsonArray all, String field) {
        List<JsonObject> out = records(all);
        out.sort((a, b) -> Long.compare(b.get(field).getAsLong(), a.get(field).getAsLong()));
        return out;
    }
}
