/*
 * Shows a chosen PDF and either prints it as a PDF-direct job or hands it to another viewer app.
 * initView resolves the file path from the intent: an explicit path extra, a URI path ending in
 * .pdf, or a content URI that is resolved through a cursor or copied into a temp folder. It then
 * fills the list of other viewers and starts GetPDFInfoThread, which records the page count and
 * orientation and posts messages 5 and 6 to mHandler to show and hide a loading dialog. A print
 * click checks Wi-Fi, the preview device, PDF support and credentials, then starts a job. mHandler
 * then drives the progress dialog and wake lock, and isCloseDialog and a 2 s timer coordinate
 * closing the dialog; onDestroy deletes the temp folder.
 */
package com.neusoft.quickprint.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.quickprint.R;
import com.neusoft.quickprint.print.DeviceInfo;
import com.neusoft.quickprint.print.JobAttributes;
import com.neusoft.quickprint.print.PrintJob;
import com.neusoft.quickprint.print.PrintManager;
import com.neusoft.quickprint.setting.HomeSetting;
import com.neusoft.quickprint.setting.PrintPreviewSetting;
import com.neusoft.quickprint.util.DataManager;
import com.neusoft.quickprint.widget.PdfInfo;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.andpdf.nio.ByteBuffer;

/**
 * Document file(.pdf) preview activity.
 * When user choose a file(.pdf),will start this activity.
 */
public class DocumentPrintActivity extends BaseActivity implements
View.OnClickListener {

	private static final String TAG = "#SDP DocumentPrintActivity#";

	/**
	 * Subfolder of the app's external files directory that holds copies of content-URI documents;
	 * onDestroy deletes the whole folder.
	 */
	private static final String CLIPBOARD_TMP_FOLDER = "/clip_temp";

	/**
	 * Set by getIntentData and used for the shown name, the print job, PDF parsing and the
	 * hand-off to other apps.
	 */
	private File file;

	private String filePath;

	private TextView title;

	private Button printBtn;

	private Button openByOtherAppBtn;

	private Button settingBtn;

	private TextView docNameTxt;

	/**
	 * Filled by GetPDFInfoThread and passed into the print job's attributes.
	 */
	private PdfInfo mPDFInfo;

	private PrintManager mPrintManager;

	private PrintJob mPrintJob;

	/**
	 * Held from the start of a print job until mHandler receives message 3 or 4.
	 */
	private PowerManager.WakeLock wakeLock;

	private PowerManager manager;

	/**
	 * Interrupted and dropped in onDestroy.
	 */
	private GetPDFInfoThread mThread;

	/**
	 * Static last page number, set to the document's page count by GetPDFInfoThread.
	 */
	public static int OriginalToValue = 1;
	/**
	 * Shared by the loading phase and the printing phase; always set to null after cancel so later
	 * checks see no dialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Static list of viewer activities; AppListAdapter and onItemClicked both index into it by row
	 * position.
	 */
	public static List<ResolveInfo> resolveList = new ArrayList<ResolveInfo>();

	/**
	 * Orientation values stored in mPDFInfo; a square page counts as PORTRAIT.
	 */
	public static int LANDSCAPE=0;
	public static int PORTRAIT=1;
	/**
	 * The app chooser dialog, kept so onItemClicked can dismiss it.
	 */
	private AlertDialog dialog;
	/**
	 * False from job start until the first of the job result or the 2 s timer arrives, so
	 * whichever comes second closes the progress dialog.
	 */
	private boolean isCloseDialog = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fetched here because the print branch of onClick builds the wake lock from it.
		manager = (PowerManager) getSystemService(POWER_SERVICE);
		setContentView(R.layout.document_layout);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_view);
		title.setText(R.string.BTN_PRINT);

		// Writes default preview settings the first time, when no preferences file exists.
		PrintPreviewSetting preSetting = new PrintPreviewSetting();
		if(!preSetting.getPreviewPrefsFile().exists()) {
			preSetting.setPreviewSetting();
		}
		// Copies the saved device to the preview device slot only when the preview slot is still
		// empty.
		if(!DeviceInfo.hasDataForPreviewDeviceTab() && DeviceInfo.hasDataForDeviceTab()) {
			DeviceInfo.savePreviewDeviceInfo();
		}

		printBtn = (Button) findViewById(R.id.doc_print_btn);
		printBtn.setOnClickListener(this);

		openByOtherAppBtn = (Button) findViewById(R.id.openByOtherApp);
		openByOtherAppBtn.setOnClickListener(this);

		settingBtn = (Button)findViewById(R.id.btn_title_print_setting);
		settingBtn.setText(R.string.HOME_SCN_PREF);
		settingBtn.setVisibility(View.VISIBLE);
		settingBtn.setOnClickListener(this);

		docNameTxt = (TextView)findViewById(R.id.docNameTxt);
		// Must run before setText below, since it assigns file.
		getIntentData();
		docNameTxt.setText(file.getName());
		// Refreshed on each creation because resolveList is static.
		resolveList = getShareApps(this,"application/pdf");
		settingBtn.requestFocus();
		// Created before the thread starts, because the thread writes its results into it.
		mPDFInfo = new PdfInfo();
		mThread = new GetPDFInfoThread();
		mThread.start();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// An explicit path extra takes precedence over any URI.
		if(intent.hasExtra("documentPath")) {
			filePath = intent.getExtras().getString("documentPath");
		} else {
			Uri localUri = null;
			// EXTRA_STREAM, as sent by a share action, is preferred over the intent data.
			if (intent.hasExtra(Intent.EXTRA_STREAM)) {
				localUri = intent
						.getParcelableExtra(Intent.EXTRA_STREAM);
			} else {
				localUri = intent.getData();
			}
			if(localUri != null && !localUri.equals("")) {
				Log.d(TAG, "getIntentData() --> localUri : " + localUri);
				// The path is percent-encoded; for example "/sdcard/My%20Doc.pdf" decodes to
				// "/sdcard/My Doc.pdf".
				String uri_path = localUri.getEncodedPath();
				String path;
				if(uri_path.toLowerCase().endsWith(".pdf")){
					if (uri_path.startsWith("file://")) {
						path = Uri.decode(uri_path).substring(7);
					} else {
						path = Uri.decode(uri_path);
					}
				} else {
					// Paths without a .pdf ending, such as content URIs, are looked up through the
					// content resolver.
					path = getFilePathFormCursor(localUri);
				}
				filePath = path;
			}
		}
		Log.d(TAG, "getIntentData() --> filePath : " + filePath);
		file = new File(filePath);
	}

	private String getFilePathFormCursor(Uri uri) {
		String filePath = "";
		Cursor cursor = null;
		try {
			cursor = getContentResolver()
					.query(uri, null, null, null, null);
			// Reads the DATA column of the first row; any failure, including a missing column,
			// yields an empty path.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);
			cursor.close();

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
		Log.d(TAG, "getFilePathFormCursor(uri) --> cursor : filePath : " + filePath);

		// Content without a .pdf path is copied into CLIPBOARD_TMP_FOLDER under the app's external
		// files directory; if that directory is null, nothing is opened and filePath keeps the
		// value from the cursor.
		if (!filePath.toLowerCase().endsWith(".pdf")) {
			// The content's display name, used as the file name of the local copy.
			String name = DataManager.getInstance().getContentName(
					getContentResolver(), uri);
			try {
				File path = getExternalFilesDir(null);
				if (path != null) {
					File folder = new File(path + CLIPBOARD_TMP_FOLDER);

					if (!folder.exists()) {
						folder.mkdirs();
					}
					// getName keeps only the last part of the name, for example "a/b.pdf" becomes
					// "b.pdf".
					File mPdfFile = new File(folder, new File(name).getName());
					// The copy must sit directly inside the folder. A name such as ".." resolves
					// elsewhere, so this throws and the path becomes empty.
					if (!folder.getCanonicalFile().equals(
							mPdfFile.getCanonicalFile().getParentFile())) {
						throw new FileNotFoundException(name);
					}

					// Opened only now, so no stream is left open when nothing is copied.
					InputStream is = getContentResolver().openInputStream(uri);
					DataManager.getInstance().inputstreamtofile(is, mPdfFile);

					// The copy's path replaces the cursor result, so later code reads the local
					// copy.
					filePath = mPdfFile.getPath();
					Log.d(TAG, "getFilePathFormCursor(uri) --> openInputStream : filePath : " + filePath);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				filePath = "";
			} catch (IOException e) {
				e.printStackTrace();
				filePath = "";
			}
		}
		Log.d(TAG, "getFilePathFormCursor(uri) --> end filePath : " + filePath);
		return filePath;
	}

	/**
	 * Returns the activities that can view the given MIME type, without this app. Entries are
	 * matched by label against APP_NAME, so another app with the same label is also dropped.
	 */
	public static List<ResolveInfo> getShareApps(Context context,String type) {
		PackageManager pManager = context.getPackageManager();
		List<ResolveInfo> mApps;
		mApps = new ArrayList<ResolveInfo>();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType(type);

		mApps = pManager.queryIntentActivities(intent, 0);
		for(int i = 0; i < mApps.size(); i++) {
			ResolveInfo resolve = mApps.get(i);

			Log.d(TAG, "getShareApps(Context, String) --> context.getResources().getString(R.string.APP_NAME) : " + context.getResources().getString(R.string.APP_NAME));
			if(resolve.loadLabel(pManager).toString().equals(context.getResources().getString(R.string.APP_NAME))){
				// Ignore SDP.
				mApps.remove(i);
				// Steps back so the element shifted into slot i after the removal is checked too;
				// for example, removing at i=2 moves the old element 3 into slot 2.
				i--;			
			}
		}
		return mApps;
	}

	/**
	 * Shows resolveList in a list dialog; a row click opens the given file in the chosen app.
	 */
	private void openOtherAppDlg(final File file) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = getLayoutInflater().inflate(R.layout.other_app_list, null);

		ListView other_app_list = (ListView) layout.findViewById(R.id.listview_other_app);

		AppListAdapter appListAdapter = new AppListAdapter();
		other_app_list.setAdapter(appListAdapter);
		other_app_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int itemPosition, long itemId) {
				onItemClicked(parent,view,itemPosition,file);
			}
		});

		builder.setTitle(R.string.MENU_APP_CHOOSE);
		builder.setView(layout);
		dialog =builder.create();
		dialog.show();
	}

	protected void onItemClicked(AdapterView<?> parent, View view,
			int itemPosition, File file) {
		TextView appName = (TextView) view.findViewById(R.id.text_other_app);
		// Uses the position stored in the row's tag by getView rather than itemPosition.
		int position = Integer.valueOf(appName.getTag().toString());

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Needed because the chosen app runs as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri localUri = Uri.fromFile(file);
		intent.setData(localUri);

		// Takes the class name from the ActivityInfo text between its last space and last brace;
		// for example "ActivityInfo{41a2 com.example.Viewer}" gives "com.example.Viewer".
		String appClass = resolveList.get(position).activityInfo.toString();
		String appPackage = resolveList.get(position).activityInfo.packageName;
		ComponentName comp = new ComponentName(appPackage,
				appClass.substring(appClass.lastIndexOf(" ") + 1, appClass.lastIndexOf("}")));
		intent.setComponent(comp);

		dialog.dismiss();
		startActivity(intent);
	}

	/**
	 * Binds each resolveList entry to a row showing its icon and label.
	 */
	public class AppListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return resolveList.size();
		}

		@Override
		public Object getItem(int position) {
			return resolveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, so a ViewHolder keeps the child views to avoid repeated lookups.
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.other_app_info, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.img_other_app);
				holder.appName = (TextView) convertView.findViewById(R.id.text_other_app);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageView icon = holder.icon;
			TextView appName = holder.appName;

			// Tags are reset on every bind, so a recycled row reports its current position.
			icon.setTag(position);
			appName.setTag(position);

			PackageManager pManager = getPackageManager();
			icon.setImageDrawable(resolveList.get(position).loadIcon(pManager));
			appName.setText(resolveList.get(position).loadLabel(pManager).toString());

			return convertView;
		}

		class ViewHolder{
			ImageView icon;
			TextView appName;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.openByOtherApp:
			// With no other viewer installed, only a message is shown; the same message appears if
			// building the chooser throws.
			if (resolveList.size() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.PREVIEWMENU_OTHERAPP)
				.setMessage(R.string.NO_OTHERAPP)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			} else {
				try {
					openOtherAppDlg(file);
				} catch(Exception e) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.PREVIEWMENU_OTHERAPP)
					.setMessage(R.string.NO_OTHERAPP)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
				}
			}
			break;
		case R.id.doc_print_btn:
			if (!DataManager.getInstance().isWifiConneced()) {
				Log.d(TAG, "onClick()::printBtn --> Wifi disConneced");
				createAlertWifiDialog(R.string.PROMPT_ERROR_WIFI);
				return;
			}
			// A missing preview device sends the user to PrinterActivity to pick one, and nothing
			// is printed.
			String ip = DeviceInfo.loadDefaultDeviceIp("preview_device");

			if (ip == null) {
				Intent intent = new Intent(this, PrinterActivity.class);
				startActivity(intent);
				return;
			}

			Log.d(TAG, "onClick()::printBtn --> ip : " + ip);

			// The job holds just this one file path.
			String[] jobList = {file.getPath()};
			final DeviceInfo info = DeviceInfo.loadDefaultDevice("preview_device");
			Log.d(TAG, "onClick()::printBtn --> info.pdl : " + info.getPdl(true));		

			// Only PDF direct printing is supported for documents.
			if(info.getPdl(true) != DeviceInfo.PDF) {
				createAlertWifiDialog(R.string.PROMPT_PDFDIRECT_DISSUPPORT);
				return;
			}

			PrintPreviewSetting preSetting = new PrintPreviewSetting();
			HomeSetting hSetting = new HomeSetting();
			// Job type 1 needs a user name and password.
			if(preSetting.getJobType() == 1 
					&& (TextUtils.isEmpty(hSetting.getUser()) || TextUtils.isEmpty(hSetting.getPassword()))) {
				createAlertDialog();
				return;
			}

			// Keeps the screen on while the job runs; the finish or error message releases it.
			wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");  
			// Acquired only after all checks pass, so the early returns above never hold the lock.
			wakeLock.acquire();

			mPrintManager = PrintManager.getInstance();

			mPrintManager.setHandler(mHandler);
			mPrintJob = mPrintManager.createJob(
					new JobAttributes(PrintJob.TYPE_PDF, jobList, mPDFInfo), info);
			mPrintManager.startJob(mPrintJob);
			// Set after startJob; mHandler and the timer below use it to decide which of them
			// closes the dialog.
			isCloseDialog = false;

			// Fires once after 2000 ms and cancels its own timer.
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.d(TAG, "onClick()::TimerTask().run() --> Timer --> Enter");
					t.cancel();
					// If the job has not reported yet, this only marks the 2 s as elapsed; the
					// later finish or error message then closes the dialog. This runs on the UI
					// thread, as the handler does, so the two take turns.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!isCloseDialog) {
								isCloseDialog = true;
							} else {
								if(progressDialog != null && progressDialog.isShowing()) {
									Log.d(TAG, "onClick()::TimerTask().run() --> Timer --> progressDialog.cancel()");
									progressDialog.cancel();
									progressDialog = null;
								}
							}
						}
					});
				}
			}, 2000);
			break;
		case R.id.btn_title_print_setting:
			// Opens document settings; the extra marks the document as a PDF.
			Intent intent = new Intent(this, DocumentSettingActivity.class);
			intent.putExtra("documentType", "pdf");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Parses the PDF to read its page count and the size of page 1. If the file cannot be read,
	 * mPDFInfo keeps whatever values it already had.
	 */
	@SuppressWarnings("resource")
	private void getPDFInfo() {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			Log.e(TAG, "getPDFInfo() --> " + file.getPath());
			FileChannel channel = raf.getChannel();

			// Maps the whole file read-only and wraps the mapping in the PDF library's buffer
			// type.
			ByteBuffer bb = ByteBuffer.NEW(channel.map(
					FileChannel.MapMode.READ_ONLY, 0, channel.size()));

			PDFFile mPdfFile = new PDFFile(bb);

			int pages = mPdfFile.getNumPages();
			mPDFInfo.setPages(pages);

			// Page numbers in PDFFile start at 1, so this is the first page; only it decides the
			// orientation.
			PDFPage mPdfPage = mPdfFile.getPage(1, true);
			float width = mPdfPage.getWidth();
			float height = mPdfPage.getHeight();

			// 0: landscape, 1: portrait
			if (width > height) {
				mPDFInfo.setOrientation(LANDSCAPE);
			} else {
				mPDFInfo.setOrientation(PORTRAIT);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the file also closes its channel; the mapped buffer stays readable.
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creat progress dialog.
	 * 
	 * creat progress dialog to show the status of job.
	 * 
	 * @param msg
	 *            progress dialogs message.
	 * 
	 * @return progress dialog.
	 */
	private ProgressDialog creatProgressDialog(String msg) {
		Log.d(TAG, "creatProgressDialog(String) --> Enter");
		ProgressDialog dialog = new ProgressDialog(DocumentPrintActivity.this);
		dialog.setMessage(msg);
		// Back cannot dismiss it; only code closes it.
		dialog.setCancelable(false);

		return dialog;
	}

	/**
	 * Shown when job type 1 lacks a stored user name or password.
	 */
	private void createAlertDialog() {
		Log.d(TAG, "createAlertDialog() --> Enter");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.BTN_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setMessage(getString(R.string.PROMPT_LOCKED))
		.show();
	}

	/**
	 * General one-button message by resource id, also used for the PDF-support and connection
	 * errors.
	 */
	private void createAlertWifiDialog(int id) {
		Log.d(TAG, "createAlertWifiDialog(int) --> Enter");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.BTN_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setMessage(id)
		.show();
	}

	/**
	 * Loads the document info off the UI thread and stores the full page range in the preview
	 * settings. Messages 5 and 6 show and hide the loading dialog.
	 */
	class GetPDFInfoThread extends Thread {

		@Override
		public void run() {
			// Posted before parsing so the loading dialog appears while the file is read.
			mHandler.sendEmptyMessage(5);
			getPDFInfo();
			Log.d(TAG, "getIntentData() --> mPDFInfo.getPages(); : " + mPDFInfo.getPages());
			Log.d(TAG, "getIntentData() --> getOrientation(); : " + mPDFInfo.getOrientation());

			PrintPreviewSetting setting = new PrintPreviewSetting();
			// The page range becomes 1 to the page count; for example, a 12-page file sets from 1
			// and to 12.
			OriginalToValue = mPDFInfo.getPages();
			setting.setToForPage(OriginalToValue + "");
			setting.setFromForPage("1");
			mHandler.sendEmptyMessage(6);
		}
	}

	// Messages: 1 print start, 3 print error, 4 print finish, 5 open start, 6 open finish.
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog = creatProgressDialog(getString(R.string.PROMPT_PRINTING));
				progressDialog.show();
				Log.d(TAG, "mHandler::handleMessage(Message) --> dialog.show()");
				break;
			case 4:
				Log.d(TAG, "mHandler::handleMessage(Message) --> Job Finish.");
				// Released as soon as the job finishes, whatever happens to the dialog.
				if(wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
					wakeLock = null;
				}
				// The job ended within 2 s, so the flag is set and the timer closes the dialog
				// instead.
				if(!isCloseDialog) {
					isCloseDialog = true;
					return;
				}
				if(progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
				break;
			case 3:
				Log.d(TAG, "mHandler::handleMessage(Message) --> dialog.cancel()");
				if(wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
					wakeLock = null;
				}
				// The job could not be sent to the device.
				if(msg.arg1 == PrintJob.IP_DISCONNECT_ERROR) {
					if(progressDialog != null) {
						progressDialog.cancel();
						isCloseDialog = true;
						progressDialog = null;
					}
					createAlertWifiDialog(R.string.PROMPT_ERROR_CONNECTION);
				} else {
					Log.d(TAG, "mHandler::handleMessage(Message) --> Job Error Finish.");
					if(!isCloseDialog) {
						isCloseDialog = true;
						return;
					}
					if(progressDialog != null) {
						progressDialog.cancel();
						progressDialog = null;
					}
				}
				break;
			case 5:
				// Replaces progressDialog; a print dialog still showing at this point would no
				// longer be referenced.
				progressDialog = creatProgressDialog(getString(R.string.PRV_SCN_DIALOG_PROMPT));
				progressDialog.show();
				Log.d(TAG, "mHandler::handleMessage(Message) --> open dialog.show()");
				break;
			case 6:
				// Closes the loading dialog once the page range is stored.
				if(progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
				Log.d(TAG, "mHandler::handleMessage(Message) --> open dialog.close()");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mThread != null) {
			// Interrupts the info thread, if it is still referenced, when the activity ends.
			mThread.interrupt();
			mThread = null;
		}
		// Removes the temp copies made by getFilePathFormCursor when the activity is destroyed.
		File path = getExternalFilesDir(null);
		if (path != null) {
			File dir = new File(path + CLIPBOARD_TMP_FOLDER);
			DataManager.getInstance().deleteDirectory(dir);
		}
	}
}
