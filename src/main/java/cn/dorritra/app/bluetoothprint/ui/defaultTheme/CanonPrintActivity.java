/*
 * Lets the user pick a network printer, prepare it, and send the image named in the launching
 * intent as a print job, then follows that job until it completes. onCreate reads the file paths,
 * the template id and the size type from the intent. onIdleHandler then shows the preview and
 * restores the last printer, first by saved serial number and otherwise by saved IP address.
 * setSelectedPrinter applies the job's default and fixed configuration. canonPrint submits mJob;
 * its SDK callback stores printer and job status in shared fields, shows progress toasts and posts
 * a PrintEvent, whose main-thread handler decides whether the print succeeded.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.canon.PrintEvent;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.canon.PrinterItem;
import cn.dorritra.app.bluetoothprint.ui.core.PrintActivityCore;
import cn.dorritra.app.bluetoothprint.util.DialogUtils;
import cn.dorritra.app.bluetoothprint.util.TipsUtil;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jp.co.fenrovex.android.print.ij.sdk.CanonPrintCallback;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrintDevice;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrintDeviceBase;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrintJob;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrinterStatus;
import jp.co.fenrovex.android.print.ij.sdk.CanonStatusCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Adds itself to HomeActivity.activities while alive, so that backHome and finishBack can close it
 * together with the other screens in that list.
 */
public class CanonPrintActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Possible values of the canonType extra. canonConfigPrint picks a different paper size only
     * for Canon_SIZE_7X10 and treats every other value, including the 5X7 default, the same way.
     */
    public static final int Canon_SIZE_5X7 = 0;
    public static final int Canon_SIZE_7X10 = 1;
    private static final int MY_ACTIVITY_REQUEST_FILE_SELECT = 1;
    private static final String PROGRESS_DIALOG_TAG = "PROGRESS_DIALOG_TAG";

    /**
     * Printer the job is sent to. It stays null until a printer is chosen by saved serial, from
     * the list dialog or by IP lookup; while it is null, most actions show a toast and stop.
     */
    private CanonPrintDeviceBase mSelectedPrinter;
    /**
     * File Uri built from filePath, set only when that file exists. canonPrint refuses to print
     * while it is null or Uri.EMPTY.
     */
    private Uri mSelectedFile;
    /**
     * Job that is configured and submitted. It is replaced by a fresh createJob() after each
     * finished-job event and when the selection is cleared, so settings from one print do not
     * carry into the next.
     */
    private CanonPrintJob mJob = createJob();

    ImageView imageview;
    EditText et_copyNum;

    final private int mScaling = 1;
    final private int mPaperOrientation = 3;

    ImageView img_state;
    Button printer_button;
    ImageButton prepare_button;
    Button print_button;
    Button cancel_button;
    Button but_search;
    LinearLayout ip_input;
    ImageButton btn_extend;
    EditText editText0;
    EditText editText1;
    EditText editText2;
    EditText editText3;
    Button unicast_button;

    String filePath = "";//打印图片
    String origFilePath = "";//原始图片
    String tempId = "";//模板ID
    /**
     * Decoded from origFilePath for display only, and recycled in onDestroy.
     */
    Bitmap previewBitmap;
    /**
     * Language code read from preferences in onIdleHandler. The values zh_CN and zh_TW switch
     * status toasts to localized text, and the status callbacks call equals on this field.
     */
    String languageno;//语言编号
    String deviceId;
    int canonType;//打印尺寸类型

    private LinearLayout ll_top;
    private LinearLayout iv_back;
    private TextView tv_title;
    private LinearLayout iv_home;
    private TextView tv_devno;
    private TextView tv_useqty;
    private TextView tv_balaqty;

    @Override
    protected int initLayoutView() {
        return R.layout.activity_canon_print;
    }

    /**
     * Binds the views and routes every button click to the shared onClick switch.
     */
    protected void initView() {
        // Registered so backHome and finishBack can close it. onDestroy removes it again.
        HomeActivity.activities.add(this);
        imageview = findViewById(R.id.imageview);
        et_copyNum = findViewById(R.id.et_copyNum);
        img_state = findViewById(R.id.img_state);
        printer_button = findViewById(R.id.printer_button);
        prepare_button = findViewById(R.id.prepare_button);
        print_button = findViewById(R.id.print_button);
        but_search = findViewById(R.id.but_search);
        btn_extend = findViewById(R.id.btn_extend);
        ip_input = findViewById(R.id.ip_input);
        cancel_button = findViewById(R.id.cancel_button);
        unicast_button = findViewById(R.id.unicast_button);
        editText0 = findViewById(R.id.editText0);
        editText1 = findViewById(R.id.editText1);
        editText2 = findViewById(R.id.editText2);
        editText3 = findViewById(R.id.editText3);

        btn_extend.setOnClickListener(this);
        but_search.setOnClickListener(this);
        printer_button.setOnClickListener(this);
        prepare_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
        print_button.setOnClickListener(this);
        unicast_button.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initActionBar(getString(R.string.u_array_canon_print));
        // A null shared printer list only triggers a toast here; the screen still opens.
        if (HomeActivity.mPrinterList == null) {
            ToastUtils.showLong(getString(R.string.u_msg_device_err));
        }
        // filePath is the image that gets printed, while origFilePath is decoded only for the
        // on-screen preview.
        filePath = getIntent().getStringExtra("filePath");
        origFilePath = getIntent().getStringExtra("origFilePath");
        deviceId = getIntent().getStringExtra("deviceId");
        tempId = getIntent().getStringExtra("iTempId");
        // Falls back to Canon_SIZE_5X7 when the extra is missing.
        canonType = getIntent().getIntExtra("canonType", Canon_SIZE_5X7);
        onIdleHandler();  //连接打印机
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles both the toolbar up arrow, which finishes only this screen, and the back-home
        // menu item, which asks before closing every registered screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_back_home) {
            backHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs once from onCreate to load the images, disable Prepare and try to restore the printer
     * used last time.
     */
    protected void onIdleHandler() {
        languageno = MApp.mSp.getString("LANGUAGE2");
        // A missing path shows an error toast. A path to a file that does not exist leaves
        // mSelectedFile null without a toast, and canonPrint reports that later.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                mSelectedFile = Uri.fromFile(file);
            }
        } else {
            ToastUtils.showLong(getString(R.string.u_msg_image_error));//图片错误
        }
        if (!TextUtils.isEmpty(origFilePath)) {
            File file = new File(origFilePath);
            if (file.exists()) {
                previewBitmap = BitmapFactory.decodeFile(origFilePath);
                imageview.setImageBitmap(previewBitmap);
            }
        } else {
            ToastUtils.showLong(getString(R.string.u_msg_image_error));//图片错误
        }

        // Prepare stays disabled until setSelectedPrinter receives a non-null printer.
        setEnableAllButtonAboutPrinter(false);
        defaultSelPrint();
        // Writing the saved address into the four IP fields lets the delayed unicast below rebuild
        // it through getUnicastAddress.
        String ip = MApp.mSp.getString("CanonPintIp");
        if (!TextUtils.isEmpty(ip)) {
            ipAddress(ip);
            if (mSelectedPrinter == null) {
                // Waits one second and calls unicast(false), so this automatic retry of the last
                // IP skips the invalid-IP toast that the manual button would show.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        runOnUiThread(() -> {
                            unicast(false);
                        });
                    }
                }, 1000);
            }
        }
    }

    //初始化标题和后退按钮
    private void initViewData() {
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.u_array_canon_print));
        // Wires an alternative title bar: its back button finishes only this screen, and its right
        // button goes through backHome, so closing the whole chain still asks for confirmation.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ib_right).setOnClickListener(view -> backHome());
    }

    @Override
    public void onDestroy() {
        // Removing this screen from the shared list stops backHome and finishBack from finishing
        // it again after it is destroyed. The preview bitmap is released and the current job is
        // cancelled as the screen goes away.
        HomeActivity.activities.remove(this);
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (mJob != null) {
            mJob.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // canonPrint replaces the cancel button's listener, so after the first print attempt, taps
        // on that button no longer reach this switch.
        switch (view.getId()) {
            case R.id.btn_extend:
                extendIpConnect();
                break;
            case R.id.printer_button:
                openPrinterDialog();
                break;
            case R.id.prepare_button:
                checkPrepare();
                break;
            case R.id.cancel_button:
                cancelPrint();
                break;
            case R.id.print_button:
                executePrint();
                break;
            case R.id.but_search:
                searchPrints();
                break;
            case R.id.unicast_button:
                unicast(true);
                break;
        }
    }

    /**
     * Shows a confirmation dialog that cannot be dismissed by tapping outside it. Only the affirm
     * button closes screens.
     */
    private void backHome() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit_without_save).setCancelable(false)
                .setPositiveButton(R.string.affirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Finishes every activity registered in HomeActivity.activities,
                                // this one included, walking the list by index.
                                for (int i = 0; i < HomeActivity.activities.size(); i++) {
                                    HomeActivity.activities.get(i).finish();
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        DialogUtils.initDialogSize(alertDialog);
    }

    /**
     * Restarts printer discovery owned by HomeActivity and reports how many printers the shared
     * list holds afterwards.
     */
    private void searchPrints() {
        TipsUtil.getInstance().showDialog(this, getString(R.string.u_msg_wait));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread with fixed pauses: 3 seconds after stopping discovery
                // and 10 seconds after restarting it. The count shown afterwards is the size of
                // mPrinterList at that moment, or 0 when the list is null.
                HomeActivity.instance.stopDiscovery();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                HomeActivity.instance.initCanonPrint();
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(() -> {
                    TipsUtil.getInstance().hideDialog();
                    int num = 0;
                    if (HomeActivity.mPrinterList != null)
                        num = HomeActivity.mPrinterList.size();
                    ToastUtils.showLong(getString(R.string.u_print_info) + num);
                });
            }
        }).start();
    }

    /**
     * 展开/收起IP输入
     */
    private void extendIpConnect() {
        if (View.GONE == ip_input.getVisibility()) {
            ip_input.setVisibility(View.VISIBLE);
            btn_extend.setImageResource(R.drawable.ic_up_arrow);
        } else {
            ip_input.setVisibility(View.GONE);
            btn_extend.setImageResource(R.drawable.ic_l_arrow);
        }
    }

    /**
     * 初始化时设置为上一次使用的打印机
     */
    private void defaultSelPrint() {
        // Runs only when no printer is selected yet. It compares the saved serial with each entry
        // of the shared printer list, and the first match is selected.
        if (mSelectedPrinter != null) return;
        String savedSerial = MApp.mSp.getString("CanonPintSerialNumber");
        if (!TextUtils.isEmpty(savedSerial)) {
            for (PrinterItem item : HomeActivity.mPrinterList) {
                if (item.device.getSerialNumber().equals(savedSerial)) {
                    setSelectedPrinter(item.device);
                    break;
                }
            }
        }
    }

    /**
     * 取消打印
     **/
    private void cancelPrint() {
        // Resetting both flags and both statuses to Idle means a later finished-job event cannot
        // meet the success condition in onChangedJobStatus for the cancelled run.
        if (mSelectedPrinter != null) {
            if (mJob != null) {
                mJob.cancel();
            }
            cancel_button.setEnabled(false);
            isPrintingBegin = false;
            isPrintingEnd = false;
            printStatus = CanonPrintDevice.DeviceStatus.Idle;
            jobStatus = CanonPrintJob.PrintJobStatus.Idle;
        }
    }

    /**
     * 检查准备
     **/
    private void checkPrepare() {
        // Without a selected printer, this only shows a toast. With one, a wait dialog is shown
        // until the worker thread below posts its result.
        if (mSelectedPrinter != null) {
            TipsUtil.getInstance().showDialog(this, getString(R.string.u_msg_wait));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // prepare() runs on the worker thread and all UI changes are posted back with
                    // runOnUiThread. A false result shows the failure icon; otherwise
                    // isReadyDevice chooses between the ready icon with green text and the waiting
                    // icon with black text.
                    getPrintStatus();
                    boolean prepared = mSelectedPrinter.prepare();
                    if (prepared) {
                        runOnUiThread(() -> {
                            if (mSelectedPrinter.isReadyDevice()) {
                                printer_button.setTextColor(Color.GREEN);
                                img_state.setImageResource(R.drawable.u_prepare_finish);
                            } else {
                                printer_button.setTextColor(Color.BLACK);
                                img_state.setImageResource(R.drawable.u_prepare_wait);
                            }
                            TipsUtil.getInstance().hideDialog();
                            ToastUtils.showLong(getString(R.string.u_msg_prepare_suc));
                        });
                    } else {
                        runOnUiThread(() -> {
                            img_state.setImageResource(R.drawable.u_prepare_failed);
                            printer_button.setTextColor(Color.BLACK);
                            TipsUtil.getInstance().hideDialog();
                            ToastUtils.showLong(getString(R.string.u_msg_prepare_failed));
                        });
                    }
                }
            }).start();

        } else {
            ToastUtils.showLong(getString(R.string.u_msg_please_sel_print));
        }
    }


    /**
     * Receives the events posted by canonPrint's callback, which carry type 1 and use
     * job.isFinished() as the success flag. As a result, only finished jobs reach
     * onChangedJobStatus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrintEvent(PrintEvent event) {
        if (event.isSuccess() && 1 == event.getType()) {
            onChangedJobStatus(event.getData(), event.isSuccess());
        }
    }

    /**
     * 打印结果监听
     *
     * @param jobStatus 打印任务状态文本
     */
    public void onChangedJobStatus(String jobStatus, boolean isOk) {
        // A print counts as complete only when the printer status went from Printing to Idle and
        // the last job status was Succeeded; then it shows a toast and closes through finishBack.
        // Every finished job also re-enables Print, replaces mJob with a fresh job, shows the job
        // status and hides the wait dialog.
        runOnUiThread(() -> {
            LogUtils.v("-----------2" + jobStatus);
            LogUtils.v("-----------3print" + printStatus.toString());
            LogUtils.v("-----------4job" + this.jobStatus.toString());
            if (isOk) {
                if (isPrintingBegin && isPrintingEnd && CanonPrintJob.PrintJobStatus.Succeeded == this.jobStatus) {
                    ToastUtils.showLong(getString(R.string.u_msg_print_complete));
                    finishBack();
                }
                print_button.setEnabled(true);
                // The fresh job carries only the selected printer's defaults. canonPrint applies
                // canonConfigPrint again before each print, so the fixed settings and the copy
                // count are restored then.
                mJob = createJob();
                if (languageno.equals("zh_CN") || languageno.equals("zh_TW")) {
                    ToastUtils.showLong(PrintActivityCore.chinesePrintJobStatus(this.jobStatus));
                } else {
                    ToastUtils.showLong(this.jobStatus.toString());
                }
                TipsUtil.getInstance().hideDialog();
            }
        });


    }

    /**
     * Builds a new job. It receives the printer's default configuration only when a printer is
     * already selected; otherwise setSelectedPrinter applies the defaults later.
     */
    private CanonPrintJob createJob() {
        CanonPrintJob job = new CanonPrintJob();
        if (mSelectedPrinter != null) {
            job.setDefaultPrintConfiguration(getBaseContext(), mSelectedPrinter);
        }
        return job;
    }

    private void openPrinterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.u_select_print));

        ArrayList<String> itemList = new ArrayList<>();
        // Dialog rows follow the order of mPrinterList, so the tapped index maps directly back to
        // the same list entry.
        for (PrinterItem item : HomeActivity.mPrinterList) {
            itemList.add(item.toString());
        }
        builder.setItems(itemList.toArray(new String[itemList.size()]), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrinterItem printer = HomeActivity.mPrinterList.get(which);
                setSelectedPrinter(printer.device);
            }
        });

        AlertDialog printerDialog = builder.show();
        DialogUtils.initDialogSize(printerDialog);
    }

    /**
     * Applies a new selection, which may be null, to the UI, to mJob and to saved preferences. A
     * non-null printer also triggers a status refresh.
     */
    final void setSelectedPrinter(CanonPrintDeviceBase printer) {

        mSelectedPrinter = printer;
        if (mSelectedPrinter != null) {
            String ip = "" + mSelectedPrinter.getPrinterIPAddress().getHostAddress();

            String printerLabel = mSelectedPrinter.toString();
            printer_button.setText(printerLabel);
            if (mSelectedPrinter.isReadyDevice()) {
                img_state.setImageResource(R.drawable.u_prepare_finish);
                printer_button.setTextColor(Color.GREEN);
            } else {
                img_state.setImageResource(R.drawable.u_prepare_wait);
                printer_button.setTextColor(Color.BLACK);
            }
            mJob.setDefaultPrintConfiguration(getBaseContext(), mSelectedPrinter);
            setEnableAllButtonAboutPrinter(true);
            ipAddress(ip);
            // After one second, the copies field is reset to 1 and the fixed configuration is
            // applied for one copy. canonPrint applies the configuration again with whatever count
            // the user has entered.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    et_copyNum.setText("1");//打印交给佳能打印1份
                    canonConfigPrint(1);//打印配置
                }
            }, 1000);


            //保存上次选择的打印设备SERIAL
            MApp.mSp.put("CanonPintSerialNumber", mSelectedPrinter.getSerialNumber());
            // The saved serial and IP are what defaultSelPrint and onIdleHandler use to restore
            // this printer on the next visit.
            MApp.mSp.put("CanonPintIp", ip);
            getPrintStatus();//Canon打印机状态接口
        } else {
            // A null printer, for example from a failed IP lookup, resets the button label and
            // colour, clears the state icon, rebuilds mJob and disables Prepare.
            printer_button.setText(getString(R.string.u_select_print));
            img_state.setImageBitmap(null);
            printer_button.setTextColor(Color.BLACK);
            mJob = createJob();
            setEnableAllButtonAboutPrinter(false);
        }
    }

    private void ipAddress(String ip) {
        char[] chars = ip.toCharArray();
        ArrayList<String> list = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == '.') {
                list.add(stringBuilder.toString());
                stringBuilder.delete(0, stringBuilder.length());
            } else {
                stringBuilder.append(c);
            }
        }
        list.add(stringBuilder.toString());
        // Any part count other than four leaves the fields untouched.
        if (4 == list.size()) {
            editText0.setText(list.get(0));
            editText1.setText(list.get(1));
            editText2.setText(list.get(2));
            editText3.setText(list.get(3));
        }
    }


    /**
     * 所有关于打印机的按钮有效性设定
     **/
    private void setEnableAllButtonAboutPrinter(boolean isEnable) {
        prepare_button.setEnabled(isEnable);
    }

    /**
     * Sets media type, paper size, colour, borderless, duplex and copies on mJob. It does nothing
     * without a selected printer or when the printer returns no parameter list.
     */
    private void canonConfigPrint(int copyNumber) {
        if (null == mSelectedPrinter) {
            return;
        }
        if (mSelectedPrinter.getParameterList() == null) {
            return;
        }
        // The media type value depends only on whether the printer name contains PRO, and the
        // paper size value depends only on canonType. Colour mode, borderless and duplex are
        // always set to the same values.
        if (mSelectedPrinter.getPrinterName().contains("PRO")) {
            mJob.setPrintConfiguration(CanonPrintJob.Configuration.MediaType, 5);
        } else {
            mJob.setPrintConfiguration(CanonPrintJob.Configuration.MediaType, 2);
        }

        if (Canon_SIZE_7X10 == canonType) {
            mJob.setPrintConfiguration(CanonPrintJob.Configuration.PaperSize, 28);
        } else {
            mJob.setPrintConfiguration(CanonPrintJob.Configuration.PaperSize, 9);
        }
        mJob.setPrintConfiguration(CanonPrintJob.Configuration.ColorMode, 1);
        mJob.setPrintConfiguration(CanonPrintJob.Configuration.Borderless, 2);
        mJob.setPrintConfiguration(CanonPrintJob.Configuration.Duplex, 1);
        mJob.setPrintConfiguration(CanonPrintJob.Configuration.Copies, copyNumber);
    }

    /**
     * Builds an address from the four IP fields. It returns null when any field is empty, when any
     * value lies outside 0 to 255, or when the result is not accepted as an IP.
     */
    private InetAddress getUnicastAddress() {
        String octetText0 = editText0.getText().toString();
        String octetText1 = editText1.getText().toString();
        String octetText2 = editText2.getText().toString();
        String octetText3 = editText3.getText().toString();
        if (TextUtils.isEmpty(octetText0) || TextUtils.isEmpty(octetText1) || TextUtils.isEmpty(octetText2) || TextUtils.isEmpty(octetText3)) {
            return null;
        }
        int octet0 = Integer.parseInt(octetText0);
        int octet1 = Integer.parseInt(octetText1);
        int octet2 = Integer.parseInt(octetText2);
        int octet3 = Integer.parseInt(octetText3);
        if (octet0 < 0 || octet0 > 255) {
            return null;
        }
        if (octet1 < 0 || octet1 > 255) {
            return null;
        }
        if (octet2 < 0 || octet2 > 255) {
            return null;
        }
        if (octet3 < 0 || octet3 > 255) {
            return null;
        }
        int checkedOctet0 = getAndUpdateAddressValue(editText0);
        int checkedOctet1 = getAndUpdateAddressValue(editText1);
        int checkedOctet2 = getAndUpdateAddressValue(editText2);
        int checkedOctet3 = getAndUpdateAddressValue(editText3);
        String ip = checkedOctet0 + "." + checkedOctet1 + "." + checkedOctet2 + "." + checkedOctet3;
        if (RegexUtils.isIP(ip)) {
            try {
                return InetAddress.getByName(ip);
            } catch (UnknownHostException e) {
                return null;
            }
        }
        return null;
    }


    /**
     * Returns the field's value as an int clamped to 0..255 and writes any clamped value back to
     * the field. For example, 300 becomes 255 and the field then shows 255. Text that cannot be
     * parsed yields 0 and leaves the field unchanged.
     */
    private int getAndUpdateAddressValue(EditText target) {

        int address = 0;

        try {
            address = Integer.parseInt(target.getText().toString());
        } catch (NumberFormatException e) {
        }

        // Range of 0 to 255
        if (address < 0) {
            address = 0;
            target.setText(String.valueOf(address));
        }
        if (address > 255) {
            address = 255;
            target.setText(String.valueOf(address));
        }

        return address;
    }


    /**
     * Latest printer and job statuses reported by the print callback. onChangedJobStatus reads
     * them, and cancelPrint resets both to Idle.
     */
    CanonPrintDevice.DeviceStatus printStatus = CanonPrintDevice.DeviceStatus.Idle;
    CanonPrintJob.PrintJobStatus jobStatus = CanonPrintJob.PrintJobStatus.Idle;

    /**
     * Requests the selected printer's status and refreshes each entry of the shared printer list.
     * It is called after every non-null selection and before prepare.
     */
    private void getPrintStatus() {
        if (mSelectedPrinter == null) {
            ToastUtils.showLong(getString(R.string.u_msg_please_sel_print));
            return;
        }
        if (mSelectedPrinter != null) {
            mSelectedPrinter.getStatus(new CanonStatusCallback() {
                @Override
                public void onGotStatus(CanonPrinterStatus status) {
                    runOnUiThread(() -> {
                    });
                }
            });
        }
        for (PrinterItem item : HomeActivity.mPrinterList) {
            item.updateStatus();
        }
    }

    /**
     * Synchronized, so overlapping calls from the button and the delayed startup retry run one at
     * a time. The lookup result always replaces the current selection.
     */
    private synchronized void unicast(final boolean isShowToast) {
        final InetAddress address = getUnicastAddress();
        if (address == null && isShowToast) {
            ToastUtils.showLong(getString(R.string.u_msg_err_ip));
            return;
        }
        TipsUtil.getInstance().showDialog(this, getString(R.string.u_msg_wait));
        AsyncTask.execute(() -> {
            // createPrinter runs on the AsyncTask executor. Its result, including null, is passed
            // straight to setSelectedPrinter on the main thread.
            final CanonPrintDeviceBase foundPrinter = CanonPrintDevice.createPrinter(getApplicationContext(), address);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSelectedPrinter(foundPrinter);
                    TipsUtil.getInstance().hideDialog();
                    if (foundPrinter == null) {
                        ToastUtils.showLong(getString(R.string.u_msg_find_failed));
                    }
                }
            });
        });
    }

    /**
     * 执行打印
     **/
    private void executePrint() {
        canonPrint();
    }

    /**
     * Progress flags for the current print. begin is set when the printer reports Printing, and
     * end is set when Idle follows that. onChangedJobStatus reports success only when both are
     * true.
     */
    boolean isPrintingBegin = false;
    boolean isPrintingEnd = false;

    /**
     * Checks, in order: a selected printer, a selected file, a printable configuration, a
     * non-empty copy count, and a count from 1 to 10. The first failed check shows a toast and
     * stops.
     */
    private void canonPrint() {
        if (mSelectedPrinter == null) {
            ToastUtils.showLong(getString(R.string.u_msg_please_sel_print));
            return;
        }
        if (mSelectedFile == null || mSelectedFile == Uri.EMPTY) {
            ToastUtils.showLong(getString(R.string.u_msg_nselect_file));
            return;
        }

        // From here on, the cancel button only cancels mJob and disables itself. It no longer runs
        // cancelPrint's reset of flags and statuses.
        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mJob.cancel();
                view.setEnabled(false);
            }
        });

        // The printability check runs on the job as it is currently configured, before the entered
        // copy count is applied.
        if (!mSelectedPrinter.isPrintableConfiguration(mJob)) {
            ToastUtils.showLong(getString(R.string.u_msg_config_err));
            return;
        }

        String copyNum = et_copyNum.getText().toString().trim();
        if (TextUtils.isEmpty(copyNum)) {
            ToastUtils.showLong(getString(R.string.u_msg_please_num));
            return;
        }

        int copyCount = Integer.parseInt(copyNum);
        // The copy count must be between 1 and 10. For example, 0 or 11 is rejected with a toast
        // and nothing is sent to the printer.
        if (copyCount < 1 || copyCount > 10) {
            ToastUtils.showLong(getString(R.string.u_msg_print_num));
            return;
        }
        // The fixed configuration is applied again with the entered count. Then the file is
        // attached, the flags are reset for this run, Print is disabled and Cancel is enabled.
        canonConfigPrint(copyCount);//打印配置
        mJob.setPrintFile(mSelectedFile, 3, 1, this);
        isPrintingBegin = false;
        isPrintingEnd = false;
        print_button.setEnabled(false);
        cancel_button.setEnabled(true);
        TipsUtil.getInstance().showDialog(this, getString(R.string.u_msg_wait));
        LogUtils.v("-----------1");
        // Printer updates are handled on the main thread, where they set printStatus and the
        // begin/end flags. Job updates record jobStatus and post a PrintEvent.
        mSelectedPrinter.print(mJob, new CanonPrintCallback() {

            @Override
            public void onChangedJobStatus(CanonPrintJob job) {
                // Builds one status text with the printed and total page counts, which is used for
                // both the toast and the posted event.
                String jobStatus = "";
                if (languageno.equals("zh_CN") || languageno.equals("zh_TW")) {
                    String pagesText = "[打印: " + job.getTotalPrintedPage() + " / " + job.getTotalPage() + " 页]";
                    jobStatus = PrintActivityCore.chinesePrintJobStatus(job.getStatus()) + " " + pagesText;
                } else {
                    String pagesText = "[Printed: " + job.getTotalPrintedPage() + " / " + job.getTotalPage() + " pages]";
                    jobStatus = job.getStatus().toString() + " " + pagesText;
                }
                ToastUtils.showLong(jobStatus);
                CanonPrintActivity.this.jobStatus = job.getStatus();
                // Posting the event moves the completion check to the main thread through
                // onPrintEvent. The success flag passed is job.isFinished(), not whether the job
                // succeeded.
                EventBus.getDefault().post(new PrintEvent(job.isFinished(), 1, jobStatus));
                LogUtils.v("-----------1job:" + jobStatus);
            }

            @Override
            public void onChangedPrinterStatus(CanonPrintJob job, CanonPrinterStatus status) {
                runOnUiThread(() -> {
                    printStatus = status.getStatus();
                    if (languageno.equals("zh_CN") || languageno.equals("zh_TW")) {
                        ToastUtils.showLong(PrintActivityCore.chineseDeviceStatus(printStatus));
                    } else {
                        ToastUtils.showLong(printStatus.toString());
                    }
                    // Example sequences: Printing followed by Idle sets both begin and end. Idle
                    // without an earlier Printing leaves end false. Busy changes nothing. Any
                    // other status clears end if printing had started, and hides the wait dialog.
                    if (CanonPrintDevice.DeviceStatus.Printing == printStatus) {
                        isPrintingBegin = true;
                    } else if (CanonPrintDevice.DeviceStatus.Idle == printStatus) {
                        if (isPrintingBegin) {
                            isPrintingEnd = true;
                            TipsUtil.getInstance().hideDialog();
                        } else {
                            isPrintingEnd = false;
                        }
                    } else if (CanonPrintDevice.DeviceStatus.Busy == printStatus) {

                    } else {
                        if (isPrintingBegin) {
                            isPrintingEnd = false;
                        }
                        TipsUtil.getInstance().hideDialog();
                    }

                    String printerStatus = status.getStatus() + " (" + status.getSupportCode() + ")";
                    LogUtils.v("-----------1print:" + printerStatus);
                });

            }
        });
    }

    /**
     * Closes the editing screen together with this one after a successful print. The work is
     * posted to the UI thread because it finishes activities.
     */
    private void finishBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only registered screens whose class name contains EditImageActivity are
                // finished, followed by this screen. Other registered screens stay open.
                for (Activity activity : HomeActivity.activities) {
                    if (activity.getClass().getName().contains("EditImageActivity")) {
                        activity.finish();
                    }
                }
                CanonPrintActivity.this.finish();
            }
        });

    }
}
