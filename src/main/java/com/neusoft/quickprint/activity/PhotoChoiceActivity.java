/*
 * Shows a grid of thumbnails for the image paths passed in the "selectImagePath" extra, lets the
 * user tick photos, and sends the ticked paths to PhotoPreviewActivity. onCreate builds the views
 * and shows a progress dialog, then LoadImageTask makes each thumbnail off the UI thread and
 * appends it to mList on the UI thread, and the dialog closes when the task ends or when no paths
 * arrived. Paths are loaded and appended in order, so mList and pathList share indices, and
 * onClick relies on that. onDestroy cancels the task and hands the thumbnails and lists to
 * ThumbnailUtil.
 */
package com.neusoft.quickprint.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.quickprint.R;
import com.neusoft.quickprint.util.ThumbnailUtil;
import com.neusoft.quickprint.util.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class PhotoChoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "#SDP PhotoChoiceActivity#";
	private TextView title;
	private GridView photoGrid;
	private Button selectBtn;
	private List<ThumbnailUtil.SelectPhotoInfo> mList;
	private ArrayList<String> selectList;
	private BaseAdapter mAdapter;
	private LoadImageTask mTask;
	private ProgressDialog mDialog;
	private ThumbnailUtil.SelectPhotoInfo pInfo;
	private ThumbnailUtil thumbnail;
	private ArrayList<String> pathList;
	private float systemDensity;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate(Bundle) --> Enter.");
		setContentView(R.layout.photo_choice_layout);
		initView();
	}


	private void initView() {
		title = (TextView) findViewById(R.id.title_view);
		title.setText(R.string.HOME_SCN_PHOTO);
		// The dialog must exist before the branch below, which dismisses it when the intent
		// carries no paths.
		createSearchDialog();
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        systemDensity = displaymetrics.density;
		mList = new ArrayList<ThumbnailUtil.SelectPhotoInfo>();
		thumbnail = ThumbnailUtil.getInstance();
		mTask = new LoadImageTask();
		pathList = getIntent().getStringArrayListExtra("selectImagePath");
		mAdapter = new MyGridAdapter();
		photoGrid = (GridView) findViewById(R.id.photo_choice_grid_view);
		// 105 dp converted to pixels and rounded: at density 2.0, 105 * 2 + 0.5 = 210.5 gives 210
		// px. getView uses the same value as each image's height.
		photoGrid.setColumnWidth((int) (105 * systemDensity + 0.5f));
		photoGrid.setOnItemClickListener(this);
		photoGrid.setAdapter(mAdapter);
		selectBtn = (Button) findViewById(R.id.photo_choice_bottom_select_button);
		selectBtn.setOnClickListener(this);
		// The grid is filled only when the intent carries "selectImagePath"; without it mList
		// stays empty and the loading dialog is closed at once.
		if (pathList != null) {
			mTask.execute();
		} else {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	private void createSearchDialog() {
    	Log.d(TAG, "createSearchDialog() --> Enter.");
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getText(R.string.PRV_SCN_DIALOG_PROMPT));
		mDialog.setCancelable(false);
		mDialog.show();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		pInfo = mList.get(position);
		// choice is passed straight to setVisibility in getView: View.VISIBLE shows the check mark
		// and counts the photo as selected. A click toggles between the two.
		pInfo.choice = pInfo.choice == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, PhotoPreviewActivity.class);
		// Tells PhotoPreviewActivity which screen launched it.
		intent.putExtra("fromActivity", "PhotoChoiceActivity");
		selectList = new ArrayList<String>();
		// Takes each ticked index of mList from pathList: ticks at positions 0 and 2 of three
		// photos give [path0, path2]. Only photos already appended to mList can be ticked.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).choice == View.VISIBLE) {
				selectList.add(pathList.get(i));
			}
		}
		intent.putStringArrayListExtra("selectImageId", selectList);
		startActivity(intent);
		// PhotoSelectActivity is removed through ViewManager, and this activity finishes as well.
		ViewManager.getInstance().removeClass(PhotoSelectActivity.class);
		finish();
	}
	
	/**
	 * Builds one thumbnail per path in pathList order on a background thread, then refreshes the
	 * grid and closes the dialog.
	 */
	class LoadImageTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "doInBackground(Void...) --> Enter.");
            try {
				// A 200 ms pause before loading. An interrupt here is only logged, and loading
				// goes on.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			for (String path : pathList) {
				// A local, and the list grows on the UI thread, where the grid reads both.
				final ThumbnailUtil.SelectPhotoInfo info = thumbnail.getSelectPhotoInfo(path, PhotoChoiceActivity.this);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mList.add(info);
					}
				});
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "onPostExecute(Void) --> Enter.");
            // The add runnables were posted to the UI thread earlier, so by now mList holds every
            // thumbnail, and one refresh draws them all.
            mAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
			// mDialog is set to null once dismissed, so it is never dismissed twice.
			if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
		}
	}
	
	/**
	 * Reads mList directly by position. getItem returns null and getItemId returns 0, so callers
	 * go through mList.
	 */
	class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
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
			// Reuses the pInfo field that onItemClick also writes. Each call overwrites it.
			pInfo = mList.get(position);
			if (convertView == null) {
				// A new view is inflated only when none is recycled. The bitmap, height and check
				// mark below are set on every call, so a recycled cell shows the new position's
				// data.
				convertView = getLayoutInflater().inflate(R.layout.photo_grid_view_item, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.photo_grid_view_photo);
			image.setImageBitmap(pInfo.photo);
			image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,  
                    (int) (105*systemDensity+0.5f)));
			ImageView choiceImage = (ImageView) convertView.findViewById(R.id.photo_grid_view_item_choice);
			// The check mark's visibility is the stored choice value itself.
			choiceImage.setVisibility(pInfo.choice);
			return convertView;
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy() --> Enter.");
		if (mTask != null) {
			mTask.cancel(true);
		}
		// A cancelled task never reaches onPostExecute, so its dialog is closed here.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// Thumbnails go to ThumbnailUtil first, then the three lists.
		thumbnail.destroyImage(mList);
		thumbnail.destroyList(mList, pathList, selectList);
		super.onDestroy();
	}
}
