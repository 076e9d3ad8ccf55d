package cn.dorritra.app.bluetoothprint.bean.event;

/**
 * 打印完成事件: posted when the cutter reports that the cut job is finished.
 */
public class PrintOver {

    private boolean over;

    public PrintOver(boolean over) {
        this.over = over;
    }

    public boolean isOver() {
        return over;
    }
}
