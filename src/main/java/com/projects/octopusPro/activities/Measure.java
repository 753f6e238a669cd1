/*
 * Drives one ListView through two levels, using subjects as the only mode flag. While subjects is
 * null the rows are the sites from GetSites. Once a tapped site's subject request succeeds, the
 * rows are that site's subjects. The click listener and the back key both branch on that null
 * check. Each server request's callback dismisses its progress dialog first, then either alerts
 * with the reply text or installs a new adapter.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.adapter.MeasureAdapter;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.Measures;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.tools.Funcs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Control and measurement: the sites with their weighted scores, then the control subjects of the
 * chosen site. A subject opens ComputedControlActivity.
 */
public class Measure extends Activity {

	ListView list;
	Context tContext;
	TextView t;
	String[] ItemsTitles;
	/**
	 * Reply of GetSites; null until it arrives, and row positions at the first level index into
	 * it.
	 */
	JSONArray sites;
	/**
	 * Subjects of the chosen site; null while the site list is shown.
	 */
	JSONArray subjects;
	/**
	 * The site tapped last; kept so that opening one of its subjects can pass its SiteName and
	 * SiteId.
	 */
	JSONObject site;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measure);
		tContext = this;

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		t = (TextView) findViewById(R.id.header);
		ItemsTitles = getResources().getStringArray(R.array.media_tab_item2);
		t.setText(ItemsTitles[4]);
		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		list = (ListView) findViewById(R.id.measure_list);
		list.setOnItemClickListener(ItemClicked);

		// Shown before the request and dismissed in the callback on success and failure alike.
		final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);
		GMSUser.getCurrentUser().GetSites(new GMSUserGetMessagesDone() {
			@Override
			public void getMessagesDone(String res, boolean succeded, JSONArray json) {
				dialog.dismiss();
				if (!succeded) {
					Funcs.showAlert2(res, tContext, null).show();
				} else {
					sites = json;
					ShowSites();
				}
			}
		});
	}

	private void ShowSites() {
		// Clearing subjects puts ItemClicked back at the site level and lets the next back press
		// leave the activity.
		subjects = null;
		t.setText(ItemsTitles[4]);
		try {
			// If building the adapter throws, the error is only logged and the list keeps its
			// previous adapter.
			list.setAdapter(new MeasureAdapter(Measures.IncidentList(sites), tContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one Measures per element from the given name and score keys, with the score narrowed
	 * to float. A missing key or a non-numeric score ends the loop, and the entries built before
	 * it are still returned. An empty array gives an empty list.
	 */
	private List<Measures> ToMeasures(JSONArray arr, String nameKey, String scoreKey) {
		List<Measures> l = new ArrayList<Measures>();
		try {
			for (int i = 0; i < arr.length(); i++) {
				Measures m = new Measures();
				m.nameSite = arr.getJSONObject(i).getString(nameKey);
				m.totalWeightScore = (float) arr.getJSONObject(i).getDouble(scoreKey);
				l.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * Positions match the array behind the current adapter, either sites or subjects. At the site
	 * level the view switches only when the subject reply arrives, because subjects stays null
	 * until then.
	 */
	AdapterView.OnItemClickListener ItemClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				if (subjects == null) {
					site = sites.getJSONObject(position);
					final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);
					GMSUser.getCurrentUser().GetCC_ControlSubjects(site.getInt("SiteId"), new GMSUserGetMessagesDone() {
						@Override
						public void getMessagesDone(String res, boolean succeded, JSONArray json) {
							dialog.dismiss();
							if (!succeded) {
								Funcs.showAlert2(res, tContext, null).show();
							} else {
								try {
									subjects = json;
									t.setText(site.getString("SiteName"));
									list.setAdapter(new MeasureAdapter(ToMeasures(subjects, "NameCC_ControlSubject", "TotalWeightedScore"), tContext));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				} else {
					// A missing key here is logged by the catch below, and no activity starts.
					JSONObject subject = subjects.getJSONObject(position);
					Intent intent = new Intent(tContext, ComputedControlActivity.class);
					intent.putExtra("NameCC_ControlSubject", subject.getString("NameCC_ControlSubject"));
					intent.putExtra("TotalWeightedScore", subject.getString("TotalWeightedScore"));
					intent.putExtra("SiteName", site.getString("SiteName"));
					intent.putExtra("CC_ControlSubjectId", subject.getString("CC_ControlSubjectId"));
					intent.putExtra("SiteId", site.getInt("SiteId"));
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * From a site's subjects, back goes to the site list.
	 */
	@Override
	public void onBackPressed() {
		if (subjects != null)
			ShowSites();
		else
			super.onBackPressed();
	}
}
