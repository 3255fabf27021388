/*
 * Lets a guest pick a school by its number. The right-hand "确定" text sends the number to the
 * school-info endpoint. On success, the callback stores the returned school, announces the change
 * by broadcast, opens the index page and closes this page. A missing school or a failed request
 * only shows a toast, which leaves the user here to try again.
 */
package com.evvilio.ac.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvilio.MyNoSlidingCommActivity;
import com.evvilio.R;
import com.evvilio.db.Store;
import com.evvilio.http.XyhHttpTaskBuilder;
import com.evvilio.jz.ac.IndexActivity;
import com.evvilio.model.school.VisitSchoolBean;
import com.evvilio.model.school.VisitSchoolModel;
import com.evvilio.util.ApplicationUtil;
import com.evvilio.util.UrlConstant;
import com.mengyu.framework.task.http.callback.JsonCallback;
import com.mengyu.framework.util.MessageUtil;
import com.mengyu.framework.util.Utils;

/**
 * 游客按学校编号选择学校: 保存学校信息后进入首页
 */
public class VisitSchoolActivity extends MyNoSlidingCommActivity {
	private EditText mIdnumView;

	public static void startAc(Context c) {
		Intent intent = new Intent(c, VisitSchoolActivity.class);
		intent.putExtra("arg_had_home_menu", true);
		intent.putExtra("arg_title_text", "选择学校");
		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_visit_school, (ViewGroup) findViewById(R.id.content_frame));
		mIdnumView = (EditText) findViewById(R.id.idnum_view);
		// The title bar's right text serves as the submit button and is handled in onRightClick.
		setRightText("确定", View.VISIBLE);
	}

	@Override
	protected void onRightClick(View view) {
		// Trimming makes input of only spaces count as empty.
		String idnum = mIdnumView.getText().toString().trim();
		if (idnum.length() == 0) {
			MessageUtil.showShortToast(this, "请输入学校编号");
			return;
		}
		// The reply type is set before the request, so callback can cast entity to
		// VisitSchoolModel.
		mCallback.setBackType(VisitSchoolModel.class);
		new XyhHttpTaskBuilder(UrlConstant.newInstance().getSchoolInfoByIdNumUri())
				.addPostParam("idnum", idnum).setType(0).setCallback(mCallback)
				.executeOnExecutor(getApplicationContext(), ApplicationUtil.getExecutor(this));
	}

	private JsonCallback mCallback = new JsonCallback() {
		@Override
		public void callback(Object entity) {
			VisitSchoolModel model = (VisitSchoolModel) entity;
			if (model.result != null && model.result.school != null) {
				VisitSchoolBean school = model.result.school;
				// The school is saved before IndexActivity starts, so the index page, which builds
				// itself from stored values, sees the new school.
				Store.saveVal(VisitSchoolActivity.this, "id_num", school.getIdnum());
				Store.saveSchoolInfo(VisitSchoolActivity.this, school.getName(),
						school.getIconUrl(), "", "", school.getVisitMenuInfo(), 0, 0,
						school.getLeftMenuList(), school.getRightMenuList(), "");
				// The broadcast goes out before leaving, so other listening components can react
				// to the new school.
				sendBroadcast(new Intent("com.evvilio.action.SelSchoolAction"));
				IndexActivity.startAc(VisitSchoolActivity.this);
				finish();
			} else {
				// Shows the server's message when it has one, and a default text otherwise.
				MessageUtil.showShortToast(VisitSchoolActivity.this,
						Utils.isEmpty(model.message) ? "没有找到该学校" : model.message);
			}
		}

		@Override
		public void onHasAnyException(Throwable e) {
			MessageUtil.showShortToast(VisitSchoolActivity.this, "没有找到该学校");
		}
	};

	@Override
	public String getFragmentTag() {
		return "visit_school";
	}

	@Override
	public Fragment createFragment() {
		return null;
	}
}
