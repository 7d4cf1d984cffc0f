/*
 * Robolectric tests of the account flows, run against TestBackend, which is started once for the
 * class. Activities are driven by view id: launch resolves and starts the launcher activity from
 * the manifest, next waits for the screen the current one starts and builds it from that intent,
 * logIn fills and submits the login form, and fillProfile completes the third registration page
 * including avatar crop and birthday. Results are checked in three places: toasts and started
 * screens, the server's answers read back with the saved token, and local state in ShareDataTool,
 * MyApplication and the chat SDK. Users are created fresh with TestApp.newUser, so tests do not
 * depend on one another's accounts.
 */
package cn.obritra.carbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obritra.carbaby.activity.LoginActivity;
import cn.obritra.carbaby.activity.MainActivity;
import cn.obritra.carbaby.activity.fragment.NearBayFragment;
import cn.obritra.carbaby.activity.ProtocolActivity;
import cn.obritra.carbaby.activity.RegisterActivity1;
import cn.obritra.carbaby.activity.RegisterActivity2;
import cn.obritra.carbaby.activity.RegisterActivity3;
import cn.obritra.carbaby.activity.ResetPwdActivity;
import cn.obritra.carbaby.easemob.chat.DemoHXSDKHelper;
import cn.obritra.carbaby.model.FriendDB;
import cn.obritra.carbaby.model.TeamDB;
import cn.obritra.carbaby.utils.BPUtil;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.MyApplication;
import cn.obritra.carbaby.utils.ShareDataTool;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 账号：启动、登录、注册、找回密码、登录过期、输入错误 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /** TestApp.newUser 的密码 */
    private static final String PWD = "123456";
    /**
     * Conversation id whose last text message lastText reads to tell whether the notice was
     * delivered at login; the two login tests expect it present or absent.
     */
    private static final String VIOLATION = "82621215120102";

    @BeforeClass
    public static void backend() {
        // Runs once before this class's tests; every helper below that calls post needs it
        // running.
        TestBackend.start();
    }

    private static Activity launch() throws Exception {
        // The launcher entry is resolved through the package manager, so the class that starts is
        // the one the manifest names, not one chosen in the test.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
        // setup() drives the activity through create, start and resume, so it is visible and its
        // first requests are already sent.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** 等 a 启动下一个界面，检查是 c 并把它打开 */
    private static <T extends Activity> T next(Activity a, Class<T> c) {
        // Screens start the next one after a server answer arrives, so wait until a start is
        // queued. getNextStartedActivity also removes it, so a later next sees only newer starts.
        TestApp.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Building from the very intent that was started carries its extras into the new activity.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static LoginActivity logIn(String phone, String pwd) throws Exception {
        LoginActivity a = (LoginActivity) launch();
        type(a, R.id.login_name, phone);
        type(a, R.id.login_pwd, pwd);
        click(a, R.id.login_log);
        return a;
    }

    /** 完善资料页：相册选头像并裁剪、昵称、用日期框选生日 */
    private static void fillProfile(RegisterActivity3 r, String nickname) {
        // External storage is reported mounted before the avatar dialog is used; the album choice
        // must then produce ACTION_PICK.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(r, R.id.register3_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_album).performClick();
        TestApp.waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
        Intent pick = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result has to be delivered first: the crop request read on the next line is
        // only started in reaction to it.
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(r).getNextStartedActivity();
        // The crop result carries an 8x8 bitmap under "data", standing for the cropped avatar that
        // the submit later uploads.
        shadowOf(r).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        type(r, R.id.register3_name, nickname);
        click(r, R.id.register3_birth);
        ShadowDialog.getLatestDialog().findViewById(R.id.date_dialog_ok).performClick();
        // The birthday text is filled in by the date dialog's OK handler, so wait until it is
        // non-empty instead of reading it at once.
        TestApp.waitFor(() -> ((TextView) r.findViewById(R.id.register3_birth)).getText().length() > 0);
    }

    private static JsonObject server(String path, String token) {
        // Authenticated call: the token travels as the "sign" parameter, as in the other post
        // calls in this class.
        return TestBackend.post(path, "sign", token);
    }

    /** 接口参数 info：手机号和密码 PWD 的 MD5 */
    private static String account(String phone) {
        JsonObject o = new JsonObject();
        o.addProperty("username", phone);
        o.addProperty("password", "e14fcd72fc01736928c70c08a0328de5");
        // The returned string is what the register and login posts pass as "info".
        return TestApp.info(o);
    }

    private static String lastText(String conversation) {
        EMConversation c = EMChatManager.getInstance().getConversation(conversation);
        // An empty conversation gives null, so a test can assert that no notice arrived; the last
        // message is read as a text message.
        return c.getMsgCount() == 0 ? null : ((TextMessageBody) c.getLastMessage().getBody()).getMessage();
    }

    @Test
    public void startGoesOnToMainScreenOnlyWithKeptLogin() throws Exception {
        Activity a = launch();
        assertTrue(TestApp.texts(a.getWindow().getDecorView()).contains("登录"));
        assertFalse(a.isFinishing());

        // keepLogin stores this user's session, so the next launch skips the form.
        TestApp.keepLogin(TestApp.newUser("启动", 0, 1, 39.9, 116.4));
        Activity b = launch();
        Intent next = TestApp.nextStarted(b);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("no empty login screen under the main screen", b.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RadioGroup tabs = main.findViewById(R.id.main_tabs);
        // Four tabs, with NearBayFragment shown in the content area first.
        assertEquals(4, tabs.getChildCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof NearBayFragment);
        // After switching tabs, wait for the nickname given to newUser to appear anywhere on
        // screen.
        tabs.check(R.id.main_tab_person);
        TestApp.waitFor(() -> TestApp.texts(main.getWindow().getDecorView()).contains("启动"));
    }

    @Test
    public void logInKeepsSessionChatFriendsTeamsAndViolationNotice() throws Exception {
        JsonObject me = TestApp.newUser("登录者", 0, 1, 30.5, 120.5);
        JsonObject friend = TestApp.newUser("好友", 1, 0, 30.5, 120.5);
        // The friend applies and this user accepts, so the friendship exists before login and the
        // friend list fetched at login has exactly one entry.
        TestBackend.post("/v1/friends/apply", "sign", friend.get("token").getAsString(), "acceptUserId",
                me.get("userId").getAsString());
        TestBackend.post("/v1/friends/accept", "sign", me.get("token").getAsString(), "applyUserId",
                friend.get("userId").getAsString());
        // The team name is derived from this user's phone, so the check below matches only this
        // user's team.
        String team = "队" + me.get("phone").getAsString();
        TestBackend.post("/v1/carTeam/save", "sign", me.get("token").getAsString(), "json", "{\"name\":\"" + team + "\"}");

        LoginActivity a = logIn(me.get("phone").getAsString(), PWD);
        next(a, MainActivity.class);
        assertTrue(a.isFinishing());
        MyApplication app = MyApplication.getInstance();
        // The token saved by login is used to read the profile back from the server, showing what
        // login sent along.
        String token = ShareDataTool.getToken(app);
        JsonObject profile = server("/v1/user/findUserInfoById", token).getAsJsonObject("result");
        assertEquals("39.9087", profile.get("latitude").getAsString()); // 定位替身的位置随登录送到
        assertEquals("登录者", ShareDataTool.getInfoClass(app).nickname);
        // The chat id held by the helper must equal the backend's imUsername, which shows chat
        // login used this account.
        assertEquals(me.get("imUsername").getAsString(), DemoHXSDKHelper.getInstance().getHXId());
        // Friends and teams arrive asynchronously after login; wait until exactly one of each is
        // loaded and matches the records created above.
        TestApp.waitFor(() -> {
            List<FriendDB> f = app.getFriendDBs();
            List<TeamDB> t = app.getTeamDBs();
            return f != null && f.size() == 1 && friend.get("userId").getAsString().equals(f.get(0).friendsUserId)
                    && t != null && t.size() == 1 && team.equals(t.get(0).name);
        });
        assertEquals("违章推送", lastText(VIOLATION)); // isHaveViolation "0"
    }

    @Test
    public void logInRefusesWrongPasswordSendsUnfinishedToStep2AndSkipsNoticeForSetUpCar() throws Exception {
        // A wrong password shows "密码错误" with the progress view hidden; the second part covers an
        // account registered only on the server.
        JsonObject me = TestApp.newUser("车主", 0, 1, 30.5, 120.5);
        LoginActivity a = logIn(me.get("phone").getAsString(), "654321");
        assertEquals("密码错误", TestApp.waitToast());
        assertEquals(View.GONE, a.findViewById(R.id.login_pro).getVisibility());

        String phone = TestApp.newPhone();
        // Registering through the server alone leaves the profile unfinished, so login must
        // continue to RegisterActivity2 instead of MainActivity.
        TestBackend.post("/v1/user/register", "info", account(phone));
        next(logIn(phone, PWD), RegisterActivity2.class);
        // The token saved by that login is accepted by the server: msg "200".
        assertEquals("200", server("/v1/user/findUserInfoById", ShareDataTool.getToken(a)).get("msg").getAsString());

        // Saving a car-owner record before logging in again; the null from lastText then shows no
        // notice conversation was created.
        TestBackend.post("/v1/carOwnerProver/saveCarOwnerProver", "sign", me.get("token").getAsString(),
                "carOwnerProverReVoStr", "{\"carModelName\":\"奥迪A4\",\"provinceCode\":\"京\",\"carLiceneNum\":\"A12345\"}");
        next(logIn(me.get("phone").getAsString(), PWD), MainActivity.class);
        assertNull(lastText(VIOLATION)); // isHaveViolation "1"
    }

    @Test
    public void registerFromLauncherToMainScreen() throws Exception {
        Activity login = launch();
        click(login, R.id.login_reg);
        RegisterActivity1 r1 = next(login, RegisterActivity1.class);
        // resetpwd_p opens the protocol page; only the start is checked, and r1 stays in use
        // afterwards.
        click(r1, R.id.resetpwd_p);
        next(r1, ProtocolActivity.class);

        String phone = TestApp.newPhone();
        type(r1, R.id.resetpwd_name, phone);
        TextView send = r1.findViewById(R.id.resetpwd_yambtn);
        // Enabled for a valid number; inputMistakesAreRefused shows a 10-digit number leaves it
        // disabled.
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals("验证码已发送", TestApp.waitToast());
        // After sending, the button text turns into a countdown ending in "秒后获取".
        assertTrue(send.getText().toString().endsWith("秒后获取"));
        type(r1, R.id.resetpwd_yzm, BPUtil.getCode()); // 用户读到的短信
        type(r1, R.id.resetpwd_pwd, PWD);
        click(r1, R.id.title_com);
        RegisterActivity2 r2 = next(r1, RegisterActivity2.class);
        // After step one the account already exists on the server, which answers "206" to a direct
        // login.
        assertEquals("206", TestBackend.post("/v1/user/login", "info", account(phone)).get("msg").getAsString());

        ((RadioGroup) r2.findViewById(R.id.register2_rg)).check(R.id.register2_car);
        // The car-owner option chosen above is checked later as carOwner 1 on the server.
        click(r2, R.id.title_com);
        RegisterActivity3 r3 = next(r2, RegisterActivity3.class);
        fillProfile(r3, "新人");
        ((RadioGroup) r3.findViewById(R.id.register3_rg)).check(R.id.register3_sex_women);
        // These clicks and the two place fields produce the two service entries checked through
        // queryService below, codes "0" with start and end and "1" alone.
        click(r3, R.id.register3_pin);
        type(r3, R.id.register3_qidian, "西单");
        type(r3, R.id.register3_zongdian, "国贸");
        click(r3, R.id.register3_shou);
        // Submitting step three uploads the avatar, saves the profile and logs into chat before
        // MainActivity starts.
        click(r3, R.id.title_com);
        next(r3, MainActivity.class);
        assertTrue(r3.isFinishing());

        // The token saved during registration reads back the profile; the women option is stored
        // as sex 1.
        String token = ShareDataTool.getToken(r3);
        JsonObject p = server("/v1/user/findUserInfoById", token).getAsJsonObject("result");
        assertEquals("新人", p.get("nickname").getAsString());
        assertEquals(1, p.get("sex").getAsInt());
        assertEquals(1, p.get("carOwner").getAsInt());
        // The cropped avatar was uploaded: its URL points under /files/.
        assertTrue(p.get("icon").getAsString().contains("/files/"));
        assertEquals("[{\"code\":\"0\",\"start\":\"西单\",\"end\":\"国贸\"},{\"code\":\"1\"}]",
                server("/v1/user/queryService", token).get("result").toString());
        assertEquals("新人", ShareDataTool.getInfoClass(r3).nickname);
        assertTrue(DemoHXSDKHelper.getInstance().isLogined());
    }

    @Test
    public void resetPasswordBySmsCode() throws Exception {
        String phone = TestApp.newUser("忘记", 0, 0, 30.5, 120.5).get("phone").getAsString();
        Activity login = launch();
        click(login, R.id.login_forget);
        ResetPwdActivity r = next(login, ResetPwdActivity.class);
        type(r, R.id.resetpwd_name, phone);
        type(r, R.id.resetpwd_yzm, BPUtil.createCode()); // 注册页发出的验证码，本页没有发过
        click(r, R.id.title_com);
        // Read without waiting: the refusal is shown as soon as the button is clicked.
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        click(r, R.id.resetpwd_yambtn);
        assertEquals("验证码已发送", TestApp.waitToast());
        type(r, R.id.resetpwd_yzm, BPUtil.getCode());
        type(r, R.id.resetpwd_pwd, "654321");
        click(r, R.id.title_com);
        assertEquals("密码重置成功，请登录", TestApp.waitToast());
        assertTrue(r.isFinishing());

        // The old password now fails and the new one leads to MainActivity.
        logIn(phone, PWD);
        assertEquals("密码错误", TestApp.waitToast());
        next(logIn(phone, "654321"), MainActivity.class);
    }

    @Test
    public void answer201SendsBackToLogin() {
        MyApplication app = MyApplication.getInstance();
        // Saves "过期" as the session token; the test expects the server to answer 201 when the
        // profile is submitted with it.
        ShareDataTool.SaveInfo(app, "过期", "", "", 0);
        RegisterActivity3 r = Robolectric.buildActivity(RegisterActivity3.class).setup().get();
        fillProfile(r, "过期");
        click(r, R.id.title_com);
        assertEquals("登录已过期，请重新登录", TestApp.waitToast());
        // After the toast, LoginActivity is started with CLEAR_TASK, so the registration screens
        // are removed from the task rather than left under the login form.
        Intent i = TestApp.nextStarted(r);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The stored token is reset to an empty string.
        assertEquals("", ShareDataTool.getToken(app));
    }

    @Test
    public void inputMistakesAreRefused() throws Exception {
        LoginActivity a = (LoginActivity) launch();
        // Each row holds phone, password and the expected toast, in the order of the checks: empty
        // phone, 10-digit phone, empty password, 5-character password.
        String[][] cases = { { "", PWD, "手机号不能为空！" }, { "1380013800", PWD, "输入的手机号格式错误！" },
                { "13800138000", "", "密码不能为空！" }, { "13800138000", "12345", "密码不能少于6位！" } };
        for (String[] c : cases) {
            type(a, R.id.login_name, c[0]);
            type(a, R.id.login_pwd, c[1]);
            click(a, R.id.login_log);
            TestApp.waitFor(() -> true);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, a.findViewById(R.id.login_pro).getVisibility()); // 没有发请求
        }

        click(a, R.id.login_reg);
        RegisterActivity1 r = next(a, RegisterActivity1.class);
        type(r, R.id.resetpwd_name, "1380013800");
        // A 10-digit number keeps the send button disabled.
        assertFalse(r.findViewById(R.id.resetpwd_yambtn).isEnabled());
        // 已注册的号码发送失败后，再输入验证码
        type(r, R.id.resetpwd_name, TestApp.newUser("已注册", 0, 0, 30.5, 120.5).get("phone").getAsString());
        click(r, R.id.resetpwd_yambtn);
        assertEquals("该手机号已注册", TestApp.waitToast());
        type(r, R.id.resetpwd_yzm, BPUtil.getCode());
        type(r, R.id.resetpwd_pwd, PWD);
        click(r, R.id.title_com);
        // The code from BPUtil.getCode is refused because sending failed for this registered
        // number.
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

        type(r, R.id.resetpwd_name, TestApp.newPhone());
        click(r, R.id.resetpwd_yambtn);
        assertEquals("验证码已发送", TestApp.waitToast());
        // A non-numeric code is refused; the valid code is then accepted and the password length
        // rule reports instead.
        type(r, R.id.resetpwd_yzm, "abcd");
        click(r, R.id.title_com);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        type(r, R.id.resetpwd_yzm, BPUtil.getCode());
        type(r, R.id.resetpwd_pwd, "12345");
        click(r, R.id.title_com);
        assertEquals("密码不能少于6位！", ShadowToast.getTextOfLatestToast());
        // None of the refusals started a new screen.
        assertNull(shadowOf(r).peekNextStartedActivity());
    }

    @Test
    public void failedChatLoginHidesProgress() throws Exception {
        JsonObject me = TestApp.newUser("聊天", 0, 0, 30.5, 120.5);
        // A second account registered only on the server; its token is later handed to
        // RegisterActivity3.
        String token = TestBackend.post("/v1/user/register", "info", account(TestApp.newPhone()))
                .getAsJsonObject("result").get("token").getAsString();
        String root = Constant.ROOT_PATH; // 应用的服务器地址已定
        System.setProperty("carbaby.server", root + "/off"); // 聊天替身找不到聊天服务
        // The finally block puts ROOT_PATH back, so later tests in the same JVM are not left
        // pointing at the "/off" address.
        try {
            LoginActivity a = logIn(me.get("phone").getAsString(), PWD);
            assertEquals("登录失败", TestApp.waitToast());
            assertEquals(View.GONE, a.findViewById(R.id.login_pro).getVisibility());

            // With a valid token, the profile submit is accepted by the server and fails only at
            // the chat login step.
            ShareDataTool.SaveInfo(a, token, "", "", 0);
            RegisterActivity3 r = Robolectric.buildActivity(RegisterActivity3.class).setup().get();
            fillProfile(r, "聊天二");
            click(r, R.id.title_com);
            assertEquals("登录失败", TestApp.waitToast());
            // On either screen the failure must hide its progress view.
            assertEquals(View.GONE, r.findViewById(R.id.register3_pro).getVisibility());
        } finally {
            System.setProperty("carbaby.server", root);
        }
    }
}
