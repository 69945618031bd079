/*
 * Stand-in for the HTTP server that serves script chunks and files to the LwaFile script module
 * (HttpFileStore): a plain static server over one folder, on loopback only.
 *
 *   GET /PATH    the bytes of FOLDER/PATH (200, with Content-Length), or 404 when there is none.
 *                When FOLDER/PATH.redirect exists instead, the answer is 302 with Location set to
 *                the path written in that file (made absolute on this server when it starts
 *                with "/").
 *   POST /PATH   as GET when FOLDER/PATH exists; otherwise the request body is echoed back.
 *   ?cache=SECS  on any request adds the response header "cache: SECS" (HttpFileStore takes it as
 *                the lifetime when it is asked with a negative expiry).
 * Every request is printed on standard output as "METHOD /PATH?QUERY STATUS".
 *
 * Run: java stubs/StaticHttpServer.java PORT FOLDER   (PORT 0 picks a free port; the first line
 * printed is "listening PORT").
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StaticHttpServer {
  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    File folder = new File(args.length > 1 ? args[1] : ".").getCanonicalFile();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
    server.createContext("/", exchange -> serve(exchange, folder));
    server.start();
    System.out.println("listening " + server.getAddress().getPort());
    System.out.flush();
  }

  static void serve(HttpExchange exchange, File folder) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getQuery();
    byte[] body = readAll(exchange.getRequestBody());
    if (query != null) {
      for (String pair : query.split("&")) {
        if (pair.startsWith("cache=")) {
          exchange.getResponseHeaders().set("cache", pair.substring(6));
        }
      }
    }
    File file = new File(folder, path).getCanonicalFile();
    File redirect = new File(file.getPath() + ".redirect");
    int status;
    byte[] answer = new byte[0];
    if (file.isFile()) {
      status = 200;
      answer = Files.readAllBytes(file.toPath());
    } else if (redirect.isFile()) {
      status = 302;
      String target = new String(Files.readAllBytes(redirect.toPath()), StandardCharsets.UTF_8).trim();
      if (target.startsWith("/")) {
        target = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + target;
      }
      exchange.getResponseHeaders().set("Location", target);
    } else if ("POST".equals(exchange.getRequestMethod())) {
      status = 200;
      answer = body;
    } else {
      status = 404;
    }
    System.out.println(exchange.getRequestMethod() + " " + path + (query != null ? "?" + query : "") + " " + status);
    System.out.flush();
    exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
    OutputStream out = exchange.getResponseBody();
    out.write(answer);
    out.close();
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }
}
