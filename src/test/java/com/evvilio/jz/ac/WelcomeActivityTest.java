/*
 * Tests of how the launch screen routes onward. It goes to LoginActivity when no user is stored or
 * the login flag is set, to IndexActivity for a stored parent, and to PasswLockActivity once a
 * lock password is set. Tests prepare state through TestEnv and Store, build WelcomeActivity and
 * advance the paused main looper by 2100 ms so the delayed hand-off runs. TestEnv.next then checks
 * which activity was started.
 */
package com.evvilio.jz.ac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.evvilio.TestEnv;
import com.evvilio.ac.setting.PasswLockActivity;
import com.evvilio.db.Store;
import com.evvilio.jz.R;
import com.evvilio.jz.ac.user.LoginActivity;
import com.evvilio.service.DownPicService;
import com.evvilio.service.UmengOnlieService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Test
    public void launcherReachesLoginWithNoUser() {
        // A real launcher intent, as the system would send; the first thing started must be
        // UmengOnlieService.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(TestEnv.app(), WelcomeActivity.class);
        WelcomeActivity ac = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertEquals(UmengOnlieService.class.getName(),
                shadowOf(ac).getNextStartedService().getComponent().getClassName());
        // 2100 ms is past the delay before the hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        TestEnv.next(ac, LoginActivity.class);
        assertEquals(true, ac.isFinishing());
    }

    /**
     * Builds the screen without an intent and lets the delayed hand-off run before returning.
     */
    private static WelcomeActivity start() {
        WelcomeActivity ac = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        return ac;
    }

    @Test
    public void splashShownAndLoginFlagForcesNewLogin() throws Exception {
        TestEnv.useServer();
        TestEnv.login(TestEnv.PARENT);
        // The splash is written to the file path DownPicService derives from the stored
        // guochang_pic value, where WelcomeActivity reads it; the fixture image is 16 px wide.
        File f = DownPicService.picFile(Store.getVal(TestEnv.app(), "guochang_pic"));
        f.getParentFile().mkdirs();
        Files.copy(getClass().getResourceAsStream("/server/pic/a_splash.png"), f.toPath());
        // With login_flg "1" the stored user is dropped and the flag is reset, even though a
        // parent is logged in.
        Store.puts(TestEnv.app(), "login_flg", "1");
        WelcomeActivity ac = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView iv = ac.findViewById(R.id.welcome_view);
        assertEquals(16, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        TestEnv.next(ac, LoginActivity.class);
        assertEquals(null, Store.getObject(TestEnv.app(), "user_info"));
        assertEquals("0", Store.gets(TestEnv.app(), "login_flg", "0"));
    }

    @Test
    public void userWithChatMenuReachesIndex() throws Exception {
        TestEnv.useServer();
        TestEnv.login(TestEnv.PARENT);
        WelcomeActivity ac = start();
        // Reaching the index waits on network work, so settle polls until some activity has been
        // started.
        TestEnv.settle(() -> shadowOf(ac).peekNextStartedActivity() != null);
        TestEnv.next(ac, IndexActivity.class);
    }

    /**
     * Types the password and confirms with the title-bar right button.
     */
    private static void enter(PasswLockActivity ac, String passw) {
        ((EditText) ac.findViewById(R.id.passw_view)).setText(passw);
        ac.findViewById(R.id.right_text).performClick();
    }

    @Test
    public void passwLockGuardsIndex() throws Exception {
        TestEnv.useServer();
        TestEnv.login(TestEnv.PARENT);
        Store.puts(TestEnv.app(), "menu_info", "1,2");
        Activity a = Robolectric.buildActivity(Activity.class).get();
        // The first lock screen, opened with 0, takes 4321 as the new password; the welcome screen
        // then routes to a second lock screen instead of the index.
        PasswLockActivity.startAc(a, 0);
        enter(TestEnv.next(a, PasswLockActivity.class), "4321");
        PasswLockActivity lock = TestEnv.next(start(), PasswLockActivity.class);
        // A wrong password shows the error toast and starts nothing; the stored one opens the
        // index.
        enter(lock, "1234");
        assertEquals("密码错误", TestEnv.toast());
        assertEquals(null, shadowOf(lock).getNextStartedActivity());
        enter(lock, "4321");
        TestEnv.next(lock, IndexActivity.class);
    }
}
