/*
 * Creates print jobs and relays their events to an Android Handler as message codes. The codes are
 * 0 when no job could be created, 1 started, 2 progress with the percentage in arg1, 3 stopped
 * with the error code in arg1, and 4 finished. A single shared instance is both the factory and
 * every job's JobMonitor, so setHandler must be called before any job is started.
 */
package com.neusoft.quickprint.print;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class PrintManager implements JobMonitor {
	private static PrintManager instance = null;// 单例
	private Handler mHandler = null;// 消息发送处理器
	private DeviceInfo info = null;

	/**
	 * 获取打印管理类实例
	 * 
	 * @return 打印管理类实例
	 */
	public static PrintManager getInstance() {
		if (instance == null) {
			instance = new PrintManager();
		}
		return instance;
	}

	/**
	 * 设置一个消息处理器
	 * 
	 * @param handler
	 *            处理打印消息的处理器
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * 设置打印设备信息
	 * 
	 * @param deviceInfo
	 *            打印机信息
	 */
	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.info = deviceInfo;
	}

	/**
	 * 创建打印作业
	 * 
	 * @param jobAttributes
	 *            作业要素
	 * @return 打印任务
	 */
	public PrintJob createJob(JobAttributes jobAttributes, DeviceInfo deviceInfo) {
		PrintJob job = null;
		// Unrecognised job types leave job null. startJob turns that into message 0.
		if (jobAttributes.getJobType() == PrintJob.TYPE_PDF) {
			job = new PdfDirectPrintJob(this, jobAttributes.getFiles(),
					deviceInfo, jobAttributes.getInfo());
		} else if (jobAttributes.getJobType() == PrintJob.TYPE_PIC) {
			// Picture jobs go to RpcsrPrintJob when the device's gj is 1, and to PhotoPrintJob
			// otherwise.
			if (deviceInfo.gj == 1) {
				job = new RpcsrPrintJob(this, jobAttributes.getFiles(),
						deviceInfo);
			} else {
				job = new PhotoPrintJob(this, jobAttributes.getFiles(),
						deviceInfo);
			}
		}
		return job;
	}

	/**
	 * 在一个新的线程中启动打印任务
	 * 
	 * @param job
	 *            打印任务
	 */
	public void startJob(final PrintJob job) {
		if (job == null) {
			this.mHandler.sendEmptyMessage(0);
			return;
		}
		// start() blocks on the reachability check and the socket connect, so it runs on its own
		// thread. Monitor callbacks then arrive on that thread or on a job's worker threads, and
		// reach the UI only through mHandler.
		new Thread(){

			@Override
			public void run() {
				job.start();
			}
		}.start();
		
	}


	@Override
	public void jobStarted(long jobId) {
		this.mHandler.sendEmptyMessage(1);
	}

	@Override
	public void jobStopped(long jobId, int errorCode) {
		Log.e("jobStopped", "errorCode :" + errorCode);
		Message message = new Message();
		message.arg1 = errorCode;
		message.what = 3;
		this.mHandler.sendMessage(message);
	}

	@Override
	public void jobProgress(long jobId, int progress) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = progress;
		this.mHandler.sendMessage(msg);
	}

	@Override
	public void jobFinished(long jobId) {
		this.mHandler.sendEmptyMessage(4);
	}

}
