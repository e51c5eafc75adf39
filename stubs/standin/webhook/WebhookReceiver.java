// Stands in for the Discord webhook server: a small local HTTP receiver (com.sun.net.httpserver on
// 127.0.0.1) that the mod's report service can post its JSON to. It keeps every posted body for tests
// and answers 204 No Content, as Discord does for a webhook post without ?wait=true.
package standin.webhook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class WebhookReceiver implements AutoCloseable {
    /** One received request: path, method, content type and body text. */
    public record Received(String method, String path, String contentType, String body) {}

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();

    /** Starts a receiver on 127.0.0.1 at the given port (0 picks a free one). */
    public WebhookReceiver(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static WebhookReceiver start() throws IOException {
        return new WebhookReceiver(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            synchronized (received) {
                received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), body));
                received.notifyAll();
            }
            // Every request gets 204, whatever its method, path, query or body. Discord answers
            // ?wait=true with 200 and the message, an unknown webhook with 404, and a bad payload
            // with 400.
            exchange.sendResponseHeaders(204, -1);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** URL to put in the mod's config, e.g. http://127.0.0.1:PORT/api/webhooks/test . */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + (path.startsWith("/") ? path : "/" + path);
    }

    public String url() {
        return url("/api/webhooks/standin/token");
    }

    /** Every posted body so far, oldest first. */
    public List<String> bodies() {
        synchronized (received) {
            List<String> out = new ArrayList<>();
            for (Received r : received) out.add(r.body());
            return out;
        }
    }

    public List<Received> requests() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    /** Waits until at least {@code count} requests have arrived; returns whether they did in time. */
    public boolean awaitCount(int count, long timeout, TimeUnit unit) throws InterruptedException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        synchronized (received) {
            while (received.size() < count) {
                long left = end - System.nanoTime();
                if (left <= 0) return false;
                TimeUnit.NANOSECONDS.timedWait(received, left);
            }
            return true;
        }
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void close() {
        stop();
    }
}
