/*
 * Edits the event date and time held in Utils. onCreate parses the current values into the two
 * pickers, and each picker change rewrites the Utils string at once. Ok only finishes the
 * activity, so no separate save step exists.
 */
package it.sytetro.sytetro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;

/** Sets the date and the time of an event: Utils.Admin_event_date ("yyyy-M-d") and Utils.Admin_event_time ("H:m:00"). */
public class DT extends Activity implements DatePicker.DateWatcher, TimePicker.TimeWatcher {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dt);

		// Both fields must already be set, for example "2027-3-15" and "18:30:00". The parsed
		// month is lowered by 1 because the picker counts months from 0.
		String[] date = Utils.Admin_event_date.split("-");
		String[] time = Utils.Admin_event_time.split(":");
		((DatePicker) findViewById(R.id.datePicker)).init(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]), this);
		((TimePicker) findViewById(R.id.timePicker)).init(Integer.parseInt(time[0]), Integer.parseInt(time[1]), this);

		((Button) findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onDateChanged(Calendar date) {
		// Raises the month back by 1 and pads nothing, so 20 April 2027 (month 3) becomes
		// "2027-4-20".
		Utils.Admin_event_date = date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onTimeChanged(int h, int m, int am_pm) {
		Utils.Admin_event_time = h + ":" + m + ":00";
	}
}
