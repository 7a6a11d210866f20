/*
 * Builds and submits one new health record of the type given in the intent extra "Health Record
 * type": blood sugar (1000), blood pressure (1001), body weight and lipids (1002) or blood oxygen
 * (1003). resetInputItemData picks the matching create method and builds a list of
 * InputFieldElement rows, which InputAdapter renders. Typed values are written back into those
 * elements, while row 0 (time) and row 1 (slot) open pickers. The submit listener checks required
 * rows, converts the time, and maps fixed row indexes into JSON keys for that type. It then sends
 * the record through healthRecordHelper.addNewRecord and closes with Health_Record_Reload on
 * result 0. The clear button rebuilds the list and hands it back to the adapter.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.HealthRecord;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.InputHelper;
import com.dradetor.mobile.register.common.libary.subfunction.DateHelper;
import com.dradetor.mobile.register.common.libary.subfunction.inputer.InputAdapter;
import com.dradetor.mobile.register.common.libary.subfunction.inputer.InputFieldElement;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;
import com.dradetor.mobile.register.common.libary.v2.HealthRecordHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class HealthRecordCreate extends FMActivate {
    /**
     * Intent extra key; callers put one of the four type codes below under it.
     */
    public final static String Health_Record_type = "Health Record type";
    public final static int Health_Record_type_BS = 1000;
    public final static int Health_Record_type_BP = 1001;
    public final static int Health_Record_type_Body = 1002;
    public final static int Health_Record_type_BO = 1003;
    /**
     * Result code that asks the caller to reload; it is set both on a successful save and when
     * leaving through backToMenu.
     */
    public final static int Health_Record_Reload = 1100;

    /**
     * Indexed by createType - 1000, so 1001 gives "bp"; used only to look up slot names.
     */
    private final String[] typeName = {"bs", "bp", "body", "bo"};

    /**
     * Stays -1 when the extra is missing, in which case resetInputItemData falls through to the
     * blood-oxygen form.
     */
    private int createType = -1;
    /**
     * Position picked in the slot dialog, sent as "slot"; only getSlotName sets it, and
     * resetInputItemData leaves it unchanged.
     */
    private int slotIndex = -1;
    private ArrayList<InputFieldElement> inputFieldElements;
    private InputAdapter myCustomAdapter;
    private ListView base;
    private ImageButton clearButton, createHealthRecordButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_record_create);
        setFunctionTheme();

        createType = getIntent().getIntExtra(Health_Record_type, -1);

        resetInputItemData();

        base = findViewById(R.id.baseAccount);
        myCustomAdapter = new InputAdapter(this, R.layout.input_edit_cell, inputFieldElements);
        myCustomAdapter.initCustom(new int[]{R.mipmap.join_20_01, R.mipmap.join_20_02, R.mipmap.join_20_03, R.drawable.clear}, new InputAdapter.ValueCallback() {
            @Override
            public void inputValueDidFinish(int index, String value) {
                // Copies each typed value into its element, which is where startCreateData reads
                // it from.
                inputFieldElements.get(index).setValue(value);
            }
        }, new InputAdapter.EventCallback() {
            @Override
            public void buttonClick(int index) {

                if (index == 0) {
                    getMeasurementTime(index);
                }

                // The body form has no slot row (its row 1 is a spacer), so it alone gets no slot
                // picker here.
                if (index == 1 && createType != Health_Record_type_Body) {
                    getSlotName(index);
                }

            }
        });
        base.setAdapter(myCustomAdapter);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

            }
        });

        clearButton = findViewById(R.id.clearButton);
        clearButton.setOnClickListener(resetCreateData);

        createHealthRecordButton = findViewById(R.id.createHealthRecordButton);
        createHealthRecordButton.setOnClickListener(startCreateData);

    }

    @Override
    protected void backToMenu() {
        // Set before super.backToMenu, so the caller reloads even when leaving without saving.
        this.setResult(Health_Record_Reload);
        super.backToMenu();
    }


    /**
     * Rows: 0 time, 1 slot, 2 spacer, 3 header, 4 blood sugar, 5 spacer; startCreateData relies on
     * row 4 being the value.
     */
    private ArrayList<InputFieldElement> createDataBS(String defaultTime) {
        ArrayList<InputFieldElement> inputFields = new ArrayList<InputFieldElement>();
        inputFields.add(new InputFieldElement("量測時間", defaultTime, "", 1, 0, 0, 10, 0, 0));
        inputFields.add(new InputFieldElement("量測時段", "", "", 1, 0, 2, 10, 1, 0));
        inputFields.add(new InputFieldElement());
        // The header's value holds the image resource id as text rather than user input.
        inputFields.add(new InputFieldElement("血糖紀錄", String.valueOf(R.mipmap.record_07_03), "", 7, 1, 0, 10, 0, 0, -1));
        inputFields.add(new InputFieldElement("血糖(mg/dL)", "", "請輸入血糖資訊", 0, 0, 2, 10, 1, 0));
        inputFields.add(new InputFieldElement());
        return inputFields;
    }

    /**
     * Rows 4 to 7 are systolic, diastolic, heartbeat and temperature, matching the indexes read
     * for type 1.
     */
    private ArrayList<InputFieldElement> createDataBP(String defaultTime) {
        ArrayList<InputFieldElement> inputFields = new ArrayList<InputFieldElement>();
        inputFields.add(new InputFieldElement("量測時間", defaultTime, "", 1, 0, 0, 10, 0, 0));
        inputFields.add(new InputFieldElement("量測時段", "", "", 1, 0, 2, 10, 1, 0));
        inputFields.add(new InputFieldElement());
        inputFields.add(new InputFieldElement("血壓、心跳紀錄", String.valueOf(R.mipmap.record_07_04), "", 7, 1, 0, 10, 0, 0, -1));
        inputFields.add(new InputFieldElement("收縮壓(mmgh)", "", "", 0, 0, 1, 10, 1, 0));
        inputFields.add(new InputFieldElement("舒張壓(mmgh)", "", "", 0, 0, 1, 10, 1, 0));
        inputFields.add(new InputFieldElement("心跳(bpm)", "", "", 0, 0, 1, 10, 1, 0));
        inputFields.add(new InputFieldElement("體溫(℃)", "", "", 0, 0, 2, 10, 4, 0));
        inputFields.add(new InputFieldElement());
        return inputFields;
    }

    /**
     * No slot row, so the values sit at rows 3 to 7: weight, cholesterol, triglycerides, LDL, HDL.
     */
    private ArrayList<InputFieldElement> createDataBody(String defaultTime) {
        ArrayList<InputFieldElement> inputFields = new ArrayList<InputFieldElement>();
        inputFields.add(new InputFieldElement("量測時間", defaultTime, "", 1, 0, 0, 10, 0, 0));
        inputFields.add(new InputFieldElement());
        inputFields.add(new InputFieldElement("體重、血脂紀錄", String.valueOf(R.mipmap.record_07_05), "", 7, 1, 0, 10, 0, 0, Color.BLACK));
        inputFields.add(new InputFieldElement("體重(kg)", "", "", 0, 0, 1, 10, 1, 0));
        inputFields.add(new InputFieldElement("總膽固醇(mg/aL)", "", "", 0, 1, 1, 10, 1, 0));
        inputFields.add(new InputFieldElement("三酸甘油酯(mg/CL)", "", "", 0, 1, 1, 10, 1, 0));
        inputFields.add(new InputFieldElement("低密度脂蛋白(mg/dL)", "", "", 0, 1, 1, 10, 1, 0));
        inputFields.add(new InputFieldElement("高密度脂蛋白(mg/dL)", "", "", 0, 1, 2, 10, 1, 0));
        inputFields.add(new InputFieldElement());
        return inputFields;
    }

    /**
     * Same layout as the blood-sugar form, so the shared default branch reads row 4 as "measured".
     */
    private ArrayList<InputFieldElement> createDataBO(String defaultTime) {
        ArrayList<InputFieldElement> inputFields = new ArrayList<InputFieldElement>();
        inputFields.add(new InputFieldElement("量測時間", defaultTime, "", 1, 0, 0, 10, 0, 0));
        inputFields.add(new InputFieldElement("量測時段", "", "", 1, 0, 2, 10, 1, 0));
        inputFields.add(new InputFieldElement());
        inputFields.add(new InputFieldElement("血氧紀錄", String.valueOf(R.mipmap.record_07_05), "", 7, 1, 0, 10, 0, 0, Color.BLACK));
        inputFields.add(new InputFieldElement("血氧含量(SpO2)", "", "", 0, 0, 2, 10, 1, 0));
        inputFields.add(new InputFieldElement());
        return inputFields;

    }

    // MARK: - 共用
    private void getMeasurementTime(int editIndex) {
        InputFieldElement nowEdit = inputFieldElements.get(editIndex);
        // Opens with the row's current value; on completion the picked dateTime replaces it and
        // the list redraws.
        InputHelper.getDateTimeTW(context, nowEdit.getValue(), 0, 180, new InputHelper.DateCallback() {
            @Override
            public void inputCompletion(View v, String dateBase, String hour, String minus, String dateTime) {
                nowEdit.setValue(dateTime);
                myCustomAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getSlotName(int editIndex) {
        InputFieldElement nowEdit = inputFieldElements.get(editIndex);
        // Slot names are looked up by the type key, for example "bs" for 1000.
        String[] tempSlot = Databall.Share().healthRecordHelper.getSoltname(typeName[createType - 1000]);
        showItemsDialog(context, "請選擇時段", tempSlot, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The choice is stored twice: as text shown in the row and as the index sent in
                // the request.
                nowEdit.setValue(tempSlot[i]);
                slotIndex = i;
                myCustomAdapter.notifyDataSetChanged();
            }
        });
    }

    // MARK: - 按鈕功能
    private final View.OnClickListener resetCreateData = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            resetInputItemData();
            // resetInputItemData builds a new list, so the adapter must be given it, or it would
            // keep showing the old elements.
            myCustomAdapter.setInputFieldElements(inputFieldElements);
            myCustomAdapter.notifyDataSetChanged();
        }
    };

    private final View.OnClickListener startCreateData = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (InputFieldElement element : inputFieldElements) {
                // Every element whose getMust() is 0 must be non-empty; the first empty one is
                // named in an alert and nothing is sent.
                if (element.getMust() == 0) {
                    if (element.getValue().length() == 0) {
                        String message = element.getTitle() + "是必填項目，請不要空白";
                        showAlertDialog("健康紀錄", message);
                        return;
                    }
                }
            }

            showCover();

            JsonObject items = new JsonObject();
            // Row 0's display string is converted into a two-part array used as date [0] and time
            // [1].
            String[] date = DateHelper.fromROCDateTimeShowStringToDCString(inputFieldElements.get(0).getValue());
            items.addProperty("date", date[0]);
            items.addProperty("time", date[1]);

            // 1 is blood pressure and 2 is body; blood sugar (0) and blood oxygen (3) share the
            // default, because both keep their value in row 4.
            switch (createType - 1000) {
                case 1: {
                    items.addProperty("slot", slotIndex);
                    items.addProperty("systolic", inputFieldElements.get(4).getValue());
                    items.addProperty("diastolic", inputFieldElements.get(5).getValue());
                    items.addProperty("heartbeat", inputFieldElements.get(6).getValue());
                    items.addProperty("temperature", inputFieldElements.get(7).getValue());
                }
                break;
                case 2: {
                    items.addProperty("weight", inputFieldElements.get(3).getValue());
                    items.addProperty("cholesterol", inputFieldElements.get(4).getValue());
                    items.addProperty("triglycerides", inputFieldElements.get(5).getValue());
                    items.addProperty("ldl", inputFieldElements.get(6).getValue());
                    items.addProperty("hdl", inputFieldElements.get(7).getValue());
                }
                break;
                default: {
                    items.addProperty("slot", slotIndex);
                    items.addProperty("measured", inputFieldElements.get(4).getValue());
                }
            }

            JsonObject sendData = new JsonObject();
            // The type is sent as 0 to 3, the same offset used for typeName.
            sendData.addProperty("type", createType - 1000);
            sendData.addProperty("patientNo", Databall.Share().memberHelper.getLoginUserItem().getNo());
            sendData.add("item", items);

            Databall.Share().healthRecordHelper.addNewRecord(sendData, new HealthRecordHelper.HealthRecordCallback() {
                @Override
                public void DidFinish(int result, String resultMessage) {
                    // The result is handled on the UI thread; 0 closes the screen with
                    // Health_Record_Reload, and any other value keeps the form open and shows
                    // resultMessage.
                    HealthRecordCreate.this.runOnUiThread(new Runnable() {
                        public void run() {
                            hideCover();
                            if (result == 0) {
                                HealthRecordCreate.this.setResult(Health_Record_Reload);
                                HealthRecordCreate.this.finish();
                            } else {
                                showAlertDialog("健康紀錄", resultMessage);
                            }
                        }
                    });
                }
            });
        }
    };

    // MARK: - 重置資料
    private void resetInputItemData() {
        // Each branch passes DateHelper.dateTimeToRocString(0) as the default time for row 0.
        switch (createType) {
            case Health_Record_type_BS: {
                inputFieldElements = createDataBS(DateHelper.dateTimeToRocString(0));
            }
            break;
            case Health_Record_type_BP: {
                inputFieldElements = createDataBP(DateHelper.dateTimeToRocString(0));
            }
            break;
            case Health_Record_type_Body: {
                inputFieldElements = createDataBody(DateHelper.dateTimeToRocString(0));
            }
            break;
            default: {
                inputFieldElements = createDataBO(DateHelper.dateTimeToRocString(0));
            }
        }

    }
}
