// Stand-in for the app's config and statistics servers, for runs on this machine only (127.0.0.1):
//     java stubs/StandInServer.java PORT [CONFIG_FOLDER]
// GET /ads/config/find?pageName=P answers the JSON stored in CONFIG_FOLDER/P.json (stubs/config by
// default), or 404 with an empty body when none is stored for P.
// GET /ads/app/statistic/add?uid=&name=&packageName=&url= prints the statistic, its url decoded.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path configs = Path.of(args.length > 1 ? args[1] : "stubs/config");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ads/config/find", exchange -> {
            Path config = configs.resolve(query(exchange).getOrDefault("pageName", "") + ".json");
            if (Files.isRegularFile(config)) {
                answer(exchange, 200, Files.readAllBytes(config));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        server.createContext("/ads/app/statistic/add", exchange -> {
            Map<String, String> statistic = query(exchange);
            System.out.println("statistic uid=" + statistic.get("uid") + " name=" + statistic.get("name")
                    + " packageName=" + statistic.get("packageName") + " url=" + statistic.get("url"));
            answer(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("stand-in server on http://127.0.0.1:" + port);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
