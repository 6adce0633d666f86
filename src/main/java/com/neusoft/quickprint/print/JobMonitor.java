package com.neusoft.quickprint.print;

/**
 * 打印作业监视器接口
 */
public interface JobMonitor {

    /**
     * 通知打印作业开始处理事件
     *
     * @param jobID
     */
    public void jobStarted(long jobID);

    /**
     * Progress event for jobID. processedCount is passed through unchanged from the job.
     */
    public void jobProgress(long jobID, int processedCount);

    /**
     * 通知打印作业停止处理事件
     *
     * @param jobID
     */
    public void jobStopped(long jobID, int status);

    /**
     * 通知打印作业完成处理事件
     *
     * @param jobID
     */
    public void jobFinished(long jobID);
}
