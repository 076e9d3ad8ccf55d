/*
 * Runs the photo editing screen that places a user image and stickers over a frame base, then
 * composites them into print files for a chosen printer type. onCreate reads paths and ids from
 * the extras set by start and fills the printer lists. initData then starts an AnalysisTask on the
 * source path and restores the saved printer choice. Whenever the spinner reports a selection,
 * initPrint picks the 180 or 190 size, and the check box listeners run updateMembraneSize to
 * relayout the frame and decode its base bitmap. Settings-popup adjustments arrive as EventBus
 * messages that move, rotate or tint the helper-selected stickers or the user image. Printing runs
 * CreateStickersTask: handleImage draws the user image and stickers through a shared matrix, and
 * onPostResult lays the result over a background, writes the files and opens the print screen for
 * the type.
 */
package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.bean.event.MessageEvent;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.fragment.AddTextFragment;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.fragment.MainMenuFragment;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.fragment.StickerFragment;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.task.AnalysisTask;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.task.StickerTask;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.ui.PopImageSet;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.utils.BitmapUtils;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.utils.TimeUtils;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.BaseStickerItem;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.CustomViewPager;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.StickerView;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.TextStickerItem;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.UserSelView;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.CanonPrintActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.HomeActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.PcPrentActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.UvPrintActivity;
import cn.dorritra.app.bluetoothprint.util.DialogUtils;
import cn.dorritra.app.bluetoothprint.util.LanguageUtil;
import cn.dorritra.app.bluetoothprint.util.TipsUtil;
import cn.dorritra.app.bluetoothprint.util.UiUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.tools.MediaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import me.jessyan.autosize.AutoSizeConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片编辑主页面
 */
@SuppressWarnings({"SameParameterValue", "JavaDoc"})
public class EditImageActivity extends BaseActivity {

    // Intent extra keys read back in onCreate; start writes them together with the "iTempId",
    // "deviceId" and "title" extras.
    public static final String FILE_PATH = "file_path";
    public static final String EXTRA_OUTPUT = "extra_output";

    // Values for mode. While mode is 1 or 5, onBackPressed hands Back to the sticker or text
    // fragment instead of asking to exit. updateCurrentItem resets mode to MODE_NONE when no
    // sticker is current.
    public static final int MODE_NONE = 0;
    public static final int MODE_STICKERS = 1;// 贴图模式
    public static final int MODE_TEXT = 5;// 添加文字模式
    public int mode = MODE_NONE;
    // Position in listPrint and listPrintDes, not a printer code; the code itself is read with
    // listPrint.get(mPrintType).
    public int mPrintType;
    // Output path from the EXTRA_OUTPUT extra. CreateStickersTask writes the print-ready image
    // here and passes it on as "filePath".
    public String saveFilePath;
    public StickerView mStickerView;// 贴图显示控件
    public ImageViewTouch mainImage;
    public AddTextFragment mAddTextFragment;
    public StickerFragment mStickerFragment;
    public CustomViewPager bottomGallery;
    // Holds the image the user picked. Its isSelType is 0, 1 or 2, following the zoom and rotate
    // boxes. It only receives popup move and rotate events when no sticker has its helper tool
    // drawn.
    private UserSelView mUserView;
    // Edit counter and saved flag read by canAutoExit. increaseOpTimes bumps the counter and
    // clears the flag; resetOpTimes only sets the flag.
    protected int mOpTimes = 0;
    protected boolean isBeenSaved = false;
    // Maps printer codes to labels. listPrint and listPrintDes are parallel lists filled in the
    // same order, so one spinner position indexes both.
    public HashMap<String, String> mPrintMap = new HashMap<>();
    public ArrayList<String> listPrint = new ArrayList<>();
    public ArrayList<String> listPrintDes = new ArrayList<>();
    public String deviceId;
    public String iTempId;
    public String mImagePath;
    // Set by changeMainBitmap to the frame base decoded in updateMembraneSize. getMainBit returns
    // it as the input of CreateStickersTask.
    private Bitmap mainBitmap;// 底层显示的图片
    private TextView title;
    public static final int REQUEST_PERMISSION_STORAGE = 1;
    public static final int REQUEST_PERMISSION_CAMERA = 2;
    public static final int SELECT_GALLERY_IMAGE_CODE = 7;
    public static final int TAKE_PHOTO_CODE = 8;
    public static final int ACTION_REQUEST_EDITIMAGE = 9;
    public static final int ACTION_STICKERS_IMAGE = 10;
    private ImageView image_bg;
    private FrameLayout iamge_layout_bk;
    // Copies of the two size overlays made in updateBitmap. updateMembraneSize shows the one for
    // the chosen size in ivContentBk, and onDestroy recycles both.
    private Bitmap bitmapRest180;
    private Bitmap bitmapRest190;
    private LinearLayout tv_headLayout;
    private View tv_checkSize;
    private ImageButton tv_rotate;
    private CheckBox checkBox180;
    private CheckBox checkBox190;
    private MainMenuFragment mMainMenuFragment;
    private BottomGalleryAdapter mBottomGalleryAdapter;
    private Spinner select_print;
    private View back_btn;

    // Foreground overlay view. changeImageColor tints it and updateForegroundImageState shows or
    // hides it.
    public ImageView ivContentBk;

    private CheckBox checkBox_zoom;

    private CheckBox check_rotate;
    private ImageButton tv_set;


    // Kept so onDestroy can cancel it. mSaveTask is kept for the same reason, and printImage also
    // cancels it before starting a new one.
    private AnalysisTask analysisTask;

    private CreateStickersTask mSaveTask;

    // Starts the editor with the source and output paths, two ids and a title, all of which
    // onCreate reads back. It expects no result.
    public static void start(Activity activity, String filePath, String outputPath, String iTempId, String
            deviceId, String title) {
        Intent it = new Intent(activity, EditImageActivity.class);
        it.putExtra(EditImageActivity.FILE_PATH, filePath);
        it.putExtra(EditImageActivity.EXTRA_OUTPUT, outputPath);
        it.putExtra("iTempId", iTempId);
        it.putExtra("deviceId", deviceId);
        it.putExtra("title", title);
        activity.startActivity(it);
    }

    // Finds the views, wires the buttons and check boxes, and builds the bottom pager. onCreate
    // calls it before any intent extra is read, so the views exist when the title is set.
    @SuppressWarnings("unchecked")
    protected void initView() {
        title = findViewById(R.id.title);
        ivContentBk = findViewById(R.id.ivContentBk);

        tv_headLayout = findViewById(R.id.tv_headLayout);
        iamge_layout_bk = findViewById(R.id.iamge_layout_bk);
        mainImage = findViewById(R.id.main_image);
        image_bg = findViewById(R.id.image_bg);
        tv_checkSize = findViewById(R.id.tv_checkSize);

        checkBox180 = findViewById(R.id.check_180);
        UiUtils.checkBoxButtonDrawable(this, checkBox180);
        checkBox190 = findViewById(R.id.check_190);
        UiUtils.checkBoxButtonDrawable(this, checkBox190);

        tv_rotate = findViewById(R.id.tv_rotate);
        tv_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateBitmap();
            }
        });
        tv_set = findViewById(R.id.tv_set);
        tv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopImageSet.getImageSetPop().setImagePop(EditImageActivity.this);
            }
        });
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        select_print = findViewById(R.id.select_print);
        mUserView = findViewById(R.id.user_panel);
        mStickerView = findViewById(R.id.sticker_panel);
        bottomGallery = findViewById(R.id.bottom_gallery);
        checkBox_zoom = findViewById(R.id.check_zoom);
        check_rotate = findViewById(R.id.check_rotat);
        UiUtils.checkBoxButtonDrawable(this, checkBox_zoom);
        UiUtils.checkBoxButtonDrawable(this, check_rotate);
        // Zoom and rotate act as an exclusive pair that sets mUserView.isSelType: 1 for zoom, 2
        // for rotate, 0 for neither. Checking one box unchecks the other, and the other's listener
        // then sees the first still checked. For example, checking rotate while zoom is on runs
        // the zoom listener with false, which finds rotate checked and sets 2; the rotate listener
        // then sets 2 again.
        checkBox_zoom.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                check_rotate.setChecked(false);
                mUserView.isSelType = 1;
            } else {
                if (check_rotate.isChecked()) {
                    mUserView.isSelType = 2;
                } else {
                    mUserView.isSelType = 0;
                }
            }
        });
        check_rotate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                checkBox_zoom.setChecked(false);
                mUserView.isSelType = 2;
            } else {
                if (checkBox_zoom.isChecked()) {
                    mUserView.isSelType = 1;
                } else {
                    mUserView.isSelType = 0;
                }
            }
        });
        // After any change, the two size boxes hold opposite states, because each listener sets
        // the other to its inverse. The nested callback for the other box does nothing further
        // when that box already matches. Only the box turning on calls updateMembraneSize, so
        // switching from 180 to 190 triggers exactly one relayout, for 190.
        checkBox180.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checkBox190.setChecked(!isChecked);
            if (isChecked)
                updateMembraneSize(180);
        });
        checkBox190.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checkBox180.setChecked(!isChecked);
            if (isChecked)
                updateMembraneSize(190);
        });
        // Starts in zoom mode. If the box was not already checked, its listener runs now, sets
        // isSelType to 1 and unchecks rotate.
        checkBox_zoom.setChecked(true);
        // The three fragments are created once. The adapter's getItem hands out these same
        // instances, so the fields here and the pager pages are the same objects.
        mMainMenuFragment = new MainMenuFragment();
        mStickerFragment = new StickerFragment();
        mAddTextFragment = new AddTextFragment();
        mBottomGalleryAdapter = new BottomGalleryAdapter(getSupportFragmentManager());
        bottomGallery.setAdapter(mBottomGalleryAdapter);
    }

    // Last colour sent by the settings popup. 0 means no colour has been chosen yet, so
    // updateMembraneSize only reapplies a tint after one has arrived.
    int tintColor;

    // The order of steps matters. initView must find the views before the title is set, and
    // initPrintParams must fill listPrint before initData looks up the saved printer code in it.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Registers this screen in HomeActivity.activities; onDestroy removes it again.
        HomeActivity.activities.add(this);
        initView();
        mImagePath = getIntent().getStringExtra(FILE_PATH);
        saveFilePath = getIntent().getStringExtra(EXTRA_OUTPUT);
        iTempId = getIntent().getStringExtra("iTempId");
        deviceId = getIntent().getStringExtra("deviceId");
        title.setText(getIntent().getStringExtra("title"));
        initPrintParams();

        initData();
    }

    // After 200 ms, clears two working folders under MApp.imageFileDir. It then starts the
    // analysis task on mImagePath and restores the spinner from the "PintType1" preference. A
    // saved code that is missing from listPrint, or no saved value, falls back to position 0.
    private void initData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // onPostResult writes origFilePath into this same "editImage/" folder, so each
                // editor that opens first clears the copies left by earlier saves.
                FileUtils.deleteFilesInDir(MApp.imageFileDir + "UnboundedSharing/");
                FileUtils.deleteFilesInDir(MApp.imageFileDir + "editImage/");
            }
        }, 200);
        analysisTask = new AnalysisTask(this);
        analysisTask.execute(mImagePath);
        String savedPrintType = MApp.mSp.getString("PintType1");
        int printIndex = listPrint.indexOf(savedPrintType);
        if (printIndex < 0) {
            printIndex = 0;
        }

        mPrintType = printIndex;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout
                .simple_spinner_item, listPrintDes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_print.setAdapter(adapter);
        select_print.setSelection(printIndex);
        // The view can be null, so the shown label is only restyled when it exists. Each selection
        // updates mPrintType, stores the printer code rather than the position, and runs initPrint
        // to set the size boxes for that printer.
        select_print.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    TextView tv = (TextView) view;
                    tv.setTextColor(getResources().getColor(R.color.white));//设置颜色
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);//水平居中
                }
                mPrintType = position;

                String printType = listPrint.get(position);
                MApp.mSp.put("PintType1", printType);
                initPrint();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A fling with positive vertical velocity on the main image hides the text keyboard.
        mainImage.setFlingListener(new ImageViewTouch.OnImageFlingListener() {
            @Override
            public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (velocityY > 1) {
                    closeInputMethod();
                }
            }
        });
    }

    // Reapplies the app language each time the screen comes back to the front.
    @Override
    protected void onResume() {
        super.onResume();
        MApp.initAppLanguage(this);

    }

    // Cancels any running save or analysis task and hides the progress dialog. It then recycles
    // the three bitmaps this activity holds and clears the shared settings popup before the base
    // class tears down.
    @Override
    protected void onDestroy() {
        HomeActivity.activities.remove(this);
        if (mSaveTask != null) {
            TipsUtil.getInstance().hideDialog();
            mSaveTask.cancel(true);

        }
        if (analysisTask != null) {
            TipsUtil.getInstance().hideDialog();
            analysisTask.cancel(true);

        }
        UiUtils.recycleBitmap(mainBitmap);
        UiUtils.recycleBitmap(bitmapRest180);
        UiUtils.recycleBitmap(bitmapRest190);
        PopImageSet.getImageSetPop().clear();
        super.onDestroy();
    }

    // Only codes 1, 3 and 4 reach the spinner; "2" has a label in mPrintMap but is absent from
    // listPrint. Codes and labels are added in the same order, so position 0 is code 1, position 1
    // is code 3 and position 2 is code 4.
    private void initPrintParams() {
        mPrintMap.put("1", getString(R.string.u_array_canon_print));
        mPrintMap.put("2", getString(R.string.u_array_epson_print));
        mPrintMap.put("3", getString(R.string.u_array_uv_print));
        mPrintMap.put("4", getString(R.string.u_array_pc_print));

        listPrint.add("1");
        listPrint.add("3");
        listPrint.add("4");

        listPrintDes.add(getString(R.string.u_array_canon_print));
        listPrintDes.add(getString(R.string.u_array_uv_print));
        listPrintDes.add(getString(R.string.u_array_pc_print));
    }

    public void updateBitmap(Bitmap bitmap180, Bitmap bitmap190) {
        // Both sizes are needed; if either is missing, nothing changes. The overlay of the size
        // chosen by then is shown.
        if (bitmap180 == null || bitmap190 == null)
            return;
        bitmapRest190 = Bitmap.createBitmap(bitmap190);
        bitmapRest180 = Bitmap.createBitmap(bitmap180);
        ivContentBk.setImageBitmap(checkBox190.isChecked() ? bitmapRest190 : bitmapRest180);
    }

    // Handles settings-popup events on the main thread. For move and rotate events, the event data
    // is parsed as an int and applied to every sticker whose helper tool is drawn. Only when no
    // such sticker exists does the user image get the change. A colour event stores the tint and
    // applies it to the overlay.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(MessageEvent messageEvent) {
        switch (messageEvent.getEvent()) {
            case PopImageSet.IMAGE_SET_H_MOVE:
                // For example, data "10" calls updatePos(0, 10) on each helper-selected sticker.
                // If there are none, it calls updatePosInvalidate(0, 10) on the user view.
                int dy = Integer.parseInt(messageEvent.getData().toString());
                boolean stickerMovedY = false;
                if (mStickerView != null) {
                    BaseStickerItem[] stickerItems = mStickerView.getBank().values().toArray(new BaseStickerItem[0]);
                    for (int i = 0; i < stickerItems.length; i++) {
                        if (stickerItems[i].isDrawHelpTool) {
                            stickerItems[i].updatePos(0, dy);
                            mStickerView.invalidate();
                            stickerMovedY = true;
                        }
                    }
                }
                if (mUserView != null && !stickerMovedY) {
                    mUserView.updatePosInvalidate(0, dy);
                }
                break;
            // This case passes its value as the x offset, while the case above passes its value as
            // the y offset.
            case PopImageSet.IMAGE_SET_V_MOVE:
                int dx = Integer.parseInt(messageEvent.getData().toString());
                boolean stickerMovedX = false;
                if (mStickerView != null) {
                    BaseStickerItem[] stickerItems = mStickerView.getBank().values().toArray(new BaseStickerItem[0]);
                    for (int i = 0; i < stickerItems.length; i++) {
                        if (stickerItems[i].isDrawHelpTool) {
                            stickerItems[i].updatePos(dx, 0);
                            mStickerView.invalidate();
                            stickerMovedX = true;
                        }
                    }
                }
                if (mUserView != null && !stickerMovedX) {
                    mUserView.updatePosInvalidate(dx, 0);
                }
                break;
            case PopImageSet.IMAGE_SET_ROTATE:
                int degrees = Integer.parseInt(messageEvent.getData().toString());
                boolean stickerRotated = false;
                if (mStickerView != null) {
                    BaseStickerItem[] stickerItems = mStickerView.getBank().values().toArray(new BaseStickerItem[0]);
                    for (int i = 0; i < stickerItems.length; i++) {
                        if (stickerItems[i].isDrawHelpTool) {
                            stickerItems[i].updateRotate(degrees);
                            mStickerView.invalidate();
                            stickerRotated = true;
                        }
                    }
                }
                if (mUserView != null && !stickerRotated)
                    mUserView.rotateBitmap(degrees);
                break;
            case PopImageSet.IMAGE_SET_COLOR:
                // The data is cast to Integer, so a colour event must carry a boxed int, unlike
                // the move and rotate values, which are parsed from their string form.
                tintColor = (Integer) messageEvent.getData();
                changeImageColor();
                break;
            default:
                break;
        }
    }

    // Tints the overlay's current drawable. setImageBitmap installs a new drawable, so
    // updateMembraneSize reapplies the stored tint after it swaps the overlay.
    private void changeImageColor() {
        ivContentBk.getDrawable().setTint(tintColor);
    }

    // Size of the frame layout captured on the first updateMembraneSize run and reused later.
    // Later runs therefore fit against the original bounds, not against a layout that an earlier
    // run already shrank.
    int width = -1;
    int height = -1;

    // Runs after layout via post, so getWidth and getHeight return real sizes. It fits the frame
    // to 12:19 for size 190, or 2:3 for any other size, within the first measured bounds. It then
    // swaps the background and the overlay, and decodes the matching frame base into the main
    // bitmap on a background thread.
    private void updateMembraneSize(int size) {
        iamge_layout_bk.post(new Runnable() {
            @Override
            public void run() {
                if (width == -1 || height == -1) {
                    width = iamge_layout_bk.getWidth();
                    height = iamge_layout_bk.getHeight();
                }
                LogUtils.v("qaz", "width:" + width);
                LogUtils.v("qaz", "height:" + height);
                Resources res = getResources();
                // Decoding uses Resources whose densityDpi is set to AutoSize's initial value, so
                // decodeResource scales the drawables by that density instead of the adapted one.
                Resources initResources = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
                initResources.getDisplayMetrics().densityDpi = AutoSizeConfig.getInstance().getInitDensityDpi();
                if (190 == size) {
                    // 12:19 fit. With bounds 1000 wide and 1900 high, 1900*12/19 = 1200 > 1000, so
                    // the frame becomes 1000 by 1000*19/12 = 1583 (integer division). With bounds
                    // 1300 wide, the else branch gives 1200 by 1900.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iamge_layout_bk.getLayoutParams();
                    //如果当前可以高美观不拉伸的情况下的宽 大于屏幕宽 启用宽度缩放
                    if (height * 12 / 19 > width) {
                        layoutParams.width = width;
                        layoutParams.height = width * 19 / 12;
                    } else {
                        layoutParams.width = height * 12 / 19;
                        layoutParams.height = height;
                    }
                    LogUtils.v("qaz", "layoutParams.width:" + layoutParams.width);
                    LogUtils.v("qaz", "layoutParams.height:" + layoutParams.height);
                    iamge_layout_bk.setLayoutParams(layoutParams);
                    image_bg.setImageResource(R.drawable.eidt_bgsj_min);
                    ivContentBk.setImageBitmap(bitmapRest190);
                    // The decode runs on the AsyncTask pool. changeMainBitmap posts the view
                    // update to the UI thread itself, and isRecordOp false keeps this swap out of
                    // the edit count. postInvalidate is used because this code is off the main
                    // thread.
                    AsyncTask.execute(() -> {


                        Bitmap bitmap = BitmapFactory.decodeResource(initResources, R.drawable.edit_draw_bgsj);
                        changeMainBitmap(bitmap, false);
                        mUserView.initData();
                        mUserView.postInvalidate();
                    });

                } else {
                    // 2:3 fit. With bounds 1000 by 1800, 1800*2/3 = 1200 > 1000, so the frame
                    // becomes 1000 by 1500. With bounds 1300 wide, it becomes 1200 by 1800.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iamge_layout_bk.getLayoutParams();
                    //如果当前可以高美观不拉伸的情况下的宽 大于屏幕宽 启用宽度缩放
                    if (height * 2 / 3 > width) {
                        layoutParams.width = width;
                        layoutParams.height = width * 3 / 2;
                    } else {
                        layoutParams.width = height * 2 / 3;
                        layoutParams.height = height;
                    }
                    LogUtils.v("qaz", "layoutParams.width:" + layoutParams.width);
                    LogUtils.v("qaz", "layoutParams.height:" + layoutParams.height);
                    iamge_layout_bk.setLayoutParams(layoutParams);
                    image_bg.setImageResource(R.drawable.eidt_bg_min);
                    ivContentBk.setImageBitmap(bitmapRest180);
                    AsyncTask.execute(() -> {


                        Bitmap bitmap = BitmapFactory.decodeResource(initResources, R.drawable.edit_draw_bg);
                        changeMainBitmap(bitmap, false);
                        mUserView.initData();
                        mUserView.postInvalidate();
                    });
                }
                // Restores the tint lost when the overlay bitmap was replaced above.
                if (tintColor != 0)
                    changeImageColor();
            }
        });

    }

    /**
     * 收起文字输入键盘
     */
    private void closeInputMethod() {
        // Only a fragment that is currently attached is asked to hide the keyboard.
        if (mAddTextFragment.isAdded()) {
            mAddTextFragment.hideInput();
        }
    }

    // In sticker or text mode, Back only returns that fragment to the main menu. Otherwise, a
    // non-cancelable dialog asks before finishing without saving.
    @Override
    public void onBackPressed() {
        switch (mode) {
            case MODE_STICKERS:// 贴图模式
                mStickerFragment.backToMain();
                return;
            case MODE_TEXT:// 文字
                mAddTextFragment.backToMain();
                return;
            default:
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit_without_save)
                .setCancelable(false)
                .setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        EditImageActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        //创建AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        DialogUtils.initDialogSize(alertDialog);
    }

    // Does nothing until the user view holds an image. This no-argument rotate is separate from
    // the overload that takes degrees, which the popup events use.
    private void rotateBitmap() {
        if (mUserView != null && mUserView.mBitmap != null)
            mUserView.rotateBitmap();
    }

    // Every type value leads to the same printImage call.
    public void onSaveBtnClick(int type) {
        printImage();
    }

    public void clearImage() {
        mUserView.clearImage();
    }

    /**
     * 更换底层显示Bitmap
     *
     * @param isRecordOp 是否记录此次操作
     */
    public void changeMainBitmap(Bitmap bitmap, boolean isRecordOp) {
        // Null input, and the bitmap already held, are ignored. The field is set on the calling
        // thread and the view update is posted to the UI thread, which is what lets
        // updateMembraneSize call this from a worker thread. The display is refit to the screen on
        // each change.
        if (bitmap == null) {
            return;
        }
        if (mainBitmap == null || mainBitmap != bitmap) {
            if (isRecordOp)
                increaseOpTimes();// 操作次数自增
            mainBitmap = bitmap;
            runOnUiThread(() -> {
                mainImage.setImageBitmap(mainBitmap);
                mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            });
        }
    }

    /**
     * 操作次数自增
     */
    public void increaseOpTimes() {
        mOpTimes++;
        isBeenSaved = false;
    }

    // Marks the work as saved without clearing mOpTimes, so canAutoExit stays true until the next
    // increaseOpTimes.
    public void resetOpTimes() {
        isBeenSaved = true;
    }

    /**
     * 能否自动退出
     */
    public boolean canAutoExit() {
        // True when nothing was edited, or when resetOpTimes followed the last edit.
        return isBeenSaved || mOpTimes == 0;
    }

    public Bitmap getMainBit() {
        return mainBitmap;
    }

    /**
     * 打开相册选择一张图片
     */
    public void showPicSeleDialog() {
        // Single-image gallery pick with a camera button and no compression. The result comes back
        // to onActivityResult under PictureConfig.CHOOSE_REQUEST and is added to the user view.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .setLanguage(LanguageUtil.initPictureAppLanguage())
                .imageEngine(GlideEngine.createGlideEngine())
                .setPictureUIStyle(PictureSelectorUIStyle.ofDefaultStyle())
                .isMaxSelectEnabledMask(true)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .isOriginalImageControl(false)
                .selectionMode(PictureConfig.SINGLE) // 单选
                .isSingleDirectReturn(true)//单选模式下是否直接返回
                .isPreviewImage(true)// 是否可预览图片
                .isCamera(true) // 是否显示拍照按钮
                .isZoomAnim(false) // 图片列表点击 缩放效果
                .setCameraImageFormat(".png")//相机图片格式后缀
                .isCompress(false)// 是否压缩
                .compressQuality(100)
                .synOrAsy(true)
                .compressSavePath(getCompressPath())//压缩图片保存地址
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult回调码
    }

    // Only RESULT_OK is handled. For CHOOSE_REQUEST, a missing width or height is read from the
    // file, and the image is decoded from getRealPath into the user view. For request 10000, the
    // decoded file goes to mStickerView.updateBitImage.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST://图片返回
                    if (PictureSelector.obtainMultipleResult(data).get(0) != null) {
                        LocalMedia media = PictureSelector.obtainMultipleResult(data).get(0);
                        if (media.getWidth() == 0 || media.getHeight() == 0) {
                            if (PictureMimeType.isHasImage(media.getMimeType())) {
                                MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(media.getPath());
                                media.setWidth(imageExtraInfo.getWidth());
                                media.setHeight(imageExtraInfo.getHeight());
                            }
                        }
                        if (PictureMimeType.isHasImage(media.getMimeType())) {
                            long size = media.getSize();
                            String path = media.getRealPath();
                            // 30 * 1024 = 30720 bytes. A file at or below that size only shows a
                            // warning toast; it is still loaded on the next line.
                            if (size <= 30 * 1024) {
                                ToastUtils.showLong("选择的图片文件过小");
                            }
                            mUserView.addBitImage(getLocalBitmap(path));
                        }
                    }
                    break;
                case 10000:
                    if (PictureSelector.obtainMultipleResult(data).get(0) != null) {
                        LocalMedia media = PictureSelector.obtainMultipleResult(data).get(0);
                        String path = media.getRealPath();
                        mStickerView.updateBitImage(getLocalBitmap(path));
                    }
                    break;
            }
        }
    }

    // Builds the PictureSelector/image/ folder under external storage, creating it when missing,
    // and returns the path with a trailing slash for the picker's compress setting.
    public String getCompressPath() {
        String compressPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "PictureSelector" +
                "/image/";
        File folder = new File(compressPath);
        if (folder.mkdirs()) {

        }
        return compressPath;
    }

    /**
     * 异步保存图片到指定路径
     */
    private void printImage() {
        // Any earlier save task is cancelled before a new one starts, with the current main bitmap
        // (the frame base) as its input.
        if (mSaveTask != null) {
            mSaveTask.cancel(true);
        }
        mSaveTask = new CreateStickersTask(this);
        mSaveTask.execute(getMainBit());
    }

    /**
     * 加载本地图片
     */
    private Bitmap getLocalBitmap(String path) {
        // Decodes the whole file at full size. It returns null when the file cannot be opened or
        // read, and also when decoding runs out of memory, since the OutOfMemoryError is caught
        // while bitmap is still null.
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError w) {

        }
        return bitmap;
    }

    // Switches the pager to the sticker or text page and calls that fragment's onShow. In text
    // mode, if the current sticker is a text item (type 1), its text, colour and typeface are
    // loaded into the text fragment. Any other value changes nothing.
    public void selectBottomGallery(int which) {
        if (MODE_STICKERS == which) {
            bottomGallery.setCurrentItem(StickerFragment.INDEX);
            mStickerFragment.onShow();
        } else if (MODE_TEXT == which) {
            bottomGallery.setCurrentItem(AddTextFragment.INDEX);
            mAddTextFragment.onShow();
            BaseStickerItem currentItem = mStickerView.currentItem;
            if (currentItem != null) {
                // 1 为文字贴图
                if (1 == currentItem.iStickerType) {
                    TextStickerItem item = (TextStickerItem) currentItem;
                    bottomGallery.setCurrentItem(AddTextFragment.INDEX);
                    mAddTextFragment.updateCurrentAttr(item.mText, item.mPaint.getColor(),
                            item.mPaint.getTypeface());
                }
            }
        }
    }

    // Type 1 opens the text page with that item's attributes and type 0 opens the sticker page;
    // any other type changes nothing. Null sets mode to MODE_NONE and shows page 0, the main menu.
    public void updateCurrentItem(BaseStickerItem baseStickerItem) {
        if (baseStickerItem != null) {
            // 1 为文字贴图，0 为图片贴图
            if (1 == baseStickerItem.iStickerType) {
                TextStickerItem item = (TextStickerItem) baseStickerItem;
                bottomGallery.setCurrentItem(AddTextFragment.INDEX);
                mAddTextFragment.updateCurrentAttr(item.mText, item.mPaint.getColor(), item.mPaint.getTypeface());
                mAddTextFragment.onShow();
            } else if (baseStickerItem.iStickerType == 0) {
                bottomGallery.setCurrentItem(StickerFragment.INDEX);
                mStickerFragment.onShow();
            }
        } else {
            mode = MODE_NONE;
            bottomGallery.setCurrentItem(0);

        }

    }

    // GONE rather than INVISIBLE, so the overlay also gives up its layout space while it is
    // hidden.
    public void updateForegroundImageState(boolean visible) {
        if (visible) {
            ivContentBk.setVisibility(View.VISIBLE);
        } else {
            ivContentBk.setVisibility(View.GONE);
        }
    }

    // Serves 8 pages. Page 0 is the shared main menu, and the StickerFragment.INDEX and
    // AddTextFragment.INDEX pages return the activity's own instances. Any other position gets a
    // new MainMenuFragment.
    private final class BottomGalleryAdapter extends FragmentPagerAdapter {

        @Override
        public int getCount() {
            return 8;
        }

        public BottomGalleryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return mMainMenuFragment;
                case StickerFragment.INDEX:
                    return mStickerFragment;
                case AddTextFragment.INDEX:
                    return mAddTextFragment;
                default:
                    return new MainMenuFragment();
            }
        }
    }

    /**
     * 合成贴图并保存图片，然后跳转打印页面的任务
     */
    class CreateStickersTask extends StickerTask {

        /**
         * Binds the save task to this activity; the two callbacks below read the user view, the
         * sticker bank, the size boxes and the printer choice directly from it.
         */
        public CreateStickersTask(EditImageActivity activity) {
            super(activity);
        }

        /**
         * 在后台线程中执行
         */
        @Override
        public void handleImage(Canvas canvas, Matrix m) {
            // Each item's own matrix is concatenated with m, so screen placements map onto the
            // task's canvas. The user image is drawn first, and stickers follow in the bank's
            // iteration order, so later ones cover earlier ones.
            if (mUserView.mBitmap != null) {
                Matrix addMatrix = new Matrix(mUserView.matrix);
                addMatrix.postConcat(m);
                canvas.drawBitmap(mUserView.mBitmap, addMatrix, null);
            }
            LinkedHashMap<Integer, BaseStickerItem> addItems = mStickerView.getBank();
            for (Integer id : addItems.keySet()) {
                BaseStickerItem item = addItems.get(id);
                Matrix addMatrix = new Matrix(item.matrix);
                addMatrix.postConcat(m);
                canvas.drawBitmap(item.bitmap, addMatrix, null);
            }
        }

        /**
         * 在主线程中执行
         */
        @Override
        public void onPostResult(final Bitmap bitmap) {
            // Picks the background: the 190 sheet for UV printing or when 190 is checked,
            // otherwise the 180 sheet. The composite is a white ARGB canvas of the background's
            // size, with the background drawn first and the task bitmap drawn over it.
            String printType = listPrint.get(mPrintType);
            boolean isUv = printType.equals("3");
            boolean isPc = printType.equals("4");
            LogUtils.v("------" + printType);

            boolean checked = checkBox190.isChecked();
            Resources res = getResources();
            Resources initResources = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
            initResources.getDisplayMetrics().densityDpi = AutoSizeConfig.getInstance().getInitDensityDpi();
            Bitmap bg;
            if (isUv) {
                bg = BitmapFactory.decodeResource(initResources, R.drawable.eidt_bgsj);
            } else {
                if (checked) {
                    bg = BitmapFactory.decodeResource(initResources, R.drawable.eidt_bgsj);
                } else {
                    bg = BitmapFactory.decodeResource(initResources, R.drawable.eidt_bg);
                }
            }

            Bitmap compositeBitmap;
            compositeBitmap = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
            compositeBitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(compositeBitmap);
            // The task bitmap is placed unscaled against the top-right corner. For example, a
            // background 1200 wide and a bitmap 1000 wide give left = 200, top = 0.
            RectF shotDstRectF = new RectF(bg.getWidth() - bitmap.getWidth(), 0, bg.getWidth(), 0 + bitmap.getHeight
                    ());
            canvas.save();
            Rect bgRect = new Rect(0, 0, bg.getWidth(), bg.getHeight());
            canvas.drawBitmap(bg, bgRect, bgRect, null);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), shotDstRectF, null);
            canvas.restore();
            // The name comes from the current time to the second, so two saves within the same
            // second write the same origFilePath.
            String origFilePath = TimeUtils.millis2String(System.currentTimeMillis(), "yyyyMMddHHmmss");
            origFilePath = MApp.imageFileDir + "editImage/" + origFilePath + "_2.jpeg";
            boolean isSuccess;
            LogUtils.v("---------------------1" + saveFilePath);
            // The UV output is scaled to exactly 1417 by 2244 pixels with separate x and y
            // factors, so its aspect ratio follows those numbers rather than the composite's.
            if (isUv) {
                int bmpWidth = compositeBitmap.getWidth();
                int bmpHeight = compositeBitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(1417f / bmpWidth, 2244f / bmpHeight);
                Bitmap uvBitmap = Bitmap.createBitmap(compositeBitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);
                isSuccess = BitmapUtils.saveBitmapUV(uvBitmap, saveFilePath);
            } else if (isPc) {
                // The PC output is the composite as it is.
                isSuccess = BitmapUtils.saveBitmap(compositeBitmap, saveFilePath);
            } else {
                LogUtils.v("---------------------2" + saveFilePath);

                if (checked) {
                    int height = compositeBitmap.getHeight();
                    // For the 190 size the page is rebuilt as an 18:25 sheet whose height is 25/19
                    // of the composite. For example, a composite 1200 wide and 1900 high gives
                    // sheetHeight = 2500 and sheetWidth = 1800, so offsetX = (1800 - 1200) / 2 = 300.
                    int sheetHeight = height * 25 / 19;
                    int sheetWidth = sheetHeight* 18/25  ;
                    int offsetX = (sheetWidth - compositeBitmap.getWidth()) / 2;
                    int offsetY = (sheetHeight - compositeBitmap.getHeight()) / 2;
                    Bitmap sheet = Bitmap.createBitmap(sheetWidth, sheetHeight, Bitmap.Config.ARGB_8888);
                    sheet.eraseColor(Color.WHITE);
                    Rect rectS = new Rect(0, 0, (compositeBitmap.getWidth()), compositeBitmap.getHeight());
                    // The composite is shrunk to 95% and placed offsetX plus 2.5% of its width
                    // from the left, and 1.5% of its height from the top. For a 1200 by 1900
                    // composite: left = 300 + 30 = 330, top = 28, right = 330 + 1140 = 1470,
                    // bottom = 28 + 1805 = 1833.
                    int left = (int) (offsetX + compositeBitmap.getWidth() * 0.05 / 2);
                    int top = (int) (compositeBitmap.getHeight() * 0.03 / 2);
                    int right = (int) (left + compositeBitmap.getWidth() * 0.95);
                    int bottom = (int) (top + compositeBitmap.getHeight() * 0.95);
                    Rect rectT = new Rect(left, top, right, bottom);
                    Canvas sheetCanvas = new Canvas(sheet);
                    sheetCanvas.save();
                    sheetCanvas.drawBitmap(compositeBitmap, rectS, rectT, null);
                    sheetCanvas.restore();
                    BitmapUtils.saveBitmap(sheet, saveFilePath);
                } else {
                    // For the 180 size the sheet keeps the composite's height and is widened by
                    // 13/12. For example, a width of 1200 gives sheetWidth = 1300 and offsetX = 50.
                    int sheetWidth = compositeBitmap.getWidth() * 13 / 12;
                    int offsetX = (sheetWidth - compositeBitmap.getWidth()) / 2;
                    // The sheet height comes from bg, which equals the composite's height because
                    // the composite was created at the background's size.
                    Bitmap sheet = Bitmap.createBitmap(sheetWidth, bg.getHeight(), Bitmap.Config.ARGB_8888);
                    sheet.eraseColor(Color.WHITE);
                    Rect rectS = new Rect(0, 0, (compositeBitmap.getWidth()), compositeBitmap.getHeight());
                    // The composite is shrunk to 97.35%. For 1200 by 1800: left = (int)(50 + 15.9
                    // + 1.2) = 67, top = (int)23.85 = 23, right = (int)(67 + 1168.2) = 1235,
                    // bottom = (int)(23 + 1752.3) = 1775, all inside the 1300-wide sheet.
                    int left = (int) (offsetX + compositeBitmap.getWidth() * 0.0265 * 0.5 + 0.001 * compositeBitmap.getWidth());
                    //顶边空白
                    int top = (int) (compositeBitmap.getHeight() * 0.0265 * 0.5);
                    //右边空白
                    int right = (int) (left + compositeBitmap.getWidth() * 0.9735);
                    //底边空白
                    int bottom = (int) (top + compositeBitmap.getHeight() * 0.9735);
                    Rect rectT = new Rect(left, top, right, bottom);
                    Canvas sheetCanvas = new Canvas(sheet);
                    sheetCanvas.save();
                    sheetCanvas.drawBitmap(compositeBitmap, rectS, rectT, null);
                    sheetCanvas.restore();
                    BitmapUtils.saveBitmap(sheet, saveFilePath);
                }
                // Only this save sets isSuccess. It writes the unpadded composite to origFilePath, which
                // is passed on under that name. The padded sheet goes to saveFilePath just above.
                isSuccess = BitmapUtils.saveBitmap(compositeBitmap, origFilePath);
                LogUtils.v("---------------------3" + origFilePath);
            }
            // The next screen opens only when the save that set isSuccess worked. The UV and PC
            // screens receive saveFilePath. The default printer screen also receives origFilePath
            // and a size flag: 1 when 190 is checked, 0 for 180.
            if (isSuccess) {
                try {
                    LogUtils.v("---------------------4" + saveFilePath);
                    if (isUv) {
                        Intent it = new Intent(EditImageActivity.this, UvPrintActivity.class);
                        it.putExtra("filePath", saveFilePath);
                        it.putExtra("iTempId", iTempId);
                        it.putExtra("deviceId", deviceId);
                        startActivity(it);
                    } else if (isPc) {
                        Intent it = new Intent(EditImageActivity.this, PcPrentActivity.class);
                        it.putExtra("filePath", saveFilePath);
                        it.putExtra("iTempId", iTempId);
                        it.putExtra("deviceId", deviceId);
                        startActivity(it);
                    } else {
                        LogUtils.v("---------------------5" + saveFilePath);
                        Intent it = new Intent(EditImageActivity.this, CanonPrintActivity.class);
                        it.putExtra("filePath", saveFilePath);
                        it.putExtra("origFilePath", origFilePath);
                        it.putExtra("iTempId", iTempId);
                        it.putExtra("deviceId", deviceId);
                        if (checked)
                            it.putExtra("canonType", 1);
                        else
                            it.putExtra("canonType", 0);
                        startActivity(it);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    // Reads until read returns -1, in chunks of up to 1024 bytes, then closes both streams and
    // returns every byte read. An empty stream gives an empty array.
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inputStream.close();
        return outStream.toByteArray();
    }

    // Works from outWidth and outHeight, so the options should come from a bounds-only decode. It
    // starts at the smaller of the two rounded ratios, then raises the value until the sampled
    // pixel count is at most twice the requested area. Example: 4000 by 3000 for 1000 by 1000
    // gives ratios 4 and 3, so 3. Then 12,000,000 / 9 ≈ 1,333,333 ≤ 2,000,000, so the result stays
    // 3.
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = Math.min(heightRatio, widthRatio);
            // Each step divides the pixel count by the square of the sample size. For example,
            // 4000 by 3000 for 500 by 500 starts at 6: 12,000,000 / 36 ≈ 333,333 > 500,000 is
            // false, so 6 is returned.
            while ((float) (width * height) / (inSampleSize * inSampleSize) > (float) (reqWidth * reqHeight * 2)) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    // Posts file as a multipart form to a fixed host and port, with serialNo set to deviceId and
    // productId set to iTempId. The request is asynchronous, so this method returns before any
    // reply.
    private void uploadFile(File file) {
        final String ip = "192.168.27.35";
        final String port = "12480";
        LogUtils.v("---+++++1:" + ip + "port:" + port);
        OkHttpClient client = new OkHttpClient.Builder().build();
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("serialNo", deviceId)
                .addFormDataPart("productId", "" + iTempId)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        String str = "http://" + ip + ":" + port + "/print/pcPrint/uploadFile";
        LogUtils.v("---+++++3:" + str);
        Request request = new Request.Builder()
                .url(str)
                .post(requestBody)
                .build();
        final Call call = client.newCall(request);
        // OkHttp calls back on its own thread, so toasts go through runOnUiThread. The "success"
        // field of the JSON reply picks the toast, and a reply that is not JSON is only logged.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(()->{
                    LogUtils.v("---+++++4:" + e.getMessage());
                    ToastUtils.showLong(getString(R.string.msg_print_tip));
                });

            }

            //服务器返回的数据
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String str = response.body().string();
                LogUtils.v("---+++++5:" + str);
                LogUtils.v("===body" + str);
                try {
                    JSONObject object = new JSONObject(str);
                    String msg = object.optString("msg");
                    boolean success = object.optBoolean("success");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                ToastUtils.showLong(getString(R.string.back_to_home));
                            } else {
                                ToastUtils.showLong(getString(R.string.msg_upload_file));

                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Code 3 (UV) hides the size choice and forces 190; every other code shows it and resets to
    // 180. Where a box's state actually changes, its listener runs updateMembraneSize for the size
    // that turned on.
    private void initPrint() {

        if (listPrint.get(mPrintType).equals("3")) {
            tv_checkSize.setVisibility(View.GONE);
            checkBox190.setChecked(true);
            checkBox180.setChecked(false);
        } else {
            tv_checkSize.setVisibility(View.VISIBLE);
            checkBox190.setChecked(false);
            checkBox180.setChecked(true);

        }

    }

    // Layout whose ids initView looks up; every findViewById there depends on this resource.
    @Override
    protected int initLayoutView() {
        return R.layout.activity_image_edit;
    }
}
