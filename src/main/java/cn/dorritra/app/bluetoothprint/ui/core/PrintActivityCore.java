package cn.dorritra.app.bluetoothprint.ui.core;

import jp.co.fenrovex.android.print.ij.sdk.CanonPrintDevice;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrintJob;

public class PrintActivityCore {

    /**
     * 获取打印机状态描述
     * @param deviceStatus 状态
     * @return 描述
     */
    public static String chineseDeviceStatus(CanonPrintDevice.DeviceStatus deviceStatus) {
        String result = "";
        switch (deviceStatus) {
            case Unknown:
                result = "未知";
                break;
            case Idle:
                result = "空闲";
                break;
            case Printing:
                result = "打印中";
                break;
            case CoverOpened:
                result = "盖打开";
                break;
            case PaperJammed:
                result = "卡纸";
                break;
            case PaperEmpty:
                result = "纸已用完";
                break;
            case Busy:
                result = "忙碌";
                break;
            case GeneralError:
                result = "常见错误";
                break;
            case Canceled:
                result = "已取消";
                break;
        }
        return result;
    }

    /**
     * 获取任务状态信息
     * @param status 状态
     * @return 描述
     */
    public static String chinesePrintJobStatus(CanonPrintJob.PrintJobStatus status) {
        String result = "";
        switch (status) {
            case Idle: result = "空闲"; break;
            case Preparing: result = "准备中"; break;
            case Printing: result = "打印中"; break;
            case Canceling: result = "取消中"; break;
            case Canceled: result = "已取消"; break;
            case Succeeded: result = "成功"; break;
            case Failed: result = "错误"; break;
            case Failed_Connection: result = "连接错误"; break;
            case Failed_PaperJam: result = "卡纸"; break;
            case Failed_Rendering: result = "呈现错误"; break;
            case Failed_InvalidConfig: result = "无效的配置"; break;
        }
        return result;
    }

    /**
     * Whether the text is a port an http address can take: 1 to 65535.
     */
    public static boolean isPort(String port) {
        return port.matches("\\d{1,5}") && Integer.parseInt(port) >= 1 && Integer.parseInt(port) <= 65535;
    }
}
