package com.dradetor.mobile.register.common.libary.data.drugs;

/**
 * One chronic prescription ("慢箋"); Gson target of each object under GetSlowSignList's
 * Data.data[] entries. sn is taken from the entry's numeric key.
 */
public class SlowSign {
    private int sn;

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }
}
