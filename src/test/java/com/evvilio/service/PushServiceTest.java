/*
 * Runs an in-memory Moquette MQTT broker on a free local port and checks PushService against it:
 * the credentials it connects with, its subscription, the notifications it builds from published
 * messages, the keep-alive alarm, and stop, logout and destroy. start() records connect
 * credentials, subscribed topics and disconnects in log through an interceptor. It then logs in,
 * stores the broker address and credentials, starts the service and waits for its subscription
 * before it connects the second client mc, which publishes the test messages. stop() destroys the
 * service, disconnects mc, stops the broker and asserts that the service stopped itself.
 */
package com.evvilio.service;

import static com.evvilio.TestEnv.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import com.evvilio.TestEnv;
import com.evvilio.db.Store;
import com.evvilio.jz.R;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.*;
import java.net.ServerSocket;
import java.util.*;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    /**
     * A Vector because the interceptor adds entries on broker threads while the test thread reads
     * them.
     */
    private final List<String> log = new Vector<>();
    private final Server mq = new Server();
    private MqttClient mc;
    private PushService svc;
    private ShadowNotificationManager nm;

    @Before
    public void start() throws Exception {
        // Binding port 0 lets the OS choose a free port. The socket is closed so that the broker
        // can bind that port.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        Properties p = new Properties();
        // Anonymous access is allowed so that mc can connect without credentials; only the service
        // sends a user name.
        p.putAll(Map.of("host", "127.0.0.1", "port", "" + port, "persistence_enabled", "false", "allow_anonymous", "true"));
        mq.startServer(new MemoryConfig(p), List.of(new AbstractInterceptHandler() {
            public String getID() { return "t"; }
            public void onSessionLoopError(Throwable e) { }
            public void onConnect(InterceptConnectMessage m) {
                if (m.isUserFlag()) log.add(m.getUsername() + ":" + new String(m.getPassword()));
            }
            public void onSubscribe(InterceptSubscribeMessage m) { log.add(m.getTopicFilter()); }
            public void onDisconnect(InterceptDisconnectMessage m) { log.add("bye " + m.getClientID()); }
        }));
        TestEnv.useServer();
        TestEnv.login(TestEnv.PARENT);
        Map.of("mqtt_host", "127.0.0.1", "mqtt_port", "" + port, "mqtt_username", "u", "mqtt_password", "p")
                .forEach((k, v) -> Store.puts(app(), k, v));
        nm = shadowOf(app().getSystemService(NotificationManager.class));
        PushService.startService(app());
        svc = Robolectric.buildService(PushService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1).get();
        // Waiting for the subscription ensures that messages mc publishes afterwards reach the
        // service.
        TestEnv.settle(() -> log.contains("platform/sys_1001"));
        mc = new MqttClient("tcp://127.0.0.1:" + port, "t", new MemoryPersistence());
        mc.connect();
    }

    @After
    public void stop() throws Exception {
        svc.onDestroy();
        mc.disconnect();
        mq.stopServer();
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    private void send(String time, String result) throws Exception {
        // Here result is the rest of the content object. For example, send("a",
        // "\"in\",\"childId\":101") publishes
        // {"code":4,"time":"a","result":{"content":"in","childId":101}} with QoS 1 and without
        // retain.
        mc.publish("platform/sys_1001", ("{\"code\":4,\"time\":\"" + time + "\",\"result\":{\"content\":" + result + "}}").getBytes(), 1, false);
    }

    private String texts() {
        // Gives the ticker texts as a list string, for example "[in]".
        return nm.getAllNotifications().stream().map(n -> n.tickerText).toList().toString();
    }

    @Test
    public void noticeKeepAliveAndStop() throws Exception {
        assertTrue(log.contains("u:p"));
        send("a", "\"in\",\"childId\":101");
        TestEnv.settle(() -> nm.size() == 1);
        assertEquals("[in]", texts());
        assertEquals(app().getString(R.string.notice_action),
                shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent().getAction());
        assertEquals("com.evvilio.action.Notification", shadowOf(app()).getBroadcastIntents().get(0).getAction());
        mc.subscribe("platform/keepalive", 1, (t, m) -> log.add("k" + m));
        svc.onStartCommand(shadowOf(shadowOf(app().getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().operation).getSavedIntent(), 0, 2);
        String id = app().getSharedPreferences("PushService", 0).getString("deviceID", null);
        TestEnv.settle(() -> log.contains("k" + id));
        PushService.stopService(app());
        // stopService only queues a start intent, so it is delivered here by hand. stop() then
        // asserts isStoppedBySelf.
        svc.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 3);
    }

    @Test
    public void onlyNewNoticesForThisUserAndLogout() throws Exception {
        // Of the six messages, only the first b1 ("1") and the classId 12 message ("2") may give
        // notices. The repeated time b1, the empty content, childId 103 and classId 21 give none.
        send("b1", "\"1\",\"childId\":101");
        send("b1", "\"again\",\"childId\":101");
        send("b2", "\"\",\"childId\":101");
        send("b3", "\"other\",\"childId\":103");
        send("b4", "\"class\",\"classId\":21");
        send("b5", "\"2\",\"classId\":12");
        TestEnv.settle(() -> nm.size() == 2);
        assertEquals("[1, 2]", texts());
        assertEquals(2, Store.getNum(app(), "sing_not_num"));
        PushService.logoutService(app());
        svc.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 2);
        TestEnv.settle(() -> log.stream().anyMatch(l -> l.startsWith("bye")));
        // After logout, mc still receives the message ("got"), which shows that the broker
        // delivered it. The sleep then gives the service time to react, and the notice count must
        // stay at 2.
        mc.subscribe("platform/sys_1001", 1, (t, m) -> log.add("got"));
        send("b6", "\"after\",\"childId\":101");
        TestEnv.settle(() -> log.contains("got"));
        Thread.sleep(300);
        assertEquals(2, nm.size());
    }

    @Test
    public void destroyReleasesAndNoBuiltInAccount() throws Exception {
        svc.onDestroy();
        TestEnv.settle(() -> log.stream().anyMatch(l -> l.startsWith("bye")));
        // Destroying the service must also cancel its keep-alive alarm.
        assertNull(shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        app().getSharedPreferences("xyh_store", 0).edit().remove("mqtt_username").remove("mqtt_password").commit();
        PushService.startService(app());
        svc = Robolectric.buildService(PushService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1).get();
        TestEnv.settle(() -> Collections.frequency(log, "platform/sys_1001") == 2);
        assertEquals(List.of("u:p"), log.stream().filter(l -> l.contains(":")).toList());
        PushService.logoutService(app());
        svc.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 2);
    }

    @Test
    public void stoppedBeforeLoginEndsItsThread() throws Exception {
        svc.onDestroy();
        // An empty id_num gives a service that has not logged in.
        Store.saveVal(app(), "id_num", "");
        PushService.startService(app());
        svc = Robolectric.buildService(PushService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1).get();
        // The private thread is read by reflection so that the test can check it ends after logout
        // and destroy, waiting at most 2 s.
        Thread t = ReflectionHelpers.getField(svc, "mMqttThread");
        Thread.sleep(300);
        PushService.logoutService(app());
        svc.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 2);
        svc.onDestroy();
        t.join(2000);
        assertFalse(t.isAlive());
    }
}
