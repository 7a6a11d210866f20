/*
 * A health risk entry mapped by Gson: a name plus five RiskValue parts, each read from the JSON
 * key shown in its annotation. extend and type have no annotation and are local display state.
 * getMessage turns the non-null parts into one text block, in a fixed order. Java serialization of
 * this class requires RiskValue to be Serializable as well.
 */
package com.dradetor.mobile.register.common.libary.v2.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HealthRisk implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("risk")
    private RiskValue risk;

    @SerializedName("populationAvg")
    private RiskValue populationAvg;

    @SerializedName("multipleDiff")
    private RiskValue multipleDiff;

    @SerializedName("guideline")
    private RiskValue guideline;

    @SerializedName("ver")
    private RiskValue ver;

    /**
     * Starts false in the constructor; toggled by callers through setExtend.
     */
    private boolean extend;

    /**
     * Not set by the constructor, so it stays 0 until setType is called.
     */
    private int type;

    public HealthRisk(String name, RiskValue risk, RiskValue populationAvg, RiskValue multipleDiff, RiskValue guideline, RiskValue ver) {
        extend = false;
        this.name = name;
        this.risk = risk;
        this.populationAvg = populationAvg;
        this.multipleDiff = multipleDiff;
        this.guideline = guideline;
        this.ver = ver;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RiskValue getRisk() {
        return risk;
    }

    public void setRisk(RiskValue risk) {
        this.risk = risk;
    }

    public RiskValue getPopulationAvg() {
        return populationAvg;
    }

    public void setPopulationAvg(RiskValue populationAvg) {
        this.populationAvg = populationAvg;
    }

    public RiskValue getMultipleDiff() {
        return multipleDiff;
    }

    public void setMultipleDiff(RiskValue multipleDiff) {
        this.multipleDiff = multipleDiff;
    }

    public RiskValue getGuideline() {
        return guideline;
    }

    public void setGuideline(RiskValue guideline) {
        this.guideline = guideline;
    }

    public RiskValue getVer() {
        return ver;
    }

    public void setVer(RiskValue ver) {
        this.ver = ver;
    }

    public boolean isExtend() {
        return extend;
    }

    public void setExtend(boolean extend) {
        this.extend = extend;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 獲取信息
     */

    public String getMessage() {
        // Each non-null part adds a "name: value" line followed by a blank line, in the order
        // risk, population average, multiple difference, guideline, version. For example, a risk
        // named "R" with value "1.2" and all other parts null returns "R: 1.2 \n\n". An empty
        // string comes back when all five are null.
        StringBuilder messageBuilder = new StringBuilder();
        //風險值
        if (getRisk() != null) {
            messageBuilder.append(String.format("%s: %s \n\n", getRisk().getName(), getRisk().getValue()));
        } else {
            // Missing parts are reported on standard output, not through android.util.Log, and are
            // left out of the text.
            System.out.println("risk 為空值");
        }
        //群體平均
        if (getPopulationAvg() != null) {
            messageBuilder.append(String.format("%s: %s \n\n", getPopulationAvg().getName(), getPopulationAvg().getValue()));
        } else {
            System.out.println("populationAvg 為空值");
        }
        //倍數差異
        if (getMultipleDiff() != null) {
            messageBuilder.append(String.format("%s: %s \n\n", getMultipleDiff().getName(), getMultipleDiff().getValue()));
        } else {
            System.out.println("multipleDiff 為空值");
        }
        //指引
        if (getGuideline() != null) {
            messageBuilder.append(String.format("%s: %s \n\n", getGuideline().getName(), getGuideline().getValue()));
        } else {
            System.out.println("guideline 為空值");
        }
        //版本
        if (getVer() != null) {
            messageBuilder.append(String.format("%s: %s \n\n", getVer().getName(), getVer().getValue()));
        } else {
            System.out.println("ver 為空值");
        }
        return messageBuilder.toString();
    }
}
