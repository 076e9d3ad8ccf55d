// Plain stand-in for the zbar scanner's ScanResult (cn.bertsir.zbarLibary:zbarlibary, not
// served): the text of a scanned code.
package cn.bertsir.zbar.Qr;

public class ScanResult {
    public String content;

    public String getContent() {
        return content;
    }
}
