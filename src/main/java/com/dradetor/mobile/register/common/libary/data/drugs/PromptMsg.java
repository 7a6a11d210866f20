package com.dradetor.mobile.register.common.libary.data.drugs;

/**
 * One notice line of the drug booking memo; Gson target of GetAllMemo's GetPromptMsg items
 * {"sn":"1","content":"…"}.
 */
public class PromptMsg {
    private String sn;
    private String content;

    public String getSn() {
        return sn;
    }

    public String getContent() {
        return content;
    }
}
