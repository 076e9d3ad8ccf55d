package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.canon;

/**
 * EventBus event of a print job: whether it finished, the kind of event (1 for a job status) and
 * the status text.
 */
public class PrintEvent {
    private final boolean success;
    private final int type;
    private final String data;

    public PrintEvent(boolean success, int type, String data) {
        this.success = success;
        this.type = type;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
