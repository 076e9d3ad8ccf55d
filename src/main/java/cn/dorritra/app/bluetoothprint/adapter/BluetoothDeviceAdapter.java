/*
 * Fills one device row with the device's name and address, a green ready or red new state label,
 * and a button caption. Missing names and addresses get placeholder strings. For bonded devices
 * the caption depends on whether isConnected, read by reflection, returns true.
 */
package cn.dorritra.app.bluetoothprint.adapter;

import android.bluetooth.BluetoothDevice;
import android.widget.Button;
import android.widget.TextView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * This class is an adapter.<br>
 * It creates Bluetooth devices list.
 *
 * BluetoothDeviceAdapter
 */
public class BluetoothDeviceAdapter extends BaseQuickAdapter<BluetoothDevice, BaseViewHolder> {

    public BluetoothDeviceAdapter(int layoutResID, List<BluetoothDevice> data) {
        super(layoutResID, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BluetoothDevice item) {
        TextView deviceName, deviceHardwareAddress, deviceState;
        Button devicePair;
        deviceName = helper.getView(R.id.device_name);
        deviceHardwareAddress = helper.getView(R.id.device_mac);
        deviceState = helper.getView(R.id.device_state);
        devicePair = helper.getView(R.id.device_pair);
        int deviceBondState;
        String name, mac, state;

        deviceBondState = item.getBondState();
        name = item.getName();
        mac = item.getAddress();
        // A null or empty name shows the unnamed string.
        if (name == null || name.length() == 0) {
            name = MApp.instance.getResources().getString(R.string.unnamed);
        }

        // Every state other than BOND_BONDED, including bonding in progress, is shown as "new" in
        // red.
        if (deviceBondState == BluetoothDevice.BOND_BONDED) {// IS BOND
            deviceState.setTextColor(MApp.instance.getResources().getColor(R.color.green));
            state = "ready";
        } else { // IS NEW
            deviceState.setTextColor(MApp.instance.getResources().getColor(R.color.red));
            state = "new";
        }
        // A null or empty address shows the unknown string.
        if (mac == null || mac.length() == 0) {
            mac = MApp.instance.getResources().getString(R.string.unknown);
        }

        deviceName.setText(name);
        deviceHardwareAddress.setText(mac);
        deviceState.setText(state);

        // Unbonded devices always get the repair caption; only bonded ones are checked for a live
        // connection.
        if (item.getBondState() == BluetoothDevice.BOND_BONDED) {
            Method isConnectedMethod = null;
            try {
                // isConnected is looked up by reflection rather than called directly, and it is
                // invoked with no arguments on this item.
                isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                boolean connected = (boolean) isConnectedMethod.invoke(item, (Object[]) null);
                if (connected) {
                    devicePair.setText(R.string.connected);
                } else {
                    devicePair.setText(R.string.repaired);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
                devicePair.setText(R.string.repaired);
            }
        } else {
            devicePair.setText(R.string.repair);
        }
    }
}
