package com.projects.octopusPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.projects.octopusPro.activities.LoginActivity;
import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.base.GMSUser;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.OrgServer;

/** Runs each test against a fresh organisation server stand-in, with the app's statics as a new process has them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected OrgServer server;

	@Before
	public void startServer() throws Exception {
		server = OrgServer.start(0);
		System.setProperty("gms.server", server.baseUrl());
		GMSUser.user = null;
		GMSApplication.ServerURL = "MobileGuard.svc";
		GMSApplication.UploadServerURL = "gmsfileupload.svc";
	}

	@After
	public void stopServer() {
		System.clearProperty("gms.server");
		server.stop();
	}

	/** Runs the main looper until the condition holds: the app's AsyncTasks work on real threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}

	/** Waits for the next app screen that `from` starts (skipping system intents such as permission requests). */
	public static Intent nextIntent(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> {
			started[0] = shadowOf(from).getNextStartedActivity();
			return started[0] != null && started[0].getComponent() != null;
		});
		return started[0];
	}

	/** Waits for the screen that `from` starts next, checks its class and opens it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent started = nextIntent(from);
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen, as a guard does, and returns the main screen once its tabs are built. */
	protected MainActivity login(String userName, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.code, "demo");
		type(login, R.id.username, userName);
		type(login, R.id.password, password);
		click(login, R.id.login);
		final MainActivity main = next(login, MainActivity.class);
		waitFor(() -> ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getAdapter() != null);
		return main;
	}
}
