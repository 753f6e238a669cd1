/*
 * Shows one message's details and lets the user reply to it. The message JSON is read from the
 * static field res, which must hold the message before onCreate runs, together with the static
 * flags IsInbound and IsFromWeb. onCreate fills the header from that JSON and asks GMSUser for the
 * full details. When the request succeeds, the callback replaces res with the returned object and
 * wires the attachment, confirmation and info-dialog views, so every later handler reads the
 * fuller object. Replies go through SA.ReplyMessage with the typed text and the optional picture
 * in selImage, which the camera or gallery flow fills through the context menu and
 * onActivityResult. Pictures are downloaded on worker threads and shown on the UI thread.
 */
package com.projects.octopusPro.activities;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.tools.Funcs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_message_message extends FragmentActivity {
    Dialog myDialog;
	Button closenewmail,info,cameranew,call1,send;
	LinearLayout attachFile,close_all_input,closeallmail,ly_confirm;
	EditText txtCEmerPhone2;
	TextView name_of_user,reply,name_of_incident,txt_address,my_location,openAttachFile,ConfirmReadtext; 
	/**
	 * File URI the camera is told to write its photo to; grabImage reads the photo back from it
	 * after request code 3.
	 */
	private Uri mImageUri;
	/**
	 * selImage is the picture sent with the reply, null when none is chosen; bitmap keeps the last
	 * camera photo after scaling.
	 */
	Bitmap bitmap,selImage;
	String imgSrc,SenderImageUrl;
	LatLng myloc ;
	URL url; 
	URL url2;
	URL url3;	
	ImageView imageAttach,imageAttachremove,imageReadNew;
	Context tContext;
	/**
	 * tell is the number the call button dials; From and Title feed the info dialog; UPic is the
	 * sender picture URL copied when that dialog opens.
	 */
	String lon = "",lat="",tell="",From = "",Title="",UPic;	
	/**
	 * Static, so it outlives the activity; onCreate reads it before any request, and the details
	 * callback swaps in the server's fuller object.
	 */
	public static JSONObject res;
	/**
	 * IsInbound picks sender versus recipient wording and hides call and info when false;
	 * IsFromWeb hides call and info and changes the confirmation layout once details arrive.
	 */
	public static boolean IsInbound=false,IsFromWeb=false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_message);
        
 		// Keeps the screen awake for as long as the message is open.
 		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		tContext=this;
		
		name_of_user=(TextView)findViewById(R.id.name_of_user);
		imageAttach=(ImageView)findViewById(R.id.imageAttach);
		imageAttachremove=(ImageView)findViewById(R.id.imageAttachremove);
		attachFile=(LinearLayout)findViewById(R.id.attachfileNew);
		ly_confirm=(LinearLayout)findViewById(R.id.ly_confirm);
		closeallmail=(LinearLayout)findViewById(R.id.closeallmail);
		closenewmail=(Button)findViewById(R.id.closenewmail);
		name_of_incident=(TextView)findViewById(R.id.name_of_incident);
		txtCEmerPhone2=(EditText)findViewById(R.id.txtCEmerPhone2);
		send=(Button)findViewById(R.id.send);
		txt_address=(TextView)findViewById(R.id.txt_address);
		reply=(TextView)findViewById(R.id.reply);
		cameranew=(Button)findViewById(R.id.cameranew);
		ConfirmReadtext=(TextView)findViewById(R.id.ConfirmReadtext);
		call1=(Button)findViewById(R.id.call);
		close_all_input=(LinearLayout)findViewById(R.id.close_all_input);		
		info=(Button)findViewById(R.id.info);
		imageReadNew=(ImageView)findViewById(R.id.imageReadNew);
		imageReadNew.setVisibility(View.GONE);
		openAttachFile=(TextView)findViewById(R.id.open_attach);
		my_location=(TextView)findViewById(R.id.my_location);	
	    my_location.setText("");		
	    ly_confirm.setVisibility(View.GONE);
	    
		// Hebrew may be reported as "he" or the older "iw", so both set the input row to
		// right-to-left (1); any other language gets left-to-right (0).
		if ((Locale.getDefault().getLanguage()).toUpperCase().equals("HE") || (Locale.getDefault().getLanguage()).toUpperCase().equals("IW") ) {
			close_all_input.setLayoutDirection(1);
		} else {
			close_all_input.setLayoutDirection(0);
		}
		// The attachment row stays hidden until the loaded details show there is something to
		// open.
		attachFile.setVisibility(View.INVISIBLE);
		
		// Calling and the info dialog only apply to messages this user received.
		if(!IsInbound)
		{
			info.setVisibility(View.INVISIBLE);
			call1.setVisibility(View.INVISIBLE);			
		}
		
		if(IsFromWeb)			
			info.setVisibility(View.INVISIBLE);
		
		if(IsFromWeb)
			call1.setVisibility(View.INVISIBLE);			
		
		String rer="";
		try {rer=res.getString("MessageTypeId");} catch (JSONException e2){e2.printStackTrace();}
		// Only message type 7 keeps the info button; any other type hides it.
		if (Integer.parseInt(rer)!=7)
			info.setVisibility(View.INVISIBLE);		
		
		// A missing sender picture URL becomes empty, which the info dialog treats as no picture
		// and shows the default image.
		try {SenderImageUrl = res.getString("SenderImageUrl");} catch (JSONException e3) {SenderImageUrl="";e3.printStackTrace();}
		try { if(res.isNull("From"))
		    	  {
		    		  name_of_user.setText("");
		    		  reply.setText(getResources().getString(R.string.reply));		    	  
		    	  }
				  else
		    	  {	
					  From = res.getString("From");
					  String fff="",toto="";
					  try { 	
							 // Recipients in Lto are joined with no separator. Past 50 characters,
							 // the first 49 are kept plus "...", so 60 characters become 52. Any
							 // error is swallowed and leaves toto empty.
							 if ((res.has("Lto")) && !res.isNull("Lto")) {
								JSONArray gg = res.getJSONArray("Lto");
								
								for (int u=0; u< gg.length() ; u++) {
									fff += gg.getString(u);									
								}							
							    if (fff.length()>50){
							    	fff = fff.substring(0, 49) + "...";							    }
							    toto=fff;
							  } 
					    }
					    catch(Exception e)
					    {
					    }
					  
					  // Received messages show the sender; sent ones show the joined recipient
					  // list.
					  String TextFrom=IsInbound?From:toto;
					  String aa = IsInbound?tContext.getResources().getString(R.string.from):tContext.getResources().getString(R.string.send_to);
		    	      	  	  
					// Longer than 30 characters is cut to 28 plus "...", so a 35-character name
					// shows its first 28 characters after the label.
					if (TextFrom.length()>30)
						  name_of_user.setText(aa + " " + TextFrom.substring(0, 28)+"...");
		    	      else
		    	      name_of_user.setText(aa + " " + TextFrom);		    	      
		    	      // The reply label names From in both directions.
		    	      reply.setText(getResources().getString(R.string.reply)+" "+getResources().getString(R.string.To) +" " + res.getString("From"));		    	 
		    	  }
	        }
		    catch (Resources.NotFoundException e)
		    {
			 e.printStackTrace();
		    }
		    catch (JSONException e){
		    e.printStackTrace();}
		
		// Stays " " if MessageId is missing; this id is what the details request is made with.
		String alertId= " ";
		try {	
			alertId = res.getString("MessageId");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		// The text is also kept in Title so the info dialog can show it as its heading.
		try { if(res.getString("MessageText").equals(null))
	    	  {
			    name_of_incident.setText("");
		    
	    	  }
			  else
	    	  {
	    	  name_of_incident.setText(res.getString("MessageText"));
	    	  Title=res.getString("MessageText");
	    	  }
			  } catch (JSONException e) {
					e.printStackTrace();
				}
		
		// Tags the button with GMSFor=ADDIMAGE so onCreateContextMenu builds the camera/album menu
		// rather than the preset list. The menu is registered and then opened on a plain tap. Long
		// click is turned off again so a long press does not open it a second way.
		cameranew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					{
						JSONObject j=new JSONObject();
						j.put("GMSFor", "ADDIMAGE");
						v.setTag(j);
						registerForContextMenu(v);
						v.setLongClickable(false);
						openContextMenu(v);
					}
				} catch (Exception e) {
				}

			}
		});
		
		
		// Hides the soft keyboard whenever the reply box loses focus.
		txtCEmerPhone2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}

			private void hideKeyboard(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		
		// The progress dialog stays up until the callback, which dismisses it first thing whether
		// or not the request succeeded.
		final Dialog dialog1 = Funcs.showProgress(getResources().getString(R.string.loadingMsg), tContext);
        GMSUser gmsUser = GMSUser.getCurrentUser();
        // Inside this callback the parameter res is the server's message string and shadows the
        // static field, so the field is always written out as Activity_message_message.res.
        gmsUser.getMessageDetails(alertId.toString(),(IsInbound),new GMSUserGetMessageDetailsDone() {public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {	   	
	 	   try {	   
	 			 
	 		   dialog1.dismiss();
			   if(succeded)
			   {
	 		    // Coordinates are stored both as a LatLng and as strings; a missing coordinate
	 		    // throws to the outer catch before res is replaced.
	 		    myloc=new LatLng(result.getDouble("Latitude"),result.getDouble("Longitude"));
	 		    lon=Double.toString(result.getDouble("Longitude"));
	 		    lat=Double.toString(result.getDouble("Latitude"));
	 		    
				// From here on every handler, including reply, confirm and the info dialog, reads
				// this server object.
				Activity_message_message.res=result;
			 
				String alarm="";
				
				// org.json returns "null" for a JSON null, so alarm must be neither empty nor
				// "null" before AlarmingGuard is read as an object for holderPphone. A Telephone
				// field, when present, then overrides that number.
				if (Activity_message_message.res.has("AlarmingGuard"))
					if(Activity_message_message.res.getString("AlarmingGuard")!= null)
						if(!Activity_message_message.res.getString("AlarmingGuard").equals("") )
					       alarm = Activity_message_message.res.getString("AlarmingGuard");
		  	 	if (!alarm.equals("null") && !alarm.equals(""))
				 tell= Activity_message_message.res.getJSONObject("AlarmingGuard").getString("holderPphone");
				if (Activity_message_message.res.has("Telephone"))
				 tell = Activity_message_message.res.getString("Telephone");
				
				
				// The address line is blank when the server sends null for it.
				if(Activity_message_message.res.isNull("AlarmAddressDescription"))
						my_location.setText("");
					else
						my_location.setText(Activity_message_message.res.getString("AlarmAddressDescription"));     	  
  
				try {
					// The row ends up visible when HaveAttachment is true or an Attachments array
					// exists. A missing key throws, and the catch below leaves the row hidden.
					if((!Activity_message_message.res.getBoolean("HaveAttachment")) && (Activity_message_message.res.getJSONArray("Attachments") == null)) {
			    		attachFile.setVisibility(View.INVISIBLE);
			    	}
					else {
						attachFile.setVisibility(View.VISIBLE);
						try {
							if (Activity_message_message.res.getString("VoiceFileUrl").equals("null") || Activity_message_message.res.getString("VoiceFileUrl").equals("")) {
								final String sPic = Activity_message_message.res.getJSONArray("Attachments").getJSONObject(0).getString("FileUrl").replace("///", "//");
								// The download runs on its own thread because Android refuses
								// network access on the main thread; the picture is scaled to 100
								// by 100.
								Thread t=new Thread(new Runnable() {@Override public void run(){try{
									  url2 = new URL(sPic);
									  InputStream in2 = url2.openConnection().getInputStream();
									  try {
								      bmp2=Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in2), 100, 100, true);
									  } finally { in2.close(); }
								  }  
								  catch(Exception e)
								  {
									  e.printStackTrace();
									  Activity_message_message.this.runOnUiThread(new Runnable() {@Override public void run(){
									  try
									  {
										  // When the download or decode fails and the URL names a
										  // PDF, the PDF icon is used in place of a thumbnail.
										  if(sPic.contains(".pdf"))
												 imageAttach.setBackgroundResource(R.drawable.pdf_image);  
									  }
									  catch(Exception b){}								     
									  }});
								  }
								  // bmp2 is shown on the UI thread once the download ends, and it
								  // keeps its previous value (null the first time) if the download
								  // failed.
								  Activity_message_message.this.runOnUiThread(new Runnable() {@Override public void run(){
								  imageAttach.setImageBitmap(bmp2);
								  }});
								  }});
								  t.start();
							}
						} catch (Exception e) {
					    	// A missing VoiceFileUrl or attachment entry hides the row again; the
					    	// click handlers below are still attached.
					    	attachFile.setVisibility(View.INVISIBLE);
							e.printStackTrace();
						}
					      // Tapping the thumbnail plays the voice URL when one is set; otherwise
					      // it opens the first attachment in the image viewer.
					      imageAttach.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									if (!Activity_message_message.res.getString("VoiceFileUrl").equals("null") && !Activity_message_message.res.getString("VoiceFileUrl").equals(""))
										OpenAttachFile(Activity_message_message.res.getString("VoiceFileUrl"),true);
									else
										OpenAttachFile(Activity_message_message.res.getJSONArray("Attachments").getJSONObject(0).getString("FileUrl"),false);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});
					      
					      
						imageAttachremove.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
							   // Clears the picture queued for the reply and hides the row.
							   selImage = null;
							   attachFile.setVisibility(View.INVISIBLE);   
							}
						});
						
						  
						// The text link opens the same thing the thumbnail does.
						openAttachFile.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									if (!Activity_message_message.res.getString("VoiceFileUrl").equals("null") && !Activity_message_message.res.getString("VoiceFileUrl").equals(""))
										OpenAttachFile(Activity_message_message.res.getString("VoiceFileUrl"),true);
									else
										OpenAttachFile(Activity_message_message.res.getJSONArray("Attachments").getJSONObject(0).getString("FileUrl"),false);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
					// Web messages drop location, address and info. The confirmation row appears
					// only when NeedConfermation is true, and it disables the attachment link.
					if(Activity_message_message.IsFromWeb)
					{
	    		   ly_confirm.setVisibility(View.GONE);
	  			   imageReadNew.setVisibility(View.GONE);	
	  			   info.setVisibility(View.INVISIBLE);
					   my_location.setVisibility(View.GONE);	
					   txt_address.setVisibility(View.GONE);	
					   if(Activity_message_message.res.getBoolean("NeedConfermation")){
						   ly_confirm.setVisibility(View.VISIBLE);	
		    	    	   imageReadNew.setVisibility(View.VISIBLE);	
		    	    	   openAttachFile.setEnabled(false);
		    	    	   float alpha = 0.5f;
		    	    	   imageReadNew.setBackgroundResource(R.drawable.bh_new);
					   }
					   	
					}	
				else {
	    			// Other messages show the address and never show the confirmation row.
	    			my_location.setVisibility(View.VISIBLE);	
	    			txt_address.setVisibility(View.VISIBLE);	
	    			ly_confirm.setVisibility(View.GONE);
				}
					if(!IsInbound)
					{
						info.setVisibility(View.INVISIBLE);
					}
			   }
			   else
			   {
				   // On failure only the location is taken from the result; a missing coordinate
				   // is logged, and any other error reaches the outer catch.
				   try {
					   myloc=new LatLng(result.getDouble("Latitude"),result.getDouble("Longitude"));
				   } catch (JSONException e) {
					   e.printStackTrace();
				   }
			   }
				} 			   				
		        catch(Exception e){e.printStackTrace();};
		    
		    }
			  private void  enableDis(boolean a,Button b,int c)
			  {
				  b.setEnabled(a); 
				  b.setBackgroundColor(c);
				  b.setVisibility(View.GONE);
			  }}); 
		   
		 
		// Sends the MessageId from the refreshed res to confrimMessageArrivale. Inside the
		// callback, res is the server's message string, which is shown as an alert on failure. On
		// success the code sets the sent text, disables the link and swaps the icon.
		imageReadNew.setOnClickListener(new OnClickListener() {	
			
			@Override
			public void onClick(View v) {
			   String alertId= " ";

				try {	
					alertId = res.getString("MessageId");
				} catch (JSONException e) {
					e.printStackTrace();
				}	 
		    	 final Dialog dialog=Funcs.showProgress(getResources().getString(R.string.sendingData), tContext);
				   GMSUser user= GMSUser.getCurrentUser();
					user.confrimMessageArrivale (alertId,new GMSUserGetMessageDetailsDone() {
					  public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
					   
							if(!succeded)
							{
							      dialog.dismiss();
								  Funcs.showAlert2(res, tContext, null).show();
							}
							else
							{
							
							  dialog.dismiss();
			    	    	    ConfirmReadtext.setText(getResources().getString(R.string.confirationsent));
			    	    	    openAttachFile.setEnabled(false);
							    float alpha = 0.5f;
							   
							   imageReadNew.setBackgroundResource(R.drawable.confirm_new22);					  
							}
							}});					    
			  }  
		}) ;
		
		// Builds a fresh dialog on every tap. It is full screen, has a transparent background and
		// cannot be cancelled, so only its two close controls dismiss it.
		info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				myDialog = new Dialog (tContext);
				myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				myDialog.setContentView(R.layout.usersendpushalarm);
				myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				myDialog.setCancelable(false);
				myDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				
				final ImageButton approve_details =(ImageButton)myDialog.findViewById(R.id.approve_details);
				TextView name_of_incident =(TextView)myDialog.findViewById(R.id.name_of_incident22);
				name_of_incident.setText(Title);
				// An empty or null URL leaves the default picture in place of a download.
				UPic = SenderImageUrl; 

				if((UPic==null) || (UPic.equals("")))					
					{
					approve_details.setImageResource(R.drawable.userimage_new_new);
					}	
				else {
						// Same background download as the attachment thumbnail. bmp3 is checked
						// for null before use, and the default picture is used otherwise.
						try{  
					    if ((UPic!=null) && (!UPic.equals(""))){
					    	Thread t=new Thread(new Runnable() {@Override public void run(){try{
							      url3 = new URL(UPic);
							      InputStream in3 = url3.openConnection().getInputStream();
							      try {
							      // bmp3 is a field, so when a later download fails, a picture
							      // from an earlier opening is shown again.
							      bmp3=Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in3), 100, 100, true);
							      } finally { in3.close(); }
							  }  catch(Exception e){e.printStackTrace();}
							  Activity_message_message.this.runOnUiThread(new Runnable() {@Override public void run(){
							  if (bmp3!=null)
							     approve_details.setImageBitmap(bmp3);	
					    	else
					    		approve_details.setImageResource(R.drawable.userimage_new_new);
							  }});
							  }});
					    	t.start();
					    }
					    else
				    		approve_details.setImageResource(R.drawable.userimage_new_new);
				    
					}
					catch(Exception e)
					{approve_details.setImageResource(R.drawable.userimage_new_new);
						e.printStackTrace();
					}
				
					}
				
				
				TextView lastupdate = (TextView)myDialog.findViewById(R.id.lastupdate);
				// The layout is inflated anew for each dialog, so appending ": " to the label text
				// never piles up between openings.
				lastupdate.setText(lastupdate.getText()+ ": ");
				
				// Tapping the sender picture opens it full size when a URL exists.
				approve_details.setOnClickListener(new OnClickListener() {							
					@Override
					public void onClick(View v) {
						if((UPic!=null) && (!UPic.equals("")))
							OpenAttachFile(UPic,false);
					}

					// Behaves like the activity-level OpenAttachFile; here it is only called with
					// voice false.
					private void OpenAttachFile(String fileUrl, boolean voice) {
						if(voice){
							String ss=fileUrl.replace("\\", "").replace("\"", "");					    	
						    MediaPlayer mp = null;
						    try {
								mp = MediaPlayer.create(tContext, Uri.parse(ss));
								mp.start();

								mp.setOnCompletionListener(new OnCompletionListener()
							    {
									@Override public void onCompletion(MediaPlayer mp) {mp.release();  }
							    });
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else
						{
						 	try {
						 		Intent intent = new Intent(getApplicationContext(),com.projects.octopusPro.tools.image.AndroidLoadImageFromURLActivity.class);
						 		intent.putExtra("url", fileUrl);
						 		startActivity(intent);
							} catch (Exception e) {}				
						}
					}
				});
	
				TextView MDvisitorName = (TextView)myDialog.findViewById(R.id.MDvisitorName);
				// Sender names longer than 15 characters keep the first 15 plus "...".
				String o=From;
				if (o.length()>15)
					o=o.substring(0, 15) + "...";  
				MDvisitorName.setText(o);				
				
				
				TextView rema = (TextView)myDialog.findViewById(R.id.rema);
				rema.setText(rema.getText()+ ": ");
				
				TextView remarks=(TextView)myDialog.findViewById(R.id.remarks);
			 	try {
			 		// Each AlarmingGuard field is cut at 15 characters, so "Penicillin and
			 		// peanuts" shows as "Penicillin and ...". A missing AlarmingGuard throws, and
			 		// that row keeps its layout text.
			 		String p=res.getJSONObject("AlarmingGuard").getString("holderRemarks");
					  if (p.length()>15)
						  p=p.substring(0, 15) + "...";
					remarks.setText(p);				
				} catch (JSONException e1) {
					e1.printStackTrace();
				}		
			 	
				TextView med = (TextView)myDialog.findViewById(R.id.med);
				med.setText(med.getText()+ ": ");
				TextView txtMedicine = (TextView)myDialog.findViewById(R.id.txtMedicine);
				String u="";
				try {
					
					 u=res.getJSONObject("AlarmingGuard").getString("holderListOfPeels");
					 if (u.length()>15)
						  u=u.substring(0, 15) + "...";
					txtMedicine.setText(u);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				med.setText(med.getText() +": "+u);				

				
				TextView bloood = (TextView)myDialog.findViewById(R.id.bloood);	
				bloood.setText(bloood.getText()+ ": ");
				
				TextView allergy = (TextView)myDialog.findViewById(R.id.allergy);
				String pp="";
				TextView txtallergy = (TextView)myDialog.findViewById(R.id.txtallergy);
				try {
					// Allergy, BloodType and EmergencyPhones are optional; when a key is absent pp
					// stays empty and the field shows nothing.
					if(res.getJSONObject("AlarmingGuard").has("Allergy"))
						pp=res.getJSONObject("AlarmingGuard").getString("Allergy");
				    if (pp.length()>15)
					  pp=pp.subSequence(0, 15)+"...";
					txtallergy.setText(pp);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				allergy.setText(allergy.getText() +": "+pp);
				// Resetting pp stops one field's value from leaking into the next optional field.
				pp="";		
				
				
				TextView MDvisitorPhone = (TextView)myDialog.findViewById(R.id.MDvisitorPhone);
			 	try {
					// Overwrites tell, so after the dialog opens the call button dials the
					// holder's phone.
					tell=res.getJSONObject("AlarmingGuard").getString("holderPphone");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			 	MDvisitorPhone.setText(tell);
				
				
				TextView bloodtype = (TextView)myDialog.findViewById(R.id.bloodtype);
				try {
					if(res.getJSONObject("AlarmingGuard").has("BloodType"))
						pp=res.getJSONObject("AlarmingGuard").getString("BloodType");
					if (pp.length()>15)
						pp=pp.subSequence(0, 15)+"...";
					bloodtype.setText(pp);
						 		
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				bloood.setText(bloood.getText() +": "+pp);
				pp="";		
				
				
				
				
				TextView emergencyppp =(TextView)myDialog.findViewById(R.id.emergencyppp);
				pp="";
				TextView emergencyphone = (TextView)myDialog.findViewById(R.id.emergencyphone);				
				try {
					if(res.getJSONObject("AlarmingGuard").has("EmergencyPhones"))
						pp=res.getJSONObject("AlarmingGuard").getString("EmergencyPhones");
					if (pp.length()>15)
						pp=pp.subSequence(0, 15)+"...";
					emergencyphone.setText(pp);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}				
				emergencyppp.setText(emergencyppp.getText() +": "+pp);
				pp="";		

 
				TextView am = (TextView)myDialog.findViewById(R.id.am);
				am.setText(am.getText()+ ": ");
				
				
				TextView alarmMAddress = (TextView)myDialog.findViewById(R.id.alarmMAddress);				
				try {
					pp=res.getJSONObject("AlarmingGuard").getString("holderPaddress");
					if (pp.length()>15)
						pp=pp.subSequence(0, 15)+"...";
					alarmMAddress.setText(pp);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				
				// Both the close area and the close button only dismiss the dialog; the activity
				// stays open.
				LinearLayout closeallmail= (LinearLayout)myDialog.findViewById(R.id.closeallmail);
				closeallmail.setOnClickListener(new OnClickListener() {						
					@Override
					public void onClick(View v) {
						myDialog.dismiss();							
					}});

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
		
		// ACTION_CALL dials at once with no dialer screen and needs the CALL_PHONE permission; any
		// failure is swallowed, and an empty number does nothing.
		call1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
		             if (tell ==null || (tell.equals(""))) {} 
		             else {
		            	 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tell));
				         startActivity(intent);}
				} catch (Exception e) {}
			}});
		
			// The field background is reset first so an earlier empty-send warning clears. Empty
			// text turns the field red and shows a toast, with no request sent.
			send.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					txtCEmerPhone2.setBackgroundResource(R.drawable.input);
					if ((txtCEmerPhone2.getText().toString() != "") && (!txtCEmerPhone2.getText().toString().isEmpty()) ) {
						String alertId= " ";
						try {	
							alertId = res.getString("MessageId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   final Dialog dialog=Funcs.showProgress(tContext.getResources().getString(R.string.sendingData), tContext);		     
					   // Sends the MessageId, the typed text and the picture in selImage, which
					   // stays null when none was chosen or loading failed.
					   SA.ReplyMessage(false,alertId, txtCEmerPhone2.getText().toString(), selImage,new GMSUserGetMessageDetailsDone() {public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {   
					       dialog.dismiss(); 
					 	   // A failed reply keeps the screen and the draft, and says why.
					 	   if (!succeded) {
					 		   Funcs.showAlert2(res, tContext, null).show();
					 		   return;
					 	   }
					 	   // Clears the draft only after a successful send.
					 	   txtCEmerPhone2.setText(""); 
					 	   // The screen closes once the reply is sent.
					 	   finish();
					}}); 
					} else {
						txtCEmerPhone2.setBackgroundResource(R.drawable.redfeeld);
						Toast.makeText(tContext, getResources().getString(R.string.Cannotsendanemptymessage), Toast.LENGTH_LONG).show();
					}
				}
			});

	// Both close controls simply end the activity.
	closenewmail.setOnClickListener(new OnClickListener() {
			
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
}


private void OpenAttachFile(String fileUrl, boolean voice) {
	if(voice){
		String ss=fileUrl.replace("\\", "").replace("\"", "");					    	
	    MediaPlayer mp = null;
	    try {
			mp = MediaPlayer.create(tContext, Uri.parse(ss));
			mp.start();
			mp.setOnCompletionListener(new OnCompletionListener()
		    {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();										}
		    });
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	else
	{
		{			 		
		 	try {
		 		Intent intent = new Intent(getApplicationContext(),com.projects.octopusPro.tools.image.AndroidLoadImageFromURLActivity.class);
		 		intent.putExtra("url", fileUrl);
		 		startActivity(intent);
			} catch (Exception e) {				
			}
			
		}
	}				
}



/**
 * The menu depends on the view's JSON tag. ADDIMAGE gives camera (item 0) and album (item 1); any
 * other tag lists the GMSObj strings as presets that fill the reply box. With no tag, json is
 * null, the exception is swallowed and the menu is left without items.
 */
@Override
public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	JSONObject json=(JSONObject)v.getTag();
	try {
		if(json.getString("GMSFor").equals("ADDIMAGE"))
		{
			menu.setHeaderTitle(getResources().getString(R.string.btnImage));
			try {
				MenuItem item=menu.add(0, 0, 0,getResources().getString(R.string.camera));
				MenuItem item1 = menu.add(0, 1, 0,getResources().getString(R.string.album));
				item.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					 @Override
					 public boolean onMenuItemClick(MenuItem item) {
						try {
							// A temporary file is created and deleted so the camera gets a free
							// path to write to. mImageUri keeps that path for grabImage, and
							// request code 3 marks the result as a camera photo.
							Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							File photo = createTemporaryFile("picture", ".jpg");
					        photo.delete();
					        mImageUri = Uri.fromFile(photo);
					        i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
							startActivityForResult(i, 3);
						} catch (Exception e) {
						}
					    // Returning false lets the menu's normal item handling run as well.
					    return false;
				 }});
				item1.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					 @Override
					 public boolean onMenuItemClick(MenuItem item) {
						 	// Request code 2 marks a gallery pick in onActivityResult.
						 	Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);					 
							startActivityForResult(i, 2);
					 return false;
				 }});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		else
		{
			JSONArray preset= json.getJSONArray("GMSObj");
			menu.setHeaderTitle(getResources().getString(R.string.preset));
			for(int i=0;i<preset.length();i++)
			{try {
				MenuItem item= menu.add(0, i, 0,preset.getString(i)); 	 		 	
				item.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					 @Override
					 public boolean onMenuItemClick(MenuItem item) {
						 txtCEmerPhone2.setText(item.getTitle());
					 return false;
				 }});
				} catch (JSONException e) {
					e.printStackTrace();
				}}
		}
	}
	catch(Exception e){};
	
}

/**
 * Uses a ".temp" folder at the root of external storage. mkdir creates only that last folder, and
 * createTempFile puts random digits between the prefix and the suffix.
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
 * Loads the photo from mImageUri and stretches it to exactly 1000 by 800 without keeping its
 * aspect ratio. On failure it shows a toast and returns null, which clears selImage.
 */
public Bitmap grabImage(){
	Bitmap bitmap = null;
	ContentResolver cr = getContentResolver();
	getContentResolver().notifyChange(mImageUri, null);
	 try {				
	 this.bitmap = MediaStore.Images.Media.getBitmap(cr, mImageUri);
 	 this.bitmap=Bitmap.createScaledBitmap(this.bitmap, 1000, 800, true);
	 bitmap = this.bitmap;
	 }catch (Exception e) {
		 Toast.makeText(this, getResources().getString(R.string.app_name_toast)+"Failed to load", Toast.LENGTH_SHORT).show();
	 }		
	return bitmap;
}
 
@Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
    
	try {
		// A gallery pick is turned into a file path through the DATA column and decoded by Funcs
		// at a size of about 600 by 600; the cursor is closed even when reading fails.
		if(requestCode == 2 && resultCode == RESULT_OK && null != data) {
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
			  selImage=Funcs.decodeSampledBitmapFromResource(imgSrc, 600,600);
		}			
		// A cancelled camera or gallery result changes nothing, so a picture chosen earlier stays
		// queued.
		if( requestCode == 3 && resultCode == RESULT_OK) {
				Bitmap photo = grabImage();
				selImage=photo;
	  }
	} catch (Exception e) {
		// Any failure leaves no picture queued, so the reply is sent as text only.
		selImage=null;
	}
 }
    
        

/**
 * Written on the download threads and read inside runOnUiThread, where the views are set.
 */
Bitmap bmp2,bmp3;}
