package com.evvilio.jz.ac.user;

import static com.evvilio.TestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.widget.*;

import com.evvilio.MyBaseApplication;
import com.evvilio.ac.setting.SettingsActivity;
import com.evvilio.db.Store;
import com.evvilio.jz.R;
import com.evvilio.jz.user.item.ChildBeanItem;
import com.evvilio.model.child.ChildBean;
import com.evvilio.model.user.UserBean;
import com.evvilio.service.QiniuTokenService;
import com.evvilio.util.UrlConstant;
import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.*;

@RunWith(RobolectricTestRunner.class)
public class ChildrenProfileTest {
    @Before
    public void up() throws Exception {
        useServer();
        login(PARENT);
    }

    static <T extends Activity> T open(int id, Class<T> c) throws Exception {
        Activity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(id).performClick();
        T a = next(s, c);
        settle();
        return a;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String shown(Activity a) {
        return texts(a.findViewById(R.id.content_frame));
    }

    static EditChildActivity edit(MyChildrenActivity a, int i) throws Exception {
        ListView lv = (ListView) a.findViewById(R.id.list_view);
        // Position and id are both i; the row view comes from the laid-out children.
        lv.performItemClick(lv.getChildAt(i), i, i);
        return next(a, EditChildActivity.class);
    }

    static void save(Activity a, String toast) throws Exception {
        click(a, R.id.save_view);
        settle();
        assertEquals(toast, toast());
    }

    /**
     * A 20x10 bitmap; the edit form shows avatars cut down to 64x64.
     */
    static Bitmap pic() {
        Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        return b;
    }

    static void token() throws Exception {
        Robolectric.buildService(QiniuTokenService.class).create().startCommand(0, 1);
        settle();
    }

    static void user9() throws Exception {
        Store.saveObject(app(), "user_info", new Gson().fromJson("{id:9,name:y,gender:0}", UserBean.class));
    }

    static int age(int y, int m, int d) {
        // Whole years from the birthday to today, so expected ages stay right as time passes.
        return Period.between(LocalDate.of(y, m, d), LocalDate.now()).getYears();
    }

    @Test
    public void myChildren() throws Exception {
        MyChildrenActivity a = open(R.id.children_view, MyChildrenActivity.class);
        String t = texts(a.findViewById(R.id.list_view));
        assertTrue(t, t.contains("张小明\n" + age(2019, 5, 12) + "岁\n男\n小孩介绍:爱画画\n大班大一班\n张小红\n"));
        assertTrue(shown(edit(a, 0)).contains("张小明"));
    }

    @Test
    public void childItemAndNoChild() throws Exception {
        ChildBean b = new Gson().fromJson("{name:x,gender:0}", ChildBean.class);
        // A child with only a name and gender 0 shows age 0, gender 0 as 女, and the placeholders
        // for intro and class.
        assertEquals("x\n0岁\n女\n小孩介绍:暂无\n小孩还没有加入班级\n", texts(new ChildBeanItem(app(), b).getView(app(), null, null)));
        user9();
        assertTrue(shown(open(R.id.children_view, MyChildrenActivity.class)).contains("暂无小孩信息,点击刷新"));
    }

    @Test
    public void editChild() throws Exception {
        token();
        MyChildrenActivity a = open(R.id.children_view, MyChildrenActivity.class);
        EditChildActivity e = edit(a, 0);
        settle();
        ImageView av = (ImageView) e.findViewById(R.id.profile_avatar_view);
        // The avatar view's tag holds the URL it was loaded from; the fixture image is 16 px wide.
        assertEquals(server.getUrl() + "pic/c1.png", av.getTag());
        assertEquals(16, ((BitmapDrawable) av.getDrawable()).getBitmap().getWidth());
        assertTrue(shown(e).contains("张小明\n性别\n男\n生日\n2019-05-12\n介绍\n爱画画\n关系\n妈妈\n"));
        click(e, R.id.profile_gender_view);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(e, R.id.profile_birtyday_view);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is May in the 0-based picker, matching the stored birthday 2019-05-12.
        assertEquals(4, d.getDatePicker().getMonth());
        d.updateDate(2019, 0, 2);
        d.onClick(d, AlertDialog.BUTTON_POSITIVE);
        // This role button sets the relation shown as 爸爸.
        click(e, R.id.bb_role_view);
        ((EditText) e.findViewById(R.id.profile_mark_view)).setText("爱跳舞");
        assertTrue(shown(e), shown(e).contains("女\n生日\n2019-01-02\n介绍\n爱跳舞\n关系\n爸爸\n"));
        // Stands in for a picked image; the shown avatar becomes 64x64.
        e.bitmapCallback(pic());
        Bitmap c = ((BitmapDrawable) av.getDrawable()).getBitmap();
        assertEquals("64x64", c.getWidth() + "x" + c.getHeight());
        click(e, R.id.save_view);
        settle();
        assertTrue(e.isFinishing());
        String t = texts(a.findViewById(R.id.list_view));
        assertTrue(t, t.startsWith("张小明\n" + age(2019, 1, 2) + "岁\n女\n小孩介绍:爱跳舞\n"));
        ListView lv = (ListView) a.findViewById(R.id.list_view);
        // Saving uploads the new avatar, and the list row's image tag points at the resulting jpg
        // URL on the server.
        assertTrue(((String) lv.getChildAt(0).findViewById(R.id.base_listitem_img).getTag()).matches(server.getUrl() + "pic/\\w+\\.jpg"));
        assertTrue(shown(edit(a, 0)).contains("关系\n爸爸\n"));
    }

    @Test
    public void editChecks() throws Exception {
        MyChildrenActivity a = open(R.id.children_view, MyChildrenActivity.class);
        EditChildActivity e = edit(a, 1);
        click(e, R.id.other_role_view);
        // With the other-role option picked, saves fail in order: missing avatar, empty relation,
        // empty intro, then the upload failing because no token was fetched.
        save(e, "请先上传小孩头像");
        e.bitmapCallback(pic());
        save(e, "请输入与小孩的关系");
        ((EditText) e.findViewById(R.id.role_view)).setText("姑姑");
        ((EditText) e.findViewById(R.id.profile_mark_view)).setText("");
        save(e, "请输入小孩介绍");
        ((EditText) e.findViewById(R.id.profile_mark_view)).setText("x");
        save(e, "上传图片失败");
        user9();
        e = edit(a, 0);
        // For user 9 the server refuses the change; with an unreachable host the generic failure
        // toast appears.
        save(e, "没有权限");
        UrlConstant.newInstance().updateHost("http://127.0.0.1:1/");
        save(e, "修改小孩信息失败");
    }

    @Test
    public void profile() throws Exception {
        token();
        ProfileActivity p = open(R.id.profile_view, ProfileActivity.class);
        assertTrue(shown(p).contains("姓名\n张丽\n性别\n女\n手机\n13800000001\n"));
        click(p, R.id.profile_mobile);
        // The mobile row is read-only and only shows a toast.
        assertEquals("哎呀,电话自己不能修改的...", toast());
        click(p, R.id.profile_gender_view);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(p, R.id.profile_avatar_parent_view);
        // Avatar dialog item 0 starts an activity; its result carries the bitmap in the "data"
        // extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", pic()));
        ((EditText) p.findViewById(R.id.profile_name_view)).setText("张莉");
        save(p, "修改信息成功");
        UserBean u = (UserBean) Store.getObject(app(), "user_info");
        assertTrue(u.getAvatar().matches(server.getUrl() + "pic/\\w+\\.jpg"));
        assertEquals("张莉1", u.getName() + u.getGender());
        // A successful save updates both the stored user and the application's cached mAvatar.
        assertEquals(u.getAvatar(), ReflectionHelpers.getField(MyBaseApplication.getInstance(), "mAvatar"));
    }

    @Test
    public void profileChecks() throws Exception {
        ProfileActivity p = open(R.id.profile_view, ProfileActivity.class);
        ((EditText) p.findViewById(R.id.profile_name_view)).setText("");
        // Profile saves fail in order: empty name, upload without a token, unknown user 9, then an
        // unreachable host.
        save(p, "姓名不能够为空");
        ((EditText) p.findViewById(R.id.profile_name_view)).setText("x");
        p.bitmapCallback(pic());
        save(p, "上传图片失败");
        user9();
        p = open(R.id.profile_view, ProfileActivity.class);
        save(p, "没有找到该用户");
        UrlConstant.newInstance().updateHost("http://127.0.0.1:1/");
        save(p, "修改信息失败");
    }
}
