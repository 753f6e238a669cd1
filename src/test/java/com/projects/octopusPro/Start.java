package com.projects.octopusPro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.projects.octopusPro.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.OrgServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the organisation server stand-in (on the port given, else a free one),
 * points the app at it and runs the app under Robolectric from the manifest's Application and
 * launcher activity, then prints the visible texts of the screen it comes up at.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		OrgServer server = OrgServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.setProperty("gms.server", server.baseUrl());
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.out.println("Organisation server stand-in: " + server.baseUrl() + " (organisation code \"demo\")");
		Result result = JUnitCore.runClasses(Launch.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The phone's part: launch the launcher activity and show the screen it opens. */
	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			Intent next = shadowOf(welcome).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			System.out.println("WelcomeActivity -> " + screen.getClass().getSimpleName() + " shows:");
			print(screen.getWindow().getDecorView());
		}

		private static void print(View v) {
			if (!v.isShown())
				return;
			if (v instanceof EditText)
				System.out.println("  [" + ((EditText) v).getHint() + "] " + ((EditText) v).getText());
			else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
				System.out.println("  " + ((TextView) v).getText());
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
		}
	}
}
