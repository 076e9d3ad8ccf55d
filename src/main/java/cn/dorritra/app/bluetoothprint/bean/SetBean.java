package cn.dorritra.app.bluetoothprint.bean;

import android.graphics.drawable.Drawable;

/**
 * A row of the settings list (SetAdapter). A row of type 1 shows its subInfo; a new row shows "NEW".
 */
public class SetBean {

    public SetBean(String title, Drawable icon, int type, String subInfo, boolean isNew) {
        this.title = title;
        this.icon = icon;
        this.type = type;
        this.subInfo = subInfo;
        this.isNew = isNew;
    }

    private String title;
    private Drawable icon;
    private int type;
    private String subInfo;
    private boolean isNew;

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public String getSubInfo() {
        return subInfo;
    }

    public boolean isNew() {
        return isNew;
    }
}
