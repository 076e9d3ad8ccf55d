/*
 * Caches the child views of one list row by resource id, so repeated binds of a recycled row look
 * each view up with findViewById only once.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews;

    RecyclerViewHolder(View itemView) {
        super(itemView);
        this.mViews = new SparseArray<View>();
    }

    View getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

}
