/*
 * Manages a SQLite database with two tables of identical columns, device and preview_device. Each
 * row describes a printer, matched by its ip text, and selectstate = 1 marks the default. insert,
 * update and delete write one DeviceInfo into whichever table name the caller passes, and the
 * select methods read rows back. insertPreviewTable copies every device row into preview_device.
 * The file name and version come from the caller of the constructor.
 */
package com.neusoft.quickprint.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.neusoft.quickprint.print.DeviceInfo;

/**
 * 数据库操作类
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "#SDP DatabaseHelper#";
	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate(SQLiteDatabase) --> create table device and create table preview_device");
		// No primary key or unique constraint is declared, so the same ip can appear in several
		// rows, and ip-based deletes and updates affect all of them.
		db.execSQL("CREATE TABLE device (ip TEXT,name TEXT,local TEXT,pdl INTEGER,pdf INTEGER,selectstate INTEGER,gj INTEGER);");
		db.execSQL("CREATE TABLE preview_device (ip TEXT,name TEXT,local TEXT,pdl INTEGER,pdf INTEGER,selectstate INTEGER,gj INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade(SQLiteDatabase, int, int) --> oldVersion " + oldVersion + ", newVersion " + newVersion);
		// Any version change drops both tables and recreates them empty, so stored printers and
		// the default choice are lost.
		db.execSQL("DROP TABLE device");
		db.execSQL("DROP TABLE preview_device");
		onCreate(db);
	}

	/**
	 * 向表里新增数据
	 * 
	 * @param di 打印机对象
	 * @param state 是否默认
	 * @param tableName 表名
	 */
	public void insert(DeviceInfo di, int state, String tableName) {
		Log.d(TAG, "insert(DeviceInfo, int, String) --> insert into " + tableName);
		// Rows are appended without checking for an existing ip, so inserting the same printer
		// twice yields two rows.
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("ip", di.ip);
		cv.put("name", di.name);
		cv.put("local", di.location);
		cv.put("pdl", di.pdl);
		cv.put("pdf", di.pdf);
		cv.put("selectstate", state);
		cv.put("gj", di.gj);
		db.insert(tableName, null, cv);
	}

	/**
	 * 删除指定表中特定行
	 * 
	 * @param di 打印机对象
	 * @param tableName 表名
	 * @return 删除的行数
	 */
	public int delete(DeviceInfo di, String tableName) {
		Log.d(TAG, "delete(DeviceInfo, String) --> delete " + tableName + " where ip = " + di.ip);
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "ip = ?";
		String[] whereArgs = {di.ip};
		// Returns the number of rows removed, which is 0 when no row has that ip.
		return db.delete(tableName, whereClause, whereArgs);
	}

	/**
	 * 更新特定表中某一条数据
	 * 
	 * @param di 打印机对象
	 * @param tableName 表名
	 */
	public void update(DeviceInfo di, String tableName) {
		// Leaves selectstate unchanged. The overload that takes state also rewrites the default
		// flag.
		Log.d(TAG, "update(DeviceInfo, String) --> update " + tableName + " where ip = " + di.ip);
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "ip = ?";
		String[] whereArgs = {di.ip};
		ContentValues cv = new ContentValues();
		cv.put("name", di.name);
		cv.put("local", di.location);
		cv.put("pdl", di.pdl);
		cv.put("pdf", di.pdf);
		cv.put("gj", di.gj);
		db.update(tableName, cv, whereClause, whereArgs);
	}

	/**
	 * 更新特定表中某一条数据
	 * 
	 * @param di 打印机对象
	 * @param state 是否默认
	 * @param tableName 表名
	 */
	public void update(DeviceInfo di, int state, String tableName) {
		Log.d(TAG, "update(DeviceInfo, int, String) --> update " + tableName + " where ip = " + di.ip);
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "ip = ?";
		String[] whereArgs = {di.ip};
		ContentValues cv = new ContentValues();
		cv.put("name", di.name);
		cv.put("local", di.location);
		cv.put("pdl", di.pdl);
		cv.put("pdf", di.pdf);
		cv.put("selectstate", state);
		cv.put("gj", di.gj);
		db.update(tableName, cv, whereClause, whereArgs);
	}

	/**
	 * 查询device表中数据，若表中没有数据，返回一个空cursor
	 * 
	 * @return 设备信息
	 */
	public Cursor select() {
		return select("device");
	}

	/**
	 * 指定表中查询数据，若表中没有数据，返回一个空cursor
	 * 
	 * @param tableName 表名
	 */
	public Cursor select(String tableName) {
		return select(null, tableName);
	}

	/**
	 * 指定表中根据发现条件查询
	 * 
	 * @param di 打印机对象
	 * @param tableName 表名
	 */
	public Cursor select(DeviceInfo di, String tableName) {
		SQLiteDatabase db = getReadableDatabase();
		if (di != null) {
			Log.d(TAG, "select(DeviceInfo, String) --> select ip from " + tableName + " where ip = " + di.ip);
			String selection = "ip = ?";
			String[] selectionArgs = new String[] {di.ip};
			// With a DeviceInfo, only the ip and selectstate columns of rows matching its ip are
			// fetched. This is enough to tell whether the printer is stored and whether it is the
			// default. The caller must close the returned cursor; the database is left open.
			return db.query(tableName, new String[] {"ip", "selectstate"}, selection, selectionArgs, null, null, null);
		}
		Log.d(TAG, "select(DeviceInfo, String) --> select * from " + tableName);
		// Without a DeviceInfo, every column of every row is returned; an empty table gives an
		// empty cursor.
		return db.query(tableName, new String[] {"ip", "name", "local", "pdl", "pdf", "selectstate", "gj"}, null, null, null, null, null);
	}

	/**
	 * 查询默认打印机IP地址
	 * 
	 * @param tableName 表名
	 * @return 打印机IP地址
	 */
	public String selectDefaultDeviceIp(String tableName) {
		Log.d(TAG, "selectDefaultDeviceIp(String) --> select ip from " + tableName + " where selectstate = 1");
		String ip = null;
		SQLiteDatabase db = getReadableDatabase();
		String selection = "selectstate = ?";
		String[] selectionArgs = new String[] {"1"};
		Cursor cursor = db.query(tableName, new String[] {"ip"}, selection, selectionArgs, null, null, null);
		// If several rows have selectstate 1, the last one read wins. The result is null when none
		// does.
		while (cursor.moveToNext()) {
			ip = cursor.getString(cursor.getColumnIndex("ip"));
		}
		cursor.close();
		// Unlike select, this method closes the database after reading.
		db.close();
		return ip;
	}

	/**
	 * 查询默认打印机
	 * 
	 * @param tableName 表名
	 */
	public DeviceInfo selectDefaultDevice(String tableName) {
		Log.d(TAG, "selectDefaultDevice(String) --> select ip, location, name, pdl, pdf from preview_device where selectstate = 1");
		DeviceInfo di = null;
		SQLiteDatabase db = getReadableDatabase();
		String selection = "selectstate = ?";
		String[] selectionArgs = new String[] {"1"};
		Cursor cursor = db.query(tableName, new String[] {"ip", "name", "local", "pdl", "pdf", "selectstate", "gj"}, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			// A new DeviceInfo is built for each matching row and only the last is kept, so the
			// result is null when no row is the default. The local column fills the location
			// field.
			di = new DeviceInfo();
			di.ip = cursor.getString(cursor.getColumnIndex("ip"));
			di.location = cursor.getString(cursor.getColumnIndex("local"));
			di.name = cursor.getString(cursor.getColumnIndex("name"));
			di.pdl = cursor.getInt(cursor.getColumnIndex("pdl"));
			di.pdf = cursor.getInt(cursor.getColumnIndex("pdf"));
			di.selectState = cursor.getInt(cursor.getColumnIndex("selectstate"));
			di.gj = cursor.getInt(cursor.getColumnIndex("gj"));
		}
		cursor.close();
		db.close();
		return di;
	}

	/**
	 * 打印机设备表复制数据到打印预览设备表里
	 */
	public void insertPreviewTable() {
		Log.d(TAG, "insertPreviewTable() --> insert into preview_device select * from device");
		SQLiteDatabase db = getWritableDatabase();
		// Appends without clearing preview_device first, so a second call duplicates every row.
		// Columns are copied by position, which matches because both tables were created with the
		// same column order.
		db.execSQL("insert into preview_device select ip, name, local, pdl, pdf, selectstate, gj from device");

	}
}
