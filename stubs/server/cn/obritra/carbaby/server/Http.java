// 车宝贝后端替身（为本项目编写，状态全在内存）：请求解析（表单 / multipart，UTF-8）与应答的小工具。
package cn.obritra.carbaby.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Http() {
    }

    /** 业务失败：msg 码（201 / 202 / 209）和给用户看的中文提示 */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String text) {
            super(text, null, false, false);
            this.code = code;
        }
    }

    static Fail fail(String text) {
        return new Fail("202", text);
    }

    /** 一条路由：返回值放进 result */
    interface Route {
        Object handle(Req r);
    }

    /** 上传的文件 */
    record Upload(String fileName, byte[] data) {
    }

    /** 一个请求：表单字段、上传文件、Host 头 */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        String host;

        String str(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String need(String k, String text) {
            String v = str(k);
            if (v.isEmpty()) throw fail(text);
            return v;
        }

        /** 第一个非空的文件参数 */
        Upload file(String... names) {
            for (String n : names) {
                Upload u = files.get(n);
                if (u != null && u.data().length > 0) return u;
            }
            return null;
        }

        /** 普通 JSON 参数 */
        JsonObject json(String k) {
            try {
                return JsonParser.parseString(need(k, "缺少参数 " + k)).getAsJsonObject();
            } catch (RuntimeException e) {
                if (e instanceof Fail) throw e;
                throw fail("参数格式错误");
            }
        }

        /** info 参数：Base64(UTF-8 JSON) */
        JsonObject info() {
            try {
                // 未编码的 "+" 在表单解码后成了空格，这里还原
                byte[] raw = Base64.getMimeDecoder().decode(need("info", "缺少参数 info").replace(' ', '+'));
                return JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                if (e instanceof Fail) throw e;
                throw fail("参数格式错误");
            }
        }
    }

    // ---- 读 JSON 字段（缺失或 null 时给默认值）

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    static int i(JsonObject o, String k) {
        try {
            return Integer.parseInt(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Double d(JsonObject o, String k) {
        try {
            return Double.valueOf(s(o, k));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- 解析请求

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.host = ex.getRequestHeaders().getFirst("Host");
        if (r.host == null) r.host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query, r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (m != null && type.toLowerCase().startsWith("multipart/") && m.find()) {
            multipart(body, m.group(1), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    static void form(String body, Map<String, String> out) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw fail("参数格式错误");
            }
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, blank, start);
            if (headEnd < 0) break;
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String disposition = "";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) disposition = line.substring(20);
            }
            Matcher n = NAME.matcher(disposition);
            if (n.find()) {
                byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
                Matcher f = FILE.matcher(disposition);
                if (f.find()) r.files.put(n.group(1), new Upload(f.group(1), data));
                else r.p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- 应答

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** 信封 {"msg":..,"result":..} */
    static String envelope(String msg, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg);
        o.add("result", GSON.toJsonTree(result == null ? "" : result));
        return GSON.toJson(o);
    }
}
