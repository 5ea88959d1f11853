package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for a map tile server (an XYZ "slippy map" server such as the ones the user enters on
 * the Download map screen), on 127.0.0.1 at a free port. GET /z/x/y.png answers one plain 256 by
 * 256 PNG for every tile that exists at zoom z (x and y from 0 to 2^z - 1); any other path or a
 * tile outside the world answers 404, as a real server does. url is the template to store as
 * TileServerURL.
 */
public final class TileServer implements HttpHandler {
    public final HttpServer server;
    public final String url;
    private final byte[] tile;

    public TileServer() throws IOException {
        tile = plainPng(256, 256, 0xE8E0C8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/{z}/{x}/{y}.png";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        boolean found = false;
        if (parts.length == 4 && parts[3].endsWith(".png")) {
            try {
                int z = Integer.parseInt(parts[1]);
                int x = Integer.parseInt(parts[2]);
                int y = Integer.parseInt(parts[3].substring(0, parts[3].length() - 4));
                int n = 1 << z;
                found = z >= 0 && z < 31 && x >= 0 && x < n && y >= 0 && y < n;
            } catch (NumberFormatException e) {
                found = false;
            }
        }
        if (found) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, tile.length);
            OutputStream out = exchange.getResponseBody();
            out.write(tile);
            out.close();
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /** A PNG of one colour (0xRRGGBB): header, the deflated rows (filter byte 0 each), end. */
    private static byte[] plainPng(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
        for (int row = 0; row < height; row++) {
            deflater.write(0);
            for (int col = 0; col < width; col++) {
                deflater.write(rgb >> 16);
                deflater.write(rgb >> 8);
                deflater.write(rgb);
            }
        }
        deflater.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
