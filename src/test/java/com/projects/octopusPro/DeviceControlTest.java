/*
 * Checks that each device-policy push reaches its matching EnterpriseDeviceManager call. A push is
 * handed to GCMIntentService as a RECEIVE intent carrying a msg extra. Every looper is then
 * drained, and the calls the device refused are read back from the log. The first word of each
 * refused-call log entry names the method, so each test compares lists of method names.
 */
package com.projects.octopusPro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.sdk.b2b.samples.appcontrol.GCMIntentService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

	Application app;

	@Before
	public void deviceWithPolicyService() {
		app = RuntimeEnvironment.getApplication();
		// A policy manager is registered as the system service, so the app's lookup finds one.
		shadowOf(app).setSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE, new EnterpriseDeviceManager(app));
		// The log is cleared so each push() sees only its own entries.
		ShadowLog.clear();
	}

	/** Delivers a push as the push library does and returns the policy calls the device refused. */
	private List<String> push(String msg) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg);
		GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
		// The service is set up and called directly, because the test delivers the intent itself.
		service.onStartCommand(intent, 0, 1);
		// Every looper is idled, since the handling may run off the main looper.
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
		List<String> refused = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EnterpriseDeviceManager"))
			refused.add(item.msg.split(" ")[0]);
		return refused;
	}

	@Test
	public void eachPolicyPushReachesItsCallAndIsRefusedWithoutLicence() {
		String[] calls = { "setCameraState", "setCameraState", "allowWiFi", "allowWiFi", "enableYouTube", "disableYouTube",
				"setEnableApplication", "setDisableApplication", "enableAndroidMarket", "disableAndroidMarket", "wipeDevice" };
		// pid n expects calls[n - 1]; for example pid 1 and pid 2 both expect setCameraState, and
		// pid 11 expects wipeDevice.
		for (int pid = 1; pid <= calls.length; pid++) {
			ShadowLog.clear();
			assertEquals("pid " + pid, "[" + calls[pid - 1] + "]", push("{\"pid\":" + pid + "}").toString());
		}
	}

	@Test
	public void refusedWipeIsLoggedByTheApp() {
		push("{\"pid\":11}");
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCMBaseIntentService"))
			logged |= item.msg.startsWith("SecurityException");
		assertEquals(true, logged);
	}

	@Test
	public void unknownOrMissingPidAppliesNothing() {
		// 12 is just past the eleven pids that are mapped.
		assertEquals(0, push("{\"pid\":12}").size());
		assertEquals(0, push("{\"pid\":99}").size());
		assertEquals(0, push("{}").size());
	}
}
