/*
 * Holds the settings passed as the info argument of PdlConverter.convert: job type, color, duplex,
 * NUP, tray, orientation, paper size, copies, binding, media type, user credentials and printable
 * size. Every field is public and also has a plain getter and setter that store and return the
 * value without checks. A new instance has every number at 0 except mediatype, and both strings
 * empty.
 */
package com.neusoft.quickprint.print;

/**
 * PDL转换参数信息类。
 */
public class PdlInfo {

    public int jobType = 0;             // Job类型
    public int color = 0;               // 颜色模式
    public int duplex = 0;              // 双面设定
    public int nup = 0;                 // NUP
    public int tray = 0;                // Tray
    public int orientation = 0;         // 页面方向
    public int paperSize = 0;           // 纸张
    public int copies = 0;              // 打印的份数
    public int binding = 0;             // 装订
    /**
     * The only numeric field whose default is not 0.
     */
    public int mediatype = 2;             // 介质类型
    /**
     * Defaults to an empty string, not null, so a reader gets a non-null value unless a setter
     * stores null.
     */
    public String userName = "";             // 用户名
    /**
     * Stored in plain text like every other field; the setter does not transform it.
     */
    public String password = "";          // 用户密码
    /**
     * Both print sizes stay at 0 until set, and nothing in this class derives them from paperSize
     * or orientation.
     */
    public float printWidth = 0;          // 纸张实际打印宽度
    public float printHeight = 0;          // 纸张实际打印高度

    public int getJobType() {
        return jobType;
    }

    public void setJobType(int jobType) {
        this.jobType = jobType;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getDuplex() {
        return duplex;
    }

    public void setDuplex(int duplex) {
        this.duplex = duplex;
    }

    public int getNup() {
        return nup;
    }

    public void setNup(int nup) {
        this.nup = nup;
    }

    public int getTray() {
        return tray;
    }

    public void setTray(int tray) {
        this.tray = tray;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(int paperSize) {
        this.paperSize = paperSize;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public int getBinding() { return binding; }

    public void setBinding(int binding) { this.binding = binding; }

    public int getMediatype() { return mediatype; }

    public void setMediatype(int mediatype) { this.mediatype = mediatype; }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public float getPrintWidth() {
        return printWidth;
    }

    public void setPrintWidth(float printWidth) {
        this.printWidth = printWidth;
    }

    public float getPrintHeight() {
        return printHeight;
    }

    public void setPrintHeight(float printHeight) {
        this.printHeight = printHeight;
    }

}
