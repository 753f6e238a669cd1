package com.projects.octopusPro.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.activities.MediaTabFragment;
import com.projects.octopusPro.activities.SystemTabFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared dialogs and helpers. The alert builders return the dialog unshown (callers call show()),
 * except showProgress and showYesNoDialog, which show themselves. A button's listener gets the
 * Button that was pressed; the dialog is dismissed as well.
 */
public class Funcs {

	/**
	 * Set by timerShowAlertOnNewDesign before it calls its listener: true when the user chose to
	 * close the alert, false when the user chose to open it.
	 */
	public static boolean ToClose = false;

	/**
	 * The file path of a picked image, read from the DATA column of its content URI; null when the
	 * provider gives no row or no path.
	 */
	public static String picturePath(Context context, Uri image) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(image, filePathColumn, null, null, null);
		String picturePath = null;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex >= 0) {
						picturePath = cursor.getString(columnIndex);
					}
				}
			} finally {
				cursor.close();
			}
		}
		return picturePath;
	}

	public static AlertDialog showAlert(String msg, Context context, OnClickListener ok) {
		return alert(context, null, msg, context.getString(R.string.ok), ok, null, null);
	}

	public static AlertDialog showAlert2(String msg, Context context, OnClickListener ok) {
		return alert(context, null, msg, context.getString(R.string.ok), ok, null, null);
	}

	public static AlertDialog showAlertWithContinue(String msg, Context context, OnClickListener ok) {
		return alert(context, null, msg, context.getString(R.string.Continue), ok, null, null);
	}

	/** msg is followed by a green check mark when valid, else by a red cross. */
	public static AlertDialog showAlertEquipment(String msg, boolean valid, Context context, OnClickListener ok) {
		SpannableStringBuilder text = new SpannableStringBuilder(msg + " ");
		int start = text.length();
		text.append(valid ? "\u2714" : "\u2718");
		text.setSpan(new ForegroundColorSpan(valid ? Color.rgb(0, 160, 0) : Color.RED), start, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return alert(context, null, text, context.getString(R.string.ok), ok, null, null);
	}

	public static Dialog showProgress(String msg, Context context) {
		return showProgress(msg, context, true);
	}

	public static Dialog showProgress(String msg, Context context, boolean cancelable) {
		return ProgressDialog.show(context, null, msg, true, cancelable);
	}

	/**
	 * Shows layout (with a "msg" TextView and "yes"/"no" Buttons) as a dialog.
	 */
	public static Dialog showYesNoDialog(int layout, String msg, Context context, String yesText, String noText,
			final OnClickListener yes, final OnClickListener no) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		((TextView) dialog.findViewById(R.id.msg)).setText(msg);
		Button yesButton = (Button) dialog.findViewById(R.id.yes);
		Button noButton = (Button) dialog.findViewById(R.id.no);
		yesButton.setText(yesText);
		noButton.setText(noText);
		yesButton.setOnClickListener(dismissThen(dialog, yes));
		noButton.setOnClickListener(dismissThen(dialog, no));
		dialog.show();
		return dialog;
	}

	/** A push alert: OK calls the listener, Back only closes. */
	public static AlertDialog timerShowAlert(String msg, Context context, OnClickListener ok) {
		return alert(context, null, msg, context.getString(R.string.ok), ok, context.getString(R.string.btnBack), null);
	}

	public static AlertDialog PushtimerShowAlert(String msg, Context context, OnClickListener ok) {
		return alert(context, null, msg, context.getString(R.string.ok), ok, context.getString(R.string.btnBack), null);
	}

	/**
	 * The push alert of DialogActivity: OK calls the listener, Back (or the back key) finishes the
	 * activity, which has nothing else to show.
	 */
	public static AlertDialog timerShowAlertForDialogActivityNew(final Activity activity, String msg, Context context,
			OnClickListener ok) {
		OnClickListener close = new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		};
		AlertDialog dialog = alert(context, null, msg, context.getString(R.string.ok), ok, context.getString(R.string.btnBack), close);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				activity.finish();
			}
		});
		return dialog;
	}

	/**
	 * The incident push alert. Both buttons call the listener; ToClose tells it which one was
	 * pressed (false: open the incident, true: only close).
	 */
	public static AlertDialog timerShowAlertOnNewDesign(String msg, String sourceName, boolean showPanic, Context context,
			final OnClickListener listener) {
		OnClickListener open = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToClose = false;
				if (listener != null)
					listener.onClick(v);
			}
		};
		OnClickListener close = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToClose = true;
				if (listener != null)
					listener.onClick(v);
			}
		};
		SpannableStringBuilder title = new SpannableStringBuilder(sourceName == null ? "" : sourceName);
		if (showPanic)
			title.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		AlertDialog dialog = alert(context, title, msg, context.getString(R.string.more_datails), open,
				context.getString(R.string.btnBack), close);
		dialog.setCancelable(false);
		return dialog;
	}

	/** Text input; OK stores the text in both tabs' ReportRemmark before calling the listener. */
	public static AlertDialog getInputDialog1(String title, Context context, final OnClickListener ok) {
		final EditText input = new EditText(context);
		OnClickListener store = new OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemTabFragment.ReportRemmark = input.getText().toString();
				MediaTabFragment.ReportRemmark = input.getText().toString();
				if (ok != null)
					ok.onClick(v);
			}
		};
		return inputDialog(context, title, input, context.getString(R.string.ok), store,
				context.getString(R.string.btnBack), null);
	}

	/** Text input; OK stores the text in MainActivity.missionRemmark before calling the listener. */
	public static AlertDialog getInputDialog(String title, Context context, final OnClickListener ok) {
		final EditText input = new EditText(context);
		OnClickListener store = new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.missionRemmark = input.getText().toString();
				if (ok != null)
					ok.onClick(v);
			}
		};
		return inputDialog(context, title, input, context.getString(R.string.ok), store,
				context.getString(R.string.btnBack), null);
	}

	public static AlertDialog getInputDialog(String title, Context context, String okText, String backText,
			OnClickListener ok, OnClickListener back) {
		return inputDialog(context, title, new EditText(context), okText, ok, backText, back);
	}

	/**
	 * Lists the missions (by "Name") in layout_emergancymessage. Tapping one closes the dialog and
	 * calls the listener with the row, whose tag is the mission's JSONObject.
	 */
	public static Dialog ShowAlertForMissions(Activity activity, Context context, JSONArray missions,
			final OnClickListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_emergancymessage);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) dialog.findViewById(R.id.emergencyheader)).setText(context.getString(R.string.tasks));
		TableLayout table = (TableLayout) dialog.findViewById(R.id.tb_emergency);
		LayoutInflater inflater = activity.getLayoutInflater();
		int count = missions == null ? 0 : missions.length();
		for (int i = 0; i < count; i++) {
			JSONObject mission = missions.optJSONObject(i);
			if (mission == null)
				continue;
			TableRow row = (TableRow) inflater.inflate(R.layout.emergency_item, new TableRow(context), true);
			((TextView) row.findViewById(R.id.emergency_text)).setText(
					mission.optString("Name", mission.optString("CustomAssignmentId")));
			row.setTag(mission);
			row.setOnClickListener(dismissThen(dialog, listener));
			table.addView(row);
		}
		if (count == 0) {
			TableRow row = (TableRow) inflater.inflate(R.layout.emergency_item, new TableRow(context), true);
			((TextView) row.findViewById(R.id.emergency_text)).setText(context.getString(R.string.noMissions));
			table.addView(row);
		}
		dialog.findViewById(R.id.close_emergency).setOnClickListener(dismissThen(dialog, null));
		return dialog;
	}

	/** Decodes the image file at path, subsampled to about reqWidth x reqHeight. */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth)
			inSampleSize *= 2;
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static AlertDialog inputDialog(Context context, String title, EditText input, String okText, OnClickListener ok,
			String backText, OnClickListener back) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(input);
		buttons(builder, okText, ok, backText, back);
		return builder.create();
	}

	private static AlertDialog alert(Context context, CharSequence title, CharSequence msg, String okText, OnClickListener ok,
			String backText, OnClickListener back) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(msg);
		buttons(builder, okText, ok, backText, back);
		return builder.create();
	}

	private static void buttons(AlertDialog.Builder builder, String okText, OnClickListener ok, String backText,
			OnClickListener back) {
		builder.setPositiveButton(okText, forward(ok));
		if (backText != null)
			builder.setNegativeButton(backText, forward(back));
	}

	/** Calls listener with the pressed Button; AlertDialog closes itself afterwards. */
	private static DialogInterface.OnClickListener forward(final OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null)
					listener.onClick(((AlertDialog) dialog).getButton(which));
			}
		};
	}

	private static OnClickListener dismissThen(final Dialog dialog, final OnClickListener listener) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null)
					listener.onClick(v);
			}
		};
	}
}
