package com.dradetor.mobile.register.common.libary.v2.data;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply envelope of the FHC member server: {"code":int,"data":{...}} (text already unzipped). */
public class FHCReturnItem {
    private int code;
    private JSONObject data;

    /**
     * Throws when the text is not a JSON object or has no int "code". data is null when the
     * "data" key is absent or not an object.
     */
    public FHCReturnItem(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        code = root.getInt("code");
        data = root.optJSONObject("data");
    }

    public int getCode() {
        return code;
    }

    public JSONObject getData() {
        return data;
    }
}
