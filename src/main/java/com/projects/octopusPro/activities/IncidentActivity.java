/*
 * Lists incidents and opens them for viewing or creation. The static IncidentList is shown at once
 * on create, then reloaded from the server through SA.GetIncidentList on every resume and on
 * swipe-to-refresh, each time behind a progress dialog and with a new adapter. Tapping a row
 * fetches that incident's organization event, stores it in IncidentTabActivity's static eventBase
 * and opens that screen. The header icon and the add button both open IncidentDetailsAllActivity
 * with its static eventBase cleared.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.adapter.IncidentAdapter;
import com.projects.octopusPro.base.EventBase;
import com.projects.octopusPro.base.Incident;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.base.SwipeDetector;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.tools.Funcs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IncidentActivity extends Activity {
	/**
	 * Static, so the last loaded list survives between instances and fills the view before the
	 * reload in onResume finishes.
	 */
	public static List<Incident> IncidentList = new ArrayList<Incident>();
	Context tContext;
	ListView l1;
	SwipeRefreshLayout mSwipeRefreshLayout;
	String[] ItemsTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incident);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout_new);
		TextView t = (TextView) findViewById(R.id.header);
		ItemsTitles = getResources().getStringArray(R.array.media_tab_item2);
		// Index 7 of the string array is the header title, so the array must have at least eight
		// entries.
		t.setText(ItemsTitles[7]);
		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		tContext = this;

		TextView refresh = (TextView) findViewById(R.id.lefticon);
		refresh.setOnTouchListener(null);
		refresh.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  Intent intent = new Intent();
					intent.setClass(IncidentActivity.this,IncidentDetailsAllActivity.class);
					// Clearing the static eventBase before starting the screen makes it open with
					// no existing event; the add button does the same.
					IncidentDetailsAllActivity.eventBase=null;
					startActivity(intent);
			  }
		});
		

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.scroll_messages1);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					public void onRefresh() {
						// reload the incident list from the server
						shuffle();
						// Stops the swipe spinner right after the request starts; the progress
						// dialog covers the wait until the callback dismisses it.
						mSwipeRefreshLayout.setRefreshing(false);
					}

					private void shuffle() {
						final Dialog dialog = Funcs.showProgress(
								getResources().getString(R.string.loadingData),
								IncidentActivity.this);
						SA.GetIncidentList(new GMSUserGetMessageDetailsDone() {

							@Override
							public void getMessageDetailsDone(String res,
									boolean succeded, JSONObject result) {
								dialog.dismiss();
								// If parsing throws, IncidentList and the list view keep their
								// previous contents.
								try {
									IncidentList =  Incident.IncidentList(result);

									// A fresh adapter is set on every load so the rows match the
									// newly assigned list.
									l1.setAdapter(new IncidentAdapter(
											IncidentList, tContext));
									l1.invalidateViews();
									l1.refreshDrawableState();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});				
					}

				});

		l1 = (ListView) findViewById(R.id.list);
		l1.setAdapter(new IncidentAdapter(IncidentList, this));
		l1.invalidateViews();
		l1.refreshDrawableState();
		SwipeDetector swipeDetector = new SwipeDetector();
		l1.setOnTouchListener(swipeDetector);
		l1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				final Dialog dialog = Funcs.showProgress(
						getResources().getString(R.string.loadingData),
						IncidentActivity.this);
				
				// position indexes the static list, which matches the rows because every load sets
				// a new adapter on the same list object it assigns.
				SA.GetOrganizationEvent(IncidentList.get(position).OrganizationEventId,new GMSUserGetMessageDetailsDone() {
					@Override
					public void getMessageDetailsDone(String res,
							boolean succeded, JSONObject result) {
						dialog.dismiss();
					
						// The static eventBase is set before the tab screen starts, only when
						// the event loaded.
						if (!succeded) {
							return;
						}
						EventBase eventBase1 = new EventBase();
						IncidentTabActivity.eventBase = eventBase1.EventFormType(result);
						Intent intent1 = new Intent(IncidentActivity.this,IncidentTabActivity.class);
						startActivity(intent1);
					}

				});
			}
		});

		// Long presses are consumed with no action, so they never fall through to a click.
		l1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int pos, long id) {
				return true;
			}
		});
		
		Button btn = (Button) findViewById(R.id.bt_add_event);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IncidentActivity.this,IncidentDetailsAllActivity.class);
				IncidentDetailsAllActivity.eventBase=null;
				startActivity(intent);
			}
		});
	}

	@Override
	  protected void onResume() {
	    super.onResume();  // Always call the superclass method first

	    // Reloads on every resume, including the first one after onCreate and each return from the
	    // detail screens; a parse failure leaves the previous list and adapter in place.
	    final Dialog dialog = Funcs.showProgress(
				getResources().getString(R.string.loadingData),
				IncidentActivity.this);
	    SA.GetIncidentList(new GMSUserGetMessageDetailsDone() {

			@Override
			public void getMessageDetailsDone(String res,
					boolean succeded, JSONObject result) {
				dialog.dismiss();
				try {
					IncidentList =  Incident.IncidentList(result);
					
					l1.setAdapter(new IncidentAdapter(IncidentList, tContext));
					l1.invalidateViews();
					l1.refreshDrawableState();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});	
	  }
}
