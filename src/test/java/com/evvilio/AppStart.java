/*
 * Runs the app end to end under Robolectric against an in-process school server and a Moquette
 * MQTT broker, both on free local ports. It passes their addresses to the app through a temporary
 * properties file named by the online.config system property. After launching the welcome screen,
 * it runs the services the app started, advances the main looper clock and follows each started
 * screen, printing its texts. When a mobile is given, it also logs in before shutting everything
 * down.
 */
package com.evvilio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evvilio.jz.R;
import com.evvilio.jz.ac.WelcomeActivity;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import server.SchoolServer;

/**
 * The README's start: the school server and an MQTT broker on 127.0.0.1, then the app as the
 * launcher starts it, under Robolectric; prints each screen reached. Not a test (surefire runs it
 * only when named: -Dtest=AppStart); -Dmobile and -Dpassw log in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Keeps the services built by runServices so each gets onDestroy at the end.
     */
    private final List<Service> services = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // Port 0, used when no port property is given, lets the server pick a free port.
        SchoolServer school = SchoolServer.start(Integer.getInteger("port", 0));
        int mqttPort;
        // Binding port 0 and closing it again gives a port that was free at that moment, which is
        // then handed to the broker.
        try (ServerSocket s = new ServerSocket(0)) {
            mqttPort = s.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "" + mqttPort);
        // The broker keeps no data on disk and accepts clients without credentials.
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "true");
        Server broker = new Server();
        broker.startServer(new MemoryConfig(p));
        File config = File.createTempFile("online", ".properties");
        try (FileWriter w = new FileWriter(config)) {
            w.write("LXB_SERVER_NEW_URL=" + school.getUrl() + "\nLXB_MQTT_IP=127.0.0.1\nLXB_MQTT_PORT=" + mqttPort + "\n");
        }
        System.setProperty("online.config", config.getPath());
        System.out.println("school server " + school.getUrl() + ", MQTT broker 127.0.0.1:" + mqttPort);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity ac = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        runServices();
        // Moves the main looper's clock forward 2.1 seconds so work posted with a delay during
        // launch runs before show looks for the next started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        ac = show(ac);
        String mobile = System.getProperty("mobile");
        // A login is attempted only when the screen reached has the login button.
        if (mobile != null && ac.findViewById(R.id.login_btn) != null) {
            ((EditText) ac.findViewById(R.id.mobile_text)).setText(mobile);
            ((EditText) ac.findViewById(R.id.passw_text)).setText(System.getProperty("passw", ""));
            ac.findViewById(R.id.login_btn).performClick();
            TestEnv.settle();
            show(ac);
        }
        for (Service s : services) {
            s.onDestroy();
        }
        broker.stopServer();
        school.stop();
    }

    /** Starts the services the app asked for, as the system would, until none is left. */
    private void runServices() throws Exception {
        // Stops after 20 rounds in a row find no started service. Each service found resets the
        // count, so a service started by another service also runs; for example, FirstComeService
        // starts DownPicService.
        for (int idle = 0; idle < 20; idle++) {
            Intent intent = shadowOf(TestEnv.app()).getNextStartedService();
            if (intent == null) {
                TestEnv.settle();
                Thread.sleep(50);
                continue;
            }
            idle = 0;
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Mirrors the system's order of create then startCommand, with flags 0 and startId 1.
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
        }
    }

    private Activity show(Activity from) throws Exception {
        // Expects from to have started an activity; if it started none, intent is null and the
        // next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity ac = Robolectric.buildActivity(type, intent).setup().get();
        TestEnv.settle();
        System.out.println("== " + type.getSimpleName() + "\n" + TestEnv.texts(ac.getWindow().getDecorView()));
        return ac;
    }
}
