/*
 * Part of the stand-in for the hospital's servers: the outpatient progress service
 * (POST https://hospital.example/opd/opdservice.php, see GetRegisterTable). It answers an HTML page
 * with one set of input fields per clinic in session today: clinnameNN (department), drnameNN
 * (doctor), timetypeNN (session 1-3), oncallnumNN (number now called) and nowroomnumNN (room).
 * Seed: data/progress.json; callNext(room) moves a clinic on to its next number, as the clinic's
 * call button does.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Progress {

    /** One clinic in session; the field names are those of data/progress.json. */
    public static final class Clinic {
        public String dept;
        public String doctor;
        public int session;
        public String room;
        public int number;
    }

    private static final List<Clinic> clinics = new ArrayList<>();

    private Progress() {
    }

    static void install() {
        HospitalServer.route("hospital.example", "/opd/opdservice.php", Progress::handle);
        HospitalServer.onReset(Progress::load);
    }

    private static void load() {
        clinics.clear();
        clinics.addAll(new Gson().<List<Clinic>>fromJson(Http.readData("progress.json"),
                new TypeToken<List<Clinic>>() { }.getType()));
    }

    /** The clinic in this room calls its next number; returns the new number. */
    public static int callNext(String room) {
        synchronized (HospitalServer.LOCK) {
            for (Clinic clinic : clinics) {
                if (clinic.room.equals(room)) {
                    return ++clinic.number;
                }
            }
            throw new IllegalArgumentException("no clinic in room " + room);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            Http.reply(exchange, 405, "Method Not Allowed");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><form id=\"opd\">");
        for (int i = 0; i < clinics.size(); i++) {
            Clinic clinic = clinics.get(i);
            String n = String.format("%02d", i + 1);
            html.append("<div class=\"clinic\">")
                    .append(field("clinname", n, clinic.dept))
                    .append(field("drname", n, clinic.doctor))
                    .append(field("timetype", n, String.valueOf(clinic.session)))
                    .append(field("oncallnum", n, String.valueOf(clinic.number)))
                    .append(field("nowroomnum", n, clinic.room))
                    .append("</div>");
        }
        Http.reply(exchange, 200, "text/html; charset=utf-8", html.append("</form></body></html>").toString());
    }

    private static String field(String name, String n, String value) {
        return "<input type=\"text\" id=\"" + name + n + "\" value=\"" + value + "\" readonly>";
    }
}
