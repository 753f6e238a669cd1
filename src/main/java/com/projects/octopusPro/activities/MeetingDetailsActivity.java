/*
 * Shows one visitor's meeting appointment, which arrives as intent extras, so an operator can
 * check and edit the visitor's details, collect signatures and a photo, and then approve entry or
 * report exit. onCreate copies the extras into fields and views, and chooses between the entry
 * buttons and the exit buttons based on VisitorHaveEntered. It also decides, from
 * AuthorizationType and the existing signature state, whether signature capture starts at once.
 * Results from the signature, camera and album activities come back through onActivityResult by
 * request code and are kept in sign, signSupply and selImage. approveMeeting later uses them in a
 * chain: save visitor, report entrance, upload images, finish.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserCreateUpdateVisitorDone;
import com.projects.octopusPro.events.GMSUserGetQRVisitorDone;
import com.projects.octopusPro.events.GMSUserUploadImageDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.ImageDownloader;
import com.projects.octopusPro.tools.gui.GMSImageButton;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingDetailsActivity extends Activity {

	EditText name, idnum, tagnum, phone, carnum;
	private TextView invitor, date, headline;
	EditText vDest;
	/**
	 * Becomes true once a signature comes back on request code 0; approveMeeting refuses approval
	 * unless this or VisitorHaveSigned is true.
	 */
	private boolean sign1 = false;
	/**
	 * Taken from the extras; when true, approval needs no new signature and skips both signature
	 * uploads.
	 */
	private boolean VisitorHaveSigned;
	/**
	 * When true, the screen switches to exit mode, with the exit and update buttons in place of
	 * approve.
	 */
	private boolean VisitorHaveEntered;
	private boolean CanAccessSensativeAria;
	LinearLayout layout;
	private Button signature, takePicture, exitVisitor;
	private Button approve, approvevisitdetails;
	private GMSImageButton back, getInfo; 
	private Bundle extras;
	private TextView numVisits;
	private ImageView im1;
	private ImageView visitorImage;
	/**
	 * Bitmap from request code 0, uploaded with uploadSignatureImage after the entrance report
	 * succeeds.
	 */
	private Bitmap sign;
	/**
	 * qrCode keys the exit report and both signature uploads; if the extras lack it, it falls back
	 * to QQ.
	 */
	private String HostUserId, HostUserName, orgName, AppointmentId, Destionation, ContractURL, qrCode, tagno, MeetingTitle, startDate, endDate, VisitorImageUrl;
	public static String QQ = "";
	/**
	 * Bitmap from request code 4; it is uploaded only after the request code 0 signature uploads
	 * successfully.
	 */
	private Bitmap signSupply;
	/**
	 * Photo from the camera (code 3) or album (code 2); it is uploaded only for a visitor whose
	 * image URL is "null".
	 */
	private Bitmap selImage;
	/**
	 * Both stay null if parsing fails; a null eDate skips the expired-meeting confirmation in the
	 * approve handler.
	 */
	private Date sDate, eDate;
	private boolean isCarAllowed;
	private Context tContext;
	/**
	 * The value 1 selects a different signature flow from every other value, both in onCreate and
	 * in the signature button.
	 */
	private int AuthorizationType;
	private TextView remarks;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_details);
		layout = (LinearLayout) findViewById(R.id.layout);
		MainActivity.setupUI(layout, this);
		tContext = this;


		// Force device to stay awake
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
				// Hide default header
				getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				getActionBar().setCustomView(R.layout.actionbar_newlayout);

		
		TextView t = (TextView)findViewById(R.id.header);
		t.setText(getResources().getString(R.string.meetingHeadline));

		ImageView next = (ImageView)findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		
		
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
		name 			= (EditText)findViewById(R.id.name);
		phone 			= (EditText)findViewById(R.id.phone);
		invitor 		= (TextView)findViewById(R.id.invitor);
		carnum 			= (EditText)findViewById(R.id.carnum);
		idnum 			= (EditText)findViewById(R.id.idnum);
		tagnum 			= (EditText)findViewById(R.id.tagnum);
		vDest 			= (EditText)findViewById(R.id.vdest); 	
		signature 		= (Button)findViewById(R.id.signature);
		approve 		= (Button)findViewById(R.id.approve);
		takePicture 	= (Button)findViewById(R.id.takePicture);
		numVisits 		= (TextView)findViewById(R.id.numVisits);
		exitVisitor 	= (Button)findViewById(R.id.exitVisitor);
		// Exit starts hidden and is shown only for a visitor who has already entered.
		exitVisitor.setVisibility(View.GONE);
		approve.setVisibility(View.VISIBLE);
		approvevisitdetails = (Button)findViewById(R.id.approvevisitdetails);
		im1 = (ImageView) findViewById(R.id.im1);
		visitorImage 	= (ImageView) findViewById(R.id.visitorImage);
		date 			= (TextView)findViewById(R.id.date);
		
		
		GMSUser current = GMSUser.getCurrentUser();
		try {
			// A user whose "CanInviteGuests" detail is the text "false" can neither approve nor
			// report exit; if the key is missing, getString throws JSONException and both buttons
			// stay enabled.
			if (current.getUserDetails().getString("CanInviteGuests").equals("false")){
				approve.setEnabled(false);
				exitVisitor.setEnabled(false);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		extras = getIntent().getExtras();
		if (extras != null) {

			VisitorImageUrl = extras.getString("VisitorImageUrl");
			
			// The extras carry the literal text "null" for absent values. Each such field is
			// cleared or given a default instead of showing that text.
			if (VisitorImageUrl.equals("null")){
				visitorImage.setBackgroundResource(R.drawable.person);
			} else {
				// With a stored photo, the image downloads in the background and taking a new
				// picture is disabled. selImage therefore stays null and no photo upload happens
				// later.
				new ImageDownloader(visitorImage, tContext).execute(VisitorImageUrl);
				takePicture.setEnabled(false);
				takePicture.setBackgroundResource(R.drawable.loginbtn_grey);
			}

			AppointmentId 	= extras.getString("AppointmentId");
			startDate 		= extras.getString("sStartTime");
			endDate 		= extras.getString("sEndTime");
			
			// The pattern is day/month/year with 24-hour time. Any parse failure is swallowed,
			// leaving sDate and eDate null.
			SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			try { 
				sDate = (Date)sdfDate.parse(startDate);
				eDate = sdfDate.parse(endDate);
			} catch (Exception e){
						
			}
			name.setText(extras.getString("VisitorName"));
			if (extras.getString("VisitorCellPhone").equals("null")){
				phone.setText("");
			} else {
				phone.setText(extras.getString("VisitorCellPhone"));
			}
			
			if (extras.getString("MeetingTitle").equals("null")){
				MeetingTitle = "";
			} else {
				MeetingTitle = extras.getString("MeetingTitle");
			}
			
			if (extras.getString("VisitorCarPlate").equals("null")){
				carnum.setText("");
			} else {
				carnum.setText(extras.getString("VisitorCarPlate"));
			}
			if (extras.getString("VisitorIdNum").equals("null")){
				idnum.setText("");
			} else {
				idnum.setText(extras.getString("VisitorIdNum"));
			}
			// The ID number is shown read-only, yet approval still requires it to be non-empty.
			idnum.setEnabled(false);
			if (extras.getString("HostUserId").equals("null")){
				HostUserId = "";
			} else {
				HostUserId 		= extras.getString("HostUserId");
			}
			isCarAllowed	= extras.getBoolean("isCarAllowed");
			// The raw start and end strings are displayed, not the parsed dates, so an unparseable
			// time still shows.
			date.setText(startDate + " - " + endDate);
			VisitorHaveSigned = extras.getBoolean("VisitorHaveSigned");

			HostUserName = extras.getString("HostUserName");
			orgName = extras.getString("OrganizationName");
			tagno = extras.getString("TagNo");
			if (extras.getString("VisitorDestination").equals("null")){
				vDest.setText("");
			} else {
				vDest.setText(extras.getString("VisitorDestination"));
			}
			
			if (tagno != null) {
				tagnum.setText(tagno);
			}
			qrCode = extras.getString("qrCode");
			if (qrCode == null) {
				qrCode = QQ;
			}
			AuthorizationType = extras.getInt("AuthorizationType");
			// The organization line is added only when a host name was passed.
			if (HostUserName != null) {
				invitor.setText(getResources().getString(R.string.inviterDetails) + " " + HostUserName + "\n" 
				+ getResources().getString(R.string.inviter_organization) + orgName);
			}
			CanAccessSensativeAria = extras.getBoolean("CanAccessSensativeAria");

			numVisits.setText(extras.getString("PastVisitorVisitsCount"));
			VisitorHaveEntered 	= extras.getBoolean("VisitorHaveEntered");
			
			ContractURL = extras.getString("ContractorSignDocumentUrl");
			// An already-entered visitor gets the update-details button and the exit button
			// instead of approve. The destination is locked and the fields are shown in black.
			if (VisitorHaveEntered) {
				approvevisitdetails.setVisibility(View.VISIBLE);
				name.setTextColor(Color.BLACK);
				phone.setTextColor(Color.BLACK);
				carnum.setTextColor(Color.BLACK);
				idnum.setTextColor(Color.BLACK);
				tagnum.setTextColor(Color.BLACK);
				approve.setVisibility(View.GONE);
				exitVisitor.setVisibility(View.VISIBLE);
				vDest.setEnabled(false);
				vDest.setTextColor(Color.BLACK);
				
			}
			// The signature button is greyed when a type 1 visitor already signed, or when a
			// non-empty contractor document URL is present.
			if ((VisitorHaveSigned && AuthorizationType == 1) || !ContractURL.equals("")){
				signature.setEnabled(false);
				signature.setText(getString(R.string.havesignature));
				signature.setBackgroundResource(R.drawable.loginbtn_grey);
			} 
			// For any type other than 1 with no signature yet, capture opens at once on request
			// code 0. The button is then left for the second signature on code 4.
			if (AuthorizationType != 1 && !VisitorHaveSigned){
				Intent intent = new Intent(this, CaptureSignature.class);
				startActivityForResult(intent, 0);				
			}

		} 
		
		takePicture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// registerForContextMenu makes the view long-clickable, so this is undone and the
				// menu opens only on a normal click.
				registerForContextMenu(v);
				v.setLongClickable(false);
				openContextMenu(v);				

			}
		});
	
		
		
		exitVisitor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps send only one exit report. The screen closes
				// after success, or when the failure alert is dismissed.
				exitVisitor.setEnabled(false);
				GMSUser user = GMSUser.getCurrentUser();
				user.ReportVisitorExit(qrCode, new GMSUserGetQRVisitorDone() {
					
					@Override
					public void getQRVisitorDone(final String res, boolean succeded, JSONObject result) {
						if (!succeded){
							AlertDialog tDialog = Funcs.showAlert2(res, tContext, new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									finish();
									
								}
							});
							tDialog.show();

						} else {
							finish();
						}
						
					}
				});
				
				
			}
		});
		// activity to draw your signature
		signature.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only a type 1 visitor who has not signed goes to request code 0. Every other
				// case captures the visitor signature on code 4. For example, with
				// AuthorizationType 2, code 0 already ran from onCreate, so a tap here opens code
				// 4.
				if (!VisitorHaveSigned && AuthorizationType == 1) {
					Intent intent = new Intent(MeetingDetailsActivity.this, CaptureSignature.class);
					startActivityForResult(intent, 0);
					
				} else {
					Intent intent = new Intent(MeetingDetailsActivity.this, VisitorCaptureSignature.class);
					startActivityForResult(intent, 4);
				}
				

				

			}
		});
		
		
		approvevisitdetails.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The value 1 passed as the duration is Toast.LENGTH_LONG.
				if (name.getText().toString().equals("")) {
					Toast.makeText(
							tContext,
							getResources().getString(R.string.app_name_toast)
									+ getResources().getString(R.string.fillFields),
							1).show();
				} else {
					// The progress dialog opens before the ID check, so the empty-ID branch must
					// dismiss it itself.
					final Dialog dialog = Funcs.showProgress(
							getResources().getString(R.string.sendingData), tContext);
					GMSUser user = GMSUser.getCurrentUser();
					if (idnum.getText().toString().equals("")) {
						dialog.dismiss();
						AlertDialog tDialog = Funcs
								.showAlert2(
										getResources().getString(R.string.fillFields)
												+ ": "
												+ getResources().getString(
														R.string.MDvisitorIdNum),
										tContext, null);
						tDialog.show();
					} else {
						
						// The sensitive-area flag is passed to the server call as 1 or 0.
						int bool = 0;
						if (CanAccessSensativeAria) {
							bool = 1;
						}
						// Unlike approveMeeting, this only saves the visitor's details. It reports
						// no entrance and the screen stays open after success.
						user.CreateUpdateVisitorTask(AppointmentId,
								HostUserId, MeetingTitle,
								name.getText().toString(), startDate, endDate,
								phone.getText().toString(),
								carnum.getText().toString(),
								idnum.getText().toString(), null,
								vDest.getText().toString(), extras.getString("MeetingNote"), bool,
								tagnum.getText().toString(), true, isCarAllowed, -1, new GMSUserCreateUpdateVisitorDone() {
									
									@Override
									public void createUpdateVisitorDone(String res, boolean succeded) {
										dialog.dismiss();
										if (!succeded){
											AlertDialog tDialog = Funcs.showAlert2(res, tContext, null);
											tDialog.show();
										}
										
									}
								});
					}
				}
				
				
				
			}
		});
		
		approve.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (name.getText().toString().equals("")) {
					Toast.makeText(
							tContext,
							getResources().getString(R.string.app_name_toast)
									+ getResources().getString(R.string.fillFields),
							1).show();
				} else {
					Date now = new Date();
					// After the meeting end time, approval needs an explicit confirmation.
					// Choosing "back" leaves everything unchanged. Without a readable end time
					// there is nothing to confirm.
					if (eDate != null && now.after(eDate)){
						Funcs.showYesNoDialog(R.layout.myyesnodialog, 
						getResources().getString(R.string.perexp1)+" "+ getResources().getString(R.string.perexp2) , 
						tContext, 
						getResources().getString(R.string.approve), getResources().getString(R.string.btnBack), 
						
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								approveMeeting();
								
							}
						}, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// do nothing
								
							}
						});
					} else {
						approveMeeting();
					}
				}
					
				}
			
			
		});

	}


	/**
	 * Non-OK results are ignored, so a cancelled capture leaves the earlier bitmap and flags as
	 * they were.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bitmap photo;
			switch (requestCode) {
			case 0:
				// For type 1 one signature is enough to grey the button. Other types need the code
				// 4 signature too, so the button stays clickable to collect it.
				sign = (Bitmap) data.getExtras().get("data");
				sign1 = true;
				if (AuthorizationType == 1 || signSupply != null){
					signature.setEnabled(false);						
					signature.setText(getString(R.string.havesignature));
					signature.setBackgroundResource(R.drawable.loginbtn_grey);
				}
				break;
				
				case 2:
					// Action for 'PICK Activity'
					Uri selectedImage = data.getData();
					String picturePath = Funcs.picturePath(MeetingDetailsActivity.this, selectedImage);
					// If no file path can be resolved for the picked image, the previous photo is
					// kept.
					if (picturePath == null) {
						break;
					}

					// The image is decoded at the view's current size rather than full resolution.
					selImage = Funcs.decodeSampledBitmapFromResource(picturePath, visitorImage.getWidth(), visitorImage.getHeight());
					visitorImage.setImageBitmap(selImage);

					break;
					
				case 3:
					// Action for 'CaptureImage Activity'
					photo = (Bitmap) data.getExtras().get("data");
					selImage = photo;
					visitorImage.setImageBitmap(photo);
					break;
					
				case 4:
					// Action for 'CaptureSignature VISITOR  Activity'
					signSupply = (Bitmap) data.getExtras().get("data");
					// The button is disabled only when both signatures exist for a type other than
					// 1. Otherwise only its look changes.
					if (AuthorizationType != 1 && sign1){
						signature.setEnabled(false);
					}
					signature.setText(getString(R.string.havesignature));
					signature.setBackgroundResource(R.drawable.loginbtn_grey);
					

					break;
					
			}
		}
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		JSONObject tag = (JSONObject) v.getTag();
		try {
			menu.setHeaderTitle(getResources().getString(R.string.btnImage));
			// Item ids 0 and 1 start the camera and the album on request codes 3 and 2, which
			// onActivityResult handles.
			MenuItem item1 = menu.add(0, 0, 0, getResources().getString(R.string.camera));
			MenuItem item2 = menu.add(0, 1, 0, getResources().getString(R.string.album));
			item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {
					try {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, 3);
					} catch (Exception e) {
					}

					// Returning false lets normal context-item handling continue after the
					// listener.
					return false;

				}
			});
			item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {

					Intent i = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, 2);
					return false;
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * Validation runs in order: ID number first, then a signature; a failing check shows an alert
	 * and sends nothing.
	 */
	private void approveMeeting(){
		GMSUser user = GMSUser.getCurrentUser();
		if (idnum.getText().toString().equals("")) {
			AlertDialog tDialog = Funcs
					.showAlert2(
							getResources().getString(R.string.fillFields)
							+ ": "
							+ getResources().getString(
									R.string.MDvisitorIdNum),
							tContext, null);
			tDialog.show();
		} else {

	  		 // a signature is required before approval
			if (!sign1 && !VisitorHaveSigned) {
				AlertDialog tDialog = Funcs
						.showAlert2(
								getResources().getString(R.string.fillFields)
								+ ": "
								+ getResources().getString(
									R.string.signature),
								  tContext, null);
				tDialog.show(); 

			} else { 
				int bool = 0;
				if (CanAccessSensativeAria) {
					bool = 1;
				}
				
				// Approve stays disabled while the chain runs. Either of the first two steps
				// re-enables it if it fails.
				approve.setEnabled(false);
				final Dialog da = Funcs.showProgress(getString(R.string.saveData), tContext, false);
				user.CreateUpdateVisitorTask(AppointmentId,
						HostUserId, MeetingTitle,
						name.getText().toString(), startDate, endDate,
						phone.getText().toString(),
						carnum.getText().toString(),
						idnum.getText().toString(), null,
						vDest.getText().toString(), extras.getString("MeetingNote"), bool, tagnum
								.getText().toString(), true, isCarAllowed, -1, new GMSUserCreateUpdateVisitorDone() {
									
									@Override
									public void createUpdateVisitorDone(String res, boolean succeded) {
										da.dismiss();
										if (!succeded){
											AlertDialog tDialog = Funcs.showAlert2(res, tContext, null);
											tDialog.show();
											approve.setEnabled(true);
										} else {
											final Dialog da1 = Funcs.showProgress(getString(R.string.saveData), tContext, false);
											// Entrance is reported only after the visitor record
											// has saved successfully.
											user.ReportVisitorEntrace(AppointmentId, new GMSUserGetQRVisitorDone() {
												
												@Override
												public void getQRVisitorDone(String res, boolean succeded,
														JSONObject result) {
													// A failed entrance report is shown as a toast, and
													// the screen stays open so approval can be retried.
													da1.dismiss();
													if (!succeded){
														Toast.makeText(
																getApplicationContext(),
																getApplicationContext()
																		.getResources()
																		.getString(
																				R.string.app_name_toast) + res,
																Toast.LENGTH_LONG)
																.show();
														approve.setEnabled(true);
													} else {
														// Signatures are uploaded only for a visitor who had
														// not signed before. The visitor signature upload
														// starts only inside a successful result from the
														// first signature upload.
														if (!VisitorHaveSigned) {
														GMSUser.getCurrentUser().uploadSignatureImage(qrCode, sign, new GMSUserUploadImageDone() {
															
															@Override
															public void uploadImageDone(String res, boolean succeded) {
																if (!succeded){
																	// The screen has already finished, so the reason is shown as a toast.
																	Toast.makeText(getApplicationContext(), getApplicationContext().getResources()
																			.getString(R.string.app_name_toast) + res, Toast.LENGTH_LONG).show();
																} else {
																	if (signSupply != null){
																		GMSUser.getCurrentUser().uploadVisitorSignatureImage(qrCode, signSupply, new GMSUserUploadImageDone() {
																			
																			@Override
																					public void uploadImageDone(String res, boolean succeded) {
																						if (!succeded){
																							// The screen has already finished, so the reason is shown as a toast.
																							Toast.makeText(getApplicationContext(), getApplicationContext().getResources()
																									.getString(R.string.app_name_toast) + res, Toast.LENGTH_LONG).show();
																						}
																				}
																		});
																	}
																}
															}
														});
														
														}
														// The "null" image URL string marks a visitor with
														// no stored photo. Only then is the newly taken or
														// picked image uploaded, if one was taken.
														if (VisitorImageUrl.equals("null") && selImage != null) {

															GMSUser.getCurrentUser()
																	.UploadVisitorImage(
																			AppointmentId,
																			selImage,
																			new GMSUserUploadImageDone() {

																				@Override
																				public void uploadImageDone(
																						String res,
																						boolean succeded) {
																					if (!succeded) {
																						Toast.makeText(
																								getApplicationContext(),
																								getApplicationContext()
																										.getResources()
																										.getString(
																												R.string.app_name_toast)
																										+ res,
																								Toast.LENGTH_LONG)
																								.show();
																					}

																				}
																			});
														}
														// finish runs right after the uploads start, without
														// waiting for them, so their results can only reach
														// the user as toasts.
														finish();
														
													}
													
												}
											});
											
													
										

										}
										
									}
								});
			}
}
		

		
	}

}
