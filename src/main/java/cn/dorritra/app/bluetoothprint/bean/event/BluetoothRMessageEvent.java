package cn.dorritra.app.bluetoothprint.bean.event;

/**
 * 蓝牙返回事件: the reply to a command sent with BluetoothChatService.callback(pageTag, cmd).
 * sendCmd is the exact command text that was sent.
 */
public class BluetoothRMessageEvent {

    private String pageTag;
    private String sendCmd;
    private String content;

    public BluetoothRMessageEvent(String pageTag, String sendCmd, String content) {
        this.pageTag = pageTag;
        this.sendCmd = sendCmd;
        this.content = content;
    }

    public String getPageTag() {
        return pageTag;
    }

    public String getSendCmd() {
        return sendCmd;
    }

    public String getContent() {
        return content;
    }
}
