/*
 * Lets DT get each time change. The constructor fixes the 24-hour view. init sets the shown time
 * before registering this object, so the initial values are not reported to the watcher.
 */
package it.sytetro.sytetro;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

/** The framework's time picker in 24 hours, telling its watcher each time that is set. */
public class TimePicker extends android.widget.TimePicker implements android.widget.TimePicker.OnTimeChangedListener {

	public interface TimeWatcher {
		void onTimeChanged(int h, int m, int am_pm);
	}

	private TimeWatcher watcher;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIs24HourView(true);
	}

	/** Shows the time and tells the watcher of every change. */
	public void init(int hour, int minute, TimeWatcher watcher) {
		setCurrentHour(hour);
		setCurrentMinute(minute);
		this.watcher = watcher;
		setOnTimeChangedListener(this);
	}

	@Override
	public void onTimeChanged(android.widget.TimePicker view, int h, int m) {
		// The AM/PM flag is derived from the 0–23 hour, so 21 gives Calendar.PM; DT ignores it.
		watcher.onTimeChanged(h, m, h < 12 ? Calendar.AM : Calendar.PM);
	}
}
