// Stand-in for the school's REST backend (the "server/api" of IDataService and the api gateway):
// a small JDK HTTP server on a loopback port that answers every endpoint of the app from the data
// file /stubs/school.json (SchoolData does the work). Start it alone with main(port) or from a test
// with start(port); the app reaches it through the system property idealschool.server.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Binds a JDK HttpServer to loopback, loads SchoolData with the resulting origin, and sends each
 * request through one handler that picks a route by path prefix. API routes get the decoded query
 * map and, for POST, a JSON object body; a POST whose body is not a JSON object gets 400 without
 * reaching SchoolData. Gateway routes pass a possibly null body, and other GET or HEAD paths serve
 * static files, else 404. A RuntimeException becomes a 500 JSON message, and the exchange is
 * closed either way. Worker threads are daemons, so main keeps the process alive by waiting
 * forever.
 */
public class SchoolServer {

    public static final String API_PATH = "/server/api/";
    public static final String GATEWAY_PATH = "/gateway/";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;
    private SchoolData data;
    private String origin;

    /** Starts on 127.0.0.1 at the given port (0 = a free one) and loads the data file. */
    public static SchoolServer start(int port) throws IOException {
        SchoolServer s = new SchoolServer();
        s.open(port);
        return s;
    }

    private void open(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        data = SchoolData.load(origin);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "school-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    sendJson(exchange, 500, SchoolData.message(String.valueOf(e.getMessage())));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** The base URL of the REST API, as the app's property expects it. */
    public String baseUrl() {
        return origin + API_PATH;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());

        if (path.startsWith(API_PATH)) {
            String route = path.substring(API_PATH.length());
            JsonObject body = "POST".equals(method) ? readJson(ex) : null;
            if ("POST".equals(method) && body == null) {
                sendJson(ex, 400, SchoolData.message("请求格式错误"));
                return;
            }
            SchoolData.Answer answer = data.api(method, route, query, body);
            sendJson(ex, answer.status, answer.body);
        } else if (path.startsWith(GATEWAY_PATH)) {
            String route = path.substring(GATEWAY_PATH.length());
            JsonObject body = "POST".equals(method) ? readJson(ex) : null;
            SchoolData.Answer answer = data.gateway(method, route, body);
            sendJson(ex, answer.status, answer.body);
        } else {
            SchoolData.StaticFile file = "GET".equals(method) || "HEAD".equals(method) ? data.file(path) : null;
            if (file == null) {
                sendJson(ex, 404, SchoolData.message("未找到 " + path));
            } else {
                send(ex, 200, file.type, "HEAD".equals(method) ? null : file.bytes);
            }
        }
    }

    private JsonObject readJson(HttpExchange ex) throws IOException {
        String text = SchoolData.readText(ex.getRequestBody());
        try {
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(UTF8));
    }

    private void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (bytes == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    /** Starts the server alone: java stubs.server.SchoolServer [port]; prints the base URL. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        SchoolServer s = start(port);
        System.out.println(s.baseUrl());
        System.out.flush();
        synchronized (SchoolServer.class) {
            while (true) {
                SchoolServer.class.wait();
            }
        }
    }
}
