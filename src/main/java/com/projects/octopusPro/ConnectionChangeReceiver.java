/*
 * Reacts to each broadcast it receives by checking the active network, and shows a short toast
 * only when no network is active.
 */
package com.projects.octopusPro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	public ConnectionChangeReceiver() {
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // getActiveNetworkInfo returns null when no network is connected, and that is the one case
        // that shows the toast.
        if (activeNetwork == null) {
        	Toast.makeText(context, context.getString(R.string.name_alert) + context.getString(R.string.nointer),Toast.LENGTH_SHORT ).show();
        }
	}
}
