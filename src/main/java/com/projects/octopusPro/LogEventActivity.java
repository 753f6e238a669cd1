/*
 * Fills the list from the static eventList through an ArrayAdapter on the platform's two-line row
 * layout, whose getView puts LogDate in the first text and Description in the second. The custom
 * action bar carries a header and a back icon that only finishes the screen.
 */
package com.projects.octopusPro;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.projects.octopusPro.base.Event;

import java.util.ArrayList;

/**
 * The event log of an incident: one row per entry, date above description. The caller sets
 * eventList (GetOrganizationEventLog reply) before starting it; a null list shows no rows.
 */
public class LogEventActivity extends Activity {

	public static ArrayList<Event> eventList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_event);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView t = (TextView) findViewById(R.id.header);
		t.setText(getResources().getString(R.string.incident));
		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		// Any touch listener on the icon is cleared so that the click listener below is what
		// handles the tap.
		next.setOnTouchListener(null);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The adapter holds this list itself, not a copy; null becomes an empty list so the
		// adapter always has one.
		ArrayList<Event> events = eventList != null ? eventList : new ArrayList<Event>();

		ListView list = (ListView) findViewById(R.id.log_event_list);
		list.setAdapter(new ArrayAdapter<Event>(this, android.R.layout.simple_list_item_2,
				android.R.id.text1, events) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses the row and writes the item's toString into
				// text1; both texts are then overwritten.
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).LogDate);
				((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).Description);
				return row;
			}
		});
	}
}
