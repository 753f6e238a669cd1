/*
 * Sets up process-wide state when the application starts. It holds the server endpoint names as
 * static fields, initializes a helper library, and forces every activity into portrait. It also
 * restores the signed-in user id and server base address from stored values. ServerURL and
 * UploadServerURL start as bare service names and get the stored apiURL as a prefix when one
 * exists.
 */
package com.projects.octopusPro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;

import com.projects.octopusPro.base.GMSUser;
import com.samsung.android.sdk.b2b.samples.appcontrol.utils.SAUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GMSApplication extends Application {

	public static boolean flashlighton = false;
	public static Camera camera;
    public static String UploadServerURL = "gmsfileupload.svc";
    public static String ServerURL = "MobileGuard.svc";
    public static boolean LogsVersion = false;

    /**
     * The one setting for the fixed server addresses (GetApiUrl, GetTypeUserScan, video): the system
     * property "gms.server", e.g. http://127.0.0.1:8080, replaces their scheme and host. Unset, the
     * code's own addresses stay.
     */
    public static String fixedServer(String url) {
        String server = System.getProperty("gms.server");
        // The pattern matches only a leading http or https scheme plus host, up to but not
        // including the first slash, so path and query are kept; a URL with another scheme or none
        // comes back unchanged.
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mAppContext = getApplicationContext();
		
		// populateCodes runs before initialize, and both get the application context.
		SAUtils.populateCodes(mAppContext);
		SAUtils.initialize(mAppContext);
		
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			
			@Override
			public void onActivityStopped(Activity activity) {}
			
			@Override
			public void onActivityStarted(Activity activity) {}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			
			@Override
			public void onActivityResumed(Activity activity) {}
			
			@Override
			public void onActivityPaused(Activity activity) {}
			
			@Override
			public void onActivityDestroyed(Activity activity) {}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Every activity created in this process is locked to portrait before it is shown.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
				}
		});
		
		// The context is given to GMSUser before getCurrentUser is first called below.
		GMSUser.c = getApplicationContext();
		String userid = GMSUser.getCurrentUser().getString("UserId");
		if (userid != null) {
			try {
				// Replaces the user details with an object holding only UserId; the id goes in
				// unquoted, so if the parser can't read it the exception is printed and
				// userDetails is left as it was.
				GMSUser.getCurrentUser().userDetails = new JSONObject("{UserId:" + userid + "}");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String res = GMSUser.getCurrentUser().getString("apiURL");
		if (res != null) {
			// The stored base is joined as is, so its own trailing separator decides the result: a
			// base ending in a slash gives base plus MobileGuard.svc.
			ServerURL = res + "MobileGuard.svc";
			UploadServerURL = res + "gmsfileupload.svc";
		}		
	}

	private static Context mAppContext;
	private static int pendingNotificationsCount = 0;
    
    public static int getPendingNotificationsCount() {
    	return pendingNotificationsCount;
    }
    
    public static void setPendingNotificationsCount(int count)
    {
    	pendingNotificationsCount = count;
    }

}
