// Stand-in for the course server (com.daltedex.fit's remote end, which can't be had): a JDK HTTP
// server on this machine serving the plain data file data/courses.json (a FitCourseConfig) and
// the media in data/media (action covers and videos, the cue sounds abs_*.mp3 as short WAV
// tones). The app's course url setting (prefs "fit_course", "course_url", else the
// fit_course_url resource) points at it.
//   GET /fit/course/main?locale=xx_YY  -> {"error_code": 0, "data": <courses.json>}
//   GET /fit/media/<file>              -> the file
// "${host}" in the data file becomes this server's own address. Run: java localserver.CourseServer [port] [dataDir]
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CourseServer {

    private final HttpServer server;
    private final File dataDir;

    private CourseServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/fit/course/main", this::handleCourses);
        server.createContext("/fit/media/", this::handleMedia);
        server.start();
    }

    /** Port 0 takes a free port. */
    public static CourseServer start(File dataDir, int port) throws IOException {
        return new CourseServer(dataDir, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's course url setting. */
    public String getCourseUrl() {
        return "http://localhost:" + getPort() + "/fit/course/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handleCourses(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (!"GET".equals(exchange.getRequestMethod()) || query == null || !query.contains("locale=")) {
            send(exchange, 200, "application/json",
                    "{\"error_code\":1001,\"msg\":\"locale required\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String data = new String(Files.readAllBytes(new File(dataDir, "courses.json").toPath()), StandardCharsets.UTF_8)
                .replace("${host}", host);
        send(exchange, 200, "application/json",
                ("{\"error_code\":0,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
    }

    private void handleMedia(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/fit/media/".length());
        File file = new File(new File(dataDir, "media"), name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dir = new File(args.length > 1 ? args[1] : "stubs/localserver/data");
        CourseServer server = start(dir, port);
        System.out.println("course server: " + server.getCourseUrl());
    }
}
