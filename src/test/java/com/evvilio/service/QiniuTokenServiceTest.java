/*
 * Checks that QiniuTokenService stores a token and domain when it starts and fetches them again
 * after 30 minutes of main-looper time. After the first fetch the host is changed to an
 * unreachable port, so only a later refresh can change the stored pair.
 */
package com.evvilio.service;

import static com.evvilio.TestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.evvilio.*;
import com.evvilio.db.Store;
import com.evvilio.util.UrlConstant;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class QiniuTokenServiceTest {
    private static String stored() throws Exception {
        TestEnv.settle();
        return Store.getVal(app(), "qiniu_token") + " " + Store.getVal(app(), "qiniu_domain");
    }

    @Test
    public void tokenEvery30Minutes() throws Exception {
        TestEnv.useServer();
        Robolectric.buildService(QiniuTokenService.class, new Intent(app(), QiniuTokenService.class)).create().startCommand(0, 1);
        String got = stored();
        // The domain starting at index 37 means the stored token is 36 characters long, followed
        // by the separating space.
        assertEquals(37, got.indexOf(TestEnv.server.getUrl() + "pic/"));
        UrlConstant.newInstance().updateHost("http://127.0.0.1:1/");
        // At 29 minutes no refresh has run, so the pair is unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertEquals(got, stored());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // At 30 minutes the refresh reaches no server and stores the placeholder token with
        // MyBaseApplication.DOMAIN.
        assertEquals("QINIU_UPLOAD_TOKEN_PLACEHOLDER " + MyBaseApplication.DOMAIN, stored());
    }
}
