/*
 * Draws one bitmap through its own matrix so it can be fitted, zoomed and panned. setImageBitmap
 * computes the fitting scale and the zoom limit, and fit then centres the page. zoomTo,
 * zoomToPoint and postTranslate all change the same mMatrix and push it to the view. The animated
 * zoomTo repeats the plain one on the view's Handler until the duration has passed.
 */
package com.neusoft.quickprint.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.widget.ImageView;

/**
 * A preview page in the PreviewGallery. The bitmap is drawn through the image matrix: it is fitted
 * into the parent size and centred, and can then be zoomed between that fitting scale and mMaxZoom
 * and moved.
 */
public class PrintPageView extends ImageView {
    /** How many times the fitting scale the page can be zoomed. */
    private static final float MAX_ZOOM_TIMES = 3.0f;

    /** The largest scale; set from the fitting scale in setImageBitmap. */
    public float mMaxZoom = MAX_ZOOM_TIMES;

    private final Matrix mMatrix = new Matrix();
    private final Handler mHandler = new Handler();
    /**
     * The box the page is fitted into; the setters take effect only at the next fit.
     */
    private int parentWidth;
    private int parentHeight;
    private int imageWidth;
    private int imageHeight;
    /**
     * The fitting scale. For a 1000x1000 bitmap in an 800x1200 parent it is min(0.8, 1.2) = 0.8,
     * which gives mMaxZoom 2.4.
     */
    private float scaleRate = 1.0f;

    public PrintPageView(Context context, int parentWidth, int parentHeight) {
        super(context);
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        setScaleType(ScaleType.MATRIX);
    }

    public void setParentWidth(int parentWidth) {
        this.parentWidth = parentWidth;
    }

    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
    }

    /**
     * Shows the bitmap fitted into the parent size and centred.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        imageWidth = bm.getWidth();
        imageHeight = bm.getHeight();
        scaleRate = Math.min((float) parentWidth / imageWidth, (float) parentHeight / imageHeight);
        mMaxZoom = scaleRate * MAX_ZOOM_TIMES;
        fit();
    }

    private void fit() {
        mMatrix.reset();
        mMatrix.postScale(scaleRate, scaleRate);
        // Centres the scaled page: in the same example the offsets are (800 - 800) / 2 = 0 and
        // (1200 - 800) / 2 = 200.
        mMatrix.postTranslate((parentWidth - imageWidth * scaleRate) / 2,
                (parentHeight - imageHeight * scaleRate) / 2);
        setImageMatrix(mMatrix);
    }

    /** The scale that fits the bitmap into the parent. */
    public float getScaleRate() {
        return scaleRate;
    }

    /** The current scale. */
    public float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Reads the x scale only; every scale in this class applies the same factor to x and y.
        return values[Matrix.MSCALE_X];
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void postTranslate(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    /**
     * Zooms around (centerX, centerY), kept between the fitting scale, where the page is centred
     * again, and mMaxZoom.
     */
    public void zoomTo(float scale, float centerX, float centerY) {
        // Any scale at or below the fitting one resets the matrix, which also drops earlier
        // panning.
        if (scale <= scaleRate) {
            fit();
            return;
        }
        scale = Math.min(scale, mMaxZoom);
        // postScale multiplies, so the factor is target over current: going from 0.8 to 1.6 gives
        // 2.
        float delta = scale / getScale();
        mMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(mMatrix);
    }

    /**
     * Zooms step by step over durationMs milliseconds.
     */
    public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float oldScale = getScale();
        // A linear step per millisecond from the current scale to the target.
        final float incrementPerMs = (scale - oldScale) / durationMs;
        final long startTime = System.currentTimeMillis();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Capped at durationMs, so the last run applies exactly the target scale and then
                // stops posting.
                float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
                zoomTo(oldScale + incrementPerMs * currentMs, centerX, centerY);
                if (currentMs < durationMs) {
                    mHandler.post(this);
                }
            }
        });
    }

    /**
     * Moves the point (x, y) to the centre of the parent and zooms there.
     */
    public void zoomToPoint(float scale, float x, float y) {
        float centerX = parentWidth / 2f;
        float centerY = parentHeight / 2f;
        // Panning first lets the zoom, pivoting at the centre, keep the chosen point there.
        postTranslate(centerX - x, centerY - y);
        zoomTo(scale, centerX, centerY);
    }
}
