/*
 * Stand-in for the PDF parser's page class, which no registry serves: only the members that
 * DocumentPrintActivity calls. The size is the page's crop box as PDFBox reads it, turned when the
 * page is rotated by 90 or 270 degrees.
 */
package com.sun.pdfview;

public class PDFPage {
    private final float width;
    private final float height;

    PDFPage(float width, float height, int rotation) {
        boolean turned = rotation % 180 != 0;
        this.width = turned ? height : width;
        this.height = turned ? width : height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
