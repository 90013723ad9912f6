// Replacement of the mod's cape API (stubs/), on the JDK's HTTP server, bound to this machine's loopback address:
//   GET /api/capes/<id>              200 with the lowercase SHA-256 hex of DIR/<id>.png, 204 when there is no such file
//   GET /api/capes/<id>/<hash>.png   the file's bytes when the hash is the file's current one, 404 otherwise
// The folder is read on each request, so replacing a file changes the answer. Start: --dir DIR --port N (0: any).
package capeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CapeServer {

    private static final Pattern ROUTE = Pattern.compile("/api/capes/([0-9a-f]{32})(?:/([0-9a-f]{64})\\.png)?");

    private CapeServer() {}

    public static HttpServer start(Path dir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/capes/", exchange -> {
            try (exchange) {
                answer(exchange, dir);
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path dir) throws IOException {
        Matcher route = ROUTE.matcher(exchange.getRequestURI().getPath());
        if (!exchange.getRequestMethod().equals("GET") || !route.matches()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        Path file = dir.resolve(route.group(1) + ".png");
        byte[] png = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        String hash = png == null ? null : sha256(png);
        byte[] body;
        if (route.group(2) == null) {
            if (hash == null) {
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            body = hash.getBytes();
        } else if (route.group(2).equals(hash)) {
            body = png;
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sha256(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        String dir = ".";
        int port = 8080;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--dir")) dir = args[i + 1];
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
        }
        HttpServer server = start(Path.of(dir), port);
        System.out.println("Cape API on http://127.0.0.1:" + server.getAddress().getPort() + ", serving " + dir);
    }
}
