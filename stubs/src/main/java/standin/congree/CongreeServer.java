/*
 * Stand-in for the Congree linguistic web API (an outside server that cannot be had here); see
 * README. Settings and rule sets come from a JSON file (stubs/congree-server.json). It answers the
 * calls the plugin makes: the token, the rule sets, a rule set's language and the check, whose
 * release level is the share of words that the rule set does not flag.
 */
package standin.congree;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class CongreeServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final JsonNode settings;
    private final Map<String, JsonNode> ruleSets = new LinkedHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        CongreeServer server = new CongreeServer(MAPPER.readTree(Files.readString(Path.of(args.length > 0 ? args[0] : "stubs/congree-server.json"))));
        System.out.println("Congree web API stand-in on http://localhost:" + server.port());
    }

    /** Starts the server on the settings' port (0: a free one). */
    public CongreeServer(JsonNode settings) throws IOException {
        this.settings = settings;
        settings.get("ruleSets").forEach(ruleSet -> ruleSets.put(ruleSet.get("name").asText(), ruleSet));
        server = HttpServer.create(new InetSocketAddress("localhost", settings.get("port").asInt()), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("POST") && path.equals("/token")) {
            Map<String, String> form = parseForm(read(exchange.getRequestBody()));
            if (settings.get("trustCmsSecret").asText().equals(form.get("password"))
                    && settings.get("thirdPartyIdentifier").asText().equals(form.get("third_party_identifier"))) {
                String token = UUID.randomUUID().toString();
                // Tokens stay valid until the server stops and none ever expires, although the
                // answer names 3600 seconds.
                tokens.add(token);
                send(exchange, 200, Map.of("access_token", token, "token_type", "Bearer", "expires_in", 3600));
            } else {
                send(exchange, 400, Map.of("error", "invalid_grant", "error_description", "Invalid TrustCMS secret or third-party identifier."));
            }
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.toLowerCase(Locale.ROOT).startsWith("bearer ")
                || !tokens.contains(authorization.substring(7).trim())) {
            send(exchange, 401, Map.of("Message", "Authorization has been denied for this request."));
            return;
        }
        if (method.equals("GET") && path.equals("/rulesets")) {
            send(exchange, 200, Map.of("AvailableRuleSets", new ArrayList<>(ruleSets.keySet())));
        } else if (method.equals("GET") && path.startsWith("/rulesets/")) {
            JsonNode ruleSet = ruleSets.get(path.substring("/rulesets/".length()));
            if (ruleSet == null) {
                send(exchange, 404, Map.of("Message", "Unknown rule set."));
            } else {
                send(exchange, 200, Map.of("LanguageSettings", Map.of("Language", ruleSet.get("language").asText())));
            }
        } else if (method.equals("POST") && path.startsWith("/check/")) {
            JsonNode ruleSet = ruleSets.get(path.substring("/check/".length()));
            if (ruleSet == null) {
                send(exchange, 404, Map.of("Message", "Unknown rule set."));
            } else {
                String xml = MAPPER.readTree(read(exchange.getRequestBody())).path("Xml").asText();
                send(exchange, 200, Map.of("Reporting", Map.of("ReleaseLevel", releaseLevel(xml, ruleSet))));
            }
        } else {
            send(exchange, 404, Map.of("Message", "No resource at " + path + "."));
        }
    }

    /** The share of the text's words (markup left out, character references read) that the rule set does not flag, from 0 to 100. */
    static double releaseLevel(String xml, JsonNode ruleSet) {
        List<String> flagged = new ArrayList<>();
        ruleSet.get("flagged").forEach(word -> flagged.add(word.asText().toLowerCase(Locale.ROOT)));
        String text = Pattern.compile("&#(\\d+);").matcher(xml.replaceAll("<[^>]*>", " "))
                .replaceAll(reference -> Character.toString(Integer.parseInt(reference.group(1)))).toLowerCase(Locale.ROOT);
        int words = 0;
        int flaggedWords = 0;
        for (String word : text.split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words++;
                flaggedWords += flagged.contains(word) ? 1 : 0;
            }
        }
        return words == 0 ? 100 : Math.round(100.0 * (words - flaggedWords) / words);
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
