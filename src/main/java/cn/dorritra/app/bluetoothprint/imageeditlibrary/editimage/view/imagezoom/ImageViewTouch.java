/*
 * Lets the base image view report flings to one listener and ignores every other gesture, so the
 * displayed image never moves.
 */
package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.imagezoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 底图控件：只报告快速滑动（fling）<br/>
 * The image itself stays fixed, because the background and the outline drawn over it do not
 * follow a zoom or a pan.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    public interface OnImageFlingListener {
        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    /**
     * May stay null; flings are then still taken but reported to nobody.
     */
    private OnImageFlingListener mFlingListener;
    private final GestureDetector mGestureDetector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Accepting the down event keeps the view receiving the rest of the gesture; without
            // it the detector would never see enough of a swipe to report a fling.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mFlingListener != null) {
                    mFlingListener.onFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }
        });
    }

    public void setFlingListener(OnImageFlingListener listener) {
        mFlingListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes through the detector, and its result decides whether the event
        // is taken.
        return mGestureDetector.onTouchEvent(event);
    }
}
