/*
 * Stand-in plumbing shared by the QQ, WeChat and Weibo SDK stand-ins: where a real SDK talks to its
 * app and its servers, they ask the project's API stand-in server (base URL from the system property
 * daiyustage.api.url) on a worker thread and answer on the main thread.
 */
package stub.sdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class SdkServer {

    public interface Answer {
        void onAnswer(JSONObject json);

        void onFailure(Exception e);
    }

    private SdkServer() {
    }

    /** GET path (body null) or POST the JSON body to it; the answer comes on the main thread. */
    public static void call(final String path, final JSONObject body, final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final JSONObject json = fetch(path, body);
                main.post(() -> answer.onAnswer(json));
            } catch (final IOException | JSONException e) {
                main.post(() -> answer.onFailure(e));
            }
        }).start();
    }

    /** POST sdk/share: the server keeps the share. */
    public static void share(String service, String title, String summary, String url, String image,
                             Answer answer) {
        try {
            call("sdk/share", new JSONObject().put("service", service).put("title", nz(title))
                    .put("summary", nz(summary)).put("url", nz(url)).put("image", nz(image)), answer);
        } catch (JSONException e) {
            answer.onFailure(e);
        }
    }

    /** "?account=NAME" from the system property, or "" when it is unset. */
    public static String account(String property) {
        String name = System.getProperty(property);
        return name == null ? "" : "?account=" + enc(name);
    }

    public static String enc(String value) {
        try {
            return URLEncoder.encode(nz(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }

    private static JSONObject fetch(String path, JSONObject body) throws IOException, JSONException {
        URL url = new URL(System.getProperty("daiyustage.api.url", "http://127.0.0.1:8360/") + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try {
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            if (in == null) throw new IOException("HTTP " + code);
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            try (InputStream stream = in) {
                for (int n; (n = stream.read(buf)) > 0; ) text.write(buf, 0, n);
            }
            return new JSONObject(text.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }
}
