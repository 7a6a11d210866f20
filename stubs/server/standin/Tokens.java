/*
 * Part of the stand-in for the hospital's servers: push token registration
 * (POST https://app.hospital.example:8899/register, form fields token, name, type; see FCMHelper).
 * A token registered again replaces its earlier entry. Starts empty on every reset.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Tokens {

    /** One registered device. */
    public static final class Entry {
        public final String token;
        public final String name;
        public final String type;

        Entry(String token, String name, String type) {
            this.token = token;
            this.name = name;
            this.type = type;
        }
    }

    private static final List<Entry> entries = new ArrayList<>();

    private Tokens() {
    }

    static void install() {
        HospitalServer.route("app.hospital.example", "/register", Tokens::handle);
        HospitalServer.onReset(entries::clear);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            Http.reply(exchange, 405, "Method Not Allowed");
            return;
        }
        Map<String, String> form = Http.form(Http.body(exchange));
        String token = form.getOrDefault("token", "");
        if (token.isEmpty()) {
            Http.reply(exchange, 400, "token missing");
            return;
        }
        entries.removeIf(e -> e.token.equals(token));
        entries.add(new Entry(token, form.getOrDefault("name", ""), form.getOrDefault("type", "")));
        Http.reply(exchange, 200, "registered");
    }

    /** The registered devices, oldest first. */
    public static List<Entry> all() {
        synchronized (HospitalServer.LOCK) {
            return new ArrayList<>(entries);
        }
    }

    public static boolean contains(String token) {
        for (Entry e : all()) {
            if (e.token.equals(token)) {
                return true;
            }
        }
        return false;
    }
}
