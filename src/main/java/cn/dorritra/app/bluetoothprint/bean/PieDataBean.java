/*
 * Plain holder for one slice of a pie chart: a part's English and local names, its part number and
 * a summed count. The count stays a string, which may carry decimals such as "2.0000", so callers
 * parse it themselves.
 */
package cn.dorritra.app.bluetoothprint.bean;

public class PieDataBean {


    /**
     * engna : picture
     * partna : 图片
     * partno : 20210415190
     * sumcnt : 2.0000
     */

    private String engna;
    private String partna;
    private String partno;
    private String sumcnt;

    public String getEngna() {
        return engna;
    }

    public void setEngna(String engna) {
        this.engna = engna;
    }

    public String getPartna() {
        return partna;
    }

    public void setPartna(String partna) {
        this.partna = partna;
    }

    public String getPartno() {
        return partno;
    }

    public void setPartno(String partno) {
        this.partno = partno;
    }

    public String getSumcnt() {
        return sumcnt;
    }

    public void setSumcnt(String sumcnt) {
        this.sumcnt = sumcnt;
    }
}
