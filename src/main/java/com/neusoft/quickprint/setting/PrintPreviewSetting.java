/*
 * Keeps the preview screen's print options in a private SharedPreferences file named previewPrefs.
 * Each option is stored as a string, and most are read back as an int index. getPropertyText turns
 * a string-array resource id into the label at the stored index, so stored numbers must be valid
 * positions in those arrays. setPreviewSetting overwrites the options it copies with values read
 * from a HomeSetting. Every setter commits at once through one shared editor.
 */
package com.neusoft.quickprint.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.neusoft.quickprint.MyApplication;
import com.neusoft.quickprint.R;

import java.io.File;

/**
 * app预览设置项管理类
 * 
 * @category 设置-预览界面
 */
public class PrintPreviewSetting {

	private Context context;
	private HomeSetting homeSetting;
	private Resources res;
	private SharedPreferences settingPrefs;
	/**
	 * Created once in the constructor and reused by every setter. Each setter calls commit right
	 * after its put, so keys are written synchronously one at a time, and the boolean result of
	 * commit is not checked.
	 */
	private SharedPreferences.Editor editPrefs;

	public PrintPreviewSetting() {

		// The context is used only here in the constructor, to reach resources and the preferences
		// file.
		context = MyApplication.getInstance();
		homeSetting = new HomeSetting();

		res = context.getResources();
		settingPrefs = context.getSharedPreferences("previewPrefs", Context.MODE_PRIVATE);
		editPrefs = settingPrefs.edit();
	}

	/**
	 * 获取设置项文字显示信息
	 * 
	 * @param id 打印机信息res id
	 * @return 打印机信息
	 */
	public String getPropertyText(int id) {

		// The array is loaded before the switch. A string-array id not listed below leaves
		// returnStr null, so the caller gets null rather than an exception.
		String[] data = res.getStringArray(id);
		String returnStr = null;
		switch (id) {
			case R.array.print_setting_print_color: // 黑白/彩色
				// Example: if the stored color value is "1", this returns the second entry of
				// print_setting_print_color. A stored index at or beyond the array length throws
				// ArrayIndexOutOfBoundsException.
				returnStr = data[getPrintColor()];
				break;
			case R.array.print_setting_paper_size: // 纸张大小
				returnStr = data[getPaperSize()];
				break;
			case R.array.print_setting_orientation: // 纵向打印/横向打印
				returnStr = data[getOrientation()];
				break;
			case R.array.print_setting_duplex: // 单面/双面
				returnStr = data[getDuplex()];
				break;
			case R.array.print_setting_layout: // 布局
				returnStr = data[getLayout()];
				break;
			case R.array.print_setting_tray: // 纸盘
				returnStr = data[getTray()];
				break;
			case R.array.print_setting_paper_type: // 纸张类型
				returnStr = data[getPaperType()];
				break;
			case R.array.print_setting_job_type: // 作业类型
				returnStr = data[getJobType()];
				break;
			case R.array.print_setting_quality: // 打印质量
				returnStr = data[getPrintQuality()];
				break;
			case R.array.print_setting_font_size: // 字体大小
				// Font size defaults to index 1, not 0, so with nothing stored this shows the
				// second entry of its array.
				returnStr = data[getFontSize()];
				break;
		}

		return returnStr;
	}

	/**
	 * 获取非预览界面设置项文字显示
	 * 
	 * @param resId 打印机信息res id
	 * @param newValue [下拉框]新值
	 * @return 打印机信息
	 */
	public String getNewPropertyText(int resId, int newValue) {
		// Unlike getPropertyText, no stored value is read. newValue, such as a drop-down position,
		// is used directly as the index and must lie within the array bounds.
		String[] data = res.getStringArray(resId);
		return data[newValue];
	}

	public String getPrinter() {
		// Empty string when no printer has been stored yet.
		return settingPrefs.getString("printer", "");
	}

	public void setPrinter(String printer) {
		editPrefs.putString("printer", printer);
		editPrefs.commit();
	}

	/**
	 * 获取打印色彩设置
	 * 
	 * @return 色彩模式，默认0
	 */
	public int getPrintColor() {

		String strColor = settingPrefs.getString("color", "0");
		// Integer.valueOf parses the stored string. A value that is not a plain decimal integer
		// throws NumberFormatException, so setters must receive digit strings such as "0".
		return Integer.valueOf(strColor);

	}

	/**
	 * 设置打印色彩
	 * 
	 * @param color
	 *            色彩模式
	 */
	public void setPrintColor(String color) {
		editPrefs.putString("color", color);
		editPrefs.commit();
	}

	/**
	 * 获取打印纸张大小
	 * 
	 * @return 纸张大小，默认0
	 */
	public int getPaperSize() {
		String strSize = settingPrefs.getString("paperSize", "0");
		return Integer.valueOf(strSize);
	}

	/**
	 * 设置纸张大小
	 * 
	 * @param size
	 *            纸张大小
	 */
	public void setPaperSize(String size) {
		editPrefs.putString("paperSize", size);
		editPrefs.commit();
	}

	/**
	 * 获取方向设置
	 * 
	 * @return 0 纵向打印
	 */
	public int getOrientation() {
		String strOri = settingPrefs.getString("orientation", "0");
		return Integer.valueOf(strOri);
	}

	/**
	 * 设置打印方向
	 * 
	 * @param orientation
	 *            打印方向
	 */
	public void setOrientation(String orientation) {
		editPrefs.putString("orientation", orientation);
		editPrefs.commit();
	}

	/**
	 * 获取单面/双面打印设置
	 * 
	 * @return 0 单面
	 */
	public int getDuplex() {

		String strDuplex = settingPrefs.getString("duplex", "0");
		return Integer.valueOf(strDuplex);

	}

	/**
	 * 设置单面/双面打印
	 * 
	 * @param duplex
	 *            打印模式
	 */
	public void setDuplex(String duplex) {
		editPrefs.putString("duplex", duplex);
		editPrefs.commit();
	}

	/**
	 * 获取布局设置
	 * 
	 * @return 布局，默认0
	 */
	public int getLayout() {

		String strLayout = settingPrefs.getString("layout", "0");
		return Integer.valueOf(strLayout);

	}

	/**
	 * 设置布局
	 * 
	 * @param layout
	 *            布局
	 */
	public void setLayout(String layout) {
		editPrefs.putString("layout", layout);
		editPrefs.commit();
	}

	/**
	 * 获取纸盘设置
	 * 
	 * @return 0 纸盘
	 */
	public int getTray() {

		String strTray = settingPrefs.getString("tray", "0");
		return Integer.valueOf(strTray);

	}

	/**
	 * 设置纸盘
	 * 
	 * @param tray
	 *            纸盘
	 */
	public void setTray(String tray) {
		editPrefs.putString("tray", tray);
		editPrefs.commit();
	}

	/**
	 * 获取纸张类型
	 * 
	 * @return 0 纸张类型
	 */
	public int getPaperType() {

		String strType = settingPrefs.getString("paperType", "0");
		return Integer.valueOf(strType);

	}

	/**
	 * 设置纸张类型
	 * 
	 * @param type
	 *            纸张类型
	 */
	public void setPaperType(String type) {
		editPrefs.putString("paperType", type);
		editPrefs.commit();
	}

	/**
	 * 获取作业类型
	 * 
	 * @return 0 作业类型
	 */
	public int getJobType() {

		String strType = settingPrefs.getString("jobType", "0");
		return Integer.valueOf(strType);

	}

	/**
	 * 设置作业类型
	 * 
	 * @param type
	 *            作业类型
	 */
	public void setJobType(String type) {
		editPrefs.putString("jobType", type);
		editPrefs.commit();
	}

	/**
	 * 获取打印质量
	 * 
	 * @return 0 打印质量
	 */
	public int getPrintQuality() {

		String strType = settingPrefs.getString("quality", "0");
		return Integer.valueOf(strType);

	}

	/**
	 * 设置打印质量
	 * 
	 * @param quality
	 *            打印质量
	 */
	public void setPrintQuality(String quality) {
		editPrefs.putString("quality", quality);
		editPrefs.commit();
	}

	/**
	 * 获取字体大小
	 * 
	 * @return 字体大小，默认1
	 */
	public int getFontSize() {

		String strSize = settingPrefs.getString("fontSize", "1");
		return Integer.valueOf(strSize);

	}

	/**
	 * 设置字体大小
	 * 
	 * @param size
	 *            字体大小
	 */
	public void setFontSize(String size) {

		editPrefs.putString("fontSize", size);
		editPrefs.commit();
	}

	/**
	 * 获取打印起始范围设置
	 * 
	 * @return 起始范围值
	 */
	public String getFromForPage() {

		// The page range bounds are kept and returned as strings, defaulting to "1". They are
		// never parsed here, so nothing checks that from is not greater than to.
		return settingPrefs.getString("from", "1");

	}

	/**
	 * 设置打印起始范围
	 * 
	 * @param from
	 *            起始范围
	 */
	public void setFromForPage(String from) {
		editPrefs.putString("from", from);
		editPrefs.commit();
	}

	/**
	 * 获取打印结束范围设置
	 * 
	 * @return 结束范围值
	 */
	public String getToForPage() {

		return settingPrefs.getString("to", "1");

	}

	/**
	 * 设置打印结束范围
	 * 
	 * @param to
	 *            结束范围
	 */
	public void setToForPage(String to) {
		editPrefs.putString("to", to);
		editPrefs.commit();
	}

	/**
	 * 获取打印份数
	 * 
	 * @return 默认打印份数
	 */
	public int getCopies() {

		String strNum = settingPrefs.getString("copies", "1");
		// Copies default to 1 and are parsed like the index options, so a non-numeric stored value
		// throws.
		return Integer.valueOf(strNum);
	}

	/**
	 * 设置打印份数
	 * 
	 * @param num
	 *            份数
	 */
	public void setCopies(String num) {
		editPrefs.putString("copies", num);
		editPrefs.commit();
	}

	/**
	 * 从主界面打印重新设置预览设置项
	 */
	public void setPreviewSetting() {

		// Each HomeSetting value is turned into text by concatenating it with an empty string, to
		// fit the String setters. This leads to twelve separate commits. The page range keys from
		// and to are not copied and keep their previous values.
		this.setCopies("" + homeSetting.getCopies());
		this.setDuplex("" + homeSetting.getDuplex());
		this.setFontSize("" + homeSetting.getFontSize());
		this.setTray("" + homeSetting.getTray());
		this.setJobType("" + homeSetting.getJobType());
		this.setLayout("" + homeSetting.getLayout());
		this.setOrientation("" + homeSetting.getOrientation());
		this.setPaperSize("" + homeSetting.getPaperSize());
		this.setPaperType("" + homeSetting.getPaperType());
		this.setPrintColor("" + homeSetting.getPrintColor());
		// The printer is passed through unchanged, unlike the other values, which are concatenated
		// into strings.
		this.setPrinter(homeSetting.getPrinter());
		this.setPrintQuality("" + homeSetting.getPrintQuality());

	}

	/**
	 * 获取preview preferce文件
	 */
	public File getPreviewPrefsFile() {
		// The path is built by hand from the package name and the preferences file name used in
		// the constructor. This only creates a File object; nothing checks that the file exists.
		return new File("/data/data/com.neusoft.quickprint/shared_prefs/previewPrefs.xml");
	}

}
