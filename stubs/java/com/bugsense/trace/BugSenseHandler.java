// Stand-in for the BugSense crash-reporting SDK (the service is gone and no registry serves
// it): reports nothing.
package com.bugsense.trace;

import android.content.Context;

public final class BugSenseHandler {

	private BugSenseHandler() {
	}

	public static void initAndStartSession(Context context, String apiKey) {
	}
}
