/*
 * Loads youtube.tsv into the two maps, then answers video lookups, subscription requests and
 * thumbnails over TLS, writing each JSON reply by hand with quote escaping the strings.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the YouTube Data API v3 (www.googleapis.com) and YouTube's thumbnail host
 * (i.ytimg.com), which can't be reached here: HTTPS on 127.0.0.1:443, with the key in
 * stand-in.p12. Its data, youtube.tsv, has tab-separated lines "video ID CHANNEL_ID PUBLISHED_AT
 * TITLE" and "channel ID TITLE"; subscriptions are kept while it runs. default.jpg is every known video's thumbnail. It stops when the
 * process that started it ends. Run: java stubs/YouTubeServer.java stubs
 */
public class YouTubeServer {

    static final Map<String, String[]> VIDEOS = new HashMap<>();
    static final Map<String, String> CHANNELS = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args[0]);
        for (String line : Files.readAllLines(dir.resolve("youtube.tsv"))) {
            String[] fields = line.split("\t");
            if (fields[0].equals("video")) {
                VIDEOS.put(fields[1], new String[] {fields[2], fields[3], fields[4]});
            } else {
                CHANNELS.put(fields[1], fields[2]);
            }
        }
        byte[] thumbnail = Files.readAllBytes(dir.resolve("default.jpg"));
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("stand-in.p12").toFile())) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/youtube/v3/videos", exchange -> {
            // Takes one ID as written; the real API accepts a comma-separated list of IDs and
            // requires the part parameter, which is ignored here.
            String id = parameter(exchange, "id");
            String[] video = VIDEOS.get(id);
            String items = video == null ? "" : "{\"kind\":\"youtube#video\",\"id\":" + quote(id)
                    + ",\"snippet\":{\"publishedAt\":" + quote(video[1]) + ",\"channelId\":" + quote(video[0])
                    + ",\"title\":" + quote(video[2]) + ",\"channelTitle\":" + quote(CHANNELS.get(video[0])) + "}}";
            send(exchange, 200, "application/json", ("{\"kind\":\"youtube#videoListResponse\",\"items\":[" + items + "]}").getBytes(StandardCharsets.UTF_8));
        });
        // One set serves all callers; the real API tracks subscriptions per authorized user.
        Set<String> subscribed = ConcurrentHashMap.newKeySet();
        server.createContext("/youtube/v3/subscriptions", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher channel = Pattern.compile("\"channelId\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
            String id = channel.find() ? channel.group(1) : "";
            String answer;
            int status;
            // No credentials are checked, unlike the real API, whose subscription insert needs an
            // OAuth-authorized user.
            if (!CHANNELS.containsKey(id)) {
                status = 404;
                answer = error(status, "publisherNotFound", "The resource specified by the request's snippet.resourceId property cannot be found.");
            } else if (!subscribed.add(id)) {
                status = 400;
                answer = error(status, "subscriptionDuplicate", "The subscription that you are trying to create already exists.");
            } else {
                status = 200;
                answer = "{\"kind\":\"youtube#subscription\",\"id\":" + quote("sub-" + id) + ",\"snippet\":{\"title\":"
                        + quote(CHANNELS.get(id)) + ",\"resourceId\":{\"kind\":\"youtube#channel\",\"channelId\":" + quote(id) + "}}}";
            }
            send(exchange, status, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/vi/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            boolean known = path.length == 4 && VIDEOS.containsKey(path[2]) && path[3].equals("default.jpg");
            send(exchange, known ? 200 : 404, "image/jpeg", known ? thumbnail : new byte[0]);
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
    }

    static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    static String error(int code, String reason, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":" + quote(message) + ",\"errors\":[{\"domain\":\"youtube.subscription\",\"reason\":"
                + quote(reason) + ",\"message\":" + quote(message) + "}]}}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
