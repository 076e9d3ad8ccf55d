package cn.dorritra.app.bluetoothprint.bean.event;

/**
 * 通用事件: an event name and the data that goes with it.
 */
public class MessageEvent<T> {

    private String event;
    private T data;

    public MessageEvent(String event, T data) {
        this.event = event;
        this.data = data;
    }

    public String getEvent() {
        return event;
    }

    public T getData() {
        return data;
    }
}
