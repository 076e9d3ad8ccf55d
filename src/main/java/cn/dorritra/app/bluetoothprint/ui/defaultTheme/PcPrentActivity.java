/*
 * Shows a preview of the image file named in the launching intent and sends that file to a print
 * server on the local network over HTTP. The server's IP and port are typed into two fields. These
 * are prefilled from the MApp.mSp keys "print_ip" and "print_port", and written back there when
 * saved, when a print starts, or after a connection test gets any reply. Printing checks the copy
 * count, IP and port, then shows a wait dialog. It posts the file as a multipart form through
 * OkHttp from a worker thread, and every network callback hops back to the UI thread to close the
 * dialog and show a toast. The activity sits in HomeActivity.activities from initView until
 * onDestroy, which lets backHome and finishBack close other screens together with this one.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.CheckPCServer;
import cn.dorritra.app.bluetoothprint.ui.core.PrintActivityCore;
import cn.dorritra.app.bluetoothprint.util.CustomDialog;
import cn.dorritra.app.bluetoothprint.util.DialogUtils;
import cn.dorritra.app.bluetoothprint.util.TipsUtil;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PcPrentActivity extends BaseActivity implements View.OnClickListener {

    ImageView imageview;
    EditText textIp;
    EditText textPort;
    EditText et_copyNum;
    Button btn_print;
    ImageButton btn_update;
    ImageButton btn_extend;
    /**
     * Collapsible panel whose visibility extendFunction flips between GONE and VISIBLE; the arrow
     * icon on btn_extend is switched to match.
     */
    View tv_extFun2;
    /**
     * The next three values are read from intent extras in onCreate. The file at filePath is
     * previewed and uploaded, and deviceId and iTempId are sent as the "serialNo" and "productId"
     * form fields.
     */
    String filePath;
    String deviceId;
    String iTempId;
    Button tvSaveUserIP;
    Button tvAutoIP;
    /**
     * Set in onIdleHandler; hideInput and isInputMethodShow dereference it, so they must not run
     * before onIdleHandler.
     */
    private InputMethodManager imm;
    /**
     * Decoded from filePath for the preview and recycled in onDestroy.
     */
    Bitmap previewBitmap;
    /**
     * onPrint resets this to 0 on entry and only stores the copy count after it passes the 1 to 10
     * check.
     */
    private int printNum = 1;
    private boolean isMentST = false;
    /**
     * Created on the first auto check and then reused, so its listener is attached only once per
     * activity.
     */
    private CheckPCServer checkIpObj;
    private TextView tv_title;
    private LinearLayout iv_back;
    private LinearLayout iv_home;
    private TextView tv_devno;
    private TextView tv_useqty;
    private TextView tv_balaqty;
    private LinearLayout ll_top;
    private String imageBase64;

    @Override
    protected int initLayoutView() {
        return R.layout.activity_pc_prent;
    }

    /**
     * Registers this activity in the shared list before anything else, so that backHome and
     * finishBack can reach it. It then binds the views and routes the five buttons to onClick.
     */
    protected void initView() {
        HomeActivity.activities.add(this);
        imageview = findViewById(R.id.imageview);
        textIp = findViewById(R.id.print_ip);
        textPort = findViewById(R.id.print_prot);
        et_copyNum = findViewById(R.id.et_copyNum);
        btn_print = findViewById(R.id.btn_print);
        btn_update = findViewById(R.id.btn_update);
        btn_extend = findViewById(R.id.btn_extend);
        tv_extFun2 = findViewById(R.id.tv_extFun2);

        tvSaveUserIP = findViewById(R.id.tvSaveUserIP);
        tvAutoIP = findViewById(R.id.tvAutoIP);

        btn_print.setOnClickListener(this);
        btn_update.setOnClickListener(this);
        tvSaveUserIP.setOnClickListener(this);
        tvAutoIP.setOnClickListener(this);
        btn_extend.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first, because onIdleHandler writes to imageview and the text fields;
        // the extras are read before onIdleHandler because it decodes filePath.
        initView();
        initActionBar(getString(R.string.u_array_pc_print));
        filePath = getIntent().getStringExtra("filePath");
        deviceId = getIntent().getStringExtra("deviceId");
        iTempId = getIntent().getStringExtra("iTempId");
        onIdleHandler();
    }


    /**
     * An empty path shows an error toast. A path to a file that does not exist leaves the preview
     * blank with no message. After that it fills the address fields from storage, drops keyboard
     * focus and hides the header layout.
     */
    protected void onIdleHandler() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                // BitmapFactory.decodeFile returns null for data it cannot decode, and
                // setImageBitmap(null) then leaves the view empty.
                previewBitmap = BitmapFactory.decodeFile(filePath);
                imageview.setImageBitmap(previewBitmap);
            }
        } else {
            ToastUtils.showLong(getString(R.string.u_msg_image_error));
        }
        initIPParams();
        hideInput();
        findViewById(R.id.tv_headLayout).setVisibility(View.GONE);
    }

    private void initViewData() {
        TextView titleText = findViewById(R.id.title);
        titleText.setText(getString(R.string.u_array_pc_print));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton ib_right = findViewById(R.id.ib_right);
        ib_right.setOnClickListener(v -> backHome());
    }

    @Override
    protected void onDestroy() {
        // Removed from the shared list so backHome and finishBack no longer reach this instance;
        // the bitmap is recycled because the preview is gone with the activity.
        HomeActivity.activities.remove(this);
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes only this screen, while the menu's back-home item goes through the
        // confirmation in backHome.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_back_home) {// 返回主页
            backHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Single click handler for every button registered in initView, chosen by view id; unknown
        // ids are ignored.
        switch (v.getId()) {
            case R.id.btn_extend:
                extendFunction();
                break;
            case R.id.btn_print:
                executePrint();
                break;
            case R.id.btn_update:
                updateConnect();
                break;
            case R.id.tvAutoIP:
                autoCheckPrint();
                break;
            case R.id.tvSaveUserIP:
                saveSetting();
                break;
            default:
                break;
        }
    }

     /**
      * Copies stored values into the fields. A missing or empty stored value leaves the field's
      * current text as it is. Runs on create and again after a successful auto check.
      */
     public void initIPParams() {
         String print_ip = MApp.mSp.getString("print_ip");
        if (print_ip != null && print_ip.length() > 0) {
            textIp.setText(print_ip);
        }
         String print_port = MApp.mSp.getString("print_port");
         if (print_port != null  && print_port.length() > 0) {
            textPort.setText(print_port);
        }
    }

    private void extendFunction() {
        if (View.GONE == tv_extFun2.getVisibility()) {
            tv_extFun2.setVisibility(View.VISIBLE);
            btn_extend.setImageResource(R.drawable.ic_up_arrow);
        } else {
            tv_extFun2.setVisibility(View.GONE);
            btn_extend.setImageResource(R.drawable.ic_l_arrow);
        }
    }

    private void saveSetting() {
        String ip = textIp.getText().toString().trim();
        String port = textPort.getText().toString().trim();
        boolean ipSaved = false;
        boolean portSaved = false;

        boolean isIP = RegexUtils.isIP(ip);
        if (!isIP) {
            ToastUtils.showLong(getString(R.string.msg_prit_ip_error));
        } else {
            ipSaved = true;
            MApp.mSp.put("print_ip", ip);
        }
        if (TextUtils.isEmpty(port)) {
            ToastUtils.showLong(getString(R.string.msg_prit_port_error));
        } else {
            portSaved = true;
            MApp.mSp.put("print_port", port);
        }
        if (ipSaved && portSaved) {
            ToastUtils.showLong(getString(R.string.msg_prit_port));
        }
    }

    /**
     * Each CheckPCServer callback posts its work with runOnUiThread before touching the wait
     * dialog or toasts. On success the fields are refreshed from MApp.mSp through initIPParams.
     */
    private void autoCheckPrint() {
        if (checkIpObj == null) {
            checkIpObj = new CheckPCServer(this);
            checkIpObj.setCheckListener(new CheckPCServer.CheckListener() {
                @Override
                public void onNotifyCheckSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipsUtil.getInstance().hideDialog();
                            initIPParams();
                            ToastUtils.showLong(getString(R.string.msg_check_suress));
                        }
                    });
                }

                @Override
                public void onNotifyCheckFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipsUtil.getInstance().hideDialog();
                            ToastUtils.showLong(getString(R.string.msg_check_failed));
                        }
                    });
                }
            });
        }
        String address = checkIpObj.getIPAddress();
        // With an empty address no check starts and the wait dialog is never shown; instead a
        // notice appears whose two buttons both just dismiss it.
        if (!TextUtils.isEmpty(address)) {
            TipsUtil.getInstance().showDialog(this, getString(R.string.u_msg_wait));
            checkIpObj.startCheck(true);
        } else {
            new CustomDialog.Builder(this)
                    .setTitle(getString(R.string.tips))
                    .setMessage(getString(R.string.device_no_mate))
                    .setPositiveButton(getString(R.string.affirm), (dialog, which) -> dialog.dismiss())
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Asks before leaving. Confirming finishes every activity in HomeActivity.activities, this one
     * included. The dialog is not cancelable, so the user must pick a button.
     */
    private void backHome() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PcPrentActivity.this);
        alertDialog.setMessage(R.string.exit_without_save);
        alertDialog
                .setCancelable(false)
                .setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // finish() only schedules destruction, so the onDestroy removals from this
                        // list happen after the loop and do not shift its indexes.
                        for (int i = 0; i < HomeActivity.activities.size(); i++) {
                            HomeActivity.activities.get(i).finish();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
        // Resized after show(), once the dialog's window exists.
        DialogUtils.initDialogSize(alert);
    }

    /**
     * Connection test: the IP and port are checked here first, so bad input gives a toast without
     * ever showing the wait dialog; testUserUploadImage then sends the request.
     */
    private void updateConnect() {
        String ip = textIp.getText().toString().trim();
        String port = textPort.getText().toString().trim();

        boolean isIP = RegexUtils.isIP(ip);
        if (!isIP) {
            ToastUtils.showLong(getString(R.string.msg_prit_ip_error));
            return;
        }
        if (!PrintActivityCore.isPort(port)) {
            ToastUtils.showLong(getString(R.string.msg_prit_port_error));
            return;
        }

        TipsUtil.getInstance().showDialog(this, getString(R.string.u_msg_wait));
        testUserUploadImage();
    }

    private void executePrint() {
        onPrint();
    }

    /**
     * Steps run in order: copy count, IP, then port; the first failure shows its toast and stops.
     * For example, "3" sets printNum to 3, while "0" or "11" is rejected and printNum stays 0. The
     * address is stored before the upload, so it is kept even if the upload then fails.
     */
    private void onPrint() {
        printNum = 0;
        String printCount = et_copyNum.getText().toString().trim();
        if (TextUtils.isEmpty(printCount)) {
            ToastUtils.showLong(getString(R.string.u_msg_please_num));
            return;
        }
        int num = Integer.parseInt(printCount);
        if (num < 1 || num > 10) {
            ToastUtils.showLong(getString(R.string.u_msg_print_num));
            return;
        }
        printNum = num;
        String ip = textIp.getText().toString().trim();
        String port = textPort.getText().toString().trim();

        boolean isIP = RegexUtils.isIP(ip);
        if (!isIP) {
            ToastUtils.showLong(getString(R.string.msg_prit_ip_error));
            return;
        }
        if (!PrintActivityCore.isPort(port)) {
            ToastUtils.showLong(getString(R.string.msg_prit_port_error));
            return;
        }
        MApp.mSp.put("print_ip", ip);
        MApp.mSp.put("print_port", port);

        // The dialog is shown on the UI thread before the worker starts, and the upload callbacks
        // are what close it.
        TipsUtil.getInstance().showDialog(this, getString(R.string.u_msg_wait));
        // The upload starts from a worker thread. An exception there (a missing extra) closes the
        // wait dialog and reports the upload as failed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File imgFile = new File(filePath);
                    uploadFile(imgFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        TipsUtil.getInstance().hideDialog();
                        ToastUtils.showLong(getString(R.string.msg_upload_file));
                    });
                }
            }
        }).start();
    }

    /**
     * The keyboard is hidden only when a view has focus and the input method reports active; the
     * three fields then lose selection and focus in any case.
     */
    public void hideInput() {
        if (getCurrentFocus() != null) {
            if (isInputMethodShow()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        textIp.setSelected(false);
        textIp.clearFocus();
        textPort.setSelected(false);
        textPort.clearFocus();
        et_copyNum.setSelected(false);
        et_copyNum.clearFocus();
    }

    /**
     * Reads InputMethodManager.isActive() on imm, so it depends on onIdleHandler having set imm.
     */
    public boolean isInputMethodShow() {
        return imm.isActive();
    }

    /**
     * Posts to the UI thread. It finishes every registered activity whose class name contains
     * "EditImageActivity", then this one.
     */
    private void finishBack() {
        PcPrentActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 关闭对应的界面
                for (Activity activity : HomeActivity.activities) {
                    if (activity.getClass().getName().contains("EditImageActivity")) {
                        activity.finish();
                    }
                }
                finish();
            }
        });
    }

    private void uploadFile(final File imgFile) {
        String ip = textIp.getText().toString().trim();
        String port = textPort.getText().toString().trim();

        boolean isIP = RegexUtils.isIP(ip);
        if (!isIP) {
            ToastUtils.showLong(getString(R.string.msg_prit_ip_error));
            return;
        }
        if (!PrintActivityCore.isPort(port)) {
            ToastUtils.showLong(getString(R.string.msg_prit_port_error));
            return;
        }

        // A client with OkHttp's default timeouts, unlike the 120-second connect timeout used for
        // the connection test.
        OkHttpClient client = new OkHttpClient.Builder().build();

        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), imgFile);
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("serialNo", deviceId)
                .addFormDataPart("productId", "" + iTempId)
                .addFormDataPart("file", imgFile.getName(), fileBody)
                .build();

        String url = "http://" + ip + ":" + port + "/print/pcPrint/uploadFile";//上传文件接口网址（PC打印）
        LogUtils.v("---+++++3:" + url);
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PcPrentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.v("---+++++6:");
                        ToastUtils.showLong(getString(R.string.msg_print_tip));
                        TipsUtil.getInstance().hideDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, on the OkHttp callback thread.
                String body = response.body().string();
                LogUtils.v("---+++++5:" + body);
                LogUtils.v("===body" + body);
                try {
                    JSONObject json = new JSONObject(body);
                    // optBoolean gives false when "success" is missing or not a boolean, so only a
                    // reply like {"success":true} counts as an accepted upload, whatever the HTTP
                    // status.
                    boolean success = json.optBoolean("success");
                    PcPrentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {// 上传文件成功
                                // The local image is deleted only once the server took it, so a
                                // failed print can be sent again.
                                imgFile.delete();
                                TipsUtil.getInstance().hideDialog();
                                ToastUtils.showLong(getString(R.string.back_to_home));
                                finishBack();
                            } else {
                                TipsUtil.getInstance().hideDialog();
                                ToastUtils.showLong(getString(R.string.msg_upload_file));
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        TipsUtil.getInstance().hideDialog();
                        ToastUtils.showLong(getString(R.string.msg_upload_file));
                    });
                }
            }
        });
    }

    /**
     * Posts the fixed serialNo and productId values to /print/cloud/appDelImage. Any HTTP
     * response, whatever its status or body, is shown as a successful connection, and the address
     * is stored. Only a transport failure reports a failed connection.
     */
    private void testUserUploadImage() {
        String ip = textIp.getText().toString().trim();
        String port = textPort.getText().toString().trim();

        boolean isIP = RegexUtils.isIP(ip);
        if (!isIP) {
            ToastUtils.showLong(getString(R.string.msg_prit_ip_error));
            return;
        }
        if (!PrintActivityCore.isPort(port)) {
            ToastUtils.showLong(getString(R.string.msg_prit_port_error));
            return;
        }
        // With a 120-second connect timeout, an unreachable host can keep the wait dialog up for
        // up to two minutes before onFailure runs.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).build();
        String productId = "6615";

        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("serialNo", "SY202008150X494O")
                .addFormDataPart("productId", productId)
                .build();

        String url = "http://" + ip + ":" + port + "/print/cloud/appDelImage";
        LogUtils.v("=====3:" + url);
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(() -> {
                    LogUtils.v("=====deleteUserUploadImage:" + e.getMessage());
                    ToastUtils.showLong(getString(R.string.connect_failed));
                    TipsUtil.getInstance().hideDialog();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(() -> {
                    TipsUtil.getInstance().hideDialog();
                    ToastUtils.showLong(getString(R.string.connect_success));
                });

                // The body is never read, so the response is closed here; the address is then
                // stored from the callback thread.
                response.close();
                MApp.mSp.put("print_ip", ip);
                MApp.mSp.put("print_port", port);
            }
        });
    }
}
