package com.galralia.android.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galralia.android.R;
import com.galralia.android.data.DataManager;
import com.galralia.android.model.Alarm;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/*
 * When the Alarm Dialog appears to add an alarm, the form is empty
 * except for the time, which is initially set to the current time
 * of the user's phone. Once the form is completed and validated, the alarm
 * is stored and the Dialog closes.
 * When opened for an existing alarm, the form is filled with that alarm
 * and the button modifies it instead of adding a new one.
 */
public class AlarmDialog extends DialogFragment implements View.OnClickListener {

	private WheelView hours;
	private WheelView mins;
	private Button ckFriday;
	private Button ckMonday;
	private Button ckSaturday;
	private Button ckSunday;
	private Button ckThursday;
	private Button ckTuesday;
	private Button ckWednesday;
	private EditText btFormTitleAlarm;
	private Button btFormAddAlarm;
	
	private boolean isBeingModified;
	/**
	 * The -1 never survives onCreateView, because getInt returns 0 when "position" is absent. The
	 * index is only read when isBeingModified is true.
	 */
	private int currentIndexModification=-1;

    private onDataAlarmDialogChangeListener onDataAlarmDialogChangeListener = null;

    public interface onDataAlarmDialogChangeListener
    {
        /* data Changed callback function */
        public void onDataAlarmDialoChanged();
    }
	
	public void setOnDataAlarmDialogChangeListener(onDataAlarmDialogChangeListener onDataChangeListener) {
        this.onDataAlarmDialogChangeListener = onDataChangeListener;
    }
	
	/**
	 * Add mode stores no position, so currentIndexModification becomes 0 and is ignored.
	 */
	public static AlarmDialog newInstance(boolean isBeingModified) {
	    AlarmDialog frag = new AlarmDialog();
	    Bundle args = new Bundle();
	    args.putBoolean("isBeingModified", isBeingModified);
	    frag.setArguments(args);
	    return frag;
	}
	
	/**
	 * The position is an index into DataManager.getInstance().getAlarms() and must be in range
	 * when the view is built.
	 */
	public static AlarmDialog newInstance(int position) {
	    AlarmDialog frag = new AlarmDialog();
	    Bundle args = new Bundle();
	    args.putInt("position", position);
	    args.putBoolean("isBeingModified", true);
	    frag.setArguments(args);
	    return frag;
	}
	
	//Override the DialogFragment to customize the view
	@Override
	//Saved state -> dismiss the dialog after each rotation
	public void onCreate(Bundle savedInstanceState) {
		// The style is set before super.onCreate, so the dialog is built with no title bar.
		setStyle(STYLE_NO_TITLE, 0);
	    if(savedInstanceState != null) {
	        dismiss();
	    }
	    super.onCreate(savedInstanceState);
	}
	
	//Override the DialogFragment to customize the view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		isBeingModified=getArguments().getBoolean("isBeingModified");
		currentIndexModification=getArguments().getInt("position");
		
		View view = inflater.inflate(R.layout.dialog_alarm_add, container);

		// Tapping outside closes the dialog without calling addAlarm, so nothing is stored.
		getDialog().setCanceledOnTouchOutside(true);
	    
	    //remove the background for cornered
		// A transparent window background lets the rounded corners of the layout show.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
	    //Create the clock spinner, set the adapter and the max time to 23h59
	    hours = (WheelView) view.findViewById(R.id.hour);
		hours.setVisibleItems(3);
	    // The range starts at 0, so a wheel index equals the hour it shows (index 7 is 7h).
	    // setCurrentItem and getCurrentItem rely on this.
	    hours.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 23));
	    hours.setCyclic(true);
	    
		mins = (WheelView) view.findViewById(R.id.mins);
		mins.setVisibleItems(3);
		// "%02d" pads minutes, so 5 shows as "05". As with hours, the index equals the minute.
		mins.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 59, "%02d"));
		mins.setCyclic(true);
		
		//Day of week buttons, toggled on click
		    ckMonday = (Button) view.findViewById(R.id.active_week_monday);
		    ckMonday.setOnClickListener(this);
		    ckTuesday = (Button) view.findViewById(R.id.active_week_tuesday);
		    ckTuesday.setOnClickListener(this);
		    ckWednesday = (Button) view.findViewById(R.id.active_week_wenesday);
		    ckWednesday.setOnClickListener(this);
		    ckThursday = (Button) view.findViewById(R.id.active_week_thursday);
		    ckThursday.setOnClickListener(this);
		    ckFriday = (Button) view.findViewById(R.id.active_week_friday);
		    ckFriday.setOnClickListener(this);
		    ckSaturday = (Button) view.findViewById(R.id.active_week_saturday);
		    ckSaturday.setOnClickListener(this);
		    ckSunday = (Button) view.findViewById(R.id.active_week_sunday);
		    ckSunday.setOnClickListener(this);

		//Add or modify
		btFormTitleAlarm=(EditText) view.findViewById(R.id.alarm_edit_title);
		btFormAddAlarm=(Button) view.findViewById(R.id.alarm_button_add);
		btFormAddAlarm.setOnClickListener(this);
		
		//Initialize the clock to current Time phone
	    Time now = new Time();
	    now.setToNow();
	    // The wheels start at the current time; modify mode then overwrites them with the alarm's
	    // time.
	    hours.setCurrentItem(now.hour);
	    mins.setCurrentItem(now.minute);
	    
	    //When modifying, show the time, title and checked days of the existing alarm
		if(isBeingModified) {
			btFormAddAlarm.setText(getResources().getString(R.string.alarm_modify));
			btFormTitleAlarm.setText(DataManager.getInstance().getAlarms().get(currentIndexModification).getTitle());
			hours.setCurrentItem(DataManager.getInstance().getAlarms().get(currentIndexModification).getDate().getHours());
			mins.setCurrentItem(DataManager.getInstance().getAlarms().get(currentIndexModification).getDate().getMinutes());
			// Week keys match java.util.Calendar day numbers: 1 is Sunday, 2 Monday, up to 7
			// Saturday. addAlarm writes the same keys.
			ckMonday.setSelected(DataManager.getInstance().getAlarms().get(currentIndexModification).getWeek().get(Calendar.MONDAY));
	        ckTuesday.setSelected(DataManager.getInstance().getAlarms().get(currentIndexModification).getWeek().get(Calendar.TUESDAY));
	        ckWednesday.setSelected(DataManager.getInstance().getAlarms().get(currentIndexModification).getWeek().get(Calendar.WEDNESDAY));
	        ckThursday.setSelected(DataManager.getInstance().getAlarms().get(currentIndexModification).getWeek().get(Calendar.THURSDAY));
	        ckFriday.setSelected(DataManager.getInstance().getAlarms().get(currentIndexModification).getWeek().get(Calendar.FRIDAY));
	        ckSaturday.setSelected(DataManager.getInstance().getAlarms().get(currentIndexModification).getWeek().get(Calendar.SATURDAY));
	        ckSunday.setSelected(DataManager.getInstance().getAlarms().get(currentIndexModification).getWeek().get(Calendar.SUNDAY));
		} else {
			resetViewForm();
		}
		
		return view;
	}
	
	//Reset View
	public void resetViewForm(){
		 ckMonday.setSelected(false);
	     ckTuesday.setSelected(false);
	     ckWednesday.setSelected(false);
	     ckThursday.setSelected(false);
	     ckFriday.setSelected(false);
	     ckSaturday.setSelected(false);
	     ckSunday.setSelected(false);
	     
	     btFormTitleAlarm.setText("");
	     btFormAddAlarm.setText(getResources().getString(R.string.alarm_add));
	     
	     Time now = new Time();
	     now.setToNow();
	     hours.setCurrentItem(now.hour);
	     mins.setCurrentItem(now.minute);
	}
	
	
	//Create a new alarm 
	public void addAlarm() {
	    // The first argument is the list size plus one, e.g. 4 when three alarms exist. In modify
	    // mode this object is discarded.
	    Alarm newAlarm=new Alarm(DataManager.getInstance().getAlarms().size()+1,getActivity());
	    //Check if there is a new one or we modify an existing one
	    if(isBeingModified){
	    	// The alarm in the list is edited in place, so it is not added again below.
	    	newAlarm= DataManager.getInstance().getAlarms().get(currentIndexModification);
	    }
		
	    //Set the new alarm
	    String title=btFormTitleAlarm.getText().toString();
	    // An empty title leaves the alarm's current title unchanged.
	    if (title.length()>0) {
	    	newAlarm.setTitle(title);
	    }
	    newAlarm.getWeek().put(Calendar.MONDAY, ckMonday.isSelected());
	    newAlarm.getWeek().put(Calendar.TUESDAY, ckTuesday.isSelected());
	    newAlarm.getWeek().put(Calendar.WEDNESDAY, ckWednesday.isSelected());
	    newAlarm.getWeek().put(Calendar.THURSDAY, ckThursday.isSelected());
	    newAlarm.getWeek().put(Calendar.FRIDAY, ckFriday.isSelected());
	    newAlarm.getWeek().put(Calendar.SATURDAY, ckSaturday.isSelected());
	    newAlarm.getWeek().put(Calendar.SUNDAY, ckSunday.isSelected());
	    newAlarm.getDate().setHours(hours.getCurrentItem());
	    newAlarm.getDate().setMinutes(mins.getCurrentItem());

	    
	    //Enable the alarm by default but if the alarm has no day selected it is disabled
	    Iterator<Map.Entry<Integer, Boolean>> it = newAlarm.getWeek().entrySet().iterator();
	    // nbActive counts the days that are unchecked, not the checked ones.
	    int nbActive=0;
	    while (it.hasNext()) {
	        Map.Entry<Integer, Boolean> pairs = it.next();
	        if(!pairs.getValue()){
	        	nbActive++;
	        }
	    }
	  
	    //If all day of the week where deactivated so we deactivate the alarm
	    if(nbActive==newAlarm.getWeek().size()){
	    	newAlarm.setActive(false);
	    } else {
	    	newAlarm.setActive(true);
	    }
	        	
	    // Only new alarms are appended; a modified alarm is already in the list.
	    if(!isBeingModified){
	    	DataManager.getInstance().getAlarms().add(newAlarm);
	    } else {
	    	isBeingModified=false;
	    }
	}
	
	//When the user clicks on a day button check/uncheck it.
	//Once he clicked on the Add button, save the alarm.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.active_week_monday:
			// The selected state is both the button's look and the value addAlarm reads.
			ckMonday.setSelected(!ckMonday.isSelected());
			break;

		case R.id.active_week_tuesday:
			ckTuesday.setSelected(!ckTuesday.isSelected());
			break;

		case R.id.active_week_wenesday:
			ckWednesday.setSelected(!ckWednesday.isSelected());
			break;

		case R.id.active_week_thursday:
			ckThursday.setSelected(!ckThursday.isSelected());
			break;

		case R.id.active_week_friday:
			ckFriday.setSelected(!ckFriday.isSelected());
			break;

		case R.id.active_week_saturday:
			ckSaturday.setSelected(!ckSaturday.isSelected());
			break;

		case R.id.active_week_sunday:
			ckSunday.setSelected(!ckSunday.isSelected());
			break;

		//Add the new alarm when the user has clicked on the button right/valid
		case R.id.alarm_button_add:
		    // The alarm is stored before the listener runs, so the listener's refresh saves and
		    // schedules the updated list.
		    addAlarm();
		    
		    if(onDataAlarmDialogChangeListener != null){
				onDataAlarmDialogChangeListener.onDataAlarmDialoChanged();
			}
		    //Close the dialog
			getDialog().dismiss();
			break;
		}
	}

	@Override
	public void dismiss() {	
		super.dismiss();
	}
}
