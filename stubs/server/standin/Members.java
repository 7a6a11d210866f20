/*
 * Part of the stand-in for the hospital's servers: the member server that MemberHelper talks to
 * (POST https://api.clinic.example:8899/fromAPP/AFTY, FHC envelope, see FhcService). It keeps the
 * member accounts (seed: data/members.json, a push message's date given as days from today) with
 * their push messages and family members, and answers one "type" per case in answer(). Mail it
 * would send goes to outbox(). It also works out the HRA v4 risks (patient_hracalculation) of a
 * member's physical exam held by the report server (Reports) from the member's age and sex and
 * the risk inputs sent.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps every account in one static list that all Members instances share. The reset hook
 * registered in install() clears that list and the outbox, reloads the seed, and turns each
 * message's day offset into a yyyy/MM/dd date. answer() picks a handler by type and returns null
 * for a type it does not know. Four handlers find the account by ID (case-insensitively) and birth
 * date. updatememo and hra find it by account number, and edit needs both lookups to give the same
 * account. The test helpers lock HospitalServer.LOCK; accounts() copies the list but hands out the
 * stored Account objects themselves.
 */
public final class Members extends FhcService {

    /** One member account; the field names are those of data/members.json. */
    public static final class Account {
        public int no;
        public String userid;
        /** ROC date, 7 digits "YYYMMDD". */
        public String birthdate;
        public String password;
        public String name;
        public String mobile;
        public String email;
        public boolean certification;
        /** Number of the last push message the app has reported as seen. */
        public int pushnews_no;
        /** Push token sent with the last login or registration. */
        public String token;
        public List<News> message = new ArrayList<>();
        public List<Family> familys = new ArrayList<>();
    }

    /** A push message kept for a member (reply key "message"). */
    public static final class News {
        public int no;
        public String message;
        public String action;
        public String date;
        public String time;
    }

    /** A family member of an account (reply key "familys"; birthday is ROC "YYYMMDD"). */
    public static final class Family {
        public int no;
        public String userId;
        public String name;
        public String birthday;
    }

    private static final Gson gson = new Gson();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd", Locale.ROOT);
    private static final List<Account> accounts = new ArrayList<>();
    private static final List<String> outbox = new ArrayList<>();

    static void install() {
        Members members = new Members();
        HospitalServer.route("api.clinic.example", "/fromAPP/AFTY", members);
        HospitalServer.onReset(Members::load);
    }

    private static void load() {
        accounts.clear();
        outbox.clear();
        List<Account> seed = gson.fromJson(Http.readData("members.json"), new TypeToken<List<Account>>() { }.getType());
        for (Account a : seed) {
            for (News n : a.message) {
                n.date = Http.today().plusDays(Integer.parseInt(n.date)).format(DAY);
            }
        }
        accounts.addAll(seed);
    }

    @Override
    protected JsonObject answer(String type, JsonObject data) {
        switch (type) {
            case "patient_verification":
                return verification(data);
            case "patient_add":
                return add(data);
            case "patient_edit":
                return edit(data);
            case "patient_changePassword":
                return changePassword(data);
            case "patient_forgetPassword":
                return forgetPassword(data);
            case "patient_resetPushNewsCount":
                return resetPushNewsCount(data);
            case "patient_updatememo":
                return updateMemo(data);
            case "patient_hracalculation":
                return hra(data);
            default:
                return null;
        }
    }

    private static JsonObject verification(JsonObject data) {
        Account a = find(text(data, "userid"), text(data, "birthdate"));
        if (a == null) {
            return notFound();
        }
        if (!a.password.equals(text(data, "password"))) {
            return result(2, "密碼錯誤，請重新輸入");
        }
        if (data.has("token")) {
            a.token = text(data, "token");
        }
        JsonObject r = result(0, "登入成功");
        r.addProperty("name", a.name);
        r.addProperty("mobile", a.mobile);
        r.addProperty("email", a.email);
        r.addProperty("no", a.no);
        return withMemberData(a, r);
    }

    private static JsonObject add(JsonObject data) {
        String userid = text(data, "userid").trim().toUpperCase(Locale.ROOT);
        String birthdate = text(data, "birthdate").trim();
        if (!isNationalId(userid)) {
            return result(4, "身分證字號格式錯誤");
        }
        if (!birthdate.matches("\\d{7}")) {
            return result(4, "出生日期格式錯誤");
        }
        if (text(data, "password").isEmpty() || text(data, "name").isEmpty()) {
            return result(4, "姓名與密碼為必填項目");
        }
        for (Account other : accounts) {
            if (other.userid.equals(userid)) {
                return result(3, "此身分證字號已註冊會員");
            }
        }
        Account a = new Account();
        for (Account other : accounts) {
            a.no = Math.max(a.no, other.no);
        }
        a.no++;
        a.userid = userid;
        a.birthdate = birthdate;
        a.password = text(data, "password");
        a.name = text(data, "name");
        a.mobile = text(data, "mobile");
        a.email = text(data, "email");
        a.token = text(data, "token");
        accounts.add(a);
        return result(0, "註冊成功");
    }

    private static JsonObject edit(JsonObject data) {
        Account a = byNo(number(data, "no"));
        if (a == null || a != find(text(data, "userid"), text(data, "birthdate"))) {
            return notFound();
        }
        if (!a.password.equals(text(data, "password"))) {
            return result(2, "密碼錯誤，請重新輸入");
        }
        a.name = text(data, "name");
        a.mobile = text(data, "mobile");
        a.email = text(data, "email");
        return result(0, "會員資料已更新");
    }

    private static JsonObject changePassword(JsonObject data) {
        Account a = find(text(data, "userid"), text(data, "birthdate"));
        if (a == null) {
            return notFound();
        }
        if (!a.password.equals(text(data, "password"))) {
            return result(2, "舊密碼錯誤");
        }
        if (text(data, "newpassword").isEmpty()) {
            return result(4, "請輸入新密碼");
        }
        a.password = text(data, "newpassword");
        return result(0, "密碼已變更");
    }

    private static JsonObject forgetPassword(JsonObject data) {
        Account a = find(text(data, "userid"), text(data, "birthdate"));
        if (a == null) {
            return notFound();
        }
        if (a.email == null || a.email.isEmpty()) {
            return result(1, "您未登錄電子信箱，請洽掛號櫃檯");
        }
        outbox.add("mail to " + a.email + ": " + a.name + " 您好，您的會員密碼為 " + a.password);
        return result(0, "密碼已寄至您的電子信箱 " + a.email.replaceAll("(?<=^.).*(?=@)", "***"));
    }

    private static JsonObject resetPushNewsCount(JsonObject data) {
        Account a = find(text(data, "userid"), text(data, "birthdate"));
        if (a == null) {
            return notFound();
        }
        a.pushnews_no = number(data, "pushnews_no");
        return result(0, "已更新");
    }

    private static JsonObject updateMemo(JsonObject data) {
        Account a = byNo(number(data, "patientNo"));
        return a == null ? notFound() : withMemberData(a, result(0, "已更新"));
    }

    /** Ten-year risks: a base rate by age and sex times the relative risk of each factor present. */
    private static final String[] DISEASES = {"心血管疾病", "腦中風", "慢性腎臟病"};
    private static final double[] BASE = {0.02, 0.01, 0.015};
    private static final double[] MALE = {1.5, 1.3, 1.1};
    /** Relative risks of high blood pressure, smoking and diabetes per disease, and their prevalence. */
    private static final double[][] RELATIVE = {{2.0, 2.0, 2.2}, {3.0, 1.8, 1.8}, {1.8, 1.4, 2.5}};
    private static final double[] PREVALENCE = {0.25, 0.2, 0.1};
    private static final String[] FACTORS = {"hbp", "smoke", "diabetes"};
    private static final String[] ADVICE = {"控制血壓", "戒菸", "控制血糖"};

    /** data: patientNo, EBD_WORKNO and hbp, smoke, diabetes (0 = has it, 1 = has not). */
    private static JsonObject hra(JsonObject data) {
        Account a = byNo(number(data, "patientNo"));
        if (a == null) {
            return notFound();
        }
        Reports.Exam exam = Reports.exam(a.userid, text(data, "EBD_WORKNO"));
        if (exam == null || !exam.hraV4) {
            return result(1, "此次體檢沒有高風險評估資料");
        }
        int age = Http.today().getYear() - 1911 - Integer.parseInt(a.birthdate.substring(0, 3));
        boolean[] has = new boolean[FACTORS.length];
        StringBuilder advice = new StringBuilder();
        for (int f = 0; f < FACTORS.length; f++) {
            has[f] = number(data, FACTORS[f]) == 0;
            if (has[f]) {
                advice.append(advice.length() == 0 ? "建議" : "、").append(ADVICE[f]);
            }
        }
        JsonArray risks = new JsonArray();
        for (int d = 0; d < DISEASES.length; d++) {
            double base = BASE[d] * Math.pow(2, (age - 45) / 10.0) * (a.userid.charAt(1) == '1' ? MALE[d] : 1);
            double risk = base;
            double average = base;
            for (int f = 0; f < FACTORS.length; f++) {
                risk *= has[f] ? RELATIVE[d][f] : 1;
                average *= 1 + PREVALENCE[f] * (RELATIVE[d][f] - 1);
            }
            risk = Math.min(risk, 0.95);
            JsonObject item = new JsonObject();
            item.addProperty("name", DISEASES[d]);
            item.add("risk", riskValue("您的十年風險", String.format(Locale.ROOT, "%.1f%%", risk * 100)));
            item.add("populationAvg", riskValue("同年齡層平均", String.format(Locale.ROOT, "%.1f%%", average * 100)));
            item.add("multipleDiff", riskValue("倍數差異", String.format(Locale.ROOT, "%.1f 倍", risk / average)));
            item.add("guideline", riskValue("建議", advice.length() == 0 ? "維持健康生活型態，定期健康檢查" : advice.toString()));
            item.add("ver", riskValue("版本", "HRA v4"));
            risks.add(item);
        }
        JsonObject r = result(0, "高風險評估完成");
        r.add("data", risks);
        return r;
    }

    private static JsonObject riskValue(String name, String value) {
        JsonObject v = new JsonObject();
        v.addProperty("name", name);
        v.addProperty("value", value);
        return v;
    }

    /** Adds the keys the app reads after each session refresh: certification, pushnews_no, message, familys. */
    private static JsonObject withMemberData(Account a, JsonObject r) {
        r.addProperty("certification", a.certification);
        r.addProperty("pushnews_no", a.pushnews_no);
        r.add("message", gson.toJsonTree(a.message));
        r.add("familys", gson.toJsonTree(a.familys));
        return r;
    }

    private static JsonObject notFound() {
        return result(1, "查無會員資料，請確認身分證字號與出生日期，或先註冊會員");
    }

    private static Account find(String userid, String birthdate) {
        for (Account a : accounts) {
            if (a.userid.equalsIgnoreCase(userid.trim()) && a.birthdate.equals(birthdate.trim())) {
                return a;
            }
        }
        return null;
    }

    private static Account byNo(int no) {
        for (Account a : accounts) {
            if (a.no == no) {
                return a;
            }
        }
        return null;
    }

    /** Taiwan national ID (or resident certificate): a letter, 1/2/8/9, 8 digits, valid check digit. */
    static boolean isNationalId(String id) {
        if (!id.matches("[A-Z][1289]\\d{8}")) {
            return false;
        }
        int area = "ABCDEFGHJKLMNPQRSTUVXYWZIO".indexOf(id.charAt(0)) + 10;
        int sum = area / 10 + area % 10 * 9 + (id.charAt(9) - '0');
        for (int i = 1; i <= 8; i++) {
            sum += (id.charAt(i) - '0') * (9 - i);
        }
        return sum % 10 == 0;
    }

    // ---- for tests ----

    /** The stored account with this ID, or null. */
    public static Account account(String userid) {
        synchronized (HospitalServer.LOCK) {
            for (Account a : accounts) {
                if (a.userid.equalsIgnoreCase(userid)) {
                    return a;
                }
            }
            return null;
        }
    }

    public static List<Account> accounts() {
        synchronized (HospitalServer.LOCK) {
            return new ArrayList<>(accounts);
        }
    }

    /** Stores a new push message for the member and returns its number. */
    public static int addMessage(String userid, String message, String action) {
        synchronized (HospitalServer.LOCK) {
            Account a = account(userid);
            News n = new News();
            for (News other : a.message) {
                n.no = Math.max(n.no, other.no);
            }
            n.no++;
            n.message = message;
            n.action = action;
            ZonedDateTime now = Http.now();
            n.date = now.format(DAY);
            n.time = now.format(DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT));
            a.message.add(n);
            return n.no;
        }
    }

    /** Mail the server sent, oldest first ("mail to ...: text"). */
    public static List<String> outbox() {
        synchronized (HospitalServer.LOCK) {
            return new ArrayList<>(outbox);
        }
    }
}
