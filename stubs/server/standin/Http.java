/*
 * Part of the stand-in for the hospital's servers: small shared helpers for its areas (the clock,
 * request bodies, replies, form fields, the Base64-of-gzip text packing, the Des3 envelopes, the
 * seed data files).
 */
package standin;

import co.des.Des3;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

final class Http {

    /** The secrets the app's native-lib holds too: the Des3 key and IV of its envelopes. */
    static final Des3 DES3 = new Des3("Hsp7Reg3TysdKey2AftyDes9", "IvTysd88");
    /** The password report and refill clients send (native-lib's CommandPool.password()). */
    static final String PASSWORD = "tysdMobile88";

    /** The hospital's time zone: every area's clock and "today" are Taipei's, as on the devices. */
    static final ZoneId ZONE = ZoneId.of("Asia/Taipei");

    private Http() {
    }

    static ZonedDateTime now() {
        return ZonedDateTime.now(ZONE);
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    /** The stand-in's folder: system property standin.home, else stubs/server below the working folder. */
    static Path home() {
        return Paths.get(System.getProperty("standin.home", "stubs/server"));
    }

    /** A seed file below stubs/server/data. */
    static Path data(String name) {
        return home().resolve("data").resolve(name);
    }

    static String readData(String name) {
        try {
            return new String(Files.readAllBytes(data(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JsonElement readJson(String name) {
        return JsonParser.parseString(readData(name));
    }

    static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** Decodes an application/x-www-form-urlencoded body. */
    static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        reply(exchange, status, "text/plain; charset=utf-8", text);
    }

    static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Base64 (one line) of the gzip of the UTF-8 text: the packing of the memo and the FHC envelope. */
    static String gzip64(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The text of Base64 (line breaks and the URL-safe alphabet allowed) of gzip. */
    static String gunzip64(String text) {
        byte[] bytes = Base64.getMimeDecoder().decode(text.trim().replace('-', '+').replace('_', '/'));
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The JSON object a form field carries as Des3 of the JSON (packed: of its Base64-gzip), or
     * null after a 400 reply.
     */
    static JsonObject openDes3(HttpExchange exchange, String field, boolean packed) throws IOException {
        try {
            String text = DES3.decode(form(body(exchange)).get(field));
            return JsonParser.parseString(packed ? gunzip64(text) : text).getAsJsonObject();
        } catch (Exception e) {
            reply(exchange, 400, "Bad Request: " + e);
            return null;
        }
    }

    /** Replies Des3 of the JSON (packed: of its Base64-gzip). */
    static void sealDes3(HttpExchange exchange, JsonObject json, boolean packed) throws IOException {
        String text;
        try {
            text = DES3.encode(packed ? gzip64(json.toString()) : json.toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
        reply(exchange, 200, text);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
