/*
 * Shows an image whose path arrives in the launching intent and sends it to a network UV printer
 * over HTTP. On creation it reads the intent extras, fills the IP and port fields from saved
 * preferences and probes /rest/connect, which reveals the HD print button when the printer answers
 * success. A print press checks the copy count, IP and port, encodes the file as Base64 once into
 * imageBase64, then posts it to /rest/createOrder again after each successful reply, counting
 * printNum down until it reaches zero; at that point this screen and any image-editing screens
 * close. Other buttons test or wash the printer, save the address, or auto-detect it, and
 * callbacks that touch views or toasts post that work to the UI thread with runOnUiThread.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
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
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves every button registered in initView and chooses the action from the
 * view id.
 */
public class UvPrintActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout iv_back;
    private LinearLayout iv_home;
    private TextView tv_title;
    private TextView tv_devno;
    private TextView tv_balaqty;
    private TextView tv_useqty;
    private LinearLayout ll_top;
    /**
     * Decoded from filePath in initData and recycled in onDestroy.
     */
    Bitmap previewBitmap;
    String filePath, iTempId, deviceId;
    ImageView imageview;
    EditText textIp, textPort, et_copyNum;
    Button btn_uvprint, btn_hdprint, tvTest, tvWash, tvSaveUserIP, tvAutoIP;
    View tv_extFun, tv_extFun2;
    ImageButton btn_update, btn_extend;
    /**
     * Number of copies still to send in the current print run. uvPrint sets it to the entered
     * count (1 to 10), and each successful upload reply lowers it by one.
     */
    private int printNum = 1;
    /**
     * Set from the /rest/connect reply in hdUvPrintParam: true only for a success reply whose
     * content is "vip", and false when the request fails.
     */
    private boolean isVip = false;
    /**
     * Base64 text of the image, built once per print press in uvPrint and reused by every repeated
     * upload in that run, so the file is read only once per run.
     */
    private String imageBase64;
    /**
     * Created on the first auto-detect press and kept, so the listener is registered only once.
     */
    private CheckPCServer checkIpObj;
    /**
     * Set in initData; hideInput and isInputMethodShow dereference it, so they must not run before
     * initData.
     */
    private InputMethodManager imm;

    @Override
    protected int initLayoutView() {
        return R.layout.activity_uv_print;
    }

    /**
     * Registering in HomeActivity.activities lets backHome and finishBack close this screen along
     * with the others.
     */
    protected void initView() {
        HomeActivity.activities.add(this);
        imageview = findViewById(R.id.imageview);
        textIp = findViewById(R.id.print_ip);
        textPort = findViewById(R.id.print_prot);
        et_copyNum = findViewById(R.id.et_copyNum);
        btn_hdprint = findViewById(R.id.btn_hdprint);
        btn_uvprint = findViewById(R.id.btn_uvprint);
        btn_update = findViewById(R.id.btn_update);
        btn_extend = findViewById(R.id.btn_extend);
        tv_extFun2 = findViewById(R.id.tv_extFun2);
        tv_extFun = findViewById(R.id.tv_extFun);

        tvTest = findViewById(R.id.tvTest);
        tvWash = findViewById(R.id.tvWash);
        tvSaveUserIP = findViewById(R.id.tvSaveUserIP);
        tvAutoIP = findViewById(R.id.tvAutoIP);

        btn_uvprint.setOnClickListener(this);
        btn_hdprint.setOnClickListener(this);
        btn_update.setOnClickListener(this);
        tvSaveUserIP.setOnClickListener(this);
        tvAutoIP.setOnClickListener(this);
        tvTest.setOnClickListener(this);
        tvWash.setOnClickListener(this);
        btn_extend.setOnClickListener(this);
    }

    private void initViewData() {
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.u_array_uv_print));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The right-hand button goes through backHome's confirmation instead of closing directly.
        findViewById(R.id.ib_right).setOnClickListener(view -> backHome());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come before initData, because initData writes into imageview and the edit
        // fields that initView looks up.
        initActionBar(getString(R.string.u_array_uv_print));
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Removing this instance from the shared list keeps later loops in backHome and finishBack
        // from reaching a destroyed activity.
        HomeActivity.activities.remove(this);
        if (previewBitmap != null) {
            // recycle frees the pixel memory at once; the field is then cleared so nothing draws a
            // recycled bitmap.
            previewBitmap.recycle();
            previewBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_uvprint:
                // Type 0 is the UV print and type 1 the HD print; uploadFileUvPrint sends them as
                // form values "1" and "2".
                executePrint(0);
                break;
            case R.id.btn_hdprint:
                executePrint(1);
                break;
            case R.id.btn_update:
                updateConnect();
                break;
            case R.id.tvSaveUserIP:
                saveSetting();
                break;
            case R.id.tvAutoIP:
                autoCheckUvPrint();
                break;
            case R.id.tvTest:
                // Test and wash both open a confirmation that cannot be cancelled by the back key
                // or an outside tap, so the request is sent only after Confirm is pressed.
                AlertDialog.Builder pauseTestBuilder = new AlertDialog.Builder(this);
                pauseTestBuilder.setMessage(R.string.btn_print_test)
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                testPrint();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog pauseTestAlertDialog = pauseTestBuilder.create();
                pauseTestAlertDialog.show();
                DialogUtils.initDialogSize(pauseTestAlertDialog);
                break;
            case R.id.tvWash:
                AlertDialog.Builder printWashBuilder = new AlertDialog.Builder(this);
                printWashBuilder.setMessage(R.string.btn_print_wash)
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                clearPrint();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog printWashAlertDialog = printWashBuilder.create();
                printWashAlertDialog.show();
                DialogUtils.initDialogSize(printWashAlertDialog);
                break;
            case R.id.btn_extend:
                extendFunction();
                break;
            default:
                break;

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes only this screen, while the home action asks first and then closes
        // every registered screen.
        if (
                item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        if (item.getItemId() == R.id.action_back_home) {
            backHome(); //弹Dialeg,确认是否回主界面
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void initData() {
        // The three extras come from the launching intent; any of them is null when the caller did
        // not supply it.
        filePath = getIntent().getStringExtra("filePath");
        deviceId = getIntent().getStringExtra("deviceId");
        iTempId = getIntent().getStringExtra("iTempId");
        imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // An empty path shows an error toast but setup still continues. A path to a missing file
        // leaves the preview blank and shows no message.
        if (!TextUtils.isEmpty(filePath)) {
            File pic = new File(filePath);
            if (pic.exists()) {
                previewBitmap = BitmapFactory.decodeFile(filePath);
                imageview.setImageBitmap(previewBitmap);
            }
        } else {
            ToastUtils.showLong(getString(R.string.u_msg_image_error));
        }
        // Saved IP and port must be loaded before hdUvPrintParam reads the fields. With nothing
        // saved, its check fails and an IP error toast appears at startup in place of a network
        // call.
        initIPParams();
        hdUvPrintParam();
        hideInput();
    }

    public void initIPParams() {
        // These preference keys are shared with saveSetting and uvPrint, which write them.
        String ip = MApp.mSp.getString("uvprint_ip");
        if (ip != null && ip.length() > 0) {
            textIp.setText(ip);
        }
        String port = MApp.mSp.getString("uvprint_port");
        if (port != null && port.length() > 0) {
            textPort.setText(port);
        }
    }

    private void extendFunction() {
        // Only tv_extFun's visibility decides the toggle. Both panels are switched together so
        // they stay in step, and the arrow icon tells which way the next tap goes.
        if (View.GONE == tv_extFun.getVisibility()) {
            tv_extFun.setVisibility(View.VISIBLE);
            tv_extFun2.setVisibility(View.VISIBLE);
            btn_extend.setImageResource(R.drawable.ic_up_arrow);
        } else {
            tv_extFun.setVisibility(View.GONE);
            tv_extFun2.setVisibility(View.GONE);
            //点击收合，隐藏扩展功能
            btn_extend.setImageResource(R.drawable.ic_l_arrow);

        }
    }

    private void saveSetting() {
        String ip = textIp.getText().toString().trim();
        String port = textPort.getText().toString().trim();
        boolean isIP = false, isPort = false;
        // IP and port are checked separately. A bad IP does not stop a non-empty port from being
        // saved, and the reverse is also true.
        if (RegexUtils.isIP(ip)) {
            isIP = true;
            MApp.mSp.put("uvprint_ip", ip);
        } else {
            ToastUtils.showLong(getString(R.string.msg_prit_ip_error));
        }
        // The port needs only to be non-empty here. The request methods check it again with
        // PrintActivityCore.isPort before use.
        if (TextUtils.isEmpty(port)) {
            ToastUtils.showLong(getString(R.string.msg_prit_port_error));
        } else {
            MApp.mSp.put("uvprint_port", port);
            isPort = true;
        }
        // The confirmation toast appears only when both values were stored.
        if (isIP && isPort) {
            ToastUtils.showLong(getString(R.string.msg_prit_port));
        }
    }

    private void autoCheckUvPrint() {
        if (checkIpObj == null) {
            checkIpObj = new CheckPCServer(this);
            // Both callbacks hop to the UI thread, so CheckPCServer may call them from any thread.
            checkIpObj.setCheckListener(new CheckPCServer.CheckListener() {
                @Override
                public void onNotifyCheckSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipsUtil.getInstance().hideDialog();
                            // After a successful check, the fields are reloaded from the saved
                            // preferences so they show the stored address.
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
        // With no local IP address, no check starts. The dialog shown has two buttons, and both
        // only dismiss it.
        if (!TextUtils.isEmpty(checkIpObj.getIPAddress())) {
            TipsUtil.getInstance().hideDialog();
            TipsUtil.getInstance().showDialog(this, getString(R.string.u_msg_wait));
            checkIpObj.startUvPrintCheck(true);
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(getString(R.string.tips));
            builder.setMessage(getString(R.string.device_no_mate));
            builder.setPositiveButton(getString(R.string.affirm), (dialog, which) -> dialog.dismiss());
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            CustomDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void testPrint() {
        String ip = textIp.getText().toString().trim();
        String port = textPort.getText().toString().trim();
        if (!RegexUtils.isIP(ip)) {
            ToastUtils.showLong(getString(R.string.msg_prit_ip_error));
            return;
        }
        if (!PrintActivityCore.isPort(port)) {
            ToastUtils.showLong(getString(R.string.msg_prit_port_error));
            return;
        }
        // The connect timeout is 120 seconds. A failure is only logged, so the user sees no
        // message when the printer cannot be reached.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .build();
        // Path /rest/printTool/2 is used for the test print, and clearPrint uses /rest/printTool/1
        // for the wash.
        String path = "http://" + ip + ":" + port + "/rest/printTool/2";
        Request request = new Request.Builder()
                .url(path)
                .get()  //默认就是GET请求，可以不写
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.v("=====uploadFile:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply's "content" string is shown as a toast. optString gives an empty
                // string when the key is absent, and a body that is not JSON is only logged.
                String bodyStr = response.body().string();
                LogUtils.v("===body" + bodyStr);
                try {
                    JSONObject jsonObject = new JSONObject(bodyStr);
                    String text = jsonObject.optString("content");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLong(text);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Works like testPrint, except that it requests the wash tool at /rest/printTool/1 after the
     * user confirms.
     */
    private void clearPrint() {
        String ip = textIp.getText().toString().trim();
        String port = textPort.getText().toString().trim();
        if (!RegexUtils.isIP(ip)) {
            ToastUtils.showLong(getString(R.string.msg_prit_ip_error));
            return;
        }
        if (!PrintActivityCore.isPort(port)) {
            ToastUtils.showLong(getString(R.string.msg_prit_port_error));
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .build();
        String path = "http://" + ip + ":" + port + "/rest/printTool/1";
        Request request = new Request.Builder()
                .url(path)
                .get()  //默认就是GET请求，可以不写
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.v("=====uploadFile:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyStr = response.body().string();
                LogUtils.v("===body" + bodyStr);
                try {
                    JSONObject jsonObject = new JSONObject(bodyStr);
                    String text = jsonObject.optString("content");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLong(text);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * After confirmation, every activity in HomeActivity.activities is finished, this one
     * included, which returns the app to whatever is left below them.
     */
    private void backHome() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit_without_save)
                .setCancelable(false)
                .setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();

                        for (int i = 0; i < HomeActivity.activities.size(); i++) {
                            HomeActivity.activities.get(i).finish();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        DialogUtils.initDialogSize(alert);
    }

    /**
     * After validation, it shows the wait dialog and re-probes the printer. hdUvPrintParam hides
     * that dialog on every reply, failure or parse error.
     */
    private void updateConnect() {
        String ip = textIp.getText().toString().trim();
        String port = textPort.getText().toString().trim();
        if (!RegexUtils.isIP(ip)) {
            ToastUtils.showLong(getString(R.string.msg_prit_ip_error));
            return;
        }
        if (!PrintActivityCore.isPort(port)) {
            ToastUtils.showLong(getString(R.string.msg_prit_port_error));
            return;
        }
        TipsUtil.getInstance().showDialog(this, getString(R.string.u_msg_wait));
        hdUvPrintParam();
    }

    /**
     * Forwards the print type unchanged: 0 for the UV button, 1 for the HD button.
     */
    private void executePrint(int type) {
        uvPrint(type);
    }

    private void uvPrint(int type) {
        // Resetting to 0 first means a run rejected by the checks below leaves no leftover count
        // from an earlier run.
        printNum = 0;
        String num = et_copyNum.getText().toString().trim();
        if(TextUtils.isEmpty(num)){
            ToastUtils.showLong(getString(R.string.u_msg_please_num));
            return;
        }
        int iNumber = Integer.parseInt(num);
        // Only 1 to 10 copies are accepted. For example, "0" or "11" shows the range toast and
        // nothing is sent.
        if(iNumber<1||iNumber>10){
            ToastUtils.showLong(getString(R.string.u_msg_print_num));
            return;
        }
        printNum = iNumber;

        String ip = textIp.getText().toString().trim();
        String port = textPort.getText().toString().trim();
        if (!RegexUtils.isIP(ip)) {
            ToastUtils.showLong(getString(R.string.msg_prit_ip_error));
            return;
        }
        if (!PrintActivityCore.isPort(port)) {
            ToastUtils.showLong(getString(R.string.msg_prit_port_error));
            return;
        }
        // A valid address is saved before sending, so the next launch fills the fields with it.
        MApp.mSp.put("uvprint_port", port);
        MApp.mSp.put("uvprint_ip", ip);
        TipsUtil.getInstance().showDialog(this, getString(R.string.u_msg_wait));
        // A null result means the path was empty or reading the file threw. The wait dialog is
        // then closed and nothing is uploaded.
        imageBase64 = imageToBase64(filePath);
        if (imageBase64 == null) {
            TipsUtil.getInstance().hideDialog();
            ToastUtils.showLong(getString(R.string.u_msg_image_error));
            return;
        }
        uploadFileUvPrint(filePath, type);
    }

    /**
     * The keyboard is hidden only when some view has focus and the input method reports itself
     * active. The three fields are then unselected and lose focus, so the screen opens without the
     * keyboard.
     */
    public void hideInput() {
        if (getCurrentFocus() != null) {
            if (isInputMethodShow()) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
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

    public boolean isInputMethodShow(){
        return imm.isActive();
    }

    /**
     * Runs on the UI thread. It finishes each registered activity whose class name contains
     * "EditImageActivity" and then this screen, which leaves the user on the screen below the
     * editing flow.
     */
    private void finishBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Activity activity : HomeActivity.activities) {
                    String name = activity.getClass().getName();
                    if (name.contains("EditImageActivity")) {
                        activity.finish();
                    }
                }
                finish();
            }
        });
    }

    /**
     * Reads the whole file into an array sized by available() and encodes it with Base64.DEFAULT,
     * which adds line breaks to the output. It returns null for an empty path or when opening or
     * reading throws, and the stream is closed in finally in both cases.
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Sends one copy. When a success reply arrives, the method calls itself again until printNum
     * is used up, so the copies go out one after another rather than in parallel.
     */
    private void uploadFileUvPrint(String saveFilePath, int type) {
        String ip = textIp.getText().toString().trim();
        String port = textPort.getText().toString().trim();
        if (!RegexUtils.isIP(ip)) {
            ToastUtils.showLong(getString(R.string.msg_prit_ip_error));
            return;
        }
        if (!PrintActivityCore.isPort(port)) {
            ToastUtils.showLong(getString(R.string.msg_prit_port_error));
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .build();
        // The button type maps to the form value: 0 (UV) sends "1" and 1 (HD) sends "2".
        String typeStr = "1";
        if (1 == type) {
            typeStr = "2";
        }
        // The form carries the Base64 image text, the print type and a fixed image name. The same
        // body content goes with every copy in a run.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("img", imageBase64)
                .addFormDataPart("type", typeStr)
                .addFormDataPart("imageName", "0_0_6_3_76595412.png")
                .build();

        String path = "http://" + ip + ":" + port + "/rest/createOrder";
        Request request = new Request.Builder()
                .url(path)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure ends the run: the tip toast shows, the wait dialog closes and
                // no more copies are sent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLong(getString(R.string.msg_print_tip));
                        TipsUtil.getInstance().hideDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyStr = response.body().string();
                LogUtils.v("===body" + bodyStr);
                try {
                    JSONObject jsonObject = new JSONObject(bodyStr);
                    String code = jsonObject.optString("type");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply whose type is anything other than "success" leaves printNum
                            // unchanged, sends no further copy and reports the failure.
                            if (code.equals("success")) {
                                // Example with 3 copies: printNum goes 3→2 and uploads again, then
                                // 2→1 and uploads again, then 1→0, so three POSTs are made before
                                // the return-home toast and finishBack.
                                printNum--;
                                if (printNum <= 0) {
                                    ToastUtils.showLong(getString(R.string.back_to_home));
                                    finishBack();
                                    TipsUtil.getInstance().hideDialog();
                                } else {
                                    uploadFileUvPrint(saveFilePath, type);
                                }
                            } else {
                                TipsUtil.getInstance().hideDialog();
                                ToastUtils.showLong(getString(R.string.msg_upload_file));
                            }
                        }
                    });

                } catch (JSONException e) {
                    // A reply body that is not JSON also ends the run, closes the dialog and shows
                    // the upload failure toast.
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
     * Queries the printer at /rest/connect. On "success" the HD print button is shown, and
     * isVip is true only when content is "vip". The wait dialog is hidden on every outcome,
     * including failure and unparsable JSON.
     */
    private void hdUvPrintParam() {
        String ip = textIp.getText().toString().trim();
        String port = textPort.getText().toString().trim();
        if (!RegexUtils.isIP(ip)) {
            ToastUtils.showLong(getString(R.string.msg_prit_ip_error));
            return;
        }
        if (!PrintActivityCore.isPort(port)) {
            ToastUtils.showLong(getString(R.string.msg_prit_port_error));
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .build();

        // The same probe runs when the screen opens and after the refresh button. On the first run
        // no wait dialog has been shown, yet hideDialog is still called.
        String path = "http://" + ip + ":" + port + "/rest/connect";
        Request request = new Request.Builder()
                .url(path)
                .get()  //默认就是GET请求，可以不写
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> TipsUtil.getInstance().hideDialog());
                isVip = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyStr = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(bodyStr);
                    String text = jsonObject.optString("content");
                    String code = jsonObject.optString("type");
                    runOnUiThread(() -> {
                        if (code.equals("success")) {
                            // When the reply type is not success, isVip keeps its previous value
                            // and the HD button stays as it was.
                            isVip = text.equals("vip");
                            //只要连接正常就显示高清打印功能
                            btn_hdprint.setVisibility(View.VISIBLE);
                        }
                        TipsUtil.getInstance().hideDialog();
                        // Every parsed reply ends in a toast: connect success for type "success"
                        // and connect failed otherwise.
                        ToastUtils.showLong(getString(code.equals("success") ? R.string.connect_success : R.string.connect_failed));
                    });

                } catch (JSONException e) {
                    runOnUiThread(() -> TipsUtil.getInstance().hideDialog());
                }

            }
        });
    }

}
