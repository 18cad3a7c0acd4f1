// Stand-in for the two servers that the passcode screen calls, which can't be reached here. It listens on
// 127.0.0.1 port 80, where stubs/hosts points the URLs' host names: GET /json_data/destiny_12.php answers with the
// apps feed in apps_feed.json beside this file; POST /destiny_gcm/gcm_destiny_insert.php records the form field
// "name" and answers with a JSON object.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    /** The names posted to the register endpoint, oldest first. */
    public static final List<String> names = new CopyOnWriteArrayList<String>();
    private static HttpServer server;

    public static void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/json_data/destiny_12.php",
                exchange -> reply(exchange, Files.readAllBytes(Paths.get("stubs/server/apps_feed.json"))));
        server.createContext("/destiny_gcm/gcm_destiny_insert.php", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : form.split("&")) {
                if (field.startsWith("name=")) {
                    names.add(URLDecoder.decode(field.substring("name=".length()), StandardCharsets.UTF_8));
                }
            }
            reply(exchange, "{\"success\":1}".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public static void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
