/*
 * Lets the user enter or scan a code and routes it one of three ways. A "DU:" code downloads a
 * firmware file and writes it to the device over Bluetooth. A device command code is sent straight
 * over Bluetooth, and any other code is posted to the server as a top-up. The firmware path runs
 * showUpdateDialog, downloadFirmwareUpdate, then writeFirmwareUpdate on a worker thread, which
 * waits for the first-stage FirmwareUpdate event from onFirmwareUpdate before sending the rest.
 * The top-up path runs recharge, and the shared HTTP callbacks onSuccess and onError re-enable the
 * button disabled before the request.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrManager;
import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.bean.event.FirmwareUpdate;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.HomeActivity;
import cn.dorritra.app.bluetoothprint.ui.view.MAlertDialog;
import cn.dorritra.app.bluetoothprint.util.FastClickUtil;
import cn.dorritra.app.bluetoothprint.util.QrUtil;
import cn.dorritra.app.bluetoothprint.util.http.HttpDownloadCallBack;
import cn.dorritra.app.bluetoothprint.util.http.HttpUtil;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.model.Progress;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited members not declared here, among them context, initActionBar, showToast,
 * mHttpUtil, WEB_TYPT and compositeDisposable.
 */
public class TopUpActivity extends BaseActivity {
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
    @BindView(R.id.et_qrcode)
    EditText et_qrcode;
    @BindView(R.id.iv_qucode)
    ImageView iv_qucode;
    @BindView(R.id.bt_next)
    Button bt_next;
    /**
     * The dialog and its views stay null until showUpdateDialog first runs, which is why the error
     * and flash paths check dialog for null before dismissing it.
     */
    private MAlertDialog dialog;
    private ProgressBar pb_load;
    private ProgressBar pb_progress;
    private TextView tv_download_msg;
    private Button bt_start;
    private TextView tv_cancel;
    // 固件下载地址
    private String urlPath;
    // 固件文件路径
    private String firmwareFilePath;
    /** 刷入成功 如果成功设置为true*/
    private volatile boolean isBrushIntoSuccess = false;

    @Override
    protected int initLayoutView() {
        return R.layout.activity_topup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(getString(R.string.setting_text_8));
        initViewData();
        iv_qucode.setOnClickListener(v-> {
            scanningDevno();
        });

        bt_next.setOnClickListener(v-> {
            // Trims and then removes every space, so "DU: AB 12" becomes "DU:AB12".
            final String s = et_qrcode.getText().toString().trim().replaceAll(" ", "");
            // The whole click is ignored when FastClickUtil.isFastClick() returns false.
            if(FastClickUtil.isFastClick()){
                if(!TextUtils.isEmpty(s)){
                    // DU:
                    if(s.startsWith("DU:")){
                        // A code holding "http" after the prefix is used as the full address;
                        // otherwise the text after "DU:" is a file name under the fixed firmware
                        // folder, so "DU:V21" becomes that folder plus "V21.bin".
                        if(s.contains("http")){
                            urlPath = s.replaceFirst("DU:", "");
                        }else{
                            urlPath = "http://www.firmware.example:8090/Userfile/V2/bins/" + s.replaceFirst("DU:", "") + ".bin";
                        }
                        showUpdateDialog();
                    }else if(s.contains("BD:")||s.contains("STR=")||s.substring(0,1).equals(";")){
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                if (MApp.mBluetoothChatService.isConnected) {
                                    MApp.mBluetoothChatService.callbackNotReturn(s + ";");
                                }
                            }
                        }.start();
                    }else {
                        // Stays disabled until onSuccess or onError re-enables it, so a second
                        // top-up cannot start while one is pending.
                        bt_next.setEnabled(false);
                        recharge(s);
                    }
                }
            }
        });
    }

    /**
     *扫描devno
     */
    private void scanningDevno() {
        // The scanned text only fills the input; the user still presses bt_next to act on it.
        QrManager.getInstance().init(new QrUtil().create(context)).startScan(this, new QrManager.OnScanResultCallback() {
            @Override
            public void onScanSuccess(ScanResult result) {
                String s = result.getContent();
                et_qrcode.setText(s);
            }
        });
    }

    private void initViewData(){
        tv_title.setText(getString(R.string.setting_text_8));
        // Balance and used counts fall back to "0" when nothing is stored.
        tv_devno.setText(MApp.mSp.getString("DEVNO"));
        tv_balaqty.setText(MApp.mSp.getString("balaqty", "0"));
        tv_useqty.setText(MApp.mSp.getString("useqty", "0"));

        ib_left.setOnClickListener((View v)-> {
            finish();
        });

        ib_right.setOnClickListener((View v)-> {
            // Closes this screen and every activity listed in HomeActivity.activities; the
            // action_back_home menu item does the same.
            finish();
            for(int i=0;i< HomeActivity.activities.size();i++){
                HomeActivity.activities.get(i).finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's up arrow, which only closes this screen.
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }else if(item.getItemId()==R.id.action_back_home){
            finish();
            for(int i=0;i< HomeActivity.activities.size();i++){
                HomeActivity.activities.get(i).finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 充值
    private void recharge(String codeno){
        try {
            JSONObject jsonObject = new JSONObject();
            // compno and fixno come from stored preferences; codeno is the cleaned user code.
            jsonObject.put("compno", MApp.mSp.getString("COMPNO"));
            jsonObject.put("fixno", MApp.mSp.getString("DEVNO"));
            jsonObject.put("codeno", codeno);
            // commonJsonParameters returns the object that is actually sent, so its result
            // replaces jsonObject.
            jsonObject= HttpUtil.commonJsonParameters(jsonObject);
            // Marks the pending request as a top-up; onSuccess handles the reply only while
            // WEB_TYPT is 0.
            WEB_TYPT=0;
            mHttpUtil.postJson(MApp.mSp.getString("URL") + "cut_app/app/pdaopt/fixqty/recharge",jsonObject.toString(),this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);
        // Re-enabled before parsing, so a malformed reply, which throws JSONException and is only
        // logged, still leaves the button usable.
        bt_next.setEnabled(true);
        try {
            JSONObject jsonObject=new JSONObject(result);
            if(TextUtils.isEmpty(jsonObject.toString())){
                return;
            }
            if(WEB_TYPT==0){//充值
                // A reply with no success field, or any value other than "1", shows the failure
                // text system_text_28; only "1" shows system_text_27 and clears the input for the
                // next code.
                if(TextUtils.isEmpty(jsonObject.optString("success"))){
                    showToast(getString(R.string.system_text_28));
                }else if(jsonObject.optString("success").equals("1")){
                    showToast(getString(R.string.system_text_27));
                    et_qrcode.setText("");
                }else{
                    showToast(getString(R.string.system_text_28));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String result) {
        super.onError(result);
        // Only the button is restored here, after the base handling.
        bt_next.setEnabled(true);
    }

    // 下载新版本固件 (.bin)
    private void showUpdateDialog() {
        // A new dialog and new view references are made on each call, so the fields point at the
        // most recent dialog.
        View alertDialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_updata, null);
        pb_load = alertDialogView.findViewById(R.id.pb);
        pb_progress = alertDialogView
                .findViewById(R.id.pb_progress);
        tv_download_msg = alertDialogView
                .findViewById(R.id.tv_message);
        bt_start = alertDialogView.findViewById(R.id.bt1);
        tv_cancel = alertDialogView.findViewById(R.id.bt2);

        dialog = new MAlertDialog(context,this);
        dialog.setTitle(R.string.setting_text_10);
        dialog.setView(alertDialogView);
        dialog.show();

        tv_download_msg.setText(getString(R.string.system_text_18));
        // Start hides both buttons, removes any firmware file left from an earlier run and
        // switches to the download progress bar before downloading; cancel just dismisses.
        bt_start.setOnClickListener(v->{
            bt_start.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
            pb_load.setVisibility(View.VISIBLE);

            String curFirmwarePath = MApp.saveFileDir + "skycut.bin";
            if (FileUtils.isFileExists(curFirmwarePath)) {
                FileUtils.delete(curFirmwarePath);
            }
            bt_start.setEnabled(false);
            pb_load.setVisibility(View.GONE);
            pb_progress.setVisibility(View.VISIBLE);// 下载进度条
            bt_start.setVisibility(View.GONE);
            downloadFirmwareUpdate();
        });
        tv_cancel.setOnClickListener(view ->{
            dialog.dismiss();
        });

    }

    /**
     * Downloads urlPath into MApp.saveFileDir under the same fixed name the start button clears,
     * creating the folder if needed, and records the full path in firmwareFilePath for onComplete.
     */
    private void downloadFirmwareUpdate() {
        // 固件文件下载地址
        String url = urlPath;
        String destFileDir = MApp.saveFileDir;// 文件下载到本地的位置
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        firmwareFilePath = destFileDir + "skycut.bin";
        // Deleting the old file here keeps a stale file from an earlier run from passing the
        // existence check in onComplete.
        if(FileUtils.isFileExists(firmwareFilePath)){
            FileUtils.delete(firmwareFilePath);
        }
        HttpUtil.getInstance().download(url, destFileDir, "skycut.bin", new HttpDownloadCallBack() {

            @Override
            public void showDialog() {
            }

            @Override
            public void hideDialog() {

            }

            @Override
            public void addDisposable(Disposable disposable) {
                // Each download subscription is collected in the inherited compositeDisposable,
                // which is created here on first use.
                if(compositeDisposable==null) {
                    compositeDisposable = new CompositeDisposable();
                }
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(Progress response) {
                String current = Formatter.formatFileSize(getApplicationContext(),response.currentSize);
                String total = Formatter.formatFileSize(getApplicationContext(),response.totalSize);
                tv_download_msg.setText(current + "/" + total);
                // The bar runs from 0 to 10000, so a fraction of 0.4567 gives progress 4567, or
                // 45.67% of the bar.
                pb_progress.setMax(10000);
                pb_progress.setProgress((int) (10000 * response.fraction));
            }

            @Override
            public void onError(String msg) {
                // A failed download shows the message both as a toast and in the dialog text, then
                // closes the dialog.
                ToastUtils.showLong(getString(R.string.system_text_19)+":"+msg);
                tv_download_msg.setText(getString(R.string.system_text_19)+" "+msg);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {
                LogUtils.v("onComplete 固件文件 下载完成 " + firmwareFilePath);
                // 掉蓝牙传输数据进行固件升级
                if(FileUtils.isFileExists(firmwareFilePath)){
                    // Swaps to pb_load while the file is written to the device; if the file is
                    // missing, nothing further happens and the dialog stays open.
                    pb_progress.setVisibility(View.GONE);
                    pb_load.setVisibility(View.VISIBLE);
                    tv_download_msg.setVisibility(View.GONE);
                    writeFirmwareUpdate(firmwareFilePath);
                }
            }
        });
    }

    /**
     * 蓝牙连接后进行正式数据传输，进行固件升级
     * @param filePath bin文件
     */
    private void writeFirmwareUpdate(final String filePath) {
        // Cleared before the worker starts, so an acknowledgement from an earlier flash cannot
        // skip the wait.
        isBrushIntoSuccess = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File binFile = new File(filePath);
                    FileInputStream fis = new FileInputStream(binFile);
                    // available() is taken as the full file length, and the whole file is read
                    // into bytes in one call.
                    int size = fis.available();
                    byte[] bytes = new byte[size];
                    fis.read(bytes);
                    fis.close();
                    // The text form is used only to find the ";;;;" marker; the bytes sent are cut
                    // from the raw array.
                    String fileString = new String(bytes);
                    if(fileString.contains(";;;;")){
                        String [] firmwareData = fileString.split(";;;;");
                        // Only a file that splits into exactly two parts is flashed; otherwise the
                        // thread ends without sending anything or closing the dialog.
                        if (firmwareData.length == 2) {
                            // For a file "HDR;;;;BODY", cmd is "HDR;" (4 bytes) and cmd2 is the
                            // raw bytes from index 4 on, ";;;BODY", so the remaining three
                            // separator characters travel with the second part.
                            byte[] cmd = (firmwareData[0] + ";").getBytes();
                            byte[] cmd2 = new byte[size - cmd.length];
                            System.arraycopy(bytes, cmd.length, cmd2, 0, size - cmd.length);
                            isBrushIntoSuccess = false;
                            // Resends the first part up to 100 times, 100 ms apart (about 10 s),
                            // and stops as soon as onFirmwareUpdate sets isBrushIntoSuccess on the
                            // main thread; volatile makes that write visible to this loop.
                            for (int i = 0; i < 100; i++) {
                                if (isBrushIntoSuccess) {
                                    break;
                                }
                                MApp.mBluetoothChatService.callbackNotReturn(cmd);
                                Thread.sleep(100);
                            }
                            if (isBrushIntoSuccess) {
                                // 刷入后半部分固件
                                LogUtils.v("固件升级 T2");
                                // The final result arrives later as a type 2 event, which closes
                                // the dialog.
                                MApp.mBluetoothChatService.callbackNotReturn(cmd2);
                            }else{
                                // With no first-stage acknowledgement after 100 tries, the dialog
                                // is closed and the failure text is shown on the UI thread.
                                runOnUiThread(()->{
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    ToastUtils.showLong(getString(R.string.system_text_22));
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any read, send or sleep failure ends the same way as a timeout.
                    e.printStackTrace();
                    runOnUiThread(()->{
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.showLong(getString(R.string.system_text_22));
                    });
                }
            }
        }).start();
    }

    /**
     * Sticky delivery also hands over the last posted FirmwareUpdate when the subscriber
     * registers. Only successful events act: type 1 releases the send loop, and type 2 closes the
     * dialog with the success text system_text_21.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void onFirmwareUpdate(FirmwareUpdate mFirmwareUpdate){
        if (mFirmwareUpdate.isSuccess()) {
            if (mFirmwareUpdate.getType() == 1) {
                // 刷入前半部分 T1
                LogUtils.v("刷入前半部分");
                isBrushIntoSuccess = true;
            } else if (mFirmwareUpdate.getType() == 2) {
                // 刷入后半部分 T2
                LogUtils.v("刷入后半部分");
                if(dialog!=null){
                    dialog.dismiss();
                }
                ToastUtils.showLong(getString(R.string.system_text_21));
            }
        }
    }

}
