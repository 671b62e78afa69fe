/*
 * One handler answers every request: the two /main/ paths are answered in code, and any other path
 * is read from the folder, with .xml and .html files getting ${server} replaced before they are
 * sent. The constructor starts the server listening, so getUrl and pointAppHere give the port
 * actually bound even when 0 was asked for, and it keeps serving until stop is called.
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Stand-in for the game's servers, on 127.0.0.1. It serves a folder: version.xml (with
 * ${server} replaced by its own address), the APK, patch files and the game page. Under /main/
 * it takes crash reports (POST crash: each stored as crash-<millis>.log in the folder) and
 * answers notification?id=a,b with the items of notifications.json whose ids are not listed.
 * Command line: GameServer [folder] [port], or the system property GAME_SERVER_PORT; port 0
 * takes a free one.
 */
public class GameServer {

    private final File folder;
    private final HttpServer server;

    public GameServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Sets the app's server settings (BASE_API_URL, APK_UPDATE_URL, PATCH_URL) to this server.
     */
    public void pointAppHere() {
        System.setProperty("BASE_API_URL", getUrl() + "main/");
        System.setProperty("APK_UPDATE_URL", getUrl() + "version.xml");
        System.setProperty("PATCH_URL", getUrl());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.equals("/main/crash")) {
            String form = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            String report = URLDecoder.decode(form.replaceFirst("^data=", ""), "UTF-8");
            FileUtils.write(new File(folder, "crash-" + System.currentTimeMillis() + ".log"), report, StandardCharsets.UTF_8);
            body = "{\"result\":true}".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/main/notification")) {
            body = notifications(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, path);
            if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (file.getName().endsWith(".xml") || file.getName().endsWith(".html")) {
                body = FileUtils.readFileToString(file, StandardCharsets.UTF_8).replace("${server}", getUrl())
                        .getBytes(StandardCharsets.UTF_8);
            } else {
                body = FileUtils.readFileToByteArray(file);
            }
        }
        System.out.println("[GameServer] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String notifications(String query) throws IOException {
        String ids = query == null ? "" : URLDecoder.decode(query.replaceFirst("^id=", ""), "UTF-8");
        List<String> shown = Arrays.asList(ids.split(","));
        JsonArray items = JsonParser.parseString(FileUtils.readFileToString(
                new File(folder, "notifications.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        JsonArray data = new JsonArray();
        for (JsonElement item : items) {
            if (!shown.contains(item.getAsJsonObject().get("id").getAsString())) {
                data.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer.toString();
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/server");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("GAME_SERVER_PORT", 8765);
        GameServer server = new GameServer(folder, port);
        System.out.println("GameServer serves " + folder + " at " + server.getUrl());
    }
}
