/*
 * Sends photo print jobs to a printer over a raw socket. start() checks that the printer is
 * reachable, clears a prn folder under the app's external files dir, builds a PdlInfo from the
 * preview settings, opens the socket and asks PdlConverter to turn the input files into printer
 * data. The converter reports each output file through onConverted, which records its path and
 * starts a PrintTask. The tasks share waitLock, prnPaths and the sent counter, and each one
 * streams the next recorded file to mOutputStream. When the number of sent files reaches the
 * number of inputs, the last task frees the converter, closes the socket and calls finish(); any
 * conversion or send failure calls stop(ERROR) instead.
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

public class PhotoPrintJob extends PrintJob implements ConvertListener {
	private static final String TAG = "#SDP PhotoPrintJob#";
	/**
	 * Folder that receives the converter's output files. It is set in start() and emptied again by
	 * stop() and finish().
	 */
	private static String prnPath = null;
	/**
	 * Running total of bytes written to the printer across all files. Only PrintTask adds to it.
	 */
	private long readed = 0;
	private PdlInfo pdlInfo = null;
	/**
	 * A zero-length array used purely as a monitor. onConverted and every PrintTask lock it, so at
	 * most one of them touches prnPaths, sent or the socket stream at a time.
	 */
	private byte waitLock[] = new byte[0];
	/**
	 * Paths of successfully converted files, in callback order. A PrintTask reads the entry at
	 * index sent - 1.
	 */
	private ArrayList<String> prnPaths = null;

	/**
	 * Counts the PrintTasks that have begun sending. It is only changed while waitLock is held, so
	 * each task gets a distinct index: the first task sends prnPaths.get(0), the second
	 * prnPaths.get(1), and so on.
	 */
	private int sent = 0;
	private Socket mSocket = null;
	private OutputStream mOutputStream = null;

	public PhotoPrintJob(JobMonitor monitor, String[] files,
			DeviceInfo deviceInfo) {
		super(monitor, files, deviceInfo);
		prnPaths = new ArrayList<String>();
	}

	@Override
	public void start() {
		// The monitor is told the job started before the reachability check, so a stop for an
		// unreachable printer always follows a started event.
		super.start();
		if (!checkNetwork()) {
			stop(IP_DISCONNECT_ERROR);
		} else {
			// 打印文件转换后的源码文件所在的临时文件夹
			Context context = MyApplication.getInstance();
			File dir = context.getExternalFilesDir(null);
			if (dir == null) {
				stop(ERROR);
				return;
			}
			prnPath = new StringBuilder(dir.toString()).append("/prn")
					.toString();
			File prn = new File(prnPath);
			if (!prn.exists())
				prn.mkdir();
			// Clears files left over from an earlier job, so the folder holds only this job's
			// converter output.
			this.deleteDirectory(new File(prnPath)); // 删除文件夹下的缓存文件
			PdlConverter.init(LIB_PATH);

			PdlInfo pdlInfo = new PdlInfo();
			// The field, not the local, is what other methods see. It holds the same object, now
			// filled from the settings.
			this.pdlInfo = this.initPdlInfo(pdlInfo);
			PdlConverter.setCallback(this);
			Log.d(TAG, "start() --> pdl :" + deviceInfo.pdl);

			dir = MyApplication.getInstance().getExternalFilesDir(null);
			if (dir != null) {
				String dataPath = dir.getPath();
				Log.d(TAG, "start() --> dataPath :" + dataPath);
				try {
					// The socket is opened before convert is called. This way mOutputStream
					// already exists when any onConverted callback starts a PrintTask. If the
					// connection fails, the job stops before any conversion begins.
					this.initSocket();
				} catch (UnknownHostException e) {
					e.printStackTrace();
					stop(ERROR);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					stop(ERROR);
					return;
				}
				PdlConverter.convert(deviceInfo.pdl, "jobcode", files, prnPath,
						dataPath, pdlInfo);
			}
		}
	}

	@Override
	public void stop(final int errorCode) {
		// Only the first stop counts. The monitor is notified first. Then the socket is closed, the
		// converter is released and the output folder is emptied.
		if (stopped) {
			return;
		}
		super.stop(errorCode);
		try {
			this.stopSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "stop(int) --> stop");
		PdlConverter.free();
		// prnPath stays null if stop() runs before start() has built it, for example when the
		// network check fails. The check avoids deleting from a null path.
		if (prnPath != null && !prnPath.equals("")) {
			this.deleteDirectory(new File(prnPath));
		}
	}

	@Override
	public void finish() {
		super.finish();
		Log.d(TAG, "finish() --> finish");
		this.deleteDirectory(new File(prnPath));
	}

	// 递归删除文件夹下的所有文件
	private void deleteDirectory(File dir) {
		if (dir == null) {
			return;
		}
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			int len = files.length;
			for (int i = 0; i < len; i++) {
				if (files[i].isDirectory()) {
					this.deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
	}

	@Override
	public void onConverted(ConvertResult result) {
		Log.d(TAG, "onConverted(ConvertResult) --> onConverted");
		synchronized (waitLock) {
			int resultCode = result.getErrorCode();
			Log.d(TAG, "onConverted(ConvertResult) --> resultCode :" + resultCode);
			if (resultCode == ConvertResult.CODE_SUCCESS) {
				String prnPath = result.getPrnPath();
				Log.d(TAG, "onConverted(ConvertResult) --> convert success, prnPath : " + prnPath);
				prnPaths.add(prnPath);
				// Each result gets its own thread. PrintTask takes the same waitLock, so it cannot
				// write until this callback returns, and one file's bytes never interleave with
				// another's. Whichever task runs next sends the next path of prnPaths, so files
				// go out in the order they were converted.
				new Thread(new PrintTask()).start();
			} else {
				Log.d(TAG, "onConverted(ConvertResult) --> convert failed, stop the task!");
				stop(ERROR);
			}
		}
	}

	class PrintTask implements Runnable {
		String methodName = "PrintTask";

		@Override
		public void run() {
			synchronized (waitLock) {
				Log.d(TAG, "PrintTask::run() --> PrintTask start!");
				// Incrementing under the lock before reading claims the next unsent path. It also
				// counts the task toward completion even if its send then fails.
				sent++;
				FileInputStream is = null;
				try {
					is = new FileInputStream(prnPaths.get(sent - 1));
					byte b[] = new byte[4096];
					int len = 0;
					// Copies the file in 4096-byte chunks straight onto the shared socket stream.
					// len is the count actually read, so a short final chunk is written without
					// padding.
					while ((len = is.read(b)) != -1) {
						readed += len;
						mOutputStream.write(b, 0, len);
					}
					mOutputStream.flush();
					is.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					PhotoPrintJob.this.stop(ERROR);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					PhotoPrintJob.this.stop(ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					PhotoPrintJob.this.stop(ERROR);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Log.d(TAG, "PrintTask::run() --> sent : " + sent + ", files.length : " + files.length);
					// Completion assumes one converted result per input file. For example, 3 files
					// finish on the third task to reach this point, unless the job was stopped.
					if (sent == files.length && !stopped) {
						Log.d(TAG, "PrintTask::run() --> the last file was sent : " + sent);
						Log.d(TAG, "PrintTask::run() --> should recycle the lib.");
						// The converter is released and the socket closed here, because finish()
						// in this class only clears the output folder.
						PdlConverter.free();
						try {
							stopSocket();
						} catch (IOException e) {
							e.printStackTrace();
						}
						PhotoPrintJob.this.finish();
					}
				}
			}
		}
	}

	/**
	 * Copies the preview settings into pdlInfo and returns the same object. Layout 0 gives 1-up
	 * and any other layout 2-up. Orientation 0 becomes 1 and any other value becomes 0. Duplex 0
	 * means simplex; any other duplex value turns duplex on and chooses a binding.
	 */
	private PdlInfo initPdlInfo(PdlInfo pdlInfo) {
		PrintPreviewSetting setting = new PrintPreviewSetting();
		pdlInfo.setJobType(setting.getJobType());
		pdlInfo.setColor(setting.getPrintColor());
		if (setting.getLayout() == 0) {
			pdlInfo.setNup(1);
		} else {
			pdlInfo.setNup(2);
		}
		pdlInfo.setTray(setting.getTray());
		pdlInfo.setPaperSize(setting.getPaperSize());
		pdlInfo.setCopies(setting.getCopies());
		if (setting.getOrientation() == 0) {
			pdlInfo.setOrientation(1);
		} else {
			pdlInfo.setOrientation(0);
		}
		// For PCL6 the binding depends on both orientation and duplex mode. For example,
		// orientation 0 with duplex 1 gives binding 0, while orientation 1 with duplex 1 gives
		// binding 2. Other PDLs use the duplex mode alone: 1 gives binding 0 and anything else
		// gives 2.
		if (deviceInfo.pdl == DeviceInfo.PCL6) {
			if (setting.getDuplex() == 0) {
				pdlInfo.setDuplex(0);
			} else {
				pdlInfo.setDuplex(1);
				if (setting.getOrientation() == 0) {
					if (setting.getDuplex() == 1) {
						pdlInfo.setBinding(0);
					} else {
						pdlInfo.setBinding(2);
					}
				} else {
					if (setting.getDuplex() == 1) {
						pdlInfo.setBinding(2);
					} else {
						pdlInfo.setBinding(0);
					}
				}
			}
		} else {
			if (setting.getDuplex() == 0) {
				pdlInfo.setDuplex(0);
			} else {
				pdlInfo.setDuplex(1);
				if (setting.getDuplex() == 1) {
					pdlInfo.setBinding(0);
				} else {
					pdlInfo.setBinding(2);
				}
			}
		}
		// Only job type 1 carries the user name and password from HomeSetting. Other types leave
		// them unset.
		if (setting.getJobType() == 1) {
			pdlInfo.setUserName(new HomeSetting().getUser());
			pdlInfo.setPassword(new HomeSetting().getPassword());
		}
		// 按纸张尺寸和打印质量确定打印区域的像素宽高
		float width = 0f;
		float height = 0f;
		// Paper size 0 and unknown sizes use the A4 constants, with quality 1 giving 300, 2 giving
		// 600 and any other value the 200 pair. Sizes 1 to 8 use their own 200, 300 and 600 pairs
		// for qualities 0, 1 and 2. Any other quality falls back to the A4 200 pair.
		switch (pdlInfo.getPaperSize()) {
		case 0:
			if (setting.getPrintQuality() == 1) {
				width = Const.A4_300_W;
				height = Const.A4_300_H;
			} else if (setting.getPrintQuality() == 2) {
				width = Const.A4_600_W;
				height = Const.A4_600_H;
			} else {
				width = Const.A4_200_W;
				height = Const.A4_200_H;
			}
			break;
		case 1:
			if (setting.getPrintQuality() == 0) {
				width = Const.A5_200_W;
				height = Const.A5_200_H;
			} else if (setting.getPrintQuality() == 1) {
				width = Const.A5_300_W;
				height = Const.A5_300_H;
			} else if (setting.getPrintQuality() == 2) {
				width = Const.A5_600_W;
				height = Const.A5_600_H;
			} else {
				width = Const.A4_200_W;
				height = Const.A4_200_H;
			}
			break;
		case 2:
			if (setting.getPrintQuality() == 0) {
				width = Const.A3_200_W;
				height = Const.A3_200_H;
			} else if (setting.getPrintQuality() == 1) {
				width = Const.A3_300_W;
				height = Const.A3_300_H;
			} else if (setting.getPrintQuality() == 2) {
				width = Const.A3_600_W;
				height = Const.A3_600_H;
			} else {
				width = Const.A4_200_W;
				height = Const.A4_200_H;
			}
			break;
		case 3:
			if (setting.getPrintQuality() == 0) {
				width = Const.B4_200_W;
				height = Const.B4_200_H;
			} else if (setting.getPrintQuality() == 1) {
				width = Const.B4_300_W;
				height = Const.B4_300_H;
			} else if (setting.getPrintQuality() == 2) {
				width = Const.B4_600_W;
				height = Const.B4_600_H;
			} else {
				width = Const.A4_200_W;
				height = Const.A4_200_H;
			}
			break;
		case 4:
			if (setting.getPrintQuality() == 0) {
				width = Const.B5_200_W;
				height = Const.B5_200_H;
			} else if (setting.getPrintQuality() == 1) {
				width = Const.B5_300_W;
				height = Const.B5_300_H;
			} else if (setting.getPrintQuality() == 2) {
				width = Const.B5_600_W;
				height = Const.B5_600_H;
			} else {
				width = Const.A4_200_W;
				height = Const.A4_200_H;
			}
			break;
		case 5:
			if (setting.getPrintQuality() == 0) {
				width = Const.HALFLETTER_200_W;
				height = Const.HALFLETTER_200_H;
			} else if (setting.getPrintQuality() == 1) {
				width = Const.HALFLETTER_300_W;
				height = Const.HALFLETTER_300_H;
			} else if (setting.getPrintQuality() == 2) {
				width = Const.HALFLETTER_600_W;
				height = Const.HALFLETTER_600_H;
			} else {
				width = Const.A4_200_W;
				height = Const.A4_200_H;
			}
			break;
		case 6:
			if (setting.getPrintQuality() == 0) {
				width = Const.LETTER_200_W;
				height = Const.LETTER_200_H;
			} else if (setting.getPrintQuality() == 1) {
				width = Const.LETTER_300_W;
				height = Const.LETTER_300_H;
			} else if (setting.getPrintQuality() == 2) {
				width = Const.LETTER_600_W;
				height = Const.LETTER_600_H;
			} else {
				width = Const.A4_200_W;
				height = Const.A4_200_H;
			}
			break;
		case 7:
			if (setting.getPrintQuality() == 0) {
				width = Const.DLT_200_W;
				height = Const.DLT_200_H;
			} else if (setting.getPrintQuality() == 1) {
				width = Const.DLT_300_W;
				height = Const.DLT_300_H;
			} else if (setting.getPrintQuality() == 2) {
				width = Const.DLT_600_W;
				height = Const.DLT_600_H;
			} else {
				width = Const.A4_200_W;
				height = Const.A4_200_H;
			}
			break;
		case 8:
			if (setting.getPrintQuality() == 0) {
				width = Const.LEGAL_200_W;
				height = Const.LEGAL_200_H;
			} else if (setting.getPrintQuality() == 1) {
				width = Const.LEGAL_300_W;
				height = Const.LEGAL_300_H;
			} else if (setting.getPrintQuality() == 2) {
				width = Const.LEGAL_600_W;
				height = Const.LEGAL_600_H;
			} else {
				width = Const.A4_200_W;
				height = Const.A4_200_H;
			}
			break;
		default:
			if (setting.getPrintQuality() == 1) {
				width = Const.A4_300_W;
				height = Const.A4_300_H;
			} else if (setting.getPrintQuality() == 2) {
				width = Const.A4_600_W;
				height = Const.A4_600_H;
			} else {
				width = Const.A4_200_W;
				height = Const.A4_200_H;
			}
			break;
		}

		pdlInfo.setPrintWidth(width);
		pdlInfo.setPrintHeight(height);

		return pdlInfo;
	}

	/**
	 * 初始化与打印机建立连接的Socket对象
	 */
	private void initSocket() throws UnknownHostException, IOException {
		Log.d(TAG, "initSocket() --> initSocket");
		this.mSocket = new Socket(this.ip, PORT);
		// A timeout of 0 makes reads on this socket block with no time limit. This job only writes
		// to it.
		this.mSocket.setSoTimeout(0);
		this.mOutputStream = this.mSocket.getOutputStream();
	}

	/**
	 * 停止所有的Socket连接
	 * 
	 * @throws IOException
	 */
	private void stopSocket() throws IOException {
		Log.d(TAG, "stopSocket() --> stopSocket");
		if (this.mOutputStream != null)
			this.mOutputStream.close();
		if (this.mSocket != null)
			this.mSocket.close();
	}

}
