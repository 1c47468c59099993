// Routes of the local stand-in server for the policy part (see StandInServer): the server-time
// probe (its own clock, settable with setClock), a token service and an ID verification service
// standing in for the auth service (its registered people, ID number to name, are read from the
// JSON file that the system property standin.policy.idcards names), and the holiday data read
// from standin/policy_holidays.json.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the policy routes from local data rather than from outside services. The time probe gives
 * every request an empty 200 whose Date header is this process's clock shifted by the offset that
 * setClock sets. A token is a random UUID issued to any client_credentials request with a
 * non-empty app_secret. Tokens stay in memory for the life of the process, so the expires_in of
 * 7200 it reports is never checked. Verify passes only when realName exactly equals the name the
 * idcards file holds for cardNo. Holidays are read from a bundled resource on each request.
 */
public final class PolicyRoutes {
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static volatile long clockOffset;
    private static ServerSocket timeProbe;

    private PolicyRoutes() {
    }

    /** Sets the time probe's clock to millis (epoch); it runs on from there. */
    public static void setClock(long millis) {
        clockOffset = millis - System.currentTimeMillis();
    }

    static void install(HttpServer server) throws IOException {
        server.createContext("/policy/token", PolicyRoutes::token);
        server.createContext("/policy/idcard/verify", PolicyRoutes::verify);
        server.createContext("/policy/holidays", PolicyRoutes::holidays);
        // HttpServer writes its own Date header, so the probe is a plain socket that sets it.
        timeProbe = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(PolicyRoutes::serveTime, "standin-time-probe");
        thread.setDaemon(true);
        thread.start();
    }

    static void setProperties(String base) {
        String probe = "http://127.0.0.1:" + timeProbe.getLocalPort() + "/";
        System.setProperty("ewpolicy.time.cn.url", probe);
        System.setProperty("ewpolicy.time.gp.url", probe);
        System.setProperty("ewpolicy.auth.token.url", base + "/policy/token");
        System.setProperty("ewpolicy.auth.verify.url", base + "/policy/idcard/verify");
        System.setProperty("ewpolicy.holiday.url", base + "/policy/holidays");
    }

    private static void serveTime() {
        while (true) {
            try (Socket socket = timeProbe.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String line;
                do {
                    line = in.readLine();
                } while (line != null && !line.isEmpty());
                String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                        Instant.ofEpochMilli(System.currentTimeMillis() + clockOffset).atOffset(ZoneOffset.UTC));
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nDate: " + date + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } catch (IOException e) {
                if (timeProbe.isClosed()) return;
            }
        }
    }

    /** Issues a token for any client_credentials request that names an app_secret. */
    private static void token(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        if (!"client_credentials".equals(string(request.get("grant_type"))) || string(request.get("app_secret")).isEmpty()) {
            answer.addProperty("code", 400);
            answer.addProperty("msg", "invalid_client");
            StandInServer.reply(exchange, 400, "application/json", answer.toString());
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token);
        data.addProperty("expires_in", 7200);
        answer.addProperty("code", 0);
        answer.add("data", data);
        StandInServer.reply(exchange, 200, "application/json", answer.toString());
    }

    /** Passes a registered name and number pair when the bearer token was issued here. */
    private static void verify(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject answer = new JsonObject();
        if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
            answer.addProperty("code", 401);
            answer.addProperty("msg", "invalid token");
            StandInServer.reply(exchange, 401, "application/json", answer.toString());
            return;
        }
        Map<String, String> query = query(exchange);
        String cardNo = query.getOrDefault("cardNo", "");
        String realName = query.getOrDefault("realName", "");
        JsonObject data = new JsonObject();
        data.addProperty("pass", realName.equals(registeredName(cardNo)));
        answer.addProperty("code", 0);
        answer.add("data", data);
        StandInServer.reply(exchange, 200, "application/json", answer.toString());
    }

    /** The name registered for cardNo in the file named by standin.policy.idcards, or null. */
    private static String registeredName(String cardNo) {
        String path = System.getProperty("standin.policy.idcards");
        if (path == null) return null;
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            JsonElement name = JsonParser.parseReader(in).getAsJsonObject().get(cardNo);
            return name == null ? null : name.getAsString();
        } catch (IOException e) {
            return null;
        }
    }

    /** The holidays of ?year= from the data file, 404 for a year it doesn't hold. */
    private static void holidays(HttpExchange exchange) throws IOException {
        String year = query(exchange).getOrDefault("year", "");
        JsonObject file;
        try (InputStream in = PolicyRoutes.class.getResourceAsStream("/standin/policy_holidays.json")) {
            file = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonElement days = file.get(year);
        if (days == null) {
            StandInServer.reply(exchange, 404, "application/json", "{\"code\":404}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("year", Integer.parseInt(year));
        answer.add("holidays", days.getAsJsonArray());
        StandInServer.reply(exchange, 200, "application/json", answer.toString());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
