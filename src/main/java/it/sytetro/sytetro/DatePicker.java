/*
 * Lets DT get each date change as a Calendar. init stores the watcher and registers this object as
 * the framework's listener, which forwards every change.
 */
package it.sytetro.sytetro;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

/** The framework's date picker, telling its watcher each date that is set. */
public class DatePicker extends android.widget.DatePicker implements android.widget.DatePicker.OnDateChangedListener {

	public interface DateWatcher {
		void onDateChanged(Calendar date);
	}

	private DateWatcher watcher;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the date (month counted from 0) and tells the watcher of every change. */
	public void init(int year, int month, int day, DateWatcher watcher) {
		this.watcher = watcher;
		// Calls the framework's four-argument init with this object as listener. The watcher is
		// stored first, since any change reports straight to it.
		init(year, month, day, this);
	}

	@Override
	public void onDateChanged(android.widget.DatePicker view, int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		// Only the date fields are set; the time of day stays that of getInstance, and DT reads
		// only the year, month and day.
		date.set(year, month, day);
		watcher.onDateChanged(date);
	}
}
