/*
 * Turns Android Bluetooth system broadcasts into BluetoothEvent posts on the default EventBus,
 * each tagged with a string key and carrying the affected BluetoothDevice or null. Only adapter
 * on/off, device found, ACL connect/disconnect and bond results reach subscribers; the other
 * actions are only logged. Two cases also act on the shared MApp.mBluetoothChatService: adapter
 * off stops it, and an ACL drop of the device it holds stops it and starts a reconnect through
 * BluetoothUtils. Which actions arrive depends on the IntentFilter this receiver is registered
 * with.
 */
package cn.dorritra.app.bluetoothprint.util.bluetoothp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.bean.event.BluetoothEvent;

import com.blankj.utilcode.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Describe: 接收蓝牙相关广播
 */
public class AllBluetoothStateBroadcastReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // ERROR is the fallback when the extra is missing, and it matches none of the
                // cases below, so such a broadcast does nothing.
                final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LogUtils.d("BroadcastReceiver", "STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        EventBus.getDefault().post(new BluetoothEvent<>("STATE_ON", null));
                        LogUtils.d("BroadcastReceiver", "STATE_ON 手机蓝牙开启");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        LogUtils.d("BroadcastReceiver", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // Unlike STATE_ON, this case also stops the shared service in MApp,
                        // whatever device it was holding, after subscribers have been sent the
                        // event.
                        EventBus.getDefault().post(new BluetoothEvent<>("STATE_OFF", null));
                        MApp.mBluetoothChatService.stop();
                        LogUtils.d("BluetoothChatService", "STATE_OFF 手机蓝牙关闭");
                        break;
                }
                break;
            case BluetoothDevice.ACTION_FOUND:    //发现新设备
                // The device is passed on as read from the intent, so subscribers receive null if
                // the extra is absent.
                BluetoothDevice foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                EventBus.getDefault().post(new BluetoothEvent<>("ACTION_FOUND", foundDevice));
                LogUtils.d("BroadcastReceiver", "蓝牙发现设备");
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                LogUtils.d("BroadcastReceiver", "蓝牙扫描结束");
                break;

            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                LogUtils.d("BroadcastReceiver", "蓝牙开始扫描设备");
                break;

            /*蓝牙设备连接状态改变广播Action ACTION_ACL_CONNECTED*/
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                BluetoothDevice intentDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // getName can return null for a device with no known name; string concatenation
                // then logs it as "null".
                String name = intentDevice.getName();
                EventBus.getDefault().post(new BluetoothEvent<>("ACTION_ACL_CONNECTED", intentDevice));
                LogUtils.d("BroadcastReceiver", "连接 device name: " + name);
                LogUtils.d("BroadcastReceiver", "蓝牙设备已连接");
                break;
            /*蓝牙设备连接状态改变广播Action ACTION_ACL_DISCONNECTED*/
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                BluetoothDevice intentDisconnectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String nameDisconnected = intentDisconnectedDevice.getName();
                // Only a disconnect of the device the shared service currently holds gets handled;
                // the match is by address string, and a null mDevice skips it. Disconnects of any
                // other device are only logged.
                if (MApp.mBluetoothChatService.mDevice != null
                        && MApp.mBluetoothChatService.mDevice.getAddress().equals(intentDisconnectedDevice.getAddress())) {
                    LogUtils.d("BroadcastReceiver", "蓝牙设备已断开 Service stop");
                    // Stopping first resets the service before bluetoothConnect tries the same
                    // device again, and subscribers get the event only after that attempt has
                    // started.
                    MApp.mBluetoothChatService.stop();
                    BluetoothUtils.bluetoothConnect(intentDisconnectedDevice);
                    EventBus.getDefault().post(new BluetoothEvent<>("ACTION_ACL_DISCONNECTED", intentDisconnectedDevice));
                }
                LogUtils.d("BroadcastReceiver", "断开 device name: " + nameDisconnected);
                LogUtils.d("BroadcastReceiver", "蓝牙设备已断开");
                break;

            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                BluetoothDevice curDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtils.d("BroadcastReceiver", "device name: " + curDevice.getName());
                // -1 is the fallback when the bond extra is missing; it matches no BOND_ constant,
                // so only the device name gets logged.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDING:
                        LogUtils.d("BroadcastReceiver", "BOND_BONDING 正在配对");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        LogUtils.d("BroadcastReceiver", "BOND_BONDED 配对成功");
                        EventBus.getDefault().post(new BluetoothEvent<>("BOND_BONDED", curDevice));
                        break;
                    // BOND_NONE arrives both when a pairing is removed and when a pairing attempt
                    // fails, and both post the same event.
                    case BluetoothDevice.BOND_NONE:
                        LogUtils.d("BroadcastReceiver", "BOND_NONE 删除配对");
                        EventBus.getDefault().post(new BluetoothEvent<>("BOND_NONE", curDevice));
                        break;
                }
                break;
            case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                /*连接状态*/
                int cState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
                LogUtils.d("BroadcastReceiver", "CONNECTION_STATE 连接状态：" + cState);
                break;
        }
    }
}
