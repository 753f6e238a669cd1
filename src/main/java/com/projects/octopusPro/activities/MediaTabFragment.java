/*
 * Builds a menu of action rows from string and icon arrays, hides rows by the organization's
 * module ids, the user's permission level and guard flag, and routes each tap by its row tag to
 * the scanner, a mission start or end flow, or another activity. A scan comes back through
 * onActivityResult, where the server's numeric type picks a visitor, scan-point, equipment,
 * logistic, token or user handler. Two one-shot broadcast receivers wait for a location after a
 * GeoFetch is created: one reports a scan point, the other starts or ends a shift or a custom
 * mission. State passes through this fragment's fields and static fields of MainActivity,
 * GMSApplication and SystemTabFragment.
 */
package com.projects.octopusPro.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.Incident;
import com.projects.octopusPro.base.SA;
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
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaTabFragment extends Fragment {
	
	
	/**
	 * Last scanned code, kept after contents is cleared; singleUpdateReceiver reports this value
	 * because its location arrives after the scan switch has already finished.
	 */
	public static String MyQR;
	/**
	 * Code currently being handled; each handler that consumes it sets it to null, and
	 * SendToVisit, the token intent and CheckIfScanUser read the field at the moment they run.
	 */
	String contents;
	/**
	 * Remark sent by ReportScanPoint; it is static and read when the remark dialog's button is
	 * pressed, not when that dialog is built.
	 */
	public static String ReportRemmark;
	TableLayout table;
	Context context;
	View rootView;
	TextView title;
	/**
	 * Row titles also serve as row tags and as the keys NextClicked compares against, so a title's
	 * index fixes both its visibility rule in CreateTable and its action.
	 */
	String[] ItemsTitles ;
	TypedArray ItemsIcons ;
	
	/**
	 * Numeric type the server returns for the scanned code; 0 also stands in when the reply cannot
	 * be parsed, which sends the code to CheckIfScanUser.
	 */
	int scanType;
	
	/**
	 * dialog holds the progress dialog opened by the mission flow, which singleUpdateReceiver1's
	 * server callbacks later dismiss, so it must be set before that receiver runs.
	 */
	Dialog dialog ,d ;
	FrameLayout emergencyCallButtom;
	
	/**
	 * Feature flags set in onCreateView from the organization's module ids; each one unlocks a
	 * menu row in CreateTable, and all start false.
	 */
	boolean message = false , audioMessage = false  , phonebook = false
			, sadap = false , events = false , bakaraumdida = false 
			, bitzuadochut = false , reportBegin = false ;
	
	/**
	 * Site used to start a shift; stays "0" until a stored last site, the end-shift path or a list
	 * choice replaces it. A value of "0" hides the last-site row.
	 */
	String SiteId = "0";
	/**
	 * Description of the site whose EdificationId equals SiteId; keeps its previous value when no
	 * entry in the reply matches.
	 */
	String NameSite = "";
	
	/**
	 * Location fetcher created right after a receiver is registered; the receivers close it and
	 * set it to null, and onDestroy closes any still open.
	 */
	private GeoFetch geofetcher;
	/**
	 * Chooses the shift path over the mission path in singleUpdateReceiver1; that receiver resets
	 * it to false after starting the shift request.
	 */
	boolean shiftClicked = false;
	/**
	 * Scan-point name, parts[0] of the GetScanPoint reply, shown in the remark dialog's title.
	 */
	String name = "";

	/**
	 * The no-argument constructor lets the framework re-create the fragment; context is then
	 * filled in by onResume.
	 */
	public MediaTabFragment(){}

	public MediaTabFragment(Context context){
		
		this.context = context;
	}
	
	@Override
	public void onResume() {
		// Refreshing context here covers the no-argument constructor, where context would
		// otherwise still be null when a row is tapped.
		context = getActivity();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Either receiver may never have been registered, or may already have unregistered itself;
		// unregisterReceiver throws for an unknown receiver, so each call has its own try.
		try {
			getActivity().unregisterReceiver(singleUpdateReceiver);
		} catch (Exception e) {
		}
		try {
			getActivity().unregisterReceiver(singleUpdateReceiver1);
		} catch (Exception e) {
		}
		if (geofetcher != null) {
			geofetcher.Close();
			geofetcher = null;
		}
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.activity_media, container, false);
		
		table = (TableLayout)rootView.findViewById(R.id.tb_media);

		// Titles and icons are looked up by the same index, so both resource arrays must list
		// items in the same order.
		ItemsTitles = getResources().getStringArray(R.array.media_tab_item2);
		ItemsIcons = getResources().obtainTypedArray(R.array.media_tab_item_icons);
		
		
		try {
			
			
			// OrgModules is a JSON array string, and each entry's ModuleId sets at most one flag.
			// Example: entries with ModuleId 4 and 10 set message and reportBegin only. On a
			// JSONException the loop stops, flags already set stay true, the rest stay false, and
			// the table is still built.
			JSONArray array = new JSONArray( GMSUser.getCurrentUser().getString("OrgModules")) ;
			
			for(int i = 0 ; i < array.length() ; i++){
				
				if(array.getJSONObject(i).getInt("ModuleId") == 4)
				{
					message = true;
				}
				
				if(array.getJSONObject(i).getInt("ModuleId") == 13)
				{
					sadap = true;
				}
				
				if(array.getJSONObject(i).getInt("ModuleId") == 12)
				{
					events = true;
				}
				
				if(array.getJSONObject(i).getInt("ModuleId") == 20)
				{
					bakaraumdida = true;
				}
				
				if(array.getJSONObject(i).getInt("ModuleId") == 27)
				{
					phonebook = true;
				}
				if(array.getJSONObject(i).getInt("ModuleId") == 18)
				{
					bitzuadochut = true;
				}
				if(array.getJSONObject(i).getInt("ModuleId") == 10)
				{
					reportBegin = true;
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// CreateTable reads drawables from ItemsIcons, so recycle must follow it; a recycled
		// TypedArray must not be read again.
		CreateTable();
		ItemsIcons.recycle();
		return rootView;
	}
	
	/**
	 * Adds one inflated row per title that passes the visibility checks, in title index order.
	 * Index 0 is never shown. Index 1 needs events and a PermissionLevel of 0 or at least 2; 2
	 * needs reportBegin; 3 bitzuadochut; 4 bakaraumdida; 5 needs message and PermissionLevel at
	 * least 2; 6 needs phonebook and PermissionLevel 0 or at least 2. Example: PermissionLevel 1
	 * hides rows 1, 5 and 6, while PermissionLevel 0 hides only row 5 of these.
	 */
	private void CreateTable()
	{
		for(int i = 0 ; i < ItemsTitles.length ; i++){

			if(i == 0 ||  (i ==1 &&  events==false) || (i == 1 && MainActivity.PermissionLevel < 2 && MainActivity.PermissionLevel != 0)  || 
					(i ==2 && reportBegin == false) || (i ==3 && bitzuadochut == false) ||
					(i ==4 && bakaraumdida == false)|| 
						(MainActivity.PermissionLevel < 2 && i==5 ) || (i==5 && message == false)||(i==6 && MainActivity.PermissionLevel < 2 && MainActivity.PermissionLevel != 0)
							|| (i==6 && phonebook == false))
			{
				continue;
			}
			
			
			
			// IsGuard is read only for rows that passed the first check. Because && binds tighter
			// than ||, row 7 needs events and either PermissionLevel at least 3 or IsGuard true;
			// row 8 needs sadap. Indexes from 9 on pass both checks.
			boolean IsGuard = GMSUser.getCurrentUser().getBoolean("IsGuard");
			
			if(i == 7 && MainActivity.PermissionLevel < 3&& IsGuard==false 
					||(i == 7 && events ==false ) || (i == 8 && sadap == false))
			{
				continue;
			}
			
			
			
			TableRow tr = new TableRow(rootView.getContext());
			
			
			TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			
			tr.setLayoutParams(params);
			tr.setGravity(Gravity.CENTER_HORIZONTAL);
			tr.setPadding(0,2,0,2);
			
			// Inflating with attachToRoot true returns the root passed in, so tr1 is tr itself,
			// now holding the menu item layout.
			TableRow tr1 = (TableRow)getActivity().getLayoutInflater().inflate(R.layout.layout_menu_item, tr, true);
			
			ImageView icon = (ImageView)tr1.findViewById(R.id.icon_menu);
			
			
			
			icon.setImageDrawable(ItemsIcons.getDrawable(i));
			
			
			TextView title = (TextView)tr1.findViewById(R.id.title_menu_item);
			title.setText(ItemsTitles[i]);
			
			ImageView view = (ImageView) tr1.findViewById(R.id.next_menu_item);
			
			// NextClicked matches the tag, not the visible text, so a row keeps its action when
			// its label changes.
			tr1.setTag(ItemsTitles[i]);
			tr1.setOnClickListener(NextClicked);

			table.addView(tr1);
			
			// With a mission open, row 2 shows the end-task text but keeps its original tag, so a
			// tap still reaches the mission branch.
			if(i == 2){
				
				if(MainActivity.openMission){
					title.setText(getResources().getString(R.string.endtask));
					tr1.setTag(ItemsTitles[i]);
				}else{
					title.setText(ItemsTitles[i]);
					tr1.setTag(ItemsTitles[i]);
				}
				
				
			}
			
		}
		
	}
	
	/**
	 * Dispatches by comparing the tapped row's tag with ItemsTitles in the order 0, 2, 3, 4, 5, 6,
	 * 7, 1, 8; if two titles were equal, the earlier check would take every tap.
	 */
	View.OnClickListener NextClicked = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			String tag =v.getTag().toString();
			
			
			if(v.getTag().equals(ItemsTitles[0])){
				try {
					Log.i("aaa","open camera");
					// The shared camera may be held open for the torch; it is released before the
					// scanner starts, since only one client can open the camera at a time, and
					// onActivityResult reopens it when flashlighton is set.
					if(GMSApplication.camera != null){

						Camera.Parameters p = GMSApplication.camera.getParameters();
						p.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
						GMSApplication.camera.setParameters(p);
						GMSApplication.camera.stopPreview();
						GMSApplication.camera.release();
						
					}

					Intent intent = new Intent(context, ZBarScannerActivity.class);
					if(GMSApplication.flashlighton){
						intent.putExtra("flashlightOn", true);
					}else{
						intent.putExtra("flashlightOn", false);
					}
					// Request code 1 is not examined in onActivityResult, which treats any result
					// delivered to this fragment as a scan.
					intent.putExtra("SCAN_MODES", new int[]{64});
					startActivityForResult(intent, 1);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			 
			else if(v.getTag().equals(ItemsTitles[2])){
				try {
					
					// This assigns the title field, pointing it at the tapped row's label so the
					// dialog callbacks can relabel it; s2 keeps the original title for when the
					// mission is closed.
					title = (TextView) v.findViewById(R.id.title_menu_item);
					String s2 = v.getTag().toString();
					
					if(MainActivity.openMission){
						
						Dialog dClose = Funcs.getInputDialog(getActivity().getString(R.string.closemission), context, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// The progress dialog goes into the field because
								// singleUpdateReceiver1's server callbacks dismiss it. With
								// openMission true, that receiver takes the end-mission path and
								// sends MainActivity.missionRemmark.
								dialog = Funcs.showProgress(getResources().getString(R.string.sendingData), context);
								
								getActivity().registerReceiver(singleUpdateReceiver1, new IntentFilter("com.google.android.location.LOCATION"));
								
								geofetcher = new GeoFetch(context, getActivity());
								title.setText(s2);
								
							}
						});
						dClose.show();
						
					}else{
						// The mission list dialog gives each choice its mission JSONObject as the
						// view tag; storing it in openMissionDetails lets singleUpdateReceiver1
						// read CustomAssignmentId once the location arrives, while openMission is
						// still false.
						Dialog d = Funcs.ShowAlertForMissions(getActivity() ,context, MainActivity.missions , new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								MainActivity.openMissionDetails = (JSONObject) v.getTag();

								title.setText(getResources().getString(R.string.endtask));
								
								dialog = Funcs.showProgress(getResources().getString(R.string.sendingData), context);
								
								getActivity().registerReceiver(singleUpdateReceiver1, new IntentFilter("com.google.android.location.LOCATION"));
								
								geofetcher = new GeoFetch(context, getActivity());
								
							}
						});
						
						d.show();
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			else if(v.getTag().equals(ItemsTitles[3])){
				try {
					
					Intent intent = new Intent(context , NewQueryActivity.class);
					
					startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if(v.getTag().equals(ItemsTitles[4])){
				try {
					
					Intent intent = new Intent(context , Measure.class);
					startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}else if(v.getTag().equals(ItemsTitles[5])){
				
				
					Intent intent = new Intent(context , MsgActivity.class);
					intent.putExtra("checkIncident", false);
					startActivity(intent);
				
				
			}
			else if(v.getTag().equals(ItemsTitles[6])){
				
				Intent intent = new Intent(context , PhoneBookActivity.class);
				startActivity(intent);
				
			}
			else if(v.getTag().equals(ItemsTitles[7])){
				
				// This local dialog shadows the field; it is dismissed in the callback before the
				// incident list is parsed.
				final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), context);
				SA.GetIncidentList(new GMSUserGetMessageDetailsDone() {
					
					@Override
					public void getMessageDetailsDone(String res, boolean succeded,JSONObject result) {

						dialog.dismiss();
						
						// IncidentList is reset first, so if parsing throws the activity still
						// opens with an empty list rather than the previous one.
						IncidentActivity.IncidentList = new ArrayList<Incident>();
						try {
							IncidentActivity.IncidentList = Incident.IncidentList(result);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						try {

							Intent intent = new Intent(context, IncidentActivity.class);
							startActivity(intent);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				});
				
			}
			else if(v.getTag().equals(ItemsTitles[1])){
				
				try {
					
					Dialog dialog = Funcs.getInputDialog(getResources().getString(R.string.carheader), context, getResources().getString(R.string.approve), getResources().getString(R.string.btnBack), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
						
						
					} , new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							
						}
					});
					
					dialog.show();
					
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
			else if(v.getTag().equals(ItemsTitles[8])){

				
				Intent intent = new Intent(context , SopActivity.class);
				startActivity(intent);
				
			}
			
		}
		
	};
	
	  /**
	   * Runs on return from the scanner: restores the torch if it was on, takes SCAN_RESULT, asks
	   * the server what kind of code it is, and branches on the integer in the reply's Res field.
	   * Nothing further happens when no code came back.
	   */
	  @Override
	    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        Log.i("aaa", "onActivityResult");
  		  
	        if(GMSApplication.flashlighton){
				 
				 // Camera.open claims the camera again after the scanner is done, restoring the
				 // torch state that the row 0 handler turned off.
				 GMSApplication.camera=Camera.open();
				 Camera.Parameters p = GMSApplication.camera.getParameters();
				 p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				 GMSApplication.camera.setParameters(p);
				 GMSApplication.camera.startPreview();
			 } 
	        
	        // A cancelled scan can deliver null data. The exception is swallowed and contents
	        // is cleared, and each handler below also sets it to null once the code is
	        // consumed.
	        try {
	        	contents = data.getStringExtra("SCAN_RESULT");
			} catch (Exception e2) {
				contents = null;
				
			}
	        
	        
	        if (contents != null) {
	        	// MyQR keeps the code for the scan-point receiver, which runs after contents may
	        	// have been cleared.
	        	MyQR = contents;
				try {
					Log.i("aaa", "contents != null"+contents);
					// context is refreshed from the host activity before the progress dialog and
					// every later dialog are built on it.
					context = getActivity();
					
					
					final Dialog dialog1 = Funcs.showProgress(getResources().getString(R.string.loadingData), context);
					Log.i("aaa", "dialog1");
					dialog1.show();
					Log.i("aaa", "dialog1.show()");
					
					
					GMSUser.getCurrentUser().GetQRScanType(contents, new GMSUserGetQRscanTypeDone() {
						
						@Override
						public void getQRscanTypeDone(String res, boolean succeded, JSONObject result) {

							Log.i("aaa", "getQRscanTypeDone");
							
							final GMSUser user = GMSUser.getCurrentUser();
							
							try {
								 // Res arrives as a string. Example: "3" gives scanType 3, the
								 // equipment branch. A missing field or non-numeric text falls
								 // back to 0 and routes the code to CheckIfScanUser.
								 scanType = Integer.parseInt(result.getString("Res"));
								 Log.i("aaa", "scanType"+scanType);
							} catch (Exception e1) {
								scanType = 0;
								e1.printStackTrace();
							}
								
							dialog1.dismiss();
							
							switch(scanType){
							// contents is cleared only after the call returns, because
							// CheckIfScanUser parses the field rather than its argument.
							case 0:CheckIfScanUser(MyQR);contents=null;break;
							case 1: 
								
								
								// Visitor branch: user1 supplies the current user's
								// OrganizationLink to compare with the visitor's.
								final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), context);

								
								final GMSUser user1 = GMSUser.getCurrentUser();
								
								dialog.show();
								

								user.GetQRVisitor(contents, new GMSUserGetQRVisitorDone() {
									
									@Override
									public void getQRVisitorDone(String res, boolean succeded, JSONObject result) {
										
											if(!succeded){
												
												Funcs.showAlert2(res, context, null).show();
												dialog.dismiss();
											}else{ 
												
												if(result.has("OrganizationLink")){
													try {
														// The other-site warning appears only when the
														// visitor's OrganizationLink is present, not empty,
														// differs from the user's ignoring letter case, and
														// the visitor has not entered; in every other case
														// the visit opens at once. Example: "abc" and "ABC"
														// are equal after toUpperCase, so no warning is
														// shown.
														if(result.getString("OrganizationLink") != "null" 
																&& !result.getString("OrganizationLink").isEmpty()
																&& result.getString("OrganizationLink").toUpperCase().compareTo( user1.getString("OrganizationLink").toUpperCase() ) != 0
																&& result.getBoolean("VisitorHaveEntered")==false){
															try {
																Funcs.showAlert2(getResources().getString(R.string.OtherSite), context, new View.OnClickListener() {
																	
																	@Override
																	public void onClick(View v) {
																		SendToVisit(result);
																	}
																	
																	// Copy of the outer SendToVisit, kept local to the
																	// alert listener so its onClick can call it after
																	// the warning is accepted.
																	private void SendToVisit( JSONObject result){
																		try {
																			
																			// Every key read below must exist: getString,
																			// getBoolean and getInt throw JSONException on a
																			// missing key, the catch prints it, and then neither
																			// dismiss nor startActivity runs.
																			Intent intent = new Intent(context, MeetingDetailsActivity.class);
															
																				intent.putExtra("qrCode", contents);
																				intent.putExtra("AppointmentId", result.getString("AppointmentId"));
																				intent.putExtra("CanAccessSensativeAria", result.getBoolean("CanAccessSensativeAria"));
																				intent.putExtra("isCarAllowed", result.getBoolean("isCarAllowed"));
																				intent.putExtra("sEndTime", result.getString("sEndTime"));
																				intent.putExtra("MeetingNote", result.getString("MeetingNote"));
																				intent.putExtra("MeetingTitle", result.getString("MeetingTitle"));
																				intent.putExtra("sStartTime", result.getString("sStartTime"));
																				intent.putExtra("VisitorCarPlate", result.getString("VisitorCarPlate"));
																				intent.putExtra("VisitorCellPhone", result.getString("VisitorCellPhone"));
																				intent.putExtra("VisitorIdNum", result.getString("VisitorIdNum"));
																				intent.putExtra("VisitorName", result.getString("VisitorName"));
																				intent.putExtra("HostUserId", result.getString("HostUserId"));
																				intent.putExtra("ContractorSignDocumentUrl", result.getString("ContractorSignDocumentUrl"));
																				intent.putExtra("TagNo", result.getString("TagNo"));
																				intent.putExtra("VisitorHaveSigned", result.getBoolean("VisitorHaveSigned"));
																				intent.putExtra("VisitorHaveEntered", result.getBoolean("VisitorHaveEntered"));
																				intent.putExtra("PastVisitorVisitsCount", result.getString("PastVisitorVisitsCount"));
																				intent.putExtra("HostUserName", result.getString("HostUserName"));
																				intent.putExtra("OrganizationName", result.getString("OrganizationName"));
																				intent.putExtra("VisitorImageUrl", result.getString("VisitorImageUrl"));
																				intent.putExtra("AuthorizationType", result.getInt("AuthorizationType"));
																				intent.putExtra("VisitorDestination", result.getString("VisitorDestination"));
															
																			dialog.dismiss();
																			startActivity(intent);
															
																			contents=null;
																		}catch(Exception e){
															
																			e.printStackTrace();
																		}
																	}
																	
																	
																}).show();
															} catch (Resources.NotFoundException e) {
																e.printStackTrace();
															}
															
														}else{
															
															SendToVisit(result);
															
														}
													} catch (JSONException e) {											
														e.printStackTrace();
													}
													
												}else {
													
													SendToVisit(result);
														
												
												}
												
											}
										
										
									}
									
									
									
									// Forwards the visitor reply to MeetingDetailsActivity as
									// extras together with the scanned code, then clears contents;
									// the same missing-key rule as the inner copy applies.
									private void SendToVisit( JSONObject result){
										try {
											
											Intent intent = new Intent(context, MeetingDetailsActivity.class);
				
												// contents is read when this runs, so it must still
												// hold the scanned code; it is cleared only after
												// the activity starts.
												intent.putExtra("qrCode", contents);
												intent.putExtra("AppointmentId", result.getString("AppointmentId"));
												intent.putExtra("CanAccessSensativeAria", result.getBoolean("CanAccessSensativeAria"));
												intent.putExtra("isCarAllowed", result.getBoolean("isCarAllowed"));
												intent.putExtra("sEndTime", result.getString("sEndTime"));
												intent.putExtra("MeetingNote", result.getString("MeetingNote"));
												intent.putExtra("MeetingTitle", result.getString("MeetingTitle"));
												intent.putExtra("sStartTime", result.getString("sStartTime"));
												intent.putExtra("VisitorCarPlate", result.getString("VisitorCarPlate"));
												intent.putExtra("VisitorCellPhone", result.getString("VisitorCellPhone"));
												intent.putExtra("VisitorIdNum", result.getString("VisitorIdNum"));
												intent.putExtra("VisitorName", result.getString("VisitorName"));
												intent.putExtra("HostUserId", result.getString("HostUserId"));
												intent.putExtra("ContractorSignDocumentUrl", result.getString("ContractorSignDocumentUrl"));
												intent.putExtra("TagNo", result.getString("TagNo"));
												intent.putExtra("VisitorHaveSigned", result.getBoolean("VisitorHaveSigned"));
												intent.putExtra("VisitorHaveEntered", result.getBoolean("VisitorHaveEntered"));
												intent.putExtra("PastVisitorVisitsCount", result.getString("PastVisitorVisitsCount"));
												intent.putExtra("HostUserName", result.getString("HostUserName"));
												intent.putExtra("OrganizationName", result.getString("OrganizationName"));
												intent.putExtra("VisitorImageUrl", result.getString("VisitorImageUrl"));
												intent.putExtra("AuthorizationType", result.getInt("AuthorizationType"));
												intent.putExtra("VisitorDestination", result.getString("VisitorDestination"));
				
											dialog.dismiss();
											startActivity(intent);
				
											contents=null;
										}catch(Exception e){
				
											e.printStackTrace();
										}
									}
									
									
								});
								break;
							case 2: 
								
								// Scan-point branch: the receiver is registered before geofetcher
								// is created, and it reports MyQR with the received location;
								// contents is cleared there once a location arrives.
								getActivity().registerReceiver(singleUpdateReceiver, new IntentFilter("com.google.android.location.LOCATION"));
								
								geofetcher = new GeoFetch(context, getActivity());
								
								break;
							case 3: 
								
								// Equipment branch: shows location, supplier, name, serial and the
								// last test's date and remark from the nested LastTest object. The
								// valid flag passed to the alert is true only when HaveValidTest
								// reads exactly "true". A missing key ends in an error toast;
								// contents is cleared on both paths.
								user.GetManagedEquipmnetDetails(contents, new GMSUserGetQRVisitorDone() {
									
									@Override
									public void getQRVisitorDone(String res, boolean succeded, JSONObject result) {
										
										if(!succeded){
											Funcs.showAlert2(res, context, null).show();
										}
										else{
											try {
												if(result.getString("HaveValidTest")=="true"){
												}
												String stOut= getResources().getString(R.string.EquipmentLocation)+":"+"   "+result.getString("EquipmentLocation")+"\n"+
														getResources().getString(R.string.ProviderName)+":"+"   "+result.getString("SupplierName")+"\n"+
														getResources().getString(R.string.EquipmentName)+":"+"   "+result.getString("EquipmentName")+"\n"+
														getResources().getString(R.string.Serial)+":"+"   "+result.getString("Serial")+"\n"+
														getResources().getString(R.string.LastTest)+":"+"   "+result.getJSONObject("LastTest").getString("TestDate")+"\n"+		
														getResources().getString(R.string.LastTestRemark)+":"+"   "+"\n"+
														result.getJSONObject("LastTest").getString("TestRemark")+"\n"+		
														getResources().getString(R.string.HaveValidTest)+":";
														Funcs.showAlertEquipment(stOut,result.getString("HaveValidTest").equals("true"), context, null).show();
														contents=null;
												
											} catch (Exception e) {
												e.printStackTrace();
												Toast.makeText(context, context.getResources().getString(R.string.app_name_toast)+"error", Toast.LENGTH_LONG).show();
												contents=null;
												
											}									
										}								
									}
								});
								break;
							case 4: 
								final Dialog dialog4 = Funcs.showProgress(getResources().getString(R.string.loadingData), context);
								dialog4.show();
								
								user.GetQRLogisticTask(contents, new GMSUserGetQRLogisticTaskDone() {
									
									@Override
									public void getQRLogisticTaskDone(String res, boolean succeded, JSONObject result) {
										
										if (succeded == false) {
											dialog4.dismiss();
											Funcs.showAlert2("Invalid bar code", context, null).show();
										} else {
											
											dialog4.dismiss();
										
											JSONObject j;
											
												try {
													j = new JSONObject();
													// An empty reply object means no task exists, so it
													// is wrapped as NEW_TASK; any other reply becomes
													// LOGISTIC_TASK. Example: {} gives GMSFor NEW_TASK
													// with that empty object as GMSObj.
													if(result.length()==0){
														j.put("GMSFor", "NEW_TASK");
														j.put("GMSObj", result);
													}else{
														j.put("GMSFor", "LOGISTIC_TASK");
														j.put("GMSObj", result);
													}
													
													// The wrapper rides on table's tag so the context
													// menu opened on table can tell which kind of task
													// it is; registerForContextMenu must come before
													// openContextMenu, or the view has no context menu
													// to open.
													table.setTag(j);
													
													registerForContextMenu(table);
													
													getActivity().openContextMenu(table);
													
												} catch (JSONException e) {
													e.printStackTrace();
												}
											
										
										}
									}
								});
								
								
								break;
							// Type 5 is refused with a toast and the code is dropped.
							case 5: 
								Toast.makeText(context, getResources().getString(R.string.app_name_toast)+getResources().getString(R.string.cannotenteranceGuests), Toast.LENGTH_LONG).show();
								contents=null;
								break;
							case 6: 
								// Token branch hands the raw code to New_ScanTokenFromBarCode as
								// qrCode.
								Intent intent = new Intent(context , New_ScanTokenFromBarCode.class);
								
								intent.putExtra("qrCode", contents);
								
								startActivity(intent);
								contents=null;
								break;
							// Unknown types leave contents set and only show a toast.
							default:Toast.makeText(context, context.getResources().getString(R.string.app_name_toast)+"you do not have the lastest version", Toast.LENGTH_LONG).show();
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
	   * One-shot handler for scan-point reports: it unregisters itself first, then reads the
	   * Location stored under an extra key equal to the broadcast's action name.
	   */
	  protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {

		  @Override
		  public void onReceive(Context tContext, Intent intent) {
		 
		    // Stop listening once we have fix:
		    try {
				getActivity().unregisterReceiver(singleUpdateReceiver);
			} catch (Exception e1) {
				
			}
		 
		    // Get the current location from the intent:
		   final String key = "com.google.android.location.LOCATION";

		   final Location location =
		      (Location)intent.getExtras().get(key);
		 
		    // With no location nothing is reported and geofetcher stays open until onDestroy
		    // closes it.
		    if (location != null) {
		       final GMSUser user = GMSUser.getCurrentUser();
		    	

			    final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.sendingData), context);

		    	try {
		    		// GetScanPoint's reply text has the form name;remark. Example: "Gate;Check
		    		// lock" gives name Gate and shows the remark Check lock before the remark
		    		// dialog; "Gate" alone leaves remark "*", so the remark dialog opens directly.
		    		// Parts after the second are ignored.
		    		GMSUser.getCurrentUser().GetScanPoint(MyQR, new GMSUserGetQRscanTypeDone() {
						
						@Override
						public void getQRscanTypeDone(String res, boolean succeded, JSONObject result) {

							Log.i("aaa", "GetScanPoint");
							 String remark = "*";
							if(!succeded){
								dialog.dismiss();
								Funcs.showAlert2(res, context, null).show();
							}
							else{
								
								String ezer = ";";
					    		String[] parts = res.split(ezer);
					    		if(parts.length >1)
					    			remark= parts[1];
					    		name = parts[0];
								if(!"*".equals(remark)){
						    		
									Funcs.showAlert2(remark, context, new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
											Dialog dialog1 = Funcs.getInputDialog1(getResources().getString(R.string.remark_for_scan_token) +" : " + name, context, new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													// ReportScanPoint sends MyQR, the location captured
													// from the broadcast and the static ReportRemmark;
													// the outer progress dialog is dismissed when this
													// report completes.
													user.ReportScanPoint(MyQR,location, ReportRemmark, new GMSUserPushDone() {
														
														@Override
														public void pushDone(String res, boolean succeded) {
															dialog.dismiss();
															if (!succeded) {
																Funcs.showAlert2(res, context, null).show();
															}
															
														}
													});
												}
											});
											
											dialog1.show();
											
										}
									}).show();
								}else {
									Dialog dialog1 = Funcs.getInputDialog1(getResources().getString(R.string.remark_for_scan_token) +" : " + name, context, new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											user.ReportScanPoint(MyQR,location, ReportRemmark, new GMSUserPushDone() {
												
												@Override
												public void pushDone(String res, boolean succeded) {
													dialog.dismiss();
													if (!succeded) {
														Funcs.showAlert2(res, context, null).show();
													}
													
												}
											});
										}
									});
									
									dialog1.show();
								}
							}
							
						}
					});
				} catch (Exception e) {
					dialog.dismiss();
					e.printStackTrace();
				}
		    	
		     
		    	// geofetcher is closed as soon as the request is started, without waiting for the
		    	// reply; the callbacks use only the captured location.
		    	geofetcher.Close();
		    	geofetcher = null;
		      contents = null;
		    }
		  }
		};
		
		/**
		 * One-shot handler for shift and mission changes; shiftClicked picks the shift path, then
		 * bUserInShift or openMission picks start or end.
		 */
		protected BroadcastReceiver singleUpdateReceiver1 = new BroadcastReceiver() {

			  @Override
			  public void onReceive(final Context tcontext, Intent intent) {
			 
			    // Stop listening once we have fix:
			    try {
					getActivity().unregisterReceiver(singleUpdateReceiver1);
				} catch (Exception e1) {
					
				}
			 
			    // Get the current location from the intent:
			   final String key = "com.google.android.location.LOCATION";

			   final Location location =
			      (Location)intent.getExtras().get(key);
			 
			    if (location != null) {
			    	
			    	if(shiftClicked){
			    		
			    		if(MainActivity.bUserInShift){
			    			
						    // LastSiteId defaults to an empty string here, while the start-shift
						    // path uses "0" as its default.
						    SecurePreferences languagePref = new SecurePreferences(context);
			    		    SiteId = languagePref.getString("LastSiteId", "");
			    		    
			    			GMSUser.getCurrentUser().SetEndShift(location,SiteId , new GMSUserLogoutDone() {
							
							@Override
							public void logoutDone(String res, boolean succeded) {
								// dialog is the field, so this path needs it set before the
								// location arrives.
								dialog.dismiss();
								if (!succeded) {
									Funcs.showAlert2(res, context, null).show();
								} else {
									MainActivity.bUserInShift = false;
									Funcs.showAlert2(getResources().getString(R.string.MsgSent), context, new View.OnClickListener() {										
										
										@Override
										public void onClick(View v) {
											
											// The report text is the localized exit label followed
											// by the current date and time, stored as lastReport
											// only when the alert's button is pressed.
											String mydate = DateFormat.getDateTimeInstance().format(new Date());

											String st = getResources().getString(R.string.reptExit)+mydate ;
											GMSUser.getCurrentUser().setString("lastReport", st);
										}
									}).show();
								}
								
							}
						});
			    			
			    			
			    		}else{
			    			
				    			final GMSUser user = GMSUser.getCurrentUser();
					    		user.GetOrganizationEdifications(new GMSUserGetMessagesDone() {
							
									@Override
									public void getMessagesDone(String res, boolean succeded, final JSONArray json) {
										if (!succeded) {
											Funcs.showAlert2(res, context, null).show();
										} else {
											try {
													
												
												// last site
												SecurePreferences languagePref = new SecurePreferences(context);
							
												
												// A stored LastSiteId other than "0" replaces
												// SiteId, and NameSite becomes the Description of
												// the matching entry. Example: stored "17" and an
												// entry with EdificationId "17" label the last-site
												// row with that entry's text; with no match NameSite
												// keeps its earlier value.
												String sitenum = languagePref.getString("LastSiteId", "0");
												if(!"0".equals(sitenum))
												{
													SiteId = sitenum;
												}
												
												if(json!=null){
													for(int y = 0 ; y < json.length() ; y++){
														if(json.getJSONObject(y).getString("EdificationId").equals(SiteId)){
															NameSite = json.getJSONObject(y).getString("Description"); 
														}
														
														
													} 
												}
											
												
												// The chooser dialog is not cancelable, so it closes
												// only through one of its rows or the close control,
												// which also dismisses the progress dialog.
												final Dialog myDialog = new Dialog(context);
												myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
												myDialog.setContentView(R.layout.layout_emergancymessage);
												myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
												myDialog.setCancelable(false);
												
												
												TextView header = (TextView) myDialog.findViewById(R.id.emergencyheader);
					
												header.setText(MediaTabFragment.this.getString(R.string.SelectReportFacility));
												
												TableLayout table = (TableLayout)myDialog.findViewById(R.id.tb_emergency);
												
									    		TextView x2 = (TextView) myDialog.findViewById(R.id.close_emergency);
												
									    		
									    		try {
									    			// The choose-other row appears only when at least
									    			// one site came back, and it opens OpenSiteList with
									    			// the same location and list.
									    			if(json!=null && json.length()>0){
									    			
														TableRow tr = new TableRow(context);
														TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
														tr.setLayoutParams(params);
														tr.setGravity(Gravity.CENTER_HORIZONTAL);
														
														TableRow tr1 = (TableRow)getActivity().getLayoutInflater().inflate(R.layout.emergency_item, tr, true);
														
														TextView title = (TextView)tr1.findViewById(R.id.emergency_text);
														title.setText(MediaTabFragment.this.getString(R.string.ChooseOtherFacility));
										
														tr1.setOnClickListener(new View.OnClickListener() {
															
															@Override
															public void onClick(View v) {
																								
															myDialog.dismiss();
															
															Location location1 =location;
															GMSUser user1 = user;
															JSONArray json1 = json;
															
															OpenSiteList(location1, user1, json1);															
																
																
															}
															
														});
														
														table.addView(tr1);
									    			}
														
														
														// The last-site row appears only when SiteId is not
														// "0", an empty SiteId left by the end-shift path
														// included, and starts the shift there without
														// showing the list.
														if(!"0".equals(SiteId)){
														  TableRow tr = new TableRow(context);
														  TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
														  tr.setLayoutParams(params);
														  tr.setGravity(Gravity.CENTER_HORIZONTAL);
														
														  TableRow tr1 = (TableRow)getActivity().getLayoutInflater().inflate(R.layout.emergency_item, tr, true);
														
														TextView title = (TextView)tr1.findViewById(R.id.emergency_text);
														title.setText(NameSite);
										
														tr1.setOnClickListener(new View.OnClickListener() {
															
															@Override
															public void onClick(View v) {
																
																myDialog.dismiss();
																
																GMSUser.getCurrentUser().SetStartShift(location,SiteId , new GMSUserLogoutDone() {
																	
																	@Override
																	public void logoutDone(String res, boolean succeded) {
																		dialog.dismiss();
																		if (!succeded) {
																			Funcs.showAlert2(res, context, null).show();
																		} else {
																			MainActivity.bUserInShift = true;
																			Funcs.showAlert2(getResources().getString(R.string.MsgSent), context, new View.OnClickListener() {										
																				
																				@Override
																				public void onClick(View v) {
																					
																					String mydate = DateFormat.getDateTimeInstance().format(new Date());
																					
																					String st = getResources().getString(R.string.reptEntrance)+mydate ;
																					GMSUser.getCurrentUser().setString("lastReport", st);
																				}
																			}).show();
																		}
																		
																	}
																});
			
															}
														});
														table.addView(tr1);
														  
														  }
									    			
														} catch (Exception e) {
															e.printStackTrace();
														}
									    		
												
												x2.setOnClickListener(new View.OnClickListener() {

						
					        		            @Override
											    public void onClick(View v) {
					        		            	
					        		            	myDialog.dismiss();
					        		                dialog.dismiss();
					        		                
											    }
											    });
											
											
												myDialog.show();
												
												
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
							
									}
									
									// Builds the full site list, one row per entry tagged with its
									// EdificationId; picking a row sets SiteId, asks for
									// confirmation, then starts the shift with the captured
									// location.
									private void OpenSiteList(Location location1, GMSUser user1, final JSONArray json){
										    	
							    	    	try{
							    	    		
							    	    		SecurePreferences languagePref = new SecurePreferences(context);
								    			    SiteId = languagePref.getString("LastSiteId", "0");
								    			    // LastSiteId must parse as an integer; otherwise the
								    			    // outer catch ends the method and no list is shown.
								    			    int ezer = Integer.parseInt(SiteId);
								    			   
								    			    
								    			    final Dialog myDialog = new Dialog(context);
													myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
													myDialog.setContentView(R.layout.layout_emergancymessage);
													myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
													
													myDialog.setCancelable(false);
													
													
													TextView header = (TextView) myDialog.findViewById(R.id.emergencyheader);
						
													header.setText(MediaTabFragment.this.getString(R.string.selectsite));
													
													TableLayout table = (TableLayout)myDialog.findViewById(R.id.tb_emergency);
													
										    		TextView x2 = (TextView) myDialog.findViewById(R.id.close_emergency);
													
										    		
										    		try {
										    			
										    			  // A missing Description or EdificationId stops
										    			  // adding rows at that entry; the rows already added
										    			  // still show.
										    			  for(int i = 0 ; i < json.length() ; i++){
																
																TableRow tr = new TableRow(context);
																
																TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
																
																tr.setLayoutParams(params);
																tr.setGravity(Gravity.CENTER_HORIZONTAL);
																
																TableRow tr1 = (TableRow)getActivity().getLayoutInflater().inflate(R.layout.emergency_item, tr, true);
																
																
																TextView title = (TextView)tr1.findViewById(R.id.emergency_text);
																
																title.setText(json.getJSONObject(i).getString("Description"));
																
																
																String SSId = json.getJSONObject(i).getString("EdificationId");
																tr1.setTag(SSId);
																
																tr1.setOnClickListener(new View.OnClickListener() {
																	
																	@Override
																	public void onClick(View v) {
																		
																		// SiteId is set on tap, before the confirmation, and
																		// stays set even if the confirmation is never
																		// pressed.
																		SiteId = (String) v.getTag();
																		
																		Funcs.showAlert(getString(R.string.ok), context, new View.OnClickListener() {
																			
																			@Override
																			public void onClick(View v) {
																				try{
																					myDialog.dismiss();
																				}catch(NumberFormatException  e){
																					e.printStackTrace();
																				}
																				
																				GMSUser.getCurrentUser().SetStartShift(location,SiteId , new GMSUserLogoutDone() {
																				
																				@Override
																				public void logoutDone(String res, boolean succeded) {
																					dialog.dismiss();
																					if (!succeded) {
																						Funcs.showAlert2(res, context, null).show();
																					} else {
																						MainActivity.bUserInShift = true;
																						Funcs.showAlert2(getResources().getString(R.string.MsgSent), context, new View.OnClickListener() {										
																							
																							@Override
																							public void onClick(View v) {
																								
																								String mydate = DateFormat.getDateTimeInstance().format(new Date());
																								
																								String st = getResources().getString(R.string.reptEntrance)+mydate ;
																								GMSUser.getCurrentUser().setString("lastReport", st);
																							}
																						}).show();
																					}
																					
																				}
																			});
																			}
																		}).show();
																		
																	}
																});
																

																
																table.addView(tr1);
																
															}
														
															
										    		} catch (Exception e1) {
														e1.printStackTrace();
													}
										    		
										    		x2.setOnClickListener(new View.OnClickListener() {
											    	        
											    		
										        		            @Override
															    public void onClick(View v) {
										        		            	
										        		            	myDialog.dismiss();
										        		                dialog.dismiss();
										        		                
															    }
															    });
														
														
														myDialog.show();
							    		
							    	        
							    	    }catch(Exception e){
							    	    	
							    	    	e.printStackTrace();
							    	    	
							    	    }
						        	}
				 
								});
			    		}
			    		
			    		// Reset right after the shift request is started, so the next location
			    		// takes the mission path unless it is set again.
			    		shiftClicked = false;
					    		
			    	}else{
			    	
			    	try{
			    		// Mission path: openMission false starts the mission picked in
			    		// NextClicked; true ends the one in openMissionDetails with
			    		// missionRemmark. If openMissionDetails is null or lacks
			    		// CustomAssignmentId, the exception is caught and no request is sent.
			    		if(!MainActivity.openMission){
				    		
				    		String currentMissionID = MainActivity.openMissionDetails.getString("CustomAssignmentId");
				    		
				    		GMSUser.getCurrentUser().SetStartCustomMission(currentMissionID, location, new GMSUserLogoutDone() {
							
							@Override
							public void logoutDone(String res, boolean succeded) {
								
								dialog.dismiss();
								if (!succeded) {
									Funcs.showAlert2(res, context, null).show();
								} else {
								
									// openMission turns true only after the server confirms the
									// start.
									MainActivity.openMission = true;
									
								
									Funcs.showAlert2(getResources().getString(R.string.missionstart), context, new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
										}
									} ).show();	
								}
							}
						});
		    			
		    		}else{
		    			
		    			String currentMissionID = MainActivity.openMissionDetails.getString("CustomAssignmentId");
		    			
						GMSUser.getCurrentUser().SetEndCustomMission(currentMissionID, MainActivity.missionRemmark, location, new GMSUserLogoutDone() {
							
							@Override
							public void logoutDone(String res, boolean succeded) {
								
								dialog.dismiss();
								if (!succeded) {
									Funcs.showAlert2(res, context, null).show();
								} else {
									
									Funcs.showAlert2(getResources().getString(R.string.missionEnded), context, new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
										}
									} ).show();	
									
									// Mission state is cleared before the refresh, so a failed
									// refresh leaves no mission open and no list.
									MainActivity.openMission = false;
									MainActivity.openMissionDetails = null;
									MainActivity.missions = null;
									
									GMSUser.getCurrentUser().GetAssignedMissions(new GMSUserGetMessagesDone() {
										
										@Override
										public void getMessagesDone(String res, boolean succeded, JSONArray json) {
											try {
												// After the refresh, a list of exactly one mission
												// whose MissionStatus is 2 becomes the open mission;
												// any other list, null included, is stored in
												// missions. Example: one entry with status 2 sets
												// openMission true, while two entries go to
												// missions.
												if(json != null && json.length() == 1 && json.getJSONObject(0).getInt("MissionStatus") == 2){
													MainActivity.openMission = true;
													MainActivity.openMissionDetails  = json.getJSONObject(0);
												}else{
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
		    	}catch(Exception e){
		    		
		    	}
			    	
			    	}
			    }
			
		    	// Unlike singleUpdateReceiver, this one closes geofetcher even when the broadcast
		    	// carried no location.
		    	geofetcher.Close();
		    	geofetcher = null;
			}
		};
			
			
	    
	    /**
	     * Handles type-0 codes by splitting contents on ';', which must give exactly two parts.
	     * The first part loses its last character and the second its first: "u1 ; h1" gives user
	     * "u1" and host link "h1", while "u1;h1" gives "u" and "1". An empty first part makes
	     * substring throw, which the catch below absorbs.
	     */
	    protected void CheckIfScanUser(String myQR2) {
			if (contents != null){
				
				String ezer = ";";
				String[] parts = contents.split(ezer);
				try {
					if(parts.length == 2){
						ezer = parts[0];
						ezer = ezer.substring(0, ezer.length() - 1);
						final String UserName =ezer;
						ezer = parts[1];
						ezer = ezer.substring(1, ezer.length());
						final String OrgHostLink = ezer;
						
						// Only users with CanWatchGuardsOnApp may report someone else's entry or
						// exit; the rest get a toast and no request is sent.
						if(!GMSUser.getCurrentUser().getBoolean("CanWatchGuardsOnApp"))
							Toast.makeText(context, getResources().getString(R.string.app_name_toast)+getResources().getString(R.string.noPermiision), Toast.LENGTH_LONG).show();
						else{
							final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.sendingData), context);
							GMSUser.GetTypeUserScan(UserName, OrgHostLink, new GMSUserLoginDone() {
								
								@Override
								public void loginDone(String res, boolean succeeded) {
									if(!succeeded)
										{ 
											dialog.dismiss();
											Funcs.showAlert2(res, context, null).show(); 
										}	
									else{
										dialog.dismiss();
										// Reads the static SystemTabFragment.NewUserHostId, which
										// GMSUser.GetTypeUserScan sets, at callback time. It must
										// hold a decimal integer, and only a positive id opens the
										// enter/exit dialog; otherwise res is shown.
										int idUser = Integer.parseInt(SystemTabFragment.NewUserHostId);
										if(succeeded && idUser > 0){
												final Dialog myDialog = new Dialog(context);
												myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
												myDialog.setContentView(R.layout.my_push_dialog_new);
												myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
												myDialog.setCancelable(false);
				
												TextView x = (TextView) myDialog.findViewById(R.id.msg);
												
												// The close button carries the exit label and sends
												// false to SetStartShift2, esc carries the enter
												// label and sends true, and exit only closes the
												// dialog.
												Button x2 = (Button) myDialog.findViewById(R.id.close);
												x2.setText(getResources().getString(R.string.reportexit));
												
												Button exit = (Button) myDialog.findViewById(R.id.exit);
								        		            exit.setVisibility(View.VISIBLE);
								        		            exit.setOnClickListener(new View.OnClickListener() {
								        		                        @Override
								        		                        public void onClick(View v) {
								        		                        	
								        		                        	myDialog.dismiss();
								        		                        	
								        		                        }
								        		                    });
												
												Button x3 = (Button) myDialog.findViewById(R.id.esc);
												x3.setText(getResources().getString(R.string.reportenter));
				
												
												x3.setOnClickListener(new View.OnClickListener() {
							        	            
						        		            @Override
											    public void onClick(View v) {
						        		            	
						        		            	
						        		            	final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.sendingData), context);
					            		    			
						        		            	try {
									    	    			// The host id is read from the static field at tap
									    	    			// time, so a later scan that changes it also changes
									    	    			// which user is reported.
									    	    			GMSUser.getCurrentUser().SetStartShift2(SystemTabFragment.NewUserHostId, true, new GMSUserLogoutDone() {
									    						
									    						@Override
									    						public void logoutDone(String res, boolean succeded) {
									    							dialog.dismiss();
									    							myDialog.dismiss();
									    							if (!succeded) {
									    								
									    								Funcs.showAlert2(res, context, null).show();
									    							} else {
									    								
																		Toast.makeText(context, getResources().getString(R.string.app_name_toast)+getResources().getString(R.string.enterapprove), Toast.LENGTH_LONG).show();
									    								
									    							}
									
									    						}
									    					});
									    				} catch (JSONException e1) {
									    					e1.printStackTrace();
									    				}
												    }
					        	            });									
					        	            // The question names the user from
					        	            // SystemTabFragment.NewUserHostName, read when the
					        	            // dialog is built.
					        	            x.setText(getResources().getString(R.string.reporttitle)+" "+SystemTabFragment.NewUserHostName+"?");
					        	            
					        	            x2.setOnClickListener(new View.OnClickListener() {
					        	            
				        		            @Override
											    public void onClick(View v) {
				        		            	
				        		            	
				        		            	final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.sendingData), context);
				        		            	try {
								    	    			GMSUser.getCurrentUser().SetStartShift2(SystemTabFragment.NewUserHostId, false, new GMSUserLogoutDone() {
								    						
								    						@Override
								    						public void logoutDone(String res, boolean succeded) {
								    							dialog.dismiss();
								    							myDialog.dismiss();
								    							if (!succeded) {
								    								
								    								Funcs.showAlert2(res, context, null).show();
								    							} else {
								    								
																	Toast.makeText(context, getResources().getString(R.string.app_name_toast)+getResources().getString(R.string.exitSaved), Toast.LENGTH_LONG).show();
								    								
								    							}
								
								    						}
								    					});
								    				} catch (JSONException e1) {
								    					e1.printStackTrace();
								    				}
											    }
						        	            });	
				        	            
				        	            
				        	            myDialog.show();
				        		            
				        		            
				        		}else{
									// A success with a non-positive id shows the server's reply
									// text as a toast.
									Toast.makeText(context, context.getResources().getString(R.string.app_name_toast)+res.toString(), Toast.LENGTH_LONG).show();
				        		}
								}
								
							}
						});
					}
					
				}else{
					// A code without exactly two ';' parts is reported as a generic error.
					Toast.makeText(context, context.getResources().getString(R.string.app_name_toast)+"error", Toast.LENGTH_LONG).show();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
				
        
	 }
 }
}
