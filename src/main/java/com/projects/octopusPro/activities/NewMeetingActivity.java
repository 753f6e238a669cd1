/*
 * Drives a form that either creates a visitor meeting or edits one whose details arrive as intent
 * extras. onCreate fills the fields from those extras, or for a new meeting sets a default time
 * window, and then loads the organization's sites into a spinner in the background. Two child
 * screens report back through onActivityResult: request 1 is a contact pick that fills the name
 * and phone, and request 2 is a date-time picker that sets startDate and endDate. The send button
 * checks the input and calls CreateUpdateVisitorTask. After a successful create it opens an SMS,
 * and an email if one was given, carrying the server's reply, then finishes with RESULT_OK.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserCreateUpdateVisitorDone;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.SecurePreferences;
import com.projects.octopusPro.tools.gui.GMSImageButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NewMeetingActivity extends Activity{
	private Spinner site;
	private EditText name,phone,headline,carnum,idnum,remarks,email;
	private Button save,timeMeeting,sendngo,moredetails;
	private CheckBox emerDisplay,carAllowed;
	private TextView sitetitle,timeMeetingText;
	/**
	 * startDate and endDate are "dd/MM/yyyy HH:mm" strings that are shown, sent to the server and
	 * parsed at save time. AppointmentId stays null for a new meeting until save sets it to "0".
	 */
	private String sdtNow,startDate,endDate,AppointmentId;
	/**
	 * Holds the site list from the server. Spinner position p maps to index p-1 here, because
	 * position 0 is the prompt. It stays null until the site request returns.
	 */
	private JSONArray json2;
	private Context tContext;
	private ImageButton add;
	LinearLayout layout,lll;
	private GMSImageButton back;
	Calendar cal;
	/**
	 * Site id taken from the edit extras; -1 means there is no site to preselect.
	 */
	private int sitenum=-1;
	/**
	 * Tracks whether the extra-details panel lll is expanded; each press of moredetails flips it.
	 */
	private boolean open=false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_meeting);

		// Keeps the screen on while the form is open.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		layout=(LinearLayout)findViewById(R.id.layout);
		lll=(LinearLayout)findViewById(R.id.lll);
		MainActivity.setupUI(layout,NewMeetingActivity.this);
		tContext=this;
		
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView t = (TextView)findViewById(R.id.header);
     	t.setText(getResources().getString(R.string.newmessageheader));
		ImageView next = (ImageView)findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				finish();
			}
		});
		add = (ImageButton) findViewById(R.id.plus_num);
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		headline = (EditText) findViewById(R.id.headline);
		carnum = (EditText) findViewById(R.id.carnum);
		idnum = (EditText) findViewById(R.id.idnum);
		remarks = (EditText) findViewById(R.id.remarks);
		email = (EditText) findViewById(R.id.email);
		site = (Spinner) findViewById(R.id.site);
		timeMeeting = (Button) findViewById(R.id.timeMeeting);
		timeMeetingText = (TextView) findViewById(R.id.timemeeting_text);
		sitetitle = (TextView) findViewById(R.id.sitetitle);
		sendngo = (Button) findViewById(R.id.sendngo);
		moredetails = (Button) findViewById(R.id.moredetails);
		emerDisplay = (CheckBox) findViewById(R.id.emerDisplay);
		carAllowed = (CheckBox)findViewById(R.id.carAllowed);
		Bundle extras = getIntent().getExtras();

		// Extras mean an existing appointment is being edited. "EdifcationId" must be numeric
		// text, and "VisitorIdNum" and "VisitorEmail" must be present, or parseInt or equals
		// throws here.
		if (extras != null){
			t.setText(getResources().getString(R.string.meetingHeadline));
			AppointmentId = extras.getString("AppointmentId");
			startDate = extras.getString("sStartTime");
			endDate = extras.getString("sEndTime");
			timeMeetingText.setText(startDate+" - "+ endDate);
			sitenum = Integer.parseInt(extras.getString("EdifcationId"));
			name.setText(extras.getString("VisitorName"));
			phone.setText(extras.getString("VisitorCellPhone"));
			// The visitor ID number cannot be changed on an existing appointment.
			idnum.setEnabled(false);
			headline.setText(extras.getString("MeetingTitle"));
			carnum.setText(extras.getString("VisitorCarPlate"));
			// A missing stored value arrives as the literal text "null", and it is kept out of the
			// field.
			if(!extras.getString("VisitorIdNum").equals("null"))
				idnum.setText(extras.getString("VisitorIdNum"));
			remarks.setText(extras.getString("MeetingNote"));
			if(!extras.getString("VisitorEmail").equals("null"))
				email.setText(extras.getString("VisitorEmail"));
			else email.setText("");
			if(extras.getBoolean("CanAccessSensativeAria"))
				emerDisplay.setChecked(true);
			if(extras.getBoolean("isCarAllowed"))
				carAllowed.setChecked(true);
			if (extras.containsKey("VisitorHaveSigned")) {
				boolean VisitorHaveSigned = extras.getBoolean("VisitorHaveSigned");
			}
		}else{
			// New meeting: the start is the current time cut to whole minutes.
			cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			// This Date constructor counts years from 1900 and months from 0, the same as
			// Calendar.MONTH, so only the year needs shifting.
			Date da = new Date(year - 1900, month, day, hour, min);
			String startDateandTime = sdf.format(da);
			startDate = startDateandTime;
			GMSUser user = GMSUser.getCurrentUser();
			SecurePreferences prefs = new SecurePreferences(tContext);
			// The preference must hold an integer, or parseInt throws and the form fails to open.
			int LongHour = Integer.parseInt((prefs.getString("DefaultVisitorHours", "")));
			// Copies the default duration onto the current user object as well.
			user.setString("DefaultVisitorHours",prefs.getString("DefaultVisitorHours",""));
            // Default meeting end: now plus the configured visitor hours
            Date da1 = new Date(year-1900,month,day,hour+LongHour,min);
			// Hours past 23 roll into the next day because Date normalizes its fields: 22:15 plus
			// 3 hours formats as 01:15 on the following day.
			endDate = sdf.format(da1);
			timeMeetingText.setText(startDate+" - "+ endDate);

		}
		// This progress dialog stays up until the site list callback dismisses it.
		final Dialog dialog1 = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);

		GMSUser.getCurrentUser().GetOrganizationEdifications(new GMSUserGetMessagesDone() {

			@Override
			public void getMessagesDone(String res, boolean succeded, JSONArray json) {
				try {
					json2 = json;
					dialog1.dismiss();
					ArrayList<String> spinnerArray = new ArrayList<String>();
					// position ends as the spinner index of the stored site. For example, if
					// sitenum matches the object at JSON index 2, position is 3, after the prompt.
					int position = 0;
					spinnerArray.add(getString(R.string.selectsite));
					for(int i=0;i<json.length();i++){
						spinnerArray.add(json.getJSONObject(i).getString("Description"));
						if(json.getJSONObject(i).getInt("EdificationId")==sitenum)
							position = i+1;
					}
					// With no sites the title text changes, and the save check that requires a
					// site choice is skipped.
					if(json.length() ==0){
						sitetitle.setText(getResources().getString(R.string.site2));
					}
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
							tContext, android.R.layout.simple_spinner_dropdown_item, spinnerArray); 
					site.setAdapter(spinnerArrayAdapter);
					// Only an edit preselects a site; a new meeting keeps the prompt selected.
					if(sitenum!=-1)
						site.setSelection(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		timeMeeting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 2; its result fills startDate and endDate in onActivityResult.
				Intent _intent = new Intent(tContext, VisitorDateTimePickerActivity.class);
				startActivityForResult(_intent,2);
			}
		});
		add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				        ContactsContract.Contacts.CONTENT_URI);
				// Request code 1; onActivityResult reads the chosen contact's name and numbers.
				startActivityForResult(contactPickerIntent, 1);
			}
		});
		// Runs the checks in order, and the first one that fails shows its message and stops. Only
		// when every check passes is the create or update request sent.
		OnClickListener saveClick = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Clears any red highlight left on the ID field by an earlier failed check.
					idnum.setBackgroundResource(R.drawable.input);
					String HostUserId = GMSUser.getCurrentUser().getString("UserId");
					String MeetingTitle=headline.getText().toString();
					String VisitorName=name.getText().toString();
					String VisitorCellPhone=phone.getText().toString();
					String VisitorCarPlate=carnum.getText().toString();
					String VisitorIdNum=idnum.getText().toString();
					String MeetingNote=remarks.getText().toString();
					String Email=email.getText().toString();
					// An empty email is allowed; a non-empty one must match the address pattern.
					if(Email.length()>0 && !isValidEmail(Email)){
						Funcs.showAlert2(getResources().getString(R.string.emailnovalid),tContext, null).show();
					}else{
					// Stays -1 when no site can be resolved from the spinner.
					int EdifcationId = -1;
					// The form has no destination or tag number (the gate sets them). Null leaves
					// them out of the request, so an update keeps the stored ones.
					String VisitorPhoto_FirmphotoId=null;

					// The sensitive-area flag is sent as 0 or 1 rather than a boolean.
					int CanAccessSensativeAria=0;
					String ScheduledVisitJson=null;
					Boolean VisitorHaveEntered=null;
					if(emerDisplay.isChecked())
						CanAccessSensativeAria=1;

					if(VisitorName.equals("") || VisitorCellPhone.equals(""))
						Toast.makeText(tContext, getResources().getString(R.string.app_name_toast)+getResources().getString(R.string.fillFields), Toast.LENGTH_LONG).show();
					else if(startDate==null || endDate == null) 
						Toast.makeText(tContext, getResources().getString(R.string.app_name_toast)+getResources().getString(R.string.timeMeetingempty), Toast.LENGTH_LONG).show();
					else  if(site.getSelectedItemPosition()==0 && json2.length()>0 )
						Toast.makeText(tContext, getResources().getString(R.string.app_name_toast)+getResources().getString(R.string.selectsite), Toast.LENGTH_LONG).show();
					else if(VisitorIdNum.length()>10){
						Toast.makeText(tContext, getResources().getString(R.string.app_name_toast)+getResources().getString(R.string.Invalidvalue), Toast.LENGTH_LONG).show();
						idnum.setBackgroundResource(R.drawable.redfeeld);
					}
					else{
						SimpleDateFormat formatter1 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
						// The current time is formatted and parsed back so that it carries no
						// seconds, which makes the comparison per minute.
						sdtNow = formatter1.format(Calendar.getInstance().getTime());
						Date dtNOW = formatter1.parse(sdtNow);
						Date dtST = formatter1.parse(startDate.toString());
						// allow a start time up to five minutes in the past
						dtNOW.setMinutes(dtNOW.getMinutes()-5);
						// For example, a 10:00 start with the clock at 10:04 gives a limit of
						// 09:59 and is accepted; at 10:06 the limit is 10:01 and the start is
						// rejected.
						if(dtST.compareTo(dtNOW)<0)
							Toast.makeText(tContext, getResources().getString(R.string.app_name_toast)+getResources().getString(R.string.timepast), Toast.LENGTH_LONG).show();

						else{
							try {
								// With no sites, index -1 throws JSONException, which is caught,
								// and EdifcationId stays -1.
								EdifcationId = json2.getJSONObject(site.getSelectedItemPosition()-1).getInt("EdificationId");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.updatingVisit), tContext);
							// A new meeting is sent with VisitorHaveEntered false and id "0"; an
							// edit sends null and its own id.
							if(AppointmentId ==null)
								VisitorHaveEntered = false;
							if(AppointmentId == null)
								AppointmentId = "0";
							final GMSUser user = GMSUser.getCurrentUser();
							user.CreateUpdateVisitorTask(AppointmentId,HostUserId, MeetingTitle, VisitorName, startDate, endDate, phone.getText().toString(), VisitorCarPlate,VisitorIdNum,Email,VisitorPhoto_FirmphotoId,MeetingNote,CanAccessSensativeAria,ScheduledVisitJson, VisitorHaveEntered,carAllowed.isChecked(),EdifcationId,
									new GMSUserCreateUpdateVisitorDone() {

								@Override
								public void createUpdateVisitorDone(String res,
										boolean succeded) {
									// On failure the server's message is shown, and pressing its
									// button closes the form.
									if(!succeded ){
										dialog.dismiss();
										Funcs.showAlert2(res, tContext, new OnClickListener() {

											@Override
											public void onClick(View v) {
												finish();											}
										}).show();
									}
									if(succeded ){
										// Only newly created meetings send an invitation, and it
										// carries the server's reply text in res. The field
										// AppointmentId still holds the "0" set before the
										// request.
										if(AppointmentId.equals("0")){
											Uri smsUri = Uri.parse("sms:"+phone.getText().toString());
											Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsUri);
											try {
												// Body: the visitor's name, the host's holderName,
												// the start time, then the server reply, each part
												// after its string resource.
												sendIntent.putExtra("sms_body", 
                                                        name.getText().toString() + "," +
                                                                getResources().getString(R.string.qrSMS1) + " " +
                                                                user.getUserDetails().getString("holderName") + "\n" +
                                                                getResources().getString(R.string.qrSMS2) + ": " +
                                                                startDate + "\n" +
                                                                getResources().getString(R.string.qrSMS3) + "\n" +
                                                                res);
                                            } catch (Resources.NotFoundException e) {
                                                e.printStackTrace();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }         
                                            // The SMS screen opens even if building the body
                                            // failed, in which case it has no text.
                                            startActivity(sendIntent); 
                                            if(!email.getText().toString().equals("")){
                                                try{ 
                                                    // The email reuses the SMS text under the meeting
                                                    // headline subject; any exception here is logged and
                                                    // does not stop the form closing.
                                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts( 
                                                        "mailto",email.getText().toString(), null));
                                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.meetingHeadline));
                                                    emailIntent.putExtra(Intent.EXTRA_TEXT, name.getText().toString() + "," +
                                                            getResources().getString(R.string.qrSMS1) + " " +
                                                            user.getUserDetails().getString("holderName") + "\n" +
                                                            getResources().getString(R.string.qrSMS2) + ": " +
                                                            startDate + "\n" +
                                                                    getResources().getString(R.string.qrSMS3) + "\n" +
                                                            res);
                                                   startActivity(Intent.createChooser(emailIntent, "Send email...")); 
                                                }catch(Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
									   }  
										// Tells the caller the meeting was saved, then closes the
										// dialog and the form.
										Intent _result = new Intent();
										setResult(RESULT_OK, _result);
										dialog.dismiss();
										finish();
									}
								}
							});
						}
					}
				}
				} catch (Exception e) {
				}
			}
		};
		sendngo.setOnClickListener(saveClick);
		// Shows or hides the optional fields and switches the button label to match.
		moredetails.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				open = !open;
				if(!open){
					moredetails.setText(getString(R.string.more_datails));
					lll.setVisibility(View.GONE);
				
				}else{
					moredetails.setText(getString(R.string.less_datails));
					lll.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * Returns false for null; otherwise the whole text must match Android's email address pattern.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) return false;
		else return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	/**
	 * Results that are not RESULT_OK are ignored, so a cancelled picker changes nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check whether the result is ok
		if (resultCode == RESULT_OK) {
			// Check for the request code, we might be usign multiple startActivityForReslut
			switch (requestCode) {                
			case 1:
				Cursor cursor = null;
				try{
					List<String> allNumbers = new ArrayList<String>();
					// Get the URI that points to the selected contact
					Uri contactUri = data.getData();
					String phoneNumber =""; 
					
					// The picked contact's id is the last segment of its URI, and it selects that
					// contact's phone rows.
					String id = contactUri.getLastPathSegment();
					cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
				        new String[]{id}, null);
					int 	phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				    int 	nameIdx = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				
					 // The name comes from the first row; every row adds one number to allNumbers.
					 if (cursor.moveToFirst()) {
					        name.setText(cursor.getString(nameIdx));
				         while (!cursor.isAfterLast()) {
				        	  phoneNumber = cursor.getString(phoneIdx);
				            allNumbers.add(phoneNumber);
				            cursor .moveToNext();
				         } 	
				 }
					 final CharSequence[] items = allNumbers.toArray(new String[allNumbers.size()]);

						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getResources().getString(R.string.selectCellNum));
						builder.setItems(items, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int item) {
						    	String selectedNumber = items[item].toString();
						    	// Dashes are removed, so "12-34" becomes "1234".
						    	selectedNumber = selectedNumber.replace("-", "");
						    	phone.setText(selectedNumber);
						    }
						});
					AlertDialog alert = builder.create();
					// let the user choose when the contact has several numbers
					if(allNumbers.size()>1)
						alert.show();
					else {
						// With a single number, phoneNumber holds it. With none, it is still "",
						// so the phone field is cleared.
						String selectedNumber = phoneNumber.toString();
						selectedNumber = selectedNumber.replace("-", "");
						phone.setText(selectedNumber);
					}
				
				    int phoneLength = phoneNumber.length();
					break;
				}catch(Exception e){
					e.printStackTrace();
					break;
				}finally{
					// Runs on both break paths, so the cursor is closed on success and on error.
					if(cursor!=null)
						cursor.close();
				}
			case 2:
				// The picker returns both times as strings; with no data the previous times stay.
				if(data!=null){
					startDate = data.getExtras().getString("startTime");
					endDate = data.getExtras().getString("endTime");
					timeMeetingText.setText(startDate+" - "+ endDate);

				}
				break;
			}

		}
	}
}
