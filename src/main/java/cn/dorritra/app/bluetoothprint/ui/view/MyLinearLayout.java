/*
 * Linear layout that claims every touch event in onInterceptTouchEvent, so its children never
 * receive touches and its own touch handling gets them instead.
 */
package cn.dorritra.app.bluetoothprint.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {
    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

}
