/*
 * Feeds a spinner with event types. ArrayAdapter inflates and recycles each row, and the row's
 * text is then overwritten with EventTypeName.
 */
package com.projects.octopusPro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.projects.octopusPro.base.EventBase;

import java.util.List;

/**
 * Spinner over the event form types, showing each one's EventTypeName. The row layout's root must
 * be a TextView.
 */
public class SpinnerIncidentAdapter extends ArrayAdapter<EventBase> {

	public SpinnerIncidentAdapter(Context context, int resource, List<EventBase> items) {
		super(context, resource, items);
		// The closed spinner and its drop-down use the same row layout.
		setDropDownViewResource(resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter first fills the row with the item's toString text, which the next line
		// replaces.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).EventTypeName);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItem(position).EventTypeName);
		return view;
	}
}
