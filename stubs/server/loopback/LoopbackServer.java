/*
 * Stand-in for the game's servers (crash reports at crashHost, Haina tracking, remote push lists,
 * DJ order issuing): one small HTTP server on loopback. It prints each request's method, path and
 * fields, answers 200 to each POST, and serves files from a folder for GET (404 when the file is
 * not there). bt.properties points its addresses here.
 * Run: java stubs/server/loopback/LoopbackServer.java [port] [folder]   (default 18089 stubs/server/www)
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoopbackServer {
    /** Each request received: its fields, with "_method" and "_path" beside them. */
    public final List<Map<String, String>> received =
        Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, Integer> statusByPath = new HashMap<String, Integer>();
    private final File folder;
    private final HttpServer server;

    public LoopbackServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes POSTs to this path answer with another status, as a server refusing them would. */
    public void answer(String path, int status) {
        statusByPath.put(path, status);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("_method", method);
        fields.put("_path", path);
        parse(exchange.getRequestURI().getRawQuery(), fields);
        byte[] body = exchange.getRequestBody().readAllBytes();
        parse(new String(body, StandardCharsets.UTF_8), fields);
        received.add(fields);
        System.out.println("server <- " + method + " " + path + " " + fields);

        int status = statusByPath.containsKey(path) ? statusByPath.get(path) : 200;
        byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
        if ("GET".equals(method)) {
            File file = new File(folder, path);
            if (file.isFile()) {
                answer = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                answer = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server/www");
        new LoopbackServer(port, folder).start();
        System.out.println("LoopbackServer on 127.0.0.1:" + port + " serving " + folder);
    }
}
