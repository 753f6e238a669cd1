// Stand-in for Samsung's enterprise device-management API (Knox android.app.enterprise, part of
// a Samsung device's firmware, not served by any registry): hands out the policy objects. No
// enterprise licence is activated, so every policy call throws SecurityException, as on such
// a device.
package android.app.enterprise;

import android.content.Context;
import android.util.Log;

public class EnterpriseDeviceManager {

	/** The name the manager is looked up by with Context.getSystemService. */
	public static final String ENTERPRISE_POLICY_SERVICE = "enterprise_policy";

	public EnterpriseDeviceManager(Context context) {
	}

	public RestrictionPolicy getRestrictionPolicy() {
		return new RestrictionPolicy();
	}

	public ApplicationPolicy getApplicationPolicy() {
		return new ApplicationPolicy();
	}

	public SecurityPolicy getSecurityPolicy() {
		return new SecurityPolicy();
	}

	/** Refuses the named policy call, and says so in the log as the device does. */
	static SecurityException notLicensed(String call) {
		Log.w("EnterpriseDeviceManager", call + " refused: no active enterprise licence");
		return new SecurityException("No active enterprise licence: policy call refused");
	}
}
