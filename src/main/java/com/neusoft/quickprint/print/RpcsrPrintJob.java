/*
 * Prints files on a network printer over a raw TCP socket. The PdlConverter turns the input files
 * into PRN files in a prn folder under the app's external files dir, and each PRN file is streamed
 * to the printer as soon as it is reported. start() checks the network, clears the folder, builds
 * a PdlInfo from the saved print-preview settings, opens the socket and starts conversion with
 * this object as the callback. onConverted() queues each output path and starts a PrintTask; tasks
 * take turns on waitLock and send the paths in list order, then resend the whole set for extra
 * copies after the last file. The last task frees the converter, closes the socket and calls
 * finish(); stop() closes the socket and finish() and stop() both empty the PRN folder.
 */
package com.neusoft.quickprint.print;

import android.content.Context;
import android.util.Log;

import com.neusoft.quickprint.MyApplication;
import com.neusoft.quickprint.cnst.Const;
import com.neusoft.quickprint.setting.HomeSetting;
import com.neusoft.quickprint.setting.PrintPreviewSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class RpcsrPrintJob extends PrintJob implements ConvertListener {

    private static final String TAG = "#SDP RpcsrPrintJob#";

    /**
     * Static, so every job instance shares it; start() sets it to the external files dir plus
     * "/prn", and stop() and finish() delete the files under it.
     */
    private static String prnPath = null;// 转换后的PRN文件本地存储的路径

    /**
     * Running total of bytes PrintTask has written to the socket, repeated copies included.
     */
    private long readed = 0;

    /**
     * Holds the same object that start() passes to the converter; initPdlInfo fills it in place
     * and returns it.
     */
    private PdlInfo pdlInfo = null;// pdl info

    /**
     * Zero-length array used only as a monitor: onConverted and every PrintTask synchronize on it,
     * so queuing a path and sending a file never overlap.
     */
    private byte[] waitLock = new byte[0];

    /**
     * Output paths in the order the converter reported them; PrintTask reads index sent - 1, and
     * the copy loop walks the whole list.
     */
    private ArrayList<String> prnPaths = null;

    /**
     * Count of PrintTasks that have taken the lock; reaching files.length marks the last file,
     * which counts on one PRN output per input file.
     */
    private int sent = 0;

    /**
     * One connection, opened in start() before conversion and shared by every PrintTask until the
     * last task or stop() closes it.
     */
    private Socket mSocket = null;

    private OutputStream mOutputStream = null;

    /**
     * Copy count read from settings; copies are made by resending the PRN data rather than through
     * PdlInfo.
     */
    private int copies = 1;

    public RpcsrPrintJob(JobMonitor monitor, String[] files, DeviceInfo info) {
        super(monitor, files, info);
        prnPaths = new ArrayList<String>();
    }

    @Override
    public void start() {
        super.start();

        // 0. check Network
        if (!checkNetwork()) {
            // 网络不可用，退出
            this.stop(IP_DISCONNECT_ERROR);
        }

        else {
            // 1. check local prn root path
            // make sure the prn directory under the external files dir exists
            Context context = MyApplication.getInstance();
            // Before conversion starts, the external files dir decides where PRN output lives.
            File externalFilePath = context.getExternalFilesDir(null);
            // With no external files dir, the job stops with ERROR before anything is converted.
            if (externalFilePath == null) {
                this.stop(ERROR);
                return;
            }
            // For example, a dir of /data/x/files gives /data/x/files/prn.
            prnPath = externalFilePath.toString() + "/" + "prn";
            File dir = new File(prnPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            // clean first
            deleteDirectory(new File(prnPath));

            // 2. init pdl converter
            PdlConverter.init(LIB_PATH);

            // 3. set pdl info
            PdlInfo info = new PdlInfo();
            pdlInfo = initPdlInfo(info);

            // 4. call converter
            // set convert lister
            PdlConverter.setCallback(this);
            Log.d(TAG, "start() --> pdl :" + deviceInfo.pdl);


            // Looked up again for the converter's data path; if this returns null, no socket is
            // opened and no conversion starts.
            File filePath = MyApplication.getInstance().getExternalFilesDir(null);
            if (filePath != null) {
                String dataPath = filePath.getPath();
                Log.d(TAG, "start() --> dataPath :" + dataPath);

                try {
                    // The socket opens before converting, so an unreachable printer stops the job
                    // before any work; the converter was already initialised, so both failure
                    // paths free it first.
                    initSocket();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    PdlConverter.free();
                    stop(ERROR);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    PdlConverter.free();
                    stop(ERROR);
                    return;
                }
                // Successful outputs come back through onConverted, registered above; the same
                // info object built by initPdlInfo carries the settings.
                PdlConverter.convert(deviceInfo.pdl, "jobcode", files, prnPath, dataPath, info);
            }

        }

    }

    @Override
    public void stop(int errorCode) {
        // Only the first stop counts.
        if (stopped) {
            return;
        }
        // The closed socket makes any PrintTask still writing fail with an IOException; its own
        // stop(ERROR) call then returns at the guard above.
        super.stop(errorCode);

        try {
            stopSocket();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // delete the cache file
        Log.d(TAG, "stop(int) --> stop");
        // Skipped while prnPath is unset, for example when start() stopped before choosing the
        // folder.
        if (prnPath != null && !prnPath.equals("")) {
            deleteDirectory(new File(prnPath));
        }
    }

    @Override
    public void finish() {
        // Runs after the last PRN file was sent, so the converted files are no longer needed.
        super.finish();
        Log.d(TAG, "finish() --> finish");
        // 删除本地prn文件夹
        deleteDirectory(new File(prnPath));
    }

    /**
     * Deletes every file under f, recursing into subdirectories, but leaves f and the
     * subdirectories themselves in place; a null or non-directory argument does nothing.
     */
    private void deleteDirectory(File f) {
        if ((f == null) || !f.isDirectory()) {
            return;
        }
        File[] filelist = f.listFiles();
        int size = filelist.length;
        for (int i = 0; i < size; i++) {
            if (filelist[i].isDirectory()) {
                deleteDirectory(filelist[i]);
            } else {
                filelist[i].delete();
            }
        }
    }

    @Override
    public void onConverted(ConvertResult result) {
        Log.d(TAG, "onConverted(ConvertResult) --> onConverted");
        // Holding waitLock while adding the path means a PrintTask can never read prnPaths
        // mid-update; the new thread blocks on the same lock until this method returns.
        synchronized (waitLock) {


            int resultCode = result.getErrorCode();
            Log.d(TAG, "onConverted(ConvertResult) --> resultCode :" + resultCode);
            if (resultCode == ConvertResult.CODE_SUCCESS) {
                // This local shadows the static prnPath field, which keeps pointing at the output
                // folder.
                String prnPath = result.getPrnPath();// convert success ,and then
                // start a thread to print
                Log.d(TAG, "onConverted(ConvertResult) --> convert success, prnPath : " + prnPath);

                prnPaths.add(prnPath);

                // Each converted file gets its own thread. Whichever task holds the lock next sends
                // the next path of prnPaths, so files go out in the order they were converted.
                new Thread(new PrintTask()).start();
            } else {
                Log.d(TAG, "onConverted(ConvertResult) --> convert failed, stop the task!");
                // Any single conversion failure stops the whole job, even if earlier files were
                // already sent.
                stop(ERROR);
            }
        }
    }

    /**
     * Maps PrintPreviewSetting values onto the PdlInfo codes the converter uses, changing info in
     * place and returning it.
     */
    private PdlInfo initPdlInfo(PdlInfo info) {

        PrintPreviewSetting pps = new PrintPreviewSetting();

        info.setJobType(pps.getJobType());
        info.setColor(pps.getPrintColor());
        // Layout 0 gives one page per sheet; any other layout value gives 2.
        if (pps.getLayout() == 0) {
            info.setNup(1);
        } else {
            info.setNup(2);
        }
        info.setTray(pps.getTray());// 纸盒序号
        info.setPaperSize(pps.getPaperSize());
        this.copies = pps.getCopies();

        // The mapping is inverted: orientation setting 0 becomes 1, and any other value becomes 0.
        if (pps.getOrientation() == 0) {
            info.setOrientation(1);
        } else {
            info.setOrientation(0);
        }

        // Duplex setting 0 means one-sided. Setting 1 gives duplex 1 with binding 0, and any other
        // value, such as 2, gives duplex 1 with binding 2.
        if (pps.getDuplex() == 0) {
            info.setDuplex(0);
        } else {
            info.setDuplex(1);
            if (pps.getDuplex() == 1) {
                info.setBinding(0);// 长边
            } else {
                info.setBinding(2);// 短边
            }
        }

        // set user name and password for job type 1
        if (pps.getJobType() == 1) {
            // Only job type 1 carries the credentials saved in HomeSetting; other job types leave
            // them unset.
            info.setUserName(new HomeSetting().getUser());
            info.setPassword(new HomeSetting().getPassword());
        }

        // print area in pixels by paper size and print quality
        switch (info.getPaperSize()) {
            // Each case picks width and height constants by print quality 0, 1 or 2. A quality
            // outside that range falls back to the A4_200 constants for every paper size, so paper
            // 2 with quality 1 gives A3_300, but paper 2 with quality 5 gives A4_200. Here quality
            // 0 reaches A4_200 through the final else.
            case 0: {
                if (pps.getPrintQuality() == 1) {
                    info.setPrintWidth(Const.A4_300_W);
                    info.setPrintHeight(Const.A4_300_H);
                } else if (pps.getPrintQuality() == 2) {
                    info.setPrintWidth(Const.A4_600_W);
                    info.setPrintHeight(Const.A4_600_H);
                } else {
                    info.setPrintWidth(Const.A4_200_W);
                    info.setPrintHeight(Const.A4_200_H);
                }
                break;
            }
            case 1: {
                if (pps.getPrintQuality() == 0) {
                    info.setPrintWidth(Const.A5_200_W);
                    info.setPrintHeight(Const.A5_200_H);
                } else if (pps.getPrintQuality() == 1) {
                    info.setPrintWidth(Const.A5_300_W);
                    info.setPrintHeight(Const.A5_300_H);
                } else if (pps.getPrintQuality() == 2) {
                    info.setPrintWidth(Const.A5_600_W);
                    info.setPrintHeight(Const.A5_600_H);
                } else {
                    info.setPrintWidth(Const.A4_200_W);
                    info.setPrintHeight(Const.A4_200_H);
                }
                break;
            }
            case 2: {
                if (pps.getPrintQuality() == 0) {
                    info.setPrintWidth(Const.A3_200_W);
                    info.setPrintHeight(Const.A3_200_H);
                } else if (pps.getPrintQuality() == 1) {
                    info.setPrintWidth(Const.A3_300_W);
                    info.setPrintHeight(Const.A3_300_H);
                } else if (pps.getPrintQuality() == 2) {
                    info.setPrintWidth(Const.A3_600_W);
                    info.setPrintHeight(Const.A3_600_H);
                } else {
                    info.setPrintWidth(Const.A4_200_W);
                    info.setPrintHeight(Const.A4_200_H);
                }
                break;
            }
            case 3: {
                if (pps.getPrintQuality() == 0) {
                    info.setPrintWidth(Const.B4_200_W);
                    info.setPrintHeight(Const.B4_200_H);
                } else if (pps.getPrintQuality() == 1) {
                    info.setPrintWidth(Const.B4_300_W);
                    info.setPrintHeight(Const.B4_300_H);
                } else if (pps.getPrintQuality() == 2) {
                    info.setPrintWidth(Const.B4_600_W);
                    info.setPrintHeight(Const.B4_600_H);
                } else {
                    info.setPrintWidth(Const.A4_200_W);
                    info.setPrintHeight(Const.A4_200_H);
                }
                break;
            }
            case 4: {
                if (pps.getPrintQuality() == 0) {
                    info.setPrintWidth(Const.B5_200_W);
                    info.setPrintHeight(Const.B5_200_H);
                } else if (pps.getPrintQuality() == 1) {
                    info.setPrintWidth(Const.B5_300_W);
                    info.setPrintHeight(Const.B5_300_H);
                } else if (pps.getPrintQuality() == 2) {
                    info.setPrintWidth(Const.B5_600_W);
                    info.setPrintHeight(Const.B5_600_H);
                } else {
                    info.setPrintWidth(Const.A4_200_W);
                    info.setPrintHeight(Const.A4_200_H);
                }
                break;
            }
            case 5: {

                if (pps.getPrintQuality() == 0) {
                    info.setPrintWidth(Const.HALFLETTER_200_W);
                    info.setPrintHeight(Const.HALFLETTER_200_H);
                } else if (pps.getPrintQuality() == 1) {
                    info.setPrintWidth(Const.HALFLETTER_300_W);
                    info.setPrintHeight(Const.HALFLETTER_300_H);
                } else if (pps.getPrintQuality() == 2) {
                    info.setPrintWidth(Const.HALFLETTER_600_W);
                    info.setPrintHeight(Const.HALFLETTER_600_H);
                } else {
                    info.setPrintWidth(Const.A4_200_W);
                    info.setPrintHeight(Const.A4_200_H);
                }

                break;
            }
            case 6: {
                if (pps.getPrintQuality() == 0) {
                    info.setPrintWidth(Const.LETTER_200_W);
                    info.setPrintHeight(Const.LETTER_200_H);
                } else if (pps.getPrintQuality() == 1) {
                    info.setPrintWidth(Const.LETTER_300_W);
                    info.setPrintHeight(Const.LETTER_300_H);
                } else if (pps.getPrintQuality() == 2) {
                    info.setPrintWidth(Const.LETTER_600_W);
                    info.setPrintHeight(Const.LETTER_600_H);
                } else {
                    info.setPrintWidth(Const.A4_200_W);
                    info.setPrintHeight(Const.A4_200_H);
                }
                break;
            }
            case 7: {
                if (pps.getPrintQuality() == 0) {
                    info.setPrintWidth(Const.DLT_200_W);
                    info.setPrintHeight(Const.DLT_200_H);
                } else if (pps.getPrintQuality() == 1) {
                    info.setPrintWidth(Const.DLT_300_W);
                    info.setPrintHeight(Const.DLT_300_H);
                } else if (pps.getPrintQuality() == 2) {
                    info.setPrintWidth(Const.DLT_600_W);
                    info.setPrintHeight(Const.DLT_600_H);
                } else {
                    info.setPrintWidth(Const.A4_200_W);
                    info.setPrintHeight(Const.A4_200_H);
                }

                break;
            }
            case 8: {
                if (pps.getPrintQuality() == 0) {
                    info.setPrintWidth(Const.LEGAL_200_W);
                    info.setPrintHeight(Const.LEGAL_200_H);
                } else if (pps.getPrintQuality() == 1) {
                    info.setPrintWidth(Const.LEGAL_300_W);
                    info.setPrintHeight(Const.LEGAL_300_H);
                } else if (pps.getPrintQuality() == 2) {
                    info.setPrintWidth(Const.LEGAL_600_W);
                    info.setPrintHeight(Const.LEGAL_600_H);
                } else {
                    info.setPrintWidth(Const.A4_200_W);
                    info.setPrintHeight(Const.A4_200_H);
                }
                break;
            }
            // A paper size outside 0 to 8 is treated as A4, still chosen by quality.
            default: {
                if (pps.getPrintQuality() == 1) {
                    info.setPrintWidth(Const.A4_300_W);
                    info.setPrintHeight(Const.A4_300_H);
                } else if (pps.getPrintQuality() == 2) {
                    info.setPrintWidth(Const.A4_600_W);
                    info.setPrintHeight(Const.A4_600_H);
                } else {
                    info.setPrintWidth(Const.A4_200_W);
                    info.setPrintHeight(Const.A4_200_H);
                }
                break;
            }
        }

        return info;
    }

    private void initSocket() throws UnknownHostException, IOException {
        Log.d(TAG, "initSocket() --> initSocket");
        // ip and PORT come from PrintJob.
        mSocket = new Socket(ip, PORT);
        // A timeout of 0 means reads on this socket never time out.
        mSocket.setSoTimeout(0);
        mOutputStream = mSocket.getOutputStream();
    }

    private void stopSocket() throws IOException {
        Log.d(TAG, "stopSocket() --> stopSocket");
        // Both checks are needed because stop() can run before initSocket() has opened anything.
        if (mOutputStream != null) {
            mOutputStream.close();
        }
        if (mSocket != null) {
            mSocket.close();
        }
    }

    /**
     * One instance runs per converted file, on its own thread, and does all of its work under
     * waitLock.
     */
    class PrintTask implements Runnable {

        String methodName = "PrintTask";

        @Override
        public void run() {
            synchronized (waitLock) {
                Log.d(TAG, "PrintTask::run() --> PrintTask start!");
                // sent is incremented before reading, so the nth task to get the lock sends the
                // nth queued path whichever thread it runs on.
                sent++;
                FileInputStream fis = null;
                FileInputStream fis2 = null;

                try {
                    fis = new FileInputStream(prnPaths.get(sent - 1));

                    int len;
                    // The file is copied in 4096-byte chunks and flushed once at the end.
                    byte[] b = new byte[4096];
                    while ((len = fis.read(b)) != -1) {
                        readed += len;
                        mOutputStream.write(b, 0, len);
                    }
                    mOutputStream.flush();
                    fis.close();

                    // after the last file, send all prn files again for the remaining copies
                    if ((sent == files.length) && (copies > 1)) {
                        for (int j = 0; j < (copies - 1); j++) {
                            Log.d(TAG, "PrintTask::run() --> repeat time : " + j + " ,sent : " + sent);
                            for (int i = 0; i < prnPaths.size(); i++) {
                                fis2 = new FileInputStream(prnPaths.get(i));
                                int len2;
                                byte[] b2 = new byte[4096];
                                while ((len2 = fis2.read(b2)) != -1) {
                                    readed += len2;
                                    mOutputStream.write(b2, 0, len2);
                                    // This copy loop flushes after every chunk, unlike the first
                                    // send.
                                    mOutputStream.flush();
                                }
                                fis2.close();
                            }
                        }
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Any failure stops the whole job; stop() closes the socket and clears the PRN
                    // folder.
                    stop(ERROR);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    stop(ERROR);
                } catch (IOException e) {
                    e.printStackTrace();
                    stop(ERROR);
                } finally {
                    // fis may already be closed, and fis2 holds only the last copy stream opened;
                    // closing both again here covers an exception thrown mid-read.
                    for (FileInputStream in : new FileInputStream[] { fis, fis2 }) {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Log.d(TAG, "PrintTask::run() --> sent : " + sent + ", files.length : " + files.length);
                    // This runs in finally, so the last task frees the converter and closes the
                    // socket even when its own send failed, and finishes the job unless it was
                    // stopped. Earlier tasks only increment sent.
                    if (sent == files.length) {
                        Log.d(TAG, "PrintTask::run() --> the last file was sent : " + sent);
                        // stop the socket and finish the job
                        Log.d(TAG, "PrintTask::run() --> should recycle the lib.");
                        PdlConverter.free();
                        try {
                            stopSocket();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A stopped job has already cleaned up through stop(), so finish() runs
                        // only on success.
                        if (!stopped) {
                            finish();
                        }
                    }

                }

            }
        }

    }
}
