/*
 * Part of the stand-in for the hospital's servers: the city bus traffic host
 * (https://bus.hospital.example:8899). It keeps the bus lines that stop at the hospital with their
 * routes and timetables (seed: data/bus.json) and works out from its clock when the next bus
 * reaches each stop.
 * GET /traffic/getLive/AFTY: Base64 of one line per route at the hospital stop,
 *   "lineNumber,stopName,routerID,routerDesc,orderNumber,arriveTime,arrived".
 * GET /traffic/getRoad/<line>: a JSON object with one Base64 value per route of the line,
 *   "line#direction#routerID,stopName,serial,arriveTime,arrived#...".
 * arrived "0": arriveTime is the seconds until a bus already on its way arrives; otherwise
 * arriveTime is the next scheduled time "HH:mm" or a status (尚未發車, 末班車已過).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.Base64;
import java.util.List;

public final class Buses {

    /** One direction of a line: its stops in order and its departures from the first stop. */
    static final class Route {
        String id;
        String desc;
        String first;
        String last;
        int every;
        int minutes;
        List<String> stops;
    }

    static final class Line {
        String line;
        List<Route> routes;
    }

    static final class Network {
        String stop;
        List<Line> lines;
    }

    private static Network network;
    private static LocalTime clock;

    private Buses() {
    }

    static void install() {
        HospitalServer.route("bus.hospital.example", "/traffic/", Buses::handle);
        HospitalServer.onReset(Buses::load);
    }

    private static void load() {
        network = new Gson().fromJson(Http.readData("bus.json"), Network.class);
        clock = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        LocalTime now = clock != null ? clock : Http.now().toLocalTime();
        if (path.equals("/traffic/getLive/AFTY")) {
            StringBuilder rows = new StringBuilder();
            for (Line line : network.lines) {
                for (Route route : line.routes) {
                    int order = route.stops.indexOf(network.stop);
                    if (order >= 0) {
                        String[] next = next(route, order, now);
                        rows.append(rows.length() == 0 ? "" : "\n").append(String.join(",", line.line,
                                network.stop, route.id, route.desc, String.valueOf(order + 1), next[0], next[1]));
                    }
                }
            }
            Http.reply(exchange, 200, base64(rows.toString()));
            return;
        }
        Line line = path.startsWith("/traffic/getRoad/") ? line(path.substring("/traffic/getRoad/".length())) : null;
        if (line != null) {
            JsonObject reply = new JsonObject();
            for (Route route : line.routes) {
                StringBuilder text = new StringBuilder(line.line + "#" + route.desc);
                for (int i = 0; i < route.stops.size(); i++) {
                    String[] next = next(route, i, now);
                    text.append('#').append(String.join(",", route.id, route.stops.get(i), String.valueOf(i + 1),
                            next[0], next[1]));
                }
                reply.addProperty(String.valueOf(reply.size()), base64(text.toString()));
            }
            Http.reply(exchange, 200, "application/json; charset=utf-8", reply.toString());
            return;
        }
        Http.reply(exchange, 404, "Not Found: " + path);
    }

    private static Line line(String number) {
        for (Line line : network.lines) {
            if (line.line.equals(number)) {
                return line;
            }
        }
        return null;
    }

    /** {arriveTime, arrived} of the next bus at stop index i of the route, from the timetable. */
    static String[] next(Route route, int i, LocalTime now) {
        int t = now.toSecondOfDay();
        int first = LocalTime.parse(route.first).toSecondOfDay();
        for (int departs = first; departs <= LocalTime.parse(route.last).toSecondOfDay(); departs += route.every * 60) {
            int arrives = departs + i * route.minutes * 60;
            if (arrives < t) {
                continue;
            }
            if (departs <= t) {
                return new String[] {String.valueOf(arrives - t), "0"};
            }
            return new String[] {t < first ? "尚未發車" : LocalTime.ofSecondOfDay(arrives).toString(), "1"};
        }
        return new String[] {"末班車已過", "1"};
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Sets the traffic host's clock (today's time); reset() puts it back on the system clock. */
    public static void setTime(LocalTime time) {
        synchronized (HospitalServer.LOCK) {
            clock = time;
        }
    }

    /** Takes a line out of service: it leaves the live list and its routes are no longer served. */
    public static void withdraw(String line) {
        synchronized (HospitalServer.LOCK) {
            network.lines.removeIf(l -> l.line.equals(line));
        }
    }
}
