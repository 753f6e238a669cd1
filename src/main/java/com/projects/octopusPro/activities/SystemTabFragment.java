package com.projects.octopusPro.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarConstants;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.R;
import com.projects.octopusPro.activities.SA.SAMainActivity;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.events.GMSUserGetQRLogisticTaskDone;
import com.projects.octopusPro.events.GMSUserGetQRVisitorDone;
import com.projects.octopusPro.events.GMSUserGetQRscanTypeDone;
import com.projects.octopusPro.events.GMSUserLoginDone;
import com.projects.octopusPro.events.GMSUserLogoutDone;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.GeoFetch;
import com.projects.octopusPro.tools.SecurePreferences;

import java.text.DateFormat;
import java.util.Date;

import net.sourceforge.zbar.Symbol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the menu table, the module flags and the state of whichever shift, scan or dialog flow is
 * running. The flags default to false and are set only in onCreateView, so the rows shown reflect
 * the organization's modules as they were when the view was created.
 */
public class SystemTabFragment extends Fragment {

	/**
	 * Inflated in onCreateView; CreateTable takes the context for new rows from it.
	 */
	View rootView;
	/**
	 * The menu table. Scan type 4 also uses it as the anchor view whose tag drives
	 * onCreateContextMenu.
	 */
	TableLayout table;
	/**
	 * Row titles by index; CreateTable's filter and NextClicked's dispatch both depend on each
	 * index meaning the same item as the matching entry in ItemsIcons.
	 */
	String[] ItemsTitles;
	/**
	 * Icons parallel to ItemsTitles. The array is recycled right after CreateTable, so it can only
	 * be read while the table is being built.
	 */
	TypedArray ItemsIcons;

	/**
	 * Text of the last scanned code. onActivityResult sets it, most scan branches set it back to
	 * null once handled, CheckIfScanUser parses it, and the new-task menu item passes it on as
	 * qrCode.
	 */
	String contents;
	/**
	 * Created when a location is needed for a shift or scan-point report. The location receivers
	 * close it and set it to null, and onDestroy closes any instance still open.
	 */
	private GeoFetch geofetcher;
	Dialog d;
	/**
	 * "0" stands for no site chosen. It is replaced from the LastSiteId preference, or from the
	 * tag of a row the user taps in the site list.
	 */
	String SiteId = "0";
	/**
	 * Description of the site whose EdificationId equals SiteId; shown as the last-used-site row.
	 */
	String NameSite = "";
	/**
	 * Type code returned by GetQRScanType for the last scan; it chooses the branch in
	 * onActivityResult and falls back to 0 when the answer can't be parsed.
	 */
	int scanType;
	/**
	 * Copy of the scanned code that outlives contents, because contents is cleared in some
	 * branches before the location receiver reports the scan point.
	 */
	public static String MyQR;
	/**
	 * Progress dialog opened by a shift click; the callbacks in singleUpdateReceiver1 and the
	 * close buttons of the site dialogs dismiss it.
	 */
	Dialog dialog;
	/**
	 * Read by CheckIfScanUser once GetTypeUserScan succeeds; the value must parse as an integer
	 * there, and only a value above zero opens the enter/exit dialog.
	 */
	public static String NewUserHostId = "";
	/**
	 * Shown in the enter/exit question built by CheckIfScanUser.
	 */
	public static String NewUserHostName = "";
	/**
	 * Tells singleUpdateReceiver1 whether the location it receives is for a shift click (true) or
	 * for a mission (false); the shift branch sets it back to false.
	 */
	boolean shiftClicked = false;
	boolean visitors = false;
	boolean tasks = false;
	boolean reportHours = false;
	boolean reports = false;
	boolean settings = false;
	boolean ScanerNew = false;
	boolean mivdakim = false;
	boolean openGate = false;
	boolean alert = false;
	/**
	 * First ";"-separated part of the GetScanPoint answer, shown in the remark prompt.
	 */
	String name = "";
	/**
	 * Sent as the remark with ReportScanPoint; this file only reads it.
	 */
	public static String ReportRemmark;

	/**
	 * The row last tapped in the menu, kept so changeDateEnter can retag it after a shift start
	 * succeeds.
	 */
	View    view;
	/**
	 * Label of the shift row, taken on a shift click and rewritten by changeDateEnter.
	 */
	TextView title;
	boolean isTrainee;
    /**
     * Context for intents, dialogs and toasts. The constructors, onResume and onActivityResult set
     * it, so it can be null until the fragment is resumed.
     */
    Context context = null;
    private JSONArray json2;

  /**
   * getActivity returns null while the fragment is not yet attached, so this constructor leaves
   * context null until onResume sets it.
   */
  public SystemTabFragment() {
      context = this.getActivity();
  } 
  /**
   * Lets the creator hand in a context to use before onResume runs.
   */
  public SystemTabFragment(Context context) {
	       this.context = context;
	  } 	
  

	@Override
	public void onResume() {
		// Refreshes context to the hosting activity each time the fragment comes back to the
		// front.
		context = this.getActivity();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Android throws when asked to unregister a receiver that isn't registered; the empty
		// catches absorb that, so onDestroy can run whether both, one or neither receiver is still
		// waiting.
		try {
			getActivity().unregisterReceiver(singleUpdateReceiver);
		} catch (Exception e) {
		}
		try {
			getActivity().unregisterReceiver(singleUpdateReceiver1);
		} catch (Exception e) {
		}
		// A location that never arrived would leave the fetcher open, so it is closed here as
		// well.
		if (geofetcher != null) {
			geofetcher.Close();
			geofetcher = null;
		}
		super.onDestroy();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.activity_system, container, false);

		table = (TableLayout) rootView.findViewById(R.id.tb_system);

		// check permissions
		isTrainee = false;
		// Starts from the full title list; CreateTable later drops the rows the flags or the
		// permission level rule out.
		ItemsTitles = getResources().getStringArray(R.array.system_tab_item2);
		ItemsIcons = getResources().obtainTypedArray(
				R.array.system_tab_item_icons);

		// OrgModules is JSON text holding an array of objects with a ModuleId. Each listed id
		// switches on one flag, unknown ids are ignored and a repeated id changes nothing. For
		// example [{"ModuleId":2},{"ModuleId":35}] sets visitors and openGate and leaves every
		// other flag false.
		try {
			// When the user has no OrgModules value, no flag is set and every module-dependent row
			// stays hidden.
			if (GMSUser.getCurrentUser().getString("OrgModules") != null) {
				JSONArray array = new JSONArray(GMSUser.getCurrentUser()
						.getString("OrgModules"));

				for (int i = 0; i < array.length(); i++) {
					if (array.getJSONObject(i).getInt("ModuleId") == 2) {
						visitors = true;
					}

					if (array.getJSONObject(i).getInt("ModuleId") == 1) {
						alert = true;
					}
					if (array.getJSONObject(i).getInt("ModuleId") == 10) {
						tasks = true;
					}
					if (array.getJSONObject(i).getInt("ModuleId") == 15) {
						reportHours = true;
					}
					if (array.getJSONObject(i).getInt("ModuleId") == 18) {
						reports = true;
					}
					if (array.getJSONObject(i).getInt("ModuleId") == 37) {
						ScanerNew = true;
					}
					if (array.getJSONObject(i).getInt("ModuleId") == 29) {
						mivdakim = true;
					}
					if (array.getJSONObject(i).getInt("ModuleId") == 35) {
						openGate = true;
					}
					SecurePreferences prefs = new SecurePreferences(getActivity());
					prefs.getBoolean("IsTrainee", true);
					prefs.getString("IsTrainee", "");
					// isTrainee is set inside the loop from the user's isTrainee value, so with an
					// empty module array it stays false.
					boolean isTraineeUser = GMSUser.user
							.getBoolean("isTrainee");
					if (isTraineeUser == true)
						isTrainee = true;

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// CreateTable reads icons from ItemsIcons, so it has to run before recycle.
		CreateTable();
		ItemsIcons.recycle();

		return rootView;
	}

	/**
	 * Adds one row for each title index that passes the filter below, inflating the row layout,
	 * setting icon and title, and tagging the row so NextClicked can tell which item was tapped.
	 */
	private void CreateTable() {
		for (int i = 0; i < ItemsTitles.length; i++) {

			// Hiding rules by index: 0 needs visitors, 1 openGate, 2 reportHours, 3 is always
			// hidden, 4 to 6 are hidden when PermissionLevel is below 2 and not 0, 5 and 6 also
			// need alert, 7 needs mivdakim and 8 needs ScanerNew. With PermissionLevel 1 rows 4 to
			// 6 go; with 0 or 2 row 4 shows and rows 5 and 6 show if alert is set. Indexes above 8
			// are always shown.
			if ((i == 0 && visitors == false)
					|| (i == 1 && openGate == false)

					|| (i == 2 && reportHours == false)
					|| i == 3
					|| (i == 4 && (MainActivity.PermissionLevel < 2 && MainActivity.PermissionLevel != 0))
					|| (i == 5 && (MainActivity.PermissionLevel < 2 && MainActivity.PermissionLevel != 0))
					|| (i == 5 && (alert == false))
				
					|| (i == 6 && (MainActivity.PermissionLevel < 2) && MainActivity.PermissionLevel != 0)
					|| (i == 6 && (alert == false))
					
					|| (i == 7 && (mivdakim == false))
					|| (i == 8 && (ScanerNew == false)))
				continue;
	

			// A wrapper row is built and the item layout inflated into it. With attachToRoot true,
			// inflate returns the wrapper itself, so tr1 is the same row, holding the item views.
			TableRow tr = new TableRow(rootView.getContext());
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tr.setLayoutParams(params);
			tr.setGravity(Gravity.CENTER_HORIZONTAL);
			tr.setPadding(0, 2, 0, 2);
			TableRow tr1 = (TableRow) getActivity().getLayoutInflater().inflate(
					R.layout.layout_menu_item, tr, true);

			ImageView icon = (ImageView) tr1.findViewById(R.id.icon_menu);
			// Uses the same index as the title, which is why the icon and title arrays must stay
			// in step.
			icon.setImageDrawable(ItemsIcons.getDrawable(i));

			TextView title = (TextView) tr1.findViewById(R.id.title_menu_item);

			// Row 2 is the shift row. Its label and tag follow MainActivity.bUserInShift, so a tap
			// lands in the startrep or endrep branch of NextClicked rather than in an ItemsTitles
			// branch.
			if (i == 2) {

				if (MainActivity.bUserInShift) {
					title.setText(getResources().getString(R.string.endrep));
					tr1.setTag(getResources().getString(R.string.endrep));
				}

				else {
					title.setText(getResources().getString(R.string.startrep));
					tr1.setTag(getResources().getString(R.string.startrep));
				}

			} else {
				title.setText(ItemsTitles[i]);
				// The tag is the title string itself; NextClicked matches rows by comparing this
				// string.
				tr1.setTag(ItemsTitles[i]);
			}
			ImageView view = (ImageView) tr1.findViewById(R.id.next_menu_item);

			// Every row shares one listener, which tells the rows apart only by their tags.
			tr1.setOnClickListener(NextClicked);

			table.addView(tr1);

		}

	}

	/**
	 * Dispatches on the tapped row's tag by comparing it with the titles in the order 0, 1, 2, 3,
	 * 6, 7, 8, 5, 4, then the start and end shift texts. The first equal string wins, so two items
	 * with the same title would both run the earlier branch.
	 */
	View.OnClickListener NextClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Kept for changeDateEnter, which retags this row once a shift start is confirmed.
			view = v;
			if (v.getTag().equals(ItemsTitles[0])) {
				try {
					Intent intent = new Intent(context,
							VisitorsActivity.class);
					startActivity(intent);
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else if (v.getTag().equals(ItemsTitles[1])) {
				try {
					Intent intent = new Intent(context,
							OpenGatesActivity.class);
					startActivity(intent);
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else if (v.getTag().equals(ItemsTitles[2])) {

				
			} else if (v.getTag().equals(ItemsTitles[3])) {
				Intent intent = new Intent(context,
						PhoneBookActivity.class);
				startActivity(intent);
			} else if (v.getTag().equals(ItemsTitles[6])) {
				try {
					Intent intent = new Intent(context,
							TimerActivity.class);
					// Request code 0; onActivityResult returns at once for any code other than 1,
					// so this activity's result is not handled.
					startActivityForResult(intent, 0);

				} catch (Exception e) {

					e.printStackTrace();
				}
			} else if (v.getTag().equals(ItemsTitles[7])) {
				try {
					Intent intent = new Intent(context,
							SAMainActivity.class);
					startActivity(intent);

				} catch (Exception e) {

					e.printStackTrace();
				}
			} else if (v.getTag().equals(ItemsTitles[8])) {
				// Before the scanner opens, a torch left on by this app is switched off and its
				// camera released so the scanner can take the camera. GMSApplication.flashlighton
				// is left unchanged and passed as an extra, and onActivityResult turns the torch
				// back on afterwards.
				try {
					Log.i("aaa", "open camera");

					if (GMSApplication.camera != null) {
						Parameters p = GMSApplication.camera
								.getParameters();
						p.setFlashMode(Parameters.FLASH_MODE_OFF);
						GMSApplication.camera.setParameters(p);
						GMSApplication.camera.stopPreview();
						GMSApplication.camera.release();
					}

					Intent intent = new Intent(context,
							ZBarScannerActivity.class);

                    if(GMSApplication.flashlighton == true) {
                        intent.putExtra("flashlightOn", true);
                    } else {
                        intent.putExtra("flashlightOn", false);
                    }
					// Limits decoding to QR symbols.
					intent.putExtra(ZBarConstants.SCAN_MODES,
							new int[] { Symbol.QRCODE });
					// Request code 1 is the only code onActivityResult handles.
					startActivityForResult(intent, 1);

				} catch (Exception e) {

					e.printStackTrace();
				}
			} else if (v.getTag().equals(ItemsTitles[5])) {
				try {
					Intent intent = new Intent(context,
							GyroActivity.class);

					startActivity(intent);

				} catch (Exception e) {

					e.printStackTrace();
				}
			} else if (v.getTag().equals(ItemsTitles[4])) {
				// Toggles the torch. AlertsTabFragment.flashlight holds the on/off state and
				// GMSApplication.camera the open camera; GMSApplication.flashlighton mirrors the
				// state for the scanner and for onActivityResult. The camera is opened only when
				// none is held.
				try {
					if (AlertsTabFragment.flashlight == false) {
						if (GMSApplication.camera == null) {
							GMSApplication.camera = Camera.open();
						}
						Parameters p = GMSApplication.camera.getParameters();
						p.setFlashMode(Parameters.FLASH_MODE_TORCH);
						// An unsupported torch returns before setParameters and before the flag
						// flips, so the state stays off. getSupportedFlashModes() returns null on
						// devices without a flash.
						if (p.getSupportedFlashModes() == null || !p.getSupportedFlashModes().contains(
								Parameters.FLASH_MODE_TORCH)) {
							Funcs.showAlert(
									getResources().getString(
											R.string.flashlight_not_supported),
									context, null).show();
							// Releasing and clearing the camera here makes the next tap open it
							// again from scratch.
							GMSApplication.camera.release();
							GMSApplication.camera = null;
							return;
						}
						GMSApplication.camera.setParameters(p);
						GMSApplication.camera.startPreview();
						GMSApplication.flashlighton = true;

					} else {

						// The off branch uses the camera opened by the on branch and clears it
						// once released.
						Parameters p = GMSApplication.camera
								.getParameters();
						p.setFlashMode(Parameters.FLASH_MODE_OFF);
						GMSApplication.camera.setParameters(p);
						GMSApplication.camera.stopPreview();
						GMSApplication.camera.release();
						GMSApplication.camera = null;
						GMSApplication.flashlighton = false;

					}
					// The state flips only at the end, so an exception in either branch leaves the
					// flag as it was before the tap.
					AlertsTabFragment.flashlight = !AlertsTabFragment.flashlight;

				} catch (Exception e) {

					e.printStackTrace();
				}

			}

			else if (v.getTag()
					.equals(getResources().getString(R.string.startrep))) {
				// Starting a shift needs a location. The progress dialog stays up while
				// singleUpdateReceiver1 waits for it and through the server calls that follow;
				// those callbacks or the site dialog's close button dismiss it.
				try {
					shiftClicked = true;
					dialog = Funcs.showProgress(getResources().getString(
							R.string.sendingData), context);
					// The receiver is registered before GeoFetch is created, so it is already
					// listening when the fetch begins.
					getActivity().registerReceiver(singleUpdateReceiver1,
							new IntentFilter("com.google.android.location.LOCATION"));
					geofetcher = new GeoFetch(context, getActivity());
					// Kept so changeDateEnter can switch this label to the end text once the start
					// is confirmed.
					title = (TextView) v.findViewById(R.id.title_menu_item);

				} catch (Exception e) {

					e.printStackTrace();
				}

			} else if (v.getTag()
					.equals(getResources().getString(R.string.endrep))) {
				try {
					// Same location flow as a shift start; singleUpdateReceiver1 sees bUserInShift
					// true and ends the shift.
					shiftClicked = true;
					dialog = Funcs.showProgress(getResources().getString(
							R.string.sendingData), context);
					getActivity().registerReceiver(singleUpdateReceiver1,
							new IntentFilter("com.google.android.location.LOCATION"));
					geofetcher = new GeoFetch(context, getActivity());
					title = (TextView) v.findViewById(R.id.title_menu_item);

					// The label and tag switch back to the start text at once, before SetEndShift
					// answers.
					title.setText(getResources().getString(R.string.startrep));
					v.setTag(title.getText());

				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * One-shot receiver for the scan-point flow (scan type 2). It first unregisters itself so only
	 * the first location broadcast is handled, then fetches the point's name and remark, asks the
	 * user for a remark and reports the scan with the location.
	 */
	protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context tContext, Intent intent) {
            try {

                getActivity().unregisterReceiver(singleUpdateReceiver);
            } catch (Exception e) {
            }

            String key = "com.google.android.location.LOCATION";
            // The location is read from the extras under the same key as the action. With no
            // location the broadcast is dropped and the geofetcher stays open until onDestroy.
            Location location = (Location) intent.getExtras().get(key);

            if (location != null) {

                final GMSUser user = GMSUser.getCurrentUser();
                // This progress dialog is dismissed on a failed lookup, on an exception or when
                // ReportScanPoint answers.
                final Dialog dialog = Funcs.showProgress(getResources() .getString(R.string.sendingData),context);
                try {

                    GMSUser.getCurrentUser().GetScanPoint(MyQR,
                            new GMSUserGetQRscanTypeDone() {
                                @Override
                                public void getQRscanTypeDone(String res,
                                                              boolean succeded, JSONObject result) {
                                    Log.i("aaa", "GetScanPoint");
                                    // "*" stands for no remark. An answer "Gate A;Check lock"
                                    // gives name "Gate A" and remark "Check lock", which is shown
                                    // first; "Gate A" alone leaves remark "*" and goes straight to
                                    // the remark prompt.
                                    String remark = "*";
                                    if (succeded == true) {
                                        String ezer = ";";
                                        String[] parts = res.split(ezer);
                                        if (parts.length > 1) {
                                            remark = parts[1];
                                        }
                                        name = parts[0];

                                        if (!"*".equals(remark)) {
                                            // The point's own remark has to be acknowledged before
                                            // the remark prompt opens; the report is sent from the
                                            // prompt's button.
                                            Funcs.showAlert2(remark, context, new OnClickListener() {

                                                @Override
                                                public void onClick(View arg0) {
                                                    Dialog dialog2 = Funcs.getInputDialog1(getResources().getString(R.string.remark_for_scan_token) + " : " + name, context, new OnClickListener() {

                                                        @Override
                                                        public void onClick(View arg0) {

                                                            // Reports the code in MyQR, because contents may
                                                            // already have been cleared by the time the user
                                                            // answers.
                                                            user.ReportScanPoint(MyQR,location, ReportRemmark, new GMSUserPushDone() {

                                                                      @Override
                                                                      public void pushDone(String res, boolean succeded) {
                                                                          // Closes the progress dialog opened when the
                                                                          // location arrived; only a failure shows a message.
                                                                          dialog.dismiss();
                                                                          if (succeded == false) {
                                                                              Funcs.showAlert2(res, context,null).show();
                                                                          }
                                                                      }
                                                                  });
                                                        }
                                                    });
                                                    dialog2.show();
                                                }
                                            }).show();
                                        } else {
                                            Dialog dialog2 = Funcs.getInputDialog1(getResources().getString(R.string.remark_for_scan_token) + " : " + name,
                                                    context, new OnClickListener() {

                                                        @Override
                                                        public void onClick(View arg0) {
                                                            user.ReportScanPoint(
                                                                    MyQR, location, ReportRemmark,
                                                                    new GMSUserPushDone() {

                                                                        @Override
                                                                        public void pushDone(String res,
                                                                                             boolean succeded) {
                                                                            dialog.dismiss();
                                                                            if (succeded == false) {
                                                                                Funcs.showAlert2(res,
                                                                                        context,
                                                                                        null).show();
                                                                            }

                                                                        }
                                                                    });

                                                        }
                                                    });
                                            dialog2.show();
                                        }
                                    } else {
                                        // A failed lookup shows the server's text and sends no
                                        // report.
                                        dialog.dismiss();
                                        Funcs.showAlert2(res, context, null).show();
                                    }
                                }
                            });
                } catch (Exception e) {

                    dialog.dismiss();
                    e.printStackTrace();
                }

                // The location is already in hand, so the fetcher is closed as soon as the lookup
                // is started, without waiting for the answer.
                geofetcher.Close();
                geofetcher = null;

                contents = null;
            }

        }

    };

	/**
	 * One-shot receiver shared by the shift flow and the mission flow; shiftClicked decides which
	 * one runs. It unregisters itself first so only the first broadcast is handled, and it closes
	 * the geofetcher at the end whether or not a location came.
	 */
	protected BroadcastReceiver singleUpdateReceiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context tcontext, Intent intent) {
			try {

				getActivity().unregisterReceiver(singleUpdateReceiver1);
			} catch (Exception e) {
			}

			String key = "com.google.android.location.LOCATION";
			Location location = (Location) intent.getExtras().get(key);

			if (location != null) {

                // A shift click sets shiftClicked; any other broadcast that reaches this receiver
                // is treated as a mission start or end.
                if (shiftClicked == true) {
                    // / shift
                    if (MainActivity.bUserInShift == false) {// / start new shift

                        GMSUser user = GMSUser.getCurrentUser();

                        user.GetOrganizationEdifications(new GMSUserGetMessagesDone() {

                            @Override
                            public void getMessagesDone(String res, boolean succeded, final JSONArray json) {
                                if (succeded == false) {
                                    dialog.dismiss();
                                    Funcs.showAlert2(res, context, null).show();
                                } else {
                                    try {
                                        // LastSiteId defaults to "0". Only a stored value other
                                        // than "0" replaces SiteId; otherwise SiteId keeps its
                                        // previous value, "0" the first time.
                                        SecurePreferences prefs = new SecurePreferences(context);
                                        String sitenum = prefs.getString("LastSiteId", "0");
                                        if (!"0".equals(sitenum))
                                            SiteId = sitenum;
                                        if (json != null) {
                                            // Finds the description for SiteId. With SiteId "12"
                                            // and an entry
                                            // {"EdificationId":"12","Description":"North"},
                                            // NameSite becomes "North"; with no match NameSite
                                            // keeps its previous value.
                                            for (int y = 0; y < json.length(); y++) {
                                                if(json.getJSONObject(y).getString("EdificationId").equals(SiteId)) NameSite = json.getJSONObject(y).getString("Description");
                                            }

                                        }

                                                    // create dialog
                                                    final Dialog myDialog = new Dialog(context);
                                                    // The dialog can't be cancelled, so only its rows or
                                                    // its close button dismiss it.
                                                    myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    myDialog.setContentView(R.layout.layout_emergancymessage);
                                                    myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));//transparent
                                                    myDialog.setCancelable(false);

                                                    TextView header = (TextView) myDialog.findViewById(R.id.emergencyheader);
                                                    header.setText(getString(R.string.SelectReportFacility));
                                                    TableLayout table = (TableLayout) myDialog.findViewById(R.id.tb_emergency);
                                                    try {
                                                        TextView x2 = (TextView) myDialog.findViewById(R.id.close_emergency);

                                                        try {
                                                            // The other-facility row is added only when the
                                                            // server sent at least one site, because it opens a
                                                            // list built from that array.
                                                            if(json != null && json.length() > 0)
                                                            {
                                                                {
                                                                    TableRow tr = new TableRow(context);
                                                                    TableRow.LayoutParams params = new TableRow.LayoutParams(
                                                                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                                                    tr.setLayoutParams(params);
                                                                    tr.setGravity(Gravity.CENTER_HORIZONTAL);

                                                                    TableRow tr1 = (TableRow) getActivity().getLayoutInflater().inflate(R.layout.emergency_item, tr, true);

                                                                    TextView title = (TextView) tr1.findViewById(R.id.emergency_text);
                                                                    title.setText(getString(R.string.ChooseOtherFacility));
                                                                    tr1.setOnClickListener(new OnClickListener(){

                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            myDialog.dismiss();
                                                                            OpenSiteList(location, user,  json);
                                                                        }

                                                                    }




                                                                    );

                                                                    table.addView(tr1);
                                                                }

                                                            }
                                                            // The last-used-site row appears only when SiteId
                                                            // holds a real site, so a first shift with no stored
                                                            // site offers the full list alone.
                                                            if(!"0".equals(SiteId))
                                                            {

                                                                // last used site
                                                                TableRow tr = new TableRow(context);
                                                                TableRow.LayoutParams params = new TableRow.LayoutParams(
                                                                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                                                tr.setLayoutParams(params);
                                                                tr.setGravity(Gravity.CENTER_HORIZONTAL);

                                                                TableRow tr1 = (TableRow) getActivity().getLayoutInflater().inflate(R.layout.emergency_item, tr, true);

                                                                TextView title = (TextView) tr1.findViewById(R.id.emergency_text);
                                                                title.setText(NameSite);
                                                                tr1.setOnClickListener(new OnClickListener(){

                                                                    @Override
                                                                    public void onClick(View v) {
                                                                       myDialog.dismiss();
                                                                        // Starts the shift at SiteId. On success
                                                                        // bUserInShift becomes true, and acknowledging the
                                                                        // message stores the entry text with the current
                                                                        // date and time as lastReport and relabels the menu
                                                                        // row through changeDateEnter.
                                                                        GMSUser.getCurrentUser().SetStartShift(location, SiteId,
                                                                                new GMSUserLogoutDone() {

                                                                                    @Override
                                                                                    public void logoutDone(String res,
                                                                                                           boolean succeded) {

                                                                                        dialog.dismiss();
                                                                                        if (succeded == false) {
                                                                                            Funcs.showAlert2(res,context,null).show();
                                                                                        } else {
                                                                                            MainActivity.bUserInShift = true;
                                                                                            Funcs.showAlert2(getResources().getString(R.string.MsgSent),context,
                                                                                                            new OnClickListener() {

                                                                                                                @Override
                                                                                                                public void onClick(View v) {

                                                                                                                    // Date and time are formatted with the device's
                                                                                                                    // default locale.
                                                                                                                    String mydate = DateFormat.getDateTimeInstance().format(new Date());
                                                                                                                    String st = getResources().getString(R.string.reptEntrance) + mydate;
                                                                                                                    GMSUser.getCurrentUser().setString("lastReport", st);

                                                                                                                    changeDateEnter();

                                                                                                                }
                                                                                                            }).show();
                                                                                        }
                                                                                    }
                                                                                });
                                                                    }

                                                                });
                                                                table.addView(tr1);
                                                            }
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }

                                                        // Closing gives up the start: both the chooser and
                                                        // the progress dialog are dismissed and no report is
                                                        // sent.
                                                        x2.setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                myDialog.dismiss();
                                                                dialog.dismiss();
                                                            }
                                                        });


                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    myDialog.show();


                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }

                                }
                            }


                            // Shows one row per site from the fetched array; tapping a row
                            // confirms and then starts the shift at that site, the same way as the
                            // last-used-site row.
                            private void OpenSiteList(Location location,
                                                      GMSUser user, JSONArray json)
                            {
                                try {
									SecurePreferences prefs = new SecurePreferences(context);
									SiteId = prefs.getString("LastSiteId", "0");
									// The parsed number is not kept. A LastSiteId that is not
									// numeric throws here, the outer catch prints it, and no list
									// is shown.
									Integer.parseInt(SiteId);
                                    final Dialog myDialog = new Dialog(context);
                                    myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    myDialog.setContentView(R.layout.layout_emergancymessage);
                                    myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));//transparent
                                    myDialog.setCancelable(false);

                                    TextView header = (TextView) myDialog.findViewById(R.id.emergencyheader);
                                    header.setText(getString(R.string.selectsite));
                                    TableLayout table = (TableLayout) myDialog.findViewById(R.id.tb_emergency);
                                    try {
                                        TextView x2 = (TextView) myDialog.findViewById(R.id.close_emergency);

                                        // one row per site
                                        try {

                                            for(int i = 0; i< json.length(); i++)
                                            {

												TableRow tr = new TableRow(context);
												TableRow.LayoutParams params = new TableRow.LayoutParams(
														LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
												tr.setLayoutParams(params);
												tr.setGravity(Gravity.CENTER_HORIZONTAL);

												TableRow tr1 = (TableRow) getActivity().getLayoutInflater().inflate(R.layout.emergency_item, tr, true);

												TextView title = (TextView) tr1.findViewById(R.id.emergency_text);
												title.setText(json.getJSONObject(i).getString("Description"));

												// Each row carries its EdificationId as its tag, and
												// the tap handler reads SiteId back from the tag.
												final String SSId = json.getJSONObject(i).getString("EdificationId");
												tr1.setTag(SSId);
												
												tr1.setOnClickListener(new OnClickListener(){

                                                    @Override
                                                    public void onClick(View v) {
                                                    	SiteId =(String) v.getTag();
                                                    	Funcs.showAlert2(getString(R.string.ok),context, new OnClickListener() {
															
													@Override
													public void onClick(View v) {
														try {
															myDialog.dismiss();

														} catch (NumberFormatException e) {
															e.printStackTrace();
														}
														
														// Same start-shift call and success handling as the
														// last-used-site row, with the site picked from the
														// list.
														GMSUser.getCurrentUser().SetStartShift(location, SiteId,
																new GMSUserLogoutDone() {

																			@Override
																			public void logoutDone(String res,
																					boolean succeded) {

																				dialog.dismiss();
																				if (succeded == false) {
																					Funcs.showAlert2(res,context,null).show();
																				} else {
																					MainActivity.bUserInShift = true;
																					Funcs.showAlert2(getResources().getString(R.string.MsgSent),context,
																									new OnClickListener() {

																										@Override
																										public void onClick(View v) {

																											String mydate = DateFormat.getDateTimeInstance().format(new Date());
																											String st = getResources().getString(R.string.reptEntrance) + mydate;
																											GMSUser.getCurrentUser().setString("lastReport", st);
																											
																											changeDateEnter();

																										}
																									}).show();
																				}
																			}
																		});
															}
                                                    	}).show();
                                                    }
												}


												);

	                                            table.addView(tr1);	    
                                            }

                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }

                                        // As in the first dialog, closing the list dismisses both
                                        // dialogs and the shift is not started.
                                        x2.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                myDialog.dismiss();
                                                dialog.dismiss();
                                            }
                                        });


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    myDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        });

                    } else {// / end shift
						// The end report goes to the stored LastSiteId, defaulting to "" here
						// rather than "0".
						SecurePreferences prefs = new SecurePreferences(context);
						SiteId = prefs.getString("LastSiteId", "");
						// On success bUserInShift becomes false and acknowledging the message
						// stores the exit text with the current date and time as lastReport. The
						// row was already relabelled to the start text when it was tapped.
						GMSUser.getCurrentUser().SetEndShift(location, SiteId,
								new GMSUserLogoutDone() {

									@Override
									public void logoutDone(String res,
											boolean succeded) {

										dialog.dismiss();
										if (succeded == false) {
											Funcs.showAlert2(res,context,null).show();
										} else {
											MainActivity.bUserInShift = false;
											Funcs.showAlert2(getResources().getString(R.string.MsgSent),context,
															new OnClickListener() {

																@Override
																public void onClick(View v) {

																	String mydate = DateFormat.getDateTimeInstance().format(new Date());
																	String st = getResources().getString(R.string.reptExit) + mydate;
																	GMSUser.getCurrentUser().setString("lastReport", st);

																}
															}).show();
										}
									}
								});

                    }
                    // Cleared as soon as the request is sent, so a later broadcast goes to the
                    // mission branch unless another shift click comes first.
                    shiftClicked = false;
                } else {
                    // / missions

                    try {
                        // Missions: with no open mission the current one is started, otherwise it
                        // is ended. Both read CustomAssignmentId from
                        // MainActivity.openMissionDetails, and any exception in this block is
                        // swallowed by the empty catch.
                        if (MainActivity.openMission == false) { // new mission

                            String currentMissionID = MainActivity.openMissionDetails.getString("CustomAssignmentId");


                            GMSUser.getCurrentUser().SetStartCustomMission(
                                    currentMissionID,
                                    location,
                                    new GMSUserLogoutDone() {

                                        @Override
                                        public void logoutDone(String res, boolean succeded) {
                                            dialog.dismiss();
                                            if (succeded == false) {
                                                Funcs.showAlert2(res,context,null).show();
                                            } else {
                                                // The mission counts as open only once the server
                                                // confirms the start.
                                                MainActivity.openMission = true;
                                                Funcs.showAlert2(getResources().getString(R.string.missionstart), context, new OnClickListener() {
                                                    public void onClick(View v) {
                                                    }
                                                }).show();
                                            }
                                        }
                                    });

                        } else {// end mission

                            // The end report carries MainActivity.missionRemmark together with the
                            // location.
                            String currentMissionID = MainActivity.openMissionDetails.getString("CustomAssignmentId");

                            GMSUser.getCurrentUser().SetEndCustomMission(
                                    currentMissionID,
                                    MainActivity.missionRemmark,
                                    location,
                                    new GMSUserLogoutDone() {

                                        @Override
                                        public void logoutDone(String res,
                                                               boolean succeded) {

                                            dialog.dismiss();
                                            if (succeded == false) {
                                                Funcs.showAlert2(res,context,null).show();
                                            } else {
                                                Funcs.showAlert2(getResources().getString(R.string.missionEnded), context, new OnClickListener() {
                                                    public void onClick(View v) {
                                                    }
                                                }).show();

                                                // Mission state is cleared before the list is
                                                // fetched again. Exactly one assigned mission with
                                                // MissionStatus 2 becomes the open mission; any
                                                // other answer, for example two missions, is stored
                                                // in MainActivity.missions.
                                                MainActivity.openMission = false;
                                                MainActivity.openMissionDetails = null;
                                                MainActivity.missions = null;

                                                GMSUser.getCurrentUser().GetAssignedMissions(
                                                        new GMSUserGetMessagesDone() {

                                                            @Override
                                                            public void getMessagesDone(String res,
                                                                                        boolean succeded, JSONArray json) {

                                                                try {
                                                                    if (json != null && json.length() == 1 && json.getJSONObject(0).getInt("MissionStatus") == 2) {
                                                                        MainActivity.openMission = true;
                                                                        MainActivity.openMissionDetails = json.getJSONObject(0);
                                                                    } else {

                                                                        MainActivity.missions = json;
                                                                    }

                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    });

                        }
                    } catch (Exception e) {

                    }
                }

            }
	        geofetcher.Close();
            geofetcher = null;

        }

    };



	/**
	 * Builds the menu from the JSON tag of the view. GMSFor "GATES" gives one item per remote
	 * dial, with the dial id as item id. Any other value gives an add-task item with id -1, and
	 * for "LOGISTIC_TASK" one item more per open mission. Exceptions inside the try are swallowed,
	 * and the menu keeps the items added before them.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		final JSONObject json = (JSONObject) v.getTag();
		try {
			if (json.getString("GMSFor").equals("GATES")) {
				final JSONArray result = json.getJSONArray("GMSObj");
				menu.setHeaderTitle(getResources().getString(R.string.gate));
				for (int i = 0; i < result.length(); i++) {

					try {
						// The item id carries RemoteDialId so the click handler can read it back
						// without any lookup.
						MenuItem item = menu.add(0, result.getJSONObject(i)
								.getInt("RemoteDialId"), 0, result
								.getJSONObject(i).getString("RemoteDialName"));

						item.setOnMenuItemClickListener(new OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								int remotedialid = item.getItemId();

								GMSUser.getCurrentUser()
										.DialOrganizationRemoteDial(
												remotedialid,
												new GMSUserGetMessageDetailsDone() {

													@Override
													public void getMessageDetailsDone(
															String res,
															boolean succeded,
															JSONObject result) {
														// Only a successful dial gives feedback; a failure
														// shows nothing.
														if (succeded == true)
															Toast.makeText(
																	context,
																	getResources()
																			.getString(
																					R.string.app_name_toast)
																			+ "Done",
																	Toast.LENGTH_SHORT)
																	.show();

													}
												});

								return true;
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			else {
				menu.setHeaderTitle(getResources().getString(R.string.tasks));
				// This item is added for every non-gate tag. It passes contents, which scan type 4
				// leaves set, as the QR code of the new task.
				MenuItem item = menu.add(0, -1, 0,
						getResources().getString(R.string.addnewlogistictask));

				item.setOnMenuItemClickListener(new OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent intent = new Intent(context,
								NewLogisticTaskActivity.class);
						try {
							intent.putExtra("qrCode",contents);
							startActivity(intent);
							
						} catch (Exception e) {
							
						}

						return true;
					}
				});

				if (json.getString("GMSFor").equals("LOGISTIC_TASK")) {
					JSONArray array = json.getJSONObject("GMSObj").getJSONArray(
							"OpenMissions");
					for (int i = 0; i < array.length(); i++) {
						// The item id carries LogisticMissionId, and the title carries the
						// description passed on to the close screen.
						item = menu.add(0,
								array.getJSONObject(i).getInt("LogisticMissionId"),
								0, array.getJSONObject(i).getString(
										"IntervationDescription"));

						item.setOnMenuItemClickListener(new OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								try {
									// Closed by hand before the next screen opens.
									getActivity().closeContextMenu();
									Intent intent = new Intent(context,
											CloseMissionDetailsActivity.class);
									intent.putExtra("LogisticMissionId", Integer
											.toString(item.getItemId()));
									intent.putExtra("IntervationDescription",
											item.getTitle());
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return true;
							}
						});

					}
				}
			}
		} catch (Exception e) {

		}

	}
	
	 /**
	  * Handles the scanner's result: relights the torch if it was on, then asks the server for the
	  * code's type and runs the matching branch. Type 1 opens a visit, 2 reports a scan point, 0
	  * handles a user token, 3 shows equipment details, 4 opens the logistic-task menu, 5 refuses
	  * guests, 6 opens a new-code screen; any other type shows a version message.
	  */
	 @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			Log.i("aaa","onActivityResult");
			// Only the scanner (request code 1) released the torch camera and returns a scan; the
			// safety timer (0) returns nothing.
			if (requestCode != 1) return;

            // If the torch flag is still on, the camera is opened again and the torch relit. An
            // exception from Camera.open is not caught here.
            if(GMSApplication.flashlighton == true){
                GMSApplication.camera = Camera.open();

                Parameters params = GMSApplication.camera.getParameters();
                params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                GMSApplication.camera.setParameters(params);
                GMSApplication.camera.startPreview();


            }

            // Declared final outside the try so the scan-type callback can dismiss it.
            final Dialog dialog1;
			try {
				// getStringExtra gives null when SCAN_RESULT is absent, which skips the flow
				// below. A cancelled scan or a null data clears contents.
				contents = (resultCode == Activity.RESULT_OK && data != null) ? data.getStringExtra("SCAN_RESULT") : null;
				
	        } catch (Exception e) {
	        }
				
				
			if (contents != null) {
				// Kept in MyQR because contents is cleared in several branches while the
				// scan-point flow reads the code later.
				MyQR = contents;
				try {
					Log.i("aaa","contents != null"+contents);
					// Refreshed because the fragment may have been created without a context and
					// resumed in between.
					context = getActivity();
					
					dialog1 = Funcs.showProgress(getResources().getString(R.string.loadingData),context);
					Log.i("aaa","dialog1");
					
					dialog1.show();
                    Log.i("aaa","dialog1.show()");

				GMSUser.getCurrentUser().GetQRScanType (contents,new GMSUserGetQRscanTypeDone() {

				public void getQRscanTypeDone(String res,
						boolean succeded, JSONObject result) {
                        Log.i("aaa", "getQRscanTypeDone");
                    final  GMSUser user=GMSUser.getCurrentUser();
                    try {
                        // "Res" holds the type as text, for example "3" for equipment. A null
                        // result, a missing key or text that isn't an integer makes it 0, which
                        // runs the user-token branch.
                        scanType =  Integer.parseInt( result.getString("Res") );
                        Log.i("aaa","scanType"+scanType);
                    } catch (Exception e1) {
                        scanType =   0;
                        e1.printStackTrace();
                    }

                    dialog1.dismiss();
                    switch (scanType) {
                        // Fetches the visit for the code; a visitor whose OrganizationLink names
                        // another organization and who has not entered yet gets a warning before
                        // the visit screen opens, and every other visit opens directly.
                        case 1: { // Existing visit
                            final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), context);
                            final GMSUser user2 = GMSUser.getCurrentUser();
                            dialog.show();
                            user.GetQRVisitor(contents,new GMSUserGetQRVisitorDone() {
                            

                                @Override
                                public void getQRVisitorDone(String res,boolean succeded, final JSONObject result) {
                                    if (succeded == false) {
                                        Funcs.showAlert2(res,context,null).show();
                                        dialog.dismiss();
                                    } else {
                                        boolean f = result.has("OrganizationLink");
                                        if (f == true) {

                                            try {
                                                // Counts as another site only when the visit's link
                                                // is not empty, not the text "null" and differs from
                                                // the user's link ignoring case; "abc" against "ABC"
                                                // counts as the same organization.
                                                if (!"null".equals(result.getString("OrganizationLink")) &&
                                                        !result.getString("OrganizationLink").isEmpty() &&
                                                        result.getString("OrganizationLink").toUpperCase().compareTo(user2.getString("OrganizationLink").toUpperCase()) != 0 ) {
                                                    if (result.getBoolean("VisitorHaveEntered") == false) {
                                                        try {
                                                            Funcs.showAlert2(getResources().getString(R.string.OtherSite),context,new OnClickListener() {

                                                                @Override
                                                                public void onClick(View v) {
                                                                    SendToVisit(result);
                                                                }

                                                                // Same as the SendToVisit defined below, redeclared
                                                                // inside this listener.
                                                                private void SendToVisit(JSONObject result) {
                                                                    try {

                                                                        // Every key below has to be present; a missing one
                                                                        // throws JSONException before dismiss and
                                                                        // startActivity, and the catch only prints it.
                                                                        Intent intent = new Intent(
                                                                                context,
                                                                                MeetingDetailsActivity.class);
                                                                        intent.putExtra("qrCode", contents);
                                                                        intent.putExtra("AppointmentId", result.getString("AppointmentId"));
                                                                        intent.putExtra( "CanAccessSensativeAria", result.getBoolean("CanAccessSensativeAria"));
                                                                        intent.putExtra("isCarAllowed", result.getBoolean("isCarAllowed"));
                                                                        intent.putExtra("sEndTime", result.getString("sEndTime"));
                                                                        intent.putExtra("MeetingNote",result.getString("MeetingNote"));
                                                                        intent.putExtra("MeetingTitle",result.getString("MeetingTitle"));
                                                                        intent.putExtra("sStartTime", result.getString("sStartTime"));
                                                                        intent.putExtra("VisitorCarPlate",result.getString("VisitorCarPlate"));
                                                                        intent.putExtra("VisitorCellPhone", result.getString("VisitorCellPhone"));
                                                                        intent.putExtra("VisitorIdNum",result.getString("VisitorIdNum"));
                                                                        intent.putExtra("VisitorName",result.getString("VisitorName"));
                                                                        intent.putExtra("HostUserId",result.getString("HostUserId"));
                                                                        intent.putExtra( "ContractorSignDocumentUrl", result.getString("ContractorSignDocumentUrl"));
                                                                        intent.putExtra( "TagNo", result.getString("TagNo"));
                                                                        intent.putExtra( "VisitorHaveSigned", result.getBoolean("VisitorHaveSigned"));
                                                                        intent.putExtra( "VisitorHaveEntered", result.getBoolean("VisitorHaveEntered"));
                                                                        intent.putExtra( "PastVisitorVisitsCount", result.getString("PastVisitorVisitsCount") );
                                                                        intent.putExtra( "HostUserName",  result.getString("HostUserName"));
                                                                        intent.putExtra( "OrganizationName",  result.getString("OrganizationName"));
                                                                        intent.putExtra( "VisitorImageUrl", result.getString("VisitorImageUrl"));
                                                                        intent.putExtra( "AuthorizationType", result.getInt("AuthorizationType"));
                                                                        intent.putExtra( "VisitorDestination", result.getString("VisitorDestination"));


                                                                        dialog.dismiss();
                                                                        startActivity(intent);
                                                                        // Cleared only once the visit screen is launched, so
                                                                        // a failed lookup leaves the code in contents.
                                                                        contents = null;
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }

                                                            }).show();

                                                        } catch (Resources.NotFoundException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    else {
                                                        SendToVisit(result);
                                                    }
                                                }
                                                else {
                                                    SendToVisit(result);
                                                }
                                            } catch (JSONException e) {

                                                e.printStackTrace();
                                            }
                                        }
                                        else {
                                            SendToVisit(result);                               
                                    }
                                }
                                    

                                }

                                // Copies the visit fields from the server answer into extras for
                                // the meeting screen, closes the loading dialog and starts the
                                // screen.
                                private void SendToVisit(JSONObject result) {
                                    try {

                                        Intent intent = new Intent(
                                                context,
                                                MeetingDetailsActivity.class);
                                        intent.putExtra("qrCode", contents);
                                        intent.putExtra("AppointmentId", result.getString("AppointmentId"));
                                        intent.putExtra( "CanAccessSensativeAria", result.getBoolean("CanAccessSensativeAria"));
                                        intent.putExtra("isCarAllowed", result.getBoolean("isCarAllowed"));
                                        intent.putExtra("sEndTime", result.getString("sEndTime"));
                                        intent.putExtra("MeetingNote",result.getString("MeetingNote"));
                                        intent.putExtra("MeetingTitle",result.getString("MeetingTitle"));
                                        intent.putExtra("sStartTime", result.getString("sStartTime"));
                                        intent.putExtra("VisitorCarPlate",result.getString("VisitorCarPlate"));
                                        intent.putExtra("VisitorCellPhone", result.getString("VisitorCellPhone"));
                                        intent.putExtra("VisitorIdNum",result.getString("VisitorIdNum"));
                                        intent.putExtra("VisitorName",result.getString("VisitorName"));
                                        intent.putExtra("HostUserId",result.getString("HostUserId"));
                                        intent.putExtra( "ContractorSignDocumentUrl", result.getString("ContractorSignDocumentUrl"));
                                        intent.putExtra( "TagNo", result.getString("TagNo"));
                                        intent.putExtra( "VisitorHaveSigned", result.getBoolean("VisitorHaveSigned"));
                                        intent.putExtra( "VisitorHaveEntered", result.getBoolean("VisitorHaveEntered"));
                                        intent.putExtra( "PastVisitorVisitsCount", result.getString("PastVisitorVisitsCount") );
                                        intent.putExtra( "HostUserName",  result.getString("HostUserName"));
                                        intent.putExtra( "OrganizationName",  result.getString("OrganizationName"));
                                        intent.putExtra( "VisitorImageUrl", result.getString("VisitorImageUrl"));
                                        intent.putExtra( "AuthorizationType", result.getInt("AuthorizationType"));
                                        intent.putExtra( "VisitorDestination", result.getString("VisitorDestination"));


                                        dialog.dismiss();
                                        startActivity(intent);
                                        contents = null;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            break;
                        }

                        // The scan point is reported only once a location arrives;
                        // singleUpdateReceiver reads the code from MyQR, so contents can stay as
                        // it is here.
                        case 2: { // ScanPoint
                            getActivity().registerReceiver(singleUpdateReceiver,
                                    new IntentFilter(
                                            "com.google.android.location.LOCATION"));
                            // get Update

                            geofetcher = new GeoFetch(context, getActivity());

                            break;
                        }
                        case 0: { // UserScanToken
                            // CheckIfScanUser parses contents, not its argument, so contents is
                            // cleared only after it returns; its callbacks don't read contents.
                            CheckIfScanUser (MyQR);
                            contents = null;
                            break;
                        }
                        case 3: { // EquipmentScan

                            // Builds a text of equipment details and shows it in the equipment
                            // dialog; a failed lookup shows the server's text instead.
                            user.GetManagedEquipmnetDetails(contents,new GMSUserGetQRVisitorDone() {

                                        @Override
                                        public void getQRVisitorDone(
                                                String res,boolean succeded, JSONObject result) {
                                            if (succeded == false) {
                                                Funcs.showAlert2(res, context,null).show();
                                            } else {
                                                String stOut = "";
                                                try {
                                                if(result.getString("HaveValidTest") == "true")
                                                {

                                                }
                                                    // One "label:   value" line per field, with the last
                                                    // test remark on a line of its own, ending with the
                                                    // validity label.
                                                    stOut +=
                                                            getResources().getString(R.string.EquipmentLocation) + ":   " + result.getString("EquipmentLocation") +  "\n" +
                                                                    getResources().getString(R.string.ProviderName) + ":   " + result.getString("SupplierName") +  "\n" +
                                                                    getResources().getString(R.string.EquipmentName) + ":   " + result.getString("EquipmentName") +  "\n" +
                                                                    getResources().getString(R.string.Serial) + ":   " + result.getString("Serial") +  "\n" +
                                                                    getResources().getString(R.string.LastTest) + ":   " + result.getJSONObject("LastTest").getString("TestDate") +  "\n" +
                                                                    getResources().getString(R.string.LastTestRemark) + ":   "+"\n" + result.getJSONObject("LastTest").getString("TestRemark") +  "\n" +
                                                                    getResources().getString(R.string.HaveValidTest) + ":"
                                                    ;

                                                    // The validity mark comes from HaveValidTest
                                                    // compared as the string "true". LastTest must be an
                                                    // object with TestDate and TestRemark, or the catch
                                                    // shows an error instead of the dialog.
                                                    Dialog dialog = Funcs.showAlertEquipment(stOut,result.getString("HaveValidTest").equals("true"),context, null);
                                                    dialog.show();


                                                    // Cleared whether the dialog is shown or the error
                                                    // toast is, so each scan is handled once.
                                                    contents = null;
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                    Toast.makeText(context, getResources().getString(R.string.app_name_toast) + "error", Toast.LENGTH_LONG).show();
                                                    contents = null;
                                                }
                                            }
                                        }
                                    });

                            break;
                        }
                        case 4: { // Logistic Task
                            // Fetches the logistic task for the code and lets onCreateContextMenu
                            // offer the choices.
                            final Dialog dialog4 = Funcs.showProgress(
                                    getResources().getString(
                                            R.string.loadingData),
                                    context);
                            dialog4.show();

                            user.GetQRLogisticTask(
                                    contents,
                                    new GMSUserGetQRLogisticTaskDone() {

                                        @Override
                                        public void getQRLogisticTaskDone(
                                                String res,
                                                boolean succeded,
                                                JSONObject result) {
                                            if (succeded == false) {
                                                dialog4.dismiss();
                                                Funcs.showAlert2("Invalid bar code",context,null).show();
                                            } else {

                                                dialog4.dismiss();

                                                try {
                                                    JSONObject j = new JSONObject();
                                                    // An empty answer means no task exists for this code
                                                    // and gives NEW_TASK, offering only the add item;
                                                    // anything else gives LOGISTIC_TASK with the open
                                                    // missions listed.
                                                    if (result.length() == 0) {
                                                        j.put("GMSFor","NEW_TASK");
                                                        j.put("GMSObj",result);
                                                    } else {
                                                        j.put("GMSFor", "LOGISTIC_TASK");
                                                        j.put("GMSObj", result);
                                                    }
                                                    // The menu is built from the table's tag, so the tag
                                                    // has to be set before the menu opens; opening it
                                                    // calls onCreateContextMenu with the table as the
                                                    // view.
                                                    table.setTag(j);
                                                    registerForContextMenu(table);
                                                    getActivity().openContextMenu(table);

                                                } catch (JSONException e1) {

                                                    e1.printStackTrace();
                                                }

                                            }
                                        }
                                    });

                            break;
                        }

                        case 5: { // Guests

                            Toast.makeText(
                                    context,
                                    getResources().getString(
                                            R.string.app_name_toast)
                                            + getResources().getString(
                                            R.string.cannotenteranceGuests),
                                    Toast.LENGTH_LONG).show();
                            // Guest codes are refused with a message and the code is dropped.
                            contents = null;
                            break;
                        }
                        case 6: { // newQR
                            final Intent intent = new Intent(context,
                                    New_ScanTokenFromBarCode.class);
                            // The raw code goes to the new screen, and contents is cleared since
                            // this fragment has nothing more to do with it.
                            intent.putExtra("qrCode", contents);
                            startActivity(intent);
                            contents = null;
                            break;
                        }
                        default:
                            // A type this code has no branch for leaves contents as it is.
                            Toast.makeText(context, getResources().getString(R.string.app_name_toast) + "you do not have the lastest version", Toast.LENGTH_LONG).show();
                            break;
                    }

                }

			});
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
		
		
			
	 }	

	 /**
	  * Parses contents as "user ; link", dropping the last character of the first part and the
	  * first character of the second. "jdoe ; acme" gives UserName "jdoe" and OrgHostLink "acme".
	  * Only an exact split into two parts goes on; "x;" splits into one part, because split drops
	  * trailing empty strings, and shows the error toast.
	  */
	 protected void CheckIfScanUser (String myQR) {
		 
			if(contents!=null){
				String ezer = ";";
				String[] parts = contents.split(ezer);
				try {
					if (parts.length == 2) {
						ezer = parts[0];
						// An empty first part makes substring(0, -1) throw; the outer catch prints
						// it and nothing is shown.
						ezer=ezer.substring(0, ezer.length()-1);
						String   UserName= ezer;
						ezer = parts[1];
						ezer=ezer.substring(1, ezer.length());
						String 	OrgHostLink = ezer;

						// Users without CanWatchGuardsOnApp get a refusal and no server call is
						// made.
						if(GMSUser.getCurrentUser().getBoolean("CanWatchGuardsOnApp") == false)
						{

							Toast.makeText(context, getResources().getString(R.string.app_name_toast) + getResources().getString(R.string.noPermiision), Toast.LENGTH_LONG).show();
						}

						else{

							final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.sendingData),context);
							// On success the host id and name in NewUserHostId and NewUserHostName
							// are expected to be ready; a positive id opens the enter/exit dialog,
							// and anything else shows the server's text.
							GMSUser.GetTypeUserScan(UserName,OrgHostLink,new GMSUserLoginDone() {
							@Override

									public void loginDone(String res, boolean succeeded) {

										if (succeeded == false) {
											dialog.dismiss();
											Funcs.showAlert2(res,context,null).show();
										} else {
											dialog.dismiss();


											int idUser = Integer.parseInt(NewUserHostId);

											if (succeeded == true) {
												if(idUser > 0){
													final Dialog myDialog = new Dialog(context);
													myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
													// The dialog has three buttons: exit just closes,
													// the esc button (labelled enter) reports an
													// entrance and the close button (labelled exit)
													// reports an exit, both for NewUserHostId.
													myDialog.setContentView(R.layout.my_push_dialog_new);
													myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));//transparent
													myDialog.setCancelable(false);

														TextView x;
														x = (TextView) myDialog
																.findViewById(R.id.msg);

														Button x2;
														x2 = (Button) myDialog.findViewById(R.id.close);
														x2.setText(getResources().getString(R.string.reportexit));
														Button  exit = (Button) myDialog
																.findViewById(R.id.exit);
														exit.setVisibility(android.view.View.VISIBLE);
														exit.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(View v) {
																myDialog.dismiss();

															}
														});
														Button  x3 = (Button) myDialog
																.findViewById(R.id.esc);
														x3.setText(getResources().getString(R.string.reportenter));
														x3.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(View v) {
																Dialog dialog = Funcs.showProgress(getResources().getString(R.string.sendingData),context);

																try {
																	// true marks an entrance; the exit button below
																	// sends false.
																	GMSUser.getCurrentUser().SetStartShift2(NewUserHostId,true,
																			new GMSUserLogoutDone() {

																				@Override
																				public void logoutDone(String res,
																						boolean succeded) {
																					dialog.dismiss();

																					// Both the progress dialog and the question close on
																					// any answer; only a failure keeps the server's text
																					// on screen.
																					myDialog.dismiss();

																					if (succeded == false) {
																						Funcs.showAlert2(res,context,null).show();

																					} else {
																						Toast.makeText(
																								context,
																								getResources()
																										.getString(
																												R.string.app_name_toast)
																										+ getResources()
																												.getString(
																														R.string.enterapprove),
																								Toast.LENGTH_LONG)
																								.show();
																					}

																				}
																			});
																} catch (JSONException e) {
																	e.printStackTrace();
																}
															}
														});
														// Asks the question about the host named in
														// NewUserHostName.
														x.setText(getResources().getString(R.string.reporttitle) +" " +  NewUserHostName +"?");
														x2.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(View v) {
																Dialog dialog = Funcs.showProgress(getResources().getString(R.string.sendingData),context);

																try {
																	// false marks an exit; a success shows the
																	// exit-saved toast.
																	GMSUser.getCurrentUser().SetStartShift2(NewUserHostId,false, 
																			new GMSUserLogoutDone() {

																				@Override
																				public void logoutDone(String res,
																						boolean succeded) {
																					dialog.dismiss();

																					myDialog
																							.dismiss();

																					if (succeded == false) {
																						Funcs.showAlert2(res,context,null).show();

																					} else {
																						Toast.makeText(
																								context,
																								getResources()
																										.getString(
																												R.string.app_name_toast)
																										+ getResources()
																												.getString(
																														R.string.exitSaved),
																								Toast.LENGTH_LONG)
																								.show();
																					}

																				}
																			});

																} catch (JSONException e) {
																	e.printStackTrace();
																}

															}
														});

														myDialog.show();

												}
												else{
													Toast.makeText(
															context,
															getResources()
																	.getString(
																			R.string.app_name_toast)
																	+ res.toString(),
															Toast.LENGTH_LONG)
															.show();
												}

											}


										}
									}

							});
						}
					} else {
						// Any code that doesn't split into exactly two parts ends here.
						Toast.makeText(context, getResources().getString(R.string.app_name_toast) + "error",Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	// change menu name
	private void changeDateEnter() {
		// Relabels the shift row saved by the last tap (the view and title fields) to the end
		// text, and retags it so the next tap runs the endrep branch. It relies on a shift click
		// having set both fields first.
		title.setText(getResources().getString(R.string.endrep));
		view.setTag(getResources().getString(R.string.endrep));

	}
		
}
