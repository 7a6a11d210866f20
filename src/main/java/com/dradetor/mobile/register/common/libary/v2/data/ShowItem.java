package com.dradetor.mobile.register.common.libary.v2.data;

/** One row of the HRA v4 record list: type 0 = group header, 1 = detail text of an open group. */
public class ShowItem {
    private int type;
    private int groupIndex;
    private int dataIndex;
    private boolean extend;
    private String memo;

    public ShowItem(int type, int groupIndex, int dataIndex, boolean extend, String memo) {
        this.type = type;
        this.groupIndex = groupIndex;
        this.dataIndex = dataIndex;
        this.extend = extend;
        this.memo = memo;
    }

    public int getType() {
        return type;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public boolean isExtend() {
        return extend;
    }

    public String getMemo() {
        return memo;
    }
}
