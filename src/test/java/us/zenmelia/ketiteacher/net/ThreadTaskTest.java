/*
 * Tests ThreadTask against an in-process HTTP server bound to a free local port, so that the real
 * request and reply code runs without any remote host. The server's handler records the last
 * request body and Cookie header, then chooses a reply by path. post() runs one task on the test
 * thread and then drains the main looper, so the task's Message is captured before its what is
 * returned. The single test calls its paths in a fixed order: the cookie check only works because
 * /login ran first.
 */
package us.zenmelia.ketiteacher.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.util.HashMap;

import us.zenmelia.ketiteacher.AppTestRunner;
import us.zenmelia.ketiteacher.obj.BaseModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ThreadTask through HttpUtil against a local server: the multipart body, the session cookie
 * across host names, and the OK / FAIL / EMPTY outcomes.
 */
@RunWith(AppTestRunner.class)
public class ThreadTaskTest {
    /**
     * Passed to ThreadTask as the what codes for success, failure and empty; post() returns the
     * code that the handler received.
     */
    private static final int OK = 1, FAIL = -1, EMPTY = -2;

    private HttpServer server;
    private int port;
    /**
     * Written on the server's thread for each request and read after post() returns, so they
     * describe only the most recent call.
     */
    private String lastBody;
    private String lastCookie;
    private Message result;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back after start; backlog 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = ex.getRequestBody();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                lastBody = body.toString("UTF-8");
                lastCookie = ex.getRequestHeaders().getFirst("Cookie");
                String path = ex.getRequestURI().getPath();
                String reply = "{\"status\":\"success\",\"message\":\"ok\"}";
                if (path.equals("/login")) {
                    // Only /login sets the cookie, so the later /next call can carry sid only if
                    // the client kept it.
                    ex.getResponseHeaders().add("Set-Cookie", "sid=abc123; Path=/; HttpOnly");
                } else if (path.equals("/fail")) {
                    reply = "{\"status\":\"error\",\"message\":\"密码错误\"}";
                } else if (path.equals("/empty")) {
                    reply = "";
                } else if (path.equals("/broken")) {
                    // A reply that is not JSON; the test expects it to give EMPTY, like a truly
                    // empty reply.
                    reply = "<html>oops";
                }
                byte[] bytes = reply.getBytes("UTF-8");
                // An empty reply must be sent with -1, meaning no body; a length of 0 would mean a
                // chunked body of unknown length.
                ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        port = server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private int post(String host, String path, HashMap<String, String> params, HashMap<String, String> files) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied, because the looper recycles the original message once handleMessage
                // returns.
                result = Message.obtain(msg);
            }
        };
        result = null;
        Type type = new TypeToken<BaseModel<Object>>() {
        }.getType();
        // run() is called directly, so the request runs on the test thread and only the reply
        // message is queued on the main looper.
        new ThreadTask("http://" + host + ":" + port + path, params, files, type, handler, OK, FAIL, EMPTY).run();
        // Without draining the looper, result would stay null and result.what would throw.
        shadowOf(Looper.getMainLooper()).idle();
        return result.what;
    }

    @Test
    public void formCookieAndOutcomes() throws Exception {
        File pic = File.createTempFile("answer", ".jpg");
        FileOutputStream fos = new FileOutputStream(pic);
        fos.write("JPEGDATA".getBytes("UTF-8"));
        fos.close();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", "答案一");
        HashMap<String, String> files = new HashMap<String, String>();
        files.put("pictures[0]", pic.getAbsolutePath());
        // A path that does not exist; the test expects this field to be left out of the body.
        files.put("pictures[1]", pic.getAbsolutePath() + ".missing");

        // The form fields and the file arrive in one multipart body; the missing file is left out.
        assertEquals(OK, post("localhost", "/login", params, files));
        assertTrue(lastBody.contains("name=\"content\"\r\n\r\n答案一\r\n"));
        assertTrue(lastBody.contains("name=\"pictures[0]\"; filename=\"" + pic.getName() + "\""));
        assertTrue(lastBody.contains("JPEGDATA"));
        assertFalse(lastBody.contains("pictures[1]"));

        // The cookie set by localhost goes with the next call, to 127.0.0.1.
        assertEquals(OK, post("127.0.0.1", "/next", new HashMap<String, String>(), new HashMap<String, String>()));
        assertEquals("sid=abc123", lastCookie);

        assertEquals(FAIL, post("127.0.0.1", "/fail", new HashMap<String, String>(), new HashMap<String, String>()));
        // result still holds the Message from the /fail call, and its obj is read as the parsed
        // envelope.
        assertEquals("密码错误", ((BaseModel) result.obj).getMessage());

        assertEquals(EMPTY, post("127.0.0.1", "/empty", new HashMap<String, String>(), new HashMap<String, String>()));
        assertEquals(EMPTY, post("127.0.0.1", "/broken", new HashMap<String, String>(), new HashMap<String, String>()));
        // Reached only if every assertion passes, so a failing run leaves the temp file behind.
        pic.delete();
    }
}
