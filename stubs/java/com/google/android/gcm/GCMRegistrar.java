// Stand-in for the legacy GCM client library (not served by any registry): keeps the
// registration id in SharedPreferences; register() makes a local id and hands it to the app's
// GCMIntentService the way the library's broadcast receiver would.
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	private static final String PREFS = "gcm";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stand-in registers locally, so every device supports it. */
	public static void checkDevice(Context context) {
	}

	/** The stand-in needs no manifest entries of its own. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	/**
	 * Makes a local registration id, stores it, and starts the app's
	 * &lt;package&gt;.GCMIntentService with a registration intent, which calls onRegistered.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = "local-" + UUID.randomUUID().toString();
		setRegistrationId(context, regId);

		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}

	/** Nothing is held between calls, so there is nothing to release. */
	public static void onDestroy(Context context) {
	}

	static void setRegistrationId(Context context, String regId) {
		// a new id is not yet known to the app's server
		prefs(context).edit().putString(KEY_REG_ID, regId).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
