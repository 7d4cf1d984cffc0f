// 车宝贝后端替身（为本项目编写，状态全在内存）：车队（创建、查找、资料、成员、申请、邀请、退出、解散）。车队 id 即聊天群组 id。
package cn.obritra.carbaby.server;

import cn.obritra.carbaby.server.Http.Req;
import cn.obritra.carbaby.server.Http.Route;
import cn.obritra.carbaby.server.Store.Team;
import cn.obritra.carbaby.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static cn.obritra.carbaby.server.Http.d;
import static cn.obritra.carbaby.server.Http.fail;
import static cn.obritra.carbaby.server.Http.s;

final class Teams {
    private final Store s;

    Teams(Store s) {
        this.s = s;
    }

    void routes(Map<String, Route> m) {
        m.put("/v1/carTeam/exists", r -> {
            s.auth(r);
            freeName(r.str("carTeamName"), null);
            return "";
        });
        m.put("/v1/carTeam/save", this::save);
        m.put("/v1/carTeam/findCarTeamByName", this::findByName);
        m.put("/v1/carTeam/findCarTeamByUserId", this::mine);
        m.put("/v1/carTeam/updateCarTeam", this::update);
        m.put("/v1/carTeam/delCarTeam", this::dissolve);
        m.put("/v1/carTeamInfo/getCarTeamMember", r -> {
            s.auth(r);
            return detail(team(r.str("carTeamId")));
        });
        m.put("/v1/carTeamInfo/apply", this::apply);
        m.put("/v1/carTeamInfo/accept", this::accept);
        m.put("/v1/carTeamInfo/invite", this::invite);
        m.put("/v1/carTeamInfo/acceptInvite", this::acceptInvite);
        m.put("/v1/carTeamInfo/delCarTeamMember", this::removeMember);
    }

    Team team(String id) {
        Team t = s.teams.get(id);
        if (t == null) throw fail("车队不存在");
        return t;
    }

    private static void captainOnly(Team t, User me) {
        if (!t.captain.equals(me.id)) throw fail("只有队长可以进行此操作");
    }

    /** 名称须非空且未被其他车队使用 */
    private String freeName(String name, Team self) {
        name = name.trim();
        if (name.isEmpty()) throw fail("车队名称不能为空");
        for (Team t : s.teams.values()) {
            if (t != self && t.name.equals(name)) throw fail("该车队名称已存在");
        }
        return name;
    }

    private static void place(Team t, JsonObject o) {
        t.province = s(o, "province");
        t.city = s(o, "city");
        t.address = s(o, "address");
        Double lng = d(o, "longitude"), lat = d(o, "latitude");
        t.lng = lng == null ? 0 : lng;
        t.lat = lat == null ? 0 : lat;
    }

    private static void join(Team t, User u) {
        t.members.putIfAbsent(u.id, Store.now());
        t.applicants.remove(u.id);
        t.invitees.remove(u.id);
    }

    // 创建车队：json = CarTeamInfo，可带文件 icon；成员为队长和 originalMembers；result 为车队 id
    private Object save(Req r) {
        User me = s.auth(r);
        JsonObject o = r.json("json");
        Team t = new Team();
        t.name = freeName(s(o, "name"), null);
        t.intro = s(o, "intro");
        place(t, o);
        String icon = s.upload(r, "icon", "Icon");
        if (icon != null) t.icon = icon;
        t.id = s.nextTeamId();
        t.captain = me.id;
        t.createDate = Store.now();
        join(t, me);
        JsonElement members = o.get("originalMembers");
        if (members != null && members.isJsonArray()) {
            for (JsonElement e : members.getAsJsonArray()) {
                User u = s.users.get(e.getAsString());
                if (u != null) join(t, u);
            }
        }
        s.teams.put(t.id, t);
        return t.id;
    }

    /** 车队列表里的一项（SerchTeamEntity / ConstantTeamEntity）；teamLeader "0" 我是队长，"1" 否 */
    private static JsonObject row(Team t, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("userId", t.captain);
        o.addProperty("name", t.name);
        o.addProperty("icon", t.icon);
        o.addProperty("teamLeader", t.captain.equals(me.id) ? "0" : "1");
        o.addProperty("count", String.valueOf(t.members.size()));
        o.addProperty("province", t.province);
        o.addProperty("city", t.city);
        o.addProperty("address", t.address);
        return o;
    }

    private Object findByName(Req r) {
        User me = s.auth(r);
        String key = r.str("carTeamName");
        List<JsonObject> out = new ArrayList<>();
        for (Team t : s.teams.values()) if (t.name.contains(key)) out.add(row(t, me));
        return Store.list(out);
    }

    private Object mine(Req r) {
        User me = s.auth(r);
        List<JsonObject> out = new ArrayList<>();
        for (Team t : s.teams.values()) if (t.members.containsKey(me.id)) out.add(row(t, me));
        return Store.list(out);
    }

    /** CarTeamAddEntity：memberVos 队长在前 */
    private JsonObject detail(Team t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("userId", t.captain);
        o.addProperty("name", t.name);
        o.addProperty("icon", t.icon);
        o.addProperty("province", t.province);
        o.addProperty("city", t.city);
        o.addProperty("address", t.address);
        o.addProperty("intro", t.intro);
        o.addProperty("longitude", t.lng);
        o.addProperty("latitude", t.lat);
        JsonArray members = new JsonArray();
        t.members.forEach((id, date) -> {
            User u = s.users.get(id);
            JsonObject m = new JsonObject();
            m.addProperty("userId", u.id);
            m.addProperty("icon", u.icon);
            m.addProperty("nickname", u.nickname);
            m.addProperty("teamLeader", t.captain.equals(u.id) ? "0" : "1");
            m.addProperty("createDate", date);
            members.add(m);
        });
        o.add("memberVos", members);
        return o;
    }

    // 修改资料（队长）：carTeamInfoVoStr = CarTeamAddEntity，可带文件 Icon
    private Object update(Req r) {
        User me = s.auth(r);
        JsonObject o = r.json("carTeamInfoVoStr");
        Team t = team(s(o, "id"));
        captainOnly(t, me);
        t.name = freeName(s(o, "name"), t);
        if (s(o, "intro").isEmpty()) throw fail("车队介绍不能为空");
        t.intro = s(o, "intro");
        place(t, o);
        String icon = s.upload(r, "Icon", "icon");
        if (icon != null) t.icon = icon;
        return "修改成功";
    }

    private Object dissolve(Req r) {
        User me = s.auth(r);
        Team t = team(r.str("carTeamId"));
        captainOnly(t, me);
        s.teams.remove(t.id);
        return "车队已解散";
    }

    // 申请入队：json 里的 carTeamId；队长收到 100005 通知
    private Object apply(Req r) {
        User me = s.auth(r);
        Team t = team(s(r.json("json"), "carTeamId"));
        if (t.members.containsKey(me.id)) throw fail("您已经是该车队成员");
        t.applicants.add(me.id);
        s.notice("100005", s.users.get(t.captain), me.nickname + "申请加入车队" + t.name, Store.attrs(
                "icon", me.icon, "nickname", me.nickname, "applyUserId", me.id, "carTeamId", t.id, "carTeamName", t.name));
        return "申请已发送，请等待队长同意";
    }

    // 队长同意申请：申请人入队，收到 100006 通知
    private Object accept(Req r) {
        User me = s.auth(r);
        Team t = team(r.str("carTeamId"));
        captainOnly(t, me);
        User u = s.user(r.str("userId"));
        if (t.members.containsKey(u.id)) throw fail("该用户已是车队成员");
        if (!t.applicants.contains(u.id)) throw fail("该用户没有申请加入车队");
        join(t, u);
        s.notice("100006", u, "车队" + t.name + "同意了您的申请",
                Store.attrs("carTeamIcon", t.icon, "carTeamName", t.name, "carTeamId", t.id));
        return "已同意";
    }

    // 队长邀请：json = {carTeamId, userIds[]}；每个被邀请人收到 100007 通知
    private Object invite(Req r) {
        User me = s.auth(r);
        JsonObject o = r.json("json");
        Team t = team(s(o, "carTeamId"));
        captainOnly(t, me);
        int sent = 0;
        JsonElement ids = o.get("userIds");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                User u = s.users.get(e.getAsString());
                if (u == null || t.members.containsKey(u.id)) continue;
                t.invitees.add(u.id);
                s.notice("100007", u, "车队" + t.name + "邀请您加入",
                        Store.attrs("carTeamIcon", t.icon, "carTeamName", t.name, "carTeamId", t.id));
                sent++;
            }
        }
        if (sent == 0) throw fail("没有可邀请的用户");
        return "邀请已发送";
    }

    // 接受邀请：入队，队长收到 100008 通知
    private Object acceptInvite(Req r) {
        User me = s.auth(r);
        Team t = team(r.str("carTeamId"));
        if (t.members.containsKey(me.id)) throw fail("您已经是该车队成员");
        if (!t.invitees.contains(me.id)) throw fail("您没有收到该车队的邀请");
        join(t, me);
        s.notice("100008", s.users.get(t.captain), me.nickname + "同意加入车队" + t.name,
                Store.attrs("userIcon", me.icon, "userName", me.nickname, "userId", me.id, "carTeamId", t.id));
        return "已加入车队";
    }

    // json = {userId, carTeamId}：队长移除成员，或成员自己退出
    private Object removeMember(Req r) {
        User me = s.auth(r);
        JsonObject o = r.json("json");
        Team t = team(s(o, "carTeamId"));
        String id = s(o, "userId");
        if (!t.members.containsKey(id)) throw fail("该用户不是车队成员");
        if (t.captain.equals(id)) throw fail("队长不能退出车队，请解散车队");
        if (!me.id.equals(id) && !t.captain.equals(me.id)) throw fail("只有队长可以移除成员");
        t.members.remove(id);
        return me.id.equals(id) ? "已退出车队" : "已移出车队";
    }
}
