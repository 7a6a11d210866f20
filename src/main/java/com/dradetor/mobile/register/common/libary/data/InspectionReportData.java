/*
 * Loads a cached inspection report for one work number from the "ReportData" shared preferences
 * and reshapes it for display. The constructor sets up the ordered group-code strings and empty
 * collections, then chedkData compares the stored "ebd_WorkNo" with the requested one and calls
 * reloadData only when they match. reloadData parses the "data" JSON into one name-keyed map per
 * row, records column titles from the first row, and files rows into numbered groups through
 * addIntoGroup. It then parses "DoctorAdvice" the same way. The three flags tell callers which
 * parts were loaded.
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

public class InspectionReportData {
  private Context context;
  private boolean isAvailable;
  private boolean isDataAvailable;
  private boolean isDoctorAdviceAvailable;
  private String ebd_WorkNo;
  /**
   * A row's group number is the 1-based position in this list of the first string that contains
   * its group code as a substring.
   */
  private ArrayList<String> groupSpliter;
  private ArrayList<HashMap<String, InspectionDataItem>> allDataList;
  /**
   * Group number, as a string, to a flat list of cells; each row's cells follow dataTitleList
   * order and end with an empty InspectionDataItem.
   */
  private HashMap<String, ArrayList<InspectionDataItem>> dataByGroup;
  private HashMap<String, InspectionDataItem> doctorAdviceList;
  /**
   * Field names of the first row in JSON order; addIntoGroup uses it to order cells, so it must be
   * filled before any row is grouped.
   */
  private ArrayList<String> dataTitleList;

  public InspectionReportData(Context context, String ebd_WorkNo) {
    this.context = context;
    this.ebd_WorkNo = ebd_WorkNo;
    this.groupSpliter = new ArrayList<String>();
    this.groupSpliter.add("Abnormal");
    this.groupSpliter.add("EF,EG");
    this.groupSpliter.add("E1,E2,E3,E4,E5,E6,E7,E8,E9");
    this.groupSpliter.add("EA,EB,EC,ED,EE");
    this.groupSpliter.add("35,36,38,3H,M1");
    this.groupSpliter.add("30,33,3A,3B,3E,3G,3I,3X,3Z");
    this.groupSpliter.add("38,39,3C,3D,3F,3H,3J,M2,M3,P0,P2");
    this.groupSpliter.add("31");
    this.groupSpliter.add("44,46,47,48,49,4I,55,56,57,58,59,60,61,62,63,64,65,66,67,68,69,70,71,72,73,74,75,76,77,N");
    this.groupSpliter.add("40,41,42,43,45,OR");
    this.dataByGroup = new HashMap<String, ArrayList<InspectionDataItem>>();
    this.allDataList = new ArrayList<HashMap<String, InspectionDataItem>>();
    this.dataTitleList = new ArrayList<String>();
    // The collections above must already exist, because reloadData clears and fills them.
    this.chedkData(ebd_WorkNo);
  }

  public void chedkData(String ebd_WorkNo) {
    this.ebd_WorkNo = ebd_WorkNo;

    SharedPreferences sharedPreferences = this.context.getSharedPreferences("ReportData", Context.MODE_PRIVATE);
    String tempWorkNo = sharedPreferences.getString("ebd_WorkNo", "null");
    // A missing key yields the default "null". A never-saved cache and a cache for another work
    // number both set isAvailable false and leave the earlier lists and other flags untouched.
    if (tempWorkNo.equals("null")) {
      this.isAvailable = false;
    } else if (!tempWorkNo.equals(ebd_WorkNo)) {
      this.isAvailable = false;
    } else {
      this.isAvailable = true;
      // Both flags are cleared before parsing. If a JSONException stops reloadData, a flag stays
      // false unless its section had already finished.
      this.isDataAvailable = false;
      this.isDoctorAdviceAvailable = false;
      try {
        this.reloadData();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public void reloadData() throws JSONException {

    this.allDataList.clear();
    this.dataTitleList.clear();
    this.dataByGroup.clear();

    SharedPreferences sharedPreferences = this.context.getSharedPreferences("ReportData", Context.MODE_PRIVATE);
    String dataStringValue = sharedPreferences.getString("data", "null");
    // If "data" was never stored, parsing the default text "null" throws JSONException, which
    // chedkData catches and prints.
    JSONObject dataValue = new JSONObject(dataStringValue);
    if (dataValue.getInt("Code") == 0) {
      JSONArray mainArray = dataValue.getJSONArray("Data");
      // Titles come from the first row only; fields that appear only in later rows are never
      // placed into groups.
      boolean first = true;
      for (int i = 0; i < mainArray.length(); i++) {
        JSONArray tmpDataArray = mainArray.getJSONArray(i);
        String name, value;
        HashMap<String, InspectionDataItem> dataMapItem = new HashMap<String, InspectionDataItem>();
        for (int j = 0; j < tmpDataArray.length(); j++) {
          name = tmpDataArray.getJSONObject(j).getString("name");
          value = tmpDataArray.getJSONObject(j).getString("value");
          InspectionDataItem tmpData = new InspectionDataItem();
          // index records the field's position within its row.
          tmpData.setIndex(j);
          tmpData.setName(name);
          tmpData.setValue(value);
          dataMapItem.put(name, tmpData);
          if (first) {
            this.dataTitleList.add(name);
          }
        }
        this.allDataList.add(dataMapItem);

        // A row whose "判定" value is anything other than "正常" or the text "null" also goes into
        // group "1". setIndex(999) changes the "報告值" item held by this same row map, so
        // allDataList sees the change too.
        InspectionDataItem part = dataMapItem.get("判定");
        if (!part.getValue().equals("正常") && !part.getValue().equals("null")) {
          part = dataMapItem.get("報告值");
          part.setIndex(999);
          dataMapItem.put("報告值", part);
          this.addIntoGroup("1", dataMapItem);
        }

        // Searches the group strings in order for the row's "組別代碼" value as a substring, so
        // earlier strings win. For example, "E5" reaches index 3, and "38", which is listed in
        // both the fifth and seventh strings, lands in group 5. A row with no match is grouped
        // only by the abnormal rule above.
        part = dataMapItem.get("組別代碼");
        int index = 1;
        for (String spliter : this.groupSpliter) {
          if (spliter.indexOf(part.getValue()) != -1) {
            this.addIntoGroup(String.valueOf(index), dataMapItem);
            break;
          }
          index++;
        }
        first = false;
      }
      this.isDataAvailable = true;
    } else {
      this.isDataAvailable = false;
    }
    sharedPreferences = this.context.getSharedPreferences("ReportData", Context.MODE_PRIVATE);
    dataStringValue = sharedPreferences.getString("DoctorAdvice", "null");
    dataValue = new JSONObject(dataStringValue);
    if (dataValue.getInt("Code") == 0) {
      String name, value;
      JSONArray mainArray = dataValue.getJSONArray("Data");
      for (int i = 0; i < mainArray.length(); i++) {
        JSONArray tmpDataArray = mainArray.getJSONArray(i);
        // A new map is created for each row, so after the loop doctorAdviceList holds only the
        // last row's fields; it stays null if Data is empty.
        this.doctorAdviceList = new HashMap<String, InspectionDataItem>();
        for (int j = 0; j < tmpDataArray.length(); j++) {
          name = tmpDataArray.getJSONObject(j).getString("name");
          value = tmpDataArray.getJSONObject(j).getString("value");
          InspectionDataItem tmpData = new InspectionDataItem();
          tmpData.setIndex(j);
          tmpData.setName(name);
          tmpData.setValue(value);
          this.doctorAdviceList.put(name, tmpData);
        }

      }
      this.isDoctorAdviceAvailable = true;
    } else {
      this.isDoctorAdviceAvailable = false;
    }
  }

  /**
   * Appends the row's cells to the group's list, creating the list on first use. Cells follow
   * dataTitleList order, skipping "診療代碼" and "組別代碼", and end with a blank item that separates
   * rows. A title missing from data adds null. reloadData can call this twice for one row (group
   * "1" and a code group), which puts that row in both lists.
   */
  public void addIntoGroup(String groupID, HashMap<String, InspectionDataItem> data) {

    ArrayList<InspectionDataItem> tmpDataList = this.dataByGroup.get(groupID);

    if (tmpDataList == null) {
      tmpDataList = new ArrayList<InspectionDataItem>();
    }

    for (String item : dataTitleList) {
      if (!item.equals("診療代碼") && !item.equals("組別代碼")) {
        tmpDataList.add(data.get(item));
      }
    }

    tmpDataList.add(new InspectionDataItem());
    this.dataByGroup.put(groupID, tmpDataList);
  }

  public void nslog(int i) {
    Log.d(this.getClass().getSimpleName(), String.valueOf(i));
  }

  public void nslog(String msg) {
    if (msg != null) Log.d(this.getClass().getSimpleName(), msg);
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

  public boolean isDoctorAdviceAvailable() {
    return isDoctorAdviceAvailable;
  }

  public void setDoctorAdviceAvailable(boolean doctorAdviceAvailable) {
    isDoctorAdviceAvailable = doctorAdviceAvailable;
  }

  public String getEbd_WorkNo() {
    return ebd_WorkNo;
  }

  public void setEbd_WorkNo(String ebd_WorkNo) {
    this.ebd_WorkNo = ebd_WorkNo;
  }

  public ArrayList<HashMap<String, InspectionDataItem>> getAllDataList() {
    return allDataList;
  }

  public void setAllDataList(ArrayList<HashMap<String, InspectionDataItem>> allDataList) {
    this.allDataList = allDataList;
  }

  public HashMap<String, ArrayList<InspectionDataItem>> getDataByGroup() {
    return dataByGroup;
  }

  public void setDataByGroup(HashMap<String, ArrayList<InspectionDataItem>> dataByGroup) {
    this.dataByGroup = dataByGroup;
  }

  public HashMap<String, InspectionDataItem> getDoctorAdviceList() {
    return doctorAdviceList;
  }

  public void setDoctorAdviceList(HashMap<String, InspectionDataItem> doctorAdviceList) {
    this.doctorAdviceList = doctorAdviceList;
  }
}
