// 车宝贝后端替身（为本项目编写，状态全在内存）：附近的人、个人主页、好友、黑名单、举报、搜索用户。
package cn.obritra.carbaby.server;

import cn.obritra.carbaby.server.Http.Req;
import cn.obritra.carbaby.server.Http.Route;
import cn.obritra.carbaby.server.Store.Team;
import cn.obritra.carbaby.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static cn.obritra.carbaby.server.Http.GSON;
import static cn.obritra.carbaby.server.Http.d;
import static cn.obritra.carbaby.server.Http.fail;
import static cn.obritra.carbaby.server.Http.i;
import static cn.obritra.carbaby.server.Http.s;

final class Friends {
    static final int PAGE = 10;
    private final Store s;

    Friends(Store s) {
        this.s = s;
    }

    void routes(Map<String, Route> m) {
        m.put("/v1/lbs/getNearUserList", this::nearby);
        m.put("/v1/lbs/getUserInfo", this::userInfo);
        m.put("/v1/lbs/getNearUserPhoto", r -> {
            s.auth(r);
            return CarBay.photos(s.user(r.need("userId", "缺少参数 userId")));
        });
        m.put("/v1/friends/apply", this::apply);
        m.put("/v1/friends/accept", this::accept);
        m.put("/v1/friends/query", this::query);
        m.put("/v1/friends/updateRemarkName", this::remark);
        m.put("/v1/friends/releaseFriends", this::release);
        m.put("/v1/blacklist/save", this::block);
        m.put("/v1/blacklist/query", this::blacklist);
        m.put("/v1/blacklist/remove", this::unblock);
        m.put("/v1/report/save", this::report);
        m.put("/v1/user/searchUser", this::search);
    }

    /** 两点间距离（公里），haversine */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // 附近的人：nearUserJson = {longtitude, latitude, carMaster, sex, service, pageNo}，由近到远，每页 10 个
    private Object nearby(Req r) {
        User me = s.auth(r);
        JsonObject q = r.json("nearUserJson");
        Double lat = d(q, "latitude"), lng = d(q, "longtitude");
        if (lat == null || lng == null) {
            lat = me.lat;
            lng = me.lng;
        }
        if (lat == null || lng == null) throw fail("无法获取您的位置");
        int car = i(q, "carMaster"), page = Math.max(0, i(q, "pageNo"));
        String sex = s(q, "sex"), service = s(q, "service");
        record Near(User u, double km) {
        }
        List<Near> found = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u == me || !u.completed || u.lat == null || me.blacklist.containsKey(u.id)) continue;
            if (car > 0 && u.carOwner < car) continue;
            if (!sex.isEmpty() && !sex.equals(String.valueOf(u.sex))) continue;
            if (!service.isEmpty() && u.services.stream().noneMatch(v -> v.code().equals(service))) continue;
            found.add(new Near(u, km(lat, lng, u.lat, u.lng)));
        }
        found.sort(Comparator.comparingDouble(Near::km));
        List<JsonObject> out = new ArrayList<>();
        for (int k = page * PAGE; k < Math.min(found.size(), (page + 1) * PAGE); k++) {
            Near n = found.get(k);
            JsonObject o = brief(n.u());
            o.addProperty("signature", n.u().signature);
            o.addProperty("distance", String.format(Locale.ROOT, "%.2fkm", n.km()));
            out.add(o);
        }
        return Store.list(out);
    }

    /** 列表里共用的几项：id、昵称、头像、性别、年龄、车主、服务 */
    static JsonObject brief(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("icon", u.icon);
        o.addProperty("sex", u.sex);
        o.addProperty("age", u.age());
        o.addProperty("carOwner", u.carOwner);
        o.add("service", GSON.toJsonTree(u.services));
        return o;
    }

    // 个人主页（NearBayDetailEntity）：relation "1" 好友 / "0" 非好友；friendsToMe 我给他的备注，meToFriends 他给我的备注
    private Object userInfo(Req r) {
        User me = s.auth(r);
        User u = s.user(r.need("userId", "缺少参数 userId"));
        JsonObject o = brief(u);
        o.addProperty("imId", u.imUsername);
        o.addProperty("birthday", u.birthday);
        o.addProperty("constellation", Store.constellation(u.birthday));
        o.addProperty("signature", u.signature);
        o.addProperty("area", u.area);
        o.addProperty("job", u.job);
        o.addProperty("hobby", u.hobby);
        o.addProperty("longitude", u.lng == null ? "" : String.valueOf(u.lng));
        o.addProperty("latitude", u.lat == null ? "" : String.valueOf(u.lat));
        o.addProperty("model", u.proof == null ? "" : u.proof.carModelName);
        o.addProperty("logo", u.proof == null ? "" : u.proof.carModelLogo);
        o.addProperty("carOwnerProve", u.proof == null ? "" : GSON.toJson(u.proof));
        JsonArray teams = new JsonArray();
        for (Team t : s.teams.values()) {
            if (!t.members.containsKey(u.id)) continue;
            JsonObject team = new JsonObject();
            team.addProperty("id", t.id);
            team.addProperty("userId", t.captain);
            team.addProperty("name", t.name);
            team.addProperty("icon", t.icon);
            team.addProperty("teamLeader", t.captain.equals(u.id) ? "0" : "1");
            teams.add(team);
        }
        o.add("carTeam", teams);
        boolean friend = me.friends.containsKey(u.id);
        o.addProperty("relation", friend ? "1" : "0");
        o.addProperty("meToFriends", friend ? u.friends.get(me.id) : "");
        o.addProperty("friendsToMe", friend ? me.friends.get(u.id) : "");
        return o;
    }

    // 好友申请：对方收到 100001 通知（json = FriendAppEntity）
    private Object apply(Req r) {
        User me = s.auth(r);
        User u = s.user(r.need("acceptUserId", "缺少参数 acceptUserId"));
        if (u == me) throw fail("不能添加自己");
        if (me.friends.containsKey(u.id)) throw fail("你们已经是好友了");
        if (u.blacklist.containsKey(me.id)) throw fail("对方拒绝了您的好友申请");
        u.requests.add(me.id);
        JsonObject app = new JsonObject();
        app.addProperty("applyUserId", me.id);
        app.addProperty("applyImId", me.imUsername);
        app.addProperty("icon", me.icon);
        app.addProperty("nickname", me.nickname);
        app.addProperty("age", me.age());
        app.addProperty("sex", me.sex);
        app.addProperty("carOwner", me.carOwner);
        app.add("service", GSON.toJsonTree(me.services));
        s.notice("100001", u, me.nickname + "请求添加您为好友", Store.attrs("json", GSON.toJson(app)));
        return "好友申请已发送";
    }

    // 同意申请：双方成为好友，申请人收到 100002 通知
    private Object accept(Req r) {
        User me = s.auth(r);
        User u = s.user(r.need("applyUserId", "缺少参数 applyUserId"));
        if (me.friends.containsKey(u.id)) throw fail("你们已经是好友了");
        if (!me.requests.remove(u.id)) throw fail("没有该好友申请");
        me.friends.put(u.id, "");
        u.friends.put(me.id, "");
        u.requests.remove(me.id);
        s.notice("100002", u, me.nickname + "同意了您的好友申请",
                Store.attrs("icon", me.icon, "nickname", me.nickname, "acceptUserId", me.id));
        return "已添加为好友";
    }

    /** 排序字母：有备注按备注，否则按昵称 */
    private static String code(User friend, String remark) {
        return Store.letter(remark == null || remark.isEmpty() ? friend.nickname : remark);
    }

    // 好友列表（ConstantFrid）
    private Object query(Req r) {
        User me = s.auth(r);
        List<JsonObject> out = new ArrayList<>();
        me.friends.forEach((id, remark) -> {
            User f = s.users.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("friendsUserId", f.id);
            o.addProperty("imUserId", f.imUsername);
            o.addProperty("nickname", f.nickname);
            o.addProperty("carOwner", f.carOwner);
            o.addProperty("icon", f.icon);
            o.addProperty("meToFriendsRemarkName", f.friends.get(me.id));
            o.addProperty("friendsToMeRemarkName", remark);
            o.addProperty("code", code(f, remark));
            out.add(o);
        });
        return Store.list(out);
    }

    private User friend(User me, Req r) {
        User u = s.user(r.need("friendsId", "缺少参数 friendsId"));
        if (!me.friends.containsKey(u.id)) throw fail("对方不是您的好友");
        return u;
    }

    // 修改备注：result 为新的排序字母（FriendDB.code）
    private Object remark(Req r) {
        User me = s.auth(r);
        User u = friend(me, r);
        String remark = r.str("remarkName");
        me.friends.put(u.id, remark);
        return code(u, remark);
    }

    private Object release(Req r) {
        User me = s.auth(r);
        User u = friend(me, r);
        me.friends.remove(u.id);
        u.friends.remove(me.id);
        return "已删除好友";
    }

    private Object block(Req r) {
        User me = s.auth(r);
        User u = s.user(r.need("blacklistUserId", "缺少参数 blacklistUserId"));
        if (u == me) throw fail("不能将自己拉入黑名单");
        if (me.blacklist.containsKey(u.id)) throw fail("对方已在黑名单中");
        me.blacklist.put(u.id, Store.now());
        return "已加入黑名单";
    }

    // 黑名单（BlackEntity：id 为被拉黑用户的 id）
    private Object blacklist(Req r) {
        User me = s.auth(r);
        List<JsonObject> out = new ArrayList<>();
        me.blacklist.forEach((id, date) -> {
            User u = s.users.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("nickname", u.nickname);
            o.addProperty("remarkName", me.friends.getOrDefault(u.id, ""));
            o.addProperty("icon", u.icon);
            o.addProperty("createDate", date);
            out.add(o);
        });
        return Store.list(out);
    }

    private Object unblock(Req r) {
        User me = s.auth(r);
        if (me.blacklist.remove(r.need("blacklistUserId", "缺少参数 blacklistUserId")) == null) throw fail("对方不在黑名单中");
        return "已移出黑名单";
    }

    // 举报：content 为原因代码的逗号列表（"0".."4"）
    private Object report(Req r) {
        User me = s.auth(r);
        User u = s.user(r.need("reportUserId", "缺少参数 reportUserId"));
        if (u == me) throw fail("不能举报自己");
        if (!r.need("content", "请选择举报原因").matches("[0-4](,[0-4])*")) throw fail("举报原因错误");
        return "举报成功，我们会尽快处理";
    }

    // 搜索用户：昵称包含关键字或手机号相同（SerchFridsEntity）
    private Object search(Req r) {
        User me = s.auth(r);
        String key = r.need("keyword", "请输入昵称或手机号");
        List<JsonObject> out = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u == me || !u.completed || !(u.nickname.contains(key) || u.phone.equals(key))) continue;
            JsonObject o = brief(u);
            o.remove("id");
            o.addProperty("userId", u.id);
            o.addProperty("imUserId", u.imUsername);
            o.addProperty("signature", u.signature);
            out.add(o);
        }
        return Store.list(out);
    }
}
