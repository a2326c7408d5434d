import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the stats server, which can't be had here: it listens on loopback, takes the hit
 * path, prints each hit's parameters and User-Agent, and answers 200.
 * Run: java stubs/server/StatsServer.java [port] (8089 when none is given).
 */
public final class StatsServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/hit", StatsServer::hit);
        server.start();
        System.out.println("stats server stand-in on http://127.0.0.1:" + port + "/");
    }

    private static void hit(HttpExchange exchange) throws IOException {
        StringBuilder line = new StringBuilder("hit:");
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            line.append(' ').append(URLDecoder.decode(pair, StandardCharsets.UTF_8));
        }
        line.append("\n  User-Agent: ").append(exchange.getRequestHeaders().getFirst("User-Agent"));
        System.out.println(line);
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
