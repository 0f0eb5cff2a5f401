package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A small working replacement of the update server (check.php), for the tests and the start
 * example. It serves a real SQLite drug database built from drug_database.sql: a=info answers its
 * data_version, a=get answers a zip holding it as the entry weldanor_drw_patient.
 */
public final class UpdateServer {
    private final HttpServer server;
    private final String version;
    private final byte[] zip;

    private UpdateServer(String version, byte[] zip) throws IOException {
        this.version = version;
        this.zip = zip;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/mobile/", this::handle);
        server.start();
    }

    // Serves the database as the SQL file seeds it.
    public static UpdateServer start() throws IOException, SQLException {
        return serve(null);
    }

    // Serves the database with its data_version set to the given unix time.
    public static UpdateServer start(int dataVersion) throws IOException, SQLException {
        return serve(dataVersion);
    }

    private static UpdateServer serve(Integer dataVersion) throws IOException, SQLException {
        Path file = Files.createTempFile("weldanor_drw_patient", ".sqlite");
        try {
            String version;
            try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + file)) {
                try (InputStream sql = UpdateServer.class.getResourceAsStream("drug_database.sql");
                     Statement statement = connection.createStatement()) {
                    statement.executeUpdate(new String(sql.readAllBytes(), StandardCharsets.UTF_8));
                }
                if (dataVersion != null) {
                    try (PreparedStatement update = connection.prepareStatement("UPDATE cfg SET val = ? WHERE key = ?")) {
                        update.setString(1, String.valueOf(dataVersion));
                        update.setString(2, "data_version");
                        update.executeUpdate();
                    }
                }
                try (PreparedStatement select = connection.prepareStatement("SELECT MAX(val) FROM cfg WHERE key = ?")) {
                    select.setString(1, "data_version");
                    try (ResultSet result = select.executeQuery()) {
                        result.next();
                        version = result.getString(1);
                    }
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                out.putNextEntry(new ZipEntry("weldanor_drw_patient"));
                out.write(Files.readAllBytes(file));
                out.closeEntry();
            }
            return new UpdateServer(version, bytes.toByteArray());
        } finally {
            Files.delete(file);
        }
    }

    // The update host base; the app appends "mobile/check.php?...".
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // After this the app's requests are refused.
    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), pair.substring(equals + 1));
                }
            }
        }
        byte[] body;
        if (!exchange.getRequestURI().getPath().endsWith("check.php")) {
            body = null;
        } else if ("info".equals(query.get("a"))) {
            body = (version + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        } else if ("get".equals(query.get("a"))) {
            body = zip;
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.getResponseHeaders().set("FileLength", String.valueOf(zip.length));
        } else {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
