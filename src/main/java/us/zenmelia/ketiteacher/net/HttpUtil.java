/*
 * Builds a multipart/form-data body by hand: one part per text field, then one per existing file
 * streamed from disk, then the closing boundary. After the body is sent, it reads the response
 * headers, stores the cookie's name=value from Set-Cookie in a static field, and returns the body
 * decoded as UTF-8. The stored cookie goes with every later call, so all calls share one server
 * session.
 */
package us.zenmelia.ketiteacher.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts forms as multipart/form-data and carries the server's session cookie from call to call.
 */
public class HttpUtil {
    /**
     * The server splits the body on this string, so it must not occur inside any part's content.
     */
    private static final String BOUNDARY = "----KeTiTeacherFormBoundary7MA4YWxkTrZu0gW";
    /**
     * Multipart bodies need CRLF line ends.
     */
    private static final String LINE_END = "\r\n";

    /**
     * The "name=value" of the last Set-Cookie the server sent. Every URL names the same server,
     * so it goes with each request whatever the host.
     */
    private static volatile String cookie;

    /**
     * Sends the text fields and the files (form field to local path; missing files are skipped)
     * and returns the response body.
     */
    public static String postFile(String url, HashMap<String, String> params,
                                  HashMap<String, String> fileParams) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 30 s per read; a timeout throws to the caller.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        // The first call carries no cookie.
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        try {
            OutputStream out = conn.getOutputStream();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each text part is a boundary line, a disposition line, a blank line, then the
                // value. Keys and values are written as UTF-8 with no escaping.
                out.write(("--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + LINE_END + entry.getValue() + LINE_END).getBytes("UTF-8"));
            }
            for (Map.Entry<String, String> entry : fileParams.entrySet()) {
                File file = new File(entry.getValue());
                // Missing paths and directories are skipped without error, so the request still
                // goes out without them.
                if (!file.isFile()) {
                    continue;
                }
                out.write(("--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END
                        + LINE_END).getBytes("UTF-8"));
                FileInputStream in = new FileInputStream(file);
                copy(in, out);
                in.close();
                out.write(LINE_END.getBytes("UTF-8"));
            }
            // The closing boundary ends in "--"; without it the server sees an unterminated body.
            out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
            out.close();

            // Reading a header sends the request and waits for the response, so this must come
            // after the body is complete.
            String setCookie = conn.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                // Keeps only the part before the first ";". "sid=ab; Path=/" stores "sid=ab".
                cookie = setCookie.split(";")[0];
            }
            // For an HTTP error status, getInputStream throws, so such responses reach the caller
            // as exceptions.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on failure alike.
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 at end of stream and may fill less than the whole 8192-byte buffer, so
        // only len bytes are written.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
