/*
 * Relays the game's cape requests to the cape server on loopback. Each request path is split on
 * slashes. A check for an id that has an entry in manifests is answered from the map with status
 * 200. Every other request is forwarded to upstream with the same path, and its status and body
 * are passed back. Tests read both concurrent maps while the server's handler threads write them,
 * and close stops the listener.
 */
package fun.dalrotix;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Between the game and the replacement cape server on this machine: counts each player's PNG downloads, and answers
 * the cape check of a player in {@link #manifests} with that body instead.
 */
final class CapeProxy implements AutoCloseable {

    /**
     * One shared client forwards every relayed request.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    /**
     * Keyed by the 32-hex id taken from the path; the value is how many hash-named PNG requests
     * for it were relayed.
     */
    final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    final Map<String, String> manifests = new ConcurrentHashMap<>();
    private final HttpServer server;

    CapeProxy(String upstream) throws IOException {
        // Port 0 lets the system pick a free port, which url() then reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                String path = exchange.getRequestURI().getPath();
                String[] parts = path.split("/");
                byte[] body;
                int status = 200;
                // "/api/capes/<id>" splits into "", "api", "capes", "<id>", so length 4 marks a
                // cape check and parts[3] is the id.
                if (parts.length == 4 && manifests.containsKey(parts[3])) {
                    body = manifests.get(parts[3]).getBytes();
                } else {
                    // "/api/capes/<id>/<hash>.png" splits into five parts, so only image requests
                    // are counted, even ones the server answers with 404.
                    if (parts.length > 4) downloads.merge(parts[3], 1, Integer::sum);
                    HttpResponse<byte[]> answer = HTTP.send(HttpRequest.newBuilder(URI.create(upstream + path)).build(),
                            HttpResponse.BodyHandlers.ofByteArray());
                    status = answer.statusCode();
                    body = answer.body();
                }
                // An empty upstream body, such as the 204 for a player without a cape, is sent as
                // -1, which means no response body at all.
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    int downloads(String id) {
        return downloads.getOrDefault(id, 0);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
