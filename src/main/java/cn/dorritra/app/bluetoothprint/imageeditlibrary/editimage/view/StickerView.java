/*
 * Holds the stickers drawn over the image and turns one-finger touches into selecting, dragging,
 * turning, scaling and deleting them. A down event decides what the gesture does (delete,
 * turn/scale handle, or moving the sticker that was hit) and stores that in currentStatus together
 * with the touch point. Later move events apply the finger's step since that point to currentItem.
 * Selection changes are passed to the hosting EditImageActivity, when there is one, so the rest of
 * the editor follows the current sticker.
 */
package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.EditImageActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 贴图层：保存所有贴图，处理选中、移动、缩放、旋转与删除<br/>
 * Stickers are kept in the bank in the order they were added, which is also the order they are
 * drawn and printed in. A touch that misses every sticker is not taken, so the view underneath
 * gets it.
 */
public class StickerView extends View {
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_MOVE = 1;// 移动
    private static final int STATUS_ROTATE = 2;// 旋转与缩放

    /**
     * Keys come from imageCount, so the first sticker is stored under 1 and no key is handed out
     * twice, even after deletions.
     */
    private final LinkedHashMap<Integer, BaseStickerItem> bank = new LinkedHashMap<>();
    private int imageCount;// 已加入的贴图数
    private int currentStatus = STATUS_IDLE;
    /**
     * The last touch point; each move event works on the step from here and then replaces it.
     */
    private float oldx;
    private float oldy;
    public BaseStickerItem currentItem;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkedHashMap<Integer, BaseStickerItem> getBank() {
        return bank;
    }

    /**
     * Adds an image sticker in the middle of the view and selects it; null is ignored.
     */
    public void updateBitImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        BaseStickerItem item = new BaseStickerItem();
        // Before layout the view's size is 0, so init keeps scale 1 and centres the sticker on the
        // view's top-left corner.
        item.init(bitmap, getWidth(), getHeight());
        addItem(item);
    }

    /**
     * Adds a text sticker in the middle of the view and selects it.
     */
    public TextStickerItem addTextItem(String text, int color, Typeface typeface) {
        TextStickerItem item = new TextStickerItem();
        item.setText(text, color, typeface);
        item.init(item.bitmap, getWidth(), getHeight());
        addItem(item);
        return item;
    }

    private void addItem(BaseStickerItem item) {
        bank.put(++imageCount, item);
        // A new sticker becomes the selection, but notifyCurrentItem is not called for it.
        selectItem(item);
        invalidate();
    }

    private void selectItem(BaseStickerItem item) {
        for (BaseStickerItem each : bank.values()) {
            // Only the selected sticker draws its frame and handles; passing null hides them on
            // every sticker.
            each.isDrawHelpTool = each == item;
        }
        currentItem = item;
    }

    private void removeItem(BaseStickerItem item) {
        for (Map.Entry<Integer, BaseStickerItem> entry : bank.entrySet()) {
            if (entry.getValue() == item) {
                // The loop stops right after the removal, because continuing to iterate a changed
                // map would throw ConcurrentModificationException.
                bank.remove(entry.getKey());
                break;
            }
        }
    }

    private void notifyCurrentItem(BaseStickerItem item) {
        // Only an EditImageActivity host is told; in any other context the change stays inside
        // this view.
        if (getContext() instanceof EditImageActivity) {
            ((EditImageActivity) getContext()).updateCurrentItem(item);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (BaseStickerItem item : bank.values()) {
            item.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The selected sticker's handles are tested before any sticker body, so a handle
                // lying over another sticker still wins.
                if (currentItem != null && currentItem.isOnDelete(x, y)) {
                    // 删除当前贴图
                    removeItem(currentItem);
                    currentItem = null;
                    invalidate();
                    notifyCurrentItem(null);
                    return true;
                }
                if (currentItem != null && currentItem.isOnRotate(x, y)) {
                    currentStatus = STATUS_ROTATE;
                } else {
                    BaseStickerItem hit = findItem(x, y);
                    if (hit == null) {
                        // Missed every sticker: the selection is dropped and the touch passes on.
                        if (currentItem != null) {
                            selectItem(null);
                            invalidate();
                            notifyCurrentItem(null);
                        }
                        // Not taking ACTION_DOWN means the rest of this gesture goes elsewhere
                        // too.
                        return false;
                    }
                    currentStatus = STATUS_MOVE;
                    if (hit != currentItem) {
                        selectItem(hit);
                        notifyCurrentItem(hit);
                    }
                }
                oldx = x;
                oldy = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // currentItem is null here after a delete on the down event, so the moves that
                // follow are not taken.
                if (currentItem == null) {
                    return false;
                }
                if (currentStatus == STATUS_MOVE) {
                    currentItem.updatePos(x - oldx, y - oldy);
                } else if (currentStatus == STATUS_ROTATE) {
                    // Passes the previous point and the step so the item can measure the angle and
                    // distance from its centre.
                    currentItem.updateRotateAndScale(oldx, oldy, x - oldx, y - oldy);
                }
                oldx = x;
                oldy = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentStatus = STATUS_IDLE;
                return true;
            default:
                // Other actions, such as a second finger going down, are taken only while a move
                // or turn is under way.
                return currentStatus != STATUS_IDLE;
        }
    }

    /**
     * The topmost sticker under the point (the last one added wins).
     */
    private BaseStickerItem findItem(float x, float y) {
        // The values are copied to a list so they can be walked from the last added to the first.
        List<BaseStickerItem> items = new ArrayList<>(bank.values());
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).isInContent(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }
}
