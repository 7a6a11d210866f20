/*
 * Part of the stand-in for the hospital's servers: the three-highs diary server that ThreeHypersHelper
 * talks to (POST https://register-service.example/common/3hyper, form field "command"). The command is
 * Des3(Base64(gzip(JSON {ti, ta, [to], co:[{fu, ta, pa}]}))) with the key and IV the app reads from
 * its native-lib (Http.DES3); the reply is packed the same way: {co:[{fu, status, ...}]}.
 * It keeps the diary accounts (by mobile number), their record targets and each target's blood sugar,
 * blood pressure and BMI records (seed: data/threehyper.json, a record's "d" given as days from
 * today), hands out a token at login that the target calls need, and puts the password mails it
 * would send in outbox().
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ThreeHyper implements HttpHandler {

    /** Mobile number -> account {no, pwd, mail, targets:[{no, name, birthday, sex}]}. */
    private static final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    /** Target number -> the target's records {bs:[...], bp:[...], bmi:[...]}, as the app last saved them. */
    private static final Map<String, JsonObject> records = new HashMap<>();
    /** Login token -> mobile number. */
    private static final Map<String, String> tokens = new HashMap<>();
    private static final List<String> outbox = new ArrayList<>();
    private static int nextTarget;

    private ThreeHyper() {
    }

    static void install() {
        HospitalServer.route("register-service.example", "/common/3hyper", new ThreeHyper());
        HospitalServer.onReset(ThreeHyper::load);
    }

    private static void load() {
        accounts.clear();
        records.clear();
        tokens.clear();
        outbox.clear();
        nextTarget = 1;
        JsonObject seed = Http.readJson("threehyper.json").getAsJsonObject();
        for (JsonElement a : seed.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            for (JsonElement t : account.getAsJsonArray("targets")) {
                JsonObject kept = t.getAsJsonObject().remove("records").getAsJsonObject();
                for (String family : kept.keySet()) {
                    for (JsonElement r : kept.getAsJsonArray(family)) {
                        JsonObject record = r.getAsJsonObject();
                        record.addProperty("d", Http.today().plusDays(record.get("d").getAsInt())
                                .format(DateTimeFormatter.BASIC_ISO_DATE));
                    }
                }
                String no = FhcService.text(t.getAsJsonObject(), "no");
                records.put(no, kept);
                nextTarget = Math.max(nextTarget, Integer.parseInt(no) + 1);
            }
            accounts.put(FhcService.text(account, "no"), account);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            Http.reply(exchange, 405, "Method Not Allowed");
            return;
        }
        JsonObject request = Http.openDes3(exchange, "command", true);
        if (request == null) {
            return;
        }
        String account = tokens.get(FhcService.text(request, "to"));
        JsonArray co = new JsonArray();
        if (request.has("co")) {
            for (JsonElement e : request.getAsJsonArray("co")) {
                JsonObject call = e.getAsJsonObject();
                JsonObject pa = call.has("pa") ? call.getAsJsonObject("pa") : new JsonObject();
                co.add(answer(FhcService.text(call, "fu"), pa, account));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("co", co);
        Http.sealDes3(exchange, reply, true);
    }

    /** The reply element for one call; account is the mobile number the request's token belongs to. */
    private static JsonObject answer(String fu, JsonObject pa, String account) {
        JsonObject r = new JsonObject();
        r.addProperty("fu", fu);
        String no = FhcService.text(pa, "no").trim();
        switch (fu) {
            case "login": {
                JsonObject a = accounts.get(no);
                boolean ok = a != null && FhcService.text(a, "pwd").equals(FhcService.text(pa, "pwd"));
                String token = ok ? UUID.randomUUID().toString() : "";
                r.addProperty("status", ok ? 0 : 1);
                r.addProperty("token", token);
                if (ok) {
                    tokens.put(token, no);
                    r.add("targetList", a.get("targets").deepCopy());
                }
                return r;
            }
            case "createNew": {
                String pwd = FhcService.text(pa, "pwd");
                if (accounts.containsKey(no)) {
                    r.addProperty("status", 1);
                } else if (no.isEmpty() || pwd.isEmpty()) {
                    r.addProperty("status", 2);
                } else {
                    JsonObject a = new JsonObject();
                    a.addProperty("mail", FhcService.text(pa, "mail"));
                    a.addProperty("no", no);
                    a.addProperty("pwd", pwd);
                    a.add("targets", new JsonArray());
                    String name = FhcService.text(pa, "name");
                    addTarget(a, name.isEmpty() ? no : name, FhcService.text(pa, "birthday"), FhcService.text(pa, "sex"));
                    accounts.put(no, a);
                    r.addProperty("status", 0);
                }
                return r;
            }
            case "getPassword": {
                JsonObject a = accounts.get(no);
                boolean sent = a != null && !FhcService.text(a, "mail").isEmpty();
                if (sent) {
                    outbox.add(FhcService.text(a, "mail") + " 您的三高紀錄密碼：" + FhcService.text(a, "pwd"));
                }
                r.addProperty("status", sent ? 0 : 1);
                return r;
            }
            case "getData": {
                boolean own = owns(account, no);
                r.addProperty("status", own ? 0 : 1);
                if (own) {
                    JsonArray answerList = new JsonArray();
                    answerList.add(records.get(no).deepCopy());
                    r.add("answerList", answerList);
                }
                return r;
            }
            case "saveData": {
                boolean own = owns(account, no);
                if (own) {
                    JsonArray answerList = pa.has("answerList") ? pa.getAsJsonArray("answerList") : new JsonArray();
                    records.put(no, answerList.size() > 0 ? answerList.get(0).getAsJsonObject() : new JsonObject());
                }
                r.addProperty("status", own ? 0 : 1);
                return r;
            }
            case "addTarget": {
                JsonObject a = account == null ? null : accounts.get(account);
                r.addProperty("status", a == null ? 1 : 0);
                if (a != null) {
                    addTarget(a, FhcService.text(pa, "name"), FhcService.text(pa, "birthday"), FhcService.text(pa, "sex"));
                    r.add("answerList", a.get("targets").deepCopy());
                }
                return r;
            }
            default:
                r.addProperty("status", 9);
                return r;
        }
    }

    private static void addTarget(JsonObject account, String name, String birthday, String sex) {
        JsonObject target = new JsonObject();
        target.addProperty("no", String.valueOf(nextTarget++));
        target.addProperty("name", name);
        target.addProperty("birthday", birthday);
        target.addProperty("sex", sex);
        account.getAsJsonArray("targets").add(target);
        records.put(FhcService.text(target, "no"), new JsonObject());
    }

    private static boolean owns(String account, String targetNo) {
        if (account == null) {
            return false;
        }
        for (JsonElement t : accounts.get(account).getAsJsonArray("targets")) {
            if (FhcService.text(t.getAsJsonObject(), "no").equals(targetNo)) {
                return true;
            }
        }
        return false;
    }

    /** The records the server keeps for a target: {bs, bp, bmi}, each family only when the app sent it. */
    public static JsonObject records(String targetNo) {
        synchronized (HospitalServer.LOCK) {
            return records.get(targetNo).deepCopy();
        }
    }

    /** An account's record targets, or null when there is no such account. */
    public static JsonArray targets(String mobile) {
        synchronized (HospitalServer.LOCK) {
            JsonObject a = accounts.get(mobile);
            return a == null ? null : a.getAsJsonArray("targets").deepCopy();
        }
    }

    /** The password mails sent so far, oldest first. */
    public static List<String> outbox() {
        synchronized (HospitalServer.LOCK) {
            return new ArrayList<>(outbox);
        }
    }
}
