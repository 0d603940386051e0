/*
 * Shows the categories from a remote radio catalogue in a list. It also lets the user tick an
 * entry to pick it as the wake sound, and it shows a banner ad. The host activity supplies the
 * connection and receives music-change and error callbacks. The view is built in onCreateView, and
 * initAdapter then binds listRadioCategory and fetches it if empty; setUserVisibleHint and the
 * retry button can fetch again later. Each tick or untick writes or clears Settings, notifies the
 * host and broadcasts the choice to the widget.
 */
package com.galralia.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galralia.android.DeezFragmentActivity;
import com.galralia.android.R;
import com.galralia.android.adapter.RadioCategoyAdapter;
import com.galralia.android.component.GalraLiaWidget;
import com.galralia.android.event.onErrorListener;
import com.galralia.android.event.onMusicListener;
import com.galralia.android.util.Settings;
import com.garlemex.sdk.model.Radio;
import com.garlemex.sdk.model.RadioCategory;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.RadioCategoriesRequestListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class DeezRadioFragment extends Fragment implements AdapterView.OnItemClickListener,
																			View.OnClickListener{
	
	private static final String LOG_TAG = "DeezMusicFragment";
	
    public static final int ALARM_ID = 123456;
    
    /**
     * Taken from the host activity in onCreateView and restored from the saved session there;
     * every category request runs through it.
     */
    DeezerConnect deezerConnect;
    
	/**
	 * Backing list shared with the adapter and filled in place, so rows update after
	 * notifyDataSetChanged; a size of zero is what triggers a fetch.
	 */
	private List<RadioCategory> listRadioCategory = new ArrayList<RadioCategory>();
	private ListView listViewRadioList;
	private Button buttonEmpty;
	private RadioCategoyAdapter arrayAdapterRadioCategory;

	private onMusicListener onMusicListener = null;
	private onErrorListener onErrorListener = null;
	
	private ImageView waiting;
	
	private Radio currentRadio;

	private RelativeLayout layoutAd;

	private AdView adView;

	Settings settings;
	
	public DeezRadioFragment() {
	}

	/**
	 * Puts the given index into the arguments bundle under the key "index".
	 */
	public static DeezRadioFragment newInstance(int index) {
		Log.i("ALARM", "newInstance DeezRadioFragment");

		DeezRadioFragment f = new DeezRadioFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}
	
	public void setOnMusicListener(onMusicListener onMusicListener){
		this.onMusicListener = onMusicListener;
	}
	

	public void setOnErrorListener(onErrorListener onErrorListener){
		this.onErrorListener = onErrorListener;
	}

	@Override
	public void onAttach(Activity activity) {
		Log.i("ALARM", "onAttach Radio fragment");

		super.onAttach(activity);
		// Both casts replace any listener set earlier through the setters; a host that lacks
		// either interface fails here with a ClassCastException.
		try {
			onMusicListener = (onMusicListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnMatchSelectedListener");
		}
		
		try {
			onErrorListener = (onErrorListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnMatchSelectedListener");
		}
		
	}

	private View mRootView;
	
	/*
	 * On Créé la vue associé au fragment
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("ALARM", "onCreateView Radio fragment");

		mRootView = inflater.inflate(R.layout.radio, container, false);
		settings = new Settings(getActivity());

		// The host must be a DeezFragmentActivity, or this cast throws.
		deezerConnect = ((DeezFragmentActivity)getActivity()).deezerConnect;
		
		// Restores the stored session into the shared connection before any request is made with
		// it.
		SessionStore sessionStore = new SessionStore();
		sessionStore.restore(deezerConnect, getActivity());
		
		listViewRadioList = (ListView) mRootView.findViewById(R.id.list_radio);
		buttonEmpty = (Button) mRootView.findViewById(R.id.empty_radio);
		buttonEmpty.setOnClickListener(this);
		waiting = (ImageView) mRootView.findViewById(R.id.waiting_view);

		initAd();
		
		return mRootView;
	}

	/*
	 * On réalise la configuration quand la vue est créée
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("ALARM", "onActivityCreated Radio fragment");

		// Runs here rather than in onCreateView's callers because listViewRadioList exists only
		// once the view has been inflated.
		initAdapter();
		super.onActivityCreated(savedInstanceState);
	}
	

	public void initAdapter() {
		Log.i("ALARM", "initAdapter Radio fragment");

		arrayAdapterRadioCategory = new RadioCategoyAdapter(getActivity(),listRadioCategory,R.layout.row_radio);
		listViewRadioList.setAdapter(arrayAdapterRadioCategory);
		listViewRadioList.setOnItemClickListener(this);

		// Fetches only when nothing is loaded, so a view rebuilt over a filled list reuses it
		// without a new request.
		if(listRadioCategory.size()==0)
			searchAllRadioCategory();
	}
	
	  @Override
	    public void onDestroy() {
	        // adView is created only in initAd, so it is still null if the view was never built;
	        // the same check guards onResume and onPause.
	        if (adView != null) {
	            adView.destroy();
	        }
	        super.onDestroy();
	    }
	
	
	private void initAd() {
    	
		layoutAd = (RelativeLayout) mRootView.findViewById(R.id.radio_advertising);
		
		// A rebuilt view gets a new ad view, so the previous one is destroyed first.
		if (adView != null)
			adView.destroy();
		adView = new AdView(getActivity());
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		//不同类型的广告尺寸有对应的常量
		adView.setAdSize(AdSize.SMART_BANNER);
		//加入到ViewGroup中
		layoutAd.addView(adView);
		
		//AdRequest对象用来加载广告
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);
		// The container shows on a successful load and collapses on a failed one, so no empty
		// space is left for a missing banner.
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
	
	 @Override
	    public void onResume() {
	        super.onResume();
	        if (adView != null) {
	            adView.resume();
	        }
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        if (adView != null) {
	            adView.pause();
	        }
	    }
	    
	public RadioCategoyAdapter getArrayAdapterRadioCategory() {
		return arrayAdapterRadioCategory;
	}

	public void setArrayAdapterRadioCategory(
			RadioCategoyAdapter arrayAdapterRadioCategory) {
		this.arrayAdapterRadioCategory = arrayAdapterRadioCategory;
	}	

	// override for the lazy loading
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Lazy loading: fetch when the page becomes visible and nothing has been loaded yet. The hint
		// can come before onCreateView; the list is then fetched by initAdapter.
		if (isVisibleToUser && listRadioCategory.size() == 0 && listViewRadioList != null) {
			searchAllRadioCategory();
		}
	}

	private void searchAllRadioCategory() {
		// The retry button is detached and hidden while loading so it does not flash; it is set
		// again on failure or on an empty result.
		listViewRadioList.setEmptyView(null);
		buttonEmpty.setVisibility(View.GONE);
		
		// The request and listener go into an async task, and the outcome arrives in exactly one
		// of the three callbacks below.
		DeezerRequest request = DeezerRequestFactory.requestRadiosCategories();
		AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect,new RadioCategoriesRequestListener() {
			@Override
			public void onResult(Object result, Object requestId) {
				try{
				
				               // The result is cast to a category list and passed to
				               // radioCategorySearchComplete, which replaces the list contents.
				               List<RadioCategory> listRadioCategoriesReceived = (List<RadioCategory>) result;
				               System.out.println(">>>> listRadioCategoriesReceived size : "+listRadioCategoriesReceived.size());

				               radioCategorySearchComplete(listRadioCategoriesReceived);
				} catch ( IllegalStateException exception  ) {
					// An IllegalStateException goes to the host's error listener, and the retry
					// button becomes the empty view so the user can fetch again.
					onErrorListener.onErroDefault(exception);
					listViewRadioList.setEmptyView(buttonEmpty);

				}
				
			}

			@Override
			public void onUnparsedResult(String requestResponse,
					Object requestId) {
				// An unparsed body shows a toast with the fixed message and leaves the retry
				// button as the empty view.
				listViewRadioList.setEmptyView(buttonEmpty);
				handleError(new DeezerError("Unparsed reponse"));	
			}

			@Override
			public void onException(Exception exception, Object requestId) {

				System.out.println(">>>>> searchAllRadioCategory exception : "+exception);
				listViewRadioList.setEmptyView(buttonEmpty);
				handleError(exception);

			}
		});
		System.out.println(">>>>> searchAllRadioCategory");

		task.execute(request);
	}

	
	
	/**
	 * Toasts the exception message, or the class name when the message is null or empty, for
	 * example "java.io.IOException", then logs the stack trace.
	 */
	protected void handleError(Exception exception) {
		String error = exception.getMessage();
        if (TextUtils.isEmpty(error)) {
            error = exception.getClass().getName();
        }
        Toast toast = Toast.makeText(getActivity(), error, Toast.LENGTH_LONG);
        toast.show();
        
        Log.e("BaseActivity", "Exception occured " + exception.getClass().getName(), exception);
	}

	private void radioCategorySearchComplete(List<RadioCategory> listRadioCategoriesReceived) {

		// Clearing first means a failed addAll leaves an empty list, so a later visible hint or
		// the retry button fetches again.
		listRadioCategory.clear();
		
		try
		{
			listRadioCategory.addAll(listRadioCategoriesReceived);

			// On an empty result the retry button becomes the empty view; otherwise the adapter
			// redraws with the new rows.
			if(listRadioCategory.isEmpty()){
				listViewRadioList.setEmptyView(buttonEmpty);
			}
				
			arrayAdapterRadioCategory.notifyDataSetChanged();
		}
		catch(Exception exception) {
			
			// For example, a null received list makes addAll throw, which lands here and reports
			// to the host.
			onErrorListener.onErroDefault(exception);
			listViewRadioList.setEmptyView(buttonEmpty);
		}
	}

	public Radio getCurrentRadio() {
		return currentRadio;
	}

	/**
	 * Needs initAdapter to have run, since the adapter is notified so rows can redraw against the
	 * new current radio.
	 */
	public void setCurrentRadio(Radio currentRadio) {
		this.currentRadio = currentRadio;
		arrayAdapterRadioCategory.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		
		// Defaults used when the clicked row is not a Radio or has no checkbox: an empty title and
		// the default image go into the broadcast.
		String radioTitle = "";
		int radioImgType = R.drawable.ic_type_default;
		Object obj = arrayAdapterRadioCategory.getItem(position);
		if (obj != null) {
			
				
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.radio_add);
			
			if (checkBox != null) {

				// Toggles the row's checkbox by hand, so a click anywhere on the row flips it.
				checkBox.setChecked(!checkBox.isChecked());
				arrayAdapterRadioCategory.notifyDataSetChanged();
				// Ticking a Radio saves its id, title, picture and wake type 1 as the wake sound,
				// and the broadcast carries its title and the radio image.
				if (checkBox.isChecked() && obj instanceof Radio) {
					
					Radio radio = (Radio)obj;
					settings.setWakeId(radio.getId());
					settings.setWakeTitle(radio.getTitle());
					radioTitle = radio.getTitle();
					settings.setWakeType(1);
					settings.setWakePicture(radio.getPictureUrl());
					settings.save();	
					
					radioImgType = R.drawable.ic_type_radio;
					
				} else if (!checkBox.isChecked()  && obj instanceof Radio) {
					// Unticking a Radio clears all saved wake settings and reports the default
					// ringtone title with the default image.
					settings.clear();
					radioTitle = getActivity().getString(R.string.default_ringtone);
				}
				
				if(onMusicListener != null) {
					onMusicListener.onRadioChange();
				}
			}
			
		}
		// Sent after every click, even with an empty title, so the widget always refreshes its
		// sound label and image.
		Intent i = new Intent(GalraLiaWidget.GALRALIA_REFRESH_DEEZER_CHOICE);
	    i.putExtra(GalraLiaWidget.KEY_WIDGET_TYPE_SOUND, radioTitle);
	    i.putExtra(GalraLiaWidget.KEY_WIDGET_IMG_TYPE, radioImgType);
	    getActivity().sendBroadcast(i);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_radio:
			// The retry button runs the same fetch as the first load.
			searchAllRadioCategory();
			
			break;

		default:
			break;

		}
	}



}
