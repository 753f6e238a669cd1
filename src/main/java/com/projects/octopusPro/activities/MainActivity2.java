/*
 * StartVideo reads the current user's organisation link, holder name and numeric id, shows a
 * progress dialog and chains two server calls. The first call's answer is played in the VideoView,
 * and only when that call succeeds is the second made, whose reply closes the dialog. Playback
 * stops whenever the activity pauses.
 */
package com.projects.octopusPro.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserCreateUpdateVisitorDone;
import com.projects.octopusPro.tools.Funcs;

/**
 * Video tab of IncidentTabActivity. "Start" opens a live video session for the current user on
 * the video server (SendVidioPushToProduction), plays the stream address it answers with, and
 * pushes the live-video notice to the organisation (SendVidioPush).
 */
public class MainActivity2 extends Activity {

	Context tContext;
	VideoView video;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		tContext = this;

		video = (VideoView) findViewById(R.id.video_view);
		video.setMediaController(new MediaController(this));

		Button start = (Button) findViewById(R.id.video_start);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartVideo();
			}
		});
	}

	private void StartVideo() {
		final GMSUser user = GMSUser.getCurrentUser();
		final String link = user.getString("OrganizationLink");
		final String name = user.getString("holderName");
		// A missing or non-numeric UserId leaves the id at 0, and both calls still go out with 0.
		int id = 0;
		try {
			id = Integer.parseInt(user.getString("UserId"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Copied into a final local so the anonymous callbacks below can use it.
		final int userId = id;

		dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);

		user.SendVidioPushToProduction(link, name, userId, new GMSUserCreateUpdateVisitorDone() {
			@Override
			public void createUpdateVisitorDone(String res, boolean succeded) {
				if (!succeded) {
					// When the first call fails the dialog is closed here, since the second call
					// that would close it is never made.
					dialog.dismiss();
					Funcs.showAlert2(res, tContext, null).show();
					return;
				}

				// The answer is the address of the live stream.
				video.setVideoURI(Uri.parse(res));
				video.start();

				user.SendVidioPush(link, name, userId, new GMSUserCreateUpdateVisitorDone() {
					@Override
					public void createUpdateVisitorDone(String res, boolean succeded) {
						// The dialog is closed whether this second call succeeds or not; only a
						// failure shows an alert.
						dialog.dismiss();
						if (!succeded)
							Funcs.showAlert2(res, tContext, null).show();
					}
				});
			}
		});
	}

	@Override
	protected void onPause() {
		// Returning to the screen does not resume the stream; Start has to be tapped again.
		video.stopPlayback();
		super.onPause();
	}
}
