/*
 * Part of the stand-in for the hospital's servers: the one server program. It listens on 127.0.0.1
 * (HTTPS on 443 and 8899) and passes each request to the area class routed for its Host
 * header and path. The areas keep their state in memory, loaded from the seed files under
 * stubs/server/data; reset() loads it again.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class HospitalServer {

    /** Held while a request is handled and while the state is reloaded. */
    static final Object LOCK = new Object();

    private static final List<Route> routes = new ArrayList<>();
    private static final List<Runnable> loaders = new ArrayList<>();
    private static boolean installed;
    private static boolean started;

    private HospitalServer() {
    }

    /** The areas of the stand-in. Each one adds its routes and its state loader. */
    private static void installAreas() {
        Storage.install();
        Members.install();
        Tokens.install();
        Website.install();
        Progress.install();
        Doctors.install();
        Tables.install();
        His.install();
        Reminds.install();
        Refills.install();
        ThreeHyper.install();
        HealthRecords.install();
        Reports.install();
        Declarations.install();
        HealthChecks.install();
        Buses.install();
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        install();
        if (started) {
            return;
        }
        try {
            ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "hospital-server");
                thread.setDaemon(true);
                return thread;
            });
            SSLContext ssl = sslContext();
            for (int port : new int[] {443, 8899}) {
                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.createContext("/", HospitalServer::dispatch);
                server.setExecutor(executor);
                server.start();
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("hospital-server stand-in did not start", e);
        }
    }

    /** Throws away all stored state and loads the seed data again. */
    public static synchronized void reset() {
        install();
        synchronized (LOCK) {
            for (Runnable loader : loaders) {
                loader.run();
            }
        }
    }

    /** Sends requests for host (without port) whose path starts with pathPrefix to handler. */
    public static synchronized void route(String host, String pathPrefix, HttpHandler handler) {
        routes.add(new Route(host.toLowerCase(Locale.ROOT), pathPrefix, handler));
    }

    /** Adds a loader that reset() runs to put an area's state back to its seed data. */
    public static synchronized void onReset(Runnable loader) {
        loaders.add(loader);
    }

    private static synchronized void install() {
        if (!installed) {
            installed = true;
            installAreas();
            for (Runnable loader : loaders) {
                loader.run();
            }
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            Route best = null;
            synchronized (HospitalServer.class) {
                for (Route route : routes) {
                    if (route.host.equals(host) && path.startsWith(route.pathPrefix)
                            && (best == null || route.pathPrefix.length() > best.pathPrefix.length())) {
                        best = route;
                    }
                }
            }
            if (best == null) {
                Http.reply(exchange, 404, "Not Found: " + host + path);
                return;
            }
            synchronized (LOCK) {
                best.handler.handle(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Http.reply(exchange, 500, "Server Error: " + e);
        } finally {
            exchange.close();
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Http.home().resolve("tls/server.p12").toFile())) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    private static final class Route {
        final String host;
        final String pathPrefix;
        final HttpHandler handler;

        Route(String host, String pathPrefix, HttpHandler handler) {
            this.host = host;
            this.pathPrefix = pathPrefix;
            this.handler = handler;
        }
    }
}
