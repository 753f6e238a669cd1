/*
 * Loads the questions of a preset report and lets the user answer each one with text and a
 * three-level quality spinner. It also attaches pictures from the gallery or camera and sends the
 * answers back. onCreate reads ReportId, ReportId2 and FacilityId from the intent extras and
 * fetches the questions using ReportId2. getData then adds one table row per question and stores
 * its QueryId as the tag of the row's ll2 view. The send button later walks those rows to build
 * the answer list, while each picture is uploaded under ReportId as soon as it is picked or taken.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.events.GMSUserUploadImageDone;
import com.projects.octopusPro.tools.Funcs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueriesActivity extends Activity {

	private TableLayout tb;
	private Button send, addpic, camera;
	private ImageView imgView;
	private Context tContext;
	/**
	 * ReportId from the intent; used both for sending answers and for uploading pictures.
	 */
	private String PresetRepportId;
	LinearLayout layout;
	/**
	 * One adapter instance is shared by every row's spinner.
	 */
	MyArrayAdapter adapter;
	private JSONArray answers;
	private Bitmap selImage;
	/**
	 * FacilityId from the intent, sent as OrgLogisticFacilityId with the answers.
	 */
	private String facilityId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queries);
		tContext = this;
		layout = (LinearLayout) findViewById(R.id.layout);
		MainActivity.setupUI(layout, this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView t = (TextView) findViewById(R.id.header);
		t.setText(getResources().getString(R.string.createreport));

		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tb = (TableLayout) findViewById(R.id.tb);
		send = (Button) findViewById(R.id.send);
		addpic = (Button) findViewById(R.id.addpic);
		camera = (Button) findViewById(R.id.camera);
		imgView = (ImageView) findViewById(R.id.imgView);

		// Copies the quality labels into a CharSequence list, which MyArrayAdapter takes.
		// subSequence over the full length keeps each label whole.
		String[] st = tContext.getResources().getStringArray(R.array.valids);

		ArrayList<CharSequence> c = new ArrayList<CharSequence>();
		for (int i = 0; i < st.length; i++) {
			c.add(st[i].subSequence(0, st[i].length()));
		}

		adapter = new MyArrayAdapter(c);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The progress dialog stays up until the question request answers; on failure the table is
		// left empty.
		final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);
		GMSUser user = GMSUser.getCurrentUser();

		Bundle extras = getIntent().getExtras();
		PresetRepportId = extras.getString("ReportId");
		facilityId = extras.getString("FacilityId");
		// Questions come from ReportId2, while answers and images go out under ReportId.
		user.GetPresetReportQueries((extras.getString("ReportId2")), new GMSUserGetMessagesDone() {
			@Override
			public void getMessagesDone(String res, boolean succeded, JSONArray result) {
				dialog.dismiss();
				if (succeded) {
					try {
						getData(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		addpic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 2 marks a gallery pick in onActivityResult.
				startActivityForResult(i, 2);
			}
		});

		camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// create Intent to take a picture and return control to the
				// calling application
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Request code 3 marks a camera shot. With no output URI given, the camera returns
				// its picture as a bitmap in the data extra.
				startActivityForResult(intent, 3);

			}
		});

		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);
					answers = new JSONArray();
					// Every child of tb must be a row built by getData: ll2 holds the answer field
					// and the QueryId tag, and ll3 holds the spinner.
					for (int i = 0; i < tb.getChildCount(); i++) {
						TableRow tr = (TableRow) tb.getChildAt(i);
						LinearLayout ll2 = (LinearLayout) tr.findViewById(R.id.ll2);
						LinearLayout ll3 = (LinearLayout) tr.findViewById(R.id.ll3);

						String answer = ((EditText) ll2.findViewById(R.id.answer)).getText().toString();
						String id = (String) ll2.getTag();
						// Spinner positions 0, 1 and 2 become QualityLevel 1, 2 and 3, so a row
						// left on the first, green entry is sent as 1.
						int valid = ((Spinner) ll3.findViewById(R.id.validSpinner)).getSelectedItemPosition() + 1;

						JSONObject jo = new JSONObject();
						jo.put("AnswerText", answer);
						jo.put("QueryId", id);
						jo.put("QualityLevel", valid);
						answers.put(jo);
					}

					// Request body: the report id, one answer object per row in table order, and
					// the facility id.
					JSONObject data = new JSONObject();
					data.put("PresetRepportId", PresetRepportId);
					data.put("Answers", answers);
					data.put("OrgLogisticFacilityId", facilityId);

					GMSUser.getCurrentUser().SendQueryAnswers(data, new GMSUserPushDone() {

						@Override
						public void pushDone(String res, boolean succeded) {
							dialog.dismiss();
							if (!succeded) {
								Funcs.showAlert2(res, tContext, null).show();
							} else {
								Toast toast = Toast.makeText(tContext, getResources().getString(R.string.app_name_toast) + getResources().getString(R.string.querySent), Toast.LENGTH_LONG);
								toast.show();
								// The screen closes only after the server accepts the answers. On
								// failure it stays open with the entered text kept.
								finish();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void getData(JSONArray totalAlerts) throws JSONException {
		for (int i = 0; i < totalAlerts.length(); i++) {

			TableRow tr = new TableRow(tContext);

			TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			tr.setLayoutParams(params);
			tr.setGravity(Gravity.CENTER_HORIZONTAL);
			tr.setPadding(0, 2, 0, 2);
			// Inflating with attach set to true adds the layout's views to tr and returns tr
			// itself, so inflated is the new row.
			TableRow inflated = (TableRow) getLayoutInflater().inflate(R.layout.layout_query_question, tr, true);

			FrameLayout ll = (FrameLayout) inflated.findViewById(R.id.ll);
			LinearLayout ll2 = (LinearLayout) inflated.findViewById(R.id.ll2);
			// Gives each question frame an id equal to its index, so the ids run 0, 1, 2 down the
			// table.
			ll.setId(i);
			ll2.setTag(totalAlerts.getJSONObject(i).getString("QueryId"));

			TextView txt = (TextView) ll.findViewById(R.id.question);
			Spinner validSpi = (Spinner) ll.findViewById(R.id.validSpinner);
			validSpi.setAdapter(adapter);

			String title = totalAlerts.getJSONObject(i).getString("QueryText");

			// Titles over 35 characters are cut to their first 35 plus an ellipsis, so a
			// 50-character question shows as 38 characters.
			if (title.length() > 35) {
				title = title.substring(0, 35) + "...";
			}
			txt.setText(title);

			tb.addView(inflated);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {

			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {

					// Resolves the picked content URI to a file path through the DATA column. A pick
					// that yields no path is ignored.
					Uri selectedImage = data.getData();
					String picturePath = Funcs.picturePath(QueriesActivity.this, selectedImage);
					if (picturePath == null) {
						return;
					}

					// Funcs decodes the picked file with a target size of 1024 by 768 before it is
					// shown and uploaded.
					selImage = Funcs.decodeSampledBitmapFromResource(picturePath, 1024, 768);
					imgView.setImageBitmap(selImage);
					final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.procPic), tContext);
					GMSUser user = GMSUser.getCurrentUser();

					// The upload starts as soon as a picture is chosen, apart from sending the
					// answers; selImage holds only the latest picture.
					user.uploadQueryImage(PresetRepportId, selImage, new GMSUserUploadImageDone() {

						@Override
						public void uploadImageDone(String res, boolean succeded) {
							if (!succeded) {
								dialog.dismiss();
								Funcs.showAlert2(res, tContext, null).show();
							} else {
								dialog.dismiss();
							}
						}
					});

				}
			}
		}

		if (requestCode == 3) {

			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// The camera's returned bitmap is used as is, without the resizing applied to
					// gallery picks.
					Bitmap photo = (Bitmap) data.getExtras().get("data");
					selImage = photo;
					imgView.setImageBitmap(selImage);

					final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.procPic), tContext);
					GMSUser user = GMSUser.getCurrentUser();

					user.uploadQueryImage(PresetRepportId, selImage, new GMSUserUploadImageDone() {

						@Override
						public void uploadImageDone(String res, boolean succeded) {
							if (!succeded) {
								dialog.dismiss();
								Funcs.showAlert2(res, tContext, null).show();
							} else {
								dialog.dismiss();
							}
						}
					});

				}
			}
		}
	}

	private class MyArrayAdapter extends ArrayAdapter<CharSequence> {

		public MyArrayAdapter(ArrayList<CharSequence> c) {
			super(QueriesActivity.this.tContext, android.R.layout.simple_spinner_item, c);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Colors the closed spinner by its selected position. Drop-down rows use the plain
			// dropdown layout and are not colored here.
			view.setBackgroundColor(getColorFromName(position));
			return view;
		}

		/**
		 * Maps positions 0, 1 and 2 to green, yellow and red, and any other position to white.
		 */
		private int getColorFromName(int item) {
			int color = Color.WHITE;
			switch (item) {
			case 0:
				color = Color.GREEN;
				break;
			case 1:
				color = Color.YELLOW;

				break;
			case 2:
				color = Color.RED;

				break;

			default:
				break;
			}
			return color;
		}
	}
}
