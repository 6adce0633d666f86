package com.neusoft.quickprint.print;

/**
 * PDL转换JNI封装类。
 *
 */
public class PdlConverter {

    static {
        // Loads the native library when the class is first used. Every method below is native.
        System.loadLibrary("pdlconvjni");
    }

    public static native int setCallback(ConvertListener listener);

    /**
     * PdfDirectPrintJob calls this before the command getters and frees after each file.
     */
    public static native int init(String libPath);

    public static native void free();

    /**
     * GetPJL types used by PdfDirectPrintJob: 0 color, 2 copies, 3 duplex, 4 binding, 5 NUP, 8
     * tray, 9 job type, 10 password, 11 user, 14 pages, 16 fit to page.
     */
    public static native int convert(int convertType, String prnFileName, String[] inputFileNames,
                                     String selectPage, String outpath, PdlInfo info);

    /**
     * GetStartCommand(void)<br>
     * 参数：<br>
     * 无<br>
     * 戻り値：String 返回值用于在输出流的开头写入打印开始命令<br>
     */

    public static native String GetStartCommand();

    /**
     * GetPJL(int type, int value, String strUserId)<br>
     * 参数：int type：PJL语言分类ID
     * int value: 分类ID对应的整数值
     * String strUserId: 分类ID对应的字符串值
     * 戻り値：String Pjl，在打印指令流中写入一组PJL指令<br>
     * 函数纪述：<br>
     * GetPJL函数根据各参数返回对应的PJL指令。
     */
    public static native String GetPJL(int type, int value, String strUserId);

    /**
     * GetEndCommand(void)<br>
     * 参数：<br>
     * 无<br>
     * 戻り値：String 返回值用于在输出流的末尾写入打印结束命令<br>
     */
    public static native String GetEndCommand();


}
