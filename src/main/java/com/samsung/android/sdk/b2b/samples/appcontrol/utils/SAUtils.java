package com.samsung.android.sdk.b2b.samples.appcontrol.utils;

import android.content.Context;

import com.samsung.android.sdk.b2b.samples.appcontrol.R;

import java.util.HashMap;

/**
 * Shared state of the device-control (Knox) part, set up once by the Application.
 */
public class SAUtils {

	/**
	 * Licence (ELM) activation error code to the text that explains it.
	 */
	public static final HashMap<Integer, String> errorCodes = new HashMap<Integer, String>();

	public static Context mContext;

	/**
	 * Fills errorCodes. The keys are EnterpriseLicenseManager's ERROR_* values.
	 */
	public static void populateCodes(Context context) {
		errorCodes.put(101, context.getString(R.string.err_null_params));
		errorCodes.put(102, context.getString(R.string.err_unknown));
		errorCodes.put(201, context.getString(R.string.err_licence_invalid_license));
		errorCodes.put(203, context.getString(R.string.err_licence_terminated));
		errorCodes.put(204, context.getString(R.string.err_invalid_package_name));
		errorCodes.put(205, context.getString(R.string.err_not_current_date));
		errorCodes.put(301, context.getString(R.string.err_internal));
		errorCodes.put(401, context.getString(R.string.err_internal_server));
		errorCodes.put(501, context.getString(R.string.err_network_disconnected));
		errorCodes.put(502, context.getString(R.string.err_network_general));
		errorCodes.put(601, context.getString(R.string.err_user_disagrees_license_agreement));
	}

	/**
	 * Keeps the application context. Nothing else needs preparing: the Samsung GCMIntentService
	 * looks up the policy service itself for each message.
	 */
	public static void initialize(Context context) {
		mContext = context;
	}
}
