// Licence-server stand-in for SytaTro POS, on this machine only (127.0.0.1). It serves the six
// endpoints of src/main/java/com/sytatro/pos/data/remote/LicenseApi.kt: every licence call
// (activate, validate, referrals, request) is refused with LICENSE_NOT_FOUND, and no licence or
// token is ever granted; api/app/version and api/app/notices serve data/version.json and
// data/notices.json beside this file.
// Start from the repository root: java stubs/licenseserver/LicenseServer.java [port]
// Tests start it in-process with LicenseServer.start(0) (a free port).
package licenseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class LicenseServer {
    private static final Path DATA = Path.of("stubs/licenseserver/data");
    private static final byte[] REFUSAL = "{\"success\":false,\"valid\":false,\"error\":\"LICENSE_NOT_FOUND\"}"
        .getBytes(StandardCharsets.UTF_8);

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/app/version", ex -> reply(ex, 200, Files.readAllBytes(DATA.resolve("version.json"))));
        server.createContext("/api/app/notices", ex -> reply(ex, 200, Files.readAllBytes(DATA.resolve("notices.json"))));
        for (String call : new String[] {"activate", "validate", "referrals", "request"}) {
            server.createContext("/api/license/" + call, ex -> reply(ex, 404, REFUSAL));
        }
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("Licence-server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
