/*
 * Covers the nearby list, user profile pages, contacts, the blacklist, user search and picking
 * team members from friends. Each test creates several users on the shared test backend and then
 * drives the screens under Robolectric. Every user created here gets a per-instance four-digit tag
 * appended to its nickname and sits on one meridian at a chosen distance north of a random point.
 * The nearby list is requested from that point by setting the carbaby.location system property,
 * and the property is cleared after each test. mine() strips the tag and ignores rows from other
 * tests, so lists can be compared by bare names. Lists are read by asking the adapter for fresh
 * rows rather than reading attached children. Server state is checked through the same backend
 * endpoints the app uses.
 */
package cn.obritra.carbaby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import cn.obritra.carbaby.activity.*;
import cn.obritra.carbaby.model.CarTeamMebEntity;
import cn.obritra.carbaby.model.FriendDB;
import cn.obritra.carbaby.model.MessageInfo;
import cn.obritra.carbaby.utils.FriendUtils;
import cn.obritra.carbaby.utils.MyApplication;

import com.easemob.chat.EMChatManager;
import com.google.gson.*;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

/** 附近的人、个人主页、联系人、黑名单、查找用户、从好友里选车队成员（多个用户在后端替身上） */
@RunWith(RobolectricTestRunner.class)
public class NearbyFriendsTest {
    /**
     * Shared by all instances. JUnit builds a new instance for each test, so each test draws its
     * own tag and location.
     */
    private static final Random RND = new Random();
    /** 本测试用户昵称的后缀和位置 */
    private final String tag = String.valueOf(1000 + RND.nextInt(9000));
    /**
     * Latitude is drawn from -40 to 40 and longitude from -170 to 170. Points a few kilometres
     * north of the base stay well inside valid coordinates.
     */
    private final double lat = -40 + RND.nextDouble() * 80, lng = -170 + RND.nextDouble() * 340;

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * nearby() sets this property, and it would otherwise leak into later tests in the same JVM.
     */
    @After
    public void location() {
        System.clearProperty("carbaby.location");
    }

    @Test
    public void nearbyListsNearestFirstRefreshesAndLoadsMore() {
        // Users are placed 1 to 11 km from "我", created farthest first, so the list order has to
        // come from distance, not creation order.
        JsonObject me = user("我", 0, 0, 0);
        for (int i = 10; i >= 0; i--) user("近" + i, 0, 0, 1 + i);
        MainActivity main = nearby(me);
        ListView list = main.findViewById(R.id.nearbay_list);
        List<String> want = new ArrayList<>();
        for (int i = 0; i < 10; i++) want.add("近" + i);
        // The first page holds the ten nearest users; 近10 at 11 km is not on it.
        expect(list, want);

        ListAdapter a = list.getAdapter();
        // The last adapter position is the "load more" footer. Building and clicking it fetches
        // the next page, which appends 近10.
        a.getView(a.getCount() - 1, null, list).performClick(); // 列表尾“加载更多”
        want.add("近10");
        expect(list, want);

        user("新", 1, 0, 0.5);
        // A new user 0.5 km away appears only after a pull-down refresh. The refresh brings back
        // the first page again, so the list is compared with the first ten names of want.
        pull(list);
        want.add(0, "新");
        expect(list, want.subList(0, 10));
    }

    @Test
    public void filterPopupAndCustomFilterChangeTheList() {
        // The users differ by the sex and car arguments. The two car users below also get an owner
        // verification, and two users get service code 1. Each filter below keeps a different
        // subset of them.
        JsonObject me = user("我", 0, 0, 0), p = user("潜在", 1, 1, 1), o1 = user("车主女", 1, 1, 2),
                o2 = user("车主男", 0, 1, 3);
        user("无车", 1, 0, 4);
        for (JsonObject o : Arrays.asList(o1, o2)) {
            post(o, "/v1/carOwnerProver/saveCarOwnerProver", "carOwnerProverReVoStr",
                    "{\"carModelName\":\"奥迪A4\",\"provinceCode\":\"京\",\"carLiceneNum\":\"Q" + tag + "\"}");
        }
        // Sets service code 1 for 潜在 and 车主男 only. This is what the custom filter's
        // filter_can_zhuan choice picks up.
        for (JsonObject o : Arrays.asList(p, o2)) post(o, "/v1/user/updateService", "service", "[{\"code\":\"1\"}]");
        MainActivity main = nearby(me);
        ListView list = main.findViewById(R.id.nearbay_list);
        List<String> all = Arrays.asList("潜在", "车主女", "车主男", "无车"), owners = all.subList(1, 3);
        expect(list, all);

        // The "car owner" popup item keeps only the two users with a saved owner verification.
        popup(main, R.id.nearbay_pop_car);
        expect(list, owners);
        // 带着“只看车主”打开自定义，原样确认
        FilterActivity f = custom(main);
        // The custom filter screen opens with the choice already active on the list.
        assertTrue(((RadioButton) f.findViewById(R.id.filter_car_car)).isChecked());
        confirm(main, f);
        expect(list, owners);

        f = custom(main);
        ((RadioGroup) f.findViewById(R.id.filter_car_rg)).check(R.id.filter_car_all);
        ((RadioGroup) f.findViewById(R.id.filter_sex_rg)).check(R.id.filter_sex_women);
        ((RadioGroup) f.findViewById(R.id.filter_can_rg)).check(R.id.filter_can_zhuan);
        // All cars, the filter_sex_women choice and service code 1 together leave only 潜在. 车主女
        // shares its sex argument but has no service, and 车主男 has the service but a different sex
        // argument.
        confirm(main, f);
        expect(list, Arrays.asList("潜在"));
        f = custom(main);
        // Opening the custom screen again shows the choices that were last confirmed.
        assertTrue(((RadioButton) f.findViewById(R.id.filter_sex_women)).isChecked());
        assertTrue(((RadioButton) f.findViewById(R.id.filter_can_zhuan)).isChecked());

        popup(main, R.id.nearbay_pop_all);
        expect(list, all);
    }

    @Test
    public void personPageShowsProfileAndPhotosOpensChatAndSendsFriendRequest() throws Exception {
        JsonObject me = user("我", 0, 0, 0), t = user("车友", 1, 1, 1);
        // Sets the fields the profile page shows. The nickname keeps the tag so the user stays
        // identifiable.
        post(t, "/v1/user/updateUser", "user", "{\"nickname\":\"车友" + tag
                + "\",\"birthday\":\"1990-05-20\",\"sex\":1,\"carOwner\":1,\"signature\":\"爱开车\",\"job\":\"司机\"}");
        upload(t, "/v1/photo/save", "photo");
        upload(t, "/v1/photo/save", "photo");
        TestApp.keepLogin(me);
        NearBayDetailActivity a = detail(id(t));
        TestApp.waitFor(() -> texts(a).containsAll(Arrays.asList("爱开车", "司机")));
        ViewGroup photos = (ViewGroup) ((ViewGroup) a.findViewById(R.id.nearbay_detail_gridview)).getChildAt(0);
        // The grid's first child holds the avatar plus one cell per uploaded photo. Two uploads
        // therefore give three cells, and the third cell is the second photo.
        TestApp.waitFor(() -> photos.getChildCount() == 3); // 头像 + 两张照片
        photos.getChildAt(2).performClick();
        Intent show = TestApp.nextStarted(a);
        assertEquals(PhotoShowActivity.class.getName(), show.getComponent().getClassName());
        Activity s = Robolectric.buildActivity(PhotoShowActivity.class, show).setup().get();
        // Opening the last cell shows the position counter at 3 of 3.
        assertTrue(texts(s).contains("3/3"));

        a.findViewById(R.id.nearbay_detail_sendmes).performClick();
        Intent chat = TestApp.nextStarted(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        MessageInfo info = (MessageInfo) chat.getSerializableExtra("info");
        // The receiver's IM id is "im" followed by the user id.
        assertEquals(Arrays.asList(id(me), id(t), "im" + id(t)),
                Arrays.asList(info.senderId, info.relevicerId, info.relevicerImId));

        a.findViewById(R.id.nearbay_detail_add).performClick();
        dialog(R.id.addfrid_dialog_ok).performClick();
        assertEquals("好友申请已发送", TestApp.waitToast());
        // Accepting on the server clears the pending request so it does not affect later steps.
        accept(t, me);

        // 资料没取到时，加好友、发消息都不动作
        int toasts = ShadowToast.shownToastCount();
        NearBayDetailActivity none = detail("0");
        TestApp.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        none.findViewById(R.id.nearbay_detail_add).performClick();
        none.findViewById(R.id.nearbay_detail_sendmes).performClick();
        // Neither button may open a dialog or start an activity while the profile is missing. The
        // latest dialog must still be the one from before, and no intent may be queued.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(TestApp.nextStarted(none));
    }

    @Test
    public void friendPageRemarksReportsDeletesAndBlacklists() {
        JsonObject me = user("我", 0, 0, 0), f = user("好友", 1, 0, 1);
        befriend(me, f);
        TestApp.keepLogin(me);
        FriendUtils db = new FriendUtils(RuntimeEnvironment.getApplication());
        // Runs the sync that login would do. cached() then becomes true once the friend list has
        // arrived in memory.
        db.getFridsFromURL(); // 登录时的同步
        TestApp.waitFor(() -> cached(id(f)));

        NearBayDetailActivity a = detail(id(f));
        menu(a, R.id.nearbaydel_pop_mark);
        View ok = dialog(R.id.addmark_dialog_ok);
        ok.performClick();
        // Confirming with an empty remark only shows a toast and keeps the dialog, so the same OK
        // view is clicked again after typing.
        assertEquals("请输入备注", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog(R.id.addmark_dialog_name)).setText("老友");
        ok.performClick();
        TestApp.waitToast();
        assertEquals("老友", list(me, "/v1/friends/query").get(0).getAsJsonObject().get("friendsToMeRemarkName").getAsString());
        assertEquals("老友", db.findFriendById(id(f)).friendsToMeRemarkName);
        // Setting the remark also changes the friend's index letter: it follows the remark, not
        // the nickname.
        assertEquals("L", db.findFriendById(id(f)).code);
        // 聊天：标题是我给好友的备注，我发的消息带好友给我的备注
        post(f, "/v1/friends/updateRemarkName", "friendsId", id(me), "remarkName", "老同学");
        NearBayDetailActivity named = detail(id(f));
        // Waits for the friend-only area, so the send button acts on a loaded profile that
        // includes the remark set by the friend.
        TestApp.waitFor(() -> named.findViewById(R.id.nearbay_detail_gv).getVisibility() == View.VISIBLE);
        named.findViewById(R.id.nearbay_detail_sendmes).performClick();
        MessageInfo names = (MessageInfo) TestApp.nextStarted(named).getSerializableExtra("info");
        // In the chat intent, the receiver's name is my remark for the friend and the sender's
        // name is the friend's remark for me.
        assertEquals(Arrays.asList("老友", "老同学"), Arrays.asList(names.relevicerNickName, names.senderNickName));

        // Reuses the first page, which is still open. Reporting finishes it, so the delete and
        // blacklist steps each open a new page.
        menu(a, R.id.nearbaydel_pop_report);
        View send = dialog(R.id.report_dialog_ok);
        send.performClick();
        assertEquals("请选择举报原因！", ShadowToast.getTextOfLatestToast());
        ((CheckBox) dialog(R.id.report_dialog_ad)).setChecked(true);
        send.performClick();
        assertEquals("举报成功，我们会尽快处理", TestApp.waitToast());
        // A successful report closes the page.
        assertTrue(a.isFinishing());

        NearBayDetailActivity b = detail(id(f));
        menu(b, R.id.nearbaydel_pop_del);
        dialog(R.id.custome_dialog_ok).performClick();
        assertEquals("已删除好友", TestApp.waitToast());
        assertTrue(b.isFinishing());
        // Deleting must clear the friendship on the server, in the local database and in the
        // in-memory list.
        assertEquals(0, list(me, "/v1/friends/query").size());
        assertNull(db.findFriendById(id(f)));
        assertFalse(cached(id(f)));

        NearBayDetailActivity c = detail(id(f));
        menu(c, R.id.nearbaydel_pop_blacklist);
        // The remark item is hidden in the menu of a user who is no longer a friend.
        assertEquals(View.GONE, pop(R.id.nearbaydel_pop_mark).getVisibility());
        dialog(R.id.custome_dialog_ok).performClick();
        assertEquals("已加入黑名单", TestApp.waitToast());
        assertEquals(id(f), list(me, "/v1/blacklist/query").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void contactsSortFriendsByLetterAndOpenChatsTeamsAndBlacklist() {
        JsonObject me = user("我", 0, 0, 0), zoe = user("Zoe", 1, 0, 1), amy = user("amy", 1, 0, 1),
                bob = user("Bob", 0, 0, 1), no = user("8号", 0, 0, 1);
        for (JsonObject o : Arrays.asList(zoe, amy, bob, no)) befriend(me, o);
        // Zoe's remark "Abe" puts her first, because rows sort by remark when one is set.
        post(me, "/v1/friends/updateRemarkName", "friendsId", id(zoe), "remarkName", "Abe"); // 有备注按备注排
        String mine = post(me, "/v1/carTeam/save", "json", "{\"name\":\"我的队" + tag + "\"}").get("result").getAsString();
        String theirs = post(zoe, "/v1/carTeam/save", "json",
                "{\"name\":\"Z队" + tag + "\",\"originalMembers\":[\"" + id(me) + "\"]}").get("result").getAsString();
        TestApp.keepLogin(me);
        ActivityController<ConstantsActivity> c = Robolectric.buildActivity(ConstantsActivity.class).setup();
        ConstantsActivity act = c.get();
        ListView list = act.findViewById(R.id.constants_firdlist);
        // Sorting ignores case, which puts "amy" before "Bob". The name starting with a digit goes
        // after all letters.
        List<String> sorted = Arrays.asList("Abe", "amy" + tag, "Bob" + tag, "8号" + tag); // 小写混排，“#”在最后
        TestApp.waitFor(() -> rows(list, R.id.constant_frid_item_name).equals(sorted));
        // The order must stay the same after a pause and resume, which happens when returning from
        // another screen.
        c.pause().resume(); // 从聊天等界面回来
        assertEquals(sorted, rows(list, R.id.constant_frid_item_name));
        View bar = act.findViewById(R.id.constants_sidrbar);
        long t = SystemClock.uptimeMillis();
        // Touches the middle of the last of 27 equal bands of the side bar. The list must then
        // select position 3, the row with the non-letter name.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 26.5f / 27, 0));
        assertEquals(3, list.getSelectedItemPosition());

        // Clicking friend row 0 opens a chat with Zoe, and the title in the chat intent is her
        // remark.
        list.performItemClick(null, 0, 0);
        MessageInfo info = (MessageInfo) TestApp.nextStarted(act).getSerializableExtra("info");
        assertEquals(Arrays.asList(id(zoe), "im" + id(zoe), "Abe"),
                Arrays.asList(info.relevicerId, info.relevicerImId, info.relevicerNickName));
        act.findViewById(R.id.title_com).performClick();
        assertEquals(BlackListActivity.class.getName(), TestApp.nextStarted(act).getComponent().getClassName());

        ((RadioGroup) act.findViewById(R.id.constants_group)).check(R.id.constants_team);
        ListView teams = act.findViewById(R.id.constants_teamlist);
        TestApp.waitFor(() -> rows(teams, R.id.constant_team_item_name).size() == 2);
        // The user's own team is marked "（自建）" and listed before the team the user only belongs
        // to.
        assertEquals(Arrays.asList("我的队" + tag + "（自建）", "Z队" + tag), rows(teams, R.id.constant_team_item_name));
        teams.performItemClick(null, 1, 0);
        Intent chat = TestApp.nextStarted(act);
        // A team chat starts with chatType 2, and the team id is used as the receiver's IM id.
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals(theirs, ((MessageInfo) chat.getSerializableExtra("info")).relevicerImId);
        Class<?>[] pages = { CarTeamLeadDetailActivity.class, CarTeamMemberDetailActivity.class };
        for (int i = 0; i < 2; i++) {
            // The team image opens the lead page for the user's own team and the member page for
            // the other team. Both carry the team id.
            row(teams, i).findViewById(R.id.constant_team_item_image).performClick();
            Intent page = TestApp.nextStarted(act);
            assertEquals(pages[i].getName(), page.getComponent().getClassName());
            assertEquals(i == 0 ? mine : theirs, page.getStringExtra("id"));
        }
    }

    @Test
    public void blacklistListsAndRemoves() {
        JsonObject me = user("我", 0, 0, 0), x = user("甲", 0, 0, 1), y = user("乙", 0, 0, 1);
        // Both entries are added by "我". Only the first one is removed through the screen below.
        for (JsonObject o : Arrays.asList(x, y)) post(me, "/v1/blacklist/save", "blacklistUserId", id(o));
        TestApp.keepLogin(me);
        BlackListActivity a = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.blacklist_teamlist);
        TestApp.waitFor(() -> rows(list, R.id.blacklist_item_name).equals(Arrays.asList("甲" + tag, "乙" + tag)));
        row(list, 0).findViewById(R.id.blacklist_item_remove).performClick();
        assertEquals("已移出黑名单", TestApp.waitToast());
        // Removal updates the list at once, without reloading the screen.
        assertEquals(Arrays.asList("乙" + tag), rows(list, R.id.blacklist_item_name));
        JsonArray left = list(me, "/v1/blacklist/query");
        assertEquals(id(y), left.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(1, left.size());

        TestApp.keepLogin(x);
        int toasts = ShadowToast.shownToastCount();
        // The screen is built for x, who has blacklisted nobody. An empty result from the server
        // produces the "no blacklist" toast.
        Robolectric.buildActivity(BlackListActivity.class).setup();
        TestApp.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("暂无黑名单！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsUsersAndSendsFriendRequest() {
        JsonObject me = user("我", 0, 0, 0), t = user("搜到", 1, 0, 1);
        TestApp.keepLogin(me);
        SearchFridsActivity a = Robolectric.buildActivity(SearchFridsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.serfrids_list);
        // An empty key is rejected with a toast before any request is sent, so the toast is read
        // without waiting.
        search(list, "");
        assertEquals("请输入要查找的好友信息", ShadowToast.getTextOfLatestToast());
        search(list, "无此人" + tag);
        assertEquals("没有找到该用户", TestApp.waitToast());
        search(list, "搜到" + tag);
        TestApp.waitFor(() -> rows(list, R.id.serfrids_item_name).equals(Arrays.asList("搜到" + tag)));
        // Position 0 is the search header, so the first result is at position 1.
        row(list, 1).findViewById(R.id.serfrids_item_join).performClick();
        assertEquals("好友申请已发送", TestApp.waitToast());
        accept(t, me);
        // Clicking the result row opens the profile page with that user's id.
        list.performItemClick(null, 1, 0);
        assertEquals(id(t), TestApp.nextStarted(a).getStringExtra("id"));
    }

    @Test
    public void loginRefreshesFriendsThatTeamMembersArePickedFrom() {
        JsonObject me = user("我", 0, 0, 0), amy = user("amy", 1, 0, 1), bob = user("Bob", 0, 0, 1);
        befriend(me, amy);
        befriend(me, bob);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText(me.get("phone").getAsString());
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        login.findViewById(R.id.login_log).performClick();
        // Both friends must be in the in-memory list before the picker is opened, because the
        // picker lists friends from that list.
        TestApp.waitFor(() -> login.isFinishing() && cached(id(amy)) && cached(id(bob)));

        ArrayList<CarTeamMebEntity> picked = new ArrayList<>();
        // Bob is passed in as already picked, so his checkbox starts out checked.
        picked.add(new CarTeamMebEntity(id(bob), null, "Bob" + tag, "1", null));
        AddTeamConstantActivity p = pick(1, picked);
        ListView list = p.findViewById(R.id.addconstants_firdlist);
        assertEquals(Arrays.asList("amy" + tag, "Bob" + tag), rows(list, R.id.addconstant_item_name));
        View bobRow = row(list, 1);
        assertTrue(((CheckBox) bobRow.findViewById(R.id.addconstant_item_check)).isChecked());
        // Clicking Bob's row unchecks him. With no one left checked, "done" only shows a toast.
        bobRow.findViewById(R.id.addconstant_item_row).performClick();
        p.findViewById(R.id.title_com).performClick();
        assertEquals("请选择要添加成员！", ShadowToast.getTextOfLatestToast());
        row(list, 0).findViewById(R.id.addconstant_item_row).performClick();
        // With flag 1 the result begins with the current user, marked 0, followed by the picked
        // friends, marked 1. Bob is not in it because he was unchecked.
        assertEquals(Arrays.asList(id(me) + ":0", id(amy) + ":1"), done(p));

        p = pick(2, null);
        p.findViewById(R.id.title_com).performClick();
        assertEquals("请选择要添加成员！", ShadowToast.getTextOfLatestToast());
        ListView list2 = p.findViewById(R.id.addconstants_firdlist);
        row(list2, 1).findViewById(R.id.addconstant_item_row).performClick();
        // With flag 2 only the picked friend is returned, without the current user.
        assertEquals(Arrays.asList(id(bob) + ":1"), done(p));
    }

    @Test
    public void reusedRowsShowOnlyTheirOwnUser() throws Exception {
        JsonObject me = user("我", 0, 0, 0), a = user("有头像", 0, 0, 1), b = user("无头像", 1, 0, 2);
        // Only 有头像 uploads an icon. The other user has no icon and no signature, so a reused row
        // must lose both.
        upload(a, "/v1/user/updateUser", "icon", "user",
                "{\"nickname\":\"有头像" + tag + "\",\"birthday\":\"1990-05-20\",\"signature\":\"签名\"}");
        MainActivity main = nearby(me);
        ListView list = main.findViewById(R.id.nearbay_list);
        expect(list, Arrays.asList("有头像", "无头像"));
        View row = row(list, 1);
        ImageView icon = row.findViewById(R.id.nearbay_item_image);
        TestApp.waitFor(() -> icon.getDrawable() != null);
        assertEquals("签名", text(row, R.id.nearbay_item_desc));
        // Rebinds the row of the 1 km user to position 2, the 2 km user. The icon and the
        // signature must be cleared, not left over.
        list.getAdapter().getView(2, row, list); // 复用这一行
        assertNull(icon.getDrawable());
        assertEquals("", text(row, R.id.nearbay_item_desc));
        // The 2 km user was placed 2 / 111.195 degrees of latitude north of the base, which the
        // list shows as "2.00km".
        assertEquals("2.00km", text(row, R.id.nearbay_item_locate));

        // 好友申请通知的行
        for (JsonObject o : Arrays.asList(a, b)) post(o, "/v1/friends/apply", "acceptUserId", id(me));
        // The friend requests reach the app only after the chat SDK reloads its conversations, so
        // this runs before the detail screen is built.
        EMChatManager.getInstance().loadAllConversations();
        Activity m = Robolectric.buildActivity(MesDetailActivity.class,
                new Intent().putExtra("id", "100001")).setup().get();
        ListView reqs = m.findViewById(R.id.mesdetail_list);
        View req = row(reqs, 0);
        ImageView face = req.findViewById(R.id.fridreq_item_image);
        TestApp.waitFor(() -> face.getDrawable() != null);
        // The request row of the user with an icon is rebound to the second request. Its picture
        // must be cleared and its name replaced.
        reqs.getAdapter().getView(1, req, reqs);
        assertNull(face.getDrawable());
        assertEquals("无头像" + tag, text(req, R.id.fridreq_item_name));
    }

    private JsonObject user(String name, int sex, int car, double km) {
        // Converts km to degrees of latitude at 111.195 km per degree, keeping longitude fixed.
        // For example, km 1 gives lat + 0.0089931.
        return TestApp.newUser(name + tag, sex, car, lat + km / 111.195, lng);
    }

    private static String id(JsonObject u) {
        return u.get("userId").getAsString();
    }

    private static JsonObject post(JsonObject u, String path, String... kv) {
        // Puts the user's token first as "sign", so the callers pass only the request-specific
        // key/value pairs.
        List<String> all = new ArrayList<>(Arrays.asList("sign", u.get("token").getAsString()));
        all.addAll(Arrays.asList(kv));
        return TestBackend.post(path, all.toArray(new String[0]));
    }

    /** 服务器上的列表（空列表时 result 为 ""） */
    private static JsonArray list(JsonObject u, String path) {
        JsonElement r = post(u, path).get("result");
        // Anything that is not an array, such as the empty string sent for an empty list, becomes
        // an empty array, so callers can use size() and get().
        return r.isJsonArray() ? r.getAsJsonArray() : new JsonArray();
    }

    private static void befriend(JsonObject a, JsonObject b) {
        // Applies as a, then accepts as b, so the friendship exists on the server without going
        // through any screen.
        post(a, "/v1/friends/apply", "acceptUserId", id(b));
        accept(b, a);
    }

    private static void accept(JsonObject b, JsonObject a) {
        // Requires a "200" msg, so a failed accept stops the test at this point.
        assertEquals("200", post(b, "/v1/friends/accept", "applyUserId", id(a)).get("msg").getAsString());
    }

    private static View dialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static View pop(int id) {
        // Both the filter menu and the profile "more" menu are popup windows. Their items are
        // looked up in the latest one shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static List<String> texts(Activity a) {
        return TestApp.texts(a.getWindow().getDecorView());
    }

    /** 内存里的好友列表（选车队成员用的）有没有这个人 */
    private static boolean cached(String id) {
        List<FriendDB> all = MyApplication.getInstance().getFriendDBs();
        // The in-memory list may still be null before any sync has run, so that case counts as not
        // cached.
        return all != null && all.stream().anyMatch(f -> id.equals(f.friendsUserId));
    }

    /** 带文件的请求（应用的 HttpUtils） */
    private static void upload(JsonObject u, String path, String field, String... kv) throws Exception {
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes an 8x8 PNG so the upload carries a real image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("sign", u.get("token").getAsString());
        // Pairs kv into body parameters. If kv has an odd length, the last key is dropped.
        for (int i = 0; i + 1 < kv.length; i += 2) rp.addBodyParameter(kv[i], kv[i + 1]);
        rp.addBodyParameter(field, file);
        String[] res = { null };
        // The request runs asynchronously. Each callback stores its text in res, so the wait below
        // ends on either success or failure.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, TestBackend.start() + path, rp, new RequestCallBack<String>() {
            public void onSuccess(ResponseInfo<String> r) {
                res[0] = r.result;
            }

            public void onFailure(HttpException e, String msg) {
                res[0] = msg;
            }
        });
        TestApp.waitFor(() -> res[0] != null);
        // The response text is used as the failure message, so a rejected upload shows what the
        // server said.
        assertTrue(res[0], res[0].contains("\"msg\":\"200\""));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row, so rows that are not on screen
        // can be read too.
        return list.getAdapter().getView(i, null, list);
    }

    /** 列表各行里 textId 的文字（经屏幕上的适配器取行） */
    private static List<String> rows(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            TextView t = row(list, i).findViewById(textId);
            // Rows without the given TextView, such as headers and footers, are skipped. The
            // returned list therefore has only item names.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** 附近列表里本测试的用户（去掉后缀） */
    private List<String> mine(ListView list) {
        List<String> out = new ArrayList<>();
        for (String n : rows(list, R.id.nearbay_item_name)) {
            // Rows without this instance's tag belong to other tests on the shared backend and are
            // ignored.
            if (n.endsWith(tag)) out.add(n.substring(0, n.length() - tag.length()));
        }
        return out;
    }

    private void expect(ListView list, List<String> want) {
        TestApp.waitFor(() -> mine(list).equals(want));
    }

    /** 在本测试的位置登录并打开主界面（附近） */
    private MainActivity nearby(JsonObject me) {
        // Sets the location the nearby screen is loaded for. The @After method clears it.
        System.setProperty("carbaby.location", lat + "," + lng);
        TestApp.keepLogin(me);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        // A touch moving down by 390 pixels from the top of the list within 100 ms, which the list
        // treats as a pull to refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    private static void popup(MainActivity main, int item) {
        main.findViewById(R.id.title_filter).performClick();
        pop(item).performClick();
    }

    private static FilterActivity custom(MainActivity main) {
        popup(main, R.id.nearbay_pop_define);
        // peek leaves the for-result request queued, so confirm() can later take it and find its
        // request code.
        Intent i = shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FilterActivity.class, i).setup().get();
    }

    private static void confirm(MainActivity main, FilterActivity f) {
        f.findViewById(R.id.title_com).performClick();
        // Takes the queued request and hands FilterActivity's result code and intent to
        // MainActivity, as the system would when the filter screen finishes.
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).callOnActivityResult(req.requestCode, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
    }

    private static NearBayDetailActivity detail(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NearBayDetailActivity.class)
                .putExtra("id", id).putExtra("name", "某人");
        return Robolectric.buildActivity(NearBayDetailActivity.class, i).setup().get();
    }

    /** 等资料取到后，从“更多”弹出框点 item */
    private static void menu(NearBayDetailActivity a, int item) {
        // The "more" menu is only used once the profile has loaded, and the visible friend-only
        // area marks that point.
        TestApp.waitFor(() -> a.findViewById(R.id.nearbay_detail_gv).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.title_info).performClick();
        pop(item).performClick();
    }

    private static void search(ListView list, String key) {
        // The search box and button are in the header row at position 0, built fresh through the
        // adapter.
        View head = row(list, 0);
        ((EditText) head.findViewById(R.id.scarfrid_head_key)).setText(key);
        head.findViewById(R.id.scarfrid_head_ser).performClick();
    }

    private static AddTeamConstantActivity pick(int flag, ArrayList<CarTeamMebEntity> members) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddTeamConstantActivity.class).putExtra("flag", flag);
        // The members already on the team are optional. With null, no friend starts out checked.
        if (members != null) i.putExtra("entity", members);
        return Robolectric.buildActivity(AddTeamConstantActivity.class, i).setup().get();
    }

    /** 点“完成”，返回结果里的成员 userId:teamLeader */
    @SuppressWarnings("unchecked")
    private static List<String> done(AddTeamConstantActivity p) {
        p.findViewById(R.id.title_com).performClick();
        // "done" must finish with RESULT_OK, and the chosen members come back as a list under the
        // "entity" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        List<String> out = new ArrayList<>();
        for (CarTeamMebEntity e : (List<CarTeamMebEntity>) shadowOf(p).getResultIntent().getSerializableExtra("entity")) {
            out.add(e.userId + ":" + e.teamLeader);
        }
        return out;
    }
}
