// Routes of the local stand-in server for the pay part (see StandInServer).
package standin;

import com.sun.net.httpserver.HttpServer;

final class PayRoutes {
    private PayRoutes() {
    }

    static void install(HttpServer server) {
    }

    static void setProperties(String base) {
    }
}
