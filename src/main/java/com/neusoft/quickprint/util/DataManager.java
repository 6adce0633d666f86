/*
 * Holds process-wide app state in one eagerly created static instance: the file paths waiting to
 * print, whether storage is mounted, and a storage alert dialog with its running flag.
 * createSDCardDialog only builds the dialog. measureSDCard later shows or dismisses it according
 * to the mounted flag, so it must be called after setSdCardMounted changes that flag. It also
 * provides helpers that copy a stream to a file, empty a directory tree, and read a display name
 * from a content Uri.
 */
package com.neusoft.quickprint.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import com.neusoft.quickprint.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class DataManager implements Serializable {
	
	private static final String TAG = "#SDP DataManager#";
	
	/** 待打印文件路径集合 */
	private ArrayList<String> pathList = new ArrayList<String>();
	/** 设备是否已挂载sdCard */
	private boolean isSdCardMounted = true;
	/** 单例 */
	private static DataManager instance = new DataManager();
	/** 判断是否弹出对话框 */
	private boolean isAppRun = false;
	private AlertDialog mAlertDialog;
	private static final long serialVersionUID = 1L;

	public static DataManager getInstance(){
		return instance;
	}
	
	public boolean isAppRun() {
		return isAppRun;
	}

	public void setAppRun(boolean isAppRun) {
		this.isAppRun = isAppRun;
	}

	public boolean isSdCardMounted() {
		return isSdCardMounted;
	}

	public void setSdCardMounted(boolean isSdCardMounted) {
		this.isSdCardMounted = isSdCardMounted;
	}

	public AlertDialog getmAlertDialog() {
		return mAlertDialog;
	}

	public ArrayList<String> getPathList() {
		// Returns the live list, not a copy, so a caller's changes are seen by every user of the
		// singleton.
		return pathList;
	}

	public void setPathList(ArrayList<String> pathList) {
		this.pathList = pathList;
	}

	public void clearPathList() {
		this.pathList.clear();
	}
	
	/**
	 * 判断wifi网络连接
	 * 
	 * @return true 网络已连接 false 网络未连接
	 */
	public boolean isWifiConneced() {
		// True only when an active network exists and is available and, checked separately, the
		// Wi-Fi network's state is CONNECTED. The Wi-Fi state is queried even when the active
		// network is of another type.
		boolean result = true;
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			NetworkInfo.State statewifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (NetworkInfo.State.CONNECTED == statewifi) {
				Log.d(TAG, "isWifiConneced() --> info Wifi Conneced");
			} else {
				Log.d(TAG, "isWifiConneced() --> State.CONNECTED != Wifi Conneced");
				result = false;
			}
		} else {
			Log.d(TAG, "isWifiConneced() --> info Wifi disConneced");
			result = false;
		}
		return result;
	}

	/**
	 * 弹出提示框
	 * 
	 * @param context 上下文
	 * @param id 显示信息id
	 */
	public void createSDCardDialog(Context context, int id) {
		// Marks the app as running with the dialog attached. The dialog is only built here;
		// measureSDCard shows it later.
		isAppRun = true;
		mAlertDialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(id);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					// The field is read when the key arrives, after create below has assigned it,
					// so it refers to this dialog. Only the first Back press (repeat count 0)
					// dismisses it, clears isAppRun and calls ViewManager.removeAllClass.
					mAlertDialog.dismiss();
					isAppRun = false;
					ViewManager.getInstance().removeAllClass();
				}
				// Returning false leaves the key event unconsumed, so the dialog's default Back
				// handling still runs.
				return false;
			}
		});
		mAlertDialog = builder.create();
	}

	/**
	 * 更新用户操作界面
	 */
	public void measureSDCard() {
		Log.d(TAG, "isWifiConneced() --> isSdCardMounted : " + isSdCardMounted);
		// Does nothing until createSDCardDialog has built a dialog.
		if (mAlertDialog != null) {
			if (isSdCardMounted) {
				if (mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
					// When storage is mounted again, a showing dialog is dismissed and isAppRun
					// stays true. When storage is unmounted, a hidden dialog is shown once.
					isAppRun = true;
					Log.d(TAG, "isWifiConneced() --> mAlertDialog.dismiss()");
				}
			} else {
				if (!mAlertDialog.isShowing()) {
					mAlertDialog.show();
					Log.d(TAG, "isWifiConneced() --> mAlertDialog.show()");
				}
			}
		}
	}

	/**
	 * 删除目录下的文件
	 * 
	 * @param dir 路径
	 */
	public void deleteDirectory(File dir) {
		if (dir != null && dir.isDirectory()) {
			File[] files = dir.listFiles();
			// Recurses into subdirectories but deletes only files, so dir and its subdirectories
			// remain, emptied.
			for (int i = 0, len = files.length; i < len; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * inputstream转file
	 */
	public void inputstreamtofile(InputStream ins, File file) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			int bytesRead = 0;
			// Copies in 2048-byte chunks. Exceptions are printed and not rethrown; a failed copy
			// leaves no file behind, so the caller does not read a truncated one.
			byte[] buffer = new byte[2048];
			while ((bytesRead = ins.read(buffer, 0, 2048)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			// On success both streams are closed here, including the input stream the caller
			// passed in.
			os.close();
			ins.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (os != null) {
					os.close();
				}
				if (ins != null) {
					ins.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			file.delete();
		}
	}

	/**
	 * 根据Uri获取文件名
	 * 
	 * @param cr
	 *            内容解析者
	 * @param uri
	 *            路径
	 * @return 文件名
	 */
	public String getContentName(ContentResolver cr, Uri uri) {
		Log.d(TAG, "getContentName(ContentResolver, Uri) --> Enter");
		Cursor cursor = null;
		try {
			cursor = cr.query(uri, new String[] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
			// With no rows, moveToFirst returns false and the later getString throws. The catch
			// turns that, a null cursor, or a failed query into the empty-string result.
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
			if (columnIndex >= 0) {
				return cursor.getString(columnIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// finally closes the cursor on every path, including the early return of the name.
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.d(TAG, "getContentName(ContentResolver, Uri) --> End");
		// An empty string means no name was found. The successful path returns earlier and skips
		// the End log.
		return "";
	}

}
