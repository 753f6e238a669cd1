/*
 * Push-to-talk screen. Holding the button records microphone audio to one file in the app's files
 * directory. Letting go, or reaching a 20-second limit, stops the recorder and uploads the file
 * with a group id, a user id and the last known location. Three spinners pick the target, and the
 * group and user lists are filled by server calls started in onCreate. A one-shot broadcast
 * receiver fills the location, and onDestroy tears down the receiver, the location fetcher, the
 * timer and any recorder still running.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.events.GMSUserUploadImageDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.GeoFetch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WokiTokiActivity extends Activity
{	

	
	/**
	 * Created in onCreate and closed once, either by the receiver after the first location
	 * broadcast or in onDestroy, whichever runs first.
	 */
	private GeoFetch geofetcher;
	/**
	 * Stays null until the location broadcast arrives, and is passed to uploads as it stands.
	 */
	Location location;
	
	/**
	 * Non-null only while a recording is live; stopRecording sets it back to null, and onDestroy
	 * relies on that to know whether a recorder still needs stopping.
	 */
	private MediaRecorder gmsRecord = null;
	/**
	 * True from the press that starts a recording until release, timer finish or destroy; it
	 * blocks a second start and decides whether a release should upload.
	 */
	private boolean RecStarted = false;
	
	Spinner spinnerEvent;
	Spinner group_to_PTT,user_to_PTT;

	/**
	 * Follows the target spinner: 2 is a group chosen in group_to_PTT, 3 is one user chosen in
	 * user_to_PTT, and 0 or 1 are the fixed targets at those positions.
	 */
	int spinnerMode = 0;
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_woki);
		
		spinnerEvent = (Spinner)findViewById(R.id.spinner_to_PTT);
		 group_to_PTT = (Spinner)findViewById(R.id.group_to_PTT);
		 user_to_PTT = (Spinner)findViewById(R.id.user_to_PTT);

		Window mWindow = getWindow();
		mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
		tContext = this;
				
		mWoki = (ImageButton) findViewById(R.id.btnwoki);
		tvWoki = (TextView) findViewById(R.id.woki_text);
		
		mWoki.setOnTouchListener(recordTouch);
		
		mWoki.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mWoki.setImageResource(R.drawable.wokibtn);
			}
		});	

		// The order fixes positions 0 to 3, which spinnerMode and the gid rules in the touch
		// listener depend on, so reordering entries changes where recordings go.
		List<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.commander));
		list.add(getResources().getString(R.string.SecurityPersonnel));
		list.add(getResources().getString(R.string.my_group));
		list.add(getResources().getString(R.string.useronly));
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, list);
		spinnerEvent.setAdapter(dataAdapter);
		
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView t=(TextView)findViewById(R.id.header);
		t.setText(getResources().getString(R.string.wokiheader));
				
		ImageView i=(ImageView) findViewById(R.id.icontitle);
		i.setImageResource(R.drawable.back_new);
		i.setOnTouchListener(null);
		i.setOnClickListener(new OnClickListener()
		{
		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The receiver unregisters itself after the first location broadcast, so only one location
		// is taken per screen.
		registerReceiver(singleUpdateReceiver, new IntentFilter("com.google.android.location.LOCATION"));
		geofetcher = new GeoFetch(tContext, this);
		
		final Dialog dialog1 = Funcs.showProgress(getResources().getString(
				R.string.loadingMsg), tContext);
		
		// Arrives asynchronously; until it does, json2 is null and the group spinner has no
		// adapter.
		GMSUser.getCurrentUser().GetOrganizationGroups( new GMSUserGetMessagesDone() {
			
			@Override
			public void getMessagesDone(String message, boolean result,
					JSONArray json) {
				dialog1.dismiss();
				try {
					// Slot 0 of the spinner is a placeholder, so spinner position p reads JSON
					// index p-1; for example, position 1 is the first group.
					json2 = json;
					ArrayList<String> spinnerArray = new ArrayList<String>();
                    spinnerArray.add(getString(R.string.selectgroup));
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jObj = json.getJSONObject(i);
                        spinnerArray.add(jObj.getString("GroupName"));
                    }
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(tContext,  android.R.layout.simple_spinner_item, spinnerArray) ;
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    group_to_PTT.setAdapter(spinnerArrayAdapter);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Permission level 0 loads the list with GetUsers and every other level with GetEJCUsers;
		// both fill the user spinner the same way, with a placeholder first, keeping jsonUsers
		// aligned at p-1.
		if(MainActivity.PermissionLevel ==0) {
			final Dialog dialog2 = Funcs.showProgress(getResources().getString(R.string.loadingMsg), tContext);
			GMSUser.getCurrentUser().GetUsers(new GMSUserGetMessagesDone() {
				
				@Override
				public void getMessagesDone(String message, boolean result,
						JSONArray json) {
					dialog2.dismiss();
					try {
					jsonUsers = json;
					ArrayList<String> spinnerArray = new ArrayList<String>();
                    spinnerArray.add(getResources().getString(R.string.selectuser));
                    for (int i = 0; i < json.length(); i++) {

                        JSONObject jObj = json.getJSONObject(i);
                        spinnerArray.add(jObj.getString("FullName"));
                    }
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(tContext,  android.R.layout.simple_spinner_item, spinnerArray) ;
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    user_to_PTT.setAdapter(spinnerArrayAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		else {
			final Dialog dialog2 = Funcs.showProgress(getResources().getString(R.string.loadingMsg), tContext);
			GMSUser.getCurrentUser().GetEJCUsers(new GMSUserGetMessagesDone() {
				
				@Override
				public void getMessagesDone(String message, boolean result,
						JSONArray json) {
					dialog2.dismiss();
					try {
					jsonUsers = json;
					ArrayList<String> spinnerArray = new ArrayList<String>();
                    spinnerArray.add(getResources().getString(R.string.selectuser));
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jObj = json.getJSONObject(i);
                        spinnerArray.add(jObj.getString("FullName"));
                    }
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(tContext,  android.R.layout.simple_spinner_item, spinnerArray) ;
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    user_to_PTT.setAdapter(spinnerArrayAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		spinnerEvent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//process the changed selection

				if (spinnerEvent.getSelectedItemPosition() == 2) {
					spinnerMode = 2; //group
					
					group_to_PTT.setVisibility(View.VISIBLE);
					user_to_PTT.setVisibility(View.GONE);
				  }
				else if (spinnerEvent.getSelectedItemPosition() == 3) {
					spinnerMode = 3; //this one is for another user
			
					group_to_PTT.setVisibility(View.GONE);
					user_to_PTT.setVisibility(View.VISIBLE);
				
				  }
				else {
					// Positions 0 and 1 hide both secondary spinners and store the position itself
					// as the mode.
					spinnerMode = spinnerEvent.getSelectedItemPosition();
			
					group_to_PTT.setVisibility(View.GONE);
					user_to_PTT.setVisibility(View.GONE);
				
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
	}

	@Override
	protected void onDestroy() {
		try {
			// The receiver may already have unregistered itself after a location arrived, so the
			// exception from a second unregister is ignored.
			unregisterReceiver(singleUpdateReceiver);
		}
		catch(Exception e){
			
		}
		if (geofetcher != null) {
			geofetcher.Close();
			geofetcher = null;
		}
		// Cancelled so onFinish cannot stop or upload after teardown.
		if (recTimer != null)
			recTimer.cancel();
		// A recorder is still live here only if the finger never lifted; it is stopped without any
		// upload.
		if (gmsRecord != null) {
			RecStarted = false;
			MainActivity.isPlayingRec = false;
			try {
				stopRecording();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	/**
	 * Each press records to the same path from getRecordFilePath, as AAC sampled at 8 kHz.
	 */
	private void startRecording(String mFileName) {
		gmsRecord = new MediaRecorder();
		gmsRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
		gmsRecord.setOutputFormat(2); //MPEG-4 container
		gmsRecord.setAudioEncodingBitRate(8);
		gmsRecord.setAudioSamplingRate(8000);//8kHz
		gmsRecord.setOutputFile(mFileName);
		gmsRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		
		try {
			gmsRecord.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		gmsRecord.start();
	}
	/**
	 * Release and clearing sit in finally, so even when stop throws (for example if no audio was
	 * captured) the recorder is freed and gmsRecord reads null; the exception still reaches the
	 * caller, which then skips the upload.
	 */
	private void stopRecording() {
		try {
			gmsRecord.stop();
		} finally {
			gmsRecord.release();
			gmsRecord = null;
		}
	}

	/**
	 * The recorder and the upload share this single fixed path, so each new recording replaces the
	 * previous one.
	 */
	private String getRecordFilePath() {
		return tContext.getFilesDir() + "/gms.mp3";
	}
	/**
	 * Set anew on each press; it is always non-null while RecStarted is true.
	 */
	CountDownTimer recTimer;

	Context tContext;
	ImageButton mWoki;
	TextView tvWoki;
	ArrayList<String> stringItems;
	JSONArray json2; //to store group info
	JSONArray jsonUsers; //store user info

	View.OnTouchListener recordTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			  // Only the pressed look is mirrored here; the logic below compares the unmasked
			  // action, so a second finger's down or up never starts or stops a recording.
			  switch (event.getAction() & MotionEvent.ACTION_MASK){
			  	case MotionEvent.ACTION_DOWN:
			  		v.setPressed(true);
			  		break;
			  	case MotionEvent.ACTION_UP:
			  		v.setPressed(false);
			  		break;
			  	case MotionEvent.ACTION_POINTER_DOWN:
			  		break;
			  	case MotionEvent.ACTION_POINTER_UP:
			  		break;
			  	case MotionEvent.ACTION_OUTSIDE:
			  		v.setPressed(false);
			  		break;
			  }
			  //this is my algorithm for touch
			  if(event.getAction() == MotionEvent.ACTION_DOWN && !RecStarted){
				  v.setPressed(true);
				  // Releases MainActivity's player before recording and sets the shared
				  // isPlayingRec flag, which is cleared when the recording ends.
				  if(MainActivity.mp != null){
					  	MainActivity.mp.release();
					  	MainActivity.isPlayingRec = true;
					}
					
					RecStarted = true;
					mWoki.setImageResource(R.drawable.wokibtn_rec);
					try {
						// Plays a start tone from raw resources, and the player releases itself on
						// completion; any failure here is printed and recording still starts.
						MediaPlayer mp1 = MediaPlayer.create(tContext,Uri.parse("android.resource://" + tContext.getPackageName() + "/" + R.raw.startwav));
						mp1.start();
						mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
						{
						
							@Override
							public void onCompletion(MediaPlayer mp) {
								 mp.release();
							}
						});
							
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
					startRecording(getRecordFilePath());
					Toast.makeText(tContext,getResources().getString(R.string.app_name_toast) + "Recording",Toast.LENGTH_SHORT).show();
					
					
					// Fires once after 20 seconds, since the one-second ticks do nothing. If the
					// finger is still down, onFinish stops and uploads, and because RecStarted
					// becomes false the later release does nothing.
					recTimer = new CountDownTimer(20000, 1000) {

					     public void onTick(long millisUntilFinished) {
					     }

					     public void onFinish() {
					    	mWoki.setImageResource(R.drawable.wokibtn);
					    	RecStarted = false;
							MainActivity.isPlayingRec = false;						
							v.setPressed(false);
					    	recTimer.cancel();
					    	
							try {
								stopRecording();
							} catch (Exception e) {
								
								return; // cancel
							}
					    	
							// Target rules: position 0 gives gid 0 and position 1 gives gid -1. A
							// group gives its GroupId, with -2 turned into -3 so it is not read as
							// the private code. A user gives gid -2 plus that user's UserId.
							int uid=0;
							int gid=0;
							if(spinnerMode < 2) {
								if(spinnerEvent.getSelectedItemPosition() == 0)
									gid = 0;
								else
									gid = -1;
							}
							else {
								if(spinnerEvent.getSelectedItemPosition() == 2) { // selected a group
					        		
									try {
										
										
										 	// With the placeholder still selected, the index is
										 	// -1, the lookup throws JSONException, and the upload
										 	// is skipped.
										 	gid = json2.getJSONObject(group_to_PTT.getSelectedItemPosition()-1).getInt("GroupId");
										 	if(gid==-2)
							        			gid=-3;
									} catch (JSONException e1) {
										e1.printStackTrace();
										return; // cancel
									}		
						        }
								else
								{
									  gid = -2; //private
									  try {
										uid = jsonUsers.getJSONObject(user_to_PTT.getSelectedItemPosition()-1).getInt("UserId");
										
									} catch (JSONException e) {
										e.printStackTrace();
										return; // cancel
									}
								}
					        }
					    	mWoki.setImageResource(R.drawable.wokibtn);
							// Only a failed upload is shown, as an alert; success is silent.
							GMSUser.getCurrentUser().uploadRecord(gid,uid,getRecordFilePath(),location,new GMSUserUploadImageDone() {
								
								@Override
								public void uploadImageDone(String message, boolean result) {
									if(!result) {		
										Funcs.showAlert2(message, tContext, null).show();
										return;
									}
									
								}
							});
					     }
					  };
					recTimer.start();
			  }//end if
			  else {
				  // Lifting the finger or moving outside ends a recording only if one is running;
				  // otherwise the event is just consumed.
				  if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					  if(RecStarted)  {
						RecStarted = false;
						v.setPressed(false);
						MainActivity.isPlayingRec = false;
				    	recTimer.cancel();
				    	
						try {
							stopRecording();
						} catch (Exception e) {
							// The recorder has already been released by stopRecording's finally,
							// so returning here drops the recording without uploading.
							return true; // cancel
						}
					  
						mWoki.setImageResource(R.drawable.wokibtn);
						int gid=0;
						int uid=0;
						
						// These are the same target rules as the timer path, so both ways of
						// ending a recording send it to the same place.
						if(spinnerMode < 2) {
							if(spinnerEvent.getSelectedItemPosition() == 0)
								gid = 0;
							else
								gid = -1;
						}
						else {
							if(spinnerEvent.getSelectedItemPosition() == 2) { // selected a group
				        		
								try {
									
									
									 	gid = json2.getJSONObject(group_to_PTT.getSelectedItemPosition()-1).getInt("GroupId");
									 	if(gid==-2)
						        			gid=-3;
								} catch (JSONException e1) {
									e1.printStackTrace();
									return true; // cancel
								}		
					        }
							else
							{
								  gid = -2; //private
								  try {
									// User spinner position p reads jsonUsers index p-1; for
									// example, position 2 is the second user, and the placeholder
									// gives -1 and cancels.
									uid = jsonUsers.getJSONObject(user_to_PTT.getSelectedItemPosition()-1).getInt("UserId");
									
								} catch (JSONException e) {
									e.printStackTrace();
									return true; // cancel
								}
							}
				        }
						
						GMSUser.getCurrentUser().uploadRecord(gid,uid,getRecordFilePath(),location,new GMSUserUploadImageDone() {
							
							@Override
							public void uploadImageDone(String message, boolean result) {
								if(!result) {		
									Funcs.showAlert2(message, tContext, null).show();
									return;
								}
								
							}
						});
						
				  }
				  }//end if up
			  }//end else
			// Every event is consumed, so the view gets no further handling of these touches.
			return true;
		}
	};
 /**
  * One-shot receiver: it unregisters itself on the first broadcast, keeps the location if one
  * came, and closes the fetcher.
  */
 protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
 	
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				unregisterReceiver(singleUpdateReceiver);
			}
			catch(Exception e){
				
			}
			String key = "com.google.android.location.LOCATION";

			// Reads the location from the extra keyed by the action string; if it is null, a toast
			// is shown and location keeps its previous value.
			Location loc = (Location) intent.getExtras().get(key);
			if (loc != null) {
				 location = loc;
				
			} else {
				Toast.makeText(context,getResources().getString(R.string.app_name_toast) + "Unable to get location.",Toast.LENGTH_LONG).show();

			}
			// Closed whether or not a location came, so the fetcher gives no further updates.
			geofetcher.Close();
			geofetcher = null;

		}
	};
}
