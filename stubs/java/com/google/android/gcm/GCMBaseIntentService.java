// Stand-in for the legacy GCM client library (not served by any registry): an IntentService
// that hands registration and push intents to the app's subclass callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_MESSAGE_TYPE = "message_type";
	static final String EXTRA_TOTAL_DELETED = "total_deleted";
	static final String VALUE_DELETED_MESSAGES = "deleted_messages";

	/** The sender ids matter only to GCMRegistrar.register; the stand-in needs none here. */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	/** A push message arrived; its data is in the intent's extras. */
	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	/** The server deleted total pending messages. */
	protected void onDeletedMessages(Context context, int total) {
	}

	/** Return true to keep the registration attempt going. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (unregistered != null) {
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (ACTION_RECEIVE.equals(action)) {
			if (VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
				String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(context, intent);
			}
		}
	}
}
