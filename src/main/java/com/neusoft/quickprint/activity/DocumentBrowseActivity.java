/*
 * Browses folders under /mnt, listing subdirectories before PDF files, with each group sorted.
 * listFile builds the list into fileList, and MyListAdapter reads fileList directly, so navigation
 * only reassigns it and calls notifyDataSetChanged. Clicker descends into a tapped directory and
 * pushes the row position onto stack, or opens DocumentPrintActivity with a tapped PDF's path. The
 * Back key moves to the parent and pops that position to restore scrolling, and finishes the
 * activity at /mnt. presentFile holds the current entry and is shared by the click and key
 * handlers.
 */
package com.neusoft.quickprint.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.quickprint.R;
import com.neusoft.quickprint.util.Stack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The class is used to list directories and PDF documents in the device.
 * 
 */
public class DocumentBrowseActivity extends BaseActivity {
    private static final String TAG = "#SDP DocumentBrowseActivity#";

    private TextView title;

    private BaseAdapter mAdapter;

    private ListView mListView = null;

    private List<File> fileList = null;

    private File presentFile;

    private Stack stack;

    private TextView docBrowsePath;

    private SimpleDateFormat formatter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(Bundle) --> Enter.");
        setContentView(R.layout.document_browse_layout);
        title = (TextView) findViewById(R.id.title_view);
        title.setText(R.string.HOME_SCN_DOCUMENT);
        docBrowsePath = (TextView) findViewById(R.id.docBrowsePath);
        mListView = (ListView) findViewById(R.id.document_browse_list_view);

        // set the format of date
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The stack holds the row positions clicked to enter each nested directory. onKeyDown pops
        // one per level climbed.
        stack = new Stack(20);
        list_files();
    }

    /**
     * List files in the root path.
     * 
     */
    private void list_files() {
        // get filePath
        File ffPath = new File("/mnt");
        String rootPath = ffPath.getPath();
        docBrowsePath.setText(rootPath);
        // presentFile starts at the root, so the first Back press finishes the activity.
        presentFile = ffPath;
        Log.d(TAG, "list_files() --> rootPath : " + rootPath);

        // get file
        fileList = listFile(ffPath);
        // The adapter is created once here. Later navigation only swaps fileList.
        mAdapter = new MyListAdapter();
        mListView.setAdapter(mAdapter);

        // add listener
        mListView.setOnItemClickListener(new Clicker());
    }

    /**
     * Listen the key of Back and judge whether append actions according to the
     * files.
     * 
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown(int, KeyEvent) --> Enter.");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (presentFile.isDirectory()) {
                // if present file is the first path
                if (!presentFile.equals(new File("/mnt"))) {
                    presentFile = presentFile.getParentFile();
                    docBrowsePath.setText(presentFile.getPath());
                    fileList = listFile(presentFile);
                    mAdapter.notifyDataSetChanged();
                    // The popped position scrolls the parent list back to the folder the user had
                    // entered.
                    mListView.setSelection(stack.pop());
                } else {
                    finish();
                }
            }
            // This applies only when presentFile is a PDF, which Clicker sets before launching
            // printing. Pressing Back after returning from printing shows that PDF's folder
            // without popping the stack, since no position was pushed for a file.
            if (presentFile.isFile() && presentFile.getParentFile().isDirectory()) {
                presentFile = presentFile.getParentFile();
                docBrowsePath.setText(presentFile.getPath());
                fileList = listFile(presentFile);
                mAdapter.notifyDataSetChanged();
            }
        }
        return false;
    }

    /**
     * Get file list array.
     * 
     * @param f
     *            path to list
     * @return sorted directories followed by sorted PDF files
     */
    public List<File> listFile(File f) {
        String currentPath = f.getPath();
        Log.d(TAG, "listFile(File path) --> currentPath : " + currentPath);

        List<File> fileDir = new ArrayList<File>();
        List<File> file = new ArrayList<File>();
        // if path does not exist , then create
        if (!f.exists()) {
            // A missing path is created, so listing it yields an empty list instead of failing.
            f.mkdirs();
        }
        // List files within the root.
        if (f.listFiles() != null) {
            // if file is directory
            for (File tempF : f.listFiles()) {
                if (tempF.isDirectory()) {
                    fileDir.add(tempF);
                }
            }
            // if file is PDF type
            for (File tempF : f.listFiles()) {
                if (!tempF.isDirectory()) {
                    // The suffix check is case-insensitive, so "Report.PDF" is listed, while other
                    // non-directory files are skipped.
                    if (tempF.getName().toLowerCase().endsWith(".pdf")) {
                        file.add(tempF);
                    }
                }
            }
        }

        // Both groups are ordered by File.compareTo, which compares path names.
        Collections.sort(fileDir);
        Collections.sort(file);
        // Files are appended after directories, so every folder row precedes every PDF row.
        fileDir.addAll(file);
        return fileDir;

    }

    class MyListAdapter extends BaseAdapter {

        public int getCount() {
            // A null list counts as zero rows.
            if (fileList != null) {
                return fileList.size();
            } else {
                return 0;
            }
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // if the row view does not exist , then create it
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.document_list_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.document_item_title);
                holder.detail = (TextView) convertView.findViewById(R.id.document_item_detail);
                holder.icon = (ImageView) convertView.findViewById(R.id.doc_list_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // set a background for row
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.btn_list_item_first_shape);
            } else if (position == fileList.size() - 1) {
                convertView.setBackgroundResource(R.drawable.btn_list_item_last_shape);
            } else if (position != -1) {
                convertView.setBackgroundResource(R.drawable.btn_list_item_shape);
            }
            // UI about the row content
            File file = fileList.get(position);
            // Directory rows show only the modified time, while PDF rows also show the size.
            if (file.isDirectory()) {
                holder.icon.setImageResource(R.drawable.dir_icon);
                holder.title.setText(file.getName());
                String lastModifyTime = formatter.format(new Date(file.lastModified()));
                holder.detail.setText(lastModifyTime);
            } else {
                holder.icon.setImageResource(R.drawable.icon_pdf);
                holder.title.setText(file.getName());
                String lastModifyTime = formatter.format(new Date(file.lastModified()));
                // The size is whole kilobytes with truncation: 1500 bytes shows "1KB" and 900
                // bytes shows "0KB".
                holder.detail.setText(lastModifyTime + "      " + file.length() / 1024 + "KB");
            }

            return convertView;
        }
    }

    // the implements of ListView item clicking
    private class Clicker implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            File file = fileList.get(position);
            // presentFile is set for PDFs too, so onKeyDown can later return to the PDF's folder.
            presentFile = file;
            if (file.isDirectory()) {
                fileList = listFile(file);
                docBrowsePath.setText(file.getPath());
                // The clicked position is saved before the view refreshes, so Back can restore it.
                stack.push(position);
                mAdapter.notifyDataSetChanged();
                // A newly entered folder starts scrolled to the top.
                mListView.setSelection(0);
            } else {
                // launch the print activity
                Intent i = new Intent();
                Bundle bundle = new Bundle();
                i.setClass(DocumentBrowseActivity.this, DocumentPrintActivity.class);
                bundle.putString("documentPath", file.getPath());
                i.putExtras(bundle);
                startActivity(i);
            }
        }
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView detail;
    }
}
