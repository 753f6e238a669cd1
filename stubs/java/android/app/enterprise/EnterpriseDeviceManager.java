// Stand-in for Samsung's enterprise device-management API (Knox android.app.enterprise, part of
// a Samsung device's firmware, not served by any registry): hands out the policy objects. No
// enterprise licence is activated, so every policy call throws SecurityException, as on such
// a device.
package android.app.enterprise;

import android.content.Context;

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

	static SecurityException notLicensed() {
		return new SecurityException("No active enterprise licence: policy call refused");
	}
}
