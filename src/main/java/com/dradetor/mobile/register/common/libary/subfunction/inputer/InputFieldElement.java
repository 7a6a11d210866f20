/*
 * Holds the settings of one input field as a plain mutable bean: three text fields (title, value,
 * pleaseHold) and int codes for type, must, shape, maxLen, keyboard, readOnly and color. Values
 * are set through one of three constructors and then read or changed through getters and setters,
 * and no method checks or converts anything, so each getter returns exactly what was last stored.
 */
package com.dradetor.mobile.register.common.libary.subfunction.inputer;

public class InputFieldElement {
    private String title;
    private String value;
    private String pleaseHold = "";
    private int type;
    private int must;
    private int shape;
    /**
     * maxLen starts at Integer.MAX_VALUE, so a field built by the no-argument constructor has no
     * practical length cap; keyboard and readOnly start at 0.
     */
    private int maxLen=Integer.MAX_VALUE;
    private int keyboard=0;
    private int readOnly=0;
    /**
     * color is assigned only by the ten-argument constructor or setColor; otherwise it keeps
     * Java's int default of 0.
     */
    private int color;


    /**
     * Gives empty strings for the three text fields and the fixed codes 2, 1 and 3 for type, must
     * and shape, while maxLen, keyboard, readOnly and color keep their initial values.
     */
    public InputFieldElement(){
        this.title = "";
        this.value = "";
        this.pleaseHold = "";
        this.type = 2;
        this.must = 1;
        this.shape = 3;
    }

    /**
     * Sets every field except color, which stays 0; passing null for a string stores null and
     * replaces the empty-string initial value of pleaseHold.
     */
    public InputFieldElement(String title, String value, String pleaseHold, int type, int must, int shape,int maxLen,int keyboard, int readOnly){
        this.title = title;
        this.value = value;
        this.pleaseHold = pleaseHold;
        this.type = type;
        this.must = must;
        this.shape = shape;
        this.maxLen = maxLen;
        this.keyboard = keyboard;
        this.readOnly = readOnly;

    }
    /**
     * Same as the nine-argument constructor, plus color.
     */
    public InputFieldElement(String title, String value, String pleaseHold, int type, int must, int shape,int maxLen,int keyboard, int readOnly,int color){
        this.title = title;
        this.value = value;
        this.pleaseHold = pleaseHold;
        this.type = type;
        this.must = must;
        this.shape = shape;
        this.maxLen = maxLen;
        this.keyboard = keyboard;
        this.readOnly = readOnly;
        this.color = color;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPleaseHold() {
        return this.pleaseHold;
    }

    public void setPleaseHold(String pleaseHold) {
        this.pleaseHold = pleaseHold;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMust() {
        return this.must;
    }

    public void setMust(int must) {
        this.must = must;
    }

    public int getShape() {
        return this.shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }


    public int getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    public int getKeyboard() {
        return keyboard;
    }

    public void setKeyboard(int keyboard) {
        this.keyboard = keyboard;
    }

    public int getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(int readOnly) {
        this.readOnly = readOnly;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
