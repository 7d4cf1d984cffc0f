/*
 * Robolectric tests of the car-team screens: creating a team in two steps, place search, team
 * search and applying, the captain's and a member's team pages, and the contacts team list. Each
 * test makes fresh users with user, links them with befriend and creates teams on the server with
 * newTeam; login then stores the session and waits until the local database holds the expected
 * numbers of friends and teams before any page opens. Robolectric only records activity starts, so
 * started, next and back pass intents and results between screens by hand. Outcomes are checked in
 * toasts, dialogs, the server's answers and TeamUtils' local copy.
 */
package cn.obritra.carbaby;

import static cn.obritra.carbaby.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import cn.obritra.carbaby.activity.*;
import cn.obritra.carbaby.model.*;
import cn.obritra.carbaby.utils.*;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** 车队的各项工作，几个用户在后端替身上 */
@RunWith(RobolectricTestRunner.class)
public class CarTeamsTest {
    /**
     * Source of the suffixes unique appends to names.
     */
    private static final Random RANDOM = new Random();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void sdcard() {
        // Before each test, storage is reported mounted for the pages that pick and crop images.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void createTeamInTwoStepsOpensCaptainPage() {
        JsonObject me = user("队长"), a = user("阿甲"), b = user("阿乙");
        befriend(me, a);
        befriend(me, b);
        String taken = unique("重名"), name = unique("新队");
        // Another user takes this name first, so the first submit meets the duplicate-name answer.
        newTeam(a, taken);
        // Two friends from befriend and no team yet.
        login(me, 2, 0);
        CarTeamCreateActivity c1 = open(CarTeamCreateActivity.class, null);
        type(c1, carteamcre1_name, taken);
        // The album button must lead to ACTION_PICK; photo also feeds back the crop result.
        assertEquals(Intent.ACTION_PICK, photo(c1, carteamcre1_icon, photo_dialog_album));
        searchPlace(c1, "天坛");
        assertEquals("北京天坛", text(c1, carteamcre1_address));
        click(c1, title_com);
        assertEquals("该车队名称已存在", TestApp.waitToast());
        type(c1, carteamcre1_name, name);
        click(c1, title_com);

        CarTeamCreate2Activity c2 = open(CarTeamCreate2Activity.class, next(c1, CarTeamCreate2Activity.class));
        type(c2, carteamcre2_text, "周末自驾");
        AdapterView<?> grid = c2.findViewById(carteamcre2_grid);
        // Clicking cell 1 starts the contact picker that pickFriends then completes.
        grid.performItemClick(null, 1, 1);
        pickFriends(c2, "阿甲", "阿乙");
        // Four cells after picking two friends; a long press on cell 0 opens no dialog, one on
        // cell 2 asks to remove that member.
        assertEquals(4, grid.getAdapter().getCount());
        assertFalse(longPress(grid, 0));
        String dropped = nick(grid, 2);
        assertTrue(longPress(grid, 2));
        assertEquals("确定删除此成员？", ok());
        // Lets the removal run on the main looper before counting again.
        idle();
        assertEquals(3, grid.getAdapter().getCount());
        click(c2, title_com);
        assertEquals("车队创建成功", TestApp.waitToast());
        Intent toLead = next(c2, CarTeamLeadDetailActivity.class);
        String id = toLead.getStringExtra("id");
        // The new team is also stored locally with the chosen name and teamLeader "0", and it is
        // the only team in MyApplication.
        TeamDB kept = new TeamUtils(c2).findTeamById(id);
        assertEquals(name, kept.name);
        assertEquals("0", kept.teamLeader);
        assertEquals(1, MyApplication.getInstance().getTeamDBs().size());
        // Both creation pages finish once the captain page is started.
        assertTrue(c1.isFinishing() && c2.isFinishing());
        JsonObject team = detail(me, id).getAsJsonObject("result");
        assertEquals("周末自驾", team.get("intro").getAsString());
        assertEquals("北京天坛", team.get("address").getAsString());
        assertTrue(team.get("icon").getAsString().contains("/files/"));
        JsonArray members = team.getAsJsonArray("memberVos");
        // The server keeps two members and none of them is the one removed in the grid.
        assertEquals(2, members.size());
        assertFalse(members.toString().contains(dropped));

        // 队长页先问是否分享
        CarTeamLeadDetailActivity lead = open(CarTeamLeadDetailActivity.class, toLead);
        // The share question is shown after the page loads, so wait for the dialog first.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("车队创建完毕，是否要分享此车队", ok());
        assertShared(lead, name);
    }

    @Test
    public void createTeamChecksNameLocationIconAndIntro() {
        login(user("新手"), 0, 0);
        CarTeamCreateActivity c1 = open(CarTeamCreateActivity.class, null);
        // Checks run in the order name, location, icon, each reported by a toast right after the
        // click.
        click(c1, title_com);
        assertEquals("车队名称不能为空！", ShadowToast.getTextOfLatestToast());
        type(c1, carteamcre1_name, unique("空"));
        click(c1, title_com);
        assertEquals("车队位置不能为空！", ShadowToast.getTextOfLatestToast());
        // currentPlace returns the place given by the current-location button, here "北京市东城区".
        currentPlace(c1, carteamcre1_address);
        assertEquals("北京市东城区", text(c1, carteamcre1_address));
        click(c1, title_com);
        assertEquals("车队图标不能为空！", ShadowToast.getTextOfLatestToast());

        // Step two is opened directly with a name and an empty LocaEntity, skipping step one, to
        // reach the intro check.
        CarTeamCreate2Activity c2 = open(CarTeamCreate2Activity.class, new Intent(c1, CarTeamCreate2Activity.class)
                .putExtra("name", unique("无介绍")).putExtra("entity", new LocaEntity()));
        click(c2, title_com);
        assertEquals("描述不能空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placeSearchFindsTypedPlaceAndBackCloses() {
        login(user("找地"), 0, 0);
        CarTeamCreateAddreActivity s = open(CarTeamCreateAddreActivity.class, null);
        type(s, teamaddre_filter_text, "鸟巢");
        // Searching with the button opens an address dialog whose second item is picked.
        click(s, teamaddre_filter_find);
        idle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(address_dialog_list)).performItemClick(null, 1, 1);
        idle();
        // Choosing a place finishes the page with RESULT_OK and a PoiInfoEntity under "poi".
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("鸟巢(东门)", ((PoiInfoEntity) shadowOf(s).getResultIntent().getSerializableExtra("poi")).name);

        // A second page shows that the back button closes it without a result.
        CarTeamCreateAddreActivity other = open(CarTeamCreateAddreActivity.class, null);
        click(other, teamaddre_filter_back);
        assertTrue(other.isFinishing());
    }

    @Test
    public void searchTeamsByNameAndApply() {
        JsonObject cap = user("找队长"), me = user("申请人");
        String name = unique("山路");
        String id = newTeam(cap, name);
        login(me, 0, 0);
        CarTeamJoinActivity join = open(CarTeamJoinActivity.class, null);
        // Row 0 is the search header used by search, so results start at row 1 and a single match
        // gives a count of 2.
        ListView list = join.findViewById(searteam_list);
        // A random name matches nothing and gives the no-result toast.
        search(list, unique("无此队"));
        assertEquals("暂无该条件的车队！", TestApp.waitToast());
        search(list, name);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(name, ((TextView) row.findViewById(scarteam_item_name)).getText().toString());
        row.findViewById(scarteam_item_join).performClick();
        assertEquals("申请已发送，请等待队长同意", TestApp.waitToast());
        // 服务器记下了申请：队长可以同意
        assertEquals("200", TestBackend.post("/v1/carTeamInfo/accept", "sign", tok(cap), "carTeamId", id,
                "userId", uid(me)).get("msg").getAsString());
        // Clicking the result row opens the join detail page with the team's id.
        list.performItemClick(null, 1, 1);
        assertEquals(id, next(join, CarTeamAddDetailActivity.class).getStringExtra("id"));
        // 再搜：回答到来前列表被挪动重排，旧结果已清掉
        search(list, unique("无此队"));
        idle();
        // Moving the list by one pixel forces a relayout while the answer is pending; afterwards
        // only the header row remains.
        list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
        TestApp.waitFor(() -> "暂无该条件的车队！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void teamPageShowsTeamAndApplicationReachesCaptain() {
        JsonObject cap = user("页队长"), me = user("看客");
        String name = unique("海边");
        // One member besides the captain, so the page shows "(2人)".
        String id = newTeam(cap, name, user("页队员"));
        login(me, 0, 0);
        CarTeamAddDetailActivity page = teamPage(CarTeamAddDetailActivity.class, id, name);
        assertEquals("(2人)", text(page, carteamdet_num));
        // The page prefixes "介绍：" to the intro newTeam stored as "介绍" plus the name.
        assertEquals("介绍：介绍" + name, text(page, carteamdet_content));
        click(page, carteamdet_add);
        assertEquals("申请已发送，请等待队长同意", TestApp.waitToast());

        // Switches to the captain's session and reloads the chat conversations to read the
        // application notice.
        TestApp.keepLogin(cap);
        EMChatManager.getInstance().loadAllConversations();
        assertEquals("看客申请加入车队" + name, ((TextMessageBody) EMChatManager.getInstance()
                .getConversation("100005").getLastMessage().getBody()).getMessage());
    }

    @Test
    public void captainEditsNameIntroIconAndAddress() {
        JsonObject me = user("改队长");
        String old = unique("旧名"), taken = unique("他队"), name = unique("新名");
        newTeam(user("别人"), taken);
        String id = newTeam(me, old);
        // No friends and one team of this user's own.
        login(me, 0, 1);
        CarTeamLeadDetailActivity lead = teamPage(CarTeamLeadDetailActivity.class, id, old);
        // The name field is read-only until the title button switches to edit mode, which changes
        // its label to "保存".
        assertFalse(lead.findViewById(carteamdet_name).isEnabled());
        click(lead, title_com);
        assertEquals("保存", text(lead, title_com));
        // An empty name is refused on the page; a taken name is refused by the server.
        type(lead, carteamdet_name, "");
        click(lead, title_com);
        assertEquals("车队名称不能为空", ShadowToast.getTextOfLatestToast());
        type(lead, carteamdet_name, taken);
        click(lead, title_com);
        assertEquals("该车队名称已存在", TestApp.waitToast());

        type(lead, carteamdet_name, name);
        // The field includes the "介绍：" prefix; the server stores only the rest, "夜骑".
        type(lead, carteamdet_content, "介绍：夜骑");
        // The camera button leads to ACTION_IMAGE_CAPTURE, and the crop step follows as for the
        // album.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo(lead, carteamdet_icon, photo_dialog_camera));
        currentPlace(lead, carteamdet_address);
        click(lead, title_com);
        assertEquals("修改成功", TestApp.waitToast());
        // After a successful save the button reads "编辑" again.
        assertEquals("编辑", text(lead, title_com));
        JsonObject team = detail(me, id).getAsJsonObject("result");
        assertEquals(name, team.get("name").getAsString());
        assertEquals("夜骑", team.get("intro").getAsString());
        assertEquals("北京市东城区", team.get("address").getAsString());
        assertTrue(team.get("icon").getAsString().contains("/files/"));
        // The local team copy carries the new name too.
        assertEquals(name, new TeamUtils(lead).findTeamById(id).name);
    }

    @Test
    public void captainInvitesFriends() {
        JsonObject me = user("邀队长"), f = user("好友丙");
        befriend(me, f);
        String name = unique("邀请");
        String id = newTeam(me, name);
        login(me, 1, 1);
        CarTeamLeadDetailActivity lead = teamPage(CarTeamLeadDetailActivity.class, id, name);
        AdapterView<?> grid = lead.findViewById(carteamdet_grid);
        // Cell 1 opens the contact picker.
        grid.performItemClick(null, 1, 1);
        int toasts = ShadowToast.shownToastCount(); // 选完回来时已在处理消息，提示可能已出现
        // This page starts the picker with extra "flag" set to 2.
        assertEquals(2, pickFriends(lead, "好友丙").getIntExtra("flag", 0));
        TestApp.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());
        assertEquals("好友丙", nick(grid, 1));
        // The invitation reached the friend's chat inbox on the backend.
        assertTrue(TestBackend.post("/v1/chat/fetch", "username", im(f), "password", f.get("imPassword").getAsString())
                .toString().contains("车队" + name + "邀请您加入"));
    }

    @Test
    public void captainRemovesMember() {
        JsonObject me = user("删队长");
        String name = unique("删人");
        String id = newTeam(me, name, user("被删"));
        login(me, 0, 1);
        CarTeamLeadDetailActivity lead = teamPage(CarTeamLeadDetailActivity.class, id, name);
        AdapterView<?> grid = lead.findViewById(carteamdet_grid);
        // A long press on cell 0 shows no dialog; one on cell 1 asks to remove that member.
        assertFalse(longPress(grid, 0));
        assertTrue(longPress(grid, 1));
        assertEquals("是否删除此队员？", ok());
        assertEquals("已移出车队", TestApp.waitToast());
        // The count falls to one both on the page and on the server.
        assertEquals("(1人)", text(lead, carteamdet_num));
        assertEquals(1, detail(me, id).getAsJsonObject("result").getAsJsonArray("memberVos").size());
    }

    @Test
    public void captainDissolvesTeam() {
        JsonObject me = user("散队长");
        String name = unique("解散");
        String id = newTeam(me, name, user("散队员"));
        login(me, 0, 1);
        CarTeamLeadDetailActivity lead = teamPage(CarTeamLeadDetailActivity.class, id, name);
        click(lead, carteamdet_del);
        assertEquals("确定解散车队？", ok());
        assertEquals("车队已解散", TestApp.waitToast());
        assertTrue(lead.isFinishing());
        // The local team is gone and the server answers "车队不存在" for its id.
        assertNull(new TeamUtils(lead).findTeamById(id));
        assertEquals("车队不存在", detail(me, id).get("result").getAsString());
    }

    @Test
    public void captainBlocksClearsAndSharesTeamChat() {
        JsonObject me = user("聊队长"), m = user("聊队员");
        String name = unique("聊天");
        String id = newTeam(me, name, m);
        login(me, 0, 1);
        // title_editshare is the captain page's share button; the member page passes title_share
        // instead.
        chatSettings(CarTeamLeadDetailActivity.class, title_editshare, me, m, id, name);
    }

    @Test
    public void memberLeavesTeam() {
        JsonObject cap = user("退队长"), me = user("退队员");
        String name = unique("退出");
        String id = newTeam(cap, name, me);
        login(me, 0, 1);
        CarTeamMemberDetailActivity page = teamPage(CarTeamMemberDetailActivity.class, id, name);
        assertEquals("退出车队", text(page, carteamdet_del));
        click(page, carteamdet_del);
        assertEquals("确定退出车队？", ok());
        assertEquals("已退出车队", TestApp.waitToast());
        assertTrue(page.isFinishing());
        assertNull(new TeamUtils(page).findTeamById(id));
        // Only the captain remains on the server.
        assertEquals(1, detail(cap, id).getAsJsonObject("result").getAsJsonArray("memberVos").size());
    }

    @Test
    public void memberBlocksClearsAndSharesTeamChat() {
        JsonObject cap = user("员队长"), me = user("员聊");
        String name = unique("队员聊");
        String id = newTeam(cap, name, me);
        login(me, 0, 1);
        chatSettings(CarTeamMemberDetailActivity.class, title_share, me, cap, id, name);
    }

    @Test
    public void teamPagesWhoseTeamDidNotLoadStayUsable() {
        login(user("空队页"), 0, 0);
        // A random id that no team has, so loading ends with the toast "车队不存在".
        String id = unique("无此车队");
        CarTeamLeadDetailActivity lead = open(CarTeamLeadDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarTeamLeadDetailActivity.class).putExtra("id", id));
        TestApp.waitFor(() -> "车队不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(lead, title_com);// 编辑，填好后保存
        type(lead, carteamdet_name, "夜骑队");
        type(lead, carteamdet_content, "介绍：夜骑");
        click(lead, title_com);
        click(lead, carteamdet_address);
        LocaEntity place = new LocaEntity();
        place.address = "北京市东城区";
        // The location page's result is delivered by hand as a LocaEntity with an address.
        shadowOf(lead).receiveResult(started(lead), Activity.RESULT_OK, new Intent().putExtra("entity", place));
        ((AdapterView<?>) lead.findViewById(carteamdet_grid)).performItemClick(null, 0, 0);// 加队员
        // The picker returns an empty member list.
        shadowOf(lead).receiveResult(started(lead), Activity.RESULT_OK,
                new Intent().putExtra("entity", new ArrayList<CarTeamMebEntity>()));
        // For a team that did not load, dissolving opens no dialog, while clearing the chat still
        // asks and succeeds.
        Dialog before = ShadowDialog.getLatestDialog();
        click(lead, carteamdet_del);
        assertSame(before, ShadowDialog.getLatestDialog());
        click(lead, carteamdet_clear);
        assertEquals("确定清空此车队的聊天记录吗？", ok());
        assertEquals("清除聊天记录成功！", TestApp.waitToast());

        CarTeamMemberDetailActivity member = open(CarTeamMemberDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarTeamMemberDetailActivity.class).putExtra("id", id));
        TestApp.waitFor(() -> "车队不存在".equals(ShadowToast.getTextOfLatestToast()));
        before = ShadowDialog.getLatestDialog();
        click(member, carteamdet_del);
        assertSame(before, ShadowDialog.getLatestDialog());
        click(member, carteamdet_clear);
        assertEquals("确定清空此车队的聊天记录吗？", ok());
        assertEquals("清除聊天记录成功！", TestApp.waitToast());
        // Neither page closed after these actions.
        assertFalse(lead.isFinishing() || member.isFinishing());
    }

    @Test
    public void contactsTeamListOpensPageByRole() {
        JsonObject me = user("两队人");
        String mine = unique("自建"), theirs = unique("加入");
        newTeam(me, mine);
        newTeam(user("别队长"), theirs, me);
        // Two teams: one created by this user, one joined as a member.
        login(me, 0, 2);
        ConstantsActivity contacts = open(ConstantsActivity.class, null);
        click(contacts, constants_team);
        ListView list = contacts.findViewById(constants_teamlist);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String label = ((TextView) row.findViewById(constant_team_item_name)).getText().toString();
            // Own teams are labelled with "（自建）" after the name.
            boolean own = label.equals(mine + "（自建）");
            assertTrue(label, own || label.equals(theirs));
            row.findViewById(constant_team_item_image).performClick();
            // An own team opens the captain page, the other team the member page.
            next(contacts, own ? CarTeamLeadDetailActivity.class : CarTeamMemberDetailActivity.class);
        }
    }

    /** 车队页的“接收车队消息”开关、清空聊天记录、分享（队长页、队员页） */
    private static <T extends Activity> void chatSettings(Class<T> c, int share, JsonObject me, JsonObject other,
            String id, String name) {
        T page = teamPage(c, id, name);
        TextView toggle = page.findViewById(carteamdet_toggle);
        // The toggle is checked once the page has loaded the setting.
        TestApp.waitFor(() -> ((Checkable) toggle).isChecked());
        // Each click flips blocking on the backend: first on, then off again.
        toggle.performClick();
        assertTrue(blocked(me, id));
        toggle.performClick();
        assertFalse(blocked(me, id));

        JsonObject msg = new JsonObject();
        msg.addProperty("to", id);
        msg.addProperty("chatType", "groupchat");
        msg.addProperty("type", "TXT");
        msg.addProperty("text", "出发了");
        // The other user sends a group message so there is a chat record to clear.
        TestBackend.post("/v1/chat/send", "username", im(other), "password", other.get("imPassword").getAsString(),
                "message", msg.toString());
        EMChatManager.getInstance().loadAllConversations();
        // Exactly one message in the local conversation before clearing.
        assertEquals(1, EMChatManager.getInstance().getConversation(id).getMsgCount());
        click(page, carteamdet_clear);
        assertEquals("确定清空此车队的聊天记录吗？", ok());
        // Runs the clearing on the main looper before reading the toast.
        idle();
        assertEquals("清除聊天记录成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, EMChatManager.getInstance().getConversation(id).getMsgCount());
        click(page, share);
        assertShared(page, name);
    }

    private static boolean blocked(JsonObject u, String id) {
        // Asks the backend's chat service whether user u blocks group id, logging in with that
        // user's chat credentials.
        return TestBackend.post("/v1/chat/group", "username", im(u), "password", u.get("imPassword").getAsString(),
                "groupId", id).getAsJsonObject("result").get("blocked").getAsBoolean();
    }

    private static void assertShared(Activity a, String name) {
        // Lets the share click's work run; the page must start a chooser wrapping a text intent
        // that names the team and ends with "/share/team".
        idle();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(name) && text.endsWith("/share/team"));
    }

    private static JsonObject user(String nick) {
        // All users made here are given the same coordinates.
        return TestApp.newUser(nick, 0, 1, 39.91, 116.40);
    }

    private static String tok(JsonObject u) {
        return u.get("token").getAsString();
    }

    private static String uid(JsonObject u) {
        return u.get("userId").getAsString();
    }

    private static String im(JsonObject u) {
        return u.get("imUsername").getAsString();
    }

    /** 服务器是整个 JVM 共用的：车队名加随机数 */
    private static String unique(String s) {
        // Suffix in 0 to 999,999,999, so "新队" may become "新队42".
        return s + RANDOM.nextInt(1_000_000_000);
    }

    private static void befriend(JsonObject a, JsonObject b) {
        // Friendship takes two calls: a applies under a's token, then b accepts under b's token.
        TestBackend.post("/v1/friends/apply", "sign", tok(a), "acceptUserId", uid(b));
        TestBackend.post("/v1/friends/accept", "sign", tok(b), "applyUserId", uid(a));
    }

    /** 在服务器上建队，返回车队 id */
    private static String newTeam(JsonObject captain, String name, JsonObject... members) {
        JsonObject j = new JsonObject();
        j.addProperty("name", name);
        // The intro "介绍" plus name is what teamPage tests later find as "介绍：介绍" plus name.
        j.addProperty("intro", "介绍" + name);
        JsonArray ids = new JsonArray();
        for (JsonObject m : members) ids.add(uid(m));
        j.add("originalMembers", ids);
        // The "result" field of the answer is the new team's id.
        return TestBackend.post("/v1/carTeam/save", "sign", tok(captain), "json", j.toString()).get("result").getAsString();
    }

    private static JsonObject detail(JsonObject u, String id) {
        return TestBackend.post("/v1/carTeamInfo/getCarTeamMember", "sign", tok(u), "carTeamId", id);
    }

    /** 像登录那样保存登录信息、取回好友和车队，等到本地库里有 friends 个好友、teams 个车队 */
    private static void login(JsonObject me, int friends, int teams) {
        TestApp.keepLogin(me);
        MyApplication app = MyApplication.getInstance();
        ShareDataTool.saveTeamShare(app, me.get("carTeamShareUrl").getAsString());
        FriendUtils fu = new FriendUtils(app);
        TeamUtils tu = new TeamUtils(app);
        // Both fetches run asynchronously; wait on the local database counts, then load them into
        // MyApplication.
        fu.getFridsFromURL();
        tu.getTeamsFromURL();
        TestApp.waitFor(() -> size(fu.getFridsFromDB()) == friends && size(tu.getTeamsFromDB()) == teams);
        app.setFriends();
        app.setTeams();
    }

    private static int size(List<?> l) {
        // A null list from the database counts as zero.
        return l == null ? 0 : l.size();
    }

    private static void idle() {
        // Runs everything queued on the main looper; with Robolectric's paused looper, posted work
        // otherwise stays pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // Without an intent, a plain one for c is used.
        return Robolectric.buildActivity(c, i == null ? new Intent(RuntimeEnvironment.getApplication(), c) : i)
                .setup().get();
    }

    /** 打开车队页并等到资料载入 */
    private static <T extends Activity> T teamPage(Class<T> c, String id, String name) {
        T a = open(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", id).putExtra("name", name));
        // Waits until the member count text is non-empty, which happens only once team data is
        // shown.
        TestApp.waitFor(() -> text(a, carteamdet_num).length() > 0);
        return a;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
        // Idles after typing so work posted by the text change, such as the hint search, runs
        // before the next step.
        idle();
    }

    /** 刚以 startActivityForResult 打开的界面的 Intent */
    private static Intent started(Activity a) {
        idle();
        // startActivityForResult is recorded in both of Robolectric's lists; popping the plain
        // entry keeps a later next from seeing this start, and the for-result entry supplies the
        // intent.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** 等到下一个打开的是 c 界面，返回其 Intent */
    private static Intent next(Activity a, Class<?> c) {
        TestApp.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** 被打开的界面已带结果关闭：把结果交回给打开它的界面 */
    private static void back(Activity caller, Intent request, Activity callee) {
        // The callee must already be finishing; its result code and intent are delivered to the
        // caller's onActivityResult, then the looper runs.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    /** 点图标，在选图框里选拍照或相册，再裁剪；返回选图的 action */
    private static String photo(Activity a, int icon, int button) {
        click(a, icon);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Intent source = started(a);
        // The source returns a content URI; the page answers by starting a crop request.
        shadowOf(a).receiveResult(source, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = started(a);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 250x250 bitmap is returned as the crop output.
        Bitmap bmp = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
        return source.getAction();
    }

    /** 车队位置页：用当前位置 */
    private static void currentPlace(Activity caller, int row) {
        // Opens the team location page from the caller's row, presses current location and returns
        // that page's result to the caller.
        click(caller, row);
        Intent where = started(caller);
        TeamAddreMainActivity main = open(TeamAddreMainActivity.class, where);
        click(main, team_addre_current);
        back(caller, where, main);
    }

    /** 车队位置页 -> 搜索地址页：输入、点第一条提示、在地址框里选第一个 */
    private static void searchPlace(Activity caller, String keyword) {
        click(caller, carteamcre1_address);
        Intent where = started(caller);
        TeamAddreMainActivity main = open(TeamAddreMainActivity.class, where);
        click(main, team_addre_search);
        Intent find = started(main);
        CarTeamCreateAddreActivity s = open(CarTeamCreateAddreActivity.class, find);
        type(s, teamaddre_filter_text, keyword);
        ListView hints = s.findViewById(teamaddre_filter_list);
        // Typing the keyword yields three hints.
        assertEquals(3, hints.getAdapter().getCount());
        hints.performItemClick(null, 0, 0);
        idle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(address_dialog_list)).performItemClick(null, 0, 0);
        idle();
        // Results go back in the reverse order of opening: search page to location page, then
        // location page to caller.
        back(main, find, s);
        back(caller, where, main);
    }

    /** 选联系人页：勾选好友，点完成；返回打开它的 Intent */
    private static Intent pickFriends(Activity caller, String... nicks) {
        Intent pick = started(caller);
        AddTeamConstantActivity a = open(AddTeamConstantActivity.class, pick);
        ListView list = a.findViewById(addconstants_firdlist);
        for (String nick : nicks) {
            // Every row whose name matches is ticked through its row view.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (nick.equals(((TextView) row.findViewById(addconstant_item_name)).getText().toString())) {
                    row.findViewById(addconstant_item_row).performClick();
                }
            }
        }
        click(a, title_com);
        back(caller, pick, a);
        return pick;
    }

    private static String nick(AdapterView<?> grid, int pos) {
        return ((CarTeamMebEntity) grid.getAdapter().getItem(pos)).nickname;
    }

    /** 长按成员；返回是否弹出了确认框 */
    private static boolean longPress(AdapterView<?> grid, int pos) {
        Dialog before = ShadowDialog.getLatestDialog();
        // The listener is called directly with a null view; a new latest dialog means one was
        // shown.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, pos, pos);
        return ShadowDialog.getLatestDialog() != before;
    }

    /** 确认框：点确定，返回其提示 */
    private static String ok() {
        // Takes the latest dialog, reads its message, then presses OK.
        Dialog d = ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(custome_dialog_message)).getText().toString();
        d.findViewById(custome_dialog_ok).performClick();
        return message;
    }

    /** 查找车队页：在第一行的搜索框输入并点搜索 */
    private static void search(ListView list, String key) {
        // Row 0 is the search header; its view is made through the adapter and its search button
        // clicked.
        View head = list.getAdapter().getView(0, null, list);
        ((EditText) head.findViewById(scarteam_head_key)).setText(key);
        head.findViewById(scarteam_head_ser).performClick();
    }
}
