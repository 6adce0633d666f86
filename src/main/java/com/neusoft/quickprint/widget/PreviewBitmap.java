/*
 * Builds paper-shaped preview bitmaps for a gallery. An image is decoded from a file at a reduced
 * size, then drawn centred and scaled to fit on a white page. The page has the proportions of the
 * selected paper and orientation, and the image is drawn in colour or in grey. Every setting is a
 * public static field that callers set first: galleryWidth and galleryHeight bound the page size,
 * while paperType, orientation and color pick the paper and colour mode. Each page-building call
 * first recomputes the page size from these fields in getWidthAndHeight, so changes take effect on
 * the next call.
 */
package com.neusoft.quickprint.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.neusoft.quickprint.cnst.Const;

import java.io.FileNotFoundException;

/**
 * 类名： PreviewBitmap.java
 * 功能概要：生成预览用的Bitmap，并按纸张大小和色彩进行转换
 */
public class PreviewBitmap {

    private static final String TAG = "#SDP PreviewBitmap#";

    /**
     * Paper size in points after the orientation swap, and the page size scaled to fit the
     * gallery; each getWidthAndHeight call rewrites them.
     */
    private static float paperBgWidth;
    private static float paperBgHeight;
    private static float previewBitmapWidth;
    private static float previewBitmapHeight;

    /**
     * Must be positive before a page is built, because the page size derives from them and
     * Bitmap.createBitmap rejects a zero width or height.
     */
    public static int galleryWidth;
    public static int galleryHeight;

    public static int paperType = 0;
    public static int orientation = 0;
    /**
     * 0 draws in colour (saturation 1); any other value draws in grey (saturation 0).
     */
    public static int color = 0;

    /**
     * 生成从外部获取到的图片
     *
     * @param path 被选中图片的路径
     * @return 经过处理后的图片
     * @throws FileNotFoundException
     */
    public static Bitmap makeBitmapByFilePath(String path)
            throws FileNotFoundException {

        Bitmap bm = null;

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, opts);
            // 得到原图的宽度and高度
            int w = opts.outWidth;
            int h = opts.outHeight;
            // gallery's width and height
            int screenW = galleryWidth;
            int screenH = galleryHeight;

            int scale = 1;

            // Same power-of-two rule as for thumbnails, aimed at galleryWidth. A 4000 by 3000
            // image with galleryWidth 600 gives log2(6.67) ≈ 2.74, which rounds to 3, so it
            // decodes at 1/8 as 500 by 375.
            if (screenW < w || screenH < h) {
                scale = (int) Math.pow(2.0, (int) Math.round(Math.log(screenW
                        / (double) Math.max(w, h))
                        / Math.log(0.5)));
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = scale;

            bm = BitmapFactory.decodeFile(path, opts);

        } catch (OutOfMemoryError e) {

        }

        // Null when the file can't be decoded or memory runs out; getMyBitmapByBitmap turns that
        // into a blank white page.
        return bm;
    }

    /**
     * 转化为大小，黑白跟参数对应的图片
     *
     * @param mBitmap 待处理图片
     * @return 大小，黑白符合参数的图片
     */
    public static Bitmap getMyBitmapByBitmap(Bitmap mBitmap) {
        // Recomputes the page size from the current static settings before allocating the page.
        getWidthAndHeight(paperType);
        Bitmap output = Bitmap.createBitmap((int) previewBitmapWidth,
                (int) previewBitmapHeight, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(output);

        Paint paintTmp = new Paint();
        paintTmp.setAntiAlias(true);
        paintTmp.setColor(Color.WHITE);
        paintTmp.setStyle(Paint.Style.FILL);
        // The page is painted white first, so the area the image leaves uncovered shows as blank
        // paper.
        canvas.drawRect(0, 0, previewBitmapWidth, previewBitmapHeight, paintTmp);

        if (mBitmap != null) {
            int bitmapWidth = mBitmap.getWidth();
            int bitmapHeight = mBitmap.getHeight();

            float wRate = previewBitmapWidth / bitmapWidth;
            float hRate = previewBitmapHeight / bitmapHeight;

            // The smaller ratio fits the whole image inside the page, and xx and yy centre it. A
            // 500 by 375 image on a 571 by 800 page gives ratios 1.14 and 2.13. It scales by 1.14
            // to about 571 by 429 and sits about 186 from the top.
            float bitmapTimes = (wRate < hRate) ? wRate : hRate;

            float xx = (previewBitmapWidth - (bitmapWidth * bitmapTimes)) / 2;
            float yy = (previewBitmapHeight - (bitmapHeight * bitmapTimes)) / 2;

            Matrix imageMatrix = new Matrix();
            imageMatrix.postScale(bitmapTimes, bitmapTimes);
            imageMatrix.postTranslate(xx, yy);

            // 黑白
            int colorNum = color == 0 ? 1 : 0;
            Log.d(TAG, "getMyBitmapByBitmap(Bitmap) --> colorNum :" + colorNum);

            // 设置饱和度滤镜
            ColorMatrix cm = new ColorMatrix();
            // 黑白0，彩色1
            cm.setSaturation(colorNum);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            paintTmp.setColorFilter(filter);

            // 根据上面设定好的 矩阵参数生成图片
            canvas.drawBitmap(mBitmap, imageMatrix, paintTmp);
            // 释放传入的bitmap
            mBitmap.recycle();
        }
        // The input bitmap has been recycled by now, so callers must not use it again;
        // getClipBoardBitmap is the variant that leaves it intact.
        return output;
    }

    /**
     * 得到剪贴板中的图片
     *
     * @param mBitmap Bitmap
     */
    public static Bitmap getClipBoardBitmap(Bitmap mBitmap) {
        // Builds the page the same way as getMyBitmapByBitmap, except that the input bitmap is
        // left for the caller to manage.
        getWidthAndHeight(paperType);
        Bitmap output = Bitmap.createBitmap((int) previewBitmapWidth,
                (int) previewBitmapHeight, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(output);

        Paint paintTmp = new Paint();
        paintTmp.setAntiAlias(true);
        paintTmp.setColor(Color.WHITE);
        paintTmp.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, previewBitmapWidth, previewBitmapHeight, paintTmp);

        if (mBitmap != null) {
            int bitmapWidth = mBitmap.getWidth();
            int bitmapHeight = mBitmap.getHeight();

            float wRate = previewBitmapWidth / bitmapWidth;
            float hRate = previewBitmapHeight / bitmapHeight;

            float bitmapTimes = (wRate < hRate) ? wRate : hRate;

            float xx = (previewBitmapWidth - (bitmapWidth * bitmapTimes)) / 2;
            float yy = (previewBitmapHeight - (bitmapHeight * bitmapTimes)) / 2;

            Matrix imageMatrix = new Matrix();
            imageMatrix.postScale(bitmapTimes, bitmapTimes);
            imageMatrix.postTranslate(xx, yy);

            // 由设置的色彩参数决定黑白，传入的bitmap不会被释放

            int colorNum = color == 0 ? 1 : 0;
            Log.d(TAG, "getClipBoardBitmap(Bitmap) --> colorNum :" + colorNum);

            // 设置饱和度滤镜
            ColorMatrix cm = new ColorMatrix();
            // 黑白0，彩色1
            cm.setSaturation(colorNum);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            paintTmp.setColorFilter(filter);
            canvas.drawBitmap(mBitmap, imageMatrix, paintTmp);
        }
        return output;
    }

    /**
     * 获取bitmap的宽度和高度
     *
     * @param paperType 纸张类型
     */
    private static void getWidthAndHeight(int paperType) {
        Log.d(TAG, "getWidthAndHeight(int) --> paperType :" + paperType);
        // Unknown paper types fall back to the A4 constants.
        switch (paperType) {
            case 0:
                paperBgWidth = Const.A4_72_W;
                paperBgHeight = Const.A4_72_H;
                break;

            case 1:
                paperBgWidth = Const.A5_72_W;
                paperBgHeight = Const.A5_72_H;
                break;

            case 2:
                paperBgWidth = Const.A3_72_W;
                paperBgHeight = Const.A3_72_H;
                break;

            case 3:
                paperBgWidth = Const.B4_72_W;
                paperBgHeight = Const.B4_72_H;
                break;

            case 4:
                paperBgWidth = Const.B5_72_W;
                paperBgHeight = Const.B5_72_H;
                break;

            case 5:
                paperBgWidth = Const.HALFLETTER_72_W;
                paperBgHeight = Const.HALFLETTER_72_H;
                break;

            case 6:
                paperBgWidth = Const.LETTER_72_W;
                paperBgHeight = Const.LETTER_72_H;
                break;

            case 7:
                paperBgWidth = Const.DLT_72_W;
                paperBgHeight = Const.DLT_72_H;
                break;

            case 8:
                paperBgWidth = Const.LEGAL_72_W;
                paperBgHeight = Const.LEGAL_72_H;
                break;

            default:
                paperBgWidth = Const.A4_72_W;
                paperBgHeight = Const.A4_72_H;
                break;
        }
        Log.d(TAG, "getWidthAndHeight(int) --> orientation :" + orientation);
        // 横向时交换宽高
        if (orientation == 1) {
            float temp = paperBgWidth;
            paperBgWidth = paperBgHeight;
            paperBgHeight = temp;
        }

        // The page keeps the paper's proportions at the largest size that fits the gallery. A 600
        // by 800 gallery and a 500 by 700 paper give ratios 1.2 and about 1.14, so the page is
        // about 571 by 800.
        float wRate = galleryWidth / paperBgWidth;
        float hRate = galleryHeight / paperBgHeight;

        float bitmapTimes = (wRate < hRate) ? wRate : hRate;

        previewBitmapWidth = paperBgWidth * bitmapTimes;
        previewBitmapHeight = paperBgHeight * bitmapTimes;
        Log.d(TAG, "getWidthAndHeight(int) --> previewBitmapWidth :"
                + previewBitmapWidth + ", previewBitmapHeight :"
                + previewBitmapHeight);
    }

    /**
     * 生成最终使用的Bitmap （显示屏）
     *
     * @param path 文件路径
     * @return Bitmap
     */
    public static Bitmap getMyBitmapByFilePath(String path) {

        Bitmap mBitmap = null;
        try {
            mBitmap = PreviewBitmap.makeBitmapByFilePath(path);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // A failed decode passes null on, which yields a blank white page of the current paper
        // shape.
        return getMyBitmapByBitmap(mBitmap);
    }

}
