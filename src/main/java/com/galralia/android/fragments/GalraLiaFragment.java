/*
 * Shows the stored alarms in a list, with a banner ad and a line naming the chosen wake-up sound.
 * During view creation, initViews binds an AlarmAdapter to DataManager's alarm list. If no
 * DataManager instance exists yet, it creates one and loads the alarms on a background task while
 * a spinning image is shown. Changes reported by the adapter or by the alarm dialog come back
 * through the listener callbacks, which call refresh to save, schedule and redraw. Requests to add
 * or edit an alarm are passed to the host activity, so the host must be a DeezFragmentActivity or
 * the cast fails.
 */
package com.galralia.android.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galralia.android.DeezFragmentActivity;
import com.galralia.android.R;
import com.galralia.android.adapter.AlarmAdapter;
import com.galralia.android.data.DataManager;
import com.galralia.android.model.Alarm;
import com.galralia.android.util.Settings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.List;

public class GalraLiaFragment extends DialogFragment implements View.OnClickListener, AlarmAdapter.OnDataChangeListener, AlarmDialog.onDataAlarmDialogChangeListener {
	
	//KEY extras for Intent
	public static final int ALARM_ID = 123456;
	public final static String KEY_ALARMS = null;
	
	//Views
	private View mRootView;	
	private ImageView waiting;
	private TextView nameSound;
	private ListView lvAlarms;
	private Animation rotation;
	private AdView adView;
	private RelativeLayout layoutAd;
	
	//Custom classes
	private AlarmAdapter adapter;
	private FragmentManager fm;
	private Settings settings;
	

	public static GalraLiaFragment newInstance(int index) {
        GalraLiaFragment f = new GalraLiaFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }
	
	public AlarmAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(AlarmAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("ALARM","onCreate Alarm fragment");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.alarm, container, false);
		initViews();
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// This runs on every resume, after onCreateView has already used the instance in
		// initViews.
		DataManager.initInstance(getActivity());
		
		// Resume the AdView.
	    if (adView != null) {
	    	adView.resume();
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Pause the AdView.
	    if (adView != null) {
	    	adView.pause();
	    }
	}
	
	/**
	 * The ad view is destroyed before the fragment's own teardown.
	 */
	@Override
	public void onDestroy() {
		// Destroy the AdView.
	    if (adView != null) {
	    	adView.destroy();
	    }
		super.onDestroy();

	}

	//Manage Click on Buttons
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_alarm:
			((DeezFragmentActivity)getActivity()).showAlarmDialog();
			break;

		default:
			break;
		}
	}
	
	 //Initialize all views
    private void initViews() {
    	Log.i("ALARM","initViews Alarm fragment ");
    	fm = getActivity().getSupportFragmentManager();
		settings = new Settings(getActivity());

		lvAlarms = (ListView) mRootView.findViewById(R.id.list_alarms);
		nameSound=(TextView) mRootView.findViewById(R.id.alarm_name_sound);
		refreshName();
		
		Button btFirtAlarm = (Button) mRootView.findViewById(R.id.empty_alarm);
	    btFirtAlarm.setOnClickListener(this);
	    // The list shows this button in place of its rows whenever the adapter is empty, so the
	    // button is only visible when there are no alarms.
	    lvAlarms.setEmptyView(btFirtAlarm);
		
		//Load and set View
		rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.waiting_animation);
	    rotation.setInterpolator(new LinearInterpolator());
	    // The rotation repeats until onPostExecute clears it.
	    rotation.setRepeatCount(Animation.INFINITE);
		
		waiting = (ImageView) mRootView.findViewById(R.id.waiting_view_alarm);
		
		// A missing instance means the alarms have not been read yet, so the adapter starts on the
		// current list and LoadData later hands it the loaded one. An existing instance already
		// holds the list in memory.
		if(DataManager.getInstance() == null){
			DataManager.initInstance(getActivity());

			adapter = new AlarmAdapter(getActivity(), DataManager.getInstance().getAlarms(),R.layout.row_time);
			adapter.setOnDataChangeListener(this);
			
			 new LoadData().execute();
		}else {
			adapter = new AlarmAdapter(getActivity(), DataManager.getInstance().getAlarms(),R.layout.row_time);
			adapter.setOnDataChangeListener(this);
		}
		lvAlarms.setAdapter(adapter);
		
		initAd();
		
	}
    
    private void initAd() {
		layoutAd = (RelativeLayout) mRootView.findViewById(R.id.alarm_add);

		// A rebuilt view gets a new ad view, so the previous one is destroyed first.
		if (adView != null)
			adView.destroy();
		adView = new AdView(getActivity());
	    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    adView.setAdSize(AdSize.SMART_BANNER);
	    
	    layoutAd.addView(adView);
	    
	    // Create an ad request.
	    AdRequest adRequest = new AdRequest.Builder()
	    	.build();

	    // Start loading the ad.
	    adView.loadAd(adRequest);
	    
	    // The listener is attached after loadAd. The ad container is shown only once an ad loads
	    // and is hidden if loading fails.
	    adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layoutAd.setVisibility(View.VISIBLE);
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                layoutAd.setVisibility(View.GONE);
            }
        });
	}
    
    /**
     * Type 0, or the title "no-title", gives the generic label with the default icon, type 1 gives
     * radio and type 2 gives playlist. For example, type 2 with title T and artist A shows a bold
     * playlist label, then T, a bold "de", then A. Any other type keeps the initial generic label.
     */
    public void refreshName(){
    	String typeSound="<strong>"+getString(R.string.selection_any) + "</strong>";
		int type=R.drawable.ic_type_default;
		
		if(settings.getWakeTitle().equals("no-title") || settings.getWakeType() == 0) {
			typeSound="<strong>"+getString(R.string.selection_any)+"</strong>";
			type=R.drawable.ic_type_default;
		} else {
			//Radio & Playlist
			if(settings.getWakeType() == 1) {
				typeSound="<strong>"+getString(R.string.selection_radio)+" </strong>" + settings.getWakeTitle();
				type=R.drawable.ic_type_radio;
			} else if(settings.getWakeType() == 2) {
				typeSound="<strong>"+getString(R.string.selection_playlist)+" </strong>"+settings.getWakeTitle()  + "<strong> de </strong>" + settings.getWakeArtist();
				type=R.drawable.ic_type_playlist;
			}
		} 
		
		nameSound.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(type), null, null, null);
		nameSound.setText(Html.fromHtml(typeSound));
		
		
    }

	/**
	 * The steps run in order: persist the alarms, schedule them, then hand the same list to the
	 * adapter and redraw.
	 */
	public void refresh() {
		
		DataManager.getInstance().saveAlarms();

		DataManager.getInstance().schelduleAlarms();

		adapter.setAlarms(DataManager.getInstance().getAlarms());
		adapter.notifyDataSetChanged();
	}
	
	//Refresh
	@Override
	public void onDataChanged() {
		refresh();

		// When the last alarm is gone, the wake-up is cleared and its notification is removed.
		if (adapter.getAlarms().size()==0){
			//Stop WakUp process and delete it
			DataManager.getInstance().setWakUp(null);
			
			DataManager.getInstance().deleteNotification();
		}
	}

	/**
	 * This opens the dialog in modify mode for the alarm at this list position.
	 */
	@Override
	public void onDataModify(int position) {
		((DeezFragmentActivity)getActivity()).showAlarmDialog(position);
	}
	
	/* Load the AsyncTask of alarms */
	private class LoadData extends AsyncTask<Void, Integer, List<Alarm>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			waiting.setVisibility(View.VISIBLE);
			waiting.startAnimation(rotation);
			
			// onPreExecute runs on the UI thread, so the instance is ready before doInBackground
			// reads it.
			if(DataManager.getInstance() == null){
				DataManager.initInstance(getActivity());
			}
		}

		@Override
		protected List<Alarm> doInBackground(Void... params) {

			// Load failures are only printed, and the task still returns whatever list DataManager
			// holds, so the spinner always stops.
			try {
				DataManager.getInstance().loadAlarms();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}


			return DataManager.getInstance().getAlarms();

		}

		@Override
		protected void onPostExecute(List<Alarm> result) {
			waiting.setVisibility(View.GONE);
			// Clearing the animation stops the infinite rotation started in onPreExecute.
			waiting.setAnimation(null);

			adapter.setAlarms(result);
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onDataAlarmDialoChanged() {
		// Unlike onDataChanged, this callback from the dialog only refreshes and does not check
		// for an empty list.
		refresh();
	}
}
