/* Stand-in for the remote file host that the content JSON's thumb and full addresses name
 * (http://localhost:<port>/...): serves the files under stubs/host on loopback, at the port of the
 * setting stub.host.port (default 8765). The start command and the tests that download start it. */
package filehost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class FileHost {
    private static HttpServer server;

    /** Starts serving; a second call while running does nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        File root = new File("stubs/host").getCanonicalFile();
        int port = Integer.getInteger("stub.host.port", 8765);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
