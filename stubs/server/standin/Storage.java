/*
 * Part of the stand-in for the hospital's servers: the file storage host (https://storage.example).
 * GET /team/AFTY/memo.txt answers Base64(gzip(memo JSON)) of the current memo; GET /team/AFPT/<name>
 * answers the file the memo names as "healthlist". Seed: data/memo.json and the files in data/doctor/.
 * Tests change the served memo through memo() or set(key, value).
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class Storage {

    private static JsonObject memo;
    private static final Map<String, String> doctorFiles = new HashMap<>();

    private Storage() {
    }

    static void install() {
        HospitalServer.route("storage.example", "/team/AFTY/", Storage::handle);
        HospitalServer.route("storage.example", "/team/AFPT/", Storage::handle);
        HospitalServer.onReset(Storage::load);
    }

    private static void load() {
        memo = Http.readJson("memo.json").getAsJsonObject();
        doctorFiles.clear();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Http.data("doctor"))) {
            for (Path file : files) {
                doctorFiles.put(file.getFileName().toString(), new String(Files.readAllBytes(file), "UTF-8"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The memo the server hands out; changes to it are served from the next request on. */
    public static JsonObject memo() {
        synchronized (HospitalServer.LOCK) {
            return memo;
        }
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
        if (path.startsWith("/team/AFPT/")) {
            String name = path.substring("/team/AFPT/".length());
            boolean named = memo.has("healthlist") && name.equals(memo.get("healthlist").getAsString());
            if (named && doctorFiles.containsKey(name)) {
                Http.reply(exchange, 200, doctorFiles.get(name));
                return;
            }
        }
        Http.reply(exchange, 404, "Not Found: " + path);
    }
}
