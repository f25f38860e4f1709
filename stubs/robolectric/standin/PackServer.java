// Stand-in for the pack file server (https://files.example/ for the pack list and
// https://storage.example/ for pack files): serves the folder stubs/server/ over HTTP on
// 127.0.0.1 and points the app's system properties skins.files.url and skins.storage.url at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class PackServer {
  public static final String FILES_URL_PROPERTY = "skins.files.url";
  public static final String STORAGE_URL_PROPERTY = "skins.storage.url";

  private final HttpServer server;
  private final Path root;

  private PackServer(HttpServer server, Path root) {
    this.server = server;
    this.root = root;
  }

  /** Starts serving stubs/server/ (relative to the working directory) on an ephemeral port. */
  public static PackServer start() {
    Path root = Paths.get("stubs", "server").toAbsolutePath().normalize();
    HttpServer server;
    try {
      // This serves plain HTTP on loopback, not HTTPS as the real hosts do; port 0 lets the system
      // pick a free port, which url() reads back.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    PackServer packServer = new PackServer(server, root);
    server.createContext("/", packServer::handle);
    server.start();
    // Both properties get one base URL, so the list and the pack files share one folder, where the
    // real service uses two hosts.
    System.setProperty(FILES_URL_PROPERTY, packServer.url());
    System.setProperty(STORAGE_URL_PROPERTY, packServer.url());
    return packServer;
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
    System.clearProperty(FILES_URL_PROPERTY);
    System.clearProperty(STORAGE_URL_PROPERTY);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try (exchange) {
      Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
      if (!exchange.getRequestMethod().equals("GET")
          || !file.startsWith(root)
          || !Files.isRegularFile(file)) {
        exchange.sendResponseHeaders(404, -1);
        return;
      }
      byte[] body = Files.readAllBytes(file);
      // A length of 0 would mean chunked; -1 sends Content-Length: 0.
      exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    }
  }
}
