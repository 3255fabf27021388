/*
 * Tests of the sign-in record screens against the local test server with a logged-in parent. They
 * cover today's status per child, the paged history list, and the day-detail screen with day
 * stepping and the call button. They also cover the leave request form and the fallback views for
 * empty or failed data. Helpers reach each screen through the index menu or the screen's startAc.
 * page() waits for pending loads with settle() before flattening content_frame. Expected strings
 * are built from day(ago), so they track today's date.
 */
package com.evvilio.jz.ac.singin;

import static com.evvilio.TestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilio.jz.R;
import com.evvilio.jz.ac.IndexActivity;
import com.evvilio.model.singin.SingRecordBean;
import com.evvilio.model.singin.SingRecordListModel;
import com.evvilio.model.singin.SingRecordModel;
import com.mengyu.framework.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class SingRecordTest {
    @Before
    public void up() throws Exception {
        useServer();
        login(PARENT);
    }

    static String day(int ago) {
        // ISO yyyy-MM-dd, e.g. day(1) is yesterday.
        return LocalDate.now().minusDays(ago).toString();
    }

    static String page(Activity a) throws Exception {
        settle();
        return texts(a.findViewById(R.id.content_frame));
    }

    static void has(String all, String... parts) {
        // The full text is the assertion message, so a failure shows what was actually rendered.
        for (String p : parts) assertTrue(all, all.contains(p));
    }

    /**
     * Clicks every menu entry whose whole text is the sign-in label, then returns the sign-in
     * screen it started.
     */
    static SingRecordActivity today() {
        IndexActivity ix = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ViewGroup m = (ViewGroup) ix.findViewById(R.id.menu_view);
        for (int i = 0; i < m.getChildCount(); i++)
            if (texts(m.getChildAt(i)).equals("签到\n")) m.getChildAt(i).performClick();
        return next(ix, SingRecordActivity.class);
    }

    static SingRecordDetailActivity detail(int child, int ago) throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        // The fourth argument is always 11 for child 101 and 12 for any other child.
        SingRecordDetailActivity.startAc(a, child, child == 101 ? 11 : 12, "", day(ago));
        return next(a, SingRecordDetailActivity.class);
    }

    static String week(int ago) {
        // Date, two spaces, then the weekday Utils computes, matching the detail header.
        return day(ago) + "  " + Utils.getWeekOfDate(Utils.getDateByStr(day(ago), "yyyy-MM-dd"));
    }

    @Test
    public void todayPerChild() throws Exception {
        SingRecordActivity a = today();
        // The first child has signed in but not out; the second has neither, so its sign-in block
        // has an empty student number line.
        has(page(a), "刷卡签到08:02\n学号:1101\n晨检状态:正常\n你的孩子已成功签到,请你放心\n暂未签退\n学号:1101\n未签退\n你的孩子暂未签退,请你稍后再查看",
                "暂未签到\n\n未签到\n你的孩子暂未签到,请你稍后再查看\n暂未签退");
        assertEquals("张小红\n", texts(a.getSupportActionBar().getTabAt(1).getCustomView()));
        // One tab per child: two tabs, the second labelled with the second child.
        assertEquals(2, a.getSupportActionBar().getTabCount());
        a.findViewById(R.id.right_text).performClick();
        next(a, SingRecordHistoryListActivity.class);
    }

    @Test
    public void historyPagesAndOpensDay() throws Exception {
        SingRecordHistoryListActivity h = Robolectric.buildActivity(SingRecordHistoryListActivity.class).setup().get();
        has(page(h), day(2) + "\n请假\n发烧\n" + day(3) + "\n缺勤\n");
        ListView l = (ListView) h.findViewById(R.id.list_view);
        String rows = "";
        // Rows are rendered through the adapter so entries outside the laid-out children are
        // included too.
        for (int i = 0; i < l.getCount(); i++) rows += texts(l.getAdapter().getView(i, null, l));
        has(rows, day(0) + "\n签到:08:02\n未签退\n" + day(1) + "\n签到:08:05\n签退:17:10\n",
                day(4) + "\n请假\n发烧\n" + day(5) + "\n缺勤\n\n");
        // The first page holds 10 rows; selecting the last row loads a second page, which brings
        // the total to 12, and selecting row 11 loads nothing more.
        assertEquals(10, l.getCount());
        l.setSelection(9);
        settle();
        assertEquals(12, l.getCount());
        l.setSelection(11);
        settle();
        assertEquals(12, l.getCount());
        // Position 1 is yesterday's record, so the detail header shows week(1).
        l.performItemClick(null, 1, 0);
        SingRecordDetailActivity d = next(h, SingRecordDetailActivity.class);
        has(page(d), week(1) + "\n后一天\n刷卡签到08:05\n", "刷卡签退17:10\n");
    }

    @Test
    public void detailStepsDaysAndCalls() throws Exception {
        SingRecordDetailActivity d = detail(101, 0);
        has(page(d), week(0) + "\n后一天\n刷卡签到08:02", "打电话给老师");
        // The call button opens the dialer with the teacher's number rather than placing a call.
        d.findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13800000009", dial.getAction() + " " + dial.getData());
        // Stepping forward from today is refused with a toast and today's record stays shown.
        d.findViewById(R.id.rightView).performClick();
        assertEquals("不能超过当前日期", toast());
        has(page(d), week(0) + "\n后一天\n刷卡签到08:02");
        d.findViewById(R.id.leftView).performClick();
        has(page(d), week(1) + "\n后一天\n刷卡签到08:05", "刷卡签退17:10");
        d.findViewById(R.id.rightView).performClick();
        has(page(d), week(0) + "\n后一天\n刷卡签到08:02");
        // For child 102 yesterday, the call button is hidden.
        assertEquals(View.GONE, detail(102, 1).findViewById(R.id.call_btn).getVisibility());
    }

    void pick(Activity q, int id, int ago) throws Exception {
        q.findViewById(id).performClick();
        LocalDate t = LocalDate.now().minusDays(ago);
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, hence getMonthValue() - 1.
        p.updateDate(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth());
        p.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    void submit(Activity q, String msg) throws Exception {
        q.findViewById(R.id.submit_btn).performClick();
        settle();
        assertEquals(msg, toast());
    }

    @Test
    public void leaveChecksSubmitsAndShows() throws Exception {
        SingRecordActivity a = today();
        a.findViewById(R.id.qjView).performClick();
        QingjiaActivity q = next(a, QingjiaActivity.class);
        // The form validates in this order: reason, start date, end date, then start not after
        // end.
        submit(q, "请假原因不能够为空");
        ((TextView) q.findViewById(R.id.reasonView)).setText("看病");
        submit(q, "请假开始日期不能够为空");
        pick(q, R.id.startDayvalView, 7);
        assertEquals(day(7), ((TextView) q.findViewById(R.id.startDayvalView)).getText().toString());
        submit(q, "请假结束日期不能够为空");
        // An end date 8 days ago is before the start 7 days ago, so the form stays open.
        pick(q, R.id.endDayvalView, 8);
        submit(q, "请假开始日期不能够大于结束日期");
        assertFalse(q.isFinishing());
        pick(q, R.id.endDayvalView, 6);
        submit(q, "请假成功");
        assertTrue(q.isFinishing());
        // The saved leave shows on the detail for its first day with the typed reason.
        has(page(detail(101, 6)), "请假\n学号:1101\n请假\n看病\n");
    }

    @Test
    public void leaveFailures() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        // Child 103 is refused by the server; with the server stopped, the generic failure toast
        // appears and the form stays open.
        QingjiaActivity.startAc(a, 103, 11);
        QingjiaActivity q = next(a, QingjiaActivity.class);
        ((TextView) q.findViewById(R.id.reasonView)).setText("看病");
        ((TextView) q.findViewById(R.id.startDayvalView)).setText(day(0));
        ((TextView) q.findViewById(R.id.endDayvalView)).setText(day(0));
        submit(q, "没有权限");
        server.stop();
        submit(q, "请假失败");
        assertFalse(q.isFinishing());
    }

    @Test
    public void recordKinds() throws Exception {
        // Day fixtures give one record kind each: 2 days ago card sign in and out, 3 teacher
        // hand-signed, 4 leave with no sign-out block, 5 absent, 8 signed in only, 20 no record.
        has(page(detail(101, 2)), "学号签到08:12\n学号:1101\n晨检状态:正常", "学号签退17:02\n学号:1101\n\n你的孩子已成功签退,请你放心");
        has(page(detail(101, 3)), "老师代签手工签到08:30\n", "老师代签手工签退16:45\n");
        String leave = page(detail(101, 4));
        has(leave, "请假\n学号:1101\n请假\n发烧\n");
        assertFalse(leave, leave.contains("签退"));
        has(page(detail(101, 5)), "未签到\n学号:1101\n未签到\n你的孩子未签到\n未签退\n学号:1101\n未签退\n你的孩子未签退\n");
        has(page(detail(101, 8)), "学号签到08:20\n", "未签退\n学号:1101\n未签退\n你的孩子未签退\n");
        SingRecordDetailActivity d = detail(101, 20);
        has(page(d), "未签到\n\n未签到\n你的孩子未签到\n未签退\n\n未签退\n你的孩子未签退\n");
        // A reply with a message and an empty record bean, fed straight to the fragment, replaces
        // the record with the retry prompt under the date header.
        SingRecordModel m = new SingRecordModel();
        m.message = "x";
        m.result = new SingRecordModel.Result();
        m.result.singrecord = new SingRecordBean();
        ((CommSingRecordFragment) d.getSupportFragmentManager().findFragmentByTag("sing_record_detail_fragment")).refreshViews(m);
        assertEquals(week(20) + "\n获取签到信息失败,点击重试\n", texts(d.findViewById(R.id.content_frame)).replace("前一天\n", "").replace("后一天\n", ""));
    }

    @Test
    public void historyEmptyAndFailure() throws Exception {
        SingRecordHistoryListActivity h = Robolectric.buildActivity(SingRecordHistoryListActivity.class).setup().get();
        settle();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; this is
        // page 1.
        SingRecordHistoryListFragment f = (SingRecordHistoryListFragment) h.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        SingRecordListModel m = new SingRecordListModel();
        // With no result the list shows the empty-records text; a result at page 1 with no rows
        // shows the refresh prompt in loading_layout.
        f.refreshListView(m);
        has(texts(f.getView()), "暂无签到记录");
        m.result = new SingRecordListModel.Result();
        m.result.page = 1;
        f.refreshListView(m);
        assertEquals("暂无记录,点击刷新\n", texts(f.getView().findViewById(R.id.loading_layout)));
    }
}
