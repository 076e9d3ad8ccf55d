/*
 * A settings screen that shows device, counter and app details read from stored values and MApp
 * fields, and runs a firmware update over Bluetooth. The firmware button opens a password dialog,
 * then a progress dialog whose start button calls downloadInfo. That method posts the device
 * details to the server, and StaticStringCallback parses the reply into the static URL fields and
 * posts a String event. onEventBus receives that event on the main thread and starts the file
 * download. For firmware, the finished file goes to writeFirmwareUpdate, whose worker thread waits
 * for a FirmwareUpdate event before sending the file body. The dialog views and
 * versionUpdateDialog are fields shared across these steps, so a dialog must be built before its
 * download starts.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.bean.event.FirmwareUpdate;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.HomeActivity;
import cn.dorritra.app.bluetoothprint.ui.view.MAlertDialog;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothMessage;
import cn.dorritra.app.bluetoothprint.util.http.HttpDownloadCallBack;
import cn.dorritra.app.bluetoothprint.util.http.HttpUtil;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose dialogs, download callbacks and EventBus subscribers share the view and path
 * fields below.
 */
public class SystemActivity extends BaseActivity {

    @BindView(R.id.ib_left)
    ImageButton ib_left;
    @BindView(R.id.ib_right)
    ImageButton ib_right;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_devno)
    TextView tv_devno;
    @BindView(R.id.tv_balaqty)
    TextView tv_balaqty;
    @BindView(R.id.tv_useqty)
    TextView tv_useqty;
    @BindView(R.id.bt_updata)
    Button bt_updata;
    @BindView(R.id.bt_f_updata)
    Button bt_f_updata;


    @BindView(R.id.tv_system_text_0)
    TextView tv_system_text_0;
    @BindView(R.id.tv_system_text_1)
    TextView tv_system_text_1;
    @BindView(R.id.tv_system_text_2)
    TextView tv_system_text_2;
    @BindView(R.id.tv_system_text_3)
    TextView tv_system_text_3;
    @BindView(R.id.tv_system_text_4)
    TextView tv_system_text_4;
    @BindView(R.id.tv_system_text_5)
    TextView tv_system_text_5;
    @BindView(R.id.tv_system_text_6)
    TextView tv_system_text_6;
    @BindView(R.id.tv_system_text_7)
    TextView tv_system_text_7;

    /**
     * Holds the progress dialog built by firmwareVersionUpdate or showUpdateDialogApp; error,
     * no-update and finish paths dismiss it, and some also set it to null.
     */
    private MAlertDialog versionUpdateDialog; // 是否新版本APP提示对话框

    /**
     * These views are rebound each time a progress dialog is built, and the download callbacks
     * write progress into whichever dialog was built last.
     */
    private TextView tv_message;
    private ProgressBar pb, pb_progress;
    private String apkFilePath; // apk文件路径
    private String firmwareFilePath; // 固件升级文件路径
    /**
     * Static so that the static StaticStringCallback can store the server's binFilePath and
     * appFilePath values; both are later used as download URLs.
     */
    private static String binFilePath;
    private static String appFilePath;

    /**
     * Also used as the OkGo request tag for the update query.
     */
    private static final String TAG = SystemActivity.class.getSimpleName();


    @Override
    protected int initLayoutView() {
        return R.layout.activity_system;
    }

    /**
     * Each connection check is independent, so a missing device that is also disconnected queues
     * the same toast twice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(getString(R.string.setting_text_6));
        initViewData();

        if (MApp.mBluetoothChatService.mDevice == null) {
            showToast(getString(R.string.init_text_17));
        }
        if (MApp.mBluetoothChatService.mDevice != null
                && MApp.mBluetoothChatService.mDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
            showToast(getString(R.string.init_text_17));
        }
        if (!MApp.mBluetoothChatService.isConnected) {
            showToast(getString(R.string.init_text_17));
        }
        initData();

        // Opens a fixed web page through ACTION_VIEW in whatever app handles the link.
        bt_updata.setOnClickListener((view) -> {
            Uri uri = Uri.parse("http://dl.printer-vendor.example:8090/app/yitu/index.html");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        });

        // Firmware updates always pass through the password dialog first.
        bt_f_updata.setOnClickListener((v) -> {
            updateFirmware();
        });
    }

    private void initViewData() {
        tv_title.setText(getString(R.string.setting_text_6));
        tv_devno.setText(MApp.mSp.getString("DEVNO"));
        // The counters fall back to "0" when nothing is stored under their keys.
        tv_balaqty.setText(MApp.mSp.getString("balaqty", "0"));
        tv_useqty.setText(MApp.mSp.getString("useqty", "0"));
        ib_left.setOnClickListener((v) -> {
            finish();
        });
        // Closes this screen and every activity held in HomeActivity.activities.
        ib_right.setOnClickListener((v) -> {
            this.finish();
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // android.R.id.home closes only this screen, while action_back_home also closes the
        // tracked activities, the same as ib_right.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_back_home) {
            this.finish();
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void initData() {
        tv_system_text_0.setText(MApp.mSp.getString("MODE"));
        tv_system_text_1.setText(MApp.mSp.getString("SVER"));
        tv_system_text_2.setText(MApp.mSp.getString("HVER"));

        String deviceType = MApp.mSp.getString("PID");
        tv_system_text_3.setText(deviceType);
        tv_system_text_5.setText(AppUtils.getAppVersionName());

        // The label combines online registration state with a suffix from MApp.paramsEncode; for
        // example, online and registered with paramsEncode true gives system_text_8 followed by
        // "-1".
        if (NetworkUtils.isConnected() && MApp.mSp.getBoolean("ID_REGISTERED")) {
            if (MApp.paramsEncode) {
                tv_system_text_6.setText(this.getString(R.string.system_text_8) + "-1");
            } else {
                tv_system_text_6.setText(this.getString(R.string.system_text_8) + "-0");
            }
        } else {
            if (MApp.paramsEncode) {
                tv_system_text_6.setText(this.getString(R.string.system_text_9) + "-1");
            } else {
                tv_system_text_6.setText(this.getString(R.string.system_text_9) + "-0");
            }
        }

        // ID_abnormal is checked before ID_REGISTERED, so an abnormal flag wins even for a
        // registered device.
        if (MApp.mSp.getBoolean("ID_abnormal")) {
            tv_system_text_7.setText(this.getString(R.string.system_text_14));
        } else if (MApp.mSp.getBoolean("ID_REGISTERED")) {
            tv_system_text_7.setText(this.getString(R.string.system_text_10));
        } else {
            tv_system_text_7.setText(this.getString(R.string.system_text_11));
        }


        // The Bluetooth request and its reply run on a worker thread, and only the label update
        // goes back to the UI thread; when not connected, tv_system_text_4 is left unchanged.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (MApp.mBluetoothChatService.isConnected) {
                    BluetoothMessage bluetoothMessage = MApp.mBluetoothChatService.callback("BD:10,2;");
                    String qty = "0";
                    // A reply such as "A=42;" loses its semicolons, becomes "A=42" and splits to
                    // "42"; a null reply or one without '=' leaves "0", and a reply with several
                    // '=' keeps the whole string without semicolons.
                    if (bluetoothMessage != null && !TextUtils.isEmpty(bluetoothMessage.getContent()) && bluetoothMessage.getContent().contains("=")) {
                        qty = bluetoothMessage.getContent();
                        if (qty.contains(";")) {
                            qty = qty.replace(";", "");
                        }
                        String[] arrayChar = qty.split("=");
                        if (arrayChar.length == 2) {
                            qty = arrayChar[1];
                        }
                    }
                    String finalQty = qty;
                    runOnUiThread(() -> {
                        // Guarded because the view field may be null by the time the worker
                        // finishes.
                        if (tv_system_text_4 != null) tv_system_text_4.setText(finalQty);
                    });
                }

            }
        }.start();

    }

    /**
     * 固件升级
     */
    private void updateFirmware() {
        // Builds a password dialog; only a matching entry moves on to the update dialog.
        View updateView = LayoutInflater.from(this).inflate(R.layout.dialog_tips, null);
        EditText et_password = updateView.findViewById(R.id.et_password);
        Button bt1 = updateView.findViewById(R.id.bt1);
        Button bt2 = updateView.findViewById(R.id.bt2);
        // This local variable shadows the field, so dismissing it does not touch the progress
        // dialog that later callbacks dismiss.
        MAlertDialog versionUpdateDialog = new MAlertDialog(context, this);
        versionUpdateDialog.setTitle(R.string.system_text_13);
        versionUpdateDialog.setView(updateView);
        versionUpdateDialog.show();

        bt2.setOnClickListener((v) -> {
            versionUpdateDialog.dismiss();
        });

        bt1.setOnClickListener((v) -> {
            // An empty entry or a mismatch shows system_text_17 and keeps the dialog open for
            // another try.
            if (TextUtils.isEmpty(et_password.getText()) || !et_password.getText().toString().equals("1212")) {
                showToast(getString(R.string.system_text_17));
            } else {
                firmwareVersionUpdate();
                versionUpdateDialog.dismiss();
            }
        });
    }

    /**
     * Builds the firmware progress dialog and stores its views in the fields that
     * downloadFirmwareUpdate later updates.
     */
    private void firmwareVersionUpdate() {
        View updateView = LayoutInflater.from(this).inflate(R.layout.dialog_updata, null);
        pb = updateView.findViewById(R.id.pb);
        pb_progress = updateView.findViewById(R.id.pb_progress);
        tv_message = updateView.findViewById(R.id.tv_message);
        Button bt1 = updateView.findViewById(R.id.bt1);
        Button bt2 = updateView.findViewById(R.id.bt2);
        versionUpdateDialog = new MAlertDialog(context, this);
        versionUpdateDialog.setTitle(R.string.setting_text_10);
        versionUpdateDialog.setView(updateView);
        versionUpdateDialog.show();

        tv_message.setText(getString(R.string.system_text_18));

        // Hides both buttons so the download cannot be started twice from this dialog, then
        // requests the update info in firmware mode.
        bt1.setOnClickListener((v) -> {
            bt1.setVisibility(View.GONE);
            bt2.setVisibility(View.GONE);
            pb_progress.setVisibility(View.VISIBLE);
            downloadInfo(true);
        });

        bt2.setOnClickListener((v) -> {
            versionUpdateDialog.dismiss();
        });

    }

    /**
     * 是否新版本APP提示
     */
    private void showUpdateDialogApp() {
        // Same dialog as firmwareVersionUpdate, but its start button requests the update info in
        // app mode, which leads to downloadApkUpdate.
        View updateView = LayoutInflater.from(this).inflate(R.layout.dialog_updata, null);
        pb = updateView.findViewById(R.id.pb);
        pb_progress = updateView.findViewById(R.id.pb_progress);
        tv_message = updateView.findViewById(R.id.tv_message);
        Button bt1 = updateView.findViewById(R.id.bt1);
        Button bt2 = updateView.findViewById(R.id.bt2);
        versionUpdateDialog = new MAlertDialog(context, this);
        versionUpdateDialog.setTitle(R.string.setting_text_7);
        versionUpdateDialog.setView(updateView);
        versionUpdateDialog.show();

        // 文字描述
        tv_message.setText(this.getString(R.string.system_text_29));

        bt1.setOnClickListener((v) -> {
            bt1.setVisibility(View.GONE);
            bt2.setVisibility(View.GONE);
            pb_progress.setVisibility(View.VISIBLE);
            downloadInfo(false);
        });

        bt2.setOnClickListener((v) -> {
            versionUpdateDialog.dismiss();
        });

    }

    private void downloadInfo(boolean bin) {
        // The stored base URL is joined directly to the path, so it must end with a slash, as the
        // default does.
        String url = MApp.mSp.getString("URL");
        if (TextUtils.isEmpty(url)) {
            url = "http://www.printer-vendor.example:8090/";
        }

        JSONObject mJsonObject = new JSONObject();
        try {
            int version = AppUtils.getAppVersionCode();
            mJsonObject.put("compno", MApp.mSp.getString("COMPNO"));
            mJsonObject.put("fixno", MApp.mSp.getString("DEVNO"));
            mJsonObject.put("type", "b");
            mJsonObject.put("version", version);
            // The request body is wrapped by HttpUtil.commonJsonParameters before sending; the bin
            // flag travels inside the callback, not in the request.
            JSONObject mJsonPara = HttpUtil.commonJsonParameters(mJsonObject);
            OkGo.<String>post(url + "cut_app/app/pdaopt/apk/list").upJson(mJsonPara).tag(TAG).execute(new StaticStringCallback(bin));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the String events posted by StaticStringCallback and downloadApkUpdate; MAIN thread
     * mode makes touching the views here allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(String type) {
        switch (type) {
            case "downloadBin":
                downloadFirmwareUpdate(pb, pb_progress, tv_message);
                break;
            case "downloadApk":
                // Reads the static appFilePath set by the callback just before this event was
                // posted.
                downloadApkUpdate(appFilePath);
                break;
            case "noUpdate":
                ToastUtils.showShort(R.string.update_no);
                if (versionUpdateDialog != null)
                    versionUpdateDialog.dismiss();
                break;
        }
    }


    /**
     * Downloads the firmware file into MApp.saveFileDir under a fixed name and, once it is
     * complete, hands it to writeFirmwareUpdate.
     */
    private void downloadFirmwareUpdate(ProgressBar pb, ProgressBar pb_progress, TextView tv_message) {
        String binFile = binFilePath;
        String url = "";
        // With no server-supplied URL, the address is built from the stored COMPNO and the
        // lowercased PGHEAD; if PGHEAD is empty, the method returns and the dialog stays as it is.
        if (TextUtils.isEmpty(binFile)) {
            String headValue = MApp.mSp.getString("PGHEAD");
            if (headValue == null || TextUtils.isEmpty(headValue)) {
                return;
            }
            headValue = headValue.toLowerCase();
            url = "http://www.printer-vendor.example:8090/Userfile/V2/" + MApp.mSp.getString("COMPNO") + "/" + headValue + ".bin";
        } else {
            url = binFile;
        }

        String fileDirPath = MApp.saveFileDir;
        File file = new File(fileDirPath);
        if (!file.exists()) {// 判断文件目录是否存在
            file.mkdirs();
        }
        String saveFileName = "skycutble.bin";
        // The directory and file name are joined directly, so saveFileDir must end with a path
        // separator.
        firmwareFilePath = fileDirPath + saveFileName;
        // An older file is deleted first so that the existence check in onComplete only sees the
        // new download.
        if (FileUtils.isFileExists(firmwareFilePath)) {
            FileUtils.delete(firmwareFilePath);
        }

        mHttpUtil.download(url, fileDirPath, saveFileName, new HttpDownloadCallBack() {
            @Override
            public void addDisposable(Disposable d) {
                // The disposable container is created on first use, and each download subscription
                // is added to it.
                if (compositeDisposable == null) {
                    compositeDisposable = new CompositeDisposable();
                }
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Progress progress) {
                String downloadLength = Formatter.formatFileSize(getApplicationContext(), progress.currentSize);//已经下载好的大小
                String totalLength = Formatter.formatFileSize(getApplicationContext(), progress.totalSize);//下载文件的总大小
                tv_message.setText(downloadLength + "/" + totalLength);
                // Progress is scaled to 0–10000 for finer steps; for example, a fraction of 0.4567
                // becomes 4567.
                pb_progress.setMax(10000);
                pb_progress.setProgress((int) (progress.fraction * 10000));
            }

            @Override
            public void onError(String mMessage) {
                tv_message.setText(SystemActivity.this.getString(R.string.system_text_19));
                showToast(SystemActivity.this.getString(R.string.system_text_19));
                if (versionUpdateDialog != null) versionUpdateDialog.dismiss();
            }

            @Override
            public void onComplete() {
                // Swaps the determinate bar for the indeterminate one while the file is sent over
                // Bluetooth.
                if (FileUtils.isFileExists(firmwareFilePath)) {
                            pb_progress.setVisibility(View.GONE);
                            pb.setVisibility(View.VISIBLE);
                            tv_message.setText(SystemActivity.this.getString(R.string.system_text_20));
                            writeFirmwareUpdate(firmwareFilePath);
                }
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
     * Volatile because onFirmwareUpdate writes it on the main thread while the writer thread in
     * writeFirmwareUpdate polls it.
     */
    private volatile boolean isBrushIntoSuccess = false;

    /**
     * Sticky, so a FirmwareUpdate posted before this subscriber registers is still delivered. A
     * successful type 1 releases the writer loop, and a successful type 2 reports the end and
     * closes the dialog. Events whose success flag is false are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onFirmwareUpdate(FirmwareUpdate firmwareUpdate) {
        if (firmwareUpdate.isSuccess()) {
            if (firmwareUpdate.getType() == 1) {
                isBrushIntoSuccess = true;
            } else if (firmwareUpdate.getType() == 2) {
                showToast(SystemActivity.this.getString(R.string.system_text_21));
                if (versionUpdateDialog != null) {
                    versionUpdateDialog.dismiss();
                    versionUpdateDialog = null;
                }
            }
        }
    }


    /**
     * 固件下载成功后 发送数据
     */
    private void writeFirmwareUpdate(String firmwareFilePath) {

        // Cleared before the thread starts so that a true value from an earlier run cannot skip
        // the handshake.
        isBrushIntoSuccess = false;

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    File firmwareFile = new File(firmwareFilePath);
                    FileInputStream fis = new FileInputStream(firmwareFile);
                    // The whole file is read in one call, sized by available().
                    int length = fis.available();

                    byte[] buffer = new byte[length];
                    fis.read(buffer);
                    fis.close();
                    // step 1
                    String tmp = new String(buffer);
                    // The file must split on ";;;;" into exactly two parts; a file with no
                    // separator, several separators or a trailing separator sends nothing and
                    // shows no message.
                    if (tmp.contains(";;;;")) {
                        String[] tmpArray = tmp.split(";;;;");

                        if (tmpArray != null && tmpArray.length == 2) {
                            String step1 = "";
                            step1 = tmpArray[0];
                            if (step1 != null) {
                                step1 = step1 + ";";
                                // The header is the first part plus one ';', and the body is the
                                // raw bytes after it. For "H;;;;BODY", the header "H;" is 2 bytes
                                // and the body is ";;;BODY". The offset uses the header's
                                // re-encoded length, so it matches the file only if the default
                                // charset round-trips those bytes.
                                byte[] dataArray = new byte[buffer.length - step1.getBytes().length];
                                System.arraycopy(buffer, step1.getBytes().length, dataArray, 0, buffer.length - step1.getBytes().length);
                                isBrushIntoSuccess = false;
                                // Resends the header up to 100 times, 100 ms apart (about 10
                                // seconds), stopping as soon as a type 1 success sets the flag.
                                for (int i = 0; i < 100; i++) {
                                    LogUtils.e("固件升级 T1 " + i);
                                    if (isBrushIntoSuccess)
                                        break;
                                    MApp.mBluetoothChatService.callbackNotReturn(step1.getBytes());
                                    Thread.sleep(100);
                                }

                                if (isBrushIntoSuccess) {
                                    LogUtils.e("固件升级 T2");
                                    // The whole body is sent in a single call once the device has
                                    // acknowledged the header.
                                    MApp.mBluetoothChatService.callbackNotReturn(dataArray);
                                } else {

                                    // With no acknowledgement in time, shows system_text_22 and
                                    // closes the dialog on the UI thread; the exception path below
                                    // does the same.
                                    runOnUiThread(() -> {
                                        showToast(SystemActivity.this.getString(R.string.system_text_22));
                                        if (versionUpdateDialog != null) {
                                            versionUpdateDialog.dismiss();
                                            versionUpdateDialog = null;
                                        }
                                    });

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        showToast(SystemActivity.this.getString(R.string.system_text_22));
                        if (versionUpdateDialog != null) {
                            versionUpdateDialog.dismiss();
                            versionUpdateDialog = null;
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * @param appFilePath 升级程序地址
     */
    private void downloadApkUpdate(String appFilePath) {
        // An empty URL, including the empty string that optString returns for a missing key, is
        // reported as "noUpdate", which onEventBus turns into a toast and a closed dialog.
        if (TextUtils.isEmpty(appFilePath)) {
            EventBus.getDefault().post("noUpdate");
            return;
        }
        LogUtils.v("发现新版本");
        String fileDirPath = MApp.saveFileDir;

        File file = new File(fileDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String saveFileName = "Upprintble.apk";
        apkFilePath = fileDirPath + saveFileName;
        if (FileUtils.isFileExists(apkFilePath)) {
            FileUtils.delete(apkFilePath);
        }

        // pb and tv_message are bound together with pb_progress, so this one null check covers all
        // three views.
        if (pb_progress != null) {
            pb_progress.setProgress(0);
            pb_progress.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
            tv_message.setVisibility(View.VISIBLE);
        }

        mHttpUtil.download(appFilePath, fileDirPath, saveFileName, new HttpDownloadCallBack() {
            @Override
            public void addDisposable(Disposable d) {
                if (compositeDisposable == null) {
                    compositeDisposable = new CompositeDisposable();
                }
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Progress progress) {
                String downloadLength = Formatter.formatFileSize(getApplicationContext(), progress.currentSize);//已经下载好的大小
                String totalLength = Formatter.formatFileSize(getApplicationContext(), progress.totalSize);//下载文件的总大小
                if (tv_message != null) {
                    tv_message.setText(downloadLength + "/" + totalLength);
                    pb_progress.setMax(10000);
                    pb_progress.setProgress((int) (progress.fraction * 10000));
                }

            }

            @Override
            public void onError(String mMessage) {
                showToast(SystemActivity.this.getString(R.string.system_text_25));
                if (versionUpdateDialog != null) versionUpdateDialog.dismiss();
            }

            @Override
            public void onComplete() {
                LogUtils.e("onComplete APP 文件 下载完成 " + apkFilePath);
                // The dialog closes before installation, and the installer only opens if the file
                // actually exists.
                if (versionUpdateDialog != null) versionUpdateDialog.dismiss();
                if (FileUtils.isFileExists(apkFilePath)) {
                    File installFile = new File(apkFilePath);
                    installApk(installFile);
                }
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
     * Opens the system package installer for the downloaded file; if no activity can handle the
     * intent, nothing happens.
     */
    public void installApk(File apkfile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            Uri apkFileUri = FileProvider.getUriForFile(context, getApplicationInfo().packageName + ".my_provider", apkfile);
            intent.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            startActivity(intent);
        }
    }


    /**
     * 静态的callBack
     */
    static class StaticStringCallback extends StringCallback {
        /**
         * Chooses which event to post after parsing: "downloadBin" when true, "downloadApk" when
         * false.
         */
        boolean bin;

        public StaticStringCallback(boolean bin) {
            this.bin = bin;

        }

        @Override
        public void onSuccess(Response<String> response) {

            String mResponse = response.body();
            if (TextUtils.isEmpty(mResponse)) {
                EventBus.getDefault().post("noUpdate");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(mResponse);
                if (TextUtils.isEmpty(jsonObject.optString("success"))) {
                    EventBus.getDefault().post("noUpdate");
                    return;
                }
                if (!jsonObject.optString("success").equals("1")) {
                    EventBus.getDefault().post("noUpdate");
                    return;
                }


                JSONArray array = jsonObject.optJSONArray("data");
                if (null == array || array.length() == 0) {
                    return;
                }
                int length = array.length();
                if (length > 0) {
                    JSONObject json = array.getJSONObject(0);

                    // Missing keys become empty strings; for firmware, an empty value makes
                    // downloadFirmwareUpdate build its URL from PGHEAD instead.
                    binFilePath = json.optString("binFilePath");
                    appFilePath = json.optString("appFilePath");
                    if (bin) {
                        EventBus.getDefault().post("downloadBin");
                    } else {
                        EventBus.getDefault().post("downloadApk");
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
