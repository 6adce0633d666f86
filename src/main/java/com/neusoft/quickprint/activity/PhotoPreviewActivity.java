/*
 * Shows a swipeable preview of one or more JPEG images, drawn for the current paper size,
 * orientation and color settings, and sends them to a printer. onCreate reads the image paths from
 * the launching intent and waits for the gallery's first layout to learn its size. A background
 * task then renders the first pages into a shared position-to-bitmap map before the adapter is
 * attached. Selecting a page renders its neighbours on worker threads, and the adapter renders any
 * page missing from the map. The print button starts a job whose handler messages drive the
 * printing dialog and the wake lock, while a two-second timer and the isCloseDialog flag decide
 * which of the two closes that dialog.
 */
package com.neusoft.quickprint.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.neusoft.quickprint.R;
import com.neusoft.quickprint.print.DeviceInfo;
import com.neusoft.quickprint.print.JobAttributes;
import com.neusoft.quickprint.print.PrintJob;
import com.neusoft.quickprint.print.PrintManager;
import com.neusoft.quickprint.setting.HomeSetting;
import com.neusoft.quickprint.setting.PrintPreviewSetting;
import com.neusoft.quickprint.util.DataManager;
import com.neusoft.quickprint.widget.PreviewBitmap;
import com.neusoft.quickprint.widget.PreviewGallery;
import com.neusoft.quickprint.widget.PrintPageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoPreviewActivity extends BaseActivity implements OnClickListener, OnItemSelectedListener {
	private static final String TAG = "#SDP PhotoPreviewActivity#";

	private TextView title;
	private Button printSettingBtn;
	private Button printBtn;
	private TextView page;
	private ProgressDialog progressDialog = null;
	/**
	 * Hand-off between the two-second print timer and handler messages 3 and 4: whichever arrives
	 * first only sets this to true, and the later one cancels the printing dialog.
	 */
	private boolean isCloseDialog = true;
	/**
	 * True while the printing dialog from message 1 is up; it stops message 1 from opening a
	 * second one and stops createSearchDialog from opening the loading dialog over it.
	 */
	private boolean isProgressDldShow = false;
	/**
	 * Set while the loading dialog or the locked-job alert is showing; createSearchDialog opens
	 * nothing while it is true.
	 */
	private boolean isErrorDldShow = false;
	/**
	 * True from a rotation until the gallery's next layout; while it is set, onPostExecute leaves
	 * the loading dialog for the layout callback to dismiss.
	 */
	private boolean isConfigurationChanged = false;

	/**
	 * File paths of the images, one per gallery page, filled by getIntentData.
	 */
	private ArrayList<String> pathList;

	// local data
	public int galleryWidth;
	/**
	 * Measured on layout and copied into PreviewBitmap's static fields, so that every render is
	 * sized to the gallery.
	 */
	public int galleryHeight;
	/**
	 * Cache keyed by gallery position; it holds only the pages near the selected one.
	 */
	private Map<Integer, Bitmap> previewImageMap;
	private PreviewGallery mGallery;
	private PreviewImageAdapter mAdapter;
	public PrintPreviewSetting mSetting;

	private Intent intent;

	private LoadImageTask mTask;
	/**
	 * Shown by createSearchDialog while bitmaps render, and dismissed in onPostExecute or after a
	 * rotation's relayout.
	 */
	private ProgressDialog LoadingDialog;

	private PrintManager mPrintManager;
	private PrintJob mPrintJob;
	/**
	 * Subfolder of the app's external files directory that receives copies of shared content;
	 * onDestroy deletes it.
	 */
	private static final String CLIPBOARD_TMP_FOLDER = "/clip_temp";
	/**
	 * Result code is ignored; any return from the settings screen rereads the settings and
	 * redraws.
	 */
	private static final int PRESETTING_REQUEST_CODE = 1;

	private PowerManager manager;
	private WakeLock wakeLock;

	@SuppressLint("Wakelock")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate(Bundle) --> Enter.");
		manager = (PowerManager) getSystemService(POWER_SERVICE);

		setContentView(R.layout.photo_preview_layout);

		initView();
		getIntentData();

		// Bitmaps can only be sized once the gallery has been measured, so loading waits for the
		// first global layout; the listener removes itself so the task starts once.
		ViewTreeObserver vto = mGallery.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mGallery.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				galleryWidth = mGallery.getWidth();
				galleryHeight = mGallery.getHeight();
				PreviewBitmap.galleryWidth = galleryWidth;
				PreviewBitmap.galleryHeight = galleryHeight;
				mTask = new LoadImageTask();
				mTask.execute();
			}
		});

	}

	private void initView() {
		Log.d(TAG, "initView() --> Enter.");

		// Creates the preview settings file when it is missing, before any getter reads it.
		mSetting = new PrintPreviewSetting();
		if (!mSetting.getPreviewPrefsFile().exists()) {
			mSetting.setPreviewSetting();
		}

		// Seeds the preview device data from the device tab when only the latter exists, so
		// onClick's lookup of "preview_device" can find it.
		if (!DeviceInfo.hasDataForPreviewDeviceTab() && DeviceInfo.hasDataForDeviceTab()) {
			DeviceInfo.savePreviewDeviceInfo();
		}

		title = (TextView) findViewById(R.id.title_view);
		title.setText(R.string.PRV_SCN_TITLE);
		// Loading dialog opens now and stays until the first bitmaps are ready.
		createSearchDialog();

		printSettingBtn = (Button) findViewById(R.id.btn_title_print_setting);
		printSettingBtn.setText(R.string.HOME_SCN_PREF);
		printSettingBtn.setVisibility(View.VISIBLE);
		printSettingBtn.setOnClickListener(this);

		printBtn = (Button) findViewById(R.id.print_preview_bottom_print_button);
		printBtn.setOnClickListener(this);

		// Synchronized, as getView, the load task and the preloading threads all use it.
		previewImageMap = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
		mGallery = (PreviewGallery) findViewById(R.id.print_preview_image_gallery);
		mGallery.setOnItemSelectedListener(this);

		page = (TextView) findViewById(R.id.print_preview_page);
	}

	@SuppressLint("NewApi")
	private void getIntentData() {
		Log.d(TAG, "getIntentData() --> Enter.");
		Intent intent = getIntent();
		// Paths come either as an in-app list under "selectImageId", or as one URI from
		// EXTRA_STREAM or else the intent data, which becomes a single-item list.
		if (intent.hasExtra("selectImageId")) {
			this.pathList = intent.getExtras().getStringArrayList("selectImageId");
			Log.d(TAG, "getIntentData() --> pathList size : " + pathList.size());
		} else {
			Uri localUri;
			if (intent.hasExtra(Intent.EXTRA_STREAM)) {
				localUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			} else {
				localUri = intent.getData();
			}
			if (localUri != null && !localUri.equals("")) {
				Log.d(TAG, "getIntentData() --> localUri : " + localUri);
				String uri_path = localUri.getEncodedPath();
				Log.d(TAG, "getIntentData() --> uri_path : " + uri_path);
				String path = "";
				// A content address is always resolved through its provider, whatever its path ends in.
				if (!"content".equals(localUri.getScheme())
						&& (uri_path.toLowerCase().endsWith(".jpeg") || uri_path.toLowerCase().endsWith(".jpg"))) {
					if (uri_path.startsWith("file://")) {
						path = Uri.decode(uri_path).substring(7);
					} else {
						path = Uri.decode(uri_path);
					}
				} else {
					// Content addresses and paths that do not end in .jpg or .jpeg are resolved
					// through the media store, which may copy the content to a local file.
					path = getFilePathFormCursor(localUri);
				}

				pathList = new ArrayList<String>();
				pathList.add(path);

			} else {
				Log.d(TAG, "getIntentData() --> localUri == null || localUri.equals(\"\")");
			}
		}
	}

	/**
	 * Resolves a URI to a local JPEG path. It first reads the media DATA column. If that result
	 * does not end in .jpg or .jpeg, including the "" left by a failed query, it streams the
	 * content into the temp folder under its display name and returns the copy's path. It returns
	 * "" when the stream cannot be opened.
	 */
	private String getFilePathFormCursor(Uri uri) {
		Log.d(TAG, "getFilePathFormCursor(uri) --> uri : " + uri);
		String[] proj;
		String filePath = "";
		Cursor cursor = null;
		int column_index = 0;
		try {
			proj = new String[] { MediaStore.Images.Media.DATA };
			cursor = getContentResolver().query(uri, proj, null, null, null);
			column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// An empty result makes getString throw, and the catch turns that into an empty path.
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);
			cursor.close();

			Log.d(TAG, "getFilePathFormCursor(uri) --> cursor : filePath : " + filePath);
			if (filePath == null) {
				filePath = "";
			}
		} catch (Exception ex) {
			filePath = "";
			ex.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		}

		Log.d(TAG, "getFilePathFormCursor(uri) --> End cursor : filePath : " + filePath);
		if (!(filePath.toLowerCase().endsWith(".jpeg") || filePath.toLowerCase().endsWith(".jpg"))) {
			String name = DataManager.getInstance().getContentName(getContentResolver(), uri);
			Log.d(TAG, "getFilePathFormCursor(uri) --> name : " + name);
			// Keeps only the final path element, so the copy lands directly in the temp folder;
			// empty names and dot entries fall back to "Img.jpg".
			name = new File(name).getName();
			if (name.equals("") || name.equals(".") || name.equals("..")) {
				name = "Img.jpg";
			}
			InputStream is;
			try {
				File path = getExternalFilesDir(null);
				// When external storage is unavailable, nothing is opened or copied and the cursor
				// path, possibly "", is returned.
				if (path != null) {
					is = getContentResolver().openInputStream(uri);
					File folder = new File(path + CLIPBOARD_TMP_FOLDER);
					if (!folder.exists()) {
						folder.mkdirs();
					}
					File imageFile = new File(folder, name);

					DataManager.getInstance().inputstreamtofile(is, imageFile);
					filePath = imageFile.getPath();
					Log.d(TAG, "getFilePathFormCursor(uri) --> openInputStream : filePath : " + filePath);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				filePath = "";
			}
		}
		Log.d(TAG, "getFilePathFormCursor(uri) --> End filePath : " + filePath);
		return filePath;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Printing needs Wi-Fi first and then a saved preview printer, otherwise the printer
		// screen opens. For job type 1 it also needs a user name and password in the home
		// settings, otherwise the locked alert opens. Only then is the wake lock taken and the job
		// started.
		case R.id.print_preview_bottom_print_button:
			if (!DataManager.getInstance().isWifiConneced()) {
				Log.d(TAG, "onClick::printButton --> Wifi disConneced");
				createAlertWifiDialog(R.string.PROMPT_ERROR_WIFI);
			} else {
				String ip = DeviceInfo.loadDefaultDeviceIp("preview_device");
				if (ip == null) {
					intent = new Intent(this, PrinterActivity.class);
					startActivity(intent);
					return;
				}
				Log.d(TAG, "onClick::printButton --> ip : " + ip);
				DeviceInfo info = DeviceInfo.loadDefaultDevice("preview_device");
				Log.d(TAG, "onClick::printButton --> info.pdl : " + info.pdl);

				PrintPreviewSetting preSetting = new PrintPreviewSetting();
				HomeSetting hSetting = new HomeSetting();
				if (preSetting.getJobType() == 1 && (TextUtils.isEmpty(hSetting.getUser()) || TextUtils.isEmpty(hSetting.getPassword()))) {
					createAlertDialog();
				} else {
					Log.d(TAG, "onClick::printButton --> init wake lock.");
					// A lock still held from an earlier print is let go before it is replaced.
					if (wakeLock != null && wakeLock.isHeld()) {
						wakeLock.release();
					}
					// The screen is held bright for the job, and ON_AFTER_RELEASE lets it stay on
					// briefly after the release.
					wakeLock = manager.newWakeLock(
							(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "WakeLock_key");
					// The lock is not reference counted, so the single release on message 3 or 4
					// frees it however often it was acquired.
					wakeLock.setReferenceCounted(false);
					wakeLock.acquire();

					mPrintManager = PrintManager.getInstance();
					mPrintManager.setHandler(mHandler);

					mPrintJob = mPrintManager.createJob(new JobAttributes(PrintJob.TYPE_PIC, pathList.toArray(new String[0]),
							null), info);
					mPrintManager.startJob(mPrintJob);

					// Arms the hand-off: the timer fires once after 2000 ms and cancels itself. If
					// the job has already ended, it closes the dialog; otherwise it only sets the
					// flag, and the end message closes it.
					isCloseDialog = false;
					Timer t = new Timer();
					t.schedule(new TimerTask() {
						@Override
						public void run() {
							t.cancel();
							// On the UI thread, as the handler, so the two take turns with the flag.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!isCloseDialog) {
										isCloseDialog = true;
									} else {
										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.cancel();
											progressDialog = null;
											isProgressDldShow = false;
										}
									}
								}
							});
						}
					}, 2000);
				}
			}
			break;
		case R.id.btn_title_print_setting:
			// On return, onActivityResult rereads the settings and redraws.
			intent = new Intent(this, PhotoSettingActivity.class);
			startActivityForResult(intent, PRESETTING_REQUEST_CODE);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedView, final int position, long id) {
		// Example: position 0 of 5 images shows "1/5 " followed by the page word.
		page.setText(new StringBuilder().append(position + 1).append("/").append(pathList.size()).append(" ").append(getText(R.string.PROMPT_PAGE)).toString());
		// Preloads only inner pages of lists of three or more, keeping a window of the selected
		// page and its neighbours. Moving right to p renders p+1 and drops p-2; moving left
		// renders p-1 and drops p+2. Example: with 0, 1 and 2 cached, selecting 2 renders 3 and
		// removes 0.
		if (pathList.size() >= 3 && (position != 0 && position != (pathList.size() - 1))) {
			if (!previewImageMap.containsKey(position + 1)) {
				new Thread() {
					public void run() {
						if (previewImageMap.containsKey(position - 2)) {
							previewImageMap.remove(position - 2);
							System.gc();
						}
						previewImageMap.put(position + 1, creatMyBitmap(pathList.get(position + 1)));
					}
				}.start();
			}
			if (!previewImageMap.containsKey(position - 1)) {
				new Thread() {
					public void run() {
						if (previewImageMap.containsKey(position + 2)) {
							previewImageMap.remove(position + 2);
							System.gc();
						}
						previewImageMap.put(position - 1, creatMyBitmap(pathList.get(position - 1)));
					}
				}.start();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(int, int, Intent) --> Enter");
		switch (requestCode) {
		// Paper, orientation or color may have changed, so cached bitmaps are dropped and
		// notifyDataSetChanged makes getView render each shown page with the new values.
		case PRESETTING_REQUEST_CODE:
			mSetting = new PrintPreviewSetting();
			previewImageMap.clear();
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged(Configuration) --> Enter");

		// Rotation is handled in place: the gallery is hidden and cached bitmaps sized for the old
		// gallery are dropped. The next layout measures the new size and redraws. After 100 ms the
		// dialog is dismissed and the gallery is shown.
		isConfigurationChanged = true;

		mGallery.setVisibility(View.INVISIBLE);

		createSearchDialog();

		previewImageMap.clear();
		ViewTreeObserver vto = mGallery.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mGallery.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				galleryWidth = mGallery.getWidth();
				galleryHeight = mGallery.getHeight();
				PreviewBitmap.galleryWidth = galleryWidth;
				PreviewBitmap.galleryHeight = galleryHeight;
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (LoadingDialog != null) {
								LoadingDialog.dismiss();
								isErrorDldShow = false;
								LoadingDialog = null;
							}
							mGallery.setVisibility(View.VISIBLE);
						}
					}, 100);
				}
				// Cleared whether or not the adapter exists, so a load that finishes later
				// dismisses the loading dialog itself.
				isConfigurationChanged = false;
			}
		});
	}

	/**
	 * Builds one PrintPageView per image; getItem and getItemId return fixed values, since the
	 * gallery only asks for views.
	 */
	class PreviewImageAdapter extends BaseAdapter {
		Context mContext;

		public PreviewImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return pathList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PrintPageView view;
			if (convertView == null) {
				view = new PrintPageView(mContext, galleryWidth, galleryHeight);
				Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
				view.setLayoutParams(layoutParams);
				convertView = view;
			} else {
				// the recycled view keeps itself as its tag
				view = (PrintPageView) convertView.getTag();
				view.setParentWidth(galleryWidth);
				view.setParentHeight(galleryHeight);
			}

			// A cached bitmap is used when present; otherwise the page is rendered here on the UI
			// thread with the current settings, and the result is not stored in the map.
			Bitmap myBitmap = previewImageMap.get(position);

			if (myBitmap == null) {
				// PreviewBitmap takes its settings from shared static fields, so every render path
				// sets them just before rendering.
				PreviewBitmap.paperType = mSetting.getPaperSize();
				PreviewBitmap.orientation = mSetting.getOrientation();
				PreviewBitmap.color = mSetting.getPrintColor();
				myBitmap = PreviewBitmap.getMyBitmapByFilePath(pathList.get(position));
			}

			view.setImageBitmap(myBitmap);
			convertView.setTag(view);
			return convertView;
		}
	}

	/**
	 * Called by the preloading threads in onItemSelected; it sets the shared PreviewBitmap
	 * settings before rendering.
	 */
	public Bitmap creatMyBitmap(String path) {
		Log.d(TAG, "creatMyBitmap(String) --> Enter");
		PreviewBitmap.paperType = mSetting.getPaperSize();
		PreviewBitmap.orientation = mSetting.getOrientation();
		PreviewBitmap.color = mSetting.getPrintColor();
		Log.d(TAG, "creatMyBitmap(String) --> path : " + path);
		return PreviewBitmap.getMyBitmapByFilePath(path);
	}

	/**
	 * Renders the first pages in the background; the adapter is created only afterwards, so the
	 * gallery's first getView calls find them cached.
	 */
	class LoadImageTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "LoadImageTask::doInBackground(Void...) --> Enter.");
			PreviewBitmap.paperType = mSetting.getPaperSize();
			PreviewBitmap.orientation = mSetting.getOrientation();
			PreviewBitmap.color = mSetting.getPrintColor();

			// Example: 2 images fill positions 0 and 1; 10 images fill only 0, 1 and 2, and the
			// rest wait for onItemSelected or getView.
			if (pathList.size() < 3) {
				for (int i = 0; i < pathList.size(); i++) {
					previewImageMap.put(i, PreviewBitmap.getMyBitmapByFilePath(pathList.get(i)));
				}
			} else {
				for (int i = 0; i < 3; i++) {
					previewImageMap.put(i, PreviewBitmap.getMyBitmapByFilePath(pathList.get(i)));
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.d(TAG, "LoadImageTask::onPostExecute() --> Enter");
			Log.e(TAG, "LoadImageTask::onPostExecute() --> isConfigurationChanged : " + isConfigurationChanged);
			printSettingBtn.setEnabled(true);
			mAdapter = new PreviewImageAdapter(PhotoPreviewActivity.this);
			mGallery.setAdapter(mAdapter);
			mGallery.setVisibility(View.VISIBLE);
			if (LoadingDialog != null && !isConfigurationChanged) {
				LoadingDialog.dismiss();
				isErrorDldShow = false;
				LoadingDialog = null;
			}
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				Log.d(TAG, "mHandler::handleMessage(Message) --> progressDialog.cancel()");
				isProgressDldShow = false;
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
					wakeLock = null;
				}
				// This error closes the dialog at once and sets the flag, so the timer later finds
				// no dialog to close, and then the connection error is shown.
				if (msg.arg1 == PrintJob.IP_DISCONNECT_ERROR) {
					isCloseDialog = true;
					if (progressDialog != null) {
						progressDialog.cancel();
						progressDialog = null;
					}
					createAlertWifiDialog(R.string.PROMPT_ERROR_CONNECTION);
				} else if (!isCloseDialog) {
					isCloseDialog = true;
				} else {
					if (progressDialog != null) {
						progressDialog.cancel();
						progressDialog = null;
					}
				}
				break;
			case 1:
				Log.d(TAG, "mHandler::handleMessage(Message) --> progressDialog.show()");
				if (!isProgressDldShow) {
					progressDialog = creatProgressDialog(getString(R.string.PROMPT_PRINTING));
					progressDialog.show();
					isProgressDldShow = true;
				}
				break;
			case 4:
				isProgressDldShow = false;
				// The job has ended, so the wake lock goes now, whether or not the timer has fired.
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
					wakeLock = null;
				}
				if (!isCloseDialog) {
					isCloseDialog = true;
				} else {
					if (progressDialog != null) {
						progressDialog.cancel();
						progressDialog = null;
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Not cancelable, so only the handler or the timer can close it.
	 */
	private ProgressDialog creatProgressDialog(String msg) {
		Log.d(TAG, "creatProgressDialog(String, int) --> Enter");
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Raising isErrorDldShow keeps a rotation's createSearchDialog from opening over this alert;
	 * OK lowers it.
	 */
	private void createAlertDialog() {
		Log.d(TAG, "createAlertDialog() --> Enter");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.BTN_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isErrorDldShow = false;
				dialog.dismiss();
			}
		}).setMessage(getString(R.string.PROMPT_LOCKED)).show();
		isErrorDldShow = true;
	}

	/**
	 * Opens the loading dialog unless the printing dialog or a flagged dialog is showing, then
	 * raises isErrorDldShow so a second call does not stack another one.
	 */
	private void createSearchDialog() {
		Log.d(TAG, "createSearchDialog() --> Enter");
		Log.e(TAG, "createSearchDialog() --> isErrorDldShow : " + isErrorDldShow);
		if (!isProgressDldShow && !isErrorDldShow) {
			LoadingDialog = new ProgressDialog(this);
			LoadingDialog.setMessage(getText(R.string.PRV_SCN_DIALOG_PROMPT));
			LoadingDialog.setCancelable(false);
			LoadingDialog.show();
			isErrorDldShow = true;
		}
	}

	/**
	 * Plain message dialog, used for both the Wi-Fi error and the handler's connection error.
	 */
	private void createAlertWifiDialog(int id) {
		Log.d(TAG, "createAlertWifiDialog(int) --> Enter");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.BTN_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setMessage(id).show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Settings may have changed on another screen, so they are reread and the cached bitmaps
		// dropped before redrawing.
		mSetting = new PrintPreviewSetting();
		previewImageMap.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else if (mTask != null) {
			// onStop cancelled the first load before it ended, so it starts again.
			mTask = new LoadImageTask();
			mTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases any held wake lock, drops the bitmaps and deletes the folder of copied shared
		// images.
		super.onDestroy();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		previewImageMap.clear();
		File path = getExternalFilesDir(null);
		if (path != null) {
			File dir = new File(path, CLIPBOARD_TMP_FOLDER);
			DataManager.getInstance().deleteDirectory(dir);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so the adapter is not set when the
			// activity stops before loading ends; onRestart loads again.
			mTask.cancel(true);
		}

	}

}
