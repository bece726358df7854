// Own code, not a library: the small HTTP/1.1 server under the stand-ins for web hosts these
// machines lack (UpdateServerStandIn, MailchimpStandIn). It listens on 127.0.0.1 only, on a free
// port, answers one request per connection and stops after MAX_CONNECTIONS connections or close().
package standins;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class HttpStandIn implements Closeable {

    public static final int MAX_CONNECTIONS = 64;
    private static final int MAX_HEADER_LINES = 100;
    private static final int MAX_LINE = 8192;
    private static final int MAX_BODY = 1 << 20;

    /** One received request. Header names are lower case. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** The answer to one request. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(int status, String contentType, String body) {
            return new Response(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Every request received so far, in order. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    private final ServerSocket server;

    protected HttpStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    /** The answer of this host to a request. */
    protected abstract Response respond(Request request);

    /** The address of a path on this server, e.g. url("/a") gives "http://127.0.0.1:port/a". */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        // Each connection carries one request and is closed after its answer, unlike HTTP/1.1
        // keep-alive. After 64 connections nothing more is accepted, though the socket stays open.
        for (int i = 0; i < MAX_CONNECTIONS && !server.isClosed(); i++) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(5000);
                handle(socket);
            } catch (IOException e) {
                if (server.isClosed()) {
                    return;
                }
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return;
        }
        String[] parts = requestLine.split(" ");
        Map<String, String> headers = new HashMap<>();
        for (int i = 0; i < MAX_HEADER_LINES; i++) {
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                break;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        int length = 0;
        try {
            // The body length comes only from Content-Length, capped at MAX_BODY (1 MiB), and a
            // missing or non-numeric value gives an empty body. A chunked body is therefore read
            // as empty, unlike an HTTP/1.1 server, which must accept chunked bodies.
            length = Math.min(Integer.parseInt(headers.getOrDefault("content-length", "0")), MAX_BODY);
        } catch (NumberFormatException ignored) {
        }
        byte[] body = new byte[Math.max(length, 0)];
        int read = 0;
        while (read < body.length) {
            int n = in.read(body, read, body.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        Request request = new Request(parts[0], parts.length > 1 ? parts[1] : "", headers, body);
        requests.add(request);

        Response response = respond(request);
        // The reason phrase is "OK" below 400 and "Error" from 400 up, so a 404 goes out as "404
        // Error" rather than the standard "Not Found".
        String head = "HTTP/1.1 " + response.status + " " + (response.status < 400 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + response.contentType + "\r\n"
                + "Content-Length: " + response.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    /** Reads one line ended by LF (a CR before it is dropped); null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int i = 0; i < MAX_LINE; i++) {
            int b = in.read();
            if (b < 0) {
                return line.size() == 0 ? null : line.toString("ISO-8859-1");
            }
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }
}
