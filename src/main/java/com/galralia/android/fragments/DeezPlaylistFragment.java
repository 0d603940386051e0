/*
 * Shows the signed-in user's playlists in a list, fetched asynchronously through the DeezerConnect
 * object borrowed from the hosting DeezFragmentActivity, with a banner ad in its own container.
 * Playlists load when the view is first built, or when the fragment becomes visible with an empty
 * list, provided the session is valid; otherwise a connect button hands authentication off to the
 * host's onErrorListener. The adapter created in onActivityCreated wraps the shared listPlaylist,
 * which search results refill in place, and it greys out and disables rows whose duration is zero.
 * Tapping an enabled row opens DeezPlaylistTracksActivity for a result, and on return the list is
 * redrawn and the host is told through onMusicListener.
 */
package com.galralia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galralia.android.DeezFragmentActivity;
import com.galralia.android.DeezPlaylistTracksActivity;
import com.galralia.android.R;
import com.galralia.android.event.onErrorListener;
import com.galralia.android.event.onMusicListener;
import com.galralia.android.util.DateHelper;
import com.galralia.android.util.MyConnectivityManager;
import com.galralia.android.util.Settings;
import com.garlemex.sdk.model.Playlist;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DeezPlaylistFragment extends Fragment implements View.OnClickListener {
    private static final String LOG_TAG = "DeezPlaylistFragment";
    private Settings settings;

    /**
     * Intent extra key under which the tapped playlist's JSON is passed to
     * DeezPlaylistTracksActivity.
     */
    public static final String PLAYLIST = "PLAYLIST";

    private View mRootView;
    private ListView listViewPlaylists;
    private Button buttonEmpty;

    private Button buttonEmptyConnexion;
    private ImageView waiting;

    /**
     * The adapter is built over this very list object, so new results are copied into it with
     * clear and addAll; assigning a new list to the field would leave the adapter showing the old
     * one.
     */
    private List<Playlist> listPlaylist = new ArrayList<Playlist>();
    private ArrayAdapter<Playlist> arrayAdapterPlaylist = null;

    private AdapterView.OnItemClickListener onPlaylistClickListener = new OnPlaylistClickListener();

    /**
     * Becomes true at the end of the first onCreateView, so that call loads only once, and
     * setUserVisibleHint loads only after the buttons and deezerConnect it touches have been set.
     */
    private boolean isCreated = false;

    private onMusicListener onMusicListener = null;
    private onErrorListener onErrorListener = null;
    private RelativeLayout layoutAd;
    private AdView adView;
    /*** The ad unit ID for the advertising banner */
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";


    DeezerConnect deezerConnect;

    /**
     * Stores sectionNumber in the arguments under "index"; nothing in this class reads it back.
     */
    public static DeezPlaylistFragment newInstance(int sectionNumber) {
        Log.i("ALARM", "newInstance DeezPlaylistFragment");
        DeezPlaylistFragment fragment = new DeezPlaylistFragment();
        Bundle args = new Bundle();
        args.putInt("index", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both onMusicListener and onErrorListener; a failed cast
        // is rethrown as ClassCastException naming the activity, so attaching elsewhere fails
        // immediately.
        try {
            this.onMusicListener = (onMusicListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMatchSelectedListener");
        }

        try {
            this.onErrorListener = (onErrorListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMatchSelectedListener");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.playlist, container, false);

        // Shares the host's DeezerConnect and restores the saved session into it, so the
        // isSessionValid check below reflects a previous login.
        this.deezerConnect = ((DeezFragmentActivity)getActivity()).deezerConnect;
        SessionStore sessionStore = new SessionStore();
        sessionStore.restore(deezerConnect, getActivity());
        settings = new Settings(getActivity());
        this.listViewPlaylists = (ListView)mRootView.findViewById(R.id.list_playlist);
        this.listViewPlaylists.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        //Empty view
        this.buttonEmpty = (Button)mRootView.findViewById(R.id.empty_playlist_retry);
        this.buttonEmpty.setOnClickListener(this);
        this.buttonEmptyConnexion = (Button)mRootView.findViewById(R.id.empty_playlist_connexion);
        this.buttonEmptyConnexion.setOnClickListener(this);
        LinearLayout emptyView = (LinearLayout)mRootView.findViewById(R.id.empty_playlist);
        // When the adapter holds no items the list is replaced by this view, which holds the retry
        // and connect buttons.
        this.listViewPlaylists.setEmptyView(emptyView);
        this.waiting = (ImageView)mRootView.findViewById(R.id.waiting_view_playlist);

        // Loads only on first creation with an empty list; on a later rebuild, or when playlists
        // are already held, the waiting image is hidden and the adapter re-attached in
        // onActivityCreated shows the retained list.
        if(listPlaylist.size() == 0 && !isCreated) {
            if(!deezerConnect.isSessionValid()) {
                buttonEmptyConnexion.setVisibility(View.VISIBLE);
                buttonEmpty.setVisibility(View.GONE);
            } else {
                searchPlaylists();
            }
        } else {
            waiting.setVisibility(View.GONE);
        }

        isCreated = true;
        // Runs on every view build, so the previous ad view is released before a new one is added
        // to the fresh container.
        initAd();
        return mRootView;
    }

    private void initAd() {
        layoutAd = (RelativeLayout)mRootView.findViewById(R.id.playlist_advertising);
        // A rebuilt view gets a new ad view, so the previous one is destroyed first.
        if (adView != null)
            adView.destroy();
        adView = new AdView(this.getActivity());
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdSize(AdSize.SMART_BANNER);
        layoutAd.addView(adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        // The ad container is made visible only once an ad loads and hidden again if loading
        // fails.
        adView.setAdListener(new AdListener () {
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

    public void onResume() {
        super.onResume();
        // The ad view exists only after onCreateView, hence the null check here and in onPause and
        // onDestroy.
        if (adView != null) {
            adView.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    /** Called before the fragment is destroyed. */
    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    /**
     * The adapter is built here because onCreateView has already found listViewPlaylists, so
     * setAdapter has a view to attach to.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i("ALARM", "onActivityCreated Playlist fragment");
        initAdapter();
        super.onActivityCreated(savedInstanceState);
    }

    public void initAdapter() {
        Log.i("ALARM", "initAdapter Playlist fragment" + this.getActivity());
        // Rows recycle convertView through a ViewHolder tag, so visibility, colour and arrow image
        // are reset for every row before the conditional changes; otherwise a greyed row's state
        // would carry into a reused view.
        this.arrayAdapterPlaylist = new ArrayAdapter<Playlist>(getActivity(), R.layout.thumbnailable_list_item_view, this.listPlaylist) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final Playlist playlist = getItem(position);

                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();

                    convertView = ((LayoutInflater)DeezPlaylistFragment.this.getActivity().
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                            inflate(R.layout.thumbnailable_list_item_view, null);
                    holder.titleHolder = (TextView) convertView.findViewById(R.id.playlist_title);
                    holder.durationHolder = (TextView) convertView.findViewById(R.id.playlist_duration);
                    holder.pictureHolder = (ImageView) convertView.findViewById(R.id.playlist_picture);
                    holder.arrowHolder = (ImageView) convertView.findViewById(R.id.playlist_next);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.durationHolder.setVisibility(View.VISIBLE);
                holder.arrowHolder.setVisibility(View.VISIBLE);

                holder.titleHolder.setTextColor(DeezPlaylistFragment.this.getResources().getColor(R.color.alarm_text));
                Picasso.with(DeezPlaylistFragment.this.getActivity()).load(playlist.getPictureUrl()).into(holder.pictureHolder);

                // Wake type 2 (a playlist track) marks the playlist chosen for the alarm
                if(settings.getWakeType() == 2 &&
                            settings.getPlaylistId() != -1L &&
                            settings.getPlaylistId() == playlist.getId()) {
                    holder.arrowHolder.setImageResource(R.drawable.arrow_double_next);
                } else {
                    holder.arrowHolder.setImageResource(R.drawable.arrow_next);
                }

                // Upper-cases just the first character, so "rock hits" becomes "Rock hits"; a null
                // or empty title is set unchanged, so charAt(0) never runs on an empty string.
                if(!TextUtils.isEmpty(playlist.getTitle())) {
                    char first = Character.toUpperCase(playlist.getTitle().charAt(0));
                    holder.titleHolder.setText(first + playlist.getTitle().substring(1));
                } else {
                    holder.titleHolder.setText(playlist.getTitle());
                }

                // A positive duration is formatted by DateHelper; otherwise the row is greyed with
                // duration and arrow hidden, and isEnabled below returns false for the same rows
                // so they cannot be clicked.
                if(playlist.getDuration() > 0) {
                    holder.durationHolder.setText(DateHelper.getDuration(playlist.getDuration()));
                } else {
                    holder.durationHolder.setVisibility(View.GONE);
                    holder.arrowHolder.setVisibility(View.GONE);
                    holder.titleHolder.setTextColor(DeezPlaylistFragment.this.getResources().getColor(R.color.enable_gray));
                }
                return convertView;
            }

            @Override
            public boolean isEnabled(int position) {
                return getItem(position).getDuration() > 0;
            }
        };
        this.listViewPlaylists.setAdapter(this.arrayAdapterPlaylist);

        this.listViewPlaylists.setOnItemClickListener(onPlaylistClickListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, so isCreated keeps it from touching views and
        // deezerConnect that are still null.
        if(isVisibleToUser && listPlaylist.size() == 0 && isCreated) {
            if(!deezerConnect.isSessionValid()) {
                buttonEmptyConnexion.setVisibility(View.VISIBLE);
                buttonEmpty.setVisibility(View.GONE);
            } else {
                searchPlaylists();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Retry reruns the search; the connect button delegates authentication to the host.
        switch (v.getId()) {
            case R.id.empty_playlist_retry :
                searchPlaylists();
                break;
            case R.id.empty_playlist_connexion :
                if(onErrorListener != null) {
                    onErrorListener.onErrorAuth();
                }
                break;
        }
    }

    /**
     * Caches a row's four child views so findViewById runs only when a row view is first inflated.
     */
    private class ViewHolder {
        ImageView pictureHolder;
        TextView titleHolder;
        TextView durationHolder;
        ImageView arrowHolder;
    }

    private class OnPlaylistClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the tracks screen only when the connectivity singleton exists and reports an
            // active network; position indexes listPlaylist directly because it is the adapter's
            // backing list.
            if(MyConnectivityManager.getInstance() != null && MyConnectivityManager.isNetworkActive()) {
                Playlist playlist = listPlaylist.get(position);
                showTracksOfPlaylist(playlist);
            } else {
                onErrorListener.onNetworkError();
            }

        }
    }

    /**
     * Hides both empty-view buttons while the request for the current user's playlists runs on an
     * AsyncDeezerTask, and hands a successful result to playlistSearchComplete.
     */
    public void searchPlaylists() {
        buttonEmpty.setVisibility(View.GONE);
        buttonEmptyConnexion.setVisibility(View.GONE);
        DeezerRequest request = DeezerRequestFactory.requestCurrentUserPlaylists();
        AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect, new JsonRequestListener() {

            @SuppressWarnings("unchecked")
            public void onResult(Object result, Object requestId) {
                try {
                    Log.d(LOG_TAG, "Received json : " + result);
                    // This local shadows the field; the field is changed only inside
                    // playlistSearchComplete.
                    List<Playlist> listPlaylist = (List<Playlist>) result;
                    Log.d(LOG_TAG, "Received playlist : " + listPlaylist);
                    playlistSearchComplete(listPlaylist);
                } catch (IllegalStateException e) {
                    if(onErrorListener != null) {
                        onErrorListener.onErroDefault(e);
                    }
                    // Shows retry only when the connect button is not on screen, so the two never
                    // appear together.
                    if(!buttonEmptyConnexion.isShown()) {
                        buttonEmpty.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                // An unparsed response is wrapped in a DeezerError so handleError can show it as a
                // toast.
                handleError(new DeezerError("Unparsed reponse"));
                if(!buttonEmptyConnexion.isShown()) {
                    buttonEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                handleError(exception);
                if(!buttonEmptyConnexion.isShown()) {
                    buttonEmpty.setVisibility(View.VISIBLE);
                }
            }
        });

        task.execute(request);
    }

    /**
     * Handles exception
     *
     * @param exception Exception
     */
    protected void handleError(Exception exception) {
        // Falls back to the class name when the message is null or empty, so a message-less
        // NullPointerException shows "java.lang.NullPointerException".
        String error = exception.getMessage();
        if (TextUtils.isEmpty(error)) {
            error = exception.getClass().getName();
        }

        Toast toast = Toast.makeText(getActivity(), error, Toast.LENGTH_LONG);
        toast.show();
        Log.e("BaseActivity", "Exception occured " + exception.getClass().getName(), exception);

    }

    private void showTracksOfPlaylist(Playlist playlist) {
        Intent showTracksIntent = new Intent(getActivity(), DeezPlaylistTracksActivity.class);
        try {
            // If JSON conversion throws, the trace is printed and the activity is still started
            // without the extra.
            showTracksIntent.putExtra(PLAYLIST, playlist.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request code must match the case in onActivityResult.
        startActivityForResult(showTracksIntent, DeezFragmentActivity.REQUEST_CODE_PLAYLIST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the tracks screen the adapter is redrawn, because getView rereads the
        // wake type and playlist id from settings for the arrows, then the host is notified;
        // resultCode is not checked.
        switch (requestCode) {
            case DeezFragmentActivity.REQUEST_CODE_PLAYLIST :
                arrayAdapterPlaylist.notifyDataSetChanged();
                if(onMusicListener != null) {
                    onMusicListener.onPlaylistChange();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void playlistSearchComplete(List<Playlist> listPlaylistReceived) {
        // Clearing first removes old entries even if addAll then fails; a null list makes addAll
        // throw NullPointerException, which reaches the host, shows retry and leaves the list
        // empty.
        this.listPlaylist.clear();
        try {
            this.listPlaylist.addAll(listPlaylistReceived);
            // An empty result leaves the empty view showing, with the retry button made visible in
            // it.
            if (this.listPlaylist.isEmpty()) {
                this.buttonEmpty.setVisibility(View.VISIBLE);
            }
            this.arrayAdapterPlaylist.notifyDataSetChanged();
        } catch (Exception e) {
            if(onErrorListener != null) {
                onErrorListener.onErroDefault(e);
            }
            this.buttonEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The getters return the live fields; a caller that changes listPlaylist must call
     * notifyDataSetChanged on the adapter for the list to redraw.
     */
    public ListView getListViewPlaylists() {
        return listViewPlaylists;
    }

    public ArrayAdapter<Playlist> getArrayAdapterPlaylist() {
        return arrayAdapterPlaylist;
    }

    public List<Playlist> getListPlaylist() {
        return listPlaylist;
    }

    /**
     * These setters replace the listeners that onAttach took from the host activity.
     */
    public void setOnMusicListener(onMusicListener onMusicListener) {
        this.onMusicListener = onMusicListener;
    }

    public void setOnErrorListener(onErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }
}
