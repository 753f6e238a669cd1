/*
 * Drives one screen for creating, updating or closing an incident held in the static eventBase,
 * and sends it to the server through SA with the results arriving in callbacks. onCreate fetches
 * the event form types; the callback builds both spinners in addToSpinner, and each type selection
 * runs addToList, which fills the fields from the stored incident or from the current location and
 * user. Attached images come back from CameraListActivityNew through its static imagelist, are
 * kept in LMyPic and listPath, and saveEvent uploads each of them before it sends the event. The
 * static fields and MapSearchActivity.addresSave are shared with other screens, and onResume
 * re-reads them each time the screen comes back. Closing first loads the reasons in closeIncident
 * and then sends the new status from saveCloseEvent.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.projects.octopusPro.adapter.IncidentAllAdapterNew;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IncidentDetailsAllActivitynew extends Activity {

	EditText tvName, tvDescription, tvRole, tvDescription2;
	Button btImage, btClose;
	/**
	 * The incident being edited; it is public and static so other code can set it before this
	 * screen starts, and it is created empty only when null.
	 */
	public static EventBase eventBase;
	List<EventBase> incidentList = new ArrayList<EventBase>();
	Spinner SpinnerIncident,spinnerDetails;
	SpinnerIncidentAdapter adapter;
	ArrayList<Event> event= new ArrayList<Event>();
	String startLat,startLon, endLat, endLon, imgSrc;
	public static List<Incident> IncidentList = new ArrayList<Incident>();
	public static List<Additional> additionalList = new ArrayList<Additional>();
	public static ArrayList<Bitmap> imagelist = new ArrayList<Bitmap>();
	ListView lshowPic;
	Spinner spinnerEvent;
	TextView tvAddress;
	Button buttonDate;
	Button buttonNext;
	/**
	 * Gallery URI strings of the attached images, one per entry of LMyPic; its size is the number
	 * of successful uploads saveEvent waits for before sending the event.
	 */
	ArrayList<String> listPath = new ArrayList<String>();
	Button btCreate_Update_Event;
	Context tContext;
	/**
	 * Bitmaps to upload on save, refilled from CameraListActivityNew.imagelist in
	 * onActivityResult.
	 */
	public static List<Bitmap> LMyPic = new ArrayList<Bitmap>();
	private static int RESULT_LOAD_IMAGE = 1;
	public ArrayList<Items> listItemSave= new ArrayList<Items>();
	/**
	 * Read from the launching intent; when true the screen is always in update mode with the close
	 * button hidden.
	 */
	boolean FromNewPush1=false;
	/**
	 * Set only by the date picker listener; a new incident (no server id) cannot be saved until it
	 * is true.
	 */
	boolean IsChooseDatetoCreate;
	/**
	 * Loop index that the image download thread reads; it stays fixed while that thread runs
	 * because each thread is joined before the loop advances.
	 */
	int ii = 0;
	/**
	 * Number of image uploads that have reported success in the current save.
	 */
	int www = 0;

	EditText tvCommuniti;
	EditText etDetails;
	Button btCloseEnd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incident_details_all_new);
		getLayoutInflater();
		SpinnerIncident = (Spinner) findViewById(R.id.spinner_event);
		// eventBase is static, so an incident from an earlier screen is kept; a new empty one is
		// made only if none exists.
		if (eventBase == null) {
			eventBase = new EventBase();
		}
		
		tContext = this;
		tvName = (EditText) findViewById(R.id.tv_incident_namenew);
		tvAddress = (TextView) findViewById(R.id.tv_addressnew);
		tvRole = (EditText) findViewById(R.id.tv_role_namenew);
		btImage = (Button) findViewById(R.id.bt_add_imagenew);
		btCreate_Update_Event = (Button) findViewById(R.id.bt_approved_evevntnew);
		btClose = (Button) findViewById(R.id.bt_save_evevntnew);
		etDetails = (EditText) findViewById(R.id.et_detailsnew);
		spinnerDetails = (Spinner) findViewById(R.id.sp_detailsnew);
		btCloseEnd= (Button) findViewById(R.id.bt_close_evevnt_endnew);
		lshowPic = (ListView)findViewById(R.id.listimage);
		activity_incidentNew=(LinearLayout)findViewById(R.id.activity_incidentnew);
		btCreate_Update_Event.setText(getResources()
				.getString(R.string.update_incident));
		tvDescription = (EditText) findViewById(R.id.tv_descriptionnew);
		tvDescription2 = (EditText) findViewById(R.id.tv_description2);
		// The launching intent must carry an extras bundle; a missing "FromNewPush1" key reads as
		// false.
		FromNewPush1=getIntent().getExtras().getBoolean("FromNewPush1");
		IsChooseDatetoCreate=false;
		// Resets the shared image list so images left from an earlier screen are not shown or
		// uploaded again.
		CameraListActivityNew.imagelist =new ArrayList<Bitmap>();
		if (CameraListActivityNew.imagelist.size() > 0) {
			lshowPic.setVisibility(View.VISIBLE);
		}
		lshowPic.setAdapter(new ImageListAdapter(
				CameraListActivityNew.imagelist, tContext));
		lshowPic.invalidateViews();
		lshowPic.refreshDrawableState();
		// Sizes the list to the sum of its measured rows plus a divider between each pair, so
		// every row shows without scrolling inside the list; 3 rows of 100 px with 2 px dividers
		// give 300 + 2 * 2 = 304 px.
		LayoutParams params = lshowPic.getLayoutParams();
		int totalHeight = lshowPic.getHeight();
		totalHeight = 0;
		ListAdapter mAdapter = lshowPic.getAdapter();
		if (lshowPic != null) {
			for (int i = 0; i < lshowPic.getCount(); i++) {
				View mView = mAdapter.getView(i, null, lshowPic);
				mView.measure(
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

				totalHeight += mView.getMeasuredHeight();
			}
			params = lshowPic.getLayoutParams();
			int numChildren = mAdapter.getCount() - 1;
			params.height = totalHeight
					+ (lshowPic.getDividerHeight() * (numChildren));

			lshowPic.setLayoutParams(params);
			lshowPic.requestLayout();
		}
		// Downloads the incident's stored images one at a time; the network call runs off the main
		// thread as Android requires, but join makes onCreate wait for each download before
		// starting the next.
		if (eventBase != null ) {// download from server all images of the
			// incident
			for (ii = 0; ii < eventBase.EventImagesUrl.size(); ii++) {
				try {
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								URL url = new URL(eventBase.EventImagesUrl
										.get(ii));
								Bitmap bmp = BitmapFactory.decodeStream(url
										.openConnection().getInputStream());
								// Every thumbnail is forced to 100 x 100 px, so the aspect ratio
								// is not kept.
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
			if (CameraListActivityNew.imagelist.size() > 0) {
					lshowPic.setVisibility(View.VISIBLE);
					
				}
			// Rebuilds the adapter with the downloaded thumbnails and resizes the list with the
			// same row-sum rule as above.
			lshowPic.setAdapter(new ImageListAdapter(
					CameraListActivityNew.imagelist, tContext));
			lshowPic.invalidateViews();
			lshowPic.refreshDrawableState();
			params = lshowPic.getLayoutParams();
			totalHeight = lshowPic.getHeight();
			totalHeight = 0;
			mAdapter = lshowPic.getAdapter();
			if (lshowPic != null) {
				for (int i = 0; i < lshowPic.getCount(); i++) {
					View mView = mAdapter.getView(i, null, lshowPic);
					mView.measure(
							MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					totalHeight += mView.getMeasuredHeight();
				}
				params = lshowPic.getLayoutParams();
				int numChildren = mAdapter.getCount()-1;
				params.height = totalHeight
						+ (lshowPic.getDividerHeight() * (numChildren));
				lshowPic.setLayoutParams(params);
				lshowPic.requestLayout();
			}
		}

		// Puts a custom action bar in place whose back icon finishes the screen; any failure here
		// leaves the default bar.
		try {
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(R.layout.actionbar_newlayoutnew);
			TextView t = (TextView) findViewById(R.id.headernew);
			t.setText(getResources().getString(R.string.incident));
			ImageView next = (ImageView) findViewById(R.id.icontitlenew);
			next.setImageResource(R.drawable.back_new);
			next.setOnTouchListener(null);
			next.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception ex) {

		}
		
		// Picks one of three modes: opened from a push (update, close hidden), no server id yet
		// (create, with close and description hidden), or an existing incident (update, with close
		// available).
		if(FromNewPush1){
			btCreate_Update_Event.setText(getResources()
					.getString(R.string.update_incident));
			btClose.setVisibility(View.GONE);
			tvDescription.setVisibility(View.VISIBLE);
		} else	if (eventBase.OrganizationEventId <= 0) {
			
			btClose.setVisibility(View.GONE);
			tvDescription.setVisibility(View.GONE);
			btCreate_Update_Event.setText(getResources().getString(
					R.string.create_incident));
		} else {
			btCreate_Update_Event.setText(getResources()
					.getString(R.string.update_incident));
			tvDescription.setVisibility(View.VISIBLE);
		}

		btCreate_Update_Event.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveEvent();
			}
		});

		btImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addImage();
			}
		});
		// Tapping the background hides the keyboard; any view's window token works for this, and
		// tvDescription2's is used.
		activity_incidentNew.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				hideKeyboard(tvDescription2);
			}
			 private void hideKeyboard(View v)
		 	    {
		 	        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		 	        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		 	    }
	});

		tvAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLocation();
			}
		});
		btClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeIncident();
			}

		});
		// Hides the keyboard when the second description field loses focus.
		tvDescription2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		            // Hide keyboard
		            hideKeyboard(tvDescription2);

		        }


		    }

		    private void hideKeyboard(View v)
		    {
		        InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		    }
		});
		buttonDate = (Button) findViewById(R.id.bt_date_incidents);
		// add Listener to buttonDate
		buttonDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is created by onCreateDialog; Activity-managed dialogs are built once
				// and then reused.
				showDialog(DATE_DIALOG_ID);
				btCreate_Update_Event.setVisibility(View.VISIBLE);
				
			}
		});

		btCloseEnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCloseEvent();
			}
		});
		// Starts the form-type fetch; the spinners and field values are filled only when it
		// returns.
		enterDetailsFirst();
	}

	/**
	 * Closes the event with the chosen reason and details. Finishes the screen whether or not the
	 * server call succeeded.
	 */
	protected void saveCloseEvent() {
		// Without a reason (none loaded) nothing is sent.
		if (spinnerDetails.getSelectedItemPosition() < 0) {
			Toast.makeText(tContext, getString(R.string.ChooseReason), Toast.LENGTH_SHORT).show();
			return;
		}
		// The reason is looked up by spinner position in event, which matches because
		// closeIncident builds the spinner from that same list in the same order, so closeIncident
		// must have run first.
		SA.UpdateEventStatus(eventBase.OrganizationEventId, event.get(
				spinnerDetails.getSelectedItemPosition()).IdEventReason,
				etDetails.getText().toString(),
				new GMSUserGetMessageDetailsDone() {
					@Override
					public void getMessageDetailsDone(String res,
					        boolean succeded, JSONObject result) {
						finish();
					}
				});

	}

	/**
	 * Fetches the close reasons, shows the reason spinner, details field and final close button,
	 * and fills the spinner with the reason names.
	 */
	protected void closeIncident() {
		SA.GetEventReasons(new GMSUserGetMessageDetailsDone() {

			@Override
			public void getMessageDetailsDone(String res, boolean succeded,
			        JSONObject result) {
				// Replaces the reasons list that saveCloseEvent indexes into.
				event= (ArrayList<Event>) Event.EventFormTypeList(result);
				ArrayList<String>ReasonsName=new ArrayList<String>();
				for(Event e : event){
					ReasonsName.add(e.EventReason);
				}
				etDetails.setVisibility(android.view.View.VISIBLE);
				spinnerDetails.setVisibility(android.view.View.VISIBLE);
				btCloseEnd.setVisibility(android.view.View.VISIBLE);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(IncidentDetailsAllActivitynew.this, R.layout.spinner_item, ReasonsName);
				spinnerDetails.setAdapter(adapter);
				spinnerDetails.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view,
					        int position, long id) {
						// Sends the whole eventBase each time a reason is selected, including the
						// selection Spinner reports for its first item once laid out; the result
						// is ignored.
						SA.CreateOrUpdateOrganizationEvent(eventBase,
								new GMSUserGetMessageDetailsDone() {
									@Override
									public void getMessageDetailsDone(String res,
									        boolean succeded, JSONObject result) {
									}
								});

					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});
			}
		});
	}

	/**
	 * Opens the map search; the chosen address is read back from MapSearchActivity.addresSave in
	 * enterDefaultDetails, which onResume runs on return.
	 */
	public void changeLocation() {
		Intent intent = new Intent();
		intent.setClass(this, MapSearchActivity.class);
		startActivity(intent);

	}

	/**
	 * Checks in order: a date is required for a new incident, then severity position 0 is
	 * rejected, then type position 0 (the placeholder that enterDetailsFirst inserts) is rejected;
	 * only one message is shown per tap.
	 */
	private void saveEvent() {
		if((eventBase.OrganizationEventId <= 0)&&(IsChooseDatetoCreate==false)){
			Toast.makeText(tContext, getResources().getString(
					R.string.date_choose), Toast.LENGTH_SHORT).show();	
		}
		else
		if (spinnerEvent.getSelectedItemPosition()==0) 
		{
			Toast.makeText(tContext, getResources().getString(
					R.string.fill_severity), Toast.LENGTH_SHORT).show();
		}
		else if(SpinnerIncident.getSelectedItemPosition()==0)
		{
			Toast.makeText(tContext, getResources().getString(
					R.string.choose_evnt_type), Toast.LENGTH_SHORT).show();
		}
		else {
			// The date is the button text, either the stored date or a value like "05/03/Y 00:00"
			// from the picker.
			eventBase.EventDate =buttonDate.getText().toString();

			String role = tvRole.getText().toString();
			// A role shown cut ("..." after its start) and left as it is is saved whole.
			if (!(role.endsWith("...") && eventBase.ReporterPosition != null
					&& eventBase.ReporterPosition.startsWith(role.substring(0, role.length() - 3))))
				eventBase.ReporterPosition = role;
			
			// The spinner position indexes incidentList because the spinner adapter was built from
			// that same list.
			if (SpinnerIncident.isEnabled()) {
				eventBase.EventFormId = incidentList
						.get(SpinnerIncident.getSelectedItemPosition()).EventFormId;
			}
			
		
			
			// Severity is stored as the spinner position, which enterAllDetails later passes back
			// to setSelection.
			eventBase.SeverityLevel = spinnerEvent.getSelectedItemPosition();
			
			Additional additionals = new Additional();
			additionals.itemList = listItemSave;
			// The additional-field items gathered in listItemSave are attached to the incident.
			eventBase.AdditionalDetails.itemList = listItemSave;
			
	    	String hh = ((TextView) findViewById(R.id.tv_description2)).getText()
			        .toString();
	    	String jj = "";
	    	if (hh != null) {
	    		hh = hh;
	    	} else {
	    		hh = " ";
	    	}

	    	if (jj != null) {
	    		jj = jj;
	    	} else {
	    		jj = " ";
	    	}
	    	// jj is always empty here, so the result is a space followed by the entered text;
	    	// "Fire" becomes " Fire".
	    	jj = jj + " " + hh;

			eventBase.EventDescription = jj;
			eventBase.OrganizationEventDescription =jj; // send to server
			// With images attached, each is uploaded first and the event is sent only after all of
			// them succeed.
			if (listPath != null && listPath.size() > 0) { // save all choose
						// images
				final Dialog dialog = Funcs.showProgress(getResources()
				        .getString(R.string.loadingData), this);
				GMSUser user = GMSUser.getCurrentUser();
				// Counts the successful upload callbacks. The event is sent only from the one whose
				// count reaches listPath.size(), so after a failed upload it is not sent. LMyPic and
				// listPath are filled together in onActivityResult, so they have the same length.
				www = 0;
				// Each successful upload appends its returned URL to LCameraURL in callback order;
				// a failure closes the progress dialog, shows the error and leaves the screen
				// open.
				for (final Bitmap i : LMyPic) {
					user.UploadAnonimousEventImage(i,
							new GMSUserUploadImageDone() {
								@Override
								public void uploadImageDone(String res,
								        boolean succeded) {
									if (succeded == false) {
										dialog.dismiss();
										Funcs.showAlert2(res, tContext, null)
												.show();
									} else {
										www++;
										eventBase.LCameraURL.add(res);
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
				// Without images the event is sent at once, and the screen finishes whatever the
				// server answers.
				final Dialog dialog = Funcs.showProgress(getResources()
				        .getString(R.string.loadingData), this);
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
	}

	@Override
	protected void onResume() {// enter all defult value
		enterDefaultDetails();
		super.onResume();
	}

	/**
	 * Fills the location and reporter fields from the device position and the logged-in user.
	 */
	private void enterDefaultDetails() {
		if (eventBase == null) {
			eventBase = new EventBase();
		}

		double longitude = 0;
		double latitude = 0;
		GPSTracker gps = new GPSTracker(this);

		// check if GPS enabled
		Location loc = null;
		// The location is taken only when GPSTracker reports that it can get one; otherwise no
		// address lookup runs.
		if (gps.canGetLocation()) {
			gps.getLatitude();
			gps.getLongitude();
			loc = gps.getLocation();
		}

		Geocoder geocoder;
		String bestProvider;
		List<android.location.Address> user = null;

		geocoder = new Geocoder(this, Locale.getDefault());

		// Get the location manager
		LocationManager locationManager = (LocationManager)
		                                  getSystemService(LOCATION_SERVICE);
		// Define the criteria how to select the locatioin provider -> use
		// default
		Criteria criteria = new Criteria();
		bestProvider = locationManager.getBestProvider(criteria, false);
		Location location = loc;
		if (location != null) {
			try {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				// Asks the geocoder for at most one address at the current coordinates.
				user = geocoder.getFromLocation(latitude, longitude, 1);

				// the geocoder returns null or an empty list when nothing matches. Only new incidents
				// take the current location; an existing one keeps its stored address.
				if (user != null && !user.isEmpty() && eventBase.OrganizationEventId < 1) {
				String address = ((android.location.Address) user.get(0))
				        .getAddressLine(0);
				String city = ((android.location.Address) user.get(0))
				        .getLocality();
				String state = ((android.location.Address) user.get(0))
				        .getAdminArea();
				String country = ((android.location.Address) user.get(0))
				        .getCountryName();
				String postalCode = ((android.location.Address) user.get(0))
				        .getPostalCode();
				String knownName = ((android.location.Address) user.get(0))
				        .getFeatureName();
				// The shown and stored address joins the street line, city and country, each
				// followed by ", ".
				tvAddress.setText(address + ", " + city + ", " + country
								+ ", ");
				eventBase.address.adress=address + ", " + city + ", " + country
						+ ", "; 
				eventBase.address.lat=latitude;
				eventBase.address.leng=longitude;			
				}

			} catch (IOException e) {
			}
		}
		GMSUser currentUser;
		try {
			currentUser = GMSUser.getCurrentUser();
	
			// A holder name longer than 15 characters is shown as its first 15 plus "...", so a
			// 20-character name becomes 18 characters; the full name goes into CCUserName.
			if (currentUser.getUserDetails().getString("holderName").length() > 15) {
				tvName.setText(currentUser.getUserDetails()
				        .getString("holderName").substring(0, 15)
				        + "...");
			} else {
				tvName.setText(currentUser.getUserDetails().getString(
						"holderName"));
			}
			// A non-null CCUserName makes addToList call enterDetails instead of this method on
			// later type selections.
			eventBase.CCUserName = currentUser.getUserDetails().getString(
					"holderName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(MapSearchActivity.addresSave!="")  
			tvAddress.setText(MapSearchActivity.addresSave);
	} 

	/**
	 * Shows the stored incident's values; it runs from addToList each time a type is selected.
	 */
	private void enterDetails() {
		if (eventBase.ReporerName != null) {
			tvName.setText(eventBase.ReporerName);
		}
		if (eventBase.address != null)
			if (eventBase.address.adress != null)
				tvAddress.setText(eventBase.address.adress); 
		if (eventBase.EventDescription != null) {
			// Turns both HTML line-break forms from the server into newlines for the text field.
			eventBase.EventDescription = eventBase.EventDescription.replace(
					"</br>", "\n");
			eventBase.EventDescription = eventBase.EventDescription.replace(
					"<br/>", "\n");
			tvDescription.setText(eventBase.EventDescription);
		}

		if (eventBase.ReporterPosition != null) {
			// Shortened the same way as the name; saveEvent recognises the shortened form and
			// keeps the full role.
			if(eventBase.ReporterPosition.length()>15){
				tvRole.setText(eventBase.ReporterPosition.substring(0,15)+"...");
			}else{
			tvRole.setText(eventBase.ReporterPosition);}
		}

		if (eventBase.EventDate != null ) {
			buttonDate.setText(eventBase.EventDate);
			// A stored date is locked, so the date picker cannot be opened for an existing
			// incident.
			buttonDate.setEnabled(false);
			btCreate_Update_Event.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Selects the type whose EventFormId matches the stored one; with several matches the last
	 * wins, and with none the placeholder at 0 stays selected.
	 */
	private void enterAllDetails() { // show what we already Save
		for (int i = 0; i < incidentList.size(); i++) {
			if (incidentList.get(i).EventFormId == eventBase.EventFormId) {
				SpinnerIncident.setSelection(i);
			}
		}
		spinnerEvent.setSelection(eventBase.SeverityLevel);
		btCreate_Update_Event.setVisibility(View.VISIBLE);
	}

	/**
	 * Identifier passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 999;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DATE_DIALOG_ID:
				// set date picker as current date
				Calendar c1 = Calendar.getInstance();
				// The picker opens on today, and setMaxDate keeps future dates from being chosen.
				DatePickerDialog d =  new DatePickerDialog
						(this, datePickerListener, 
								c1.get(Calendar.YEAR),
								c1.get(Calendar.MONTH),
								c1.get(Calendar.DAY_OF_MONTH));
				d.getDatePicker().setMaxDate(c1.getTimeInMillis());
				return d;
		}
		return null;
	}

	private OnDateSetListener datePickerListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
		        int selectedMonth, int selectedDay) {
			// set selected date into textview
			String day1=String.valueOf(selectedDay);
			if(selectedDay<10)
				day1="0"+day1;
			String month1=String.valueOf(selectedMonth + 1);	
			if(selectedMonth + 1<10)
				month1="0"+month1;
			
			String selectedData = day1 + "/"
					+ month1 + "/" + selectedYear;
			String seldat1 =selectedData+" 00:00";
			
			buttonDate.setText(seldat1);
			btCreate_Update_Event.setVisibility(View.VISIBLE);
			IsChooseDatetoCreate = true;
		}
	};

	/**
	 * Shows a progress dialog, fetches the form types and hands them, with a placeholder in front,
	 * to addToSpinner.
	 */
	public void enterDetailsFirst() {
		final Dialog dialog = Funcs.showProgress(getResources().getString(
		        R.string.loadingData), this);
		SA.GetEventFormTypeListNew(new GMSUserGetMessageDetailsDone() {
			@Override
			public void getMessageDetailsDone(String res, boolean succeded,
			        JSONObject result) {
				dialog.dismiss();
				incidentList = new ArrayList<EventBase>();
				EventBase e = new EventBase();
				e.EventTypeName = getResources().getString(R.string.choose_evnt_type);
				incidentList = EventBase.EventFormTypeList(result);
				// The placeholder at position 0 shows the prompt text and is the entry saveEvent
				// rejects.
				incidentList.add(0, e);
				addToSpinner(incidentList);
			}
		});
	}

	/**
	 * Builds the type and severity spinners; spinnerEvent is assigned only here, so saveEvent and
	 * enterAllDetails rely on this having run.
	 */
	private void addToSpinner(List<EventBase> incidentList) {
		adapter = new SpinnerIncidentAdapter(this,
		        R.layout.spinner_item, incidentList);
		SpinnerIncident.setAdapter(adapter);
		
		SpinnerIncident
		        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			        @Override
			        public void onItemSelected(AdapterView<?> av, View view,
			                int position, long id) {
				        addToList(position); 
			        }

			        @Override
			        public void onNothingSelected(AdapterView<?> adapterView) {

			        }

		        });
		spinnerEvent = (Spinner) findViewById(R.id.spinner_security);

		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
		        this, R.array.array_security, R.layout.spinner_item);
		spinnerEvent.setAdapter(adapter1);
		spinnerEvent
		        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			        @Override
			        public void onItemSelected(AdapterView<?> av, View view,
			                int position, long id) {
				        // Colours the spinner by the severity position, so Global.colorList needs
				        // at least as many entries as array_security.
				        spinnerEvent.setBackgroundColor(Color
				                .parseColor(Global.colorList[position]));
				        // Child 0 is the view showing the selected item, whose own background
				        // would otherwise cover the spinner colour.
				        TextView selectedText = (TextView) av.getChildAt(0);
				        selectedText.setBackgroundColor(Color
				                .parseColor(Global.colorList[position]));
			        }

			        @Override
			        public void onNothingSelected(AdapterView<?> adapterView) {
			        }
		        });
		// Restores the stored type and severity now that both spinners have their adapters.
		if(eventBase!=null)enterAllDetails();
	}

	/**
	 * Shows the additional fields of the chosen type in a list sized to fit all rows, then refills
	 * the text fields.
	 */
	protected void addToList(int position) {
		// A negative position keeps the previous additionalList.
		if(position>=0)
		additionalList = incidentList.get(position).listAdditional; 
		ListView l1 = (ListView) findViewById(R.id.list);
		l1.setAdapter(new IncidentAllAdapterNew(additionalList,
		        IncidentDetailsAllActivitynew.this));
		l1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
			        long id) {
			}
		});
		
		LayoutParams params = l1.getLayoutParams();
		int totalHeight = l1.getHeight();
		totalHeight = 0;
		ListAdapter mAdapter = l1.getAdapter();
		if (l1 != null) {
			// Same row-sum sizing as the image list, so the list needs no scrolling of its own.
			for (int i = 0; i < l1.getCount(); i++) {
				View mView = mAdapter.getView(i, null, l1);
				mView.measure(
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				totalHeight += mView.getMeasuredHeight();
			}
			params = l1.getLayoutParams();
			int numChildren = mAdapter.getCount() - 1;
			params.height = totalHeight
					+ (l1.getDividerHeight() * (numChildren));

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
	 * Request code 0 is the one onActivityResult checks.
	 */
	private void addImage() {
		Intent intent = new Intent(this, CameraListActivityNew.class);
		startActivityForResult(intent, 0);
	}

	LinearLayout activity_incidentNew;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds LMyPic and listPath together from CameraListActivityNew.imagelist, so both have
		// the same length, and saves each bitmap to the gallery to get its URI.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			ArrayList<Bitmap> list = CameraListActivityNew.imagelist;
			listPath = new ArrayList<String>();
			LMyPic = new ArrayList<Bitmap>();
			imagelist = list;
			for (Bitmap bitmap : list) {
				LMyPic.add(bitmap);
				listPath.add(getImageUri(getApplicationContext(), bitmap));
			}
			if (CameraListActivityNew.imagelist.size() > 0) {
				lshowPic.setVisibility(View.VISIBLE);
			}
			// Shows the new set of images and resizes the list to fit them.
			lshowPic.setAdapter(new ImageListAdapter(
					CameraListActivityNew.imagelist, tContext));
			lshowPic.invalidateViews();
			lshowPic.refreshDrawableState();
			LayoutParams params = lshowPic.getLayoutParams();
			int totalHeight = lshowPic.getHeight();
			totalHeight = 0;
			ListAdapter mAdapter = lshowPic.getAdapter();
			if (lshowPic != null) {
				for (int i = 0; i < lshowPic.getCount(); i++) {
					View mView = mAdapter.getView(i, null, lshowPic);
					mView.measure(MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED), MeasureSpec
							.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					totalHeight += mView.getMeasuredHeight();
				}
				params = lshowPic.getLayoutParams();
				int numChildren = mAdapter.getCount() - 1;
				params.height = totalHeight
						+ (lshowPic.getDividerHeight() * (numChildren));
				lshowPic.setLayoutParams(params);
				lshowPic.requestLayout();
			}
		}
	}

	/**
	 * Stores the bitmap in the device's MediaStore under the title "Title" and returns its content
	 * URI string, or null when the insert fails; a null entry still counts in listPath's size.
	 */
	public String getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(),
		        inImage, "Title", null);
		return path;
	}

}
