/*
 * Opens KFWHomeActivity with a launcher intent against a freshly reset StubServer with no login,
 * then builds each activity the newest screen starts until none starts, expecting to end on
 * KFWLoginActivity. The final screen's decor view is drawn into a bitmap, saved as a PNG, and its
 * visible text is printed and checked for the login label.
 */
package com.ralnevio.kfwserviceclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWLoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动：像桌面图标那样打开 KFWHomeActivity，跟随它打开的页面，
 * 把看到的页面存成 target/screenshots/start.png 并打印页面文字。
 * README 的启动命令就是运行它。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KFWStartTest {

    @Test
    public void startWithoutTokenShowsLogin() throws Exception {
        // No loggedIn call, so no token is written to preferences.
        KFWTestSupport.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity shown = Robolectric.buildActivity(KFWHomeActivity.class, launcher).setup().get();
        // 跟随启动的页面，直到没有新的页面为止
        Intent next;
        // getNextStartedActivity consumes each intent; a chain of screens that kept starting new
        // ones would not end.
        while ((next = shadowOf(shown).getNextStartedActivity()) != null) {
            // Needs an explicit component; an implicit intent would have a null component here.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KFWLoginActivity.class, shown.getClass());

        View decor = shown.getWindow().getDecorView();
        // createBitmap throws if the decor view still has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        // The path is relative to the working directory the tests run in.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 is ignored.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        String texts = KFWTestSupport.texts(decor);
        System.out.println("== " + shown.getClass().getSimpleName() + " (" + out + ") ==\n" + texts);
        // The collected text is the failure message, so a failure shows what the screen held.
        assertTrue(texts, texts.contains("登录"));
    }
}
