/*
 * Binds a list of Alarm objects to list rows, each showing the alarm's title in upper case, its
 * time, an on/off switch, delete and modify buttons, seven day labels and an indicator image.
 * getView fills a row through a cached ViewHolder, after restView has reset it, so a recycled row
 * carries nothing over from the alarm it showed before. One onClick method serves the buttons of
 * every row. getView tags each button with its row index, and onClick copies that index into the
 * shared position field. It then toggles the alarm, asks the listener to modify it, or opens a
 * confirmation dialog whose Yes handler removes the alarm at that index.
 */
package com.galralia.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galralia.android.DeezFragmentActivity;
import com.galralia.android.R;
import com.galralia.android.fragments.DialogTwoButton;
import com.galralia.android.model.Alarm;
import com.galralia.android.util.DateHelper;

import java.util.Calendar;
import java.util.List;

/**
 * Implements View.OnClickListener itself so one instance can be registered on every row's buttons,
 * with each button's tag telling it which row was hit.
 */
public class AlarmAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * Layout inflated for each new row; it must contain every id looked up in getView, because the
	 * found views are used without null checks.
	 */
	private int viewResId;
	/**
	 * Held by reference, not copied, so confirming a delete removes the entry from the caller's
	 * own list.
	 */
	private List<Alarm> alarms;
	/**
	 * Stays null until setOnDataChangeListener is called; it receives onDataChanged after a delete
	 * or a switch toggle and onDataModify from the modify button.
	 */
	OnDataChangeListener onDataChangeListener=null;
	
	/* inflater for row layouts */
	LayoutInflater inflater;
/**
 * Row index of the last clicked button, written by onClick and read by the delete dialog's Yes
 * handler at the moment that handler runs.
 */
private int position;

	
	/* dialog */
	DialogTwoButton deleteDialog;
/**
 * Used for colours and strings, and cast to DeezFragmentActivity in showDeleteDialog, so deleting
 * only works when the adapter was built with that activity.
 */
private Context context;
	
	public AlarmAdapter(Context context, List<Alarm> alarms , int listItemLayoutResourceId) {
		inflater = LayoutInflater.from(context);
		this.alarms = alarms;
		this.viewResId = listItemLayoutResourceId;
		this.context = context;
	}
	
	/**
	 * @return the alarms
	 */
	public List<Alarm> getAlarms() {
		return alarms;
	}

	/**
	 * @param alarms the alarms to set
	 */
	public void setAlarms(List<Alarm> alarms) {
		// Only swaps the reference and does not call notifyDataSetChanged, so the caller has to
		// notify before the rows show the new list.
		this.alarms = alarms;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return alarms == null ? 0 : alarms.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list throws IndexOutOfBoundsException, as List.get does.
		return alarms == null ? null : alarms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift down after a removal.
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// reuse a given view, or inflate a new one from the xml
		ViewHolder holder;

		if (convertView == null) {
			// Don't parse again if not needed
			holder = new ViewHolder();
			convertView = inflater.inflate(viewResId, null);

			holder.linearInformationSub = (LinearLayout) convertView.findViewById(R.id.linear_information_sub);
			holder.linearInformationRight = (LinearLayout) convertView.findViewById(R.id.linear_information_right);
			holder.titleAlarm = (TextView) convertView.findViewById(R.id.alarm_information_title);
			holder.hourAlarm = (TextView) convertView.findViewById(R.id.alarm_information_hour);
			
			holder.switchAlarm = (ImageButton) convertView.findViewById(R.id.alarm_information_switch);
			// Listeners are attached only when a row is first inflated; recycled rows keep them,
			// and only the per-position tags change.
			holder.switchAlarm.setOnClickListener(this);
			
			holder.monday = (TextView) convertView.findViewById(R.id.alarm_information_day_monday);
			holder.tuedsay = (TextView) convertView.findViewById(R.id.alarm_information_day_tuesday);
			holder.wednesday = (TextView) convertView.findViewById(R.id.alarm_information_day_wednesday);
			holder.thursday = (TextView) convertView.findViewById(R.id.alarm_information_day_thursday);
			holder.friday = (TextView) convertView.findViewById(R.id.alarm_information_day_friday);
			holder.saturday = (TextView) convertView.findViewById(R.id.alarm_information_day_saturday);
			holder.sunday = (TextView) convertView.findViewById(R.id.alarm_information_day_sunday);
			
			holder.delete = (ImageButton) convertView.findViewById(R.id.alarm_information_button_delete);
			holder.delete.setOnClickListener(this);
			
			holder.modify = (ImageButton) convertView.findViewById(R.id.alarm_information_button_modifiy);
			holder.modify.setOnClickListener(this);
			
			holder.choiceRadio = (ImageView) convertView.findViewById(R.id.alarm_activate);
			
			// The holder is stored as the row's tag so a recycled convertView skips every
			// findViewById lookup.
			convertView.setTag(holder);
			
		} else {
			// reuse holder 
			holder = (ViewHolder) convertView.getTag();
		}		
		/* Rest View before filling datas */
		restView(holder);
		
		/* Fill View with alarm object */
		holder.titleAlarm.setText(alarms.get(position).getTitle().toUpperCase());
		// Hours and minutes come from the deprecated Date getters, which read the date in the
		// default time zone.
		String formatHour=DateHelper.getTime((alarms.get(position).getDate().getHours()), alarms.get(position).getDate().getMinutes());
		holder.hourAlarm.setText(formatHour);
		// These tags must be rewritten on every bind, because a recycled row may now stand for a
		// different alarm and onClick relies on them.
		holder.delete.setTag(position);
		holder.modify.setTag(position);
		holder.switchAlarm.setTag(position);
		
		// The switch image is chosen from the model's active flag on every bind; onClick flips
		// that flag and redraws the rows through notifyDataSetChanged.
		if(alarms.get(position).isActive()){
			holder.switchAlarm.setImageResource(R.drawable.alarm_switch_on);
		}else{
			holder.switchAlarm.setImageResource(R.drawable.alarm_switch_off);
		}
		/* Change background color for list effect */
		if(position %2 !=0){
			// Reached for odd positions; for example 3 % 2 = 1 gives orange, while even rows, row
			// 0 included, get blue, which alternates the stripes.
			holder.linearInformationSub.setBackgroundColor(context.getResources().getColor(R.color.alarm_bg_orange));
			holder.linearInformationRight.setBackgroundResource(R.drawable.bg_alarm_orange);
			
		}else{
			holder.linearInformationSub.setBackgroundColor(context.getResources().getColor(R.color.alarm_bg_blue));
			holder.linearInformationRight.setBackgroundResource(R.drawable.bg_alarm_blue);
			
		}
		
		/* Put the right day in bold */
		for(Integer currentDay : alarms.get(position).getWeek().keySet()){
			// The week map's keys are Calendar day constants (SUNDAY = 1 through SATURDAY = 7). A
			// day only changes look when its value is true; the rest keep restView's grey
			// struck-through style, and a null value would throw when unboxed.
			boolean currentBool = alarms.get(position).getWeek().get(currentDay);
			
			if (currentBool){
				// A key outside the seven Calendar day constants matches no case and is ignored.
				switch (currentDay) {
					case Calendar.SUNDAY:
						holder.sunday.setTextColor(Color.WHITE);
						holder.sunday.setTypeface(null, Typeface.BOLD);
						// Clearing the strike-through flag set by restView marks the day as
						// active; the other paint flags, anti-aliasing among them, stay.
						holder.sunday.setPaintFlags(holder.sunday.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					case Calendar.MONDAY:
						holder.monday.setTextColor(Color.WHITE);
						holder.monday.setTypeface(null, Typeface.BOLD);
						holder.monday.setPaintFlags(holder.monday.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					case Calendar.TUESDAY:
						holder.tuedsay.setTextColor(Color.WHITE);
						holder.tuedsay.setTypeface(null, Typeface.BOLD);
						holder.tuedsay.setPaintFlags(holder.tuedsay.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					case Calendar.WEDNESDAY:
						holder.wednesday.setTextColor(Color.WHITE);
						holder.wednesday.setTypeface(null, Typeface.BOLD);
						holder.wednesday.setPaintFlags(holder.wednesday.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					case Calendar.THURSDAY:
						holder.thursday.setTextColor(Color.WHITE);
						holder.thursday.setTypeface(null, Typeface.BOLD);
						holder.thursday.setPaintFlags(holder.thursday.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					case Calendar.FRIDAY:
						holder.friday.setTextColor(Color.WHITE);
						holder.friday.setTypeface(null, Typeface.BOLD);
						holder.friday.setPaintFlags(holder.friday.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					case Calendar.SATURDAY:
						holder.saturday.setTextColor(Color.WHITE);
						holder.saturday.setTypeface(null, Typeface.BOLD);
						holder.saturday.setPaintFlags(holder.saturday.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						break;
				}
			}
			// The indicator is set once per week entry; with an empty week map it stays GONE from
			// restView, whatever isProgrammed returns.
			if (alarms.get(position).isProgrammed()) {
				holder.choiceRadio.setVisibility(View.VISIBLE);
			} else {
				holder.choiceRadio.setVisibility(View.INVISIBLE);
			}
		}
	
		return convertView;
	}

	/**
	 * Reset View before filling
	 * @param holder
	 */
	private void restView(ViewHolder holder) {
		// Every bind starts from this baseline, so the bold white unstruck days of a previously
		// shown alarm cannot leak into a recycled row; each day becomes light, normal weight and
		// struck through.
		int color = context.getResources().getColor(R.color.alarm_text_light);
		holder.monday.setTextColor(color);
		holder.monday.setTypeface(null, Typeface.NORMAL);
		holder.monday.setPaintFlags(holder.monday.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.tuedsay.setTextColor(color);
		holder.tuedsay.setTypeface(null, Typeface.NORMAL);
		holder.tuedsay.setPaintFlags(holder.monday.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.wednesday.setTextColor(color);
		holder.wednesday.setTypeface(null, Typeface.NORMAL);
		holder.wednesday.setPaintFlags(holder.monday.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.thursday.setTextColor(color);
		holder.thursday.setTypeface(null, Typeface.NORMAL);
		holder.thursday.setPaintFlags(holder.monday.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.friday.setTextColor(color);
		holder.friday.setTypeface(null, Typeface.NORMAL);
		holder.friday.setPaintFlags(holder.monday.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.saturday.setTextColor(color);
		holder.saturday.setTypeface(null, Typeface.NORMAL);
		holder.saturday.setPaintFlags(holder.monday.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.sunday.setTextColor(color);
		holder.sunday.setTypeface(null, Typeface.NORMAL);
		holder.sunday.setPaintFlags(holder.monday.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.switchAlarm.setSelected(false);
		// GONE rather than INVISIBLE, so the indicator takes no space unless getView shows it.
		holder.choiceRadio.setVisibility(View.GONE);
	}
	
	
	/* popup delete alarm */
	public void remove() {
		// Only asks for confirmation; the actual removal happens in the dialog's Yes handler,
		// using the position that onClick stored.
		showDeleteDialog();
		
	}
	
	public void showDeleteDialog() {
		// The cast to DeezFragmentActivity gives access to the support fragment manager; any other
		// kind of context throws ClassCastException here.
		FragmentManager fm = ((DeezFragmentActivity)context).getSupportFragmentManager();
		
		if(deleteDialog == null){
			deleteDialog = new DialogTwoButton(context.getString(R.string.deezer_popup_delete_alarm_title),  context.getString(R.string.deezer_popup_delete_alarm));
		}
		
		// The listener is set on every call, after the lazy creation, so a reused dialog still
		// reaches this adapter's handlers.
		deleteDialog.setOnDialogClickListener(new DialogTwoButton.onDialogClickListener() {
			@Override
			public void onClickYes() {
				// Removes the alarm at the stored position, then redraws the rows before
				// dismissing the dialog and telling the listener.
				alarms.remove(position);
				notifyDataSetChanged();
				deleteDialog.getDialog().dismiss();
				onDataChangeListener.onDataChanged();
			}
			
			@Override
			public void onClickNo() {
				deleteDialog.getDialog().dismiss();
			}
		});
		deleteDialog.show(fm, "fragment_dialog_delete");
	}
	public void setOnDataChangeListener(OnDataChangeListener listener){
		onDataChangeListener=listener;
	}
	
	/**
	 * onDataChanged follows a delete or a switch toggle; onDataModify receives the row index of
	 * the alarm whose modify button was pressed.
	 */
	public interface OnDataChangeListener{
		public void onDataChanged();
		public void onDataModify(int position);
	}

	/* Listener for the delete, modify and switch buttons of a row */

	@Override
	public void onClick(View v) {
		// getView set this tag to the row index; the cast unboxes it, so a view without an Integer
		// tag would throw.
		position = (Integer) v.getTag(); // get the item position

		switch (v.getId()) {
			
			case R.id.alarm_information_button_delete:
				remove();
				break;
	
			case R.id.alarm_information_button_modifiy:
				if (onDataChangeListener!=null){
				onDataChangeListener.onDataModify(position);
				}
				break;
				
			// Flips the active flag on the model object itself, then notifyDataSetChanged redraws
			// the switch image from that flag.
			case R.id.alarm_information_switch:
				/* Set alarm View in alarm object */			
				alarms.get(position).setActive(!alarms.get(position).isActive());
				/* Notify list view */
			notifyDataSetChanged();
		
			/* Notify alarm Activator */
			onDataChangeListener.onDataChanged();
			
			break;
		}
	}
	/**
	 * Holds the child views of one inflated row so binding skips findViewById; each row view keeps
	 * its own instance as its tag.
	 */
	private class ViewHolder {
		LinearLayout linearInformationSub;
		LinearLayout linearInformationRight;
		TextView titleAlarm;
		ImageView choiceRadio;
		TextView hourAlarm;
		TextView monday;
		TextView tuedsay;
		TextView wednesday;
		TextView thursday;
		TextView friday;
		TextView saturday;
		TextView sunday;
		ImageButton switchAlarm;
		ImageButton delete;
		ImageButton modify;
	}
	
}
