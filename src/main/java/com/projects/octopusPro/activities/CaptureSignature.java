/*
 * The screen hosts a SignaturePad inside the signature_pad frame; the pad collects every touch
 * into one Path and redraws it after each change. Clear resets that path, while Save renders it
 * onto a fresh white bitmap, shrinks it and returns it before finishing.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.projects.octopusPro.R;

/**
 * Signature pad. "Save" returns RESULT_OK with the drawing as a Bitmap in the "data" extra; back
 * returns RESULT_CANCELED. VisitorCaptureSignature and WeaponCaptureSignature are the same screen.
 */
public class CaptureSignature extends Activity {

	/**
	 * The bitmap travels inside the result Intent, so it is scaled down to this width.
	 */
	private static final int MAX_WIDTH = 400;

	SignaturePad pad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_signature);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView t = (TextView) findViewById(R.id.header);
		t.setText(getResources().getString(R.string.signature));
		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// Built in code and added to the layout's frame, so the pad takes whatever size that frame
		// gives it.
		pad = new SignaturePad(this);
		FrameLayout frame = (FrameLayout) findViewById(R.id.signature_pad);
		frame.addView(pad);

		Button clear = (Button) findViewById(R.id.signature_clear);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pad.clear();
			}
		});

		Button save = (Button) findViewById(R.id.signature_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("data", pad.getBitmap());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Draws the finger strokes in black on white.
	 */
	static class SignaturePad extends View {

		Path path = new Path();
		Paint paint = new Paint();

		public SignaturePad(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			// 3 dp converted to pixels for the screen's density, so the line has the same visible
			// thickness on any screen.
			paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
					getResources().getDisplayMetrics()));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each down starts a new subpath, so lifting the finger leaves separate strokes
				// inside the same Path.
				path.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
			// Move and up both extend the current stroke to the touch point.
			case MotionEvent.ACTION_UP:
				path.lineTo(event.getX(), event.getY());
				break;
			default:
				// Other actions, such as cancel, are not consumed and cause no redraw.
				return false;
			}
			invalidate();
			// Returning true on down is what makes the view receive the following move and up
			// events.
			return true;
		}

		void clear() {
			path.reset();
			invalidate();
		}

		/**
		 * The drawing on white (callers upload it as JPEG), at most MAX_WIDTH wide.
		 */
		Bitmap getBitmap() {
			// Before layout the view's width or height is 0, which createBitmap rejects, so both
			// are kept at least 1.
			int w = Math.max(getWidth(), 1);
			int h = Math.max(getHeight(), 1);
			Bitmap full = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(full);
			// Filled white here because the view's background colour is not part of the path drawn
			// next.
			c.drawColor(Color.WHITE);
			c.drawPath(path, paint);

			// Example: a 1080 x 600 pad gives scale 400 / 1080 ≈ 0.370 and a 400 x 222 result; a
			// pad 400 or narrower keeps scale 1.
			float scale = Math.min(1f, (float) MAX_WIDTH / w);
			int sw = Math.max((int) (w * scale), 1);
			int sh = Math.max((int) (h * scale), 1);
			// RGB_565 has no alpha, which suits an opaque image and uses half the bytes per pixel
			// of ARGB_8888.
			Bitmap small = Bitmap.createBitmap(sw, sh, Bitmap.Config.RGB_565);
			// The null source rectangle draws the whole full bitmap into the smaller destination;
			// the filter flag smooths the downscale.
			new Canvas(small).drawBitmap(full, null, new Rect(0, 0, sw, sh),
					new Paint(Paint.FILTER_BITMAP_FLAG));
			// The full-size bitmap is only an intermediate, so its memory is released before
			// returning.
			full.recycle();
			return small;
		}
	}
}
