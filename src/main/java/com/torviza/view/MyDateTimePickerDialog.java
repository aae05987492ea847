package com.torviza.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zalrelix.doctor.R;

import java.util.Calendar;

/**
 * Picks a date and a time of day. The month handed to the listener is 1-based (1 is January).
 */
public class MyDateTimePickerDialog extends AlertDialog {

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
	}

	/** The pickers start at the given time in milliseconds, or at the current time for 0. */
	public MyDateTimePickerDialog(Context context, final OnDateTimeSetListener listener, long millis) {
		super(context);
		Calendar c = Calendar.getInstance();
		if (millis != 0) {
			c.setTimeInMillis(millis);
		}
		View view = LayoutInflater.from(context).inflate(R.layout.date_time_picker, null);
		final DatePicker date = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker time = (TimePicker) view.findViewById(R.id.time_picker);
		date.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		time.setIs24HourView(true);
		time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		time.setCurrentMinute(c.get(Calendar.MINUTE));
		setView(view);
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onDateTimeSet(date.getYear(), date.getMonth() + 1, date.getDayOfMonth(), time.getCurrentHour(),
							time.getCurrentMinute());
				}
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}
}
