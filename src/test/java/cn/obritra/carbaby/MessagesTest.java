/*
 * Drives the messages tab, the notice detail screens and the chat screens under Robolectric,
 * against a test backend that is started before any test in the class runs. Each test creates its
 * users and their server-side state (teams, friend requests, chat messages, blacklist entries)
 * through TestBackend.post, using a user's token or IM credentials. It then keeps one user logged
 * in, builds MainActivity with the message tab checked, and walks from list rows to the screens
 * they start. Helpers lay windows out at a fixed size so ListView children exist, find rows by
 * their texts, click them and build the next activity from the intent that was started. The
 * MainActivity controllers are kept so that pause() then resume() makes the tab reload its
 * conversations.
 */
package cn.obritra.carbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obritra.carbaby.activity.CarTeamLeadDetailActivity;
import cn.obritra.carbaby.activity.CarTeamMemberDetailActivity;
import cn.obritra.carbaby.activity.ChatActivity;
import cn.obritra.carbaby.activity.ConstantsActivity;
import cn.obritra.carbaby.activity.LoginActivity;
import cn.obritra.carbaby.activity.MainActivity;
import cn.obritra.carbaby.activity.MesDetailActivity;
import cn.obritra.carbaby.activity.NearBayDetailActivity;
import cn.obritra.carbaby.activity.RegulaMycarActivity;
import cn.obritra.carbaby.model.CarEntity;
import cn.obritra.carbaby.model.MessageInfo;
import cn.obritra.carbaby.utils.MyApplication;

import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** 消息标签、系统通知（好友、车队、违章）和聊天（单聊、车队群聊），两个用户经后端替身和聊天替身 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Runs before every test in the class, so all users created here live on the same backend.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Every user gets the same two flag arguments and the same coordinates, because these tests
     * never look at distance or filters.
     */
    private static JsonObject user(String nickname) {
        return TestApp.newUser(nickname, 0, 1, 39.91, 116.40);
    }

    /**
     * Throws if the key is absent, so a backend reply without the expected field fails the test at
     * this point.
     */
    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** 队长 captain 的新车队（成员另有 members），返回车队 id（即群组 id） */
    private static String team(JsonObject captain, String name, JsonObject... members) {
        // The members go into originalMembers and the captain is identified only by the sign
        // token. That is why team(a, name) with no members gives a team that has only its captain.
        JsonObject t = new JsonObject();
        t.addProperty("name", name);
        JsonArray ids = new JsonArray();
        for (JsonObject m : members) ids.add(str(m, "userId"));
        t.add("originalMembers", ids);
        // The returned id is used as the group chat target in send() and as the "id" extra of the
        // team pages.
        return str(TestBackend.post("/v1/carTeam/save", "sign", str(captain, "token"), "json", t.toString()), "result");
    }

    /**
     * A random suffix below 1,000,000 keeps one test's team rows from being confused with rows
     * from other teams on the same backend.
     */
    private static String teamName() {
        return "飞车" + new Random().nextInt(1_000_000);
    }

    /** 以 u 的身份打开主界面的消息标签（控制器留着，以便 pause/resume 再刷新） */
    private static ActivityController<MainActivity> messagesTab(JsonObject u) {
        // The login has to be in place before MainActivity is built, because setup() runs onCreate
        // and onResume with whatever user is stored.
        TestApp.keepLogin(u);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioGroup) c.get().findViewById(R.id.main_tabs)).check(R.id.main_tab_message);
        // The message list only exists once the tab's content is in place. Waiting here keeps
        // callers from getting null from findViewById.
        TestApp.waitFor(() -> c.get().findViewById(R.id.message_list) != null);
        return c;
    }

    /**
     * ListView creates child views only during layout. Without measure() and layout(),
     * getChildCount() stays 0 and rows() comes back empty.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /** 列表每一行的文字 */
    private static List<List<String>> rows(ListView lv) {
        // Only attached children are read, so rows that do not fit in the 480x1600 window are not
        // listed. The tests keep their lists short enough to fit.
        layout(lv.getRootView());
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) out.add(TestApp.texts(lv.getChildAt(i)));
        return out;
    }

    /** 等到列表里出现含 text 的一行，返回它 */
    private static View row(ListView lv, String text) {
        // A one-element array, because the lambda passed to waitFor cannot assign a local
        // variable.
        View[] found = { null };
        TestApp.waitFor(() -> {
            List<List<String>> rs = rows(lv);
            // The loop does not stop at the first hit, so if several rows contain the text, the
            // last one wins.
            for (int i = 0; i < rs.size(); i++) if (rs.get(i).contains(text)) found[0] = lv.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** 点击含 text 的一行，建起它启动的界面 */
    private static <T extends Activity> T open(ListView lv, String text, Class<T> screen) {
        View r = row(lv, text);
        // Maps the child view to its adapter position, so the click reaches the right item even
        // when the visible rows do not start at position 0.
        int pos = lv.getPositionForView(r);
        lv.performItemClick(r, pos, pos);
        Intent next = TestApp.nextStarted();
        // Fails early if the row started a different screen than the caller expects, before the
        // activity is built from the intent.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static List<String> texts(Activity a) {
        layout(a.getWindow().getDecorView());
        return TestApp.texts(a.getWindow().getDecorView());
    }

    /** 点通知详情第 i 行的按钮，返回提示 */
    private static String press(MesDetailActivity d, int i, int button) {
        // The detail list must be laid out before getChildAt(i) can return row i.
        layout(d.getWindow().getDecorView());
        list(d, R.id.mesdetail_list).getChildAt(i).findViewById(button).performClick();
        // The toast text is what the button handler reports back, for example "已添加为好友" on the
        // first accept and "你们已经是好友了" on the second.
        return TestApp.waitToast();
    }

    private static void say(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_edit)).setText(text);
        // The same send button is clicked with an empty field in chatOneToOneBothWays, which only
        // produces the "请输入消息内容" toast.
        chat.findViewById(R.id.chat_send).performClick();
    }

    /** 发送者 from 经聊天路由直接发出的消息（附带双方信息，和 ChatActivity 发的一样；toName 为 null 时不带） */
    private static void send(JsonObject from, String to, String toName, boolean group, String text) {
        // The MessageInfo is built the same way as the chat screen's: the sender's ids and
        // nickname, with the target id used both as the receiver's id and its IM id. For a group
        // the target is the team id.
        MessageInfo info = new MessageInfo(str(from, "userId"), to, str(from, "imUsername"), to, null, null,
                str(from, "nickname"), toName);
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("chatType", group ? "groupchat" : "chat");
        m.addProperty("type", "TXT");
        m.addProperty("text", text);
        JsonObject attrs = new JsonObject();
        attrs.addProperty("info", new Gson().toJson(info));
        // Without the attributes, the receiving client has no names for the conversation. The
        // first test checks that such a row shows the sender's IM username instead.
        if (toName != null) m.add("attributes", attrs);
        // The message goes out with the sender's IM username and password rather than a token. A
        // "200" msg is required, so a refused send fails the test here.
        assertEquals("200", str(TestBackend.post("/v1/chat/send", "username", str(from, "imUsername"),
                "password", str(from, "imPassword"), "message", m.toString()), "msg"));
    }

    // ---- 消息标签

    @Test
    public void messagesTabShowsOneRowPerConversation() {
        // User a is the captain and has a one-to-one chat with b. User c only sends a friend
        // request to a, which gives a a notice row.
        JsonObject a = user("甲一"), b = user("乙一"), c = user("丙一");
        String name = teamName();
        String t = team(a, name, b);
        TestBackend.post("/v1/friends/apply", "sign", str(c, "token"), "acceptUserId", str(a, "userId"));
        // Two messages in the same one-to-one conversation must collapse into one row with an
        // unread count of 2.
        send(b, str(a, "imUsername"), "甲一", false, "在吗");
        send(b, str(a, "imUsername"), "甲一", false, "晚上见");
        // A group message row shows the sender's nickname before the text, as "乙一：大家好".
        send(b, t, name, true, "大家好");

        ActivityController<MainActivity> main = messagesTab(a);
        ListView lv = list(main.get(), R.id.message_list);
        // Waits for the group row, the last conversation set up, before the exact row count is
        // asserted.
        row(lv, name);
        List<List<String>> rs = rows(lv);
        // 聊天显示对方或车队、最后一条消息和未读数，通知显示固定的标题和文字
        assertEquals(4, rs.size());
        assertTrue(rs.toString(), rs.containsAll(List.of(List.of(name, "乙一：大家好", "1"), List.of("乙一", "晚上见", "2"),
                List.of("好友申请", "有新的好友申请消息"), List.of("系统信息", "有新的系统信息"))));

        // The sender/receiver IM ids in the intent are seen from a's side: a is the sender and b
        // the receiver, even though b wrote the messages.
        ChatActivity chat = open(lv, "晚上见", ChatActivity.class);
        MessageInfo info = (MessageInfo) chat.getIntent().getExtras().getSerializable("info");
        assertEquals(str(a, "imUsername"), info.senderImId);
        assertEquals(str(b, "imUsername"), info.relevicerImId);
        assertTrue(texts(chat).containsAll(List.of("乙一", "在吗", "晚上见")));
        ChatActivity group = open(lv, "乙一：大家好", ChatActivity.class);
        // Opening the team row starts ChatActivity with chatType 2, while the one-to-one row
        // carries a MessageInfo under "info".
        assertEquals(2, group.getIntent().getIntExtra("chatType", 0));
        assertTrue(texts(group).containsAll(List.of(name, "乙一", "大家好")));

        main.pause().resume();// 看过的不再有未读数
        // After the refresh, the row texts end at the last message with no count element, which is
        // how "no unread" shows up.
        TestApp.waitFor(() -> rows(lv).contains(List.of("乙一", "晚上见")));

        // 不带双方信息的单聊显示对方的聊天 id，复用的行不留别人的名字
        send(c, str(a, "imUsername"), null, false, "无名消息");
        main.pause().resume();
        // The two rows are picked so that a row bound to b's named conversation can be rebound to
        // c's unnamed one.
        View plain = row(lv, "无名消息"), reused = row(lv, "晚上见");
        // Passing the existing row as convertView makes the adapter rebind that view instead of
        // inflating a new one. Any field it forgets to reset would still show b's name.
        View bound = lv.getAdapter().getView(lv.getPositionForView(plain), reused, lv);
        // Expected texts are the IM username as title, the text, and the unread count of 1 from
        // the single message.
        assertEquals(List.of(str(c, "imUsername"), "无名消息", "1"), TestApp.texts(bound));
    }

    @Test
    public void systemNoticeShowsWelcome() {
        ActivityController<MainActivity> main = messagesTab(user("系统一"));
        // A freshly created user already has the system row, and its detail shows the welcome
        // message.
        MesDetailActivity d = open(list(main.get(), R.id.message_list), "系统信息", MesDetailActivity.class);
        assertTrue(texts(d).containsAll(List.of("系统消息", "欢迎加入车宝贝！")));
    }

    // ---- 通知

    /** 服务器上 u 的好友的 id */
    private static String friends(JsonObject u) {
        // The whole result is turned into JSON text, so the callers can check with contains on the
        // serialized friendsUserId field.
        return TestBackend.post("/v1/friends/query", "sign", str(u, "token")).get("result").toString();
    }

    @Test
    public void friendRequestAcceptedMakesBothFriends() {
        JsonObject a = user("甲二"), b = user("乙二");
        // User a applies to b, so the request notice appears only in b's tab.
        TestBackend.post("/v1/friends/apply", "sign", str(a, "token"), "acceptUserId", str(b, "userId"));

        ActivityController<MainActivity> main = messagesTab(b);
        MesDetailActivity d = open(list(main.get(), R.id.message_list), "好友申请", MesDetailActivity.class);
        assertTrue(texts(d).containsAll(List.of("好友申请", "甲二", "同意")));
        // Row 0 is the only request. The accept button must add the friendship on the server for
        // both sides, which the next two lines check.
        assertEquals("已添加为好友", press(d, 0, R.id.fridreq_item_ok));
        assertTrue(friends(b).contains("\"friendsUserId\":\"" + str(a, "userId") + "\""));
        assertTrue(friends(a).contains("\"friendsUserId\":\"" + str(b, "userId") + "\""));
        // Pressing the same button again is answered by the already-friends toast instead of
        // adding a second friendship.
        assertEquals("你们已经是好友了", press(d, 0, R.id.fridreq_item_ok));

        main = messagesTab(a);// 申请人收到“好友同意”
        d = open(list(main.get(), R.id.message_list), "好友同意", MesDetailActivity.class);
        assertTrue(texts(d).containsAll(List.of("好友同意", "乙二", "乙二同意了您的好友申请", "确定")));
        // The confirm button of this notice has the same view id as the team join button, so
        // press() is given R.id.scarteam_item_join.
        assertEquals("已确认", press(d, 0, R.id.scarteam_item_join));
    }

    @Test
    public void teamInvitationAndApplicationAccepted() {
        JsonObject a = user("甲三"), b = user("乙三"), c = user("丙三");
        String name = teamName();
        String t = team(a, name);
        JsonObject inv = new JsonObject();
        inv.addProperty("carTeamId", t);
        JsonArray ids = new JsonArray();
        ids.add(str(b, "userId"));
        inv.add("userIds", ids);
        // The invite goes to b only, while c applies on its own. This gives three notice flows:
        // invitation, application, and their acceptances.
        TestBackend.post("/v1/carTeamInfo/invite", "sign", str(a, "token"), "json", inv.toString());
        JsonObject app = new JsonObject();
        app.addProperty("carTeamId", t);
        TestBackend.post("/v1/carTeamInfo/apply", "sign", str(c, "token"), "json", app.toString());

        ActivityController<MainActivity> main = messagesTab(b);// 被邀请人同意：入队、有了车队的群组
        MesDetailActivity d = open(list(main.get(), R.id.message_list), "车队邀请", MesDetailActivity.class);
        assertTrue(texts(d).containsAll(List.of("车队邀请", name, "车队" + name + "邀请您加入", "同意")));
        // Accepting must both join the team on the server and make the group chat available
        // locally, which the wait below checks.
        assertEquals("已加入车队", press(d, 0, R.id.scarteam_item_join));
        // Waits until the chat SDK knows the group and the app's in-memory team list contains the
        // team. The null check comes first because the team list may not have been loaded yet.
        TestApp.waitFor(() -> EMGroupManager.getInstance().getGroup(t) != null
                && MyApplication.getInstance().getTeamDBs() != null
                && MyApplication.getInstance().getTeamDBs().stream().anyMatch(team -> t.equals(team.teamId)));
        // A second accept on the same invitation gets the already-member toast.
        assertEquals("您已经是该车队成员", press(d, 0, R.id.scarteam_item_join));

        main = messagesTab(a);// 队长同意申请；也收到“邀请通过”
        ListView lv = list(main.get(), R.id.message_list);
        // The notice rows for team events are found by their fixed preview texts, because the
        // leader has several notice rows at once.
        d = open(lv, "有新的好友申请加入您的车队", MesDetailActivity.class);
        assertTrue(texts(d).containsAll(List.of("车队申请", "丙三", "丙三申请加入车队" + name)));
        assertEquals("已同意", press(d, 0, R.id.scarteam_item_join));
        // Approving the same application twice must not add c again.
        assertEquals("该用户已是车队成员", press(d, 0, R.id.scarteam_item_join));
        // Checks the server's member list directly, so both the invitation and the application
        // paths are shown to have added their users.
        String members = TestBackend.post("/v1/carTeamInfo/getCarTeamMember", "sign", str(a, "token"),
                "carTeamId", t).toString();
        assertTrue(members, members.contains("乙三") && members.contains("丙三"));
        d = open(lv, "有新的好友同意了您的邀请", MesDetailActivity.class);
        assertTrue(texts(d).containsAll(List.of("邀请通过", "乙三", "乙三同意加入车队" + name)));

        main = messagesTab(c);// 申请人收到“申请通过”
        d = open(list(main.get(), R.id.message_list), "有新的车队同意了您的申请", MesDetailActivity.class);
        assertTrue(texts(d).containsAll(List.of("申请通过", name, "车队" + name + "同意了您的申请")));
    }

    @Test
    public void violationRowOpensPushScreenAndSavedPlateBringsViolations() {
        JsonObject u = user("违章一");// 没有车主认证：登录时本地存下“请完善违章信息”
        // Logs in through the real login screen rather than keepLogin. The per-login local notice
        // asking the user to fill in violation details only comes from that flow.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText(str(u, "phone"));
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        login.findViewById(R.id.login_log).performClick();
        // The login finishes asynchronously, so the test polls until an activity start is queued,
        // then builds MainActivity from that intent.
        TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, TestApp.nextStarted()).setup();
        ((RadioGroup) main.get().findViewById(R.id.main_tabs)).check(R.id.main_tab_message);
        TestApp.waitFor(() -> main.get().findViewById(R.id.message_list) != null);
        ListView lv = list(main.get(), R.id.message_list);

        RegulaMycarActivity push = open(lv, "请完善违章信息", RegulaMycarActivity.class);
        assertTrue(texts(push).contains("违章推送"));
        // Tapping the car style row starts a picker for a result. receiveResult then answers that
        // started intent with a chosen CarEntity, as if the picker had returned it.
        push.findViewById(R.id.mycar_carstyle_lin).performClick();
        CarEntity car = new CarEntity();
        car.id = "1";
        car.name = "奥迪A4";
        // The car needs an id and a name set; both are returned under the "car" extra that the
        // screen reads.
        shadowOf(push).receiveResult(TestApp.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("car", car));
        ((EditText) push.findViewById(R.id.mycar_number_no)).setText("A12345");
        push.findViewById(R.id.title_com).performClick();
        // The submit goes to the backend, so the toast is awaited, not read at once.
        assertEquals("提交成功", TestApp.waitToast());

        main.pause().resume();// 服务器推来该车牌的违章记录
        MesDetailActivity d = open(lv, "有新的违章信息", MesDetailActivity.class);
        // Both records the backend holds for the saved plate must be listed, and row 0 must show
        // all the listed fields of its record.
        List<List<String>> rs = rows(list(d, R.id.mesdetail_list));
        assertEquals(2, rs.size());
        assertTrue(rs.get(0).toString(), rs.get(0).containsAll(
                List.of("2024-05-12 08:35:00", "长安街西单路口机动车违反禁止标线指示的", "200", "3")));
    }

    // ---- 聊天

    /** 聊天界面里的消息文字（不含时间） */
    private static List<String> messages(ChatActivity chat) {
        List<String> out = new ArrayList<>();
        // The last text of each row is the message body. Anything before it, such as the time, is
        // dropped.
        for (List<String> r : rows(list(chat, R.id.chat_list))) out.add(r.get(r.size() - 1));
        return out;
    }

    /** 长按聊天第 i 条消息，在菜单里点 item */
    private static void menu(ChatActivity chat, int i, int item) {
        ListView lv = list(chat, R.id.chat_list);
        layout(lv.getRootView());
        // The listener is called directly with position i as both position and id, because
        // Robolectric has no long-press gesture. The list is laid out first so that getChildAt(i)
        // exists.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(i), i, i);
        // The menu is the most recent dialog the long press opened, so its item is looked up
        // there.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        TestApp.waitFor(() -> true);
    }

    @Test
    public void chatOneToOneBothWays() {
        JsonObject a = user("甲四"), b = user("乙四");
        TestApp.keepLogin(a);// 甲在乙的资料页点“发消息”
        NearBayDetailActivity profile = Robolectric.buildActivity(NearBayDetailActivity.class,
                new Intent().putExtra("id", str(b, "userId")).putExtra("name", "乙四")).setup().get();
        // Sending is only possible once the profile has loaded. The star field getting text is
        // used as the sign that loading is done.
        TestApp.waitFor(() -> ((TextView) profile.findViewById(R.id.nearbay_detail_star)).length() > 0);
        profile.findViewById(R.id.nearbay_detail_sendmes).performClick();
        Intent next = TestApp.nextStarted();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        assertTrue(texts(chat).contains("乙四"));
        // With an empty edit field, the send button only shows a toast and adds nothing to the
        // list.
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
        say(chat, "你好乙");
        assertEquals(List.of("你好乙"), messages(chat));
        // A successful send clears the input field.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_edit)).getText().toString());

        ActivityController<MainActivity> main = messagesTab(b);// 乙收到，回复
        ListView lv = list(main.get(), R.id.message_list);
        // The receiver's row shows the sender's nickname, taken from the MessageInfo attributes,
        // with one unread message.
        assertEquals(List.of("甲四", "你好乙", "1"), TestApp.texts(row(lv, "你好乙")));
        ChatActivity reply = open(lv, "你好乙", ChatActivity.class);
        assertTrue(texts(reply).contains("甲四"));
        say(reply, "你好甲");
        TestApp.waitFor(() -> messages(reply).equals(List.of("你好乙", "你好甲")));

        ActivityController<MainActivity> mainA = messagesTab(a);
        ChatActivity back = open(list(mainA.get(), R.id.message_list), "你好甲", ChatActivity.class);
        // The conversation opened from a's tab must list b's reply.
        assertEquals(List.of("你好甲"), messages(back));
        menu(back, 0, R.id.mesdialog_copy);// 复制、删除
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) back.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy item puts the message body on the system clipboard as the first item of the
        // primary clip.
        assertEquals("你好甲", cm.getPrimaryClip().getItemAt(0).getText().toString());
        menu(back, 0, R.id.mesdialog_del);
        // Deleting the only message leaves the chat list empty. The next lines check that the tab
        // then drops the conversation.
        assertEquals(List.of(), messages(back));
        mainA.pause().resume();// 空了的会话不再列出
        TestApp.waitFor(() -> rows(list(mainA.get(), R.id.message_list)).isEmpty());
    }

    /** 在车队页点“清空聊天记录”并确定 */
    private static void clearChat(Activity teamPage, String name) {
        // The team page fills the name field after its data loads. Clicking clear before that
        // would act on a page without its team data.
        TestApp.waitFor(() -> name.equals(((EditText) teamPage.findViewById(R.id.carteamdet_name)).getText().toString()));
        // Clearing asks for confirmation first. The OK button of the latest dialog does the
        // clearing, and a toast confirms it.
        teamPage.findViewById(R.id.carteamdet_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custome_dialog_ok).performClick();
        TestApp.waitFor(() -> true);
        assertEquals("清除聊天记录成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teamChatReachesMembersAndClearingEmptiesIt() {
        JsonObject a = user("甲五"), b = user("乙五");
        String name = teamName();
        String t = team(a, name, b);
        TestApp.keepLogin(b);// 队员从联系人的车队列表进群聊
        ConstantsActivity contacts = Robolectric.buildActivity(ConstantsActivity.class).setup().get();
        ((RadioGroup) contacts.findViewById(R.id.constants_group)).check(R.id.constants_team);
        ChatActivity chat = open(list(contacts, R.id.constants_teamlist), name, ChatActivity.class);
        say(chat, "集合了");
        // The team chat was opened from the contacts screen's team list, not from the messages
        // tab.
        assertEquals(List.of("集合了"), messages(chat));
        Intent page = new Intent().putExtra("id", t).putExtra("name", name);
        clearChat(Robolectric.buildActivity(CarTeamMemberDetailActivity.class, page).setup().get(), name);
        // The chat screen does not see the clearing done on another screen until its title button
        // reloads it.
        chat.findViewById(R.id.title_com).performClick();// 刷新
        TestApp.waitFor(() -> messages(chat).isEmpty());

        ActivityController<MainActivity> main = messagesTab(a);// 队长收到，清空后会话不再列出
        ListView lv = list(main.get(), R.id.message_list);
        // Clearing on the member's side only clears that member's copy. The leader still has the
        // message with one unread.
        assertEquals(List.of(name, "乙五：集合了", "1"), TestApp.texts(row(lv, "乙五：集合了")));
        ChatActivity got = open(lv, "乙五：集合了", ChatActivity.class);
        assertTrue(texts(got).containsAll(List.of(name, "乙五", "集合了")));
        clearChat(Robolectric.buildActivity(CarTeamLeadDetailActivity.class, page).setup().get(), name);
        main.pause().resume();
        // After the leader clears through the lead page and the tab refreshes, no row may mention
        // the team.
        TestApp.waitFor(() -> !rows(lv).toString().contains(name));
    }

    @Test
    public void chatToSomeoneWhoBlacklistedMeIsRefused() {
        JsonObject a = user("甲六"), b = user("乙六");
        // User b blacklists a on the server before a sends anything.
        TestBackend.post("/v1/blacklist/save", "sign", str(b, "token"), "blacklistUserId", str(a, "userId"));
        TestApp.keepLogin(a);
        MessageInfo info = new MessageInfo(str(a, "userId"), str(b, "userId"), str(a, "imUsername"),
                str(b, "imUsername"), null, null, "甲六", "乙六");
        Intent i = new Intent();
        i.putExtra("info", info);
        // The chat is opened straight from a MessageInfo extra, without going through any list.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
        say(chat, "在吗");
        // The send fails with a toast saying the other side refused the message.
        assertEquals("发送失败：消息已被对方拒收", TestApp.waitToast());

        ActivityController<MainActivity> main = messagesTab(b);
        // Waits for the system row so that b's list is known to be loaded. Otherwise the absence
        // check below could pass on an empty list.
        row(list(main.get(), R.id.message_list), "系统信息");
        assertFalse(rows(list(main.get(), R.id.message_list)).toString().contains("在吗"));
    }
}
