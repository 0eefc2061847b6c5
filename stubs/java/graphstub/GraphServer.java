package graphstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Facebook Graph API and the token file at Constants.TOKEN_URL, which can't be
 * had here: an HTTP server on 127.0.0.1 that answers from a JSON data file (stubs/data/graph.json),
 * read again on every request. It serves the page's feed in pages, a post's attachments, the
 * page's cover and the token file; a Graph call without the valid token gets error 104. The token
 * file is built from app_version, force_update and access_token, or is the text token_file when
 * the data gives one.
 */
public class GraphServer {

    private final HttpServer server;
    private final Path dataFile;
    private final AtomicInteger tokenRequests = new AtomicInteger();

    public GraphServer(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts serving and returns the server's address, such as http://127.0.0.1:41234.
     */
    public String start() {
        server.start();
        return url();
    }

    public int tokenRequests() {
        return tokenRequests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String[] segments = path.split("/");
        String last = segments[segments.length - 1];
        String page = data.get("page").getAsString();

        if (path.equals(data.get("token_path").getAsString())) {
            tokenRequests.incrementAndGet();
            if (data.has("token_file")) {
                send(exchange, 200, data.get("token_file").getAsString());
                return;
            }
            JsonObject token = new JsonObject();
            token.add("app_version", data.get("app_version"));
            token.add("force_update", data.get("force_update"));
            token.add("fb_access_token", data.get("access_token"));
            JsonObject body = new JsonObject();
            body.add("data", array(token));
            send(exchange, 200, body);
        } else if (!data.get("access_token").getAsString().equals(query.get("access_token"))) {
            send(exchange, 400, error("An access token is required to request this resource.", 104));
        } else if (last.equals("feed") && segments[segments.length - 2].equals(page)) {
            send(exchange, 200, feed(data, path, query));
        } else if (last.equals("attachments")) {
            JsonObject post = findPost(data, segments[segments.length - 2]);
            if (post == null) {
                send(exchange, 400, error("Unsupported get request.", 100));
            } else {
                send(exchange, 200, attachments(post));
            }
        } else if (last.equals(page) && "cover".equals(query.get("fields"))) {
            JsonObject cover = new JsonObject();
            cover.addProperty("source", absolute(data.get("cover").getAsString()));
            JsonObject body = new JsonObject();
            body.add("cover", cover);
            send(exchange, 200, body);
        } else {
            send(exchange, 400, error("Unknown path components: " + path, 2500));
        }
    }

    /**
     * One page of posts from "after" (0 at first), page_size long, with only the asked fields, and
     * a next link while posts remain.
     */
    private JsonObject feed(JsonObject data, String path, Map<String, String> query) {
        JsonArray posts = data.getAsJsonArray("posts");
        int pageSize = data.get("page_size").getAsInt();
        int from = Integer.parseInt(query.getOrDefault("after", "0"));
        List<String> fields = Arrays.asList(query.getOrDefault("fields", "id,message,created_time").split(","));
        JsonArray shown = new JsonArray();
        for (int i = from; i < Math.min(from + pageSize, posts.size()); i++) {
            JsonObject post = new JsonObject();
            for (Map.Entry<String, JsonElement> field : posts.get(i).getAsJsonObject().entrySet()) {
                if (fields.contains(field.getKey())) {
                    boolean isUrl = field.getKey().equals("full_picture");
                    post.addProperty(field.getKey(), isUrl ? absolute(field.getValue().getAsString()) : field.getValue().getAsString());
                }
            }
            shown.add(post);
        }
        JsonObject paging = new JsonObject();
        if (from + pageSize < posts.size()) {
            paging.addProperty("next", url() + path + "?access_token=" + encode(query.get("access_token"))
                    + "&fields=" + encode(String.join(",", fields)) + "&after=" + (from + pageSize));
        }
        JsonObject body = new JsonObject();
        body.add("data", shown);
        body.add("paging", paging);
        return body;
    }

    /**
     * A post with two or more images is an album whose images are sub-attachments; a post with one
     * image has it as its own media, and a post with none has no attachment.
     */
    private JsonObject attachments(JsonObject post) {
        JsonArray images = post.has("images") ? post.getAsJsonArray("images") : new JsonArray();
        JsonArray attachments = new JsonArray();
        if (images.size() > 1) {
            JsonArray subattachments = new JsonArray();
            for (JsonElement image : images) {
                subattachments.add(media(image.getAsString()));
            }
            JsonObject album = new JsonObject();
            album.addProperty("type", "album");
            JsonObject sub = new JsonObject();
            sub.add("data", subattachments);
            album.add("subattachments", sub);
            attachments.add(album);
        } else if (images.size() == 1) {
            attachments.add(media(images.get(0).getAsString()));
        }
        JsonObject body = new JsonObject();
        body.add("data", attachments);
        return body;
    }

    private JsonObject media(String src) {
        JsonObject image = new JsonObject();
        image.addProperty("src", absolute(src));
        JsonObject media = new JsonObject();
        media.add("image", image);
        JsonObject attachment = new JsonObject();
        attachment.add("media", media);
        return attachment;
    }

    private static JsonObject findPost(JsonObject data, String id) {
        for (JsonElement post : data.getAsJsonArray("posts")) {
            if (post.getAsJsonObject().get("id").getAsString().equals(id)) {
                return post.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject error(String message, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "OAuthException");
        error.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static JsonArray array(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    /**
     * A path in the data file ("/images/1.png") names a file on this server.
     */
    private String absolute(String link) {
        return link.startsWith("/") ? url() + link : link;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, new Gson().toJson(body));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
