/*
 * Test helpers that create users on the backend replacement through TestBackend, put the app into
 * the logged-in state, and pump the Robolectric main looper until a condition holds. newUser runs
 * register, completeUserInfo and login in that order, each body being Base64 JSON in the "info"
 * field. keepLogin stores the resulting session as the app does and blocks in waitFor until the
 * chat login callback fires. waitToast, nextStarted and texts read back what the app showed.
 */
package cn.obritra.carbaby;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obritra.carbaby.model.Info;
import cn.obritra.carbaby.utils.MyApplication;
import cn.obritra.carbaby.utils.ShareDataTool;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** 测试用：在后端替身上建用户、让应用处于登录状态、等待请求返回、读屏幕上的文字 */
public final class TestApp {
    private static final Random RANDOM = new Random();

    private TestApp() {
    }

    /** 一个没用过的手机号（后端替身在整个测试 JVM 里共用） */
    public static String newPhone() {
        // "13" plus nine zero-padded digits always gives 11 digits, e.g. nextInt 42 gives
        // "13000000042".
        return "13" + String.format("%09d", RANDOM.nextInt(1_000_000_000));
    }

    public static String info(JsonObject json) {
        // The JSON text is encoded as UTF-8 before Base64, so Chinese nicknames round-trip.
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 注册并完善资料（位置为 lat,lng），返回登录结果（token、userId、imUsername、imPassword…） */
    public static JsonObject newUser(String nickname, int sex, int carOwner, double lat, double lng) {
        String phone = newPhone();
        JsonObject account = new JsonObject();
        account.addProperty("username", phone);
        account.addProperty("password", "e14fcd72fc01736928c70c08a0328de5");
        // The token from register's "result" is sent as "sign" on the next call.
        JsonObject reg = TestBackend.post("/v1/user/register", "info", info(account));
        String token = reg.getAsJsonObject("result").get("token").getAsString();
        JsonObject profile = new JsonObject();
        profile.addProperty("nickname", nickname);
        profile.addProperty("birthday", "1990-05-20");
        profile.addProperty("sex", sex);
        profile.addProperty("carOwner", carOwner);
        profile.addProperty("latitude", String.valueOf(lat));
        profile.addProperty("longitude", String.valueOf(lng));
        TestBackend.post("/v1/user/completeUserInfo", "sign", token, "info", info(profile));
        // Login comes after completeUserInfo, and keepLogin reads nickname, sex, age, icon and
        // carOwner from this result.
        JsonObject login = TestBackend.post("/v1/user/login", "info", info(account));
        JsonObject session = login.getAsJsonObject("result");
        // The generated phone is added to the returned session alongside the backend's fields.
        session.addProperty("phone", phone);
        return session;
    }

    /** 像 LoginActivity 登录成功后那样保存 token、用户信息和聊天账号，并登录聊天替身 */
    public static void keepLogin(JsonObject s) {
        MyApplication app = MyApplication.getInstance();
        ShareDataTool.SaveInfo(app, s.get("token").getAsString(), s.get("imUsername").getAsString(),
                s.get("imPassword").getAsString(), s.get("identity").getAsInt());
        ShareDataTool.saveInfo(app, new Info(s.get("userId").getAsString(), s.get("imUsername").getAsString(),
                s.get("nickname").getAsString(), s.get("sex").getAsInt(), s.get("age").getAsInt(), null,
                s.get("icon").isJsonNull() ? null : s.get("icon").getAsString(), s.get("carOwner").getAsInt()));
        ShareDataTool.SaveFlag(app, 1);
        app.setUserName(s.get("imUsername").getAsString());
        app.setPassword(s.get("imPassword").getAsString());
        // A one-element array lets the anonymous callback set a flag that waitFor can poll, since
        // captured locals must be effectively final.
        final boolean[] done = { false };
        EMChatManager.getInstance().login(s.get("imUsername").getAsString(), s.get("imPassword").getAsString(),
                new com.easemob.EMCallBack() {
                    public void onSuccess() {
                        done[0] = true;
                    }

                    // On error done stays false, so waitFor times out after 10 seconds and fails
                    // the test.
                    public void onError(int code, String message) {
                    }

                    public void onProgress(int progress, String status) {
                    }
                });
        waitFor(() -> done[0]);
    }

    /** 让主线程处理消息，直到 cond 成立（最多 10 秒） */
    public static void waitFor(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 10000;
        // Idling once before the first check runs work already posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        boolean held;
        // held keeps the last result, so the assertion reports the final check without calling
        // cond again.
        while (!(held = cond.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out waiting", held);
    }

    /** 等到出现新的 Toast，返回其文字 */
    public static String waitToast() {
        // The count is read before waiting, so only a toast shown after this call ends the wait.
        int before = ShadowToast.shownToastCount();
        waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** 应用启动的下一个界面 */
    public static Intent nextStarted() {
        // Robolectric consumes the intent it returns and gives null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** 视图树里所有可见 TextView 的文字 */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, and texts come in
        // depth-first order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty or null text adds nothing to the list.
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
