package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * 贴图项：一张图片及其在贴图层上的位置<br/>
 * matrix maps the bitmap's pixels to StickerView's pixels; moves, turns and scaling are applied to
 * it about the sticker's centre. The frame with the delete handle (top left) and the turn/scale
 * handle (bottom right) is drawn only while isDrawHelpTool is set.
 */
public class BaseStickerItem {
    private static final float HANDLE_RADIUS = 30f;
    private static final float MIN_SIZE = 20f;

    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public boolean isDrawHelpTool = false;
    public int iStickerType = 0;// 0 图片贴图，1 文字贴图

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rotatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseStickerItem() {
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        deletePaint.setColor(Color.RED);
        rotatePaint.setColor(Color.BLUE);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(4);
    }

    /**
     * Places the bitmap in the middle of a view of the given size, at most half the view's width.
     */
    public void init(Bitmap bitmap, int viewWidth, int viewHeight) {
        this.bitmap = bitmap;
        matrix.reset();
        float scale = 1f;
        if (viewWidth > 0 && bitmap.getWidth() > viewWidth / 2f) {
            scale = viewWidth / 2f / bitmap.getWidth();
        }
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2f,
                (viewHeight - bitmap.getHeight() * scale) / 2f);
    }

    public void updatePos(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    /**
     * Turns the sticker about its centre; positive degrees turn clockwise on screen.
     */
    public void updateRotate(float degrees) {
        PointF c = getCenter();
        matrix.postRotate(degrees, c.x, c.y);
    }

    /**
     * Follows the turn/scale handle dragged from (oldX, oldY) by (dx, dy): the sticker turns by
     * the angle the handle moved about the centre and scales by the change of its distance. The
     * scale stops when the sticker's shorter side would fall under MIN_SIZE pixels.
     */
    public void updateRotateAndScale(float oldX, float oldY, float dx, float dy) {
        PointF c = getCenter();
        float fromX = oldX - c.x;
        float fromY = oldY - c.y;
        float toX = fromX + dx;
        float toY = fromY + dy;
        float fromLen = (float) Math.hypot(fromX, fromY);
        float toLen = (float) Math.hypot(toX, toY);
        if (fromLen == 0 || toLen == 0) {
            return;
        }
        float scale = toLen / fromLen;
        float minSide = Math.min(bitmap.getWidth(), bitmap.getHeight()) * getScale();
        if (minSide * scale >= MIN_SIZE || scale >= 1) {
            matrix.postScale(scale, scale, c.x, c.y);
        }
        float angle = (float) Math.toDegrees(Math.atan2(toY, toX) - Math.atan2(fromY, fromX));
        matrix.postRotate(angle, c.x, c.y);
    }

    /**
     * The sticker's centre in view pixels.
     */
    public PointF getCenter() {
        float[] pts = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    /**
     * The current scale of the matrix (its length of a unit vector).
     */
    private float getScale() {
        float[] v = {1, 0};
        matrix.mapVectors(v);
        return (float) Math.hypot(v[0], v[1]);
    }

    /**
     * Corners in view pixels: top left, top right, bottom right, bottom left.
     */
    private float[] getCorners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    /**
     * Whether the view point lies on the sticker, turned or not.
     */
    public boolean isInContent(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] >= 0 && pt[1] <= bitmap.getHeight();
    }

    public boolean isOnDelete(float x, float y) {
        float[] c = getCorners();
        return Math.hypot(x - c[0], y - c[1]) <= HANDLE_RADIUS;
    }

    public boolean isOnRotate(float x, float y) {
        float[] c = getCorners();
        return Math.hypot(x - c[4], y - c[5]) <= HANDLE_RADIUS;
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (isDrawHelpTool) {
            float[] c = getCorners();
            Path frame = new Path();
            frame.moveTo(c[0], c[1]);
            frame.lineTo(c[2], c[3]);
            frame.lineTo(c[4], c[5]);
            frame.lineTo(c[6], c[7]);
            frame.close();
            canvas.drawPath(frame, framePaint);
            // Delete handle: a red disc with a cross.
            canvas.drawCircle(c[0], c[1], HANDLE_RADIUS, deletePaint);
            float m = HANDLE_RADIUS / 2;
            canvas.drawLine(c[0] - m, c[1] - m, c[0] + m, c[1] + m, markPaint);
            canvas.drawLine(c[0] - m, c[1] + m, c[0] + m, c[1] - m, markPaint);
            // Turn/scale handle: a blue disc with a white ring.
            canvas.drawCircle(c[4], c[5], HANDLE_RADIUS, rotatePaint);
            markPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(c[4], c[5], m, markPaint);
            markPaint.setStyle(Paint.Style.FILL);
        }
    }
}
