/*
 * A mutable request description: an address, an int tag, a charset name that defaults to utf-8,
 * and two string maps for form fields and headers. Both maps start empty and are returned by
 * reference, so callers add entries through the getters.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.util.HashMap;

/** What NetworkHelper sends: address, form fields, headers and the text's charset. */
public class TaskParams {
    private String urlString;
    private int tag;
    private String charsetString = "utf-8";
    /**
     * setParams replaces the whole map; a null passed in would make getParams return null.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * There is no setter, so headers are added only through getHeader().
     */
    private HashMap<String, String> header = new HashMap<>();

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getCharsetString() {
        return charsetString;
    }

    public void setCharsetString(String charsetString) {
        this.charsetString = charsetString;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public HashMap<String, String> getHeader() {
        return header;
    }
}
