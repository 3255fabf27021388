/*
 * Shared test helpers built around one static SchoolServer. useServer starts a fresh server and
 * points both Store and the UrlConstant singleton at it. login posts credentials over HTTP and
 * saves the reply as Store expects, and settle pumps the main looper until the app's thread pool
 * is idle. useServer must run before login, because login takes its address from UrlConstant.
 * next, toast and texts read back what the app did.
 */
package com.evvilio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvilio.db.Store;
import com.evvilio.model.user.UserModel;
import com.evvilio.util.ApplicationUtil;
import com.evvilio.util.UrlConstant;
import com.google.gson.GsonBuilder;
import com.mengyu.framework.util.Md5Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.SchoolServer;

/** The tests' one helper: a fresh school server in-process, a stored login, and waiting. */
public class TestEnv {
    /**
     * login sends PASSW for whichever mobile it is given.
     */
    public static final String PARENT = "13800000001", TWO_SCHOOLS = "13800000002", PASSW = "123456";
    public static SchoolServer server;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new server with the seed data; the app's server_url points at it. */
    public static void useServer() throws Exception {
        // Stopping the old server gives each call fresh seed data and releases the previous port.
        if (server != null) {
            server.stop();
        }
        server = SchoolServer.start(0);
        Store.puts(app(), "server_url", server.getUrl());
        // UrlConstant reads server_url only once, so the live instance has to be updated as well.
        UrlConstant.newInstance().updateHost(server.getUrl());
    }

    /** Logs in on the server and stores the answer as the login screen does. */
    public static void login(String mobile) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(UrlConstant.newInstance().getUserLoginUri()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The password is sent as its MD5 hash, and id_num as whatever Store holds,
            // URL-encoded.
            out.write(("mobile=" + mobile + "&passw=" + Md5Util.md5(PASSW) + "&id_num="
                    + URLEncoder.encode(Store.getVal(app(), "id_num"), "UTF-8")).getBytes("UTF-8"));
        }
        // Dates in the reply are parsed in the yyyy-MM-dd form.
        UserModel.Result r = new GsonBuilder().setDateFormat("yyyy-MM-dd").create()
                .fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), UserModel.class).result;
        Store.saveUserInfo(app(), r.userinfo, r.classlist, r.schoolName, r.iconUrl, r.guochangPic,
                r.themesUrl, r.issueDynamicFlg, r.leftMenuList, r.rightMenuList, r.bookUrl);
        // Storing idnum makes later requests built by XyhHttpTaskBuilder carry this school's
        // id_num.
        Store.saveVal(app(), "id_num", r.idnum);
    }

    /** Runs the main looper until the app's background work is done and cond holds (10 s at most). */
    public static void settle(BooleanSupplier cond) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ApplicationUtil.getExecutor(app());
        // 500 rounds with a 20 ms sleep each give the 10 second limit.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The pool must have no running task and an empty queue at the same moment, and cond
            // must hold. The extra sleep and idle give results posted back by the last task a
            // chance to run.
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && cond.getAsBoolean()) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static void settle() throws InterruptedException {
        settle(() -> true);
    }

    /** Builds the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // When no activity was started, intent is null and the check stops before getComponent, so
        // this also ends in the AssertionError.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** All shown texts under a view, one a line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // A view that is hidden or gone is skipped together with everything below it.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // TextView subclasses such as Button and EditText also contribute their text.
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
