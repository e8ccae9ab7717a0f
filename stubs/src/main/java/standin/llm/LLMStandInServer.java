// Stand-in for the LLM host: OpenRouter, or an OpenAI-compatible model server (Ollama, LM Studio, ...).
// It lets the mod run and be tested on this machine; it is not part of the mod.
package standin.llm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * OpenAI-compatible HTTP server on 127.0.0.1 that answers POST {@code .../chat/completions} and
 * GET {@code .../auth/key}. Its reply to a decision request is a JSON decision computed from the
 * request, following the player literally: the JSON actions the player wrote, else one {@code say}
 * action repeating the player's text, else (no player message) no actions. Any other request gets
 * its last user message back.
 */
public class LLMStandInServer {
    /** Name prefix the mod puts before the player's text: "[**YOUR OWNER** ]NAME: ". */
    private static final Pattern NAME_PREFIX = Pattern.compile("^(\\*\\*YOUR OWNER\\*\\* )?\\S+: ");
    private static final Pattern CYRILLIC = Pattern.compile("\\p{IsCyrillic}");
    private static final String PLAYER_MESSAGE = "# PLAYER MESSAGE\n";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String acceptedKey;
    private volatile String lastRequest;

    /**
     * Binds the server to 127.0.0.1.
     *
     * @param port Port to bind, 0 for any free port
     * @param acceptedKey The only Bearer key accepted; null or empty accepts any key
     */
    public LLMStandInServer(int port, String acceptedKey) {
        this.acceptedKey = acceptedKey;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/v1";
    }

    /**
     * @return Body of the last decision request received, or null if none
     */
    public String getLastRequest() {
        return lastRequest;
    }

    /**
     * Runs the stand-in until the process is stopped. Arguments: [port] [key].
     */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 11434;
        String key = args.length > 1 ? args[1] : null;
        LLMStandInServer server = new LLMStandInServer(port, key);
        server.start();
        System.out.println("LLM stand-in listening on " + server.getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");

            if (acceptedKey != null && !acceptedKey.isEmpty() && !("Bearer " + acceptedKey).equals(auth)) {
                send(exchange, 401, error("Invalid API key"));
            } else if (path.endsWith("/auth/key") && method.equals("GET")) {
                // Only a label is sent; OpenRouter's key info also carries fields such as usage
                // and limit.
                JsonObject data = new JsonObject();
                data.addProperty("label", "stand-in");
                JsonObject body = new JsonObject();
                body.add("data", data);
                send(exchange, 200, body.toString());
            } else if (path.endsWith("/chat/completions") && method.equals("POST")) {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String content;
                try {
                    content = reply(request);
                } catch (RuntimeException e) {
                    send(exchange, 400, error("Invalid request: " + e.getMessage()));
                    return;
                }
                JsonObject message = new JsonObject();
                message.addProperty("role", "assistant");
                message.addProperty("content", content);
                JsonObject choice = new JsonObject();
                choice.add("message", message);
                JsonArray choices = new JsonArray();
                choices.add(choice);
                // Only choices is sent; OpenAI-compatible servers also send fields such as id,
                // model and usage.
                JsonObject body = new JsonObject();
                body.add("choices", choices);
                send(exchange, 200, body.toString());
            } else {
                send(exchange, 404, error("Not found: " + method + " " + path));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Computes the reply content for a chat completion request body.
     */
    private String reply(String requestJson) {
        // Fields other than messages, such as model and stream, are ignored; a real host answers
        // with a stream of chunks when stream is true.
        JsonArray messages = JsonParser.parseString(requestJson).getAsJsonObject().getAsJsonArray("messages");
        String user = "";
        for (JsonElement element : messages) {
            JsonObject message = element.getAsJsonObject();
            if ("user".equals(message.get("role").getAsString())) {
                user = message.get("content").getAsString();
            }
        }

        if (!user.contains("# CURRENT SITUATION") && !user.contains(PLAYER_MESSAGE)) {
            return user;
        }
        lastRequest = requestJson;

        String said = playerText(user);
        JsonObject decision = new JsonObject();
        decision.addProperty("thoughts", "stand-in");
        if (user.contains("LANGUAGE DETECTION") || user.contains("detected_language")) {
            boolean russian = said != null && CYRILLIC.matcher(said).find();
            decision.addProperty("detected_language", russian ? "Russian" : "English");
        }
        decision.add("actions", actions(said));
        decision.addProperty("next_decision_delay_seconds", 2);
        return decision.toString();
    }

    /**
     * The player's own text from the {@code # PLAYER MESSAGE} section (up to the next blank line),
     * without the name prefixes; null when the section is absent.
     */
    private static String playerText(String user) {
        int at = user.lastIndexOf(PLAYER_MESSAGE);
        if (at < 0) {
            return null;
        }
        String rest = user.substring(at + PLAYER_MESSAGE.length());
        int end = rest.indexOf("\n\n");
        String text = (end < 0 ? rest : rest.substring(0, end)).trim();
        return NAME_PREFIX.matcher(text).replaceFirst("");
    }

    /**
     * The actions for the player's text: the JSON they wrote (an array of actions, or one action),
     * else one {@code say} action repeating the text; none without a player message.
     */
    private static JsonArray actions(String said) {
        JsonArray actions = new JsonArray();
        if (said == null) {
            return actions;
        }
        JsonElement json = parseJson(said);
        if (json != null && json.isJsonArray()) {
            boolean allObjects = true;
            for (JsonElement element : json.getAsJsonArray()) {
                allObjects &= element.isJsonObject();
            }
            if (allObjects) {
                return json.getAsJsonArray();
            }
        } else if (json != null && json.isJsonObject()) {
            actions.add(json);
            return actions;
        }
        JsonObject parameters = new JsonObject();
        parameters.addProperty("message", said);
        JsonObject say = new JsonObject();
        say.addProperty("tool", "say");
        say.add("parameters", parameters);
        actions.add(say);
        return actions;
    }

    /**
     * Parses the text from its first '[' or '{' to the end as JSON; null when there is none or it is not JSON.
     */
    private static JsonElement parseJson(String text) {
        int bracket = text.indexOf('[');
        int brace = text.indexOf('{');
        int start = bracket < 0 ? brace : (brace < 0 ? bracket : Math.min(bracket, brace));
        if (start < 0) {
            return null;
        }
        try {
            return JsonParser.parseString(text.substring(start));
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
