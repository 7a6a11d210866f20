/*
 * A plain holder of eighteen string fields for one drug, each set through its own setter with no
 * checks, so any field may stay null or hold an empty string. No getters are defined here, so
 * nothing in this class reads the fields back.
 */
package com.dradetor.mobile.register.common.libary.data;

/**
 * One drug of the drug table (drugs.txt); filled field by field from a ';'-separated line.
 */
public class DrugsItem {
    private String DA_EGNAME;
    private String DA_CHNAME;
    private String factorName;
    /**
     * times is kept as text, so whatever form the source gave is stored unparsed.
     */
    private String times;
    private String DA_CNAME;
    private String imageName;
    private String cef_no;
    private String sharp_no;
    private String tag;
    private String use_to;
    private String sideEffect;
    private String attitent;
    private String medType;
    private String statusType;
    private String component_content;
    /**
     * color is a String as well; it is not turned into a color value here.
     */
    private String color;
    private String contraindication;
    private String grade;

    /**
     * Each setter stores the reference as given: null is accepted, and an earlier value is
     * overwritten.
     */
    public void setDA_EGNAME(String DA_EGNAME) {
        this.DA_EGNAME = DA_EGNAME;
    }

    public void setDA_CHNAME(String DA_CHNAME) {
        this.DA_CHNAME = DA_CHNAME;
    }

    public void setFactorName(String factorName) {
        this.factorName = factorName;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setDA_CNAME(String DA_CNAME) {
        this.DA_CNAME = DA_CNAME;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setCef_no(String cef_no) {
        this.cef_no = cef_no;
    }

    public void setSharp_no(String sharp_no) {
        this.sharp_no = sharp_no;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUse_to(String use_to) {
        this.use_to = use_to;
    }

    public void setSideEffect(String sideEffect) {
        this.sideEffect = sideEffect;
    }

    public void setAttitent(String attitent) {
        this.attitent = attitent;
    }

    public void setMedType(String medType) {
        this.medType = medType;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public void setComponent_content(String component_content) {
        this.component_content = component_content;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setContraindication(String contraindication) {
        this.contraindication = contraindication;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
