/*
 * Plain holder for one point of a line chart: a sale date and a count, both kept as unparsed
 * strings.
 */
package cn.dorritra.app.bluetoothprint.bean;

public class LineDataBean {


    /**
     * saledate : Aug/05/2024
     * sumcnt : 27
     */

    private String saledate;
    private String sumcnt;

    public String getSaledate() {
        return saledate;
    }

    public void setSaledate(String saledate) {
        this.saledate = saledate;
    }

    public String getSumcnt() {
        return sumcnt;
    }

    public void setSumcnt(String sumcnt) {
        this.sumcnt = sumcnt;
    }
}
