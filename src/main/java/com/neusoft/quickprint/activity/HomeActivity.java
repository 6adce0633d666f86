package com.neusoft.quickprint.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.quickprint.R;
import com.neusoft.quickprint.print.DeviceInfo;
import com.neusoft.quickprint.util.DataManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen listing the five print functions. On a fresh start it also resets the preview
 * settings and device tables.
 */
public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener {	
	private static final String TAG = "#SDP HomeActivity#";

	/** A list view object which displays items of print functionalities. */
	private ListView mHomeList;
	
    /** A list including objects of item information. */
	private List<HomeHolder> itemInfoList;
	
	/** A class containing information of list items. */
	private HomeHolder mHolder;
	
	// An adapter of list view.
	private BaseAdapter mAdapter;
	
	/** A title view. */
	private TextView mTitle;

	private CopyLibThread  copyLibThread;
    
	// Titles of list items.
	int[] itemTitleId = { R.string.HOME_SCN_PHOTO,
						 R.string.HOME_SCN_DOCUMENT,
						 R.string.HOME_SCN_CLIPBOARD,
						 R.string.HOME_SCN_PREF,
						 R.string.HOME_SCN_PRINTERS
						};
	
	// Image resources of list items.
	int[] itemIconId = { R.drawable.home_photo_icon,
						 R.drawable.home_document_icon,
						 R.drawable.home_clipboard_icon,
						 R.drawable.home_print_setting_icon,
						 R.drawable.home_printer_icon
						};
	
	/** onCreate() --> initView() --> mAdapter --> getView() --> class MyListAdaptor **/
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
        Log.d(TAG, "onCreate(Bundle) --> Enter.");
        // savedInstanceState is null only on a fresh creation, not when the activity is recreated.
        // Preview settings and device tables are reset only then.
        if (savedInstanceState == null) {
        	// delete previewPrefs.xml file when this app's process is created.
            File previewPrefsFile = new File(
                    "/data/data/com.neusoft.quickprint/shared_prefs/previewPrefs.xml");
            deleteFiles(previewPrefsFile);
    		// create device table and default device.
    		DeviceInfo.createDeviceTable(); 
    		DeviceInfo.initPreviewDeviceTab();
        }
		initView();
		// The asset copy runs off the main thread. It starts on every creation but writes only the
		// files that are missing.
		copyLibThread = new CopyLibThread();
		copyLibThread.start();
	}
	
	/**
	 * Initialize the activity of Home. Initialize mHomeList as a ListView object. And set the item click listener to it.
	 */
	private void initView() {
		Log.d(TAG, "initView() --> Enter.");
		mTitle = (TextView) findViewById(R.id.title_view);
		mTitle.setText(R.string.HOME_SCN_TITLE);
		
		itemInfoList = new ArrayList<HomeHolder>();
		for(int i = 0; i < itemTitleId.length; i++){
			mHolder = new HomeHolder();
			mHolder.title = itemTitleId[i];
			mHolder.icon = itemIconId[i];
			itemInfoList.add(mHolder);
		}
		mHomeList = (ListView) findViewById(R.id.home_list_view);
		mAdapter = new MyListAdapter();
		mHomeList.setAdapter(mAdapter);
		mHomeList.setOnItemClickListener(this);		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch(item.getItemId()) {		
            case R.id.home_menu_about:
                intent = new Intent(HomeActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.home_menu_help:
                intent = new Intent(HomeActivity.this, HelpActivity.class);
                startActivity(intent);
                break;
            default:
                break;
		}
		// The super result is returned even for the items handled here.
		return super.onOptionsItemSelected(item);
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Log.d(TAG, "onItemClick() --> position : " + position);
		switch (position) {
			case 0:
				// Paths still held by DataManager from an earlier selection open the photo screen
				// directly with them. An empty list starts a new selection instead.
				ArrayList<String> mPathList = DataManager.getInstance().getPathList();
				Intent mIntentForPhoto;
				if (mPathList.isEmpty()) {
					// If no entry is left, start the photo select activity.
					mIntentForPhoto = new Intent(HomeActivity.this, PhotoSelectActivity.class);
				} else {
					// If there is entry left, start the photo activity.
					mIntentForPhoto = new Intent(HomeActivity.this, PhotoPreviewActivity.class);
					mIntentForPhoto.putStringArrayListExtra("selectImageId", mPathList);
					mIntentForPhoto.putExtra("fromActivity", "HomeActivity");
				}
				startActivity(mIntentForPhoto);
				break;
				
			case 1:
				Intent mIntentForDoc = new Intent(HomeActivity.this,DocumentBrowseActivity.class);
				startActivity(mIntentForDoc);
				break;
				
			case 2:
				Intent mIntentForClip = new Intent(HomeActivity.this,ClipBoardActivity.class);
				startActivity(mIntentForClip);
				break;
				
			case 3:
				Intent mIntentForSett = new Intent(HomeActivity.this,HomeSettingActivity.class);
				startActivity(mIntentForSett);
				break;
				
			case 4:
				Intent mIntentForDis = new Intent(HomeActivity.this,PrinterActivity.class);
				mIntentForDis.putExtra("fromActivity", "HomeActivity");
				startActivity(mIntentForDis);
				break;
				
			default:
				break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Clearing the path list and the preview settings means the next start begins with no
		// selection and default preview values. A recreation, such as a rotation, keeps them, as
		// onCreate keeps them then.
		super.onDestroy();
		Log.d(TAG, "onDestroy() --> Enter.");
		if (isChangingConfigurations()) {
			return;
		}
		DataManager.getInstance().clearPathList();
		
		// delete previewPrefs.xml file when this app will be finished.
		File previewPrefsFile = new File(
				"/data/data/com.neusoft.quickprint/shared_prefs/previewPrefs.xml");
		deleteFiles(previewPrefsFile);
		
	    DataManager.getInstance().setAppRun(false);
	}
	
    /**
     * Delete a file, or a directory together with all of its contents.
     * 
     * @param f
     *            a file object
     */
    public void deleteFiles(File f) {
        // Children are deleted before their directory because File.delete() fails on a non-empty
        // directory. A missing path is a no-op.
        if (f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (File fi : files) {
                    deleteFiles(fi);
                }
            }
            f.delete();
        }
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume. Only removed, read-only and USB-shared storage show a dialog;
		// every other state shows nothing.
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_REMOVED)){
			DataManager.getInstance().createSDCardDialog(HomeActivity.this, R.string.NO_SDCARD);
			DataManager.getInstance().getmAlertDialog().show();
		}else if(state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
			DataManager.getInstance().createSDCardDialog(HomeActivity.this, R.string.READONLY_SDCARD);
			DataManager.getInstance().getmAlertDialog().show();
		}else if(state.equals(Environment.MEDIA_SHARED)){
			DataManager.getInstance().createSDCardDialog(HomeActivity.this, R.string.USB_CONN);
			DataManager.getInstance().getmAlertDialog().show();
		}
	}
	
	/**
	 * Copy an asset file into the given directory, creating the directory if needed. Returns true
	 * once the whole file is written; a failed copy leaves no file behind.
	 */
	public boolean copy(String fileName, String alternatePath) {
		File dirFile = new File(alternatePath);
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		// A 5 KB buffer. Only len bytes are written per read because the last read may fill it
		// only partly.
		byte[] buf = new byte[1024 * 5];
		InputStream is = null;
		FileOutputStream fos = null;
		File file = new File(alternatePath + "/" + fileName);
		try {
			is = getResources().getAssets().open(fileName);
			fos = new FileOutputStream(file);
			int len = -1;
			while((len=is.read(buf)) != -1){
				fos.write(buf, 0, len);
			}
			is.close();
			fos.flush();
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A partly written file would count as copied, so it is removed and copied again next time.
		file.delete();
		return false;
	}
	
	class CopyLibThread extends Thread{
		@Override
		public void run() {
			// getExternalFilesDir returns null when external storage is unavailable. Nothing is
			// copied then, and the copy is tried again on the next creation.
			File extFile = getExternalFilesDir(null);
			if (extFile != null) {
				String filesDir = extFile.getPath();
				File crditherFile = new File(filesDir+"/dither/"+"crdither.dat");
				File crcolorproFile = new File(filesDir+"/colorprofile/"+"crcolorprofile.dat");
				// Existing files are never overwritten.
				if(!crditherFile.exists()){
					copy("crdither.dat", filesDir+"/dither");
				}
				if(!crcolorproFile.exists()){
					copy("crcolorprofile.dat", filesDir+"/colorprofile");
				}
			}	
		}
	}
	
	/**
	 * A list view adapter for the home list view of this activity. This class provides views and data for the home list view.
	 * The content of the list items will houses a text view and an image view.
	 */
	class MyListAdapter extends BaseAdapter {
		int item = 0;

		@Override
		public int getCount() {
			return itemInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HomeHolder holderForItem = itemInfoList.get(position);
			
			// A recycled row is reused as is, and its title and icon are always reset below. This
			// way it never shows a previous item's content.
			if(convertView == null){
			    convertView = getLayoutInflater().inflate(R.layout.home_list_item, null);
	        }
			// The title of this item.
			TextView mTitle = (TextView) convertView.findViewById(R.id.home_list_title);
			mTitle.setText(holderForItem.title);
			
			// The image of this item.
			ImageView mImage = (ImageView) convertView.findViewById(R.id.home_list_icon);
			mImage.setBackgroundResource(holderForItem.icon);
			return convertView;
		}
	}

	/**
	 * Class for defining the required information of an item in the home list view.
	 */	
	static class HomeHolder {
		// The title of an item.
		int title;
		// The image of an item.
		int icon;
	}
}
