/*
 * Runs the sticker panel of the image editor. It shows a horizontal list of sticker images taken
 * from an asset folder, opens a single-image gallery picker, and draws the stickers placed on the
 * activity's StickerView into the main bitmap. The StickerView is borrowed from the activity in
 * onActivityCreated. onShow, backToMain, selectedStickerItem and the save task all use it, so they
 * only work after that point. selectedStickerItem decodes an asset file and passes the bitmap to
 * the StickerView. applyStickers runs SaveStickersTask on the activity's main bitmap and hands the
 * drawn result back to activity.changeMainBitmap.
 */
package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.fragment;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.EditImageActivity;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.GlideEngine;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.adapter.StickerAdapter;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.model.StickerBean;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.task.StickerTask;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.BaseStickerItem;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.StickerView;
import cn.dorritra.app.bluetoothprint.util.LanguageUtil;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.style.PictureSelectorUIStyle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 贴图页面
 */
public class StickerFragment extends BaseEditFragment {

    public static final String TAG = StickerFragment.class.getName();
    public static final int INDEX = 1;
    private View mainView;
    private StickerView mStickerView;
    private View backToType;
    private View stickerAdd;
    private RecyclerView stickerList;
    /**
     * Root asset folder for the sticker list, and the folder that LoadStickersTask lists.
     */
    public static final String STICKER_FOLDER = "stickers";
    public static final int REQUEST_PERMISSION_STORAGE = 1;
    public static final int REQUEST_PERMISSION_CAMERA = 2;
    private LoadStickersTask mLoadStickersTask;// 贴图
    private final List<StickerBean> stickerBeanList = new ArrayList<>();
    /**
     * Only the latest save task is kept; applyStickers cancels any earlier one before starting a
     * new one.
     */
    private SaveStickersTask mSaveTask;
    private StickerAdapter mStickerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null parent, the root layout parameters of the inflated XML are not resolved
        // against the container.
        mainView = inflater.inflate(R.layout.fragment_edit_image_sticker_type, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sticker view belongs to the activity, not to this fragment's layout, so stickers
        // stay on screen when this panel is left.
        mStickerView = activity.mStickerView;
        backToType = mainView.findViewById(R.id.back_to_type);
        stickerAdd = mainView.findViewById(R.id.sticker_to_add);
        stickerList = mainView.findViewById(R.id.stickers_list);
        // Up to 20 off-screen rows are kept bound, plus a high-quality drawing cache, so a short
        // sticker strip scrolls without rebinding.
        stickerList.setItemViewCacheSize(20);
        stickerList.setDrawingCacheEnabled(true);
        stickerList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerList.setLayoutManager(llm);
        mStickerAdapter = new StickerAdapter(this);
        stickerList.setAdapter(mStickerAdapter);
        backToType.setOnClickListener(new BackToMenuClick());
        // The list starts on the "stickers" asset folder; showStickerFolder swaps in another
        // asset path later.
        mStickerAdapter.addStickerImages(STICKER_FOLDER);
        stickerAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicSeleDialog();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Only references into this fragment's own layout are dropped here; mStickerView is kept
        // because the activity owns it.
        mainView = null;
        stickerList = null;
        backToType = null;
        stickerAdd = null;
        super.onDestroyView();
    }

    @Override
    public void onShow() {
        // Switches the activity into sticker mode and makes sure the shared sticker layer is shown
        // when this panel becomes active.
        activity.mode = EditImageActivity.MODE_STICKERS;
        mStickerView.setVisibility(View.VISIBLE);
    }

    private void loadStickersData() {
        // Cancels any running load so that two tasks never clear and fill stickerBeanList at the
        // same time.
        if (mLoadStickersTask != null) {
            mLoadStickersTask.cancel(true);
        }
        mLoadStickersTask = new LoadStickersTask();
        mLoadStickersTask.execute(1);
    }


    /**
     * Opens the picture selector for exactly one image, with camera capture, preview and
     * compression at quality 90 into the activity's compress path. The pick comes back through the
     * host activity's result callback under request code 10000.
     */
    public void showPicSeleDialog() {

        //设置语言
        PictureSelector.create(activity).openGallery(PictureMimeType.ofImage())
                .setLanguage(LanguageUtil.initPictureAppLanguage())
                .imageEngine(GlideEngine.createGlideEngine())
                .setPictureUIStyle(PictureSelectorUIStyle.ofDefaultStyle())
                .isMaxSelectEnabledMask(true)
                .maxSelectNum(1)// 最大选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .isOriginalImageControl(true)
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .isPreviewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .imageFormat(".png")
                .setCameraImageFormat(".jpeg")//拍照保存为jpeg的图片
                .isCompress(true)//是否压缩
                .compressQuality(90)//图片压缩后输出质量 0~ 100
                .synOrAsy(true)//同步true或异步false 压缩
                .compressSavePath(activity.getCompressPath())//压缩图片保存地址
                .forResult(10000);
    }

    @Override
    public void onDestroy() {
        // Cancels the asset-listing task so it does not touch getActivity() after the fragment is
        // gone.
        if (mLoadStickersTask != null) {
            mLoadStickersTask.cancel(true);
        }
        super.onDestroy();
    }


    /**
     * Replaces the list content with the images under another asset path, for example a subfolder
     * of "stickers".
     */
    public void showStickerFolder(String assetPath) {
        mStickerAdapter.addStickerImages(assetPath);
    }

    /**
     * Decodes an asset by its path relative to the assets root. It returns null when the file
     * cannot be opened (the IOException is only printed) and also when BitmapFactory cannot decode
     * it.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * The path is an asset path, so the bitmap comes from the APK assets rather than from storage;
     * a null decode result is passed straight on.
     */
    public void selectedStickerItem(String path) {
        mStickerView.updateBitImage(getImageFromAssetsFile(path));
    }

    public StickerView getStickerView() {
        return mStickerView;
    }

    public void setStickerView(StickerView stickerView) {
        this.mStickerView = stickerView;
    }

    @Override
    public void backToMain() {
        // Leaves sticker mode and returns the bottom pager to page 0. The sticker layer stays
        // visible, so the placed stickers are still shown until they are applied.
        activity.mode = EditImageActivity.MODE_NONE;
        activity.bottomGallery.setCurrentItem(0);
        mStickerView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the save task on the current main bitmap. The cast needs the host to be an
     * EditImageActivity.
     */
    public void applyStickers() {
        if (mSaveTask != null) {
            mSaveTask.cancel(true);
        }
        mSaveTask = new SaveStickersTask((EditImageActivity) getActivity());
        mSaveTask.execute(activity.getMainBit());
    }

    /**
     * Runs on a worker thread: it clears stickerBeanList and lists the entries of the stickers
     * asset folder. An IOException from listing is only printed.
     */
    private final class LoadStickersTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            stickerBeanList.clear();
            AssetManager am = getActivity().getAssets();
            try {
                String[] stickerFolders = am.list(STICKER_FOLDER);
                for (String stickerFolderName : stickerFolders) {

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private final class BackToMenuClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            backToMain();
        }
    }

    /**
     * Draws every sticker held by the StickerView onto the copy of the main bitmap that
     * StickerTask prepares, then hands the result to the activity.
     */
    private final class SaveStickersTask extends StickerTask {

        public SaveStickersTask(EditImageActivity activity) {
            super(activity);
        }

        @Override
        public void handleImage(Canvas canvas, Matrix m) {
            // getBank is a LinkedHashMap, so stickers are drawn in insertion order and later ones
            // end up on top of earlier ones.
            LinkedHashMap<Integer, BaseStickerItem> addItems = mStickerView.getBank();
            for (int id : addItems.keySet()) {
                BaseStickerItem item = addItems.get(id);
                // m is the inverse of the displayed image's view matrix. Appending it maps each
                // sticker from screen coordinates into bitmap pixels. This changes the item's own
                // matrix in place.
                item.matrix.postConcat(m);//加上图片本身的matrix
                canvas.drawBitmap(item.bitmap, item.matrix, null);
            }
        }

        @Override
        public void onPostResult(Bitmap result) {
            // The drawn bitmap replaces the activity's main bitmap; the true flag is passed
            // through to changeMainBitmap unchanged.
            activity.changeMainBitmap(result, true);
        }
    }


}
