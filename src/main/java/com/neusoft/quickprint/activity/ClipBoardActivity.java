package com.neusoft.quickprint.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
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
import com.neusoft.quickprint.util.TextUtil;
import com.neusoft.quickprint.widget.PreviewBitmap;
import com.neusoft.quickprint.widget.PreviewGallery;
import com.neusoft.quickprint.widget.PrintPageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 本类,为Text打印预览界面
 * 
 */
public class ClipBoardActivity extends BaseActivity implements View.OnClickListener{

	/** Log tag */
	private static final String TAG = "#SDP ClipBoardActivity#";
		
	/** Clip Board temporary folder on external storage,use to save temporary files */
	private static final String CLIPBOARD_TMP_FOLDER = "/clip_temp";
		
	/** Print setting button */
	private Button printSettingBtn;
	
	/** ImageGallery */
	private PreviewGallery mGallery = null;
	
	/** Bitmap list */
	private List<Bitmap> bitList = new ArrayList<Bitmap>();
	
	/** Font size state */
	private boolean fontSizeState = false;
	
	/** Progress dialog */
	private ProgressDialog progressDialog = null;
	
	/** Clip board manager */
	private ClipboardManager manager;
	
	/** Clip board text */
	private String clipboardText = "";
	
	/** Print Button*/
	private Button printBtn;
    
	/** The  print setting data class*/
	private PrintPreviewSetting mSetting;
	
	/** Print text util,deal with create text bitmap*/
	private TextUtil textUtil;
	
	/** WakeLock */
	private PowerManager.WakeLock wakeLock;

	/** Intent */
	private Intent intent;
	
	/** The print manager instance */
	private PrintManager mPrintManager;
	
	/** The print job */
	private PrintJob mPrintJob;
	
	/** The print job dialog */
	private ProgressDialog printDialog;
	
	/** The power manger */
	private PowerManager PwManager;
	
	/** If the print dialog may be closed */
	private boolean isCloseDialog = true;
	
	/** if the printDialog is showing */
	private boolean isDldShow = false;
	
	/** if an Error Dialog is Show */
	private boolean isErrorDldShow = false;
	
	/** Clip Board bitmap path */
	private ArrayList<String> pathList = null;
	
	/** Preview Gallery width */
	private int galleryWidth;
	
	/** Preview Gallery height */
	private int galleryHeight;
	
	/** The Activity UI title  */
	private TextView mTitle;
	
	private TextView page;
	
	private LoadTextBitmapTask mTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate(Bundle) --> Enter.");
		
		// init the power manager
		PwManager = (PowerManager) getSystemService(POWER_SERVICE);
		setContentView(R.layout.clip_board_layout);	
		initView();
	}
	
	/**
	 * Init the layout date and the view ui
	 */
	private void initView() {

		// On first run the preview settings file is created with its initial values.
		mSetting = new PrintPreviewSetting();
        // if the preview settings file does not exist then create it
		if (mSetting.getPreviewPrefsFile().exists() == false) {
			mSetting.setPreviewSetting();
		}

		// init the preview device info data
        if (DeviceInfo.hasDataForPreviewDeviceTab() == false && DeviceInfo.hasDataForDeviceTab()) {
        	// The device tab data is copied to the preview tab only when the preview tab has none
        	// of its own.
        	DeviceInfo.savePreviewDeviceInfo();
        }
		
		setTitle();
		
		page = (TextView) findViewById(R.id.clip_board_preview_page);

		// if the waiting progress dialog is not create
		if(null == progressDialog) {
			
			if (isDldShow) {
				return;
			}
			
			progressDialog = creatProgressDialog();
			progressDialog.show();
		}
		
		// init the setting button		
		printSettingBtn = (Button)findViewById(R.id.btn_title_print_setting);
		printSettingBtn.setText(R.string.HOME_SCN_PREF);
		printSettingBtn.setVisibility(View.VISIBLE);
		printSettingBtn.setOnClickListener(this);
		
		// init the print button		
		printBtn = (Button) findViewById(R.id.clip_board_bottom_print_button);
		printBtn.setOnClickListener(this);
		// Stays disabled until the clipboard text has been read after layout.
		printBtn.setEnabled(false);
		
		// init the preview gallery view		
		mGallery = (PreviewGallery)findViewById(R.id.clip_board_image_gallery);
		setGalleryWidthAndHeight();
		mAdapter = new TextCilpboardAdapter(this);
		   
		mGallery.setAdapter(mAdapter);
		
		// Gallery item listener
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "onItemSelected(AdapterView<?>, View, int, long) --> " 
						+ "position : " + position);
				// The page indicator is one-based, for example "2/5".
				page.setText((position+1) + "/" +bitList.size()+" "+getText(R.string.PROMPT_PAGE));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}
	
	/**
	 * Set the title by current Activity name
	 */
	private void setTitle() {
		mTitle = (TextView)this.findViewById(R.id.title_view);
		mTitle.setText(R.string.PRV_SCN_TITLE);
	}
	
	/**
	 * Set preview gallery width and height
	 * note: the mGallery view be creat after the onCreat()
	 */
	private void setGalleryWidthAndHeight() {
		Log.d(TAG, "setGalleryWidthAndHeight() --> Enter.");
		
		ViewTreeObserver vto = mGallery.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				// Removed first so the listener runs once per registration. Otherwise every later
				// layout pass would read the clipboard again and start another load task.
				mGallery.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				// The gallery size is only known after layout, which is why it is read here and
				// not in onCreate.
				galleryWidth = mGallery.getWidth();
				galleryHeight = mGallery.getHeight();
				PreviewBitmap.galleryWidth = galleryWidth;
				PreviewBitmap.galleryHeight = galleryHeight;
				manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		        CharSequence text = manager.getText();
		        // The print button is enabled only when the clipboard holds text. With no text,
		        // clipboardText keeps its previous value and the button stays disabled.
		        if (text != null) {
		        	clipboardText = text.toString();
		    		// set the print button true   		
		    		printBtn.setEnabled(true);
		        } 
				// Passed to the settings screen. It is true once the first layout has loaded the
				// text.
				fontSizeState = true;
				mTask = new LoadTextBitmapTask();
				mTask.execute();
			}
		});
	}
	
	/**
	 * get the Text Util 
	 */
	private TextUtil createInstance(){
		//创建打印工具实例
		return new TextUtil(mSetting.getPaperSize(),mSetting.getOrientation(),
				mSetting.getFontSize()); 			 
	}
	
	/**
	 * create wait progress dialog
	 */
	private ProgressDialog creatProgressDialog(){
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getText(R.string.PRV_SCN_DIALOG_PROMPT));
		progressDialog.setCancelable(false);
		return progressDialog;
	}
	
	/**
	 * create gallery adapter
	 */
	class TextCilpboardAdapter extends BaseAdapter {
		
		Context context;
		
		public TextCilpboardAdapter(Context mContext) {
			this.context = mContext;
		}

		@Override
		public int getCount() {
			return bitList.size();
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
			// Preview settings are copied into the shared PreviewBitmap fields on every call, so
			// changes made on the settings screen apply to the next redraw.
			PreviewBitmap.paperType = mSetting.getPaperSize();
			PreviewBitmap.orientation = mSetting.getOrientation();
			PreviewBitmap.color = mSetting.getPrintColor();
			Bitmap bitmap = PreviewBitmap.getClipBoardBitmap(bitList.get(position));
			PrintPageView image=new PrintPageView(context, galleryWidth, galleryHeight);
			image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			image.setImageBitmap(bitmap);
			return image;
		}
		
	}

	private TextCilpboardAdapter mAdapter;

	/**
	 * create Load Text Bitmap Task
	 */
	class LoadTextBitmapTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "LoadTextBitmapTask::onPreExecute() --> Enter");
			
			super.onPreExecute();
			// A fresh list per load, so a print job only sees files written by the latest run.
			pathList = new ArrayList<String>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "LoadTextBitmapTask::doInBackground(Void...) --> Enter");
			
			// delete the exist folder
			File path = getExternalFilesDir(null);
			// getExternalFilesDir returns null when external storage is unavailable. Clean-up is
			// then skipped, and saveBitmapToSDCard shows the storage error later.
			if (path != null) {
				File file = new File(path, CLIPBOARD_TMP_FOLDER);
				DataManager.getInstance().deleteDirectory(file);
			}

			textUtil = createInstance();
			List<String> autoText = textUtil.GetTextIfon(clipboardText);
			int pageNum = textUtil.getPageNum();

			// With several pages, each pass asks getSubString for the next page's lines and falls
			// back to the full text once none are left or isShowFinish is true. For example,
			// pageNum 3 adds three bitmaps numbered 1 to 3, so bitList always ends up with
			// max(pageNum, 1) entries.
			if(pageNum>1){
				for(int i=1; i<=pageNum; i++) {
					List<String> subString = textUtil.getSubString();
					if (null != subString && !textUtil.isShowFinish()) {
						add(textUtil.createBitmap(subString,i));
					} else {
						add(textUtil.createBitmap(autoText,i));
					}
				}
			}else{
				add(textUtil.createBitmap(autoText,1));
			}
			return null;
		}

		/** Adds a page unless onStop has cancelled this task; onStop empties the list under the same lock. */
		private void add(Bitmap page) {
			synchronized (bitList) {
				if (!isCancelled()) {
					bitList.add(page);
				}
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "LoadTextBitmapTask::onPostExecute(Void) --> Enter.");
			super.onPostExecute(result);
			
			// cancel progress dialog
			if (null != progressDialog) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			// Files are written on the UI thread before the adapter refresh. pathList is only
			// filled here, so printing stays a no-op until this has run.
			saveBitmapToSDCard();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * sava clip board bitmap to SD card
	 */
	private void saveBitmapToSDCard() {
		Log.d(TAG, "saveBitmapToSDCard() --> Enter.");
		
		File path = getExternalFilesDir(null);
		if (path != null) {
			// make the temporary folder
			File file = new File(path + CLIPBOARD_TMP_FOLDER);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileOutputStream outStream = null;
			
			for (int i = 0; i < bitList.size(); i++) {
				try {
					// save bitmap to SD card
					File jpegFile = new File(file, "clipboard_page" + i + ".jpg");
					jpegFile.createNewFile();
					outStream = new FileOutputStream(jpegFile);
					Bitmap bit = bitList.get(i);
					bit.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					
					// store the bitmap path into collection
					pathList.add(jpegFile.getPath());

				} catch (IOException e) {
					e.printStackTrace();
					// A page that cannot be written is not printed without the others.
					createErrorDialog();
					return;
				} finally {
					if (outStream != null) {
						try {
							outStream.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			// show error dialog
			createErrorDialog();
		}
	}
	
	/**
	 * show alert dialog
	 */
	private void createErrorDialog() {
		Log.d(TAG, "createErrorDialog() --> Enter.");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.PROMPT_ERROR_STORAGE)
				.setPositiveButton(R.string.BTN_OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Without storage no preview files exist, so the screen is closed.
								isErrorDldShow = false;
								finish();
							}
						}).show();
		// This flag keeps a rotation from putting a progress dialog over this alert.
		isErrorDldShow = true;
	}
	
	//---------------------------------transfrom phone ---------------------------------------
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
		Log.d(TAG, "onConfigurationChanged(newConfig) --> Enter.");
		// The gallery is hidden while its size changes and is shown again only after the relayout
		// below.
		mGallery.setVisibility(View.INVISIBLE);
		if (null == progressDialog) {
			// No progress dialog is stacked over a printing dialog or an alert.
			if (!isDldShow && !isErrorDldShow) {
				progressDialog = creatProgressDialog();
				progressDialog.show();
			}
		}
		ViewTreeObserver vto = mGallery.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				mGallery.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				galleryWidth = mGallery.getWidth();
				galleryHeight = mGallery.getHeight();
				PreviewBitmap.galleryWidth = galleryWidth;
				PreviewBitmap.galleryHeight = galleryHeight;
				if (null != mAdapter) {
					mAdapter.notifyDataSetChanged();
				}
				Handler  handler = new Handler();
				// The 100 ms delay lets the gallery redraw with the new size before it becomes
				// visible again.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (null != progressDialog) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						mGallery.setVisibility(View.VISIBLE);
					}
				}, 100);
			}
		});
	}
	//---------------------------------transfrom phone ---------------------------------------
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The stale page indicator is cleared until the reloaded pages are selected again.
		page.setText("");
		if (null == progressDialog) {
			// No progress dialog over the printing dialog; the pages are reloaded either way.
			if (!isDldShow) {
				progressDialog = creatProgressDialog();
				progressDialog.show();
			}
		}
		setGalleryWidthAndHeight();
		mAdapter = new TextCilpboardAdapter(this);
		mGallery.setAdapter(mAdapter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The load task is cancelled first, so it adds no page after this. Bitmaps are recycled
		// and the list emptied, so the gallery must not draw them again. onRestart rebuilds the
		// adapter and reloads the pages through the layout listener.
		if (mTask != null) {
			mTask.cancel(true);
		}
		synchronized (bitList) {
			for (Bitmap bit : bitList) {
				bit.recycle();
			}
			bitList.clear();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// delete fold
		File path = getExternalFilesDir(null);
		if (path != null) {
			File file = new File(path, CLIPBOARD_TMP_FOLDER);
			DataManager.getInstance().deleteDirectory(file);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// when the print button be pressed
		case R.id.clip_board_bottom_print_button:
			// if there are no clip board temporary files
			if (pathList == null  || pathList.isEmpty()) {
				Log.d(TAG, "onClick(View)::printButton --> no data in the clip board manager.");
				return;
			}
						
			if (!DataManager.getInstance().isWifiConneced()) {
				Log.d(TAG, "onClick(View)::printButton --> Wifi disConneced.");
				createAlertWifiDialog(R.string.PROMPT_ERROR_WIFI);
			} else {
				// get preview device IP address
				String ip = DeviceInfo.loadDefaultDeviceIp("preview_device");
				
	    		// With no default preview device, the printer setup screen opens instead of
	    		// starting a job.
	    		if (null == ip) {
	    			// to Device Setup Wizard
	    			intent = new Intent(this, PrinterActivity.class);
	    			startActivity(this.intent);
	    		} else {
	    			Log.d(TAG, "onClick(View)::printButton --> ip : " + ip);
	    			
					// get preview device info
					DeviceInfo info = DeviceInfo.loadDefaultDevice("preview_device");
					Log.d(TAG, "onClick(View)::printButton --> info.pdl : " + info.pdl);
					
					// get print setting info
					PrintPreviewSetting preSetting = new PrintPreviewSetting();
					HomeSetting hSetting = new HomeSetting();
					// Job type 1 needs both a user and a password from the home settings.
					// Otherwise an alert is shown and no job is created.
					if (preSetting.getJobType() == 1) {
						if (TextUtils.isEmpty(hSetting.getUser())
								|| TextUtils.isEmpty(hSetting.getPassword())) {
							// create alert text dialog
							createAlertWifiDialog(R.string.PROMPT_LOCKED);
							return;
						}
					}
					
	    			// init wake lock
					Log.d(TAG, "onClick(View)::printButton --> init wake lock.");
	    			// Keeps the screen bright while printing. The job's finish or error message
	    			// releases it.
	    			wakeLock = PwManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");
	    			wakeLock.acquire();
	    			
	    			// create job
	    			mPrintManager = PrintManager.getInstance();
	    			mPrintManager.setHandler(mHandler);
	    			// The paths are passed in page order as they were saved.
	    			mPrintJob = mPrintManager.createJob(new JobAttributes(PrintJob.TYPE_PIC, pathList.toArray(new String[0]), null),info);
	    			mPrintManager.startJob(mPrintJob);
	    			isCloseDialog = false;
	    			
	    			Timer t = new Timer();
	    			t.schedule(new TimerTask() {
	    				public void run() {
	    					t.cancel();
	    					// Two-party handshake with the result message: startJob sets
	    					// isCloseDialog to false, and whichever of this timer and the result
	    					// message comes first only flips it back to true. The second one
	    					// closes the printing dialog, so the dialog stays up for at least
	    					// about 2000 ms. Both run on the UI thread, so they take turns.
	    					runOnUiThread(new Runnable() {
	    						public void run() {
	    							if (!isCloseDialog) {
	    								isCloseDialog = true;
	    							} else if (printDialog != null && printDialog.isShowing()) {
	    								printDialog.cancel();
	    								printDialog = null;
	    								isDldShow = false;
	    							}
	    						}
	    					});
	    					}
	    			}, 2000);						
	    		}
			}
			break;
		case R.id.btn_title_print_setting: 
			// when the print setting button be pressed 
			Log.d(TAG, "onClick(View)::printSetting --> on");
			Intent intent = new Intent(this, ClipBoardSettingActivity.class);
			intent.putExtra("fontSizeState", fontSizeState);
			startActivity(intent);
			break;
		
		default:
			break;
		}
	}
	
	private ProgressDialog creatProgressDialog(String msg) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * create alert wifi dialog
	 */
	private void createAlertWifiDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.BTN_OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						isErrorDldShow = false;
					}
				}).setMessage(id).show();
		isErrorDldShow = true;
	}
	
	private Handler mHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            
            // The isDldShow guard keeps repeated start messages from opening a second printing
            // dialog.
            case 1:
            	
            	// show the printer communicate dialog 
    			if (!isDldShow) {
    	    		printDialog = creatProgressDialog(getString(R.string.PROMPT_PRINTING));
            		printDialog.show();
            		isDldShow = true;
            		Log.d(TAG, "mHandler::handleMessage(Message) --> dialog.show()");
    			}
            	break;
               
            // print result message
            case 4:
            	
            	// cancel the dialog
            	isDldShow = false;
        		// release the wake lock
                if (wakeLock != null) {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                }
            	// The timer has not fired yet, so only the flag is flipped and the dialog is left
            	// for the timer to cancel.
            	if (!isCloseDialog) {
            		isCloseDialog = true;
            		break;
            	} else {
            		if (printDialog != null) {
                        printDialog.cancel();
                        printDialog = null;
                    }
            	}
            	break;
            	
            // dialog cancel message
            case 3:
            	Log.d(TAG, "mHandler::handleMessage(Message) --> dialog.cancel()");
            	
            	isDldShow = false;
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                    wakeLock = null;
                }
            	// arg1 of 0 is handled as a connection error. The dialog is closed at once,
            	// without waiting for the timer, and a connection alert is shown.
            	if (msg.arg1 == PrintJob.IP_DISCONNECT_ERROR) {
            		// connection error
            		isCloseDialog = true;
            		if (null != printDialog) {
                        printDialog.cancel();
            			printDialog = null;
            		}
            		createAlertWifiDialog(R.string.PROMPT_ERROR_CONNECTION);
            		break;
            		
            	} else if (!isCloseDialog) {
            		isCloseDialog = true;
            		break;
            	} else {
            		if (null != printDialog) {
                        printDialog.cancel();
            			printDialog = null;
            		}
            	}
            	break;
            }
        }

    };
 
}
