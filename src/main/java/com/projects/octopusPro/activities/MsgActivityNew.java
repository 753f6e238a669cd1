/*
 * Shows one incoming alert message and lets the user respond to it. onCreate reads the message
 * fields from the launching Intent. When the Intent marks a new push, it resolves a street address
 * for the incident coordinates, loads the attachment and the sender photo on background threads,
 * and wires buttons that call, navigate, reply, or answer on-my-way or not-available through SA
 * callbacks. The reply path shares selImage with the camera and album flow: a tagged view opens
 * the context menu, the picker returns through onActivityResult, and the chosen bitmap waits in
 * selImage until a reply is sent. Fields such as lat, lon, sPic, bmp2 and bmp3 are written by
 * onCreate or by worker threads and read later by click handlers.
 */
package com.projects.octopusPro.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.projects.octopusPro.GCMIntentService;
import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.GPSTracker;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.GeoFetch;
import com.projects.octopusPro.tools.image.AndroidLoadImageFromURLActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single alert; it declares Parcelable, but its parcel methods write nothing.
 */
@SuppressLint("NewApi")
public class MsgActivityNew extends FragmentActivity implements Parcelable  {
	LinearLayout l_m_addimg;
	LinearLayout attachFile;
	public static boolean msgpushrefresh=false;
	/**
	 * Copied from msgpushrefresh once, when the class initialises, so later assignments to
	 * msgpushrefresh do not change it; onCreate reads this copy to decide whether llAway is shown.
	 */
	public static boolean fromPush= msgpushrefresh;
	public String Image;
	public String UserImage;
	EditText etSend ,txtCEmerPhone2, eMessage;
	ImageButton btnRefresh, approve_details;
	ImageView btnAddImage ,imageAttach;
	private Uri mImageUri;
	TextView imageAttachremove;
	
    private GeoFetch geofetcher;
    
	Boolean checkIncident;
	
 	TabHost tabHost;
	Button camera;
	Bitmap selImage;
	Context tContext;
	public Dialog dialog;
	/**
	 * Alert details copied from Intent extras in onCreate; getStringExtra gives null for a missing
	 * extra, so these can end up null rather than the empty default.
	 */
	String Title="",Coordinates="",eventId="",FullName="",NumberToCall="",Comments="",BloodType="",EmergencyPhones="",Allergy="",
			Medicine="",WorkAddress="",Address="";
	/**
	 * Id sent with replies from the send handler; on-my-way and not-available answers use eventId
	 * instead.
	 */
	public String messageId="";
	/**
	 * Incident coordinates as text, split from Coordinates in onCreate; they stay empty when no
	 * coordinates arrive, which the location check in onCreate treats as no location.
	 */
	public String lon="", lat=""; 
	// destination coordinates used when responding "on my way"
	public String  a="",  b="";
	String alertId=null;
	TextView headline,  name_of_incident, note_of_incident, my_location, reply;

	LinearLayout llAway,closeallmail, logisticbtn, composebtn;
	Button Quit ,send,btCall,btFinish ;
	Dialog myDialog;
	Button btInfo ;
	public static final String DISPLAY_MESSAGE_ACTION = "DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
	Location prevLoc,currLoc;
	static final int MIN_DISTANCE = 150; 
	private static final boolean trou = false;
	private Location location;
	LatLng myloc;
	String startLat, startLon, endLat, endLon;

	private View rootView = null;

	private float x1, x2;
	Timer timer;
	Spinner sUsers, sGroups;

	int indexStart = 0, numMessages = 10, pindexStart = 0, pnumMessages = 10, mone = 0;
	public static FragmentManager fragmentManager;
	TableLayout tb, tb2;
	TextView tSend;
	JSONArray json2;
	boolean firstTime = true, bFirst = true;
	boolean bIsHaveVoiceFile = false, bIsInbound = false;
	FileInputStream	fis = null;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_msg_pop_upnew);
		
		// Keeps the display awake while the alert is on screen.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		tContext = this;
		
		// The pending count is cleared first, so the badge below is set from the reset value,
		// zero.
		GMSApplication.setPendingNotificationsCount(0);                      
		
		MainActivity.setBadge(tContext, GMSApplication.getPendingNotificationsCount());
		
		messageId = getIntent().getStringExtra("MessageId");
		
		// getBoolean gives false for a flag missing from the extras bundle.
		checkIncident = getIntent().getExtras().getBoolean("checkIncident");
		FromNewPush = getIntent().getExtras().getBoolean("FromNewPush");
		messageId = getIntent().getStringExtra("MessageId");
		
		reply = (TextView) findViewById(R.id.reply);
		Title = getIntent().getStringExtra("Title");
		Coordinates = getIntent().getStringExtra("Coordinates");
		eventId = getIntent().getStringExtra("eventId");
		name_of_incident = (TextView) findViewById(R.id.name_of_incident);
		
		FullName = getIntent().getStringExtra("FullName");
		NumberToCall = getIntent().getStringExtra("NumberToCall");
		Comments = getIntent().getStringExtra("Comments");
		Medicine = getIntent().getStringExtra("Medicine");
		closeallmail=(LinearLayout)findViewById(R.id.closeallmail);

		
		WorkAddress = getIntent().getStringExtra("WorkAddress");
		// This second read replaces the first, so WorkAddress ends up holding the "Address" extra,
		// which the details dialog shows under its address label.
		WorkAddress = getIntent().getStringExtra("Address");
		BloodType = getIntent().getStringExtra("BloodType");
		EmergencyPhones = getIntent().getStringExtra("EmergencyPhones");
		Allergy = getIntent().getStringExtra("Allergy");
		
		camera = (Button) findViewById(R.id.camera);
		imageAttachremove=(TextView)findViewById(R.id.imageAttachremoveForPanic);
		attachFile =(LinearLayout) findViewById(R.id.attachfileNew);
		
		Image = getIntent().getStringExtra("Image");
		UserImage = getIntent().getStringExtra("UserImage");
		
		
		imageAttach=(ImageView)findViewById(R.id.imageAttach);
		note_of_incident = (TextView) findViewById(R.id.note_of_incident);
		txtCEmerPhone2 = (EditText) findViewById(R.id.txtCEmerPhone2);

		
        // Action bar setup is wrapped in a try, so a window without an action bar still opens; the
        // custom back icon only closes the activity.
        try {
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(R.layout.actionbar_newlayout);
			TextView t = (TextView) findViewById(R.id.header);
			  t.setText(getResources().getString(R.string.msgHeadline));
				ImageView next = (ImageView) findViewById(R.id.icontitle);
		        next.setImageResource(R.drawable.back_new);
		        next.setOnTouchListener(null);
		           next.setOnClickListener(new OnClickListener() {
		   			
		   			@Override
		   			public void onClick(View v) {
		   				finish();
		   			}
		   		});

		        } catch (Exception err) {

		        }
		
		
		
		// Reset before the push branch; the coordinate check sets it to true when no usable
		// location arrived, and away() then skips navigation.
		WithNotLocation =false;

	
		// Everything below, including every button listener, is set up only for an Intent flagged
		// FromNewPush; any other launch gets just the layout and the header.
		if(FromNewPush)
		{
			// Raises the static IsShowAlert flag in GCMIntentService while this alert is handled.
			GCMIntentService.IsShowAlert=true;
	

		        	// Coordinates arrive as "lat lon" separated by one space; for example "32.08
		        	// 34.78" gives lat "32.08" and lon "34.78". A value with no space throws
		        	// ArrayIndexOutOfBoundsException on parts[1].
		        	if (Coordinates != null && !Coordinates.equals("")) {
		        		String ezer = " ";
						String[] parts = Coordinates.split(ezer);
		        		lon = parts[1];
		        		lat = parts[0];
		        		}

		        	// Same split again, this time also parsing the parts into doubles for reverse
		        	// geocoding.
		        	if (Coordinates != null && !Coordinates.equals("")) {
		        		String ezer = " ";
						String[] parts = Coordinates.split(ezer);
		        		lon = parts[1];
		        		lat = parts[0];
		        		
		        		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		    			Double d1=Double.parseDouble(lon);
		    			Double d2= Double.parseDouble(lat);
		    			Location location=null;
		    			// create class object
		    			GPSTracker gps = new GPSTracker(this);
		    			// check if GPS enabled
		    			if(gps.canGetLocation()){
		    			    double latitude = gps.getLatitude();
		    			    double longitude = gps.getLongitude();
		    			    location = gps.getLocation();
		    			}           

		    			
		    			LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		    	        Criteria criteria = new Criteria();
		    	        String provider = locationManager.getBestProvider(criteria, false);
		    	        
						// The device fix only serves as a carrier: its latitude and longitude are
						// overwritten with the incident coordinates before geocoding, so the
						// address describes the incident, not the user. When GPSTracker yields no
						// location, geocoding is skipped and Address stays empty.
						if (location != null) {
		    	            double longitude = location.getLongitude();
		    	            double latitude = location.getLatitude();
		    	            
		    	            location.setLatitude(d2);
		    	            location.setLongitude(d1);
		    	            
		    	        	 List<Address> addresses;
		    					try {
		    						addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		    					
		    						if(addresses.size()>0 ){
		    							// Builds "street, city, country, " from the first result;
		    							// a missing locality or country appears as the text null,
		    							// because Java string concatenation prints null that way.
		    							String address=addresses.get(0).getAddressLine(0),city=addresses.get(0).getLocality(),country=addresses.get(0).getCountryName();
		    							Address=address+", "+city+", "+country+", ";
		    						}
		    					} catch (IOException e) {
		    						// A geocoder I/O failure leaves Address as it was, so the
		    						// location line shows empty.
		    						e.printStackTrace();
		    					}
		    	            
		    	        }
		        	}
				
				btCall = (Button) findViewById(R.id.call);
				btInfo = (Button) findViewById(R.id.info);
				TextView  btMap = (TextView) findViewById(R.id.my_waze);
				
				btFinish = (Button) findViewById(R.id.closenewmail);
				FrameLayout  btAway = (FrameLayout) findViewById(R.id.on_my_way);
				
				
			    // && binds tighter than ||, so this is true when both strings are empty, both are
			    // "0.0", or both are "0.000000"; the away button is then relabelled and away()
			    // skips opening Maps.
			    if (lon.equals("") && lat.equals("") || lon.equals("0.0") && lat.equals("0.0") || lon.equals("0.000000") && lat.equals("0.000000")) {
				TextView title_menu_item = (TextView) findViewById(R.id.title_menu_item);
				title_menu_item.setText(tContext.getResources().getString(R.string.away));
				WithNotLocation = true;
		        	}
		    	
		    	// The info button is hidden when the alert's number equals the organisation
		    	// emergency phone stored on the current user.
		    	String hh = GMSUser.getCurrentUser().getString("orgEmerPhone");
		    	if (hh != null && hh.equals(NumberToCall)) {
		    		btInfo.setVisibility(View.GONE);
		        	}

				
				FrameLayout btNotAway = (FrameLayout) findViewById(R.id.not_avil);
				send = (Button) findViewById(R.id.send);
				
				
				my_location = (TextView) findViewById(R.id.my_location);
				my_location.setText(Address);

				   TextView tvName = (TextView) findViewById(R.id.name_of_user);
					

			        if (FullName == null)  {
					tvName.setText("");
			        	} else {
					// The reply label reads "reply To <name>" only when a sender name arrived.
					reply.setText(getResources().getString(R.string.reply) + " "+ getResources().getString(R.string.To) + " " +FullName);
					tvName.setText(FullName);
			    }
			    
			    note_of_incident.setText(Title);
			    name_of_incident.setText(getResources().getString(R.string.incident) +" | "+ Title);
			    
			    // Image may arrive as a bracketed list; the brackets are stripped and only the
			    // first space-separated entry is loaded.
			    if (Image != null) Image = Image.replace("[", "").replace("]", "");
				if(Image!=null && Image!="" &&Image.length()>0){
					String[] parts = Image.split(" ");
					attachFile.setVisibility(View.VISIBLE);
					
					try{
					y=parts[0];
				
					sPic = y.replace("///", "//");
				  	
			        
					sPic = sPic.replace("[", "").replace("]", "");
					 // The download runs on a worker thread because Android refuses network access
					 // on the UI thread; view updates come back through runOnUiThread.
					 Thread t = new Thread(new Runnable() {                   
				        	  public void run() {
				        		  try{
				        		  	    // sPic is a field, so this trimmed value is also what the
				        		  	    // click listener below passes to OpenAttachFile once the
				        		  	    // thread has run.
				        		  	    sPic = sPic.substring(1, sPic.length() - 1);
				        		        url2 = new URL(sPic);
				        		             
				        		          InputStream in2 = url2.openConnection().getInputStream();
				        		          try {
				        		          bmp2 = BitmapFactory.decodeStream(in2);
				        		          } finally {
				        		          in2.close();
				        		          }
				        		          // The thumbnail is forced to 100x100 regardless of
				        		          // aspect ratio.
				        		          bmp2 = Bitmap.createScaledBitmap(bmp2, 100, 100, true);
				        		  	} 
				        		  catch (Exception e) {
				        		  			e.printStackTrace();
				        		  				
				        		  			// On any download or decode error, an address
				        		  			// containing .pdf gets the PDF icon as its background.
				        		  			MsgActivityNew.this.runOnUiThread(new Runnable() {
				        		  			public void run() {
				        		  			try{
				         		        	  if(sPic.contains(".pdf")){
				         		        		  imageAttach.setBackgroundResource(R.drawable.pdf_image);
				         		        	  			}    
				         		        	  }
				         		        	  catch(Exception err){
				         		        		  	imageAttach.setVisibility(View.GONE);
				         		        	  	}
				        		  			}
				        		  			});
				        		              }
						          // bmp2 is shown on the UI thread once the download ends, either
						          // set or still null.
						          MsgActivityNew.this.runOnUiThread(new Runnable() {
						          public void run() {
							          imageAttach.setImageBitmap(bmp2);

									  // The white background is replaced by the PDF icon when the
									  // address contains .pdf; a null bmp2 leaves the image itself
									  // empty.
									  imageAttach.setBackgroundColor(Color.WHITE);
										try{
				         		        	  if(sPic.contains(".pdf")){
				         		        		  imageAttach.setBackgroundResource(R.drawable.pdf_image);
				         		        	  			}    
				         		        	  }
				         		        	  catch(Exception err){
				         		        		  	imageAttach.setVisibility(View.GONE);
				         		        	  	}
						          }
						          });
						        	  	} 

						          });  
						          t.start(); 
					
					
					}
				
				catch(Exception err){
					// If preparing the address fails before the thread starts, the attachment row
					// is hidden but still takes up space (INVISIBLE, not GONE).
					attachFile.setVisibility(View.INVISIBLE);
					err.printStackTrace();
					
					}
					imageAttach.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Opens the viewer with sPic as it stands at click
											// time.
											OpenAttachFile(sPic, false);
											
										}
										
									});
				}
				else{attachFile.setVisibility(View.INVISIBLE);}
				
		btMap.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	
	        	try {
	        		// daddr takes "lat,lon"; setPackage limits the Intent to the Google Maps app,
	        		// so without that app startActivity throws and the alert is shown.
	        		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="+lat+","+lon));
	            	intent.setPackage("com.google.android.apps.maps");
	        		startActivity(intent);
	        	} catch (Exception err) {	
	        		Funcs.showAlert2("Google Maps not installed. Please install and try again.",tContext,null).show();
	  			}	
	        }
	    });
        
		// Tags the button with GMSFor=ADDIMAGE so that onCreateContextMenu builds the camera and
		// album menu, then opens that menu on a normal click.
		camera.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {				
				try { 
	            	JSONObject j = new JSONObject();
	            	j.put("GMSFor", "ADDIMAGE");  
	            	v.setTag(j) ;
	            	registerForContextMenu(v);
	    			v.setLongClickable(false);openContextMenu(v);
	            } catch (Exception err) {}
			}
		});     
		
		// Builds a full-screen, non-cancelable details dialog about the sender on each click, so
		// the back key does not close it; only its own close controls do.
		btInfo.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
	        
			        myDialog = new Dialog(tContext);
					myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					myDialog.setContentView(R.layout.usersendpushalarm);

					myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				    myDialog.setCancelable(false);
					myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			 		TextView lastupdate = (TextView) myDialog.findViewById(R.id.lastupdate);
			    	lastupdate.setText(lastupdate.getText()+": ");
			    	
					TextView view = (TextView) myDialog.findViewById(R.id.name_of_incident22);
					view.setText(Title);
					final ImageButton approve_details = (ImageButton) myDialog.findViewById(R.id.approve_details);
					
					if (UserImage != null && !UserImage.equals("")) {
	                try {
	                    // The sender photo is fetched like the attachment: download and 100x100
	                    // scaling on a worker, then a UI-thread step shows it, or the default
	                    // avatar when bmp3 is null.
	                    Thread t = new Thread(new Runnable() {

	                        public void run() {
	                            try {
	                                url3 = new URL(UserImage);
	                                InputStream in3 = url3.openConnection().getInputStream();
	                                try {
	                                    bmp3 = BitmapFactory.decodeStream(in3);
	                                } finally {
	                                    in3.close();
	                                }
	                                bmp3 = Bitmap.createScaledBitmap(bmp3, 100, 100, true);
	                            } catch (Exception e) {
	                                e.printStackTrace();
	                            }
	                            MsgActivityNew.this.runOnUiThread(new Runnable() {
	                                public void run() {
	                    if (bmp3 != null) {
	                        approve_details.setBackgroundColor(Color.WHITE);
	                        approve_details.setImageBitmap(bmp3);
	                    }
	                    else
	                    	{approve_details.setImageResource(R.drawable.userimage_new_new);}
	                                }
	                            });
	                        }

	                    });
	                    t.start();


	                } catch (Exception err) {
	                	approve_details.setImageResource(R.drawable.userimage_new_new);
	                	err.printStackTrace();
	                }
	            } else {
	            	approve_details.setImageResource(R.drawable.userimage_new_new);
	            }
	            
	            
	            approve_details.setOnClickListener(new View.OnClickListener() {

	                public void onClick(View v) {
	                	if (UserImage != null && !UserImage.equals("")) {
	                		OpenAttachFile(UserImage, false);
	                	}
	                }

					// A copy of the activity's OpenAttachFile kept inside this listener; the call
					// above resolves to this copy. Voice URLs are stripped of backslashes and
					// quotes and played; any other URL opens AndroidLoadImageFromURLActivity.
					private void OpenAttachFile(String fileUrl, boolean voice) {
						
						
						if (voice) {
							String ss = fileUrl;
							ss=ss.replace("\\", "");
							ss=ss.replace("\"", "");
							MediaPlayer mp = null;
							try {
								mp = MediaPlayer.create(tContext, Uri.parse(ss));
								mp.start();
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								        public void onCompletion(MediaPlayer mp) {
								           mp.release();
								        }

								      }); 
							} catch (Exception err) {
								err.printStackTrace();
							}
						} else {
						
							try {
								Intent intent = new Intent(getApplicationContext(), AndroidLoadImageFromURLActivity.class);
								intent.putExtra("url", fileUrl);
								startActivity(intent);
							} catch (Exception e) {
							}
						}
						
					}

	            });
					
					final TextView MDvisitorName = (TextView) myDialog.findViewById(R.id.MDvisitorName);
			    	String o=FullName;
					MDvisitorName.setText(o);	
					TextView phone = (TextView) myDialog.findViewById(R.id.pphone);
					
					phone.setText(phone.getText()+": ");
					final TextView MDvisitorPhone = (TextView) myDialog.findViewById(R.id.MDvisitorPhone);
					MDvisitorPhone.setText(NumberToCall);
					
					MDvisitorPhone.setOnClickListener(new OnClickListener() {

				         @Override
				         public void onClick(View v) {
				        	 // ACTION_CALL places the call directly instead of opening the dialer;
				        	 // nothing happens for a null or empty number.
				        	 String tell=NumberToCall;
				        	 if(tell!=null && !tell.equals("")){
				        			Intent in2 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tell));
				        			startActivity(in2);
				                	}
				         	}
				     
				      });
			 	    	
					
					TextView    am  = (TextView) myDialog.findViewById(R.id.am);
					am.setText(am.getText()+": ");
					TextView alarmMAddress = (TextView) myDialog.findViewById(R.id.alarmMAddress);
					String oo=WorkAddress;
					// Addresses longer than 35 characters are cut to 35 and get "..." appended, so
					// a 50-character address shows as 38 characters.
					if(oo!=null && oo.length()>35){
						oo = oo.substring(0, 35);
						oo ="" +oo +"...";
					}
					alarmMAddress.setText(oo);
					
					
					TextView rema  = (TextView) myDialog.findViewById(R.id.rema);
					rema.setText(rema.getText()+": ");
					TextView remarks = (TextView) myDialog.findViewById(R.id.remarks);
					String p=Comments;
					// Comments longer than 15 characters are cut the same way, so they show as at
					// most 18 characters.
					if(p!=null && p.length()>15){
					p = p.substring(0, 15);
					p =""+ p +"...";
					}
					remarks.setText(p);
					
					
					TextView med  = (TextView) myDialog.findViewById(R.id.med);
					med.setText(med.getText()+": ");
					
					TextView txtMedicine = (TextView) myDialog.findViewById(R.id.txtMedicine);
					
					txtMedicine.setText(Medicine);
				
					TextView    allergy  = (TextView) myDialog.findViewById(R.id.allergy);
					allergy.setText(allergy.getText()+": ");
					
					TextView txtallergy = (TextView) myDialog.findViewById(R.id.txtallergy);
					
					// A null allergy is shown blank and stored as "" for later reads.
					if(Allergy!=null){
					txtallergy.setText(Allergy);}
					
					else {
						txtallergy.setText("");
								Allergy="";
					}
					
					// A null blood type becomes a single space before display, so the label shows
					// a blank.
					if(BloodType ==null){
						BloodType=" ";
						}
					
				
					TextView bloood = (TextView) myDialog.findViewById(R.id.bloood);
					
					bloood.setText(bloood.getText()+": ");
					
					bloood.setVisibility(View.VISIBLE);
				
					TextView bloodtype= (TextView) myDialog.findViewById(R.id.bloodtype);
					if(BloodType !=null){
						bloodtype.setText(BloodType);}
					
					else{  bloodtype.setText("");
							BloodType=" ";
					}
					
					// A null emergency phone becomes a single space, so a text and a click
					// listener are still set on the field.
					if(EmergencyPhones ==null){
						EmergencyPhones=" ";
						}
					
					TextView emergencyppp= (TextView) myDialog.findViewById(R.id.emergencyppp);
					
					emergencyppp.setText((emergencyppp.getText()+": "));
					emergencyppp.setVisibility(View.VISIBLE);
					
					final TextView emergencyphone= (TextView) myDialog.findViewById(R.id.emergencyphone);
					if(EmergencyPhones !=null){
					
						emergencyphone.setText(EmergencyPhones);
						
						emergencyphone.setOnClickListener(new OnClickListener() {

					         @Override
					         public void onClick(View v) {
					        	 String tell=EmergencyPhones;
					        	 if(tell!=null && !tell.equals("")){
					        			Intent in2 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tell));
					        			startActivity(in2);
					                	}
					         	}
					     
					      });
						}
					
					
					else{emergencyphone.setText("");
					EmergencyPhones=" ";}
						
					
				
					// This closeallmail is found in the dialog layout and is separate from the
					// activity's field of the same name; it and closePopUp both only dismiss the
					// dialog.
					LinearLayout closeallmail=(LinearLayout) myDialog.findViewById(R.id.closeallmail);
					closeallmail.setOnClickListener(new OnClickListener() {
				         @Override
				         public void onClick(View v) {
				         myDialog.dismiss();
				         	}
				      });
					
				    Button x2 = (Button)myDialog.findViewById(R.id.closePopUp);
					x2.setOnClickListener(new OnClickListener() {
				         @Override
				         public void onClick(View v) {
				        	 myDialog.dismiss();
				         	}
				      });
					
					myDialog.show();
					
					
		}
	    });
		
	    send.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	
		   		// Replies go out under messageId; this local alertId hides the field that onCreate
		   		// sets from eventId.
		   		String alertId=messageId;
		   		
		   		// Empty text is refused before any network call: the field is marked red and a
		   		// toast explains why.
		   		if (txtCEmerPhone2.getText().toString().isEmpty()) {
		   			txtCEmerPhone2.setBackgroundResource(R.drawable.redfeeld);
		   			Toast.makeText(tContext, getResources().getString(R.string.Cannotsendanemptymessage),Toast.LENGTH_LONG).show();
		   		     
		   				}	
		   		else {        
		   				// The progress dialog is dismissed on both the failure path and the
		   				// success path of the callback.
		   				final Dialog dialog = Funcs.showProgress(tContext.getResources().getString(R.string.sendingData), tContext);
				   		// A sent reply clears the draft and the attached image; a failed one keeps
				   		// them and says why.
				   		SA.ReplyMessage(false, alertId, txtCEmerPhone2.getText().toString(), selImage,new GMSUserGetMessageDetailsDone() {                    
	  
							@Override
							public void getMessageDetailsDone(String sJson,boolean isSucceeded, JSONObject jData) {
								if (!isSucceeded) {
									dialog.dismiss();
									Funcs.showAlert2(sJson, tContext, null).show();
									return;
								}
								imageAttachremove.setVisibility(View.GONE);
		   						dialog.dismiss();
		   						selImage=null;
		   						txtCEmerPhone2.setText("");
								}
						});
		   			}
	        	}
	
	    });
		
		  btCall.setOnClickListener(new OnClickListener() {
		         @Override
		         public void onClick(View v) {
		        	 
		        	 try{
		        	 String tell=NumberToCall;
		        	 if(tell!=null && !tell.equals("")){
		        			Intent in2 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tell));
		        			startActivity(in2);
		                	}
		        	 }
		        	 catch(Exception err){}
		         	}
		      });
		  
		  	// On-my-way answer; see away().
		  	btAway.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					away();
					
				}
			});
		  
		  // Not-available answer; see btNotAway().
		  btNotAway.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btNotAway();
					
				}
			});
		  
			btFinish.setOnClickListener(new OnClickListener() {

				
				@Override
				public void onClick(View v) {
							finish();
				}
			});
			
			closeallmail.setOnClickListener(new OnClickListener() {

				
				@Override
				public void onClick(View v) {
							finish();
				}
			});
			
			try{
				// The alertId field takes eventId; the send handler uses its own local alertId
				// instead.
				alertId=eventId;
			}
			catch(Exception err){}
		  
		    if (fromPush) {
		  llAway.setVisibility(View.VISIBLE);  }
		  
	    }	
		
		}
	    
	    /**
	     * Same tagging and menu opening as the camera button listener, for whatever view is passed
	     * in.
	     */
	    private void addImage(View v) {
         try { 
             	JSONObject j = new JSONObject();
             	j.put("GMSFor", "ADDIMAGE");  
             	v.setTag(j) ;
             	registerForContextMenu(v);
     			v.setLongClickable(false);openContextMenu(v);
             } catch (Exception err) {}
		
		
	}
	    
	    /**
	     * Copies lon into a and lat into b, which are read once the server answers. The progress
	     * dialog is dismissed and the activity finishes whether or not the call succeeded; unless
	     * WithNotLocation is set, Maps opens first with daddr=b,a, that is lat,lon.
	     */
	    private void away() {
			a=lon;
		 b=lat;
		
		final Dialog dialog = Funcs.showProgress(tContext.getResources().getString(R.string.sendingData), tContext);
		
		SA.SendResponderOnMyWay( getBaseContext(),eventId , new GMSUserGetMessageDetailsDone(){
			@Override
			public void getMessageDetailsDone(String sJson,boolean isSucceeded, JSONObject jData) {
				dialog.dismiss();
				
				if (!WithNotLocation){
					 try {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="+b+","+a));
			               	intent.setPackage("com.google.android.apps.maps");
			          		startActivity(intent);
			   			} catch (Exception err) {	
			   				Funcs.showAlert2("Google Maps not installed. Please install and try again.",tContext,null).show();
			   				}}
				
				finish();
		     	}
		    });
		    
		    
	}
	    
	    /**
	     * Reports not-available for eventId and closes the activity once the server answers,
	     * whatever isSucceeded says.
	     */
	    private void btNotAway() {
	    	final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.sendingData), tContext);
			SA.SendResponderNotAvailable(getBaseContext(), eventId, new GMSUserGetMessageDetailsDone(){
		@Override
		public void getMessageDetailsDone(String sJson,boolean isSucceeded, JSONObject jData) {
			dialog.dismiss();
			
			
			finish();
	     	}
	    });
	
	}
	    
	    
	    /**
	     * True when the top activity of the first task returned by getRunningTasks(1) belongs to
	     * myPackage; from Android 5.0 that call may only return the caller's own tasks.
	     */
	    public boolean isForeground(String myPackage) {
	        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	        List < ActivityManager.RunningTaskInfo > runningTaskInfo = manager.getRunningTasks(1);

	        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
	        if (componentInfo.getPackageName().equals(myPackage)) return true;
	        return false;
	    }

		/**
		 * No file descriptors are declared, and writeToParcel below writes nothing, so a parcel
		 * carries none of this activity's state.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
		
 		/**
 		 * Holds the first entry of Image before sPic is derived from it.
 		 */
 		String y="";
 		
		/**
		 * True when the alert carried no usable coordinates.
		 */
		boolean WithNotLocation;
		
		Boolean FromNewPush;
 		/**
 		 * Filled by worker threads: bmp2 for the attachment, bmp3 for the sender photo; each is
 		 * read on the UI thread after its download ends.
 		 */
 		Bitmap bmp2,bmp3;
 		String sPic;
		URL url,url2,url3;
		JSONArray x;

		
		
		private void OpenAttachFile(String fileUrl, boolean voice) {
			
			
			if (voice) {
				String ss = fileUrl;
				ss=ss.replace("\\", "");
				ss=ss.replace("\"", "");
				MediaPlayer mp = null;
				try {
					mp = MediaPlayer.create(tContext, Uri.parse(ss));
					mp.start();
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					        public void onCompletion(MediaPlayer mp) {
					           mp.release();
					        }

					      }); 
				} catch (Exception err) {
					err.printStackTrace();
				}
			} else {
			
				try {
					Intent intent = new Intent(getApplicationContext(), AndroidLoadImageFromURLActivity.class);
					intent.putExtra("url", fileUrl);
					startActivity(intent);
				} catch (Exception e) {
				}
			}
			
		}
		
		
		
		@Override
	    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
	    	super.onCreateContextMenu(menu, v, menuInfo);
	        JSONObject json = (JSONObject)v.getTag();
	        try {
	        	if (json.getString("GMSFor").equals("ADDIMAGE")) {
	        		
	        		menu.setHeaderTitle(getResources().getString(R.string.btnImage));
	        		
	        		try {
		        		MenuItem item = menu.add(0, 0, 0, getResources().getString(R.string.camera));
		        		MenuItem item1 = menu.add(0, 1, 0, getResources().getString(R.string.album));
		        		
	        			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		            		@Override
		            		public boolean onMenuItemClick(MenuItem item) {
		            			try {
				            		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    	            		
		    	        			File photo;
		    	        			try {
		    	        				// The temp file is created and deleted at once, so only a
		    	        				// unique path remains for the camera to write to; if
		    	        				// creation fails, no camera intent starts.
		    	        				photo = createTemporaryFile("picture", ".jpg");
		    	        				photo.delete();

		    	        			} catch (Exception e) {
		    	        				return false;
		    	        			}
		    	        			mImageUri = Uri.fromFile(photo);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
	 
									// onActivityResult handles request code 3 by reading the file
									// at mImageUri through grabImage.
									startActivityForResult(intent, 3);
									
		            			} catch (Exception err) {}
		            		return false;}	            		            		
		            	});	
	        			// Request code 2 brings back a content Uri for the chosen gallery image.
	        			item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		            		@Override
		            		public boolean onMenuItemClick(MenuItem item) {
		        			
		        				// EXTERNAL_CONTENT_URI lists images on the external volume only.
		        				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);										
		        				// Start the Intent
		        				startActivityForResult(i, 2);
		            		
		            					return false;
		            		}
		            	});	
	        			
	        			
	            		} catch (Exception err) { err.printStackTrace(); }
	        		
	        	} else {
		        	
	        		// Preset replies: each string in GMSObj becomes one menu item whose id is its
	        		// index.
	        		JSONArray preset = json.getJSONArray("GMSObj");
	        		
		        	menu.setHeaderTitle(getResources().getString(R.string.preset));
	        		
		            for (int i = 0; i < preset.length(); i++) {
		            	try {
		            		
		            		MenuItem item = menu.add(0, i, 0, preset.getString(i));
		            		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		            		@Override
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
	        } catch (Exception err) { }
	    }
		
		
		
		private File createTemporaryFile(String part, String ext) throws Exception
		{
		    // Makes a uniquely named file in the hidden .temp folder at the external storage root,
		    // creating the folder when it is missing; mkdir's result is not checked, so a failure
		    // there surfaces from createTempFile as an IOException.
		    File tempDir= Environment.getExternalStorageDirectory();
		    tempDir=new File(tempDir.getAbsolutePath()+"/.temp/");
		    if(!tempDir.exists())
		    {
		     tempDir.mkdir();
		    }
		    return File.createTempFile(part, ext, tempDir);
		}
		
		
		/**
		 * Last photo read by grabImage.
		 */
		Bitmap bitmap;
		/**
		 * Reads the camera output at mImageUri and scales it to exactly 1000x800, so a 4000x3000
		 * photo changes shape from 4:3 to 5:4. On failure it shows a toast and returns null.
		 */
		public Bitmap grabImage() {
			Bitmap ret = null;
			getContentResolver().notifyChange(mImageUri, null);
			ContentResolver cr = getContentResolver();
			try {
				bitmap = MediaStore.Images.Media.getBitmap(cr, mImageUri);	
				
				bitmap = Bitmap.createScaledBitmap(bitmap, 1000, 800, true);	  
				ret = bitmap;
			} catch (Exception e) {
				Toast.makeText(this,getResources().getString(R.string.app_name_toast)+ "Failed to load", Toast.LENGTH_SHORT).show();
				
			}
			return ret;
			
		}
		
		
		
		/**
		 * File path of the gallery pick, read from the DATA column.
		 */
		String imgSrc ; 

		
		@Override
		protected void onActivityResult(int requestCode, int resultCode,	Intent data) {
			
			super.onActivityResult(requestCode, resultCode, data);
			try{
				
			 // Gallery result: the DATA column gives a file path, which
			 // Funcs.decodeSampledBitmapFromResource turns into a bitmap with 600x600 as the
			 // requested size.
			 if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
				 Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// Get the cursor
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					try {
					// Move to first row
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					imgSrc = cursor.getString(columnIndex);
					} finally {
					cursor.close();
					}
					selImage = Funcs.decodeSampledBitmapFromResource(imgSrc, 600, 600);
				}
			
			
			 // Camera result: data is not checked, because the photo is written to mImageUri
			 // rather than returned in the Intent.
			 if (requestCode == 3 && resultCode == RESULT_OK ) {
				 
					Bitmap photo = grabImage();
			        selImage = photo; 
				
				 
			 }
			}
			catch(Exception err){
				// Any error drops the selection and skips the marker and preview updates below.
				selImage=null;
				return;}
			try{
	        		  // A non-null selection shows the " 1 " attachment marker; the send callback
	        		  // hides it again after a successful reply.
	        		  if(selImage != null){
	        			  imageAttachremove =(TextView) findViewById(R.id.imageAttachremoveForPanic);
	        			  imageAttachremove.setVisibility(View.VISIBLE);
	        		  imageAttachremove.setText(" 1 ");}
	        		  }
	        	  
	        	  catch(Exception err){ }
			    
			try{
				// Runs for every result code, so the preview shows whatever selImage now holds: a
				// new pick, the earlier pick when this result was cancelled, or nothing.
				attachFile.setVisibility(View.VISIBLE);
				
			imageAttach.setImageBitmap(selImage);
			
			}
			catch(Exception err){}

		}
		

}
