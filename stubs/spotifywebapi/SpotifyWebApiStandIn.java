// Stand-in for the Spotify Web API (api.spotify.com), which can't be reached here: a small HTTP
// server on this machine (127.0.0.1) that serves the user's playlists (GET /v1/me/playlists, for
// the one access token it accepts) and each playlist's cover image, from the playlists it is given.
// SpotifyHelper calls it when the system property spotify.webapi holds the address start returns.
package spotifywebapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpotifyWebApiStandIn {

    private final String accessToken;
    private final Map<String, String> names = new LinkedHashMap<>();
    private final Map<String, byte[]> covers = new HashMap<>();
    private HttpServer server;

    /** accessToken: the token the user's login handed out; other tokens are refused (401). */
    public SpotifyWebApiStandIn(String accessToken) {
        this.accessToken = accessToken;
    }

    /** A playlist of the user; cover holds its PNG image, or null for none. */
    public SpotifyWebApiStandIn addPlaylist(String id, String name, byte[] cover) {
        names.put(id, name);
        if (cover != null)
            covers.put(id, cover);
        return this;
    }

    /** Starts serving and returns the web API's address on this machine, e.g. http://127.0.0.1:41234/v1. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/me/playlists", this::playlists);
        server.createContext("/covers/", this::cover);
        server.start();
        return host() + "/v1";
    }

    public void stop() {
        server.stop(0);
    }

    private String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void playlists(HttpExchange exchange) throws IOException {
        if (!("Bearer " + accessToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "application/json",
                    "{\"error\":{\"status\":401,\"message\":\"Invalid access token\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map.Entry<String, String> playlist : names.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", playlist.getKey());
            item.put("name", playlist.getValue());
            List<Map<String, Object>> images = new ArrayList<>();
            if (covers.containsKey(playlist.getKey())) {
                Map<String, Object> image = new LinkedHashMap<>();
                image.put("url", host() + "/covers/" + playlist.getKey());
                images.add(image);
            }
            item.put("images", images);
            items.add(item);
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("items", items);
        page.put("total", items.size());
        send(exchange, 200, "application/json", new Gson().toJson(page).getBytes(StandardCharsets.UTF_8));
    }

    private void cover(HttpExchange exchange) throws IOException {
        byte[] image = covers.get(exchange.getRequestURI().getPath().substring("/covers/".length()));
        if (image == null)
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        else
            send(exchange, 200, "image/png", image);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
