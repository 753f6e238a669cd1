/*
 * Drives one screen that creates, updates or closes an incident held in the static eventBase,
 * which other screens also read and fill. onCreate binds the views and downloads any images the
 * event already has. It then calls enterDetailsFirst, whose callback fills the form-type spinner
 * in addToSpinner; selecting a row there runs addToList, which loads that form's extra fields and
 * fills name, address, role and date. onResume fills defaults from GPS, the current user and any
 * place picked on MapSearchActivity. saveEvent checks the input, uploads the pictures taken in
 * CameraListActivityNew and then sends the event through SA. closeIncident loads the closing
 * reasons, and saveCloseEvent sends the chosen one.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.octopusPro.MapSearchActivity;
import com.projects.octopusPro.R;
import com.projects.octopusPro.adapter.ImageListAdapter;
import com.projects.octopusPro.adapter.IncidentAllAdapter;
import com.projects.octopusPro.adapter.SpinnerIncidentAdapter;
import com.projects.octopusPro.base.Additional;
import com.projects.octopusPro.base.Event;
import com.projects.octopusPro.base.EventBase;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.GPSTracker;
import com.projects.octopusPro.base.Global;
import com.projects.octopusPro.base.Incident;
import com.projects.octopusPro.base.Items;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.events.GMSUserUploadImageDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.image.CameraListActivityNew;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IncidentDetailsAllActivity extends Activity {

	Button btCreate_Update_Event, btImage, beforeclose, btClose;
	EditText tvDescription2, tvDescription, tvName, tvRole, tvCommuniti,
			etDetails;
	TextView tvAddress;
	/**
	 * Shared with other screens and created here when null. OrganizationEventId above 0 marks an
	 * existing event (update or close mode); 0 or less marks a new one, and most branches below
	 * split on this.
	 */
	public static EventBase eventBase;
	LinearLayout listFooterView, listHeaderView, glilga, activity_incident;
	ListView lshowPic;
	Context tContext;
	Spinner SpinnerIncident, spinnerEvent, spinnerDetails;
	/**
	 * Replaced by addToList with the extra fields of the selected form type; saveEvent checks its
	 * IsNesecary entries before sending.
	 */
	public static List<Incident> IncidentList = new ArrayList<Incident>();
	SpinnerIncidentAdapter adapter;
	/**
	 * Passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_DIALOG_ID = 999;
	public static List<Additional> additionalList = new ArrayList<Additional>();
	Button buttonDate, buttonNext, btCloseEnd;
	/**
	 * Index 0 is a placeholder row added in enterDetailsFirst, so spinner positions are used
	 * directly as indexes here.
	 */
	List<EventBase> incidentList = new ArrayList<EventBase>();
	/**
	 * Closing reasons from GetEventReasons; spinner position p maps to event.get(p - 1), because
	 * position 0 is the prompt.
	 */
	ArrayList<Event> event = new ArrayList<Event>();
	/**
	 * Gallery URIs built in onActivityResult alongside LMyPic, so both have the same size;
	 * saveEvent uploads only when this is non-empty and uses its size as the number of uploads to
	 * wait for.
	 */
	ArrayList<String> listPath = new ArrayList<String>();
	String imgSrc, startLat, startLon, endLat, endLon;
	/**
	 * Answers to the extra fields: saveEvent matches them to mandatory fields by FiledId and sends
	 * them as AdditionalDetails.itemList.
	 */
	public ArrayList<Items> listItemSave = new ArrayList<Items>();
	/**
	 * ii is also the index read by the image-download threads in onCreate. The *Now values are set
	 * in onCreateDialog and the *Choose values in onDateSet, with months 1-based in both. www
	 * counts successful uploads in saveEvent.
	 */
	int ii = 0, DayNow = 0, MonthNow = 0, YearNow = 0, DayChoose = 0,
			MonthChoose = 0, YearChoose = 0, www = 0;
	/**
	 * Bitmaps uploaded by saveEvent; rebuilt from the camera list on each onActivityResult.
	 */
	public static List<Bitmap> LMyPic = new ArrayList<Bitmap>();

	/**
	 * For a new event, saveEvent goes ahead only when this is true. It is set by onDateSet, or by
	 * enterDetails when it fills in the current date.
	 */
	boolean IsChooseDatetoCreate;

	public static ArrayList<Bitmap> imagelist = new ArrayList<Bitmap>();
	private static int RESULT_LOAD_IMAGE = 1;

	boolean FromTwicw = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incident_details_all);
		FromTwicw = false;
		LayoutInflater inflater = getLayoutInflater();
		listFooterView = (LinearLayout) inflater.inflate(
				R.layout.footer_incident_layout, null);

		SpinnerIncident = (Spinner) findViewById(R.id.spinner_event);
		listHeaderView = (LinearLayout) inflater.inflate(
				R.layout.header_incident_layout, null);

		if (eventBase == null)
			eventBase = new EventBase();
		tContext = this;
		tvName = (EditText) findViewById(R.id.tv_incident_name);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvRole = (EditText) findViewById(R.id.tv_role_name);
		btImage = (Button) findViewById(R.id.bt_add_image);
		beforeclose = (Button) findViewById(R.id.bt_close_evevnt);
		btClose = (Button) findViewById(R.id.bt_save_evevnt);
		lshowPic = (ListView) findViewById(R.id.listimage);
		glilga = (LinearLayout) findViewById(R.id.glilga);
		btCloseEnd = (Button) findViewById(R.id.bt_close_evevnt_endo);
		etDetails = (EditText) findViewById(R.id.et_details);
		spinnerDetails = (Spinner) findViewById(R.id.sp_details);
		activity_incident = (LinearLayout) findViewById(R.id.activity_incident);
		btCreate_Update_Event = (Button) findViewById(R.id.bt_approved_evevnt);
		// Clears the list shared with the camera screen, so pictures from an earlier incident are
		// not shown or re-added.
		CameraListActivityNew.imagelist = new ArrayList<Bitmap>();
		if (CameraListActivityNew.imagelist.size() > 0)
			lshowPic.setVisibility(View.VISIBLE);
		lshowPic.setAdapter(new ImageListAdapter(
				CameraListActivityNew.imagelist, tContext));
		lshowPic.invalidateViews();
		lshowPic.refreshDrawableState();

		// A ListView placed inside a longer layout does not grow to fit its rows, so each row is
		// measured with no limits and the heights are summed, plus one divider between each pair
		// of rows. For example, 3 rows of 120px with a 2px divider give 360 + 2*2 = 364px.
		ViewGroup.LayoutParams params = lshowPic
				.getLayoutParams();
		int totalHeight = lshowPic.getHeight();
		int totalHeightadd = 0;

		ListAdapter mAdapter = lshowPic.getAdapter();

		if (lshowPic != null) {
			for (int i = 0; i < lshowPic.getCount(); i++) {
				View mView = mAdapter.getView(i, null, lshowPic);

				mView.measure(
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

				totalHeightadd += mView.getMeasuredHeight();
			}
			params = lshowPic.getLayoutParams();
			params.height = totalHeightadd
					+ (lshowPic.getDividerHeight() * (mAdapter.getCount() - 1));
			lshowPic.setLayoutParams(params);
			lshowPic.requestLayout();
		}

		// Each URL is fetched on a new thread that is joined at once, so onCreate waits for each
		// image in turn. The thread reads the field ii, which only moves on after join returns, so
		// each thread uses its own index. Each image is scaled to 100x100 before it is added; a
		// failed download is printed and skipped.
		if (eventBase != null)
			for (ii = 0; ii < eventBase.EventImagesUrl.size(); ii++) {
				try {
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							Bitmap bmp = null;
							try {
								URL url = new URL(
										eventBase.EventImagesUrl
												.get(ii));
								bmp = BitmapFactory.decodeStream(url
										.openConnection().getInputStream());

								bmp = Bitmap.createScaledBitmap(bmp, 100, 100,
										true);
								CameraListActivityNew.imagelist.add(bmp);

							} catch (Exception e) {
								e.printStackTrace();

							}
						}
					});
					t.start();
					t.join();

				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		// Sets the adapter again so the downloaded images show, then redoes the height measurement
		// with the fuller list.
		if (CameraListActivityNew.imagelist.size() > 0)
			lshowPic.setVisibility(View.VISIBLE);
		lshowPic.setAdapter(new ImageListAdapter(
				CameraListActivityNew.imagelist, tContext));
		lshowPic.invalidateViews();
		lshowPic.refreshDrawableState();

		params = lshowPic.getLayoutParams();
		totalHeight = lshowPic.getHeight();
		totalHeightadd = 0;

		mAdapter = lshowPic.getAdapter();

		if (lshowPic != null) {
			for (int i = 0; i < lshowPic.getCount(); i++) {
				View mView = mAdapter.getView(i, null, lshowPic);

				mView.measure(
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

				totalHeightadd += mView.getMeasuredHeight();
			}

			params = lshowPic.getLayoutParams();
			params.height = totalHeightadd
					+ (lshowPic.getDividerHeight() * (mAdapter.getCount() - 1));
			lshowPic.setLayoutParams(params);
			lshowPic.requestLayout();
		}

		www = 0;
		IsChooseDatetoCreate = false;
		// If setting up the custom action bar throws, for example when getActionBar returns null,
		// the header and refresh button of IncidentTabActivity are set instead.
		try {
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

			getActionBar().setCustomView(R.layout.actionbar_newlayout);
			TextView t = (TextView) findViewById(R.id.header);
			t.setText(getResources().getString(R.string.incident));
			ImageView next = (ImageView) findViewById(R.id.icontitle);
			next.setImageResource(R.drawable.back_new);
			next.setOnTouchListener(null);
			next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();

				}
			});
		} catch (Exception e) {

			IncidentTabActivity.t.setText(getResources().getString(
					R.string.incident));
			IncidentTabActivity.refresh.setVisibility(View.GONE);
		}

		tvDescription = (EditText) findViewById(R.id.tv_description);
		tvDescription2 = (EditText) findViewById(R.id.tv_description2);

		// A new event hides the close buttons and the read-only description. An existing one hides
		// the create/update button, which enterAllDetails shows again once the form types have
		// loaded.
		if (eventBase.OrganizationEventId <= 0) {
			btClose.setVisibility(View.GONE);

			beforeclose.setVisibility(View.GONE);

			tvDescription.setVisibility(View.GONE);
		} else {
			btClose.setVisibility(View.GONE);
			tvDescription.setVisibility(View.VISIBLE);
			btCreate_Update_Event.setVisibility(View.GONE);
			btCreate_Update_Event
					.setText(getResources().getString(R.string.update_incident));
		}

		btCreate_Update_Event.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveEvent();
			}
		});

		btImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addImage();

			}
		});

		tvAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				changeLocation();

			}
		});

		// Tapping the background hides the soft keyboard that was opened for the description
		// field.
		activity_incident.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(tvDescription2);

			}

			private void hideKeyboard(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeIncident();
			}
		});

		tvDescription2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(tvDescription2);
				}
			}

			private void hideKeyboard(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
			}
		});

		buttonDate = (Button) findViewById(R.id.bt_date_incidents);
		// showDialog calls onCreateDialog only the first time for this id, and later calls reuse
		// the cached dialog. So DayNow, MonthNow and YearNow are set when the picker is first
		// opened.
		buttonDate.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
				btCreate_Update_Event.setVisibility(View.VISIBLE);
			}
		});

		btCloseEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCloseEvent();

			}
		});

		beforeclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Beforeclose();

			}
		});

		// Starts the asynchronous load of form types; the spinners and field lists are filled from
		// its callback.
		enterDetailsFirst();
	}

	protected void Beforeclose() {
		closeIncident();

	}

	/**
	 * Sends the close request with the reason id of the selected spinner row and the free-text
	 * details. For example, spinner position 2 sends event.get(1). The callback ignores the
	 * success flag: it closes the progress dialog and finishes in every case.
	 */
	protected void saveCloseEvent() {
		// Without a chosen reason (the prompt, or the reasons not loaded yet) nothing is sent.
		if (spinnerDetails.getSelectedItemPosition() < 1) {
			Toast.makeText(tContext, getString(R.string.ChooseReason), Toast.LENGTH_SHORT).show();
			return;
		}
		final Dialog dialog = Funcs.showProgress(
				(getString(R.string.sendingData)), IncidentDetailsAllActivity.this);
		SA.UpdateEventStatus(eventBase.OrganizationEventId, event.get(
				spinnerDetails.getSelectedItemPosition() - 1).IdEventReason,
				etDetails.getText().toString(),
				new GMSUserGetMessageDetailsDone() {
					@Override
					public void getMessageDetailsDone(String res,
							boolean succeded, JSONObject result) {
						dialog.dismiss();
						finish();
						finish();
					}
				});
	}

	/**
	 * Shows the details field and reason spinner, then fetches the reasons. The spinner gets a
	 * prompt at position 0 followed by one row per reason, and choosing any row above 0 calls
	 * saveCloseEvent at once. The selection event fired when the adapter is first set is position
	 * 0, so nothing is sent then.
	 */
	protected void closeIncident() {
		etDetails.setVisibility(View.VISIBLE);
		etDetails.requestFocus();
		spinnerDetails.setVisibility(View.VISIBLE);
		SA.GetEventReasons(new GMSUserGetMessageDetailsDone() {
			public void getMessageDetailsDone(String res, boolean succeded,
					JSONObject result) {
				// The whole list is replaced, so its indexes stay one below the spinner rows built
				// just after.
				event = (ArrayList) Event.EventFormTypeList(result);

				ArrayList<String> strings = new ArrayList<String>();
				strings.add(getResources().getString(R.string.ChooseReason));
				for (Event event : event) {
					strings.add(event.EventReason);
				}
				etDetails.setVisibility(View.VISIBLE);

				spinnerDetails.setVisibility(View.VISIBLE);
				ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
						IncidentDetailsAllActivity.this, R.layout.spinner_item,
						strings);

				spinnerDetails.setAdapter(adapter1);

				spinnerDetails
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> parentView,
									View selectedItemView, int position, long id) {
								if (position > 0)
									saveCloseEvent();

							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parentView) {

							}
						});

			}

		});
	}

	/**
	 * The place picked there comes back through the static MapSearchActivity.addresSave and
	 * latLng, which enterDefaultDetails reads when this screen resumes.
	 */
	public void changeLocation() {
		Intent intent = new Intent();
		intent.setClass(IncidentDetailsAllActivity.this,
				MapSearchActivity.class);
		startActivity(intent);
	}

	/**
	 * Checks the input, copies it into eventBase and sends it. spinnerEvent is assigned only in
	 * addToSpinner, so this needs the form types to have loaded first. Each early return leaves
	 * eventBase partly updated but sends nothing.
	 */
	private void saveEvent() {

		if (eventBase.EventDate == null)
			eventBase.EventDate = buttonDate.getText().toString();

		// An existing event may be saved at once; a new one needs IsChooseDatetoCreate, otherwise
		// the date_choose toast at the end is shown.
		if (eventBase.OrganizationEventId > 0 || IsChooseDatetoCreate) {

			// Severity position 0 is refused. Form-type position 0, the placeholder, is refused
			// only for new events, since existing events keep their stored form.
			if (spinnerEvent.getSelectedItemPosition() == 0) {
				Toast.makeText(tContext,
						getResources().getString(R.string.fill_severity),
						Toast.LENGTH_SHORT).show();

			} else if (SpinnerIncident.getSelectedItemPosition() == 0
					&& eventBase.OrganizationEventId <= 0) {

				Toast.makeText(tContext,
						getResources().getString(R.string.choose_evnt_type),
						Toast.LENGTH_SHORT).show();
			} else {

				eventBase.EventDate = buttonDate.getText().toString();

				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd/MM/yyyy HH:mm");
				String currentDateandTime = sdf.format(new Date());
				String[] parts = currentDateandTime.split(" ");
				String s = parts[0];
				String b = parts[1];

				// When the picked date is today and the text is only the 10 characters of
				// dd/MM/yyyy, the current HH:mm is appended, so a 10-character date becomes 16
				// characters ending in, for example, " 14:30". Dates from enterDetails already
				// hold a time and are left alone.
				if (YearNow == YearChoose && MonthChoose == MonthNow
						&& DayChoose == DayNow
						&& buttonDate.getText().toString().length() == 10)// now
					eventBase.EventDate = eventBase.EventDate + " " + b;

				String role = tvRole.getText().toString();
				// A role shown cut ("..." after its start) and left as it is is saved whole.
				if (!(role.endsWith("...") && eventBase.ReporterPosition != null
						&& eventBase.ReporterPosition.startsWith(role.substring(0, role.length() - 3))))
					eventBase.ReporterPosition = role;
				// An existing event on the placeholder row keeps its EventFormId; otherwise the id
				// is read from incidentList at the selected position.
				if (eventBase.OrganizationEventId > 0
						&& SpinnerIncident.getSelectedItemPosition() == 0)
					eventBase.EventFormId = eventBase.EventFormId;
				else if (SpinnerIncident.isEnabled())
					eventBase.EventFormId = incidentList.get(
							SpinnerIncident.getSelectedItemPosition()).EventFormId;

				// Finds the first required field with no item whose FiledId equals its id. The
				// loop stops there, and Error holds that field's label. For example, with required
				// fields with ids 7 and 9 and one saved item with FiledId 7, the alert names field
				// 9's label.
				if (additionalList != null) {
					boolean ISHave = false;
					String Error = "";
					for (Additional i : additionalList) {
						if (i.IsNesecary) {
							ISHave = true;
							int g = i.ComConActionAdditionaleFieldId;
							Error = i.LableName;
							for (Items ii : listItemSave) {
								if (ii.FiledId == g)
									ISHave = false;
							}
							if (ISHave)
								break;
						}
					}
					if (ISHave) {
						Funcs.showAlert2(
								(getString(R.string.MandatoryField)) + " : "
										+ Error, tContext,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
						return;

					}

				} else {
					return;
				}

				// Severity is stored as the spinner position; enterAllDetails restores it with
				// setSelection.
				eventBase.SeverityLevel = spinnerEvent.getSelectedItemPosition();

				// Only an id of exactly 0 is replaced, taking the OrganizationEventId of the
				// selected form-type row; negative ids are kept.
				eventBase.OrganizationEventId = (eventBase.OrganizationEventId == 0) ? incidentList
						.get(SpinnerIncident.getSelectedItemPosition()).OrganizationEventId
						: eventBase.OrganizationEventId;

				Additional additionals = new Additional();
				additionals.itemList = listItemSave;
				eventBase.AdditionalDetails.itemList = listItemSave;
				// jj is always " ", so both description fields become two spaces followed by the
				// typed text; for example "smoke" becomes "  smoke".
				String hh = ((TextView) findViewById(R.id.tv_description2))
						.getText().toString();
				String jj = " ";
				hh = (hh != null) ? hh : " ";
				jj = (jj != null) ? jj : " ";
				eventBase.EventDescription = jj + " " + hh;
				eventBase.OrganizationEventDescription = jj + " " + hh;

				final Dialog dialog;

				dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), this);

				GMSUser user = GMSUser.getCurrentUser();
				www = 0;
				// Clears the map pick so the next onResume does not apply it to another incident.
				MapSearchActivity.addresSave = "";
				if (listPath != null && listPath.size() > 0) {
					// Every bitmap starts its upload right away, and each has its own callback. A
					// failed upload closes the progress dialog and shows the server message.
					for (Bitmap i : LMyPic) {
						user.UploadAnonimousEventImage(
								i,
								new GMSUserUploadImageDone() {
									@Override
									public void uploadImageDone(String res,
											boolean succeded) {
										if (succeded == false) {
											dialog.dismiss();

											Funcs.showAlert2(res, tContext,
													null).show();
										} else {
											www++;

											eventBase.LCameraURL.add(res);

											// Uploads finish in any order. www counts successful
											// callbacks only, so after a failed upload the event
											// is not sent. It is sent from the callback whose count
											// reaches listPath.size(), and each uploaded URL is
											// added to LCameraURL before that check.
											if (www == listPath.size()) {
												SA.CreateOrUpdateOrganizationEvent(
														eventBase,
														new GMSUserGetMessageDetailsDone() {
															@Override
															public void getMessageDetailsDone(
																	String res,
																	boolean succeded,
																	JSONObject result) {

																dialog.dismiss();
																finish();
															}
														});
											}

										}
									}
								});

					}

				} else {
					// With no pictures, the event is sent at once. The callback ignores the
					// success flag and always finishes the screen.
					SA.CreateOrUpdateOrganizationEvent(eventBase,
							new GMSUserGetMessageDetailsDone() {
								@Override
								public void getMessageDetailsDone(String res,
										boolean succeded, JSONObject result) {
									dialog.dismiss();
									finish();
								}
							});

				}

			}
		} else {
			Toast.makeText(tContext,
					getResources().getString(R.string.date_choose),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Looks only at the extra fields with ids 528 and 526, matching them against items by ItemId
	 * parsed as an int. The loop does not stop early, so the result reflects the last such field
	 * found. parseInt throws NumberFormatException for an ItemId that is not numeric.
	 */
	private void CheckIfHaveMandatoryFiled() {
		if (additionalList != null) {
			boolean ISHave = false;
			String Error = "";
			for (Additional i : additionalList) {
				if (i.ComConActionAdditionaleFieldId == 528
						|| i.ComConActionAdditionaleFieldId == 526) {
					ISHave = true;
					int g = i.ComConActionAdditionaleFieldId;
					Error = i.LableName;
					for (Items ii : listItemSave) {
						if (Integer.parseInt(ii.ItemId) == g)
							ISHave = false;
					}
				}
			}
			// The alert text is the Saved_successfully string followed by the field label, and its
			// button finishes the screen.
			if (ISHave) {
				Funcs.showAlert(
						getString(R.string.Saved_successfully)
								+ Error,
						tContext,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();

							}
						}).show();
			} else
				return;
		}
	}

	/**
	 * Runs on first display and again after returning from the map or camera screens, so a new map
	 * pick is applied each time.
	 */
	@Override
	protected void onResume() {
		enterDefaultDetails();
		super.onResume();
	}

	/**
	 * Fills the address, name and role from the device and the logged-in user. The GPS address is
	 * used only for new events, and a later map pick replaces it for new and existing events
	 * alike.
	 */
	private void enterDefaultDetails() {

		if (eventBase == null)
			eventBase = new EventBase();
		GPSTracker gps = new GPSTracker(this);
		// check if GPS enabled
		Location location = null;
		if (gps.canGetLocation()) {
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			location = gps.getLocation();
		}

		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		LocationManager locationManager;
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		String provider = locationManager.getBestProvider(criteria, false);

		if (location != null) {

			try {
				double longitude = location.getLongitude();
				double latitude = location.getLatitude();

				// getFromLocation can throw IOException, for example when the geocoding service is
				// unreachable; it is caught and the address is left as it was.
				List<Address> addresses = geocoder.getFromLocation(latitude,
						longitude, 1);

				// The geocoder returns null or an empty list when nothing matches.
				if (addresses != null && !addresses.isEmpty()) {
				String address = addresses.get(0).getAddressLine(0);
				String city = addresses.get(0).getLocality();
				String state = addresses.get(0).getAdminArea();
				String country = addresses.get(0).getCountryName();
				String postalCode = addresses.get(0).getPostalCode();
				String knownName = addresses.get(0).getFeatureName();

				if (eventBase.OrganizationEventId < 1) {

					tvAddress.setText(address + ", " + city + ", " + country
							+ ", ");

					eventBase.address.adress = address + ", " + city + ", "
							+ country + ", ";
					eventBase.address.lat = latitude;
					eventBase.address.leng = longitude;

				}
				}
			} catch (IOException e) {
			}

		}

		// The user's holderName is shown cut to 15 characters plus "..." (a 20-character name
		// shows as 18 characters), while CCUserName keeps the full value. A missing key throws
		// JSONException, which is printed and leaves the fields unchanged.
		if (eventBase.OrganizationEventId <= 0) {
			GMSUser user = GMSUser.getCurrentUser();
			try {
				String sss = user.getUserDetails().getString("holderName");
				if (sss.length() > 15) {
					tvName.setText(user.getUserDetails()
							.getString("holderName").substring(0, 15) + "...");
				} else {

					tvName.setText(user.getUserDetails().getString(
							"holderName"));
				}
				eventBase.CCUserName = user.getUserDetails().getString(
						"holderName");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Existing events show the stored reporter name instead, cut at 16 characters rather
			// than 15.
			if (eventBase.ReporerName != null)
				if (eventBase.ReporerName.length() > 16) {
					tvName.setText(eventBase.ReporerName.substring(0, 16)
							+ "...");
				} else {

					tvName.setText(eventBase.ReporerName);
				}
		}

		if (eventBase.OrganizationEventId <= 0) {

			GMSUser user = GMSUser.getCurrentUser();
			try {
				if (user.getUserDetails().getString("RoleDescription") != null) {
					try {

						String sss = user.getUserDetails().getString(
								"RoleDescription");
						// ReporterPosition keeps the full role while the field may show a cut
						// copy; the role check in saveEvent relies on that to avoid saving the cut
						// text.
						eventBase.ReporterPosition = sss;
						if (sss.length() > 15) {
							tvRole.setText(user.getUserDetails().getString(
									"RoleDescription").substring(0, 15)
									+ "...");
						} else {

							tvRole.setText(user.getUserDetails().getString(
									"RoleDescription"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (eventBase.ReporterPosition != null)
				if (eventBase.ReporterPosition.length() > 16) {
					tvRole.setText(eventBase.ReporterPosition.substring(0, 16)
							+ "...");
				} else {

					tvRole.setText(eventBase.ReporterPosition);
				}
		}

		// After a pick on the map screen, its address text and coordinates replace the GPS values
		// in both the field and eventBase.
		if (MapSearchActivity.addresSave != "") {
			tvAddress.setText(MapSearchActivity.addresSave);
			eventBase.address.adress = MapSearchActivity.addresSave;
			eventBase.address.lat = MapSearchActivity.latLng.latitude;
			eventBase.address.leng = MapSearchActivity.latLng.longitude;
		}
	}

	/**
	 * Fills the fields from eventBase rather than from the device. addToList calls it once
	 * CCUserName is set, either by enterDefaultDetails or from the loaded event.
	 */
	private void enterDetails() {
		if (eventBase.OrganizationEventId <= 0) {
			if (eventBase.CCUserName != null) {
				if (eventBase.CCUserName.length() > 16) {
					tvName.setText(eventBase.CCUserName.substring(0, 16)
							+ "...");
				} else {

					tvName.setText(eventBase.CCUserName);
				}
			}
		} else {
			if (eventBase.ReporerName != null)
				if (eventBase.ReporerName.length() > 16) {
					tvName.setText(eventBase.ReporerName.substring(0, 16)
							+ "...");
				} else {

					tvName.setText(eventBase.ReporerName);
				}
		}

		if (eventBase.address != null && eventBase.address.adress != null)
			tvAddress.setText(eventBase.address.adress);
		else
			tvAddress.setText("");
		// Both HTML break spellings are turned into newlines for the read-only description, and
		// eventBase keeps the converted text.
		if (eventBase.EventDescription != null) {
			eventBase.EventDescription = eventBase.EventDescription.replace(
					"</br>", "\n");
			eventBase.EventDescription = eventBase.EventDescription.replace(
					"<br/>", "\n");
			tvDescription.setText(eventBase.EventDescription);
		}

		if (eventBase.OrganizationEventId <= 0) {

			GMSUser user = GMSUser.getCurrentUser();
			try {
				if (user.getUserDetails().getString("RoleDescription") != null) {
					try {

						String sss = user.getUserDetails().getString(
								"RoleDescription");
						eventBase.ReporterPosition = sss;
						if (sss.length() > 15) {
							tvRole.setText(user.getUserDetails().getString(
									"RoleDescription").substring(0, 15)
									+ "...");
						} else {

							tvRole.setText(user.getUserDetails().getString(
									"RoleDescription"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (eventBase.ReporterPosition != null)
				if (eventBase.ReporterPosition.length() > 16) {
					tvRole.setText(eventBase.ReporterPosition.substring(0, 16)
							+ "...");
				} else {

					tvRole.setText(eventBase.ReporterPosition);
				}
		}

		// An existing date is shown whole ("dd/MM/yyyy HH:mm"), so saveEvent sends it back
		// unchanged, and the date is locked.
		if (eventBase.EventDate != null) {
			buttonDate.setText(eventBase.EventDate);

			buttonDate.setEnabled(false);

			btCreate_Update_Event.setVisibility(View.VISIBLE);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"dd/MM/yyyy HH:mm");
			String currentDateandTime = sdf.format(new Date());
			buttonDate.setText(currentDateandTime);
			// No stored date: the current date and time are shown and IsChooseDatetoCreate is set,
			// so a new event can be saved without opening the picker.
			IsChooseDatetoCreate = true;
		}
	}

	/**
	 * Selects the form-type row whose EventFormId matches the event's; if several match, the last
	 * one wins. If none matches, the spinner stays on the placeholder, and for an existing event
	 * its prompt shows the stored form name.
	 */
	private void enterAllDetails() {

		for (int i = 0; i < incidentList.size(); i++)
			if (incidentList.get(i).EventFormId == eventBase.EventFormId)
				SpinnerIncident.setSelection(i);
		if (eventBase.OrganizationEventId > 0
				&& SpinnerIncident.getSelectedItemPosition() == 0)
			SpinnerIncident.setPrompt(eventBase.EventFormName);

		spinnerEvent.setSelection(eventBase.SeverityLevel);
		btCreate_Update_Event.setVisibility(View.VISIBLE);

	}

	/**
	 * Builds dd/MM/yyyy from the picker. The month arrives 0-based, so 1 is added, and day and
	 * month are zero-padded; for example day 5 and month index 2 give "05/03/" followed by the
	 * year.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			String year1 = String.valueOf(selectedYear);
			String month1 = String.valueOf(selectedMonth + 1);
			String day1 = String.valueOf(selectedDay);
			if (selectedDay < 10) {

				day1 = "0" + day1;
			}

			if (selectedMonth + 1 < 10) {
				month1 = "0" + month1;
			}
			@SuppressWarnings("unused")
			String seldat2 = day1 + "/" + month1 + "/" + year1;
			String seldat1 = day1 + "/" + month1 + "/" + year1;
			DayChoose = Integer.parseInt(day1);
			MonthChoose = Integer.parseInt(month1);
			YearChoose = selectedYear;

			// set selected date into textview
			buttonDate.setText(seldat1);
			btCreate_Update_Event.setVisibility(View.VISIBLE);
			IsChooseDatetoCreate = true;

			SimpleDateFormat sdf = new SimpleDateFormat(
					"dd/MM/yyyy HH:mm");
			String currentDateandTime = sdf.format(new Date());
			String[] parts = currentDateandTime.split(" ");
			String s = parts[0];
			String b = parts[1];
			// Today's date gets the current time appended here. That makes the text 16 characters,
			// so the same check in saveEvent does not append a time again.
			if (YearNow == YearChoose && MonthChoose == MonthNow
					&& DayChoose == DayNow
					&& (buttonDate.getText().toString().length() == 10))// now
				buttonDate
						.setText(buttonDate.getText().toString() + " " + b);

		}
	};

	/**
	 * Builds the picker opened at today's date with a maximum of now, so no future date can be
	 * picked. MonthNow is stored 1-based to match MonthChoose.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar c1 = null;
		DatePickerDialog d = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date

			c1 = Calendar.getInstance();
			DayNow = c1.get(Calendar.DAY_OF_MONTH);
			MonthNow = c1.get(Calendar.MONTH) + 1;
			YearNow = c1.get(Calendar.YEAR);
			d = new DatePickerDialog(this, datePickerListener,
					c1.get(Calendar.YEAR), c1.get(Calendar.MONTH),
					c1.get(Calendar.DAY_OF_MONTH));

			d.getDatePicker().setMaxDate(c1.getTimeInMillis());

			return d;

		}
		// Any other dialog id gets no dialog.
		return null;
	}

	/**
	 * Shows a progress dialog that is closed when the form types arrive. The callback puts a
	 * placeholder row at index 0: the choose-type prompt for a new event, or the stored form name
	 * for an existing one.
	 */
	public void enterDetailsFirst() {
		final Dialog dialog = Funcs.showProgress(
				getResources().getString(R.string.loadingData),
				IncidentDetailsAllActivity.this);

		SA.GetEventFormTypeListNew(new GMSUserGetMessageDetailsDone() {
			@Override
			public void getMessageDetailsDone(String res, boolean succeded,
					JSONObject result) {
				dialog.dismiss();

				incidentList = new ArrayList<EventBase>();
				EventBase e = new EventBase();
				if (eventBase.OrganizationEventId <= 0)
					e.EventTypeName = getResources().getString(
							R.string.choose_evnt_type);
				else
					e.EventTypeName = eventBase.EventFormName;

				incidentList = EventBase.EventFormTypeList(result);
				incidentList.add(0, e);

				addToSpinner(incidentList);

			}
		});
	}

	/**
	 * Setting the adapter makes the spinner report position 0 after layout, which runs addToList
	 * with the placeholder row. enterAllDetails may then select another row, which runs addToList
	 * again for that row.
	 */
	private void addToSpinner(List<EventBase> incidentList) {
		adapter = new SpinnerIncidentAdapter(IncidentDetailsAllActivity.this,
				R.layout.spinner_item, incidentList);

		SpinnerIncident.setAdapter(adapter);

		SpinnerIncident
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
							int position, long id) {
						addToList(position);
					}

					public void onNothingSelected(AdapterView<?> parentView) {
					}
				});

		spinnerEvent = (Spinner) findViewById(R.id.spinner_security);
		spinnerEvent.setSelection(0);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter
				.createFromResource(this, R.array.array_security,
						R.layout.spinner_item);

		// Apply the adapter to the spinner
		spinnerEvent.setAdapter(adapter1);
		spinnerEvent
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView,
											   View selectedItemView, int position, long id) {

						// Both the spinner and its shown row take the colour at the same index in
						// Global.colorList, so that list needs at least as many entries as
						// array_security.
						spinnerEvent
								.setBackgroundColor(Color
										.parseColor(Global.colorList[position]));

						((TextView) parentView.getChildAt(0))
								.setBackgroundColor(Color
										.parseColor(Global.colorList[position]));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {

					}
				});

		if (eventBase != null) {
			enterAllDetails();
		}
	}

	/**
	 * Loads the extra fields of the chosen form type into the second list, sizes it to its rows as
	 * in onCreate, then refills the header fields: from eventBase when CCUserName is set,
	 * otherwise from the device and user defaults.
	 */
	protected void addToList(int position) {

		if (position >= 0)
			additionalList = incidentList.get(position).listAdditional;
		ListView l1 = ((ListView) findViewById(R.id.list));
		l1.setAdapter(new IncidentAllAdapter(additionalList,
				IncidentDetailsAllActivity.this));
		l1
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				});

		ViewGroup.LayoutParams params = l1.getLayoutParams();
		int totalHeight = l1.getHeight();
		int totalHeightadd = 0;

		ListAdapter mAdapter = l1.getAdapter();

		if (l1 != null) {
			for (int i = 0; i < l1.getCount(); i++) {
				View mView = mAdapter.getView(i, null, l1);
				mView.measure(
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				totalHeightadd += mView.getMeasuredHeight();
			}

			params = l1.getLayoutParams();
			params.height = totalHeightadd
					+ (l1.getDividerHeight() * (mAdapter.getCount() - 1));
			l1.setLayoutParams(params);
			l1.requestLayout();
		}
		if (eventBase != null && eventBase.CCUserName != null) {
			enterDetails();
		} else {
			enterDefaultDetails();
		}
	}

	/**
	 * Request code 0 is the value onActivityResult checks for.
	 */
	private void addImage() {
		Intent intent = new Intent(IncidentDetailsAllActivity.this,
				CameraListActivityNew.class);

		startActivityForResult(intent, 0);

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Takes the pictures from the camera screen's shared list and replaces any earlier choice.
		// Each bitmap is added to LMyPic and also saved to the gallery, with its URI added to
		// listPath, so both lists grow together.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {

				ArrayList<Bitmap> list = CameraListActivityNew.imagelist;
				listPath = new ArrayList<String>();
				LMyPic = new ArrayList<Bitmap>();
				imagelist = list;
				for (Bitmap bitmap : list) {
					LMyPic.add(bitmap);
					listPath.add(getImageUri(getApplicationContext(), bitmap));
				}
				if (CameraListActivityNew.imagelist.size() > 0)
					lshowPic.setVisibility(View.VISIBLE);
				lshowPic.setAdapter(new ImageListAdapter(
						CameraListActivityNew.imagelist, tContext));
				lshowPic.invalidateViews();
				lshowPic.refreshDrawableState();

				ViewGroup.LayoutParams params = lshowPic
						.getLayoutParams();
				int totalHeight = lshowPic.getHeight();
				int totalHeightadd = 0;

				ListAdapter mAdapter = lshowPic.getAdapter();

				if (lshowPic != null) {
					for (int i = 0; i < lshowPic.getCount(); i++) {
						View mView = mAdapter.getView(i, null, lshowPic);

						mView.measure(
								View.MeasureSpec.makeMeasureSpec(0,
										View.MeasureSpec.UNSPECIFIED),
								View.MeasureSpec.makeMeasureSpec(0,
										View.MeasureSpec.UNSPECIFIED));

						totalHeightadd += mView.getMeasuredHeight();
					}

					params = lshowPic.getLayoutParams();
					params.height = totalHeightadd
							+ (lshowPic.getDividerHeight() * (mAdapter
									.getCount() - 1));
					lshowPic.setLayoutParams(params);
					lshowPic.requestLayout();
				}

			}
		}
	}

	/**
	 * Inserts the bitmap into the device gallery with the title "Title" and returns the content
	 * URI string from MediaStore, which is null when the insert fails.
	 */
	public String getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(),
				inImage, "Title", null);
		return path;
	}

}
