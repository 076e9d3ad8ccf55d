package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * 文字贴图<br/>
 * The text is drawn into bitmap, line by line, so it is moved, turned, scaled and printed like an
 * image sticker.
 */
public class TextStickerItem extends BaseStickerItem {
    private static final float TEXT_SIZE = 60f;
    private static final int PADDING = 10;

    public String mText;
    public Paint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public TextStickerItem() {
        iStickerType = 1;
        mPaint.setTextSize(TEXT_SIZE);
        mPaint.setColor(Color.BLACK);
    }

    /**
     * Sets the text and its look and draws them again. The sticker keeps its centre, turn and
     * scale while its bitmap changes size with the text.
     */
    public void setText(String text, int color, Typeface typeface) {
        PointF center = bitmap != null ? getCenter() : null;
        mText = text;
        mPaint.setColor(color);
        mPaint.setTypeface(typeface);
        bitmap = renderText();
        if (center != null) {
            PointF moved = getCenter();
            matrix.postTranslate(center.x - moved.x, center.y - moved.y);
        }
    }

    private Bitmap renderText() {
        String[] lines = (mText == null || mText.isEmpty() ? " " : mText).split("\n", -1);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, mPaint.measureText(line));
        }
        Bitmap result = Bitmap.createBitmap((int) Math.ceil(width) + PADDING * 2,
                (int) Math.ceil(lineHeight * lines.length) + PADDING * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float y = PADDING - fm.ascent;
        for (String line : lines) {
            canvas.drawText(line, PADDING, y, mPaint);
            y += lineHeight;
        }
        return result;
    }
}
