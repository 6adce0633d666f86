/*
 * Lists the registered printers from one of two tables, lets the user choose one, and searches the
 * network for more. onCreate picks the table once from the launching intent. showList and
 * showSearch each replace the whole content view, so views found in one layout are stale in the
 * other, and isSearchShow records which one is shown. A search shows a blocking dialog and hands
 * mHandler to the shared DeviceManager; the handler closes the dialog, stores new printers through
 * saveFound and rebuilds the list.
 */
package com.neusoft.quickprint.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.quickprint.R;
import com.neusoft.quickprint.discovery.DeviceManager;
import com.neusoft.quickprint.print.DeviceInfo;
import com.neusoft.quickprint.setting.HomeSetting;
import com.neusoft.quickprint.setting.PrintPreviewSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered printers. Opened from Home it works on the "device" table and the home settings;
 * from a print screen on "preview_device" and the preview settings. A row tap chooses that printer;
 * the search screen finds printers by IP or Bonjour through DeviceManager and saves the new ones.
 */
public class PrinterActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "#SDP PrinterActivity#";

	/**
	 * True only when the fromActivity extra is exactly HomeActivity; any other value, or no extra,
	 * selects the preview table and preview settings.
	 */
	private boolean fromHome;
	private String tabName;
	/**
	 * Rows of the current table, read again on every showList so the selection icons match what
	 * choose wrote.
	 */
	private List<DeviceInfo> deviceList;
	private BaseAdapter mAdapter;
	/**
	 * Set only by showSearch; it points into the search layout and is read only by the IP search
	 * button.
	 */
	private EditText ipEdit;
	private ProgressDialog searchDialog;
	private boolean isSearchShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromHome = "HomeActivity".equals(getIntent().getStringExtra("fromActivity"));
		tabName = fromHome ? "device" : "preview_device";
		Log.d(TAG, "onCreate(Bundle) --> table : " + tabName);
		showList();
	}

	private void showList() {
		isSearchShow = false;
		setContentView(R.layout.printer_list_layout);
		((TextView) findViewById(R.id.title_view)).setText(R.string.HOME_SCN_PRINTERS);
		ListView listView = (ListView) findViewById(R.id.printer_list_list_view);
		listView.setEmptyView(findViewById(R.id.empty));
		deviceList = DeviceInfo.loadDeviceInfos(tabName);
		mAdapter = new PrinterListAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.printer_list_bottom_search_btn).setOnClickListener(this);
	}

	private void showSearch() {
		isSearchShow = true;
		setContentView(R.layout.printer_search_layout);
		((TextView) findViewById(R.id.title_view)).setText(R.string.HOME_SCN_PRINTERS);
		ipEdit = (EditText) findViewById(R.id.printer_search_ip_address_edit);
		findViewById(R.id.printer_search_search_btn).setOnClickListener(this);
		findViewById(R.id.printer_search_bonjour_search_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.printer_list_bottom_search_btn:
			showSearch();
			break;
		case R.id.printer_search_search_btn:
			// The typed address is trimmed, and an empty string is passed on as it is.
			search(DeviceManager.DIRECT_DISCOVERY, ipEdit.getText().toString().trim());
			break;
		case R.id.printer_search_bonjour_search_btn:
			search(DeviceManager.BONJOUR_DISCOVERY, null);
			break;
		default:
			break;
		}
	}

	private void search(int type, String ip) {
		Log.d(TAG, "search(int, String) --> type : " + type + ", ip : " + ip);
		// The dialog cannot be cancelled, so it stays until mHandler receives a message from
		// DeviceManager.
		searchDialog = new ProgressDialog(this);
		searchDialog.setMessage(getText(R.string.PROMPT_SEARCHING));
		searchDialog.setCancelable(false);
		searchDialog.show();
		// The handler is set before start so that the results of this search reach this screen.
		DeviceManager.getInstance().setHandler(mHandler);
		DeviceManager.getInstance().start(type, ip);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		choose(deviceList.get(position));
		// Rebuilds the list and reads the table again, so the tapped row now shows the chosen
		// icon.
		showList();
	}

	/**
	 * Makes the printer the only chosen one of the table and names it in the matching settings.
	 */
	private void choose(DeviceInfo info) {
		DeviceInfo.updateDeviceInfo(info, 1, tabName);
		if (fromHome) {
			new HomeSetting().setPrinter(info.name);
		} else {
			new PrintPreviewSetting().setPrinter(info.name);
		}
	}

	/**
	 * Saves each found printer whose ip the table lacks; the first one is chosen when none was.
	 */
	private void saveFound(ArrayList<DeviceInfo> infos) {
		// Checked once before the loop, so at most one new printer is chosen per call. Example:
		// with an empty table, found A, B and A again gives A saved and chosen, B saved unchosen,
		// and the second A skipped.
		boolean hasChosen = DeviceInfo.loadDefaultDeviceIp(tabName) != null;
		List<String> ips = new ArrayList<String>();
		for (DeviceInfo saved : DeviceInfo.loadDeviceInfos(tabName)) {
			ips.add(saved.ip);
		}
		for (DeviceInfo info : infos) {
			if (!ips.contains(info.ip)) {
				DeviceInfo.saveDeviceInfo(info, 0, tabName);
				// Adding the ip here also skips a duplicate inside the same result.
				ips.add(info.ip);
				if (!hasChosen) {
					choose(info);
					hasChosen = true;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back from the search layout returns to the list instead of closing the screen.
		if (isSearchShow) {
			showList();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * DeviceManager posts 3 (by IP) or 1 (Bonjour) with the found printers, and 6 when none was
	 * found.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "mHandler::handleMessage(Message) --> what : " + msg.what);
			// Every message closes the dialog, whatever its code; the null check covers a message
			// that arrives when no dialog is open.
			if (searchDialog != null) {
				searchDialog.dismiss();
				searchDialog = null;
			}
			switch (msg.what) {
			case 1:
			case 3:
				saveFound((ArrayList<DeviceInfo>) msg.obj);
				// showList also leaves the search layout.
				showList();
				break;
			case 6:
				new AlertDialog.Builder(PrinterActivity.this).setMessage(R.string.PROMPT_ERROR_SEARCH)
						.setPositiveButton(R.string.BTN_OK, null).show();
				break;
			default:
				break;
			}
		}
	};

	class PrinterListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row view passed back by the list is reused; only a missing one is inflated.
				convertView = getLayoutInflater().inflate(R.layout.printer_list_list_item, null);
			}
			DeviceInfo info = deviceList.get(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.printer_list_choice_icon);
			// selectState 1 marks the chosen printer, as written by choose.
			icon.setImageResource(info.selectState == 1 ? R.drawable.printer_choiced_icon : R.drawable.printer_unchoiced_icon);
			TextView title = (TextView) convertView.findViewById(R.id.printer_list_title);
			title.setText(info.name + " (" + info.ip + ")");
			return convertView;
		}
	}
}
