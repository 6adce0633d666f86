/*
 * Loads small preview bitmaps of image files for a selection list through one shared instance.
 * getDrawable decodes a file at a power-of-two reduced size aimed at a 170 dp box.
 * getSelectPhotoInfo wraps the result with a visibility value. destroyImage recycles the bitmaps,
 * and destroyList empties lists.
 */
package com.neusoft.quickprint.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 缩略图工具类
 */
public class ThumbnailUtil {
    private SelectPhotoInfo info;
    private static ThumbnailUtil instance = new ThumbnailUtil();

    public static class SelectPhotoInfo {
        public Bitmap photo;
        public int choice;
    }

    public static ThumbnailUtil getInstance() {
        return instance;
    }

    public Bitmap getDrawable(String imagePath, Context context) {
        Bitmap bm = null;

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opts);
            // Original picture width and height
            int w = opts.outWidth;
            int h = opts.outHeight;
            // thumbnail's width and height
            // Get the width and length of the actual pixels based on density and points.
            float sysDensity = context.getResources().getDisplayMetrics().density;
            // 170 dp converted to pixels and rounded; at density 2 this is 340.
            int screenW = (int) (170 * sysDensity + 0.5f);
            int screenH = (int) (170 * sysDensity + 0.5f);

            int scale = 1;

            // The sample size is 2 to the power of round(log2(longest side / screenW)). For a 4000
            // by 3000 image at screenW 340, log2(11.8) ≈ 3.56 rounds to 4, so the image decodes at
            // 1/16, about 250 by 187.
            if (screenW < w || screenH < h) {
                scale = (int) Math.pow(2.0, (int) Math.round(Math.log(screenW
                        / (double) Math.max(w, h))
                        / Math.log(0.5)));
            }

            opts.inJustDecodeBounds = false;
            opts.inSampleSize = scale;

            opts.inPurgeable = true;
            opts.inInputShareable = true;
            // 根据opts中记录的缩放比例和源文件信息，重新生成Bitmap
            bm = BitmapFactory.decodeFile(imagePath, opts);

        } catch (OutOfMemoryError e) {

        }
        // Null when the file can't be decoded or memory runs out, since the OutOfMemoryError is
        // swallowed.
        return bm;
    }

    // 支持的文件格式
    public static LinkedList<String> getExtens() {
        LinkedList<String> extens = new LinkedList<String>();
        extens.add("JPEG");
        extens.add("JPG");

        return extens;
    }

    // 请求打印的照片信息
    public SelectPhotoInfo getSelectPhotoInfo(String path, Context context) {
        // For a null or empty path no new object is made, and the previously built info, possibly
        // null, is returned.
        if (!"".equals(path) && path != null) {
            info = new SelectPhotoInfo();
            info.photo = getDrawable(path, context);
            info.choice = View.INVISIBLE;
        }
        return info;
    }

    // 清除图像缓存
    public void destroyImage(List<SelectPhotoInfo> list) {
        if (list.size() > 0) {
            for (SelectPhotoInfo info : list) {
                if (info.photo != null) {
                    // Each bitmap is recycled and its reference cleared, so passing the same list
                    // again skips those entries.
                    info.photo.recycle();
                    info.photo = null;
                }
            }
            System.gc();
        }
    }

    // 清除图像或者浏览的文件列表
    public void destroyList(@SuppressWarnings("rawtypes") List... list) {
        if (list.length > 0) {
            for (List list2 : list) {
                if (list2 != null) {
                    list2.clear();
                }
            }
            System.gc();
        }
    }
}
