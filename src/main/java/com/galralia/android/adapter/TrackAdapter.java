/*
 * Shows tracks in a list, each row with the title, the artist name, a formatted duration, a
 * checkbox and a website link. getView resets a row's colours and checkbox with restView, then
 * fills it from the track. It checks the box when the settings name this track as the wake-up
 * choice, and greys the text of unreadable tracks, which isEnabled also switches off. The adapter
 * listens to every row's website view itself. onClick reads the row index from the view's tag and
 * opens the track's link with an ACTION_VIEW intent.
 */
package com.galralia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galralia.android.R;
import com.galralia.android.util.DateHelper;
import com.galralia.android.util.Settings;
import com.garlemex.sdk.model.Track;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends ArrayAdapter <Track> implements View.OnClickListener{
	
	/**
	 * getCount, getItem and onClick read this field, so setTracks changes the rows without
	 * touching the list given to the ArrayAdapter constructor.
	 */
	private List<Track> tracks = new ArrayList<Track>();
	private int viewResId;
	private Context context;
	private Settings settings;
	private LayoutInflater inflater;

	public TrackAdapter(Context context, int textViewResourceId,List<Track> tracks) {
		super(context, textViewResourceId, tracks);
		this.inflater = LayoutInflater.from(context);
		this.tracks = tracks;
		this.viewResId = textViewResourceId;
		this.context = context;
		this.settings = new Settings(this.context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return tracks == null ? 0 : tracks.size();
	}

	@Override
	public Track getItem(int position) {
		return tracks == null ? null : tracks.get(position);
	}

	@Override
	public long getItemId(int position) {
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

			holder.website = (TextView) convertView.findViewById(R.id.track_bt_website);
			// Attached only when the row is inflated; recycled rows keep the listener, and only
			// the tag changes.
			holder.website.setOnClickListener(this);
			holder.title = (TextView) convertView.findViewById(R.id.track_tx_title);
			holder.artist = (TextView) convertView.findViewById(R.id.track_tx_artist);
			holder.duration = (TextView) convertView.findViewById(R.id.track_tx_duration);

			holder.choice = (CheckBox) convertView.findViewById(R.id.track_ck_choice);


			holder.id = position;
			convertView.setTag(holder);
			

		} else {
			// reuse holder 
			holder = (ViewHolder) convertView.getTag();
		}

		// Rewritten on every bind because recycled rows move between positions; onClick reads the
		// website tag to pick the track.
		holder.website.setTag(position);
		holder.choice.setTag(position);

		/* Rest views before fill */
		restView(holder);

		/* Get current track */
		Track currentTrack = getItem(position);

		/* Fill current track view */
		holder.title.setText(currentTrack.getTitle());
		holder.artist.setText(currentTrack.getArtist().getName());

		String duration = DateHelper.getDuration(currentTrack.getDuration());
		holder.duration.setText(duration);


		/* Check the box if this track is the chosen wake-up track (wake type 2) */
		if ((settings.getWakeType() == 2) && (settings.getWakeId() == currentTrack.getId())) {
			holder.choice.setChecked(true);
		} else {
			holder.choice.setChecked(false);
		}

		/* Grey out the texts if the track is not readable */
		if(!currentTrack.isReadable()){
			// Only unreadable tracks are recoloured here; readable ones keep the greys that
			// restView just applied, which is why the reset has to run first.
			holder.title.setTextColor(context.getResources().getColor(R.color.enable_gray));
			holder.artist.setTextColor(context.getResources().getColor(R.color.enable_gray));
		}

		return convertView;

	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list view ask isEnabled for each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Unreadable tracks cannot be clicked; positions past the end throw from tracks.get.
		return getItem(position).isReadable();
	}


	/**
	 * Clears what a previous binding of a recycled row may have left, namely the checkbox and the
	 * grey text colours.
	 */
	private void restView(ViewHolder holder) {
		holder.choice.setChecked(false);
		holder.title.setTextColor(context.getResources().getColor(R.color.dark_gray));

		holder.artist.setTextColor(context.getResources().getColor(R.color.light_gray));
	}


	@Override
	public void onClick(View v) {
		// The tag is the row index set in getView; the cast unboxes it, so a view without an
		// Integer tag would throw.
		int elementId = (Integer) v.getTag();

		switch (v.getId()) {
		case R.id.track_bt_website :
			showTrackInDeezer(tracks.get(elementId).getLink());
			break;
		}
	}

	private void showTrackInDeezer(String link) {
		// Uri.parse does not validate the link, and startActivity throws ActivityNotFoundException
		// when no installed app handles it.
		Intent viewURL = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		context.startActivity(viewURL);

	}

	private class ViewHolder {
		TextView title;
		TextView artist;
		TextView duration;
		TextView website;
		CheckBox choice;
		int id;
	}

	public void setTracks(List<Track> tracks) {
		// Only swaps the reference without notifying, so the caller must call notifyDataSetChanged
		// before the rows change.
		this.tracks = tracks;
	}

}
