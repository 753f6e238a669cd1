/*
 * Shows the signed-in user's messages and lets the user open, answer and compose them. onCreate
 * loads a first page into the static MessageAllList, and getDataNew binds that list to the
 * ListView through MessageAdapter. Scrolling to the end, pull-to-refresh, the MSGPUSHCAME
 * broadcast and a successful send each reload or extend the list. A tapped message goes through
 * Click or ClickNew to OpenDetails or OpenDetailsNew, which store its JSON in res and open an
 * incident or message popup that fetches details into res. Images picked through the ADDIMAGE
 * context menu return in onActivityResult as selImage for the next send, and onDestroy releases
 * receivers, the route timer and the GeoFetch objects.
 */
package com.projects.octopusPro.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.projects.octopusPro.GCMIntentService;
import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.LogEventActivity;
import com.projects.octopusPro.R;
import com.projects.octopusPro.adapter.MessageAdapter;
import com.projects.octopusPro.base.Event;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.GPSTracker;
import com.projects.octopusPro.base.MessageDto;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.base.SwipeDetector;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.events.GMSUserSendMessageDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.GeoFetch;
import com.projects.octopusPro.tools.ImageDownloader;
import com.projects.octopusPro.tools.image.AndroidLoadImageFromURLActivity;
import com.projects.octopusPro.tools.image.AndroidLoadImageFromURLActivity2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgActivity extends FragmentActivity {
	TextView reply, name_of_incident, name_of_user;
	TabHost tabHost;
	private String voiceFileUrl;
	private String fileurl;
	private Uri mImageUri;
	EditText et_message;
	Button Send, send, call1;
	Button cameranew, closenewmail, info;
	TextView my_location, txt_address, my_waze, note_of_incident;
	Context tContext;
	FrameLayout on_my_way, not_avil;
	LatLng myloc;
	ImageButton waze, maps, call, usersendpushdetails, approve_details, approve;
	Bitmap selImage;
	/**
	 * The loaded messages, static so MessageAdapter and other screens can read them. onCreate and
	 * Refresh replace the whole list, the load-more paths append a page to it, and getDataNew
	 * assigns it again before building a new adapter over it.
	 */
	public static List<MessageDto> MessageAllList = new ArrayList<MessageDto>();
	boolean IsFromWeb = false;
	LinearLayout closeallmail;
	LinearLayout attachFile;
	LinearLayout callLayout;
	LinearLayout showmap;
	ImageButton btnRefresh;
	ImageView btnAddImage;
	TableLayout tb2;
	Spinner Users;
	Spinner chooseuser_group;
	Spinner Groups;
	boolean IfNewMail = false;
	private Location location;
	TextView name;
	TextView medicine, remark, tel, title, useraddress, wirkaddress;
	String imgSrc;
	EditText txtCEmerPhone2;
	JSONArray jsonUsers;
	JSONArray json2;
	/**
	 * Set in onCreate from this activity's support fragment manager and kept static so code
	 * outside the activity can reach it.
	 */
	public static FragmentManager fragmentManager;
	SwipeRefreshLayout mSwipeRefreshLayout;
	SwipeDetector swipeDetector;
	Dialog myDialog1;
	/**
	 * Static flags held at class level so that code outside this activity can set or read them
	 * without an instance.
	 */
	static public boolean msgpushrefresh = false;
	public Dialog dialog;
	public static boolean fromPush = false;
	ListView tb;
	/**
	 * Offset of the last page requested. Each load-more adds numMessages before calling
	 * GetMessages, so after two extra pages it is 20, and Refresh then asks for 20 + 10 = 30
	 * messages starting at 0.
	 */
	int indexStart = 0;
	/**
	 * Page size used by every GetMessages call in this activity.
	 */
	int numMessages = 10;
	int pindexStart = 0;
	int pnumMessages = 10;
	int mone = 0;
	EditText eMessage;
	LinearLayout logisticbtn, composebtn, opencamer2;
	private View rootView;
	/**
	 * Static fallback for the message to open automatically, used when the launching intent has no
	 * MessageId extra. onCreate resets it to 0 after reading it, so a later launch does not reopen
	 * the same message.
	 */
	public static int MessId = 0;
	public static final String EXTRA_MESSAGE = "message";
	public static final String DISPLAY_MESSAGE_ACTION = "DISPLAY_MESSAGE";
	/**
	 * Id of the message to open automatically. It is passed to MessageAdapter and compared in
	 * getData, and OpenDetails sets it to null after the first open so that rebinding the list
	 * does not open the message again.
	 */
	public String messageId = "";
	TextView headline;
	boolean firstTime = true;
	/**
	 * JSON of the message whose popup is showing. It starts as the list row and is replaced by the
	 * detail result once getMessageDetails succeeds, so handlers that run later read detail fields
	 * such as EventId and AlarmingGuard from it.
	 */
	JSONObject res;
	boolean bFirst = true;
	/**
	 * bmp2 is written by the attachment download thread and read on the UI thread in the runnable
	 * that thread posts.
	 */
	Bitmap bmp, bmp2 = null;
	String SenderImageUrl;
	String UPic = "";
	boolean bIsHaveVoiceFile = false;
	String senderImageUrl;
	URL url;
	Bitmap bitmap;
	URL url2;
	URL url3;
	Bitmap bmp3;
	boolean bIsInbound = false;
	TextView ConfirmReadtext;
	ImageView imageAttach;
	ImageView imageReadNew;
	TextView openAttachFile;
	ImageView imageAttachremove;
	TextView imageAttachremove1;
	FileInputStream fis = null;
	LinearLayout ly_confirm;
	String Title = "";
	JSONArray x;
	LinearLayout close_all_input;
	String lon = "";
	String lat = "";
	String routeLon = "";
	String routeLat = "";
	String tell = "";
	String Totile = "";
	String From = "";
	String MerPhone = "";
	Button tafrit_rashi;
	int groupIdNew = 0;
	int Tafrit = 0;
	/**
	 * Popup built by the incident and message popups. The compose dialog uses a local dialog of
	 * the same name, so composing does not replace this reference.
	 */
	Dialog myDialog;
	/**
	 * IsInbound comes from the row's IsInbound flag. It picks the getMessageDetails variant and
	 * the from/to wording, and it hides the call and info buttons when false.
	 */
	boolean IsInbound = false;
	/**
	 * Set only by OpenGroupSpinnerList from the chosen group's IsChannel value and passed to
	 * SendMessage. OpenNewMailActivity resets it to false.
	 */
	boolean IsChannel = false;
	Geocoder geocoder;
	List<Address> addresses;
	Double d1, d2;
	/**
	 * True when the detail result's coordinates are 0.0,0.0. The on-my-way handler then skips
	 * opening directions.
	 */
	boolean WithNotLocation;
	String endLat, endLon, startLat, startLon;
	/**
	 * currLoc is written by the three location receivers. prevLoc is the value the route timer saw
	 * on its previous run, so each run compares positions taken half an hour apart.
	 */
	Location currLoc;
	GoogleMap map;
	Location prevLoc;
	/**
	 * At most one route timer runs at a time: each route choice cancels the previous timer before
	 * it schedules a new one, and onDestroy cancels the last one.
	 */
	Timer timer;
	Object object;
	/**
	 * geofetcher backs the one-shot location request from onCreate and is closed and set to null
	 * by singleUpdateReceiver. routeGeofetcher is replaced each time a route is chosen.
	 */
	private GeoFetch geofetcher;
	private GeoFetch routeGeofetcher;
	/**
	 * Registered in onCreate for the MSGPUSHCAME action and unregistered in onDestroy. It reloads
	 * the list when that broadcast arrives while the activity exists.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if ("MSGPUSHCAME".equals(intent.getAction())) {
				Refresh();
			}
		}
	};

	/**
	 * Click handler that reloads the list through Refresh.
	 */
	private OnClickListener RefreshClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Refresh();
		}
	};

	/**
	 * Loads the next page and appends it. The same steps as the scroll listener in getDataNew, but
	 * started by the load-more row that getData builds.
	 */
	private OnClickListener readMoreClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// The shared dialog field is used here rather than a local, because OpenDetails later
			// dismisses the same field when no message was opened automatically.
			dialog = Funcs.showProgress(getResources().getString(R.string.loadingMsg), tContext);
			indexStart += numMessages;

			int selIndexstart = indexStart;
			int selNumMessages = numMessages;

			// Offset indexStart and count numMessages select the page; for example the first
			// load-more asks for messages 10 to 19. The trailing 2 matches every other GetMessages
			// call in this activity.
			GMSUser.getCurrentUser().GetMessages(checkIncident, selIndexstart, selNumMessages, 2,
					new GMSUserGetMessagesDone() {

						@Override
						public void getMessagesDone(String res, final boolean succeded, JSONArray json) {
							try {
								if (!succeded) {
									dialog.dismiss();
									Funcs.showAlert2(res, tContext, null).show();
								} else {
									// The new page is appended to the existing list, and then the
									// whole list is rebound; getDataNew keeps the first visible
									// position so the view does not jump back to the top.
									MessageAllList.addAll(MessageDto.GetAllMessages(json));
									getDataNew(MessageAllList, 0);
									dialog.dismiss();

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	};

	Boolean checkIncident;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages);
		// Keeps the screen on for as long as this activity's window is showing.
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

		tContext = this;
		// Opening the messages screen counts as seeing pending notifications, so the count is
		// zeroed and the launcher badge is updated with the new value.
		GMSApplication.setPendingNotificationsCount(0);
		MainActivity.setBadge(tContext, GMSApplication.getPendingNotificationsCount());
		// The message to open comes from the intent extra or, failing that, from the static
		// MessId; for example MessId 42 gives messageId "42", while MessId 0 leaves it null.
		messageId = this.getIntent().getStringExtra("MessageId");
		if (messageId == null) {
			if (MessId > 0) {
				messageId = new StringBuilder(String.valueOf(MessId)).toString();
			}
		}
		MessId = 0;

		// The launching intent must carry extras, because getExtras() returns null otherwise and
		// this call throws. The flag is passed unchanged to every GetMessages and SendMessage
		// call.
		checkIncident = this.getIntent().getExtras().getBoolean("checkIncident");
		tb = (ListView) findViewById(R.id.tb);

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.scroll_messages1);
		fragmentManager = getSupportFragmentManager();
		// Listens for the MSGPUSHCAME broadcast so that an incoming push reloads the list; the
		// registration is removed in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MSGPUSHCAME");
		registerReceiver(broadcastReceiver, intentFilter);

		try {
			// getActionBar() returns null when the window has no action bar, and the resulting
			// exception sends control to the catch block, which configures the incident tab header
			// instead.
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(R.layout.actionbar_newlayout);
			TextView t = (TextView) findViewById(R.id.header);
			t.setText(getResources().getString(R.string.msgHeadline));
			ImageView next = (ImageView) findViewById(R.id.icontitle);

			next.setImageResource(R.drawable.back_new);
			next.setOnTouchListener(null);
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			ImageView refresh = (ImageView) findViewById(R.id.lefticon);
			// At permission level 1 the compose icon is hidden, although its click listener is
			// still attached below.
			if (MainActivity.PermissionLevel == 1)
				refresh.setVisibility(RelativeLayout.INVISIBLE);

			// The spinner is cleared at once, because Refresh shows its own progress dialog while
			// it loads.
			mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

				@Override
				public void onRefresh() {
					shuffle();
					mSwipeRefreshLayout.setRefreshing(false);
				}

				private void shuffle() {
					Refresh();
				}
			});

			refresh.setImageResource(R.drawable.ccompose_new);
			refresh.setOnTouchListener(null);
			refresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					{
						OpenNewMailActivity();
					}
				}
			});

		} catch (Exception ex) {
			// Without an action bar the activity is hosted inside the incident tabs
			try {
				// The header views of the hosting tab activity are static, so they are reached
				// directly through IncidentTabActivity.
				IncidentTabActivity.t.setText(getResources().getString(R.string.msgHeadline));

				IncidentTabActivity.next.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MsgActivity.this.finish();
					}
				});

				IncidentTabActivity.refresh.setVisibility(ImageView.VISIBLE);
				IncidentTabActivity.refresh.setImageResource(R.drawable.ccompose_new);
				IncidentTabActivity.refresh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						{
							OpenNewMailActivity();
						}
					}
				});
			} catch (Exception ex2) {

			}
			// The layout is looked up and its listener set again here, because the action bar
			// block above may have thrown before it reached its own setOnRefreshListener call.
			mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.scroll_messages1);
			mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

				@Override
				public void onRefresh() {
					shuffle();
					mSwipeRefreshLayout.setRefreshing(false);
				}

				private void shuffle() {
					Refresh();
				}
			});
		}
		// Records the press and release x positions in the shared x1 and x2 fields, which
		// MessageOuch also writes. It returns false so that the ListView still scrolls and
		// dispatches clicks.
		tb.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x1 = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					x2 = event.getX();
					float deltaX = x2 - x1;
					int id = v.getId();
					int Xtwo = (int) v.getX();

					if (Math.abs(deltaX) > MIN_DISTANCE) {

					}

					break;
				}
				return false;
			}
		});
		// The first page starts at offset 0 with numMessages items. The progress dialog closes
		// before the result is checked, so it goes away on both success and failure.
		final Dialog dialog22 = Funcs.showProgress(getResources().getString(R.string.loadingMsg), tContext);
		GMSUser.getCurrentUser().GetMessages(checkIncident, 0, numMessages, 2, new GMSUserGetMessagesDone() {

			@Override
			public void getMessagesDone(String res, final boolean succeded, JSONArray json) {
				dialog22.dismiss();
				try {
					if (!succeded) {

						Funcs.showAlert2(res, tContext, null).show();
					} else {
						// The first page replaces any list left in the static field by an earlier
						// instance of this activity.
						MsgActivity.MessageAllList = MessageDto.GetAllMessages(json);
						getDataNew(MsgActivity.MessageAllList, 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		// Asks for a single location. singleUpdateReceiver unregisters itself on the first
		// broadcast, stores the fix in currLoc and closes geofetcher.
		registerReceiver(singleUpdateReceiver, new IntentFilter("com.google.android.location.LOCATION"));
		geofetcher = new GeoFetch(tContext, null);
		GMSUser user = GMSUser.getCurrentUser();
		try {

			// Downloads the current user's image at 30 by 30 in the background and stores the
			// result in the object field.
			new ImageDownloader(30, 30, tContext) {
				@Override
				protected void onPostExecute(Object result) {
					try {

						object = result;

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.execute(GMSUser.getCurrentUser().getUserDetails().getString("UserImageURI"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void Refresh() {
		try {
			// The dialog is dismissed on both branches of the callback.
			final Dialog dialog34 = Funcs.showProgress(getResources().getString(R.string.loadingMsg), tContext);
			GMSUser Refreshuser = GMSUser.getCurrentUser();
			// Asks for the messages of all pages shown (indexStart counts the messages before the
			// last page) from offset 0 and replaces the whole list instead of appending to it.
			Refreshuser.GetMessages(checkIncident, 0, indexStart + numMessages, 2, new GMSUserGetMessagesDone() {

				@Override
				public void getMessagesDone(String res, final boolean succeded, JSONArray json) {
					try {
						if (!succeded) {
							dialog34.dismiss();
							Funcs.showAlert2(res, tContext, null).show();
						} else {
							// A refresh replaces the list instead of appending to it, so messages
							// that have gone from the server also disappear here.
							MsgActivity.MessageAllList = MessageDto.GetAllMessages(json);
							getDataNew(MsgActivity.MessageAllList, 0);
							dialog34.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// A view without a JSON tag, or a tag without GMSFor, throws here; the outer catch then
		// leaves the menu empty.
		final JSONObject info = (JSONObject) v.getTag();

		try {
			if (info.getString("GMSFor").equals("ROUTES")) {

				final JSONArray goints = info.getJSONArray("GMSObj");
				menu.clear();
				menu.setHeaderTitle("Routes");
				for (int i = 0; i < goints.length(); i++) {
					try {
						// The item id is the route's index, which lets the listener find the route
						// again through item.getItemId().
						MenuItem m = menu.add(0, i, 0, goints.getJSONObject(i).getString("Name"));
						m.setOnMenuItemClickListener(new OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {

								try {
									// A geo URI holds latitude and longitude, for example
									// geo:32.1,34.8. setPackage limits the intent to that one app,
									// so if the app is missing startActivity throws and the catch
									// shows the install alert.
									Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse("geo:" + goints.getJSONObject(item.getItemId()).getDouble("Lat") + "," + goints.getJSONObject(item.getItemId()).getDouble("Lng")));
									intent.setPackage("com.waze");
									startActivity(intent);
									
									// Position updates come in through locationUpdateReceiver. Any
									// earlier routeGeofetcher is closed before a new one is
									// created, so only one is open at a time.
									registerReceiver(locationUpdateReceiver,new IntentFilter("com.google.android.location.LOCATION"));
									if (routeGeofetcher != null)
										routeGeofetcher.Close();
									routeGeofetcher = new GeoFetch(tContext, null);
									
									// Every half hour, notify if the position has barely changed
									TimerTask task = new TimerTask() {
										public void run() {
											// distanceTo returns metres, so a move of less than
											// 1000 m since the previous run counts as not moving.
											// This runs on the Timer thread, not the UI thread.
											if (prevLoc != null &&  currLoc != null
													 && prevLoc.distanceTo(currLoc) < 1000)
											{
												Intent notificationIntent = new Intent(tContext, MainActivity.class);
												GCMIntentService.generateNotification(tContext, "User hasn't been moving for last half hour", notificationIntent, R.raw.firepager, "");
											}
											
											prevLoc = currLoc;
										}
									};
									// The previous timer is cancelled so that two timers never run
									// together. The new one runs at once and then every 30 * 60 *
									// 1000 = 1,800,000 ms. On the first run prevLoc is still null,
									// so it only records the position.
									if (timer != null)
										timer.cancel();
									timer = new Timer();
									timer.scheduleAtFixedRate(task, 0, 30 * 60 * 1000);

								} catch (Exception e) {
									Funcs.showAlert2("Waze not installed. Please install and try again.", tContext, null).show();
								}
								return false;
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Its id is goints.length(), one past the last route id, so it never clashes with
				// the route items 0 to n-1.
				MenuItem m2 = menu.add(0, goints.length(), 0, "Exit Route Mode");
				m2.setOnMenuItemClickListener(new OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Only the timer is stopped. The receiver and routeGeofetcher stay in
						// place until onDestroy or the next route choice.
						if (timer != null)
							timer.cancel();
						return false;
					}
				});

			}
			if (info.getString("GMSFor").equals("ADDIMAGE")) {
				menu.setHeaderTitle(getResources().getString(R.string.btnImage));
				try {
					// Item 0 is the camera and item 1 is the album; the results come back as
					// requests 3 and 2.
					MenuItem m = menu.add(0, 0, 0, getResources().getString(R.string.camera));
					MenuItem p = menu.add(0, 1, 0, getResources().getString(R.string.album));
					m.setOnMenuItemClickListener(new OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							try {
								Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE");
								// The temporary file is created and then deleted so that only its
								// unique path remains. The camera writes the photo to mImageUri,
								// and grabImage reads it back when request 3 returns.
								File photo = createTemporaryFile("picture", ".jpg");
								photo.delete();
								mImageUri = Uri.fromFile(photo);
								cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
								startActivityForResult(cameraintent, 3);
							} catch (Exception ex) {

							}
							return false;
						}
					});

					p.setOnMenuItemClickListener(new OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// Picks from the external media store; the result comes back as
							// request 2.
							Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(i, 2);
							return false;
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {

				final JSONArray goints = info.getJSONArray("GMSObj");
				menu.setHeaderTitle(getResources().getString(R.string.preset));

				for (int i = 0; i < goints.length(); i++) {
					try {
						// Each preset string becomes a menu item, and choosing one copies its
						// title into eMessage.
						MenuItem m = menu.add(0, i, 0, goints.getString(i));

						m.setOnMenuItemClickListener(new OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {

								eMessage.setText(item.getTitle());

								return false;
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Attached to every row that getData builds and forwards the tapped row to Click.
	 */
	private OnClickListener MessageClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Click(v);

		}

	};
	/**
	 * Registered by the route rows in Click and ClickNew. It only keeps currLoc current for the
	 * route timer, and it ignores broadcasts that carry no Location.
	 */
	protected BroadcastReceiver routesLocationUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Location location = (Location) intent.getExtras().get("com.google.android.location.LOCATION");

			if (location != null) {
				currLoc = location;
			}
		}
	};

	/**
	 * The same handling as routesLocationUpdateReceiver, but registered from the ROUTES context
	 * menu. Having two receivers lets each be unregistered separately in onDestroy.
	 */
	protected BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Location location = (Location) intent.getExtras().get("com.google.android.location.LOCATION");

			if (location != null) {
				currLoc = location;
			}
		}
	};
	
	/**
	 * One-shot receiver. It unregisters itself first, so later broadcasts do not reach it, and the
	 * catch covers the case where it has already been removed.
	 */
	protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				unregisterReceiver(singleUpdateReceiver);
			} catch (Exception ex) {
			}
			// The fix is also kept in the location field, which PutLonLatInAdress later reuses as
			// the Location object it geocodes.
			location = (Location) intent.getExtras().get("com.google.android.location.LOCATION");

			if (location != null) {
				currLoc = location;
			}

			else
				Toast.makeText(context, getResources().getString(R.string.app_name_toast) + "Unable to get location.", Toast.LENGTH_LONG).show();

			// Closing geofetcher here ends the single request that onCreate started, and setting
			// it to null keeps onDestroy from closing it a second time.
			geofetcher.Close();
			geofetcher = null;
		}
	};

	private void Click(View v) {
		// The row's tag is the message JSON. Every key read below must be present, including
		// GuardRouteId, because a missing key throws and the empty catch then ignores the tap.
		final JSONObject res2 = (JSONObject) v.getTag();
		try {
			final GCMIntentService.MessageType pid = GCMIntentService.MessageType.ROUTE;
			final String messagesId = res2.getString("MessageId");
			final boolean isInbound = res2.getBoolean("IsInbound");
			final int MessageTypeId = res2.getInt("MessageTypeId");
			final String MessageSubject = res2.getString("MessageSubject");

			final String routeId = res2.getString("GuardRouteId");
			// Types 550 and 551 only show their text. Type 20 offers route details. Any other type
			// opens the message popup through OpenDetails.
			if (MessageTypeId == 550 || MessageTypeId == 551) {

				Funcs.showAlert2(res2.getString("MessageText"), tContext, new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).show();

			} else if (MessageTypeId == 20) {

				final Dialog dialog = Funcs.timerShowAlert(res2.getString("MessageText"), tContext, new OnClickListener() {

					@Override
					public void onClick(View v) {
						GMSUser user = GMSUser.getCurrentUser();

						// The route list is fetched by the message's GuardRouteId only when the
						// user presses the alert's button, not when the alert opens.
						user.getRouteDetails(routeId, new GMSUserGetMessageDetailsDone() {

							@Override
							public void getMessageDetailsDone(String res, final boolean succeded, JSONObject result) {
								try {
									if (!succeded) {

										Funcs.showAlert2(res, tContext, null).show();

									} else {
										// This cast requires the alert's clicked view to be a
										// Button. A ClassCastException would reach the catch
										// below, and the routes dialog would not open.
										Button btnCol = (Button) v;
										try {
											// The Res field is a JSON array encoded as a string.
											// Each element needs Name for the row label and Lat
											// and Lng for the geo URI.
											final JSONArray routes = new JSONArray(result.getString("Res"));
											final Dialog myDialog = new Dialog(tContext);
											myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
											myDialog.setContentView(R.layout.layout_emergancymessage);
											myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
											myDialog.setCancelable(false);
											TextView header = (TextView) myDialog.findViewById(R.id.emergencyheader);
											header.setText(getString(R.string.routes));
											TableLayout table = (TableLayout) myDialog.findViewById(R.id.tb_emergency);
											TextView x2 = (TextView) myDialog.findViewById(R.id.close_emergency);
											try {
												for (int i = 0; i < routes.length(); i++) {
													TableRow tr = new TableRow(tContext);
													TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
													tr.setLayoutParams(params);
													tr.setGravity(Gravity.CENTER_HORIZONTAL);

													TableRow tr1 = (TableRow) getLayoutInflater().inflate(R.layout.emergency_item, tr, true);
													TextView title = (TextView) tr1.findViewById(R.id.emergency_text);
													title.setText(routes.getJSONObject(i).getString("Name"));
													// Each row carries its route object as the tag, so
													// the click handler reads Lat and Lng from the row
													// itself instead of from the loop index.
													tr1.setTag(routes.getJSONObject(i));
													tr1.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(View v) {
															try {
																Intent intent = new Intent(Intent.ACTION_VIEW,
																		Uri.parse("geo:" + ((JSONObject) v.getTag()).getDouble("Lat") + "," + ((JSONObject) v.getTag()).getDouble("Lng")));
																intent.setPackage("com.waze");
																startActivity(intent);
																
																// The receiver that keeps currLoc current is
																// registered here, and the timer below compares
																// currLoc and prevLoc every half hour, just as the
																// ROUTES context menu does.
																registerReceiver(routesLocationUpdateReceiver,new IntentFilter("com.google.android.location.LOCATION"));
																if (routeGeofetcher != null)
																	routeGeofetcher.Close();
																routeGeofetcher = new GeoFetch(tContext, null);
																
																TimerTask task = new TimerTask() {
																	public void run() {
																		if (prevLoc != null &&  currLoc != null
																				 && prevLoc.distanceTo(currLoc) < 1000)
																		{
																			Intent notificationIntent = new Intent(tContext, MainActivity.class);
																			GCMIntentService.generateNotification(tContext, "User hasn't been moving for last half hour", notificationIntent, R.raw.firepager, "");
																		}
																		
																		prevLoc = currLoc;
																	}
																};
																if (timer != null)
																	timer.cancel();
																timer = new Timer();
																// Replaces any earlier route timer; the first run
																// only stores prevLoc, and each later run compares
																// positions 1,800,000 ms apart.
																timer.scheduleAtFixedRate(task, 0, 30 * 60 * 1000);
															} catch (Exception e) {
																Funcs.showAlert2("Waze not installed. Please install and try again.", tContext, null).show();
															}

														}
													});
													table.addView(tr1);
												}
											} catch (Exception ex) {
												ex.printStackTrace();
											}

											x2.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													myDialog.dismiss();

												}
											});
											myDialog.show();

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});

					}
				});
				dialog.show();
			} else {
				OpenDetails(v);
			}
		} catch (Exception ex) {

		}
	}
	
	/**
	 * The same dispatch as Click, for callers that hold the message JSON instead of a tagged view.
	 * Messages of other types end in OpenDetailsNew.
	 */
	public void ClickNew(JSONObject res2) {
		try {
			final GCMIntentService.MessageType pid = GCMIntentService.MessageType.ROUTE;
			final String messagesId = res2.getString("MessageId");
			final boolean isInbound = res2.getBoolean("IsInbound");
			final int MessageTypeId = res2.getInt("MessageTypeId");
			final String MessageSubject = res2.getString("MessageSubject");

			final String routeId = res2.getString("GuardRouteId");
			if (MessageTypeId == 550 || MessageTypeId == 551) {

				Funcs.showAlert2(res2.getString("MessageText"), tContext, new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}).show();

			} else if (MessageTypeId == 20) {

				// Type 20: the alert's button fetches the routes of GuardRouteId and lists them in
				// a dialog. Choosing a route starts navigation and the half-hourly movement check.
				final Dialog dialog = Funcs.timerShowAlert(res2.getString("MessageText"), tContext, new OnClickListener() {

					@Override
					public void onClick(View v) {
						GMSUser user = GMSUser.getCurrentUser();

						user.getRouteDetails(routeId, new GMSUserGetMessageDetailsDone() {

							@Override
							public void getMessageDetailsDone(String res, final boolean succeded, JSONObject result) {
								try {
									if (!succeded) {

										Funcs.showAlert2(res, tContext, null).show();

									} else {
										Button btnCol = (Button) v;
										try {
											final JSONArray routes = new JSONArray(result.getString("Res"));
											final Dialog myDialog = new Dialog(tContext);
											myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
											myDialog.setContentView(R.layout.layout_emergancymessage);
											myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
											myDialog.setCancelable(false);
											TextView header = (TextView) myDialog.findViewById(R.id.emergencyheader);
											header.setText(getString(R.string.routes));
											TableLayout table = (TableLayout) myDialog.findViewById(R.id.tb_emergency);
											TextView x2 = (TextView) myDialog.findViewById(R.id.close_emergency);
											try {
												for (int i = 0; i < routes.length(); i++) {
													TableRow tr = new TableRow(tContext);
													TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
													tr.setLayoutParams(params);
													tr.setGravity(Gravity.CENTER_HORIZONTAL);

													TableRow tr1 = (TableRow) getLayoutInflater().inflate(R.layout.emergency_item, tr, true);
													TextView title = (TextView) tr1.findViewById(R.id.emergency_text);
													title.setText(routes.getJSONObject(i).getString("Name"));
													tr1.setTag(routes.getJSONObject(i));
													tr1.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(View v) {
															try {
																Intent intent = new Intent(Intent.ACTION_VIEW,
																		Uri.parse("geo:" + ((JSONObject) v.getTag()).getDouble("Lat") + "," + ((JSONObject) v.getTag()).getDouble("Lng")));
																intent.setPackage("com.waze");
																startActivity(intent);
																
																// Shares currLoc, prevLoc and timer with the other
																// route paths, so a route chosen here replaces a
																// timer started anywhere else in this activity.
																registerReceiver(routesLocationUpdateReceiver,new IntentFilter("com.google.android.location.LOCATION"));
																if (routeGeofetcher != null)
																	routeGeofetcher.Close();
																routeGeofetcher = new GeoFetch(tContext, null);
																
																TimerTask task = new TimerTask() {
																	public void run() {
																		if (prevLoc != null &&  currLoc != null
																				 && prevLoc.distanceTo(currLoc) < 1000)
																		{
																			Intent notificationIntent = new Intent(tContext, MainActivity.class);
																			GCMIntentService.generateNotification(tContext, "User hasn't been moving for last half hour", notificationIntent, R.raw.firepager, "");
																		}
																		
																		prevLoc = currLoc;
																	}
																};
																if (timer != null)
																	timer.cancel();
																timer = new Timer();
																timer.scheduleAtFixedRate(task, 0, 30 * 60 * 1000);
															} catch (Exception e) {
																Funcs.showAlert2("Waze not installed. Please install and try again.", tContext, null).show();
															}

														}
													});
													table.addView(tr1);
												}
											} catch (Exception ex) {
												ex.printStackTrace();
											}

											x2.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													myDialog.dismiss();

												}
											});
											myDialog.show();

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});

					}
				});
				dialog.show();
			} else {
				// Any message that is not type 550, 551 or 20 opens the incident or message popup.
				OpenDetailsNew(res2);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Sends a DISPLAY_MESSAGE broadcast with the text, the MessageType value and an info string as
	 * extras. This activity's own receiver listens only for MSGPUSHCAME.
	 */
	static void displayMessage(Context context, String message, GCMIntentService.MessageType pid, String info) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra("pid", pid);
		intent.putExtra("info", info);
		context.sendBroadcast(intent);
	}

	@SuppressLint("NewApi")
	public boolean isForeground(String myPackage) {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);

		ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
		return componentInfo.getPackageName().equals(myPackage);
	}

	public void OpenDetails(View v) {
		try {
			// The tapped row's JSON becomes res, which the popups read from this point on.
			res = (JSONObject) v.getTag();

			// Called only to check that the key is present: a missing MessageId throws and jumps
			// to the catch before any popup opens.
			res.getString("MessageId");
			IsInbound = res.getBoolean("IsInbound");

			// A positive EventId marks a message tied to an incident and opens the incident popup.
			// Zero or a negative value opens the plain message popup.
			if (res.getInt("EventId") > 0) {
				// IsFromWeb takes the IsOrgSend flag and defaults to false when the key is absent.
				// The popups use it to hide the info button and to choose the call number.
				if (res.has("IsOrgSend")) {
					IsFromWeb = res.getBoolean("IsOrgSend");
				} else {
					IsFromWeb = false;

				}
				IsInbound = IsInbound;
				ShowMessgageIncidentPopUp();
			} else {
				if (res.has("IsOrgSend")) {
					IsFromWeb = res.getBoolean("IsOrgSend");
				} else {

					IsFromWeb = false;
				}

				ShowMessgageMessagePopUp();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// An automatically opened message clears messageId so that it is not opened again.
		// Otherwise the shared progress dialog from a load-more is dismissed, if there is one.
		if (messageId != null)
			messageId = null;
		else if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * The same choice as OpenDetails, for a message given as JSON; it stores res2 in res and
	 * follows the same EventId and IsOrgSend rules.
	 */
	public void OpenDetailsNew(JSONObject res2) {
		try {
			res = res2;

			res2.getString("MessageId");
			IsInbound = res2.getBoolean("IsInbound");

			if (res2.getInt("EventId") > 0) {
				if (res2.has("IsOrgSend")) {
					IsFromWeb = res2.getBoolean("IsOrgSend");
				} else {
					IsFromWeb = false;

				}
				IsInbound = IsInbound;
				ShowMessgageIncidentPopUp();
			} else {
				if (res2.has("IsOrgSend")) {
					IsFromWeb = res2.getBoolean("IsOrgSend");
				} else {

					IsFromWeb = false;
				}

				ShowMessgageMessagePopUp();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (messageId != null)
			messageId = null;
		else if (dialog != null)
			dialog.dismiss();
	}

	private void ShowMessgageIncidentPopUp() {
		// Clearing IfNewMail marks the open dialog as a popup for an existing message rather than
		// the compose dialog.
		IfNewMail = false;
		// A full-screen dialog that cannot be cancelled; it closes only through its close
		// controls, a successful reply or the on-my-way action. Its views go into fields that the
		// message popup and the compose dialog also bind, so the most recently built dialog owns
		// them.
		myDialog = new Dialog(tContext);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.message_panic_button);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		myDialog.setCancelable(false);

		call1 = (Button) myDialog.findViewById(R.id.call);
		info = (Button) myDialog.findViewById(R.id.info);
		send = (Button) myDialog.findViewById(R.id.send);
		not_avil = (FrameLayout) myDialog.findViewById(R.id.not_avil);
		on_my_way = (FrameLayout) myDialog.findViewById(R.id.on_my_way);
		closenewmail = (Button) myDialog.findViewById(R.id.closenewmail);
		imageAttachremove1 = (TextView) myDialog.findViewById(R.id.imageAttachremoveForPanic);
		name_of_user = (TextView) myDialog.findViewById(R.id.name_of_user);
		name_of_incident = (TextView) myDialog.findViewById(R.id.name_of_incident);
		reply = (TextView) myDialog.findViewById(R.id.reply);
		note_of_incident = (TextView) myDialog.findViewById(R.id.note_of_incident);
		my_location = (TextView) myDialog.findViewById(R.id.my_location);
		my_waze = (TextView) myDialog.findViewById(R.id.my_waze);
		closeallmail = (LinearLayout) myDialog.findViewById(R.id.closeallmail);
		attachFile = (LinearLayout) myDialog.findViewById(R.id.attachfileNew);
		txtCEmerPhone2 = (EditText) myDialog.findViewById(R.id.txtCEmerPhone2);
		cameranew = (Button) myDialog.findViewById(R.id.cameranew);
		imageAttach = (ImageView) myDialog.findViewById(R.id.imageAttach);

		my_location.setText("");
		// Outgoing messages have nobody to call or inspect, so the call and info buttons are
		// hidden.
		if (IsInbound) {

		} else {
			info.setVisibility(View.INVISIBLE);
			call1.setVisibility(View.INVISIBLE);
		}
		WithNotLocation = false;
		// Below permission level 3 the on-my-way and not-available actions are hidden.
		if (MainActivity.PermissionLevel < 3) {
			not_avil.setVisibility(View.INVISIBLE);
			on_my_way.setVisibility(View.INVISIBLE);
		}

		attachFile.setVisibility(View.GONE);

		if (IsFromWeb) {
			info.setVisibility(View.INVISIBLE);
		}

		String rer = "";
		try {
			rer = res.getString("MessageTypeId");
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
		// A missing MessageTypeId leaves rer empty and makes parseInt throw. The exception is
		// caught in OpenDetails, so no popup appears. Only type 7 keeps the info button visible;
		// for example an inbound type 7 message that is not from web shows it.
		int i2 = Integer.parseInt(rer);
		if (i2 != 7) {
			info.setVisibility(View.INVISIBLE);
		}
		geocoder = new Geocoder(this, Locale.getDefault());
		// The device location is kept in the location field only so that PutLonLatInAdress has a
		// Location object to reuse; its coordinates are overwritten there.
		GPSTracker gps = new GPSTracker(MsgActivity.this);

		if (gps.canGetLocation()) {

			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			location = gps.getLocation();

		}

		try {
			if (res.isNull("From")) {
				name_of_user.setText("");
				reply.setText(getResources().getString(R.string.reply));
			} else {
				// From is stored so that the info popup can show the sender's name later.
				From = res.getString("From");
				name_of_user.setText(res.getString("From"));
				reply.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.reply))).append(" ").append(getResources().getString(R.string.To)).append(" ")
						.append(res.getString("From")).toString());
			}
		} catch (Resources.NotFoundException e2) {
			e2.printStackTrace();
		} catch (JSONException e2) {

			e2.printStackTrace();
		}

		String alertId = " ";
		try {
			alertId = res.getString("MessageId");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (res.isNull("MessageText")) {
				note_of_incident.setText("");

			} else {
				note_of_incident.setText(res.getString("MessageText"));
			}
		} catch (JSONException e2) {
			e2.printStackTrace();

		}

		final Dialog dialog1 = Funcs.showProgress(getResources().getString(R.string.loadingMsg), tContext);
		// The details call takes the message id and the inbound flag. On success its result
		// replaces res, so the button handlers below read the detailed record.
		GMSUser.getCurrentUser().getMessageDetails(alertId, IsInbound, new GMSUserGetMessageDetailsDone() {

			@Override
			public void getMessageDetailsDone(String res11, boolean succeded, JSONObject result) {
				try {

					dialog1.dismiss();
					if (succeded) {

						try {
							// Double.toString turns a zero coordinate into "0.0", so the check
							// below treats 0.0,0.0 as having no location and marks the popup with
							// the away text.
							lon = Double.toString(result.getDouble("Longitude"));
							lat = Double.toString(result.getDouble("Latitude"));
							myloc = new LatLng(result.getDouble("Latitude"), result.getDouble("Longitude"));
							res = result;
							if ((lon.equals("") && lat.equals("")) || (lon.equals("0.0") && lat.equals("0.0"))) {
								TextView title_menu_item = (TextView) myDialog.findViewById(R.id.title_menu_item);
								title_menu_item.setText(getResources().getString(R.string.away));
								WithNotLocation = true;
							}

							String Title = "" + getResources().getString(R.string.incident) + " | ";
							if (res.has("EventTypeName")) {
								if (res.isNull("EventTypeName")) {
									name_of_incident.setText(Title);
								} else {
									Totile = res.getString("EventTypeName");
									name_of_incident.setText(Title + res.getString("EventTypeName"));
								}
							}

							// The alarming guard's phone is taken first and a Telephone field
							// replaces it when present, so Telephone wins when both exist.
							if (res.has("AlarmingGuard") && !res.getString("AlarmingGuard").equals("null") && res.getString("AlarmingGuard") != null
									&& !res.getString("AlarmingGuard").equals("")) {
								String AlarmingGuard = res.getString("AlarmingGuard");
								tell = res.getJSONObject("AlarmingGuard").getString("holderPphone");

							}

							if (res.has("Telephone")) {
								tell = res.getString("Telephone");
							}

							// Without an address description the coordinates are reverse-geocoded;
							// d1 holds the longitude and d2 the latitude.
							if (res.isNull("AlarmAddressDescription") || res.getString("AlarmAddressDescription").equals("")) {
								d1 = Double.parseDouble(lon);
								d2 = Double.parseDouble(lat);
								my_location.setText("");

								PutLonLatInAdress();
							} else
								my_location.setText(res.getString("AlarmAddressDescription"));

							try {
								final String sPic;
								// The attachment panel is hidden only when HaveAttachment is false
								// and Attachments is null. A missing Attachments key throws and is
								// caught at the end of this block.
								if (!res.getBoolean("HaveAttachment") && res.getJSONArray("Attachments") == null) {
									attachFile.setVisibility(View.INVISIBLE);

								} else {
									attachFile.setVisibility(View.VISIBLE);
									try {
										if (res.getString("VoiceFileUrl").equals("null") || res.getString("VoiceFileUrl").equals("")) {

											sPic = res.getJSONArray("Attachments").getJSONObject(0).getString("FileUrl").replace("///", "//");

											Thread t1 = new Thread(new Runnable() {
												public void run() {
													try {
														url2 = new URL(sPic);

														// The download runs on its own thread because
														// network access is not allowed on the UI thread;
														// the image is scaled to 100 by 100 whatever its
														// shape.
														bmp2 = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(url2.openConnection().getInputStream()), 100, 100, true);

													} catch (Exception e) {
														e.printStackTrace();
													}
													// bmp2 is shown on the UI thread once the
													// download thread has written it.
													runOnUiThread(new Runnable() {
														public void run() {
															imageAttach.setImageBitmap(bmp2);
															imageAttach.setBackgroundColor(Color.WHITE);
															// Any URL containing .pdf gets the PDF background
															// image, because a PDF does not decode into a
															// bitmap.
															if (sPic.contains(".pdf")) {
																imageAttach.setBackgroundResource(R.drawable.pdf_image);
															}
														}
													});
												}
											});
											t1.start();

										}
									} catch (Exception ex) {
										attachFile.setVisibility(View.GONE);
										ex.printStackTrace();
									}

									imageAttach.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											try {
												// A voice file is played; otherwise the first
												// attachment's URL goes to the image viewer. That
												// URL is passed as stored, without the slash
												// collapsing used for the thumbnail.
												if (res.getString("VoiceFileUrl").equals("null") || res.getString("VoiceFileUrl").equals("")) {
													OpenAttachFile(res.getJSONArray("Attachments").getJSONObject(0).getString("FileUrl"), false);
												} else {
													OpenAttachFile(res.getString("VoiceFileUrl"), true);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										private void OpenAttachFile(String voiceFileUrl, boolean bFile) {

											if (bFile) {
												String ss = voiceFileUrl.replace("\\", "");
												ss = ss.replace("\"", "");
												MediaPlayer mp;
												try {
													mp = MediaPlayer.create(tContext, Uri.parse(ss));
													mp.start();
													mp.setOnCompletionListener(new OnCompletionListener() {
														@Override
														public void onCompletion(MediaPlayer mp) {
															// The player is released when playback ends, so each
															// tap creates and frees its own player.
															mp.release();
														}
													});
												} catch (Exception ex) {
													ex.printStackTrace();
												}
											} else {
												try {

													Intent intent = new Intent(getApplicationContext(),
															AndroidLoadImageFromURLActivity.class);
													intent.putExtra("url", voiceFileUrl);
													startActivity(intent);
												} catch (Exception ex) {
												}
											}

										}

									});
								}
							} catch (JSONException e6) {

								e6.printStackTrace();
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						try {
							lon = Double.toString(result.getDouble("Longitude"));
							lat = Double.toString(result.getDouble("Latitude"));
							myloc = new LatLng(result.getDouble("Latitude"), result.getDouble("Longitude"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			// Requires the location field from GPSTracker to be non-null. It writes the message's
			// latitude (d2) and longitude (d1) into that object and asks the geocoder for one
			// result, formatted as address, city, country followed by a trailing comma.
			private void PutLonLatInAdress() {
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				locationManager.getBestProvider(criteria, false);

				try {
					if (location != null) {
						double longit = location.getLongitude();
						double latit = location.getLatitude();
						location.setLatitude(d2);
						location.setLongitude(d1);
						addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (addresses.size() > 0) {

							String address = addresses.get(0).getAddressLine(0);
							String city = addresses.get(0).getLocality();
							String country = addresses.get(0).getCountryName();

							String Address1 = new StringBuilder(String.valueOf(address)).append(", ").append(city).append(", ").append(country).append(", ").toString();
							my_location.setText(Address1);
						}

					}
				} catch (IOException e) {

					e.printStackTrace();
				}

			}

			private void enableDis(boolean b, Button btnapproved, int color) {
				btnapproved.setEnabled(b);
				btnapproved.setBackgroundColor(color);
				btnapproved.setVisibility(View.GONE);

			}

		});
		// Tags the button as ADDIMAGE and opens the context menu directly. registerForContextMenu
		// also enables long-press, which setLongClickable(false) turns off again, so only a tap
		// opens the menu.
		cameranew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					JSONObject g = new JSONObject();
					g.put("GMSFor", "ADDIMAGE");
					v.setTag(g);
					registerForContextMenu(v);
					v.setLongClickable(false);
					openContextMenu(v);

				} catch (Exception ex) {
				}
			}
		});
		closenewmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		closeallmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		// Builds the profile popup for the alarming guard from res, which by this point normally
		// holds the detail result. Each missing field throws JSONException and is caught
		// separately, so the remaining fields still appear.
		info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog1 = new Dialog(tContext);
				myDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				myDialog1.setContentView(R.layout.usersendpushalarm);
				myDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				myDialog1.setCancelable(false);
				myDialog1.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				final ImageButton approve_details = (ImageButton) myDialog1.findViewById(R.id.approve_details);
				TextView name_of_incident = (TextView) myDialog1.findViewById(R.id.name_of_incident22);
				name_of_incident.setText(Totile);
				LinearLayout l1 = (LinearLayout) myDialog1.findViewById(R.id.l1);
				// Both "he" and "iw" are checked because Java can report Hebrew under its older
				// code "iw".
				if (Locale.getDefault().getLanguage().toUpperCase().equals("HE") || Locale.getDefault().getLanguage().toUpperCase().equals("IW")) {
					l1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
				}
				try {
					UPic = res.getJSONObject("AlarmingGuard").getString("UserImageURI");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (UPic != null && !UPic.equals("")) {

					try {
						// The photo is downloaded off the UI thread. If decoding leaves bmp3 null,
						// the default user image is shown instead.
						Thread t1 = new Thread(new Runnable() {
							public void run() {
								try {
									url3 = new URL(UPic);

									bmp3 = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(url3.openConnection().getInputStream()), 100, 100, true);

								} catch (Exception e) {
									e.printStackTrace();
								}
								runOnUiThread(new Runnable() {
									public void run() {
										if (bmp3 != null) {
											approve_details.setImageBitmap(bmp3);

										} else
											approve_details.setImageResource(R.drawable.userimage_new_new);
									}
								});
							}
						});
						t1.start();
					}

					catch (Exception e) {
						approve_details.setImageResource(R.drawable.userimage_new_new);
						e.printStackTrace();
					}

				} else {
					approve_details.setImageResource(R.drawable.userimage_new_new);
				}

				TextView lastupdate = (TextView) myDialog1.findViewById(R.id.lastupdate);
				lastupdate.setText(lastupdate.getText() + ": ");
				approve_details.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (UPic != null && !UPic.equals("")) {
							OpenAttachFile(UPic, false);
						}

					}

					private void OpenAttachFile(String voiceFileUrl, boolean bFile) {

						if (bFile) {
							String ss = voiceFileUrl.replace("\\", "");
							ss = ss.replace("\"", "");
							MediaPlayer mp;
							try {
								mp = MediaPlayer.create(tContext, Uri.parse(ss));
								mp.start();
								mp.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
									}
								});
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							try {
								Intent intent = new Intent(getApplicationContext(), AndroidLoadImageFromURLActivity.class);
								intent.putExtra("url", voiceFileUrl);
								startActivity(intent);
							} catch (Exception ex) {
							}
						}

					}

				});

				TextView MDvisitorName = (TextView) myDialog1.findViewById(R.id.MDvisitorName);
				String o = From;
				// Longer values are cut to 15 characters plus "...": "Take with water daily"
				// becomes "Take with water...".
				if (o.length() > 15)
					o = o.substring(0, 15) + "...";
				MDvisitorName.setText(o);
				TextView rema = (TextView) myDialog1.findViewById(R.id.rema);
				rema.setText(rema.getText() + ": ");

				TextView remarks = (TextView) myDialog1.findViewById(R.id.remarks);
				try {
					String p = res.getJSONObject("AlarmingGuard").getString("holderRemarks");
					if (p.length() > 15)
						p = p.substring(0, 15) + "...";
					remarks.setText(p);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				TextView med = (TextView) myDialog1.findViewById(R.id.med);
				med.setText(med.getText() + ": ");

				TextView txtMedicine = (TextView) myDialog1.findViewById(R.id.txtMedicine);
				try {
					String u = res.getJSONObject("AlarmingGuard").getString("holderListOfPeels");
					if (u.length() > 15)
						u = u.substring(0, 15) + "...";

					txtMedicine.setText(u);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				med.setText(med.getText());
				TextView pphone = (TextView) myDialog1.findViewById(R.id.pphone);
				pphone.setText(pphone.getText() + ": ");

				TextView MDvisitorPhone = (TextView) myDialog1.findViewById(R.id.MDvisitorPhone);
				try {
					// tell keeps the full number even though it is only displayed here, so the tap
					// handler below dials exactly what is shown.
					tell = res.getJSONObject("AlarmingGuard").getString("holderPphone");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				MDvisitorPhone.setText(tell);
				MDvisitorPhone.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (tell != null && !tell.equals("")) {
							// ACTION_CALL dials without asking the user, which the platform allows
							// only when the app holds the CALL_PHONE permission.
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:" + tell));

							startActivity(callIntent);

						}

					}
				});
				TextView am = (TextView) myDialog1.findViewById(R.id.am);
				am.setText(am.getText() + ": ");

				TextView alarmMAddress = (TextView) myDialog1.findViewById(R.id.alarmMAddress);
				try {
					String pp = res.getJSONObject("AlarmingGuard").getString("holderPaddress");
					if (pp.length() > 15)
						pp = pp.subSequence(0, 15) + "...";

					alarmMAddress.setText(pp);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				TextView allergy = (TextView) myDialog1.findViewById(R.id.allergy);
				allergy.setText(allergy.getText() + ": ");

				TextView emergencyppp = (TextView) myDialog1.findViewById(R.id.emergencyppp);
				emergencyppp.setText(emergencyppp.getText() + ": ");

				TextView bloood = (TextView) myDialog1.findViewById(R.id.bloood);
				bloood.setText(bloood.getText() + ": ");

				TextView txtallergy = (TextView) myDialog1.findViewById(R.id.txtallergy);
				try {
					String pp = "";
					if (res.getJSONObject("AlarmingGuard").has("Allergy")) {
						pp = res.getJSONObject("AlarmingGuard").getString("Allergy");
					}
					if (pp == null || pp.equals("")) {
						pp = "";
					}
					if (pp.length() > 15)
						pp = pp.subSequence(0, 15) + "...";
					txtallergy.setText(pp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bloood.setText(bloood.getText());

				TextView bloodtype = (TextView) myDialog1.findViewById(R.id.bloodtype);
				try {
					String pp = "";
					if (res.getJSONObject("AlarmingGuard").has("BloodType")) {
						pp = res.getJSONObject("AlarmingGuard").getString("BloodType");
					}
					if (pp == null || pp.equals("")) {
						pp = "";
					}
					if (pp.length() > 15)
						pp = pp.subSequence(0, 15) + "...";
					bloodtype.setText(pp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bloood.setText(bloood.getText());

				TextView emergencyphone = (TextView) myDialog1.findViewById(R.id.emergencyphone);
				try {
					String pp = "";
					if (res.getJSONObject("AlarmingGuard").has("EmergencyPhones")) {
						// MerPhone keeps the untruncated value for dialling, while pp is cut for
						// display; a long list of emergency numbers is shown shortened but dialled
						// in full.
						MerPhone = res.getJSONObject("AlarmingGuard").getString("EmergencyPhones");
						pp = res.getJSONObject("AlarmingGuard").getString("EmergencyPhones");

					}
					if (pp.length() > 15)
						pp = pp.subSequence(0, 15) + "...";
					emergencyphone.setText(pp);
					emergencyphone.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (MerPhone != null && !MerPhone.equals("")) {
								Intent callIntent = new Intent(Intent.ACTION_CALL);
								callIntent.setData(Uri.parse("tel:" + MerPhone));

								startActivity(callIntent);

							}

						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				emergencyppp.setText(emergencyppp.getText());
				LinearLayout closeallmail = (LinearLayout) myDialog1.findViewById(R.id.closeallmail);
				closeallmail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog1.dismiss();
					}
				});
				Button x = (Button) myDialog1.findViewById(R.id.closePopUp);
				x.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog1.dismiss();

					}
				});

				myDialog1.show();
			}
		});
		call1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Messages sent from the web dial the organisation's emergency phone from the
					// current user record. Other messages dial the number taken from the message
					// details.
					if (IsFromWeb) {
						tell = GMSUser.getCurrentUser().getString("orgEmerPhone");
					}
					if (tell != null && !tell.equals("")) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + tell));
						startActivity(callIntent);
					}
				} catch (Exception ex) {
				}

			}
		});
		txtCEmerPhone2.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					hideKeyboard(v);
				}
			}

			private void hideKeyboard(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				txtCEmerPhone2.setBackgroundResource(R.drawable.input);
				// An empty reply is refused and the field is shown with the red background; the
				// check runs before any network call.
				if (txtCEmerPhone2.getText().toString() == "" || txtCEmerPhone2.getText().toString().isEmpty()) {
					txtCEmerPhone2.setBackgroundResource(R.drawable.redfeeld);
					Toast.makeText(tContext, getResources().getString(R.string.Cannotsendanemptymessage), Toast.LENGTH_LONG).show();
					return;
				}
				String alertId = " ";
				try {
					alertId = res.getString("MessageId");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				final Dialog dialog = Funcs.showProgress(MsgActivity.this.tContext.getResources().getString(R.string.sendingData), MsgActivity.this.tContext);
				// The reply goes to the message id in res and carries selImage if the user
				// attached an image through the camera menu.
				SA.ReplyMessage(false, alertId, txtCEmerPhone2.getText().toString(), selImage, new GMSUserGetMessageDetailsDone() {

					@Override
					public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
						dialog.dismiss();
						// A failed reply keeps the popup and the draft, and says why.
						if (!succeded) {
							Funcs.showAlert2(res, tContext, null).show();
							return;
						}
						txtCEmerPhone2.setText("");
						// The popup closes once the server has the reply.
						myDialog.dismiss();
					}
				});

			}
		});

		on_my_way.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String alertId = " ";
				try {
					// The status is sent for the incident, so EventId is read rather than
					// MessageId.
					alertId = res.getString("EventId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The coordinates are copied when the button is pressed, so the route opened after
				// the server answers uses those values.
				routeLon = lon;
				routeLat = lat;
				final Dialog dialog = Funcs.showProgress(MsgActivity.this.tContext.getResources().getString(R.string.sendingData), MsgActivity.this.tContext);

				SA.SendResponderOnMyWay(tContext, alertId, new GMSUserGetMessageDetailsDone() {

					@Override
					public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
						// The progress dialog and the popup close whether or not the server
						// accepted the status. Directions open afterwards unless the message has
						// no location.
						dialog.dismiss();

						myDialog.dismiss();

						if (!WithNotLocation) {
							try {
								// A maps URL with daddr asks for directions to that latitude and
								// longitude, for example daddr=32.1,34.8; the package restricts
								// the intent to Google Maps.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + routeLat + "," + routeLon));
								intent.setPackage("com.google.android.apps.maps");
								startActivity(intent);
							} catch (Exception e) {
								Funcs.showAlert2("Google Maps not installed. Please install and try again.", tContext, null).show();
							}
						}
					}
				});
			}
		});

		my_waze.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// myloc is set only once the details have arrived, so a tap made earlier does
				// nothing.
				if (myloc == null) return;
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + myloc.latitude + "," + myloc.longitude));
					intent.setPackage("com.google.android.apps.maps");
					startActivity(intent);
				} catch (Exception e) {
					Funcs.showAlert2("Google Maps not installed. Please install and try again.", tContext, null).show();
				}
			}
		});

		not_avil.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String alertId = " ";

				try {
					alertId = res.getString("EventId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final Dialog dialog = Funcs.showProgress(MsgActivity.this.tContext.getResources().getString(R.string.sendingData), MsgActivity.this.tContext);
				SA.SendResponderNotAvailable(tContext, alertId, new GMSUserGetMessageDetailsDone() {

					@Override
					public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
						// Only the progress dialog closes; the popup stays open whatever the
						// result.
						dialog.dismiss();

					}
				});
			}
		});

		myDialog.show();
	}

	/**
	 * Builds the popup for a message that has no incident. It binds the same view fields as the
	 * incident popup, fetches the details into res, and adds read confirmation for messages sent
	 * from the web.
	 */
	private void ShowMessgageMessagePopUp() {
		IfNewMail = false;
		myDialog = new Dialog(tContext);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.message_message);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		myDialog.setCancelable(false);
		name_of_user = (TextView) myDialog.findViewById(R.id.name_of_user);
		imageAttach = (ImageView) myDialog.findViewById(R.id.imageAttach);
		imageAttachremove = (ImageView) myDialog.findViewById(R.id.imageAttachremove);
		attachFile = (LinearLayout) myDialog.findViewById(R.id.attachfileNew);
		ly_confirm = (LinearLayout) myDialog.findViewById(R.id.ly_confirm);
		closeallmail = (LinearLayout) myDialog.findViewById(R.id.closeallmail);
		closenewmail = (Button) myDialog.findViewById(R.id.closenewmail);
		name_of_incident = (TextView) myDialog.findViewById(R.id.name_of_incident);
		txtCEmerPhone2 = (EditText) myDialog.findViewById(R.id.txtCEmerPhone2);
		send = (Button) myDialog.findViewById(R.id.send);
		txt_address = (TextView) myDialog.findViewById(R.id.txt_address);
		reply = (TextView) myDialog.findViewById(R.id.reply);
		cameranew = (Button) myDialog.findViewById(R.id.cameranew);
		ConfirmReadtext = (TextView) myDialog.findViewById(R.id.ConfirmReadtext);
		call1 = (Button) myDialog.findViewById(R.id.call);
		close_all_input = (LinearLayout) myDialog.findViewById(R.id.close_all_input);
		info = (Button) myDialog.findViewById(R.id.info);
		imageReadNew = (ImageView) myDialog.findViewById(R.id.imageReadNew);
		imageReadNew.setVisibility(View.GONE);
		openAttachFile = (TextView) myDialog.findViewById(R.id.open_attach);
		my_location = (TextView) myDialog.findViewById(R.id.my_location);
		my_location.setText("");
		ly_confirm.setVisibility(View.GONE);
		// Hebrew locales lay out the input row right to left, and every other locale sets left to
		// right explicitly.
		if (Locale.getDefault().getLanguage().toUpperCase().equals("HE") || Locale.getDefault().getLanguage().toUpperCase().equals("IW")) {
			close_all_input.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		} else
			close_all_input.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

		// The attachment panel starts invisible and is shown only once the details report an
		// attachment.
		attachFile.setVisibility(View.INVISIBLE);

		if (IsInbound) {

		} else {
			info.setVisibility(View.INVISIBLE);
			call1.setVisibility(View.INVISIBLE);
		}
		if (IsFromWeb) {
			info.setVisibility(View.INVISIBLE);
		}

		String rer = "";
		try {
			rer = res.getString("MessageTypeId");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		int i = Integer.parseInt(rer);
		if (i != 7) {
			info.setVisibility(View.INVISIBLE);
		}

		// The sender image URL is kept for the info popup; if the key is missing it becomes empty
		// and the default image is used.
		try {
			SenderImageUrl = res.getString("SenderImageUrl");
		} catch (JSONException e3) {
			SenderImageUrl = "";
			e3.printStackTrace();
		}
		try {

			if (res.isNull("From")) {
				name_of_user.setText("");
				reply.setText(getResources().getString(R.string.reply));
			} else {
				From = res.getString("From");
				String fff = "";
				String toto = "";
				try {
					// Recipients are joined with a leading space each, so ["A","B"] becomes " A
					// B".
					if (res.has("Lto") && !res.isNull("Lto")) {
						JSONArray gg = res.getJSONArray("Lto");
						for (int u = 0; u < gg.length(); u++) {
							fff += " " + gg.getString(u);
						}	

					}

					toto = fff;
				} catch (Exception ex) {
				}

				// Inbound messages show the sender and outbound messages show the recipients. Text
				// longer than 30 characters is cut to 28 plus "...", so a 40-character list shows
				// as 28 characters and the ellipsis.
				String v = IsInbound ? From : toto;
				String globe = IsInbound ? tContext.getResources().getString(R.string.from) : tContext.getResources().getString(R.string.send_to);
				if (v.length() > 30)
					name_of_user.setText(globe + " " + v.substring(0, 28) + "...");
				else
					name_of_user.setText(globe + " " + v);
				reply.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.reply))).append(" ").append(getResources().getString(R.string.To)).append(" ")
						.append(res.getString("From")).toString());
			}
		} catch (Resources.NotFoundException e2) {
			e2.printStackTrace();
		} catch (JSONException e2) {

			e2.printStackTrace();
		}

		String alertId = " ";
		try {
			alertId = res.getString("MessageId");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (res.isNull("MessageText")) {
				name_of_incident.setText("");

			} else {
				name_of_incident.setText(res.getString("MessageText"));
				// Title becomes the heading of this popup's info window.
				Title = res.getString("MessageText");
			}
		} catch (JSONException e2) {
			e2.printStackTrace();

		}
		cameranew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					JSONObject g = new JSONObject();
					g.put("GMSFor", "ADDIMAGE");
					v.setTag(g);
					registerForContextMenu(v);
					v.setLongClickable(false);
					openContextMenu(v);

				} catch (Exception ex) {
				}
			}
		});

		txtCEmerPhone2.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}

			private void hideKeyboard(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		final Dialog dialog1 = Funcs.showProgress(getResources().getString(R.string.loadingMsg), tContext);
		GMSUser.getCurrentUser().getMessageDetails(alertId, IsInbound, new GMSUserGetMessageDetailsDone() {

			@Override
			public void getMessageDetailsDone(String res11, boolean succeded, JSONObject result1) {
				try {
					dialog1.dismiss();
					if (succeded) {
						// myloc is set before res is replaced, so map actions have coordinates as
						// soon as the details arrive.
						myloc = new LatLng(result1.getDouble("Latitude"), result1.getDouble("Longitude"));
						lon = Double.toString(result1.getDouble("Longitude"));
						lat = Double.toString(result1.getDouble("Latitude"));
						res = result1;
						String alarm = "";
						// The guard's phone is used only when AlarmingGuard is present and not the
						// text "null" or empty; a Telephone field then overrides it.
						if (res.has("AlarmingGuard") && res.getString("AlarmingGuard") != null && res.getString("AlarmingGuard") != "") {
							alarm = res.getString("AlarmingGuard");

						}

						if (alarm != "null" && !alarm.equals("null") && !alarm.equals("")) {
							tell = res.getJSONObject("AlarmingGuard").getString("holderPphone");

						}

						if (res.has("Telephone")) {
							tell = res.getString("Telephone");
						}
						if (res.isNull("AlarmAddressDescription")) {
							my_location.setText("");
						} else
							my_location.setText(res.getString("AlarmAddressDescription"));

						try {
							final String sPic;
							if (!res.getBoolean("HaveAttachment") && res.getJSONArray("Attachments") == null) {
								attachFile.setVisibility(View.INVISIBLE);

							} else {
								attachFile.setVisibility(View.VISIBLE);
								try {
									if (res.getString("VoiceFileUrl").equals("null") || res.getString("VoiceFileUrl").equals("")) {

										// The thumbnail comes from the first attachment, with
										// triple slashes collapsed to two, as in the incident
										// popup.
										sPic = res.getJSONArray("Attachments").getJSONObject(0).getString("FileUrl").replace("///", "//");

										Thread t = new Thread(new Runnable() {
											public void run() {
												try {
													url2 = new URL(sPic);

													bmp2 = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(url2.openConnection().getInputStream()), 100, 100, true);

												} catch (Exception e) {
													e.printStackTrace();
												}
												runOnUiThread(new Runnable() {
													public void run() {
														imageAttach.setImageBitmap(bmp2);
														imageAttach.setBackgroundColor(Color.WHITE);
														if (sPic.contains(".pdf")) {
															imageAttach.setBackgroundResource(R.drawable.pdf_image);
														}
													}
												});
											}
										});

										t.start();

									}
								} catch (Exception ex) {
									attachFile.setVisibility(View.INVISIBLE);
									ex.printStackTrace();
								}

								imageAttach.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										try {

											if (res.getString("VoiceFileUrl").equals("null") || res.getString("VoiceFileUrl").equals("")) {
												OpenAttachFile(res.getJSONArray("Attachments").getJSONObject(0).getString("FileUrl"), false);
											} else {
												OpenAttachFile(res.getString("VoiceFileUrl"), true);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								});
								// Removing clears selImage, so the next reply goes out without an
								// image, and hides the attachment panel.
								imageAttachremove.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										selImage = null;

										attachFile.setVisibility(View.INVISIBLE);
									}
								});

								openAttachFile.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										try {

											if (res.getString("VoiceFileUrl").equals("null") || res.getString("VoiceFileUrl").equals("")) {
												OpenAttachFile(res.getJSONArray("Attachments").getJSONObject(0).getString("FileUrl"), false);
											} else {
												OpenAttachFile(res.getString("VoiceFileUrl"), true);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								});
							}

						} catch (JSONException e5) {
							e5.printStackTrace();
						}

						// Messages from the web hide the address and info views. If
						// NeedConfermation is true, the confirm button appears and the
						// open-attachment link is disabled.
						if (IsFromWeb) {
							ly_confirm.setVisibility(View.GONE);
							imageReadNew.setVisibility(View.GONE);
							info.setVisibility(View.INVISIBLE);
							my_location.setVisibility(View.GONE);
							txt_address.setVisibility(View.GONE);
							if (res.getBoolean("NeedConfermation") == true) {
								ly_confirm.setVisibility(View.VISIBLE);
								imageReadNew.setVisibility(View.VISIBLE);
								openAttachFile.setEnabled(false);
								Float a = 0.5f;

								imageReadNew.setBackgroundResource(R.drawable.bh_new);
							}
						} else {
							my_location.setVisibility(View.VISIBLE);
							txt_address.setVisibility(View.VISIBLE);
							ly_confirm.setVisibility(View.GONE);
						}
						// The info button stays hidden for outgoing messages even if the earlier
						// checks left it visible.
						if (!IsInbound) {
							info.setVisibility(View.INVISIBLE);

						}
					} else {
						try {
							myloc = new LatLng(result1.getDouble("Latitude"), result1.getDouble("Longitude"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			private void enableDis(boolean b, Button btnapproved, int color) {
				btnapproved.setEnabled(b);
				btnapproved.setBackgroundColor(color);
				btnapproved.setVisibility(View.GONE);

			}
		});
		// Sends a read confirmation for the message id in res. On success the label changes to the
		// confirmation text and the button image changes.
		imageReadNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String alertId = " ";
				try {
					alertId = res.getString("MessageId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.sendingData), tContext);
				GMSUser user = GMSUser.getCurrentUser();
				user.confrimMessageArrivale(alertId, new GMSUserGetMessageDetailsDone() {

					@Override
					public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
						if (!succeded) {
							dialog.dismiss();
							Funcs.showAlert2(res, tContext, null).show();
						} else {

							dialog.dismiss();
							ConfirmReadtext.setText(getResources().getString(R.string.confirationsent));
							openAttachFile.setEnabled(false);
							Float a = 0.5f;
							imageReadNew.setBackgroundResource(R.drawable.confirm_new22);
						}

					}

				});
			}

		});

		// The same profile popup as in the incident popup, but titled with the message text and
		// using SenderImageUrl as the photo.
		info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog1 = new Dialog(tContext);
				myDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				myDialog1.setContentView(R.layout.usersendpushalarm);
				myDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				myDialog1.setCancelable(false);
				myDialog1.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				final ImageButton approve_details = (ImageButton) myDialog1.findViewById(R.id.approve_details);
				TextView name_of_incident = (TextView) myDialog1.findViewById(R.id.name_of_incident22);
				name_of_incident.setText(Title);

				UPic = SenderImageUrl;

				if (UPic != null && !UPic.equals("")) {

					try {
						Thread t1 = new Thread(new Runnable() {
							public void run() {
								try {
									url3 = new URL(UPic);

									bmp3 = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(url3.openConnection().getInputStream()), 100, 100, true);

								} catch (Exception e) {
									e.printStackTrace();
								}
								runOnUiThread(new Runnable() {
									public void run() {
										if (bmp3 != null) {
											approve_details.setImageBitmap(bmp3);

										} else
											approve_details.setImageResource(R.drawable.userimage_new_new);
									}
								});
							}
						});
						t1.start();
					}

					catch (Exception e) {
						approve_details.setImageResource(R.drawable.userimage_new_new);
						e.printStackTrace();
					}

				} else {
					approve_details.setImageResource(R.drawable.userimage_new_new);
				}

				TextView lastupdate = (TextView) myDialog1.findViewById(R.id.lastupdate);
				lastupdate.setText(lastupdate.getText() + ": ");
				approve_details.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (UPic != null && !UPic.equals("")) {
							OpenAttachFile(UPic, false);
						}

					}

					private void OpenAttachFile(String voiceFileUrl, boolean bFile) {

						if (bFile) {
							String ss = voiceFileUrl.replace("\\", "");
							ss = ss.replace("\"", "");
							MediaPlayer mp;
							try {
								mp = MediaPlayer.create(tContext, Uri.parse(ss));
								mp.start();
								mp.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
									}
								});
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							try {

								Intent intent = new Intent(getApplicationContext(), AndroidLoadImageFromURLActivity.class);
								intent.putExtra("url", voiceFileUrl);
								startActivity(intent);
							} catch (Exception ex) {
							}
						}

					}

				});

				TextView MDvisitorName = (TextView) myDialog1.findViewById(R.id.MDvisitorName);
				String o = From;
				if (o.length() > 15)
					o = o.substring(0, 15) + "...";
				MDvisitorName.setText(o);
				TextView rema = (TextView) myDialog1.findViewById(R.id.rema);
				rema.setText(rema.getText() + ": ");

				TextView remarks = (TextView) myDialog1.findViewById(R.id.remarks);
				try {
					String p = res.getJSONObject("AlarmingGuard").getString("holderRemarks");
					if (p.length() > 15)
						p = p.substring(0, 15) + "...";
					remarks.setText(p);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				TextView med = (TextView) myDialog1.findViewById(R.id.med);
				med.setText(med.getText() + ": ");

				TextView txtMedicine = (TextView) myDialog1.findViewById(R.id.txtMedicine);
				String u = "";
				try {
					u = res.getJSONObject("AlarmingGuard").getString("holderListOfPeels");
					if (u.length() > 15)
						u = u.substring(0, 15) + "...";
					txtMedicine.setText(u);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// In this variant the value is also appended to the label after its colon: a label
				// "Medicine: " with value "X" reads "Medicine: X".
				med.setText(med.getText() + u);

				TextView bloood = (TextView) myDialog1.findViewById(R.id.bloood);
				bloood.setText(bloood.getText() + ": ");

				TextView allergy = (TextView) myDialog1.findViewById(R.id.allergy);
				// pp is reused for allergy, blood type, emergency phones and address, and is reset
				// to empty before each optional field so that a missing key does not show the
				// previous value.
				String pp = "";
				TextView txtallergy = (TextView) myDialog1.findViewById(R.id.txtallergy);
				try {
					if (res.getJSONObject("AlarmingGuard").has("Allergy")) {
						pp = res.getJSONObject("AlarmingGuard").getString("Allergy");
					}
					if (pp.length() > 15)
						pp = pp.subSequence(0, 15) + "...";
					txtallergy.setText(pp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Each of these labels gets ": " and its value in a single step; for example
				// Allergy with "Nuts" reads "Allergy: Nuts".
				allergy.setText(allergy.getText() + ": " + pp);

				TextView MDvisitorPhone = (TextView) myDialog1.findViewById(R.id.MDvisitorPhone);
				try {
					tell = res.getJSONObject("AlarmingGuard").getString("holderPphone");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				MDvisitorPhone.setText(tell);

				pp = "";
				TextView bloodtype = (TextView) myDialog1.findViewById(R.id.bloodtype);
				try {
					if (res.getJSONObject("AlarmingGuard").has("BloodType")) {
						pp = res.getJSONObject("AlarmingGuard").getString("BloodType");
					}
					if (pp.length() > 15)
						pp = pp.subSequence(0, 15) + "...";
					bloodtype.setText(pp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bloood.setText(bloood.getText() + pp);

				TextView emergencyppp = (TextView) myDialog1.findViewById(R.id.emergencyppp);
				pp = "";
				TextView emergencyphone = (TextView) myDialog1.findViewById(R.id.emergencyphone);
				try {
					if (res.getJSONObject("AlarmingGuard").has("EmergencyPhones")) {
						pp = res.getJSONObject("AlarmingGuard").getString("EmergencyPhones");
					}
					if (pp.length() > 15)
						pp = pp.subSequence(0, 15) + "...";
					emergencyphone.setText(pp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				emergencyppp.setText(emergencyppp.getText() + ": " + pp);

				TextView am = (TextView) myDialog1.findViewById(R.id.am);
				am.setText(am.getText() + ": ");

				TextView alarmMAddress = (TextView) myDialog1.findViewById(R.id.alarmMAddress);
				try {
					pp = res.getJSONObject("AlarmingGuard").getString("holderPaddress");
					if (pp.length() > 15)
						pp = pp.subSequence(0, 15) + "...";
					alarmMAddress.setText(pp);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				LinearLayout closeallmail = (LinearLayout) myDialog1.findViewById(R.id.closeallmail);
				closeallmail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog1.dismiss();
					}
				});
				Button x = (Button) myDialog1.findViewById(R.id.closePopUp);
				x.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog1.dismiss();

					}
				});

				myDialog1.show();
			}
		});
		call1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (IsFromWeb) {

						tell = GMSUser.getCurrentUser().getString("orgEmerPhone");
					}
					if (tell != null && !tell.equals("")) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + tell));
						startActivity(callIntent);
					}
				} catch (Exception ex) {
				}
			}
		});
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				txtCEmerPhone2.setBackgroundResource(R.drawable.input);
				if (txtCEmerPhone2.getText().toString() == "" || txtCEmerPhone2.getText().toString().isEmpty()) {
					txtCEmerPhone2.setBackgroundResource(R.drawable.redfeeld);
					Toast.makeText(tContext, getResources().getString(R.string.Cannotsendanemptymessage), Toast.LENGTH_LONG).show();
					return;
				}
				String alertId = " ";
				try {
					alertId = res.getString("MessageId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final Dialog dialog = Funcs.showProgress(MsgActivity.this.tContext.getResources().getString(R.string.sendingData), MsgActivity.this.tContext);
				// The same reply call as in the incident popup. A failure keeps the draft and the
				// popup; success clears the field and closes the popup.
				SA.ReplyMessage(false, alertId, txtCEmerPhone2.getText().toString(), selImage, new GMSUserGetMessageDetailsDone() {

					@Override
					public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
						dialog.dismiss();
						if (!succeded) {
							Funcs.showAlert2(res, tContext, null).show();
							return;
						}
						txtCEmerPhone2.setText("");
						myDialog.dismiss();
					}
				});

			}
		});
		closenewmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		closeallmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		myDialog.show();
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			unregisterReceiver(broadcastReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			unregisterReceiver(singleUpdateReceiver);
		} catch (Exception ex) {
		}
		try {
			unregisterReceiver(locationUpdateReceiver);
		} catch (Exception ex) {
		}
		try {
			unregisterReceiver(routesLocationUpdateReceiver);
		} catch (Exception ex) {
		}
		// Stopping the timer and closing both fetchers ends route monitoring and location requests
		// together with the activity.
		if (timer != null)
			timer.cancel();
		if (geofetcher != null)
			geofetcher.Close();
		if (routeGeofetcher != null)
			routeGeofetcher.Close();
	}

	/**
	 * Reads the photo the camera wrote to mImageUri. It returns null, after a toast, when the file
	 * cannot be read.
	 */
	public Bitmap grabImage() {
		this.getContentResolver().notifyChange(mImageUri, null);
		ContentResolver cr = this.getContentResolver();

		try {

			bitmap = android.provider.MediaStore.Images.Media.getBitmap(cr, mImageUri);
			// The size is fixed at 1000 by 800 without keeping proportions, so a 4000 by 3000
			// photo is scaled by 0.25 across and by about 0.27 down.
			bitmap = Bitmap.createScaledBitmap(bitmap, 1000, 800, true);
			return bitmap;
		} catch (Exception e) {
			Toast.makeText(this, getResources().getString(R.string.app_name_toast) + "Failed to load", Toast.LENGTH_SHORT).show();

		}
		return null;
	}

	/**
	 * Press and release x positions shared by the list's touch listener and MessageOuch.
	 * MIN_DISTANCE is in the same pixel units as MotionEvent.getX().
	 */
	private float x1;
	private float x2;
	static final int MIN_DISTANCE = 150;

	/**
	 * Builds one table row per message, inbound or outgoing, tags it with the message JSON, wires
	 * click and swipe, and adds a hidden load-more row at the end. It runs on the UI thread
	 * because it adds views.
	 */
	private void getData(TableLayout tb, final JSONArray totalAlerts, final int tableType) throws JSONException {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {
					for (int i = 0; i < totalAlerts.length(); i++) {

						TableRow tr = new TableRow(MsgActivity.this);
						TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
						tr.setLayoutParams(params);
						tr.setGravity(Gravity.CENTER_HORIZONTAL);
						tr.setPadding(0, 2, 0, 2);
						TableRow tr1;
						LinearLayout ll; 
						// IsInbound is compared as the string "true", so it works whether the JSON
						// holds a boolean or the text.
						if (totalAlerts.getJSONObject(i).getString("IsInbound").equals("true")) {
							tr1 = (TableRow) getLayoutInflater().inflate(R.layout.layout_incoming_message, tr, true);
							ll= (LinearLayout) tr1.findViewById(R.id.ll);

							ImageView incomingmessageicon = (ImageView) tr1.findViewById(R.id.incomingmessageicon);

							if (!totalAlerts.getJSONObject(i).getString("SenderImageUrl").equals("") && totalAlerts.getJSONObject(i).getString("SenderImageUrl") != null) {
								senderImageUrl = totalAlerts.getJSONObject(i).getString("SenderImageUrl");

								final String imageUrl = senderImageUrl;
								final ImageView icon = incomingmessageicon;
								try {
									// The default icon shows until the download thread posts the
									// image; if the download fails it stays.
									icon.setImageResource(R.drawable.usernew_new);
									Thread t1 = new Thread(new Runnable() {
										public void run() {
											try {
												InputStream in = new URL(imageUrl).openConnection().getInputStream();
												try {
													// The picture is scaled to 100 by 100 and then drawn
													// into a 50 pixel circle by toCircleBitmap. The view
													// is updated through icon.post because this runs on
													// a worker thread.
													final Bitmap shown = toCircleBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), 100, 100, true));
													icon.post(new Runnable() {
														public void run() {
															icon.setImageBitmap(shown);
														}
													});
												} finally {
													in.close();
												}
											} catch (Exception e) {

											}
										}

									});
									t1.start();
								}

								catch (Exception e) {
									incomingmessageicon.setImageResource(R.drawable.usernew_new);
									e.printStackTrace();
								}

							} else {
								incomingmessageicon.setImageResource(R.drawable.usernew_new);
							}
							bIsInbound = true;

						} else {
							tr1 = (TableRow) getLayoutInflater().inflate(R.layout.layout_outgoing_message, tr, true);
							ll= (LinearLayout) tr1.findViewById(R.id.ll);

							bIsInbound = false;
							GMSUser.getCurrentUser().getUserDetails().getString("UserImageURI");

						}
						ImageView attach = (ImageView) ll.findViewById(R.id.attachmentfile);
						// The clip icon appears when HaveAttachment is true or VoiceFileUrl is
						// anything other than the text "null".
						if (totalAlerts.getJSONObject(i).getBoolean("HaveAttachment") || totalAlerts.getJSONObject(i).getString("VoiceFileUrl").equals("null") == false) {
							attach.setVisibility(View.VISIBLE);
						}
						// The row's id becomes its index, and its tag holds the JSON that
						// MessageClicked and MessageOuch read back.
						ll.setId(i);

						ll.setOnTouchListener(MessageOuch);
						ll.setOnClickListener(MessageClicked);
						JSONObject x = totalAlerts.getJSONObject(i);
						ll.setTag(x);

						TextView txt = (TextView) ll.findViewById(R.id.headline);
						TextView date = (TextView) ll.findViewById(R.id.date);
						TextView date1 = (TextView) ll.findViewById(R.id.date1);

						TextView message = (TextView) ll.findViewById(R.id.message);
						String msg = totalAlerts.getJSONObject(i).getString("MessageText");

						if(msg !=null)
						{
							// Literal backslash-n sequences in the text become spaces, so the
							// preview stays on one line.
							msg = msg.replace("\\n", " ");
						}
						// Text of up to 101 characters is kept whole; 102 or more is cut to the
						// first 100 plus "...".
						if (msg.length() > 101)
							msg = msg.substring(0, 100) + "...";

						message.setText(msg);
						// Severity 5 shows the preview in red.
						if (totalAlerts.getJSONObject(i).has("SeverityLevel") && totalAlerts.getJSONObject(i).getInt("SeverityLevel") == 5) {

							message.setTextColor(Color.RED);
						}
						if (totalAlerts.getJSONObject(i).getString("To").equals(null)) {
							
						}

						String fff = "";
						if (totalAlerts.getJSONObject(i).has("Lto") && !totalAlerts.getJSONObject(i).isNull("Lto")) {
							JSONArray gg = totalAlerts.getJSONObject(i).getJSONArray("Lto");
							for (int u = 0; u < gg.length(); u++) {
								fff += " " + gg.getString(u);
							}	
						}
						String toto = fff;

						if (totalAlerts.getJSONObject(i).getString("IsInbound").equals("true")) {
							txt.setText(tContext.getResources().getString(R.string.from) + totalAlerts.getJSONObject(i).getString("From"));
						} else {
							txt.setText(txt.getText().toString() + toto);
						}

						String ezer = " ";
						// sSentDate is split on spaces: the first part goes to the date field and
						// the second to the time field. A value without a space makes parts[1]
						// throw, which stops adding rows.
						String[] parts = totalAlerts.getJSONObject(i).getString("sSentDate").split(ezer);

						String datePart = parts[0];
						String timePart = parts[1];

						date.setText(datePart);
						date1.setText(timePart);
						int MType = Integer.parseInt(totalAlerts.getJSONObject(i).getString("MessageTypeId"));

						// Type 600 rows are disabled and drawn at half opacity. Otherwise the row
						// matching messageId is opened automatically as the table is built.
						if (MType == 600) {
							ll.setEnabled(false);

							Float a = 0.5f;
							ll.setAlpha(a);
						} else if (messageId != null && !messageId.equals("")
								&& totalAlerts.getJSONObject(i).getString("MessageId").equals(messageId)) {
							Click(ll);
						}

						tb.addView(tr1);
					}
					TableRow trHead = new TableRow(MsgActivity.this);
					TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
					trHead.setLayoutParams(params);
					trHead.setGravity(Gravity.CENTER_HORIZONTAL);
					trHead.setPadding(0, 2, 0, 2);
					TableRow tr = (TableRow) getLayoutInflater().inflate(R.layout.layout_continue_message, trHead, true);
					final FrameLayout ll = (FrameLayout) tr.findViewById(R.id.ll);

					// The load-more row is added but starts hidden. When clicked, it removes
					// itself and hands off to readMoreClicked.
					ll.setVisibility(View.GONE);

					ll.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tb.removeView(tr);

							readMoreClicked.onClick(tr);
						}
					});
					TextView txt = (TextView) ll.findViewById(R.id.headline);
					txt.setText(getResources().getString(R.string.loadMore));

					tb.addView(tr);

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});
	}

	/**
	 * Replaces the list's adapter with a new MessageAdapter over the full list each time, and
	 * attaches a scroll listener that loads the next page when the end is reached.
	 */
	private void getDataNew(final List<MessageDto> totalAlerts, final int tableType) throws JSONException {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {
					List<MessageDto> listDto = totalAlerts;
					MessageAllList = listDto;
					// The first visible position is saved before the adapter is swapped and
					// restored afterwards, so appending a page keeps the user's place instead of
					// jumping to the top.
					int firstVisible = tb.getFirstVisiblePosition();
					MessageAdapter m = new MessageAdapter(MsgActivity.MessageAllList, messageId, tContext);

					tb.setAdapter(m);
					tb.setSelection(firstVisible);
					tb.invalidateViews();
					tb.refreshDrawableState();
					if (MessageAllList.size() > 0) {
						// The end-of-list listener is attached only when there are messages, and
						// it is set again on every bind.
						tb.setOnScrollListener(new OnScrollListener() {

							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {

								// Load the next page once the list has been scrolled to its end
								if (scrollState == SCROLL_STATE_IDLE) {
									// With 10 rows and no header or footer, last visible position
									// 9 satisfies 9 >= 10 - 1, so the page at offset 10 is
									// requested.
									if (tb.getLastVisiblePosition() - tb.getHeaderViewsCount() - tb.getFooterViewsCount() >= (tb.getAdapter().getCount() - 1)) {

										dialog = Funcs.showProgress(getResources().getString(R.string.loadingMsg), tContext);
										indexStart += numMessages;

										int selIndexstart = indexStart;
										int selNumMessages = numMessages;

										GMSUser.getCurrentUser().GetMessages(checkIncident, selIndexstart, selNumMessages, 2,
												new GMSUserGetMessagesDone() {

													@Override
													public void getMessagesDone(String res, final boolean succeded, JSONArray json) {
														try {
															if (!succeded) {
																// On failure the offset is stepped back, so the next
																// scroll to the end asks for the same page again.
																indexStart -= numMessages;
																dialog.dismiss();
																Funcs.showAlert2(res, tContext, null).show();
															} else {

																dialog.dismiss();

																MessageAllList.addAll(MessageDto.GetAllMessages(json));
																getDataNew(MessageAllList, 0);

															}

														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});

									}
								}
							}

							@Override
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							}
						});
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});
	}

	/**
	 * Always returns a 50 by 50 image clipped to a circle. The source is scaled to fit, so the 100
	 * by 100 thumbnails from getData are halved.
	 */
	protected Bitmap toCircleBitmap(Bitmap bitmap) {
		int width = 50;
		int height = 50;
		Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Rect rect = new Rect(0, 0, width, height);
		Path path = new Path();
		// The centre (24.5, 24.5) and radius 25 make the circle touch every edge of the 50 pixel
		// square.
		path.addCircle(((float) width - 1) / 2, ((float) height - 1) / 2, (Math.min(((float) width), ((float) height)) / 2), Path.Direction.CCW);

		canvas.clipPath(path);

		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, null);

		return output;
	}

	@Override
	public void onBackPressed() {
		try {
			finish();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == 2 && resultCode == RESULT_OK && null != data) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// The picked URI is resolved to a file path through the DATA column, which
				// decodeSampledBitmapFromResource then reads with 600 by 600 as its size
				// arguments.
				Cursor cursor = MsgActivity.this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				imgSrc = cursor.getString(columnIndex);
				cursor.close();
				Matrix matrix = new Matrix();
				matrix.postRotate(-90);
				selImage = Funcs.decodeSampledBitmapFromResource(imgSrc, 600, 600);
			}
			if (requestCode == 3 && resultCode == RESULT_OK) {
				Bitmap photo = grabImage();
				selImage = photo;
			}

		} catch (Exception e) {
			selImage = null;
		}

		try {
			// attachFile and imageAttach point at whichever dialog last bound them, so the preview
			// appears in the popup or compose dialog that opened the menu.
			attachFile.setVisibility(View.VISIBLE);
			imageAttach.setImageBitmap(selImage);
		} catch (Exception ex) {

		}
	}

	// A horizontal swipe on a message opens the event log of its incident
	private OnTouchListener MessageOuch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x1 = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				x2 = event.getX();
				float deltaX = x2 - x1;

				// A horizontal move of more than 150 pixels counts as a swipe; for example a press
				// at x 300 and release at x 100 gives 200. The row's EventId then selects the log
				// to fetch.
				if (Math.abs(deltaX) > MIN_DISTANCE) {
					JSONObject x = (JSONObject) v.getTag();
					try {
						SA.GetOrganizationEventLog(x.getInt("EventId"), new GMSUserGetMessageDetailsDone() {

							@Override
							public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
								dialog.dismiss();
								ArrayList<Event> logEvents = new ArrayList<Event>();
								// The parsed events are handed to LogEventActivity through its
								// static list before it starts, so they must be set first.
								logEvents = (ArrayList<Event>) Event.EventLopFormTypeList(result);
								LogEventActivity.eventList = logEvents;

								Intent intent = new Intent(MsgActivity.this, LogEventActivity.class);
								startActivity(intent);

							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;

			}

			// Returning false lets the row's click listener also see the gesture.
			return false;
		}
	};

	/**
	 * Compose dialog. Tafrit holds the recipient kind: 0 none chosen, 1 control room, 2 group, 3
	 * user. groupIdNew holds the chosen group's id or user's id to match. Each compose starts with
	 * no recipient.
	 */
	protected void OpenNewMailActivity() {
		IfNewMail = true;
		// Each compose starts with no recipient, group or channel, so a send cannot reuse the
		// choice from an earlier compose.
		Tafrit = 0; groupIdNew = 0; IsChannel = false;
		// A local dialog shadows the myDialog field, so composing leaves the message popup
		// reference untouched. The shared view fields such as imageAttach and attachFile are
		// rebound to this dialog.
		final Dialog myDialog = new Dialog(tContext);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.new_mail_layout);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		myDialog.setCancelable(false);

		et_message = (EditText) myDialog.findViewById(R.id.et_message);
		cameranew = (Button) myDialog.findViewById(R.id.cameranew);

		Send = (Button) myDialog.findViewById(R.id.Send);
		imageAttach = (ImageView) myDialog.findViewById(R.id.imageAttach);
		imageAttachremove = (ImageView) myDialog.findViewById(R.id.imageAttachremove);
		closenewmail = (Button) myDialog.findViewById(R.id.closenewmail);
		Groups = (Spinner) myDialog.findViewById(R.id.addgroup);
		attachFile = (LinearLayout) myDialog.findViewById(R.id.attachfileNew);
		Users = (Spinner) myDialog.findViewById(R.id.addusers);
		chooseuser_group = (Spinner) myDialog.findViewById(R.id.chooseuser_group);
		tafrit_rashi = (Button) myDialog.findViewById(R.id.tafrit_rashi);
		opencamer2 = (LinearLayout) myDialog.findViewById(R.id.opencamer2);

		// The attachment area opens the same camera or album menu as the camera button.
		opencamer2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					JSONObject g = new JSONObject();
					g.put("GMSFor", "ADDIMAGE");
					v.setTag(g);
					registerForContextMenu(v);
					v.setLongClickable(false);
					openContextMenu(v);

				} catch (Exception ex) {
				}
			}
		});
		et_message.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}

			private void hideKeyboard(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		attachFile.setVisibility(View.INVISIBLE);
		ArrayList<String> spinnerArray = new ArrayList<String>();
		// Index 0 is the prompt, and selecting position 2 or 3 later reveals the group or user
		// spinner.
		spinnerArray.add(getString(R.string.chooserecipient));
		spinnerArray.add(getString(R.string.ControlRoomandSecurityPersonnel));
		spinnerArray.add(getString(R.string.selectgroup));
		spinnerArray.add(getString(R.string.selectuser));
		final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(tContext, R.layout.spinner_item_2, spinnerArray);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		chooseuser_group.setAdapter(spinnerArrayAdapter);
		chooseuser_group.setSelection(0);
		// Opens a chooser whose three rows carry tags 1 to 3, so a row's tag is the same as the
		// Tafrit value it sets.
		tafrit_rashi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					Button btnCol = (Button) v;
					final Dialog myDialog = new Dialog(tContext);
					myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					myDialog.setContentView(R.layout.layout_emergancymessage);
					myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					myDialog.setCancelable(false);
					TextView header = (TextView) myDialog.findViewById(R.id.emergencyheader);
					header.setText(getString(R.string.chooserecipient));
					TableLayout table = (TableLayout) myDialog.findViewById(R.id.tb_emergency);
					TextView x = (TextView) myDialog.findViewById(R.id.close_emergency);
					try {
						ArrayList<String> spinnerArray = new ArrayList<String>();

						spinnerArray.add(getString(R.string.ControlRoomandSecurityPersonnel));
						spinnerArray.add(getString(R.string.selectgroup));
						spinnerArray.add(getString(R.string.selectuser));
						for (int i = 0; i < spinnerArray.size(); i++) {
							TableRow tr = new TableRow(tContext);
							TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
							tr.setLayoutParams(params);
							tr.setGravity(Gravity.CENTER_HORIZONTAL);

							TableRow tr1 = (TableRow) getLayoutInflater().inflate(R.layout.emergency_item, tr, true);
							TextView title = (TextView) tr1.findViewById(R.id.emergency_text);
							title.setText(spinnerArray.get(i));
							tr1.setTag(i + 1);
							tr1.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									int ta = (Integer) v.getTag();

									if (ta == 0) {
										Tafrit = 0;
										myDialog.dismiss();
										tafrit_rashi.setText(getResources().getString(R.string.chooserecipient));

									} else if (ta == 1) {
										// Control room: there is no target id, so groupIdNew is
										// zeroed.
										Tafrit = 1;
										groupIdNew = 0;

										tafrit_rashi.setText(getResources().getString(R.string.ControlRoomandSecurityPersonnel));
										myDialog.dismiss();
									} else if (ta == 2) {
										Tafrit = 2;
										myDialog.dismiss();
										// Group and user choices open a second list that sets
										// groupIdNew and updates the button label.
										OpenGroupSpinnerList();
									} else {
										Tafrit = 3;
										myDialog.dismiss();
										OpenUserSpinnerList();
									}

								}
							});
							table.addView(tr1);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					x.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							myDialog.dismiss();

						}
					});
					myDialog.show();

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});

		final Dialog dialog1 = Funcs.showProgress(getResources().getString(R.string.loadingMsg), tContext);

		// Groups load in the background into json2, which both the Groups spinner and
		// OpenGroupSpinnerList read.
		GMSUser.getCurrentUser().GetOrganizationGroups(new GMSUserGetMessagesDone() {

			@Override
			public void getMessagesDone(String res, boolean succeded, JSONArray json) {
				dialog1.dismiss();
				try {
					json2 = json;
					ArrayList<String> spinnerArray = new ArrayList<String>();
					for (int i = 0; i < json.length(); i++) {
						spinnerArray.add(json.getJSONObject(i).getString("GroupName"));
					}
					final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(tContext, R.layout.spinner_item_2, spinnerArray);
					spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
					Groups.setAdapter(spinnerArrayAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		// At permission level 0 the user list comes from GetUsers and otherwise from GetEJCUsers.
		// Both fill jsonUsers for OpenUserSpinnerList.
		if (MainActivity.PermissionLevel == 0) {
			final Dialog dialog2 = Funcs.showProgress(getResources().getString(R.string.loadingMsg), tContext);
			GMSUser.getCurrentUser().GetUsers(new GMSUserGetMessagesDone() {

				@Override
				public void getMessagesDone(String res, boolean succeded, JSONArray json) {
					dialog2.dismiss();
					try {
						jsonUsers = json;
						ArrayList<String> spinnerArray = new ArrayList<String>();
						for (int i = 0; i < json.length(); i++) {

							spinnerArray.add(json.getJSONObject(i).getString("FullName"));
						}

						final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(tContext, R.layout.spinner_item_2, spinnerArray);
						spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
						Users.setAdapter(spinnerArrayAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			final Dialog dialog2 = Funcs.showProgress(getResources().getString(R.string.loadingMsg), tContext);
			GMSUser.getCurrentUser().GetEJCUsers(new GMSUserGetMessagesDone() {

				@Override
				public void getMessagesDone(String res, boolean succeded, JSONArray json) {
					dialog2.dismiss();
					try {
						jsonUsers = json;
						ArrayList<String> spinnerArray = new ArrayList<String>();
						for (int i = 0; i < json.length(); i++) {

							spinnerArray.add(json.getJSONObject(i).getString("FullName"));
						}

						final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(tContext, R.layout.spinner_item_2, spinnerArray);
						spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
						Users.setAdapter(spinnerArrayAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}

		// The preview hands the bitmap over through a static field of the viewer activity instead
		// of through the intent.
		imageAttach.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					if (selImage == null)
						return;
				} catch (Exception ex) {
					return;
				}
				try {
					Intent intent = new Intent(tContext, AndroidLoadImageFromURLActivity2.class);
					AndroidLoadImageFromURLActivity2.selImage = selImage;
					intent.putExtra("bitmap", "");
					startActivity(intent);
				} catch (Exception ex) {
				}
			}
		});
		imageAttachremove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selImage = null;
				attachFile.setVisibility(View.INVISIBLE);
				selImage = null;
			}
		});
		// A long press on the recipient-type spinner shows the group or user spinner, resets both
		// selections, and hides the type spinner.
		chooseuser_group.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (chooseuser_group.getSelectedItemPosition() == 3) {
					Groups.setVisibility(Spinner.GONE);
					Users.setSelection(0);
					Groups.setSelection(0);
					Users.setVisibility(Spinner.VISIBLE);
					chooseuser_group.setVisibility(Spinner.GONE);
				} else if (chooseuser_group.getSelectedItemPosition() == 2) {
					Groups.setVisibility(Spinner.VISIBLE);
					Groups.setSelection(0);
					Users.setSelection(0);
					Users.setVisibility(Spinner.GONE);
					chooseuser_group.setVisibility(Spinner.GONE);
				}

				return false;
			}
		});
		chooseuser_group.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Any real choice, meaning a position above 0, hides the keyboard before the
				// matching spinner appears.
				if (chooseuser_group.getSelectedItemPosition() > 0) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				}

				if (chooseuser_group.getSelectedItemPosition() == 3) {
					Groups.setVisibility(Spinner.GONE);
					Users.setVisibility(Spinner.VISIBLE);
					chooseuser_group.setVisibility(Spinner.GONE);
				} else if (chooseuser_group.getSelectedItemPosition() == 2) {
					Groups.setVisibility(Spinner.VISIBLE);
					Users.setVisibility(Spinner.GONE);
					chooseuser_group.setVisibility(Spinner.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Touching one target spinner resets the other to position 0, so only one selection is in
		// effect.
		Groups.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Users.setSelection(0);

				return false;
			}
		});
		Users.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Groups.setSelection(0);

				return false;
			}
		});

		cameranew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					JSONObject g = new JSONObject();
					g.put("GMSFor", "ADDIMAGE");
					v.setTag(g);
					registerForContextMenu(v);
					v.setLongClickable(false);
					openContextMenu(v);

				} catch (Exception ex) {
				}
			}
		});
		closenewmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		Send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et_message.setBackgroundResource(R.drawable.input);
				if (et_message.getText().toString().isEmpty()) {

					et_message.setBackgroundResource(R.drawable.redfeeld);
					Toast.makeText(tContext, getResources().getString(R.string.Cannotsendanemptymessage), Toast.LENGTH_LONG).show();
					return;
				}
				// Sending requires a recipient kind, so Tafrit 0 stops here with the
				// mandatory-field toast.
				if (Tafrit == 0) {

					Toast.makeText(tContext,
							getResources().getString(R.string.MandatoryField) + " : " + getResources().getString(R.string.chooserecipient),
							Toast.LENGTH_LONG).show();
					return;

				}
				GMSUser user = GMSUser.getCurrentUser();
				try {

					final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.SendingMsg), tContext, false);
					int groupId = groupIdNew;
					int nType;
					// The recipient kind is mapped for the server: group 2 becomes 1, user 3
					// becomes 2, and control room 1 becomes 0. groupIdNew carries the group id,
					// the user id, or 0.
					if (Tafrit == 2) {
						nType = 1;
					} else if (Tafrit == 3) {
						nType = 2;
					} else {
						nType = 0;
					}
					// currLoc is sent as it stands and is still null if no location has arrived
					// yet.
					user.SendMessage(checkIncident, IsChannel, nType, et_message.getText().toString(), 0, selImage, currLoc, groupId, new GMSUserSendMessageDone() {

						@Override
						public void sendMessageDone(final String res, final boolean succeded) {
							// The progress dialog, the picked image and the compose dialog are
							// cleared whatever the result. Only success reloads the list so that
							// the new message appears.
							dialog.dismiss();
							selImage = null;
							myDialog.dismiss();
							if (succeded) {

								Toast.makeText(tContext, getResources().getString(R.string.app_name_toast) + getResources().getString(R.string.MsgSent), Toast.LENGTH_LONG)
										.show();
								Refresh();
							} else {
								Funcs.showAlert2(res, tContext, null).show();
							}
						}
					});

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The text was read when SendMessage was called, so clearing the field straight
				// away does not change what is sent.
				et_message.setText("");
			}
		});

		myDialog.show();
	}

	/**
	 * Creates the file in a .temp folder at the root of external storage, making the folder first
	 * if needed. createTempFile adds generated characters between prefix and suffix, for example
	 * picture12345.jpg.
	 */
	private File createTemporaryFile(String part, String ext) throws Exception {
		File tempDir = Environment.getExternalStorageDirectory();
		tempDir = new File(tempDir.getAbsolutePath() + "/.temp/");
		if (!tempDir.exists()) {
			tempDir.mkdir();
		}
		return File.createTempFile(part, ext, tempDir);
	}

	/**
	 * Plays audio URLs after stripping backslashes and quotes, and opens other URLs in the image
	 * viewer. It works the same way as the local copies inside the popups.
	 */
	private void OpenAttachFile(String f, boolean bFile) {
		if (bFile) {
			String ss = f.replace("\\", "");
			ss = ss.replace("\"", "");
			MediaPlayer mp;
			try {
				mp = MediaPlayer.create(tContext, Uri.parse(ss));
				mp.start();
				mp.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				Intent intent = new Intent(getApplicationContext(), AndroidLoadImageFromURLActivity.class);
				intent.putExtra("url", f);
				startActivity(intent);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Passes the bitmap to the viewer as a Parcelable extra with an empty url.
	 */
	private void OpenAttachFile(Bitmap b) {
		try {

			Intent intent = new Intent(tContext, AndroidLoadImageFromURLActivity2.class);
			intent.putExtra("url", "");
			intent.putExtra("bitmap", b);
			startActivity(intent);
		} catch (Exception ex) {
		}
	}

	/**
	 * Lists the loaded users. Choosing one stores its UserId in groupIdNew, puts its name on the
	 * recipient button and sets Tafrit to 3.
	 */
	private void OpenUserSpinnerList() {
		try {

			final Dialog myDialog = new Dialog(tContext);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.setContentView(R.layout.layout_emergancymessage);
			myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			myDialog.setCancelable(false);
			TextView header = (TextView) myDialog.findViewById(R.id.emergencyheader);
			header.setText(getString(R.string.selectuser));
			TableLayout table = (TableLayout) myDialog.findViewById(R.id.tb_emergency);
			TextView x = (TextView) myDialog.findViewById(R.id.close_emergency);
			try {
				// jsonUsers is filled by the user request in OpenNewMailActivity. If that request
				// has not answered yet the loop throws and the dialog shows no rows.
				for (int i = 0; i < jsonUsers.length(); i++) {
					TableRow tr = new TableRow(tContext);
					TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
					tr.setLayoutParams(params);
					tr.setGravity(Gravity.CENTER_HORIZONTAL);

					TableRow tr1 = (TableRow) getLayoutInflater().inflate(R.layout.emergency_item, tr, true);
					TextView title = (TextView) tr1.findViewById(R.id.emergency_text);
					title.setText(jsonUsers.getJSONObject(i).getString("FullName"));
					tr1.setTag(jsonUsers.getJSONObject(i));
					tr1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							JSONObject g = (JSONObject) v.getTag();
							try {
								groupIdNew = g.getInt("UserId");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								tafrit_rashi.setText(g.getString("FullName"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Tafrit = 3;
							myDialog.dismiss();
						}
					});
					table.addView(tr1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			x.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					myDialog.dismiss();

				}
			});
			myDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the loaded groups. Choosing one stores GroupId and its IsChannel flag, defaulting to
	 * false when absent, and sets Tafrit to 2.
	 */
	private void OpenGroupSpinnerList() {
		try {

			final Dialog myDialog = new Dialog(tContext);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.setContentView(R.layout.layout_emergancymessage);
			myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			myDialog.setCancelable(false);
			TextView header = (TextView) myDialog.findViewById(R.id.emergencyheader);
			header.setText(getString(R.string.selectgroup));
			TableLayout table = (TableLayout) myDialog.findViewById(R.id.tb_emergency);
			TextView x = (TextView) myDialog.findViewById(R.id.close_emergency);
			try {
				for (int i = 0; i < json2.length(); i++) {
					TableRow tr = new TableRow(tContext);
					TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
					tr.setLayoutParams(params);
					tr.setGravity(Gravity.CENTER_HORIZONTAL);

					TableRow tr1 = (TableRow) getLayoutInflater().inflate(R.layout.emergency_item, tr, true);
					TextView title = (TextView) tr1.findViewById(R.id.emergency_text);
					title.setText(json2.getJSONObject(i).getString("GroupName"));
					tr1.setTag(json2.getJSONObject(i));
					tr1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							JSONObject g = (JSONObject) v.getTag();
							try {
								groupIdNew = g.getInt("GroupId");
								// IsChannel is passed to SendMessage together with the group id,
								// so it must change together with groupIdNew.
								IsChannel = g.has("IsChannel") ? g.getBoolean("IsChannel") : false;
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								tafrit_rashi.setText(g.getString("GroupName"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Tafrit = 2;
							myDialog.dismiss();
						}
					});
					table.addView(tr1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			x.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					myDialog.dismiss();

				}
			});
			myDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
