// Stand-in for the game server (api.game.example): HTTPS on 127.0.0.1:443 answering the notifications poll from a data file.
package host;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The runs point api.game.example at 127.0.0.1 (-Djdk.net.hosts.file=stubs/host/hosts) and trust the
 * key store named by javax.net.ssl.trustStore, which the server makes on first use and serves from.
 */
public final class GameServer {
    static final String PATH = "/flapy-bird/api/notifications";

    /** Answers GET /flapy-bird/api/notifications with the data file's JSON for "Bearer token", 401 for any other. */
    public static HttpsServer start(Path data, String token) throws Exception {
        return serve(exchange -> {
            if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.sendResponseHeaders(401, -1);
            } else {
                byte[] body = Files.readAllBytes(data);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
    }

    /** Serves the notifications path with this handler; stop it with stop(0). */
    public static HttpsServer serve(HttpHandler handler) throws Exception {
        Path store = Path.of(System.getProperty("javax.net.ssl.trustStore"));
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        if (!Files.exists(store)) {
            Files.createDirectories(store.toAbsolutePath().getParent());
            Process keytool = new ProcessBuilder(
                Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-alias", "api.game.example", "-keyalg", "EC", "-dname", "CN=api.game.example",
                "-ext", "SAN=dns:api.game.example", "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", password, "-keypass", password
            ).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream input = Files.newInputStream(store)) {
            keys.load(input, password.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(PATH, handler);
        server.start();
        return server;
    }
}
