/*
 * Stand-in for the game's realtime Socket.IO server: the smallest Engine.IO 4 / Socket.IO 5 server over HTTP
 * long-polling (no WebSocket upgrade) at /socket.io/ on the local stand-in server. It accepts a connect to the main
 * namespace, records what each client sends (standin.Engine: "socket-server connect", "socket-server emit
 * [event,data]", "socket-server disconnect"), and answers each event with the same event carrying the number of
 * events that client has sent so far.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SocketServer {
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final Pattern EVENT_NAME = Pattern.compile("^\\[\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final String SEPARATOR = "\u001e";

    private static final class Session {
        final BlockingQueue<String> out = new LinkedBlockingQueue<>();
        int events;
    }

    private SocketServer() {
    }

    /** Registers /socket.io/ on the local server; returns its base URL, the address a client connects to. */
    public static String start() {
        LocalServer.handle("/socket.io/", SocketServer::serve);
        return LocalServer.start();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String sid = LocalServer.parseForm(exchange.getRequestURI().getRawQuery()).get("sid");
        if (sid == null) {
            sid = UUID.randomUUID().toString();
            sessions.put(sid, new Session());
            text(exchange, "0{\"sid\":\"" + sid + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":20000,"
                    + "\"maxPayload\":1000000}");
            return;
        }
        Session session = sessions.get(sid);
        if (session == null) {
            LocalServer.sendJson(exchange, 400, "{\"code\":1,\"message\":\"Session ID unknown\"}");
        } else if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(LocalServer.readBody(exchange), StandardCharsets.UTF_8);
            for (String packet : body.split(SEPARATOR)) {
                take(sid, session, packet);
            }
            text(exchange, "ok");
        } else {
            String first;
            try {
                first = session.out.poll(25, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                first = null;
            }
            StringBuilder answer = new StringBuilder(first == null ? "2" : first);
            for (String next; (next = session.out.poll()) != null; ) {
                answer.append(SEPARATOR).append(next);
            }
            text(exchange, answer.toString());
        }
    }

    private static synchronized void take(String sid, Session session, String packet) {
        if (packet.equals("1")) {
            sessions.remove(sid);
            session.out.add("6");
        } else if (packet.startsWith("40")) {
            Engine.record("socket-server connect");
            session.out.add("40{\"sid\":\"" + sid + "\"}");
        } else if (packet.startsWith("41")) {
            Engine.record("socket-server disconnect");
        } else if (packet.startsWith("42")) {
            Engine.record("socket-server emit " + packet.substring(2));
            Matcher name = EVENT_NAME.matcher(packet.substring(2));
            if (name.find()) {
                session.out.add("42[\"" + name.group(1) + "\"," + ++session.events + "]");
            }
        }
    }

    private static void text(HttpExchange exchange, String body) throws IOException {
        LocalServer.send(exchange, 200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
