/*
 * Wraps the app's private "homePrefs" preferences file with one getter and setter pair per print
 * or account setting. Numeric choices are stored as decimal strings and returned as ints.
 * getPropertyText uses those ints as indexes into the matching string-array resource to get
 * display text. Each setter writes through a shared editor and commits at once, so a later getter
 * on any instance sees the new value.
 */
package com.neusoft.quickprint.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.neusoft.quickprint.MyApplication;
import com.neusoft.quickprint.R;

public class HomeSetting {
    /**
     * Field initializers run per instance, so MyApplication.getInstance() must already be set
     * before any HomeSetting is constructed.
     */
    private Context context = MyApplication.getInstance();
    private Resources res = context.getResources();
    private SharedPreferences settingPrefs = context.getSharedPreferences("homePrefs", Context.MODE_PRIVATE);
    /**
     * One editor per instance is reused by every setter, and commit() writes each change to disk
     * synchronously on the calling thread.
     */
    private SharedPreferences.Editor editPrefs = settingPrefs.edit();

    /* 返回资源中的string */
    public String getResourceString(int stringId) {
        return res.getString(stringId);
    }

    /* 获取属性值 */
    public String getPropertyText(int resId) {
        String property = null;
        // The stored index must lie within the array: e.g. color "2" returns the third entry of
        // print_setting_print_color, while an index past the end throws
        // ArrayIndexOutOfBoundsException.
        String[] array = res.getStringArray(resId);
        switch (resId) {
            case R.array.print_setting_print_color:
                property = array[getPrintColor()];
                break;
            case R.array.print_setting_paper_size:
                property = array[getPaperSize()];
                break;
            case R.array.print_setting_orientation:
                property = array[getOrientation()];
                break;
            case R.array.print_setting_duplex:
                property = array[getDuplex()];
                break;
            case R.array.print_setting_layout:
                property = array[getLayout()];
                break;
            case R.array.print_setting_tray:
                property = array[getTray()];
                break;
            case R.array.print_setting_paper_type:
                property = array[getPaperType()];
                break;
            case R.array.print_setting_job_type:
                property = array[getJobType()];
                break;
            case R.array.print_setting_quality:
                property = array[getPrintQuality()];
                break;
            case R.array.print_setting_font_size:
                property = array[getFontSize()];
                break;
            // Any other array id leaves property null, and that null is returned.
            default:
                break;
        }
        return property;
    }

    /* 获取属性值 */
    public String getNewPropertyText(int resId, int index) {
        String[] array = res.getStringArray(resId);
        // Looks up an explicit index instead of a stored one, with the same bounds rule.
        return array[index];
    }

    /* Printer */
    public String getPrinter() {
        return settingPrefs.getString("printer", "");
    }

    /**
     * Setters store the string as given, with no parsing or range check; the getters parse it
     * later.
     */
    public void setPrinter(String priter) {
        editPrefs.putString("printer", priter);
        editPrefs.commit();
    }

    /* Print Colour */
    public int getPrintColor() {
        String color = settingPrefs.getString("color", "0");
        // Stored values must be decimal text, since Integer.valueOf throws NumberFormatException
        // otherwise; "0" is the default when no color is saved.
        return Integer.valueOf(color);
    }

    public void setPrintColor(String color) {
        editPrefs.putString("color", color);
        editPrefs.commit();
    }

    /* Paper Size */
    public int getPaperSize() {
        String size = settingPrefs.getString("paperSize", "0");
        return Integer.valueOf(size);
    }

    public void setPaperSize(String size) {
        editPrefs.putString("paperSize", size);
        editPrefs.commit();
    }

    /* orientation */
    public int getOrientation() {
        String orientation = settingPrefs.getString("orientation", "0");
        return Integer.valueOf(orientation);
    }

    public void setOrientation(String orientation) {
        editPrefs.putString("orientation", orientation);
        editPrefs.commit();
    }

    /* duplex */
    public int getDuplex() {
        String duplex = settingPrefs.getString("duplex", "0");
        return Integer.valueOf(duplex);
    }

    public void setDuplex(String duplex) {
        editPrefs.putString("duplex", duplex);
        editPrefs.commit();
    }

    /* Layout */
    public int getLayout() {
        String layout = settingPrefs.getString("layout", "0");
        return Integer.valueOf(layout);
    }

    public void setLayout(String layout) {
        editPrefs.putString("layout", layout);
        editPrefs.commit();
    }

    /* Tray */
    public int getTray() {
        String tray = settingPrefs.getString("tray", "0");
        return Integer.valueOf(tray);
    }

    public void setTray(String tray) {
        editPrefs.putString("tray", tray);
        editPrefs.commit();
    }

    /* Paper Type */
    public int getPaperType() {
        String paperType = settingPrefs.getString("paperType", "0");
        return Integer.valueOf(paperType);
    }

    public void setPaperType(String paperType) {
        editPrefs.putString("paperType", paperType);
        editPrefs.commit();
    }

    /* Job Type */
    public int getJobType() {
        String jobType = settingPrefs.getString("jobType", "0");
        return Integer.valueOf(jobType);
    }

    public void setJobType(String jobType) {
        editPrefs.putString("jobType", jobType);
        editPrefs.commit();
    }

    /* Print Quality */
    public int getPrintQuality() {
        String quality = settingPrefs.getString("quality", "0");
        return Integer.valueOf(quality);
    }

    public void setPrintQuality(String quality) {
        editPrefs.putString("quality", quality);
        editPrefs.commit();
    }

    /* Font Size */
    public int getFontSize() {
        // Unlike the other choice getters, font size defaults to index 1 rather than 0.
        String fontSize = settingPrefs.getString("fontSize", "1");
        return Integer.valueOf(fontSize);
    }

    public void setFontSize(String fontSize) {
        editPrefs.putString("fontSize", fontSize);
        editPrefs.commit();
    }

    /* Page Range */
    public String getFromForPage() {
        // Page range ends are kept as strings and both default to "1", so with nothing stored the
        // range is 1 to 1.
        return settingPrefs.getString("from", "1");
    }

    public void setFromForPage(String from) {
        editPrefs.putString("from", from);
        editPrefs.commit();
    }

    public String getToForPage() {
        return settingPrefs.getString("to", "1");
    }

    public void setToForPage(String to) {
        editPrefs.putString("to", to);
        editPrefs.commit();
    }

    /* Copies */
    public int getCopies() {
        // Copies default to 1 when nothing is stored.
        String copies = settingPrefs.getString("copies", "1");
        return Integer.valueOf(copies);
    }

    public void setCopies(String copies) {
        editPrefs.putString("copies", copies);
        editPrefs.commit();
    }
    
    /* User in Account */
    public String getUser() {
        // User and password default to empty, which the account dialogs treat as not set.
        return settingPrefs.getString("user", "");
    }
    
    public void setUser(String username) {
        editPrefs.putString("user", username);
        editPrefs.commit();
    }
    
    /* Password in Account */
    public String getPassword() {
        return settingPrefs.getString("password", "");
    }
    
    public void setPassword(String password) {
        editPrefs.putString("password", password);
        editPrefs.commit();
    }
}
