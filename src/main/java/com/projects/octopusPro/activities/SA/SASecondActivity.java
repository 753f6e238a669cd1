/*
 * Shows an audit form for one report type and turns the answers into a computed report, which is
 * sent to the server or queued when there is no network. onCreate reads marks, categories and
 * questions from SecurePreferences; for a reopened report it also reads the saved answers. It then
 * builds the form with prepareForm for a new report or prepareForm2 for a prefilled one. Both
 * builders add a general-information section, then one collapsible section per category, and fill
 * per-category lists of grade spinners, finding views, remark fields and image holders, indexed by
 * category and then question. createReport reads those lists back in the same order, and after the
 * server accepts the report it uploads the photos of the questions it sent. Camera icons pass a
 * question's bitmap list to CameraListActivity through a static field, and onActivityResult takes
 * the edited list back.
 */
package com.projects.octopusPro.activities.SA;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.activities.WelcomeActivity;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.events.GMSUserUploadImageDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.SaReportDTO;
import com.projects.octopusPro.tools.SecurePreferences;
import com.projects.octopusPro.tools.image.CameraListActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields shared by the two form builders, their listeners and createReport. The
 * per-question lists must stay in step, by index, with cats and questions.
 */
public class SASecondActivity extends Activity {

	/**
	 * Holds the question ids that createReport put into a report. After the server accepts the
	 * report, only images of these questions are counted and uploaded.
	 */
	public List<Integer> ppp;

	/**
	 * The general-information section view. Its header toggles its visibility, and
	 * onActivityResult clears its focus.
	 */
	View child;
	/**
	 * Holds change flags for a reopened report, indexed by category index minus one and then
	 * question. Each flag starts at 0. A photo, a remark, a finding or a touched grade sets it to
	 * 2, and a grade spinner's focus change sets it to 4. For a reopened report, createReport
	 * sends a question only when its flag is 2.
	 */
	public List<List<Integer>> IsAddQuestion;

	/**
	 * showDialog passes this id, and onCreateDialog matches it to build the date picker.
	 */
	static final int DATE_DIALOG_ID = 999;

	/**
	 * The report type id from the intent. It filters marks, categories and questions, and it is
	 * sent and queued with the report.
	 */
	private String SAReportId;
	/**
	 * For a reopened report this comes from the intent. It is replaced by the id the server
	 * returns after a successful send, and image uploads use it.
	 */
	private String compSAReportId;
	/**
	 * The time the form was opened, as dd/MM/yyyy HH:mm. createReport sends it as DateStart.
	 */
	private String timenow;
	LinearLayout llmain;
	private String name;
	/**
	 * Holds one JSONArray per category, in cats order, with that category's question objects.
	 */
	JSONArray questions;
	private Spinner suppliers;
	/**
	 * Suppliers read from preferences. Spinner position p maps to entry p-1, because position 0 is
	 * the prompt.
	 */
	private JSONArray suppliersarr;
	/**
	 * The grade options (LMarks) of this report type. A grade spinner's position is used directly
	 * as an index into this array. It stays empty when no stored entry matches SAReportId.
	 */
	private JSONArray marksarr = new JSONArray();
	/**
	 * Holds bitmaps per question, indexed like qgrade. Each imageDetails keeps the question id
	 * used for upload.
	 */
	private List<List<imageDetails>> images;
	/**
	 * Categories of this report type, after the filtering in onCreate.
	 */
	JSONArray cats;
	private TextView datetxt;
	private EditText attend;
	private ImageButton datebtn;
	Button save;
	Button savenosend;
	Context c;
	/**
	 * The saved computed report, loaded in onCreate when isOpen. prepareForm2 and createReport
	 * read its Categories by index.
	 */
	private JSONObject answers;
	private List<List<EditText>> qremark;
	private List<List<Spinner>> qgrade;
	private String selSAQuestionId;
	/**
	 * Holds one finding view per question: a Spinner of LQ choices, or the text field when
	 * KindQuestoin is 1. createReport tells the two apart with instanceof.
	 */
	private List<List<View>> qfinding;
	private EditText remark;
	boolean WasInOncreate = false;

	/**
	 * The attach icon of the question whose image list is open in CameraListActivity.
	 * onActivityResult shows or hides it.
	 */
	private ImageView cameraattachglobal;
	/**
	 * Empty until a date is picked or a saved DateCheck is loaded. createReport refuses to build a
	 * report while it is empty.
	 */
	private String seldate = "";
	/**
	 * True when the intent's isLoaded extra asks for a saved report to be reopened.
	 */
	private boolean isOpen = false;
	/**
	 * Counts finished loading steps in onCreate. A new report builds its form when the count
	 * reaches 2, and a reopened report builds its form when the count reaches 3.
	 */
	private int tasksCounter = 0;
	/**
	 * Counts upload callbacks. The success alert is shown when this count equals totalimagecount.
	 */
	private int imageuploadedc = 0;
	private int totalimagecount = 0;
	/**
	 * Set after the server accepts a report, so a later save from the same screen carries
	 * SAComputedReportId.
	 */
	private boolean hasclicked = false;

	/**
	 * The category (1-based loop index) and question of the last camera or attach click.
	 * onActivityResult reads it.
	 */
	private currPosition currpos;

	/**
	 * Holds one category remark field per category, in cats order.
	 */
	private List<EditText> catRemarks;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa2_activity_main);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		Posi = 0;
		Yes = false;
		PosiJ = 0;
		ppp = new ArrayList<Integer>();
		catRemarks = new ArrayList<EditText>();
		qremark = new ArrayList<List<EditText>>();
		qgrade = new ArrayList<List<Spinner>>();
		qfinding = new ArrayList<List<View>>();
		images = new ArrayList<List<imageDetails>>();
		// The same dd/MM/yyyy HH:mm shape is used for the check date that onDateSet writes.
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		timenow = df.format(new Date());

		// Show a custom view in the ActionBar
		this.getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);

		// Fill the View and its elements
		this.getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView t = (TextView) this.findViewById(R.id.header);

		save = (Button) findViewById(R.id.save);
		savenosend = (Button) findViewById(R.id.savenosend);
		// Listeners, adapters, dialogs and intents below use this context.
		c = this;
		// Save and send; createReport(true) passes close as true.
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					createReport(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		// Save only; createReport(false) passes close as false.
		savenosend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					createReport(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		t.setText(getResources().getString(R.string.Systemaudits));
		ImageView next = (ImageView) this.findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		questions = new JSONArray();
		llmain = (LinearLayout) findViewById(R.id.llmain);

		TextView typetxt = (TextView) findViewById(R.id.typetxt);
		TextView nametxt = (TextView) findViewById(R.id.nametxt);
		Intent i = getIntent();
		// The extras are read without a null check, so this screen expects to be started with
		// them.
		SAReportId = i.getExtras().getString("SAReportId");
		compSAReportId = i.getExtras().getString("compSAReportId");
		name = i.getExtras().getString("name");
		isOpen = i.getExtras().getBoolean("isLoaded");
		typetxt.setText(getResources().getString(R.string.SugMivdak) + ":" + name);
		nametxt.setText(getResources().getString(R.string.NameScanner) + ":" + GMSUser.getCurrentUser().getString("holderName"));

		List<String> catslist = new ArrayList<String>();

		// This progress dialog is dismissed once the form is built, or earlier on the reopened
		// path.
		final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), c);

		// A reopened report is stored under SAComputedReportId plus compSAReportId. If the stored
		// text, including the default "0", does not parse as a JSONObject, the error is printed
		// and answers stays an empty object.
		if (isOpen) {// load the saved report

			SecurePreferences prefs = new SecurePreferences(c);
			String strJson = prefs.getString("SAComputedReportId" + compSAReportId, "0");
			JSONObject result = new JSONObject();
			try {
				result = new JSONObject(strJson);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			answers = result;
			// This counts the saved-answers step. The count reaches 3 only after the questions are
			// loaded further down, where the form is built.
			tasksCounter++;
			if (tasksCounter == 3)
				try {
					prepareForm2(answers);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			dialog.dismiss();
		}

		// Marks are stored as one array of ReportId/LMarks entries. The LMarks of the entry whose
		// ReportId matches SAReportId become marksarr, and if several entries match, the last one
		// wins.
		SecurePreferences prefs = new SecurePreferences(c);
		String strJson = prefs.getString("Marks", "0");
		JSONArray jsonMarks = new JSONArray();
		try {
			jsonMarks = new JSONArray(strJson);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		JSONObject l = new JSONObject();
		for (int u = 0; u < jsonMarks.length(); u++) {

			try {
				l = jsonMarks.getJSONObject(u);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				if (l.getString("ReportId").equals(SAReportId)) {
					marksarr = l.getJSONArray("LMarks");

				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
		// At this point the count is 1 for a new report and 2 for a reopened one. Neither check
		// passes yet; the same check after the questions are loaded builds the form.
		tasksCounter++;
		if (isOpen) {
			if (tasksCounter == 3)
				try {
					prepareForm2(answers);
					dialog.dismiss();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
		} else {
			if (tasksCounter == 2) {
				prepareForm(cats, questions);
				dialog.dismiss();
			}
		}
		// Categories of all report types share the SACatQuestion key. Each entry is tagged Deleted
		// unless its SAReportId matches this report, and the tagged entries are removed below.
		SecurePreferences prefs1 = new SecurePreferences(c);
		strJson = prefs1.getString("SACatQuestion", "0");
		JSONArray jsoncatOFFLINE = new JSONArray();
		try {
			jsoncatOFFLINE = new JSONArray(strJson);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<Integer> pp = new ArrayList<Integer>();
		for (int ii = 0; ii < jsoncatOFFLINE.length(); ii++) {
			try {
				if (!jsoncatOFFLINE.getJSONObject(ii).getString("SAReportId").equals(SAReportId)) {
					jsoncatOFFLINE.getJSONObject(ii).put("Deleted", true);
				} else {
					jsoncatOFFLINE.getJSONObject(ii).put("Deleted", false);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		int n = 0;
		// n advances only when an entry is kept, because remove shifts later entries down into
		// position n. Example: for [A deleted, B kept, C deleted], A is removed, B stays at index
		// 0, and then C is removed, leaving [B].
		while (n < jsoncatOFFLINE.length()) {
			try {
				if (jsoncatOFFLINE.getJSONObject(n).getBoolean("Deleted"))
					jsoncatOFFLINE.remove(n);
				else
					++n;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		cats = jsoncatOFFLINE;

		// Collects category ids in cats order, so questions can be grouped in the same order.
		for (int ii = 0; ii < cats.length(); ii++) {
			try {
				String SACatQuestionId = cats.getJSONObject(ii).getString("SACatQuestionId");
				catslist.add(SACatQuestionId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}


		JSONArray js = new JSONArray();


		// Questions of all categories share the questions key and are grouped by SACatQuestionId
		// below.
		strJson = prefs1.getString("questions", "0");
		JSONArray jsonquestionOFFLINE = new JSONArray();
		try {
			jsonquestionOFFLINE = new JSONArray(strJson);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		pp.clear();
		pp = new ArrayList<Integer>();
		// For each category, every stored question with a matching SACatQuestionId is copied into
		// a fresh array. That array is appended even when it is empty, so index k of questions
		// pairs with cats[k].
		for (int ii = 0; ii < catslist.size(); ii++) {
			for (int y = 0; y < jsonquestionOFFLINE.length(); y++) {
				try {
					if (jsonquestionOFFLINE.getJSONObject(y).getString("SACatQuestionId").equals(catslist.get(ii))) {
						js.put(jsonquestionOFFLINE.getJSONObject(y));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			questions.put(js);
			js = new JSONArray();
		}
		// Last loading step. A count of 2 builds the empty form for a new report, and a count of 3
		// builds the prefilled form for a reopened one.
		tasksCounter++;
		if (isOpen) {
			if (tasksCounter == 3)
				try {
					prepareForm2(answers);
					dialog.dismiss();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

		} else {
			if (tasksCounter == 2) {
				prepareForm(cats, questions);
				dialog.dismiss();
			}

		}

	}

	/**
	 * Builds the form for a new report. Loop index 0 is the general-information section, and index
	 * i from 1 is category i-1 with questions from questions.getJSONArray(i-1). Each category
	 * section appends one entry to qremark, qgrade, qfinding, images and catRemarks, and
	 * createReport reads those lists back at category index i-1.
	 */
	void prepareForm(final JSONArray headlines, final JSONArray questions) {

		// Starts with empty image holders, so images.get(i-1) is the list added for category i
		// below.
		images = new ArrayList<List<imageDetails>>();
		LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Added sub views to the list view
		for (int i = 0; i < headlines.length() + 1; i++) {
			// Create group view
			final View head = infalInflater.inflate(R.layout.sa2_list_group, null);
			TextView lblListHeader = (TextView) head.findViewById(R.id.lblListHeader);
			lblListHeader.setTypeface(null, Typeface.BOLD);
			// Headers show a mark of 0. The grade listeners below update only each question's
			// details line, not these headers.
			if (i == 0) {
				lblListHeader.setText(getResources().getString(R.string.GeneralInformation_New) + "\t\t" + getResources().getString(R.string.Mark_New) + ":"
						+ 0);
			} else {
				try {
					String headline = getResources().getString(R.string.carrier) + i + ":"
							+ cats.getJSONObject(i - 1).getJSONObject("Input").getString("Name") + "\n\t"
							+ getResources().getString(R.string.weight) + ":" + cats.getJSONObject(i - 1).getString("Weight")
							+ "\t\t" + getResources().getString(R.string.Mark_New) + ":" + 0;
					lblListHeader.setText(headline);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			// The header is added before its body, so the section reads header then contents in
			// llmain.
			llmain.addView(head);

			if (i == 0) {

				child = infalInflater.inflate(R.layout.sa2_list_general_item, null);
				// Tapping the header shows or hides the general-information section.
				head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (child.getVisibility() == View.VISIBLE)
							child.setVisibility(View.GONE);
						else
							child.setVisibility(View.VISIBLE);

					}
				});

				suppliers = (Spinner) child.findViewById(R.id.suppliers);


				remark = (EditText) child.findViewById(R.id.remark);

				attend = (EditText) child.findViewById(R.id.attend);

				datebtn = (ImageButton) child.findViewById(R.id.datebtn);

				datetxt = (TextView) child.findViewById(R.id.datetxt);

				datebtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialog(DATE_DIALOG_ID);

					}
				});

				final TextView contact = (TextView) child.findViewById(R.id.contact);

				// If the stored suppliers text does not parse, json stays empty and the spinner
				// offers only the prompt.
				SecurePreferences prefs = new SecurePreferences(c);
				String strJson = prefs.getString("suppliersarr", "0");
				JSONArray json = new JSONArray();
				try {
					json = new JSONArray(strJson);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				suppliersarr = json;

				// Spinner Drop down elements
				ArrayList<String> list = new ArrayList<String>();
				list.add(this.getResources().getString(R.string.Pleasechoose));

				for (int ii = 0; ii < json.length(); ii++) {
					try {
						list.add(json.getJSONObject(ii).optString("SupplierName"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

				// Creating adapter for spinner
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(c, android.R.layout.simple_spinner_item, list);

				// Drop down layout style - list view with radio button
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// attaching data adapter to spinner
				suppliers.setAdapter(dataAdapter);

				// Position 0 is the prompt and clears the contact line. Position p shows
				// ContactName and CellularPhone of suppliersarr entry p-1.
				suppliers.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						try {
							if (arg2 == 0)
								contact.setText("");
							else
								contact.setText(getResources().getString(R.string.contact_New)
										+ suppliersarr.getJSONObject(arg2 - 1).getString("ContactName") + " "
										+ suppliersarr.getJSONObject(arg2 - 1).getString("CellularPhone"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				llmain.addView(child);

			} else {
				// Add list view child view
				// Create a vertical linear layout for the category's questions
				final LinearLayout llsec = new LinearLayout(c);
				// A vertical container for one category's question rows and its closing remark.
				// Its header toggles its visibility.
				LayoutParams LLParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				llsec.setLayoutParams(LLParams);
				llsec.setOrientation(LinearLayout.VERTICAL);
				llsec.setDividerDrawable(this.getResources().getDrawable(android.R.drawable.divider_horizontal_textfield));
				llsec.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_END
						| LinearLayout.SHOW_DIVIDER_MIDDLE);
				head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (llsec.getVisibility() == View.VISIBLE)
							llsec.setVisibility(View.GONE);
						else
							llsec.setVisibility(View.VISIBLE);

					}
				});

				// looping through the child array and set the items
				try {

					ArrayList<String> list = new ArrayList<String>();

					// Each grade label shows the mark's name and its Value as a percent, and
					// negative Values show as 0%. Example: Value 80 gives "Name (80%)", and Value
					// -1 gives "Name (0%)". All grade spinners of the category share this one
					// adapter.
					for (int k = 0; k < marksarr.length(); k++) {
						if (marksarr.getJSONObject(k).getInt("Value") < 0)
							list.add(marksarr.getJSONObject(k).getJSONObject("Input").getString("Name") + " (0%)");
						else
							list.add(marksarr.getJSONObject(k).getJSONObject("Input").getString("Name") + " ("
									+ marksarr.getJSONObject(k).getString("Value") + "%)");
					}

					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(c, android.R.layout.simple_spinner_item, list);

					// Drop down layout style - list view with radio button
					dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// The four lists grow together before the question loop, so index i-1 exists
					// for every question added below.
					qremark.add(new ArrayList<EditText>());
					qgrade.add(new ArrayList<Spinner>());
					qfinding.add(new ArrayList<View>());
					images.add(new ArrayList<imageDetails>());
					for (int j = 0; j < questions.getJSONArray(i - 1).length(); j++) {

						View q = infalInflater.inflate(R.layout.sa2_list_item, null);
						final String infotext = questions.getJSONArray(i - 1).getJSONObject(j).getString("Remark");

						// A fresh holder per question, with an empty bitmap list and the
						// question's SAQuestionId for upload.
						imageDetails imgd = new imageDetails();
						imgd.questionid = questions.getJSONArray(i - 1).getJSONObject(j).getInt("SAQuestionId");
						imgd.img = new ArrayList<Bitmap>();
						images.get(i - 1).add(imgd);

						final ImageView camera = (ImageView) q.findViewById(R.id.camera);

						final ImageView info = (ImageView) q.findViewById(R.id.info);
						// The info icon is hidden when the remark is missing, empty, or the text
						// null in any letter case.
						if (infotext == null)
							info.setVisibility(View.INVISIBLE);
						else if (infotext.toUpperCase().equals("NULL") || infotext.equals(""))
							info.setVisibility(View.INVISIBLE);

						final ImageView cameraattach = (ImageView) q.findViewById(R.id.cameraattach);

						// Both icons carry the loop index i, which is category i-1, and the
						// question index j. The shared click code uses these to find the right
						// image list.
						camera.setTag(new currPosition(i, j));
						cameraattach.setTag(new currPosition(i, j));
						// Hands the question's own bitmap list to CameraListActivity through its
						// static imagelist field and opens it with request code 0.
						// onActivityResult stores the returned list at currpos.
						camera.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								cameraattachglobal = cameraattach;
								currpos = (currPosition) v.getTag();
								ArrayList<Bitmap> list = (ArrayList<Bitmap>) images.get(currpos.currCat - 1).get(currpos.currQues).img;
								CameraListActivity.imagelist = list;
								Intent intent = new Intent(c, CameraListActivity.class);

								startActivityForResult(intent, 0);
								cameraattachglobal = cameraattach;

								WasInOncreate = true;
							}
						});

						// When visible, opens the same list as the camera icon and then hides
						// itself; onActivityResult shows it again if images remain. When hidden,
						// it only resets CameraListActivity.imagelist to an empty list.
						cameraattach.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (cameraattach.getVisibility() == View.VISIBLE) {
									currpos = (currPosition) v.getTag();
									ArrayList<Bitmap> list = (ArrayList<Bitmap>) images.get(currpos.currCat - 1).get(currpos.currQues).img;
									CameraListActivity.imagelist = list;
									Intent intent = new Intent(c, CameraListActivity.class);
									startActivityForResult(intent, 0);
									cameraattach.setVisibility(View.GONE);

								} else
									CameraListActivity.imagelist = new ArrayList<Bitmap>();
							}
						});

						info.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								Funcs.showAlertWithContinue(infotext, c, null).show();
							}
						});

						Spinner grades = (Spinner) q.findViewById(R.id.grades);

						final TextView details = (TextView) q.findViewById(R.id.details);
						final Spinner spinner2 = (Spinner) q.findViewById(R.id.spinner2);
						EditText remark = (EditText) q.findViewById(R.id.remark);
						final TextView text2 = (EditText) q.findViewById(R.id.text2);
						Posi = i;
						PosiJ = j;
						remark.setOnFocusChangeListener(new OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (!hasFocus)
									v.clearFocus();
							}
						});

						Posi = i;
						spinner2.setOnFocusChangeListener(new OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
							}
						});

						// Rows are added in question order, so qgrade.get(i-1).get(j) and
						// qremark.get(i-1).get(j) belong to question j.
						qgrade.get(i - 1).add(grades);
						qremark.get(i - 1).add(remark);
						TextView txtListChild = (TextView) q.findViewById(R.id.lblListItem);

						grades.setAdapter(dataAdapter);

						// The default grade is the first mark whose MarkId is 3. If there is none,
						// selindex stays -1 and is passed to setSelection as is.
						int selindex = -1;

						for (int counter = 0; counter < marksarr.length(); counter++) {
							if (marksarr.getJSONObject(counter).getInt("MarkId") == 3) {
								selindex = counter;
								break;
							}
						}

						grades.setSelection(selindex);
						// KindQuestoin 1 uses the free-text field. Any other kind gets a spinner
						// where position 0 is the prompt and position p is LQ entry p-1.
						int type = questions.getJSONArray(i - 1).getJSONObject(j).getInt("KindQuestoin");
						if (type != 1) {
							qfinding.get(i - 1).add(spinner2);

							JSONArray LQ = questions.getJSONArray(i - 1).getJSONObject(j).getJSONArray("LQ");

							// Spinner Drop down elements
							ArrayList<String> list1 = new ArrayList<String>();
							list1.add(this.getResources().getString(R.string.Pleasechoose));

							for (int k = 0; k < LQ.length(); k++) {

								list1.add(LQ.getJSONObject(k).getJSONObject("Input").getString("Name"));

							}
							// Creating adapter for spinner
							ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(c, android.R.layout.simple_spinner_item, list1);
							dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner2.setAdapter(dataAdapter1);
						} else {
							spinner2.setVisibility(View.GONE);
							text2.setVisibility(View.VISIBLE);
							qfinding.get(i - 1).add(text2);
						}
						Posi = i;
						PosiJ = j;
						final String weight = questions.getJSONArray(i - 1).getJSONObject(j).getString("Weight");
						// Rebuilds the question's details line from its weight and the chosen
						// mark. Position 0 and Values -2 or -1 show zero for weight-after and
						// mark. Otherwise mark = weight * Value / 100; for example, weight 10 and
						// Value 75 give 7.50.
						grades.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								String text = "";

								try {
									if (grades.getSelectedItemPosition() > 0) {

										if (marksarr.getJSONObject(grades.getSelectedItemPosition()).getInt("Value") == -2) {
											text = getResources().getString(R.string.weightquestion)
													+ ":"
													+ weight
													+ " | "
													+ getResources().getString(R.string.weightbfual)
													+ ":"
													+ 0
													+ " | "
													+ getResources().getString(R.string.Mark_New)
													+ ":"
													+ 0 + "";
										} else if (marksarr.getJSONObject(grades.getSelectedItemPosition()).getInt("Value") == -1) {
											text = getResources().getString(R.string.weightquestion)
													+ ":"
													+ weight
													+ " | "
													+ getResources().getString(R.string.weightbfual)
													+ ":"
													+ 0
													+ " | "
													+ getResources().getString(R.string.Mark_New)
													+ ":"
													+ 0 + "";
										} else {
											// intVal is a float, so the division keeps fractions.
											// Weight 7 with Value 50 gives 3.50, not 3.
											float intVal = marksarr.getJSONObject(grades.getSelectedItemPosition()).getInt("Value");
											intVal = Integer.parseInt(weight) * intVal / 100;
											text = getResources().getString(R.string.weightquestion)
													+ ":"
													+ weight
													+ " | "
													+ getResources().getString(R.string.weightbfual)
													+ ":"
													+ weight
													+ " | "
													+ getResources().getString(R.string.Mark_New)
													+ ":"
													+ String.format("%.2f", intVal);
										}
									} else
										text = getResources().getString(R.string.weightquestion) + ":" + weight + " | "
												+ getResources().getString(R.string.weightbfual) + ":" + 0 + " | "
												+ getResources().getString(R.string.Mark_New) + ":" + 0;

									details.setText(text);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
						txtListChild.setText(questions.getJSONArray(i - 1).getJSONObject(j).getJSONObject("Input").getString("Name"));

						// Until a grade event arrives, the line shows the full weight and a mark
						// of 0.
						String text = getResources().getString(R.string.weightquestion) + ":" + weight + " | "
								+ getResources().getString(R.string.weightbfual) + ":" + weight + " | "
								+ getResources().getString(R.string.Mark_New) + ":" + 0 + "";
						details.setText(text);
						llsec.addView(q);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// Each category section ends with a remark field headed by the category name, and
				// that field is added to catRemarks.
				View remarkv = infalInflater.inflate(R.layout.sa2_cat_remark, null);
				EditText catRemark = (EditText) remarkv.findViewById(R.id.catremark);
				TextView catRemarkH = (TextView) remarkv.findViewById(R.id.remarkfor);
				try {

					catRemarkH.setText("* " + getResources().getString(R.string.remarks) + " " + getResources().getString(R.string.To)
							+ cats.getJSONObject(i - 1).getJSONObject("Input").getString("Name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catRemarks.add(catRemark);
				llsec.addView(remarkv);
				llmain.addView(llsec);
			}

		}
	}

	/**
	 * The last category (1-based) and question positions set by the builders, or parsed from view
	 * tags by the reopened form's listeners.
	 */
	public int Posi = 0;
	public int PosiJ = 0;
	/**
	 * Set by a touch on a grade spinner and cleared after the next selection event, so only
	 * selections that follow a touch mark a question as changed.
	 */
	public boolean Yes = false;

	/**
	 * Builds the same form as prepareForm, prefilled from the saved report ans. Headers and
	 * general fields come from ans, but question names, weights, kinds and LQ choices come from
	 * questions. Saved category i-1 and its question j pair with questions.getJSONArray(i-1) entry
	 * j by position, so both must match in order and count. IsAddQuestion starts at 0 for every
	 * question.
	 */
	void prepareForm2(JSONObject ans) throws NotFoundException, JSONException {

		images = new ArrayList<List<imageDetails>>();
		IsAddQuestion = new ArrayList<List<Integer>>();
		LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Added sub views to the list view
		for (int i = 0; i < ans.getJSONArray("Categories").length() + 1; i++) {
			// Create group view
			final View head = infalInflater.inflate(R.layout.sa2_list_group, null);
			TextView lblListHeader = (TextView) head.findViewById(R.id.lblListHeader);
			lblListHeader.setTypeface(null, Typeface.BOLD);
			if (i == 0) {
				// The general header shows the saved SummaryMark in place of 0.
				lblListHeader.setText(getResources().getString(R.string.GeneralInformation_New) + "\t\t" + getResources().getString(R.string.Mark_New) + ":"
						+ ans.getString("SummaryMark"));
			} else {
				try {
					// TotalMark is parsed and shown with two decimals; for example, "7.5" shows as
					// 7.50.
					float f = Float.parseFloat(ans.getJSONArray("Categories").getJSONObject(i - 1).getString("TotalMark"));
					String text1 = String.format("%.2f", f);

					String headline = getResources().getString(R.string.carrier) + i + ":"
							+ ans.getJSONArray("Categories").getJSONObject(i - 1).getString("Name") + "\n\t"
							+ getResources().getString(R.string.weight) + ":" + ans.getJSONArray("Categories").getJSONObject(i - 1).getString("TotalWeight")
							+ "\t\t" + getResources().getString(R.string.Mark_New) + ":" + text1;
					lblListHeader.setText(headline);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			llmain.addView(head);

			if (i == 0) {

				child = infalInflater.inflate(R.layout.sa2_list_general_item, null);
				head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (child.getVisibility() == View.VISIBLE)
							child.setVisibility(View.GONE);
						else
							child.setVisibility(View.VISIBLE);

					}
				});

				suppliers = (Spinner) child.findViewById(R.id.suppliers);

				remark = (EditText) child.findViewById(R.id.remark);
				remark.setText(ans.getString("Remark"));
				attend = (EditText) child.findViewById(R.id.attend);
				attend.setText(ans.getString("Participants"));

				datebtn = (ImageButton) child.findViewById(R.id.datebtn);

				datetxt = (TextView) child.findViewById(R.id.datetxt);
				// Shows the first ten characters, which are the date part when DateCheck has the
				// dd/MM/yyyy HH:mm shape that onDateSet writes. seldate keeps the full value, so a
				// resend passes the date check without picking again.
				datetxt.setText(ans.getString("DateCheck").substring(0, 10));
				seldate = ans.getString("DateCheck");
				datebtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialog(DATE_DIALOG_ID);

					}
				});

				final TextView contact = (TextView) child.findViewById(R.id.contact);
				int supplierid = ans.getInt("Supplier");

				SecurePreferences prefs = new SecurePreferences(c);
				String strJson = prefs.getString("suppliersarr", "0");
				JSONArray json = new JSONArray();
				try {
					json = new JSONArray(strJson);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				suppliersarr = json;

				// Spinner Drop down elements
				ArrayList<String> list = new ArrayList<String>();
				list.add(this.getResources().getString(R.string.Pleasechoose));
				int selindex = -1;

				try {
					for (int ii = 0; ii < json.length(); ii++) {

						list.add(json.getJSONObject(ii).optString("SupplierName"));

						if (json.getJSONObject(ii).getInt("SupplierId") == supplierid)
							selindex = ii;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// Creating adapter for spinner
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(c, android.R.layout.simple_spinner_item, list);

				// Drop down layout style - list view with radio button
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// attaching data adapter to spinner
				suppliers.setAdapter(dataAdapter);

				// selindex is the supplier's array index, so adding 1 skips the prompt. A saved
				// supplier not in the list leaves -1, which selects the prompt at 0.
				suppliers.setSelection(selindex + 1);

				suppliers.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						try {

							contact.setText(getResources().getString(R.string.contact_New)
									+ suppliersarr.getJSONObject(arg2 - 1).getString("ContactName") + " "
									+ suppliersarr.getJSONObject(arg2 - 1).getString("CellularPhone"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				llmain.addView(child);

			} else {
				// Add list view child view
				// Create a vertical linear layout for the category's questions
				final LinearLayout llsec = new LinearLayout(c);
				LayoutParams LLParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				llsec.setLayoutParams(LLParams);
				llsec.setOrientation(LinearLayout.VERTICAL);
				llsec.setDividerDrawable(this.getResources().getDrawable(android.R.drawable.divider_horizontal_textfield));
				llsec.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_END
						| LinearLayout.SHOW_DIVIDER_MIDDLE);
				head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (llsec.getVisibility() == View.VISIBLE)
							llsec.setVisibility(View.GONE);
						else
							llsec.setVisibility(View.VISIBLE);

					}
				});

				// looping through the child array and set the items
				try {

					ArrayList<String> list = new ArrayList<String>();

					for (int k = 0; k < marksarr.length(); k++) {
						if (marksarr.getJSONObject(k).getInt("Value") < 0)
							list.add(marksarr.getJSONObject(k).getJSONObject("Input").getString("Name") + " (0%)");
						else
							list.add(marksarr.getJSONObject(k).getJSONObject("Input").getString("Name") + " ("
									+ marksarr.getJSONObject(k).getString("Value") + "%)");
					}

					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(c, android.R.layout.simple_spinner_item, list);

					// Drop down layout style - list view with radio button
					dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					qremark.add(new ArrayList<EditText>());
					qgrade.add(new ArrayList<Spinner>());
					qfinding.add(new ArrayList<View>());
					images.add(new ArrayList<imageDetails>());
					IsAddQuestion.add(new ArrayList<Integer>());
					for (int j = 0; j < ans.getJSONArray("Categories").getJSONObject(i - 1).getJSONArray("Questions").length(); j++) {

						View q = infalInflater.inflate(R.layout.sa2_list_item, null);
						// For a reopened report the info text comes from the saved question's
						// Info, not from Remark.
						final String infotext = ans.getJSONArray("Categories").getJSONObject(i - 1).getJSONArray("Questions").getJSONObject(j).getString("Info");
						final ImageView camera = (ImageView) q.findViewById(R.id.camera);

						final ImageView info = (ImageView) q.findViewById(R.id.info);
						if (infotext == null)
							info.setVisibility(View.INVISIBLE);
						else if (infotext.toUpperCase().equals("NULL") || infotext.equals(""))
							info.setVisibility(View.INVISIBLE);

						final imageDetails imgd = new imageDetails();
						// The holder takes its question id from questions at the same position,
						// not from the saved question.
						imgd.questionid = questions.getJSONArray(i - 1).getJSONObject(j).getInt("SAQuestionId");

						if (imgd.img == null)
							imgd.img = new ArrayList<Bitmap>();

						final ImageView cameraattach = (ImageView) q.findViewById(R.id.cameraattach);

						// Each saved image URL is fetched on its own thread and decoded with
						// BitmapFactory. Because of join, prepareForm2 waits for each fetch before
						// starting the next, so the list is complete before the holder is stored
						// below. A fetch that throws is printed, and that image is left out.
						if (ans.getJSONArray("Categories").getJSONObject(i - 1).getJSONArray("Questions").getJSONObject(j).getJSONArray("Images").length() > 0) {
							cameraattach.setVisibility(View.VISIBLE);
							for (int y = 0; y < ans.getJSONArray("Categories").getJSONObject(i - 1).getJSONArray("Questions").getJSONObject(j)
									.getJSONArray("Images").length(); y++) {
								String senderImageUrl = ans.getJSONArray("Categories").getJSONObject(i - 1).getJSONArray("Questions").getJSONObject(j)
										.getJSONArray("Images").get(y).toString();

								try {
									Thread t = new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												URL url = new URL(senderImageUrl);
												HttpURLConnection connection = (HttpURLConnection) url.openConnection();
												connection.setDoInput(true);
												connection.connect();
												InputStream input = connection.getInputStream();
												Bitmap bmp = BitmapFactory.decodeStream(input);
												imgd.img.add(bmp);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									t.start();
									t.join();// wait for the download to finish

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						images.get(i - 1).add(imgd);
						// Every question of a reopened report starts as unchanged (0).
						IsAddQuestion.get(i - 1).add(0);
						camera.setTag(new currPosition(i, j));
						cameraattach.setTag(new currPosition(i, j));

						// Works like the camera icon in prepareForm, but also flags the question
						// as changed (2) so createReport includes it.
						camera.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								currpos = (currPosition) v.getTag();
								ArrayList<Bitmap> list = (ArrayList<Bitmap>) images.get(currpos.currCat - 1).get(currpos.currQues).img;
								CameraListActivity.imagelist = list;
								Intent intent = new Intent(c, CameraListActivity.class);

								startActivityForResult(intent, 0);
								cameraattachglobal = cameraattach;
								IsAddQuestion.get(currpos.currCat - 1).set(currpos.currQues, 2);
							}
						});

						// Works like the attach icon in prepareForm, and also records the icon for
						// onActivityResult and flags the question as changed.
						cameraattach.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								cameraattachglobal = cameraattach;
								if (cameraattach.getVisibility() == View.VISIBLE) {
									currpos = (currPosition) v.getTag();
									ArrayList<Bitmap> list = (ArrayList<Bitmap>) images.get(currpos.currCat - 1).get(currpos.currQues).img;
									CameraListActivity.imagelist = list;
									Intent intent = new Intent(c, CameraListActivity.class);
									startActivityForResult(intent, 0);
									cameraattach.setVisibility(View.GONE);
									IsAddQuestion.get(currpos.currCat - 1).set(currpos.currQues, 2);

								} else
									CameraListActivity.imagelist = new ArrayList<Bitmap>();
							}
						});

						info.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								Funcs.showAlertWithContinue(infotext, c, null).show();
							}
						});

						final Spinner grades = (Spinner) q.findViewById(R.id.grades);
						grades.setAdapter(dataAdapter);

						int selindex = -1;
						int notindex = 0;

						// Selects the first mark whose Value equals the saved AnswerMark. If
						// nothing matches, selindex stays -1.
						for (int counter = 0; counter < marksarr.length(); counter++) {

							if (marksarr.getJSONObject(counter).getInt("Value") == ans.getJSONArray("Categories").getJSONObject(i - 1).getJSONArray("Questions")
									.getJSONObject(j).getInt("AnswerMark")) {
								if (marksarr.getJSONObject(counter).getInt("MarkId") == 3) {
									notindex = counter;
								}
								selindex = counter;
								break;
							}
						}

						if (selindex == 0)
							selindex = notindex;
						grades.setSelection(selindex);
						final TextView details = (TextView) q.findViewById(R.id.details);
						final Spinner spinner2 = (Spinner) q.findViewById(R.id.spinner2);
						EditText remark = (EditText) q.findViewById(R.id.remark);

						// The saved Note fills the question's remark field, and an empty Note
						// clears it.
						if (ans.getJSONArray("Categories").getJSONObject(i - 1).getJSONArray("Questions").getJSONObject(j).getString("Note") != null
								&& !ans.getJSONArray("Categories").getJSONObject(i - 1).getJSONArray("Questions").getJSONObject(j).getString("Note")
										.equals("")) {
							remark.setText(ans.getJSONArray("Categories").getJSONObject(i - 1).getJSONArray("Questions").getJSONObject(j).getString("Note"));
						} else
							remark.setText("");

						final TextView text2 = (EditText) q.findViewById(R.id.text2);

						Posi = i;
						PosiJ = j;

						// tag holds "category question" so the listeners can find their position
						remark.setTag(i + " " + j);
						spinner2.setTag(i + " " + j);
						grades.setTag(i + " " + j);

						// Losing focus marks the question as changed. The position comes from the
						// "category question" tag; for example, tag "2 5" sets Posi 2 and PosiJ 5,
						// and the flag at category index 1, question 5, becomes 2.
						remark.setOnFocusChangeListener(new OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (!hasFocus) {
									String r = (String) v.getTag();

									String ezer = " ";
									String parts[] = r.split(ezer);

									Posi = Integer.valueOf(parts[0]);
									PosiJ = Integer.valueOf(parts[1]);
									v.clearFocus();
									IsAddQuestion.get(Posi - 1).set(PosiJ, 2);
								}
							}
						});

						Posi = i;

						// A touch on the finding spinner marks the question as changed. Returning
						// false lets the spinner still handle the touch and open.
						spinner2.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								String r = (String) v.getTag();

								String ezer = " ";
								String parts[] = r.split(ezer);

								Posi = Integer.valueOf(parts[0]);
								PosiJ = Integer.valueOf(parts[1]);
								IsAddQuestion.get(Posi - 1).set(PosiJ, 2);
								return false;
							}
						});

						qgrade.get(i - 1).add(grades);
						qremark.get(i - 1).add(remark);
						TextView txtListChild = (TextView) q.findViewById(R.id.lblListItem);

						int type = questions.getJSONArray(i - 1).getJSONObject(j).getInt("KindQuestoin");
						if (type != 1) {
							qfinding.get(i - 1).add(spinner2);

							JSONArray LQ = questions.getJSONArray(i - 1).getJSONObject(j).getJSONArray("LQ");

							// Spinner Drop down elements
							ArrayList<String> list1 = new ArrayList<String>();
							list1.add(this.getResources().getString(R.string.Pleasechoose));

							for (int k = 0; k < LQ.length(); k++) {

								list1.add(LQ.getJSONObject(k).getJSONObject("Input").getString("Name"));

							}
							// Creating adapter for spinner
							ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(c, android.R.layout.simple_spinner_item, list1);
							dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner2.setAdapter(dataAdapter1);
							// The saved QuestionTextId is matched against each LQ entry's
							// SAAdditionaleFieldId. Entry k selects position k+1, past the prompt.
							// With no match, or a missing field (swallowed by the empty catch),
							// the prompt stays selected.
							int selindex1 = 0;
							try {
								int selid = ans.getJSONArray("Categories").getJSONObject(i - 1).getJSONArray("Questions").getJSONObject(j)
										.getInt("QuestionTextId");
								for (int k = 0; k < LQ.length(); k++) {
									if (selid == LQ.getJSONObject(k).getInt("SAAdditionaleFieldId")) {
										selindex1 = k + 1;
										break;
									}
								}
							} catch (Exception e) {
							}
							spinner2.setSelection(selindex1);
						} else {
							spinner2.setVisibility(View.GONE);
							text2.setVisibility(View.VISIBLE);

							// A free-text question shows its saved Answer in the text field.
							text2.setText(ans.getJSONArray("Categories").getJSONObject(i - 1).getJSONArray("Questions").getJSONObject(j).getString("Answer"));
							qfinding.get(i - 1).add(text2);
						}
						final String weight = questions.getJSONArray(i - 1).getJSONObject(j).getString("Weight");

						Posi = i;
						PosiJ = j;

						// Only a touch sets Yes. Selection events that are not preceded by a touch
						// leave the question's flag as it was.
						grades.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								Yes = true;
								return false;
							}
						});


						// Runs on both gaining and losing focus and sets the flag to 4, which
						// createReport does not count as changed.
						grades.setOnFocusChangeListener(new OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								String r = (String) v.getTag();

								String ezer = " ";
								String parts[] = r.split(ezer);

								Posi = Integer.valueOf(parts[0]);
								PosiJ = Integer.valueOf(parts[1]);

								IsAddQuestion.get(Posi - 1).set(PosiJ, 4);
							}
						});

						grades.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								String text = "";

								try {
									// only a selection made by touch marks the question as changed
									if (Yes) {

										String r = (String) arg0.getTag();

										String ezer = " ";
										String parts[] = r.split(ezer);

										Posi = Integer.valueOf(parts[0]);
										PosiJ = Integer.valueOf(parts[1]);

										IsAddQuestion.get(Posi - 1).set(PosiJ, 2);
									}
									// Cleared after every selection event, so each touch marks at
									// most one selection.
									Yes = false;
									if (grades.getSelectedItemPosition() > 0) {

										if (marksarr.getJSONObject(grades.getSelectedItemPosition()).getInt("Value") == -2) {
											text = getResources().getString(R.string.weightquestion)
													+ ":"
													+ weight
													+ " | "
													+ getResources().getString(R.string.weightbfual)
													+ ":"
													+ 0
													+ " | "
													+ getResources().getString(R.string.Mark_New)
													+ ":"
													+ 0 + "";
										} else if (marksarr.getJSONObject(grades.getSelectedItemPosition()).getInt("Value") == -1) {
											text = getResources().getString(R.string.weightquestion)
													+ ":"
													+ weight
													+ " | "
													+ getResources().getString(R.string.weightbfual)
													+ ":"
													+ 0
													+ " | "
													+ getResources().getString(R.string.Mark_New)
													+ ":"
													+ 0 + "";
										} else {
											float intVal = marksarr.getJSONObject(grades.getSelectedItemPosition()).getInt("Value");
											intVal = Integer.parseInt(weight) * intVal / 100;
											text = getResources().getString(R.string.weightquestion)
													+ ":"
													+ weight
													+ " | "
													+ getResources().getString(R.string.weightbfual)
													+ ":"
													+ weight
													+ " | "
													+ getResources().getString(R.string.Mark_New)
													+ ":"
													+ String.format("%.2f", intVal);
										}
									} else
										text = getResources().getString(R.string.weightquestion) + ":" + weight + " | "
												+ getResources().getString(R.string.weightbfual) + ":" + 0 + " | "
												+ getResources().getString(R.string.Mark_New) + ":" + 0;

									details.setText(text);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
						txtListChild.setText(questions.getJSONArray(i - 1).getJSONObject(j).getJSONObject("Input").getString("Name"));

						// The initial details line shows the full weight and a mark of 0 until a
						// grade event rewrites it.
						String text = getResources().getString(R.string.weightquestion) + ":" + weight + " | "
								+ getResources().getString(R.string.weightbfual) + ":" + weight + " | "
								+ getResources().getString(R.string.Mark_New) + ":" + 0 + "";
						details.setText(text);
						llsec.addView(q);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				View remarkv = infalInflater.inflate(R.layout.sa2_cat_remark, null);
				EditText catRemark = (EditText) remarkv.findViewById(R.id.catremark);
				TextView catRemarkH = (TextView) remarkv.findViewById(R.id.remarkfor);
				try {

					catRemarkH.setText("* " + getResources().getString(R.string.remarks) + " " + getResources().getString(R.string.To)
							+ cats.getJSONObject(i - 1).getJSONObject("Input").getString("Name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catRemarks.add(catRemark);
				llsec.addView(remarkv);
				llmain.addView(llsec);
			}

		}

	}

	/*
	 * close is true for save and send, false for save only
	 */
	void createReport(final boolean close) throws JSONException {
		// Builds SAComputedReport with the general fields and CatAndQuestion with one object per
		// category holding its LQuestion list. It then sends them with SA.CreateComputedSAReport,
		// or queues them when there is no network. It returns early, after an alert, when no
		// supplier or no date is chosen.
		final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), c);
		final JSONObject SAComputedReport = new JSONObject();
		final JSONArray CatAndQuestion = new JSONArray();

		SAComputedReport.put("ScannerId", Integer.valueOf(GMSUser.getCurrentUser().getString("UserId")));

		// Supplier position 0 is the prompt, so position 1 or higher is required. Remark and
		// Participants are stored only on this path, after the supplier is set.
		if (suppliers.getSelectedItemPosition() > 0) {
			SAComputedReport.put("Supplier", suppliersarr.getJSONObject(suppliers.getSelectedItemPosition() - 1).getInt("SupplierId"));
			SAComputedReport.put("Remark", remark.getText().toString());
			SAComputedReport.put("Participants", attend.getText().toString());

		} else {
			dialog.dismiss();
			Funcs.showAlert2(getResources().getString(R.string.fill_in_supplier), c, null).show();
			return;
		}
		SAComputedReport.put("DateStart", timenow);

		// seldate is empty until onDateSet runs or a saved DateCheck is loaded.
		if (seldate.equals("")) {
			dialog.dismiss();
			Funcs.showAlert2(getResources().getString(R.string.PleaseChooseDate), c, null).show();
			return;
		} else
			SAComputedReport.put("DateCheck", seldate);

		// The existing computed report id is sent when a saved report is open, or after a first
		// successful send from this screen.
		if (isOpen || hasclicked)
			SAComputedReport.put("SAComputedReportId", compSAReportId);

		// Category i is read from cats, questions.getJSONArray(i), catRemarks.get(i) and the form
		// lists at index i. These match because the builders appended them in the same order.
		for (int i = 0; i < cats.length(); i++) {
			JSONObject x = new JSONObject();

			// Sent only when the saved report has a category at the same index, using its
			// CoputedCategoryId.
			if (isOpen && answers.getJSONArray("Categories").length() > i)
				x.put("SACatComputedQuestionId", answers.getJSONArray("Categories").getJSONObject(i).getInt("CoputedCategoryId"));

			x.put("SACatQuestionId", cats.getJSONObject(i).getInt("SACatQuestionId"));

			if (catRemarks.size() > i && catRemarks.get(i) != null)
				x.put("Remark", catRemarks.get(i).getText().toString());
			else
				x.put("Remark", "");

			JSONArray lq = new JSONArray();
			// The catch sits inside the loop, so an exception while reading one question drops
			// only that question from lq.
			for (int j = 0; j < questions.getJSONArray(i).length(); j++) {
				try {
					// an opened report sends only the questions that were changed
					if (isOpen)
						if (IsAddQuestion.get(i).get(j) == 2);
					else
						continue;

					JSONObject y = new JSONObject();

					y.put("QuestionId", questions.getJSONArray(i).getJSONObject(j).getInt("SAQuestionId"));
					// Records the question as sent; after a successful send only these questions'
					// images are uploaded.
					ppp.add(questions.getJSONArray(i).getJSONObject(j).getInt("SAQuestionId"));

					// A saved question at the same index supplies its QuestionComputedId.
					if (isOpen && answers.getJSONArray("Categories").getJSONObject(i).getJSONArray("Questions").length() > j)
						y.put("QuestionComputedId", answers.getJSONArray("Categories").getJSONObject(i).getJSONArray("Questions").getJSONObject(j)
								.getInt("QuestionComputedId"));

					if (qgrade.get(i).size() > j && qgrade.get(i).get(j) != null) {
						// MarkId is read from marksarr at the spinner's position; for example,
						// position 2 sends entry 2's MarkId. A position of -1 makes getJSONObject
						// throw, and the catch below drops the question.
						y.put("MarkId", marksarr.getJSONObject(qgrade.get(i).get(j).getSelectedItemPosition()).getInt("MarkId"));
					} else
						y.put("MarkId", 0);

					if (qfinding.get(i).size() > j && qfinding.get(i).get(j) != null) {

						// For a finding spinner, position 0 sends QuestionTextId 0, and position p
						// sends the SAAdditionaleFieldId of LQ entry p-1. A text finding is sent
						// as QuestionText.
						if (qfinding.get(i).get(j) instanceof Spinner) {
							if (((Spinner) qfinding.get(i).get(j)).getSelectedItemPosition() == 0)
								y.put("QuestionTextId", 0);
							else
								y.put("QuestionTextId", questions.getJSONArray(i).getJSONObject(j).getJSONArray("LQ")
										.getJSONObject(((Spinner) qfinding.get(i).get(j)).getSelectedItemPosition() - 1).getInt("SAAdditionaleFieldId"));
						} else
							y.put("QuestionText", ((EditText) qfinding.get(i).get(j)).getText().toString());
					} else
						y.put("QuestionText", "");

					if (qremark.get(i).size() > j && qremark.get(i).get(j) != null)
						y.put("Remark", qremark.get(i).get(j).getText().toString());
					else
						y.put("Remark", "");

					lq.put(y);
				} catch (Exception e) {
				}
			}

			x.put("LQuestion", lq);
			CatAndQuestion.put(x);
		}
		// Without an active network the report is not sent. After the user confirms the alert, a
		// SaReportDTO holding the report, its categories, the close flag and the image holders is
		// added to WelcomeActivity.qe, and the activity finishes.
		if (!isNetworkAvailable()) {

			Funcs.showAlert2(getResources().getString(R.string.willsave), c, new OnClickListener() {
				@Override
				public void onClick(View v) {
					SaveRoutin();
					finish();
				}

				private void SaveRoutin() {
					SaReportDTO r = new SaReportDTO(SAReportId, SAComputedReport, CatAndQuestion, close, images);
					WelcomeActivity.qe.add(r);
				}
			}).show();

			return;
		}
		// The callback gets the new computed report id in res when succeded is true, or a message
		// to show when it is false.
		SA.CreateComputedSAReport(this, SAReportId, SAComputedReport, CatAndQuestion, close, new GMSUserPushDone() {

			@Override
			public void pushDone(String res, boolean succeded) {
				dialog.dismiss();

				if (succeded) {

					// The returned id is used for the image uploads below. With hasclicked set, a
					// later save from this screen sends that id.
					compSAReportId = res;
					hasclicked = true;
					// Only bitmaps of question ids in ppp are counted, so the total matches the
					// number of uploads started below. For example, two sent questions with 1 and
					// 2 bitmaps give 3.
					totalimagecount = 0;
					for (int i = 0; i < images.size(); i++) {
						for (int j = 0; j < images.get(i).size(); j++) {
							if (ppp.contains(images.get(i).get(j).questionid))
								totalimagecount += images.get(i).get(j).img.size();
						}
					}

					if (totalimagecount != 0) {
						final Dialog dialog1 = Funcs.showProgress(getResources().getString(R.string.sendingData), SASecondActivity.this);
						for (int i = 0; i < images.size(); i++) {
							for (int j = 0; j < images.get(i).size(); j++) {
								int SAcQuestionId = images.get(i).get(j).questionid;
								if (ppp.contains(SAcQuestionId))
									for (int k = 0; k < images.get(i).get(j).img.size(); k++) {
										Bitmap bb = images.get(i).get(j).img.get(k);

										// Each bitmap is uploaded on its own call. Every callback
										// increments imageuploadedc, and when it reaches
										// totalimagecount the success alert appears. A failed
										// upload shows its message and finishes the activity.
										SA.UploadSAComputedQuestion(Integer.valueOf(compSAReportId), SAcQuestionId, bb, new GMSUserUploadImageDone() {

											@Override
											public void uploadImageDone(String res2, boolean succeded) {

												imageuploadedc++;

												if (imageuploadedc == totalimagecount) {
													dialog1.dismiss();
													Funcs.showAlert2(getResources().getString(R.string.MivdakSaveSuccedd), c, new OnClickListener() {

														@Override
														public void onClick(View v) {
															if (!close)
																finish();
															finish();
														}
													}).show();
													images = new ArrayList<List<imageDetails>>();

												}
												if (!succeded) {
													dialog1.dismiss();
													Funcs.showAlert2(res2, c, null).show();
													finish();
												}
											}
										});
									}
							}
						}

					} else {
						// With no images to upload, the success alert is shown and the activity
						// finishes right away.
						Funcs.showAlert2(getResources().getString(R.string.MivdakSaveSuccedd), c, new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!close)
									finish();
							}
						}).show();

						finish();
					}
				}
				// A failed report send shows the server message and finishes without uploading
				// images.
				if (!succeded) {
					dialog.dismiss();
					Funcs.showAlert2(res, c, null).show();
					finish();
				}
			}
		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID builds a dialog; any other id returns null. The picker opens on
		// today, and its max date is the current time, so future days cannot be picked.
		DatePickerDialog d = null;
		switch (id) {
		case DATE_DIALOG_ID:
			final Calendar c = Calendar.getInstance();

			d = new DatePickerDialog(this, datePickerListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));

			d.getDatePicker().setMaxDate(c.getTimeInMillis());

		}
		return d;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// called when a date is set in the dialog
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// Zero-pads the day and the 1-based month, since DatePicker months start at 0. For
			// example, day 5 with month index 2 gives 05/03. seldate gets a fixed 00:00 time to
			// match the dd/MM/yyyy HH:mm shape, while datetxt shows only the date.
			String day = String.valueOf(selectedDay);
			if (selectedDay < 10) {
				day = "0" + day;
			}
			String mon = String.valueOf(selectedMonth + 1);
			if (selectedMonth + 1 < 10) {
				mon = "0" + mon;
			}

			String seldat1 = day + "/" + mon + "/" + selectedYear;

			seldate = day + "/" + mon + "/" + selectedYear + " 00:00";
			datetxt.setText(seldat1);

		}
	};

	/**
	 * A question's place in the form. currCat is the 1-based loop index, so its lists sit at
	 * currCat-1; currQues is the question index within that category.
	 */
	public class currPosition {

		public int currCat;

		public int currQues;

		public currPosition(int Cat, int Ques) {
			currCat = Cat;
			currQues = Ques;
		}

	}

	/**
	 * Opens this screen again for the same report with isLoaded true, so the new instance reads
	 * the saved computed report for the current compSAReportId.
	 */
	public void restartActivity() {
		Intent intent = new Intent(this, SASecondActivity.class);
		intent.putExtra("SAReportId", SAReportId);
		intent.putExtra("compSAReportId", compSAReportId);
		intent.putExtra("name", name);
		intent.putExtra("isLoaded", true);
		startActivity(intent);
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the CameraListActivity screen opened from a camera or attach icon. On
		// RESULT_OK, focus is moved off the form onto the question's attach icon. The returned
		// static list replaces that question's images at currpos, and the icon is shown if images
		// remain or hidden if none do.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			child.clearFocus();

			View view = getCurrentFocus();
			if (view != null) {
				view.clearFocus();
			}
			getWindow().getDecorView().clearFocus();
			View f = getWindow().getDecorView();
			if (f != null) {
				f.clearFocus();
			}

			cameraattachglobal.requestFocus();
			cameraattachglobal.setFocusable(true);
			cameraattachglobal.setFocusableInTouchMode(true);

			// CameraListActivity was given this question's list through the same static field, so
			// the list read here is the edited one.
			ArrayList<Bitmap> list = CameraListActivity.imagelist;

			images.get(currpos.currCat - 1).get(currpos.currQues).img = list;
			if (list.size() > 0)
				try {
					if(cameraattachglobal!=null)
						cameraattachglobal.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			else {
				try {
					ImageView cameraattach = cameraattachglobal;
					if(cameraattachglobal!=null)
						cameraattachglobal.setVisibility(View.GONE);
					else if(cameraattach!=null){
						cameraattachglobal = cameraattach;
						cameraattachglobal.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
			}

		} else if (images.get(currpos.currCat - 1).get(currpos.currQues).img.size() == 0) {
			// On any other result the attach icon is hidden only when the question has no images,
			// because the attach click hid it before opening the list.
			cameraattachglobal.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true only when an active network exists and reports that it is connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Holds the bitmaps attached to one question, with the question id used to match ppp and to
	 * upload them.
	 */
	public class imageDetails {

		public int questionid;
		public List<Bitmap> img;

	}
}
