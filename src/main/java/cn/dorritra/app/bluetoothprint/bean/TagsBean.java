/*
 * Holds one tag entry: English and Chinese names, a tag number, pkid, sequence number and creation
 * time. It supports clone, so a caller can edit a copy without touching the original.
 */
package cn.dorritra.app.bluetoothprint.bean;

/**
 * 标签管理的一些属性
 */
public class TagsBean implements Cloneable{
    private String englishName;
    private String chineseName;
    private String tagNo;
    private int pkid;
    private int seqNo;
    /**
     * Boxed Long so it can be null; unboxing a null value into a long throws NullPointerException.
     */
    private Long createdt;

    public TagsBean(String englishName, String chineseName, String tagNo, int pkid, int seqNo, Long createdt) {
        this.englishName = englishName;
        this.chineseName = chineseName;
        this.tagNo = tagNo;
        this.pkid = pkid;
        this.seqNo = seqNo;
        this.createdt = createdt;
    }

    /**
     * Leaves the strings and createdt null and pkid and seqNo at 0.
     */
    public TagsBean() {
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getTagNo() {
        return tagNo;
    }

    public void setTagNo(String tagNo) {
        this.tagNo = tagNo;
    }

    public int getPkid() {
        return pkid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public Long getCreatedt() {
        return createdt;
    }

    public void setCreatedt(Long createdt) {
        this.createdt = createdt;
    }

    /**
     * Object.clone copies each field as is; since every field is a primitive or an immutable
     * String or Long, the copy shares nothing that can be changed.
     */
    @Override
    public TagsBean clone() throws CloneNotSupportedException {
        return (TagsBean) super.clone();
    }
}
