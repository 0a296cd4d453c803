package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in of the app's backend (the real one can't be had here): an HTTP server on port 81 that
 * answers every api path the app calls, under /tike/api/ and /app/api/, in the {status, message,
 * data} envelope, from state kept in memory and seeded from stubs/seed/*.json. A session cookie
 * "sid" names the logged-in member. Uploaded files are kept and served back under /files/.
 * Run it alone with main(), or call start() from a test (a second start finds it running).
 */
public class Backend {
    public static final int PORT = 81;
    public static final String HOST = "http://localhost:" + PORT;
    /** The whole state: the seed files' top-level keys, arrays of JSON records. */
    public static JsonObject db;
    /** sid → member id of an open session. */
    public static final Map<String, String> sessions = new HashMap<>();
    /** path under /files/ → bytes of an uploaded or served file. */
    public static final Map<String, byte[]> files = new HashMap<>();
    static final Map<String, Api> routes = new HashMap<>();
    static final Gson gson = new Gson();
    static HttpServer server;
    static int lastId = 1000;

    /** One api path's work: returns the envelope's data, or throws Fail for a failing status. */
    public interface Api {
        Object call(Req r) throws Exception;
    }

    /** A failing answer: its text goes out as the envelope's message. */
    public static class Fail extends Exception {
        public Fail(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("backend stand-in listening on port " + PORT);
    }

    /** Starts the server once; a start that finds the port taken takes the running one. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        load();
        try {
            server = HttpServer.create(new InetSocketAddress(PORT), 50);
        } catch (BindException e) {
            return;
        }
        UserApi.register();
        QuestionApi.register();
        ClassApi.register();
        MemberApi.register();
        server.createContext("/", Backend::handle);
        server.start();
    }

    /** (Re)reads the seed files into db; arrays under the same key are joined. */
    static void load() throws IOException {
        db = new JsonObject();
        File dir = new File(System.getProperty("backend.seed", "stubs/seed"));
        File[] seeds = dir.listFiles((d, n) -> n.endsWith(".json"));
        java.util.Arrays.sort(seeds);
        for (File f : seeds) {
            JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (db.has(e.getKey()) && e.getValue().isJsonArray()) {
                    db.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                } else {
                    db.add(e.getKey(), e.getValue());
                }
            }
        }
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("pages").entrySet()) {
            files.put(e.getKey() + ".html", e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
        }
        String apk = db.getAsJsonObject("version").get("files").getAsString();
        files.put(apk.substring(apk.lastIndexOf('/') + 1), ("installer package of version "
                + db.getAsJsonObject("version").get("number").getAsString()).getBytes(StandardCharsets.UTF_8));
    }

    /** The seed's pictures (/files/seed-NAME.png): a plain square in a colour of its own. */
    static byte[] seedPicture(String name) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new java.awt.Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Sets an api path's work; returns the work it had (a test puts that back after its own). */
    public static synchronized Api on(String path, Api api) {
        return routes.put(path, api);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        synchronized (Backend.class) {
            if (path.startsWith("/files/seed-")) {
                body = seedPicture(path);
                type = "image/png";
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                body = files.get(path.substring(7));
                type = path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
            } else {
                String api = path.replaceFirst("^/(tike|app)/api/", "");
                Api handler = path.equals(api) ? null : routes.get(api);
                if (handler == null) {
                    code = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                } else {
                    JsonObject out = new JsonObject();
                    try {
                        Req r = new Req(ex);
                        out.add("data", gson.toJsonTree(handler.call(r)));
                        out.addProperty("status", "success");
                        out.addProperty("message", "");
                        if (r.newSid != null) {
                            ex.getResponseHeaders().add("Set-Cookie", "sid=" + r.newSid + "; Path=/");
                        }
                    } catch (Fail f) {
                        out.addProperty("status", "error");
                        out.addProperty("message", f.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        code = 500;
                    }
                    body = out.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A new record id. */
    public static String id() {
        return String.valueOf(++lastId);
    }

    /** The records under a top-level key (made empty if the seed has none). */
    public static JsonArray list(String key) {
        if (!db.has(key)) {
            db.add(key, new JsonArray());
        }
        return db.getAsJsonArray(key);
    }

    /** The first record under key whose field equals value, or null. */
    public static JsonObject find(String key, String field, String value) {
        for (JsonElement e : list(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The string value of a field, "" when absent. */
    public static String s(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    /** The records of a list whose field equals value. */
    public static JsonArray where(JsonArray all, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            if (s(e.getAsJsonObject(), field).equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    /** The page of a list that the request's page and pagesize name (page 1 when absent). */
    public static JsonArray page(JsonArray all, Req r) {
        int size = r.p("pagesize").isEmpty() ? 10 : Integer.parseInt(r.p("pagesize"));
        int page = r.p("page").isEmpty() ? 1 : Integer.parseInt(r.p("page"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** Keeps bytes as a served file and returns its URL. */
    public static String keep(String name, byte[] data) {
        String path = UUID.randomUUID().toString().substring(0, 8) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, data);
        return HOST + "/files/" + path;
    }

    /** A request's form fields (multipart or urlencoded), query, uploaded files and session. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        /** form field → URL of the kept upload. */
        public final Map<String, String> uploads = new HashMap<>();
        public String sid;
        String newSid;

        Req(HttpExchange ex) throws IOException {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";\\s*")) {
                    if (c.startsWith("sid=")) {
                        sid = c.substring(4);
                    }
                }
            }
            form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        /** A form field or query value, "" when absent. */
        public String p(String name) {
            return params.containsKey(name) ? params.get(name) : "";
        }

        /** The logged-in member's record; fails when there is no session. */
        public JsonObject me() throws Fail {
            String id = sid == null ? null : sessions.get(sid);
            JsonObject m = id == null ? null : find("members", "id", id);
            if (m == null) {
                throw new Fail("请先登录");
            }
            return m;
        }

        /** Opens a session for a member and sets its cookie; returns the sid. */
        public String login(String memberId) {
            sessions.put(resume(UUID.randomUUID().toString().replace("-", "")), memberId);
            return sid;
        }

        /** Makes a known sid this client's session again (its cookie is set anew). */
        public String resume(String known) {
            newSid = known;
            sid = known;
            return known;
        }

        void form(String s) throws IOException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }

        void multipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                String value = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
                java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                java.util.regex.Matcher f = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (!n.find()) {
                    continue;
                }
                if (f.find()) {
                    uploads.put(n.group(1), keep(f.group(1), value.getBytes(StandardCharsets.ISO_8859_1)));
                } else {
                    params.put(n.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
