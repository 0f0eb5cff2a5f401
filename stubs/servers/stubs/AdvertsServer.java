package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A plain stand-in of the adverts server (drwidget/banner.php), for the tests and the start
 * example: adverts are not rebuilt. It answers every banner request with the address of an
 * advert script, which is all the app reads from it.
 */
public final class AdvertsServer {
    private final HttpServer server;

    private AdvertsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/drwidget/banner.php", this::handle);
        server.start();
    }

    public static AdvertsServer start() throws IOException {
        return new AdvertsServer();
    }

    // The base the app appends "drwidget/banner.php?..." to.
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = (baseUrl() + "drwidget/advert.js?" + exchange.getRequestURI().getRawQuery())
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
