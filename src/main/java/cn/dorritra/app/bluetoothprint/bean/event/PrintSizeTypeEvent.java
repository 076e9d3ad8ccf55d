package cn.dorritra.app.bluetoothprint.bean.event;

/**
 * 尺寸列表事件: posted when the cut-size list (MApp.mPrintListType) has been read again.
 */
public class PrintSizeTypeEvent {

    private boolean success;
    private int type;
    private String message;

    public PrintSizeTypeEvent(boolean success, int type, String message) {
        this.success = success;
        this.type = type;
        this.message = message;
    }
}
