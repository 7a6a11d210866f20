/*
 * Part of the stand-in for the hospital's servers: the app's reference tables, fetched by
 * HospitalServices when it starts. The drug table (GET https://storage.example/team/app/drugs.txt,
 * Base64(gzip(JSON {"data": lines})), see GetDrugsList) and the physical-exam item table
 * (GET https://clinic-data.example/common/aboutClinicTable?method=show&clinicID=TYInspection,
 * plain lines, see GetInspectionList). Seed: data/drugs.txt and data/inspection.txt, one
 * ";"-separated record a line.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class Tables {

    private static String drugs;
    private static String inspection;

    private Tables() {
    }

    static void install() {
        HospitalServer.route("storage.example", "/team/app/drugs.txt", Tables::drugs);
        HospitalServer.route("clinic-data.example", "/common/aboutClinicTable", Tables::inspection);
        HospitalServer.onReset(Tables::load);
    }

    private static void load() {
        drugs = Http.readData("drugs.txt").trim();
        inspection = Http.readData("inspection.txt").trim();
    }

    private static void drugs(HttpExchange exchange) throws IOException {
        JsonObject table = new JsonObject();
        table.addProperty("data", drugs);
        Http.reply(exchange, 200, Http.gzip64(table.toString()));
    }

    private static void inspection(HttpExchange exchange) throws IOException {
        if (!String.valueOf(exchange.getRequestURI().getQuery()).contains("clinicID=TYInspection")) {
            Http.reply(exchange, 404, "Not Found");
            return;
        }
        Http.reply(exchange, 200, inspection);
    }
}
