package com.samsung.android.sdk.b2b.samples.appcontrol.utils;

import org.json.JSONObject;

/**
 * Callback of the Samsung package's server tasks; res is the server's reply, or null on failure.
 */
public interface RequestResult {
	void RequestResult(JSONObject res);
}
