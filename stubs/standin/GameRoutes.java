// Routes of the local stand-in server for the game part (see StandInServer): the collector that
// SoulSdk.postException posts its reports to. Each report is kept (reports()) and answered with
// the client id and message it carried.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GameRoutes {
    private static final List<Map<String, String>> reports = new ArrayList<>();

    private GameRoutes() {
    }

    static void install(HttpServer server) {
        server.createContext("/api/client/exception", exchange -> {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : StandInServer.body(exchange).split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            synchronized (reports) {
                reports.add(form);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("client_id", form.get("client_id"));
            String exception = form.get("exception");
            if (exception != null) {
                answer.add("message", JsonParser.parseString(exception).getAsJsonObject().get("message"));
            }
            StandInServer.reply(exchange, 200, "application/json", answer.toString());
        });
    }

    static void setProperties(String base) {
        System.setProperty("soul.collector.url", base + "/api/client/exception");
    }

    /** The exception reports received so far (form fields), oldest first. */
    public static List<Map<String, String>> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }
}
