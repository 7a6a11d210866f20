/*
 * Holds one body measurement record (date, height, weight, waist) that converts to and from JSON
 * with single-letter keys, and derives a BMI rounded to one decimal from height and weight.
 */
package com.dradetor.mobile.register.common.libary.data.ThreeHyper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class BMI
{
    private String date;
    private float height;
    private float waist;
    private float weight;

    public BMI()
    {
    }

    /**
     * Fields whose key is missing keep their defaults (null date, 0 for numbers). Key "b" holds
     * weight and "w" holds waist. Values are parsed from their string form, so non-numeric text
     * throws NumberFormatException instead of JSONException.
     */
    public BMI(JSONObject object)
            throws JSONException
    {
        if (object.has("d")) {
            this.date = object.getString("d");
        }
        if (object.has("h")) {
            this.height = Float.valueOf(object.getString("h")).floatValue();
        }
        if (object.has("b")) {
            this.weight = Float.valueOf(object.getString("b")).floatValue();
        }
        if (object.has("w")) {
            this.waist = Float.valueOf(object.getString("w")).floatValue();
        }
    }

    /**
     * Height is divided by 100 before squaring. For example, height 170 and weight 65 give 65/2.89
     * ≈ 22.49; times 10 that rounds to 225, which gives 22.5. Returns 0 when either value is zero
     * or negative.
     */
    public double getBMI()
    {
        if ((this.height <= 0.0F) || (this.weight <= 0.0F)) {
            return 0.0D;
        }
        return Math.round(this.weight / (this.height / 100.0F * (this.height / 100.0F)) * 10.0D) / 10.0D;
    }

    public String getD()
    {
        return this.date;
    }

    public float getH()
    {
        return this.height;
    }

    public float getW()
    {
        return this.waist;
    }

    public float getB()
    {
        return this.weight;
    }

    public void setD(String d)
    {
        this.date = d;
    }

    public void setH(float h)
    {
        this.height = h;
    }

    public void setW(float w)
    {
        this.waist = w;
    }

    public void setB(float b)
    {
        this.weight = b;
    }

    public JSONObject toJson()
            throws JSONException
    {
        // Each number is formatted to one decimal with Locale.US, so the dot separator parses back
        // through Float.valueOf; 170.26, for example, is written as 170.3.
        JSONObject object = new JSONObject();
        object.put("d", this.date);
        object.put("h", Float.valueOf(String.format(Locale.US, "%.1f", new Object[] { Float.valueOf(this.height) })));
        object.put("b", Float.valueOf(String.format(Locale.US, "%.1f", new Object[] { Float.valueOf(this.weight) })));
        object.put("w", Float.valueOf(String.format(Locale.US, "%.1f", new Object[] { Float.valueOf(this.waist) })));
        return object;
    }
}
