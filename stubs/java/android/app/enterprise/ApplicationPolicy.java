// Stand-in for Samsung's enterprise device-management API (Knox android.app.enterprise, not
// served by any registry): enabling and disabling apps. Without an activated licence each call
// throws SecurityException.
package android.app.enterprise;

public class ApplicationPolicy {

	ApplicationPolicy() {
	}

	public boolean enableYouTube() {
		throw EnterpriseDeviceManager.notLicensed();
	}

	public boolean disableYouTube() {
		throw EnterpriseDeviceManager.notLicensed();
	}

	public boolean enableAndroidMarket() {
		throw EnterpriseDeviceManager.notLicensed();
	}

	public boolean disableAndroidMarket() {
		throw EnterpriseDeviceManager.notLicensed();
	}

	public boolean setEnableApplication(String packageName) {
		throw EnterpriseDeviceManager.notLicensed();
	}

	public boolean setDisableApplication(String packageName) {
		throw EnterpriseDeviceManager.notLicensed();
	}
}
