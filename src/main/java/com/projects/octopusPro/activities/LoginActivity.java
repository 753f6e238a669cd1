/*
 * Signs a user in from a user name, password and code; a QR scan can fill the user name and code.
 * Login is two server calls in sequence. GetApiUrlTask resolves the code to a base address, which
 * is stored in GMSApplication.ServerURL and UploadServerURL. GMSUser.Login then sends the
 * credentials with the push registration id, device id and app version code, and on success saves
 * the address on the current user and opens MainActivity. Scanning hands the shared flashlight
 * camera to the scanner and reopens it when the result returns.
 */
package com.projects.octopusPro.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.android.gcm.GCMRegistrar;
import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserEnabledDone;
import com.projects.octopusPro.events.GMSUserLoginDone;
import com.projects.octopusPro.tools.Funcs;

import net.sourceforge.zbar.Symbol;

public class LoginActivity extends Activity {
	private EditText username, password, code;
	private Button btnLogin, scanLogin, createYourAccont;
	private boolean bFirstusername = true;
	private boolean bFirstPassword = true;
	private boolean bFirstCode = true;
	TextView numberversion;
	private Context tContext;
	FrameLayout layout;
	String contents;
	/**
	 * Request code passed with the permission request.
	 */
	private final int MY_PERMISSIONS = 0;

	String con;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		layout = (FrameLayout) findViewById(R.id.layout);
		MainActivity.setupUI(layout, this);

		tContext = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//@formatter:off
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		code = (EditText) findViewById(R.id.code);
		btnLogin = (Button) findViewById(R.id.login);
		scanLogin = (Button) findViewById(R.id.scan_login);
		createYourAccont = (Button) findViewById(R.id.createnewaccount);
		numberversion = (TextView) findViewById(R.id.numberversion);
		As = (Button) findViewById(R.id.answers);
		// Read once at creation and captured by the login callback below.
		final String regId = GCMRegistrar.getRegistrationId(tContext);
		// Only the fine location grant is checked; when it is missing, the whole list is requested
		// at once.
		int permissionCheck = ContextCompat.checkSelfPermission(tContext, Manifest.permission.ACCESS_FINE_LOCATION);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(LoginActivity.this, new String[] { 
					Manifest.permission.CAMERA, 
					Manifest.permission.INTERNET, 
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_NETWORK_STATE,
					Manifest.permission.READ_CONTACTS,
					Manifest.permission.GET_TASKS,
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.SEND_SMS,
					Manifest.permission.CALL_PHONE,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.READ_CONTACTS,
					Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS);
        }

		scanLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// The password field is cleared before each scan.
					password.setText("");
					if (GMSApplication.camera != null) {
						// release the flashlight camera so the scanner can use it
						Camera.Parameters p = GMSApplication.camera.getParameters();
						p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						GMSApplication.camera.setParameters(p);
						GMSApplication.camera.stopPreview();
						GMSApplication.camera.release();
					}
					Intent intent = new Intent(tContext, ZBarScannerActivity.class);
					// Tells the scanner whether the flashlight was on.
					if (GMSApplication.flashlighton)
						intent.putExtra("flashlightOn", true);
					else
						intent.putExtra("flashlightOn", false);
					// Restricts the scanner to QR codes; the result comes back to onActivityResult
					// with request code 1.
					intent.putExtra("SCAN_MODES", new int[] { Symbol.QRCODE });
					startActivityForResult(intent, 1);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// handle login here
				final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loginingin), tContext);
				TelephonyManager tm = (TelephonyManager) LoginActivity.this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
				try {
					// If reading the device id throws, tmDevice keeps its initial empty string and
					// login goes ahead with it.
					tmDevice = tm.getDeviceId();
				} catch (Exception e) {
					
				}
				GMSUser.GetApiUrlTask(code.getText().toString(), new GMSUserEnabledDone() {

					public void userEnabledDone(String result, boolean ok) {
						if (!ok) {
							dialog.dismiss();
							Funcs.showAlert2(result, tContext,null).show();
						} else if (ok) {

							// The returned base gets a trailing slash, so a result X gives
							// X/MobileGuard.svc and X/gmsfileupload.svc. Both addresses are set
							// before Login is called.
							final String url = result + "/";
							GMSApplication.ServerURL = url + "MobileGuard.svc";
							GMSApplication.UploadServerURL = url + "gmsfileupload" + ".svc";

							// The version code is sent with the login; it stays 0 if the package
							// lookup fails.
							int versionNumber = 0;
							try {
								PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
								versionNumber = pinfo.versionCode;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}

							GMSUser.Login(username.getText().toString(), password.getText().toString(), code.getText().toString(), regId, tmDevice,
								versionNumber, new GMSUserLoginDone() {

									public void loginDone(String result, boolean ok) {
										if (!ok) {
											dialog.dismiss();
											Funcs.showAlert2(result, tContext,null).show();
										} else {
											dialog.dismiss();
											if (ok) {
												GMSUser user = GMSUser.getCurrentUser();
												// The base address, with its trailing slash, is
												// saved on the user only after a successful login.
												user.setString("apiURL", url);
												Intent intent = new Intent(getApplicationContext(), MainActivity.class);
												startActivity(intent);
												finish();
											} else {
												Toast.makeText(tContext, tContext.getResources().getString(R.string.app_name_toast) + result.toString(), Toast.LENGTH_LONG).show();
											}
										}
									}
								});
						}
					}
				});
			}
		});

		// Opens the terms screen with enter set to true and closes the login screen.
		createYourAccont.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), TermsOfUseActivity.class);
				intent.putExtra("enter", true);
				startActivity(intent);
				finish();
			}
		});
		
		As.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "http://www.app-help.example/#!support/c1x7f";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		int versionNumber = 0;
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionNumber = pinfo.versionCode;
			String versionName = pinfo.versionName;
			// For versionName 2.1 and versionCode 15, the label reads v2.1 b15.
			numberversion.setText("v" + versionName + " b" + versionNumber);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}

	}
	private Button As;

	/**
	 * Device id sent with the login; it stays empty when it cannot be read.
	 */
	String tmDevice = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("aaa", "onActivityResult");

		// turn the flashlight back on after the scanner released the camera
		if (GMSApplication.flashlighton) {
			GMSApplication.camera = Camera.open();

			Camera.Parameters p = GMSApplication.camera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			GMSApplication.camera.setParameters(p);
			GMSApplication.camera.startPreview();

		}
		try {
			// If data is null, contents is cleared so an earlier scan is not processed again.
			contents = data != null ? data.getStringExtra("SCAN_RESULT") : null;

		} catch (Exception e) {

		}
		try {
			if (contents != null) {

				Dialog dialog1 = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);
				Log.i("aaa", "dialog1");
				dialog1.show();
				Log.i("aaa", "dialog1.show()");

				// scanned text holds the user name and the code separated by ';'
				String ezer = ";";
				// The scan must split into exactly two parts around ';'; anything else leaves the
				// fields unchanged.
				String[] parts = contents.split(ezer);
				try {

					if (parts.length == 2) {
						// Focus moves to the password, the one field the scan does not fill, and
						// the keyboard is forced open.
						password.requestFocus();
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						// One character is cut from the end of the first part and from the start
						// of the second, so "name ; code" fills username "name" and code "code".
						// An empty part makes substring throw; the exception is caught and the
						// dialog is dismissed.
						ezer = parts[0];
						ezer = ezer.substring(0, ezer.length() - 1);
						username.setText(ezer);
						ezer = parts[1];
						ezer = ezer.substring(1, ezer.length());
						code.setText(ezer);
					}
					dialog1.dismiss();
				} catch (Exception e) {
					dialog1.dismiss();
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
