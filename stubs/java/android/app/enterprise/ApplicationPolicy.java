// Stand-in for Samsung's enterprise device-management API (Knox android.app.enterprise, not
// served by any registry): enabling and disabling apps. Without an activated licence each call
// throws SecurityException.
package android.app.enterprise;

public class ApplicationPolicy {

	ApplicationPolicy() {
	}

	public boolean enableYouTube() {
		throw EnterpriseDeviceManager.notLicensed("enableYouTube");
	}

	public boolean disableYouTube() {
		throw EnterpriseDeviceManager.notLicensed("disableYouTube");
	}

	public boolean enableAndroidMarket() {
		throw EnterpriseDeviceManager.notLicensed("enableAndroidMarket");
	}

	public boolean disableAndroidMarket() {
		throw EnterpriseDeviceManager.notLicensed("disableAndroidMarket");
	}

	public boolean setEnableApplication(String packageName) {
		throw EnterpriseDeviceManager.notLicensed("setEnableApplication");
	}

	public boolean setDisableApplication(String packageName) {
		throw EnterpriseDeviceManager.notLicensed("setDisableApplication");
	}
}
