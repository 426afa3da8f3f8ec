// Base of the stand-in servers (the KSA register and the back office, which can't be had here):
// a small HTTP server on a loopback port that keeps each request it received.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class StandInServer {
    public final HttpServer server;
    /** "METHOD path?query" of every request, oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Binds 127.0.0.1 on the port; 0 picks a free one. */
    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::serve);
    }

    @SuppressWarnings("unchecked")
    public <S extends StandInServer> S start() {
        server.start();
        return (S) this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** host:port, as the app's address settings take it. */
    public String address() {
        return "127.0.0.1:" + port();
    }

    /** The reply to a request; body is "" for a request without one. */
    public abstract String answer(String method, String path, String query, String body) throws Exception;

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        String reply;
        int status = 200;
        try {
            reply = answer(exchange.getRequestMethod(), path, query == null ? "" : query, body);
        } catch (Exception e) {
            status = 500;
            reply = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString(StandardCharsets.UTF_8.name());
    }

    /** The query's parameters, decoded. */
    public static Map<String, String> parameters(String query) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }
}
