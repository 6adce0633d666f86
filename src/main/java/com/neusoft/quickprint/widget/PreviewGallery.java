/*
 * Gallery that pages through PrintPageView images and lets the selected one be zoomed and panned.
 * Touches reach onTouch first, which handles two-finger pinch zoom. They then reach onTouchEvent,
 * which feeds a gesture detector for double-tap zoom before normal Gallery handling. onScroll
 * splits each drag between panning the zoomed image and scrolling the gallery, so the gallery
 * moves on only after the image edge is reached. Only the two-argument constructor registers the
 * pinch listener.
 */
package com.neusoft.quickprint.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * PreviewDialog中的画廊图片
 */
public class PreviewGallery extends Gallery implements View.OnTouchListener {
    private PrintPageView imageView;

    /**
     * Pinch state: baseValue is the finger distance at the start of a pinch, 0 until the first
     * two-finger move, and originalScale is the image scale at touch-down.
     */
    float baseValue;
    float originalScale;

    private GestureDetector gestureScanner = new GestureDetector(
            new MySimpleGesture());

    @SuppressWarnings("unused")
    public PreviewGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("unused")
    public PreviewGallery(Context context) {
        super(context);
    }

    public PreviewGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // The unclamped amounts are kept because the gallery is scrolled with them once the image
        // stops at an edge.
        float oldDistanceX = distanceX;
        float oldDistanceY = distanceY;
        View view = getSelectedView();
        if (view instanceof PrintPageView) {
            imageView = (PrintPageView) view;

            // 图片处于放大
            float[] v = new float[9];
            Matrix m = imageView.getImageMatrix();
            m.getValues(v);
            // 图片实时宽度
            float width = imageView.getScale() * imageView.getImageWidth();
            // 图片实时高度
            float height = imageView.getScale() * imageView.getImageHeight();
            // 左边的位置
            float left = v[Matrix.MTRANS_X];
            // 右边边的位置
            float right = left + width;
            // 上面的位置
            float top = v[Matrix.MTRANS_Y];
            // 下面的位置
            float bottom = top + height;

            Rect r = new Rect();
            imageView.getGlobalVisibleRect(r);

            // A positive distance moves content left or up, and each clamp stops the image at its
            // edge. Take a 480-wide gallery and a 960-wide image at left -100 with distanceX -150:
            // left - distanceX is 50, so distanceX becomes -100 and the image lands at left 0. A
            // further rightward drag then clamps to 0.
            if ((int) width > this.getWidth()
                    && (int) height > this.getHeight()) // 图片实时宽大于屏幕宽, 图片实时高大于屏幕高
            {
                // 手指向屏幕右边拖动，distanceX<0，其绝对值越大，移动速度越快
                if (distanceX < 0 && left - distanceX > 0)
                    distanceX = left;
                // 手指向屏幕左边拖动，distanceX>0，其值越大，移动速度越快
                if (distanceX > 0 && right - distanceX < this.getWidth())
                    distanceX = right - this.getWidth();
                // 手指向屏幕下方拖动，distanceY<0，其绝对值越大，移动速度越快
                if (distanceY < 0 && top - distanceY > 0)
                    distanceY = top;
                // 手指向屏幕上方拖动，distanceY>0，其值越大，移动速度越快
                if (distanceY > 0 && bottom - distanceY < this.getHeight())
                    distanceY = bottom - this.getHeight();

                // A clamped distance of 0 means that axis is at its edge, so that part of the drag
                // scrolls the gallery; when both axes still have room, only the image moves.
                if (distanceX == 0 && distanceY == 0) {
                    // gallery移动
                    super.onScroll(e1, e2, oldDistanceX, oldDistanceY);
                } else if (distanceX == 0 && distanceY != 0) {
                    // gallery水平移动，图片上下移动
                    super.onScroll(e1, e2, oldDistanceX, 0);
                    imageView.postTranslate(0, -distanceY);

                } else if (distanceX != 0 && distanceY == 0) {
                    // gallery垂直移动，图片左右移动
                    super.onScroll(e1, e2, 0, oldDistanceY);
                    imageView.postTranslate(-distanceX, 0);
                } else {
                    // 图片上下左右移动
                    imageView.postTranslate(-distanceX, -distanceY);
                }
            } else if ((int) width > this.getWidth()
                    && (int) height <= this.getHeight()) // 图片实时宽大于屏幕宽, 图片实时高度小于等于屏幕高
            {
                // 阻止图片垂直移动
                distanceY = 0;
                // 手指向屏幕右边拖动，distanceX值为负且绝对值越大，移动速度越快
                if (distanceX < 0 && left - distanceX > 0)
                    distanceX = left;
                // 手指向屏幕左边拖动，distanceX值为正且越大，移动速度越快
                else if (distanceX > 0 && right - distanceX < this.getWidth())
                    distanceX = right - this.getWidth();

                // distanceY is forced to 0 here, so the gallery scrolls only when the horizontal
                // clamp also reached 0, meaning the image is at its left or right edge.
                if (distanceX == 0 && distanceY == 0)
                    // gallery移动
                    super.onScroll(e1, e2, oldDistanceX, oldDistanceY);
                else {
                    // 图片移动
                    super.onScroll(e1, e2, 0, oldDistanceY);
                    imageView.postTranslate(-distanceX, -distanceY);
                }

            } else if ((int) width <= this.getWidth()
                    && (int) height > this.getHeight()) // 图片实时宽小于等于屏幕宽, 图片实时高大于屏幕高
            {
                // 阻止图片水平移动
                distanceX = 0;
                // 手指向屏幕下方拖动，distanceY值为负且绝对值越大，移动速度越快
                if (distanceY < 0 && top - distanceY > 0)
                    distanceY = top;
                // 手指向屏幕上方拖动，distanceY值为正且越大，移动速度越快
                if (distanceY > 0 && bottom - distanceY < this.getHeight())
                    distanceY = bottom - this.getHeight();

                // Mirror of the wide-only case: the gallery scrolls once the top or bottom edge is
                // reached.
                if (distanceX == 0 && distanceY == 0)
                    // gallery移动
                    super.onScroll(e1, e2, oldDistanceX, oldDistanceY);
                else {
                    // 图片移动
                    super.onScroll(e1, e2, oldDistanceX, 0);
                    imageView.postTranslate(-distanceX, -distanceY);
                }
            } else
                // 图片实时宽小于等于屏幕宽, 图片实时高小于等于屏幕高
                super.onScroll(e1, e2, distanceX, distanceY);
        } else {
            super.onScroll(e1, e2, distanceX, distanceY);
        }

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        // Returns true without calling super, so Gallery's own fling scrolling never starts and
        // only drags move it.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only watches for double taps; its result is ignored so Gallery still
        // handles every event.
        gestureScanner.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View view = getSelectedView();
        if (view instanceof PrintPageView) {
            imageView = (PrintPageView) view;
            // getAction() is compared unmasked, so the baseline resets only when the first finger
            // touches down.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                baseValue = 0;
                originalScale = imageView.getScale();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (event.getPointerCount() == 2) {
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
                    // The first two-finger move only records the starting distance, and later
                    // moves scale relative to it. A start distance of 200 and a current 300 give
                    // 1.5, so an image at scale 1 zooms to 1.5.
                    if (baseValue == 0) {
                        baseValue = value;
                    } else {
                        // event.getX(1) + x / 2 is halfway between the pointers, so the zoom is
                        // centred between the two fingers.
                        float scale = value / baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
                        // 缩放图片
                        imageView.zoomTo(originalScale * scale,
                                event.getX(1) + x / 2,
                                event.getY(1) + y / 2);
                    }
                }

            }
        }
        // Returning false lets the event continue to onTouchEvent, so scrolling and double taps
        // still work alongside pinching.
        return false;
    }

    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        // 按两下的第二下Touch down时触发
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // 获取当前视野中图片实例
            View view = getSelectedView();
            if (view instanceof PrintPageView) {
                // Above getScaleRate() a double tap zooms back to it around the gallery centre;
                // otherwise it zooms to mMaxZoom around the tapped point.
                imageView = (PrintPageView) view;

                // 触发后应该根据当前图片显示的比例来决定是放大还是缩小至初始比例
                // 放大后再双击恢复显示到原比例
                if (imageView.getScale() > imageView.getScaleRate()) {
                    imageView.zoomTo(imageView.getScaleRate(), PreviewGallery.this.getWidth() / 2,
                            PreviewGallery.this.getHeight() / 2,
                            200f);
                } else {
                    // 放大至最大比例，并以双击位置为中心。
                    float x = e.getX();
                    float y = e.getY();
                    imageView.zoomToPoint(imageView.mMaxZoom, x, y);
                }

            }
            return true;
        }

    }
}
