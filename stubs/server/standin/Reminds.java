/*
 * Part of the stand-in for the hospital's servers: the visit-reminder service that RemindHelper
 * mirrors its reminders to (POST https://remind-service.example/ty/getUserRemindList, form fields
 * key = yyyyMMdd + session digit, method = addRemind | deleteRemind, token =
 * "3,<push token>,<dept>,<room>,<doctor>,<visit no>,<remind no>"). It keeps the reminders per push
 * token and answers every call with that device's list. Starts empty on every reset.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Reminds {

    /** One reminder of one device. */
    public static final class Remind {
        public final String device;
        public final String key;
        public final String dept;
        public final String room;
        public final String doctor;
        public final int registerNo;
        public final int remindNo;

        Remind(String key, String[] token) {
            this.key = key;
            this.device = token[1];
            this.dept = token[2];
            this.room = token[3];
            this.doctor = token[4];
            this.registerNo = Integer.parseInt(token[5]);
            this.remindNo = Integer.parseInt(token[6]);
        }

        boolean sameVisit(Remind other) {
            return device.equals(other.device) && key.equals(other.key) && dept.equals(other.dept)
                    && doctor.equals(other.doctor);
        }
    }

    private static final List<Remind> reminds = new ArrayList<>();

    private Reminds() {
    }

    static void install() {
        HospitalServer.route("remind-service.example", "/ty/getUserRemindList", Reminds::handle);
        HospitalServer.onReset(reminds::clear);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(Http.body(exchange));
        String[] token = form.getOrDefault("token", "").split(",");
        Remind remind;
        try {
            remind = new Remind(form.getOrDefault("key", ""), token);
        } catch (RuntimeException e) {
            Http.reply(exchange, 400, "token must be 3,<push token>,<dept>,<room>,<doctor>,<no>,<remind no>");
            return;
        }
        if (!form.getOrDefault("key", "").matches("\\d{9}")) {
            Http.reply(exchange, 400, "key must be yyyyMMdd and the session");
            return;
        }
        String method = form.getOrDefault("method", "");
        if (method.equals("addRemind")) {
            reminds.removeIf(remind::sameVisit);
            reminds.add(remind);
        } else if (method.equals("deleteRemind")) {
            reminds.removeIf(remind::sameVisit);
        } else {
            Http.reply(exchange, 400, "unknown method " + method);
            return;
        }
        JsonArray list = new JsonArray();
        for (Remind r : of(remind.device)) {
            JsonObject o = new JsonObject();
            o.addProperty("key", r.key);
            o.addProperty("dept", r.dept);
            o.addProperty("room", r.room);
            o.addProperty("doctor", r.doctor);
            o.addProperty("registerNo", r.registerNo);
            o.addProperty("remindNo", r.remindNo);
            list.add(o);
        }
        Http.reply(exchange, 200, "application/json", list.toString());
    }

    /** The reminders kept for one push token, oldest first. */
    public static List<Remind> of(String device) {
        synchronized (HospitalServer.LOCK) {
            List<Remind> list = new ArrayList<>();
            for (Remind r : reminds) {
                if (r.device.equals(device)) {
                    list.add(r);
                }
            }
            return list;
        }
    }
}
