// Routes of the local stand-in server for the config part (see StandInServer).
package standin;

import com.sun.net.httpserver.HttpServer;

final class ConfigRoutes {
    private ConfigRoutes() {
    }

    static void install(HttpServer server) {
    }

    static void setProperties(String base) {
    }
}
