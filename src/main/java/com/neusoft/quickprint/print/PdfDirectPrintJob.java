/*
 * Sends each PDF file directly to the printer over a TCP socket and copies its bytes unchanged.
 * For each file it opens a new connection to ip and PORT. It then writes the start command, a
 * series of PJL lines built by PdlConverter.GetPJL from the current PrintPreviewSetting, the file
 * content and the end command, in that order. The fields ip, PORT, LIB_PATH, files and stopped,
 * the status codes, and checkNetwork all come from PrintJob. The converter library is set up once
 * before the loop and freed in the finally block of the last pass.
 */
package com.neusoft.quickprint.print;

import android.util.Log;

import com.neusoft.quickprint.setting.HomeSetting;
import com.neusoft.quickprint.setting.PrintPreviewSetting;
import com.neusoft.quickprint.widget.PdfInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class PdfDirectPrintJob extends PrintJob {

    private final static String TAG = "#SDP PdfDirectPrintJob#";
    /**
     * Built once per start() call; its getters are called again for each file.
     */
    private PrintPreviewSetting preSetting;
    /**
     * Only its orientation is read, to decide whether the binding values are swapped.
     */
    private PdfInfo pdfInfo;

    public PdfDirectPrintJob(JobMonitor monitor, String[] files, DeviceInfo deviceInfo, PdfInfo pdfInfo) {
        super(monitor, files, deviceInfo);
        this.pdfInfo = pdfInfo;
    }

    @Override
    public void start() {
        super.start();
        Log.d(TAG, "start() --> print pdf start.");
        // Without a network nothing is sent, and the job is stopped with IP_DISCONNECT_ERROR.
        if (checkNetwork()) {
            // Paired with PdlConverter.free in the finally block below, which runs after the last
            // file or after the file that stopped the job.
            PdlConverter.init(LIB_PATH);
            preSetting = new PrintPreviewSetting();
            // A file that stops the job ends the loop.
            for (int i = 0; i < files.length && !stopped; i++) {
                File file = new File(files[i]);
                FileInputStream inputStream = null;
                Socket socket = null;
                try {
                    inputStream = new FileInputStream(file);
                    // Each file gets its own connection and its own start and end commands.
                    socket = new Socket(ip, PORT);
                    OutputStream outputStream = socket.getOutputStream();
                    // 写ePJL_START命令
                    Log.d(TAG, "start() --> write start.");
                    // Each command String is turned into bytes with the platform default charset,
                    // because getBytes() is called without an argument.
                    outputStream.write(PdlConverter.GetStartCommand().getBytes());

                    // 彩色模式设定
                    int color = preSetting.getPrintColor();
                    // The first GetPJL argument picks the setting, matching the label in the log
                    // line that follows each write; the second argument is the value.
                    outputStream.write(PdlConverter.GetPJL(0, color, null).getBytes());

                    Log.d(TAG, "start() --> ePJL_COLOR : " + color);

                    // 打印份数设定
                    int qty = preSetting.getCopies();

                    outputStream.write(PdlConverter.GetPJL(2, qty, null).getBytes());

                    Log.d(TAG, "start() --> ePJL_QTY : " + qty);

                    // 双工设定
                    int duplex = preSetting.getDuplex();
                    // Only 0 sends duplex off; any other value, including 2, sends 1, while the
                    // variable keeps its value for the binding choice below.
                    if (duplex == 0) {
                        outputStream.write(PdlConverter.GetPJL(3, 0, null).getBytes());
                        Log.d(TAG, "start() --> ePJL_DUPLEX : 0");
                    }else {
                        outputStream.write(PdlConverter.GetPJL(3, 1, null).getBytes());
                        Log.d(TAG, "start() --> ePJL_DUPLEX : 1");
                    }

                    // 纵向时交换双面装订方向
                    if (pdfInfo.getOrientation() == 0) {
                        // Example: orientation 0 with duplex 1 makes duplex 2, and duplex 2
                        // becomes 1; duplex 0 and any other orientation leave it unchanged.
                        if (duplex == 1) {
                            duplex = 2;
                        } else if (duplex == 2) {
                            duplex = 1;
                        }
                    }

                    // Layout 0 sends NUP 1, then binding 0 for duplex 1 or binding 2 for duplex 2;
                    // any other layout sends NUP 2 with those two binding values reversed. Trace:
                    // layout 0, orientation 0 and a setting of duplex 1 make duplex 2 and send
                    // binding 2. When duplex is neither 1 nor 2, no binding line is sent.
                    if (preSetting.getLayout() == 0) {
                        // 拼版设定
                        outputStream.write(PdlConverter.GetPJL(5, 1, null).getBytes());

                        Log.d(TAG, "start() --> ePJL_NUP : 1");

                        if (duplex == 1) {
                            outputStream.write(PdlConverter.GetPJL(4, 0, null).getBytes());

                            Log.d(TAG, "start() --> PJL_BINDING : 0");
                        } else if (duplex == 2) {

                            outputStream.write(PdlConverter.GetPJL(4, 2, null).getBytes());

                            Log.d(TAG, "start() --> PJL_BINDING : 2");
                        }
                    } else {
                        outputStream.write(PdlConverter.GetPJL(5, 2, null).getBytes());

                        if (duplex == 1) {
                            outputStream.write(PdlConverter.GetPJL(4, 2, null).getBytes());

                            Log.d(TAG, "start() --> PJL_BINDING : 2");

                        } else if (duplex == 2) {

                            outputStream.write(PdlConverter.GetPJL(4, 0, null).getBytes());

                            Log.d(TAG, "start() --> PJL_BINDING : 0");
                        }

                        Log.d(TAG, "start() --> ePJL_NUP : 2");
                    }

                    //纸盘设定
                    int tray = preSetting.getTray();
                    outputStream.write(PdlConverter.GetPJL(8, tray, null).getBytes());

                    Log.d(TAG, "start() --> ePJL_TRAY : " + tray);

                    // 打印作业类型设定
                    int jobType = preSetting.getJobType();
                    outputStream.write(PdlConverter.GetPJL(9, jobType, null).getBytes());
                    Log.d(TAG, "start() --> ePJL_JOBTYPE : " + jobType);
                    // User ID and password lines are written only for job type 1; the user ID
                    // appears in the log in full, and the password appears only as asterisks.
                    if (jobType == 1) {

                        // 加密打印密码设定
                        HomeSetting setting = new HomeSetting();
                        String user = setting.getUser();
                        String password = setting.getPassword();
                        outputStream.write(PdlConverter.GetPJL(11, 0, user).getBytes());
                        outputStream.write(PdlConverter.GetPJL(10, 0, password).getBytes());
                        Log.d(TAG, "start() --> ePJL_USERID : " + user);
                        Log.d(TAG, "start() --> ePJL_JOBPASSWORD2 : ******");
                    }

                    // 指定页打印设定
                    String pageNum = preSetting.getFromForPage() + "-" + preSetting.getToForPage();
                    outputStream.write(PdlConverter.GetPJL(14, 0, pageNum).getBytes());
                    Log.d(TAG, "start() --> ePJL_PRINTPAGES : " + pageNum);

                    // 纸张尺寸设定
                    int paperSize = preSetting.getPaperSize();
                    outputStream.write(PdlConverter.GetPJL(16, paperSize, null).getBytes());
                    Log.d(TAG, "start() --> ePJL_FITTOPAGESIZE : " + paperSize);


                    // 推送文件内容
                    byte[] buffer = new byte[4096];
                    int len = 0;
                    long total = 0;
                    Log.e(TAG, "start() --> write file start.");
                    while ((len = inputStream.read(buffer)) != -1) {
                        total += len;
                        outputStream.write(buffer, 0, len);
                        outputStream.flush();
                    }
                    Log.e(TAG, "start() --> write file end.");

                    // 推送文件结束
                    outputStream.write(PdlConverter.GetEndCommand().getBytes());
                    outputStream.flush();

                    outputStream.close();
                    inputStream.close();
                    socket.close();
                    Log.d(TAG, "start() --> write end.");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    this.stop(ERROR);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    this.stop(ERROR);
                } catch (IOException e) {
                    e.printStackTrace();
                    this.stop(ERROR);
                } finally {
                    // Runs on success as well, closing again what the try block already closed; a
                    // failure to close is only printed and does not stop the job.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // After the last file, or the file that stopped the job, the converter is
                    // freed. finish() follows only when no file stopped the job.
                    if (stopped || i == files.length - 1) {
                        // Example: with three files and no failure, only the pass with i = 2 gets
                        // here, so free and finish each run once; if file 0 fails, this runs on i
                        // = 0 and finish is skipped.
                        PdlConverter.free();
                        if (!stopped) {
                            this.finish();
                        }
                        Log.d(TAG, "start() --> print pdf end.");
                    }
                }
            }
        } else {
            // On this path PdlConverter is neither set up nor freed.
            this.stop(IP_DISCONNECT_ERROR);
        }
    }

    /**
     * Both overrides only call the PrintJob versions, so stop and finish behave exactly as the
     * base class defines them.
     */
    @Override
    public void stop(int stop) {
        super.stop(stop);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
