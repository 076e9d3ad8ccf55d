/*
 * Shows a list of print sizes, each stored as a "height*width" string, as rows giving width and
 * height in millimetres. Each bind stores the row position in the tags of its delete view and its
 * row layout. Tapping the delete view or long-pressing the row passes that position to the one
 * registered OnDeleteClickListener, which decides what deleting means.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.dorritra.app.bluetoothprint.R;

import java.util.List;

/**
 * 打印尺寸
 */
public class ItemSizeAdapter extends BaseRecyclerViewAdapter<String> {

    public ItemSizeAdapter(Context mContext, List<String> mDatas) {
        super(mContext, mDatas, R.layout.item_edit_size);
    }

    @Override
    protected void onBindData(RecyclerViewHolder holder, final String label, int position) {
        View delete = holder.getView(R.id.tv_delete);
        TextView sizeView = (TextView) holder.getView(R.id.tv_size);
        ConstraintLayout clayout = (ConstraintLayout) holder.getView(R.id.tv_layout);
        // The listeners are attached once per recycled view, so the current position travels in
        // the tag and is read at click time instead of being captured in the listener.
        delete.setTag(position);
        clayout.setTag(position);
        if (!delete.hasOnClickListeners()) {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDeleteClickListener != null) {
                        mDeleteClickListener.onDeleteClick(view, (Integer) view.getTag());

                    }
                }
            });
        }
        if (!clayout.hasOnClickListeners()) {
            // A long press reports through the same delete callback as the delete view. Returning
            // true consumes the gesture, so no ordinary click follows it.
            clayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mDeleteClickListener != null) {
                        mDeleteClickListener.onDeleteClick(view, (Integer) view.getTag());
                    }
                    return true;
                }
            });
        }
        sizeView.setText(formatSize(label));
    }

    /**
     * 格式化尺寸
     */
    private String formatSize(String label) {
        String sizeStr = "";
        // The first part is the height and the second is the width. "40*30" gives height 40 and
        // width 30, shown as "<width label>: 30  *  <height label> :40 (mm)". A label that does
        // not split into exactly two parts yields an empty string, and a non-numeric part throws
        // NumberFormatException.
        String[] strs = label.split("\\*");
        if (2 == strs.length) {
            int height = Integer.parseInt(strs[0]);
            int width = Integer.parseInt(strs[1]);
            sizeStr = mContext.getString(R.string.u_edit_width) + ": " + width + "  *  " + mContext.getString(R.string.u_edit_height) + " :" + height + " (mm)";
        }
        return sizeStr;
    }

    /**
     * Null until setOnDeleteClickListener is called; clicks and long presses do nothing while it
     * is null.
     */
    private OnDeleteClickListener mDeleteClickListener;


    public interface OnDeleteClickListener {
        public void onDeleteClick(View view, int position);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.mDeleteClickListener = listener;
    }
}
