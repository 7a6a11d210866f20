/*
 * A Serializable holder for one doctor's text fields and two flags. The picture id, education,
 * experience, speciality, p1 and p2 have setters but no getters, so they leave the object only
 * through serialization or reflection.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.io.Serializable;

/**
 * One doctor of the medical team; also the Gson element of memo.txt "teamlist".
 */
public class TeamItem implements Serializable {
    /**
     * A fixed version id: Java serialization reads stored objects as long as this stays 1L, and
     * fields added later get their default values.
     */
    private static final long serialVersionUID = 1L;

    private String docID;
    private String pictureID;
    private String deptName;
    private String title;
    private String docName;
    private String education;
    private String experience;
    private String speciality;
    /**
     * Both flags are false until set.
     */
    private boolean p1;
    private boolean p2;

    public TeamItem() {
    }

    public String getDocID() {
        return docID;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public void setPictureID(String pictureID) {
        this.pictureID = pictureID;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public void setP1(boolean p1) {
        this.p1 = p1;
    }

    public void setP2(boolean p2) {
        this.p2 = p2;
    }
}
