package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Part of the stand-in (stubs/): the update API that the update checker asks. It answers
 * GET /v2/project/&lt;id&gt;/version over HTTPS on 127.0.0.1:443 with a JSON array of
 * {"version_number":"..."} objects, one a line of the versions file, newest first; other paths
 * answer 404. Its certificate, for api.modrinth.com and localhost, is in stubs/update-api.p12.
 */
public final class UpdateApi {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private UpdateApi() {
    }

    /**
     * Arguments: the versions file, then the key store.
     */
    public static void main(String[] args) throws IOException, GeneralSecurityException {
        start(Path.of(args[0]), Path.of(args[1]));
        System.out.println("Update API stand-in listening on 127.0.0.1:443");
    }

    public static HttpsServer start(Path versions, Path keyStore) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            byte[] body = "Not found".getBytes(StandardCharsets.UTF_8);
            int status = 404;
            // Any project id and any query get the same list. Modrinth filters by its loaders and
            // game_versions parameters and answers 404 for an unknown project.
            if (exchange.getRequestURI().getPath().matches("/v2/project/[^/]+/version")) {
                body = Files.readAllLines(versions).stream()
                        .map(String::trim)
                        .filter(version -> !version.isEmpty())
                        .map(version -> "{\"version_number\":\"" + version.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
                        .collect(Collectors.joining(",", "[", "]"))
                        .getBytes(StandardCharsets.UTF_8);
                status = 200;
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
