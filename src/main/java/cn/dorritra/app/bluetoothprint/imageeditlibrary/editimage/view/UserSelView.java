/*
 * Shows one bitmap drawn through a Matrix and lets a single finger drag it, while a second finger
 * scales or rotates it about its centre, depending on isSelType. The matrix, dstRect, helpBox and
 * the four corner rects are shared state that updatePos, updateRotateAndScale and rotateBitmap
 * must keep in step. addBitImage must run before any touch or move call, since initData is what
 * creates these objects. onTouchEvent moves currentStatus from idle to move or rotate and back,
 * and tells an enclosing EditImageActivity when a gesture starts and ends.
 */
package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.EditImageActivity;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.utils.RectUtil;

import com.blankj.utilcode.util.ToastUtils;

/**
 * 随手指移动的view，同时会记录相关的信息：缩放和旋转<br/>
 * <p>
 * 缩放和旋转时根据matrix的相关api
 */
public class UserSelView extends View {
    private final Paint rectPaint = new Paint();
    private final Paint boxPaint = new Paint();
    /**
     * Reused by every hit test so that touches allocate no Point. Coordinates are cut to int here,
     * so 10.9 becomes 10.
     */
    private final Point mPoint = new Point(0, 0);
    /**
     * 要处理的图片
     */
    public Bitmap mBitmap;
    /**
     * 在画布上绘图的src区域
     */
    public Rect srcRect;
    /**
     * 图片在画布上的目标区域
     */
    public RectF dstRect;
    /**
     * 画布绘图时的缩放矩阵
     */
    public Matrix matrix;
    public RectF deleteRect;
    public RectF rotateRect;
    public RectF detectRotateRect;      //  用来检测的矩形

    public RectF detectDeleteRect;
    public RectF helpBox;
    /**
     * Any value other than 1 or 2 makes a two-finger drag change nothing, because
     * updateRotateAndScale only branches on these two.
     */
    public int isSelType = 1;      // 当前处于缩放状态还是旋转状态, 1表示缩放，2表示旋转
    /**
     * Width of dstRect as set by initData; the scale floor compares the current width against it.
     */
    private float initWidth;
    /**
     * Last reference point in view coordinates; each MOVE step is measured from it and then it is
     * moved to the new point.
     */
    private float oldx;
    private float oldy;
    private EditImageActivity activity;
    /**
     * Set on ACTION_DOWN or ACTION_POINTER_DOWN only when the touch lands inside dstRect, and
     * reset to idle on up or cancel.
     */
    private int currentStatus;
    private Context mContext;
    private Rect helpToolsRect;
    /**
     * Running sum in degrees of every rotation applied to the matrix. A positive value turns the
     * image clockwise on screen, because y grows downward.
     */
    public float rotateAngle = 0.0f;
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_MOVE = 1;      // 移动
    private static final int STATUS_ROTATE = 3;
    /**
     * A scale step is dropped if it would leave dstRect narrower than 15% of initWidth.
     */
    private static final double MIN_SCALE = 0.15;

    public UserSelView(final Context context) {
        super(context);
        // Only this code-only constructor forces a software layer; views inflated from XML keep
        // the default layer type.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        init(context);
    }

    public UserSelView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserSelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        mContext = context;
        currentStatus = STATUS_IDLE;
        rectPaint.setColor(Color.RED);
        rectPaint.setAlpha(100);
        // In any other context activity stays null, and every gesture callback is skipped.
        if (context instanceof EditImageActivity) {
            activity = ((EditImageActivity) this.mContext);
        }
    }

    /**
     * 清除图像
     */
    public void clearImage() {
        // Only matrix is reset; dstRect and the corner rects keep their old values. With mBitmap
        // null, onTouchEvent ignores all later events.
        if (mBitmap != null) {
            mBitmap = null;
            this.matrix = new Matrix();
            invalidate();
            //bitmap已清除
            ToastUtils.showLong(getContext().getString(R.string.u_edit_clear_bitmap));
        }
    }

    /**
     * 添加图片到view，本view主要用于移动和缩放图片
     *
     * @param bitmap
     */
    public void addBitImage(final Bitmap bitmap) {
        // initData sizes the image from getWidth and getHeight. Before layout both are 0, so the
        // image keeps its pixel size and is centred on the view's top-left corner.
        mBitmap = bitmap;
        initData();
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap != null) {
            // The matrix alone maps bitmap pixels to the view; dstRect is used only for hit tests
            // and as the scale and rotate pivot.
            canvas.drawBitmap(mBitmap, matrix, null);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Starts from the base class result, so a click listener can also mark the event handled.
        boolean handled = super.onTouchEvent(event);

        int pointerCount = event.getPointerCount();
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        if (null != mBitmap) {
            // The mask strips the pointer index bits, so ACTION_POINTER_DOWN matches for every
            // finger after the first.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (detectInItemContent(x, y)) {
                        currentStatus = STATUS_MOVE;
                        oldx = x;
                        oldy = y;
                        handled = true;
                    }
                    // The activity hears false only when the touch started a move.
                    if (!handled && mBitmap != null && currentStatus == STATUS_IDLE) {
                        invalidate();
                    } else {
                        if (null != activity) {
                            if (currentStatus != STATUS_IDLE) {
                                activity.updateForegroundImageState(false);
                            }

                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:        // 第二个手指按下时，检测是否在图片区域内
                    // getX with no index reads pointer 0, so this tests the first finger, not the
                    // one just pressed.
                    if (detectInItemContent(x, y)) {
                        currentStatus = STATUS_ROTATE;
                        PointF refPoint = referencePoint(event);
                        oldx = refPoint.x;
                        oldy = refPoint.y;
                        handled = true;
                    }
                    if (!handled && mBitmap != null) {
                        if (currentStatus == STATUS_IDLE) {
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:       // 移动、旋转及缩放
                    if (currentStatus == STATUS_MOVE) {
                        float xlen = x - oldx;
                        float ylen = y - oldy;
                        updatePos(xlen, ylen);
                        invalidate();
                        oldx = x;
                        oldy = y;
                    } else if (STATUS_ROTATE == currentStatus && 2 == pointerCount) {   // 旋转或缩放
                        // Rotation and scaling are driven by the first finger's path around the
                        // image centre, not by the spacing between the two fingers.
                        PointF refPoint = referencePoint(event);
                        float xlen = refPoint.x - oldx;
                        float ylen = refPoint.y - oldy;
                        updateRotateAndScale(oldx, oldy, xlen, ylen);
                        invalidate();
                        oldx = refPoint.x;
                        oldy = refPoint.y;
                    }
                    // Each MOVE is claimed, even when idle, so the view keeps receiving the rest
                    // of the gesture.
                    handled = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Returning false here hands the end of the gesture to the caller.
                    currentStatus = STATUS_IDLE;
                    if (null != activity) {
                        activity.updateForegroundImageState(true);
                    }
                    handled = false;
                    break;
                default:
                    // This covers ACTION_POINTER_UP too. The status stays rotate, and with one
                    // finger left, later MOVE events change nothing.
                    if (null != activity) {
                        activity.updateForegroundImageState(true);
                    }
                    break;

            }
        }

        return handled;
    }

    /**
     * 根据x,y坐标判断是否移动view
     *
     * @param x x坐标
     * @param y y坐标
     * @return 坐标是否在图片区域内
     */
    private boolean detectInItemContent(final float x, final float y) {
        mPoint.set((int) x, (int) y);
        return dstRect.contains(mPoint.x, mPoint.y);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        if (null != mBitmap) {
            // The width is the larger of the bitmap width and half the view width, and the height
            // keeps the aspect ratio with integer truncation. For a 200x100 bitmap in a 1080x1920
            // view: width 540, height 270, left 270, top 825.
            srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

            // 设置图片的起始高度
            int init_set_width = Math.max(mBitmap.getWidth(), getWidth()/2);
            int init_set_height = init_set_width*mBitmap.getHeight()/mBitmap.getWidth();
            int init_set_left= (getWidth()/2) - (init_set_width /2);
            int init_set_top = (getHeight()/2) - (init_set_height /2);
            dstRect = new RectF(init_set_left, init_set_top, init_set_left+init_set_width, init_set_top+init_set_height);

            matrix = new Matrix();
            // Scaling about the already translated top-left keeps that corner fixed. In the
            // example, bitmap (0,0) lands at (270,825) and (200,100) at (810,1095).
            matrix.postTranslate(dstRect.left,dstRect.top);
            matrix.postScale(init_set_width*1.0f/mBitmap.getWidth(),init_set_height*1.0f/mBitmap.getHeight(),dstRect.left,dstRect.top);

            initWidth = dstRect.width();
            // helpBox is dstRect grown by 25 on every side.
            helpBox = new RectF(dstRect);
            updateHelpBoxRect();
            helpToolsRect = new Rect(0, 0, 50, 50);

            // 初始化删除矩形
            deleteRect = new RectF(helpBox.left - 30.0f,
                    helpBox.top - 30.0f,
                    helpBox.left + 30.0f,
                    helpBox.top + 30.0f);

            // 初始化旋转矩形
            rotateRect = new RectF(helpBox.right - 30.0f,
                    helpBox.bottom - 30.0f,
                    helpBox.right + 30.0f,
                    helpBox.bottom + 30.0f);

            // The delete and rotate rects are 60x60 squares centred on helpBox's top-left and
            // bottom-right corners. Only the detect copies are later rotated with the image.
            detectRotateRect = new RectF(rotateRect);
            detectDeleteRect = new RectF(deleteRect);
        }
    }

    /**
     * 更新帮助线的长度
     */
    private void updateHelpBoxRect() {
        // Called right after helpBox is copied from dstRect; calling it twice would grow the box
        // by 50.
        helpBox.left -= 25;
        helpBox.right += 25;
        helpBox.top -= 25;
        helpBox.bottom += 25;
    }

    /**
     * 更新对象的位置
     */
    public void updatePosInvalidate(float xlen, float ylen) {

        // Returns silently until initData has built every rect, so this is callable before an
        // image is loaded.
        if (null == matrix
                || null == dstRect
                || null == deleteRect
                || null == rotateRect
                || null == helpBox
                || null == detectRotateRect
                || null == detectDeleteRect) {
            return;
        }

        matrix.postTranslate(xlen, ylen);

        dstRect.offset(xlen, ylen);
        helpBox.offset(xlen, ylen);
        deleteRect.offset(xlen, ylen);
        rotateRect.offset(xlen, ylen);
        detectRotateRect.offset(xlen, ylen);
        detectDeleteRect.offset(xlen, ylen);
        invalidate();
    }

    public void updatePos(float xlen, float ylen) {
        // Has no null guard; onTouchEvent only calls it in the move status, which needs dstRect to
        // exist.
        matrix.postTranslate(xlen, ylen);
        dstRect.offset(xlen, ylen);
        helpBox.offset(xlen, ylen);
        deleteRect.offset(xlen, ylen);
        rotateRect.offset(xlen, ylen);
        detectRotateRect.offset(xlen, ylen);
        detectDeleteRect.offset(xlen, ylen);
    }

    /**
     * 更新图像的缩放和旋转
     */
    public void updateRotateAndScale(float old_x, float old_y, float xLen, float yLen) {
        // Both pivots are the centre of the unrotated dstRect.
        float cenX = dstRect.centerX();
        float cenY = dstRect.centerY();

        float pre_x = old_x;
        float pre_y = old_y;
        float cur_x = old_x + xLen;
        float cur_y = old_y + yLen;

        // The vectors run from the centre to the previous and current finger positions.
        float toX = cur_x - cenX;
        float toY = cur_y - cenY;
        float fromX = pre_x - cenX;
        float fromY = pre_y - cenY;


        float toLen = (float) Math.sqrt(toX * toX * 1.0f + toY * toY);
        float fromLen = (float) Math.sqrt(fromX * fromX * 1.0f + fromY * fromY);

        if (1 == isSelType) {
            // The ratio of the distances from the centre. With the centre at (500,500), a finger
            // moving from (600,500) to (650,500) gives 100 to 150, so the scale is 1.5.
            float scale = toLen / fromLen;

            // 判断缩放是否过小
            if ((dstRect.width() * scale / initWidth) < MIN_SCALE) {
                // The caller still advances oldx and oldy, so the rejected movement is lost rather
                // than saved.
                return;
            }

            matrix.postScale(scale, scale, dstRect.centerX(), dstRect.centerY());
            RectUtil.scaleRect(dstRect, scale);

            helpBox.set(dstRect);
            updateHelpBoxRect();

            // The detect rects are placed at the unrotated corners of helpBox, whatever
            // rotateAngle holds.
            rotateRect.offsetTo(helpBox.right - 30.0f, helpBox.bottom - 30.0f);
            deleteRect.offsetTo(helpBox.left - 30.0f, helpBox.top - 30.0f);
            detectRotateRect.offsetTo(helpBox.right - 30.0f, helpBox.bottom - 30.0f);
            detectDeleteRect.offsetTo(helpBox.left - 30.0f, helpBox.top - 30.0f);

        } else if (2 == isSelType) {   //  旋转
            // The cosine of the angle between the two vectors, taken from their dot product.
            double cosfrom = (fromX * toX + fromY * toY)
                    / (fromLen * toLen);
            // Rounding can push the value just past ±1, where acos has no real result.
            if (cosfrom > 1 || cosfrom < -1) {
                return;
            }

            float angle = (float) Math.toDegrees(Math.acos(cosfrom));
            //方向  
            float calFlag = fromX * toY - toX * fromY;

            // The cross product gives the turn direction. From (100,0) to (0,100), cos is 0, so
            // the angle is 90 degrees, and the cross product of 10000 makes it +90.
            if(calFlag > 0) {
                angle = +angle;
            }else {
                angle = -angle;
            }

            rotateAngle += angle;
            matrix.postRotate(angle, dstRect.centerX(), dstRect.centerY());
            // The detect rects already hold the earlier turns, so they get this step's angle.
            // dstRect itself is never rotated, so hit tests still use the unrotated bounds.
            RectUtil.rotateRect(detectRotateRect, dstRect.centerX(), dstRect.centerY(), angle);
            RectUtil.rotateRect(detectDeleteRect, dstRect.centerX(), dstRect.centerY(), angle);
        }
    }

    /**
     * 更新图像的旋转
     */
    public void rotateBitmap() {
        // acos(0) is π/2, so each call turns the image 90 degrees; four calls add 360 to
        // rotateAngle.
        float angle = (float) Math.toDegrees(Math.acos(0.0));

        rotateAngle += angle;
        matrix.postRotate(angle, dstRect.centerX(), dstRect.centerY());
        RectUtil.rotateRect(detectRotateRect, dstRect.centerX(), dstRect.centerY(), angle);
        RectUtil.rotateRect(detectDeleteRect, dstRect.centerX(), dstRect.centerY(), angle);
        invalidate();
    }

    public void rotateBitmap(float angle) {

        // Unlike the no-argument overload, this one does nothing before initData has run.
        if (null == matrix
                || null == dstRect
                || null == detectRotateRect
                || null == detectDeleteRect) {
            return;
        }

        rotateAngle += angle;
        matrix.postRotate(angle, dstRect.centerX(), dstRect.centerY());
        RectUtil.rotateRect(detectRotateRect, dstRect.centerX(), dstRect.centerY(), angle);
        RectUtil.rotateRect(detectDeleteRect, dstRect.centerX(), dstRect.centerY(), angle);

        invalidate();
    }
    /**
     * 多点触控时的参考点坐标（取第一个手指的位置）
     */
    private PointF referencePoint(MotionEvent event) {
        // Returns a new PointF on each call, so callers may keep it.
        return new PointF(event.getX(), event.getY());
    }

    /**
     * 两个手指按下的距离
     */
    private float distance(MotionEvent event) {
        // Needs at least two pointers down, since it reads index 1.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
