package com.dradetor.mobile.register.common.libary.his.data;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Key, encrypted key and timestamp that go with every HIS API call.
 * <p>
 * getKey() is the hospital code (path segment of TokenAPI). After GetToken calls
 * refresh(compactStartTime) with the token's StartTime stripped of '-', 'T' and ':'
 * (e.g. "20240501102030"), getTimestamp() returns that string ("DT") and getEncKey() returns the
 * lower-case hex SHA-256 of the UTF-8 text hospital code + timestamp ("Key").
 */
public class HospitalReqItem {

    // 醫院代碼；也是 RegPatientItem 的預設 Hcode
    static final String HOSPITAL_CODE = "AFTY";

    private String key = HOSPITAL_CODE;
    private String timestamp;
    private String encKey;

    public String getKey() {
        return key;
    }

    public void refresh(String compactStartTime) {
        timestamp = compactStartTime;
        encKey = sha256Hex(key + timestamp);
    }

    public String getEncKey() {
        return encKey;
    }

    public String getTimestamp() {
        return timestamp;
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
