/*
 * Patient data for a registration call. Only IDno, Birth and PtName have setters here; the sex,
 * phone, address and contact fields have getters only, so in an object built in code they stay
 * null, and Hcode and IDtype keep their defaults.
 */
package com.dradetor.mobile.register.common.libary.his.data;

// 掛號病患資料
public class RegPatientItem {

    // No caller sets these two: the hospital code and "1" (national ID number) are the defaults.
    private String Hcode = HospitalReqItem.HOSPITAL_CODE;
    private String IDtype = "1";
    private String IDno;
    private String Birth;
    private String PtName;
    private String PtSex;
    private String PtPhone;
    private String PtMobile;
    private String RegAddr;
    private String ConAddr;
    private String ConName;
    private String ConPhone;
    private String ConRelation;

    public String getHcode() {
        return Hcode;
    }

    public String getIDtype() {
        return IDtype;
    }

    public String getIDno() {
        return IDno;
    }

    /**
     * The identity number is read together with IDtype, which in an object built here is always
     * "1".
     */
    public void setIDno(String IDno) {
        this.IDno = IDno;
    }

    public String getBirth() {
        return Birth;
    }

    /**
     * Birth is stored exactly as given; this class checks no format.
     */
    public void setBirth(String birth) {
        Birth = birth;
    }

    public String getPtName() {
        return PtName;
    }

    public void setPtName(String ptName) {
        PtName = ptName;
    }

    public String getPtSex() {
        return PtSex;
    }

    public String getPtPhone() {
        return PtPhone;
    }

    public String getPtMobile() {
        return PtMobile;
    }

    public String getRegAddr() {
        return RegAddr;
    }

    public String getConAddr() {
        return ConAddr;
    }

    public String getConName() {
        return ConName;
    }

    public String getConPhone() {
        return ConPhone;
    }

    public String getConRelation() {
        return ConRelation;
    }
}
