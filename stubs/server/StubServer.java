package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's remote server on 127.0.0.1: the config request (any POST), the sticker-pack
 * zips (GET *.zip), the more-apps images (GET /images/*) and the category data (any other GET).
 * "{server}" in the config body becomes this server's url().
 */
public class StubServer {
    private final HttpServer server;
    private final Path dir;
    private volatile String config;

    private StubServer(HttpServer server, Path dir) {
        this.server = server;
        this.dir = dir;
    }

    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer stub = new StubServer(http, Paths.get(System.getProperty("stub.server.dir", "stubs/server")));
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + stub.url() + " (data from " + stub.dir.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Replaces the config body served to POSTs; null serves config.json again. */
    public void setConfig(String json) {
        config = json;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type;
        if (exchange.getRequestMethod().equals("POST")) {
            String json = config != null ? config : Files.readString(dir.resolve("config.json"));
            body = json.replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (path.endsWith(".zip")) {
            Path pack = dir.resolve("packs").resolve(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
            body = Files.isDirectory(pack) ? zip(pack) : null;
            type = "application/zip";
        } else if (path.startsWith("/images/")) {
            Path image = dir.resolve("images").resolve(path.substring(8));
            body = Files.isRegularFile(image) ? Files.readAllBytes(image) : null;
            type = "image/png";
        } else {
            body = Files.readAllBytes(dir.resolve("category.json"));
            type = "application/json";
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Zips the pack folder's files with paths relative to it, so its category folders are the zip root. */
    private static byte[] zip(Path pack) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(pack)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(pack.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
