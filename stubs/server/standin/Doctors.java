/*
 * Part of the stand-in for the hospital's servers: the doctor directory
 * (GET https://backend.example/common/aboutDoctorList?method=show&clinicID=TYZip, see
 * GetTeamList: Base64(gzip(JSON array of records docID;pictureID;deptName;title;docName))) and the
 * doctor photo host (GET https://photos.example/doctor/<docID>.jpg). Seed: data/doctors.txt (one
 * record a line) and the JPEG files in data/photos/; a doctor without a file has no photo (404).
 */
package standin;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Doctors {

    private static final List<String> doctors = new ArrayList<>();
    private static final Map<String, byte[]> photos = new HashMap<>();

    private Doctors() {
    }

    static void install() {
        HospitalServer.route("backend.example", "/common/aboutDoctorList", Doctors::directory);
        HospitalServer.route("photos.example", "/doctor/", Doctors::photo);
        HospitalServer.onReset(Doctors::load);
    }

    private static void load() {
        doctors.clear();
        photos.clear();
        for (String line : Http.readData("doctors.txt").split("\n")) {
            if (!line.trim().isEmpty()) {
                doctors.add(line.trim());
            }
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Http.data("photos"), "*.jpg")) {
            for (Path file : files) {
                photos.put(file.getFileName().toString(), Files.readAllBytes(file));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void directory(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        if (!query.contains("clinicID=TYZip")) {
            Http.reply(exchange, 404, "Not Found: " + query);
            return;
        }
        JsonArray records = new JsonArray();
        for (String d : doctors) {
            records.add(d);
        }
        Http.reply(exchange, 200, Http.gzip64(records.toString()));
    }

    private static void photo(HttpExchange exchange) throws IOException {
        byte[] jpeg = photos.get(exchange.getRequestURI().getPath().substring("/doctor/".length()));
        if (jpeg == null) {
            Http.reply(exchange, 404, "Not Found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, jpeg.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(jpeg);
        }
    }
}
