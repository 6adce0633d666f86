/*
 * Carries the outcome of a conversion: a path to the produced file and an error code that holds
 * one of the CODE_ constants. Both values are plain mutable fields with no checks, so any int can
 * be stored as the code.
 */
package com.neusoft.quickprint.print;

/**
 * 转换结果类。
 *
 */
public class ConvertResult {

    /**
     * 转换成功，返回码0。
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * 输入文件打开失败错误，返回码1。
     */
    public static final int CODE_OPEN_FILE_FAIL = 1;

    /**
     * 转换过程中的内存不足错误，返回码2。
     */
    public static final int CODE_MEMORY_LOW = 2;

    /**
     * 转换库相关错误，返回码3。
     */
    public static final int CODE_LIB_ERROR = 3;

    /**
     * 其他错误，返回码4。
     */
    public static final int CODE_OTHER_ERROR = 4;

    /**
     * Null until setPrnPath is called.
     */
    private String prnPath = null;

    /**
     * Starts at CODE_SUCCESS, so a new instance reads as a success until setErrorCode says
     * otherwise.
     */
    private int errorCode = CODE_SUCCESS;

    public String getPrnPath() {
        return prnPath;
    }

    public void setPrnPath(String prnPath) {
        this.prnPath = prnPath;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
