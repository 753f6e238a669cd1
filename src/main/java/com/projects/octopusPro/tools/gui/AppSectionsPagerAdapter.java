package com.projects.octopusPro.tools.gui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.projects.octopusPro.activities.AlertsTabFragment;
import com.projects.octopusPro.activities.MediaTabFragment;
import com.projects.octopusPro.activities.SystemTabFragment;

/**
 * The three pages of MainActivity: 0 the media tab (right), 1 the alerts tab (centre, shown
 * first), 2 the system tab (left).
 */
public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

	private final Activity activity;

	public AppSectionsPagerAdapter(FragmentManager fm, Activity activity) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new MediaTabFragment(activity);
		case 1:
			return new AlertsTabFragment(activity);
		default:
			return new SystemTabFragment(activity);
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
}
