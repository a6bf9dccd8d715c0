/*
 * A date and time picker dialog whose DatePicker and TimePicker are inflated from a layout and set
 * to the given instant. The time shows in 24-hour form. The positive button rebuilds an instant
 * from the two pickers in the default time zone and passes it to the listener, if one is set. The
 * negative button only dismisses.
 */
package com.talrero.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.jiuchacha.jcc.R;

import java.util.Calendar;

/**
 * 日期加时间选择框，从给定的毫秒时刻开始；按"确定"把选中的时刻（毫秒，秒为 0）交给监听器。
 */
public class DateTimePickerDialog extends AlertDialog {

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	private OnDateTimeSetListener listener;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePickerDialog(Context context, long date) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.widgets_datetime_picker, null);
		datePicker = (DatePicker) view.findViewById(R.id.widgets_date_picker);
		timePicker = (TimePicker) view.findViewById(R.id.widgets_time_picker);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		// Calendar.MONTH and DatePicker months are both 0-based, so the value passes straight
		// through.
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24HourView(Boolean.TRUE);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		setView(view);
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					Calendar picked = Calendar.getInstance();
					// clear() zeroes every field first. Seconds and milliseconds are therefore 0,
					// and picking 14:05 always gives an instant exactly on that minute.
					picked.clear();
					picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
							timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
					listener.OnDateTimeSet(DateTimePickerDialog.this, picked.getTimeInMillis());
				}
			}
		});
		// A null click listener means this button only dismisses the dialog.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		this.listener = listener;
	}
}
