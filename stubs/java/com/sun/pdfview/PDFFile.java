/*
 * Stand-in for the PDF parser's document class, which no registry serves: only the members that
 * DocumentPrintActivity calls. The parsing is handed on to Apache PDFBox.
 */
package com.sun.pdfview;

import java.io.IOException;

import net.sf.andpdf.nio.ByteBuffer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public class PDFFile {
    private final int numPages;
    private final PDFPage[] pages;

    public PDFFile(ByteBuffer buf) throws IOException {
        // Only page sizes survive; the document closes here, so unlike the library these pages
        // cannot be rendered.
        try (PDDocument document = PDDocument.load(buf.toBytes())) {
            numPages = document.getNumberOfPages();
            pages = new PDFPage[numPages];
            for (int i = 0; i < numPages; i++) {
                PDPage page = document.getPage(i);
                pages[i] = new PDFPage(page.getCropBox().getWidth(), page.getCropBox().getHeight(),
                        page.getRotation());
            }
        }
    }

    public int getNumPages() {
        return numPages;
    }

    /** Pages are counted from 1; the page is read whole, so wait changes nothing. */
    public PDFPage getPage(int pagenum, boolean wait) {
        return pages[pagenum - 1];
    }
}
