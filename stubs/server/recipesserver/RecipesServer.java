/*
 * Stand-in for the app's recipes server (recipes-server.example), whose real code is not available.
 * JDK only. Point the host at it with -Djdk.net.hosts.file=stubs/hosts ("127.0.0.1 recipes-server.example").
 *
 *   GET /recipe/favorites/           [{"recipe": id, "count": n}, ...] from the favourites file, most marked first
 *   GET /recipe/favorites/last_week  the same, counting only marks of the last 7 days (today included)
 *   GET /recipe/version              user_version of the served SQLite file (header bytes 60-63), as decimal text
 *   GET /recipe/database             the SQLite file itself
 *   GET /img/<name>                  a 64x48 PNG of one solid colour derived from <name>
 *
 * Favourites file: one "<recipe id>,<yyyy-MM-dd>" per line; blank or malformed lines are ignored.
 * Both files are re-read on every request.
 * Run: java stubs/server/recipesserver/RecipesServer.java [port] [favorites file] [database file]
 */
package recipesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RecipesServer {

    /** Starts the server on 127.0.0.1:port (0 = any free port) and returns it; call stop(0) to end it. */
    public static HttpServer start(int port, File favoritesFile, File databaseFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, favoritesFile, databaseFile);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File favorites = new File(args.length > 1 ? args[1] : "stubs/favorites.txt");
        File database = new File(args.length > 2 ? args[2] : "db.sqlite");
        HttpServer server = start(port, favorites, database);
        System.out.println("Recipes server stand-in on " + server.getAddress());
    }

    private static void handle(HttpExchange ex, File favoritesFile, File databaseFile) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (!method.equals("GET") && !method.equals("HEAD")) {
            send(ex, 404, "text/plain", bytes("not found"));
        } else if (path.equals("/recipe/favorites/") || path.equals("/recipe/favorites")) {
            send(ex, 200, "application/json", bytes(favorites(favoritesFile, null)));
        } else if (path.equals("/recipe/favorites/last_week") || path.equals("/recipe/favorites/last_week/")) {
            send(ex, 200, "application/json", bytes(favorites(favoritesFile, LocalDate.now().minusDays(6))));
        } else if (path.equals("/recipe/version") && databaseFile.isFile()) {
            send(ex, 200, "text/plain", bytes(String.valueOf(userVersion(databaseFile))));
        } else if (path.equals("/recipe/database") && databaseFile.isFile()) {
            send(ex, 200, "application/octet-stream", Files.readAllBytes(databaseFile.toPath()));
        } else if (path.startsWith("/img/") && path.length() > 5 && path.indexOf('/', 5) < 0) {
            send(ex, 200, "image/png", image(path.substring(5)));
        } else {
            send(ex, 404, "text/plain", bytes("not found"));
        }
    }

    /** Counts marks per recipe (only those dated from `since` to today when since != null); most marked first, then smaller id. */
    static String favorites(File file, LocalDate since) throws IOException {
        LocalDate today = LocalDate.now();
        Map<Long, Integer> counts = new TreeMap<>();
        List<String> lines = file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : List.of();
        for (String line : lines) {
            String[] parts = line.trim().split("\\s*,\\s*");
            if (parts.length != 2) continue;
            try {
                long id = Long.parseLong(parts[0]);
                LocalDate date = LocalDate.parse(parts[1]);
                if (since != null && (date.isBefore(since) || date.isAfter(today))) continue;
                counts.merge(id, 1, Integer::sum);
            } catch (RuntimeException malformed) {
                // ignored
            }
        }
        List<Map.Entry<Long, Integer>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort((a, b) -> b.getValue().equals(a.getValue())
                ? Long.compare(a.getKey(), b.getKey()) : Integer.compare(b.getValue(), a.getValue()));
        StringBuilder json = new StringBuilder("[");
        for (Map.Entry<Long, Integer> e : ranked) {
            if (json.length() > 1) json.append(", ");
            json.append("{\"recipe\": ").append(e.getKey()).append(", \"count\": ").append(e.getValue()).append('}');
        }
        return json.append(']').toString();
    }

    /** SQLite keeps user_version as a 4-byte big-endian integer at offset 60 of the header. */
    static int userVersion(File database) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(database, "r")) {
            if (f.length() < 64) throw new IOException("not a SQLite file: " + database);
            f.seek(60);
            return f.readInt();
        }
    }

    static byte[] image(String name) throws IOException {
        // the hash is mixed so that names alike (cat_soups_m, cat_breakfast_m) still get hues far apart
        float hue = ((name.hashCode() * 0x9E3779B1) >>> 23) / 512f;
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.75f, 0.6f);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
