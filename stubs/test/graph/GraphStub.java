// Stand-in for Meta's Graph API server: a small working replacement for POST /{app id}/activities.
// It checks that access_token is "{that app id}|{a token}" and that event is given (else HTTP 400),
// records each request's form fields, prints one line per request and answers {"success":true}.
package graph;

import com.sun.net.httpserver.HttpExchange;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GraphStub {

    /**
     * Must match the whole path, so a versioned path like "/v1/42/activities" gets 400, unlike
     * Graph. The token is checked only for the "{app id}|" prefix, not verified against a real
     * client token.
     */
    private static final Pattern PATH = Pattern.compile("/([^/]+)/activities");

    /** The fields of each accepted request, in order. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    public final HttpServer server;

    /** Listens on 127.0.0.1 at port (0: any free port). */
    public GraphStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        String token = fields.getOrDefault("access_token", "");
        boolean ok = exchange.getRequestMethod().equals("POST") && path.matches() && fields.containsKey("event")
                && token.startsWith(path.group(1) + "|") && token.length() > path.group(1).length() + 1;
        if (ok) requests.add(fields);
        System.out.println("graph stand-in: " + (ok ? 200 : 400) + " " + exchange.getRequestURI() + " " + fields);
        byte[] answer = (ok ? "{\"success\":true}" : "{\"error\":\"invalid request\"}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(ok ? 200 : 400, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
