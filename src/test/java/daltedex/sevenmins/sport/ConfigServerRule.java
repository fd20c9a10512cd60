package daltedex.sevenmins.sport;

import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.business.utils.SharePreUtils;

import org.junit.rules.ExternalResource;

import java.io.File;

import localserver.ConfigServer;

/**
 * Starts the config server stand-in (stubs/localserver) for a test, trusts its certificate and
 * points the app's server address setting at it.
 */
public class ConfigServerRule extends ExternalResource {

    public static final File DATA = new File("stubs/localserver/data");

    /** Makes the JVM's default trust store the one that trusts the stand-in's certificate. */
    public static void trustConfigServer() {
        System.setProperty("javax.net.ssl.trustStore", new File(DATA, "config_server_trust.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(ConfigServer.KEYSTORE_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private ConfigServer server;

    public ConfigServer server() {
        return server;
    }

    @Override
    protected void before() throws Throwable {
        trustConfigServer();
        server = ConfigServer.start(DATA, 0);
        SharePreUtils.getInstance().putString(ServerLocatorAssist.KEY_SERVER_ADDRESS, server.getAddress());
    }

    @Override
    protected void after() {
        server.stop();
    }
}
