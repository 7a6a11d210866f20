/*
 * Part of the stand-in for the hospital's servers: the file storage host (https://storage.example).
 * GET /team/AFTY/memo.txt answers Base64(gzip(memo JSON)) of the current memo. Seed: data/memo.json.
 * Tests change the served memo through set(key, value).
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class Storage {

    private static JsonObject memo;

    private Storage() {
    }

    static void install() {
        HospitalServer.route("storage.example", "/team/AFTY/", Storage::handle);
        HospitalServer.onReset(Storage::load);
    }

    private static void load() {
        memo = Http.readJson("memo.json").getAsJsonObject();
    }

    /** Sets one string field of the served memo, e.g. set("memberLoginLock", "1"). */
    public static void set(String key, String value) {
        synchronized (HospitalServer.LOCK) {
            memo.addProperty(key, value);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            Http.reply(exchange, 405, "Method Not Allowed");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/team/AFTY/memo.txt")) {
            Http.reply(exchange, 200, Http.gzip64(memo.toString()));
            return;
        }
        Http.reply(exchange, 404, "Not Found: " + path);
    }
}
