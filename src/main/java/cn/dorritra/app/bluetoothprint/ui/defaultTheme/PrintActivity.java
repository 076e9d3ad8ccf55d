/*
 * Prints one part's cut file on a connected Bluetooth cutter, and charges one use on the server
 * before it sends the file. onCreate checks the part data and the connection, asks the device for
 * its maximum width and queries the balance. It then loads or downloads the file, which
 * getPrintSize reads and turns into a size query tagged with TAG. onEvent takes the size reply
 * into widthPrint, heightPrint and defaultSize, which initSizeChecked uses to enable the material
 * options built from MApp.mPrintListType. Start runs startPrint, whose state query is answered in
 * onEvent by a handshake, the usage post and, when the server reports success "1", the print send.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.bean.PartlistBean;
import cn.dorritra.app.bluetoothprint.bean.event.BluetoothRMessageEvent;
import cn.dorritra.app.bluetoothprint.bean.event.PrintOver;
import cn.dorritra.app.bluetoothprint.bean.event.PrintSizeTypeEvent;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.EditImageActivity;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.utils.FileUtil;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.utils.TimeUtils;
import cn.dorritra.app.bluetoothprint.ui.view.CustomLongButton;
import cn.dorritra.app.bluetoothprint.util.DateTimeUtil;
import cn.dorritra.app.bluetoothprint.util.GlideToSVG;
import cn.dorritra.app.bluetoothprint.util.UiUtils;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothMessage;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothUtils;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.Instructions;
import cn.dorritra.app.bluetoothprint.util.http.HttpCallBack;
import cn.dorritra.app.bluetoothprint.util.http.HttpDownloadCallBack;
import cn.dorritra.app.bluetoothprint.util.http.HttpUtil;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.model.Progress;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen joins HomeActivity.activities on create and leaves it on destroy, so the back-home
 * actions can close it together with the rest of the stack.
 */
public class PrintActivity extends BaseActivity {

    /**
     * Used as the page tag of every Bluetooth command this screen sends; onEvent ignores any reply
     * whose page tag differs.
     */
    private static final String TAG = PrintActivity.class.getName();
    @BindView(R.id.iv_picfile)
    ImageView iv_picfile;
    @BindView(R.id.tv_title)
    TextView tv_title;

    /**
     * Read from the "data" intent extra; onCreate finishes at once when it is missing, so every
     * later method relies on it being set.
     */
    private PartlistBean partlistBean;
    /**
     * Set from the balance query in onSuccess and reset to 0 on any unusable reply. A balance
     * below 1 blocks printing in both start paths and in startPrint.
     */
    private int mUseqty = 0, mBalaqty = 0;
    /**
     * The last "/" segment of the part's attfile, or the whole value when it has no slash; the
     * download saves under this name.
     */
    private String picFileName;
    /**
     * The local copy of the cut file, saveFileDir plus picFileName. It stays unset when attfile is
     * empty, and every start path first checks that it exists.
     */
    private String picFilePath;

    // 是否使用切割材料
    private boolean isShowMaterial = false;
    // 是否启用镜像选项
    private boolean isMirroring = false;

    @BindView(R.id.cb_mirroring)
    CheckBox cb_mirroring;
    @BindView(R.id.tv_devno)
    TextView tv_devno;
    @BindView(R.id.tv_balaqty)
    TextView tv_balaqty;
    @BindView(R.id.tv_useqty)
    TextView tv_useqty;

    /**
     * Shown instead of bt_start when the START_ET_LOCK preference is on, so printing needs a
     * one-second long press.
     */
    @BindView(R.id.bt_lock)
    CustomLongButton bt_lock;
    @BindView(R.id.bt_start)
    Button bt_start;

    @BindView(R.id.tv_message)
    TextView tv_message;

    @BindView(R.id.tvPrint)
    Button tvPrint;

    // 切割材料默认尺寸
    private String defaultSize = "";

    // 图片需要打印的宽和高度
    private float widthPrint = 0;
    /**
     * widthPrint and heightPrint are the FSIZE values divided by 40: a reply of FSIZE=8000,4000
     * gives 200.0 and 100.0. They drive the material filter in initSizeChecked and the
     * maximum-width check in startPrint, and stay 0 until a size reply arrives.
     */
    private float heightPrint = 0;

    // 选择切割材料面板
    @BindView(R.id.ll_material)
    LinearLayout ll_material;

    @BindView(R.id.tv_size)
    TextView tv_size;
    @BindView(R.id.ib_right)
    ImageButton ib_right;
    @BindView(R.id.ib_left)
    ImageButton ib_left;

    /**
     * Holds the material check boxes in the same order as MApp.mPrintListType, so index i of one
     * matches entry i of the other. selectCheckbox keeps at most one of them checked.
     */
    ArrayList<CheckBox> checkArray = new ArrayList<>();

    // 文件打印内容
    private String printText = "";

    // 打印尺寸
    private String printSize = "";

    // 导出类型 尺寸
    private int sizeType = -1;

    //获取切割最小尺寸的命令
    private String textSizeCmd = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen so the back-home actions can finish it; onDestroy removes it
        // again.
        HomeActivity.activities.add(PrintActivity.this);

        partlistBean = getIntent().getParcelableExtra("data");
        if (null == partlistBean) {
            finish();
            return;
        }

        // Without a live connection the screen closes before any query, download or view setup.
        if (!MApp.mBluetoothChatService.isConnected) {
            ToastUtils.showLong(getString(R.string.device_not_connection));
            finish();
            return;
        }

        //获取最大打印宽度
        AsyncTask.execute(() -> {
            // Asks the device for its maximum print width. A reply of "RCMD=100,20,300;" is
            // reduced to 300 and stored as MaxWidth for startPrint; one that leaves no number is
            // not stored.
            BluetoothMessage bluetoothMessage = MApp.mBluetoothChatService.callback("BD:100,20,0;");
            String content = bluetoothMessage.getContent();
            if (!TextUtils.isEmpty(content)) {
                if (content.contains("RCMD=100,20")) {
                    content = content.replaceAll("RCMD=100,20,", "");
                    content = content.replaceAll(",", "");
                    content = content.replaceAll(";", "");
                    try {
                        int maxWidth = Integer.parseInt(content);
                        MApp.mSp.put("MaxWidth", maxWidth);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Chinese locales show the part's partna as the title; every other value of LANGUAGE2
        // shows engna.
        String lang = MApp.mSp.getString("LANGUAGE2");
        if (lang.equals("zh_CN") || lang.equals("zh_TW")) {
            initActionBar(partlistBean.getPartna());
        } else {
            initActionBar(partlistBean.getEngna());
        }


        // The mirroring box appears only when the IS_Mirroring preference is on; otherwise
        // isMirroring stays false and no mirror command is sent.
        if (MApp.mSp.getBoolean("IS_Mirroring")) {
            cb_mirroring.setVisibility(View.VISIBLE);
        } else {
            cb_mirroring.setVisibility(View.GONE);
        }

        cb_mirroring.setOnCheckedChangeListener((buttonView, isChecked) -> isMirroring = isChecked);

        // Wires the start buttons now. Until the file has been read, their own checks stop a
        // press.
        initChildLock();

        // Offline, nothing is queried or read: mBalaqty stays 0 and picFilePath stays unset, so
        // any start press stops at a tip.
        if (NetworkUtils.isConnected()) {
            fixbalaQuery();
            String picfile = partlistBean.getPicfile();
            // Picks the SVG loader when the picture URL contains ".svg"; every other URL goes
            // through Glide.
            if (partlistBean.getPicfile().contains(".svg")) {
                GlideToSVG.load(context, iv_picfile, picfile);
            } else {
                Glide.with(this).load(picfile).into(iv_picfile);
            }
            // Resolves the local file and either downloads it or reads it, which in turn sends the
            // size query.
            initPicFile();
        }

        // Replaces the service's raw callbacks with ones that only log, so replies for this screen
        // come in through the tagged events.
        initCallback();

        isShowMaterial = MApp.mSp.getBoolean("IS_material");
        if (isShowMaterial) {
            ll_material.setVisibility(View.VISIBLE);
        } else {
            ll_material.setVisibility(View.GONE);
        }
        // Builds or fetches the material size list only when the panel is shown.
        if (isShowMaterial) {
            // 获取尺寸尺寸
            getPrintTypeSize();
        }
    }

    /**
     * 设置标题
     */
    private void initViewData() {
        if (MApp.mSp.getString("LANGUAGE2", "0").equals("1")) {
            tv_title.setText(partlistBean.getPartna());
        } else {
            tv_title.setText(partlistBean.getEngna());
        }
        tv_devno.setText(MApp.mSp.getString("DEVNO"));
        tv_balaqty.setText(MApp.mSp.getString("balaqty", "0"));
        tv_useqty.setText(MApp.mSp.getString("useqty", "0"));
        ib_left.setOnClickListener(view -> finish());
        ib_right.setOnClickListener(view -> {
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
        });
    }

    /**
     * Both the classic and the BLE callbacks just write the received text to the log.
     */
    private void initCallback() {
        MApp.mBluetoothChatService.setCBI(s -> LogUtils.e(s));
        MApp.mBluetoothChatService.setCBIBle(s -> LogUtils.e(s));
    }

    @Override
    protected int initLayoutView() {
        return R.layout.activity_print;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes only this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        // Finishes every screen registered in HomeActivity.activities, this one included, and so
        // returns to home.
        if (item.getItemId() == R.id.action_back_home) {
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //监听打印事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPrintOver(PrintOver messageEvent) {
        // When the print is reported finished, the service's print flag is cleared and the screen
        // closes.
        if (messageEvent.isOver()) {
            showTip(getString(R.string.init_text_18));
            // Cleared before closing so that later replies are not handled as print traffic.
            MApp.mBluetoothChatService.setPrint(false);
            finish();
        }
    }

    // The size list asked for in getPrintTypeSize has arrived: its options are built now.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrintSizeType(PrintSizeTypeEvent event) {
        if (isShowMaterial) {
            createPrintSizeType();
        }
    }

    //监听蓝牙返回事件
    // Runs off the main thread: the handshake below waits for the device's reply.
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(BluetoothRMessageEvent messageEvent) {
        // Only replies to commands this screen sent are handled. The command they answer tells a
        // size reply apart from a state reply.
        if (messageEvent.getPageTag().equals(TAG)) {
            if (messageEvent.getSendCmd().equals(textSizeCmd)) {
                //设置切割最小尺寸
                printSize = messageEvent.getContent();
                // With no size reply the buttons are enabled anyway, so printing can go ahead
                // without a size filter.
                if (TextUtils.isEmpty(printSize)) {
                    LogUtils.v("得到切割最小尺寸 = null");
                    runOnUiThread(() -> {
                        bt_lock.setEnabled(true);
                        bt_start.setEnabled(true);
                    });
                    return;
                }
                LogUtils.v("得到切割最小尺寸 " + printSize);
                //获取打印尺寸、判断是否能打印
                if (printSize.contains("FSIZE=")) {
                    // "FSIZE=8000,4000;PAGE=300,200;" splits into "FSIZE=8000,4000" and
                    // "PAGE=300,200". A reply with fewer than two parts returns and leaves the
                    // buttons disabled.
                    String[] splitString = printSize.split(";");
                    if (splitString.length < 2) {
                        return;
                    }
                    String[] split_SIZE = splitString[0].replace("FSIZE=", "").split(",");
                    if (split_SIZE.length == 2) {
                        widthPrint = Integer.parseInt(split_SIZE[0]) / 40.0f;
                        heightPrint = Integer.parseInt(split_SIZE[1]) / 40.0f;
                        runOnUiThread(() -> {
                            // The label rounds up any fraction: 200.5 becomes W:201, and an even
                            // 100.0 stays L:100.
                            int width = (int) widthPrint;
                            int height = (int) heightPrint;
                            if (width < widthPrint) {
                                width = width + 1;
                            }
                            if (height < heightPrint) {
                                height = height + 1;
                            }
                            tv_size.setText("W:" + width + " L:" + height + " mm");
                        });

                    }
                }
                //获取默认尺寸、判断是否能打印
                if (printSize.contains("PAGE=")) {
                    // From "...;PAGE=300,200;" the part after PAGE= is "300,200;", which becomes
                    // defaultSize "300,200" once the semicolons are removed.
                    String[] splitString = printSize.split("PAGE=");
                    if (splitString.length < 2) {
                        return;
                    }

                    // 默认尺寸
                    String size = splitString[1];
                    if (size.contains(";")) {
                        defaultSize = size.replace(";", "");
                    } else {
                        defaultSize = size;
                    }
                    // With the panel shown, the options are filtered and the default checked now;
                    // initSizeChecked also enables the buttons.
                    if (isShowMaterial) {
                        initSizeChecked();
                    }
                }
            } else if (messageEvent.getSendCmd().equals(Instructions.getState())) {
                //获取机器状态
                String stateReply = messageEvent.getContent();
                LogUtils.e("获取机器状态 " + stateReply);

                // No state reply means the device did not answer, so the print stops at a tip.
                if (TextUtils.isEmpty(stateReply)) {
                    showTip(getString(R.string.init_text_8));
                    return;
                }
                // A state reply containing RCMD=10,1 stops the print with the same tip as a
                // malformed reply.
                if (stateReply.contains("RCMD=10,1")) {
                    showTip(getString(R.string.init_text_9));
                    return;
                }
                // The reply must split into exactly two parts on ";", with the second holding
                // exactly one comma. For "X;A,12345", 12345 is parsed as a long and passed to the
                // handshake.
                String[] arr = stateReply.split(";");
                if (arr.length == 2 && arr[1].contains(",")) {
                    String[] paramArr = arr[1].split(",");
                    if (paramArr.length != 2) {
                        showTip(getString(R.string.init_text_9));
                        return;
                    }

                    // 握手
                    MApp.mBluetoothChatService.setPrint(false);
                    // This waits for the device's answer, which is why the handler runs on a
                    // background thread.
                    BluetoothMessage handshakeMessage = MApp.mBluetoothChatService.callback(Instructions.getHandshake(Long.parseLong(paramArr[1])));
                    LogUtils.e("APP 握手 " + handshakeMessage.getContent());
                    if (!handshakeMessage.isSuccess() || TextUtils.isEmpty(handshakeMessage.getContent())) {
                        showTip(getString(R.string.init_text_10));
                        return;
                    }
                    // Only a handshake answer containing RCMD=12,0 lets the print go on; anything
                    // else shows the handshake tip.
                    if (!handshakeMessage.getContent().contains("RCMD=12,0")) {
                        showTip(getString(R.string.init_text_10));
                        return;
                    }

                    // 扣消耗
                    try {

                        // 选择位序
                        int selectSizePos = getCurrentSelSize();
                        String sizeText = "";

                        // A size command is added only when the material panel is on, an option is
                        // checked and the size reply held PAGE=. Without the panel, or without
                        // PAGE=, the file content is sent without a size prefix.
                        if (isShowMaterial && selectSizePos > -1 && !TextUtils.isEmpty(printSize) && printSize.contains("PAGE=")) {
                            String[] splitString = printSize.split("PAGE=");
                            if (isShowMaterial && selectSizePos >= 0) {
                                // 重新设置 一次切割
                                String tempPrintSize = MApp.mPrintListType.get(selectSizePos);
                                // Entries read "length*width": "400*300" gives the command
                                // "BD:33,300,400;". An entry that does not split into two parts
                                // ends the handling with nothing sent.
                                String[] sizeSplit = tempPrintSize.split("\\*");
                                if (2 != sizeSplit.length) {
                                    return;
                                }
                                sizeText = "BD:33," + Integer.parseInt(sizeSplit[1]) + "," + Integer.parseInt(sizeSplit[0]) + ";";
                            }
                        }
                        // The size command goes before the file content, and the mirror command
                        // goes before both. The device therefore receives mirror, then size, then
                        // file. printText and printSize stay as read, so a retry sends the same.
                        final String sendText = (isMirroring ? "BD:8;" : "") + sizeText + printText;

                        try {
                            JSONObject params = new JSONObject();
                            params.put("compno", MApp.mSp.getString("COMPNO"));
                            params.put("fixno", MApp.mSp.getString("DEVNO"));
                            params.put("partno", partlistBean.getPartno());
                            params.put("useqty", "1");
                            // A new random id, with its dashes removed, is sent with each usage
                            // post.
                            params.put("appUuid", UUID.randomUUID().toString().replaceAll("-", ""));
                            params.put("remark", DateTimeUtil.getCurDateStr("yyyyMMddHHmmss") + "AndroidBluetoothVersion:" + AppUtils.getAppVersionCode());

                            JSONObject http_params = HttpUtil.commonJsonParameters(params);
                            // One use is charged first, and the file is sent only when the server
                            // answers with success "1".
                            mHttpUtil.postJson(MApp.mSp.getString("URL") + "cut_app/app/pdaopt/fixqty/append", http_params.toString(), new HttpCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        if (TextUtils.isEmpty(jsonObject.toString())) {
                                            return;
                                        }
                                        if (TextUtils.isEmpty(jsonObject.optString("success"))) {
                                            return;
                                        }
                                        // Any other success value, a missing one or unparsable
                                        // JSON ends the handling with nothing sent to the device.
                                        if (!jsonObject.optString("success").equals("1")) {
                                            return;
                                        }
                                        showTip(getString(R.string.init_text_11));
                                        // 开始打印
                                        MApp.mBluetoothChatService.setPrint(true);
                                        // Sends the whole file without waiting for an answer; the
                                        // end of the job arrives later as a PrintOver event.
                                        MApp.mBluetoothChatService.callbackNotReturn(Instructions.printFile(sendText));
                                        // Start stays disabled after sending, so a second press
                                        // cannot send the file again while this screen is open.
                                        bt_start.setEnabled(false);
                                        bt_start.setText(getString(R.string.init_text_9));
                                        // Refreshes the balance shown after the use has been
                                        // charged.
                                        fixbalaQuery();//API 剩余余量查询
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The callbacks from here on do nothing, so a failed post shows no
                                // tip and sends nothing to the device.
                                @Override
                                public void addDisposable(Disposable d) {

                                }

                                @Override
                                public void hideDialog() {

                                }

                                @Override
                                public void onError(String errorMsg) {

                                }

                                @Override
                                public void showDialog() {

                                }

                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        showTip(getString(R.string.init_text_12));
                        e.printStackTrace();
                    }
                } else {
                    showTip(getString(R.string.init_text_9));
                    return;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        HomeActivity.activities.remove(PrintActivity.this);
        // The print flag is cleared on exit, so the shared service never keeps print mode after
        // this screen is gone.
        MApp.mBluetoothChatService.setPrint(false);
        super.onDestroy();
    }

    // 获取默认尺寸
    private void getPrintTypeSize() {
        // A null list is replaced by an empty one before the background fetch. A later call while
        // the list is still empty fetches again. The panel is built here when entries already
        // exist, else once the fetched list arrives (onPrintSizeType).
        if (MApp.mPrintListType == null) {
            MApp.mPrintListType = new ArrayList<>();
            // The fetch fills the app-wide list in the background; onPrintSizeType then builds the
            // panel.
            AsyncTask.execute(() -> BluetoothUtils.getPrintTypeSize());
        } else {
            if (MApp.mPrintListType.size() <= 0) {
                AsyncTask.execute(() -> BluetoothUtils.getPrintTypeSize());
            } else {
                createPrintSizeType();
            }
        }
    }

    // 创建导出尺寸面板
    private void createPrintSizeType() {
        // The boxes are built once only; a later call just re-syncs what can be chosen and which
        // box is checked.
        if (checkArray.size() == 0) {
            int i = 0;
            // Places two boxes per row and fills an odd last slot with a Space: three sizes give
            // rows [0,1] and [2,space].
            while (i < MApp.mPrintListType.size()) {
                LinearLayout linearLayout = createLinearLayout();
                CheckBox checkBoxFirst = createTypeCheckBox(formatSize(MApp.mPrintListType.get(i)));
                linearLayout.addView(checkBoxFirst);
                // Every box uses the same listener, which keeps the choice to one box.
                checkBoxFirst.setOnCheckedChangeListener((buttonView, isChecked) -> selectCheckbox((CheckBox) buttonView, isChecked));
                checkArray.add(checkBoxFirst);

                i = i + 1;
                if (i < MApp.mPrintListType.size()) {
                    CheckBox checkBoxLast = createTypeCheckBox(formatSize(MApp.mPrintListType.get(i)));
                    linearLayout.addView(checkBoxLast);
                    checkArray.add(checkBoxLast);
                    checkBoxLast.setOnCheckedChangeListener((buttonView, isChecked) -> selectCheckbox((CheckBox) buttonView, isChecked));
                } else {
                    Space space = createTypeSpace();
                    linearLayout.addView(space);
                }
                ll_material.addView(linearLayout);
                i = i + 1;
            }
        }

        // Applies the default size and the filter once the boxes exist, if a size reply is already
        // in.
        initSizeChecked();
    }

    // 重新选择一个值
    private void selectCheckbox(CheckBox checkBox, boolean isChecked) {
        // Works like a radio group: checking one box unchecks the others. Unchecking does nothing,
        // so having no box checked is allowed.
        if (checkBox == null) {
            return;
        }
        if (!(checkBox instanceof CheckBox)) {
            return;
        }
        if (isChecked) {
            for (int i = 0; i < checkArray.size(); i++) {
                CheckBox child = checkArray.get(i);
                if (child == null) {
                    continue;
                }
                if (!(child instanceof CheckBox)) {
                    continue;
                }
                if (child == checkBox) {
                    continue;
                }
                // An unchecked box calls back with false, which changes nothing, so the loop does
                // not recurse.
                child.setChecked(false);
            }
        }
    }

    /**
     * 创建线性布局
     *
     * @return LinearLayout
     */
    private LinearLayout createLinearLayout() {
        // A full-width horizontal row with a 12 px top margin that holds up to two size boxes.
        LinearLayout linearLayout = new LinearLayout(PrintActivity.this);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 12, 0, 0);
        linearLayout.setLayoutParams(layoutParams);

        return linearLayout;
    }

    // 格式化尺寸
    private String formatSize(String tempPrintSize) {
        // "400*300" becomes " W:300 L:400 mm". An entry that does not split into two parts gets an
        // empty label, and a non-numeric part throws NumberFormatException.
        String resultSize = "";
        String[] sizeSplit = tempPrintSize.split("\\*");
        if (2 == sizeSplit.length) {
            resultSize = " W:" + Integer.parseInt(sizeSplit[1]) + " L:" + Integer.parseInt(sizeSplit[0]) + " mm";
        }
        return resultSize;
    }

    /**
     * 创建CheckBox 控件
     *
     * @return CheckBox
     */
    private CheckBox createTypeCheckBox(String s) {
        // A width of 0 with weight 1 makes the boxes in a row share its width equally.
        @SuppressLint("ResourceType") LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 5, 5, 5);
        layoutParams.weight = 1.0f;

        CheckBox checkBox = new CheckBox(PrintActivity.this);
        checkBox.setLayoutParams(layoutParams);
        checkBox.setTextColor(getResources().getColor(R.color.colorAccent));
        UiUtils.checkBoxButtonDrawable(this, checkBox);
        checkBox.setText(s);
        checkBox.setTextSize(18);

        return checkBox;
    }

    /**
     * 创建占位控件
     *
     * @return Space
     */
    private Space createTypeSpace() {
        // Takes the same weight as a box, so a lone box in the last row fills only half the row.
        @SuppressLint("ResourceType") LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 5, 5, 5);
        layoutParams.weight = 1.0f;

        Space space = new Space(PrintActivity.this);
        space.setLayoutParams(layoutParams);

        return space;
    }

    /**
     * Returns the index of the first checked box, or -1. That index selects the size entry used in
     * the state handling.
     */
    private int getCurrentSelSize() {
        int selectCheckPos = -1;//-1 代表未选中
        for (int i = 0; i < checkArray.size(); i++) {
            CheckBox child = checkArray.get(i);
            if (child == null) {
                continue;
            }
            if (!(child instanceof CheckBox)) {
                continue;
            }
            if (child.isChecked()) {
                selectCheckPos = i;
                break;
            }
        }
        return selectCheckPos;
    }

    private void initPicFile() {
        // An empty attfile leaves picFilePath unset, so the start paths later stop at the
        // file-missing tip.
        if (!TextUtils.isEmpty(partlistBean.getAttfile())) {
            if (partlistBean.getAttfile().contains("/")) {
                // For "a/b/c.txt" the name becomes "c.txt".
                String[] split = partlistBean.getAttfile().split("/");
                if (split.length > 0) {
                    picFileName = split[split.length - 1];
                }
            } else {
                picFileName = partlistBean.getAttfile();
            }
            LogUtils.e(partlistBean.getAttfile() + " attfileName " + picFileName);
            picFilePath = MApp.saveFileDir + picFileName;
            // An existing local copy is reused and never downloaded again. Offline with no copy,
            // the read still runs, fails inside its catch and leaves the buttons disabled.
            if (!FileUtils.isFileExists(picFilePath)) {
                if (NetworkUtils.isConnected()) {
                    downloadFile(partlistBean.getAttfile());
                } else {
                    getPrintSize(picFilePath);
                }
            } else {
                //获取打印尺寸、判断是否能打印
                getPrintSize(picFilePath);
            }
        }
    }

    public void initChildLock() {
        // Without the lock preference a plain tap starts printing. With it, a one-second long
        // press does.
        if (!MApp.mSp.getBoolean("START_ET_LOCK")) {
            bt_lock.setVisibility(View.GONE);
            bt_start.setVisibility(View.VISIBLE);
            // The same checks run again inside startPrint, so each start attempt is checked at the
            // moment it happens.
            bt_start.setOnClickListener(v ->
            {
                if (!FileUtils.isFileExists(picFilePath)) {
                    showTip(getString(R.string.init_text_16));
                    return;
                }

                if (MApp.mBluetoothChatService.mDevice == null) {
                    showTip(getString(R.string.init_text_17));
                    return;
                }

                if (MApp.mBluetoothChatService.mDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    showTip(getString(R.string.init_text_17));
                    return;
                }

                if (!MApp.mBluetoothChatService.isConnected) {
                    showTip(getString(R.string.init_text_17));
                    return;
                }
                if (mBalaqty < 1) {
                    showTip(getString(R.string.init_text_19));
                    return;
                }
                startPrint();
            });
        } else {
            bt_lock.setVisibility(View.VISIBLE);
            bt_start.setVisibility(View.GONE);
            bt_lock.setLongClickTime(1000);
            bt_lock.setOnLongClickListener(v -> {
                if (!FileUtils.isFileExists(picFilePath)) {
                    showTip(getString(R.string.init_text_16));
                    return false;
                }

                if (MApp.mBluetoothChatService.mDevice == null) {
                    showTip(getString(R.string.init_text_17));
                    return false;
                }

                if (MApp.mBluetoothChatService.mDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    showTip(getString(R.string.init_text_17));
                    return false;
                }

                if (!MApp.mBluetoothChatService.isConnected) {
                    showTip(getString(R.string.init_text_17));
                    return false;
                }
                if (mBalaqty < 1) {
                    showTip(getString(R.string.init_text_19));
                    return false;
                }
                // After a long press the locked button is swapped for a disabled start button that
                // shows the progress text while the print runs.
                bt_lock.setVisibility(View.GONE);
                bt_start.setVisibility(View.VISIBLE);
                bt_start.setEnabled(false);
                bt_start.setText(getString(R.string.init_text_9));

                startPrint();
                // Returns false in every case, as the long-click result.
                return false;
            });
        }
        tvPrint.setOnClickListener(v -> {
            onPrintImage();
        });
        String isBack = partlistBean.getIsBack();
        // The image edit button appears only for parts whose isBack is "1" when the IS_Print
        // preference is also on.
        if (isBack != null && isBack.equals("1")) {
            boolean isPrint = MApp.mSp.getBoolean("IS_Print");
            if (isPrint) {
                tvPrint.setVisibility(View.VISIBLE);
            }
        }
    }


    private void onPrintImage() {
        String mtypeno = partlistBean.getMtypeno();
        String compno = MApp.mSp.getString("COMPNO");
        // The edited image goes to editImage/ under imageFileDir, named by the current time, e.g.
        // 20240101120000.jpeg. The folder is created first if it is missing.
        String outPath = MApp.imageFileDir + "editImage/";
        String imageFilePath = outPath + TimeUtils.millis2String(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".jpeg";

        String lang = MApp.mSp.getString("LANGUAGE2");
        String mtypeName;
        if (lang.equals("zh_CN") || lang.equals("zh_TW")) {
            mtypeName = partlistBean.getPartna();
        } else {
            mtypeName = partlistBean.getEngna();
        }
        if (!FileUtil.fileExists(outPath)) {
            FileUtil.makeDir(outPath, true);
        }
        // Hands over the downloaded file, the output path, the part's type number, the company and
        // the localized part name.
        EditImageActivity.start(this, picFilePath, imageFilePath, mtypeno, compno, mtypeName);
    }


    // 显示同步信息
    private void showTip(String msg) {
        // Posts to the UI thread, so background handlers can call it. An empty message shows
        // nothing, and a message is shown both in tv_message and as a toast.
        runOnUiThread(() -> {
            if (!TextUtils.isEmpty(msg)) {
                if (null != tv_message) {
                    tv_message.setText(msg);
                    showToast(msg);
                }
            }
        });
    }

    /**
     * 获取打印尺寸
     *
     * @param filePath
     */
    private void getPrintSize(String filePath) {
        // The buttons stay disabled until the size reply or the panel sync enables them. When the
        // material panel is off, they are enabled as soon as the file has been read.
        bt_lock.setEnabled(false);
        bt_start.setEnabled(false);

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    File urlfile = new File(filePath);
                    FileInputStream inputStream = new FileInputStream(urlfile);
                    // Uses available() as the file length and reads it in a single call; an empty
                    // file sends no size query and leaves the buttons disabled.
                    int length = inputStream.available();
                    if (length > 0) {
                        byte[] bytes = new byte[length];
                        inputStream.read(bytes);
                        inputStream.close();
                        // 文件打印内容
                        printText = new String(bytes);
                        if (TextUtils.isEmpty(printText)) {
                            return;
                        }

                        if (!isShowMaterial) {
                            runOnUiThread(() -> {
                                bt_lock.setEnabled(true);
                                bt_start.setEnabled(true);
                            });
                        }

                        // Derives the size query from the first ";" part of the file. With
                        // "SJM12,34;..." the part after SJM is "12,34", and the query becomes
                        // ";SJM12,34;".
                        String[] splitString = printText.split(";");
                        if (splitString.length == 0) {
                            return;
                        }
                        textSizeCmd = splitString[0];
                        if (TextUtils.isEmpty(textSizeCmd)) {
                            return;
                        }
                        if (textSizeCmd.contains("SJM")) {
                            String[] spl = textSizeCmd.split("SJM");
                            if (spl.length == 0) {
                                return;
                            }
                            textSizeCmd = spl[1];
                        }
                        textSizeCmd = ";SJM" + textSizeCmd + ";";
                        LogUtils.e("获取切割最小尺寸 " + textSizeCmd);
                        // Print mode is cleared so that the size query is handled as an ordinary
                        // tagged command.
                        MApp.mBluetoothChatService.setPrint(false);

                        // 发送失败时重试一次
                        boolean isSent = MApp.mBluetoothChatService.callback(TAG, textSizeCmd);
                        if (!isSent) {
                            isSent = MApp.mBluetoothChatService.callback(TAG, textSizeCmd);
                        }
                        if (!isSent) {
                            LogUtils.e("发送指令失败：" + textSizeCmd);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 同步尺寸选择
    private void initSizeChecked() {
        // Runs from both the size reply and the panel build, so whichever comes last applies the
        // filter. It needs defaultSize and a non-empty size list.
        if (TextUtils.isEmpty(defaultSize)) {
            return;
        }
        if (MApp.mPrintListType == null) {
            return;
        }
        if (MApp.mPrintListType.size() <= 0) {
            return;
        }

        runOnUiThread(() -> {
            // The buttons are enabled before the default is parsed, so a malformed default still
            // leaves printing possible.
            bt_lock.setEnabled(true);
            bt_start.setEnabled(true);

            String[] defaultString = defaultSize.split(",");
            if (2 != defaultString.length) {
                return;
            }
            // 默认尺寸
            String defaultPrintSize = defaultString[1] + "*" + defaultString[0];
            int mWidth = Integer.parseInt(defaultString[1]);
            int mHeight = Integer.parseInt(defaultString[0]);
            // A default of 0,0 disables and unchecks every option, so nothing can be chosen.
            if (mWidth == 0 && mHeight == 0) {

                // 0*0 上面所有的选项全部不勾选，并且不可用
                for (int i = 0; i < checkArray.size(); i++) {
                    CheckBox child = checkArray.get(i);
                    if (child == null) {
                        continue;
                    }
                    if (!(child instanceof CheckBox)) {
                        continue;
                    }
                    child.setTextColor(getResources().getColor(R.color.gray));
                    child.setEnabled(false);
                    child.setChecked(false);
                }
            } else {
                // 重新绘制一次
                for (int i = 0; i < MApp.mPrintListType.size(); i++) {
                    String tempPrintSize = MApp.mPrintListType.get(i);
                    // Assumes checkArray was built from this same list, so that index i matches on
                    // both sides.
                    CheckBox child = checkArray.get(i);
                    String[] sizeSplit = tempPrintSize.split("\\*");
                    if (2 != sizeSplit.length) {
                        continue;
                    }
                    int paperLength = Integer.parseInt(sizeSplit[0]);
                    int paperWidth = Integer.parseInt(sizeSplit[1]);
                    if (child == null) {
                        continue;
                    }
                    if (!(child instanceof CheckBox)) {
                        continue;
                    }
                    // An option is enabled only if its width is at least widthPrint + 2 and its
                    // length at least heightPrint + 21. With a print of 200 by 100, "400*300"
                    // passes, since 300 ≥ 202 and 400 ≥ 121.
                    if (paperWidth >= widthPrint + 2.0f && paperLength >= heightPrint + 21.0f) {
                        child.setEnabled(true);
                        child.setTextColor(getResources().getColor(R.color.colorAccent));
                        // Among the enabled options, only the one equal to the device default is
                        // checked.
                        if (tempPrintSize != null && tempPrintSize.equals(defaultPrintSize)) {
                            child.setChecked(true);
                        } else {
                            child.setChecked(false);
                        }
                    } else {
                        child.setTextColor(getResources().getColor(R.color.gray));
                        child.setEnabled(false);
                        child.setChecked(false);
                    }
                }
            }
        });
    }

    /**
     * 开始打印
     */
    private void startPrint() {
        if (!FileUtils.isFileExists(picFilePath)) {
            showTip(getString(R.string.init_text_16));
            return;
        }

        if (MApp.mBluetoothChatService.mDevice == null) {
            showTip(getString(R.string.init_text_17));
            return;
        }

        if (MApp.mBluetoothChatService.mDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
            showTip(getString(R.string.init_text_17));
            return;
        }

        if (!MApp.mBluetoothChatService.isConnected) {
            showTip(getString(R.string.init_text_17));
            return;
        }
        if (mBalaqty < 1) {
            showTip(getString(R.string.init_text_19));
            return;
        }
        // MaxWidth comes from the device query in onCreate. The check runs only when both that
        // value and widthPrint are above 0: a print of 320.5 against 300 is refused.
        int maxWidth = MApp.mSp.getInt("MaxWidth");

        if (widthPrint > 0 && maxWidth > 0 && widthPrint > maxWidth) {
            ToastUtils.showLong(getString(R.string.u_custom_msg_maxwidth));
            return;
        }

        if (isShowMaterial) {
            // 未选择切割材料时提示
            int selectSizePos = getCurrentSelSize();
            // If the cutter offered sizes and none is checked, a toast asks for one and nothing is
            // sent. Without any size read, the file goes out without a size command.
            if (selectSizePos < 0 && !checkArray.isEmpty()) {
                ToastUtils.showLong(getString(R.string.u_print_msg_size));
                return;
            }
        }
        // Sends only the state query; the reply continues the print in onEvent with the handshake,
        // the usage post and the send.
        MApp.mBluetoothChatService.callback(TAG, Instructions.getState());
    }

    // 保存到本地
    private void downloadFile(String fileUrl) {
        String mCurSaveFileDir = MApp.saveFileDir;
        File mDirFile = new File(mCurSaveFileDir);
        // The save folder is created first if it does not exist.
        if (!mDirFile.exists()) {
            mDirFile.mkdirs();
        }
        mHttpUtil.download(fileUrl, mCurSaveFileDir, picFileName, new HttpDownloadCallBack() {
            @Override
            public void addDisposable(Disposable d) {
                // Shows the download-in-progress tip when the request starts.
                showTip(getString(R.string.init_text_14));
            }

            @Override
            public void onNext(Progress progress) {

            }

            @Override
            public void onError(String errorMsg) {
                // A failed download shows a tip and leaves the buttons as they are, so the start
                // checks stop at the missing file.
                showTip(getString(R.string.init_text_13));
            }

            @Override
            public void onComplete() {
                // Reads the new file right after saving, which sends the size query.
                showTip(getString(R.string.init_text_15));
                //获取打印尺寸、判断是否能打印
                getPrintSize(picFilePath);
            }

            @Override
            public void showDialog() {

            }

            @Override
            public void hideDialog() {

            }
        });
    }

    /**
     * API 保存消耗量信息
     */
    private void append() {
        try {
            JSONObject params = new JSONObject();
            params.put("compno", MApp.mSp.getString("COMPNO"));
            params.put("fixno", MApp.mSp.getString("DEVNO"));
            params.put("partno", partlistBean.getPartno());
            params.put("useqty", "1");
            params.put("remark", DateTimeUtil.getCurDateStr("yyyy-MM-dd HH:mm:ss") + " Android Bluetooth Version: " + AppUtils.getAppVersionCode());

            WEB_TYPT = 0;
            mHttpUtil.postJson(MApp.mSp.getString("URL") + "cut_app/app/pdaopt/fixqty/append", params.toString(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查詢目前余量
     */
    private void fixbalaQuery() {
        try {
            JSONObject params = new JSONObject();
            params.put("compno", MApp.mSp.getString("COMPNO"));
            params.put("fixno", MApp.mSp.getString("DEVNO"));
            params.put("appinfo", HttpUtil.commonParameters());

            JSONObject http_params = HttpUtil.commonJsonParameters(params);
            // WEB_TYPT tells the shared onSuccess that this answer is a balance reply, case 1.
            WEB_TYPT = 1;
            mHttpUtil.postJson(MApp.mSp.getString("URL") + "cut_app/app/pdaopt/fixbala/query", http_params.toString(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String resultJson) {
        super.onSuccess(resultJson);
        try {
            JSONObject jsonObject = new JSONObject(resultJson);
            if (TextUtils.isEmpty(jsonObject.toString())) {
                return;
            }

            switch (WEB_TYPT) {
                case 0:
                    if (TextUtils.isEmpty(jsonObject.toString())) {
                        return;
                    }
                    if (TextUtils.isEmpty(jsonObject.optString("success"))) {
                        return;
                    }
                    if (!jsonObject.optString("success").equals("1")) {
                        return;
                    }
                    fixbalaQuery();
                    break;
                // A missing success value, or one other than 1 or 2, resets both counts to 0 with
                // ID_abnormal false. "2" does the same but sets ID_abnormal true. Only "1" with a
                // data object shows the server's counts.
                case 1: {
                    if (TextUtils.isEmpty(jsonObject.optString("success"))) {
                        tv_balaqty.setText("0");
                        tv_useqty.setText("0");
                        mUseqty = 0;
                        mBalaqty = 0;
                        MApp.mSp.put("ID_abnormal", false);
                        return;
                    }
                    if (!jsonObject.optString("success").equals("1") && !jsonObject.optString("success").equals("2")) {
                        tv_balaqty.setText("0");
                        tv_useqty.setText("0");
                        mUseqty = 0;
                        mBalaqty = 0;
                        MApp.mSp.put("ID_abnormal", false);
                        return;
                    }

                    if (jsonObject.optString("success").equals("2")) {
                        tv_balaqty.setText("0");
                        tv_useqty.setText("0");
                        mUseqty = 0;
                        mBalaqty = 0;
                        MApp.mSp.put("ID_abnormal", true);
                        return;
                    }

                    JSONObject data = jsonObject.optJSONObject("data");
                    if (null == data || TextUtils.isEmpty(data.toString())) {
                        MApp.mSp.put("ID_abnormal", false);
                        return;
                    }
                    MApp.mSp.put("ID_abnormal", false);

                    try {
                        String tempBalaqty = data.optString("balaqty");
                        String tempUseqty = data.optString("useqty");
                        tv_balaqty.setText(tempBalaqty);
                        tv_useqty.setText(tempUseqty);
                        // Counts that do not parse reset both values and labels to 0, which blocks
                        // printing until a valid balance arrives.
                        mUseqty = Integer.parseInt(tempUseqty);
                        mBalaqty = Integer.parseInt(tempBalaqty);
                    } catch (Exception e) {
                        e.printStackTrace();
                        tv_balaqty.setText("0");
                        tv_useqty.setText("0");
                        mUseqty = 0;
                        mBalaqty = 0;
                    }
                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMsg) {
        super.onError(errorMsg);
    }
}
