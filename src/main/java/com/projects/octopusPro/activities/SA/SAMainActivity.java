/*
 * Shows the current user's active computed assessment reports as table rows and lets the user
 * start a new assessment from a dialog. onCreate fetches suppliers, reports, marks, question
 * categories and questions for the user's organization and caches each as a JSON string in
 * SecurePreferences under its own key. The new-assessment button reads the cached reports back
 * into the static reports array, then opens the dialog built from it. When a network is connected,
 * onResume clears the table and refetches the computed reports, which getData turns into rows.
 * Each active row caches its computed test and opens SASecondActivity when tapped.
 */
package com.projects.octopusPro.activities.SA;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.SecurePreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAMainActivity extends Activity {

	/**
	 * Table of active assessments; it is emptied and refilled on each onResume that finds a
	 * network.
	 */
	TableLayout tb;

	/**
	 * Receives the no-assessments text when the fetched list is empty.
	 */
	private TextView openassess;
	/**
	 * Static so that the dialog's row handlers can read it. It is reloaded from the cached reports
	 * string on each new-assessment click and indexed by the tag of the dialog row.
	 */
	static JSONArray reports = new JSONArray();
	Context tContext;
	JSONObject res12;
	Dialog dialog ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_main_activity);
		// Orientation follows the device sensor
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		tContext = this;
		// The action bar shows only the custom view; its header text and back icon are set just
		// below.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);

		TextView t = (TextView) findViewById(R.id.header);
		t.setText(getResources().getString(R.string.title_activity_assessments));
		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);

		Button newass = (Button) findViewById(R.id.newass);
		openassess = (TextView) findViewById(R.id.openassess);

		res12 = new JSONObject();

		next.setOnTouchListener(null);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		newass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SecurePreferences prefs = new SecurePreferences(tContext);
				// The default is the string "0", which is not a JSON array. When nothing is
				// cached, parsing throws, reports keeps its previous contents, and the dialog is
				// built from those.
				String strJson = prefs.getString("reports","0");
				JSONArray arr = new JSONArray();
				try {
					reports = new JSONArray(strJson);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// The dialog lists the entries of reports, and its row clicks index that same
				// static array.
				ShowAlertForAssessments(SAMainActivity.this, tContext, reports)
						.show();
			}
		});

		tb = (TableLayout) findViewById(R.id.tb);

		// Loading Suppliers
		final SecurePreferences prefs = new SecurePreferences(tContext);
		// Suppliers are cached without a progress dialog.
		SA.GetSASuppliers(GMSUser.getCurrentUser().getString("OrganizationLink"),new GMSUserGetMessagesDone() {
			@Override
			public void getMessagesDone(String res, boolean succeded,
					JSONArray json) {
				// The cache is written only on success, so a failed fetch leaves the previously
				// cached suppliers in place.
				if (succeded)
					prefs.edit().putString("suppliersarr",json.toString()).commit();
			}
		});

		// Reports
		final Dialog dialog1 = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);
		SA.GetSAReports(GMSUser.getCurrentUser().getString("OrganizationLink"),new GMSUserGetMessagesDone() {
			@Override
			public void getMessagesDone(String res, boolean succeded,
					JSONArray json) {
				// The progress dialog is dismissed before the result is checked, so it closes on
				// failure too. A failure shows res in an alert and leaves the cache unchanged.
				dialog1.dismiss();
				if (!succeded) {
					Dialog dialog = Funcs.showAlert2(res, tContext, null);
					dialog.show();
				} else if (succeded) {
					// Cached under the "reports" key, which the new-assessment button reads.
					prefs.edit().putString("reports",json.toString()).commit();
				}
			}
		});

		// Marks
		final Dialog dialog33 = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);
		SA.GetMarksForReportToOrganization(GMSUser.getCurrentUser().getString("OrganizationLink"),new GMSUserGetMessagesDone() {
			@Override
			public void getMessagesDone(String res, boolean succeded,
					JSONArray json) {
				dialog33.dismiss();
				if (!succeded) {
					Dialog dialog = Funcs.showAlert2(res, tContext, null);
					dialog.show();
				} else if (succeded) {
					prefs.edit().putString("Marks",json.toString()).commit();
				}
			}
		});
		
		
		// Each fetch has its own progress dialog, dismissed in its own callback. Failures here
		// show no alert, and only a success overwrites the cached categories.
		final Dialog dialog2 = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);
		SA.GetSACatQuestionsToOrg(GMSUser.getCurrentUser().getString("OrganizationLink"),new GMSUserGetMessagesDone() {
			@Override
			public void getMessagesDone(String res, boolean succeded,
					JSONArray json) {
				dialog2.dismiss();
				if (succeded) {
					prefs.edit().putString("SACatQuestion",json.toString()).commit();
				}
			}
		});
		
		
		// Works the same way for questions; onResume refetches this and writes to the same key.
		final Dialog dialog3 = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);
		SA.GetSAQuestionsToOrg(GMSUser.getCurrentUser().getString("OrganizationLink"),new GMSUserGetMessagesDone() {
			@Override
			public void getMessagesDone(String res, boolean succeded,
					JSONArray json) {
				dialog3.dismiss();
				if (succeded) {
					prefs.edit().putString("questions",json.toString()).commit();
				}
			}
		});
		
	}

	/**
	 * Row building is posted through runOnUiThread. Only entries whose Status is true become rows.
	 * The int parameter is shadowed by the loop's own i. Any exception ends the loop, and rows
	 * already added are kept.
	 */
	protected void getData(final TableLayout tb, final JSONArray totalAlerts, int i) {

		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// An empty list shows the no-assessments text. A list with entries but none
					// active leaves both the table and openassess unchanged.
					if (totalAlerts.length() == 0) {
						openassess.setText(getResources().getString(
								R.string.noassess));
					} else {
						for (int i = 0; i < totalAlerts.length(); i++) {

							if (totalAlerts.getJSONObject(i).getBoolean(
									"Status") == true) {
								TableRow tr = new TableRow(
										SAMainActivity.this);
								TableRow.LayoutParams params = new TableRow.LayoutParams(
										TableRow.LayoutParams.MATCH_PARENT,
										TableRow.LayoutParams.WRAP_CONTENT);
								tr.setLayoutParams(params);

								tr.setGravity(Gravity.CENTER_HORIZONTAL);
								tr.setPadding(0, 2, 0, 2);

								// Inflating with attachToRoot true returns the root itself, so tr1
								// is tr, now holding the row layout.
								TableRow tr1 = (TableRow) getLayoutInflater()
										.inflate(R.layout.tr_assessment,
												tr, true);

								final LinearLayout ll = (LinearLayout) tr1
										.findViewById(R.id.ll);
								// The row's list index is stored as both id and tag; the click
								// handler reads the tag back.
								ll.setId(i);
								// The listener set further down replaces this one.
								ll.setOnClickListener(MessageClicked);
								TextView name = (TextView) ll
										.findViewById(R.id.name);
								TextView sapak = (TextView) ll
										.findViewById(R.id.sapak);
								TextView date = (TextView) ll
										.findViewById(R.id.date);
								final TextView contact = (TextView) ll
										.findViewById(R.id.contact);
								TextView num = (TextView) ll
										.findViewById(R.id.num);
								// Numbers follow the index in totalAlerts, so inactive entries
								// leave gaps. If entry 1 is inactive, the rows show .1 and .3.
								num.setText("." + String.valueOf((i + 1)));
								name.setText(totalAlerts.getJSONObject(i)
										.getString("SAComputedReportName"));

								date.setText(getResources().getString(
										R.string.datechange)
										+ totalAlerts.getJSONObject(i)
												.getString("DateStart"));

								sapak.setText(getResources().getString(
										R.string.supplierName)
										+ totalAlerts.getJSONObject(i)
												.getString("SupplierName"));

								contact.setText(getResources().getString(
										R.string.contact_New)
										+ totalAlerts.getJSONObject(i)
												.getString("ContactName"));

								ll.setTag(i);
								tb.addView(tr1);
								
								// Captured as final locals so that each row's click handler and
								// fetch use that row's own id and name.
								final String SAComputedReportId = totalAlerts.getJSONObject(i).getString("SAComputedReportId");
								final String SAComputedReportName = totalAlerts.getJSONObject(i).getString("SAComputedReportName");
								ll.setOnClickListener(new OnClickListener() {
			 						@Override
			 						public void onClick(View v) {
			 							
			 							try {
			 								Intent intent = new Intent(SAMainActivity.this,
				 										SASecondActivity.class);
			 								// The tag gives back the row's index in totalAlerts.
			 								// Its SAReportId is stored in ReportId_ and passed on.
			 								// isLoaded is true here and false from the
			 								// new-assessment dialog.
			 								ReportId_ = totalAlerts.getJSONObject(Integer.valueOf(ll.getTag().toString())).getString("SAReportId");
				 								intent.putExtra(
				 										"SAReportId",
				 										totalAlerts.getJSONObject(Integer.valueOf(ll.getTag().toString())).getString("SAReportId"));
			 								intent.putExtra("compSAReportId",SAComputedReportId);
			 								intent.putExtra("name",SAComputedReportName);
			 								intent.putExtra("isLoaded",true);
			 								startActivity(intent);
			 							} catch (JSONException e) {
											e.printStackTrace();
										}
			 						}
			 					});
								
								// Every active row starts its own fetch with its own progress
								// dialog. The result is cached under SAComputedReportId followed
								// by the id, so id 17 gives the key SAComputedReportId17.
								final Dialog dialog2 = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);
								SA.GetComputedTest(SAComputedReportId,new GMSUserGetMessageDetailsDone() {
									final SecurePreferences prefs = new SecurePreferences(tContext);
 									@Override
 									public void getMessageDetailsDone(String res, boolean succeded,
 											JSONObject result) {
 										dialog2.dismiss();
 										prefs.edit().putString(
 												"SAComputedReportId"+ SAComputedReportId,result.toString())
 												.commit();
 							
 									}
 								});
								
 							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Set to the SAReportId of the last row tapped, just before SASecondActivity starts.
	 */
	String ReportId_;
	
	private View.OnClickListener MessageClicked = new OnClickListener() {
		@Override
		public void onClick(final View v) {
 			
		}
	};

	@Override
	public void onBackPressed() {
		// Back finishes the activity, and any exception is printed instead of thrown.
		try {
			finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the dialog but does not show it; the caller calls show. Labels come from json, but
	 * row clicks read the static reports, so label and opened entry match when json is reports, as
	 * in the button handler.
	 */
	public static Dialog ShowAlertForAssessments(Activity activity, final Context c,
			final JSONArray json) {
		final Dialog myDialog = new Dialog(c);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.layout_emergancymessage);
		myDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Back does not dismiss it; only the close text or a row tap closes it.
		myDialog.setCancelable(false);
		TextView header = (TextView) myDialog
				.findViewById(R.id.emergencyheader);
		header.setText(c.getResources().getString(
				R.string.title_activity_assessments));
		// Get the Table row and add Table rows + data
		TableLayout table = (TableLayout) myDialog
				.findViewById(R.id.tb_emergency);

		TextView closeEmergency = (TextView) myDialog
				.findViewById(R.id.close_emergency);
		// An empty array gives one row with the no-missions text and no click handler.
		if (json.length() == 0) {
			TableRow tr = new TableRow(c);
			android.widget.TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			tr.setLayoutParams(params);
			tr.setGravity(Gravity.CENTER_HORIZONTAL);
			TableRow tr1 = (TableRow) activity.getLayoutInflater().inflate(
					R.layout.emergency_item, tr, true);
			TextView title = (TextView) tr1.findViewById(R.id.emergency_text);
			title.setText(c.getResources().getString(R.string.noMissions));
			table.addView(tr1);
		} else {
			try {
				for (int i = 0; i < json.length(); i++) {
					TableRow tr = new TableRow(c);
					android.widget.TableRow.LayoutParams params = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					tr.setLayoutParams(params);
					tr.setGravity(Gravity.CENTER_HORIZONTAL);
					TableRow tr1 = (TableRow) activity.getLayoutInflater()
							.inflate(R.layout.emergency_item, tr, true);
					TextView title = (TextView) tr1
							.findViewById(R.id.emergency_text);
					title.setText(json.getJSONObject(i).getJSONObject("Input")
							.getString("Name"));
					// The tag holds the row's index, which the click handler reads back to pick
					// the entry.
					tr1.setTag(i);
					tr1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
							int index = Integer.valueOf(v.getTag().toString());
							Intent intent = new Intent(c,
									SASecondActivity.class);
							// If a JSONException occurs, the extras after it stay unset, but the
							// activity still starts.
							try {
								intent.putExtra(
										"SAReportId",reports.getJSONObject(index).getString("SAReportId"));
								intent.putExtra("name",reports.getJSONObject(index).getJSONObject("Input").getString("Name"));
								intent.putExtra("isLoaded",false);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							c.startActivity(intent);
						}
					});
					table.addView(tr1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		closeEmergency.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				myDialog.dismiss();
			}
		});
		return myDialog;
	}
	
	   @Override
	     public void onResume()
	     {  
	        super.onResume();
			// Runs after onCreate and on each return to this activity. Without a connected network
			// nothing is cleared or fetched, and the table keeps its old rows.
			if (isNetworkAvailable()) {
				// Rows are cleared before the fetch, so each resume rebuilds the list from the new
				// response.
				tb.removeAllViews();
				final Dialog dialog2 = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);
				SA.GetAllComputedReport(GMSUser.getCurrentUser().getString("UserId"),
						GMSUser.getCurrentUser().getString("OrganizationLink"),
						new GMSUserGetMessagesDone() {
							@Override
							public void getMessagesDone(String res,
									boolean succeded, JSONArray json) {
										// getData is called without checking succeded, and the
										// progress dialog is dismissed afterwards.
										getData(tb, json, 0);
										dialog2.dismiss();
							}
						});
				
				
				final Dialog dialog22 = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);
				// Questions are fetched again on each resume, overwriting the copy cached in
				// onCreate when this fetch succeeds.
				SA.GetSAQuestionsToOrg(GMSUser.getCurrentUser().getString("OrganizationLink"),new GMSUserGetMessagesDone() {
					@Override
					public void getMessagesDone(String res, boolean succeded,
							JSONArray json) {
						SecurePreferences prefs = new SecurePreferences(tContext);
						dialog22.dismiss();
						if (succeded) {
							prefs.edit().putString("questions",json.toString()).commit();
						}
					}
				});
			}
	}
	   
	   
	   private boolean isNetworkAvailable()
		{
		    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    // Returns true only when an active network exists and reports itself connected; with
		    // no active network it returns false.
		    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}
}
