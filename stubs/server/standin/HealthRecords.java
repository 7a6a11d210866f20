/*
 * Part of the stand-in for the hospital's servers: the health-record server that HealthRecordHelper
 * talks to (POST https://app.hospital.example:8899/fromAPP/AFTY, FHC envelope, see FhcService).
 * It keeps each member's measurements (seed: data/healthrecords.json, members by their "no" in
 * data/members.json, a record's date given as days from today) and answers
 * patient_gethealthrecord and patient_addhealthitem with the member's records grouped by type,
 * newest first, and the time-slot names of each type.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class HealthRecords extends FhcService {

    /** The value fields of each type (0 blood sugar, 1 blood pressure, 2 body, 3 blood oxygen); * = required. */
    private static final String[][] FIELDS = {
            {"*measured"},
            {"*systolic", "*diastolic", "*heartbeat", "temperature"},
            {"*weight", "cholesterol", "triglycerides", "ldl", "hdl"},
            {"*measured"}};
    private static final String[][] LABELS = {
            {"血糖 %s mg/dL"},
            {"收縮壓 %s mmHg", "舒張壓 %s mmHg", "心跳 %s bpm", "體溫 %s℃"},
            {"體重 %s kg", "總膽固醇 %s mg/dL", "三酸甘油酯 %s mg/dL", "低密度脂蛋白 %s mg/dL", "高密度脂蛋白 %s mg/dL"},
            {"血氧 %s%%"}};
    /** Slot-name keys of the types, as the app asks for them. */
    private static final String[] KEYS = {"bs", "bp", "body", "bo"};

    private static final Gson gson = new Gson();
    private static JsonObject seed;
    /** Each record: patientNo, type, item {date "yyyyMMdd", time "HHmm", slot, values...}. */
    private static final List<JsonObject> records = new ArrayList<>();

    static void install() {
        HospitalServer.route("app.hospital.example", "/fromAPP/AFTY", new HealthRecords());
        HospitalServer.onReset(HealthRecords::load);
    }

    private static void load() {
        seed = Http.readJson("healthrecords.json").getAsJsonObject();
        records.clear();
        for (JsonElement record : seed.getAsJsonArray("records")) {
            JsonObject item = record.getAsJsonObject().getAsJsonObject("item");
            item.addProperty("date", Http.today().plusDays(item.get("date").getAsInt())
                    .format(DateTimeFormatter.BASIC_ISO_DATE));
            records.add(record.getAsJsonObject());
        }
    }

    @Override
    protected JsonObject answer(String type, JsonObject data) {
        switch (type) {
            case "patient_gethealthrecord":
                return member(data) ? withRecords(number(data, "patientNo"), result(0, "")) : refused(1, "查無會員資料");
            case "patient_addhealthitem":
                return add(data);
            default:
                return null;
        }
    }

    private static JsonObject add(JsonObject data) {
        if (!member(data)) {
            return refused(1, "查無會員資料");
        }
        int type = number(data, "type");
        JsonElement item = data.get("item");
        if (type < 0 || type > 3 || item == null || !item.isJsonObject()) {
            return refused(4, "紀錄種類錯誤");
        }
        JsonObject values = item.getAsJsonObject();
        if (!text(values, "date").matches("\\d{8}") || !text(values, "time").matches("\\d{4}")) {
            return refused(4, "量測時間格式錯誤");
        }
        int slot = number(values, "slot");
        if (type != 2 && (slot < 0 || slot >= slots(type).size())) {
            return refused(4, "請選擇量測時段");
        }
        for (String field : FIELDS[type]) {
            String value = text(values, field.replace("*", ""));
            if (value.isEmpty() ? field.startsWith("*") : !value.matches("\\d+(\\.\\d+)?")) {
                return refused(4, "量測數值格式錯誤");
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty("patientNo", number(data, "patientNo"));
        record.addProperty("type", type);
        record.add("item", values.deepCopy());
        records.add(record);
        return withRecords(number(data, "patientNo"), result(0, "已新增紀錄"));
    }

    private static boolean member(JsonObject data) {
        int no = number(data, "patientNo");
        return Members.accounts().stream().anyMatch(a -> a.no == no);
    }

    /** A refusal still carries the slot names, which the app reads from every reply. */
    private static JsonObject refused(int isValid, String desc) {
        JsonObject r = result(isValid, desc);
        r.add("slotName", seed.get("slotName"));
        return r;
    }

    /** data: one group per type that has records, {type, name, list: [{memo, date, time, ...}]}. */
    private static JsonObject withRecords(int patientNo, JsonObject r) {
        JsonArray groups = new JsonArray();
        for (int type = 0; type < 4; type++) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject record : records) {
                if (number(record, "patientNo") == patientNo && number(record, "type") == type) {
                    JsonObject item = record.getAsJsonObject("item").deepCopy();
                    item.addProperty("memo", memo(type, item));
                    items.add(item);
                }
            }
            if (items.isEmpty()) {
                continue;
            }
            items.sort((a, b) -> (text(b, "date") + text(b, "time")).compareTo(text(a, "date") + text(a, "time")));
            JsonObject group = new JsonObject();
            group.addProperty("type", type);
            group.addProperty("name", seed.getAsJsonArray("names").get(type).getAsString());
            group.add("list", gson.toJsonTree(items));
            groups.add(group);
        }
        r.add("data", groups);
        r.add("slotName", seed.get("slotName"));
        return r;
    }

    /** The line the app shows: "2024/05/20 07:30 早餐前 血糖 98 mg/dL". */
    private static String memo(int type, JsonObject item) {
        String date = text(item, "date");
        String time = text(item, "time");
        StringBuilder memo = new StringBuilder(String.format(Locale.ROOT, "%s/%s/%s %s:%s", date.substring(0, 4),
                date.substring(4, 6), date.substring(6), time.substring(0, 2), time.substring(2)));
        if (type != 2) {
            memo.append(' ').append(slots(type).get(number(item, "slot")).getAsString());
        }
        for (int i = 0; i < FIELDS[type].length; i++) {
            String value = text(item, FIELDS[type][i].replace("*", ""));
            if (!value.isEmpty()) {
                memo.append(' ').append(String.format(Locale.ROOT, LABELS[type][i], value));
            }
        }
        return memo.toString();
    }

    private static JsonArray slots(int type) {
        return seed.getAsJsonObject("slotName").getAsJsonArray(KEYS[type]);
    }

    // ---- for tests ----

    /** The stored records of a member (by its no), oldest first, each {patientNo, type, item}. */
    public static List<JsonObject> of(int patientNo) {
        synchronized (HospitalServer.LOCK) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject record : records) {
                if (number(record, "patientNo") == patientNo) {
                    list.add(record.deepCopy());
                }
            }
            return list;
        }
    }
}
