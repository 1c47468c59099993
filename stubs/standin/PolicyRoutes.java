// Routes of the local stand-in server for the policy part (see StandInServer).
package standin;

import com.sun.net.httpserver.HttpServer;

final class PolicyRoutes {
    private PolicyRoutes() {
    }

    static void install(HttpServer server) {
    }

    static void setProperties(String base) {
    }
}
