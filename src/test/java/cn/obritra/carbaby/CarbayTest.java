/*
 * Robolectric tests that drive the car-bay screens (feed, model page, comments, followed models,
 * text and photo posting) against a test backend, checking both the rendered rows and the
 * backend's stored state. The backend is started once for the whole class, so every test makes
 * fresh users and gives each post a unique suffix so that leftover data from other tests cannot
 * match. Helpers sign backend calls with a user's token, and TestApp.keepLogin picks who is logged
 * in before an activity is built. Rows are rebuilt from the list adapter on every lookup, and
 * asynchronous results are awaited with TestApp.waitFor polling a condition.
 */
package cn.obritra.carbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obritra.carbaby.activity.CarBayDiscussActivity;
import cn.obritra.carbaby.activity.CarbayDetailActivity;
import cn.obritra.carbaby.activity.CarbayFansActivity;
import cn.obritra.carbaby.activity.CarbayPushImageActivity;
import cn.obritra.carbaby.activity.CarbayPushTextActivity;
import cn.obritra.carbaby.activity.MainActivity;
import cn.obritra.carbaby.activity.PhotoShowActivity;
import cn.obritra.carbaby.model.CarbayAllEntity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** 车宝：动态、模特主页、评论、我的宝贝、发布文字和图片，几个用户在后端替身上 */
@RunWith(RobolectricTestRunner.class)
public class CarbayTest {
    /**
     * Runs once before any test, so all tests share one backend and whatever data earlier tests
     * left in it.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Creates a new backend user. The returned object supplies at least "userId" and "token",
     * which id and call read.
     */
    private static JsonObject user(String nick) {
        return TestApp.newUser(nick, 1, 0, 39.91, 116.40);
    }

    private static String id(JsonObject u) {
        return u.get("userId").getAsString();
    }

    /**
     * Prepends "sign" and the user's token to the alternating key/value list. For example, call(u,
     * p, "userId", "42") posts sign, token, userId, 42, so kv must have an even length.
     */
    private static JsonObject call(JsonObject u, String path, String... kv) {
        String[] all = new String[kv.length + 2];
        all[0] = "sign";
        all[1] = u.get("token").getAsString();
        System.arraycopy(kv, 0, all, 2, kv.length);
        return TestBackend.post(path, all);
    }

    /** u 发一条文字动态，返回其内容（每次不同） */
    private static String say(JsonObject u, String text) {
        // The nanoTime suffix makes each content string distinct, so that row() can find this
        // exact post among older ones. Checking msg "200" stops the test at once if the backend
        // rejects the save.
        String content = text + System.nanoTime();
        assertEquals("200", call(u, "/v1/dynamic/save", "content", content).get("msg").getAsString());
        return content;
    }

    /**
     * Reads the model info of u as seen by me. The tests read its "attention", "description" and
     * "background" fields.
     */
    private static JsonObject model(JsonObject me, JsonObject u) {
        return call(me, "/v1/dynamic/findModelInfo", "userId", id(u)).getAsJsonObject("result");
    }

    /**
     * Takes element 0 of the first page as the newest post. This only works if u has at least one
     * post, because with no posts "result" comes back as an empty string rather than an array.
     */
    private static JsonObject newestPost(JsonObject u) {
        return call(u, "/v1/dynamic/findDynamicByUserId", "userId", id(u), "pageNo", "0")
                .getAsJsonArray("result").get(0).getAsJsonObject();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
    }

    /**
     * Records the current toast count so that toastSince can wait for a later toast.
     */
    private static int toasts() {
        return ShadowToast.shownToastCount();
    }

    /** 等到 toasts() 记下的数目之后出现新的 Toast，返回最后一个 */
    private static String toastSince(int n) {
        // Waits on the count rather than on the text, so that an earlier toast with the same text
        // cannot satisfy the wait.
        TestApp.waitFor(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Presses OK on the most recent dialog, so it must be called right after the action that
     * opened the confirmation dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.custome_dialog_ok).performClick();
    }

    /** 车宝标签的动态列表 */
    private static ListView feed(MainActivity main) {
        ((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.main_tab_carbay);
        // Switching to the tab is followed by a wait until the list view exists, because it is not
        // found right after check().
        TestApp.waitFor(() -> main.findViewById(R.id.carbay_main_list) != null);
        return (ListView) main.findViewById(R.id.carbay_main_list);
    }

    /** 列表里显示 content 那条动态的行（没有时为 null） */
    private static View row(ListView lv, String content) {
        // Walks the whole adapter, header and footer rows included. The instanceof test skips
        // every item that is not a post. A new view is built on each call, so waits call row()
        // again instead of reusing a view built before the change.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            if (o instanceof CarbayAllEntity && content.equals(((CarbayAllEntity) o).content)) {
                return lv.getAdapter().getView(i, null, lv);
            }
        }
        // A null result is how deletion is asserted.
        return null;
    }

    private static View waitRow(ListView lv, String content) {
        // Polls until the row appears, then builds it once more for the caller.
        TestApp.waitFor(() -> row(lv, content) != null);
        return row(lv, content);
    }

    /** 去掉下拉头后的第 i 行 */
    private static View item(ListView lv, int i) {
        // Skips header rows, so item(lv, 0) is the first row the wrapped adapter supplies; on the
        // model page that is the profile header.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    private static int rows(ListView lv) {
        // Counts only the wrapped adapter's items, leaving out the list's header and footer views.
        // The list must be using a HeaderViewListAdapter for the cast to work.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup() drives the activity through its start-up lifecycle before it is returned.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> c) {
        // Takes the intent that `from` started, checks that it targets class c, and builds that
        // activity from it.
        Intent i = TestApp.nextStarted(from);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return open(c, i);
    }

    /** 打开 post 的评论界面，等评论列表取回 */
    private static CarBayDiscussActivity discuss(Intent open) {
        CarBayDiscussActivity a = open(CarBayDiscussActivity.class, open);
        // Loading is counted as finished once the progress view cardiscuss_pro is hidden.
        TestApp.waitFor(() -> a.findViewById(R.id.cardiscuss_pro).getVisibility() == View.GONE);
        return a;
    }

    /** 点“添加”格，在选图框里点 choice，把 data 作为结果交回；返回发出的 Intent */
    private static Intent pickPhoto(Activity push, GridView grid, int choice, Intent data) {
        // The last grid cell is the "add" cell, so its position is count - 1. The choice id
        // selects camera or album in the dialog that appears.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        TestApp.waitFor(() -> true);
        // Returns the pending for-result intent as RESULT_OK with data, which may be null as it is
        // for the camera. The intent is returned so that callers can check its action.
        Intent asked = shadowOf(push).getNextStartedActivityForResult().intent;
        shadowOf(push).receiveResult(asked, Activity.RESULT_OK, data);
        return asked;
    }

    private static File png(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes a 40x30 bitmap as PNG and creates missing parent folders first; PNG is
            // lossless, so the quality argument has no effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void feedTabFollowsPraisesSharesAndDeletesOwnPost() {
        JsonObject me = user("甲"), him = user("乙");
        // The other user's post and the logged-in user's own post are both created before the feed
        // loads.
        String his = say(him, "乙的动态"), mine = say(me, "甲的动态");
        TestApp.keepLogin(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = feed(main);

        View row = waitRow(lv, his);
        assertEquals("乙", text(row, R.id.carbay_item_name));
        // On someone else's post the follow button (reduce) is shown and the delete area (dellin)
        // is hidden.
        assertEquals(View.VISIBLE, shown(row, R.id.carbay_item_reduce));
        assertEquals(View.GONE, shown(row, R.id.carbay_item_dellin));
        // Praising shows up as the button text changing to "1" and as the backend's praiseAmount
        // becoming 1.
        click(row, R.id.carbay_item_ok);
        TestApp.waitFor(() -> "1".equals(text(row(lv, his), R.id.carbay_item_ok)));
        assertEquals(1, newestPost(him).get("praiseAmount").getAsInt());
        click(row, R.id.carbay_item_reduce);
        // After following, yiguanzhu replaces the follow button. In these tests "attention" reads
        // "0" while following and "1" after unfollowing.
        TestApp.waitFor(() -> shown(row(lv, his), R.id.carbay_item_yiguanzhu) == View.VISIBLE);
        assertEquals(View.GONE, shown(row(lv, his), R.id.carbay_item_reduce));
        assertEquals("0", model(me, him).get("attention").getAsString());

        // Sharing starts a chooser whose wrapped intent carries the post content in EXTRA_TEXT.
        click(row, R.id.carbay_item_share);
        TestApp.waitFor(() -> true);
        Intent share = TestApp.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(his));
        // The avatar opens the author's page by userId, and the comment button passes the whole
        // post as the "entity" extra.
        click(row, R.id.carbay_item_icon);
        assertEquals(id(him), TestApp.nextStarted(main).getStringExtra("userId"));
        click(row, R.id.carbay_item_commite);
        assertEquals(his, ((CarbayAllEntity) TestApp.nextStarted(main).getSerializableExtra("entity")).content);

        View own = waitRow(lv, mine);
        assertEquals(View.GONE, shown(own, R.id.carbay_item_reduce));
        // Once the only own post is deleted and confirmed, the backend returns an empty string
        // instead of a list.
        click(own, R.id.carbay_item_dellin);
        confirm();
        TestApp.waitFor(() -> row(lv, mine) == null);
        assertEquals("", call(me, "/v1/dynamic/findDynamicByUserId", "userId", id(me), "pageNo", "0")
                .get("result").getAsString());
    }

    @Test
    public void followingFeedShowsFollowedModelsOnlyAndLoadsTheNextPage() {
        JsonObject me = user("丙"), him = user("丁"), other = user("戊");
        String first = say(him, "丁的动态");
        // The followed user ends up with twelve posts: first, ten more, then last.
        for (int i = 0; i < 10; i++) say(him, "丁的动态");
        String last = say(him, "丁的动态"), elsewhere = say(other, "戊的动态");
        // Only this user is followed. The other user's post is awaited first, so the feed has
        // loaded before the follow tab is picked.
        call(me, "/v1/favorite/save", "modelUserId", id(him));
        TestApp.keepLogin(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = feed(main);
        waitRow(lv, elsewhere);

        main.findViewById(R.id.carbay_main_follow).performClick(); // 点选，如用户一样（check() 会多次回调）
        View top = waitRow(lv, last);
        // The first page holds 10 of the 12 posts with the newest on top, and the unfollowed
        // user's post is absent.
        assertEquals(10, rows(lv));
        assertNull(row(lv, elsewhere));
        // Posts by a followed model show no follow button.
        assertEquals(View.GONE, shown(top, R.id.carbay_item_reduce));
        // 列表尾“加载更多”
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        // The footer click loads the second page, which contains the oldest post and brings the
        // total to 12.
        waitRow(lv, first);
        assertEquals(12, rows(lv));
    }

    @Test
    public void modelPageShowsHeaderAndPostsAndFollowsAndUnfollows() {
        JsonObject me = user("己"), him = user("庚");
        // The other user follows the viewer, so his page reads "1关注" (one followed) and "0粉丝" (no
        // fans) before the viewer follows him.
        call(him, "/v1/dynamic/updateDescription", "description", "爱车也爱生活");
        call(him, "/v1/favorite/save", "modelUserId", id(me));
        String his = say(him, "庚的动态");
        TestApp.keepLogin(me);
        CarbayDetailActivity page = open(CarbayDetailActivity.class,
                new Intent().putExtra("userId", id(him)));
        ListView lv = (ListView) page.findViewById(R.id.carbaydet_list);
        // The adapter may still be null while loading. Two rows means the profile header plus one
        // post.
        TestApp.waitFor(() -> lv.getAdapter() != null && rows(lv) == 2);

        View head = item(lv, 0);
        assertEquals("庚", text(head, R.id.carbay_detail_name));
        assertEquals("1关注", text(head, R.id.carbay_detail_fouce));
        assertEquals("0粉丝", text(head, R.id.carbay_detail_fans));
        assertEquals("爱车也爱生活", text(head, R.id.carbay_detail_intro));
        assertEquals(View.GONE, shown(head, R.id.carbay_detail_edit));
        // On another user's page the intro edit button is hidden and the background cannot be
        // long-clicked.
        assertFalse(head.findViewById(R.id.carbay_detail_imagebg).isLongClickable());
        assertEquals(his, text(item(lv, 1), R.id.carbay_detail_item_text));

        assertEquals("加关注", text(head, R.id.carbay_detail_addfocus));
        // Following switches the label to "取消关注" (unfollow) and raises the fan count to 1.
        // Unfollowing reverses both, and the header is rebuilt with item() after each change.
        click(head, R.id.carbay_detail_addfocus);
        TestApp.waitFor(() -> "取消关注".equals(text(item(lv, 0), R.id.carbay_detail_addfocus)));
        assertEquals("1粉丝", text(item(lv, 0), R.id.carbay_detail_fans));
        click(item(lv, 0), R.id.carbay_detail_addfocus);
        TestApp.waitFor(() -> "加关注".equals(text(item(lv, 0), R.id.carbay_detail_addfocus)));
        assertEquals("0粉丝", text(item(lv, 0), R.id.carbay_detail_fans));
        assertEquals("1", model(me, him).get("attention").getAsString());
    }

    @Test
    public void ownModelPageEditsIntroAndChangesBackground() {
        JsonObject me = user("辛");
        TestApp.keepLogin(me);
        CarbayDetailActivity page = open(CarbayDetailActivity.class, new Intent().putExtra("userId", id(me)));
        ListView lv = (ListView) page.findViewById(R.id.carbaydet_list);
        // A user with no posts gets a single row, which is the header, and no follow button on
        // their own page.
        TestApp.waitFor(() -> lv.getAdapter() != null && rows(lv) == 1);
        View head = item(lv, 0);
        assertEquals(View.GONE, shown(head, R.id.carbay_detail_addfocus));

        // The edit dialog's view is an EditText, and its positive button saves the text both on
        // screen and in the backend.
        click(head, R.id.carbay_detail_edit);
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("周末自驾");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> "周末自驾".equals(text(item(lv, 0), R.id.carbay_detail_intro)));
        assertEquals("周末自驾", model(me, me).get("description").getAsString());

        // Changing the background goes long-click, confirm, album, ACTION_PICK, then a crop whose
        // data is the picked URI. The crop result carries the bitmap in the "data" extra, and
        // after upload the backend stores an http URL.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        item(lv, 0).findViewById(R.id.carbay_detail_imagebg).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.change_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_album).performClick();
        TestApp.waitFor(() -> true);
        IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(48, 22, Bitmap.Config.ARGB_8888));
        int t = toasts();
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        assertEquals("背景已更换", toastSince(t));
        assertTrue(model(me, me).get("background").getAsString().startsWith("http://"));

        // 没有存储卡时不上传
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The same crop result with storage removed is refused. The toast is read without waiting,
        // so it must appear within this call.
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        assertEquals("无SD卡,无法上传图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsOwnerRepliesAndBothAreDeleted() {
        JsonObject owner = user("壬"), fan = user("癸"), other = user("子");
        say(owner, "壬的动态");
        // The post is rebuilt from backend JSON so that it can be passed as the serializable
        // "entity" extra.
        CarbayAllEntity post = new Gson().fromJson(newestPost(owner), CarbayAllEntity.class);
        Intent open = new Intent().putExtra("entity", post);

        TestApp.keepLogin(fan);
        CarBayDiscussActivity fanScreen = discuss(open);
        EditText input = (EditText) fanScreen.findViewById(R.id.et_sendmessage);
        // Sending empty text shows a prompt instead of posting.
        fanScreen.findViewById(R.id.et_send).performClick();
        assertEquals("请输入评论的内容", ShadowToast.getTextOfLatestToast());
        input.setText("好车！");
        fanScreen.findViewById(R.id.et_send).performClick();
        assertEquals("操作成功", TestApp.waitToast());
        ListView fanList = (ListView) fanScreen.findViewById(R.id.cardiscuss_list);
        assertEquals(1, fanList.getAdapter().getCount());
        assertEquals("好车！", text(fanList.getAdapter().getView(0, null, fanList), R.id.cardiscuss_item_scontent));
        // A successful send adds the comment and clears the input field.
        assertEquals("", input.getText().toString());

        // 别人看得到评论，但不能删，也不能回复
        TestApp.keepLogin(other);
        ListView otherList = (ListView) discuss(open).findViewById(R.id.cardiscuss_list);
        assertEquals(1, otherList.getAdapter().getCount());
        View seen = otherList.getAdapter().getView(0, null, otherList);
        assertEquals(View.GONE, shown(seen, R.id.cardiscuss_item_del));
        // A user who is neither the commenter nor the post owner sees no delete button, and the
        // reply button stays INVISIBLE.
        assertEquals(View.INVISIBLE, shown(seen, R.id.cardiscuss_item_reply));

        TestApp.keepLogin(owner);
        CarBayDiscussActivity screen = discuss(open);
        ListView lv = (ListView) screen.findViewById(R.id.cardiscuss_list);
        // The reply bar discuss_linlin stays hidden until the owner taps reply on a comment.
        assertEquals(View.GONE, shown(screen.getWindow().getDecorView(), R.id.discuss_linlin));
        click(lv.getAdapter().getView(0, null, lv), R.id.cardiscuss_item_reply);
        TestApp.waitFor(() -> screen.findViewById(R.id.discuss_linlin).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.et_sendmessage)).setText("谢谢喜欢");
        screen.findViewById(R.id.et_send).performClick();
        assertEquals("操作成功", TestApp.waitToast());
        // The reply appears in the same row's baycontent, and reply becomes INVISIBLE once a
        // comment has a reply.
        View replied = lv.getAdapter().getView(0, null, lv);
        assertEquals("谢谢喜欢", text(replied, R.id.cardiscuss_item_baycontent));
        assertEquals(View.INVISIBLE, shown(replied, R.id.cardiscuss_item_reply));

        // redel removes only the reply: the comment row stays, its reply view goes GONE, and the
        // reply text disappears from the backend.
        click(replied, R.id.cardiscuss_item_redel);
        confirm();
        assertEquals("删除成功", TestApp.waitToast());
        assertEquals(View.GONE, shown(lv.getAdapter().getView(0, null, lv), R.id.cardiscuss_item_baycontent));
        assertFalse(call(owner, "/v1/comment/findComment", "dynamicId", post.id).toString().contains("谢谢喜欢"));
        // 选作回复对象的评论删掉后，再发的回复不落到别处
        click(lv.getAdapter().getView(0, null, lv), R.id.cardiscuss_item_reply);
        // The comment is chosen as the reply target and then deleted, leaving the list empty
        // before the reply text is sent.
        click(lv.getAdapter().getView(0, null, lv), R.id.cardiscuss_item_del);
        confirm();
        assertEquals("操作成功", TestApp.waitToast());
        assertEquals(0, lv.getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.et_sendmessage)).setText("谢谢");
        screen.findViewById(R.id.et_send).performClick();
        TestApp.waitFor(() -> true);
        // The backend returns an empty string when a post has no comments at all.
        assertEquals("", call(owner, "/v1/comment/findComment", "dynamicId", post.id).get("result").getAsString());
    }

    @Test
    public void followedModelsOpenFromTheMenu() {
        JsonObject me = user("丑"), a = user("寅"), b = user("卯");
        call(a, "/v1/dynamic/updateDescription", "description", "喜欢越野");
        // Following a first and then b, in that order, is the order in which the list is asserted.
        call(me, "/v1/favorite/save", "modelUserId", id(a));
        call(me, "/v1/favorite/save", "modelUserId", id(b));
        TestApp.keepLogin(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu item 4 opens the list of followed models.
        shadowOf(main).clickMenuItem(4);
        CarbayFansActivity fans = next(main, CarbayFansActivity.class);
        ListView lv = (ListView) fans.findViewById(R.id.carbay_fans_list);
        TestApp.waitFor(() -> lv.getAdapter().getCount() == 2);
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("寅", text(first, R.id.carbay_fans_item_name));
        assertEquals("喜欢越野", text(first, R.id.carbay_fans_item_desc));
        assertEquals("卯", text(lv.getAdapter().getView(1, null, lv), R.id.carbay_fans_item_name));

        // A fresh user who follows no one gets the empty-list toast instead of rows.
        TestApp.keepLogin(user("辰"));
        int t = toasts();
        open(CarbayFansActivity.class, new Intent());
        assertEquals("暂无关注的模特！", toastSince(t));
    }

    @Test
    public void textPostFromTheFeedShowsInTheFeed() {
        JsonObject me = user("巳");
        TestApp.keepLogin(me);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ListView lv = feed(c.get());
        ((View) lv.getParent().getParent()).findViewById(R.id.title_com).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pushsel_text).performClick();
        TestApp.waitFor(() -> true);
        CarbayPushTextActivity push = next(c.get(), CarbayPushTextActivity.class);
        push.findViewById(R.id.title_com).performClick();
        // Publishing with no text shows a prompt, and the screen stays open.
        assertEquals("请输入要发布的动态", ShadowToast.getTextOfLatestToast());
        String content = "今天洗车了" + System.nanoTime();
        ((EditText) push.findViewById(R.id.enitintro_text)).setText(content);
        push.findViewById(R.id.title_com).performClick();
        assertEquals("发布成功", TestApp.waitToast());
        assertTrue(push.isFinishing());

        // Pausing and resuming the main activity makes the feed show the new post. An own text
        // post shows the delete area and no photo grid.
        c.pause().resume();
        View row = waitRow(lv, content);
        assertEquals(View.VISIBLE, shown(row, R.id.carbay_item_dellin));
        assertEquals(View.GONE, shown(row, R.id.carbay_item_grid));
    }

    @Test
    public void photoPostFromTheFeedShowsInTheFeedAndOpensTheViewer() throws Exception {
        JsonObject me = user("午");
        TestApp.keepLogin(me);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ListView lv = feed(c.get());
        ((View) lv.getParent().getParent()).findViewById(R.id.title_com).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pushsel_photo).performClick();
        CarbayPushImageActivity push = next(c.get(), CarbayPushImageActivity.class);
        GridView grid = (GridView) push.findViewById(R.id.carbay_push_grid);
        push.findViewById(R.id.title_com).performClick();
        // Publishing with no text and no photos is refused.
        assertEquals("请输入文字或添加图片", ShadowToast.getTextOfLatestToast());

        // 没有存储卡时不收照片
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Uri picked = Uri.fromFile(png(new File(push.getCacheDir(), "picked.png")));
        pickPhoto(push, grid, R.id.photo_dialog_album, new Intent().setData(picked));
        assertEquals("未找到存储卡，无法存储照片！", ShadowToast.getTextOfLatestToast());
        // With storage removed the album pick is refused, so only the add cell remains.
        assertEquals(1, grid.getAdapter().getCount());
        // 拍照（照片在存储卡上的临时文件里），再从相册选：最多 9 张，满了没有“添加”格
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera result is read from temp_photo.jpg in external storage, so the file is
        // written beforehand and the camera returns null data.
        png(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg"));
        Intent camera = pickPhoto(push, grid, R.id.photo_dialog_camera, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // One camera shot plus eight album picks fills the grid with nine photos.
        for (int n = 1; n < 9; n++) {
            pickPhoto(push, grid, R.id.photo_dialog_album, new Intent().setData(picked));
        }
        assertEquals(9, grid.getAdapter().getCount());
        // Clicking cell 8 and confirming removes one photo. The count stays 9 because the add cell
        // comes back, and 8 photos are uploaded.
        grid.performItemClick(null, 8, 0);
        confirm();
        TestApp.waitFor(() -> true);
        assertEquals(9, grid.getAdapter().getCount());
        String content = "新车到了" + System.nanoTime();
        ((EditText) push.findViewById(R.id.carbay_push_text)).setText(content);
        push.findViewById(R.id.title_com).performClick();
        assertEquals("发布成功", TestApp.waitToast());
        assertTrue(push.isFinishing());
        assertEquals(8, newestPost(me).getAsJsonArray("modelPhotos").size());

        c.pause().resume();
        GridView photos = (GridView) waitRow(lv, content).findViewById(R.id.carbay_item_grid);
        assertEquals(8, photos.getAdapter().getCount());
        // The third photo, at index 2, opens the viewer at "3/8": its 1-based position out of the
        // total.
        photos.performItemClick(null, 2, 0);
        PhotoShowActivity show = next(c.get(), PhotoShowActivity.class);
        assertEquals("3/8", text(show.getWindow().getDecorView(), R.id.photo_show_num));
    }
}
