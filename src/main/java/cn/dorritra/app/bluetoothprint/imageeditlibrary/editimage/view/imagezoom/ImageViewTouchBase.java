package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 显示底图的ImageView：图片按显示方式放在控件中央<br/>
 * The display matrix maps the bitmap's pixels to the view's pixels. It is worked out again when the
 * image, the display type or the view's size changes, and may be read from any thread.
 */
public class ImageViewTouchBase extends AppCompatImageView {

    public enum DisplayType {
        NONE,// 原始大小
        FIT_TO_SCREEN,// 缩放到填满控件
        FIT_IF_BIGGER// 只缩小不放大
    }

    private final Object matrixLock = new Object();
    private Matrix mDisplayMatrix = new Matrix();
    private DisplayType mDisplayType = DisplayType.FIT_TO_SCREEN;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * The drawable is sized to the bitmap's pixels, whatever the densities, so the display matrix
     * works on bitmap pixels.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm == null) {
            setImageDrawable(null);
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
        drawable.setTargetDensity(bm.getDensity());
        setImageDrawable(drawable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateDisplayMatrix();
    }

    public void setDisplayType(DisplayType type) {
        if (type != null && type != mDisplayType) {
            mDisplayType = type;
            updateDisplayMatrix();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateDisplayMatrix();
    }

    /**
     * A copy of the matrix from the bitmap's pixels to the view's pixels.
     */
    public Matrix getImageViewMatrix() {
        synchronized (matrixLock) {
            return new Matrix(mDisplayMatrix);
        }
    }

    private void updateDisplayMatrix() {
        // Runs from the super constructor before the fields are set.
        if (mDisplayType == null) {
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        Matrix matrix = new Matrix();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float w = drawable.getIntrinsicWidth();
            float h = drawable.getIntrinsicHeight();
            float scale = 1f;
            if (mDisplayType == DisplayType.FIT_TO_SCREEN) {
                scale = Math.min(viewWidth / w, viewHeight / h);
            } else if (mDisplayType == DisplayType.FIT_IF_BIGGER) {
                scale = Math.min(1f, Math.min(viewWidth / w, viewHeight / h));
            }
            matrix.postScale(scale, scale);
            matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
        }
        synchronized (matrixLock) {
            mDisplayMatrix = matrix;
        }
        setImageMatrix(matrix);
    }
}
