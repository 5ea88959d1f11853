package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * Stands in for the vendor's licence server, on 127.0.0.1 at a free port. The main screen's
 * licence dialog sends GET /licence/validate.php?code=CODE (ActionDialogListener, RemoteTask mode
 * 2), which reads the answer as "status,expiry date" and accepts only the status "valid". This
 * server knows no licence: every code is refused ("invalid,none"); any other path answers 404.
 * lastCode is the code of the last request; url is the address to store as LicenceServer.
 */
public final class LicenceServer implements HttpHandler {
    public final HttpServer server;
    public final String url;
    public volatile String lastCode;

    public LicenceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/licence/validate.php")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        String code = "";
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith("code="))
                    code = URLDecoder.decode(pair.substring(5), "UTF-8");
        lastCode = code;
        byte[] answer = "invalid,none".getBytes("US-ASCII");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }
}
