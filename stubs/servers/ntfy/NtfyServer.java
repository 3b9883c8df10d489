// Stand-in for the ntfy push server (reached as ntfy.example): a small working replacement on this machine, plain ws:// on a free port.
package ntfy;

import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Topics with WebSocket subscribers (GET /&lt;topic&gt;/ws) and publishing, from a test through
 * publish or over HTTP (POST or PUT /&lt;topic&gt;, body = message, optional Title and Click
 * headers). Every request must carry "Authorization: Bearer &lt;token&gt;"; without it the answer
 * is 401 and no upgrade. Subscribers get ntfy's JSON events, one per WebSocket text frame: "open"
 * when they connect, then "message" for each publish.
 */
public final class NtfyServer {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public final MockWebServer server = new MockWebServer();
    /** The only token accepted. */
    public final String token;
    /** Open subscriber sockets by topic. */
    public final Map<String, Set<WebSocket>> subscribers = new ConcurrentHashMap<>();
    /** Subscribe requests seen, accepted or not. */
    public final AtomicInteger connectionAttempts = new AtomicInteger();
    /** Subscribers that got through, over the server's whole life. */
    public final AtomicInteger connections = new AtomicInteger();

    public NtfyServer(String token) {
        this.token = token;
    }

    /** Starts on a free port of the address ntfy.example resolves to. */
    public NtfyServer start() throws IOException {
        server.setDispatcher(new Requests());
        server.start(InetAddress.getByName("ntfy.example"), 0);
        return this;
    }

    public void shutdown() throws IOException {
        dropAll();
        server.shutdown();
    }

    public int port() {
        return server.getPort();
    }

    /** The base_url the app server hands out. */
    public String baseUrl() {
        return "http://ntfy.example:" + port();
    }

    /** The ws_url the app server hands out for a topic. */
    public String wsUrl(String topic) {
        return "ws://ntfy.example:" + port() + "/" + topic + "/ws";
    }

    /** The JSON of the app server's /api/ntfy-config for a topic on this server. */
    public JSONObject config(String topic) throws JSONException {
        return new JSONObject().put("base_url", baseUrl()).put("topic", topic).put("token", token)
                .put("ws_url", wsUrl(topic));
    }

    /** Sends a message to every subscriber of the topic; returns how many got it. */
    public int publish(String topic, String message) {
        return publish(topic, message, null, null);
    }

    /** As publish(topic, message), with ntfy's optional title and click URL (null leaves them out). */
    public int publish(String topic, String message, String title, String click) {
        try {
            JSONObject event = event("message", topic).put("message", message);
            if (title != null) {
                event.put("title", title);
            }
            if (click != null) {
                event.put("click", click);
            }
            return send(topic, event.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private int send(String topic, String line) {
        int sent = 0;
        for (WebSocket socket : subscribers.getOrDefault(topic, Set.of())) {
            if (socket.send(line)) {
                sent++;
            }
        }
        return sent;
    }

    /**
     * Closes every subscriber's connection at once (code 1001, going away), as a server restart
     * would; the subscribers are forgotten at once, so a reconnect shows as a new subscriber.
     */
    public void dropAll() {
        for (Set<WebSocket> sockets : subscribers.values()) {
            for (WebSocket socket : sockets) {
                socket.close(1001, "dropped");
            }
            sockets.clear();
        }
    }

    public int subscriberCount(String topic) {
        return subscribers.getOrDefault(topic, Set.of()).size();
    }

    /** Waits until the topic has at least count subscribers; false on timeout. */
    public boolean awaitSubscribers(String topic, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (subscriberCount(topic) < count) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * Answers the requests. Not the server class itself: MockWebServer calls its dispatcher's
     * shutdown(), which would clash with NtfyServer.shutdown().
     */
    private final class Requests extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            return answer(request);
        }
    }

    private MockResponse answer(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String[] parts = path.substring(1).split("/");
        boolean subscribe = "GET".equals(request.getMethod()) && parts.length == 2 && "ws".equals(parts[1]);
        if (subscribe) {
            connectionAttempts.incrementAndGet();
        }
        if (!("Bearer " + token).equals(request.getHeader("Authorization"))) {
            return new MockResponse().setResponseCode(401).setHeader("Content-Type", "application/json")
                    .setBody("{\"code\":40101,\"http\":401,\"error\":\"unauthorized\"}");
        }
        String topic = parts[0];
        if (topic.isEmpty()) {
            return new MockResponse().setResponseCode(404);
        }
        if (subscribe) {
            return new MockResponse().withWebSocketUpgrade(new Subscriber(topic));
        }
        if (parts.length == 1 && ("POST".equals(request.getMethod()) || "PUT".equals(request.getMethod()))) {
            String message = request.getBody().readUtf8();
            publish(topic, message, request.getHeader("Title"), request.getHeader("Click"));
            return new MockResponse().setHeader("Content-Type", "application/json")
                    .setBody("{\"event\":\"message\",\"topic\":" + JSONObject.quote(topic) + "}");
        }
        return new MockResponse().setResponseCode(404);
    }

    private static JSONObject event(String name, String topic) throws JSONException {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return new JSONObject().put("id", id.toString()).put("time", System.currentTimeMillis() / 1000)
                .put("event", name).put("topic", topic);
    }

    /** One subscriber's socket on the server side. */
    private final class Subscriber extends WebSocketListener {
        private final String topic;

        Subscriber(String topic) {
            this.topic = topic;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            try {
                socket.send(event("open", topic).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            subscribers.computeIfAbsent(topic, t -> ConcurrentHashMap.newKeySet()).add(socket);
            connections.incrementAndGet();
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            remove(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            remove(socket);
        }

        private void remove(WebSocket socket) {
            Set<WebSocket> sockets = subscribers.get(topic);
            if (sockets != null) {
                sockets.remove(socket);
            }
        }
    }
}
