package com.dradetor.mobile.register.common.libary.v2.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A labelled value of an HRA v4 health risk, Gson-parsed from {"name":..,"value":..}. */
public class RiskValue implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("value")
    private String value;

    public RiskValue() {

    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
