// Stand-in for Samsung's enterprise device-management API (Knox android.app.enterprise, not
// served by any registry): device security, here only the wipe. Without an activated licence
// the call throws SecurityException.
package android.app.enterprise;

public class SecurityPolicy {

	SecurityPolicy() {
	}

	/** flags selects what is wiped (internal and/or external storage). */
	public boolean wipeDevice(int flags) {
		throw EnterpriseDeviceManager.notLicensed("wipeDevice");
	}
}
