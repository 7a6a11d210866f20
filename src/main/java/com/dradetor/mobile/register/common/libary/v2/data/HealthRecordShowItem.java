/*
 * One display row that points back into grouped health record data through a group index and a
 * data index. It also carries a cell type, the text to show and an expanded flag. Every field has
 * a setter, so a row can be repointed or relabelled in place.
 */
package com.dradetor.mobile.register.common.libary.v2.data;

public class HealthRecordShowItem {

    private boolean isExtend;

    private int cellType;

    /**
     * Stored as given with no range check, so a caller that reads through it must keep it in
     * range.
     */
    private int groupIndex;

    private int dataIndex;

    private String showString;

    /**
     * Same as the five-argument constructor with isExtend passed as false.
     */
    public HealthRecordShowItem(int cellType, int groupIndex, int dataIndex, String showString) {
        isExtend = false;
        this.cellType = cellType;
        this.groupIndex = groupIndex;
        this.dataIndex = dataIndex;
        this.showString = showString;
    }

    public HealthRecordShowItem(boolean isExtend, int cellType, int groupIndex, int dataIndex, String showString) {
        this.isExtend = isExtend;
        this.cellType = cellType;
        this.groupIndex = groupIndex;
        this.dataIndex = dataIndex;
        this.showString = showString;
    }

    public boolean isExtend() {
        return isExtend;
    }

    public void setExtend(boolean extend) {
        isExtend = extend;
    }

    public int getCellType() {
        return cellType;
    }

    public void setCellType(int cellType) {
        this.cellType = cellType;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

    public String getShowString() {
        return showString;
    }

    public void setShowString(String showString) {
        this.showString = showString;
    }

}
