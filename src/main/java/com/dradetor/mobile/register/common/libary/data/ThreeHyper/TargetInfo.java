/*
 * Holds a target's identity fields and three collections of measurement records, each kept as a
 * HashMap keyed by the record's getD() value plus a list of those keys in descending string order.
 * The JSONArray setters rebuild a map from scratch, skip elements that fail to parse or have no
 * date, and then re-sort. getBMI, getBP and getBS turn a position in a sorted list into a record,
 * with position 0 holding the greatest key. Deletes and the single-record setBS re-sort too, but
 * the HashMap and setSorted setters replace one side without updating the other.
 */
package com.dradetor.mobile.register.common.libary.data.ThreeHyper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetInfo {

    private String no;
    private String name;
    private String birthday;
    private String sex;
    /**
     * Records by date key. Stays null until setBMI or setBmi runs, and sortBMI and deleteBMI need
     * it to be set.
     */
    private HashMap<String, BMI> bmi;
    private HashMap<String, BP.BS> bs;
    private HashMap<String, BP> bp;
    /**
     * The keys of bmi in descending order, kept in step with bmi by sortBMI. Null until sortBMI or
     * setSortedBmi runs.
     */
    private ArrayList<String> sortedBmi;
    private ArrayList<String> sortedBp;
    private ArrayList<String> sortedBs;

    public TargetInfo() {
    }

    /**
     * Missing keys leave a field null. The record maps are not read here and stay null until their
     * setters run.
     */
    public TargetInfo(JSONObject body) throws JSONException {
        if (body.has("no")) {
            no = body.getString("no");
        }
        if (body.has("name")) {
            name = body.getString("name");
        }
        if (body.has("birthday")) {
            birthday = body.getString("birthday");
        }
        if (body.has("sex")) {
            sex = body.getString("sex");
        }
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public HashMap<String, BMI> getBmi() {
        return bmi;
    }

    public void setBmi(HashMap<String, BMI> bmi) {
        this.bmi = bmi;
    }

    public HashMap<String, BP.BS> getBs() {
        return bs;
    }

    public void setBs(HashMap<String, BP.BS> bs) {
        this.bs = bs;
    }

    public HashMap<String, BP> getBP() {
        return  bp;
    }
    public void setBP(JSONArray bpArray) {
        // Replaces any earlier map rather than merging into it.
        bp = new HashMap<>();
        BP bpRecord;
        for (int i =0 ; i < bpArray.length(); i++ ) {
            try {
                // A JSONException from one element is printed and only that element is skipped, so
                // the remaining elements still load.
                bpRecord = new BP(bpArray.getJSONObject(i));
                // Records with no date are dropped because the date is the map key. Two records
                // with the same date keep only the later one in the array.
                if (bpRecord.getD() != null) {
                    bp.put(bpRecord.getD(), bpRecord);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Rebuilds sortedBp so that getBP indexes line up with the new map.
        sortBP();
    }
    public void setBP (HashMap<String, BP> bp) {
        // Does not re-sort, so getBP keeps using the old sortedBp until sortBP is called.
        this.bp = bp;
    }
    public ArrayList<String> getSortedBmi() {
        return sortedBmi;
    }
    public void setSortedBmi(ArrayList<String> sortedBmi) {
        this.sortedBmi = sortedBmi;
    }
    public ArrayList<String> getSortedBs() {
        return sortedBs;
    }
    public void setSortedBs(ArrayList<String> sortedBs) {
        this.sortedBs = sortedBs;
    }
    public ArrayList<String> getSortedBp() {
        return sortedBp;
    }
    public void setSortedBp(ArrayList<String> sortedBp) {
        this.sortedBp = sortedBp;
    }

    public void setBMI(JSONArray bmiArray) {
        bmi = new HashMap<>();
        BMI bmiRecord;
        for (int i =0 ; i < bmiArray.length(); i++ ) {
            try {
                bmiRecord = new BMI(bmiArray.getJSONObject(i));
                if (bmiRecord.getD() != null) {
                    bmi.put(bmiRecord.getD(), bmiRecord);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sortBMI();
    }

    public BMI getBMI(int index) {
        // An index at or past the end returns null. Example: keys "a", "c", "b" sort to "c", "b",
        // "a", so getBMI(1) returns the record stored under "b".
        if (index >= sortedBmi.size()) {
            return null;
        }
        String key = sortedBmi.get(index);
        return bmi.get(key);
    }

    // Keys are dates; newest first
    public void sortBMI() {
        ArrayList<String> allKeys =  new ArrayList<String>(bmi.keySet());
        // subList(0, size) is a view over all of allKeys, so sorting it sorts allKeys in place.
        // The result is then copied into a new list.
        List<String> bmiKeys = allKeys.subList(0, allKeys.size());
        // Keys are compared as strings, in descending order.
        Collections.sort(bmiKeys, Collections.reverseOrder());
        sortedBmi =  new ArrayList<String>(bmiKeys);
    }

    public void deleteBMI(String key) {
        // Removing a key that is not present leaves the map unchanged, but the list is still
        // rebuilt.
        bmi.remove(key);
        sortBMI();
    }

    public BP getBP(int index) {
        if (index >= sortedBp.size()) {
            return null;
        }
        String key = sortedBp.get(index);
        return bp.get(key);
    }

    public void sortBP() {
        ArrayList<String> allKeys =  new ArrayList<>(bp.keySet());
        List<String> bpKeys = allKeys.subList(0, allKeys.size());
        Collections.sort(bpKeys, Collections.reverseOrder());
        sortedBp =  new ArrayList<String>(bpKeys);
    }

    public void deleteBP(String key) {
        bp.remove(key);
        sortBP();
    }

    public void setBS(JSONArray bsArray) {
        bs = new HashMap<>();
        BP.BS bsRecord;
        for (int i =0 ; i < bsArray.length(); i++ ) {
            try {
                bsRecord = new BP.BS(bsArray.getJSONObject(i));
                if (bsRecord.getD() != null) {
                    bs.put(bsRecord.getD(), bsRecord);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sortBS();
    }

    public BP.BS getBS(int index) {
        // This guard returns null when sortedBs has not been built yet, a case getBMI and getBP do
        // not check.
        if (sortedBs == null) {
            return null;
        }
        if (index >= sortedBs.size()) {
            return null;
        }
        String key = sortedBs.get(index);
        return bs.get(key);
    }

    public void setBS(BP.BS s) {
        // Adds the record, or replaces one with the same date, then re-sorts. bs must already
        // exist from setBS(JSONArray) or setBs.
        bs.put(s.getD(), s);
        sortBS();
    }

    public void sortBS() {
        ArrayList<String> allKeys =  new ArrayList<String>(bs.keySet());
        List<String> bsKeys = allKeys.subList(0, allKeys.size());
        Collections.sort(bsKeys, Collections.reverseOrder());
        sortedBs =  new ArrayList<String>(bsKeys);
    }

    public void deleteBS(String key) {
        bs.remove(key);
        sortBS();
    }
}
