// Stand-in for Google Play services base (the old GooglePlayServicesUtil API is not served by
// any reachable registry): the result code the app compares against.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
