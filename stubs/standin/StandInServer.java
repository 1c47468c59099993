// Stand-in for the outside servers the code names (config JSON, server-time probe, token and ID
// services, holidays, the collector, the pay server): one local HTTP server on 127.0.0.1 and a free
// port. start() serves every route and points each URL setting (a system property) at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class StandInServer {
    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once and sets the URL properties; returns its base URL. */
    public static synchronized String start() {
        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                ConfigRoutes.install(server);
                PolicyRoutes.install(server);
                GameRoutes.install(server);
                PayRoutes.install(server);
                server.start();
            }
            String base = baseUrl();
            ConfigRoutes.setProperties(base);
            PolicyRoutes.setProperties(base);
            GameRoutes.setProperties(base);
            PayRoutes.setProperties(base);
            return base;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
