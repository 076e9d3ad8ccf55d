package cn.dorritra.app.bluetoothprint.util.bluetoothp;

/**
 * 蓝牙指令的返回结果. content is never null: "" when nothing came back.
 */
public class BluetoothMessage {

    private boolean success;
    private String content;

    public BluetoothMessage(boolean success, String content) {
        this.success = success;
        this.content = content == null ? "" : content;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getContent() {
        return content;
    }
}
