/*
 * Scans external storage on a background thread for image files and groups them by the directory
 * that directly holds them. The folder list shows each such directory with its first image as a
 * thumbnail, its name and its image count. MyThread walks the tree through getFiles, which sends
 * one Message per directory it visits to handler. An UPDATELIST message carries a filled
 * ImageFolderInfo that the handler appends to infoList on the UI thread, and a NULLLIST message
 * only closes the progress dialog. Tapping a folder opens PhotoChoiceActivity with that folder's
 * paths, and onDestroy recycles bitmaps, clears the lists and interrupts the scan.
 */
package com.neusoft.quickprint.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.quickprint.R;
import com.neusoft.quickprint.cnst.Const;
import com.neusoft.quickprint.util.ThumbnailUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PhotoSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {	
	
	/**
	 * Message codes handled in handler: NULLLIST means a visited directory had no image, and
	 * UPDATELIST means msg.obj holds a folder to add.
	 */
	public static final int NULLLIST = 0;
	public static final int UPDATELIST = 1;
	private static final String TAG = "#SDP PhotoSelectActivity#";
	private TextView title;
	private ListView folderList;
	private List<ImageFolderInfo> infoList;
	private BaseAdapter mAdapter;
	private ImageFolderInfo info;
	private ThumbnailUtil thumbnail;
	private ProgressDialog progressDialog = null;
	private MyThread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate(Bundle) --> Enter");
		setContentView(R.layout.photo_select_layout);
		title = (TextView) findViewById(R.id.title_view);
		title.setText(R.string.HOME_SCN_PHOTO);
		if (progressDialog == null) {  
			progressDialog = creatProgressDialog();   
			progressDialog.show();  
        }  
		thumbnail = ThumbnailUtil.getInstance();
		infoList = new ArrayList<ImageFolderInfo>();
		// Results reach infoList only through handler on the UI thread, so they are applied after
		// onCreate has set the adapter.
		thread = new MyThread();
		thread.start();
		folderList = (ListView) findViewById(R.id.photo_search_list_view);
		folderList.setOnItemClickListener(this);
		mAdapter = new MyListAdapter();
		folderList.setAdapter(mAdapter);
	}

	class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            String mCardPath = Environment.getExternalStorageDirectory().getPath();
            getFiles(mCardPath);
        }
    }
	
	private void getFiles(String path) {
    	// onDestroy interrupts the scan; it ends here.
    	if (Thread.currentThread().isInterrupted()) {
    		return;
    	}
    	ImageFolderInfo folderInfo = new ImageFolderInfo();
        File file = new File(path);
        // A hidden directory is not listed, so its subfolders are skipped, its folderName stays
        // null and it sends NULLLIST.
        if (!file.isHidden()) { 
        	folderInfo.folderName = file.getName(); 
        	File[] files = file.listFiles();
        	if (files != null && files.length > 0) {
        		// Subdirectories are scanned recursively as they appear and report on their own,
        		// so a child folder's message is sent before its parent's. Images count only
        		// toward the directory that directly contains them.
        		for (File f : files) {
        			if (f.isDirectory()) {
        				getFiles(f.getPath()); 
        			} else {
        				String fPath = getPathForEnd(f);
        				if (fPath != null) {
        					folderInfo.pathList.add(fPath);
        				}
        			}
        		}
        	}
        }
        if (folderInfo.pathList.size() > 0) {
        	folderInfo.photoNum = folderInfo.pathList.size();
        	String imagePath = folderInfo.pathList.get(0);
        	// The first image in listing order becomes the thumbnail. It is built here on the scan
        	// thread.
        	folderInfo.photo = thumbnail.getDrawable(imagePath, PhotoSelectActivity.this);
        	// Each visited directory sends exactly one message: UPDATELIST with its folder, or
        	// NULLLIST when it holds no image.
        	Message msg = new Message();
        	msg.what = UPDATELIST;
        	msg.obj = folderInfo;
			handler.sendMessage(msg);
        } else {
        	Message msg = new Message();
			msg.what = NULLLIST;
			handler.sendMessage(msg);
        }
    }
    
    /**
     * Returns the path when the text after the last dot, uppercased, is in getExtens(); otherwise
     * null. "a.jpg" and "a.b.jpg" give "JPG", and no dot gives null.
     */
    private String getPathForEnd(File f) {
    	String fPath = null;
    	String fName = f.getName();
    	int suffix = fName.lastIndexOf(".");
    	if (suffix > -1) {
    		String end = fName.substring(suffix+1, fName.length()).toUpperCase();
        	if (ThumbnailUtil.getExtens().contains(end)) {
        		fPath = f.getPath();
        	}
    	}
		return fPath;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PhotoChoiceActivity.class);
		// PhotoChoiceActivity reads this folder's paths under the "selectImagePath" key.
		intent.putStringArrayListExtra("selectImagePath", infoList.get(position).pathList);
		startActivityForResult(intent, Const.SELECT_PHONE_PHOTO);
	}
	
	Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			switch (msg.what) {
			// The first folder found closes the dialog. Later folders are appended and shown as
			// they arrive.
			case UPDATELIST:
				infoList.add((ImageFolderInfo) msg.obj);
				mAdapter.notifyDataSetChanged();
				if (progressDialog != null) {
		            progressDialog.dismiss();
		            progressDialog = null;
		        }
				break;
			// The dialog therefore closes on the first message of either kind, which can come from
			// an empty directory before any folder has been listed.
			case NULLLIST:
				if (progressDialog != null) {  
                    progressDialog.dismiss();  
                    progressDialog = null;  
                }  
			}
		}
	};
	
	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return infoList.size();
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
			// Overwrites the shared info field on each call.
			info = infoList.get(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.photo_select_list_item, null);
			}
			ImageView thumb = (ImageView) convertView.findViewById(R.id.photo_search_item_thumbnail);
			thumb.setImageBitmap(info.photo);
			TextView title = (TextView) convertView.findViewById(R.id.photo_search_item_folder_name);
			title.setText(info.folderName);
			TextView num = (TextView) convertView.findViewById(R.id.photo_search_item_fold_number);
			// A folder with 12 images shows "(12)".
			num.setText("("+info.photoNum+")");
			return convertView;
		}
	}

	private ProgressDialog creatProgressDialog() {
		Log.d(TAG, "creatProgressDialog() --> Enter");
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		progressDialog.setMessage(getResources().getString(R.string.PRV_SCN_DIALOG_PROMPT));  
		progressDialog.setCancelable(false);
		return progressDialog;
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy() --> Enter");
		destroyImage(infoList);
		thumbnail.destroyList(infoList);
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Recycles each folder's thumbnail and empties its path list.
	 */
	private void destroyImage(List<ImageFolderInfo> list) {
		Log.d(TAG, "destroyImage(List<ImageFolderInfo>) --> Enter");
		for (ImageFolderInfo info : list){
        	if (info.photo != null) {
        		info.photo.recycle();
        	}
        	if (info.pathList.size() > 0) {
        		info.pathList.clear();
        	}
        }
	}
	
	/**
	 * One entry per directory that directly holds at least one image. photoNum equals pathList's
	 * size when the entry is sent.
	 */
	static class ImageFolderInfo {
		Bitmap photo;
		int photoNum;
		String folderName;
		ArrayList<String> pathList = new ArrayList<String>();
	}

}
