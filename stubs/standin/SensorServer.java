/*
 * Stand-in for the sensor server (sensordata.example), which can't be reached here. It serves the
 * four post_loopsensor*.php paths that HttpClientManager calls on 127.0.0.1 and records each
 * request: its endpoint and each name=value field. It points the JVM's HTTP proxy at itself, so
 * the app's URLs stay as they are.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorServer {
    private final HttpServer server;
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    public SensorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String endpoint : new String[]{"post_loopsensor.php", "post_loopsensor_ecg.php", "post_loopsensor_adem.php", "post_loopsensor_gps.php"}) {
            server.createContext("/genkloopt2018/" + endpoint, exchange -> {
                Map<String, String> fields = new HashMap<>();
                fields.put("endpoint", endpoint);
                String query = exchange.getRequestURI().getRawQuery();
                for (String field : query == null ? new String[0] : query.split("&")) {
                    String[] nameValue = field.split("=", 2);
                    fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                            nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
                }
                requests.add(fields);
                byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** The first request to endpoint whose field has that value; it waits up to 5 s for one to come. */
    public Map<String, String> await(String endpoint, String field, String value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Map<String, String> request : requests) {
                if (endpoint.equals(request.get("endpoint")) && value.equals(request.get(field))) return request;
            }
            Thread.sleep(50);
        }
        return null;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
