/*
 * Lets the user gather up to five bitmaps, from the camera or the gallery, and shows each one as a
 * row with a thumbnail and a trash button. Tapping a thumbnail opens it in a full view. The images
 * live in the static imagelist, so they stay in memory for as long as the process runs. onCreate
 * points imagelistTest at that same list and redraws the saved images through enterImageOld. The
 * static LNewPic list runs alongside it, marking 0 for rows restored at start and 1 for rows added
 * in this session. onActivityResult decodes each camera or gallery result, appends it and adds a
 * row, and save finishes with RESULT_OK.
 */
package com.projects.octopusPro.tools.image;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.octopusPro.R;
import com.projects.octopusPro.tools.Funcs;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraListActivityNew extends Activity {
	/**
	 * After onCreate this is the same object as the static imagelist, so every add or remove here
	 * changes imagelist too. The trash handlers use one index for this list, for the children of
	 * mainll and for LNewPic, so all three must stay in the same order.
	 */
	public ArrayList<Bitmap> imagelistTest;
	private int counter = 0;
	private int imageuploadedc = 0;
	/**
	 * Holds 0 for an image already in the list when the screen opened and 1 for one added since.
	 * It is recreated empty in each onCreate, before enterImageOld refills it.
	 */
	public static ArrayList<Integer> LNewPic;
	public static ArrayList<Bitmap> imagelist;
	/**
	 * File Uri that the camera app writes to. It is kept in the saved state so the camera result
	 * can still be read if the activity is recreated while the camera is in front.
	 */
	private Uri mImageUri;
	private LinearLayout mainll;
	Bitmap photo = null;
	Bitmap bitmap;
	Context tContext;
	String imgSrc;
	private String SAReportId, SAQuestionId;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the pending camera Uri before any onActivityResult for request 3 can
			// arrive.
			mImageUri = savedInstanceState.getParcelable("mImageUri");
		}
		setContentView(R.layout.multiimage);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		getIntent().getExtras();
		tContext = this;
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView mTitleTextView = (TextView) findViewById(R.id.header);
		ImageView mTitleImageView = (ImageView) findViewById(R.id.icontitle);
		mTitleImageView.setImageResource(R.drawable.back_new);
		mTitleImageView.setOnTouchListener(null);
		mTitleImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();

			}
		});

		imagelistTest = new ArrayList<Bitmap>();
		LNewPic = new ArrayList<Integer>();

		Button save = (Button) findViewById(R.id.save);
		Button takepic = (Button) findViewById(R.id.takepic);

		// Only the first launch creates the shared list; later launches reuse it, so images chosen
		// earlier show up again.
		if (imagelist == null) {
			imagelist = new ArrayList<Bitmap>();
		}
		imagelistTest = CameraListActivityNew.imagelist;
		mainll = (LinearLayout) findViewById(R.id.picll);
		// Must run after mainll is found and LNewPic is reset, because it fills both.
		enterImageOld();

		takepic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				{

					// Caps the list at five images: at size five an alert is shown and no menu
					// opens.
					if (imagelistTest.size() >= 5) {

						Funcs.showAlert2(
								getString(R.string.alert_camera),
								CameraListActivityNew.this, null).show();

					} else {
						try {
							// The ADDIMAGE tag makes onCreateContextMenu build the camera/album
							// choice. Disabling long click means the menu opens only from this
							// tap.
							JSONObject obj6 = new JSONObject();
							obj6.put("GMSFor", "ADDIMAGE");
							view.setTag(obj6);
							registerForContextMenu(view);
							view.setLongClickable(false);
							openContextMenu(view);
						} catch (Exception e) {
						}
					}
				}
			}

		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();

			}
		});

	}

	/**
	 * Points the static imagelist at the working list and returns RESULT_OK with an empty intent.
	 * The images are reachable only through the static field, not through the intent. Back presses
	 * and the title icon end here too.
	 */
	public void save() {
		try {
			imagelist = imagelistTest;
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();

		} catch (Exception e) {

		}

	}

	/**
	 * Creates an empty, uniquely named file in a hidden .temp folder at the root of external
	 * storage, creating the folder first if needed. createTempFile puts random digits between part
	 * and ext, for example picture12345.jpg, and throws if the file cannot be created.
	 */
	private File createTemporaryFile(String part, String ext) throws Exception {
		File tempDir = Environment.getExternalStorageDirectory();
		tempDir = new File(tempDir.getAbsolutePath() + "/.temp/");
		if (!tempDir.exists()) {
			tempDir.mkdir();
		}
		return File.createTempFile(part, ext, tempDir);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The tag is the JSONObject set by the takepic handler. Any exception while building the
		// menu is caught by the outer catch and leaves the menu partly or fully empty.
		JSONObject j = (JSONObject) v.getTag();

		try {

			String temp = j.getString("GMSFor");
			// ADDIMAGE gives the camera/album choice. Any other tag must carry a GMSObj string
			// array, shown as items with ids 0 to n-1 whose clicks do nothing more.
			if (temp.equals("ADDIMAGE")) {
				menu.setHeaderTitle(getResources().getString(R.string.btnImage));
				try {
					MenuItem cameraItem = menu.add(0, 0, 0, getResources().getString(
							R.string.camera));
					MenuItem albumItem = menu.add(0, 1, 0, getResources().getString(
							R.string.album));

					cameraItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							try {
								Intent intent = new Intent(
										"android.media.action.IMAGE_CAPTURE");

								File photo = createTemporaryFile("picture",
										".jpg");
								// Only the path is needed, so the empty file is deleted and the
								// camera app writes the image at that location.
								photo.delete();
								mImageUri = Uri.fromFile(photo);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										mImageUri);
								// Request code 3 means camera and 2 means gallery;
								// onActivityResult tells the two apart by these numbers.
								startActivityForResult(intent, 3);
							} catch (Exception e) {
								Toast.makeText(
										CameraListActivityNew.this,
										getResources().getString(R.string.app_name_toast)
												+ "Failed to open camera",
										Toast.LENGTH_SHORT).show();
							}
							// Returning false leaves the click unconsumed, so the activity's own
							// context item callback still receives it.
							return false;
						}
					});

					albumItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							Intent i = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(i, 2);
							return false;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				JSONArray aItems = j.getJSONArray("GMSObj");
				menu.setHeaderTitle(getResources().getString(R.string.preset));
				for (int i = 0; i < aItems.length(); i++) {

					try {
						MenuItem mItems = menu.add(0, i, 0,
								aItems.getString(i));
						mItems.setOnMenuItemClickListener(new OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								return false;
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		} catch (Exception ej) {

		}

	}

	/**
	 * Loads the file the camera wrote and scales it to exactly 1000x800 whatever its shape, so a
	 * 3000x4000 portrait shot is stretched into landscape. On failure it shows a toast and returns
	 * null, which onActivityResult treats as nothing to add.
	 */
	public Bitmap grabImage() {
		Bitmap bitmap = null;
		this.getContentResolver().notifyChange(mImageUri, null);
		ContentResolver cr = this.getContentResolver();
		try {
			this.bitmap = android.provider.MediaStore.Images.Media.getBitmap(cr,
					mImageUri);
			this.bitmap = Bitmap.createScaledBitmap(this.bitmap, 1000, 800,
					true);
			bitmap = this.bitmap;
		} catch (Exception e) {
			Toast.makeText(
					this,
					getResources().getString(R.string.app_name_toast)
							+ "Failed to load",
					Toast.LENGTH_SHORT).show();
		}
		return bitmap;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing was picked or captured
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == 2 && resultCode == Activity.RESULT_OK
				&& data != null) {
			Uri selectedImage = data.getData();
			// Turns the gallery Uri into a file path through the DATA column. An empty cursor or a
			// missing column leaves imgSrc null, and then no photo is added.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			imgSrc = null;
			try {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (cursor.moveToFirst() && columnIndex >= 0) {
					imgSrc = cursor.getString(columnIndex);
				}
			} finally {
				cursor.close();
			}

			// Decodes with a 600x600 target through the shared helper, unlike the fixed 1000x800
			// scaling used for camera shots.
			photo = imgSrc == null ? null
					: Funcs.decodeSampledBitmapFromResource(imgSrc, 600, 600);

		}

		if (requestCode == 3 && resultCode == RESULT_OK) {

			photo = grabImage();

		}
		if (photo == null) {
			return;
		}
		// Appending the bitmap and its flag together keeps the two lists in step; the flag 1 marks
		// it as added in this session.
		imagelistTest.add(photo);
		LNewPic.add(1);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout llpic = (LinearLayout) inflater.inflate(
				R.layout.piclayout, null);
		final ImageView img = (ImageView) llpic.findViewById(R.id.image);
		img.setImageBitmap(photo);
		mainll.addView(llpic);
		// The bitmap tag on the row and on the trash button lets the delete handler find the list
		// position of this exact image.
		llpic.setTag(photo);
		final ImageButton ImageButtonTrash = (ImageButton) llpic
				.findViewById(R.id.bt_trash);

		ImageButtonTrash.setTag(photo);
		ImageButtonTrash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Bitmap photo = (Bitmap) view.getTag();
				try {
					// If the bitmap is not in the list, y is -1, removeViewAt throws and only the
					// toast appears; nothing is removed.
					int y = imagelistTest.indexOf(photo);
					mainll.removeViewAt(y);
					LNewPic.remove(y);
					imagelistTest.remove(photo);

				} catch (Exception e) {
					Toast.makeText(
							CameraListActivityNew.this,
							getResources().getString(R.string.app_name_toast)
									+ "נסה שנית", Toast.LENGTH_SHORT).show();
				}

				counter = counter - 1;
				mainll.invalidate();

			}
		});
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Reads the bitmap from the trash button tag. The full view receives it through
				// the static selImage field, because the bitmap extra is an empty string.
				Bitmap photo = (Bitmap) ImageButtonTrash.getTag();
				if (photo != null) {
					try {
						Intent intent = new Intent(tContext,
								AndroidLoadImageFromURLActivity2.class);
						AndroidLoadImageFromURLActivity2.selImage = photo;
						intent.putExtra("bitmap", "");
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
		});

		counter++;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageUri", mImageUri);
	}

	@Override
	public void onBackPressed() {
		save();

	}

	/**
	 * Builds one row per bitmap already in imagelistTest, in list order, and records flag 0 for
	 * each. Rows get the same viewer and trash handlers as new ones.
	 */
	public void enterImageOld() {

		for (int i = 0; i < imagelistTest.size(); i++) {

			final Bitmap photo = imagelistTest.get(i);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout llpic = (LinearLayout) inflater.inflate(
					R.layout.piclayout, null);
			final ImageView img = (ImageView) llpic.findViewById(R.id.image);
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (photo != null) {
						try {
							Intent intent = new Intent(tContext,
									AndroidLoadImageFromURLActivity2.class);
							AndroidLoadImageFromURLActivity2.selImage = photo;
							intent.putExtra("bitmap", "");
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				}
			});
			final ImageButton ImageButtonTrash = (ImageButton) llpic
					.findViewById(R.id.bt_trash);

			ImageButtonTrash.setTag(photo);
			ImageButtonTrash.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Bitmap photo = (Bitmap) view.getTag();
					try {
						int y = imagelistTest.indexOf(photo);
						mainll.removeViewAt(y);
						LNewPic.remove(y);
						imagelistTest.remove(photo);

					} catch (Exception e) {
						Toast.makeText(
								CameraListActivityNew.this,
								getResources().getString(
										R.string.app_name_toast)
										+ "נסה שנית", Toast.LENGTH_SHORT)
								.show();
					}

					// Here counter is reset to the list size after a delete, rather than
					// decremented as in the handler for new rows.
					counter = imagelistTest.size();
					mainll.invalidate();
				}
			});
			img.setImageBitmap(photo);
			mainll.addView(llpic);
			LNewPic.add(0);

			llpic.setTag(photo);

			counter++;

		}

	}
}
