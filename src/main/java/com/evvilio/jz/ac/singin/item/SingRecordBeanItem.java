/*
 * Renders one attendance record as a list row of three text views: the day, a sign-in cell and a
 * sign-out cell. getView reuses a recycled row through its ViewHolder tag or inflates a new one,
 * then fills the cells by the record's type. Type 1 shows the times or missing marks, 2 shows
 * leave with the first part of the reason, and any other value shows absence.
 */
package com.evvilio.jz.ac.singin.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mengyu.framework.util.Utils;
import com.mengyu.framework.widget.adapter.AbstractMutilLayoutItem;
import com.evvilio.jz.R;
import com.evvilio.model.singin.SingRecordBean;

public class SingRecordBeanItem extends AbstractMutilLayoutItem implements ISingRecordBean {

	private SingRecordBean mInfo;

	/**
	 * The position argument is not kept; only the bean is stored.
	 */
	public SingRecordBeanItem(SingRecordBean bean, int position) {
		mInfo = bean;
	}

	@Override
	public View getView(Context context, LayoutInflater inflater,
			View convertView) {
		ViewHolder holder;
		if (convertView != null) {
			// A recycled row already carries the ViewHolder set on it when it was first inflated,
			// so the lookups are skipped.
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			// Inflated with a null parent, so the row is not attached here; the adapter places the
			// returned view.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_sr_history_item, null);
			holder.dayView = (TextView) convertView
					.findViewById(R.id.dayView);
			holder.singinView = (TextView) convertView
					.findViewById(R.id.singinView);
			holder.singoutView = (TextView) convertView
					.findViewById(R.id.singoutView);
			convertView.setTag(holder);
		}
		SingRecordBean bean = mInfo;
		holder.dayView.setText(Utils.dateToString(bean.getDayval(),
				"yyyy-MM-dd"));

		//考勤处理:1:出勤 2:请假 其他:缺勤
		if (bean.getType() == 1) {//出勤
			// An empty sign-in time means the person did not sign in, so a missing label is shown
			// instead of a time.
			if (Utils.isEmpty(bean.getSinginTime())) {
				holder.singinView.setText("未签到");
				holder.singinView.setTextColor(0xfffe735e);
				
			} else {
				// The stored time string is parsed as "yyyy-MM-dd HH:mm:ss" and reformatted, so
				// "2020-01-01 08:30:00" shows as "08:30".
				holder.singinView.setText("签到:"
						+ Utils.dateToString(Utils.getDateByStr(
								bean.getSinginTime(), "yyyy-MM-dd HH:mm:ss"),
								"HH:mm"));
				holder.singinView.setTextColor(0xffb0cf33);
			}
			if (Utils.isEmpty(bean.getSingoutTime())) {
				holder.singoutView.setText("未签退");
				holder.singoutView.setTextColor(0xfffe735e);
			} else {
				holder.singoutView.setText("签退:"
						+ Utils.dateToString(Utils.getDateByStr(
								bean.getSingoutTime(), "yyyy-MM-dd HH:mm:ss"),
								"HH:mm"));
				holder.singoutView.setTextColor(0xffb0cf33);
			}
		} else if (bean.getType() == 2) {//请假
			holder.singinView.setText("请假");
			holder.singinView.setTextColor(0xff04ce9c);
			// The reason may hold several parts joined by "|"; only the first is shown, so "a|b"
			// displays "a", and an empty reason gives an empty cell.
			holder.singoutView.setText(Utils.isEmpty(bean.getReason())?"":bean.getReason().split("\\|")[0]);
			holder.singoutView.setTextColor(0xff2e2e2e);
		} else {//缺勤
			holder.singinView.setText("缺勤");
			// Absence has no second cell text, so the sign-out cell is cleared to avoid leftover
			// text from a recycled row.
			holder.singoutView.setText("");
			holder.singinView.setTextColor(0xfffe735e);
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView dayView;
		TextView singinView;
		TextView singoutView;
	}

	@Override
	public SingRecordBean getSingRecordBean() {
		return mInfo;
	}

}
