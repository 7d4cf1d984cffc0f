// 车宝贝后端替身（为本项目编写，状态全在内存）：车宝动态、评论与回复、关注、点赞、模特资料、个人相册。
package cn.obritra.carbaby.server;

import cn.obritra.carbaby.server.Http.Req;
import cn.obritra.carbaby.server.Http.Route;
import cn.obritra.carbaby.server.Store.Comment;
import cn.obritra.carbaby.server.Store.Post;
import cn.obritra.carbaby.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static cn.obritra.carbaby.server.Http.fail;

final class CarBay {
    static final int PAGE = 10;
    private final Store s;

    CarBay(Store s) {
        this.s = s;
    }

    void routes(Map<String, Route> m) {
        m.put("/v1/dynamic/findDynamic", this::feed);
        m.put("/v1/dynamic/findDynamicByUserId", this::byUser);
        m.put("/v1/dynamic/findModelInfo", this::modelInfo);
        m.put("/v1/dynamic/save", this::save);
        m.put("/v1/dynamic/delete", this::delete);
        m.put("/v1/dynamic/updateDescription", r -> {
            s.auth(r).description = r.str("description");
            return "修改成功";
        });
        m.put("/v1/dynamic/updateBackground", r -> {
            User me = s.auth(r);
            String url = s.upload(r, "background");
            if (url == null) throw fail("请选择背景图片");
            me.background = url;
            return url;
        });
        m.put("/v1/favorite/save", this::follow);
        m.put("/v1/favorite/delete", this::unfollow);
        m.put("/v1/favorite/findFavorite", this::following);
        m.put("/v1/praise/save", this::praise);
        m.put("/v1/photo/findPhoto", r -> photos(s.auth(r)));
        m.put("/v1/photo/save", r -> {
            User me = s.auth(r);
            String url = s.upload(r, "photo");
            if (url == null) throw fail("请选择图片");
            me.photos.add(url);
            return url;
        });
        m.put("/v1/comment/findComment", this::comments);
        m.put("/v1/comment/saveComment", this::comment);
        m.put("/v1/comment/deleteComment", this::deleteComment);
        m.put("/v1/comment/deleteReply", this::deleteReply);
    }

    /** PhotoEntity 列表 {image, thumb}（原图即缩略图） */
    static Object photos(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (String url : u.photos) out.add(photo(url));
        return Store.list(out);
    }

    private static JsonObject photo(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("image", url);
        o.addProperty("thumb", url);
        return o;
    }

    private Post post(String id) {
        Post p = s.posts.get(id);
        if (p == null) throw fail("该动态不存在");
        return p;
    }

    /** CarbayAllEntity：praise / attention "0" 表示是，delExtentOfPower 0 表示我的动态 */
    private JsonObject item(Post p, User me) {
        User u = s.users.get(p.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("userId", u.id);
        o.addProperty("icon", u.icon);
        o.addProperty("nickname", u.nickname);
        o.addProperty("createDate", p.createDate);
        o.addProperty("content", p.content);
        o.addProperty("praiseAmount", p.praises.size());
        o.addProperty("commentAmount", p.comments.size());
        o.addProperty("forwardAmount", 0);
        o.addProperty("praise", p.praises.contains(me.id) ? "0" : "1");
        o.addProperty("attention", me.follows.contains(u.id) ? "0" : "1");
        o.addProperty("delExtentOfPower", u == me ? 0 : 1);
        JsonArray photos = new JsonArray();
        for (String url : p.photos) photos.add(photo(url));
        o.add("modelPhotos", photos);
        return o;
    }

    /** 新的在前，每页 10 条 */
    private Object page(User me, Predicate<Post> which, String pageNo) {
        List<Post> all = new ArrayList<>();
        for (Post p : s.posts.values()) if (which.test(p)) all.add(p);
        Collections.reverse(all);
        int page;
        try {
            page = Math.max(0, Integer.parseInt(pageNo.trim()));
        } catch (NumberFormatException e) {
            page = 0;
        }
        List<JsonObject> out = new ArrayList<>();
        for (int k = page * PAGE; k < Math.min(all.size(), (page + 1) * PAGE); k++) out.add(item(all.get(k), me));
        return Store.list(out);
    }

    // flag "1" 全部动态，"0" 我关注的模特的动态
    private Object feed(Req r) {
        User me = s.auth(r);
        boolean followed = "0".equals(r.str("flag"));
        return page(me, p -> !followed || me.follows.contains(p.userId), r.str("pageNo"));
    }

    private Object byUser(Req r) {
        User me = s.auth(r);
        User u = s.user(r.need("userId", "缺少参数 userId"));
        return page(me, p -> p.userId.equals(u.id), r.str("pageNo"));
    }

    // 模特资料（CarbayInfoEntity）：favoriteNum 他关注的人数，fansNum 关注他的人数
    private Object modelInfo(Req r) {
        User me = s.auth(r);
        User u = s.user(r.need("userId", "缺少参数 userId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("userId", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("icon", u.icon);
        o.addProperty("description", u.description);
        o.addProperty("background", u.background);
        o.addProperty("createDate", u.createDate);
        o.addProperty("favoriteNum", u.follows.size());
        o.addProperty("fansNum", s.users.values().stream().filter(f -> f.follows.contains(u.id)).count());
        o.addProperty("attention", me.follows.contains(u.id) ? "0" : "1");
        return o;
    }

    // 发动态：content，可带文件 image0..image8
    private Object save(Req r) {
        User me = s.auth(r);
        Post p = new Post();
        p.content = r.str("content");
        for (int k = 0; k < 9; k++) {
            String url = s.upload(r, "image" + k);
            if (url != null) p.photos.add(url);
        }
        if (p.content.isEmpty() && p.photos.isEmpty()) throw fail("请输入要发布的动态");
        p.id = s.nextPostId();
        p.userId = me.id;
        p.createDate = Store.now();
        s.posts.put(p.id, p);
        return "发布成功";
    }

    private Object delete(Req r) {
        User me = s.auth(r);
        Post p = post(r.str("dynamicId"));
        if (!p.userId.equals(me.id)) throw fail("只能删除自己的动态");
        s.posts.remove(p.id);
        return "删除成功";
    }

    private Object follow(Req r) {
        User me = s.auth(r);
        User u = s.user(r.need("modelUserId", "缺少参数 modelUserId"));
        if (u == me) throw fail("不能关注自己");
        if (!me.follows.add(u.id)) throw fail("您已关注该模特");
        return "关注成功";
    }

    private Object unfollow(Req r) {
        User me = s.auth(r);
        if (!me.follows.remove(r.str("modelUserId"))) throw fail("您没有关注该模特");
        return "已取消关注";
    }

    // 我关注的模特（CarBayFansEntity；id 即模特的用户 id）
    private Object following(Req r) {
        User me = s.auth(r);
        List<JsonObject> out = new ArrayList<>();
        for (String id : me.follows) {
            User u = s.users.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("userId", u.id);
            o.addProperty("nickname", u.nickname);
            o.addProperty("description", u.description);
            o.addProperty("icon", u.icon);
            out.add(o);
        }
        return Store.list(out);
    }

    // 点赞，再点一次取消；result "0" 已赞 / "1" 未赞
    private Object praise(Req r) {
        User me = s.auth(r);
        Post p = post(r.str("dynamicId"));
        if (p.praises.remove(me.id)) return "1";
        p.praises.add(me.id);
        return "0";
    }

    // 评论列表（DiscussEntity，新的在前）
    private Object comments(Req r) {
        s.auth(r);
        Post p = post(r.str("dynamicId"));
        List<JsonObject> out = new ArrayList<>();
        for (Comment c : p.comments) {
            User u = s.users.get(c.userId);
            JsonObject o = new JsonObject();
            o.addProperty("commentId", c.id);
            o.addProperty("commentUserId", c.userId);
            o.addProperty("modelUserId", p.userId);
            o.addProperty("commentContent", c.content);
            o.addProperty("commentCreateDate", c.createDate);
            o.addProperty("replyId", c.replyId);
            o.addProperty("replyContent", c.reply);
            o.addProperty("replyCreateDate", c.replyDate);
            o.addProperty("icon", u.icon);
            o.addProperty("nickname", u.nickname);
            out.add(o);
        }
        return Store.list(out);
    }

    private static Comment find(Post p, Predicate<Comment> which, String missing) {
        for (Comment c : p.comments) if (which.test(c)) return c;
        throw fail(missing);
    }

    // parentId "-1" 发评论（result 评论 id）；否则动态主人回复该评论（result 回复 id，每条评论一条回复）
    private Object comment(Req r) {
        User me = s.auth(r);
        Post p = post(r.str("dynamicId"));
        String content = r.need("content", "请输入评论的内容");
        String parent = r.str("parentId");
        if ("-1".equals(parent) || parent.isEmpty()) {
            Comment c = new Comment();
            c.id = s.nextCommentId();
            c.userId = me.id;
            c.content = content;
            c.createDate = Store.now();
            p.comments.add(0, c);
            return c.id;
        }
        if (!p.userId.equals(me.id)) throw fail("只有动态的主人可以回复评论");
        Comment c = find(p, x -> x.id.equals(parent), "该评论不存在");
        if (c.replyId != null) throw fail("该评论已回复");
        c.replyId = s.nextCommentId();
        c.reply = content;
        c.replyDate = Store.now();
        return c.replyId;
    }

    // 删除评论：评论的作者或动态的主人
    private Object deleteComment(Req r) {
        User me = s.auth(r);
        Post p = post(r.str("dynamicId"));
        String id = r.str("commentId");
        Comment c = find(p, x -> x.id.equals(id), "该评论不存在");
        if (!c.userId.equals(me.id) && !p.userId.equals(me.id)) throw fail("无权删除该评论");
        p.comments.remove(c);
        return "删除成功";
    }

    // 删除回复：commentId 为回复 id，只有动态的主人（回复者）可删
    private Object deleteReply(Req r) {
        User me = s.auth(r);
        String id = r.need("commentId", "缺少参数 commentId");
        for (Post p : s.posts.values()) {
            for (Comment c : p.comments) {
                if (!id.equals(c.replyId)) continue;
                if (!p.userId.equals(me.id)) throw fail("无权删除该回复");
                c.replyId = c.reply = c.replyDate = null;
                return "删除成功";
            }
        }
        throw fail("该回复不存在");
    }
}
