/*
 * Part of the stand-in for the hospital's servers: the health-check plans and their enquiries.
 * On the storage host (https://storage.example): GET /team/app/healthcheck/healthcheck2.json
 * answers the plan list {"image":[...],"memo":[...],"plan":[{name,image_normal,image_highlight}]}
 * and GET /healthcheck/<name> the images it names. On https://app.service.example:
 * POST /common/checkupInformation takes the form field command = Des3(Base64(gzip(JSON
 * {"ti","ta","co":[{"fu":"sendCheckupMail","ta","pa":{...}}]}))) and answers each "co" entry in
 * the same envelope with {"fu","status"}; an accepted enquiry (status 0) is stored.
 * Seed: data/healthcheck/ (the plan list and its images).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class HealthChecks {

    /** Status of an answered "co" entry: accepted, data missing, plan not offered, unknown function. */
    static final int ACCEPTED = 0;
    static final int INCOMPLETE = 1;
    static final int NO_SUCH_PLAN = 2;
    static final int UNKNOWN = 9;

    private static JsonObject plans;
    private static final List<JsonObject> enquiries = new ArrayList<>();

    private HealthChecks() {
    }

    static void install() {
        HospitalServer.route("storage.example", "/team/app/healthcheck/", HealthChecks::planList);
        HospitalServer.route("storage.example", "/healthcheck/", HealthChecks::image);
        HospitalServer.route("app.service.example", "/common/checkupInformation", HealthChecks::enquiry);
        HospitalServer.onReset(HealthChecks::load);
    }

    private static void load() {
        plans = Http.readJson("healthcheck/healthcheck2.json").getAsJsonObject();
        enquiries.clear();
    }

    private static void planList(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/team/app/healthcheck/healthcheck2.json")) {
            Http.reply(exchange, 404, "Not Found");
            return;
        }
        Http.reply(exchange, 200, "application/json; charset=utf-8", plans.toString());
    }

    /** An image the plan list names; other names are not served. */
    private static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/healthcheck/".length());
        Path file = Http.data("healthcheck").resolve(name);
        if (!plans.toString().contains('"' + name + '"') || !Files.isRegularFile(file)) {
            Http.reply(exchange, 404, "Not Found: " + name);
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void enquiry(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            Http.reply(exchange, 405, "Method Not Allowed");
            return;
        }
        JsonObject request = Http.openDes3(exchange, "command", true);
        if (request == null) {
            return;
        }
        JsonArray answers = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("co")) {
            JsonObject command = element.getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.addProperty("fu", FhcService.text(command, "fu"));
            JsonElement pa = command.get("pa");
            answer.addProperty("status", "sendCheckupMail".equals(FhcService.text(command, "fu")) && pa != null
                    && pa.isJsonObject() ? send(pa.getAsJsonObject()) : UNKNOWN);
            answers.add(answer);
        }
        JsonObject reply = new JsonObject();
        reply.add("co", answers);
        Http.sealDes3(exchange, reply, true);
    }

    /** Checks an enquiry (examinee, an offered plan, one way to reach them) and keeps it. */
    private static int send(JsonObject pa) {
        if (FhcService.text(pa, "受檢者姓名").trim().isEmpty()
                || FhcService.text(pa, "聯絡電話").isEmpty() && FhcService.text(pa, "手機").isEmpty()
                && FhcService.text(pa, "e-mail").isEmpty()) {
            return INCOMPLETE;
        }
        boolean offered = false;
        for (JsonElement plan : plans.getAsJsonArray("plan")) {
            offered |= FhcService.text(plan.getAsJsonObject(), "name").equals(FhcService.text(pa, "希望詢問類型"));
        }
        if (!offered) {
            return NO_SUCH_PLAN;
        }
        enquiries.add(pa);
        return ACCEPTED;
    }

    /** Stops offering a plan: it leaves the served plan list, and enquiries for it are refused. */
    public static void withdraw(String name) {
        synchronized (HospitalServer.LOCK) {
            plans.getAsJsonArray("plan").asList().removeIf(p -> FhcService.text(p.getAsJsonObject(), "name").equals(name));
        }
    }

    /** The stored enquiries (their "pa" data), oldest first. */
    public static List<JsonObject> enquiries() {
        synchronized (HospitalServer.LOCK) {
            return new ArrayList<>(enquiries);
        }
    }
}
