// 车宝贝后端替身（为本项目编写，状态全在内存）：聊天路由（easemob 替身用）：登录、发消息、取收件箱、群组、屏蔽群消息。
package cn.obritra.carbaby.server;

import cn.obritra.carbaby.server.Http.Req;
import cn.obritra.carbaby.server.Http.Route;
import cn.obritra.carbaby.server.Store.Team;
import cn.obritra.carbaby.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

import static cn.obritra.carbaby.server.Http.fail;
import static cn.obritra.carbaby.server.Http.s;

final class Chat {
    private final Store s;

    Chat(Store s) {
        this.s = s;
    }

    void routes(Map<String, Route> m) {
        m.put("/v1/chat/login", r -> {
            me(r);
            return "";
        });
        m.put("/v1/chat/send", this::send);
        m.put("/v1/chat/fetch", r -> {
            User me = me(r);
            JsonArray out = new JsonArray();
            me.inbox.forEach(out::add);
            me.inbox.clear();
            return out;
        });
        m.put("/v1/chat/groups", r -> {
            User me = me(r);
            JsonArray out = new JsonArray();
            for (Team t : s.teams.values()) if (t.members.containsKey(me.id)) out.add(group(t, me));
            return out;
        });
        m.put("/v1/chat/group", r -> {
            User me = me(r);
            return group(team(r.str("groupId")), me);
        });
        m.put("/v1/chat/block", r -> {
            User me = me(r);
            Team t = member(team(r.str("groupId")), me);
            if ("1".equals(r.str("block"))) me.blockedGroups.add(t.id);
            else me.blockedGroups.remove(t.id);
            return "";
        });
    }

    /** username = imUsername，password = imPassword */
    private User me(Req r) {
        User u = s.byIm(r.str("username"));
        if (u == null || !u.imPassword.equals(r.str("password"))) throw fail("聊天账号或密码错误");
        return u;
    }

    private Team team(String id) {
        Team t = s.teams.get(id);
        if (t == null) throw fail("群组不存在");
        return t;
    }

    private static Team member(Team t, User u) {
        if (!t.members.containsKey(u.id)) throw fail("您不在该群组中");
        return t;
    }

    /** ChatGroup：群组 id 即车队 id */
    private JsonObject group(Team t, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("groupId", t.id);
        o.addProperty("groupName", t.name);
        o.addProperty("blocked", me.blockedGroups.contains(t.id));
        return o;
    }

    // 单聊存进对方收件箱；群聊存进除发送者外、未屏蔽该群的每个成员的收件箱；result 为 msgId
    private Object send(Req r) {
        User me = me(r);
        JsonObject m = r.json("message");
        if (s(m, "msgId").isEmpty()) m.addProperty("msgId", UUID.randomUUID().toString());
        m.addProperty("from", me.imUsername);
        m.addProperty("time", System.currentTimeMillis());
        if (!m.has("attributes") || !m.get("attributes").isJsonObject()) m.add("attributes", new JsonObject());
        String to = s(m, "to");
        if ("groupchat".equals(s(m, "chatType"))) {
            Team t = member(team(to), me);
            for (String id : t.members.keySet()) {
                User u = s.users.get(id);
                if (u != me && !u.blockedGroups.contains(t.id)) u.inbox.add(m.deepCopy());
            }
        } else {
            User u = s.byIm(to);
            if (u == null) throw fail("用户不存在");
            if (u.blacklist.containsKey(me.id)) throw fail("消息已被对方拒收");
            m.addProperty("chatType", "chat");
            u.inbox.add(m);
        }
        return s(m, "msgId");
    }
}
