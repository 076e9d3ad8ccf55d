/*
 * Connects to an already bonded Bluetooth device and, once the link reports connected, runs a
 * fixed series of request/reply commands on a background thread. Each step sends one command
 * through MApp.mBluetoothChatService.callback, parses a KEY=value reply and stores the value in
 * MApp.mSp. The first failed or empty reply ends the series. The server URL, company number, print
 * size list and extra device info are read only after a random-number handshake matches. The
 * result is posted to the EventBus as a CONNECT_SUC or CONNECT_ERR BluetoothEvent;
 * cmdPrintTypeSize sends a size and type change afterwards.
 */
package cn.dorritra.app.bluetoothprint.util.bluetoothp;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.bean.event.BluetoothEvent;
import cn.dorritra.app.bluetoothprint.bean.event.PrintSizeTypeEvent;

import com.blankj.utilcode.util.LogUtils;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 连接蓝牙
 */

public class BluetoothUtils {

    /**
     * Only a device whose bond state is BOND_BONDED is handled; any other state returns at once,
     * with no connect attempt and no event. The callback is registered before connect(device) is
     * called.
     */
    public static void bluetoothConnect(BluetoothDevice device) {
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            MApp.mBluetoothChatService.setCBIBle(new KCallBack.CallBackInterface() {
                @Override
                public void sendToData(String data) {
                    // Any state string other than exactly STATE_CONNECTED, including null or
                    // empty, posts CONNECT_ERR straight from the callback.
                    if (!TextUtils.isEmpty(data) && data.equals("STATE_CONNECTED")) {
                        // initInstructions makes a chain of callback calls that each return their
                        // reply directly, so it runs on its own thread rather than inside the
                        // state callback.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                if (initInstructions()) {
                                    LogUtils.d("Bluetooth数据", "BondState>>>CONNECT_SUC");
                                    EventBus.getDefault().post(new BluetoothEvent<String>("CONNECT_SUC"));
                                } else {
                                    LogUtils.d("Bluetooth数据", "BondState>>>CONNECT_ERR1");
                                    EventBus.getDefault().post(new BluetoothEvent<String>("CONNECT_ERR"));
                                }
                            }
                        }.start();

                    } else {
                        LogUtils.d("qaz", "BondState>>>" + data);
                        EventBus.getDefault().post(new BluetoothEvent<String>("CONNECT_ERR"));
                    }
                }
            });

            MApp.mBluetoothChatService.connect(device);
        }
    }


    /**
     * 依次读取设备信息并完成反向握手，全部成功时返回 true
     */
    private static boolean initInstructions() {

        //获取设备唯一ID
        BluetoothMessage PID = MApp.mBluetoothChatService.callback(Instructions.getID());
        LogUtils.e("获取设备唯一 ID " + PID.getContent());
        if (!PID.isSuccess() || TextUtils.isEmpty(PID.getContent())) {
            return false;
        }
        // Reply parsing, repeated for each step: "PID=1234;" becomes "PID=1234" with semicolons
        // removed, splits on "=" into two parts, and "1234" is stored under PID. A reply with no
        // "=", or with more than one, still lets the step pass but stores nothing.
        String CmdPID = PID.getContent();
        if (CmdPID.contains(";")) {
            CmdPID = CmdPID.replace(";", "");
        }
        if (CmdPID.contains("=")) {
            String[] cms = CmdPID.split("=");
            if (cms.length == 2) {
                MApp.mSp.put("PID", cms[1]);
            }
        }

        //获取软件版本
        BluetoothMessage SVER = MApp.mBluetoothChatService.callback(Instructions.getEdition(0));
        LogUtils.e("RSVER;  获取机器软件版本 " + SVER.getContent());
        if (!SVER.isSuccess() || TextUtils.isEmpty(SVER.getContent())) {
            return false;
        }
        String CmdSVER = SVER.getContent();
        if (CmdSVER.contains(";")) {
            CmdSVER = CmdSVER.replace(";", "");
        }
        if (CmdSVER.contains("=")) {
            String[] cms = CmdSVER.split("=");
            if (cms.length == 2) {
                MApp.mSp.put("SVER", cms[1]);
            }
        }

        //获取硬件版本
        BluetoothMessage HVER = MApp.mBluetoothChatService.callback(Instructions.getEdition(1));
        LogUtils.e("获取机器硬件版本 " + HVER.getContent());
        if (!HVER.isSuccess() || TextUtils.isEmpty(HVER.getContent())) {
            return false;
        }
        String CmdHVER = HVER.getContent();
        if (CmdHVER.contains(";")) {
            CmdHVER = CmdHVER.replace(";", "");
        }
        if (CmdHVER.contains("=")) {
            String[] cms = CmdHVER.split("=");
            if (cms.length == 2) {
                MApp.mSp.put("HVER", cms[1]);
            }
        }

        //获取设备型号
        BluetoothMessage MODE = MApp.mBluetoothChatService.callback(Instructions.getEdition(2));
        LogUtils.e("获取机器型号 " + MODE.getContent());
        if (!MODE.isSuccess() || TextUtils.isEmpty(MODE.getContent())) {
            return false;
        }
        String CmdMODE = MODE.getContent();
        if (CmdMODE.contains(";")) {
            CmdMODE = CmdMODE.replace(";", "");
        }
        if (CmdMODE.contains("=")) {
            String[] cms = CmdMODE.split("=");
            if (cms.length == 2) {
                MApp.mSp.put("MODE", cms[1]);
            }
        }

        //获取PG头
        BluetoothMessage PGHEAD = MApp.mBluetoothChatService.callback(Instructions.getEdition(3));
        LogUtils.e("获取机器PG头 " + PGHEAD.getContent());
        if (!PGHEAD.isSuccess() || TextUtils.isEmpty(PGHEAD.getContent())) {
            return false;
        }
        String CmdPGHEAD = PGHEAD.getContent();
        if (CmdPGHEAD.contains(";")) {
            CmdPGHEAD = CmdPGHEAD.replace(";", "");
        }
        if (CmdPGHEAD.contains("=")) {
            String[] cms = CmdPGHEAD.split("=");
            if (cms.length == 2) {
                MApp.mSp.put("PGHEAD", cms[1]);
            }
        }

        //读机器ID号
        BluetoothMessage DEVNO = MApp.mBluetoothChatService.callback(Instructions.readID());
        LogUtils.e("读机器ID号 " + DEVNO.getContent());
        if (!DEVNO.isSuccess() || TextUtils.isEmpty(DEVNO.getContent())) {
            return false;
        }
        String CmdDEVNO = DEVNO.getContent();
        if (CmdDEVNO.contains(";")) {
            CmdDEVNO = CmdDEVNO.replace(";", "");
        }
        // String.split drops trailing empty strings, so "DEVNO=" gives one part and is skipped
        // like any other malformed reply.
        if (CmdDEVNO.contains("=")) {
            String[] cms = CmdDEVNO.split("=");
            if (cms.length == 2 && !TextUtils.isEmpty(cms[1])) {
                MApp.mSp.put("DEVNO", cms[1]);
            }
        }

        //通信连接 U32
        boolean REMARK = false;
        // nextInt(999999999) yields 0 to 999999998. The number is sent through passU32, and the
        // reply must carry Cmd_DePassU32 of that same number back.
        int rndomInt = (new SecureRandom()).nextInt(999999999);
        BluetoothMessage REMARK_RTN = MApp.mBluetoothChatService.callback(Instructions.passU32(rndomInt));
        LogUtils.e("反向握手 " + REMARK_RTN.getContent());
        if (!REMARK_RTN.isSuccess() || TextUtils.isEmpty(REMARK_RTN.getContent())) {
            return false;
        }
        String CmdREMARK = REMARK_RTN.getContent();
        if (CmdREMARK.contains(";")) {
            CmdREMARK = CmdREMARK.replace(";", "");
        }
        // Example: the reply "X=a,b,c;" becomes "X=a,b,c", so cms[1] is "a,b,c" with three comma
        // fields. It passes only if "c" equals Long.toString(Cmd_DePassU32(rndomInt)). A missing
        // "=", extra "=", missing comma or any field count other than three leaves REMARK false.
        if (CmdREMARK.contains("=")) {
            String[] cms = CmdREMARK.split("=");
            if (cms == null || cms.length != 2) {
                return REMARK;
            }
            if (cms[1].contains(";")) {
                cms[1] = cms[1].replace(";", "");
            }
            if (cms[1].contains(",")) {
                String[] rndomStr = cms[1].split(",");
                long newOldInt = Instructions.Cmd_DePassU32(rndomInt);
                if (rndomStr != null && rndomStr.length == 3 && Long.toString(newOldInt).equals(rndomStr[2])) {
                    REMARK = true;
                } else {
                    REMARK = false;
                }
            } else {
                REMARK = false;
            }
        }else {
            REMARK = false;
        }
        // Only a matching handshake goes on to the IP query; every other case returns false and
        // the caller posts CONNECT_ERR.
        if (REMARK){
            //获取IP
            BluetoothMessage IP = MApp.mBluetoothChatService.callback(Instructions.getIP());
            LogUtils.e("获取IP " + IP.getContent());
            if (!IP.isSuccess() || TextUtils.isEmpty(IP.getContent())) {
                return false;
            }
            // Example: "URL=srv/api;COMPNO=7;" splits on ";" into parts. A part containing "URL="
            // or "COMPNO=" sets that value only if it has exactly one "=". A later part overrides
            // an earlier one. A reply without ";" leaves both values null, so the method fails.
            String CmdIP = IP.getContent();
            String URL = null, COMPNO = null;
            if (!TextUtils.isEmpty(CmdIP)) {
                if (CmdIP.contains(";")) {
                    String[] arys = CmdIP.split(";");
                    for (String ary : arys) {
                        if (!TextUtils.isEmpty(ary)) {
                            if (ary.contains("URL=")) {
                                String[] cms = ary.split("=");
                                if (cms == null || cms.length != 2) {
                                    continue;
                                } else {
                                    URL = cms[1];
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(ary)) {
                            if (ary.contains("COMPNO=")) {
                                String[] cms = ary.split("=");
                                if (cms == null || cms.length != 2) {
                                    continue;
                                } else {
                                    COMPNO = cms[1];
                                }
                            }
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(URL) || TextUtils.isEmpty(COMPNO)) {
                return false;
            }else {
                // A trailing slash is added, so "srv/api" is stored as "srv/api/" and PIC_URL
                // becomes "srv/api/Userfile/Partpic/".
                String last_one = URL.substring(URL.length() - 1);
                if (!last_one.equals("/")) {
                    URL += "/";
                }
                MApp.mSp.put("URL", URL);
                MApp.mSp.put("COMPNO", COMPNO);
                MApp.mSp.put("PIC_URL", URL + "Userfile/Partpic/");
            }
            // These two calls do not affect the result. If their replies fail, they return quietly
            // and the connection is still reported as a success.
            getPrintTypeSize();

            getRinfo();

            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取尺寸
     */
    public static void getPrintTypeSize() {
        // A failed or empty reply returns before MApp.mPrintListType is touched, so the earlier
        // list remains and no event is posted.
        BluetoothMessage SIZE = MApp.mBluetoothChatService.callback(Instructions.printTypeSize());
        LogUtils.e("获取尺寸列表 " + SIZE.getContent());
        if (!SIZE.isSuccess() || TextUtils.isEmpty(SIZE.getContent())) {
            return;
        }
        String CmdSIZE = SIZE.getContent();
        if (TextUtils.isEmpty(CmdSIZE)) {
            return;
        }
        // The reply is a ";"-separated list of records. Each record with exactly five comma fields
        // is stored as field 4, then "*", then field 3: "a,b,c,80,50" becomes "50*80". Other
        // records are dropped.
        String[] prints = CmdSIZE.split(";");
        if (MApp.mPrintListType == null) {
            MApp.mPrintListType = new ArrayList<>();
        }
        // The list is cleared first, so each call replaces the list rather than adding to it. The
        // event is posted even when no record parsed.
        MApp.mPrintListType.clear();
        for (int i = 0; i < prints.length; i++) {
            String[] data = prints[i].split(",");
            if (data != null && 5 == data.length) {
                MApp.mPrintListType.add(data[4] + "*" + data[3]);
            }
        }
        EventBus.getDefault().post(new PrintSizeTypeEvent(true, 1, ""));
    }

    /**
     * 获取设备附加信息
     */
    public static void getRinfo() {
        BluetoothMessage RINFO = MApp.mBluetoothChatService.callback(Instructions.getRinfo());
        LogUtils.e("RINFO " + RINFO.getContent());
        if (!RINFO.isSuccess() || TextUtils.isEmpty(RINFO.getContent())) {
            return;
        }
        String CmdRNFO = RINFO.getContent();
        if (TextUtils.isEmpty(CmdRNFO)) {
            return;
        }

        // Each "KEY=value" part updates the matching key, and parts with unknown keys are ignored.
        // Known keys overwrite the PID, SVER, HVER and PGHEAD values written earlier by
        // initInstructions. RBSVER and BSVER are both stored under RBVER, using the three-argument
        // put.
        String[] rinfo = CmdRNFO.split(";");

        for (int i = 0; i < rinfo.length; i++) {
            String[] cmdInfo = rinfo[i].split("=");
            if (cmdInfo != null && cmdInfo.length == 2 && !TextUtils.isEmpty(cmdInfo[0])) {
                if (cmdInfo[0].equals("PGHEAD")) {
                    MApp.mSp.put("PGHEAD", cmdInfo[1]);
                } else if (cmdInfo[0].equals("PID")) {
                    MApp.mSp.put("PID", cmdInfo[1]);
                } else if (cmdInfo[0].equals("SVER")) {
                    MApp.mSp.put("SVER", cmdInfo[1]);
                } else if (cmdInfo[0].equals("HVER")) {
                    MApp.mSp.put("HVER", cmdInfo[1]);
                } else if (cmdInfo[0].equals("RBSVER") || cmdInfo[0].equals("BSVER")) {
                    MApp.mSp.put("RBVER", cmdInfo[1], true);
                }
            }
        }
    }


    /**
     * 修改尺寸与类型
     *
     * @param printType   类型，只接受 0 或 1
     * @param printWidth  宽度
     * @param printHeight 高度
     */
    public static boolean cmdPrintTypeSize(int printType, int printWidth, int printHeight) {
        String sizeCmd;
        // MaxWidth must be positive for any command to be sent. Only its sign is checked; the
        // requested width is not compared against it.
        int mxwidth = MApp.mSp.getInt("MaxWidth");
        LogUtils.e("MaxWidth:" + mxwidth);
        LogUtils.e("width:" + printWidth);
        LogUtils.e("height:" + printHeight);

        //宽高同为 0，或都在 100 到 999 之间
        if (0 == printType || 1 == printType) {
            // Example: 0×0 passes because both are zero. 150×0 fails because the height is below
            // 100. 150×999 passes. 1000×200 fails because the width is 1000 or more.
            if ((printWidth != 0 || printHeight != 0)) {
                if ((printWidth < 100) || (printWidth >= 1000)) {
                    return false;
                }

                if ((printHeight < 100) || (printHeight >= 1000)) {
                    return false;
                }
            }
            // After the range checks, width and height are either both 0 or both between 100 and
            // 999. This test therefore only adds the MaxWidth requirement.
            if (mxwidth > 0 && printWidth >= 0 && printHeight >= 0 && printHeight < 1000) {
                // Example: type 1 at 150×200 sends ";BD:33,0,1,150,200;".
                sizeCmd = ";BD:33,0," + printType + "," + printWidth + "," + printHeight + ";";

                BluetoothMessage SIZE = MApp.mBluetoothChatService.callback(sizeCmd);
                LogUtils.e("获取尺寸列表 " + SIZE.getContent());
                // Only the cutter's "accepted" answer counts; "RCMD=33,1;" is a refusal.
                if (SIZE.getContent().contains("RCMD=33,0")) {
                    return true;
                }
            }
        }
        // False also covers a type other than 0 or 1, an out-of-range size, a MaxWidth of zero or
        // less, and any reply without "RCMD=33,0".
        return false;
    }

}
