/*
 * Starts one BackendServer per JVM and posts form-encoded requests to it, returning the parsed
 * JSON. start keeps the server URL in the carbaby.server system property under the
 * system-properties lock. Every class loader therefore sees the same server. post calls start
 * first, so the first post also boots the server.
 */
package cn.obritra.carbaby;

import cn.obritra.carbaby.server.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 测试用：每个 JVM 只启动一个后端替身（127.0.0.1，随机端口），并在应用的 Constant 类加载前设置
 * 系统属性 carbaby.server。Robolectric 会用多个沙箱类加载器加载测试类，所以“已启动”记在系统属性里。
 */
public final class TestBackend {
    private static final String KEY = "carbaby.server";

    private TestBackend() {
    }

    /** 启动（或复用已启动的）后端替身，返回其地址 */
    public static String start() {
        // System is loaded by the bootstrap loader, so this lock and property are shared by all
        // sandbox loaders, unlike a static field here.
        synchronized (System.getProperties()) {
            String url = System.getProperty(KEY);
            if (url != null) return url;
            try {
                // Port 0 lets the server take a free port, and start returns the port that was
                // bound.
                url = "http://127.0.0.1:" + new BackendServer().start(0);
            } catch (IOException e) {
                throw new IllegalStateException("backend replacement did not start", e);
            }
            System.setProperty(KEY, url);
            return url;
        }
    }

    /** 以表单 POST 到后端替身，返回解析后的信封 {"msg":..,"result":..}；keyValues 为 键, 值, 键, 值… */
    public static JsonObject post(String path, String... keyValues) {
        StringBuilder form = new StringBuilder();
        // Pairs are joined with '&' and a trailing key without a value is dropped, e.g. ("info",
        // "a b") gives "info=a+b".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(keyValues[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws IOException here on an error status, which ends up as
            // IllegalStateException.
            try (InputStream in = c.getInputStream()) {
                // The body must be a JSON object, otherwise getAsJsonObject throws.
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            throw new IllegalStateException("POST " + path + " failed", e);
        }
    }
}
