/*
 * Pairs a job type with its input file paths and a PdfInfo, all set once in the constructor;
 * getFiles returns the same array that was passed in, so changes made to it by the caller show
 * through.
 */
package com.neusoft.quickprint.print;

import com.neusoft.quickprint.widget.PdfInfo;

public class JobAttributes {
    private PdfInfo info;
    private int jobType;
    private String[] files;

    public JobAttributes(int jobType, String[] files, PdfInfo info) {
        this.jobType = jobType;
        this.files = files;
        this.info = info;
    }

    /**
     * 返回
     *
     * @return the jobType
     */
    public int getJobType() {
        return jobType;
    }

    /**
     * 返回
     *
     * @return the files
     */
    public String[] getFiles() {
        return files;
    }

    public PdfInfo getInfo() {
        return info;
    }
}
