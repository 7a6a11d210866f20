package com.dradetor.mobile.register.common.libary.data;

/**
 * One name/value cell of a lab (檢驗) report row. index -1 (the default) marks a row separator,
 * 999 marks an abnormal value.
 */
public class CheckupDataItem {
    private int index = -1;
    private String name;
    private String value;

    public CheckupDataItem() {

    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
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
}
