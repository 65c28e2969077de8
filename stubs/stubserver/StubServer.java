// Stand-in servers for this project (not part of the app): one small HTTP server on
// com.sun.net.httpserver, bound to 127.0.0.1, that replaces every server the app talks to, with
// one handler per protocol working on the data files in stubs/data:
//   /config/    ConfigHandler    the config XML (sample-config.xml, sample-config-2.xml), "404", "503"
//   /arcgis/rest/services/  ArcGisHandler  ArcGIS REST map/feature services (query, applyEdits)
//   /identify/  IdentifyHandler  GetMetadane, BasicIdentify, FullIdentify
//   /search/    SearchHandler    address search, suggestions, parcel (wg, ULDK, plot) searches
//   /cluster/   ClusterHandler   cluster compositions and clustered points
//   /wms/       WmsHandler       WMS registry tree, GetCapabilities, GetMap
//   /wizard/    WizardHandler    the wizard engine (data/wizards.json)
//   /blob/      BlobHandler      image blobs of the wizard
//   /auth/      LoginHandler     login (data/users.json)
//   /files/     FilesHandler     images and web pages (data/files)
// The data directory is the system property "stubserver.data", else stubs/data under the working
// directory or one of its parents.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    public static final int DEFAULT_PORT = 18080;

    /**
     * The running server is kept in the system properties, so a second start from another class
     * loader (e.g. another Robolectric sandbox) in the same JVM finds it too.
     */
    private static final String RUNNING = "stubserver.running";
    private static final String RESOURCES = "stubserver.resources";

    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1:port, or returns the one already running in this JVM. */
    public static synchronized StubServer start(int port) {
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof HttpServer) {
            return new StubServer((HttpServer) running);
        }
        System.setProperty("java.awt.headless", "true");
        try {
            Path data = dataDir();
            FeatureStore store = new FeatureStore(load(data, "features.json"));
            ArcGisHandler arcgis = new ArcGisHandler(store);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext(ConfigHandler.PREFIX + "/", new ConfigHandler(data));
            server.createContext(ArcGisHandler.PREFIX + "/", arcgis);
            server.createContext(IdentifyHandler.PREFIX + "/", new IdentifyHandler(store));
            server.createContext(SearchHandler.PREFIX + "/", new SearchHandler(store, arcgis));
            server.createContext(ClusterHandler.PREFIX, new ClusterHandler(store, load(data, "cluster.json")));
            server.createContext(WmsHandler.PREFIX + "/", new WmsHandler(store, load(data, "wms.json")));
            server.createContext(WizardHandler.PREFIX + "/", new WizardHandler(store, load(data, "wizards.json")));
            server.createContext(BlobHandler.PREFIX + "/", new BlobHandler());
            server.createContext(LoginHandler.PREFIX + "/", new LoginHandler(load(data, "users.json")));
            server.createContext(FilesHandler.PREFIX + "/", new FilesHandler(data.resolve("files")));
            ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.start();
            System.getProperties().put(RUNNING, server);
            System.getProperties().put(RESOURCES, (AutoCloseable) () -> {
                executor.shutdownNow();
                store.close();
            });
            return new StubServer(server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("Stub server failed to start", e);
        }
    }

    /** Stops the running server, if any; in-memory edits and blobs are dropped. */
    public static synchronized void stop() {
        Object running = System.getProperties().remove(RUNNING);
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        Object resources = System.getProperties().remove(RESOURCES);
        if (resources instanceof AutoCloseable) {
            try {
                ((AutoCloseable) resources).close();
            } catch (Exception ignored) {
                // the database is in memory; nothing is left behind
            }
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    private static Path dataDir() {
        String property = System.getProperty("stubserver.data");
        if (property != null) {
            return Paths.get(property);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            if (Files.isDirectory(dir.resolve("stubs/data"))) {
                return dir.resolve("stubs/data");
            }
        }
        throw new IllegalStateException("stubs/data not found; set -Dstubserver.data=<dir>");
    }

    private static JsonObject load(Path dir, String name) throws IOException {
        return Http.parseObject(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
    }

    /** Runs the server on port 18080, or the port given as the first argument, until killed. */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
        System.out.println("Stub server running at " + s.getBaseUrl() + " (config: " + s.getBaseUrl() + "/config/sample-config.xml)");
        Thread.currentThread().join();
    }
}
