// Routes of the local stand-in server for the config part (see StandInServer): the Ixtafen config
// JSON server. GET /ixtafen/config answers the file named by the system property
// standin.ixtafen.config, read on each request (404 when unset or unreadable).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class ConfigRoutes {
    private ConfigRoutes() {
    }

    static void install(HttpServer server) {
        server.createContext("/ixtafen/config", exchange -> {
            String path = System.getProperty("standin.ixtafen.config");
            String json = null;
            try {
                if (path != null) json = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            } catch (Exception ignored) {
            }
            if (json == null) StandInServer.reply(exchange, 404, null, "");
            else StandInServer.reply(exchange, 200, "application/json", json);
        });
    }

    static void setProperties(String base) {
        System.setProperty("ewconfig.ixtafen.url", base + "/ixtafen/config");
    }
}
