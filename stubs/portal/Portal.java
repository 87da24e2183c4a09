/*
 * Stand-in for the web portal and the music players behind it, kept in memory: the device query,
 * the SignalR 2 hub (as far as the signalr4j client's Server-Sent Events transport uses it), the
 * players with their pairing codes and pairings, message pushes, and the pages the app loads.
 * Names are the values of the stand-in native library (stubs/ndktest.c).
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Portal implements HttpHandler {
    private static final String HUB = "HuName";
    private static final String JSON = "application/json; charset=utf-8";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A player: its user, the url of its page (after hnv1229/) and its pairing code. */
    private record Player(String user, String url, String code) {
    }

    /** A hub connection: the device it registered for and its open event stream. */
    private static class Connection {
        volatile String deviceId;
        OutputStream stream;
    }

    private final Map<String, Player> players = new ConcurrentHashMap<>();
    /** Device id to the user of the player it is paired with. */
    private final Map<String, String> pairings = new ConcurrentHashMap<>();
    /** Connection token to connection. */
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private final AtomicLong messageId = new AtomicLong();
    private final HttpServer server;
    private final ExecutorService handlers = Executors.newCachedThreadPool();
    private final ScheduledExecutorService keepAlive = Executors.newSingleThreadScheduledExecutor();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Portal listening on port " + args[0]);
    }

    public static Portal start(int port) throws IOException {
        return new Portal(port);
    }

    private Portal(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this);
        server.setExecutor(handlers);
        server.start();
        // Well inside the KeepAliveTimeout given at negotiation and the client's 15 s read timeout.
        keepAlive.scheduleAtFixedRate(() -> connections.keySet().forEach(token -> write(token, "{}")), 2, 2, TimeUnit.SECONDS);
    }

    public void stop() {
        keepAlive.shutdownNow();
        server.stop(0);
        handlers.shutdownNow();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String token = params.get("connectionToken");
        switch (exchange.getRequestURI().getPath()) {
            case "/lnkc" -> reply(exchange, JSON, deviceQuery(params.get("dvid")));
            case "/signalr/negotiate" -> reply(exchange, JSON, negotiate(params.get("clientProtocol")));
            case "/signalr/connect", "/signalr/reconnect" -> stream(exchange, token);
            // Answers started for any token, whereas SignalR 2 itself refuses a request whose
            // connection token it cannot verify.
            case "/signalr/start" -> reply(exchange, JSON, "{\"Response\":\"started\"}");
            case "/signalr/send" -> reply(exchange, JSON, send(connections.get(token), params.get("data")));
            case "/signalr/abort" -> {
                close(token);
                reply(exchange, JSON, "");
            }
            case "/players" -> reply(exchange, JSON, createPlayer());
            case "/push" -> reply(exchange, JSON, "{\"sent\":" + sendToDevice(params.get("device"), "msg",
                    params.get("msg"), params.get("title"), params.get("url")) + "}");
            default -> reply(exchange, "text/html; charset=utf-8", page(exchange.getRequestURI().getRawPath()));
        }
    }

    /** The query string and a form body, decoded. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        for (String part : (Objects.toString(exchange.getRequestURI().getRawQuery(), "") + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), UTF_8), URLDecoder.decode(part.substring(eq + 1), UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** hnv1223: hnv1221 when the query carries a device id; hnv1224: hnv1228 with the player when paired. */
    private String deviceQuery(String deviceId) {
        JsonObject reply = new JsonObject();
        boolean known = deviceId != null && !deviceId.isEmpty();
        Player player = known ? players.get(pairings.getOrDefault(deviceId, "")) : null;
        reply.addProperty("hnv1223", known ? "hnv1221" : "hnv1222");
        reply.addProperty("hnv1224", player != null ? "hnv1228" : "hnv1222");
        if (player != null) {
            reply.addProperty("hnv1225", player.user());
            reply.addProperty("hnv1226", player.url());
        }
        return reply.toString();
    }

    private String negotiate(String protocol) {
        String token = UUID.randomUUID().toString();
        connections.put(token, new Connection());
        JsonObject reply = new JsonObject();
        reply.addProperty("Url", "/signalr");
        reply.addProperty("ConnectionToken", token);
        // The id repeats the token here, whereas SignalR 2 hands out a separate protected token
        // that wraps the connection id.
        reply.addProperty("ConnectionId", token);
        reply.addProperty("KeepAliveTimeout", 6.0);
        reply.addProperty("DisconnectTimeout", 30.0);
        reply.addProperty("TryWebSockets", false);
        reply.addProperty("ProtocolVersion", protocol);
        return reply.toString();
    }

    /**
     * Opens the connection's event stream, which stays open after this returns. It answers after a
     * pause that stands for the network: signalr4j 2.0.4 keeps this request's future only once its
     * request call returns, and an answer read before that fails the connection.
     */
    private void stream(HttpExchange exchange, String token) throws IOException {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        Connection connection = token == null ? null : connections.get(token);
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        if (connection == null) {
            // A connection that is closed here: the client is told to disconnect, not to retry.
            out.write("data: {\"D\":1}\n\n".getBytes(UTF_8));
            out.close();
            return;
        }
        synchronized (connection) {
            connection.stream = out;
        }
        write(token, "initialized");
    }

    /** Writes one event; a stream that fails is dropped with its connection. */
    private boolean write(String token, String data) {
        Connection connection = connections.get(token);
        if (connection == null) {
            return false;
        }
        synchronized (connection) {
            if (connection.stream == null) {
                return false;
            }
            try {
                connection.stream.write(("data: " + data + "\n\n").getBytes(UTF_8));
                connection.stream.flush();
                return true;
            } catch (IOException e) {
                close(token);
                return false;
            }
        }
    }

    private void close(String token) {
        Connection connection = token == null ? null : connections.remove(token);
        if (connection != null && connection.stream != null) {
            try {
                connection.stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A hub call from the client; the reply carries the call's id back. */
    private String send(Connection connection, String data) {
        JsonObject call = new JsonParser().parse(data).getAsJsonObject();
        JsonArray args = call.getAsJsonArray("A");
        JsonObject result = new JsonObject();
        result.add("I", call.get("I"));
        String method = call.get("M").getAsString();
        switch (method) {
            case "hnv1230" -> connection.deviceId = args.get(0).getAsString();
            case "hnv1231" -> pair(args.get(0).getAsString(), args.get(1).getAsString());
            case "hnv1248" -> unpair(args.get(0).getAsString(), args.get(1).getAsString());
            default -> result.addProperty("E", "Unknown hub method " + method);
        }
        return result.toString();
    }

    private void pair(String deviceId, String code) {
        Player player = players.values().stream().filter(p -> p.code().equals(code)).findFirst().orElse(null);
        if (player == null) {
            sendToDevice(deviceId, "r122sksp", "", "", "Mã ghép đôi không đúng", "hnv1222");
        } else {
            pairings.put(deviceId, player.user());
            sendToDevice(deviceId, "r122sksp", player.user(), player.url(), "Đã ghép đôi với " + player.user(), "hnv1227");
        }
    }

    private void unpair(String user, String deviceId) {
        pairings.remove(deviceId, user);
        Player player = players.get(user);
        sendToDevice(deviceId, "hnv1247", user, player == null ? "" : player.url(), "Đã hủy ghép đôi với " + user);
    }

    /** Calls a client method on each open connection of the device; answers how many got it. */
    private int sendToDevice(String deviceId, String method, String... args) {
        JsonObject invocation = new JsonObject();
        invocation.addProperty("H", HUB);
        invocation.addProperty("M", method);
        JsonArray arguments = new JsonArray();
        for (String arg : args) {
            arguments.add(arg);
        }
        invocation.add("A", arguments);
        JsonArray messages = new JsonArray();
        messages.add(invocation);
        JsonObject message = new JsonObject();
        message.addProperty("C", String.valueOf(messageId.incrementAndGet()));
        message.add("M", messages);
        int sent = 0;
        for (Map.Entry<String, Connection> entry : connections.entrySet()) {
            if (Objects.equals(deviceId, entry.getValue().deviceId) && write(entry.getKey(), message.toString())) {
                sent++;
            }
        }
        return sent;
    }

    private synchronized String createPlayer() {
        String user = "player" + (players.size() + 1);
        Player player = new Player(user, user, String.format("%06d", RANDOM.nextInt(1_000_000)));
        players.put(user, player);
        JsonObject reply = new JsonObject();
        reply.addProperty("user", player.user());
        reply.addProperty("url", player.url());
        reply.addProperty("code", player.code());
        return reply.toString();
    }

    /** A plain page naming its address; a player's page names the player and its paired devices. */
    private String page(String path) {
        String title = path;
        StringBuilder devices = new StringBuilder();
        Player player = players.values().stream().filter(p -> path.equals("/hnv1229/" + p.url())).findFirst().orElse(null);
        if (player != null) {
            title = "Player " + player.user();
            pairings.forEach((device, user) -> {
                if (user.equals(player.user())) {
                    devices.append("<li>").append(device).append("</li>");
                }
            });
        }
        return "<html><body><h1>" + title + "</h1><ul>" + devices + "</ul></body></html>";
    }
}
