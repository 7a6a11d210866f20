/*
 * Holds one day's set of eight numbered float readings, each with an optional text note, under a
 * date string. The JSON constructor reads keys d, s1 to s8 and s1d to s8d, keeping only positive
 * readings and non-empty notes. toJson writes the same keys back with each reading rounded to two
 * decimals. The getters and setters use the short key names, and the setters store values without
 * the constructor's filtering.
 */
package com.dradetor.mobile.register.common.libary.data.ThreeHyper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class BS {
    /**
     * Stays null when the JSON has no d key, and toJson then leaves d out.
     */
    private String measureDate;
    /**
     * Readings start at 0f, and the JSON constructor only overwrites them with positive values, so
     * after parsing 0 stands for a value that was absent, zero or negative.
     */
    private float reading1;
    /**
     * Notes stay null when their key is missing or holds an empty string, never "".
     */
    private  String readingNote1;
    private float reading2;
    private String readingNote2;
    private float reading3;
    private String readingNote3;
    private float reading4;
    private String readingNote4;
    private float reading5;
    private String readingNote5;
    private float reading6;
    private String readingNote6;
    private float reading7;
    private String readingNote7;
    private float reading8;
    private String readingNote8;

    public BS(){
    }

    // Only positive readings and non-empty notes are taken over
    public BS(JSONObject body) throws JSONException{
        // Each key is checked with has() first, so a missing key leaves its field at the default
        // instead of throwing JSONException.
        if (body.has("d")) {
            measureDate  = body.getString("d");
        }
        if (body.has("s1")) {
            // Float.valueOf throws an unchecked NumberFormatException for text that is not a
            // number, such as "abc". That is not a JSONException, and it leaves the constructor.
            float s1 = Float.valueOf(body.getString("s1"));
            // Example: "5.6" stores 5.6f, while "0" or "-1.5" leaves reading1 at 0f.
            if (s1> 0) {
                reading1  = s1;
            }
        }
        if (body.has("s2")) {
            // The text is parsed a second time to store it, which gives the same result as the
            // single parse used for the other readings.
            if (Float.valueOf(body.getString("s2")) > 0) {
                reading2  = Float.valueOf(body.getString("s2"));
            }
        }
        if (body.has("s3")) {
            float s3 = Float.valueOf(body.getString("s3"));
            if (s3> 0) {
                reading3  = s3;
            }
        }
        if (body.has("s4")) {
            float s4 = Float.valueOf(body.getString("s4"));
            if (s4> 0) {
                reading4  = s4;
            }
        }
        if (body.has("s5")) {
            float s5 = Float.valueOf(body.getString("s5"));
            if (s5> 0) {
                reading5  = s5;
            }
        }
        if (body.has("s6")) {
            float s6 = Float.valueOf(body.getString("s6"));
            if (s6> 0) {
                reading6  = s6;
            }
        }
        if (body.has("s7")) {
            float s7 = Float.valueOf(body.getString("s7"));
            if (s7> 0) {
                reading7  = s7;
            }
        }
        if (body.has("s8")) {
            float s8 = Float.valueOf(body.getString("s8"));
            if (s8> 0) {
                reading8  = s8;
            }
        }
        if (body.has("s1d")) {
            // An empty note is skipped, so readingNote1 keeps its null default.
            if (body.getString("s1d").length() > 0) {
                readingNote1 = body.getString("s1d");
            }
        }
        if (body.has("s2d")) {
            if (body.getString("s2d").length() > 0) {
                readingNote2 = body.getString("s2d");
            }
        }
        if (body.has("s3d")) {
            if (body.getString("s3d").length() > 0) {
                readingNote3 = body.getString("s3d");
            }
        }
        if (body.has("s4d")) {
            if (body.getString("s4d").length() > 0) {
                readingNote4 = body.getString("s4d");
            }
        }
        if (body.has("s5d")) {
            if (body.getString("s5d").length() > 0) {
                readingNote5 = body.getString("s5d");
            }
        }
        if (body.has("s6d")) {
            if (body.getString("s6d").length() > 0) {
                readingNote6 = body.getString("s6d");
            }
        }
        if (body.has("s7d")) {
            if (body.getString("s7d").length() > 0) {
                readingNote7 = body.getString("s7d");
            }
        }
        if (body.has("s8d")) {
            if (body.getString("s8d").length() > 0) {
                readingNote8 = body.getString("s8d");
            }
        }
    }

    /**
     * Builds a new object on each call, so changing the returned JSON does not touch this record.
     */
    public JSONObject toJson() throws JSONException{
        JSONObject bloodSugarRecordJson = new JSONObject();
        // org.json's put with a null value stores nothing for that key, so a null date or note is
        // simply missing from the result, while all eight readings are always written, 0 included.
        bloodSugarRecordJson.put("d", measureDate);
        // Locale.US keeps '.' as the decimal separator so Float.valueOf can read the text back.
        // For example, 5.678f becomes "5.68" and then 5.68f, and 0f becomes "0.00" and then 0.0.
        bloodSugarRecordJson.put("s1", Float.valueOf(String.format(Locale.US, "%.2f", reading1)));
        bloodSugarRecordJson.put("s1d", readingNote1);
        bloodSugarRecordJson.put("s2", Float.valueOf(String.format(Locale.US, "%.2f", reading2)));
        bloodSugarRecordJson.put("s2d", readingNote2);
        bloodSugarRecordJson.put("s3", Float.valueOf(String.format(Locale.US, "%.2f", reading3)));
        bloodSugarRecordJson.put("s3d", readingNote3);
        bloodSugarRecordJson.put("s4", Float.valueOf(String.format(Locale.US, "%.2f", reading4)));
        bloodSugarRecordJson.put("s4d", readingNote4);
        bloodSugarRecordJson.put("s5", Float.valueOf(String.format(Locale.US, "%.2f", reading5)));
        bloodSugarRecordJson.put("s5d", readingNote5);
        bloodSugarRecordJson.put("s6", Float.valueOf(String.format(Locale.US, "%.2f", reading6)));
        bloodSugarRecordJson.put("s6d", readingNote6);
        bloodSugarRecordJson.put("s7", Float.valueOf(String.format(Locale.US, "%.2f", reading7)));
        bloodSugarRecordJson.put("s7d", readingNote7);
        bloodSugarRecordJson.put("s8", Float.valueOf(String.format(Locale.US, "%.2f", reading8)));
        bloodSugarRecordJson.put("s8d", readingNote8);
        return bloodSugarRecordJson;
    }

    /**
     * Returns 0f when no positive s1 was parsed and no setter ran.
     */
    public float getS1() {
        return reading1;
    }

    /**
     * Accepts any value, including 0 or negatives; only the JSON constructor filters.
     */
    public void setS1(float reading1) {
        this.reading1 = reading1;
    }

    public float getS2() {
        return reading2;
    }

    public void setS2(float reading2) {
        this.reading2 = reading2;
    }

    public float getS3() {
        return reading3;
    }

    public void setS3(float reading3) {
        this.reading3 = reading3;
    }

    public float getS4() {
        return reading4;
    }

    public void setS4(float reading4) {
        this.reading4 = reading4;
    }

    public float getS5() {
        return reading5;
    }

    public void setS5(float reading5) {
        this.reading5 = reading5;
    }

    public float getS6() {
        return reading6;
    }

    public void setS6(float reading6) {
        this.reading6 = reading6;
    }

    public float getS7() {
        return reading7;
    }

    public void setS7(float reading7) {
        this.reading7 = reading7;
    }

    public float getS8() {
        return reading8;
    }

    public void setS8(float reading8) {
        this.reading8 = reading8;
    }

    /**
     * Returns null when no non-empty s1d was parsed and none was set.
     */
    public String getS1d() {
        return readingNote1;
    }

    /**
     * Unlike the constructor, this stores an empty string as given.
     */
    public void setS1d(String readingNote1) {
        this.readingNote1 = readingNote1;
    }

    public String getS2d() {
        return readingNote2;
    }

    public void setS2d(String readingNote2) {
        this.readingNote2 = readingNote2;
    }

    public String getS3d() {
        return readingNote3;
    }

    public void setS3d(String readingNote3) {
        this.readingNote3 = readingNote3;
    }

    public String getS4d() {
        return readingNote4;
    }

    public void setS4d(String readingNote4) {
        this.readingNote4 = readingNote4;
    }

    public String getS5d() {
        return readingNote5;
    }

    public void setS5d(String readingNote5) {
        this.readingNote5 = readingNote5;
    }

    public String getS6d() {
        return readingNote6;
    }

    public void setS6d(String readingNote6) {
        this.readingNote6 = readingNote6;
    }

    public String getS7d() {
        return readingNote7;
    }

    public void setS7d(String readingNote7) {
        this.readingNote7 = readingNote7;
    }

    public String getS8d() {
        return readingNote8;
    }

    public void setS8d(String readingNote8) {
        this.readingNote8 = readingNote8;
    }

    /**
     * Returns the d text as read or set, or null when neither happened.
     */
    public String getD() {
        return measureDate;
    }

    public void setD(String measureDate) {
        this.measureDate = measureDate;
    }

}
