/*
 * Shows one incident message and lets the user answer it: reply with text and an optional photo,
 * report on-my-way or not-available, call the sender, open the map and view an attachment or the
 * sender's details. onCreate first fills the views from the static JSONObject res, which the
 * caller must set before starting the activity, then asks GMSUser for the full message details.
 * The callback replaces res with that result and sets the shared fields lon, lat, myloc, tell and
 * WithNotLocation, which the button handlers read later. The camera button opens the context menu
 * built in onCreateContextMenu, and the image chosen there comes back through onActivityResult
 * into selImage. The send handler passes selImage with the reply text.
 */
package com.projects.octopusPro.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.GPSTracker;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.image.AndroidLoadImageFromURLActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single screen for one message; the static fields IsFromWeb, IsInbound and res are written by the
 * caller and read in onCreate.
 */
public class Activity_Message_incident extends FragmentActivity 
{

	Location currLoc;	
	Button call,info,send,closenewmail;
	FrameLayout on_my_way,not_avil;
	TextView name_of_user,name_of_incident,note_of_incident,reply,my_location,my_waze;
	LinearLayout closeallmail,attachFile;
	String UPic;
	Button cameranew;
	ImageView imageAttach;
	EditText txtCEmerPhone2;
	Dialog myDialog1;
	/**
	 * lon and lat hold the message coordinates as Double.toString text, for example "32.08";
	 * lonValue and latValue are copies taken when on-my-way is tapped; tell is the phone number
	 * used by the call button.
	 */
	String lon="",lat="",lonValue="",latValue="",tell="",Totile="",From="";
	Context tContext;
	Geocoder geocoder;
	List<Address> addresses;
	Location location=null;
    TextView imageAttachremove;
	/**
	 * When true, onCreate hides the call and info buttons.
	 */
	public static boolean IsFromWeb=false;
	/**
	 * When false, the message is outbound: info and call are hidden and the flag is passed to
	 * getMessageDetails.
	 */
	public static boolean IsInbound;
	String MerPhone="";
	LatLng myloc;
	Bitmap bitmap;
	private Uri mImageUri;
	String imgSrc;
	/**
	 * Image attached to the next reply, set in onActivityResult; it stays null when nothing was
	 * picked or loading failed.
	 */
	Bitmap selImage;
	Bitmap bmp2;
	Bitmap bmp3;
	URL url;
	URL url2;
	URL url3;
	/**
	 * d1 is the longitude and d2 the latitude, parsed from lon and lat just before
	 * PutLonLatInAdress reads them.
	 */
	Double d1,d2;
	/**
	 * Holds the message summary at first and the server's detail object after getMessageDetails
	 * succeeds, so every later handler reads the detail version.
	 */
	public static JSONObject res = null;
	/**
	 * Set true when the details carry 0,0 coordinates; it stops the map from opening after
	 * on-my-way.
	 */
	boolean WithNotLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_panic_button);

		// Keeps the display on while the incident is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		tContext=this;

		call=(Button)findViewById(R.id.call);
		info=(Button)findViewById(R.id.info);
		send=(Button)findViewById(R.id.send);
		not_avil = (FrameLayout)findViewById(R.id.not_avil);
		on_my_way = (FrameLayout)findViewById(R.id.on_my_way);
		closenewmail=(Button)findViewById(R.id.closenewmail);
		imageAttachremove =(TextView)findViewById(R.id.imageAttachremoveForPanic);

		name_of_user=(TextView)findViewById(R.id.name_of_user);
		name_of_incident=(TextView)findViewById(R.id.name_of_incident);
		reply=(TextView)findViewById(R.id.reply);
		note_of_incident=(TextView)findViewById(R.id.note_of_incident);
		my_location=(TextView)findViewById(R.id.my_location);
		my_waze=(TextView)findViewById(R.id.my_waze);
		closeallmail=(LinearLayout)findViewById(R.id.closeallmail);
		attachFile=(LinearLayout)findViewById(R.id.attachfileNew);
		txtCEmerPhone2=(EditText)findViewById(R.id.txtCEmerPhone2);
		cameranew = (Button)findViewById(R.id.cameranew);
		imageAttach = (ImageView)findViewById(R.id.imageAttach);

		my_location.setText("");


		// Outbound messages have nobody to call and no holder details, so these two buttons are
		// hidden.
		if (!IsInbound)
		{
			info.setVisibility(android.widget.LinearLayout.INVISIBLE);
			call.setVisibility(android.widget.LinearLayout.INVISIBLE);
		}

		WithNotLocation=false;

		
		// Below permission level 3 the responder actions on-my-way and not-available are hidden.
		if (MainActivity.PermissionLevel < 3){
			not_avil.setVisibility(android.widget.FrameLayout.INVISIBLE);
			on_my_way.setVisibility(android.widget.FrameLayout.INVISIBLE);
		}
		if (IsFromWeb)call.setVisibility(android.widget.LinearLayout.INVISIBLE);
		// Attachments stay hidden until the details callback finds one.
		attachFile.setVisibility(android.widget.LinearLayout.GONE);
		
		if (IsFromWeb)info.setVisibility(android.widget.LinearLayout.INVISIBLE);
		
		String rer="";
		try {
			// MessageTypeId must be present and numeric for the parseInt below; only type 7 keeps
			// the info button visible.
			rer = res.getString("MessageTypeId");
		} catch (JSONException e3) {
			e3.printStackTrace();
		}

		if (Integer.parseInt(rer) !=7 )
			info.setVisibility(android.widget.LinearLayout.INVISIBLE);

				
		geocoder = new Geocoder(this, Locale.getDefault());

	     // The GPS fix, when there is one, is kept in location and later reused as the object that
	     // PutLonLatInAdress geocodes; without a fix location stays null and no address is looked
	     // up.
	     GPSTracker gps = new GPSTracker(this);
		   
	        if(gps.canGetLocation()){
	           gps.getLatitude();
	           gps.getLongitude();
	           location=gps.getLocation();
	        }
	     	     
	     try 
	     {
			if (res.isNull("From"))
			{
				name_of_user.setText("");
				reply.setText(getResources().getString(R.string.reply));
			}
			else
			{
				From=res.getString("From");
				 
				// Sender names longer than 13 characters are cut, for example "abcdefghijklmnop"
				// (16) shows as "abcdefghijklm..."; the reply label keeps the full name.
				if ( From.length()>13){name_of_user.setText(From.substring(0,13)+"...");} 
				else {	name_of_user.setText(res.getString("From")); 
						}
				
				reply.setText(getResources().getString(R.string.reply) +" "+getResources().getString(R.string.To) +" "+res.getString("From"));
			}
		} catch (Resources.NotFoundException e2) {
			e2.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	     
		 // The " " default is what gets sent to the server if MessageId is missing.
		 String alertId = " ";
		try {
			alertId = res.getString("MessageId");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	     
	     try 
	     {
				if (res.getString("MessageText").equals( null))
				{
					note_of_incident.setText("");
				}
				else
				{
					note_of_incident.setText(res.getString("MessageText"));
				}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	
	     try 
	     {
				if (res.getString("MessageSubject").equals( null))
				{
					name_of_incident.setText("");
				}
				else
				{
					Totile = res.getString("MessageSubject"); 
					name_of_incident.setText(res.getString("MessageSubject"));
				}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		
		 // The progress dialog stays up until the detail request answers, and the callback
		 // dismisses it first.
		 final Dialog dialog1 = Funcs.showProgress(getResources().getString(R.string.loadingMsg), tContext);		
			GMSUser.getCurrentUser().getMessageDetails(alertId,IsInbound, new GMSUserGetMessageDetailsDone()
			{				
				@Override
				public void getMessageDetailsDone(String response, boolean succeded,JSONObject result) 
				{
					try 
					{

						dialog1.dismiss();
					if(succeded)
					{
					// getDouble throws when the key is missing; the outer catch then skips the
					// rest of the success branch.
					lon = Double.toString(result.getDouble("Longitude"));
					lat = Double.toString(result.getDouble("Latitude"));
					
					myloc = new LatLng(result.getDouble("Latitude"), result.getDouble("Longitude"));
					
					// From here on res is the detail object, which is the one the attachment, info
					// and reply code expect.
					res=result;
					
					// Double.toString(0.0) gives "0.0", so a message with 0,0 coordinates is
					// treated as having no location: the title switches to the away text and
					// WithNotLocation is set.
					if ((lon.equals("") && lat.equals("")) || (lon.equals("0.0") && lat.equals("0.0")))
					{
						TextView title_menu_item =(TextView)findViewById(R.id.title_menu_item);
						title_menu_item.setText(tContext.getResources().getString(R.string.away)); 
						WithNotLocation=true;
					}
					
					// The holder's phone comes from the AlarmingGuard object only when that key
					// holds something other than "null" or an empty string.
					if (res.has("AlarmingGuard"))
					{
						if ( !res.getString("AlarmingGuard").equals("null") &&
							  res.getString("AlarmingGuard") != null && 
							  !res.getString("AlarmingGuard").equals("") 
							)
						{
							 String patient=res.getString("AlarmingGuard");
							 JSONObject patient_obj = res.getJSONObject("AlarmingGuard");
							 tell =patient_obj.getString("holderPphone");
						}
					}
					
					// A Telephone field, when present, overrides the holder phone taken just
					// above.
					if (res.has("Telephone"))
					 tell =res.getString("Telephone");
					
						// A server-supplied address text wins; otherwise the coordinates are
						// reverse-geocoded into my_location.
						if (
							!res.isNull("AlarmAddressDescription")
							&& !res.getString("AlarmAddressDescription").equals("")
								)
						{
							my_location.setText(res.getString("AlarmAddressDescription"));
						} else
						{					
							d1 = Double.parseDouble(lon);
							d2 = Double.parseDouble(lat);
							my_location.setText("");
							PutLonLatInAdress ();
						
						}	
						
					try 
					{
					// getJSONArray throws when Attachments is missing, so with HaveAttachment
					// false and no array the catch below runs and the attachment row stays GONE.
					if (res.getBoolean("HaveAttachment") || res.getJSONArray("Attachments") !=null)
					{
						attachFile.setVisibility(android.widget.LinearLayout.VISIBLE);

						try {
							// A thumbnail is fetched only when there is no voice file; the first
							// attachment's URL has "///" collapsed to "//" first.
							if (res.getString("VoiceFileUrl").equals("null") || res.getString("VoiceFileUrl").equals(""))
							{ 
								final String sPic = res.getJSONArray("Attachments").getJSONObject(0).getString("FileUrl").replace("///","//");
								// Download the thumbnail on a worker thread and show it when done
								Thread t =	new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											url2 = new URL(sPic);
				                    		InputStream in2 = url2.openConnection().getInputStream();
				                    		try {
				                    			bmp2 = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in2), 100, 100 ,true );
				                    		} finally {
				                    			in2.close();
				                    		}
				                    	} catch (Exception e) {
										e.printStackTrace();

										// On a failed download a URL containing ".pdf" gets the
										// PDF icon as background instead.
										Activity_Message_incident.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
										try {
											if (sPic.contains(".pdf"))
												imageAttach.setBackgroundResource(R.drawable.pdf_image );
										} catch (Exception e1) {
											imageAttach.setVisibility(View.GONE );
										}
											}
										});
										}
										// This post runs after both success and failure, so after
										// a failure it sets whatever bmp2 holds, which is null
										// until a download succeeds.
										Activity_Message_incident.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												imageAttach.setImageBitmap(bmp2);
											}
										});
									}
								});  
		                		t.start();
							}
						} catch (Exception e) {
							attachFile.setVisibility(android.widget.LinearLayout.GONE);
							e.printStackTrace();
						}
						// Tapping the thumbnail plays the voice file when VoiceFileUrl is set, and
						// otherwise opens the first attachment in the image viewer activity.
						imageAttach.setOnClickListener(new OnClickListener() {
							
							private void OpenAttachFile(String fileUrl, boolean isVoice) {
								
								if (isVoice){
									String ss = fileUrl.replace("\\", "").replace("\"", "");
									MediaPlayer mp = null;
									try{

										 
										 // MediaPlayer.create returns null when it cannot prepare
										 // the source; the start call then throws and the catch
										 // only logs it.
										 mp = MediaPlayer.create(tContext, Uri.parse(ss));
										 mp.start();
										 // The player is released once playback finishes, so each
										 // tap creates and frees its own player.
										 mp.setOnCompletionListener(new 
												 OnCompletionListener() {
													public void onCompletion(MediaPlayer mp) {
													mp.release();
													}
													});	
										
										
									}catch (Exception e) {
									e.printStackTrace();
									} 
									
								}else{
								try
								{
									// The viewer activity gets the file URL through the "url"
									// extra.
									Intent intent = new Intent(getApplicationContext(),AndroidLoadImageFromURLActivity.class);
								    intent.putExtra("url", fileUrl);
								    startActivity(intent);

								}
								 catch (Exception e) {}
								}
								
							}

							@Override
							public void onClick(View v) {
								try {
									if(res.getString("VoiceFileUrl").equals("null") || res.getString("VoiceFileUrl").equals("")) 
									{
										OpenAttachFile(res.getJSONArray("Attachments").getJSONObject(0).getString("FileUrl"), false);
									}
									else {
										OpenAttachFile(res.getString("VoiceFileUrl"), true);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});


						}
					else{
						attachFile.setVisibility(android.widget.LinearLayout.INVISIBLE);	
						}
					} catch (JSONException e) {
					e.printStackTrace();
				}

						       }else
						{
							try {
							// A failed detail request still keeps the coordinates, if the result
							// has them, so the map button can work.
							lon = Double.toString(result.getDouble("Longitude"));
							lat = Double.toString(result.getDouble("Latitude"));
							
							myloc = new LatLng(result.getDouble("Latitude"), result.getDouble("Longitude"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

			// Reverse-geocodes d2 (latitude) and d1 (longitude) by writing them into the GPS
			// Location object and asking Geocoder for one result. It does nothing when there was
			// no GPS fix. The text is built as "line, city, country, ", and an IOException leaves
			// my_location empty.
			private void PutLonLatInAdress ()
       		{
				LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			     Criteria criteria = new Criteria();
			     String bestProvider = locationManager.getBestProvider(criteria, false);
		        try {
					if (location != null) 
					{
					double longitude = location.getLongitude();
					double latitude = location.getLatitude();
					location.setLatitude(d2);
					location.setLongitude(d1);
					addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					
				     
				        if(addresses.size() > 0) {
				            String address = addresses.get(0).getAddressLine(0);
				            String city = addresses.get(0).getLocality();
				            String country = addresses.get(0).getCountryName();
				            String Address1=address+", "+city+", "+country+", ";
				            my_location.setText(Address1);
				            
				        }
					
					
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
       		
			}


           // Disables or enables btn, paints it colour c and hides it.
           private void enableDis(boolean enb,Button btn,int c){
        	   btn.setEnabled(enb);
        	   btn.setBackgroundColor(c);
        	   btn.setVisibility(android.widget.LinearLayout.GONE);
        	}
			
		});
	
				// The JSON tag tells onCreateContextMenu to build the camera/album menu rather
				// than a preset list; the view is registered on each click and opened at once.
				cameranew.setOnClickListener(new OnClickListener() 
			    {		        
			        public void onClick(View v)
			        {
			        	try
			        	{  
							JSONObject j = new JSONObject();
					        j.put("GMSFor", "ADDIMAGE");

			        	v.setTag(j);

		    		     registerForContextMenu(v);
		    		      
		    		      // Turning off long-click means only a plain tap opens this menu.
		    		      v.setLongClickable(false);
		    		      openContextMenu(v);
			        	
					}
					catch (Exception e) {}
			        }
			    });
				
				  closenewmail.setOnClickListener(new OnClickListener() 
				    {		        
				        public void onClick(View v)
				        {
				       	 finish();
						}
				    });
				  
					  closeallmail.setOnClickListener(new OnClickListener() 
					    {		        
					        public void onClick(View v)
					        {
					       	 finish();
							}
					    });
			
			// Builds a fresh full-screen dialog on every tap, filled from res.AlarmingGuard; each
			// missing field only logs and leaves its view unchanged.
			info.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					
					myDialog1 = new Dialog(tContext);
	    			myDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			myDialog1.setContentView(R.layout.usersendpushalarm);
	    			myDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    		
	    			myDialog1.setCancelable(false);
	    			myDialog1.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    			final ImageButton approve_details = (ImageButton)myDialog1.findViewById(R.id.approve_details);
	    			TextView name_of_incident = (TextView)myDialog1.findViewById(R.id.name_of_incident22);
	    			
	    			name_of_incident.setText(Totile);
	    			
	    			LinearLayout l1Layout = (LinearLayout)myDialog1.findViewById(R.id.l1);
	    			// Hebrew locales, reported as "he" or the legacy "iw", switch the row to
	    			// right-to-left (1 is View.LAYOUT_DIRECTION_RTL).
	    			if (Locale.getDefault().getLanguage().toUpperCase().equals("HE") || 
	    					Locale.getDefault().getLanguage().toUpperCase().equals("IW"))
	    			{l1Layout.setLayoutDirection(1);}
	    		
	    			
    				try {
						UPic=res.getJSONObject("AlarmingGuard").getString("UserImageURI");
					} catch (JSONException e5) {
						e5.printStackTrace();
					}
	    			
	    			// The holder picture is loaded only when AlarmingGuard.UserImageURI is
	    			// non-empty; otherwise the default user image is shown.
	    			if (UPic !=null && !UPic.equals(""))
 	    			{
	    				try 
		    			{
  	    					Thread t =	new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
		    							url3 = new URL(UPic);
		    		            		
		    		            		// The holder's picture is fetched off the UI thread and
		    		            		// shown once done. If the fetch fails, bmp3 stays null
		    		            		// and the default user image is used.
		    		            		InputStream in3 = url3.openConnection().getInputStream();
		    		            		try {
		    		            			bmp3 = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in3), 100, 100 ,true );
		    		            		} finally {
		    		            			in3.close();
		    		            		}
		    	 					 
		    							} catch (Exception e) {
		    								e.printStackTrace();
		    							}
										Activity_Message_incident.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
	                		if (bmp3 !=null)
	                			{
	                				approve_details.setImageBitmap(bmp3);
	                			}
	                		else
	                			{approve_details.setImageResource(R.drawable.userimage_new_new);}
											}
										});
									}
								});  
  	    					t.start();
   						} catch (Exception e) {
   							approve_details.setImageResource(R.drawable.userimage_new_new);
   							e.printStackTrace();
   						}
 

	    			} else {
	    				approve_details.setImageResource(R.drawable.userimage_new_new);
	    			}
	    			
	    			TextView lastupdate =(TextView)myDialog1.findViewById(R.id.lastupdate);
	    			// The ": " suffix is added to the layout's label text; the dialog is inflated
	    			// anew on each open, so suffixes don't pile up.
	    			lastupdate.setText(lastupdate.getText()+": ");
	    			
				
	    			approve_details.setOnClickListener(new OnClickListener() 
	    			{
						@Override
						public void onClick(View v) {
								// Tapping the picture opens it full size; isVoice is always false
								// from this listener, so the voice branch below is not reached
								// here.
								if (UPic !=null && !UPic.equals(""))
								{
									OpenAttachFile(UPic,false);
								}
							
						}
						
						private void OpenAttachFile(String fileUrl, boolean isVoice) {
							
							if (isVoice){
								String ss = fileUrl.replace("\\", "").replace("\"", "");
								MediaPlayer mp =new MediaPlayer();
								try{

									 
									 mp = MediaPlayer.create(tContext, Uri.parse(ss));
									 mp.start();
									 mp.setOnCompletionListener(new 
											 OnCompletionListener() {
												public void onCompletion(MediaPlayer mp) {
												mp.release();
												}
												});	
									
									
								}catch (Exception e) {
								e.printStackTrace();
								} 
								
							}else{
							try
							{
								Intent intent = new Intent(getApplicationContext(),AndroidLoadImageFromURLActivity.class);
							    intent.putExtra("url", fileUrl);
							    startActivity(intent);

							}
							 catch (Exception e) {}
						}
						
					}
					});
	    			
	    			
	    			TextView MDvisitorName =(TextView)myDialog1.findViewById(R.id.MDvisitorName);
	    			
	    			String o =From;
	    			// Long values in this dialog are cut to 15 characters plus "...".
	    			if ( o.length()>15){o=o.substring(0,15)+"...";} 
	    			MDvisitorName.setText(o);
	    			
	    			TextView rema =(TextView)myDialog1.findViewById(R.id.rema);
        			rema.setText(rema.getText()+": ");
        			
        			TextView remarks =(TextView)myDialog1.findViewById(R.id.remarks);
	    			try {
	    				String p =res.getJSONObject("AlarmingGuard").getString("holderRemarks"); 
	    				 if ( p.length()>15)
	    				 {
	    					 p=p.substring(0,15)+"...";
	    				 } 
	    				remarks.setText(p); 
	    			} catch (JSONException e4) {
						e4.printStackTrace();
					}
	    			
	    			
	    			TextView med =(TextView)myDialog1.findViewById(R.id.med);
	    			med.setText(med.getText()+": ");
 	    			
	    			TextView txtMedicine =(TextView)myDialog1.findViewById(R.id.txtMedicine);
	    			try {
 						String u = res.getJSONObject("AlarmingGuard").getString("holderListOfPeels"); 
	    				 if ( u.length()>15)
	    				 {
	    					 u=u.substring(0,15)+"...";
	    				 } 
	    				 txtMedicine.setText(u);
	    				 
	    			} catch (JSONException e4) {
						e4.printStackTrace();
					}
	    			
	    			med.setText(med.getText());
 	    			
	    			TextView pphone =(TextView)myDialog1.findViewById(R.id.pphone);
	    			pphone.setText(pphone.getText()+": ");
 					
	    			
	    			TextView MDvisitorPhone=(TextView)myDialog1.findViewById(R.id.MDvisitorPhone);
	    			
	    			try {
 						// Opening the dialog overwrites tell with holderPphone, so the main call
 						// button dials this number afterwards.
 						tell = res.getJSONObject("AlarmingGuard").getString("holderPphone");
	    			} catch (JSONException e4) {
						e4.printStackTrace();
					}
	    			
	    			
	    			MDvisitorPhone.setText(tell);
	    			
	    			MDvisitorPhone.setOnClickListener(new OnClickListener() {
						
						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							// ACTION_CALL dials at once and needs the CALL_PHONE permission.
							if (tell != null && !tell.equals("") )
							{
 								 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tell));
 								 startActivity(intent);
							} 	
						}
					});
	    			
	    			
	    			TextView am=(TextView)myDialog1.findViewById(R.id.am);
	    			am.setText(am.getText()+": ");
	    			TextView alarmMAddress=(TextView)myDialog1.findViewById(R.id.alarmMAddress);
	    			try {
						String pp=res.getJSONObject("AlarmingGuard").getString("holderPaddress");
						if ( pp.length()>15){pp=pp.subSequence(0,15)+"...";} 
						alarmMAddress.setText(pp);
	    			} catch (JSONException e4) {
						e4.printStackTrace();
					}
					
	    			
 	    			TextView allergy=(TextView)myDialog1.findViewById(R.id.allergy);
	    			allergy.setText(allergy.getText()+": ");
	    			TextView emergencyppp=(TextView)myDialog1.findViewById(R.id.emergencyppp);
	    			emergencyppp.setText(emergencyppp.getText()+": ");
	    			TextView bloood=(TextView)myDialog1.findViewById(R.id.bloood);
	    			bloood.setText(bloood.getText()+": ");
	    			
	    			
	    			// pp is reset before each field so a missing Allergy or BloodType shows empty
	    			// instead of the previous value.
	    			String pp="";
	    			TextView txtallergy=(TextView)myDialog1.findViewById(R.id.txtallergy);
	    			try {
	    				if (res.getJSONObject("AlarmingGuard").has("Allergy"))
		    					pp=res.getJSONObject("AlarmingGuard").getString("Allergy");
		    				if (pp == null || pp.equals("")){pp="";}
		    				if ( pp.length()>15){pp=pp.subSequence(0,15)+"...";} 
		    				txtallergy.setText(pp);
		    			} catch (JSONException e4) {
							e4.printStackTrace();
						}
	    			
	    			bloood.setText(bloood.getText());
	    			
	    			pp="";
	    			
	    			TextView bloodtype=(TextView)myDialog1.findViewById(R.id.bloodtype);
	    			try {
	    				if (res.getJSONObject("AlarmingGuard").has("BloodType"))
	    					pp=res.getJSONObject("AlarmingGuard").getString("BloodType");
	    				if (pp == null || pp.equals("")){pp="";}
	    				if ( pp.length()>15){pp=pp.subSequence(0,15)+"...";} 
	    				bloodtype.setText(pp);
	    			} catch (JSONException e4) {
							e4.printStackTrace();
						}
	    			
	    			bloood.setText(bloood.getText());
	    			
					TextView emergencyphone=(TextView)myDialog1.findViewById(R.id.emergencyphone);
	    			try {
	    					pp="";
	    				if (res.getJSONObject("AlarmingGuard").has("EmergencyPhones")) 
	    				{
 	    					// The full EmergencyPhones text is kept in MerPhone for dialing while
 	    					// only the truncated form is displayed.
 	    					MerPhone=res.getJSONObject("AlarmingGuard").getString("EmergencyPhones");
		    				pp=res.getJSONObject("AlarmingGuard").getString("EmergencyPhones");
		    			} 
	    				
	    				if ( pp.length()>15){pp=pp.subSequence(0,15)+"...";} 
	    				emergencyphone.setText(pp);
	    				
	    				emergencyphone.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (MerPhone != null && !MerPhone.equals("") )
								{
	 								 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+MerPhone));
	 								 startActivity(intent);
								} 	
							}
						});
	    				
	    			} catch (JSONException e4) {
						e4.printStackTrace();
					}
					emergencyppp.setText(emergencyppp.getText());
	    			
		    		   
	    			
	    			// This local closeallmail belongs to the dialog's layout, not to the
	    			// activity's field of the same name.
	    			LinearLayout closeallmail=(LinearLayout)myDialog1.findViewById(R.id.closeallmail);
	    			closeallmail.setOnClickListener(new OnClickListener()
	    			{
						@Override
						public void onClick(View v) 
						{
							myDialog1.dismiss();
						}
					});
	    			
	    			
	    			Button x2=(Button)myDialog1.findViewById(R.id.closePopUp);
	    			
	    			
	    			x2.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							myDialog1.dismiss();
						}
					});
	    			
	    			myDialog1.show(); 
				}
	         });
			
			
			
			// Dials tell only when it is non-empty; failures to start the call are swallowed.
			call.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					try
					{
						if (tell != null && !tell.equals(""))
						{
							 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tell));
							 startActivity(intent);
						}
					}catch (Exception e) {}
				 
					
				}
			});
			
			// The soft keyboard is closed when the reply field loses focus.
			txtCEmerPhone2.setOnFocusChangeListener(new OnFocusChangeListener(){
		        
		        public void onFocusChange(View v, boolean hasFocus){

		                if(!hasFocus)
		                {
		                   hideKeyboard(v);
		                }       

		        }

		        private void hideKeyboard(View v) {
		        	InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        	inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        }
		    });
			
			
			
			send.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) {
					
					txtCEmerPhone2.setBackgroundResource(R.drawable.input);
					// A reply is sent only when the text is non-empty; otherwise the field turns
					// red and a toast explains why.
					if ((txtCEmerPhone2.getText().toString()!="" && !txtCEmerPhone2.getText().toString().isEmpty() ))
					{
					String alertId = " ";
					try {
						alertId = res.getString("MessageId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final Dialog d = Funcs.showProgress(tContext.getResources().getString(R.string.sendingData), tContext);
					
					// selImage goes with the text and is null when no image was picked; on success
					// the draft is cleared and the screen closes.
					SA.ReplyMessage(false,alertId, txtCEmerPhone2.getText().toString(), selImage, new GMSUserGetMessageDetailsDone() {
						
						@Override
						public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
							d.dismiss();
							// A failed reply keeps the screen and the draft, and says why.
							if (!succeded) {
								Funcs.showAlert2(res, tContext, null).show();
								return;
							}
							txtCEmerPhone2.setText("");
							finish();
						}
					});
					
					}  else
						{
					    txtCEmerPhone2.setBackgroundResource(R.drawable.redfeeld);
	    				Toast.makeText(tContext, getResources().getString(R.string.Cannotsendanemptymessage),Toast.LENGTH_LONG).show();	
						}
				}
			});
			
			
			on_my_way.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String alertId = " ";
					try {
						alertId = res.getString("MessageId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The coordinates are copied now so the callback uses the values current at
					// tap time.
					lonValue = lon;
					latValue = lat;
					
					final Dialog d = Funcs.showProgress(tContext.getResources().getString(R.string.sendingData), tContext);
					
					// The callback always closes the screen, whether or not the report succeeded,
					// and then opens turn-by-turn directions.
					SA.SendResponderOnMyWay(tContext,alertId, new GMSUserGetMessageDetailsDone() {
						
						@Override
						public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
							d.dismiss();
							finish();
							
	                		        if (!WithNotLocation) 
	                		        { 
		                    		        try 
		                    		        {		    	
		    						            // Directions go to lat,lon in the maps app, for
		    						            // example daddr=32.08,34.78; if that app is missing,
		    						            // startActivity throws and an alert is shown.
		    						            Intent intent = new Intent(Intent.ACTION_VIEW, 
		    						                    Uri.parse("http://maps.google.com/maps?daddr="+latValue+","+lonValue));
		    						        	 
		    						            intent.setPackage("com.google.android.apps.maps");
		    						            startActivity(intent);
		    						    	   } catch(Exception e) 
		    						    	   {
		    						    	        Funcs.showAlert2("Google Maps not installed. Please install and try again.",tContext,null).show();
		    								   }
	                            }
							
						}
					});
					
				}
			});

			my_waze.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				
					try 
					 {

				            // Before the details have arrived myloc is null, and the tap does
				            // nothing.
				            if (myloc == null) return;
				            Intent intent = new Intent(Intent.ACTION_VIEW, 
				                    Uri.parse("http://maps.google.com/maps?daddr="+myloc.latitude +","+myloc.longitude));
				        	 
				            intent.setPackage("com.google.android.apps.maps");
				            startActivity(intent);
				    	   } catch(Exception e) 
				    	   {
				    	        Funcs.showAlert2("Google Maps not installed. Please install and try again.",tContext,null).show();
						   }
					
				}
			});
			// Reports not-available and only dismisses the progress dialog; the screen stays open.
			not_avil.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					
					String alertId = " ";
					try {
						alertId = res.getString("MessageId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					final Dialog d = Funcs.showProgress(tContext.getResources().getString(R.string.sendingData), tContext);
					
					SA.SendResponderNotAvailable(tContext,alertId, new GMSUserGetMessageDetailsDone() {
						
						@Override
						public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
							d.dismiss();
						}
					});
					
				}
			});
	}

    /**
     * The menu comes from the JSON in the view's tag: "ADDIMAGE" gives camera (id 0) and album (id
     * 1), and any other tag lists the strings of its GMSObj array. Each preset entry, when picked,
     * copies its title into the reply field. A missing tag or key throws, and the outer catch
     * leaves the menu without items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        JSONObject json = (JSONObject)v.getTag();
       try {
		if (json.getString("GMSFor").equals("ADDIMAGE"))
		{
		    menu.setHeaderTitle(getResources().getString(R.string.btnImage));
		    try {
		    	 MenuItem item = menu.add(0, 0, 0, getResources().getString(R.string.camera));
		         MenuItem item1 = menu.add(0, 1, 0, getResources().getString(R.string.album));
		         item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		             public boolean onMenuItemClick(MenuItem item) {
            			 try
            			 {
 				   	    	  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   				   	    	  
 				   	    	  // The temp file is created only to reserve a unique name and is
 				   	    	  // deleted at once; the camera writes the photo to mImageUri, which
 				   	    	  // grabImage reads after request 3 returns.
 				   	    	  File photo = createTemporaryFile("picture", ".jpg");
 				   	    	  photo.delete();
 				   	    	  mImageUri = Uri.fromFile(photo);
 		                      intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
 		                      
 		                      startActivityForResult(intent, 3);
            			 } 
            			 catch (Exception e) {}
		                 // Returning false leaves the click unconsumed, so normal menu handling
		                 // still runs after the intent is started.
		                 return false;
		             }
		         });

		         item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		             public boolean onMenuItemClick(MenuItem item) {
		            	      Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		                      startActivityForResult(i, 2 );
		                 return false;
		             }
		         });
		       
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}    
		else
		{
			JSONArray preset  = json.getJSONArray("GMSObj");
			menu.setHeaderTitle(getResources().getString(R.string.preset));

			for (int i = 0; i < preset.length(); i++) 
			{
 				try 
 				{
					MenuItem item = menu.add(0, i, 0,preset.getString(i));
					item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			             public boolean onMenuItemClick(MenuItem item) {
			            	 txtCEmerPhone2.setText(item.getTitle());
			                 return false;
			             }
			         });
					
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		}    
		
		} catch (Exception e) {}
    }

    /**
     * Creates a file in ".temp" under external storage; mkdir makes only that one level, and
     * createTempFile puts random digits between the prefix and suffix, for example
     * picture12345.jpg.
     */
    private File createTemporaryFile(String part, String ext) throws Exception
    { 	
   	    File tempDir= Environment.getExternalStorageDirectory();
    	tempDir=new File(tempDir.getAbsolutePath()+"/.temp/"); 		
    	if(!tempDir.exists())
    	{   	    		
    		tempDir.mkdir();
    	}
    	return File.createTempFile(part, ext, tempDir);   	    		
    } 

	/**
	 * Loads the camera output at mImageUri and scales it to exactly 1000 by 800, whatever its
	 * aspect ratio; a failed load shows a toast and returns null.
	 */
	public Bitmap grabImage() 
	{
	    this.getContentResolver().notifyChange(mImageUri, null);
	    ContentResolver cr = this.getContentResolver();

	    try
	    {
	        bitmap = MediaStore.Images.Media.getBitmap(cr, mImageUri);
	        bitmap=Bitmap.createScaledBitmap(bitmap, 1000, 800 ,true );
	    }
	    catch (Exception e) {
	         Toast.makeText(this, getResources().getString(R.string.app_name_toast)+ "Failed to load", Toast.LENGTH_SHORT).show();
	    	return null; 	    
	    }
	    return bitmap;

	    
	    
	}

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {

		
		    super.onActivityResult(requestCode, resultCode, data);

		    try 
		    {
		    	 // Request 2 is the gallery pick: the image path is read from the DATA column,
		    	 // then decoded through Funcs.decodeSampledBitmapFromResource with 600, 600.
		    	 if(requestCode==2 && resultCode==Activity.RESULT_OK  && null != data)
		    	 {
		                 Uri selectedImage = data.getData();
		                 String[] filePathColumn = { MediaStore.Images.Media.DATA };

		                 Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
		                 try {
		                 cursor.moveToFirst();
		                 
		                 int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		                 imgSrc = cursor.getString(columnIndex);
		                 } finally {
		                 cursor.close();
		                 }
		                 
		                 selImage=Funcs.decodeSampledBitmapFromResource(imgSrc, 600, 600);
		    	 }
		     
		     // Request 3 is the camera; its result carries no data because the photo was written
		     // to mImageUri.
		     if(requestCode==3 && resultCode == Activity.RESULT_OK)
		     {
		             Bitmap photo = grabImage();
		             selImage=photo;   
		            }
		    	
		    }
		    catch (Exception e) {
		    	 // Any failure clears selImage, so the next reply is sent without an image.
		    	 selImage=null;
			}
		 
	    }

}
