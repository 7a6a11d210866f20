/*
 * Part of the stand-in for the hospital's servers: the online-registration (HIS) API that the app's
 * his/request classes call, on both of its hosts (registration.service.example and
 * registration.aftygh.gov.tw share one state). TokenAPI hands out a dynamic token with its start
 * time; every other call must carry that token, DT (the start time without '-', 'T', ':') and
 * Key = lower-case hex SHA-256 of hospital code + DT. Sessions run from today for the
 * seed's number of days; it keeps the patients and the bookings and answers from them.
 * Seed: data/his.json.
 */
package standin;

import static standin.FhcService.text;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class His {

    /** A clinic of the weekly timetable; it holds a session on each of its shifts every day. */
    static final class Clinic {
        String dept;
        String deptName;
        String room;
        String roomName;
        String doc;
        String docName;
        List<String> shifts;
        int quota;
    }

    /** A patient known to the hospital (Birth "yyyy-MM-dd"). */
    static final class Patient {
        String IDno;
        String Birth;
    }

    /** A booking; in the seed, day is the visit date as days from today. */
    public static final class Booking {
        public String IDno;
        public String Birth;
        public String date;
        public String shift;
        public String doc;
        public int no;
        public String seq;
        int day;
    }

    private static final Gson gson = new Gson();
    private static String hospital;
    private static int days;
    private static final List<Clinic> clinics = new ArrayList<>();
    private static final List<Patient> patients = new ArrayList<>();
    private static final List<Booking> bookings = new ArrayList<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static JsonArray information;

    private His() {
    }

    static void install() {
        HospitalServer.route("registration.service.example", "/api/", His::handle);
        HospitalServer.route("registration.aftygh.gov.tw", "/api/", His::handle);
        HospitalServer.onReset(His::load);
    }

    private static void load() {
        JsonObject seed = Http.readJson("his.json").getAsJsonObject();
        hospital = seed.get("hospital").getAsString();
        days = seed.get("days").getAsInt();
        clinics.clear();
        patients.clear();
        bookings.clear();
        tokens.clear();
        for (JsonElement e : seed.getAsJsonArray("clinics")) {
            clinics.add(gson.fromJson(e, Clinic.class));
        }
        for (JsonElement e : seed.getAsJsonArray("patients")) {
            patients.add(gson.fromJson(e, Patient.class));
        }
        for (JsonElement e : seed.getAsJsonArray("bookings")) {
            Booking b = gson.fromJson(e, Booking.class);
            b.date = Http.today().plusDays(b.day).toString();
            b.seq = UUID.randomUUID().toString().substring(0, 8);
            bookings.add(b);
        }
        information = seed.getAsJsonArray("information");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String[] p = uri.getPath().substring("/api/".length()).split("/");
        boolean post = "POST".equals(exchange.getRequestMethod());
        JsonObject body = post ? JsonParser.parseString(Http.body(exchange)).getAsJsonObject() : new JsonObject();
        if (!post && p.length == 2 && p[0].equals("TokenAPI")) {
            Http.reply(exchange, 200, "application/json", token(p[1]).toString());
            return;
        }
        if (!post && p.length >= 4) {
            body.addProperty("Key", p[1]);
            body.addProperty("Token", p[2]);
            body.addProperty("DT", p[3]);
            Map<String, String> query = Http.form(uri.getRawQuery() == null ? "" : uri.getRawQuery());
            query.forEach(body::addProperty);
        }
        if (!valid(body)) {
            Http.reply(exchange, 401, "invalid Key, Token or DT");
            return;
        }
        String call = (post ? "POST " : "GET ") + p[0] + (post && p.length > 1 ? "/" + p[1] : "");
        JsonElement answer;
        switch (call) {
            case "GET schedulesAPI":
                answer = schedules();
                break;
            case "GET informationAPI":
                answer = information;
                break;
            case "POST hisauthAPI":
                answer = one(findPatient(body) != null ? message("0", "病患資料正確") : message("1", "查無病患資料"));
                break;
            case "POST hisregAPI/dno":
                answer = one(latestNumber(body));
                break;
            case "POST hisregAPI":
                answer = one(book(body));
                break;
            case "GET hisregAPI":
                answer = query(body);
                break;
            case "POST hisregAPI/del":
                answer = one(cancel(body));
                break;
            default:
                Http.reply(exchange, 404, "Not Found: " + uri.getPath());
                return;
        }
        Http.reply(exchange, 200, "application/json", answer.toString());
    }

    private static JsonArray token(String key) {
        JsonArray array = new JsonArray();
        if (key.equals(hospital)) {
            String start = Http.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, start.replace("-", "").replace("T", "").replace(":", ""));
            JsonObject item = new JsonObject();
            item.addProperty("StartTime", start);
            item.addProperty("DynamicToken", token);
            array.add(item);
        }
        return array;
    }

    private static boolean valid(JsonObject body) {
        String dt = tokens.get(text(body, "Token"));
        return dt != null && dt.equals(text(body, "DT")) && sha256(hospital + dt).equals(text(body, "Key"));
    }

    private static JsonArray schedules() {
        JsonArray array = new JsonArray();
        for (int d = 0; d < days; d++) {
            String date = Http.today().plusDays(d).toString();
            for (String shift : new String[] {"1", "2", "3"}) {
                for (Clinic c : clinics) {
                    if (!c.shifts.contains(shift)) {
                        continue;
                    }
                    JsonObject s = new JsonObject();
                    s.addProperty("sHcode", hospital);
                    s.addProperty("sShift", shift);
                    s.addProperty("sDate", date + "T00:00:00");
                    s.addProperty("sDcode", c.dept);
                    s.addProperty("sDCname", c.deptName);
                    s.addProperty("sRoomCode", c.room);
                    s.addProperty("sRoomCname", c.roomName);
                    s.addProperty("sDocCode", c.doc);
                    s.addProperty("sDocCname", c.docName);
                    s.addProperty("sDC", "N");
                    s.addProperty("sQuota", c.quota - booked(date, shift, c.doc).size());
                    array.add(s);
                }
            }
        }
        return array;
    }

    private static JsonObject latestNumber(JsonObject body) {
        Clinic c = session(body);
        if (c == null) {
            return message("2", "查無此門診");
        }
        String date = text(body, "VisitDate");
        String shift = text(body, "ShiftNo");
        if (booked(date, shift, c.doc).size() >= c.quota) {
            return message("3", "本診已額滿，請選擇其他門診");
        }
        JsonObject r = message("0", "");
        r.addProperty("dNo", nextNumber(date, shift, c.doc));
        return r;
    }

    private static JsonObject book(JsonObject body) {
        Clinic c = session(body);
        if (c == null) {
            return message("2", "查無此門診");
        }
        String date = text(body, "VisitDate");
        String shift = text(body, "ShiftNo");
        if (!LocalDate.parse(date).isAfter(Http.today())) {
            return message("4", "不接受當日門診掛號");
        }
        List<Booking> inSession = booked(date, shift, c.doc);
        if (inSession.size() >= c.quota) {
            return message("3", "本診已額滿，請選擇其他門診");
        }
        for (Booking b : inSession) {
            if (b.IDno.equals(text(body, "IDno"))) {
                return message("5", "您已預約本診，請勿重複掛號");
            }
        }
        Patient patient = findPatient(body);
        if (patient == null) {
            if (text(body, "PtName").isEmpty()) {
                return message("1", "查無病患資料，初診請填寫姓名");
            }
            patient = new Patient();
            patient.IDno = text(body, "IDno");
            patient.Birth = text(body, "Birth");
            patients.add(patient);
        }
        Booking b = new Booking();
        b.IDno = patient.IDno;
        b.Birth = patient.Birth;
        b.date = date;
        b.shift = shift;
        b.doc = c.doc;
        b.no = nextNumber(date, shift, c.doc);
        b.seq = UUID.randomUUID().toString().substring(0, 8);
        bookings.add(b);
        JsonObject r = message("0", "預約成功");
        r.addProperty("dNo", b.no);
        return r;
    }

    private static JsonArray query(JsonObject body) {
        JsonArray array = new JsonArray();
        List<Booking> mine = new ArrayList<>();
        for (Booking b : bookings) {
            if (b.IDno.equals(text(body, "IDno")) && b.Birth.equals(text(body, "Birth"))
                    && !LocalDate.parse(b.date).isBefore(Http.today())) {
                mine.add(b);
            }
        }
        mine.sort((a, b) -> (a.date + a.shift).compareTo(b.date + b.shift));
        for (Booking b : mine) {
            Clinic c = clinic(b.doc);
            JsonObject item = new JsonObject();
            item.addProperty("dHcode", hospital);
            item.addProperty("dDate", b.date);
            item.addProperty("dShift", b.shift);
            item.addProperty("dCsub", c.deptName);
            item.addProperty("dDocCname", c.docName);
            item.addProperty("dNo", b.no);
            item.addProperty("dSeq", b.seq);
            item.addProperty("dStatus", "OK");
            array.add(item);
        }
        return array;
    }

    private static JsonObject cancel(JsonObject body) {
        for (Booking b : bookings) {
            if (b.seq.equals(text(body, "Seq")) && b.IDno.equals(text(body, "IDno"))
                    && b.Birth.equals(text(body, "Birth")) && b.date.equals(text(body, "VisitDate"))) {
                if (!LocalDate.parse(b.date).isAfter(Http.today())) {
                    return message("4", "當日掛號不可取消");
                }
                bookings.remove(b);
                return message("0", "取消成功");
            }
        }
        return message("2", "查無此筆掛號");
    }

    private static Clinic session(JsonObject body) {
        Clinic c = clinic(text(body, "DocCode"));
        if (c == null || !c.dept.equals(text(body, "DeptCode")) || !c.room.equals(text(body, "RoomCode"))
                || !c.shifts.contains(text(body, "ShiftNo")) || !hospital.equals(text(body, "Hcode"))) {
            return null;
        }
        try {
            LocalDate date = LocalDate.parse(text(body, "VisitDate"));
            return date.isBefore(Http.today()) || !date.isBefore(Http.today().plusDays(days)) ? null : c;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Clinic clinic(String doc) {
        for (Clinic c : clinics) {
            if (c.doc.equals(doc)) {
                return c;
            }
        }
        return null;
    }

    private static List<Booking> booked(String date, String shift, String doc) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : bookings) {
            if (b.date.equals(date) && b.shift.equals(shift) && b.doc.equals(doc)) {
                list.add(b);
            }
        }
        return list;
    }

    private static int nextNumber(String date, String shift, String doc) {
        int last = 0;
        for (Booking b : booked(date, shift, doc)) {
            last = Math.max(last, b.no);
        }
        return last + 1;
    }

    private static Patient findPatient(JsonObject body) {
        for (Patient p : patients) {
            if (p.IDno.equals(text(body, "IDno")) && p.Birth.equals(text(body, "Birth"))) {
                return p;
            }
        }
        return null;
    }

    private static JsonObject message(String id, String text) {
        JsonObject r = new JsonObject();
        r.addProperty("MsgId", id);
        r.addProperty("Cmsg", text);
        return r;
    }

    private static JsonArray one(JsonObject item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bookings the server holds now. */
    public static List<Booking> bookings() {
        synchronized (HospitalServer.LOCK) {
            return new ArrayList<>(bookings);
        }
    }
}
