package cn.dorritra.app.bluetoothprint.bean.event;

/**
 * 蓝牙状态事件: a state tag ("CONNECT_SUC", "STATE_OFF", "BOND_BONDED"...) and, for device
 * events, the device it is about.
 */
public class BluetoothEvent<T> {

    private String message;
    private T obj;

    public BluetoothEvent(String message) {
        this.message = message;
    }

    public BluetoothEvent(String message, T obj) {
        this.message = message;
        this.obj = obj;
    }

    public String getMessage() {
        return message;
    }

    public T getObj() {
        return obj;
    }
}
