package jp.co.fenrovex.bsd.ad.sdk.print;

import java.util.List;

/**
 * The files of a print job, one page each.
 */
public class PrintFileList {
    /** Absolute paths of the page files. */
    public List files;
    /** True when pageCount gives the pages to print instead of the number of files. */
    public boolean hasPageRange;
    public int pageCount;
}
