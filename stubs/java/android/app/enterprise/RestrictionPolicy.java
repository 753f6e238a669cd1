// Stand-in for Samsung's enterprise device-management API (Knox android.app.enterprise, not
// served by any registry): device restrictions. Without an activated licence each call throws
// SecurityException.
package android.app.enterprise;

public class RestrictionPolicy {

	RestrictionPolicy() {
	}

	public boolean setCameraState(boolean enable) {
		throw EnterpriseDeviceManager.notLicensed("setCameraState");
	}

	public boolean allowWiFi(boolean allow) {
		throw EnterpriseDeviceManager.notLicensed("allowWiFi");
	}
}
