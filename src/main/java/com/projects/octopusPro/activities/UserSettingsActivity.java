/*
 * Shows and edits the current user's profile. onCreate binds the form widgets, shows a progress
 * dialog and asks GMSUser to Refresh; the Refresh callback copies values from getUserDetails into
 * the widgets. The save button validates the last name and the email fields, writes the widget
 * text back into the same details object and calls Save, closing the activity on success. Clicking
 * the profile image either opens a camera/album context menu or removes the current image.
 * onActivityResult uploads a chosen picture and refreshes again, and routes contact picks (request
 * codes 4 to 11) into the matching SMS or emergency phone field.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.events.GMSUserRefreshDone;
import com.projects.octopusPro.events.GMSUserSaveDone;
import com.projects.octopusPro.events.GMSUserUploadImageDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.ImageDownloader;
import com.projects.octopusPro.tools.SecurePreferences;
import com.projects.octopusPro.tools.gui.GMSImageButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsActivity extends Activity {

	/**
	 * Form fields that mirror keys of the user's details JSONObject; the Refresh callback fills
	 * them and the save handler reads them back.
	 */
	private EditText txtFName, txtFacebook;
	private EditText txtLName;
	private EditText txtPhone;
	private EditText txtPhoneHome;
	private EditText txtID;
	private EditText txtProffesional;
	private EditText txtMAddress;
	private EditText txtSAddress;
	private EditText txtBlood;
	private EditText txtCEmerPhone1;
	private EditText txtCEmerPhone2;
	private EditText txtMedicine;
	private EditText txtAllergy;
	private EditText txtEmail;
	private EditText EmEmail1;
	private EditText EmEmail2;
	private EditText EmEmail3;
	private EditText EmEmail4;
	private EditText EmEmail5;
	private EditText EmEmail6;
	private EditText txtRemarks;
	private TextView emerPhone;
	private ImageView downloadedImg;
	/**
	 * PIN read from SecurePreferences in onCreate; the save handler reads it again into a local
	 * variable of the same name instead of using this field.
	 */
	String Pass;
	LinearLayout layout;
	private EditText txtRole;
	private TextView addpicText;
	private Button save1;
	/**
	 * Six phone-number fields stored under keys sms1 to sms6; a contact pick can fill them with
	 * request codes 4, 5, 6, 7, 10 and 11 respectively.
	 */
	private EditText sms1,sms2,sms3,sms4,sms5,sms6;
	Context tContext;
	private ToggleButton letLocation;
	private ToggleButton letVolumeAlarm;
	/**
	 * Last bitmap taken from the album or the camera; onActivityResult passes it to uploadImage.
	 */
	private Bitmap selImage;
	private Button sendLogsFile;
	private boolean isTrainee = false;
	CheckBox tbIsTrainee;
	
	/**
	 * Contact picker buttons: add to add6 target sms1 to sms6, and the two addtxtCEmerPhone
	 * buttons target the emergency phone fields. The request code each button uses is the value
	 * onActivityResult switches on.
	 */
	private GMSImageButton add,add2,add3,add4,add5,add6,addtxtCEmerPhone1,addtxtCEmerPhone2;
	/**
	 * Builds the whole screen. It binds every widget, wires the toggles to push their state at
	 * once, starts the asynchronous Refresh that fills the form and registers the click handlers.
	 * All handlers capture the same user object fetched here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_settings);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		layout = (LinearLayout) findViewById(R.id.layout_new);
		MainActivity.setupUI(layout, this);

		final GMSUser user = GMSUser.getCurrentUser();

		downloadedImg = (ImageView) findViewById(R.id.addimage);
		addpicText = (TextView) findViewById(R.id.addpic_text);
		save1 = (Button) findViewById(R.id.save1);

		tContext = this;

		add = (GMSImageButton) findViewById(R.id.add);
		add2 = (GMSImageButton) findViewById(R.id.add2);
		add3 = (GMSImageButton) findViewById(R.id.add3);
		add4 = (GMSImageButton) findViewById(R.id.add4);
		add5 = (GMSImageButton) findViewById(R.id.add5);
		add6 = (GMSImageButton) findViewById(R.id.add6);
		addtxtCEmerPhone1 = (GMSImageButton) findViewById(R.id.addtxtCEmerPhone1);
		addtxtCEmerPhone2 = (GMSImageButton) findViewById(R.id.addtxtCEmerPhone2);

		// setup the Emergency Email fields
		EmEmail1 = (EditText) findViewById(R.id.EmergencyEmail1);
		EmEmail2 = (EditText) findViewById(R.id.EmergencyEmail2);
		EmEmail3 = (EditText) findViewById(R.id.EmergencyEmail3);
		EmEmail4 = (EditText) findViewById(R.id.EmergencyEmail4);
		EmEmail5 = (EditText) findViewById(R.id.EmergencyEmail5);
		EmEmail6 = (EditText) findViewById(R.id.EmergencyEmail6);

		txtFName = (EditText) findViewById(R.id.txtFName);
		txtLName = (EditText) findViewById(R.id.txtLName);
		txtRole = (EditText) findViewById(R.id.txtRole);
		txtPhoneHome = (EditText) findViewById(R.id.txtPhoneHome);
		txtAllergy = (EditText) findViewById(R.id.txtAllergy);
		txtProffesional = (EditText) findViewById(R.id.txtProfessional);
		txtBlood = (EditText) findViewById(R.id.txtBlood);
		SecurePreferences Pin = new SecurePreferences(tContext);
		Pass = Pin.getString("PinCode", "");
		txtFacebook = (EditText) findViewById(R.id.txtFacebook);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtID = (EditText) findViewById(R.id.txtID);
		// The ID field is display-only, yet its text is still written back to TZ on save.
		txtID.setEnabled(false);
		sendLogsFile = (Button) findViewById(R.id.sendlogs);
		// Unless LogsVersion is set, the logs button is hidden but keeps its layout space, because
		// INVISIBLE is used rather than GONE.
		if (!GMSApplication.LogsVersion) {
			sendLogsFile.setVisibility(View.INVISIBLE);
		}

		String temp = "";
		for (int i = 0; i < user.getString("pass").length(); i++) {
			temp = temp + "*";
		}
		

		// Each path through the Refresh callback below dismisses this loading dialog: failure,
		// success and the exception catch.
		final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), this);
		
		txtPhone = (EditText) findViewById(R.id.txtPhone);
		txtMAddress = (EditText) findViewById(R.id.txtMAddress);
		txtSAddress = (EditText) findViewById(R.id.txtSAddress);
		txtCEmerPhone1 = (EditText) findViewById(R.id.txtCEmerPhone1);
		txtCEmerPhone2 = (EditText) findViewById(R.id.txtCEmerPhone2);
		txtMedicine = (EditText) findViewById(R.id.txtMedicine);
		txtRemarks = (EditText) findViewById(R.id.txtRemarks);
		emerPhone = (TextView) findViewById(R.id.txtOrgEmerPhone);
		
		letLocation = (ToggleButton) findViewById(R.id.letLocation);
		tbIsTrainee = (CheckBox) findViewById(R.id.is_trainee_tb);
		letVolumeAlarm = (ToggleButton) findViewById(R.id.letVolumeAlarm);
		
		sms1 = (EditText) findViewById(R.id.sms1);		
		sms2 = (EditText) findViewById(R.id.sms2);
		sms3 = (EditText) findViewById(R.id.sms3);
		sms4 = (EditText) findViewById(R.id.sms4);
		sms5 = (EditText) findViewById(R.id.sms5);
		sms6 = (EditText) findViewById(R.id.sms6);
		
		// Replaces the action bar with a custom view whose back icon only finishes the activity,
		// so unsaved edits are dropped.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);

		TextView t = (TextView) findViewById(R.id.header);
		t.setText((CharSequence) getResources().getString(
				R.string.settingsUserDetails));
		
		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		// Each emergency phone field is capped at 100 characters; TextView applies input filters
		// to setText as well, so numbers inserted from contact picks are capped too.
		txtCEmerPhone1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)}); 
		txtCEmerPhone2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

		// The toggle starts from the stored flag. Each change is pushed to the server at once and
		// mirrored locally through setBoolean, independent of the save button, and the push result
		// is ignored.
		letLocation.setChecked(user.getBoolean("letLocation"));
		letLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				GMSUser.getCurrentUser().SendUserIsFollowMe(letLocation.isChecked(), new GMSUserPushDone() {
					@Override
					public void pushDone(String resp, boolean ok) {
					}
				});
				user.setBoolean("letLocation",letLocation.isChecked());
			}
		});
		
		// Follows the same pattern as letLocation; the save handler also writes this flag again
		// through setBoolean.
		letVolumeAlarm.setChecked(user.getBoolean("letVolumeAlarm"));
		letVolumeAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				GMSUser.getCurrentUser().SendUserIsletVolumeAlarm(letVolumeAlarm.isChecked(), new GMSUserPushDone() {
					@Override
					public void pushDone(String resp, boolean ok) {
					}
				});
				user.setBoolean("letVolumeAlarm",letVolumeAlarm.isChecked());
			}
		});

		LinearLayout ll_trainee = (LinearLayout) findViewById(R.id.ll_trainee);

		// The trainee row and checkbox only reflect the stored isTrainee flag; the checkbox has no
		// listener here, and its state is not saved.
		ll_trainee.setVisibility((Boolean)user.getBoolean("isTrainee")?View.VISIBLE:View.GONE);

		tbIsTrainee.setChecked((Boolean)user.getBoolean("isTrainee"));

		// Refresh runs asynchronously, so the form fields stay empty until refreshDone copies the
		// server values in.
		user.Refresh(new GMSUserRefreshDone() {

			public void refreshDone(String res, boolean succeded) {
				if(!succeded) {
					dialog.dismiss();
					Funcs.showAlert2(res, tContext, null).show();
				}
				else {
					// getString throws a JSONException for a missing key, which jumps to the catch
					// that only dismisses the dialog; every field after the missing one stays
					// unfilled.
					try {
						txtFName.setText(user.getUserDetails().getString("FirstName"));
						txtLName.setText(user.getUserDetails().getString("LastName"));
						txtRole.setText(user.getUserDetails().getString("RoleDescription"));
						// When the server sends a JSON null, getString returns the text "null",
						// and that case is shown as an empty field.
						if (user.getUserDetails().getString("FacebookAccount").equals("null"))
							txtFacebook.setText("");
						else 
							txtFacebook.setText(user.getUserDetails().getString("FacebookAccount"));

						txtPhone.setText(user.getUserDetails().getString("holderPphone"));
						txtMAddress.setText(user.getUserDetails().getString("holderPaddress"));
						txtSAddress.setText(user.getUserDetails().getString("holderWaddress"));

						// Optional keys are filled only when present and not the text "null"; for
						// example, a missing BloodType key leaves the field empty instead of
						// throwing.
						if(!(!user.getUserDetails().has("BloodType") || user.getUserDetails().getString("BloodType").equals("null")))
							txtBlood.setText(user.getUserDetails().getString("BloodType"));
						else
							txtBlood.setText("");

						if(!(!user.getUserDetails().has("Profession") || user.getUserDetails().getString("Profession").equals("null")))
							txtProffesional.setText(user.getUserDetails().getString("Profession"));
						else
							txtProffesional.setText("");

						if(!(!user.getUserDetails().has("PhoneNumber") || user.getUserDetails().getString("PhoneNumber").equals("null")))
							txtPhoneHome.setText(user.getUserDetails().getString("PhoneNumber"));
						else 
							txtPhoneHome.setText("");


						if(!(!user.getUserDetails().has("Allergy") || user.getUserDetails().getString("Allergy").equals("null")))
							txtAllergy.setText(user.getUserDetails().getString("Allergy"));
						else
							txtAllergy.setText("");


						// These keys are read without the "null" check, so a JSON null shows as
						// the literal text "null".
						txtCEmerPhone1.setText(user.getUserDetails().getString("holderContactEmer1"));
						txtCEmerPhone2.setText(user.getUserDetails().getString("holderContactEmer2"));
						txtMedicine.setText(user.getUserDetails().getString("holderListOfPeels"));
						txtRemarks.setText(user.getUserDetails().getString("holderRemarks"));
						emerPhone.setText(user.getUserDetails().getString("orgEmerPhone"));
						txtEmail.setText(user.getUserDetails().getString("holderEmail"));
						txtID.setText(user.getUserDetails().getString("TZ"));

						sms1.setText(user.getUserDetails().getString("sms1"));
						sms2.setText(user.getUserDetails().getString("sms2"));
						sms3.setText(user.getUserDetails().getString("sms3"));
						sms4.setText(user.getUserDetails().getString("sms4"));
						sms5.setText(user.getUserDetails().getString("sms5"));
						sms6.setText(user.getUserDetails().getString("sms6"));

						// Only EmEmail1 gets the "null" check; EmEmail2 to EmEmail6 show whatever
						// text getString returns.
						if (user.getUserDetails().getString("EmEmail1").equals("null"))
							EmEmail1.setText("");
						else
							EmEmail1.setText(user.getUserDetails().getString("EmEmail1"));
						EmEmail2.setText(user.getUserDetails().getString("EmEmail2"));
						EmEmail3.setText(user.getUserDetails().getString("EmEmail3"));
						EmEmail4.setText(user.getUserDetails().getString("EmEmail4"));
						EmEmail5.setText(user.getUserDetails().getString("EmEmail5"));
						EmEmail6.setText(user.getUserDetails().getString("EmEmail6"));

						if(user.getUserDetails().getString("UserImageURI")==null)
							user.getUserDetails().put("UserImageURI", "");

						dialog.dismiss();
						// A non-empty image URI starts a download into the image view and relabels
						// the prompt. The image click handler uses the same empty-or-not test to
						// choose between adding and removing.
						if(user.getUserDetails().getString("UserImageURI")!=null &&
								!user.getUserDetails().getString("UserImageURI").equals("")){
							new ImageDownloader(downloadedImg, tContext).execute(user.getUserDetails().getString("UserImageURI"));
							addpicText.setText(getResources().getString(R.string.removePic));
						}
					} catch(Exception e) {
						dialog.dismiss();
					}
				}
			}
		});

		// Request code 4 marks this pick for sms1. onActivityResult maps 4 to 7 to sms1 to sms4,
		// 10 and 11 to sms5 and sms6, and 8 and 9 to the emergency phones.
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent, 4);
			}
		});
		add2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent, 5);
			}
		});
		add3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent, 6);
			}
		});
		add4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent, 7);
			}
		});
		add5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent, 10);
			}
		});
		add6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent, 11);
			}
		});
		addtxtCEmerPhone1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent, 8);
			}
		});
		addtxtCEmerPhone2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent, 9);
			}
		});

		// The click acts on the image state: with an empty UserImageURI it opens the camera/album
		// context menu, otherwise it asks the server to remove the image.
		downloadedImg.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				try {
					if(user.getUserDetails().getString("UserImageURI").equals("")) {
						JSONObject j = new JSONObject();
						// The tag tells onCreateContextMenu which menu to build; it is read back
						// there as a JSONObject.
						j.put("GMSFor", "ADDIMAGE");
						v.setTag(j);
						// registerForContextMenu enables long-press, and disabling long-click
						// right after means the menu appears only through openContextMenu on a
						// normal click.
						registerForContextMenu(v);
						v.setLongClickable(false);
						openContextMenu(v);
					}
					else {
						final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.procPic), tContext);

						// On success the view returns to the placeholder drawable and UserImageURI
						// is cleared locally, so the next click opens the add menu again.
						user.removeUserImage(new GMSUserGetMessageDetailsDone() {

							@Override
							public void getMessageDetailsDone(String resp, boolean ok, JSONObject details) {
								if(!ok) {
									dialog.dismiss();

									Funcs.showAlert2(resp, tContext, null).show();
								}
								else {
									downloadedImg.setImageResource(R.drawable.addpic);
									try {
										user.getUserDetails().put("UserImageURI", "");
									} catch (JSONException e) {
										e.printStackTrace();
									}

									dialog.dismiss();
								}
							}
						});
					}
				} catch (Resources.NotFoundException e1) {
					e1.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Save flow: an empty last name marks that field red and stops. Otherwise all email fields
		// are validated, the form is copied into the details object and Save is called.
		save1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting the background first clears a red mark left by an earlier failed
				// attempt.
				txtLName.setBackgroundResource(R.drawable.input);
				if (txtLName.getText().toString().equals("")) {

					Toast.makeText(
							tContext,
							getResources().getString(R.string.app_name_toast)
							+ getResources().getString(R.string.fillFields),
							Toast.LENGTH_LONG).show();
					txtLName.setBackgroundResource(R.drawable.redfeeld);

				} else {
					SecurePreferences sp = new SecurePreferences(tContext);
					sp.getBoolean("IsTrainee", false);

					// The main email must be valid, and each emergency email may be empty or
					// valid. For example, EmEmail3 empty with the rest valid passes, while an
					// empty txtEmail fails because isValidEmail rejects empty text.
					if(isValidEmail(txtEmail.getText().toString()) && ((EmEmail1.getText().toString().length() > 0 && isValidEmail(EmEmail1.getText().toString())) || EmEmail1.getText().toString().length() <= 0) &&
							((EmEmail2.getText().toString().length() > 0 && isValidEmail(EmEmail2.getText().toString())) || EmEmail2.getText().toString().length() <= 0) &&
							((EmEmail3.getText().toString().length() > 0 && isValidEmail(EmEmail3.getText().toString())) || EmEmail3.getText().toString().length() <= 0) &&
							((EmEmail4.getText().toString().length() > 0 && isValidEmail(EmEmail4.getText().toString())) || EmEmail4.getText().toString().length() <= 0) &&
							((EmEmail5.getText().toString().length() > 0 && isValidEmail(EmEmail5.getText().toString())) || EmEmail5.getText().toString().length() <= 0) &&
							((EmEmail6.getText().toString().length() > 0 && isValidEmail(EmEmail6.getText().toString())) || EmEmail6.getText().toString().length() <= 0)) {
						
						try {
							final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.saveData), tContext);

							user.getUserDetails().put("FirstName", txtFName.getText().toString());
							user.getUserDetails().put("LastName", txtLName.getText().toString());

							user.getUserDetails().put("holderPphone",txtPhone.getText().toString());
							user.getUserDetails().put("holderPaddress",txtMAddress.getText().toString());
							user.getUserDetails().put("holderWaddress",txtSAddress.getText().toString());

							user.getUserDetails().put("BloodType", txtBlood.getText().toString());
							user.getUserDetails().put("Allergy", txtAllergy.getText().toString());
							user.getUserDetails().put("Profession", txtProffesional.getText().toString());
							user.getUserDetails().put("PhoneNumber", txtPhoneHome.getText().toString());

							// Keys here match those read in the Refresh callback, with two
							// exceptions. holderContactEmer receives the second emergency phone,
							// as holderContactEmer2 also does. PinCode comes from
							// SecurePreferences rather than from the form.
							user.getUserDetails().put("holderContactEmer", txtCEmerPhone2.getText().toString());
							user.getUserDetails().put("holderContactEmer1", txtCEmerPhone1.getText().toString());
							user.getUserDetails().put("holderContactEmer2", txtCEmerPhone2.getText().toString());
							user.getUserDetails().put("holderListOfPeels", txtMedicine.getText().toString());
							// The PIN is read again at save time, so a PIN changed elsewhere after
							// onCreate is the one that is sent.
							SecurePreferences Pin = new SecurePreferences(tContext);
							String Pass = Pin.getString("PinCode", "");
							user.getUserDetails().put("PinCode", Pass);
							user.getUserDetails().put("holderListOfPeels", txtMedicine.getText().toString());
							user.getUserDetails().put("holderRemarks",txtRemarks.getText().toString());
							user.getUserDetails().put("orgEmerPhone", emerPhone.getText().toString());
							user.getUserDetails().put("TZ", txtID.getText().toString());

							// letVolumeAlarm is written through setBoolean, not the details
							// object, just as its toggle listener does; letLocation is not written
							// here.
							user.setBoolean("letVolumeAlarm",letVolumeAlarm.isChecked());

							user.getUserDetails().put("sms1", sms1.getText().toString());
							user.getUserDetails().put("sms2", sms2.getText().toString());		
							user.getUserDetails().put("sms3", sms3.getText().toString());
							user.getUserDetails().put("sms4", sms4.getText().toString());
							user.getUserDetails().put("sms5", sms5.getText().toString());
							user.getUserDetails().put("sms6", sms6.getText().toString());

							user.getUserDetails().put("EmEmail1",
									EmEmail1.getText().toString());
							user.getUserDetails()
							.put("EmEmail2", EmEmail2.getText().toString());
							user.getUserDetails()
							.put("EmEmail3", EmEmail3.getText().toString());
							user.getUserDetails()
							.put("EmEmail4", EmEmail4.getText().toString());
							user.getUserDetails()
							.put("EmEmail5", EmEmail5.getText().toString());
							user.getUserDetails()
							.put("EmEmail6", EmEmail6.getText().toString());
							user.getUserDetails().put("FacebookAccount", txtFacebook.getText().toString());

							// On success the dialog closes and the activity finishes. On failure
							// the server's message is shown and the form stays open with its
							// edits.
							user.Save(new GMSUserSaveDone() {

								@Override
								public void saveDone(String resp, boolean ok) {
									if(!ok) {
										dialog.dismiss();

										Funcs.showAlert2(resp, tContext, null).show();
									}
									else {
										dialog.dismiss();
										finish();
									}
								}
							});

						} catch (Exception e) {

						}
					}
					else
						Funcs.showAlert2(getResources().getString(R.string.emailnovalid), tContext, null).show();
				}
			}
		});

		sendLogsFile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uploads log.txt from the root of external storage; only a failure is reported to
				// the user.
				GMSUser.getCurrentUser().uploadLogsFile(Environment.getExternalStorageDirectory() + "/log.txt", new GMSUserUploadImageDone() {
					
					@Override
					public void uploadImageDone(String res, boolean ok) {
						if(!ok)
							Funcs.showAlert2(res, tContext, null).show();
					}
				});
			}
		});
	}

	/**
	 * Builds the image source menu only when the view's tag is a JSONObject whose GMSFor is
	 * ADDIMAGE. A null tag or a missing key throws inside the try, and the menu is left empty.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		JSONObject tag = (JSONObject) v.getTag();

		try {
			if(tag.getString("GMSFor").equals("ADDIMAGE")) {
				menu.setHeaderTitle(getResources().getString(R.string.btnImage));

				// Item ids 0 and 1 only label the entries. Each item has its own listener, which
				// launches request code 3 (camera) or 2 (album) for onActivityResult.
				MenuItem item = menu.add(0, 0, 0, getResources().getString(R.string.camera));
				MenuItem item1 = menu.add(0, 1, 0, getResources().getString(R.string.album));

				item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						try {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, 3);

						} catch (Exception e) {
						} 

						// Returning false leaves the item unconsumed, so normal menu handling
						// continues after the intent is launched.
						return false;
					}
				});

				item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, 2);

						return false;
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Dispatches on request code: 2 is an album pick, 3 is a camera capture and 4 to 11 are
	 * contact picks. Each branch ignores cancelled results and null data.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent retData) {
		super.onActivityResult(requestCode, resultCode, retData);

		if (requestCode == 2 && resultCode == RESULT_OK && retData != null) {
            Uri selectedImage = retData.getData();
            // If the path cannot be resolved, handling ends without changing the image or
            // uploading.
            String picturePath = Funcs.picturePath(UserSettingsActivity.this, selectedImage);
            if (picturePath == null) {
            	return;
            }

            // The image view's current width and height are passed as the target size for decoding
            // before display and upload.
            selImage = Funcs.decodeSampledBitmapFromResource(picturePath, downloadedImg.getWidth(), downloadedImg.getHeight());
            downloadedImg.setImageBitmap(selImage);

			final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.procPic), tContext);
			final GMSUser user = GMSUser.getCurrentUser();
			
			// After a successful upload the user is refreshed under a second dialog. The inner
			// dialog variable shadows the outer one, and each callback dismisses only its own
			// dialog.
			user.uploadImage(selImage, new GMSUserUploadImageDone() {

				@Override
				public void uploadImageDone(String res, boolean succeded) {
					if(!succeded) {
						dialog.dismiss();

						Funcs.showAlert2(res, tContext, null).show();
					}
					else {
						dialog.dismiss();
						final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);

						user.Refresh(new GMSUserRefreshDone() {
							public void refreshDone(String res, boolean succeded) {
								if(!succeded) {
									dialog.dismiss();

									Funcs.showAlert2(res, tContext, null).show();
								}
								else {
									dialog.dismiss();
								}
							}
						});
					}
				}
			});
		}

		if(requestCode==3 && resultCode==RESULT_OK && retData!=null){
			// The camera result carries a thumbnail bitmap in the data extra with no file path, so
			// it goes straight to the view and to the upload.
			Bitmap photo = (Bitmap) retData.getExtras().get("data");
			selImage=photo;
			downloadedImg.setImageBitmap(photo);

			final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.procPic), tContext);
			final GMSUser user = GMSUser.getCurrentUser();
			
			user.uploadImage(selImage, new GMSUserUploadImageDone() {

				@Override
				public void uploadImageDone(String res, boolean succeded) {
					if(!succeded) {
						dialog.dismiss();

						Funcs.showAlert2(res, tContext, null).show();
					}
					else {
						dialog.dismiss();
						final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);

						user.Refresh(new GMSUserRefreshDone() {
							public void refreshDone(String res, boolean succeded) {
								if(!succeded) {
									dialog.dismiss();

									Funcs.showAlert2(res, tContext, null).show();
								}
								else {
									dialog.dismiss();
								}
							}
						});
					}
				}
			});
		}

		/*****************************CONTACT*****************************************************************************/
		try{
			if(requestCode==4||requestCode==5||requestCode==6||requestCode==7||requestCode==8||requestCode==9 || requestCode==10 || requestCode==11)
			{
				if ((resultCode == Activity.RESULT_OK) && (retData != null)){
					String cellNumber="";
					List<String> allNumbers = new ArrayList<String>();
					Cursor cursor = null;
					Uri retUri = retData.getData();
					// The last path segment of the picked contact URI is its contact id, which the
					// query uses to select all of that contact's phone rows.
					String lastPathSegment = retUri.getLastPathSegment();
					ContentResolver cr = this.getContentResolver();
					String selectedPhoneId=lastPathSegment;
					cursor = cr.query(Phone.CONTENT_URI, null,Phone.CONTACT_ID + "=?", new String[]{selectedPhoneId}, null);
					int numberColumn = cursor.getColumnIndex(Phone.NUMBER);
					if(cursor.moveToFirst()){
						// Collects every number; cellNumber ends as the last one read, and the
						// single-number path below uses it.
						while(!cursor.isAfterLast()){
							cellNumber = cursor.getString(numberColumn);
							allNumbers.add(cellNumber);
							cursor.moveToNext();
						}
					}
					cursor.close();
					// With more than one number a chooser dialog is shown. With exactly one, that
					// number is set directly. With none, cellNumber stays empty and the target
					// field is cleared.
					final CharSequence[] items = allNumbers.toArray(new String[allNumbers.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.selectCellNum));
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							String selectedNumber = items[item].toString();
							// Dashes are stripped, so 12-34 becomes 1234; spaces and other
							// characters are kept.
							selectedNumber=selectedNumber.replace("-", "");
							// requestCode is final so this listener can still read it after
							// onActivityResult has returned.
							switch (requestCode) {
							case 4:
								sms1.setText(selectedNumber);

								break;
							case 5:
								sms2.setText(selectedNumber);

								break;
							case 6:
								sms3.setText(selectedNumber);

								break;
							case 7:
								sms4.setText(selectedNumber);

								break;
							case 8:
								txtCEmerPhone1.setText(selectedNumber);

								break;
							case 9:
								txtCEmerPhone2.setText(selectedNumber);

								break;

							case 10:
								sms5.setText(selectedNumber);

								break;
							case 11:
								sms6.setText(selectedNumber);

								break;

							default:
								break;
							}

						}
					});
					AlertDialog alert = builder.create();
					if(allNumbers.size() > 1){
						alert.show(); 
					}
					else{
						String selectedNumber = cellNumber.toString();
						selectedNumber=selectedNumber.replace("-", "");
						switch (requestCode) {
						case 4:
							sms1.setText(selectedNumber);
							break;
						case 5:
							sms2.setText(selectedNumber);
							break;
						case 6:
							sms3.setText(selectedNumber);
							break;
						case 7:
							sms4.setText(selectedNumber);
							break;
						case 8:
							txtCEmerPhone1.setText(selectedNumber);
							break;
						case 9:
							txtCEmerPhone2.setText(selectedNumber);

							break;
						case 10:
							sms5.setText(selectedNumber);
							break;
						case 11:
							sms6.setText(selectedNumber);

							break;
						default:
							break;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any failure in the contact branch, such as a null cursor from the query, is only
			// printed and leaves the fields unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * Null is rejected. Otherwise the whole text must match the platform email pattern, so empty
	 * text or text with surrounding spaces fails.
	 */
	public final static boolean isValidEmail(CharSequence target) {
	    if (target == null) {
	        return false;
	    } else {
	        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
}
