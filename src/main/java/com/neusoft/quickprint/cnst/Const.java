/*
 * Holds the application's shared constants: a request code, preference file names and keys, SQLite
 * database, table and column names, keys for print job settings, job type values, ARGB colours,
 * colour profile and dither file names, and paper dimensions at 72, 200, 300 and 600 dpi. The
 * class has no state or methods; callers read the static final fields directly. Every field is a
 * compile-time constant, so its value is copied into each class that uses it, and a change only
 * takes effect once those classes are recompiled.
 */
package com.neusoft.quickprint.cnst;

/**
 * Constants which is supposed to be used all over the application be
 * included in this file.
 */

public class Const {

    /* RequstCode defines */
    public final static int SELECT_PHONE_PHOTO = 1;

    /* PREFS defines */
    public final static String HOME_PREFS = "homePrefs";
    /**
     * These strings are keys for stored preference entries, and keys match by exact text, so
     * renaming one leaves values already saved under the old key unreachable.
     */
    public final static String USER = "user";
    public final static String PASSWORD = "password";
    public final static String SELECT_IMAGE_ID = "selectImageId";
    public final static String SELECT_IMAGE_PATH = "selectImagePath";
    public final static String SELECT_JOB_TYPE = "selectJobType";
    public final static String SELECT_JOB_PATH = "selectJobPath";

    public final static String PREVIEW_PREFS = "previewPrefs";
    /**
     * This absolute path points at the XML file Android writes for a SharedPreferences group named
     * PREVIEW_PREFS, so the file name must stay equal to PREVIEW_PREFS plus ".xml" if either one
     * changes.
     */
    public final static String PREVIEW_PREFS_PATH = "/data/data/com.neusoft.quickprint/shared_prefs/previewPrefs.xml";
    public final static String PAGE_FROM = "from";
    public final static String PAGE_TO = "to";

    public final static String SEPERATER = "/";
    public final static String GJ = "gj";

    //sqlite database defines
    public final static String DATABASE_NAME = "device_info_db";
    /**
     * Tables and columns on a device were created under these names, so a rename would no longer
     * match a database that already exists there.
     */
    public final static String NAME_COLUMN_NAME = "name";
    public final static String IP_COLUMN_NAME = "ip";
    public final static String PDL_COLUMN_NAME = "pdl";
    public final static String LOCAL_COLUMN_NAME = "local";
    public final static String PDF_COLUMN_NAME = "pdf";
    public final static String DEVICE_TABLE_NAME = "device";

    public final static String SEARCH_TYPE = "searchType";
    public final static String SEARCH_PRINTER_SUCCESS = "searchPrinterSuccess";
    /**
     * A second table name next to DEVICE_TABLE_NAME; the two name separate tables.
     */
    public final static String PREVIEW_DEVICE_TABLE_NAME = "preview_device";
    public final static String PRINTER = "printer";
    public final static String JOB_TYPE = "jobType";
    public final static String TRAY = "tray";
    public final static String COPIES = "copies";
    public final static String DUPLEX = "duplex";
    public final static String COLOR = "color";
    public final static String QUALITY = "quality";
    public final static String ORIENTATION = "orientation";
    public final static String PAPER_SIZE = "paperSize";
    public final static String PAPER_TYPE = "paperType";
    public final static String PAGES = "pages";
    public final static String FROM_ACTIVITY = "fromActivity";
    /**
     * Unlike the other keys, this value starts with a capital letter, and lookups by key are
     * case-sensitive.
     */
    public final static String PRINTER_CHOICED = "PrinterChoiced";

    public final static String SELECT_STATE = "selectstate";
    public final static String FONT_SIZE = "fontSize";
    public final static String FONT_SIZE_STATE = "fontSizeState";

    /* Job TYPE*/
    public final static String PHOTO = "photo";
    public final static String DOCUMENT = "document";
    public final static String CLIPBOARD = "clipboard";
    public final static String LAYOUT = "layout";

    /* color defines */
    public final static int WHITE = 0xffffffff;
    public final static int IMGBG = 0xffd7d7d7;
    public final static int LISTBG = 0xfff7f7f7;
    public final static int BLUE = 0xff8fcce1;
    public final static int IMGSTROKE = 0xffbcbcbc;

    /**
     * File which includes colorprofile.
     */
    public final static String CRCOLORPROFILE_PATH = "/colorprofile";
    public final static String CRCOLORPROFILE = "crcolorprofile.dat";

    public final static String CRDITHER_PATH = "/dither";
    public final static String CRDITHER = "crdither.dat";

    public final static String DOCUMENT_PATH = "documentPath";
    //--------------- PHOTO paper sizes-----------------
    //72dpi
    public final static float A4_72_W = (float) (59500.0 / 100.0);
    public final static float A4_72_H = (float) (84200.0 / 100.0);
    public final static float A5_72_W = (float) (42050.0 / 100.0);
    public final static float A5_72_H = (float) (59500.0 / 100.0);
    public final static float B5_72_W = (float) (51600.0 / 100.0);
    public final static float B5_72_H = (float) (72900.0 / 100.0);
    public final static float LETTER_72_W = (float) (61200.0 / 100.0);
    public final static float LETTER_72_H = (float) (79100.0 / 100.0);
    public final static float LEGAL_72_W = (float) (61200.0 / 100.0);
    public final static float LEGAL_72_H = (float) (100900.0 / 100.0);
    public final static float HALFLETTER_72_W = (float) (39600.0 / 100.0);
    public final static float HALFLETTER_72_H = (float) (61200.0 / 100.0);
    public final static float A3_72_W = (float) (84200.0 / 100.0);
    public final static float A3_72_H = (float) (119100.0 / 100.0);
    public final static float B4_72_W = (float) (72900.0 / 100.0);
    public final static float B4_72_H = (float) (103200.0 / 100.0);
    public final static float DLT_72_W = (float) (79100.0 / 100.0);
    public final static float DLT_72_H = (float) (122400.0 / 100.0);
    //200dpi
    public final static float A4_200_W = (float) (165200.0 / 100.0);
    public final static float A4_200_H = (float) (234000.0 / 100.0);
    public final static float A5_200_W = (float) (116800.0 / 100.0);
    public final static float A5_200_H = (float) (165200.0 / 100.0);
    public final static float B5_200_W = (float) (143200.0 / 100.0);
    public final static float B5_200_H = (float) (202400.0 / 100.0);
    public final static float LETTER_200_W = (float) (170000.0 / 100.0);
    public final static float LETTER_200_H = (float) (219600.0 / 100.0);
    public final static float LEGAL_200_W = (float) (170000.0 / 100.0);
    public final static float LEGAL_200_H = (float) (280400.0 / 100.0);
    public final static float HALFLETTER_200_W = (float) (110000.0 / 100.0);
    public final static float HALFLETTER_200_H = (float) (170000.0 / 100.0);
    public final static float A3_200_W = (float) (234000.0 / 100.0);
    public final static float A3_200_H = (float) (330800.0 / 100.0);
    public final static float B4_200_W = (float) (202400.0 / 100.0);
    public final static float B4_200_H = (float) (286800.0 / 100.0);
    public final static float DLT_200_W = (float) (219600.0 / 100.0);
    public final static float DLT_200_H = (float) (340000.0 / 100.0);
    //300dpi
    public final static float A4_300_W = (float) (248000.0 / 100.0);
    public final static float A4_300_H = (float) (350800.0 / 100.0);
    public final static float A5_300_W = (float) (174800.0 / 100.0);
    public final static float A5_300_H = (float) (248000.0 / 100.0);
    public final static float B5_300_W = (float) (215200.0 / 100.0);
    public final static float B5_300_H = (float) (304000.0 / 100.0);
    public final static float LETTER_300_W = (float) (255200.0 / 100.0);
    public final static float LETTER_300_H = (float) (329600.0 / 100.0);
    public final static float LEGAL_300_W = (float) (255200.0 / 100.0);
    public final static float LEGAL_300_H = (float) (420400.0 / 100.0);
    public final static float HALFLETTER_300_W = (float) (165000.0 / 100.0);
    public final static float HALFLETTER_300_H = (float) (255200.0 / 100.0);
    public final static float A3_300_W = (float) (350800.0 / 100.0);
    public final static float A3_300_H = (float) (496000.0 / 100.0);
    public final static float B4_300_W = (float) (304000.0 / 100.0);
    public final static float B4_300_H = (float) (430000.0 / 100.0);
    public final static float DLT_300_W = (float) (329600.0 / 100.0);
    public final static float DLT_300_H = (float) (510000.0 / 100.0);
    //600dpi
    public final static float A4_600_W = (float) (496000.0 / 100.0);
    public final static float A4_600_H = (float) (701600.0 / 100.0);
    public final static float A5_600_W = (float) (350400.0 / 100.0);
    public final static float A5_600_H = (float) (496000.0 / 100.0);
    public final static float B5_600_W = (float) (430000.0 / 100.0);
    public final static float B5_600_H = (float) (607600.0 / 100.0);
    public final static float LETTER_600_W = (float) (510000.0 / 100.0);
    public final static float LETTER_600_H = (float) (659200.0 / 100.0);
    public final static float LEGAL_600_W = (float) (510000.0 / 100.0);
    public final static float LEGAL_600_H = (float) (840800.0 / 100.0);
    public final static float HALFLETTER_600_W = (float) (330000.0 / 100.0);
    public final static float HALFLETTER_600_H = (float) (510000.0 / 100.0);
    public final static float A3_600_W = (float) (701600.0 / 100.0);
    public final static float A3_600_H = (float) (992400.0 / 100.0);
    public final static float B4_600_W = (float) (607600.0 / 100.0);
    public final static float B4_600_H = (float) (860000.0 / 100.0);
    public final static float DLT_600_W = (float) (659200.0 / 100.0);
    public final static float DLT_600_H = (float) (1020000.0 / 100.0);
}
