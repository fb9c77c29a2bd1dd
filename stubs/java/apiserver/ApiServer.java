// Stand-in for the store's API server, which can't be had here: a small HTTP server on this
// machine's loopback that answers the forms the app posts (by their "method" field) from the
// accounts and books files in stubs/api, and serves a placeholder cover image. Its sign-in part is
// a plain stand-in: plain-text accounts, random tokens kept in memory.
package apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {
    private final HttpServer server;
    private final String base;
    private final Path dataDir;
    private final List<String[]> accounts;   // id, password, custkey, email, uid
    private final List<String[]> books;      // isbn, itemid, title, author
    private final Map<String, String> tokens = new HashMap<>();          // token -> custkey
    private final Map<String, String> entries = new LinkedHashMap<>();   // PkId -> isbn
    private int lastPkId = 0;

    /** Starts on a free loopback port, with the data files of dataDir. */
    public ApiServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        accounts = read("accounts.tsv");
        books = read("books.tsv");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/m/api/", this::api);
        server.createContext("/cover/", this::cover);
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    /** The address the app posts to (CommonData.SERVER_DEBUG_URL). */
    public String url() {
        return base + "/m/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private List<String[]> read(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir.resolve(name), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t"));
        }
        return rows;
    }

    private void cover(HttpExchange exchange) throws IOException {
        send(exchange, "image/png", Files.readAllBytes(dataDir.resolve("cover.png")));
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        Map<String, Object> reply;
        synchronized (this) {
            reply = answer(form);
        }
        send(exchange, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> answer(Map<String, String> form) {
        String method = String.valueOf(form.get("method"));
        switch (method) {
            case "UserLogin":
                for (String[] a : accounts) {
                    if (a[0].equals(form.get("ID")) && a[1].equals(form.get("PWD"))) {
                        String token = UUID.randomUUID().toString();
                        tokens.put(token, a[2]);
                        Map<String, Object> login = new LinkedHashMap<>();
                        login.put("Custkey", a[2]);
                        login.put("Token", token);
                        login.put("Email", a[3]);
                        login.put("UID", a[4]);
                        return result(1, "LoginResult", login);
                    }
                }
                return fail("The ID or password is wrong.");
            case "TokenValid":
                String custkey = tokens.get(form.get("token"));
                return custkey != null && custkey.equals(form.get("lcustkey")) ? result(1) : fail("The login has expired.");
            case "LoginValid":
                for (String[] a : accounts) {
                    if (a[4].equals(form.get("UID"))) return result(1);
                }
                return fail("Unknown user.");
            case "c2bsearchresult":
                for (String[] b : books) {
                    if (b[0].equals(form.get("barcode"))) {
                        String pkId = String.valueOf(++lastPkId);
                        entries.put(pkId, b[0]);
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("ISBN", b[0]);
                        item.put("ItemId", b[1]);
                        item.put("Title", b[2]);
                        item.put("Author", b[3]);
                        item.put("Cover", base + "/cover/" + b[1] + ".png");
                        Map<String, Object> reply = result(1, "Item", item);
                        reply.put("Count", String.valueOf(entries.size()));
                        reply.put("PkId", pkId);
                        return reply;
                    }
                }
                return fail("No book can be bought back for " + form.get("barcode") + ".");
            case "c2bsearchdelete":
                return entries.remove(form.get("PkId")) != null ? result(1) : fail("No such entry.");
            default:
                return fail("Unknown method " + method + ".");
        }
    }

    private static Map<String, Object> result(int result, Object... fields) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Result", result);
        for (int i = 0; i < fields.length; i += 2) reply.put((String) fields[i], fields[i + 1]);
        return reply;
    }

    private static Map<String, Object> fail(String message) {
        return result(0, "ErrMsg", message);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
