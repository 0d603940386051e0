/*
 * Feeds the main screen's pager: pages come from the fragment list given at construction, and
 * titles come from a fixed array of three string resources matched by position. Because getCount
 * reads the list, the list decides how many pages exist.
 */
package com.galralia.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galralia.android.R;

import java.util.List;

/**
 * Pages of the main screen, in the order of the list: alarms, radios, playlists. The titles feed the
 * TabPageIndicator.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

	private static final int[] TITLES = {R.string.tab_alarms, R.string.tab_radios, R.string.tab_playlists};

	private Context context;
	private List<Fragment> fragments;

	public MyPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.context = context;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions index the three-entry array, so the list should hold no more than three
		// fragments.
		return context.getString(TITLES[position]);
	}
}
