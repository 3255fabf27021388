/*
 * Fragment form of the date picking in MyBasePicActivity: it reuses that class's pickDate dialog
 * and format, so both report dates in one text form. Subclasses must also implement
 * picFileCallback.
 */
package com.evvilio.ac.picture;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.evvilio.MyBaseFragment;

/**
 * 带日期选择的Fragment, 选中的日期(yyyy-MM-dd)交给dateCallback
 */
public abstract class MyBasePicFragment extends MyBaseFragment implements View.OnClickListener {

	public abstract void picFileCallback(String path);

	@Override
	public void onClick(View v) {
	}

	public void showDate(String date) {
		MyBasePicActivity.pickDate(getActivity(), date, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				dateCallback(MyBasePicActivity.format(year, month, day));
			}
		});
	}

	public void dateCallback(String date) {
	}
}
