/*
 * Holds a print job's settings and writes them out as the key=value block that follows a JOB
 * command. set stores 16 of its 32 arguments into fields. encode writes those same 16 fields, in a
 * fixed order, one per line.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * The settings record of a print job, in the form the printer takes it. 65535 means unset.
 */
public final class CLSSPrintSettingsInfo {
    /**
     * The first eleven fields have the same names as CLSSConfigurationResponsePrint's fields, so
     * the printer's defaults line up one for one with this record.
     */
    public int papersize;
    public int mediatype;
    public int borderlessprint;
    public int colormode;
    public int duplexprint;
    public int quality;
    public int inputbin;
    public int papergap;
    public int loadmediatype;
    public int multitraytype;
    public int multitraypos;
    public int additionalsetting;
    public int imagecorrection;
    public int sharpness;
    public int fittopaper;
    public int borderextension;

    /**
     * Sets the record. The positions marked unused carry settings the protocol has no field for;
     * every caller passes them unset.
     */
    public void set(int papersize, int mediatype, int borderlessprint, int colormode, int duplexprint,
                    int quality, int inputbin, int papergap, int loadmediatype, int multitraytype,
                    int multitraypos, int unused12, int unused13, int unused14, int additionalsetting,
                    int unused16, int unused17, int unused18, long unused19, long unused20,
                    int unused21, int unused22, int unused23, int unused24, int unused25, int unused26,
                    long unused27, long unused28,
                    int imagecorrection, int sharpness, int fittopaper, int borderextension) {
        // Only the named arguments are stored. The unused positions, including the four long ones,
        // are ignored here, so they matter only for keeping the argument order of a call.
        this.papersize = papersize;
        this.mediatype = mediatype;
        this.borderlessprint = borderlessprint;
        this.colormode = colormode;
        this.duplexprint = duplexprint;
        this.quality = quality;
        this.inputbin = inputbin;
        this.papergap = papergap;
        this.loadmediatype = loadmediatype;
        this.multitraytype = multitraytype;
        this.multitraypos = multitraypos;
        this.additionalsetting = additionalsetting;
        this.imagecorrection = imagecorrection;
        this.sharpness = sharpness;
        this.fittopaper = fittopaper;
        this.borderextension = borderextension;
    }

    /**
     * The record as the key=value lines of a JOB request.
     */
    public String encode() {
        // The result has 16 lines and the last one has no line end. Sending it with
        // PrinterConnection.send(String) adds a single "\n", so an empty line must still follow to
        // close the block. An unset field is written as it is, for example "quality=65535".
        return "papersize=" + papersize + "\nmediatype=" + mediatype + "\nborderlessprint=" + borderlessprint
                + "\ncolormode=" + colormode + "\nduplexprint=" + duplexprint + "\nquality=" + quality
                + "\ninputbin=" + inputbin + "\npapergap=" + papergap + "\nloadmediatype=" + loadmediatype
                + "\nmultitraytype=" + multitraytype + "\nmultitraypos=" + multitraypos
                + "\nadditionalsetting=" + additionalsetting + "\nimagecorrection=" + imagecorrection
                + "\nsharpness=" + sharpness + "\nfittopaper=" + fittopaper + "\nborderextension=" + borderextension;
    }
}
