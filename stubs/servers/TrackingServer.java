package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the web tracking server (its MyLocation pages), on 127.0.0.1 at a free port.
 * GET /MyLocation/update.php?user=U&pin=P&lat=..&lon=..&alt=.. stores user U's position with the
 * sharing PIN P; GET /MyLocation/get_location.php?user=U&pin=P answers "lat,lon,time,name" for a
 * stored user whose sharing PIN is P, and 403 otherwise. url is the address to store as the
 * TrackingServer setting.
 */
public final class TrackingServer implements HttpHandler {
    public final HttpServer server;
    public final String url;
    /** user -> {pin, lat, lon, alt, time} */
    public final Map<String, String[]> positions = new HashMap<>();

    public TrackingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/MyLocation/", this);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        String path = exchange.getRequestURI().getPath();
        String user = query.get("user");
        String pin = query.get("pin");
        String answer = null;
        synchronized (positions) {
            if (path.endsWith("/update.php") && user != null && pin != null && query.containsKey("lat") && query.containsKey("lon")) {
                positions.put(user, new String[] { pin, query.get("lat"), query.get("lon"), query.getOrDefault("alt", "0"),
                        Long.toString(System.currentTimeMillis() / 1000) });
                answer = "OK";
            } else if (path.endsWith("/get_location.php") && user != null) {
                String[] p = positions.get(user);
                if (p != null && p[0].equals(pin))
                    answer = p[1] + "," + p[2] + "," + p[4] + ",User " + user;
            }
        }
        if (answer == null) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
