// 车宝贝后端替身（为本项目编写，状态全在内存）：短信、注册登录、资料、用车服务、反馈、车主认证、车型与城市、邀请码。
package cn.obritra.carbaby.server;

import cn.obritra.carbaby.server.Http.Fail;
import cn.obritra.carbaby.server.Http.Req;
import cn.obritra.carbaby.server.Http.Route;
import cn.obritra.carbaby.server.Store.Proof;
import cn.obritra.carbaby.server.Store.Svc;
import cn.obritra.carbaby.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static cn.obritra.carbaby.server.Http.GSON;
import static cn.obritra.carbaby.server.Http.d;
import static cn.obritra.carbaby.server.Http.fail;
import static cn.obritra.carbaby.server.Http.i;
import static cn.obritra.carbaby.server.Http.s;

final class Accounts {
    private final Store s;

    Accounts(Store s) {
        this.s = s;
    }

    void routes(Map<String, Route> m) {
        m.put("/v1/sms/sendSms", this::sendSms);
        m.put("/v1/user/register", this::register);
        m.put("/v1/user/login", this::login);
        m.put("/v1/user/completeUserInfo", this::complete);
        m.put("/v1/user/foundPwd", this::foundPwd);
        m.put("/v1/user/findUserInfoById", r -> profile(s.auth(r)));
        m.put("/v1/user/updateUser", this::updateUser);
        m.put("/v1/user/queryService", r -> s.auth(r).services);
        m.put("/v1/user/updateService", this::updateService);
        m.put("/v1/user/saveInvitation", this::saveInvitation);
        m.put("/v1/feedback/saveFeedback", this::feedback);
        m.put("/v1/carOwnerProver/selectCarOwnerProveByUserId", this::proof);
        m.put("/v1/carOwnerProver/saveCarOwnerProver", this::saveProof);
        m.put("/v1/carModel/getCarBrand", this::carBrands);
        m.put("/v1/violation/getCitys", r -> {
            s.auth(r);
            return Store.array(s.data.get("cities"));
        });
    }

    private static String phone(JsonObject info, String key) {
        String p = s(info, key);
        if (!p.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        return p;
    }

    private static String password(JsonObject info) {
        String p = s(info, "password");
        if (p.isEmpty()) throw fail("密码不能为空");
        return p;
    }

    // 短信：type "0" 注册（号码须未注册），"1" 找回密码（号码须已注册）；验证码由应用自己生成和核对，
    // 短信网关由控制台代替：每条短信打印一行（号码和内容）
    private Object sendSms(Req r) {
        JsonObject info = r.info();
        String phone = phone(info, "phone");
        String type = s(info, "type");
        if ("0".equals(type) && s.byPhone(phone) != null) throw fail("该手机号已注册");
        if ("1".equals(type) && s.byPhone(phone) == null) throw fail("该手机号未注册");
        if (!"0".equals(type) && !"1".equals(type)) throw fail("短信类型错误");
        System.out.println("短信 " + phone + ": " + s(info, "content"));
        return "验证码已发送";
    }

    private Object register(Req r) {
        JsonObject info = r.info();
        String phone = phone(info, "username");
        if (s.byPhone(phone) != null) throw fail("该手机号已注册");
        User u = s.newUser(phone, password(info));
        JsonObject o = new JsonObject();
        o.addProperty("token", s.newToken(u));
        o.addProperty("imUsername", u.imUsername);
        o.addProperty("imPassword", u.imPassword);
        return o;
    }

    // 登录：资料未完善时 msg 206，result 为 token
    private Object login(Req r) {
        JsonObject info = r.info();
        User u = s.byPhone(s(info, "username"));
        if (u == null) throw fail("该手机号未注册");
        if (!u.password.equals(password(info))) throw fail("密码错误");
        locate(u, info);
        String token = s.newToken(u);
        if (!u.completed) throw new Fail("206", token);
        return session(r, u, token);
    }

    private static void locate(User u, JsonObject info) {
        Double lat = d(info, "latitude"), lng = d(info, "longitude");
        if (lat != null && lng != null) {
            u.lat = lat;
            u.lng = lng;
        }
    }

    /** 登录 / 完善资料的结果（LoginEntity、RegsiterEntity 的字段） */
    private JsonObject session(Req r, User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("userId", u.id);
        o.addProperty("imUsername", u.imUsername);
        o.addProperty("imPassword", u.imPassword);
        // 1 = 模特（在车宝发过动态），0 = 普通用户
        o.addProperty("identity", s.posts.values().stream().anyMatch(p -> p.userId.equals(u.id)) ? 1 : 0);
        o.addProperty("nickname", u.nickname);
        o.addProperty("sex", u.sex);
        o.addProperty("age", u.age());
        o.add("service", GSON.toJsonTree(u.services));
        o.addProperty("icon", u.icon);
        o.addProperty("carOwner", u.carOwner);
        o.addProperty("invitation", u.invitation);
        o.addProperty("carTeamShareUrl", "http://" + r.host + "/share/team");
        o.addProperty("modelShareUrl", "http://" + r.host + "/share/model");
        o.addProperty("isHaveViolation", u.proof == null ? "0" : "1");
        return o;
    }

    /** 车主等级：0 无车，1 有车，2 已认证（保存过车主认证） */
    static int ownerLevel(int sent, User u) {
        return sent <= 0 ? 0 : u.proof != null ? 2 : 1;
    }

    static List<Svc> services(JsonElement e) {
        List<Svc> list = new ArrayList<>();
        if (e == null || !e.isJsonArray()) return list;
        Map<String, Svc> byCode = new TreeMap<>();
        for (JsonElement x : e.getAsJsonArray()) {
            JsonObject o = x.getAsJsonObject();
            String code = s(o, "code");
            if (!code.matches("[0-3]")) throw fail("用车服务类型错误");
            String start = s(o, "start"), end = s(o, "end");
            if ("0".equals(code) && (start.isEmpty() || end.isEmpty())) throw fail("拼车需填写起点和终点");
            byCode.put(code, "0".equals(code) ? new Svc(code, start, end) : new Svc(code, null, null));
        }
        list.addAll(byCode.values());
        return list;
    }

    private void checkProfile(String nickname, String birthday) {
        if (nickname.isEmpty()) throw fail("昵称不能为空");
        if (Store.date(birthday) == null) throw fail("请选择正确的出生日期");
    }

    private Object complete(Req r) {
        User u = s.auth(r);
        JsonObject info = r.info();
        checkProfile(s(info, "nickname"), s(info, "birthday"));
        u.nickname = s(info, "nickname");
        u.birthday = s(info, "birthday");
        u.sex = i(info, "sex") == 1 ? 1 : 0;
        u.carOwner = ownerLevel(i(info, "carOwner"), u);
        u.services = u.carOwner == 0 ? new ArrayList<>() : services(info.get("service"));
        locate(u, info);
        String icon = s.upload(r, "icon");
        if (icon != null) u.icon = icon;
        if (!u.completed) {
            u.completed = true;
            s.notice("100000", u, "欢迎加入车宝贝！", Store.attrs("msgType", "0"));
        }
        return session(r, u, r.str("sign"));
    }

    private Object foundPwd(Req r) {
        JsonObject info = r.info();
        User u = s.byPhone(phone(info, "username"));
        if (u == null) throw fail("该手机号未注册");
        u.password = password(info);
        return "密码重置成功，请登录";
    }

    /** UserInfoVo */
    private JsonObject profile(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("sex", u.sex);
        o.addProperty("age", u.age());
        o.addProperty("birthday", u.birthday);
        o.addProperty("constellation", Store.constellation(u.birthday));
        o.addProperty("carOwner", u.carOwner);
        o.addProperty("icon", u.icon);
        o.addProperty("model", u.proof == null ? "" : u.proof.carModelName);
        o.addProperty("logo", u.proof == null ? "" : u.proof.carModelLogo);
        o.addProperty("signature", u.signature);
        o.addProperty("area", u.area);
        o.addProperty("hobby", u.hobby);
        o.addProperty("job", u.job);
        o.addProperty("longitude", u.lng == null ? "" : String.valueOf(u.lng));
        o.addProperty("latitude", u.lat == null ? "" : String.valueOf(u.lat));
        o.add("service", GSON.toJsonTree(u.services));
        return o;
    }

    // 修改资料：user = UserInfoVo 的 JSON，可带文件 icon；result 为新头像 URL（没换头像时为 ""）
    private Object updateUser(Req r) {
        User u = s.auth(r);
        JsonObject vo = r.json("user");
        checkProfile(s(vo, "nickname"), s(vo, "birthday"));
        u.nickname = s(vo, "nickname");
        u.birthday = s(vo, "birthday");
        if (vo.has("sex")) u.sex = i(vo, "sex") == 1 ? 1 : 0;
        u.signature = s(vo, "signature");
        u.area = s(vo, "area");
        u.hobby = s(vo, "hobby");
        u.job = s(vo, "job");
        u.carOwner = ownerLevel(i(vo, "carOwner"), u);
        if (u.carOwner == 0) u.services = new ArrayList<>();
        String icon = s.upload(r, "icon");
        if (icon == null) return "";
        u.icon = icon;
        return icon;
    }

    private Object updateService(Req r) {
        User u = s.auth(r);
        if (u.carOwner == 0) throw fail("非车主不能提供用车服务");
        JsonElement e;
        try {
            e = JsonParser.parseString(r.need("service", "缺少参数 service"));
        } catch (RuntimeException ex) {
            if (ex instanceof Fail) throw ex;
            throw fail("参数格式错误");
        }
        u.services = services(e);
        return "保存成功";
    }

    private Object saveInvitation(Req r) {
        User u = s.auth(r);
        String code = r.need("invitation", "请输入邀请码");
        User inviter = s.byInvitation(code);
        if (inviter == null) throw fail("邀请码不存在");
        if (inviter == u) throw fail("不能填写自己的邀请码");
        if (u.invitedBy != null) throw fail("您已填写过邀请码");
        u.invitedBy = inviter.id;
        return "邀请码填写成功";
    }

    private Object feedback(Req r) {
        s.auth(r);
        r.need("content", "反馈内容不能为空");
        return "感谢您的反馈！";
    }

    private Object proof(Req r) {
        User u = s.auth(r);
        if (u.proof == null) throw new Fail("209", "暂无车主认证信息");
        return u.proof;
    }

    // 保存车主认证：carOwner 变为 2；数据文件里同省同牌照的违章记录以 100003 通知推送（每条只推一次）
    private Object saveProof(Req r) {
        User u = s.auth(r);
        Proof p;
        try {
            p = GSON.fromJson(r.need("carOwnerProverReVoStr", "缺少参数 carOwnerProverReVoStr"), Proof.class);
        } catch (RuntimeException e) {
            if (e instanceof Fail) throw e;
            throw fail("参数格式错误");
        }
        if (p.carModelName == null || p.carModelName.isBlank()) throw fail("请选择车型！");
        if (p.provinceCode == null || p.provinceCode.isBlank() || p.carLiceneNum == null || p.carLiceneNum.isBlank()) {
            throw fail("请填写车牌信息！");
        }
        p.id = u.id;
        p.userId = u.id;
        p.provinceCode = p.provinceCode.trim();
        p.carLiceneNum = p.carLiceneNum.trim().toUpperCase();
        p.createDate = u.proof == null ? Store.now() : u.proof.createDate;
        u.proof = p;
        u.carOwner = 2;
        for (JsonElement e : s.data.getAsJsonArray("violations")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            if (s(v, "province").equals(p.provinceCode) && s(v, "carLiceneNum").equalsIgnoreCase(p.carLiceneNum)
                    && u.pushedViolations.add(s(v, "id"))) {
                v.addProperty("userId", u.id);
                s.notice("100003", u, "您的爱车有新的违章记录", Store.attrs("json", GSON.toJson(v)));
            }
        }
        return "提交成功";
    }

    // 车型：按首字母分组 [{code, carModelVos:[{id,name,logo,code}]}]
    private Object carBrands(Req r) {
        s.auth(r);
        Map<String, JsonArray> groups = new TreeMap<>();
        for (JsonElement e : s.data.getAsJsonArray("cars")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject car = new JsonObject();
            car.addProperty("id", s(c, "id"));
            car.addProperty("name", s(c, "name"));
            car.addProperty("logo", Store.url(r, "car" + s(c, "id") + ".png"));
            car.addProperty("code", s(c, "code"));
            groups.computeIfAbsent(s(c, "code"), k -> new JsonArray()).add(car);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        groups.forEach((code, cars) -> {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("code", code);
            g.put("carModelVos", cars);
            out.add(g);
        });
        return Store.list(out);
    }
}
