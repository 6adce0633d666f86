/*
 * Stores printer device records in the database "device_info_db" through DatabaseHelper, with the
 * default table "device" and a second table "preview_device". Each static method builds its own
 * helper from the application context and DeviceInfo.version, runs one operation and closes it, so
 * no connection is shared between calls. Rows carry a selectstate column where 1 marks the chosen
 * device: updating with a flag first resets every selected row, and deleting the selected row
 * passes the selection to a neighbouring row. Instances are serializable holders filled from the
 * columns ip, local, name, pdl, pdf, selectstate and gj.
 */
package com.neusoft.quickprint.print;

import android.content.Context;
import android.database.Cursor;

import com.neusoft.quickprint.MyApplication;
import com.neusoft.quickprint.util.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 设备信息类。
 *
 */
public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Values stored in pdl; getPdl returns PDF in place of pdl for PDF input on a device whose pdf
     * field is 1.
     */
    public static final int RPCS = 0;
    public static final int RPCSR = 1;
    public static final int PDF = 2;
    public static final int PCL6 = 3;
    /**
     * 设备IP地址
     */
    public String ip = null;
    /**
     * 设备地址
     */
    public String location = null;
    /**
     * 设备名称
     */
    public String name = null;
    /**
     * 设备支持PDL语言
     */
    public int pdl = -1;

    /**
     * Only the value 1 has an effect here: getPdl(true) then returns PDF, and any other value
     * leaves pdl as the result.
     */
    public int pdf = 0;

    /**
     * Mirrors the selectstate column, where 1 marks the selected device; only loadDeviceInfos
     * fills it, and the other row readers in this class leave it at 0.
     */
    public int selectState = 0;

    public int gj = 0;

    /**
     * Schema version passed to every DatabaseHelper built here; it is static but not final, so the
     * value in effect when a helper is built is the one used.
     */
    public static int version = 2;

    /**
     * 保存设备信息
     *
     * @param deviceInfo
     * @param oldSelectstate
     */
    public static void saveDeviceInfo(DeviceInfo deviceInfo, int oldSelectstate) {
        // Writes to the "device" table.
        saveDeviceInfo(deviceInfo, oldSelectstate, "device");
    }

    /**
     * 保存设备信息
     *
     * @param deviceInfo
     * @param oldSelectstate
     */
    public static void saveDeviceInfo(DeviceInfo deviceInfo, int oldSelectstate, String tabName) {
        // oldSelectstate goes unchanged to DatabaseHelper.insert, which decides how it is stored.
        Context context = MyApplication.getInstance();
        DatabaseHelper mHelper = new DatabaseHelper(context, "device_info_db",null,DeviceInfo.version);
        mHelper.insert(deviceInfo, oldSelectstate, tabName);
        mHelper.close();
    }

    public static int deleteDeviceInfo(DeviceInfo deviceInfo) {
        // Deletes from the "device" table.
        return deleteDeviceInfo(deviceInfo, "device");
    }

    public static int deleteDeviceInfo(DeviceInfo deviceInfo, String tabName) {
        Context context = MyApplication.getInstance();
        DatabaseHelper mHelper = new DatabaseHelper(context, "device_info_db",null,DeviceInfo.version);
        // Every row is scanned before the delete so that, if the matching row is the selected one,
        // the selection can be handed to the previous row, or to the next row when the match is
        // first.
        Cursor cursor = mHelper.select(tabName);
        while (cursor.moveToNext()) {
            String ip = cursor.getString(cursor.getColumnIndex("ip"));

            // equals is called on deviceInfo.ip, so it must not be null; a match that is not
            // selected does not break the loop, and the scan runs on to the end.
            if (deviceInfo.ip.equals(ip)) {
                int selectstate = cursor.getInt(cursor.getColumnIndex("selectstate"));
                if (selectstate == 1) {
                    // 被删除的是选中设备时，将相邻设备设为选中
                    int position = cursor.getPosition() - 1;
                    if (position != -1) {
                        if (cursor.moveToPosition(position)) {
                            DeviceInfo buff = new DeviceInfo();
                            buff.ip = cursor.getString(cursor.getColumnIndex("ip"));
                            buff.location = cursor.getString(cursor.getColumnIndex("local"));
                            buff.name = cursor.getString(cursor.getColumnIndex("name"));
                            buff.pdl = cursor.getInt(cursor.getColumnIndex("pdl"));
                            buff.pdf = cursor.getInt(cursor.getColumnIndex("pdf"));
                            buff.gj = cursor.getInt(cursor.getColumnIndex("gj"));
                            // updateDeviceInfo builds a second helper, resets every selected row
                            // in the table and then writes flag 1 for this row, while the outer
                            // cursor is still open.
                            updateDeviceInfo(buff, 1, tabName);
                            break;
                        }
                    } else {
                        // When the matched row is the only one, moveToNext fails, the loop ends,
                        // and no row takes over the selection.
                        if (cursor.moveToNext()) {
                            DeviceInfo buff = new DeviceInfo();
                            buff.ip = cursor.getString(cursor.getColumnIndex("ip"));
                            buff.location = cursor.getString(cursor.getColumnIndex("local"));
                            buff.name = cursor.getString(cursor.getColumnIndex("name"));
                            buff.pdl = cursor.getInt(cursor.getColumnIndex("pdl"));
                            buff.pdf = cursor.getInt(cursor.getColumnIndex("pdf"));
                            buff.gj = cursor.getInt(cursor.getColumnIndex("gj"));
                            updateDeviceInfo(buff, 1, tabName);
                            break;
                        }
                    }
                }
            }
        }
        cursor.close();

        // The delete runs only after the cursor is closed; its result comes straight from
        // DatabaseHelper.delete.
        int rtn = mHelper.delete(deviceInfo, tabName);
        mHelper.close();

        return rtn;
    }

    /**
     * Writes selectstate 0 through update for every row that currently holds 1, building each
     * DeviceInfo from the same columns that loadDeviceInfos reads.
     */
    private static void deleteSelectState(DatabaseHelper mHelper,String tabName) {
        Cursor cursor = mHelper.select(tabName);
        while (cursor.moveToNext()) {
            int selectstate = cursor.getInt(cursor.getColumnIndex("selectstate"));
            if (selectstate == 1) {
                DeviceInfo buff = new DeviceInfo();
                buff.ip = cursor.getString(cursor.getColumnIndex("ip"));
                buff.location = cursor.getString(cursor.getColumnIndex("local"));
                buff.name = cursor.getString(cursor.getColumnIndex("name"));
                buff.pdl = cursor.getInt(cursor.getColumnIndex("pdl"));
                buff.pdf = cursor.getInt(cursor.getColumnIndex("pdf"));
                buff.gj = cursor.getInt(cursor.getColumnIndex("gj"));
                mHelper.update(buff,0, tabName);
            }
        }
        cursor.close();
        mHelper.close();
    }

    public static void updateDeviceInfo(DeviceInfo deviceInfo) {
        // Updates the "device" table.
        updateDeviceInfo(deviceInfo, "device");
    }

    public static void updateDeviceInfo(DeviceInfo deviceInfo, String tabName) {
        Context context = MyApplication.getInstance();
        DatabaseHelper mHelper = new DatabaseHelper(context, "device_info_db",null,DeviceInfo.version);
        // No select flag is passed, so no other row's selection is reset here.
        mHelper.update(deviceInfo, tabName);
        mHelper.close();
    }

    /**
     * 清除已选中状态后，将设备的选中状态更新为updateFlag
     *
     * @param deviceInfo
     * @param updateFlag 表示更新数据对应的状态（0或1）
     */
    public static void updateDeviceInfo(DeviceInfo deviceInfo, int updateFlag) {
        // Updates the "device" table.
        updateDeviceInfo(deviceInfo, updateFlag, "device");
    }

    /**
     * 清除已选中状态后，将设备的选中状态更新为updateFlag
     *
     * @param deviceInfo
     * @param updateFlag 表示更新数据对应的状态（0或1）
     */
    public static void updateDeviceInfo(DeviceInfo deviceInfo, int updateFlag, String tabName) {
        Context context = MyApplication.getInstance();
        DatabaseHelper mHelper = new DatabaseHelper(context, "device_info_db",null,DeviceInfo.version);
        // Every row at selectstate 1 is reset to 0 before this device gets updateFlag, so passing
        // 1 moves the selection instead of adding a second selected row.
        deleteSelectState(mHelper, tabName);
        mHelper.update(deviceInfo, updateFlag, tabName);
        mHelper.close();
    }

    public static ArrayList<DeviceInfo> loadDeviceInfos() {
        // Reads the "device" table.
        return loadDeviceInfos("device");
    }

    public static ArrayList<DeviceInfo> loadDeviceInfos(String tabName) {
        // One DeviceInfo is built per row, in cursor order; an empty table gives an empty list,
        // never null.
        ArrayList<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
        Context context = MyApplication.getInstance();
        DatabaseHelper mHelper = new DatabaseHelper(context, "device_info_db",null,DeviceInfo.version);
        Cursor cursor = mHelper.select(tabName);
        while (cursor.moveToNext()) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.ip = cursor.getString(cursor.getColumnIndex("ip"));
            deviceInfo.location = cursor.getString(cursor.getColumnIndex("local"));
            deviceInfo.name = cursor.getString(cursor.getColumnIndex("name"));
            deviceInfo.pdl = cursor.getInt(cursor.getColumnIndex("pdl"));
            deviceInfo.pdf = cursor.getInt(cursor.getColumnIndex("pdf"));
            deviceInfo.selectState = cursor.getInt(cursor.getColumnIndex("selectstate"));
            deviceInfo.gj = cursor.getInt(cursor.getColumnIndex("gj"));

            deviceInfos.add(deviceInfo);
        }
        cursor.close();
        mHelper.close();

        return deviceInfos;
    }

    /**
     * 查询表中selectstate对应设备
     */
    public static String loadDefaultDeviceIp(String tabName) {
        Context context = MyApplication.getInstance();
        DatabaseHelper mHelper = new DatabaseHelper(context, "device_info_db",null,DeviceInfo.version);
        // The result is whatever DatabaseHelper.selectDefaultDeviceIp returns for the given table.
        String ip = mHelper.selectDefaultDeviceIp(tabName);
        mHelper.close();
        return ip;
    }

    /**
     * 查询表中selectstate对应设备
     */
    public static DeviceInfo loadDefaultDevice(String tabName) {
        Context context = MyApplication.getInstance();
        DatabaseHelper mHelper = new DatabaseHelper(context, "device_info_db",null, DeviceInfo.version);
        // The result is whatever DatabaseHelper.selectDefaultDevice returns for the given table.
        DeviceInfo deviceInfo = mHelper.selectDefaultDevice(tabName);
        mHelper.close();
        return deviceInfo;
    }


    /**
     * Example: with pdl = PCL6 (3) and pdf = 1, getPdl(true) gives PDF (2) and getPdl(false) gives
     * 3; with pdf = 0 both calls give pdl, which is -1 on a new instance.
     */
    public int getPdl(boolean isPdf) {
        int pdfType = pdl;
        if (isPdf) {
            if (pdf == 1) {
                pdfType = DeviceInfo.PDF;
            }
        }
        return pdfType;
    }


    /**
     * 创建数据表
     */
    public static void createDeviceTable() {
        Context context = MyApplication.getInstance();
        // Only builds and closes a helper without running a query; any table setup happens inside
        // DatabaseHelper.
        DatabaseHelper mHelper = new DatabaseHelper(context, "device_info_db",null, DeviceInfo.version);

        mHelper.close();
    }

    public static void initPreviewDeviceTab() {
        // Empties preview_device one row at a time through deleteDeviceInfo, so each delete builds
        // its own helper and runs the selection hand-off again.
        ArrayList<DeviceInfo> deviceInfos = loadDeviceInfos("preview_device");
        for (DeviceInfo info : deviceInfos) {
            deleteDeviceInfo(info, "preview_device");
        }
    }

    public static boolean hasDeviceInfoForIp(DeviceInfo deviceInfo) {
        Context context = MyApplication.getInstance();
        DatabaseHelper mHelper = new DatabaseHelper(context, "device_info_db",null, DeviceInfo.version);
        // Always looks in the "device" table, whatever table the record came from; the result is
        // true when the cursor has at least one row.
        Cursor cursor = mHelper.select(deviceInfo, "device");
        boolean rtn = false;
        if (cursor != null && cursor.getCount() > 0) {
            rtn = true;
        }
        cursor.close();
        mHelper.close();

        return rtn;
    }

    public static boolean hasDataForPreviewDeviceTab() {
        boolean rtn = false;
        Context context = MyApplication.getInstance();
        DatabaseHelper mHelper = new DatabaseHelper(context, "device_info_db",null, DeviceInfo.version);
        Cursor cursor = mHelper.select("preview_device");
        // The loop breaks on the first row, so this only tests whether preview_device has any row.
        while (cursor.moveToNext()) {
            rtn = true;
            break;
        }
        cursor.close();
        mHelper.close();
        return rtn;
    }

    public static boolean hasDataForDeviceTab() {
        boolean rtn = false;
        Context context = MyApplication.getInstance();
        DatabaseHelper mHelper = new DatabaseHelper(context, "device_info_db",null, DeviceInfo.version);
        // Uses the no-argument select, whose table is chosen inside DatabaseHelper.
        Cursor cursor = mHelper.select();
        while (cursor.moveToNext()) {
            rtn = true;
            break;
        }
        cursor.close();
        mHelper.close();
        return rtn;
    }

    public static void savePreviewDeviceInfo() {
        Context context = MyApplication.getInstance();
        DatabaseHelper mHelper = new DatabaseHelper(context, "device_info_db",null,DeviceInfo.version);
        // How the preview table gets filled is decided entirely by insertPreviewTable.
        mHelper.insertPreviewTable();
        mHelper.close();
    }
}
