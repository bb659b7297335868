// Stand-in for the news API server, which cannot be had here: a small GraphQL server on this
// machine that answers RestInterface's queries from news-api.json beside it. The news answer is
// cut from the query's ressort id and limit, the horoscope answer is written for the query's day,
// and the images and icons it links to are served from image.png.
package newsapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsApiServer {
    private static final Pattern RESSORT = Pattern.compile("ressort\\(id:\\s*(\\d+)\\)");
    private static final Pattern LIMIT = Pattern.compile("limit:\\s*(\\d+)");
    private static final Pattern DAY = Pattern.compile("horoscope\\(day:\\s*\"([^\"]+)\"\\)");

    private final ServerSocket socket;
    private final JsonObject data;
    private final byte[] image;

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public NewsApiServer(int port) throws IOException {
        try (InputStream json = NewsApiServer.class.getResourceAsStream("news-api.json");
             InputStream png = NewsApiServer.class.getResourceAsStream("image.png")) {
            data = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject();
            image = png.readAllBytes();
        }
        // A plain socket server: the app's queries keep braces and quotes unencoded, as OkHttp
        // sends them, which stricter URI parsers refuse.
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "news-api");
        thread.setDaemon(true);
        thread.start();
    }

    /** The base URL to give RestManager.initialize in place of APP_HOST. */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String target = in.readLine().split(" ")[1];
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                    // the headers are not needed
                }
                answer(target, client.getOutputStream());
            } catch (IOException | RuntimeException e) {
                // a closed server or a broken request: on to the next one
            }
        }
    }

    private void answer(String target, OutputStream out) throws IOException {
        if (target.startsWith("/images/")) {
            send(out, 200, "image/png", image);
            return;
        }
        String query = "";
        int start = target.indexOf("?query=");
        if (target.startsWith("/graphql") && start >= 0) {
            query = URLDecoder.decode(target.substring(start + 7).split("&")[0], StandardCharsets.UTF_8);
        }
        JsonObject answer = new JsonObject();
        Matcher ressort = RESSORT.matcher(query);
        Matcher day = DAY.matcher(query);
        if (ressort.find()) {
            Matcher limit = LIMIT.matcher(query);
            answer.add("ressort", ressort(ressort.group(1), limit.find() ? Integer.parseInt(limit.group(1)) : Integer.MAX_VALUE));
        } else if (day.find()) {
            answer.add("horoscope", horoscope(day.group(1)));
        } else {
            send(out, 400, "application/json", "{\"errors\":[{\"message\":\"unknown query\"}]}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject body = new JsonObject();
        body.add("data", answer);
        send(out, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement ressort(String id, int limit) {
        JsonObject source = data.getAsJsonObject("ressorts").getAsJsonObject(id);
        if (source == null) {
            return JsonNull.INSTANCE;
        }
        String title = source.get("title").getAsString();
        JsonArray posts = new JsonArray();
        for (JsonElement element : source.getAsJsonArray("posts")) {
            if (posts.size() == limit) {
                break;
            }
            JsonObject post = element.getAsJsonObject().deepCopy();
            String imageUrl = url() + "images/" + post.get("id").getAsString() + ".png";
            JsonObject sizes = new JsonObject();
            sizes.add("image_240x139", wrap("source_url", imageUrl));
            sizes.add("image_470x301", wrap("source_url", imageUrl));
            JsonObject ressortData = wrap("title", title);
            ressortData.addProperty("ressort_color", source.get("color").getAsString());
            post.add("ressorts", list(wrap("data", ressortData)));
            post.add("featured_images", list(wrap("data", wrap("media_details", wrap("sizes", sizes)))));
            posts.add(wrap("data", post));
        }
        JsonObject ressortData = wrap("title", title);
        ressortData.add("positioned_elements", wrap("posts", posts));
        return wrap("data", ressortData);
    }

    private JsonObject horoscope(String day) {
        JsonArray zodiacs = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("zodiacs")) {
            JsonObject sign = element.getAsJsonObject();
            String name = sign.get("name").getAsString();
            JsonObject zodiac = wrap("name", name);
            zodiac.addProperty("content", "<p><strong>" + sign.get("title").getAsString() + " (" + day + ")</strong></p><p>" + sign.get("text").getAsString() + "</p>");
            zodiac.addProperty("path", sign.get("path").getAsString());
            zodiac.addProperty("url", url() + sign.get("path").getAsString().substring(1));
            zodiac.addProperty("icon", url() + "images" + sign.get("path").getAsString() + ".png");
            zodiacs.add(zodiac);
        }
        return wrap("zodiacs", zodiacs);
    }

    private static JsonObject wrap(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonArray list(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Bad Request") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
