// Stand-in for the remote switch config server (RemoteSwitchConfig's remote end, which can't be
// had): a JDK HTTPS server on this machine, certificate data/config_server.p12 (CN=localhost),
// serving the plain data file data/switches.json. The app's server address setting
// (ServerLocatorAssist, pref "server_address") is "localhost:<port>"; a client trusts it through
// the trust store data/config_server_trust.p12 (javax.net.ssl.trustStore, password as below).
//   POST /integrated/interface/get with Cookie auth_token=<token> and a JSON body
//        -> switches.json; without a token -> {"error_code": 401}
//   GET /matrix/abs/ads_moved/duration -> ad_free.json; GET /matrix/notification_config/config
//        -> noti_config.json; GET /muse/app/config -> operation.json (the app config calls)
// Run: java localserver.ConfigServer [port] [dataDir]
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ConfigServer {

    public static final String KEYSTORE = "config_server.p12";
    public static final char[] KEYSTORE_PASSWORD = "localserver".toCharArray();

    private final HttpsServer server;
    private final File dataDir;
    private volatile String lastBody;

    private ConfigServer(File dataDir, int port) throws IOException, GeneralSecurityException {
        this.dataDir = dataDir;
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(dataDir)));
        server.createContext("/integrated/interface/get", this::handleSwitches);
        server.createContext("/matrix/abs/ads_moved/duration", exchange -> serveFile(exchange, "ad_free.json"));
        server.createContext("/matrix/notification_config/config", exchange -> serveFile(exchange, "noti_config.json"));
        server.createContext("/muse/app/config", exchange -> serveFile(exchange, "operation.json"));
        server.start();
    }

    /** A server-side TLS context with the certificate data/config_server.p12 (CN=localhost). */
    public static SSLContext sslContext(File dataDir) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir, KEYSTORE))) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        return sslContext;
    }

    /** Port 0 takes a free port. */
    public static ConfigServer start(File dataDir, int port) throws IOException, GeneralSecurityException {
        return new ConfigServer(dataDir, port);
    }

    /** The value for the app's server address setting. */
    public String getAddress() {
        return "localhost:" + server.getAddress().getPort();
    }

    /** The JSON body of the last request. */
    public String getLastBody() {
        return lastBody;
    }

    public void stop() {
        server.stop(0);
    }

    private void handleSwitches(HttpExchange exchange) throws IOException {
        byte[] request;
        try (InputStream in = exchange.getRequestBody()) {
            request = readAll(in);
        }
        lastBody = new String(request, StandardCharsets.UTF_8);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        byte[] body;
        if (!"POST".equals(exchange.getRequestMethod()) || cookie == null || !cookie.matches(".*auth_token=[^;\\s]+.*")) {
            body = "{\"error_code\":401,\"msg\":\"no auth token\"}".getBytes(StandardCharsets.UTF_8);
        } else {
            body = Files.readAllBytes(new File(dataDir, "switches.json").toPath());
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The app config calls (AbsService): GET answers with the plain data file. */
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] body = Files.readAllBytes(new File(dataDir, name).toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File dir = new File(args.length > 1 ? args[1] : "stubs/localserver/data");
        System.out.println("config server: https://" + start(dir, port).getAddress());
    }
}
