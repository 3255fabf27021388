/*
 * Base page for picking input through system dialogs. showDialog starts the camera or a gallery
 * pick, and onActivityResult turns either result into a Bitmap for bitmapCallback. showGender and
 * showDate report through genderCallback and dateCallback, which are empty here and meant to be
 * overridden. pickDate and format have package access, so MyBasePicFragment uses the same date
 * dialog and text form.
 */
package com.evvilio.ac.picture;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.DatePicker;

import com.evvilio.MyNoSlidingCommActivity;
import com.evvilio.R;
import com.mengyu.framework.util.BitmapUtil;
import com.mengyu.framework.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 选图片(拍照/相册), 选性别, 选日期; 结果交给可覆盖的xxxCallback
 */
public abstract class MyBasePicActivity extends MyNoSlidingCommActivity {
	/**
	 * Request codes that tell the two picture sources apart in onActivityResult.
	 */
	private static final int REQ_CAMERA = 1, REQ_PICK = 2;

	public void showDialog() {
		new AlertDialog.Builder(this).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAMERA);
						} else {
							startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQ_PICK);
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without data, ends here, so no callback runs.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == REQ_CAMERA && data.getExtras() != null) {
			// 没有指定输出文件时相机返回缩略图
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == REQ_PICK && data.getData() != null) {
			// 先复制到缓存文件再按尺寸缩小解码
			File file = new File(getCacheDir(), "pick.jpg");
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				// Copies in 8 KB chunks until read reports the end of the stream.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
				bitmap = BitmapUtil.decodeBitmapFromFile(file.getPath(), 640, 640);
			} catch (IOException e) {
				// On a copy error the bitmap stays null, so bitmapCallback is not called.
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			bitmapCallback(bitmap);
		}
	}

	/** gender: 0女 1男 */
	public void showGender(Integer gender) {
		// A null gender preselects nothing (-1); otherwise 0 or 1 checks the matching row, with
		// women listed first and men second.
		new AlertDialog.Builder(this).setSingleChoiceItems(
				new String[] { getString(R.string.women), getString(R.string.man) },
				gender == null ? -1 : gender, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which is the tapped row index, so the callback gets 0 for women and 1
						// for men.
						genderCallback(which);
					}
				}).show();
	}

	public void showDate(String date) {
		pickDate(this, date, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				dateCallback(format(year, month, day));
			}
		});
	}

	/** 日期选择框, 从date(yyyy-MM-dd, 读不出时今天)开始 */
	static void pickDate(Context context, String date, DatePickerDialog.OnDateSetListener listener) {
		Calendar c = Calendar.getInstance();
		Date d = Utils.getDateByStr(date, "yyyy-MM-dd");
		if (d != null) {
			c.setTime(d);
		}
		// Calendar.MONTH is zero-based, the same as the month DatePickerDialog expects, so no
		// conversion is needed here.
		new DatePickerDialog(context, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	static String format(int year, int month, int day) {
		// The picker's month is zero-based, so 1 is added. The year is padded to four digits and
		// month and day to two; for example, month 0 and day 5 become "01" and "05".
		return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
	}

	public void bitmapCallback(Bitmap bitmap) {
	}

	public void genderCallback(Integer gender) {
	}

	public void dateCallback(String date) {
	}
}
