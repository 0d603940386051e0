/*
 * Flattens a list of radio categories into one list, with a header row for each category followed
 * by one row per radio in it. getCount, getItem, getItemViewType and isEnabled map a flat position
 * onto the nested lists by walking the categories in order. getView chooses a header or radio
 * layout by the item's class. Radio rows load their cover through Picasso and check their box when
 * the settings name that radio as the wake-up choice. Header rows report as disabled, so only
 * radio rows take clicks.
 */
package com.galralia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galralia.android.R;
import com.galralia.android.util.Settings;
import com.garlemex.sdk.model.Radio;
import com.garlemex.sdk.model.RadioCategory;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RadioCategoyAdapter extends BaseAdapter {
	
	/**
	 * Returned by getItemViewType; getViewTypeCount reports two, so the list view keeps separate
	 * recycling pools for header and radio rows.
	 */
	private final static int VIEW_TYPE_RADIO_CATEGORY = 0;
	private final static int VIEW_TYPE_RADIO = 1;
	private final static int VIEW_TYPE_COUNT = 2;
	
	private List<RadioCategory> listRadioCategory = null;
	
	/**
	 * Title of the header most recently bound by getView, so its value depends on which rows the
	 * list view drew last.
	 */
	private String currentCategory;
	
	/**
	 * Used for radio rows only; header rows always inflate R.layout.row_radio_category.
	 */
	private int viewResId;
	
	/* inflater for row layouts */
	LayoutInflater inflater;
	Settings settings;
	private Context context;

	
	public RadioCategoyAdapter(Context context, List<RadioCategory> listRadioCategory,int listItemLayoutResourceId) {
		inflater = LayoutInflater.from(context);
		this.viewResId = listItemLayoutResourceId;
		this.context = context;
		this.listRadioCategory = listRadioCategory;
		settings = new Settings(this.context);
	}
	
	public String getCurrentCategory(){
		return currentCategory;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (listRadioCategory == null) {
			count = 0;
		} else {
			for(RadioCategory st : listRadioCategory){
				/*
				* Reserve one line to put in the radio type
				*/
				count++;
				// Each category adds one header row plus its radios; for example, categories
				// holding 2 and 3 radios give 1 + 2 + 1 + 3 = 7 rows.
				count = count + st.getRadios().size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (listRadioCategory != null) {
			// count tracks the flat index of the current header. With sizes 2 and 3: position 0 is
			// header A, positions 1 and 2 are A's radios at index position - 1, position 3 is
			// header B, and positions 4 to 6 are B's radios. Position 7 or beyond returns null.
			int count=0;
			for (RadioCategory st : listRadioCategory) {
				if(position == count){
					return st;
				}
				count++;
				if(position < (count + st.getRadios().size())){
					return st.getRadios().get(position - count);
				}
				count += (st.getRadios().size());
		}
			return null;
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		Object item = getItem(position);
		if(item instanceof RadioCategory){
			// Scaling by 10000 keeps a category's id apart from a radio with the same raw id; for
			// example, category 3 yields 30000.
			return ((RadioCategory) item).getId()*10000L;
		}else {
			// An out-of-range position gives a null item, which reaches this cast and throws
			// NullPointerException on getId.
			return ((Radio) item).getId();
		}
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// reuse a given view, or inflate a new one from the xml
		
		Object currentObject = getItem(position);
		
		// This branch matches getItemViewType's test, so any convertView handed in here came from
		// the same type's pool and carries the matching holder.
		if(currentObject instanceof RadioCategory){
			
			ViewHolder holder;
			
			if (convertView == null) {
				// Don't parse again if not needed
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.row_radio_category, null);
				
				holder.title = (TextView) convertView.findViewById(R.id.radio_title);
				
				convertView.setTag(holder);
				
			} else {
				// reuse holder 
				holder = (ViewHolder) convertView.getTag();
			}
			
			RadioCategory currentRadioCategory = (RadioCategory) currentObject;
			
			/* Fill current category view */
			holder.title.setText(currentRadioCategory.getTitle().toUpperCase());
			currentCategory = currentRadioCategory.getTitle();
			
		}else{
			
			ViewHolder holder;
			
			if (convertView == null) {
				// Don't parse again if not needed
				holder = new ViewHolder();
				convertView = inflater.inflate(viewResId, null);
				
				holder.title = (TextView) convertView.findViewById(R.id.radio_title);
				holder.cover = (ImageView) convertView.findViewById(R.id.radio_cover);
				
				holder.add = (CheckBox) convertView.findViewById(R.id.radio_add);
				
				holder.linearRadio = (RelativeLayout) convertView.findViewById(R.id.relative_radio);
				
				convertView.setTag(holder);
				
			} else {
				// reuse holder 
				holder = (ViewHolder) convertView.getTag();
			}		
	
			Radio currentRadio = (Radio) currentObject;
			
			/* Fill current radio view */
			holder.title.setText(currentRadio.getTitle());
			
			
			/* Set cover with Picasso */
			Picasso.with(this.context).load(currentRadio.getPictureUrl()).into(holder.cover);
		
			
			/* Check the box if this radio is the chosen wake-up radio (wake type 1) */
			if ((settings.getWakeType() == 1) && (settings.getWakeId() == currentRadio.getId())) {
				holder.add.setChecked(true);
			} else {
				holder.add.setChecked(false);
			}
			
			/* Tag the checkbox with its radio */
			holder.add.setTag(currentRadio);
			
			
		}
		
		return convertView;
	}


	@Override
	public int getItemViewType(int position) {
		Object currentObject = getItem(position);
		return (currentObject instanceof RadioCategory ? VIEW_TYPE_RADIO_CATEGORY : VIEW_TYPE_RADIO);
	}


	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers are reported as disabled, so they cannot be clicked or selected.
		return getItemViewType(position) == VIEW_TYPE_RADIO;
	}
	
	/**
	 * Shared by both row kinds; header rows fill only title.
	 */
	private class ViewHolder {
		TextView title;
		ImageView cover;
		CheckBox add;
		RelativeLayout linearRadio;
	}


}
