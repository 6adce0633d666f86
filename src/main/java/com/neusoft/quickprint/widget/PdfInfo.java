/*
 * Carries the page count and orientation of a PDF as two plain ints, both 0 until set; the setters
 * accept any value without checking.
 */
package com.neusoft.quickprint.widget;

/**
 * Page count and orientation of a PDF: orientation 0 is landscape, 1 portrait.
 */
public class PdfInfo {
    private int pages = 0;
    private int orientation = 0;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
