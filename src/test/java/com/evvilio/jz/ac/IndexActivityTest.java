/*
 * Robolectric tests for the index screen's menu grid. They check which screen each entry opens for
 * a logged-in parent and for a guest, and how stored routing fields and unread counters change
 * labels and launches. They also cover the settings and logout path and the double-back exit. Each
 * test seeds shared state through TestEnv and Store before calling open(), which starts
 * IndexActivity and caches it and its menu_view container in fields that the helpers read. tapAll
 * clicks the entries in display order, so its expected strings follow MENU. Delayed work runs only
 * when idle advances the paused main looper.
 */
package com.evvilio.jz.ac;

import static com.evvilio.TestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvilio.ac.growth.ChildGrowthIndexActivity;
import com.evvilio.ac.setting.SettingsActivity;
import com.evvilio.db.Store;
import com.evvilio.jz.R;
import com.evvilio.jz.ac.user.LoginActivity;
import com.evvilio.model.school.MenuInfoBean;
import com.evvilio.model.school.VisitSchoolBean;
import com.evvilio.model.school.VisitSchoolModel;
import com.evvilio.service.DownPicService;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    /**
     * Expected texts(menu) output when no unread counts are shown: each entry label followed by a
     * newline, in display order for the parent fixture.
     */
    static final String MENU = "动态\n食谱\n作业\n签到\n通讯录\n新闻\n公告\n学校\n作业天地\n学生测评\n育儿期刊\n校园动态\n聊天\n园所介绍\n成长档案\n移动就诊\n图书\n";
    IndexActivity ac;
    ViewGroup menu;

    /**
     * A bare Activity is built only as the context startAc launches from; the intent it records is
     * replayed through a full setup() lifecycle, so any extras startAc adds reach IndexActivity.
     * Each call replaces ac and menu, so later steps act on the newest instance.
     */
    ActivityController<IndexActivity> open() {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        IndexActivity.startAc(a);
        ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        ac = c.get();
        menu = (ViewGroup) ac.findViewById(R.id.menu_view);
        return c;
    }

    static String name(Intent i) {
        // Keeps the text after the last dot and removes every "Activity", e.g.
        // com.evvilio.ac.growth.ChildGrowthIndexActivity gives "ChildGrowthIndex"; a null intent
        // gives "-".
        return i == null ? "-" : i.getComponent().getClassName().replaceAll(".*\\.|Activity", "");
    }

    /**
     * idle(0) runs only work that is already due; a larger value also runs delayed posts that fall
     * within that span.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps each entry; the names of the screens opened, "-" where a guest is told to log in. */
    String tapAll() {
        StringBuilder s = new StringBuilder();
        for (int k = 0; k < menu.getChildCount(); k++) {
            View v = menu.getChildAt(k);
            MenuInfoBean b = (MenuInfoBean) v.getTag();
            // Cleared before each click so toast() can only return a toast raised by this tap.
            ShadowToast.reset();
            v.performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // what its own click started.
            Intent i = shadowOf(ac).getNextStartedActivity();
            if (i == null) {
                assertEquals("请先登录", toast());
            } else {
                // A title extra is expected only for entries without a basicUrl; entries with a
                // URL must pass it through and leave the title null.
                assertEquals(b.getBasicUrl() == null ? b.getMenuStr() : null, i.getStringExtra("arg_title_text"));
                assertEquals(b.getBasicUrl(), i.getStringExtra("arg_basic_url"));
            }
            // Every entry, including the last, is followed by a comma.
            s.append(name(i)).append(',');
        }
        return s.toString();
    }

    /**
     * Fetches the school for idnum 1001 from the test server and stores it as a visitor's choice
     * without logging anyone in. With menus null, the server's left and right lists are kept;
     * otherwise the JSON array becomes the left list and the right list is null, so routingRules
     * sees only the entries it passes.
     */
    void guest(String menus) throws Exception {
        useServer();
        VisitSchoolBean b = new Gson().fromJson(new InputStreamReader(new URL(server.getUrl()
                + "school/info?idnum=1001").openStream(), "UTF-8"), VisitSchoolModel.class).result.school;
        Store.saveVal(app(), "id_num", b.getIdnum());
        Store.saveSchoolInfo(app(), b.getName(), b.getIconUrl(), "", "", b.getVisitMenuInfo(), 0, 0,
                menus == null ? b.getLeftMenuList() : Arrays.asList(new Gson().fromJson(menus, MenuInfoBean[].class)),
                menus == null ? b.getRightMenuList() : null, "");
    }

    @Test
    public void menuAfterLogin() throws Exception {
        useServer();
        login(PARENT);
        open();
        assertEquals(MENU, texts(menu));
        assertEquals("DynamicList,Receipes,HomeworkList,SingRecord,ConcatList,NewsList,AnnoList,School,ZytyChild,"
                + "StudentCPChild,Perio,SchoolDynamicList,ChatAllHistory,Webview,ChildGrowthIndex,Consultation,Book,", tapAll());
        // Index 14 is the growth-record entry; the screen it opens must list both children of the
        // parent fixture.
        menu.getChildAt(14).performClick();
        assertEquals("张小明\n张小红\n", texts(next(ac, ChildGrowthIndexActivity.class).findViewById(R.id.content_frame)));
    }

    @Test
    public void menuOfGuest() throws Exception {
        guest(null);
        open();
        // Each "-" is an entry that started nothing and, as tapAll asserts, showed the
        // log-in-first toast.
        assertEquals("-,Receipes,-,-,-,NewsList,AnnoList,School,-,-,Perio,-,-,-,-,Consultation,-,", tapAll());
    }

    @Test
    public void routingRules() throws Exception {
        // An entry with menuId 2 and a basicUrl opens the web view even for a guest.
        guest("[{menuId:2,basicUrl:'http://127.0.0.1/b'}]");
        open();
        assertEquals("Webview,", tapAll());
        login(PARENT);
        // After login the menu is replaced by three entries, menuId 4 with a URL, 8 and 15, shown
        // in that order.
        Store.saveSchoolInfo(app(), "", "", "", "", "", 0, 0, Arrays.asList(new Gson().fromJson(
                "[{menuId:4,basicUrl:'http://127.0.0.1/s'},{menuId:8},{menuId:15}]", MenuInfoBean[].class)), null, "");
        // A pending sign-in count of 2, an empty id_num and no class list are the state the three
        // clicks below are checked against.
        Store.puts(app(), "sing_not_num", "2");
        Store.puts(app(), "id_num", "");
        Store.saveObject(app(), "user_class_list", null);
        open();
        // The URL entry is opened with its basicUrl, and clicking it resets sing_not_num to 0.
        menu.getChildAt(0).performClick();
        assertEquals("http://127.0.0.1/s", shadowOf(ac).getNextStartedActivity().getStringExtra("arg_basic_url"));
        assertEquals(0, Store.getNum(app(), "sing_not_num"));
        // The menuId 15 entry shows the no-class toast.
        menu.getChildAt(2).performClick();
        assertEquals("您还没有加入任何班级", toast());
        ShadowToast.reset();
        // The menuId 8 entry shows no toast and starts no screen.
        menu.getChildAt(1).performClick();
        assertNull(toast());
        assertNull(shadowOf(ac).getNextStartedActivity());
    }

    @Test
    public void unreadCounters() throws Exception {
        useServer();
        login(PARENT);
        String[] keys = {"dynamic_not_num", "homework_not_num", "sing_not_num", "school_dynamic_not_num", "growth_not_num"};
        // Each counter gets its key's length, so a label names its key: "dynamic_not_num" has 15
        // characters and shows as 动态(15), "sing_not_num" 12, "school_dynamic_not_num" 22.
        for (String k : keys) {
            Store.puts(app(), k, "" + k.length());
        }
        open();
        // Runs the label update that open() posted.
        idle(0);
        assertEquals("动态(15)\n食谱\n作业(16)\n签到(12)\n通讯录\n新闻\n公告\n学校\n作业天地\n学生测评\n育儿期刊\n校园动态(22)\n聊天\n园所介绍\n成长档案(14)\n移动就诊\n图书\n", texts(menu));
        // Indices 0, 2, 3, 11 and 14 are the five counted entries in MENU order; after 1000 ms
        // their labels lose the counts and every stored counter reads 0.
        for (int k : new int[] {0, 2, 3, 11, 14}) {
            menu.getChildAt(k).performClick();
        }
        idle(1000);
        assertEquals(MENU, texts(menu));
        for (String k : keys) {
            assertEquals(0, Store.getNum(app(), k));
        }
        // A new growth count arrives through the notification broadcast and a chat count through
        // updateUnreadMsgCount; both labels show after the looper advances.
        Store.puts(app(), "growth_not_num", "3");
        app().sendBroadcast(new Intent("com.evvilio.action.Notification"));
        ac.updateUnreadMsgCount(4);
        idle(1000);
        assertEquals(MENU.replace("聊天", "聊天(4)").replace("成长档案", "成长档案(3)"), texts(menu));
        ImageView icon = (ImageView) ac.findViewById(R.id.icon_view);
        // The school icon stays empty until DownPicService has run; settle waits until the
        // drawable appears.
        assertNull(icon.getDrawable());
        Robolectric.buildService(DownPicService.class).create().startCommand(0, 1);
        settle(() -> icon.getDrawable() != null);
    }

    @Test
    public void settingsAndLogout() throws Exception {
        useServer();
        login(PARENT);
        open();
        ac.findViewById(R.id.settingView).performClick();
        SettingsActivity s = next(ac, SettingsActivity.class);
        String[] out = {"Profile", "MyChildren", "PasswLock"};
        int[] ids = {R.id.profile_view, R.id.children_view, R.id.lock_view};
        // Settings rows open Profile, MyChildren and PasswLock, in that order.
        for (int k = 0; k < 3; k++) {
            s.findViewById(ids[k]).performClick();
            assertEquals(out[k], name(shadowOf(s).getNextStartedActivity()));
        }
        // With the lock flag at "1", tapping the lock row sets it to "0".
        Store.puts(app(), "passw_lock_flg", "1");
        s.findViewById(R.id.lock_view).performClick();
        assertEquals("0", Store.getVal(app(), "passw_lock_flg"));
        // Logout clears user_info and starts the XYH.LOGOUT service; once the looper runs, the
        // index finishes and LoginActivity opens with arg_from_type 1.
        s.findViewById(R.id.logout_view).performClick();
        assertEquals("", Store.getVal(app(), "user_info"));
        assertEquals("XYH.LOGOUT", shadowOf(s).getNextStartedService().getAction());
        idle(0);
        assertTrue(ac.isFinishing());
        assertEquals(1, next(ac, LoginActivity.class).getIntent().getIntExtra("arg_from_type", 0));
        open();
        // A password-change broadcast to a freshly opened index has the same result as logout.
        app().sendBroadcast(new Intent(app().getString(R.string.change_passw_action)));
        idle(0);
        assertTrue(ac.isFinishing());
        assertEquals(1, next(ac, LoginActivity.class).getIntent().getIntExtra("arg_from_type", 0));
    }

    @Test
    public void backTwiceExits() {
        ActivityController<IndexActivity> c = open();
        NotificationManager nm = ac.getSystemService(NotificationManager.class);
        // This notification must be cancelled by the time the activity is destroyed.
        nm.notify(1, new Notification());
        ac.onBackPressed();
        assertEquals(ac.getString(R.string.exit_mark), toast());
        // Three seconds let the first press lapse, so the second press only repeats the toast.
        idle(3000);
        ShadowToast.reset();
        ac.onBackPressed();
        assertEquals(ac.getString(R.string.exit_mark), toast());
        assertFalse(ac.isFinishing());
        // A third press 2900 ms after the second falls inside its window and finishes the
        // activity.
        idle(2900);
        ac.onBackPressed();
        assertTrue(ac.isFinishing());
        c.destroy();
        assertEquals(0, shadowOf(nm).size());
    }
}
