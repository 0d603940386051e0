package com.galralia.android.model;

import android.content.Context;

import com.galralia.android.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Serializable model of one alarm: a time in date, a per-weekday on/off map, a title and two
 * flags. Changing serialVersionUID makes alarms serialized under the old value fail to
 * deserialize.
 */
public class Alarm implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int DEFAULT_HOUR = 8;
	public static final int DEFAULT_MINUTE = 15;
	// keys are Calendar days: sunday, monday, tuesday, wednesday, thursday, friday, saturday = 1, 2, 3, 4, 5, 6, 7
	HashMap<Integer, Boolean> week = new HashMap<Integer, Boolean>();
	private Date date = new Date();
	private boolean active;
	private String title;
	int id;
	private boolean isProgrammed;

	/**
	 * Starts inactive and not programmed, at DEFAULT_HOUR:DEFAULT_MINUTE, with all seven days off.
	 * nContext must be non-null because the title comes from a string resource.
	 */
	public Alarm(int id, Context nContext) {
		date.setHours(DEFAULT_HOUR);
		date.setMinutes(DEFAULT_MINUTE);
		active = false;
		this.id = id;
		this.title = nContext.getString(R.string.alarm_placeholder);
		setProgrammed(false);
		// setDateToday only touches the day fields, so the 8:15 set above is kept.
		setDateToday();
		initWeek();
	}
	
	/**
	 * Init the week with no day activated
	 */
	public void initWeek() {
		week.put(Calendar.MONDAY, false);
		week.put(Calendar.TUESDAY, false);
		week.put(Calendar.WEDNESDAY, false);
		week.put(Calendar.THURSDAY, false);
		week.put(Calendar.FRIDAY, false);
		week.put(Calendar.SATURDAY, false);
		week.put(Calendar.SUNDAY, false);
	}
	
	/**
	 * Returns the live map, so a caller's changes apply to this alarm.
	 */
	public HashMap<Integer, Boolean> getWeek() {
		return week;
	}
	
	/**
	 * Set all week with a HashMap
	 * @param week
	 */
	public void setWeek(HashMap<Integer, Boolean> week) {
		this.week = week;
	}
	
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Sets the date fields from the current Calendar and leaves hours and minutes unchanged. Date
	 * counts years from 1900 and months from 0, as Calendar does months.
	 */
	public void setDateToday() {
		final Calendar c = Calendar.getInstance();
		date.setYear(c.get(Calendar.YEAR) - 1900);
		date.setMonth(c.get(Calendar.MONTH));
		date.setDate(c.get(Calendar.DATE));
	}
	
	/**
	 * Joins day, month (1 to 12) and year with "/", with no zero padding.
	 */
	public String getFormatDate() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.date.getDate())
			.append("/")
			.append(this.date.getMonth() + 1)
			.append("/")
			.append(this.date.getYear() + 1900);
		
		return sb.toString();
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Return the lower-case name of the day
	 * @param day a Calendar day, any other value returns "Aucun"
	 * @return
	 */
	public static String getDay(Context context, int day) {
		String res;
		
		switch (day) {
		case Calendar.SUNDAY:
			res = context.getString(R.string.alarm_day_sunday).toLowerCase();
			break;
		case Calendar.MONDAY:
			res = context.getString(R.string.alarm_day_monday).toLowerCase();
			break;
		case Calendar.TUESDAY:
			res = context.getString(R.string.alarm_day_tuesday).toLowerCase();
			break;
		case Calendar.WEDNESDAY:
			res = context.getString(R.string.alarm_day_wednesday).toLowerCase();
			break;
		case Calendar.THURSDAY:
			res = context.getString(R.string.alarm_day_thursday).toLowerCase();
			break;
		case Calendar.FRIDAY:
			res = context.getString(R.string.alarm_day_friday).toLowerCase();
			break;
		case Calendar.SATURDAY:
			res = context.getString(R.string.alarm_day_saturday).toLowerCase();
			break;
		default:
			res = "Aucun";
			break;
		}
		return res;
	}

	public boolean isProgrammed() {
		return isProgrammed;
	}

	public void setProgrammed(boolean isProgrammed) {
		this.isProgrammed = isProgrammed;
	}
}
