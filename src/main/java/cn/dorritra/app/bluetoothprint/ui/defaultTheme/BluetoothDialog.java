/*
 * Shows a centered dialog that scans for Bluetooth devices, lists only those whose names start
 * with "CUT", and connects to the one the user taps, pairing it first when it is not bonded. Scan
 * results and bond changes arrive as EventBus BluetoothEvents on the main thread. Connection state
 * arrives through a callback on MApp.mBluetoothChatService that posts message 0 or 1 to the
 * handler. Message 0 shows the loading dialog, whose outcome posts 1 or 2; 1 reports failure and
 * opens SettingActivity, 2 opens HomeActivity, and both dismiss the dialog and may finish the
 * owning activity. onCreate registers with EventBus and onStop unregisters and clears pending
 * handler messages.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.adapter.BluetoothsAdapter;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.bean.event.BluetoothEvent;
import cn.dorritra.app.bluetoothprint.util.LocationServiceUtils;
import cn.dorritra.app.bluetoothprint.util.RecyclerViewNoBugLinearLayoutManager;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.KCallBack;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索通讯设备对话框
 */
public class BluetoothDialog extends AppCompatDialog {
    private RecyclerView rv_item;
    private Button bt_close;
    private Button bt_refresh;
    //设备列表
    private final List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
    /**
     * Built in initAdapter over bluetoothDevices itself, so adding to that list and then calling
     * notifyDataSetChanged is how new rows appear.
     */
    private BluetoothsAdapter bluetoothsAdapter;
    //蓝牙设备连接中加载框
    private LoadingDialog loadingDialog;
    //是否关闭Activity
    private boolean closeActivity = false;

    /**
     * Supplies the screen metrics, permission checks and requests, and the loading dialog's owner,
     * and is finished after the dialog closes when closeActivity is true.
     */
    private final BaseActivity activity;

    /**
     * This form always sets closeActivity, so closing the dialog or getting a connection result
     * also finishes the activity.
     */
    public BluetoothDialog(@NonNull Context context, BaseActivity activity) {
        super(context, R.style.Theme_Light_Dialog);
        this.activity = activity;
        this.closeActivity = true;
    }

    public BluetoothDialog(@NonNull Context context, BaseActivity activity, boolean closeActivity) {
        super(context, R.style.Theme_Light_Dialog);
        this.activity = activity;
        this.closeActivity = closeActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before initBluetooth starts the scan, since found devices reach
        // this dialog only as ACTION_FOUND events.
        EventBus.getDefault().register(this);
        setContentView(R.layout.dialog_buletooths);
        initWindow();
        rv_item = findViewById(R.id.rv_item);
        bt_close = findViewById(R.id.bt_close);
        bt_refresh = findViewById(R.id.bt_refresh);
        bt_close.setBackgroundResource(R.drawable.item_selector_shape);
        bt_refresh.setBackgroundResource(R.drawable.item_selector_shape);

        if (bt_close != null) {
            bt_close.setOnClickListener(view -> {
                dismiss();
                if (closeActivity) {
                    activity.finish();
                }
            });
        }
        // The service callbacks are set and the list adapter is built before discovery starts, so
        // results and connection states have somewhere to go as soon as they arrive.
        initCallback();
        initAdapter();
        initBluetooth();
    }

    private void initWindow() {
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            dialogWindow.setLayout(displayMetrics.widthPixels, dialogWindow.getAttributes().height);
            // The integer division comes before the multiplication, e.g. width 1080 gives
            // 1080/9*7 = 840 and height 1920 gives 1920/16*12 = 1440. These lp values decide the
            // final size, not the setLayout above.
            lp.width = displayMetrics.widthPixels / 9 * 7;
            lp.height = displayMetrics.heightPixels / 16 * 12;
            // A zero dim amount leaves the screen behind the dialog undimmed.
            lp.dimAmount = 0.0f;
            dialogWindow.setAttributes(lp);
            setCanceledOnTouchOutside(false);
        }
    }

    private void initAdapter() {
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());
        rv_item.setLayoutManager(layoutManager);
        bluetoothsAdapter = new BluetoothsAdapter(R.layout.item_bluetooths, bluetoothDevices);
        rv_item.setAdapter(bluetoothsAdapter);
        rv_item.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // The position indexes bluetoothDevices directly because the adapter was built on
                // that same list.
                BluetoothDevice bluetoothDevice = bluetoothDevices.get(position);
                if (bluetoothDevice != null) {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(getContext(), activity);
                    }
                    // The loading dialog is shown on both paths; for an unbonded device it stays
                    // up until a BOND_NONE event hides it or a BOND_BONDED event starts the
                    // connection.
                    loadingDialog.show();
                    if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        MApp.mBluetoothChatService.connect(bluetoothDevice);
                    } else {
                        try {
                            // createBond is looked up and called by reflection; any exception is
                            // only printed, and the loading dialog stays shown.
                            Method method = BluetoothDevice.class.getMethod("createBond");
                            LogUtils.dTag("qaz", "开始配对");
                            method.invoke(bluetoothDevice);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void initBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        startDiscovery(bluetoothAdapter);
        // The permission request and the retry run in the same tap, so on API 23 and later the
        // retry starts nothing until fine location has been granted and refresh is tapped again.
        bt_refresh.setOnClickListener(view -> {
            activity.setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            startDiscovery(bluetoothAdapter);
        });
    }

    /**
     * 开始扫描设备
     */
    private void startDiscovery(BluetoothAdapter bluetoothAdapter) {
        // From API 23 on, discovery starts only with fine location granted; otherwise the call
        // does nothing and no message is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (!bluetoothAdapter.isDiscovering()) {
                    if (!LocationServiceUtils.isOpenLocService(getContext())) {
                        // The user is sent to the location settings, but discovery is still
                        // started right after without waiting for them to return.
                        LocationServiceUtils.gotoLocServiceSettings(getContext());
                    }
                    bluetoothAdapter.startDiscovery();
                }
            }
        } else {
            // Below API 23 neither the permission nor the location service is checked.
            if (!bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.startDiscovery();
            }
        }
    }

    /**
     * 判断是否是新设备
     *
     * @param device 新设备
     * @return true：是，false：否
     */
    private boolean isNewDevice(BluetoothDevice device) {
        // Duplicates are judged by address: a device is new only if no listed device has the same
        // address, so two cutters of the same name are both listed. A listed device with an empty
        // name would make every device look old, but only names starting with "CUT" are added.
        boolean listed = false;
        // The loop does not stop at the first match; it only sets the flag, so the result is the
        // same either way.
        for (BluetoothDevice listedDevice : bluetoothDevices) {
            if (TextUtils.isEmpty(listedDevice.getName()) || listedDevice.getAddress().equals(device.getAddress())) {
                listed = true;
            }
        }
        return !listed;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothEvent(BluetoothEvent bluetoothEvent) {
        // Events are matched by their message string; any other message is ignored.
        switch (bluetoothEvent.getMessage()) {
            case "BOND_BONDED":
                BluetoothDevice device = (BluetoothDevice) bluetoothEvent.getObj();
                // This finishes the pairing path begun by an item tap: once bonded, the device is
                // connected like an already bonded one.
                MApp.mBluetoothChatService.connect(device);
                break;
            case "ACTION_FOUND":
                BluetoothDevice bluetoothDevice = (BluetoothDevice) bluetoothEvent.getObj();
                if (bluetoothDevice != null) {
                    LogUtils.e("BlueTooth 搜索到的设备:" + bluetoothDevice.getName() + " - " + bluetoothDevice.getAddress());
                    // Example: "CUT-01" with an unlisted address is added; "CUT" alone fails the
                    // length check, and "cut-01" fails the case-sensitive prefix check.
                    if (isNewDevice(bluetoothDevice) && !TextUtils.isEmpty(bluetoothDevice.getName())) {
                        if (bluetoothDevice.getName().length() > 3 && bluetoothDevice.getName().startsWith("CUT")) {
                            bluetoothDevices.add(bluetoothDevice);
                            if (bluetoothsAdapter != null) {
                                bluetoothsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            case "BOND_NONE":
                // BOND_NONE hides the loading dialog so the user can pick a device again.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Removing all messages stops a late 0, 1 or 2 from showing dialogs or starting activities
        // after the dialog has stopped.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    private void initCallback() {
        // Plain data from the service is only logged.
        MApp.mBluetoothChatService.setCBI(data -> LogUtils.e(data));
        // Connection states reach the handler through a weak reference, so the service's callback
        // does not keep the handler and this dialog alive.
        MApp.mBluetoothChatService.setCBIBle(new StaticCallBackInterface(handler));
    }

    /**
     * Messages: 0 means the service reported a connection, 1 means failure and 2 means a confirmed
     * connection.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The callback is set before show so the outcome is routed back here. success checks
            // the service again: with no device or not connected it posts 1, otherwise 2. failure
            // always posts 1.
            if (msg.what == 0) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getContext(), activity);
                }
                loadingDialog.setCallback(new LoadingDialog.Callback() {
                    @Override
                    public void success() {
                        if (MApp.mBluetoothChatService.mDevice == null || !MApp.mBluetoothChatService.isConnected) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void failure(String error) {
                        handler.sendEmptyMessage(1);
                    }
                });
                loadingDialog.show();
                loadingDialog.setConnected(true);
            } else if (msg.what == 1) {
                // On failure the user is sent to SettingActivity to set up the device again.
                ToastUtils.showLong(getContext().getResources().getString(R.string.device_connection_failure));
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Intent intent = new Intent(getContext(), SettingActivity.class);
                getContext().startActivity(intent);
                dismiss();
                if (closeActivity) {
                    activity.finish();
                }
            } else if (msg.what == 2) {
                // HomeActivity starts before the dialogs close, and the owning activity is
                // finished last when closeActivity is true.
                Intent intent = new Intent(getContext(), HomeActivity.class);
                getContext().startActivity(intent);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                dismiss();
                if (closeActivity) {
                    activity.finish();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is consumed without calling super, so the dialog's default key handling
        // is skipped.
        return true;
    }

    /**
     * 静态内部类，避免内存泄漏
     */
    private static class StaticCallBackInterface implements KCallBack.CallBackInterface {
        /**
         * Held weakly so the shared service's reference does not keep the handler alive.
         */
        WeakReference<Handler> weakReference;

        public StaticCallBackInterface(Handler handler) {
            this.weakReference = new WeakReference<>(handler);
        }

        @Override
        public void sendToData(String str) {
            Handler handler = weakReference.get();
            if (handler != null) {
                // Only the exact string "STATE_CONNECTED" posts 0; null, empty or any other state,
                // such as "STATE_CONNECTING", posts 1.
                if (TextUtils.isEmpty(str) || !str.equals("STATE_CONNECTED")) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

}
