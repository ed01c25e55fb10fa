// Stand-in for the public movie API (not reachable here): a JDK-only HTTP server answering from the files beside it.
package api;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

public class ApiServer implements HttpHandler {

    // "y" switches the app off; null: no update, no new version
    public String state = "n", update, newPackage;
    public final HttpServer server;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File("stubs/api", path.replace("/files/", ""));
        byte[] body = path.equals("/state") ? state.getBytes()
                : path.equals("/config.json") ? ("{\"url\":" + quote(update == null ? null : url() + "files/" + update)
                        + ",\"packageName\":" + quote(newPackage) + "}").getBytes()
                : path.equals("/list_movies.json") ? listMovies(exchange.getRequestURI().getQuery()).getBytes("UTF-8")
                : path.matches("/files/[\\w.]+") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Movies matching query_term, genre, quality and minimum_rating, highest sort_by first. */
    String listMovies(String query) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : query.toLowerCase().split("&")) q.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
        final int key = q.get("sort_by").equals("rating") ? 2 : q.get("sort_by").equals("download_count") ? 6 : 5;
        List<String[]> rows = new ArrayList<>();
        // All matches come back in one response, while the public API returns one page at a time,
        // twenty movies unless limit says otherwise.
        for (String line : Files.readAllLines(new File("stubs/api/movies.tsv").toPath())) {
            String[] r = line.split("\t");
            if (!line.startsWith("#") && r[0].toLowerCase().contains(q.get("query_term")) && has(r[3], q.get("genre"))
                    && has(r[4], q.get("quality")) && Double.parseDouble(r[2]) >= Double.parseDouble(q.get("minimum_rating"))) {
                rows.add(r);
            }
        }
        rows.sort(new Comparator<String[]>() {
            public int compare(String[] a, String[] b) {
                return Double.compare(Double.parseDouble(b[key]), Double.parseDouble(a[key]));
            }
        });
        StringJoiner movies = new StringJoiner(",", "{\"data\":{\"movies\":[", "]}}");
        for (String[] r : rows) {
            // Every movie points to the same cover file, while the public API gives each movie its
            // own cover image.
            movies.add("{\"title\":" + quote(r[0]) + ",\"year\":" + r[1] + ",\"rating\":" + r[2]
                    + ",\"medium_cover_image\":" + quote(url() + "files/cover.png") + "}");
        }
        return movies.toString();
    }

    static boolean has(String values, String wanted) {
        return wanted.equals("all") || ("," + values.toLowerCase() + ",").contains("," + wanted + ",");
    }

    static String quote(String s) {
        return s == null ? "null" : "\"" + s + "\"";
    }
}
