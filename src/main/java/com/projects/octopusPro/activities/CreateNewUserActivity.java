/*
 * Runs the sign-up screen: it checks the form, then chains three asynchronous steps in a fixed
 * order, with each step started from the previous step's success callback. First the organization
 * code is resolved to an API base URL, then the user is signed up, then the optional picture is
 * uploaded. The picture comes from the camera or the gallery, chosen through a context menu on the
 * image view; onActivityResult stores it in selImage after scaling and rotating it. One progress
 * dialog is shared by the whole chain, and each final branch dismisses it.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserEnabledDone;
import com.projects.octopusPro.events.GMSUserSignUpDone;
import com.projects.octopusPro.events.GMSUserUploadImageDone;
import com.projects.octopusPro.tools.Funcs;

import org.json.JSONObject;

/*
 * Create new user @layout/activity_createnewuser
 */
public class CreateNewUserActivity extends Activity {
	/**
	 * Stays null until the user picks a picture, and then holds the 600x600 rotated version. When
	 * it is still null at sign-up time, the upload step is skipped.
	 */
	private Bitmap selImage;
	
	private EditText txtEmail;
	private EditText txtFName;
	private EditText txtLName;
	private EditText txtOrgCode;
	private EditText txtPass;
	private EditText txtRePass;
	private EditText txtID;
	private EditText txtPhone;
	
	private TextView singUp;
    
	private ImageView downloadedImg;
	
	/**
	 * Keeps the activity so the anonymous listeners and callbacks can pass a Context to Toast and
	 * Funcs.
	 */
	private Context tContext;
	
	/**
	 * Assigned just before the network chain starts. Every failure callback and every final
	 * success path dismisses it.
	 */
	private Dialog dialog;

	FrameLayout layout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		 setContentView(R.layout.activity_createnewuser);
	        
		layout= (FrameLayout)findViewById(R.id.layout);
	    
	    MainActivity.setupUI(layout,this);
		
		tContext=this;
		
		downloadedImg = (ImageView)findViewById(R.id.singup_addimage);
		singUp = (TextView)findViewById(R.id.singup);
		txtFName=(EditText)findViewById(R.id.singup_txtFName);
		txtLName=(EditText)findViewById(R.id.singup_txtLName);
		txtEmail=(EditText)findViewById(R.id.singup_txtEmail);
		txtOrgCode=(EditText)findViewById(R.id.singup_code);
		txtPass=(EditText)findViewById(R.id.singup_txtPass);
		txtRePass=(EditText)findViewById(R.id.singup_txtRePass);
		txtID=(EditText)findViewById(R.id.singup_txtID);
		txtPhone=(EditText)findViewById(R.id.singup_txtPhone);
		
		
				
		///
		///ActionBar
		///
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// The header and icontitle lookups below only find their views after this custom action
		// bar layout has been set.
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView t=(TextView)findViewById(R.id.header);
	    t.setText(getResources().getString(R.string.singup));
		
	    ImageView next = (ImageView)findViewById(R.id.icontitle);
	    next.setImageResource(R.drawable.back_new);
	    
	    next.setOnTouchListener(null);
	    
	    next.setOnClickListener(new View.OnClickListener() {					
		
				@Override
				public void onClick(View v) {
					finish();
				}
			
		});
		
		
		/////////////////////////////
		//Send sign up details to the webservice
		/////////////////////////////
		singUp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets every field to the normal background first, so red marks from an earlier
				// failed attempt do not linger.
				txtID.setBackgroundResource(R.drawable.input);
				txtPass.setBackgroundResource(R.drawable.input);
		    	txtFName.setBackgroundResource(R.drawable.input);
		    	txtLName.setBackgroundResource(R.drawable.input);
		    	txtEmail.setBackgroundResource(R.drawable.input);
		    	txtRePass.setBackgroundResource(R.drawable.input);
		    	txtPhone.setBackgroundResource(R.drawable.input);
		    	txtOrgCode.setBackgroundResource(R.drawable.input);
		    	
		    	final String susername=txtEmail.getText().toString();
		    	final String spass1=txtPass.getText().toString();
		    	final String spass2=txtRePass.getText().toString();
		    	final String scode=txtOrgCode.getText().toString();
		    	final String sfname=txtFName.getText().toString();
		    	final String slname=txtLName.getText().toString();
		    	final String stz = txtID.getText().toString();
		    	final String sPhone=txtPhone.getText().toString();
		    	
		    	
		    	
		    	// Fields are not trimmed, so a field holding only spaces passes this check. Each
		    	// empty field is marked red and takes focus in turn, so focus ends on the last
		    	// empty one in this order. For example, if both email and phone are empty, phone
		    	// keeps the focus.
		    	if(susername.equals("")||spass1.equals("")||spass2.equals("")||scode.equals("")||sfname.equals("")||slname.equals("")||sPhone.equals("")||stz.equals(""))
				{
					Toast.makeText(tContext, getResources().getString(R.string.app_name_toast)+getResources().getString(R.string.fillFields), Toast.LENGTH_LONG).show();
					
					if(txtEmail.getText().toString().equals(""))
					{
				    	txtEmail.setBackgroundResource(R.drawable.redfeeld);
				    	txtEmail.requestFocus();
					}
					if(txtPass.getText().toString().equals(""))
					{
				    	txtPass.setBackgroundResource(R.drawable.redfeeld);
				    	txtPass.requestFocus();
					}
					if(txtRePass.getText().toString().equals(""))
					{
				    	txtRePass.setBackgroundResource(R.drawable.redfeeld);
				    	txtRePass.requestFocus();
					}
					if(txtFName.getText().toString().equals(""))
					{
				    	txtFName.setBackgroundResource(R.drawable.redfeeld);
				    	txtFName.requestFocus();
					}
					if(txtLName.getText().toString().equals(""))
					{
				    	txtLName.setBackgroundResource(R.drawable.redfeeld);
				    	txtLName.requestFocus();
					}
					if(txtID.getText().toString().equals(""))
					{
				    	txtID.setBackgroundResource(R.drawable.redfeeld);
				    	txtID.requestFocus();
					}
					if(txtPhone.getText().toString().equals(""))
					{
				    	txtPhone.setBackgroundResource(R.drawable.redfeeld);
				    	txtPhone.requestFocus();
					}
					if(txtOrgCode.getText().toString().equals(""))
					{
						txtOrgCode.setBackgroundResource(R.drawable.redfeeld);
				    	txtOrgCode.requestFocus();
					}
				}
		    	else if(txtEmail.getText().toString().length()>0 && !isValidEmail(txtEmail.getText().toString()))
				{
					Toast.makeText(tContext, getResources().getString(R.string.app_name_toast)+getResources().getString(R.string.emailnovalid), Toast.LENGTH_LONG).show();
					txtEmail.setBackgroundResource(R.drawable.redfeeld);
			    	txtEmail.requestFocus();
				} else if (!sPhone.equals("") && !isValidPhone(txtPhone.getText().toString())) {
					txtPhone.setBackgroundResource(R.drawable.redfeeld);
					Toast.makeText(tContext, getResources().getString(R.string.app_name_toast)+getResources().getString(R.string.numberPhoneNotValid), Toast.LENGTH_LONG).show();
			    	txtPhone.requestFocus();
				} else if (spass1.length() < 6) {
					Toast.makeText(tContext, getResources().getString(R.string.app_name_toast)+getResources().getString(R.string.shortpassword), Toast.LENGTH_LONG).show();
					txtPass.requestFocus();
				}
		    	else if(spass1.equals(spass2)==false)
		    	{
		    		Toast.makeText(tContext, getResources().getString(R.string.app_name_toast)+getResources().getString(R.string.passSame), Toast.LENGTH_LONG).show();
		    		txtRePass.requestFocus();
		    	}
		    	else
		    	{
		    		// Stored in the field so the nested callbacks can dismiss it once the chain
		    		// ends.
		    		dialog=Funcs.showProgress(getResources().getString(R.string.signingup), tContext);
		    		
		    		final String regId = GCMRegistrar.getRegistrationId(tContext);
		    		
		    		TelephonyManager tm=(TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		    		
		    		String device="";
		    		try {
		    			// Without the phone permission (never asked for) getDeviceId throws.
		    			device=tm.getDeviceId();
		    		} catch (Exception e) {
		    		}
		    		// A final copy is needed because device is reassigned above, and only final
		    		// locals can be captured by the callbacks below.
		    		final String tmDevice=device;
		    		
					/////
					///First, getting the api URL
					/////
					GMSUser.GetApiUrlTask(scode, new GMSUserEnabledDone(){
	    	    		public void userEnabledDone(final String resource, boolean IsDone)
	    	    		{
	    	    			if(IsDone==false)
	    	    			{
	    	    				dialog.dismiss();
	    	    				
	    	    				Funcs.showAlert2(resource, tContext, null).show();
	    	    			}
	    	    			else if(IsDone==true)
	    	    			{
	    	    				// A base "B" gives ServerURL "B/MobileGuard.svc" and
	    	    				// UploadServerURL "B/gmsfileupload.svc". These are written to
	    	    				// static application fields before signUp is called.
	    	    				final String url=resource+"/";
		    	    			GMSApplication.ServerURL=url+"MobileGuard.svc";
	    	    				GMSApplication.UploadServerURL =url+"gmsfileupload.svc";
	    	    				
	    	    				/////
	    	    				///Second, performing Sign UP for this user
	    	    				/////
	    	    				GMSUser.signUp(susername, spass1, scode, regId, sfname, slname, stz, sPhone, tmDevice, new GMSUserSignUpDone() {
	    	    			
		    	    				@Override
									public void signUpDone(final String aResource,final boolean IsDone) {
									
									
										if(IsDone==false)
										{
											dialog.dismiss();
											Funcs.showAlert2(aResource, tContext, null).show();
										}
										else if(IsDone==true)
										{
											
											// Saves the base URL, with its trailing slash, on the
											// signed-up user under "apiURL".
											final GMSUser user=GMSUser.getCurrentUser();

											user.setString("apiURL", url);
											
											/////
											///Third, updating the user's image
											/////
											if(selImage==null)
											{
												dialog.dismiss();
												Funcs.showAlertWithContinue(getResources().getString(R.string.linkRequestSent), tContext, new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														finish();
														
													}
												}).show();
												
											}
											else
											{
										    	// Both upload outcomes dismiss the dialog. Failure
										    	// shows the returned message and leaves the screen
										    	// open; success confirms and finishes.
										    	user.uploadImage(selImage, new GMSUserUploadImageDone(){
											
													@Override
													public void uploadImageDone(String resource, boolean IsDone) {
														if(IsDone==false)
														{
															dialog.dismiss();
															Funcs.showAlert2(resource, tContext, null).show();
														}
														else
														{
															dialog.dismiss();
															Funcs.showAlertWithContinue(getResources().getString(R.string.linkRequestSent), tContext, new View.OnClickListener() {
																
																@Override
																public void onClick(View v) {
																	finish();
																}
															}).show();
														}
													
													}								    	     	
										    	});
											}
										}									
									}	
	    	    				});
	    	    			}
	    	    		}								    	     	
					});
		    	}
			}
		});

	    ////////////////////////////////////
		//Adding image to select...//////ADDIMAGE
	    //////////////////////////////////
		downloadedImg.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				try
				{					
					// The tag tells onCreateContextMenu which menu to build, using the "GMSFor"
					// key.
					JSONObject j=new JSONObject();
          		    
          		    j.put("GMSFor", "ADDIMAGE");

					v.setTag(j);
					// Registering makes the view long-clickable. Turning that off afterwards means
					// the menu opens only through the explicit openContextMenu call on a normal
					// click.
					registerForContextMenu(v);
					v.setLongClickable(false);
					openContextMenu(v);
				}
				catch(Exception ex)
				{
					
				}
			
			}
    	});	
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

    	// If the view has no JSON tag, or the tag lacks "GMSFor", the resulting exception is
    	// swallowed and the menu gets no items.
    	JSONObject tag = (JSONObject) v.getTag();

		try
		{
			
			if(tag.getString("GMSFor").equals("ADDIMAGE"))
			{
				menu.setHeaderTitle(getResources().getString(R.string.btnImage));
				     
			    // Item ids are 0 for camera and 1 for album. Each item has its own click listener,
			    // so no shared item-selected handler is needed.
			    MenuItem item1=menu.add(0, 0, 0, getResources().getString(R.string.camera));
			    MenuItem item2=menu.add(0, 1, 0, getResources().getString(R.string.album));
			    
			    
				item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {          
		            public boolean onMenuItemClick(MenuItem item) {
		            
		            	try
	       				{
		            		// Request code 3 marks a camera result in onActivityResult. The extra
		            		// asks for the front camera, though the camera app may ignore it.
		            		Intent intnt= new Intent("android.media.action.IMAGE_CAPTURE");	         		
		            		intnt.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
		          	    	startActivityForResult(intnt, 3);
	       				}
	       				catch(Exception ex)
	       				{
	       					
	       				}
		            	
		            	return false;
		            }
		        });
				
				item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {          
		            public boolean onMenuItemClick(MenuItem item) {
		            	
		            	Intent i = new Intent(
	    		                Intent.ACTION_PICK,
	    		                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    		       
		            	// Request code 2 marks a gallery result in onActivityResult.
		            	startActivityForResult(i, 2);  
		            	return false;
		            }
		        });	
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Cancelled or empty results are ignored, and so is a path that cannot be resolved. In
    	// each of these cases any earlier selImage is kept.
    	if(requestCode == 2 && resultCode == RESULT_OK && null != data) {
    	   
    		Uri selectedImage = data.getData();
    	    String picturePath = Funcs.picturePath(CreateNewUserActivity.this, selectedImage);
    	    if (picturePath == null) {
    	    	return;
    	    }
    		
    		// Decodes at roughly the view's current size, then always stretches to 600x600
    		// whatever the aspect ratio, so a 400x300 image becomes square. The square is then
    		// rotated 90 degrees counter-clockwise.
    		int w=((View) downloadedImg).getWidth();
    		int h=((View) downloadedImg).getHeight();
    		
    		selImage=Funcs.decodeSampledBitmapFromResource(picturePath,w,h);
    		Bitmap rotatedImage;
    		Matrix matrix=new Matrix();
            matrix.postRotate(-90);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(selImage,600,600,true);
            rotatedImage = Bitmap.createBitmap(scaledBitmap, 0, 0, 600,600, matrix, true);
            selImage=rotatedImage;
            downloadedImg.setImageBitmap(selImage);
    	}

    	if (requestCode == 3 && resultCode == RESULT_OK && null != data)
    	{
    	    // The camera returns its bitmap in the "data" extra. It gets the same 600x600 scaling
    	    // and -90 degree rotation as the gallery path.
    	    selImage = (Bitmap) data.getExtras().get("data");
    	    Bitmap rotatedImage;
    		Matrix matrix=new Matrix();
            matrix.postRotate(-90);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(selImage,600,600,true);
            rotatedImage = Bitmap.createBitmap(scaledBitmap, 0, 0, 600,600, matrix, true);
            selImage=rotatedImage;
            downloadedImg.setImageBitmap(selImage);
        }
    }
    /**
     * Returns false for null. Otherwise the whole string must match Patterns.PHONE, not just a
     * part of it.
     */
    public final static boolean isValidPhone(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.PHONE.matcher(target).matches();
        }
    }
   /**
    * Returns true only for a non-null, non-empty string made entirely of letters. For example,
    * "Anna" passes, while "Anna B" fails on the space and "O'Neil" fails on the apostrophe.
    */
   public  static final boolean isValidName(String s)
   {
	   boolean result = s != null && !s.isEmpty();
       if (result && s != null && !s.isEmpty())
           for (char c : s.toCharArray())
               if (!(result = Character.isLetter(c)))
                   break;
       return result;
    }
   
    /**
     * Returns false for null. Otherwise the whole input must match Patterns.EMAIL_ADDRESS.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) 
            return false;
        else
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        
    }
}
