/*
 * Drives the "me" tab and its screens end to end under Robolectric, against a backend that
 * TestBackend starts once for the class. Each test first makes a fresh logged-in user through
 * me(), then opens activities with open(), acts on views by id, and checks toasts, started intents
 * and records read back through server(). Screens that return a result, such as the car and city
 * lists, run as separate activities, and pick() replays their result into the caller. The helpers
 * keep no fields of their own; they read Robolectric's global shadows, so toasts and the latest
 * dialog must be read right after the action that raised them.
 */
package cn.obritra.carbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obritra.carbaby.activity.AboutActivity;
import cn.obritra.carbaby.activity.CarListActivity;
import cn.obritra.carbaby.activity.CarServiceActivity;
import cn.obritra.carbaby.activity.CityListActivity;
import cn.obritra.carbaby.activity.LoginActivity;
import cn.obritra.carbaby.activity.MainActivity;
import cn.obritra.carbaby.activity.PersonDataActivity;
import cn.obritra.carbaby.activity.PersonIdeaActivity;
import cn.obritra.carbaby.activity.PersonMycarActivity;
import cn.obritra.carbaby.activity.PersonPhotoActivity;
import cn.obritra.carbaby.activity.PhotoShowActivity;
import cn.obritra.carbaby.activity.RegulaMycarActivity;
import cn.obritra.carbaby.activity.SettingActivity;
import cn.obritra.carbaby.dialog.ViolaDialog;
import cn.obritra.carbaby.model.CarEntity;
import cn.obritra.carbaby.model.CityEntity;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.ShareDataTool;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** “我的”：头部、个人资料、意见、车主认证、用车服务、相册、设置、违章推送 */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {

    /**
     * Runs once before any test, so every user made by me() and every server() lookup goes to the
     * same running backend.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Set again before every test, so each test starts with external storage reported as mounted
     * whatever an earlier test did.
     */
    @Before
    public void sdcard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** 新用户并像 LoginActivity 那样保存登录（含自己的邀请码） */
    private static JsonObject me(String nickname, int sex, int carOwner) {
        // The returned object is kept by the callers because later checks read its token,
        // invitation and age fields.
        JsonObject s = TestApp.newUser(nickname, sex, carOwner, 39.91, 116.40);
        TestApp.keepLogin(s);
        // Saving the user's own invitation code lets SettingActivity show it and lets the settings
        // test expect that code to be refused.
        ShareDataTool.saveInvitate(app(), s.get("invitation").getAsString());
        return s;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the activity through create, start and resume, so views are ready when this
     * returns; the intent is passed through so list screens see the caller's request.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static <T extends Activity> T open(Class<T> c) {
        // Uses a plain explicit intent for screens that need no extras.
        return open(c, new Intent(app(), c));
    }

    /**
     * Throws NullPointerException if the id is not in the activity's layout, which fails the test
     * at that step.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Used both for labels and for input fields, since EditText is a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, so only text-change listeners on the field
     * react.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Runs tasks posted to the paused main looper, such as UI updates after a tab switch or a
     * dialog button.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 执行动作，等到出现 Toast，返回其文字 */
    private static String toast(Runnable action) {
        // Clears earlier toasts first; otherwise a toast from a previous step would satisfy the
        // wait and its text would be returned.
        ShadowToast.reset();
        action.run();
        // Only the latest toast's text is returned, so if the action shows two toasts the first
        // one goes unchecked.
        TestApp.waitFor(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    /** 点击最近弹出的对话框里的控件 */
    private static void dialogClick(int id) {
        // Always targets the newest dialog, so it must be called before anything else opens
        // another one.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** 在视图高度的 part 处点一下（滚轮、字母条）；先把窗口按 480x800 排好 */
    private static void tap(View v, float part) {
        // Lays the whole window out at 480x800 so getHeight() is non-zero; without a layout the
        // computed y would be 0 and the tap would hit the top row.
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Example: on a view 300 pixels tall, part 0.9 gives y = 270, near the bottom edge.
        float y = v.getHeight() * part;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share one timestamp and position, so the view sees a tap at x 5, not a drag
        // or a long press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        idle();
    }

    /** 界面启动的下一个界面（的 Intent） */
    private static Intent next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started screen, or null once none are left.
        return shadowOf(a).getNextStartedActivity();
    }

    /** 在列表界面点第 pos 行，把它的结果交回 from */
    private static void pick(Activity from, Intent request, Activity list, int pos) {
        // The row is clicked with a null view and with position and id both equal to pos.
        ListView lv = list.findViewById(R.id.carlist_list);
        lv.performItemClick(null, pos, pos);
        // The list screen must finish itself on a click; the check fails the test before a missing
        // result could be passed on.
        assertTrue(list.isFinishing());
        // Stands in for the system delivering onActivityResult: the list's result code and intent
        // go to from under the original request.
        shadowOf(from).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** 等列表界面（车型、城市）加载完 */
    private static ListView listOf(Activity a) {
        ListView lv = a.findViewById(R.id.carlist_list);
        // The adapter is set only once loading ends, so a non-null adapter marks the list as
        // filled.
        TestApp.waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    private static JsonObject server(String path, JsonObject s) {
        // Calls the backend as this user by sending their token, so a check sees what the app
        // stored for that account.
        return TestBackend.post(path, "sign", s.get("token").getAsString());
    }

    private static int resOf(Drawable d) {
        // Robolectric records which resource id a drawable was inflated from, so a background or
        // image can be compared with an R.drawable id.
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void headerShowsOwnProfileAndOpensItsScreens() {
        // Sex 1 and carOwner 0: the header should use the women's background and hide the car
        // icon.
        JsonObject s = me("小美", 1, 0);
        MainActivity main = open(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.main_tab_person);
        idle();
        assertEquals("小美", text(main, R.id.person_name));
        TextView sex = main.findViewById(R.id.person_sex);
        assertEquals(s.get("age").getAsString(), sex.getText().toString());
        assertEquals(R.drawable.nearbay_women_bg, resOf(sex.getBackground()));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.person_car).getVisibility());

        int[] rows = { R.id.person_setting, R.id.person_idea, R.id.person_data, R.id.person_mycar,
                R.id.person_photo, R.id.person_about };
        Class<?>[] screens = { SettingActivity.class, PersonIdeaActivity.class, PersonDataActivity.class,
                PersonMycarActivity.class, PersonPhotoActivity.class, AboutActivity.class };
        // Each click's started intent is taken by next(), so every check sees only the screen that
        // row opened.
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
        }
        // 没车的用户不能提供用车服务
        assertEquals("您不是车主，若使用此功能，请修改您的身份", toast(() -> click(main, R.id.person_carservice)));
        // The refused service row must start nothing, so no intent is left in the queue.
        assertNull(next(main));
    }

    @Test
    public void profileEditedWithAvatarBirthdayAndCarShowsInHeader() {
        // Sex 0 and carOwner 0 at the start; later the profile edit turns this user into a car
        // owner.
        JsonObject s = me("小王", 0, 0);
        MainActivity main = open(MainActivity.class);
        RadioGroup tabs = main.findViewById(R.id.main_tabs);
        tabs.check(R.id.main_tab_person);
        idle();

        PersonDataActivity a = open(PersonDataActivity.class);
        // Profile fields fill after a load, so the test waits for the name before reading the
        // other fields.
        TestApp.waitFor(() -> "小王".equals(text(a, R.id.person_data_name)));
        assertEquals("1990-05-20", text(a, R.id.person_data_date));
        assertEquals(R.id.person_data_nocar, ((RadioGroup) a.findViewById(R.id.person_data_carrg)).getCheckedRadioButtonId());
        // Fields stay disabled until title_com is pressed; that press switches to edit mode and
        // relabels the button 保存.
        assertFalse(a.findViewById(R.id.person_data_name).isEnabled());
        click(a, R.id.title_com);
        assertEquals("保存", text(a, R.id.title_com));
        type(a, R.id.person_data_name, "老王");
        type(a, R.id.person_data_job, "司机");
        // Clicking the car option here is what makes the server later report carOwner 1.
        click(a, R.id.person_data_car);

        // 生日：年份滚轮往下两格
        click(a, R.id.person_data);
        View year = ShadowDialog.getLatestDialog().findViewById(R.id.date_dialog_year);
        // One tap at 0.9 of the year wheel's height moves it two rows down, so 1990-05-20 becomes
        // 1992-05-20.
        tap(year, 0.9f);
        dialogClick(R.id.date_dialog_ok);
        assertEquals("1992-05-20", text(a, R.id.person_data_date));

        // 头像：相册 → 裁剪
        click(a, R.id.person_data_image);
        dialogClick(R.id.photo_dialog_album);
        Intent album = next(a);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Replying to the album pick with a content Uri makes the screen ask for a crop next.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        Intent crop = next(a);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap face = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The crop result carries the cut bitmap in the "data" extra, which the screen takes as
        // the new avatar.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));

        // Saving sends the edits, and on success the button returns to 编辑.
        assertEquals("修改成功", toast(() -> click(a, R.id.title_com)));
        assertEquals("编辑", text(a, R.id.title_com));
        JsonObject p = server("/v1/user/findUserInfoById", s).getAsJsonObject("result");
        assertEquals("老王", p.get("nickname").getAsString());
        assertEquals("1992-05-20", p.get("birthday").getAsString());
        assertEquals("司机", p.get("job").getAsString());
        assertEquals(1, p.get("carOwner").getAsInt());
        // The avatar is stored on the server side and handed back as a URL starting with http.
        assertTrue(p.get("icon").getAsString().startsWith("http"));

        // 再次显示“我的”时头部是新的资料
        tabs.check(R.id.main_tab_near);
        tabs.check(R.id.main_tab_person);
        idle();
        assertEquals("老王", text(main, R.id.person_name));
        ImageView car = main.findViewById(R.id.person_car);
        assertEquals(View.VISIBLE, car.getVisibility());
        assertEquals(R.drawable.nearbay_item_hcar, resOf(car.getDrawable()));
        ImageView icon = main.findViewById(R.id.person_image);
        // The avatar arrives after an image load, so the test waits for a BitmapDrawable rather
        // than checking at once.
        TestApp.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void feedbackIsSentAndEmptyTextRefused() {
        me("反馈", 0, 0);
        PersonIdeaActivity a = open(PersonIdeaActivity.class);
        // Text made only of spaces counts as empty; the screen refuses it and stays open.
        type(a, R.id.person_idea_text, "   ");
        assertEquals("提交的反馈不能为空！", toast(() -> click(a, R.id.title_com)));
        assertFalse(a.isFinishing());
        type(a, R.id.person_idea_text, "希望加上夜间模式");
        assertEquals("感谢您的反馈！", toast(() -> click(a, R.id.title_com)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void carOwnerProofPickedFromListsAndSubmitted() {
        // carOwner 1 lets this user reach the proof form; the grid turning visible shows the first
        // load has ended.
        JsonObject s = me("车主", 0, 1);
        PersonMycarActivity a = open(PersonMycarActivity.class);
        TestApp.waitFor(() -> a.findViewById(R.id.mycar_gv).getVisibility() == View.VISIBLE);
        assertEquals("提交", text(a, R.id.title_com));
        // An empty form is refused first for the missing car model, before any other field is
        // checked.
        assertEquals("请选择车型！", toast(() -> click(a, R.id.title_com)));

        click(a, R.id.mycar_explain);
        // The explain row opens a ViolaDialog and it is showing at once.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ViolaDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // 车型：字母条点 F，列表跳到 F 的第一条
        click(a, R.id.mycar_carstyle_lin);
        Intent request = next(a);
        CarListActivity cars = open(CarListActivity.class, request);
        ListView lv = listOf(cars);
        View bar = cars.findViewById(R.id.carlist_sidrbar);
        // 5.5/27 of the bar's height is the middle of slot 5 if the bar has 27 equal slots; the
        // test expects that slot to be F, and the list to jump to F's first row.
        tap(bar, 5.5f / 27);
        int f = lv.getSelectedItemPosition();
        assertEquals("F", text(cars, R.id.carlist_dialog));
        assertEquals("丰田凯美瑞", ((CarEntity) lv.getItemAtPosition(f)).getName());
        pick(a, request, cars, f);
        assertEquals("丰田凯美瑞", text(a, R.id.mycar_carstyle_carname));

        click(a, R.id.mycar_number_shen);
        AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.carshen_dialog_grid);
        // The grid position is the index of 沪 in Constant.PROVINCES, which assumes the grid lists
        // provinces in that array's order.
        int hu = Arrays.asList(Constant.PROVINCES).indexOf("沪");
        grid.performItemClick(null, hu, hu);
        idle();
        assertEquals("沪", text(a, R.id.mycar_number_shen));
        // The plate is typed in lower case; the server check expects B88888, so it is upper-cased
        // before it is sent.
        type(a, R.id.mycar_number_no, "b88888");
        // The checks run in a fixed order, engine number then frame number, so each missing field
        // gives its own message in turn.
        assertEquals("请填写发动机号！", toast(() -> click(a, R.id.title_com)));
        type(a, R.id.mycar_enginecar, "E123456");
        assertEquals("请填写车架号！", toast(() -> click(a, R.id.title_com)));
        type(a, R.id.mycar_carframe, "F7654321");
        assertEquals("提交成功", toast(() -> click(a, R.id.title_com)));
        assertTrue(a.isFinishing());
        JsonObject p = server("/v1/carOwnerProver/selectCarOwnerProveByUserId", s).getAsJsonObject("result");
        assertEquals("丰田凯美瑞", p.get("carModelName").getAsString());
        assertEquals("沪", p.get("provinceCode").getAsString());
        assertEquals("B88888", p.get("carLiceneNum").getAsString());
        assertEquals("F7654321", p.get("carFrameNum").getAsString());

        // 再打开：已认证的信息锁定，“编辑”后可改
        PersonMycarActivity b = open(PersonMycarActivity.class);
        TestApp.waitFor(() -> "编辑".equals(text(b, R.id.title_com)));
        assertEquals("B88888", text(b, R.id.mycar_number_no));
        assertFalse(b.findViewById(R.id.mycar_number_no).isEnabled());
        click(b, R.id.title_com);
        assertEquals("提交", text(b, R.id.title_com));
        assertTrue(b.findViewById(R.id.mycar_number_no).isEnabled());
    }

    @Test
    public void carServicesLoadedEditedAndSaved() {
        JsonObject s = me("拼车", 0, 1);
        // Reset before opening, because the "no services" toast comes from the screen's own first
        // load.
        ShadowToast.reset();
        CarServiceActivity a = open(CarServiceActivity.class);
        TestApp.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("暂无用车服务，请添加！", ShadowToast.getTextOfLatestToast());
        assertEquals("保存", text(a, R.id.title_com));
        // Two services are checked; the start and end fields are needed for one of them, so the
        // form is refused while the end field is empty.
        click(a, R.id.carservice_pincb);
        click(a, R.id.carservice_zucb);
        type(a, R.id.carservice_qidian, "望京");
        assertEquals("请完善拼车信息!", toast(() -> click(a, R.id.title_com)));
        type(a, R.id.carservice_zhongdian, "国贸");
        assertEquals("保存成功", toast(() -> click(a, R.id.title_com)));
        assertEquals("编辑", text(a, R.id.title_com));
        assertFalse(a.findViewById(R.id.carservice_pincb).isEnabled());
        JsonArray svc = server("/v1/user/queryService", s).getAsJsonArray("result");
        // The two checked services come back as two records: the first holds the route end, the
        // second holds code "3".
        assertEquals(2, svc.size());
        assertEquals("国贸", svc.get(0).getAsJsonObject().get("end").getAsString());
        assertEquals("3", svc.get(1).getAsJsonObject().get("code").getAsString());

        // A new screen restores the saved boxes and route, and 编辑 unlocks the fields again.
        CarServiceActivity b = open(CarServiceActivity.class);
        TestApp.waitFor(() -> "望京".equals(text(b, R.id.carservice_qidian)));
        assertTrue(((CheckBox) b.findViewById(R.id.carservice_pincb)).isChecked());
        assertTrue(((CheckBox) b.findViewById(R.id.carservice_zucb)).isChecked());
        assertFalse(((CheckBox) b.findViewById(R.id.carservice_daicb)).isChecked());
        click(b, R.id.title_com);
        assertTrue(b.findViewById(R.id.carservice_qidian).isEnabled());
    }

    @Test
    public void photoTakenCroppedUploadedAndListed() {
        JsonObject s = me("相册", 0, 0);
        PersonPhotoActivity a = open(PersonPhotoActivity.class);
        AdapterView<?> grid = a.findViewById(R.id.person_photo_grid);
        // Before any upload the grid holds one cell; after one upload it holds two while the
        // server lists one photo, so one cell is not a photo.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        dialogClick(R.id.photo_dialog_camera);
        Intent camera = next(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent must name an output Uri, so the camera reply can be an empty intent.
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = next(a);
        Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // Delivering the crop result is what starts the upload, so the toast is awaited around
        // that call.
        assertEquals("上传成功", toast(() -> shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", photo))));
        TestApp.waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(1, server("/v1/photo/findPhoto", s).getAsJsonArray("result").size());

        PersonPhotoActivity b = open(PersonPhotoActivity.class);
        AdapterView<?> grid2 = b.findViewById(R.id.person_photo_grid);
        TestApp.waitFor(() -> grid2.getAdapter().getCount() == 2);
        // On a reopened screen, position 0 is a photo and opens PhotoShowActivity.
        grid2.performItemClick(null, 0, 0);
        assertEquals(PhotoShowActivity.class.getName(), next(b).getComponent().getClassName());
    }

    @Test
    public void settingsKeepNoticesHoursAndTakeOthersInvitation() {
        JsonObject s = me("设置", 0, 0);
        // The inviter is created without keepLogin, so the stored login stays with this test's
        // user.
        String other = TestApp.newUser("邀请人", 1, 0, 39.9, 116.4).get("invitation").getAsString();
        SettingActivity a = open(SettingActivity.class);
        String mine = s.get("invitation").getAsString();
        assertEquals("我的邀请码：" + mine, text(a, R.id.setting_mycode));

        click(a, R.id.setting_vibrate);
        assertFalse(ShareDataTool.getVibrate(app()));
        // Turning new-message alerts off also disables the sound option that depends on it.
        click(a, R.id.setting_newmes);
        assertFalse(ShareDataTool.getNewMes(app()));
        assertFalse(a.findViewById(R.id.setting_voice).isEnabled());

        // 免打扰：开始 0 → 4，结束 0 → 2（跨到次日）
        click(a, R.id.setting_time);
        View start = ShadowDialog.getLatestDialog().findViewById(R.id.ptime_dialog_start);
        View stop = ShadowDialog.getLatestDialog().findViewById(R.id.ptime_dialog_stop);
        // Each tap at 0.9 moves a wheel two rows: two taps take the start from 0 to 4, and one
        // takes the stop from 0 to 2.
        tap(start, 0.9f);
        tap(start, 0.9f);
        tap(stop, 0.9f);
        dialogClick(R.id.ptime_dialog_ok);
        assertEquals(4, ShareDataTool.getStart(app()));
        assertEquals(2, ShareDataTool.getStop(app()));
        // A stop hour earlier than the start hour is shown as falling on the next day.
        assertEquals("免打扰时段：每日 4:00-次日2:00", text(a, R.id.setting_time));
        // A fresh SettingActivity reads the same stored values, which shows they were saved and
        // not only shown.
        SettingActivity again = open(SettingActivity.class);
        assertFalse(((CheckBox) again.findViewById(R.id.setting_newmes)).isChecked());
        assertEquals("免打扰时段：每日 4:00-次日2:00", text(again, R.id.setting_time));

        // 邀请码：4 位；自己的不行，别人的可以
        String[][] tries = { { "abc", "输入的邀请码账号格式有误" }, { mine, "不能填写自己的邀请码" },
                { other, "邀请码填写成功" } };
        // Each try reopens the dialog; the valid code comes last, so the refusals are checked
        // before an invitation is accepted.
        for (String[] t : tries) {
            click(a, R.id.setting_invitate);
            Dialog d = ShadowDialog.getLatestDialog();
            ((TextView) d.findViewById(R.id.invitate_dialog_name)).setText(t[0]);
            assertEquals(t[1], toast(() -> d.findViewById(R.id.invitate_dialog_ok).performClick()));
        }

        click(a, R.id.setting_about);
        Intent about = next(a);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The About screen is opened with the intent Settings started.
        assertEquals("版本 1.0", text(open(AboutActivity.class, about), R.id.about_version));
    }

    @Test
    public void logoutGoesBackToLoginScreen() {
        me("退出", 0, 0);
        SettingActivity a = open(SettingActivity.class);
        click(a, R.id.setting_logout);
        // Logout asks for confirmation; only the dialog's OK starts the login screen.
        dialogClick(R.id.custome_dialog_ok);
        Intent login = next(a);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout empties the stored token and drops the saved user info.
        assertEquals("", ShareDataTool.getToken(app()));
        assertNull(ShareDataTool.getInfoClass(app()));
        LoginActivity l = open(LoginActivity.class, login);
        assertTrue(TestApp.texts(l.getWindow().getDecorView()).contains("登录"));
    }

    @Test
    public void violationPushTakesCarProvinceAndCity() {
        // The violation push form needs a car model, a city, a province and a plate.
        JsonObject s = me("违章", 0, 1);
        RegulaMycarActivity a = open(RegulaMycarActivity.class);
        assertEquals("请选择车型！", toast(() -> click(a, R.id.title_com)));

        click(a, R.id.mycar_carstyle_lin);
        Intent toCars = next(a);
        CarListActivity cars = open(CarListActivity.class, toCars);
        listOf(cars);
        // Row 0 of the car list is expected to be 奥迪A4L.
        pick(a, toCars, cars, 0);
        assertEquals("奥迪A4L", text(a, R.id.mycar_carstyle_carname));

        click(a, R.id.mycar_city_lin);
        Intent toCities = next(a);
        assertEquals(CityListActivity.class.getName(), toCities.getComponent().getClassName());
        CityListActivity cities = open(CityListActivity.class, toCities);
        ListView lv = listOf(cities);
        int sh = 0;
        while (!"上海".equals(((CityEntity) lv.getItemAtPosition(sh)).cityName)) sh++;
        pick(a, toCities, cities, sh);
        assertEquals("上海", text(a, R.id.mycar_city_carname));

        click(a, R.id.mycar_number_shen);
        AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.carshen_dialog_grid);
        int hu = Arrays.asList(Constant.PROVINCES).indexOf("沪");
        grid.performItemClick(null, hu, hu);
        idle();
        // With a province chosen but no plate number, the form is refused.
        assertEquals("请填写车牌信息！", toast(() -> click(a, R.id.title_com)));
        type(a, R.id.mycar_number_no, "B88888");
        assertEquals("提交成功", toast(() -> click(a, R.id.title_com)));
        assertTrue(a.isFinishing());
        // The push data is read from the same endpoint as the car owner proof, so both forms end
        // in the same server record.
        JsonObject p = server("/v1/carOwnerProver/selectCarOwnerProveByUserId", s).getAsJsonObject("result");
        assertEquals("奥迪A4L", p.get("carModelName").getAsString());
        assertEquals("沪", p.get("provinceCode").getAsString());
        assertEquals("B88888", p.get("carLiceneNum").getAsString());
    }
}
