package cn.dorritra.app.bluetoothprint.bean.event;

/**
 * 固件升级事件: type 1 = the cutter accepted the firmware header, type 2 = the firmware is written.
 */
public class FirmwareUpdate {

    private boolean success;
    private int type;

    public FirmwareUpdate(boolean success, int type) {
        this.success = success;
        this.type = type;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getType() {
        return type;
    }
}
