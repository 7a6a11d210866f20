/*
 * Part of the stand-in for the hospital's servers: the "FHC" envelope of POST .../fromAPP/AFTY.
 * The request body is Base64(gzip(JSON {"type","key","data"})); the reply's last line is
 * Base64(gzip(JSON {"code":int,"data":{...}})). Each subclass answers the types of its area in
 * answer(); a type it does not serve gets code 1 with data {"isValid":9,"desc":...}.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

abstract class FhcService implements HttpHandler {

    /** The reply's "data" for this request, or null when the type is not served here. */
    protected abstract JsonObject answer(String type, JsonObject data);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            Http.reply(exchange, 405, "Method Not Allowed");
            return;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(Http.gunzip64(Http.body(exchange))).getAsJsonObject();
        } catch (RuntimeException e) {
            Http.reply(exchange, 400, "Bad Request: " + e.getMessage());
            return;
        }
        String type = text(request, "type");
        JsonElement data = request.get("data");
        JsonObject answer = answer(type, data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
        JsonObject reply = new JsonObject();
        reply.addProperty("code", answer == null ? 1 : 0);
        reply.add("data", answer == null ? result(9, "不支援的服務項目：" + type) : answer);
        Http.reply(exchange, 200, Http.gzip64(reply.toString()) + "\n");
    }

    /** The data part every answer carries: isValid (0 = done) and the message shown to the user. */
    static JsonObject result(int isValid, String desc) {
        JsonObject data = new JsonObject();
        data.addProperty("isValid", isValid);
        data.addProperty("desc", desc);
        return data;
    }

    /** A field as text; "" when absent or null. */
    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A field as a whole number; -1 when absent, null or not a number. */
    static int number(JsonObject object, String key) {
        try {
            return Integer.parseInt(text(object, key).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
