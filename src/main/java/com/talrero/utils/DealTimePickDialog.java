/*
 * Lets the user pick a year and a month from two number pickers preset from the initial date text.
 * On confirm it passes the pair as text to the listener set beforehand; without a listener the
 * choice is dropped.
 */
package com.talrero.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 年月选择（交易记录按月查）：从 "yyyy年MM月dd日" 形式的初始日期开始，按"确定"把
 * "YYYY年M月" 形式的结果交给监听器。
 */
public class DealTimePickDialog {

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(DealTimePickDialog dialog, String dateTime);
	}

	private Activity activity;
	private String initDateTime;
	private OnDateTimeSetListener listener;

	public DealTimePickDialog(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		this.listener = listener;
	}

	public void dateTimePicKDialog() {
		Calendar c = Calendar.getInstance();
		try {
			// On a parse failure the stack trace is printed and the pickers start from the current
			// date.
			c.setTime(new SimpleDateFormat("yyyy年MM月dd日").parse(initDateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		final NumberPicker year = new NumberPicker(activity);
		year.setMinValue(2000);
		// The upper bound grows to the initial year when that is past 2100, so the setValue below
		// stays within the maximum.
		year.setMaxValue(Math.max(2100, c.get(Calendar.YEAR)));
		year.setValue(c.get(Calendar.YEAR));
		final NumberPicker month = new NumberPicker(activity);
		month.setMinValue(1);
		month.setMaxValue(12);
		// Calendar months count from 0, so a parsed March (2) shows as 3.
		month.setValue(c.get(Calendar.MONTH) + 1);
		LinearLayout layout = new LinearLayout(activity);
		layout.addView(year);
		layout.addView(month);
		new AlertDialog.Builder(activity).setTitle("选择月份").setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							// The month is appended without padding, so month 3 gives 3 rather
							// than 03.
							listener.OnDateTimeSet(DealTimePickDialog.this,
									year.getValue() + "年" + month.getValue() + "月");
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
