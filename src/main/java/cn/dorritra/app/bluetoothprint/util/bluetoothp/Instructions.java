package cn.dorritra.app.bluetoothprint.util.bluetoothp;

/**
 * 切割机蓝牙指令. Every command the app sends is ASCII and ends with ';'. Readings are asked with
 * "R<KEY>;" and answered "<KEY>=<value>;"; machine commands are "BD:<n>,...;" and
 * answered "RCMD=<n>,...;".
 * The protocol, in one place (command, then reply):
 * getID()            RPID;              PID=<id>;
 * getEdition(0..3)   RSVER; RHVER; RMODE; RPGHEAD;
 *                                       SVER=..;  HVER=..;  MODE=..;  PGHEAD=..;
 * readID()           RDEVNO;            DEVNO=<machine number>;
 * getIP()            RIP;               URL=<server>;COMPNO=<company>;
 * getRinfo()         RINFO;             PGHEAD=..;PID=..;SVER=..;HVER=..;RBSVER=..;
 * printTypeSize()    BD:33;             RCMD=33,<no>,<type>,<width>,<length>; for each size
 * passU32(key)       BD:11,<key>;       RCMD=11,0,<Cmd_DePassU32(key)>;
 * getState()         BD:10,0;           RCMD=10,0;<cuts>,<challenge>;  or RCMD=10,1; (busy)
 * getHandshake(c)    BD:12,<answer>;    RCMD=12,0; (accepted) or RCMD=12,1;
 * printFile(file)    BD:9,<bytes>;<file> (no reply; the end of the cut is reported later)
 * autoFeed(on/off)   BD:34,1; BD:34,0;  RCMD=34,<1|0>;
 * queryAutoFeed()    BD:34;             RCMD=34,<1|0>;
 * getParameter()     BD:35;             RCMD=35,<speed>,<pressure>;
 * setSpeedV/F(level) BD:35,0,<l>; BD:35,1,<l>;  RCMD=35,<speed>,<pressure>;
 * before/after/left/right/stop  BD:20,1..4; BD:20,0;  (jog the head, no reply)
 * test(), test1()..test5()      BD:21,0..5;           (test cuts, no reply)
 * rgb()              BD:22;             (LED colour test, no reply)
 * Commands written out where they are used: "BD:100,20,0;" (RCMD=100,20,<max width>;),
 * ";BD:33,0,<type>,<w>,<h>;" (edit the size list; RCMD=33,0; accepted or RCMD=33,1;),
 * "BD:33,<w>,<h>;" and "BD:8;" (size and mirror, inside a cut file), ";SJM...;"
 * (FSIZE=<w>,<h>;PAGE=<w>,<h>;), "BD:10,2;" (CNT=<cuts>;), ";LEDr,g,b;".
 */
public class Instructions {

    /**
     * 获取设备唯一ID
     */
    public static String getID() {
        return "RPID;";
    }

    /**
     * 0 软件版本, 1 硬件版本, 2 型号, 3 PG头
     */
    public static String getEdition(int type) {
        switch (type) {
            case 1:
                return "RHVER;";
            case 2:
                return "RMODE;";
            case 3:
                return "RPGHEAD;";
            default:
                return "RSVER;";
        }
    }

    /**
     * 读机器ID号
     */
    public static String readID() {
        return "RDEVNO;";
    }

    /**
     * 获取服务器地址与公司编号
     */
    public static String getIP() {
        return "RIP;";
    }

    /**
     * 获取设备附加信息
     */
    public static String getRinfo() {
        return "RINFO;";
    }

    /**
     * 获取尺寸列表
     */
    public static String printTypeSize() {
        return "BD:33;";
    }

    /**
     * 反向握手: the cutter answers Cmd_DePassU32(key)
     */
    public static String passU32(int key) {
        return "BD:11," + key + ";";
    }

    /**
     * The answer a genuine cutter gives to passU32(key).
     */
    public static long Cmd_DePassU32(int key) {
        return ((long) key * 7 + 3) & 0xFFFFFFFFL;
    }

    /**
     * 获取机器状态, which carries the cutter's challenge
     */
    public static String getState() {
        return "BD:10,0;";
    }

    /**
     * 握手: answers the challenge of getState()
     */
    public static String getHandshake(long challenge) {
        return "BD:12," + ((challenge * 13 + 5) % 1000000007L) + ";";
    }

    /**
     * 切割文件, framed by its length in bytes
     */
    public static String printFile(String file) {
        return "BD:9," + file.getBytes().length + ";" + file;
    }

    /**
     * 自动进纸 开/关
     */
    public static String autoFeed(boolean on) {
        return on ? "BD:34,1;" : "BD:34,0;";
    }

    /**
     * 查询自动进纸
     */
    public static String queryAutoFeed() {
        return "BD:34;";
    }

    /**
     * 查询速度与刀压
     */
    public static String getParameter() {
        return "BD:35;";
    }

    /**
     * 设置速度
     */
    public static String setSpeedV(int level) {
        return "BD:35,0," + level + ";";
    }

    /**
     * 设置刀压
     */
    public static String setSpeedF(int level) {
        return "BD:35,1," + level + ";";
    }

    /**
     * 前进
     */
    public static String before() {
        return "BD:20,1;";
    }

    /**
     * 后退
     */
    public static String after() {
        return "BD:20,2;";
    }

    public static String left() {
        return "BD:20,3;";
    }

    public static String right() {
        return "BD:20,4;";
    }

    /**
     * 停止移动
     */
    public static String stop() {
        return "BD:20,0;";
    }

    /**
     * 测试切割
     */
    public static String test() {
        return "BD:21,0;";
    }

    public static String test1() {
        return "BD:21,1;";
    }

    public static String test2() {
        return "BD:21,2;";
    }

    public static String test3() {
        return "BD:21,3;";
    }

    public static String test4() {
        return "BD:21,4;";
    }

    public static String test5() {
        return "BD:21,5;";
    }

    /**
     * 灯光颜色测试
     */
    public static String rgb() {
        return "BD:22;";
    }
}
