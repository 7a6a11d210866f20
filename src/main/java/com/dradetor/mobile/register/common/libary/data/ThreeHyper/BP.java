/*
 * Holds records of two high/low pairs, each with a t value and a date, plus the nested class BS
 * for eight readings that each carry an optional note; both convert to and from JSON with short
 * keys. The JSON constructors copy only keys that are present, and for BS only readings above zero
 * and non-empty notes, leaving other fields at 0 or null. toJson always writes every numeric key
 * with two decimals and turns null BS notes into empty strings. Reading a written BS back
 * therefore keeps zero readings at 0 and empty notes at null.
 */
package com.dradetor.mobile.register.common.libary.data.ThreeHyper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BP
{
    private String date;
    private float p1H;
    private float p1L;
    private float p2H;
    private float p2L;
    private float t1;
    private float t2;

    public BP() {}

    /**
     * Reads values with getInt, so a fractional value such as 120.7 is stored as 120 even though
     * the fields are floats. A value that cannot be read as a number throws JSONException; a
     * missing key leaves its field at 0.
     */
    public BP(JSONObject object)
            throws JSONException
    {
        if (object.has("d")) {
            this.date = object.getString("d");
        }
        if (object.has("p1H")) {
            this.p1H = object.getInt("p1H");
        }
        if (object.has("p1L")) {
            this.p1L = object.getInt("p1L");
        }
        if (object.has("t1")) {
            this.t1 = object.getInt("t1");
        }
        if (object.has("p2H")) {
            this.p2H = object.getInt("p2H");
        }
        if (object.has("p2L")) {
            this.p2L = object.getInt("p2L");
        }
        if (object.has("t2")) {
            this.t2 = object.getInt("t2");
        }
    }

    public String getD()
    {
        return this.date;
    }

    /**
     * Holds the truncated integer when read from JSON, or whatever a setter stored.
     */
    public float getP1H()
    {
        return this.p1H;
    }

    public float getP1L()
    {
        return this.p1L;
    }

    public float getP2H()
    {
        return this.p2H;
    }

    public float getP2L()
    {
        return this.p2L;
    }

    public float getT1()
    {
        return this.t1;
    }

    public float getT2()
    {
        return this.t2;
    }

    public void setD(String d)
    {
        this.date = d;
    }

    /**
     * Setters keep fractions, which toJson writes to two decimals but the JSON constructor
     * truncates when read back.
     */
    public void setP1H(float p1H)
    {
        this.p1H = p1H;
    }

    public void setP1L(float p1L)
    {
        this.p1L = p1L;
    }

    public void setP2H(float p2H)
    {
        this.p2H = p2H;
    }

    public void setP2L(float p2L)
    {
        this.p2L = p2L;
    }

    public void setT1(float t1)
    {
        this.t1 = t1;
    }

    public void setT2(float t2)
    {
        this.t2 = t2;
    }

    /**
     * Each value goes through a two-decimal Locale.US format and back; for example, 118.456
     * becomes 118.46, and the dot separator lets Float.valueOf parse it. A null date leaves "d"
     * out, since org.json's put removes a key whose value is null.
     */
    public JSONObject toJson()
            throws JSONException
    {
        JSONObject object = new JSONObject();
        object.put("d", this.date);
        object.put("p1H", Float.valueOf(String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(this.p1H) })));
        object.put("p1L", Float.valueOf(String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(this.p1L) })));
        object.put("t1", Float.valueOf(String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(this.t1) })));
        object.put("p2H", Float.valueOf(String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(this.p2H) })));
        object.put("p2L", Float.valueOf(String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(this.p2L) })));
        object.put("t2", Float.valueOf(String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(this.t2) })));
        return object;
    }

    /**
     * Static nested record of readings s1 to s8, each with a note s1d to s8d; it neither reads nor
     * changes the enclosing class's fields.
     */
    public static class BS
    {
        private String date;
        private float reading1;
        private float reading2;
        private float reading3;
        private float reading4;
        private float reading5;
        private float reading6;
        private float reading7;
        private float reading8;
        private String readingNote1;
        private String readingNote2;
        private String readingNote3;
        private String readingNote4;
        private String readingNote5;
        private String readingNote6;
        private String readingNote7;
        private String readingNote8;

        public BS() {}

        /**
         * A reading is kept only when its parsed value is above zero, so zero or negative values
         * leave it at 0. A note is kept only when non-empty, so an empty string leaves it null.
         * Readings are parsed from their string form, so non-numeric text throws
         * NumberFormatException.
         */
        public BS(JSONObject object)
                throws JSONException
        {
            if (object.has("d")) {
                this.date = object.getString("d");
            }
            // f is reused for each reading so the value is parsed once, tested, and then stored.
            float f;
            if (object.has("s1")) {
                f = Float.valueOf(object.getString("s1")).floatValue();
                if (f > 0.0F) {
                    this.reading1 = f;
                }
            }
            // s2 follows the same rule as the other readings, above zero or left at 0, although
            // the test and the stored value each parse the string.
            if ((object.has("s2")) &&
                    (Float.valueOf(object.getString("s2")).floatValue() > 0.0F)) {
                this.reading2 = Float.valueOf(object.getString("s2")).floatValue();
            }
            if (object.has("s3"))
            {
                f = Float.valueOf(object.getString("s3")).floatValue();
                if (f > 0.0F) {
                    this.reading3 = f;
                }
            }
            if (object.has("s4"))
            {
                f = Float.valueOf(object.getString("s4")).floatValue();
                if (f > 0.0F) {
                    this.reading4 = f;
                }
            }
            if (object.has("s5"))
            {
                f = Float.valueOf(object.getString("s5")).floatValue();
                if (f > 0.0F) {
                    this.reading5 = f;
                }
            }
            if (object.has("s6"))
            {
                f = Float.valueOf(object.getString("s6")).floatValue();
                if (f > 0.0F) {
                    this.reading6 = f;
                }
            }
            if (object.has("s7"))
            {
                f = Float.valueOf(object.getString("s7")).floatValue();
                if (f > 0.0F) {
                    this.reading7 = f;
                }
            }
            if (object.has("s8"))
            {
                f = Float.valueOf(object.getString("s8")).floatValue();
                if (f > 0.0F) {
                    this.reading8 = f;
                }
            }
            // The length test drops the empty notes that toJson writes for a missing note, so
            // those notes stay null after a round trip.
            if ((object.has("s1d")) && (object.getString("s1d").length() > 0)) {
                this.readingNote1 = object.getString("s1d");
            }
            if ((object.has("s2d")) && (object.getString("s2d").length() > 0)) {
                this.readingNote2 = object.getString("s2d");
            }
            if ((object.has("s3d")) && (object.getString("s3d").length() > 0)) {
                this.readingNote3 = object.getString("s3d");
            }
            if ((object.has("s4d")) && (object.getString("s4d").length() > 0)) {
                this.readingNote4 = object.getString("s4d");
            }
            if ((object.has("s5d")) && (object.getString("s5d").length() > 0)) {
                this.readingNote5 = object.getString("s5d");
            }
            if ((object.has("s6d")) && (object.getString("s6d").length() > 0)) {
                this.readingNote6 = object.getString("s6d");
            }
            if ((object.has("s7d")) && (object.getString("s7d").length() > 0)) {
                this.readingNote7 = object.getString("s7d");
            }
            if ((object.has("s8d")) && (object.getString("s8d").length() > 0)) {
                this.readingNote8 = object.getString("s8d");
            }
        }

        public String getD()
        {
            return this.date;
        }

        /**
         * Returns 0 both when s1 was absent and when it was not above zero in the source JSON; the
         * same holds for getS2 to getS8.
         */
        public float getS1()
        {
            return this.reading1;
        }

        public float getS2()
        {
            return this.reading2;
        }

        public float getS3()
        {
            return this.reading3;
        }

        public float getS4()
        {
            return this.reading4;
        }

        public float getS5()
        {
            return this.reading5;
        }

        public float getS6()
        {
            return this.reading6;
        }

        public float getS7()
        {
            return this.reading7;
        }

        public float getS8()
        {
            return this.reading8;
        }

        /**
         * Returns null instead of "" when no note was read or set; toJson converts that null to
         * "".
         */
        public String getS1d()
        {
            return this.readingNote1;
        }

        public String getS2d()
        {
            return this.readingNote2;
        }

        public String getS3d()
        {
            return this.readingNote3;
        }

        public String getS4d()
        {
            return this.readingNote4;
        }

        public String getS5d()
        {
            return this.readingNote5;
        }

        public String getS6d()
        {
            return this.readingNote6;
        }

        public String getS7d()
        {
            return this.readingNote7;
        }

        public String getS8d()
        {
            return this.readingNote8;
        }

        public void setD(String d)
        {
            this.date = d;
        }

        /**
         * Setters accept any value, including zero or negatives that the JSON constructor would
         * drop, and toJson writes them unchanged apart from rounding.
         */
        public void setS1(float s1)
        {
            this.reading1 = s1;
        }

        public void setS2(float s2)
        {
            this.reading2 = s2;
        }

        public void setS3(float s3)
        {
            this.reading3 = s3;
        }

        public void setS4(float s4)
        {
            this.reading4 = s4;
        }

        public void setS5(float s5)
        {
            this.reading5 = s5;
        }

        public void setS6(float s6)
        {
            this.reading6 = s6;
        }

        public void setS7(float s7)
        {
            this.reading7 = s7;
        }

        public void setS8(float s8)
        {
            this.reading8 = s8;
        }

        /**
         * An empty note set here is written as "" and becomes null once read back through the JSON
         * constructor.
         */
        public void setS1d(String s1d)
        {
            this.readingNote1 = s1d;
        }

        public void setS2d(String s2d)
        {
            this.readingNote2 = s2d;
        }

        public void setS3d(String s3d)
        {
            this.readingNote3 = s3d;
        }

        public void setS4d(String s4d)
        {
            this.readingNote4 = s4d;
        }

        public void setS5d(String s5d)
        {
            this.readingNote5 = s5d;
        }

        public void setS6d(String s6d)
        {
            this.readingNote6 = s6d;
        }

        public void setS7d(String s7d)
        {
            this.readingNote7 = s7d;
        }

        public void setS8d(String s8d)
        {
            this.readingNote8 = s8d;
        }

        /**
         * Writes all eight readings, zeros included, with two decimals in Locale.US, each followed
         * by its note, so every key is always present. For example, a reading of 5.678 with no
         * note gives s1 = 5.68 and s1d = "".
         */
        public JSONObject toJson()
                throws JSONException
        {
            JSONObject object = new JSONObject();
            object.put("d", this.date);
            object.put("s1", Float.valueOf(String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(this.reading1) })));
            // A null note is replaced by "", because put with a null value would remove the key.
            if (this.readingNote1 == null) {
                object.put("s1d", "");
            } else {
                object.put("s1d", this.readingNote1);
            }
            object.put("s2", Float.valueOf(String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(this.reading2) })));
            if (this.readingNote2 == null) {
                object.put("s2d", "");
            } else {
                object.put("s2d", this.readingNote2);
            }
            object.put("s3", Float.valueOf(String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(this.reading3) })));
            if (this.readingNote3 == null) {
                object.put("s3d", "");
            } else {
                object.put("s3d", this.readingNote3);
            }
            object.put("s4", Float.valueOf(String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(this.reading4) })));
            if (this.readingNote4 == null) {
                object.put("s4d", "");
            } else {
                object.put("s4d", this.readingNote4);
            }
            object.put("s5", Float.valueOf(String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(this.reading5) })));
            if (this.readingNote5 == null) {
                object.put("s5d", "");
            } else {
                object.put("s5d", this.readingNote5);
            }
            object.put("s6", Float.valueOf(String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(this.reading6) })));
            if (this.readingNote6 == null) {
                object.put("s6d", "");
            } else {
                object.put("s6d", this.readingNote6);
            }
            object.put("s7", Float.valueOf(String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(this.reading7) })));
            if (this.readingNote7 == null) {
                object.put("s7d", "");
            } else {
                object.put("s7d", this.readingNote7);
            }
            // Last pair; adding a ninth reading would need a field, accessors, a constructor
            // branch and a pair written here.
            object.put("s8", Float.valueOf(String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(this.reading8) })));
            if (this.readingNote8 == null) {
                object.put("s8d", "");
            } else {
                object.put("s8d", this.readingNote8);
            }
            return object;
        }
    }
}
