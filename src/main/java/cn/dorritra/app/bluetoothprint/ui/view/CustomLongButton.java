/*
 * Image button whose long-press delay can be set instead of using the system timeout. It
 * intercepts postDelayed, where the long-press check (a runnable whose class is named
 * CheckForLongPress) is scheduled, and substitutes mLongClickDelayTime. That delay is 500 ms
 * unless setLongClickTime changes it; every other delayed post keeps its own delay.
 */
package cn.dorritra.app.bluetoothprint.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

/**
 * 自定义长按时间的Button
 */
public class CustomLongButton extends AppCompatImageButton {

    private long mLongClickDelayTime = 500L;

    public CustomLongButton(Context context) {
        super(context);
    }

    public CustomLongButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLongButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean postDelayed(Runnable action, long delayMillis) {
        if (TextUtils.equals("CheckForLongPress", action.getClass().getSimpleName())) {
            delayMillis = mLongClickDelayTime;
        }
        return super.postDelayed(action, delayMillis);
    }

    public void setLongClickTime(long time) {
        mLongClickDelayTime = time;
    }
}
