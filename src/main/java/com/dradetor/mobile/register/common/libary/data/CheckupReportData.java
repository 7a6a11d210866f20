/*
 * Holds a health check report cached in the app's private SharedPreferences file and rebuilds it
 * into rows and display groups. The constructor picks which sex-specific reference range to keep
 * from the gender ID. checkData then loads the cache only when its stored emdno and repdate equal
 * the requested ones. reloadData parses the stored JSON into one map per row and keeps the first
 * row's column order in dataTitleList. It sends each row to an abnormal group and to one category
 * group through addIntoGroup. isAvailable reports a matching cache, and isDataAvailable reports a
 * successful parse.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健檢報告
 */
public class CheckupReportData {
    private final Context context;
    private final String checkupReportData = "checkupReportData";

    private String ldb_emdno;
    private String ldb_repdate;
    private boolean isAvailable;
    private boolean isDataAvailable;
    private final String changeNameString;
    private final String passString;
    private final ArrayList<String> dataTitleList;
    private final ArrayList<String> groupSpliter;
    private ArrayList<HashMap<String, CheckupDataItem>> allDataList;
    private HashMap<String, ArrayList<CheckupDataItem>> dataByGroup;

    public CheckupReportData(Context context, String ldb_emdno, String ldb_repdate, String ldb_genderId) {
        this.context = context;
        this.ldb_emdno = ldb_emdno;
        this.ldb_repdate = ldb_repdate;
        // The character at index 1 decides: '1' keeps the male range and drops the female one, and
        // anything else does the reverse. The ID must have at least two characters.
        if (ldb_genderId.charAt(1) == '1') {
            changeNameString = "男性參考區間";
            passString = "女性參考區間";
        } else {
            changeNameString = "女性參考區間";
            passString = "男性參考區間";
        }

        // Group keys are the 1-based positions in this list, so key "1" is shared with abnormal
        // rows, and key "8" with "**" codes and codes that match nothing.
        groupSpliter = new ArrayList<>();
        groupSpliter.add("Abnormal");
        groupSpliter.add("0A,0D,0G,0J,0V,0X,0Y,0Z");
        groupSpliter.add("0B,0C,0E,0N");
        groupSpliter.add("0F,0U");
        groupSpliter.add("0H,0I,0K,0L,0M,0O,0P");
        groupSpliter.add("0S");
        groupSpliter.add("1B");
        groupSpliter.add("**");


        dataByGroup = new HashMap<>();
        allDataList = new ArrayList<>();
        dataTitleList = new ArrayList<>();
        checkData(ldb_emdno, ldb_repdate);
    }

    private void checkData(String ldb_emdno, String ldb_repdate) {
        this.ldb_emdno = ldb_emdno;
        this.ldb_repdate = ldb_repdate;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences setting = context.getSharedPreferences(checkupReportData, 0);
        String emdno = setting.getString("ldb_emdno", "null");
        String repdate = setting.getString("ldb_repdate", "null");
        // The cache is used only when both the stored emdno and the stored repdate match. It is
        // rejected when either differs or both are unset.
        if (emdno.equals("null") && repdate.equals("null")) {
            isAvailable = false;
        } else if (!emdno.equals(ldb_emdno) || !repdate.equals(ldb_repdate)) {
            isAvailable = false;
        } else {
            isAvailable = true;
            // Set to false before parsing so it stays false if reloadData throws partway.
            isDataAvailable = false;
            try {
                reloadData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void reloadData() throws JSONException {
        allDataList.clear();
        dataTitleList.clear();
        dataByGroup.clear();

        SharedPreferences setting = context.getSharedPreferences(checkupReportData, 0);
        String reportDataString = setting.getString("data", "null");
        // With no stored data, the text "null" is not a JSON object, so this throws JSONException,
        // which checkData catches.
        JSONObject jsonObject = new JSONObject(reportDataString);
        int sCode = jsonObject.getInt("Code");
        if (sCode == 0) {
            JSONArray dataSet = jsonObject.getJSONArray("Data");
            boolean isFirst = true;
            for (int i = 0; i < dataSet.length(); i++) {
                JSONArray dataArray = dataSet.getJSONArray(i);
                HashMap<String, CheckupDataItem> dataMap = new HashMap<>();
                for (int j = 0; j < dataArray.length(); j++) {
                    String checkName = dataArray.getJSONObject(j).getString("name");
                    String valueName = dataArray.getJSONObject(j).getString("value");

                    if (!checkName.equals(passString)) {
                        CheckupDataItem dataItem = new CheckupDataItem();
                        // The index is the column's position within its row.
                        dataItem.setIndex(j);
                        // The kept sex-specific range is shown under the plain reference-range
                        // label, but its map key and title keep the original name.
                        if (checkName.equals(changeNameString)) {
                            dataItem.setName("參考區間");
                        } else {
                            dataItem.setName(checkName);
                        }
                        dataItem.setValue(valueName);
                        dataMap.put(checkName, dataItem);
                        // Titles come from the first row only. Columns that appear only in later
                        // rows are stored in the map but never added to a group.
                        if (isFirst) {
                            dataTitleList.add(checkName);
                        }
                    }
                }
                allDataList.add(dataMap);

                // Every row needs 判定, 報告值 and 組別代碼 columns, or these lookups return null and the
                // calls made on them throw.
                CheckupDataItem checkupDataItem = dataMap.get("判定");
                if (!checkupDataItem.getValue().equals("正常")
                        && !checkupDataItem.getValue().equals("null")
                        && !checkupDataItem.getValue().equals("請回門診詢診醫師")) {
                    CheckupDataItem nsCheckupDataItem = dataMap.get("報告值");
                    // Index 999 marks the report value as abnormal. The same object is shared with
                    // the category group below, so it carries the mark there too.
                    nsCheckupDataItem.setIndex(999);
                    dataMap.put("報告值", nsCheckupDataItem);
                    addIntoGroup("1", dataMap); // 異常資訊編號為1
                }
                checkupDataItem = dataMap.get("組別代碼");
                int index = 1;
                boolean isFound = false;
                for (String string : groupSpliter) {
                    // contains matches substrings of the comma list, so code 0A lands in group 2
                    // and an empty code matches the first entry.
                    if (string.contains(checkupDataItem.getValue())) {
                        String key = String.valueOf(index);
                        addIntoGroup(key, dataMap);
                        isFound = true;
                        break;
                    }
                    index++;
                }
                // 無對應組別時歸入最後一組
                if (!isFound) {
                    String key = String.valueOf(groupSpliter.size());
                    addIntoGroup(key, dataMap);
                }
                isFirst = false;
            }
            isDataAvailable = true;
        } else {
            isDataAvailable = false;
        }
    }

    public void addIntoGroup(String key, HashMap<String, CheckupDataItem> dataMap) {
        ArrayList<CheckupDataItem> sArray = dataByGroup.get(key);
        if (sArray == null) {
            sArray = new ArrayList<>();
        }
        for (String string : dataTitleList) {
            // These two code columns are left out of the display rows.
            if (string.equals("診療代碼") || string.equals("組別代碼")) {
                continue;
            }
            CheckupDataItem dataItem = dataMap.get(string);
            sArray.add(dataItem);
        }
        // An empty item ends each row's block. Example: a row with five titles, including both
        // skipped codes, adds three items plus this one.
        sArray.add(new CheckupDataItem());
        dataByGroup.put(key, sArray);
    }

    public void nslog(int number) {
        nslog(String.valueOf(number));
    }

    /**
     * Logs at debug level under the class's simple name, and null messages are dropped.
     */
    public void nslog(String s) {
        if (s != null) {
            Log.d(this.getClass().getSimpleName(), s);
        }
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public boolean isDataAvailable() {
        return isDataAvailable;
    }

    public void setDataAvailable(boolean dataAvailable) {
        isDataAvailable = dataAvailable;
    }

    public ArrayList<HashMap<String, CheckupDataItem>> getAllDataList() {
        return allDataList;
    }

    /**
     * Replacing a collection means the next reloadData clears the object the caller passed in.
     */
    public void setAllDataList(ArrayList<HashMap<String, CheckupDataItem>> allDataList) {
        this.allDataList = allDataList;
    }

    public HashMap<String, ArrayList<CheckupDataItem>> getDataByGroup() {
        return dataByGroup;
    }

    public void setDataByGroup(HashMap<String, ArrayList<CheckupDataItem>> dataByGroup) {
        this.dataByGroup = dataByGroup;
    }
}
