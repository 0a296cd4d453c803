/*
 * Registers request handlers through Backend.on that read and change member records in Backend's
 * members list, open and close sessions, and check the one-time SMS codes that sms/send stores in
 * codes and checkCode consumes.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import static backend.Backend.find;
import static backend.Backend.list;
import static backend.Backend.on;
import static backend.Backend.s;

/** Stand-in endpoints of sign-in and the account: user/*, sms/send, carrousel/indexlist, article, advise, version. */
public class UserApi {
    /** phone + "/" + sms_type → the code last sent; the SMS gateway's stand-in prints it. */
    public static final Map<String, String> codes = new HashMap<>();

    static void register() {
        on("user/login", r -> {
            JsonObject m = find("members", "phone", r.p("username"));
            if (m == null || !s(m, "password").equals(r.p("password")) || !s(m, "role").equals(r.p("role"))) {
                throw new Backend.Fail("用户名或密码错误");
            }
            JsonObject user = new JsonObject();
            user.addProperty("status", s(m, "status"));
            if ("stop".equals(s(m, "status"))) {
                user.addProperty("info", s(m, "stop_info"));
                user.addProperty("phone", Backend.db.get("service_phone").getAsString());
                return user;
            }
            user.addProperty("sid", r.login(s(m, "id")));
            user.addProperty("complete", s(m, "complete"));
            return user;
        });
        on("sms/send", r -> {
            boolean known = find("members", "phone", r.p("sms_cellphone")) != null;
            if ("register".equals(r.p("sms_type")) && known) {
                throw new Backend.Fail("该手机号已注册");
            }
            if ("reset".equals(r.p("sms_type")) && !known) {
                throw new Backend.Fail("该手机号未注册");
            }
            String code = String.format("%04d", new Random().nextInt(10000));
            codes.put(r.p("sms_cellphone") + "/" + r.p("sms_type"), code);
            System.out.println("SMS to " + r.p("sms_cellphone") + ": " + code);
            return new JsonObject();
        });
        on("user/register", r -> {
            checkCode(r, "register");
            JsonObject m = new JsonObject();
            m.addProperty("id", Backend.id());
            m.addProperty("role", r.p("role"));
            m.addProperty("phone", r.p("username"));
            m.addProperty("password", r.p("password"));
            m.addProperty("status", "normal");
            m.addProperty("complete", "false");
            list("members").add(m);
            return new JsonObject();
        });
        on("user/reset", r -> {
            checkCode(r, "reset");
            find("members", "phone", r.p("username")).addProperty("password", r.p("password"));
            return new JsonObject();
        });
        on("user/changePassword", r -> {
            JsonObject m = r.me();
            if (!s(m, "password").equals(r.p("old_password"))) {
                throw new Backend.Fail("原密码错误");
            }
            m.addProperty("password", r.p("new_password"));
            return new JsonObject();
        });
        on("user/checkProfile", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("complete", s(r.me(), "complete"));
            return o;
        });
        on("user/init", r -> {
            // a known sid opens a new session for its member (the app stores the new sid); the old one stays valid
            JsonObject o = new JsonObject();
            String id = Backend.sessions.get(r.p("sid"));
            if (id != null) {
                o.addProperty("operation", "save");
                o.addProperty("sid", r.login(id));
            } else {
                o.addProperty("operation", "clear");
            }
            return o;
        });
        on("user/logout", r -> {
            r.me();
            Backend.sessions.remove(r.sid);
            return new JsonObject();
        });
        on("carrousel/indexlist", r -> Backend.where(list("banners"), "type", r.p("type")));
        on("article/item", r -> {
            if (!Backend.db.getAsJsonObject("pages").has(r.p("code"))) {
                throw new Backend.Fail("文章不存在");
            }
            JsonObject o = new JsonObject();
            o.addProperty("content", Backend.HOST + "/files/" + r.p("code") + ".html");
            return o;
        });
        on("advise/submit", r -> {
            JsonObject a = new JsonObject();
            a.addProperty("member_id", s(r.me(), "id"));
            a.addProperty("content", r.p("content"));
            list("advises").add(a);
            return new JsonObject();
        });
        on("version/item", r -> Backend.db.get("version"));
    }

    /** Fails unless sms_code is the code last sent to username for this purpose; a code is used once. */
    static void checkCode(Backend.Req r, String type) throws Backend.Fail {
        String key = r.p("username") + "/" + type;
        if (!r.p("sms_code").equals(codes.get(key))) {
            throw new Backend.Fail("验证码错误");
        }
        codes.remove(key);
    }
}
