/*
 * Tests that the picture download stores the splash and icon files with the same bytes as the test
 * server's resources, that the welcome screen then shows the splash, and that a failed download
 * leaves no file. down() starts FirstComeService, then starts DownPicService from the intent
 * FirstComeService queued, and waits for the down_icon_action broadcast. same() compares a server
 * resource with the file that picFile derives from a stored url.
 */
package com.evvilio.service;

import static com.evvilio.TestEnv.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.evvilio.TestEnv;
import com.evvilio.db.Store;
import com.evvilio.jz.R;
import com.evvilio.jz.ac.WelcomeActivity;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DownPicServiceTest {
    private static void down() throws Exception {
        Robolectric.buildService(FirstComeService.class, new Intent(app(), FirstComeService.class)).create().startCommand(0, 1);
        Robolectric.buildService(DownPicService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        String action = app().getString(R.string.down_icon_action);
        // The check passed to settle is that a down_icon_action broadcast has been sent, so both
        // files are written before they are compared.
        TestEnv.settle(() -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction())));
    }

    private static void same(String seed, String key) throws Exception {
        assertArrayEquals(TestEnv.class.getResourceAsStream("/server/pic/" + seed).readAllBytes(), Files.readAllBytes(DownPicService.picFile(Store.getVal(app(), key)).toPath()));
    }

    @Test
    public void picturesAreSavedAndShown() throws Exception {
        TestEnv.useServer();
        TestEnv.login(TestEnv.PARENT);
        down();
        same("a_splash.png", "guochang_pic");
        same("a_icon.png", "icon_url");
        ImageView v = Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.welcome_view);
        assertEquals(16, ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        TestEnv.useServer();
        // The stored splash url points at none.png on the test server, so that download fails, and
        // picFile for this url must not exist afterwards.
        Store.puts(app(), "guochang_pic", TestEnv.server.getUrl() + "pic/none.png");
        down();
        assertFalse(DownPicService.picFile(Store.getVal(app(), "guochang_pic")).exists());
    }
}
