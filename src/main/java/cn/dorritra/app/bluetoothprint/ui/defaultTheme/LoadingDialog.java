/*
 * A loading dialog that runs the initialisation exchange with a newly connected Bluetooth printer.
 * setConnected(true) starts a background thread that sends a fixed series of requests through
 * MApp.mBluetoothChatService. Each "KEY=value;" reply is parsed into MApp.mSp, the size list fills
 * MApp.mPrintListType, and a PrintSizeTypeEvent is posted. At the first failing step, if a
 * callback is set, it receives a step-specific message and the dialog is dismissed. After every
 * step succeeds it reports success, calls BluetoothUtils.getRinfo and dismisses. The dialog must
 * have been created before setMessage or setConnected is called, and the callback should be set
 * before setConnected.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.bean.event.PrintSizeTypeEvent;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothMessage;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothUtils;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.Instructions;

import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.security.SecureRandom;

import org.greenrobot.eventbus.EventBus;

public class LoadingDialog extends AppCompatDialog {

    /**
     * Both methods are invoked from the worker thread started by setConnected, not from the main
     * thread, so implementations that touch views must switch threads themselves.
     */
    public interface Callback {
        void success();

        void failure(String message);
    }

    private Callback callback;
    private TextView tv_message;
    private LinearLayout ll_bg;

    private String content;

    private boolean connected = false;

    private Activity activity;

    /**
     * Each call with true starts another worker thread; concurrent threads would share the content
     * and bluetoothMessage fields.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        // tv_message is only assigned in onCreate, so calling this before the dialog has been
        // created throws a NullPointerException.
        if (!TextUtils.isEmpty(content))
            tv_message.setText(content);
        if (connected)
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    initInstructions();
                }
            }.start();
    }

    public void setCallback(Callback callback) {
        if (this.callback != null)
            this.callback = null;
        this.callback = callback;
    }

    /**
     * content is overwritten with raw device replies during initialisation, so a later
     * setConnected call redisplays the last reply rather than this message.
     */
    public void setMessage(String content) {
        this.content = content;
        if (!TextUtils.isEmpty(content))
            tv_message.setText(content);
    }

    /**
     * context supplies the dialog theme; activity is used only in initWindow to read the display
     * metrics.
     */
    public LoadingDialog(Context context, Activity activity) {
        super(context, R.style.Theme_Light_Dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        initWindow();
        tv_message = findViewById(R.id.tv_message);
        ll_bg = findViewById(R.id.ll_bg);
    }

    protected void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // lp is the window's attribute object, so the WRAP_CONTENT values written below
            // replace this full-width layout when setAttributes applies them. The final size
            // therefore follows the content.
            window.setLayout(displayMetrics.widthPixels, window.getAttributes().height);
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // A dim amount of zero leaves the screen behind the dialog undimmed, and outside
            // touches cannot cancel it while initialisation runs.
            lp.dimAmount = 0f;
            window.setAttributes(lp);
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Holds the reply of the most recent step; every step overwrites it.
     */
    private BluetoothMessage bluetoothMessage;

    /**
     * Runs the steps strictly in order: ID, software version, hardware version, model, PG head,
     * device number, size list, reverse handshake, then server address. Each request's reply is
     * returned synchronously by the chat service, and a later step never runs after an earlier one
     * fails.
     */
    private void initInstructions() {
        bluetoothMessage = MApp.mBluetoothChatService.callback(Instructions.getID());
        LogUtils.e("获取设备唯一 ID " + bluetoothMessage.getContent());
        if (bluetoothMessage.isSuccess() && !TextUtils.isEmpty(bluetoothMessage.getContent())) {
            content = bluetoothMessage.getContent();
            // Worked example: reply "X=ABC;" loses its ";" to become "X=ABC", which splits into
            // ["X","ABC"], so "ABC" is stored. A reply like "A=B=C" splits into three parts and
            // stores nothing, yet the step still counts as success.
            if (content.contains(";"))
                content = content.replace(";", "");
            if (content.contains("=")) {
                String[] temp = content.split("=");
                if (temp.length == 2)
                    MApp.mSp.put("PID", temp[1]);
            }
        } else {
            // Without a callback the sequence still stops here, but the dialog is not dismissed.
            if (callback != null) {
                callback.failure(getContext().getResources().getString(R.string.init_text_0));
                dismiss();
            }
            return;
        }
        // Same parsing as the ID step; only the request argument, the stored key (SVER) and the
        // failure message differ. The next three steps follow this pattern too.
        bluetoothMessage = MApp.mBluetoothChatService.callback(Instructions.getEdition(0));
        LogUtils.e("RSVER;  获取机器软件版本 " + bluetoothMessage.getContent());
        if (bluetoothMessage.isSuccess() && !TextUtils.isEmpty(bluetoothMessage.getContent())) {
            content = bluetoothMessage.getContent();
            if (content.contains(";"))
                content = content.replace(";", "");
            if (content.contains("=")) {
                String[] temp = content.split("=");
                if (temp.length == 2)
                    MApp.mSp.put("SVER", temp[1]);
            }
        } else {
            if (callback != null) {
                callback.failure(getContext().getResources().getString(R.string.init_text_1));
                dismiss();
            }
            return;
        }
        bluetoothMessage = MApp.mBluetoothChatService.callback(Instructions.getEdition(1));
        LogUtils.e("获取机器硬件版本 " + bluetoothMessage.getContent());
        if (bluetoothMessage.isSuccess() && !TextUtils.isEmpty(bluetoothMessage.getContent())) {
            content = bluetoothMessage.getContent();
            if (content.contains(";"))
                content = content.replace(";", "");
            if (content.contains("=")) {
                String[] temp = content.split("=");
                if (temp.length == 2)
                    MApp.mSp.put("HVER", temp[1]);
            }
        } else {
            if (callback != null) {
                callback.failure(getContext().getResources().getString(R.string.init_text_2));
                dismiss();
            }
            return;
        }
        bluetoothMessage = MApp.mBluetoothChatService.callback(Instructions.getEdition(2));
        LogUtils.e("获取机器型号 " + bluetoothMessage.getContent());
        if (bluetoothMessage.isSuccess() && !TextUtils.isEmpty(bluetoothMessage.getContent())) {
            content = bluetoothMessage.getContent();
            if (content.contains(";"))
                content = content.replace(";", "");
            if (content.contains("=")) {
                String[] temp = content.split("=");
                if (temp.length == 2)
                    MApp.mSp.put("MODE", temp[1]);
            }
        } else {
            if (callback != null) {
                callback.failure(getContext().getResources().getString(R.string.init_text_3));
                dismiss();
            }
            return;
        }
        bluetoothMessage = MApp.mBluetoothChatService.callback(Instructions.getEdition(3));
        LogUtils.e("获取机器PG头 " + bluetoothMessage.getContent());
        if (bluetoothMessage.isSuccess() && !TextUtils.isEmpty(bluetoothMessage.getContent())) {
            content = bluetoothMessage.getContent();
            if (content.contains(";"))
                content = content.replace(";", "");
            if (content.contains("=")) {
                String[] temp = content.split("=");
                if (temp.length == 2)
                    MApp.mSp.put("PGHEAD", temp[1]);
            }
        } else {
            if (callback != null) {
                callback.failure(getContext().getResources().getString(R.string.init_text_4));
                dismiss();
            }
            return;
        }
        bluetoothMessage = MApp.mBluetoothChatService.callback(Instructions.readID());
        LogUtils.e("读机器ID号 " + bluetoothMessage.getContent());
        if (bluetoothMessage.isSuccess() && !TextUtils.isEmpty(bluetoothMessage.getContent())) {
            content = bluetoothMessage.getContent();
            if (content.contains(";"))
                content = content.replace(";", "");
            if (content.contains("=")) {
                String[] temp = content.split("=");
                if (temp.length == 2) {
                    if (!TextUtils.isEmpty(temp[1])) {
                        MApp.mSp.put("DEVNO", temp[1]);
                    }
                }
            }
        } else {
            if (callback != null) {
                callback.failure(getContext().getResources().getString(R.string.init_text_5));
                dismiss();
            }
            return;
        }
        bluetoothMessage = MApp.mBluetoothChatService.callback(Instructions.printTypeSize());
        LogUtils.e("获取尺寸列表 " + bluetoothMessage.getContent());
        if (bluetoothMessage.isSuccess() && !TextUtils.isEmpty(bluetoothMessage.getContent())) {

            content = bluetoothMessage.getContent();
            if (!TextUtils.isEmpty(content)) {
                // Entries are separated by ";" and fields by ","; only entries with exactly five
                // fields are kept, as fields[4]*fields[3]. Example: "a,b,c,80,50;" gives "50*80",
                // while a four-field entry is skipped.
                String[] entries = content.split(";");
                if (MApp.mPrintListType == null) {
                    MApp.mPrintListType = new ArrayList<>();
                }
                // Clearing first keeps sizes from an earlier connection from surviving; the list
                // may end up empty.
                MApp.mPrintListType.clear();
                for (int index = 0; index < entries.length; index++) {
                    String entry = entries[index];
                    String[] fields = entry.split(",");
                    if (fields != null && fields.length == 5) {
                        MApp.mPrintListType.add(fields[4] + "*" + fields[3]);
                    }
                }
            }
            // Posted whenever the reply was non-empty, even if no entry had five fields.
            EventBus.getDefault().post(new PrintSizeTypeEvent(true, 1, ""));
        } else {
            if (callback != null) {
                callback.failure(getContext().getResources().getString(R.string.init_text_5));
                dismiss();
            }
            return;
        }
        // Reverse handshake: the device must answer with the decoded form of this challenge
        int key = new SecureRandom().nextInt(999999999);
        bluetoothMessage = MApp.mBluetoothChatService.callback(Instructions.passU32(key));
        LogUtils.e("反向握手 " + bluetoothMessage.getContent());
        // Worked example: reply "K=a,b,N;" becomes "K=a,b,N", then "a,b,N" splits into three
        // parts, and N must equal the decimal string of Cmd_DePassU32(key). Any other shape leaves
        // status false and fails with init_text_6.
        if (bluetoothMessage.isSuccess() && !TextUtils.isEmpty(bluetoothMessage.getContent())) {
            boolean status = false;
            content = bluetoothMessage.getContent();
            if (content.contains(";"))
                content = content.replace(";", "");
            if (content.contains("=")) {
                String[] temp = content.split("=");
                if (temp.length == 2) {
                    if (temp[1].contains(";"))
                        temp[1] = temp[1].replace(";", "");
                    if (temp[1].contains(",")) {
                        String[] temp2 = temp[1].split(",");
                        if (temp2.length == 3) {
                            // The comparison is on exact strings, so leading zeros or spaces in N
                            // make the handshake fail.
                            if (Long.toString(Instructions.Cmd_DePassU32(key)).equals(temp2[2])) {
                                status = true;
                            }
                        }
                    }
                }
            }
            if (!status) {
                if (callback != null) {
                    callback.failure(getContext().getResources().getString(R.string.init_text_6));
                    dismiss();
                }
                return;
            }
        } else {
            if (callback != null) {
                callback.failure(getContext().getResources().getString(R.string.init_text_6));
                dismiss();
            }
            return;
        }
        bluetoothMessage = MApp.mBluetoothChatService.callback(Instructions.getIP());
        LogUtils.e("获取IP " + bluetoothMessage.getContent());
        if (bluetoothMessage.isSuccess() && !TextUtils.isEmpty(bluetoothMessage.getContent())) {
            String url = null;
            String compno = null;
            content = bluetoothMessage.getContent();
            // Unlike earlier steps, a reply without ";" is not parsed at all and ends in the
            // init_text_7 failure.
            if (!TextUtils.isEmpty(content) && content.contains(";")) {
                String[] items = content.split(";");
                for (String item : items) {
                    // Matching is by substring, and a later item overwrites an earlier one. A
                    // value that itself contains "=" splits into more than two parts and is
                    // ignored.
                    if (!TextUtils.isEmpty(item) && item.contains("URL=")) {
                        String[] urlParts = item.split("=");
                        if (urlParts.length == 2) {
                            url = urlParts[1];
                        }
                    }
                    if (!TextUtils.isEmpty(item) && item.contains("COMPNO=")) {
                        String[] compnoParts = item.split("=");
                        if (compnoParts.length == 2)
                            compno = compnoParts[1];
                    }
                }
            }
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(compno)) {

                // url is non-empty here, so taking the last character is in range. Example: "base"
                // becomes "base/", and PIC_URL becomes "base/Userfile/Partpic/" with a single
                // slash.
                if (!url.substring(url.length() - 1).equals("/"))
                    url += "/";

                MApp.mSp.put("URL", url);
                MApp.mSp.put("COMPNO", compno);

                MApp.mSp.put("PIC_URL", url + "Userfile/Partpic/");
                // The callback's success runs before getRinfo and before the dialog closes. On
                // this path dismiss happens whether or not a callback is set.
                if (callback != null) {
                    callback.success();
                }

                BluetoothUtils.getRinfo();
                dismiss();
            } else {
                // When no callback is set, a missing URL or COMPNO leaves the dialog open.
                if (callback != null) {
                    callback.failure(getContext().getResources().getString(R.string.init_text_7));
                    dismiss();
                    return;
                }
            }
        } else {
            if (callback != null) {
                callback.failure(getContext().getResources().getString(R.string.init_text_7));
                dismiss();
                return;
            }
        }
    }

}
