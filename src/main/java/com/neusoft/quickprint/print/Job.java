/*
 * Life cycle of a job: start it, report progress, and end it with finish or with stop and a status
 * code.
 */
package com.neusoft.quickprint.print;

public interface Job {
    /**
     * 开始作业
     */
    public void start();

    /**
     * 终止作业
     */
    public void stop(int stop);

    /**
     * 完成作业
     */
    public void finish();

    /**
     * 通知作业处理进度
     */
    public void progress(int progress);
}
