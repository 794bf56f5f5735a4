/*
 * Date and time picker dialog whose mode is chosen by the characters in the initial text. Text
 * with both ':' and '-' gives date and time ("yyyy-MM-dd HH:mm"), text with only ':' gives time
 * ("HH:mm"), and any other text gives a date ("yyyy-MM-dd"). dateTimePicKDialog builds the
 * pickers, seeds them through init and shows the dialog. Picker changes reformat the values into
 * dateTime and the dialog title, and the confirm button writes dateTime into the target TextView.
 */
package com.renrarix.xxt.util.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.renrarix.xxt.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickDialogUtil implements OnDateChangedListener,
		OnTimeChangedListener
{
	private DatePicker	datePicker;

	private TimePicker	timePicker;

	private AlertDialog	ad;

	private String		dateTime;

	/**
	 * Set in the constructor and read by every method to pick the mode; dateTimePicKDialog needs
	 * it to be non-null.
	 */
	private String		initDateTime;

	private Activity	activity;

	public DateTimePickDialogUtil(Activity activity, String initDateTime)
	{
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void init(DatePicker datePicker, TimePicker timePicker)
	{
		Calendar calendar = Calendar.getInstance();
		// An empty start builds a string from the current time, which has both ':' and '-' and so
		// picks date and time mode; its fields are not zero-padded, but it skips the fixed-offset
		// parser.
		if((initDateTime == null) || "".equals(initDateTime))
		{
			initDateTime =
					calendar.get(Calendar.YEAR) + "-"
							+ (calendar.get(Calendar.MONTH) + 1) + "-"
							+ calendar.get(Calendar.DAY_OF_MONTH) + " "
							+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
							+ calendar.get(Calendar.MINUTE);
		} else
		{
			calendar = getCalendarByInintData(initDateTime);
		}

		if(initDateTime.contains(":") && initDateTime.contains("-"))
		{
			datePicker.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH), this);

			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		} else if(initDateTime.contains(":"))
		{
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		} else
		{
			datePicker.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH), this);
		}
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate)
	{
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout
				.findViewById(R.id.timepicker);

		if(initDateTime.contains(":") && initDateTime.contains("-"))
		{
			datePicker.setVisibility(View.VISIBLE);
			timePicker.setVisibility(View.VISIBLE);
			// init reads initDateTime again, so it seeds the same pickers that were made visible
			// here.
			init(datePicker, timePicker);
		} else if(initDateTime.contains(":"))
		{
			timePicker.setVisibility(View.VISIBLE);
			init(null, timePicker);
		} else
		{
			datePicker.setVisibility(View.VISIBLE);
			init(datePicker, timePicker);
			if(initDateTime.contains(":"))
				timePicker.setVisibility(View.VISIBLE);
		}
		// 24-hour display matches the HH pattern used when formatting.
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);

		ad = new AlertDialog.Builder(activity).setTitle(initDateTime)
				.setView(dateTimeLayout).setPositiveButton(activity.getString(R.string.cancel), null)
				.setNegativeButton(activity.getString(R.string.confirm), new OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Clearing focus first lets a picker commit a value still being typed
						// before it is read.
						datePicker.clearFocus();
						timePicker.clearFocus();

						// The arguments are ignored; onDateChanged reads both pickers directly.
						onDateChanged(null, 0, 0, 0);
						inputDate.setText(dateTime);
					}
				}).show();

		return ad;
	}

	public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	{
		onDateChanged(null, 0, 0, 0);
	}

	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth)
	{
		// Both pickers are read in every mode; fields outside the chosen pattern are dropped by
		// the format.
		Calendar calendar = Calendar.getInstance();

		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker
				.getDayOfMonth(), timePicker.getCurrentHour(), timePicker
				.getCurrentMinute());

		SimpleDateFormat sdf = null;
		if(initDateTime.contains(":") && initDateTime.contains("-"))
		{
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		} else if(initDateTime.contains(":"))
		{
			sdf = new SimpleDateFormat("HH:mm");
		} else
		{
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		}
		dateTime = sdf.format(calendar.getTime());
		ad.setTitle(dateTime);
	}

	/**
	 * Parses initDateTime by fixed character offsets, so it expects zero-padded text such as
	 * "yyyy-MM-dd HH:mm".
	 */
	private Calendar getCalendarByInintData(String initDateTime)
	{
		Calendar calendar = Calendar.getInstance();

		if(initDateTime.contains(":") && initDateTime.contains("-"))
		{
			// The offsets work out to month 5–7, day 8–10, hour 11–13 and minute 14–16, matching
			// the padded layout.
			int yearIndex = 4;
			int monthStart = yearIndex + 1;
			int monthEnd = monthStart + 2;
			int dayStart = monthEnd + 1;
			int dayEnd = dayStart + 2;
			int hourStart = dayEnd + 1;
			int hourEnd = hourStart + 2;
			int minuteStart = hourEnd + 1;
			int minuteEnd = minuteStart + 2;
			// The rebuilt string keeps every field at its original offset, so the substrings below
			// read the same positions.
			String date =
					initDateTime.substring(0, 4) + " "
							+ initDateTime.substring(monthStart, monthEnd)
							+ " "
							+ initDateTime.substring(dayStart, dayEnd) + " "
							+ initDateTime.substring(hourStart, hourEnd) + " "
							+ initDateTime.substring(minuteStart, minuteEnd);
			int year = Integer.parseInt(date.substring(0, 4));
			// Subtracts one because Calendar months start at zero.
			int month = Integer.parseInt(date.substring(5, 7)) - 1;
			int day = Integer.parseInt(date.substring(8, 10));
			int hour = Integer.parseInt(date.substring(11, 13));
			int minute = Integer.parseInt(date.substring(14, 16));

			calendar.set(year, month, day, hour, minute);
		} else if(initDateTime.contains(":"))
		{
			// Time-only text has no date, so today's date is taken from a formatted current date.
			SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");

			int year = Integer.parseInt(simple.format(new Date()).substring(0,
					4));
			int month = Integer.parseInt(simple.format(new Date()).substring(5,
					7)) - 1;
			int day = Integer.parseInt(simple.format(new Date()).substring(8,
					10));
			// Hour is read from offsets 0–2 and minute from 3–5 of "HH:mm".
			int hour = Integer.parseInt(initDateTime.substring(0, 2));
			int minute = Integer.parseInt(initDateTime.substring(3, 5));
			calendar.set(year, month, day, hour, minute);
		} else
		{
			// Date-only text is read at offsets 0–4, 5–7 and 8–10.
			int year = Integer.parseInt(initDateTime.substring(0, 4));
			int month = Integer.parseInt(initDateTime.substring(5, 7)) - 1;
			int day = Integer.parseInt(initDateTime.substring(8, 10));
			calendar.set(year, month, day);
		}
		return calendar;
	}
}
