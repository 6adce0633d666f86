/*
 * Base class for print jobs. It holds the job's files, target device and IP, and reports each
 * state change to a JobMonitor under a per-job id. Subclasses override start, stop and finish and
 * call these versions so the monitor is notified. checkNetwork is a reachability probe that
 * subclasses run before connecting.
 */
package com.neusoft.quickprint.print;

import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.UnknownHostException;

/**
 * 打印任务基类，将任务状态通知给JobMonitor
 */
public abstract class PrintJob implements Job {
	private static final String TAG = "#SDP PrintJob#";
	public static final int PORT = 9100;
	public static final String LIB_PATH = "/data/data/com.neusoft.quickprint/lib";
	public final static int IP_DISCONNECT_ERROR = 0; // IP已断开错误
	public final static int ERROR = 1;
	public final static int TYPE_PDF = 0;
	public final static int TYPE_PIC = 1;
	/**
	 * Shared counter seeded with the current time. Each constructor increments it, so the first
	 * job created gets the seed plus 1 and later jobs get successive values.
	 */
	private static long id = System.currentTimeMillis();
	protected long jobId;
	protected JobMonitor monitor;

	protected String[] files;
	protected String ip;
	protected DeviceInfo deviceInfo;
	protected int progress = 0;
	/** Set once stop() has reported the job stopped; a stopped job does not finish. */
	protected volatile boolean stopped = false;

	public PrintJob(JobMonitor monitor, String[] files, DeviceInfo deviceInfo) {
		this.monitor = monitor;
		this.files = files;
		this.ip = deviceInfo.ip;
		this.deviceInfo = deviceInfo;
		this.jobId = id += 1;
	}

	@Override
	public void start() {
		monitor.jobStarted(jobId);
	}

	@Override
	public void stop(int errorCode) {
		// The flag is set before the monitor is notified. A PrintTask that checks it afterwards
		// will therefore skip finishing a job already reported as stopped.
		stopped = true;
		monitor.jobStopped(jobId, errorCode);
	}

	@Override
	public void finish() {
		monitor.jobFinished(jobId);
	}

	@Override
	public void progress(int progress) {
		monitor.jobProgress(jobId, progress);
	}

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public boolean checkNetwork() {
		try {
			Log.d(TAG, "checkNetwork --> ip : " + ip);
			// Resolves ip and waits up to 2000 ms for a reachability reply. An unknown host, an
			// I/O error or no reply all yield false.
			Inet4Address inet4Address = (Inet4Address) Inet4Address
					.getByName(ip);
			if (inet4Address.isReachable(2000)) {
				return true;
			}

			return false;

		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}
