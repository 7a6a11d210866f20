package com.dradetor.mobile.register.common.libary.data;

/**
 * One name/value cell of a physical-exam (體檢) report row. index -1 (the default) marks a row separator,
 * 999 marks an abnormal value.
 */
public class InspectionDataItem {
    private int index = -1;
    private String name;
    private String value;

    public InspectionDataItem() {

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
