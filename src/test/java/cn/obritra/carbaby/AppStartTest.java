/*
 * Starts the activity the manifest registers for MAIN/LAUNCHER, checks it is LoginActivity showing
 * "登录", and prints the texts found on screen. The decor view is then measured and laid out at a
 * fixed 480x800 and drawn into a bitmap that is written as PNG. The NATIVE graphics mode on the
 * test makes the canvas draw real pixels.
 */
package cn.obritra.carbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.obritra.carbaby.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 程序的启动：启动后端替身，按清单启动 MAIN/LAUNCHER 界面，打印屏幕上的文字并把屏幕存成
 * target/start/screen.png。README 的启动命令只运行 launcherOpensLoginScreen。
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void backend() {
        // Runs once, before the launch can send any request.
        TestBackend.start();
    }

    /** 清单里的启动界面 */
    private static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity reads the manifest's launcher filter; no class is named in the test, so
        // a changed launcher entry shows up as a failure here.
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> c = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, main).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherOpensLoginScreen() throws Exception {
        Activity a = launch();
        assertEquals(LoginActivity.class, a.getClass());
        View root = a.getWindow().getDecorView();
        List<String> texts = TestApp.texts(root);
        System.out.println("== " + a.getClass().getSimpleName() + " ==");
        for (String t : texts) System.out.println(t);
        // The list of texts is the failure message, so a failure shows what was actually on
        // screen.
        assertTrue(texts.toString(), texts.contains("登录"));

        int w = 480, h = 800;
        // Measuring with EXACTLY specs and laying out at 480x800 gives the picture a fixed size
        // whatever device Robolectric emulates; drawing without it could produce an empty view.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/start/screen.png");
        // mkdirs creates target/start when missing; its result is not checked because it returns
        // false when the directory already exists.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality 100 has no effect; compress returns false on
            // failure, which fails the test.
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("screen: " + out.getAbsolutePath());
    }
}
