package com.evvilio.service;

import static com.evvilio.TestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.evvilio.TestEnv;
import com.evvilio.db.Store;
import com.evvilio.util.UrlConstant;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class UmengOnlieServiceTest {
    @Test
    public void configThenServices() throws Exception {
        TestEnv.useServer();
        // old points at port 1, where nothing answers, so any working url must come from the
        // config file.
        String url = TestEnv.server.getUrl(), old = "http://127.0.0.1:1/";
        Store.puts(app(), "server_url", old);
        UrlConstant.newInstance().updateHost(old);
        Store.puts(app(), "mqtt_username", "u");
        File f = File.createTempFile("online", ".properties");
        // LXB_MQTT_USERNAME is empty, and the final assertion expects the stored "u" to remain.
        Files.writeString(f.toPath(), "LXB_SERVER_NEW_URL=" + url + "\nLXB_MQTT_IP=127.0.0.1\nLXB_MQTT_PORT=1884\nLXB_MQTT_USERNAME=\n");
        System.setProperty("online.config", f.getPath());
        Robolectric.buildService(UmengOnlieService.class, new Intent(app(), UmengOnlieService.class)).create().startCommand(0, 1);
        TestEnv.settle(() -> shadowOf(app()).getAllStartedServices().size() == 3);
        assertEquals("[QiniuTokenService, FirstComeService, PushService]",
                shadowOf(app()).getAllStartedServices().stream().map(i -> i.getComponent().getClassName().substring(20)).toList().toString());
        // Cleared so that later reads of the online config find no file and get no parameters.
        System.clearProperty("online.config");
        assertEquals(url + "qiniu/token", UrlConstant.newInstance().getQiniuTokenUri());
        assertEquals(url + " 127.0.0.1 1884 u", String.join(" ", Store.getVal(app(), "server_url"),
                Store.getVal(app(), "mqtt_host"), Store.getVal(app(), "mqtt_port"), Store.getVal(app(), "mqtt_username")));
    }
}
