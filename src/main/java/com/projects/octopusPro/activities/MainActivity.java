package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.projects.octopusPro.GCMIntentService;
import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.events.GMSUserInShiftDone;
import com.projects.octopusPro.events.GMSUserLogoutDone;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.events.GMSUserUploadImageDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.GeoFetch;
import com.projects.octopusPro.tools.ImageDownloader;
import com.projects.octopusPro.tools.Logs;
import com.projects.octopusPro.tools.NavDrawerListAdapterNew;
import com.projects.octopusPro.tools.SecurePreferences;
import com.projects.octopusPro.tools.gui.AppSectionsPagerAdapter;

import info.androidhive.slidingmenu.model.NavDrawerItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	
	ImageView woki;
	public static boolean isPlayingRec=false;
	
	public static boolean bUserInShift = false;
	
	
	FragmentPagerAdapter mAppSectionsPagerAdapter;
	CustomViewPager mViewPager;
	Context tContext;
	
	public static boolean openMission = false;
    public static JSONObject openMissionDetails;
	public static JSONArray missions;
	public static MediaPlayer mp;
	
	private ArrayList<NavDrawerItem> navDrawerItems;
	private TypedArray navMenuIcons;
	private String[] navMenuTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private NavDrawerListAdapterNew adapter;
	String OrganizationName;
	public static Activity activity;
	public static String missionRemmark;
	
	// bottom tabs
	FrameLayout fLeft;
	FrameLayout fCenter;
	FrameLayout fRight;
	
	ImageView icon_left;
	ImageView icon_center;
	ImageView icon_right;
	
	TextView tvLeft;
	TextView tvCenter;
	TextView tvRight;
	
	FrameLayout.LayoutParams lpBold;
	FrameLayout.LayoutParams lpNormal;
	
	public static int PermissionLevel=0;
	
	private Bitmap sign;
	

	private GeoFetch geofetcher;
	
	private static final int SIGNATURESCAN = 10;
	private static final int EQMNTSIGNATURESCAN = 20;
	private String weaponid;
	Dialog dspsp;
	public static Date eDate2=null;
	public static Date eDate;
	
	public static DateFormat now;
	
	public static DateFormat last;
	
	@Override
	public void onResume(){
		tContext = this;
		super.onResume();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new__main);
        
        eDate2=null;
        eDate=null;
        fddf=false;
        
        // keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        tContext = this;
        
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        
        final Dialog d = Funcs.showProgress(getString(R.string.loadingData), tContext, false);
        
        now = new SimpleDateFormat(
  				"yyyy/MM/dd HH:mm:ss");
  		
        // lets start with security on entrance i want to know what kind of user is it
		GMSUser.getCurrentUser().GetUserActivityPermission(
				new GMSUserGetMessagesDone() {
					@Override
					public void getMessagesDone(String res, boolean succeded,
							JSONArray json) {
						d.dismiss();
						// if request failed - ALERT to the user //
						if (!succeded) {
							Funcs.showAlert2(res, tContext, null).show();
						} else {
							if(PermissionLevel==1){
								fLeft.setVisibility(View.GONE);
								fRight.setVisibility(View.GONE);
							}
							if(PermissionLevel!=1)
								woki.setVisibility(View.VISIBLE);
						}
					}
				});
		
		final Dialog dd = Funcs.showProgress(getString(R.string.loadingData), tContext, false);
		
		// check for assigned missions
		GMSUser.getCurrentUser().GetAssignedMissions(
				new GMSUserGetMessagesDone() {
					@Override
					public void getMessagesDone(String res, boolean succeded,
							JSONArray json) {
						try {
							
							GMSUser.getCurrentUser().GetUserInShift(
									
									new GMSUserInShiftDone() {
										
										@Override
										public void userInShiftDone(String res,
												boolean succeded, JSONObject result) {
											dd.dismiss();
											if (succeded) {
												
												try {
													bUserInShift = result.getBoolean("Res");
													
													mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
															getSupportFragmentManager(), MainActivity.this);
													mViewPager.setAdapter(mAppSectionsPagerAdapter);
													mViewPager.setCurrentItem(1);
													
													d.dismiss();
													
												} catch (JSONException e) {
													e.printStackTrace();
												}
												
												
											}
										}
									});
							
							// a single mission with status 2 is the open mission
							if ((json != null)
									&& (json.length() == 1)
									&& json.getJSONObject(0).has("MissionStatus")
									&& json.getJSONObject(0).getInt("MissionStatus") == 2) {
								
								openMission = true;
								openMissionDetails = json.getJSONObject(0);
							
							} else {
								missions = json;
								
								
							}
							
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}
				});

        // Register listener for GCM push messages
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"DISPLAY_MESSAGE"));
		

		try {
			GMSUser.getCurrentUser().getString("OrganizationName");
			
			OrganizationName =  (String) GMSUser.getCurrentUser().getUserDetails().get("OrganizationName");
		} catch (JSONException e4) {
			e4.printStackTrace();
		}
		
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(R.layout.actionbar_newlayout);
			
			ImageView next = (ImageView) findViewById(R.id.icontitle);

		next.setOnClickListener(new View.OnClickListener() {

        	
            @Override
            public void onClick(View view) {
            	
            	// let's open this menu
            	if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				else
					mDrawerLayout.openDrawer(Gravity.LEFT);
            	
            }
        });
		
		woki =  (ImageView) findViewById(R.id.lefticon);
		new SecurePreferences(tContext);
   
		boolean val = GMSUser.user.getBoolean("isTrainee");
        	woki.setVisibility(View.GONE);
        	woki.setImageResource(R.drawable.record_on);
            woki.setOnTouchListener(null);
	           
		woki.setOnClickListener(new View.OnClickListener() {

	        	
	            @Override
	            public void onClick(View view) {
	            	if(PermissionLevel>1 || PermissionLevel==0){
	            	Intent intent = new Intent(tContext, WokiTokiActivity.class);
	            	startActivity(intent);
	            	}
	            		
	            }
	        });
    	
        // Find the drawer view
        
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_new);
        
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu_new);
		
		navDrawerItems = new ArrayList<NavDrawerItem>();
		
        // Setup drawer view
		
		final GMSUser user = GMSUser.getCurrentUser();
        
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
        
        try {
			navDrawerItems.add(new NavDrawerItem("\n" + user.getUserDetails().getString("holderName") + "\n" + user.getUserDetails().getString("holderEmail") + "\n", navMenuIcons.getResourceId(0, -1)));
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
        
        
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(0, -1)));
        
        
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
        
        
        
        int versionCode = 0;
        String versionName ="-";
        
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pinfo.versionCode;
			versionName = pinfo.versionName;
			
			navDrawerItems.add(new NavDrawerItem("v"+versionName+" b"+versionCode, navMenuIcons.getResourceId(0, -1)));
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}
        
		// Recycle the typed array
        navMenuIcons.recycle();
        
        // setting the nav drawer list item click listener
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
        
    
        adapter = new NavDrawerListAdapterNew(getApplicationContext(), navDrawerItems);
        boolean logoStarted = false;
        
		try {
			
			new ImageDownloader(150, 150, getApplicationContext()){
				
				@Override
				protected void onPostExecute(Object result) {
					
					try {
						adapter.setHeadline(user.getUserDetails().getString("OrganizationName"), user.getUserDetails().getString("holderEmail"), (Bitmap)result);
						mDrawerList.setAdapter(adapter);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
				};
				
			}.execute(user.getUserDetails().getString("OrganizationLogo"));
			logoStarted = true;
			
		} catch (Exception e) {
		}
		
		adapter.setHeadline("", "Loading...", null);
		if (!logoStarted) {
			try {
				adapter.setHeadline(user.getUserDetails().getString("OrganizationName"), user.getUserDetails().getString("holderEmail"), null);
			} catch (JSONException e5) {
				e5.printStackTrace();
			}
		}
		
		View.OnClickListener logout = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 Funcs.showYesNoDialog(
			                R.layout.myyesnodialog,
			                getResources().getString(R.string.ruSure),
			                MainActivity.this,
			                getResources().getString(R.string.Continue),
			                getResources().getString(R.string.btnBack),
			                new View.OnClickListener() {
			                    @Override
			                    public void onClick(View paramView) {
			                    	if(AlertsTabFragment.flashlight == true){
										Camera.Parameters p = GMSApplication.camera.getParameters();
										p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

										GMSApplication.camera.setParameters(p);
										GMSApplication.camera.stopPreview();
										GMSApplication.camera.release();
										
										GMSApplication.camera = null;
										GMSApplication.flashlighton = false;
			                    	}
			                    	
			                    		final Dialog d = Funcs.showProgress(
			                    			getResources().getString(R.string.disconnectUser),
			                    			tContext, false);
			                    	
			        				setBadge(tContext, 0);
			        				final GMSUser user = GMSUser.getCurrentUser();
			        				
			        				// try to logout
			        				user.Logout(new GMSUserLogoutDone() {
			        					@Override
			        					public void logoutDone(String res,
			        							boolean succeded) {

			        						// remove savings from user class
			        						if (!succeded) {
			        							d.dismiss();
			        							Funcs.showAlert2(
			        									res,
			        									MainActivity.this,
			        									null).show();
			        						} else {
			        							user.clear();
			        							d.dismiss();
			        							finish();
			        						}

			        					}
			        				});
			                    }
			                },
			                
			                new View.OnClickListener() {
			                    @Override
			                    public void onClick(View paramView) {
			                    
			                    }
			                });
				
			}
		};
		
		adapter.setLogoutAction(logout);
        
		
		mDrawerList.setAdapter(adapter);
		
		TextView t = (TextView) findViewById(R.id.header);
        t.setText(OrganizationName);
        
        
        fLeft = (FrameLayout) findViewById(R.id.left_tab);
        fCenter = (FrameLayout) findViewById(R.id.center_tab);
        fRight = (FrameLayout) findViewById(R.id.right_tab);
        
        icon_left = (ImageView) findViewById(R.id.left_tab_icon);
        icon_center = (ImageView) findViewById(R.id.center_tab_icon);
        icon_right = (ImageView) findViewById(R.id.right_tab_icon);
        
        tvLeft = (TextView) findViewById(R.id.left_tab_text);
        tvRight = (TextView) findViewById(R.id.right_tab_text);
        tvCenter = (TextView) findViewById(R.id.center_tab_text);
        
        vSignLeft = (View) findViewById(R.id.sign_left);
        vSignCenter = (View) findViewById(R.id.sign_center);
        vSignRight = (View) findViewById(R.id.sign_right);
        
        typefaceBold = Typeface.create("David", Typeface.BOLD);
        typefaceNormal = Typeface.create("David", Typeface.NORMAL);
        
        
        TypedValue tp = new TypedValue();
        tp.type = TypedValue.COMPLEX_UNIT_SP;
        
        int pixelsBig = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics());
        int pxsSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25, getResources().getDisplayMetrics());
        
        lpBold = new FrameLayout.LayoutParams(pixelsBig, pixelsBig, Gravity.CENTER_HORIZONTAL);
        lpBold.topMargin =  10;
        
        lpNormal = new FrameLayout.LayoutParams(pxsSmall, pxsSmall, Gravity.CENTER_HORIZONTAL);
        lpNormal.topMargin = 17;
        
        fLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(PermissionLevel==0){
				mViewPager.setCurrentItem(2);
				LeftTab();
				}
				else{
				
					if(CheckIfUserHaveAvtachaAndIfHeNeedToPutPassword()){
						mViewPager.setCurrentItem(2);
						LeftTab();
					}
				}
			}
		});
        
        fCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mViewPager.setCurrentItem(1);
				CenterTab();
			}
		});
		
        fRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(PermissionLevel==0){
					mViewPager.setCurrentItem(0);
					RightTab();
					}
				else{
					
					if(PermissionLevel>1){
						mViewPager.setCurrentItem(0);
						RightTab();
					}
				}
			}
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
		});
    }
    
    boolean fddf=false;
	   
    protected boolean CheckIfUserHaveAvtachaAndIfHeNeedToPutPassword() {
    	
    	boolean f=false;

     	String Pass=""; 
    	SecurePreferences GMSPreferences = new SecurePreferences(tContext);
		Pass = GMSPreferences.getString("PinCode", "");
        if(PermissionLevel<2){
        	//our child hasnt any avatcha user
			 f=false;
		 }
		 else if (PermissionLevel>1) {
			
			 DateFormat df = new SimpleDateFormat(
	  				"yyyy/MM/dd HH:mm:ss");
	        String date = df.format(Calendar.getInstance().getTime());
	        try {
				eDate = df.parse(date);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
	        
	        if(Pass==null || Pass=="" || Pass.equals("null")){
	        	ContinutToOpenPopUp(true);
	        }else{
		        	if(eDate2==null ||((eDate.getTime()-eDate2.getTime())) > (1000 * 60 * 30) ){
		        		
		        		ContinutToOpenPopUp(false);
		        	}else{
		        		// we have already passed the security 
		        		f=true;
		        	}
	        	}
		}
        return f;
	}
	
	private void ContinutToOpenPopUp(boolean b) {
		
		final boolean TrueorFalseIputPasss = b;
		
		DateFormat df = new SimpleDateFormat(
  				"yyyy/MM/dd HH:mm:ss");
        String date = df.format(Calendar.getInstance().getTime());
				
		final SecurePreferences GMSPreferences = new SecurePreferences(tContext);
		
     	final String Pass = GMSPreferences.getString("PinCode", "");
     	
			 fddf=false;
    		// custom dialog
    		final Dialog myDialog = new Dialog(tContext);
    		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		myDialog.setContentView(R.layout.myinputdialogforsecurity);
    		myDialog.getWindow().setBackgroundDrawable(
    				new ColorDrawable(Color.TRANSPARENT));

    		myDialog.setCancelable(false);
    		myDialog.getWindow().setSoftInputMode(
    				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    		
    		TextView t = (TextView) myDialog.findViewById(R.id.msg);
	        	
    		t.setText(R.string.pin_code);
    		final EditText editText = (EditText) myDialog.findViewById(R.id.input1);
    		final EditText editText2 = (EditText) myDialog.findViewById(R.id.inputrepeat);
    		
    		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    		
    		Button btn1 = (Button) myDialog.findViewById(R.id.yes);
    		String sss = tContext.getResources().getString(R.string.Continue);
    		btn1.setText(sss);
    		
    		if(TrueorFalseIputPasss==true){
        		editText2.setVisibility(View.VISIBLE);
        	}
    		
    		btn1.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				
    				
    				if(TrueorFalseIputPasss==true){
    					
    					if(!editText.getText().toString().isEmpty() && !editText.getText().toString().equals(editText2.getText().toString())){
							Toast.makeText(
									tContext,
									getResources().getString(
											R.string.app_name_toast)+getResources().getString(R.string.passSame), Toast.LENGTH_LONG)
									.show();
							editText2.requestFocus();
							return;
						}
							
						if (!(editText.getText().toString() == "")
								&& !editText.getText().toString().isEmpty()
								&& editText.getText().toString().length() > 0) {
							
							if (!editText.getText().toString().isEmpty()
									&& editText
											.getText()
											.toString()
											.equals(editText2.getText()
													.toString()) 
													|| editText.getText().toString().equals(Pass)) {
								
								
								final String dd = editText2.getText().toString();
								
								final Dialog dialog = Funcs.showProgress(getResources().getString(
		                    			R.string.saveData),
		                    			tContext);
								
								GMSUser.getCurrentUser().UpdateUserPinCode(dd, new GMSUserPushDone() {
									
									@Override
									public void pushDone(String res, boolean succeded) {
										
										dialog.dismiss();
										
									}
								});
									
									GMSPreferences
									.edit()
									.putString(
											"PinCode",
											dd)
									.commit();
									
									DateFormat df = new SimpleDateFormat(
							  				"yyyy/MM/dd HH:mm:ss");
									String date = df.format(Calendar.getInstance().getTime());
									
									
									DateFormat df1 = new SimpleDateFormat(
							  				"yyyy/MM/dd HH:mm:ss");
							        String date1 = df1.format(Calendar.getInstance().getTime());
							        try {
										eDate2 = df1.parse(date1);
									} catch (ParseException e1) {
										e1.printStackTrace();
									}
							    	
							    	mViewPager.setCurrentItem(2);
									LeftTab();
								
							}
						}
						
				
					
    				}else{
    					
    					if (!(editText.getText().toString() == "")
    							&& !editText.getText().toString().isEmpty()
    							&& editText.getText().toString().length() > 0) {
							
							if (!editText.getText().toString().isEmpty() && editText.getText().toString().equals(Pass)) {
								
								DateFormat df = new SimpleDateFormat(
						  				"yyyy/MM/dd HH:mm:ss");
								String date = df.format(Calendar.getInstance().getTime());
								
								
								DateFormat df1 = new SimpleDateFormat(
						  				"yyyy/MM/dd HH:mm:ss");
						        String date1 = df1.format(Calendar.getInstance().getTime());
						        try {
									eDate2 = df1.parse(date1);
								} catch (ParseException e1) {
									e1.printStackTrace();
								}
						    	
						    	mViewPager.setCurrentItem(2);
								LeftTab();
							}else{
								
								Funcs.showAlert2(getString(R.string.PinCodeWrong), tContext, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										 
									}
								}).show();
								
							}
    					}
    					
    				}
    				
    				myDialog.dismiss();
    			}

			
		});
    		
    		Button btn2 = (Button) myDialog.findViewById(R.id.no);
    		
    		
    		btn2.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    		
    				myDialog.dismiss();
    			}
    		});
    		
    		// show dialog
    		myDialog.show();
}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Handle item selection

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            	
            	if (event.getRepeatCount() == 0) {
            		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
						mDrawerLayout.closeDrawer(Gravity.LEFT);
					else
						mDrawerLayout.openDrawer(Gravity.LEFT);
            		return true;
            	}
            
            default:
                return super.onKeyDown(keyCode, event);
        }

    }
    /**
     * Slide menu item click listener
     * */
    private class SlideMenuClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	
        	view.clearFocus();
            // display view for selected nav drawer item
            switch (position) {
            case 1:
            	mDrawerLayout.closeDrawer(Gravity.LEFT);
        		// move to user settings
        		Intent  intent = new Intent(getApplicationContext(),
        				UserSettingsActivity.class);
        			startActivity(intent);
            	
                break;
                
            case 2:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
        		// move to terms of use
        		intent = new Intent(tContext,
        				TermsOfUseActivity.class);
        		intent.putExtra("enter", false);
        			startActivity(intent);
            	
                break;
            default:
                break;
            }
            
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == SIGNATURESCAN && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			sign = (Bitmap) extras.get("data");
			
			GMSUser.getCurrentUser().UploadWeaponOwnerSiginiture(weaponid, sign, 
					new GMSUserUploadImageDone() {
						
						@Override
						public void uploadImageDone(String res, boolean succeded) {
						}
					});
			
		} else if (requestCode == EQMNTSIGNATURESCAN && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			sign = (Bitmap) extras.get("data");
			
			GMSUser.getCurrentUser().UploadEquipmentOwnerSiginiture(weaponid, sign, 
					new GMSUserUploadImageDone() {
						
						@Override
						public void uploadImageDone(String res, boolean succeded) {
						}
					});
			
		}
        
	}
		
	/**
	 * Receiving push messages
	 * */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, final Intent intent) {
			
			final String newMessage = intent.getExtras().getString(
					"message");
			
			final GCMIntentService.MessageType pid = (GCMIntentService.MessageType)intent.getExtras().get("pid");
			if(pid==GCMIntentService.MessageType.SEND_LOC)
			{
				
				// update location receiver
        		registerReceiver(
                        locationUpdateReceiver,
                        new IntentFilter("com.google.android.location.LOCATION"));

        		// create locator
        		if (geofetcher != null)
        			geofetcher.Close();
        		geofetcher=new GeoFetch(tContext, MainActivity.this);
			}else{
			
			final View.OnClickListener oCL = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(pid){
					case ALARM:
						Intent activityToRun = new Intent(tContext, MsgActivity.class);
		                activityToRun.putExtra("MessageId", intent.getExtras().getString("info"));
		                startActivity(activityToRun);
						break;
					case PRIVATEMESSAGE:
						activityToRun = new Intent(tContext, MsgActivity.class);
		                activityToRun.putExtra("MessageId", intent.getExtras().getString("info"));
		                startActivity(activityToRun);
						break;
					case POINTS:
						break;
					case IMERMESSAGE:
						activityToRun = new Intent(tContext, MsgActivity.class);
		                activityToRun.putExtra("MessageId", intent.getExtras().getString("info"));
		                startActivity(activityToRun);
		                break;
					case MISSION:
						GMSUser user = GMSUser.getCurrentUser();
						
						user.GetAssignedMissions(new GMSUserGetMessagesDone() {
							
							@Override
							public void getMessagesDone(String res, boolean succeded,
									JSONArray json) {
								try {
									if ((json != null) && (json.length() == 1)
											&& (json.getJSONObject(0).getInt("MissionStatus") == 2)) {
										
										
										openMission = true;
										openMissionDetails = json.getJSONObject(0);
									
									} else {
										missions = json;
									}
									

								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								
							}
						});
						
						
		                break;
					case VOICE:
						break;
					case ROUTE:
						break;
					case SCANPOINT:
						 break;
					default:
						break;
					
					}
					
				}
			};
			
			if (pid==GCMIntentService.MessageType.WEAPON) {
				
				weaponid = intent.getExtras().getString("info");
				
				Intent intent2 = new Intent(tContext, WeaponCaptureSignature.class);
				startActivityForResult(intent2, SIGNATURESCAN);
				
				
			} else if (pid==GCMIntentService.MessageType.EQUIPMENT_SIGNUP) {
				
				weaponid = intent.getExtras().getString("info");
				Intent intent2 = new Intent(tContext, WeaponCaptureSignature.class);
				startActivityForResult(intent2, EQMNTSIGNATURESCAN);
				
			}else
				{
					
				if(pid==GCMIntentService.MessageType.SCANPOINT){
					String message = intent.getExtras().getString("message");
					Funcs.timerShowAlert(message, tContext, null);
					
				}
				if(pid!=GCMIntentService.MessageType.VOICE&&pid!=GCMIntentService.MessageType.ROUTE&&pid!=GCMIntentService.MessageType.POINTS){
					// show message
					final Dialog dialog = Funcs
							.PushtimerShowAlert(newMessage,
									tContext, oCL);
				        	// show it
				        	dialog.show();
				}else if(pid!=GCMIntentService.MessageType.VOICE){
					if(pid==GCMIntentService.MessageType.ROUTE){
					Dialog dialog = Funcs
				.timerShowAlert(newMessage, 
						tContext,new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								
								GMSUser user = GMSUser.getCurrentUser();
								
								user.getRouteDetails(intent.getExtras().getString("info"), new GMSUserGetMessageDetailsDone() {
									
									@Override
									public void getMessageDetailsDone(String res, boolean succeded,
											JSONObject result) {
										try {
											// on error, show the message
								    		if (!succeded) {
								    			Funcs.showAlert2(res, 
								    					tContext, null).show();
								    		} else {
								    			
								    			Button b = ((Button)v);
								    			
								    			try {
								    				
								    				final JSONArray routes = new JSONArray(result.getString("Res"));
								                	final Dialog myDialog = new Dialog(tContext);
								            		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								            		myDialog.setContentView(R.layout.layout_emergancymessage);
								            		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								            		
								            		myDialog.setCancelable(false);

								            		TextView header = ((TextView)myDialog.findViewById(R.id.emergencyheader));
								            		header.setText(getString(R.string.routes));
								            		
								            		TableLayout table = (TableLayout)myDialog.findViewById(R.id.tb_emergency);

								            		TextView x = (TextView)myDialog.findViewById(R.id.close_emergency);
									            	
								            		int i = 0;
								            		
								            		try {
								            			// iterate over routes JSON
								            			for(i = 0; i < routes.length(); i++){
								            				TableRow tr = new TableRow(tContext);
								            				TableRow.LayoutParams params = new TableRow.LayoutParams(
								            					    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
												            
								            				tr.setLayoutParams(params);
												           
								            		        tr.setGravity(Gravity.CENTER_HORIZONTAL);
								            		        
									            		TableRow tr1 = (TableRow)MainActivity.this.getLayoutInflater().inflate(R.layout.emergency_item, tr, true);
									            		
									            		TextView title = ((TextView)tr1.findViewById(R.id.emergency_text));
									            		
									            		title.setText(routes.getJSONObject(i).getString("Name"));

									            		tr1.setTag(routes.getJSONObject(i));
									            		
									            		tr1.setOnClickListener(new View.OnClickListener() {
													    
															@Override
															public void onClick(View v) {
																try {
																	Intent wazeInt = new Intent(Intent.ACTION_VIEW, 
																		    Uri.parse("geo:" + ((JSONObject)v.getTag()).getDouble("Lat") + "," + ((JSONObject)v.getTag()).getDouble("Lng")));
																		wazeInt.setPackage("com.waze");
																		
																		startActivity(wazeInt);
																		
																	    registerReceiver(
													                            routesLocationUpdateReceiver,
													                            new IntentFilter("com.google.android.location.LOCATION"));

																		if (routeGeofetcher != null)
																			routeGeofetcher.Close();
																		routeGeofetcher = new GeoFetch(tContext, null);

																		if (timer != null)
																			timer.cancel();
																		
																		TimerTask doAsynchronousTask = new TimerTask() {       
														                        @Override
														                        public void run() {
														                        	
														                        	if ((prevLoc != null) && (currLoc != null) && prevLoc.distanceTo(currLoc) < 1000) {
														                        		Intent notificationIntent;
														                        		notificationIntent = new Intent(tContext, MainActivity.class );
															                			GCMIntentService.generateNotification(tContext, "User hasn't been moving for last half hour", notificationIntent , R.raw.firepager, "");
														                        	}
														                        	
														                        	prevLoc = currLoc;
														                        	
														                        }
														                    };
														                    
														                    timer = new Timer();
														                    timer.scheduleAtFixedRate(doAsynchronousTask, 0, (60000 * 30));
														                    
																} catch (Exception ee) {
																	Funcs.showAlert2("Waze not installed. Please install and try again.", 
											                    					tContext, null).show();
																}
															}
														});
												           
											                    table.addView(tr1);
									            		
								            			}
								            		} catch (Exception e) {
								            			e.printStackTrace();
								            		}
									            	
								            		x.setOnClickListener(new View.OnClickListener() {
									            		@Override
									            		public void onClick(View v) {
								        					myDialog.dismiss();
									            		}
									            	});
									            	
								    
								            		// show dialog
								            		myDialog.show();
							        			
								    					} catch (JSONException e) {
									    					e.printStackTrace();
								    					}
								                		}
								    				} catch (Exception e) {
								    					e.printStackTrace();
								    				}
											}
										});
								             
							}
				});
			        	// show it
			        	dialog.show();
			        	
				
					}else if(pid==GCMIntentService.MessageType.POINTS){
					
					Dialog dialog = Funcs
					.timerShowAlert(newMessage,
							tContext,new View.OnClickListener() {
								@Override
								public void onClick(final View v) {
									
									GMSUser user = GMSUser.getCurrentUser();
									
									user.getRouteDetails(intent.getExtras().getString("info"), new GMSUserGetMessageDetailsDone() {
										
										@Override
										public void getMessageDetailsDone(String res, boolean succeded,
												JSONObject result) {
											try {
												// on error, show the message
									    		if (!succeded) {
									    			Funcs.showAlert2(res, 
									    					tContext, null).show();
									    		} else {
									    			
									    			Button b = ((Button)v);
									    			
									    			try {
									    				
									    				final JSONArray routes = new JSONArray(result.getString("Res"));
									                	final Dialog myDialog = new Dialog(tContext);
									            		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									            		myDialog.setContentView(R.layout.layout_emergancymessage);
									            		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									            		
									            		myDialog.setCancelable(false);

									            		TextView header = ((TextView)myDialog.findViewById(R.id.emergencyheader));
									            		header.setText(getString(R.string.routes));
									            		
									            		TableLayout table = (TableLayout)myDialog.findViewById(R.id.tb_emergency);

									            		TextView x = (TextView)myDialog.findViewById(R.id.close_emergency);
										            	
									            		int i = 0;
									            		
									            		try {
									            			// iterate over routes JSON
									            			for(i = 0; i < routes.length(); i++){
									            				TableRow tr = new TableRow(tContext);
									            				TableRow.LayoutParams params = new TableRow.LayoutParams(
									            					    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
													            
									            				tr.setLayoutParams(params);
													           
									            		        tr.setGravity(Gravity.CENTER_HORIZONTAL);
									            		        
										            		TableRow tr1 = (TableRow)MainActivity.this.getLayoutInflater().inflate(R.layout.emergency_item, tr, true);
										            		
										            		TextView title = ((TextView)tr1.findViewById(R.id.emergency_text));
										            		
										            		title.setText(routes.getJSONObject(i).getString("Name"));

										            		tr1.setTag(routes.getJSONObject(i));
										            		
										            		tr1.setOnClickListener(new View.OnClickListener() {
														    
																@Override
																public void onClick(View v) {
																	try {
																		Intent wazeInt = new Intent(Intent.ACTION_VIEW, 
																			    Uri.parse("geo:" + ((JSONObject)v.getTag()).getDouble("Lat") + "," + ((JSONObject)v.getTag()).getDouble("Lng")));
																			wazeInt.setPackage("com.waze");
																			
																			startActivity(wazeInt);
																			
																		    registerReceiver(
														                            routesLocationUpdateReceiver,
														                            new IntentFilter("com.google.android.location.LOCATION"));

																			if (routeGeofetcher != null)
																				routeGeofetcher.Close();
																			routeGeofetcher = new GeoFetch(tContext, null);

																			if (timer != null)
																				timer.cancel();
																			
																			TimerTask doAsynchronousTask = new TimerTask() {       
															                        @Override
															                        public void run() {
															                        	
															                        	if ((prevLoc != null) && (currLoc != null) && prevLoc.distanceTo(currLoc) < 1000) {
															                        		Intent notificationIntent;
															                        		notificationIntent = new Intent(tContext, MainActivity.class );
																                			GCMIntentService.generateNotification(tContext, "User hasn't been moving for last half hour", notificationIntent , R.raw.firepager, "");
															                        	}
															                        	
															                        	prevLoc = currLoc;
															                        	
															                        }
															                    };
															                    
															                    timer = new Timer();
															                    timer.scheduleAtFixedRate(doAsynchronousTask, 0, (60000 * 30));
															                    
																	} catch (Exception ee) {
																		Funcs.showAlert2("Waze not installed. Please install and try again.", 
												                    					tContext, null).show();
																	}
																}
															});
													           
												                    table.addView(tr1);
										            		
									            			}
									            		} catch (Exception e) {
									            			e.printStackTrace();
									            		}
										            	
									            		x.setOnClickListener(new View.OnClickListener() {
										            		@Override
										            		public void onClick(View v) {
									        					myDialog.dismiss();
										            		}
										            	});
										            	
									    
									            		// show dialog
									            		myDialog.show();
								        			
									    					} catch (JSONException e) {
										    					e.printStackTrace();
									    					}
									                		}
									    				} catch (Exception e) {
									    					e.printStackTrace();
									    				}
												}
											});
									             
								}
					});
				        	// show it
				        	dialog.show();
	
					
				}
				}
				}	
			}
			
		}
	};
	
	@Override
	public void onDestroy() {
		// cancel receiver
		try {
			unregisterReceiver(mHandleMessageReceiver);
			try {
				unregisterReceiver(locationUpdateReceiver);
			} catch (Exception e) {
			}
			
			try {
				unregisterReceiver(routesLocationUpdateReceiver);
			} catch (Exception e) {
			}
			
			if (geofetcher != null)
				geofetcher.Close();
			
			if (routeGeofetcher != null)
				routeGeofetcher.Close();
			
			if (timer != null)
				timer.cancel();
			
			GCMRegistrar
			.onDestroy(this);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        final JSONObject json = (JSONObject) v.getTag();
        
        try {
	        if (json.getString("GMSFor").equals("ROUTES")) {
	        	final JSONArray routes = json.getJSONArray("GMSObj");
	        	
	        	menu.setHeaderTitle("Routes");
	        	int i = 0;
	        	for (i = 0; i < routes.length(); i++) {
	        		try {
		        		// item id = route index
		        		final MenuItem item = menu.add(0, i, 0, routes.getJSONObject(i).getString("Name"));
		        		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							
							@Override
							public boolean onMenuItemClick(MenuItem arg0) {
								try {
									Intent wazeInt = new Intent(Intent.ACTION_VIEW, 
										    Uri.parse("geo:" + routes.getJSONObject(item.getItemId()).getDouble("Lat") + "," + routes.getJSONObject(item.getItemId()).getDouble("Lng")));
									wazeInt.setPackage("com.waze");
									
									startActivity(wazeInt);
								    
								    registerReceiver(
		                                    routesLocationUpdateReceiver,
		                                    new IntentFilter("com.google.android.location.LOCATION"));

									if (routeGeofetcher != null)
										routeGeofetcher.Close();
									routeGeofetcher = new GeoFetch(tContext, null);

									if (timer != null)
										timer.cancel();
									
									TimerTask doAsynchronousTask = new TimerTask() {       
		                                @Override
		                                public void run() {
		                                	
		                                	if ((prevLoc != null) && (currLoc != null) && prevLoc.distanceTo(currLoc) < 1000) {
		                                		Intent notificationIntent;
		                                		notificationIntent = new Intent(tContext, MainActivity.class );
			                        			GCMIntentService.generateNotification(tContext, "User hasn't been moving for last half hour", notificationIntent , R.raw.firepager, "");
		                                	}
		                                	
		                                	prevLoc = currLoc;
		                                	
		                                }
		                            };
		                            
		                            timer = new Timer();
		                            timer.scheduleAtFixedRate(doAsynchronousTask, 0, (60000 * 30));
		                            
								} catch (Exception ee) {
									Funcs.showAlert2("Waze not installed. Please install and try again.", 
                	    					tContext, null).show();
								}
								
								return false;
							}
						});
	        		} catch (JSONException e) {
	        			 
	        			e.printStackTrace();
	        		}
	        	}
	        	
	    		MenuItem item = menu.add(0, routes.length(), 0, "Exit Route Mode");
	    		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem arg0) {
						
						if (timer != null)
							timer.cancel();
						
						return false;
					}
				});
	    		
	        }
        } catch (Exception e) {
        	
        }
    }
    
    private void LeftTab(){
    	icon_left.setImageDrawable(getResources().getDrawable(R.drawable.security_newiconactive));
    	icon_left.setLayoutParams(lpBold);
    	
    	icon_center.setImageDrawable(getResources().getDrawable(R.drawable.alarmsicon));
    	icon_center.setLayoutParams(lpNormal);
    	
    	icon_right.setLayoutParams(lpNormal);
    	
    	tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    	tvLeft.setTypeface(typefaceBold);
    	
    	tvCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    	tvCenter.setTypeface(typefaceNormal);
    	
    	tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    	tvRight.setTypeface(typefaceNormal);
    	
    	
    	vSignLeft.setVisibility(View.VISIBLE);
    	vSignCenter.setVisibility(View.INVISIBLE);
    	vSignRight.setVisibility(View.INVISIBLE);
    }
    
    private void CenterTab(){
    	
    	icon_center.setImageDrawable(getResources().getDrawable(R.drawable.alarmsiconactive));
    	icon_left.setLayoutParams(lpNormal);
    	icon_left.setImageDrawable(getResources().getDrawable(R.drawable.security_newicon));
    	icon_center.setLayoutParams(lpBold);
    	
    	icon_right.setLayoutParams(lpNormal);
    	
    	tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    	tvLeft.setTypeface(typefaceNormal);
    	
    	tvCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    	tvCenter.setTypeface(typefaceBold);
    	
    	tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    	tvRight.setTypeface(typefaceNormal);
    	
    	
    	vSignLeft.setVisibility(View.INVISIBLE);
    	vSignCenter.setVisibility(View.VISIBLE);
    	vSignRight.setVisibility(View.INVISIBLE);
    }
    
    private void RightTab(){
    	icon_left.setImageDrawable(getResources().getDrawable(R.drawable.security_newicon));
    	icon_left.setLayoutParams(lpNormal);
    	
    	icon_center.setImageDrawable(getResources().getDrawable(R.drawable.alarmsicon));
    	icon_center.setLayoutParams(lpNormal);
    	
    	icon_right.setLayoutParams(lpBold);
    	
    	tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    	tvLeft.setTypeface(typefaceNormal);
    	
    	tvCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    	tvCenter.setTypeface(typefaceNormal);
    	
    	tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    	tvRight.setTypeface(typefaceBold);
    	
    	vSignLeft.setVisibility(View.INVISIBLE);
    	vSignCenter.setVisibility(View.INVISIBLE);
    	vSignRight.setVisibility(View.VISIBLE);
    }
    
    
    Typeface typefaceBold ;
    Typeface typefaceNormal ;
    

    public static void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    public static  String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }
        return null;
    }
    
    private Location prevLoc;
    private Location currLoc;
    protected BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver() {
      	
    	@Override
        public void onReceive(Context context, Intent intent) 
    	{ 
    		try {
    			MainActivity.this.unregisterReceiver(locationUpdateReceiver);
    		} catch (Exception e) {}
    		
    		Location currLoc = (Location) intent
					.getExtras().get("com.google.android.location.LOCATION");
    		
    		if (currLoc != null && currLoc.getLatitude() != 0 && currLoc.getLongitude() != 0) {
	    		if (currLoc != null) {
	    			 if (GMSApplication.LogsVersion) {
			    		 Logs.GetInstance().appendLog(
			    				 "maintabhost Send Location : succeeded\r\n");
	    			 }
		 			// send new location
		 			GMSUser user = GMSUser.getCurrentUser();
					user.SendLocation(currLoc, new GMSUserPushDone() {
						@Override
						public void pushDone(String res, boolean succeded) {
							if (succeded) {// inform the user that the process
											// succeeded
								Toast.makeText(
										tContext,
										tContext.getResources().getString(
												R.string.app_name_toast)
												+ getResources().getString(R.string.locSent),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										tContext,
										tContext.getResources().getString(
												R.string.app_name_toast)
												+ res, Toast.LENGTH_LONG)
										.show();
							}

						}
					});
	    		}
	    		
	    		geofetcher.Close();
				geofetcher = null;
    		} else {
				Toast.makeText(
						tContext,
						tContext.getResources().getString(
								R.string.app_name_toast)
								+ "Unable to get location: poor location signal", Toast.LENGTH_LONG)
						.show();
				
				geofetcher.Close();
				geofetcher = null;
			}
	    }
    };
    
    protected BroadcastReceiver routesLocationUpdateReceiver = new BroadcastReceiver() {
    	
    	@Override
        public void onReceive(Context context, Intent intent) 
    	{ 
    		Location currLoc = (Location) intent
					.getExtras().get("com.google.android.location.LOCATION");
    		
    		if (currLoc != null) {
    			MainActivity.this.currLoc = currLoc;
    		}
	    }
    };

	private Timer timer;
	private GeoFetch routeGeofetcher;
    

	public static void setupUI(View view, final Activity act) {

		// Set up touch listener for non-text box views to hide keyboard.

		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					try {
						InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView,act);
			}
		}
	}
	
	View vSignLeft;
	View vSignCenter;
	View vSignRight;
}
