/*
 * Lists the computed control criteria of one subject at one site, each as a table row with its
 * frequency, rounded grade and a colored circle, and lets the user view a criterion's details or
 * report a new test score for it. onCreate reads the subject id, site id and title parts from the
 * intent, shows a progress dialog and requests the criteria through GMSUser; the callback parses
 * the reply and getData builds the rows. Each row's buttons carry the criterion JSON as their tag,
 * which measureClicked and OpenReportMeasuredialog read back. A successful report clears the table
 * and repeats the same request to rebuild it.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserCreateUpdateVisitorDone;
import com.projects.octopusPro.events.GMSUserLoginDone;
import com.projects.octopusPro.tools.Funcs;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComputedControlActivity extends Activity {
	TableLayout tb;
	/**
	 * Both stay 0 when the intent lacks them; the subject id arrives as a string and is parsed in
	 * onCreate.
	 */
	int CC_ControlSubjectId = 0, SiteId = 0;
	Context tContext;
	/**
	 * myDialog holds whichever details or report dialog was opened last and dialog the latest
	 * progress indicator; each open replaces the reference, so later dismiss calls act on the
	 * newest one.
	 */
	Dialog myDialog, dialog;
	/**
	 * Overwritten with each row's criterion name while the table is built, so after the loop it
	 * holds the last row's name; the details dialog falls back to it only when the criterion JSON
	 * has no CriteriaName.
	 */
	String bakaraTxtname = "";
	/**
	 * Shared by the table loop and the details dialog, each of which sets it before use.
	 */
	String TextFr = "";
	/**
	 * Fields of the report form, rebound each time OpenReportMeasuredialog runs and read when its
	 * send button is clicked.
	 */
	EditText TesterName2,remarks2, mark01001, TesterPosition1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_computed_control);
		tContext = this;
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView t = (TextView) findViewById(R.id.header);

		t.setText(getIntent().getStringExtra("NameCC_ControlSubject"));

		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		tb = (TableLayout) findViewById(R.id.tb);
		// Hebrew is right-to-left, so the breadcrumb separator points the other way
		String semel = " > ";
		if (Locale.getDefault().getLanguage().toUpperCase().equals("IW")
				|| Locale.getDefault().getLanguage().toUpperCase().equals("HE"))
			semel = " < ";
		// For example TotalWeightedScore "85", SiteName "North" and subject "Fire" give "85 |
		// North > Fire" in an English locale.
		String Title = getIntent().getStringExtra("TotalWeightedScore") + " | "
				+getIntent().getStringExtra("SiteName")
				+ semel
				+ getIntent().getStringExtra("NameCC_ControlSubject");
		TextView title_for_sub_sub = (TextView) findViewById(R.id.title_for_sub_sub);
		title_for_sub_sub.setText(tContext.getResources().getString(
				R.string.Mark_New)
				+ " : " + Title);

		String f = getIntent().getStringExtra("CC_ControlSubjectId");
		SiteId = getIntent().getIntExtra("SiteId", 0);
		// A missing or non-numeric id leaves CC_ControlSubjectId at 0, and the request below still
		// goes out with it.
		try {
			CC_ControlSubjectId = Integer.parseInt(f);
		} catch (Exception e) {
		}

		dialog = Funcs.showProgress(
				tContext.getResources().getString(R.string.loadingData),
				tContext);

		GMSUser.getCurrentUser().GetComputedControlTestsNew(SiteId,
				CC_ControlSubjectId, new GMSUserLoginDone() {

					@Override
					public void loginDone(String res, boolean succeeded) {
						if (!succeeded) {
							dialog.dismiss();
							Funcs.showAlert2(res, tContext, null).show();
						} else {
							dialog.dismiss();
							// If the reply does not parse as a JSON array, this empty array is
							// kept and getData adds no rows.
							JSONArray r = new JSONArray();
							try {
								r = new JSONArray(res);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							getData(tb, r, 0);
						}

					}
				});

	}

	/**
	 * Posts the row building to the UI thread with runOnUiThread, so it can be called straight
	 * from the request callback.
	 */
	protected void getData(TableLayout tb2, JSONArray totalAlerts, int i) {
		final TableLayout tb = tb2;
		final JSONArray alerts = totalAlerts;
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// One try wraps the whole loop, so an exception on a row, such as a missing
					// key or a non-numeric TestFrequency or CurrentGrade, ends the build there
					// while rows added before it stay in the table.
					for (int i = 0; i < alerts.length(); i++) {
						TableRow tr = new TableRow(ComputedControlActivity.this);
						LayoutParams params = new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						tr.setLayoutParams(params);
						tr.setGravity(Gravity.CENTER_HORIZONTAL);
						tr.setPadding(0, 2, 0, 2);
						// With attachToRoot true, inflate returns tr itself, now holding the
						// input_sub_measure content, and that row is what gets added to the table.
						TableRow tr1 = (TableRow) getLayoutInflater().inflate(
								R.layout.input_sub_measure, tr, true);
						LinearLayout ll = (LinearLayout) tr1
								.findViewById(R.id.ll);
						// The row content gets its position as id and its criterion JSON as tag.
						ll.setId(i);
						JSONObject x = alerts.getJSONObject(i);
						ll.setTag(x);
						TextView bakara_name = (TextView)ll.findViewById(R.id.bakara_name);
						
						
						bakaraTxtname=alerts.getJSONObject(i).getString("CriteriaName");
						
						bakara_name.setText(alerts.getJSONObject(i).getString("CriteriaName"));
						
						TextView name = (TextView) ll.findViewById(R.id.name);
						// Appends a colon to the label text that comes from the layout.
						name.setText(name.getText().toString() + ": ");
					
						int FF=Integer.parseInt(alerts.getJSONObject(i).getString("TestFrequency"));
						
						// Codes 1 to 8 map to frequency labels. Any other code leaves the label
						// empty.
						switch (FF) {
						case 1:
							TextFr = getResources().getString(R.string.daily);
							break;
						case 2:
							TextFr = getResources().getString(R.string.weekly);
							break;
						case 3:
							TextFr = getResources().getString(R.string.monthly);
							break;
						case 4:
							TextFr = getResources().getString(R.string.Quarterly);
							break;
						case 5:
							TextFr = getResources().getString(R.string.Semiannual);
							break;
						case 6:
							TextFr = getResources().getString(R.string.yearly);
							break;
						case 7:
							TextFr = getResources().getString(R.string.month2);
							break;
						case 8:
							TextFr = getResources().getString(R.string.Biweekly);
							break;
						default:
							TextFr = "";
							
							break;
						}
					
						
						
						TextView frequency = (TextView) ll
								.findViewById(R.id.frequency);
						frequency.setText(getResources().getString(
								R.string.frequency)
								+ ": " + TextFr);
						ImageView gradeimg = (ImageView) ll
								.findViewById(R.id.gardeimg);
						TextView grade = (TextView) ll.findViewById(R.id.grade);
						
						Button report_measure = (Button) ll
								.findViewById(R.id.report_measure);
						// Both buttons carry the same criterion object, which the shared listeners
						// read back from the clicked view.
						report_measure.setOnClickListener(ReportClicked);
						report_measure.setTag(x);
						
						Button Details_measure = (Button) ll
								.findViewById(R.id.Details_measure);
						Details_measure.setOnClickListener(measureClicked);
						Details_measure.setTag(x);
						
						Float MarkFloat = Float.parseFloat(alerts.getJSONObject(
								i).getString("CurrentGrade"));
						int y = Math.round(MarkFloat);
						grade.setText("" + y);
						int MarkNumber = Math.round(MarkFloat);
						// Rounded grades of 70 or less are red, 71 to 80 yellow and above 80
						// green; for example 80.4 rounds to 80 and is yellow, while 80.5 rounds to
						// 81 and is green.
						if (MarkNumber <= 70) {
							gradeimg.setImageResource(R.drawable.circle_red);
						} else if (MarkNumber > 70 && MarkNumber <= 80) {
							gradeimg.setImageResource((R.drawable.circle_yellow));
						} else {
							gradeimg.setImageResource(R.drawable.circle_green);
						}
						// Rows alternate light gray and white, starting with gray at index 0.
						if (i % 2 == 0) {
							ll.setBackgroundColor(Color.LTGRAY);
						} else {
							ll.setBackgroundColor(Color.WHITE);
						}
						tb.addView(tr1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	private OnClickListener ReportClicked = new OnClickListener() {
		public void onClick(final View v) {
			JSONObject res = (JSONObject) v.getTag();
			OpenReportMeasuredialog(res);
		}
	};

	private OnClickListener measureClicked = new OnClickListener() {
		public void onClick(final View v) {
			final JSONObject res = (JSONObject) v.getTag();
			// Builds a full-screen dialog that the back key cannot cancel, so it closes only
			// through its own buttons.
			myDialog = new Dialog(tContext);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.setContentView(R.layout.details_measure);
			myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			myDialog.setCancelable(false);
			
			TextView title_for_details = (TextView) myDialog.findViewById(R.id.title_for_details);
			title_for_details.setText(res.optString("CriteriaName", bakaraTxtname));
			// A missing TestFrequency leaves "0", which the switch maps to an empty label; a
			// non-numeric value makes parseInt throw.
			String fr="0";
			try {
				fr=res.getString("TestFrequency");
			} catch (JSONException e) {			
				e.printStackTrace();
			}
			int FF=Integer.parseInt(fr);
			switch (FF) {
			case 1:
				TextFr = getResources().getString(R.string.daily);
				break;
			case 2:
				TextFr = getResources().getString(R.string.weekly);
				break;
			case 3:
				TextFr = getResources().getString(R.string.monthly);
				break;
			case 4:
				TextFr = getResources().getString(R.string.Quarterly);
				break;
			case 5:
				TextFr = getResources().getString(R.string.Semiannual);
				break;
			case 6:
				TextFr = getResources().getString(R.string.yearly);
				break;
			case 7:
				TextFr = getResources().getString(R.string.month2);
				break;
			case 8:
				TextFr = getResources().getString(R.string.Biweekly);
				break;
			default:
				TextFr = "";
				
				break;
			}
		
			TextView frequency1 = (TextView) myDialog.findViewById(R.id.frequency1);			
			frequency1.setText(TextFr);
			TextView weight1 = (TextView) myDialog.findViewById(R.id.weight1);
			// Each number defaults to 0 when its key is missing or not numeric, and is then shown
			// rounded to a whole number.
			Float MarkFloat = 0f;
			try {
				MarkFloat = Float.parseFloat(res.getString(
						"CriteriaWeight"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int yy = Math.round(MarkFloat);			
			weight1.setText( yy+"");
			TextView Mark_New1 = (TextView) myDialog.findViewById(R.id.Mark_New1);
			Float MarkFloat1 = 0f;
			try {
				MarkFloat1 = Float.parseFloat(res.getString(
						"CurrentGrade"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int yt = Math.round(MarkFloat1);			
			Mark_New1.setText(yt + "");
			TextView WeightedScore1 = (TextView) myDialog.findViewById(R.id.WeightedScore1);
			Float MarkFloat2 = 0f;
			try {
				MarkFloat2 = Float.parseFloat(res.getString(
						"WeightedGrade"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			TextView frequency2 = (TextView) myDialog.findViewById(R.id.frequency2);
			frequency2.setText(frequency2.getText().toString() + ": ");
			  
			TextView weight2 = (TextView) myDialog.findViewById(R.id.weight2);
			weight2.setText(weight2.getText().toString() + ": ");
			TextView Mark_New2 = (TextView) myDialog.findViewById(R.id.Mark_New2);
			Mark_New2.setText(Mark_New2.getText().toString() + ": ");
			TextView mremarks2ed = (TextView) myDialog.findViewById(R.id.mremarks2ed);
			mremarks2ed.setText(mremarks2ed.getText().toString()+ ": ");
			int w = Math.round(MarkFloat2);			
			WeightedScore1.setText(w + "");
			
			TextView dateLastTest1= (TextView) myDialog.findViewById(R.id.dateLastTest1);
			try {
				dateLastTest1.setText(res.getString(
						"SdateLastTest"));
			} catch (JSONException e) {			
				e.printStackTrace();
			}
			TextView mremarks2e1= (TextView) myDialog.findViewById(R.id.mremarks2e1);
			try {
				mremarks2e1.setText(res.getString(
						"Remark"));
			} catch (JSONException e) {			
				e.printStackTrace();
			}
			Button close2 = (Button) myDialog.findViewById(R.id.close2);
			close2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
			// Closes the details view first, then opens the report form for the same criterion.
			Button report_measure = (Button) myDialog.findViewById(R.id.report_measure);
			report_measure.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					myDialog.dismiss();
					OpenReportMeasuredialog(res);
				}
			});
			myDialog.show();
		}
	};
	
	/**
	 * Shows the report form for one criterion, prefills the tester name with the current user's
	 * holderName, and sends the typed values when its report button is clicked.
	 */
	private void OpenReportMeasuredialog(final JSONObject res) {
		myDialog = new Dialog(tContext);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.report_measure);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		myDialog.setCancelable(false);
		final GMSUser user = GMSUser.getCurrentUser();
		
		 TesterName2=(EditText) myDialog.findViewById(R.id.TesterName2);
		 try {
			TesterName2.setText(user.getUserDetails().getString("holderName"));
		} catch (JSONException e1) {			
			e1.printStackTrace();
		}
		 TesterPosition1=(EditText) myDialog.findViewById(R.id.TesterPosition1);
		 mark01001=(EditText) myDialog.findViewById(R.id.mark01001);
		 remarks2=(EditText) myDialog.findViewById(R.id.remarks2);
		Button close2 = (Button) myDialog.findViewById(R.id.close2);
		close2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		Button report_measure = (Button) myDialog.findViewById(R.id.report_measure);
		report_measure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Stays 0 if the criterion JSON has no CriteriaID.
				int CCCriteriaId = 0;
						try {
							CCCriteriaId=res.getInt("CriteriaID");
						} catch (JSONException e) {				
							e.printStackTrace();
						}
						
				String TesterName =TesterName2.getText().toString();
				String Remark = remarks2.getText().toString();
				String TesterPosition = TesterPosition1.getText().toString();
				String TestScore=mark01001.getText().toString();
							
				dialog = Funcs.showProgress(tContext.getResources().getString(R.string.saveData),
						tContext);
				// The score and the site id are sent as strings, the score exactly as typed.
				user.AssignCC_CriteriaComputedTest(CCCriteriaId, Remark,
						TesterName, TesterPosition, TestScore+"", SiteId+"", new GMSUserCreateUpdateVisitorDone() {
							// On failure the error is shown and the form stays open. On success the
							// form closes and the table is rebuilt from a fresh request.
							public void createUpdateVisitorDone(String res,	boolean succeded) {
								
								dialog.dismiss();
								if (!succeded) {
									Funcs.showAlert2(res, tContext, null).show();
									return;
								}
								myDialog.dismiss();
								dialog = Funcs.showProgress(tContext.getResources().getString(R.string.loadingData),tContext);
								// The old rows are removed before the reload starts, so if the
								// reload fails the table stays empty and only the error alert is
								// shown.
								tb.removeAllViews();
								GMSUser.getCurrentUser().GetComputedControlTestsNew(SiteId,CC_ControlSubjectId, new GMSUserLoginDone() {
									
										@Override
										public void loginDone(String res,boolean succeeded) {
											if (!succeeded) {
												dialog.dismiss();
												Funcs.showAlert2(res, tContext,	null).show();
											} else {
												dialog.dismiss();
												JSONArray r = new JSONArray();
												try {
													r = new JSONArray(res);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												getData(tb, r, 0);
											}
			
										}
									});
							}
						});
			}
		});
		myDialog.show();
	}
}
