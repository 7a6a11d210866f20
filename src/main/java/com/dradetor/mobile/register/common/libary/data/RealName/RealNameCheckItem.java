package com.dradetor.mobile.register.common.libary.data.RealName;

/** One check option of the real-name form: label, option code and checked state (saved with Gson). */
public class RealNameCheckItem {
    private String name;
    private String value;
    private boolean checked;

    public RealNameCheckItem() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
