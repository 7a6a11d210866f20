/*
 * Part of the stand-in for the hospital's servers: the chronic-prescription refill server that
 * DrugBookingHelper talks to (POST https://app.hospital.example:8899/DBHServer/ask). The form field
 * "command" is Des3 of JSON {command, user, password, data}; the reply body is Des3 of JSON
 * {Code, Data, Desc}. Commands: GetAllMemo (notices, holidays, booking cut-off), GetSlowSignList
 * (a patient's prescriptions with refills left), ResMed (book, data.sType "1", or cancel, "2", the
 * refill day of one prescription). Seed: data/refills.json, its days counted from today;
 * it holds the Des3 key, IV and password the app's native-lib holds too (Http.DES3, Http.PASSWORD).
 */
package standin;

import static standin.FhcService.number;
import static standin.FhcService.text;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Holds the whole seed in one static Seed, which is replaced on each reset. Its day offsets become
 * dates counted from today, kept in transient fields that Gson skips. A request must pass the user
 * and password check before its command is chosen, and a missing or non-object data is read as an
 * empty object. ResMed type 2 clears a stored refill day. Type 1 stores a day only if none is
 * stored yet, the day is not before earliest(), it lies within the ten days up to supplyEnd(), and
 * it is not a holiday.
 */
public final class Refills {

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    static final class Settings {
        /** "days,HHmm": a refill day must be that many days ahead, one more after HHmm. */
        String stopTime;
    }

    static final class Memo {
        String sn;
        String content;
    }

    static final class Holiday {
        int day;
        String name;
        transient LocalDate date;
    }

    static final class Patient {
        String idno;
        String birth;
    }

    /** A chronic prescription: issued on visit for total supplies of days each, taken so far. */
    static final class Prescription {
        int sn;
        String idno;
        String dept;
        String doctor;
        int visit;
        int days;
        int total;
        int taken;
        Integer booked;
        transient LocalDate visitDate;
        transient LocalDate resDate;

        /** The day the supply taken last runs out; the next refill can be had in the 10 days up to it. */
        LocalDate supplyEnd() {
            return visitDate.plusDays((long) days * taken);
        }
    }

    static final class Seed {
        Settings settings;
        List<Memo> memos;
        List<Holiday> holidays;
        List<Patient> patients;
        List<Prescription> prescriptions;
    }

    private static final Gson gson = new Gson();
    private static Seed state;

    private Refills() {
    }

    static void install() {
        HospitalServer.route("app.hospital.example", "/DBHServer/ask", Refills::handle);
        HospitalServer.onReset(Refills::load);
    }

    private static void load() {
        state = gson.fromJson(Http.readData("refills.json"), Seed.class);
        LocalDate today = Http.today();
        for (Holiday h : state.holidays) {
            h.date = today.plusDays(h.day);
        }
        for (Prescription p : state.prescriptions) {
            p.visitDate = today.plusDays(p.visit);
            p.resDate = p.booked == null ? null : today.plusDays(p.booked);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            Http.reply(exchange, 405, "Method Not Allowed");
            return;
        }
        JsonObject request = Http.openDes3(exchange, "command", false);
        if (request != null) {
            Http.sealDes3(exchange, answer(request), false);
        }
    }

    private static JsonObject answer(JsonObject request) {
        if (!"MobileClient".equals(text(request, "user")) || !Http.PASSWORD.equals(text(request, "password"))) {
            return reply(1, null, "帳號或密碼錯誤");
        }
        JsonElement data = request.get("data");
        JsonObject in = data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        switch (text(request, "command")) {
            case "GetAllMemo":
                return allMemo();
            case "GetSlowSignList":
                return slowSignList(in);
            case "ResMed":
                return resMed(in);
            default:
                return reply(1, null, "不支援的指令：" + text(request, "command"));
        }
    }

    private static JsonObject allMemo() {
        JsonArray holidays = new JsonArray();
        for (int i = 0; i < state.holidays.size(); i++) {
            Holiday h = state.holidays.get(i);
            JsonObject one = new JsonObject();
            one.addProperty("sDate", h.date.format(DAY));
            one.addProperty("sName", h.name);
            JsonObject keyed = new JsonObject();
            keyed.add(String.valueOf(i + 1), one);
            holidays.add(keyed);
        }
        JsonObject stop = new JsonObject();
        stop.addProperty("StopTime", state.settings.stopTime);
        JsonObject section = new JsonObject();
        section.add("GetPromptMsg", gson.toJsonTree(state.memos));
        section.add("GetNatHoliday", holidays);
        section.add("GetStopResMsg", stop);
        JsonArray out = new JsonArray();
        out.add(section);
        return reply(0, out, "");
    }

    private static JsonObject slowSignList(JsonObject in) {
        JsonArray list = new JsonArray();
        Patient patient = patient(in);
        for (Prescription p : state.prescriptions) {
            if (patient == null || !p.idno.equals(patient.idno) || p.taken >= p.total) {
                continue;
            }
            JsonObject sign = new JsonObject();
            sign.addProperty("sDeptName", p.dept);
            sign.addProperty("sDocName", p.doctor);
            sign.addProperty("sVisitDate", p.visitDate.format(DAY));
            sign.addProperty("iTimes", p.taken + 1);
            sign.addProperty("iTotal", p.total);
            sign.addProperty("sStartDate", p.supplyEnd().minusDays(10).format(DAY));
            sign.addProperty("sEndDate", p.supplyEnd().format(DAY));
            sign.addProperty("sResDate", p.resDate == null ? "" : p.resDate.format(DAY));
            JsonObject keyed = new JsonObject();
            keyed.add(String.valueOf(p.sn), sign);
            list.add(keyed);
        }
        JsonObject out = new JsonObject();
        out.add("data", list);
        return reply(0, out, patient == null ? "查無病患資料" : "");
    }

    private static JsonObject resMed(JsonObject in) {
        Patient patient = patient(in);
        Prescription p = null;
        for (Prescription one : state.prescriptions) {
            if (patient != null && one.idno.equals(patient.idno) && one.sn == number(in, "sn") && one.taken < one.total) {
                p = one;
            }
        }
        if (p == null) {
            return result("N", "查無此慢箋資料", "");
        }
        String type = text(in, "sType");
        if ("2".equals(type)) {
            if (p.resDate == null) {
                return result("N", "此慢箋尚未預約領藥", "");
            }
            String old = p.resDate.format(DAY);
            p.resDate = null;
            return result("Y", "已取消 " + show(old) + " 的領藥預約", old);
        }
        if (!"1".equals(type)) {
            return reply(1, null, "不支援的預約類別：" + type);
        }
        if (p.resDate != null) {
            return result("N", "此慢箋已預約於 " + show(p.resDate.format(DAY)) + " 領藥，如需更改請先取消預約", p.resDate.format(DAY));
        }
        LocalDate day;
        try {
            day = LocalDate.parse(text(in, "sResDate"), DAY);
        } catch (RuntimeException e) {
            return result("N", "預約日期格式錯誤", "");
        }
        if (day.isBefore(earliest()) || day.isBefore(p.supplyEnd().minusDays(10)) || day.isAfter(p.supplyEnd())) {
            return result("N", show(day.format(DAY)) + " 不在可預約期間內", "");
        }
        for (Holiday h : state.holidays) {
            if (h.date.equals(day)) {
                return result("N", show(day.format(DAY)) + " 為" + h.name + "，藥局不開放領藥", "");
            }
        }
        p.resDate = day;
        return result("Y", "預約成功，請於 " + show(day.format(DAY)) + " 攜帶健保卡至藥局領藥", day.format(DAY));
    }

    /** The first day that can still be booked now, by the stop time setting. */
    private static LocalDate earliest() {
        String[] stop = state.settings.stopTime.split(",");
        LocalTime now = Http.now().toLocalTime();
        int days = Integer.parseInt(stop[0]);
        if (now.getHour() * 100 + now.getMinute() > Integer.parseInt(stop[1])) {
            days++;
        }
        return Http.today().plusDays(days);
    }

    private static Patient patient(JsonObject in) {
        for (Patient p : state.patients) {
            if (p.idno.equalsIgnoreCase(text(in, "sIdno")) && p.birth.equals(text(in, "sBirth"))) {
                return p;
            }
        }
        return null;
    }

    private static JsonObject result(String result, String msg, String resDate) {
        JsonObject out = new JsonObject();
        out.addProperty("sResult", result);
        out.addProperty("sMsg", msg);
        out.addProperty("sResDate", resDate);
        return reply(0, out, msg);
    }

    private static JsonObject reply(int code, JsonElement data, String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", code);
        if (data != null) {
            reply.add("Data", data);
        }
        reply.addProperty("Desc", desc);
        return reply;
    }

    private static String show(String day) {
        return day.substring(0, 4) + "/" + day.substring(4, 6) + "/" + day.substring(6, 8);
    }

    // ---- for tests ----

    /** Sets the booking cut-off, "days,HHmm" (served with the memo from the next request on). */
    public static void setStopTime(String stopTime) {
        synchronized (HospitalServer.LOCK) {
            state.settings.stopTime = stopTime;
        }
    }

    /** The refill day stored for the prescription (yyyyMMdd), or null. */
    public static String booked(int sn) {
        synchronized (HospitalServer.LOCK) {
            for (Prescription p : state.prescriptions) {
                if (p.sn == sn) {
                    return p.resDate == null ? null : p.resDate.format(DAY);
                }
            }
            return null;
        }
    }

    /** Books a refill day as the pharmacy counter would, days from today. */
    public static void bookAtCounter(int sn, int day) {
        synchronized (HospitalServer.LOCK) {
            for (Prescription p : state.prescriptions) {
                if (p.sn == sn) {
                    p.resDate = Http.today().plusDays(day);
                }
            }
        }
    }
}
