/*
 * Holds one item record with parent and sequence numbers, source and attachment file fields, type
 * name and number, and a list of per-language texts kept in LanguageBean. Implementing Parcelable
 * lets it travel in an Intent or Bundle. The six string fields are written and read back in the
 * same order, but the language list is not written, so a copy rebuilt from a Parcel always has a
 * null language list.
 */
package cn.dorritra.app.bluetoothprint.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ItemBean implements Parcelable {

    /**
     * parentno : SUB000002
     * seqno : 352
     * mtypena : ACB8D335952
     * mtypeno : 00002
     * language : [{"langno":"005","langtxt":"Stainless steel","mtypeno":"00001"},{"langno":"002","langtxt":"內底盤146*44*41","mtypeno":"00001"},{"langno":"005","langtxt":"Interior bottom plate 146 * 44 * 41","mtypeno":"00001"},{"langno":"001","langtxt":"ACB8D335952","mtypeno":"00001"}]
     */

    private String parentno;
    private String seqno;
    private String srcfile;
    private String mtypena;
    private String attfile;
    private String mtypeno;
    /**
     * Filled only through setLanguage, and never parcelled.
     */
    private List<LanguageBean> language;

    /**
     * The reads must follow writeToParcel's write order exactly; a new field has to be added at
     * the same position in both methods or every following value shifts.
     */
    protected ItemBean(Parcel in) {
        parentno = in.readString();
        seqno = in.readString();
        srcfile = in.readString();
        mtypena = in.readString();
        attfile = in.readString();
        mtypeno = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR when it rebuilds the object from a
     * Parcel.
     */
    public static final Creator<ItemBean> CREATOR = new Creator<ItemBean>() {
        @Override
        public ItemBean createFromParcel(Parcel in) {
            return new ItemBean(in);
        }

        @Override
        public ItemBean[] newArray(int size) {
            return new ItemBean[size];
        }
    };

    public String getParentno() {
        return parentno;
    }

    public void setParentno(String parentno) {
        this.parentno = parentno;
    }

    public String getSeqno() {
        return seqno;
    }

    public void setSeqno(String seqno) {
        this.seqno = seqno;
    }

    public String getSrcfile() {
        return srcfile;
    }

    public void setSrcfile(String srcfile) {
        this.srcfile = srcfile;
    }

    public String getMtypena() {
        return mtypena;
    }

    public void setMtypena(String mtypena) {
        this.mtypena = mtypena;
    }

    public String getAttfile() {
        return attfile;
    }

    public void setAttfile(String attfile) {
        this.attfile = attfile;
    }

    public String getMtypeno() {
        return mtypeno;
    }

    public void setMtypeno(String mtypeno) {
        this.mtypeno = mtypeno;
    }

    public List<LanguageBean> getLanguage() {
        return language;
    }

    public void setLanguage(List<LanguageBean> language) {
        this.language = language;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parentno);
        dest.writeString(seqno);
        dest.writeString(srcfile);
        dest.writeString(mtypena);
        dest.writeString(attfile);
        dest.writeString(mtypeno);
    }

    /**
     * A plain holder pairing a language number with its text for one type number; it is not
     * Parcelable.
     */
    public static class LanguageBean {
        /**
         * langno : 005
         * langtxt : Stainless steel
         * mtypeno : 00001
         */

        private String langno;
        private String langtxt;
        private String mtypeno;

        public String getLangtxt() {
            return langtxt;
        }

        public void setLangtxt(String langtxt) {
            this.langtxt = langtxt;
        }

        public String getLangno() {
            return langno;
        }

        public void setLangno(String langno) {
            this.langno = langno;
        }

        public String getMtypeno() {
            return mtypeno;
        }

        public void setMtypeno(String mtypeno) {
            this.mtypeno = mtypeno;
        }
    }
}
