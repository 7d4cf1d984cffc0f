// 车宝贝后端替身（为本项目编写，状态全在内存）：全部状态、实体、数据文件与公用小工具。
package cn.obritra.carbaby.server;

import cn.obritra.carbaby.server.Http.Fail;
import cn.obritra.carbaby.server.Http.Req;
import cn.obritra.carbaby.server.Http.Upload;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Collator;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {
    // ---- 实体

    record Svc(String code, String start, String end) {
    }

    /** 车主认证（CarOwnerProveEntity 的字段） */
    static final class Proof {
        String id, userId, provinceCode, carModelId, carModelLogo, carModelName, carLiceneNum, engineNum, carFrameNum, createDate;
    }

    static final class User {
        String id, phone, password, imUsername, imPassword, invitation, invitedBy, createDate;
        boolean completed;
        String nickname = "", birthday = "", icon = "", signature = "", area = "", hobby = "", job = "";
        String description = "", background = "";
        int sex, carOwner;
        Double lat, lng;
        List<Svc> services = new ArrayList<>();
        Proof proof;
        final Map<String, String> friends = new LinkedHashMap<>();   // 好友 id -> 我给他的备注
        final Set<String> requests = new LinkedHashSet<>();           // 待处理的好友申请人
        final Map<String, String> blacklist = new LinkedHashMap<>();  // 拉黑的人 -> 时间
        final Set<String> follows = new LinkedHashSet<>();            // 关注的模特
        final List<String> photos = new ArrayList<>();                // 相册图片 URL
        final Set<String> pushedViolations = new HashSet<>();
        final List<JsonObject> inbox = new ArrayList<>();             // 待取的聊天消息
        final Set<String> blockedGroups = new HashSet<>();

        int age() {
            return Store.age(birthday);
        }
    }

    static final class Team {
        String id, captain, name, icon = "", province = "", city = "", address = "", intro = "", createDate;
        double lng, lat;
        final Map<String, String> members = new LinkedHashMap<>();    // 成员 id -> 入队时间（队长在前）
        final Set<String> applicants = new LinkedHashSet<>();
        final Set<String> invitees = new LinkedHashSet<>();
    }

    static final class Comment {
        String id, userId, content, createDate, replyId, reply, replyDate;
    }

    static final class Post {
        String id, userId, content, createDate;
        final List<String> photos = new ArrayList<>();
        final Set<String> praises = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();             // 新的在前
    }

    // ---- 状态

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Team> teams = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final JsonObject data;
    private int userSeq, teamSeq, postSeq, commentSeq, fileSeq;
    private final SecureRandom random = new SecureRandom();

    Store() {
        InputStream in = Store.class.getResourceAsStream("data.json");
        if (in == null) throw new IllegalStateException("data.json not on the class path");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // 车型标志：按数据文件里的颜色生成纯色小图
        for (JsonElement e : data.getAsJsonArray("cars")) {
            JsonObject car = e.getAsJsonObject();
            files.put("car" + Http.s(car, "id") + ".png", png(Color.decode(Http.s(car, "color"))));
        }
    }

    // ---- 身份

    User auth(Req r) {
        String id = tokens.get(r.str("sign"));
        if (id == null) throw new Fail("201", "登录已过期，请重新登录");
        return users.get(id);
    }

    User user(String id) {
        User u = users.get(id);
        if (u == null) throw Http.fail("用户不存在");
        return u;
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    User byIm(String im) {
        for (User u : users.values()) if (u.imUsername.equals(im)) return u;
        return null;
    }

    User newUser(String phone, String password) {
        User u = new User();
        u.id = String.valueOf(++userSeq);
        u.phone = phone;
        u.password = password;
        u.imUsername = "im" + u.id;
        u.imPassword = randomCode(12);
        do {
            u.invitation = randomCode(4);
        } while (byInvitation(u.invitation) != null);
        u.createDate = now();
        users.put(u.id, u);
        return u;
    }

    User byInvitation(String code) {
        for (User u : users.values()) if (u.invitation.equalsIgnoreCase(code)) return u;
        return null;
    }

    String newToken(User u) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, u.id);
        return t;
    }

    String nextTeamId() {
        return "t" + (++teamSeq);
    }

    String nextPostId() {
        return String.valueOf(++postSeq);
    }

    String nextCommentId() {
        return String.valueOf(++commentSeq);
    }

    private String randomCode(int n) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(abc.charAt(random.nextInt(abc.length())));
        return sb.toString();
    }

    // ---- 文件

    /** 保存上传的文件（参数名依次试），返回绝对 URL；没有文件时返回 null */
    String upload(Req r, String... names) {
        Upload u = r.file(names);
        if (u == null) return null;
        String ext = ".png";
        int dot = u.fileName().lastIndexOf('.');
        if (dot >= 0 && u.fileName().substring(dot).matches("\\.[A-Za-z0-9]{1,5}")) ext = u.fileName().substring(dot).toLowerCase();
        String name = "f" + (++fileSeq) + ext;
        files.put(name, u.data());
        return url(r, name);
    }

    static String url(Req r, String fileName) {
        return "http://" + r.host + "/files/" + fileName;
    }

    private static byte[] png(Color c) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- 聊天收件箱与系统通知

    static JsonObject message(String from, String to, String chatType, String text, Map<String, String> attrs) {
        JsonObject m = new JsonObject();
        m.addProperty("msgId", UUID.randomUUID().toString());
        m.addProperty("from", from);
        m.addProperty("to", to);
        m.addProperty("chatType", chatType);
        m.addProperty("type", "TXT");
        m.addProperty("text", text);
        JsonObject a = new JsonObject();
        if (attrs != null) attrs.forEach((k, v) -> a.addProperty(k, v == null ? "" : v));
        m.add("attributes", a);
        m.addProperty("time", System.currentTimeMillis());
        return m;
    }

    /** 固定发送者（100000…100008）发给用户的通知 */
    void notice(String from, User to, String text, Map<String, String> attrs) {
        to.inbox.add(message(from, to.imUsername, "chat", text, attrs));
    }

    static Map<String, String> attrs(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    // ---- 日期、年龄、星座、首字母

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static LocalDate date(String s) {
        try {
            return LocalDate.parse(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int age(String birthday) {
        LocalDate b = date(birthday);
        return b == null ? 0 : (int) Math.max(0, ChronoUnit.YEARS.between(b, LocalDate.now()));
    }

    static String constellation(String birthday) {
        LocalDate b = date(birthday);
        if (b == null) return "";
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] firstDay = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        int m = b.getMonthValue();
        return names[b.getDayOfMonth() < firstDay[m - 1] ? m - 1 : m];
    }

    private static final String PINYIN_BOUNDS = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String PINYIN_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /** 排序用的首字母：英文取首字母，汉字取拼音首字母，其他为 "#" */
    static String letter(String name) {
        if (name == null || name.isEmpty()) return "#";
        char c = Character.toUpperCase(name.charAt(0));
        if (c >= 'A' && c <= 'Z') return String.valueOf(c);
        if (c >= '\u4e00' && c <= '\u9fa5') {
            Collator collator = Collator.getInstance(Locale.CHINA);
            for (int i = PINYIN_LETTERS.length() - 1; i >= 0; i--) {
                if (collator.compare(String.valueOf(c), String.valueOf(PINYIN_BOUNDS.charAt(i))) >= 0) {
                    return String.valueOf(PINYIN_LETTERS.charAt(i));
                }
            }
        }
        return "#";
    }

    /** 空列表按应用的约定给 ""（应用先判断 result 是否为空再解析） */
    static Object list(List<?> items) {
        return items.isEmpty() ? "" : items;
    }

    static JsonArray array(JsonElement e) {
        return e == null ? new JsonArray() : e.getAsJsonArray().deepCopy();
    }
}
