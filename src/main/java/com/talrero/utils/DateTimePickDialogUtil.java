/*
 * Shows an alert dialog holding a date picker preset from the initial text. On confirm, it writes
 * the picked day back into the given TextView in the same year-month-day pattern used to parse it.
 */
package com.talrero.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择：从 "yyyy年MM月dd日" 形式的初始日期开始，按"确定"把选中的日期以同样形式写进 TextView。
 */
public class DateTimePickDialogUtil {

	private static final String PATTERN = "yyyy年MM月dd日";
	private Activity activity;
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final TextView inputDate) {
		final DatePicker datePicker = new DatePicker(activity);
		datePicker.setCalendarViewShown(false);
		Calendar c = Calendar.getInstance();
		try {
			// If the text doesn't match the pattern, the exception is only printed and the
			// calendar keeps the current date.
			c.setTime(new SimpleDateFormat(PATTERN).parse(initDateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		new AlertDialog.Builder(activity).setTitle(initDateTime).setView(datePicker)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar picked = Calendar.getInstance();
						// Clearing first zeroes the time fields, so only the picked year, month
						// and day reach the formatter.
						picked.clear();
						picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						inputDate.setText(new SimpleDateFormat(PATTERN).format(picked.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
