package com.projects.octopusPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ViewFlipper;

import com.projects.octopusPro.activities.LoginActivity;
import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.activities.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void logsInAndOpensTheMainScreen() throws Exception {
		MainActivity main = login("guard", "guard1");
		assertEquals("101", com.projects.octopusPro.base.GMSUser.getCurrentUser().getString("UserId"));
		assertTrue(GMSApplication.ServerURL.startsWith(server.baseUrl()));
	}
}
