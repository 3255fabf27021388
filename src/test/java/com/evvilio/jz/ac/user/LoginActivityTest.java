/*
 * Tests of the login screen. They cover a normal parent login, input and server errors, a parent
 * in two schools choosing one from a popup, trial login and entering as a guest by school id.
 * @Before starts the test server and opens LoginActivity through its startAc, so each test has a
 * fresh screen in ac. The click helper waits with settle, so toasts and Store writes from the
 * server reply are in place before the assertions run.
 */
package com.evvilio.jz.ac.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.evvilio.TestEnv;
import com.evvilio.ac.school.VisitSchoolActivity;
import com.evvilio.db.Store;
import com.evvilio.jz.R;
import com.evvilio.jz.ac.IndexActivity;
import com.evvilio.model.user.UserBean;
import com.evvilio.util.UrlConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Context app = TestEnv.app();
    private LoginActivity ac;

    @Before
    public void open() throws Exception {
        TestEnv.useServer();
        Activity a = Robolectric.buildActivity(Activity.class).get();
        LoginActivity.startAc(a);
        ac = TestEnv.next(a, LoginActivity.class);
    }

    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        TestEnv.settle();
    }

    private void login(String mobile, String passw) throws Exception {
        ((EditText) ac.findViewById(R.id.mobile_text)).setText(mobile);
        ((EditText) ac.findViewById(R.id.passw_text)).setText(passw);
        // Fills both fields and taps login.
        click(ac, R.id.login_btn);
    }

    private String name() throws Exception {
        return ((UserBean) Store.getObject(app, "user_info")).getName();
    }

    @Test
    public void loginStoresUserAndOpensIndex() throws Exception {
        login(TestEnv.PARENT, TestEnv.PASSW);
        assertEquals("登录成功", TestEnv.toast());
        assertEquals("张丽", name());
        // The parent fixture has two classes and its school eight left-menu entries; all of these
        // are stored on success.
        assertEquals(2, ((List<?>) Store.getObject(app, "user_class_list")).size());
        assertEquals(8, ((List<?>) Store.getObject(app, "left_menu_list")).size());
        assertEquals("阳光幼儿园", Store.getVal(app, "school_name"));
        assertEquals("1001", Store.getVal(app, "id_num"));
        TestEnv.next(ac, IndexActivity.class);
        assertTrue(ac.isFinishing());
    }

    @Test
    public void loginErrors() throws Exception {
        login("", "");
        // Checks run in order: empty mobile, empty password, then the server's rejection of a
        // wrong password.
        assertEquals("手机号不能为空", TestEnv.toast());
        login(TestEnv.PARENT, "");
        assertEquals("密码不能为空", TestEnv.toast());
        login(TestEnv.PARENT, "000000");
        assertEquals("用户名或密码错误", TestEnv.toast());
        // With the host unreachable, login fails with the generic toast and user_info stays empty.
        UrlConstant.newInstance().updateHost("http://127.0.0.1:1/");
        login(TestEnv.PARENT, TestEnv.PASSW);
        assertEquals("登录失败", TestEnv.toast());
        assertEquals("", Store.getVal(app, "user_info"));
        // A trial login attempt is made while the host is still unreachable; after the host is
        // restored, a login through the popup's first row leaves login_flg at "0".
        click(ac, R.id.ty_login_btn);
        UrlConstant.newInstance().updateHost(TestEnv.server.getUrl());
        login(TestEnv.TWO_SCHOOLS, TestEnv.PASSW);
        ((ViewGroup) shadowOf(TestEnv.app()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        TestEnv.settle();
        assertEquals("0", Store.getVal(app, "login_flg"));
    }

    @Test
    public void parentInTwoSchoolsPicksOne() throws Exception {
        login(TestEnv.TWO_SCHOOLS, TestEnv.PASSW);
        PopupWindow pop = shadowOf(TestEnv.app()).getLatestPopupWindow();
        assertEquals("阳光幼儿园\n星星幼儿园\n", TestEnv.texts(pop.getContentView()));
        // Back closes the school popup without finishing the login screen.
        ac.onBackPressed();
        assertFalse(pop.isShowing() || ac.isFinishing());
        click(ac, R.id.login_btn);
        ((ViewGroup) pop.getContentView()).getChildAt(2).performClick();
        TestEnv.settle();
        assertEquals("1002", Store.getVal(app, "id_num"));
        assertEquals("星星幼儿园", Store.getVal(app, "school_name"));
        TestEnv.next(ac, IndexActivity.class);
    }

    @Test
    public void trialLogin() throws Exception {
        assertEquals(View.VISIBLE, ac.findViewById(R.id.ty_login_btn).getVisibility());
        click(ac, R.id.ty_login_btn);
        assertEquals("体验家长", name());
        // A trial login stores login_flg "1", the flag WelcomeActivity uses to force a new login.
        assertEquals("1", Store.getVal(app, "login_flg"));
        TestEnv.next(ac, IndexActivity.class);
    }

    @Test
    public void guestPicksSchoolById() throws Exception {
        assertEquals(View.VISIBLE, ac.findViewById(R.id.visitView).getVisibility());
        click(ac, R.id.visitView);
        VisitSchoolActivity v = TestEnv.next(ac, VisitSchoolActivity.class);
        EditText id = (EditText) v.findViewById(R.id.idnum_view);
        id.setText("9999");
        // An unknown id only shows a toast; id 1002 stores its visit menu and three left-menu
        // entries, finishes the login screen and opens the index with no user stored.
        click(v, R.id.right_text);
        assertEquals("没有找到该学校", TestEnv.toast());
        id.setText("1002");
        click(v, R.id.right_text);
        assertEquals("1002", Store.getVal(app, "id_num"));
        assertEquals("7,8", Store.getVal(app, "visit_menu_info"));
        assertEquals(3, ((List<?>) Store.getObject(app, "left_menu_list")).size());
        assertTrue(ac.isFinishing());
        TestEnv.next(v, IndexActivity.class);
        assertEquals("", Store.getVal(app, "user_info"));
    }
}
