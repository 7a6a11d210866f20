/*
 * Part of the stand-in for the hospital's servers: the hospital's web site (https://hospital.example).
 * GET /rss/ is the news feed (RSS 2.0, see GetNewsList) and /news/<id> an article; GET /healthy/ is
 * the health information list (an HTML table, see GetInfoList) and /healthy/<id>/ an article.
 * Seed: data/news.json and data/healthinfo.json, dated from today ("daysAgo"). While down(true)
 * the site answers 503, as during maintenance.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Website {

    private static final String SITE = "https://hospital.example";
    private static final List<JsonObject> news = new ArrayList<>();
    private static final List<JsonObject> articles = new ArrayList<>();
    private static boolean down;

    private Website() {
    }

    static void install() {
        HospitalServer.route("hospital.example", "/rss/", Website::handle);
        HospitalServer.route("hospital.example", "/news/", Website::handle);
        HospitalServer.route("hospital.example", "/healthy/", Website::handle);
        HospitalServer.onReset(Website::load);
    }

    private static void load() {
        down = false;
        news.clear();
        articles.clear();
        for (JsonElement item : Http.readJson("news.json").getAsJsonArray()) {
            news.add(item.getAsJsonObject());
        }
        for (JsonElement item : Http.readJson("healthinfo.json").getAsJsonArray()) {
            articles.add(item.getAsJsonObject());
        }
    }

    /** Takes the whole site down (true) or brings it back. */
    public static void down(boolean value) {
        synchronized (HospitalServer.LOCK) {
            down = value;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (down) {
            Http.reply(exchange, 503, "text/html; charset=utf-8", "<html><body>系統維護中</body></html>");
        } else if (path.equals("/rss/")) {
            Http.reply(exchange, 200, "application/rss+xml; charset=utf-8", feed());
        } else if (path.equals("/healthy/")) {
            Http.reply(exchange, 200, "text/html; charset=utf-8", infoList());
        } else {
            JsonObject item = find(path.startsWith("/news/") ? news : articles, path.replaceAll("\\D", ""));
            if (item == null) {
                Http.reply(exchange, 404, "Not Found: " + path);
                return;
            }
            Http.reply(exchange, 200, "text/html; charset=utf-8", "<html><head><title>" + item.get("title").getAsString()
                    + "</title></head><body><h1>" + item.get("title").getAsString()
                    + "</h1><div class=\"entry-content\">" + item.get("body").getAsString() + "</div></body></html>");
        }
    }

    private static JsonObject find(List<JsonObject> items, String id) {
        for (JsonObject item : items) {
            if (item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static LocalDate date(JsonObject item) {
        return Http.today().minusDays(item.get("daysAgo").getAsInt());
    }

    private static String feed() {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy", Locale.ENGLISH);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>最新消息</title><link>" + SITE + "/news/</link><description>最新消息</description>");
        for (JsonObject item : news) {
            xml.append("<item><title>").append(escape(item.get("title").getAsString())).append("</title>")
                    .append("<link>").append(SITE).append("/news/").append(item.get("id").getAsString()).append("</link>")
                    .append("<pubDate>").append(date(item).format(format)).append(' ')
                    .append(item.get("time").getAsString()).append(":00 +0800</pubDate>")
                    .append("<description>").append(escape(item.get("description").getAsString())).append("</description></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private static String infoList() {
        StringBuilder html = new StringBuilder("<html><body><h1>衛教新知</h1><table class='at-depart-news-list'>"
                + "<tr><th>日期</th><th>標題</th></tr>");
        for (JsonObject item : articles) {
            String title = item.get("title").getAsString();
            html.append("<tr><td>").append(date(item)).append("</td><td><a href='").append(SITE).append("/healthy/")
                    .append(item.get("id").getAsString()).append("/' title='").append(title).append("'>")
                    .append(title).append("</a></td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
