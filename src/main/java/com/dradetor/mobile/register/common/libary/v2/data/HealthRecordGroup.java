/*
 * A named, typed group of HealthRecordItem entries with an expanded flag that the constructor
 * starts as false. The array is kept as the same reference, not copied, so later edits to it show
 * through getList.
 */
package com.dradetor.mobile.register.common.libary.v2.data;

public class HealthRecordGroup {

    private int type;

    private String name;

    private HealthRecordItem[] list;

    /**
     * Mutable expanded state, changed only through setExtend after construction.
     */
    private boolean extend;

    public HealthRecordGroup(int type, String name, HealthRecordItem[] list) {
        this.type = type;
        this.name = name;
        this.list = list;

        extend = false;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HealthRecordItem[] getList() {
        return list;
    }

    public void setList(HealthRecordItem[] list) {
        this.list = list;
    }

    public boolean isExtend() {
        return extend;
    }

    public void setExtend(boolean extend) {
        this.extend = extend;
    }

}
