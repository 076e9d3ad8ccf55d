/*
 * Fills a plain device row with the device's name and address as returned, with no placeholder for
 * missing values, unlike BluetoothDeviceAdapter.
 */
package cn.dorritra.app.bluetoothprint.adapter;

import android.bluetooth.BluetoothDevice;

import cn.dorritra.app.bluetoothprint.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class BluetoothsAdapter extends BaseQuickAdapter<BluetoothDevice, BaseViewHolder> {

    public BluetoothsAdapter(int layoutResID, List<BluetoothDevice> data) {
        super(layoutResID, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BluetoothDevice bluetoothDevice) {
        baseViewHolder.setText(R.id.device_name,bluetoothDevice.getName());
        baseViewHolder.setText(R.id.device_mac,bluetoothDevice.getAddress());
    }
}
