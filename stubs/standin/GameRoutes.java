// Routes of the local stand-in server for the game part (see StandInServer).
package standin;

import com.sun.net.httpserver.HttpServer;

final class GameRoutes {
    private GameRoutes() {
    }

    static void install(HttpServer server) {
    }

    static void setProperties(String base) {
    }
}
