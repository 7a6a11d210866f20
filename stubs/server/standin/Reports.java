/*
 * Part of the stand-in for the hospital's servers: the report server ("DBHServer") that the lab and
 * physical-exam report helpers talk to (POST https://app.hospital.example:8899/DBHServer/getData
 * and, with sendSMSToUser and register, the same paths on app.clinic-server.example:8899). A request
 * is a form post whose field "command" (for sendSMSToUser: "message") is Des3 of JSON
 * {command,user,password,data:[{...}]}; the reply body is Des3 of JSON {Code,Data,Desc}, with the
 * Des3 key and IV and the clients' password that the app's native-lib holds too (Http.DES3,
 * Http.PASSWORD). Patients with their physical exams (items, doctor's advice, whether the exam
 * takes risk inputs) and lab reports come from data/reports.json; exam and report dates count back
 * from the day of loading, and a result's 判定 is worked out from its value and reference range.
 * SMS it sends go to outbox(); the push token registered for an ID is kept (tokenOf). While
 * down(true), getData answers 503.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class Reports {

    /** A patient of the report server; the field names are those of data/reports.json. */
    static final class Patient {
        String idno;
        String name;
        String mobile;
        /** 受檢病歷號 of the physical exams, AS病歷號 of the lab reports. */
        String examNo;
        String labNo;
        List<Exam> exams = new ArrayList<>();
        List<Lab> labs = new ArrayList<>();
    }

    static final class Exam {
        String workNo;
        int daysAgo;
        transient String date;
        /** The exam takes the risk inputs of the HRA v4 calculation. */
        boolean hraV4;
        String advice;
        List<Item> items = new ArrayList<>();
    }

    static final class Lab {
        int daysAgo;
        transient String date;
        /** Above 1000 for an inpatient report. */
        int seq;
        List<Item> items = new ArrayList<>();
    }

    /** One result. range is "low-high" or the expected text; a lab item has male and female ranges. */
    static final class Item {
        String name;
        String value;
        String unit;
        String range;
        String male;
        String female;
        String group;
        String code;
    }

    private static final Random random = new Random();
    private static final List<Patient> patients = new ArrayList<>();
    private static final List<String> outbox = new ArrayList<>();
    /** The push token each ID was last registered with. */
    private static final Map<String, String> tokens = new HashMap<>();
    private static boolean down;

    private Reports() {
    }

    static void install() {
        HospitalServer.route("app.hospital.example", "/DBHServer/getData", Reports::getData);
        HospitalServer.route("app.clinic-server.example", "/DBHServer/getData", Reports::getData);
        HospitalServer.route("app.clinic-server.example", "/DBHServer/sendSMSToUser", Reports::sendSms);
        HospitalServer.route("app.clinic-server.example", "/DBHServer/register", Reports::register);
        HospitalServer.onReset(Reports::load);
    }

    private static void load() {
        Gson gson = new Gson();
        JsonObject seed = Http.readJson("reports.json").getAsJsonObject();
        patients.clear();
        for (JsonElement p : seed.getAsJsonArray("patients")) {
            Patient patient = gson.fromJson(p, Patient.class);
            patient.exams.forEach(e -> e.date = date(e.daysAgo));
            patient.labs.forEach(l -> l.date = date(l.daysAgo));
            patients.add(patient);
        }
        outbox.clear();
        tokens.clear();
        down = false;
    }

    /** Takes getData down (true: it answers 503) or brings it back. */
    public static void down(boolean value) {
        synchronized (HospitalServer.LOCK) {
            down = value;
        }
    }

    private static void getData(HttpExchange exchange) throws IOException {
        if (down) {
            Http.reply(exchange, 503, "Service Unavailable");
            return;
        }
        JsonObject request = Http.openDes3(exchange, "command", false);
        if (request == null) {
            return;
        }
        JsonObject query = request.has("data") && request.getAsJsonArray("data").size() > 0
                ? request.getAsJsonArray("data").get(0).getAsJsonObject() : new JsonObject();
        JsonObject reply;
        if (!Http.PASSWORD.equals(FhcService.text(request, "password"))) {
            reply = refuse("連線帳號或密碼錯誤");
        } else {
            reply = answer(FhcService.text(request, "command"), query);
        }
        Http.sealDes3(exchange, reply, false);
    }

    private static JsonObject answer(String command, JsonObject query) {
        switch (command) {
            case "getUserData": {
                Patient p = find(FhcService.text(query, "emh_idno_value"), null, null);
                return p == null || p.examNo == null ? refuse("查無此身分證字號的受檢資料")
                        : ok(rows(row("受檢病歷號", p.examNo, "手機號碼", p.mobile, "姓名", p.name)));
            }
            case "getCheckupUserData": {
                Patient p = find(FhcService.text(query, "emh_idno_value"), null, null);
                return p == null || p.labNo == null ? refuse("查無此身分證字號的檢驗資料")
                        : ok(rows(row("AS病歷號", p.labNo, "手機號碼", p.mobile, "性別", male(p) ? "男" : "女")));
            }
            case "getExaminationList": {
                Patient p = find(null, FhcService.text(query, "erg_medno_value"), null);
                if (p == null) {
                    return refuse("查無此受檢病歷號");
                }
                JsonArray data = new JsonArray();
                for (Exam e : p.exams) {
                    data.add(row("受檢日期", e.date, "體檢號", e.workNo));
                }
                return ok(data);
            }
            case "getCheckupExaminationList": {
                Patient p = find(null, null, FhcService.text(query, "lbd_medno_value"));
                if (p == null) {
                    return refuse("查無此病歷號");
                }
                JsonArray data = new JsonArray();
                for (Lab l : p.labs) {
                    data.add(row("LBD_REPDATE", l.date, "LBD_MEDNO", p.labNo, "LBD_SEQ", String.valueOf(l.seq)));
                }
                return ok(data);
            }
            case "getReportList": {
                Exam e = exam(FhcService.text(query, "EBD_WORKNO_value"));
                if (e == null) {
                    return refuse("查無此體檢號的報告");
                }
                JsonArray data = new JsonArray();
                for (Item i : e.items) {
                    data.add(row("檢查項目", i.name, "報告值", i.value, "單位", i.unit, "參考值", i.range,
                            "判定", judge(i.value, i.range), "組別代碼", i.group));
                }
                JsonObject reply = ok(data);
                reply.addProperty("isHraV4", e.hraV4);
                return reply;
            }
            case "getDoctorAdvice": {
                String workNo = FhcService.text(query, "ERG_EXMCODE_value");
                Exam e = exam(workNo);
                if (e == null || e.advice == null) {
                    return refuse("醫師尚未完成總評");
                }
                Patient p = owner(e);
                return ok(rows(row("ECO_MEDNO", p.examNo, "ECO_LOOKDT", e.date,
                        "ECO_SEQ", String.valueOf(p.exams.indexOf(e) + 1), "ECO_COMSEQ", workNo, "ECO_COMMENT", e.advice)));
            }
            case "getCheckupReportList_V2": {
                Patient p = find(null, null, FhcService.text(query, "LDB_MEDNO_value"));
                String day = FhcService.text(query, "LDB_REPDATE_value");
                for (Lab l : p == null ? new ArrayList<Lab>() : p.labs) {
                    if (l.date.equals(day)) {
                        JsonArray data = new JsonArray();
                        for (Item i : l.items) {
                            data.add(row("檢驗項目", i.name, "報告值", i.value, "單位", i.unit, "男性參考區間", i.male,
                                    "女性參考區間", i.female, "判定", judge(i.value, male(p) ? i.male : i.female),
                                    "組別代碼", i.group, "診療代碼", i.code));
                        }
                        return ok(data);
                    }
                }
                return refuse("查無此日期的檢驗報告");
            }
            default:
                return refuse("不支援的指令：" + command);
        }
    }

    /** message = Des3 {user,password,telephone}; reply {Code:"0",time:now ms,pwd:code} or {Code,message}. */
    private static void sendSms(HttpExchange exchange) throws IOException {
        JsonObject request = Http.openDes3(exchange, "message", false);
        if (request == null) {
            return;
        }
        String telephone = FhcService.text(request, "telephone");
        JsonObject reply = new JsonObject();
        Patient to = null;
        for (Patient p : patients) {
            if (p.mobile.replace("-", "").equals(telephone)) {
                to = p;
            }
        }
        if (!Http.PASSWORD.equals(FhcService.text(request, "password"))) {
            reply.addProperty("Code", "1");
            reply.addProperty("message", "連線帳號或密碼錯誤");
        } else if (to == null) {
            reply.addProperty("Code", "1");
            reply.addProperty("message", "此門號未登記於本院，無法傳送驗證簡訊");
        } else {
            int code = 100000 + random.nextInt(900000);
            outbox.add("sms to " + telephone + ": 您的體檢報告查詢驗證碼為 " + code);
            reply.addProperty("Code", "0");
            reply.addProperty("time", System.currentTimeMillis());
            reply.addProperty("pwd", code);
        }
        Http.sealDes3(exchange, reply, false);
    }

    /** The device's push token for an ID (fields osType, token, birthday, index); it replaces the ID's earlier one. */
    private static void register(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(Http.body(exchange));
        String token = form.getOrDefault("token", "");
        if (token.isEmpty()) {
            Http.reply(exchange, 400, "token missing");
            return;
        }
        tokens.put(form.getOrDefault("index", ""), token);
        Http.reply(exchange, 200, "OK");
    }

    private static JsonObject ok(JsonArray data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", 0);
        reply.add("Data", data);
        reply.addProperty("Desc", "");
        return reply;
    }

    private static JsonObject refuse(String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", 1);
        reply.add("Data", new JsonArray());
        reply.addProperty("Desc", desc);
        return reply;
    }

    private static JsonArray rows(JsonArray row) {
        JsonArray rows = new JsonArray();
        rows.add(row);
        return rows;
    }

    /** A row of {"name","value"} cells from name, value pairs; a missing value is sent as "null". */
    private static JsonArray row(String... pairs) {
        JsonArray row = new JsonArray();
        for (int i = 0; i < pairs.length; i += 2) {
            JsonObject cell = new JsonObject();
            cell.addProperty("name", pairs[i]);
            cell.addProperty("value", pairs[i + 1] == null ? "null" : pairs[i + 1]);
            row.add(cell);
        }
        return row;
    }

    /** "正常", "偏高", "偏低" or "異常" against range "low-high" or an expected text; "null" with no range. */
    static String judge(String value, String range) {
        if (range == null || range.isEmpty()) {
            return "null";
        }
        int dash = range.indexOf('-', 1);
        if (dash < 0) {
            return range.equals(value) ? "正常" : "異常";
        }
        try {
            double v = Double.parseDouble(value);
            if (v < Double.parseDouble(range.substring(0, dash))) {
                return "偏低";
            }
            return v > Double.parseDouble(range.substring(dash + 1)) ? "偏高" : "正常";
        } catch (NumberFormatException e) {
            return "異常";
        }
    }

    private static String date(int daysAgo) {
        return Http.today().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("yyyy/MM/dd", Locale.ROOT));
    }

    private static boolean male(Patient p) {
        return p.idno.charAt(1) == '1';
    }

    private static Patient find(String idno, String examNo, String labNo) {
        for (Patient p : patients) {
            if (p.idno.equalsIgnoreCase(String.valueOf(idno)) || String.valueOf(examNo).equals(p.examNo)
                    || String.valueOf(labNo).equals(p.labNo)) {
                return p;
            }
        }
        return null;
    }

    private static Exam exam(String workNo) {
        for (Patient p : patients) {
            for (Exam e : p.exams) {
                if (e.workNo.equals(workNo)) {
                    return e;
                }
            }
        }
        return null;
    }

    private static Patient owner(Exam exam) {
        for (Patient p : patients) {
            if (p.exams.contains(exam)) {
                return p;
            }
        }
        return null;
    }

    /** The exam with this work number of the patient with this national ID, or null. */
    static Exam exam(String idno, String workNo) {
        Exam e = exam(workNo);
        return e != null && owner(e).idno.equalsIgnoreCase(idno) ? e : null;
    }

    // ---- for tests ----

    /** The push token registered for an ID, or null. */
    public static String tokenOf(String idno) {
        synchronized (HospitalServer.LOCK) {
            return tokens.get(idno);
        }
    }

    /** SMS the server sent, oldest first ("sms to <telephone>: text"). */
    public static List<String> outbox() {
        synchronized (HospitalServer.LOCK) {
            return new ArrayList<>(outbox);
        }
    }
}
