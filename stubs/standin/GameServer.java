/*
 * Stand-in for the game's own server, on the local server (LocalServer):
 *   POST /api...    answers JSON made from the request: {"method":..,"path":..,"request":<the body>};
 *                   ?status=N answers with that status; gzip when the client accepts it.
 *   GET  /files/NAME  serves NAME from the folder the system property standin.files names, if it is there;
 *                   else a file made from the request: ?size=N bytes (default: the line "file NAME").
 *   PUT/GET/DELETE /agreement/...  the agreement kept under that path: PUT stores the body, GET answers it,
 *                   DELETE removes it; 404 when none is kept, 401 without an Authorization token.
 *                   start() sets the system property game.server (the agreement requests' base URL) to "URL/".
 *   /socket.io/     the game's realtime server (SocketServer).
 *   POST /upload    multipart with the image in the field "pic": keeps it as NAME (its file name) where GET
 *                   /files/ serves it from, and answers EUC-KR JSON {"data":"\/files\/NAME"} (slashes escaped,
 *                   as PHP writes them); a request without "pic" gets 400 and a plain-text line.
 * Other areas register their own paths on LocalServer beside these.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public final class GameServer {
    private static final Map<String, String> agreements = new ConcurrentHashMap<>();

    private GameServer() {
    }

    /** Starts the local server with the game's paths; returns its base URL, http://127.0.0.1:PORT */
    public static String start() {
        LocalServer.handle("/api", GameServer::api);
        LocalServer.handle("/files/", GameServer::file);
        LocalServer.handle("/agreement/", GameServer::agreement);
        LocalServer.handle("/upload", GameServer::upload);
        SocketServer.start();
        String base = LocalServer.start();
        System.setProperty("game.server", base + "/");
        return base;
    }

    private static void agreement(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(LocalServer.readBody(ex), StandardCharsets.UTF_8).trim();
        String token = ex.getRequestHeaders().getFirst("Authorization");
        if (token == null || token.isEmpty()) {
            LocalServer.sendJson(ex, 401, "{\"error\":\"no token\"}");
            return;
        }
        String kept = ex.getRequestMethod().equals("PUT") ? body : null;
        if (kept != null) {
            agreements.put(path, body);
        } else {
            kept = ex.getRequestMethod().equals("DELETE") ? agreements.remove(path) : agreements.get(path);
        }
        LocalServer.sendJson(ex, kept == null ? 404 : 200, "{\"path\":\"" + path + "\",\"agreement\":" + (kept == null ? "null" : quote(kept)) + "}");
    }

    private static void api(HttpExchange ex) throws IOException {
        String body = new String(LocalServer.readBody(ex), StandardCharsets.UTF_8).trim();
        Map<String, String> query = LocalServer.parseForm(ex.getRequestURI().getRawQuery());
        int status = Integer.parseInt(query.getOrDefault("status", "200"));
        boolean json = body.startsWith("{") || body.startsWith("[");
        String answer = "{\"method\":\"" + ex.getRequestMethod() + "\",\"path\":\"" + ex.getRequestURI().getPath()
                + "\",\"request\":" + (json ? body : quote(body)) + "}";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(bytes);
            }
            bytes = out.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        LocalServer.send(ex, status, "application/json; charset=utf-8", bytes);
    }

    private static void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        Map<String, String> query = LocalServer.parseForm(ex.getRequestURI().getRawQuery());
        String folder = System.getProperty("standin.files");
        File f = folder == null ? null : new File(folder, name);
        byte[] bytes;
        if (f != null && f.isFile()) {
            bytes = Files.readAllBytes(f.toPath());
        } else if (query.containsKey("size")) {
            bytes = new byte[Integer.parseInt(query.get("size"))];
            Arrays.fill(bytes, (byte) 'x');
        } else {
            bytes = ("file " + name + "\n").getBytes(StandardCharsets.UTF_8);
        }
        LocalServer.send(ex, 200, "application/octet-stream", bytes);
    }

    private static void upload(HttpExchange ex) throws IOException {
        String body = new String(LocalServer.readBody(ex), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        for (String part : body.split(Pattern.quote("--" + type.replaceAll(".*boundary=([^;]+).*", "$1")))) {
            Matcher m = Pattern.compile("name=\"pic\"; filename=\"([^\"]+)\"").matcher(part);
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0 && m.find()) {
                if (System.getProperty("standin.files") == null) {
                    System.setProperty("standin.files", Files.createTempDirectory("uploads").toString());
                }
                byte[] pic = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                Files.write(new File(System.getProperty("standin.files"), m.group(1)).toPath(), pic);
                String answer = "{\"data\":\"\\/files\\/" + m.group(1) + "\"}";
                LocalServer.send(ex, 200, "application/json; charset=euc-kr", answer.getBytes("EUC-KR"));
                return;
            }
        }
        LocalServer.send(ex, 400, "text/plain", "no pic\n".getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
