/*
 * Holds one part record with English and local names, part and type numbers, source, attachment
 * and picture file fields, a back flag and tags. It is Parcelable so it can be passed between
 * screens. Nine string fields are written and read back in the same order, while purpose and model
 * are typed Object and are not parcelled, so both are null on a copy rebuilt from a Parcel.
 */
package cn.dorritra.app.bluetoothprint.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PartlistBean implements Parcelable {


    /**
     * engna : picture
     * purpose : null
     * srcfile : null
     * model : null
     * partna : 图片
     * mtypeno : 20210415_0004
     * partno : 20210415170
     * isBack : 0
     */

    private String engna;
    /**
     * Typed Object with no parsing, so callers must check the runtime type before use; left out of
     * the Parcel.
     */
    private Object purpose;
    private String srcfile;
    private Object model;
    private String attfile;
    private String partna;
    private String mtypeno;
    private String partno;
    private String picfile;
    /**
     * Kept as a string flag such as "0" rather than a boolean, and compared as text by any caller.
     */
    private String isBack;
    private String tags;

    /**
     * Reads the nine strings in writeToParcel's order, from engna to tags; purpose and model keep
     * their default null.
     */
    protected PartlistBean(Parcel in) {
        engna = in.readString();
        srcfile = in.readString();
        attfile = in.readString();
        partna = in.readString();
        mtypeno = in.readString();
        partno = in.readString();
        picfile = in.readString();
        isBack = in.readString();
        tags = in.readString();
    }

    /**
     * Required by Android under exactly this name to rebuild instances and arrays of them from a
     * Parcel.
     */
    public static final Creator<PartlistBean> CREATOR = new Creator<PartlistBean>() {
        @Override
        public PartlistBean createFromParcel(Parcel in) {
            return new PartlistBean(in);
        }

        @Override
        public PartlistBean[] newArray(int size) {
            return new PartlistBean[size];
        }
    };

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getEngna() {
        return engna;
    }

    public void setEngna(String engna) {
        this.engna = engna;
    }

    public Object getPurpose() {
        return purpose;
    }

    public void setPurpose(Object purpose) {
        this.purpose = purpose;
    }

    public String getSrcfile() {
        return srcfile;
    }

    public void setSrcfile(String srcfile) {
        this.srcfile = srcfile;
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public String getAttfile() {
        return attfile;
    }

    public void setAttfile(String attfile) {
        this.attfile = attfile;
    }

    public String getPartna() {
        return partna;
    }

    public void setPartna(String partna) {
        this.partna = partna;
    }

    public String getMtypeno() {
        return mtypeno;
    }

    public void setMtypeno(String mtypeno) {
        this.mtypeno = mtypeno;
    }

    public String getPartno() {
        return partno;
    }

    public void setPartno(String partno) {
        this.partno = partno;
    }

    public String getPicfile() {
        return picfile;
    }

    public void setPicfile(String picfile) {
        this.picfile = picfile;
    }

    public String getIsBack() {
        return isBack;
    }

    public void setIsBack(String isBack) {
        this.isBack = isBack;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract the Parcel constructor depends on; changing one side alone would
     * shift every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(engna);
        dest.writeString(srcfile);
        dest.writeString(attfile);
        dest.writeString(partna);
        dest.writeString(mtypeno);
        dest.writeString(partno);
        dest.writeString(picfile);
        dest.writeString(isBack);
        dest.writeString(tags);
    }
}
