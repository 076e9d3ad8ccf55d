/*
 * Lists one asset folder of sticker pictures in a grid and lets the user walk into its subfolders.
 * addStickerImages fills two parallel lists, paths and folder flags, that share length and index.
 * Binding loads each cell through the asset URI and uses a folder's first entry as its cover. A
 * tap reads the flag at the holder's current position. It then asks StickerFragment either to open
 * that folder or to add the picture as a sticker.
 */
package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.adapter;

import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.fragment.StickerFragment;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 贴图列表：一个素材文件夹（assets 下的路径）里的图片和子文件夹<br/>
 * Tapping an image adds it as a sticker; tapping a folder shows that folder's content.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ImageHolder> {
    private static final String ASSET_URI = "file:///android_asset/";

    private final StickerFragment mStickerFragment;
    private final List<String> pathList = new ArrayList<>();// 素材路径
    private final List<Boolean> folderList = new ArrayList<>();// 是否为文件夹

    public StickerAdapter(StickerFragment fragment) {
        this.mStickerFragment = fragment;
    }

    /**
     * Lists the asset folder; its entries replace the list, e.g. "stickers" holding a.png gives
     * "stickers/a.png".
     */
    public void addStickerImages(String folderPath) {
        // Both lists are cleared together so an entry never pairs with a flag left from the
        // previous folder. If listing fails, the grid ends up empty.
        pathList.clear();
        folderList.clear();
        AssetManager am = mStickerFragment.getResources().getAssets();
        try {
            String[] names = am.list(folderPath);
            if (names != null) {
                for (String name : names) {
                    String path = folderPath + "/" + name;
                    pathList.add(path);
                    // The folder flag is worked out once per entry at listing time, so a click
                    // needs no asset access to choose between opening and adding.
                    folderList.add(isFolder(am, path));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * An entry counts as a folder only when listing it yields at least one child. A picture lists
     * as empty, and so would an empty folder, so both are treated as pictures.
     */
    private static boolean isFolder(AssetManager am, String path) {
        try {
            String[] children = am.list(path);
            return children != null && children.length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sticker_item, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        String path = pathList.get(position);
        String cover = path;
        if (folderList.get(position)) {
            // A folder shows its first entry.
            try {
                String[] children = mStickerFragment.getResources().getAssets().list(path);
                cover = path + "/" + children[0];
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Glide.with(holder.image).load(ASSET_URI + cover).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than taken from the bind, since the list
            // may have been replaced after binding. NO_POSITION means the holder is leaving the
            // list, so the tap is ignored.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (folderList.get(pos)) {
                mStickerFragment.showStickerFolder(pathList.get(pos));
            } else {
                mStickerFragment.selectedStickerItem(pathList.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return pathList.size();
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
        }
    }
}
