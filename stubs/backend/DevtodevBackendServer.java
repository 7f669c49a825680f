/*
 * Stand-in for the devtodev backend (a server that can't be had): a JDK HttpServer on loopback
 * that takes report posts, config requests and identifier requests, logs and keeps what it got,
 * and answers: a report with 200 (422 when it has no events array), the config with the JSON set here, identification with a
 * devtodev id counted per device id. Point the backend setting at url().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DevtodevBackendServer {
    private final HttpServer server;
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public volatile String config = "{}";
    private final Map<String, Long> devtodevIds = new HashMap<String, Long>();

    private DevtodevBackendServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on the given loopback port; 0 takes a free one. */
    public static DevtodevBackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DevtodevBackendServer backend = new DevtodevBackendServer(http);
        http.createContext("/", backend::handle);
        http.start();
        return backend;
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + " " + body);
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + path + " " + body);
        String answer;
        int code = 200;
        if (path.equals("/report")) {
            if (isReport(body)) {
                reports.add(body);
            } else {
                code = 422;
            }
            answer = "{}";
        } else if (path.equals("/config")) {
            answer = config;
        } else if (path.equals("/identification")) {
            answer = "{\"devtodevId\":" + devtodevId(body) + "}";
        } else {
            code = 404;
            answer = "{}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A report the backend can process is a JSON object with an events array. */
    private static boolean isReport(String body) {
        try {
            return new JSONObject(body).optJSONArray("events") != null;
        } catch (JSONException e) {
            return false;
        }
    }

    private synchronized long devtodevId(String body) {
        String deviceId;
        try {
            deviceId = new JSONObject(body).optString("deviceId");
        } catch (JSONException e) {
            deviceId = "";
        }
        Long id = devtodevIds.get(deviceId);
        if (id == null) {
            id = (long) devtodevIds.size() + 1;
            devtodevIds.put(deviceId, id);
        }
        return id;
    }
}
