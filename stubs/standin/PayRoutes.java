// Routes of the local stand-in server for the pay part (see StandInServer): the pay server that
// verifies a Play purchase token. It answers from the form posted and from the billing stand-in's
// record (StandInStore): a token the store never issued as paid for that product is refused.
package standin;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class PayRoutes {
    private PayRoutes() {
    }

    static void install(HttpServer server) {
        server.createContext("/v1/android/verify", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : StandInServer.body(exchange).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            Purchase purchase = StandInStore.paidPurchase(form.getOrDefault("token", ""));
            JsonObject answer = new JsonObject();
            if (purchase == null || !purchase.getProducts().contains(form.get("productId"))) {
                answer.addProperty("code", 404);
                answer.addProperty("msg", "purchase token not found");
            } else {
                JsonObject resdata = new JsonObject();
                resdata.addProperty("purchaseState", 0);
                resdata.addProperty("consumptionState", StandInStore.isConsumed(form.get("token")) ? 1 : 0);
                resdata.addProperty("purchaseType", 0); // a test purchase: no real store took money
                resdata.addProperty("orderId", purchase.getOrderId());
                answer.addProperty("code", 0);
                answer.add("resdata", resdata);
            }
            StandInServer.reply(exchange, 200, "application/json", answer.toString());
        });
    }

    static void setProperties(String base) {
        System.setProperty("soul.pay.verify.url", base + "/v1/android/verify");
    }
}
