// Stand-in for an NTRIP caster (the correction server of NTRIPService and NtripSettingsFragment),
// which these machines lack. Own code, started by the tests that need it; it listens on 127.0.0.1 only.
package standins;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A caster with a few mountpoints and one user.
 * <ul>
 * <li>"GET /" (or a mountpoint it does not have) answers "SOURCETABLE 200 OK" with one STR line
 * per mountpoint (latitude in field 9, longitude in field 10) and closes.</li>
 * <li>"GET /&lt;mountpoint&gt;" with the right Basic authorisation answers "ICY 200 OK", then sends
 * an RTCM-like frame every {@link #FRAME_INTERVAL_MS} and keeps the NMEA sentences the client
 * uploads; a wrong user or password gets "HTTP/1.0 401 Unauthorized" and the connection closes.</li>
 * <li>A connection that sends nothing (an internet probe) is just closed.</li>
 * </ul>
 */
public class NtripCasterStandIn implements Closeable {

    public static final long FRAME_INTERVAL_MS = 500;
    /** Frames per connection at most, about ten minutes of streaming. */
    public static final int MAX_FRAMES = 1200;
    /** Longest request header read. */
    public static final int MAX_HEADER = 8192;

    public final String user;
    public final String password;
    /** Mountpoint name to latitude and longitude. */
    public final Map<String, double[]> mountpoints = new LinkedHashMap<>();
    /** Sentences uploaded by the clients, e.g. "$GPGGA,...". */
    public final List<String> uploads = new CopyOnWriteArrayList<>();
    /** Correction bytes sent to all clients. */
    public final AtomicInteger bytesSent = new AtomicInteger();

    private final ServerSocket server;
    private final List<Socket> connections = new CopyOnWriteArrayList<>();
    private volatile boolean closed = false;

    public NtripCasterStandIn(String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "NtripCaster-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public NtripCasterStandIn addMountpoint(String name, double latitude, double longitude) {
        mountpoints.put(name, new double[] {latitude, longitude});
        return this;
    }

    public String getHost() {
        return "127.0.0.1";
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        closed = true;
        server.close();
        for (Socket socket : connections) {
            socket.close();
        }
    }

    private void accept() {
        while (!closed) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            connections.add(socket);
            Thread serving = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        serve(socket);
                    } catch (IOException | InterruptedException e) {
                        // The client went away or the caster was closed.
                    } finally {
                        connections.remove(socket);
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }, "NtripCaster-client");
            serving.setDaemon(true);
            serving.start();
        }
    }

    private void serve(Socket socket) throws IOException, InterruptedException {
        socket.setSoTimeout(30000);
        final InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        List<String> header = readHeader(in);
        if (header.isEmpty()) {
            return;
        }
        String[] request = header.get(0).split(" ");
        String path = request.length > 1 && request[1].startsWith("/") ? request[1].substring(1) : "";
        if (!mountpoints.containsKey(path)) {
            out.write(sourceTable().getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return;
        }
        if (!authorised(header)) {
            out.write("HTTP/1.0 401 Unauthorized\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return;
        }
        out.write("ICY 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();

        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readUploads(in);
            }
        }, "NtripCaster-uploads");
        reader.setDaemon(true);
        reader.start();

        for (int i = 0; i < MAX_FRAMES && !closed; i++) {
            Thread.sleep(FRAME_INTERVAL_MS);
            byte[] frame = frame(i);
            out.write(frame);
            out.flush();
            bytesSent.addAndGet(frame.length);
        }
    }

    /** The request lines up to the empty line; none when the client closes first. */
    private static List<String> readHeader(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int total = 0; total < MAX_HEADER; total++) {
            int b = in.read();
            if (b == -1) {
                return new ArrayList<>();
            }
            if (b == '\n') {
                String text = new String(line.toByteArray(), StandardCharsets.US_ASCII).trim();
                line.reset();
                if (text.isEmpty()) {
                    return lines;
                }
                lines.add(text);
            } else {
                line.write(b);
            }
        }
        return lines;
    }

    private boolean authorised(List<String> header) {
        String expected = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        for (String line : header) {
            if (line.toLowerCase(Locale.ENGLISH).startsWith("authorization: basic ")
                    && line.substring("authorization: basic ".length()).trim().equals(expected)) {
                return true;
            }
        }
        return false;
    }

    private String sourceTable() {
        StringBuilder table = new StringBuilder("SOURCETABLE 200 OK\r\n");
        for (Map.Entry<String, double[]> mountpoint : mountpoints.entrySet()) {
            // STR;mountpoint;identifier;format;format-details;carrier;nav-system;network;country;
            // latitude;longitude;nmea;solution;generator;compr-encryp;authentication;fee;bitrate;misc
            table.append(String.format(Locale.US, "STR;%s;%s;RTCM 3.2;1005(10),1077(1);2;GPS+GLO;StandIn;HUN;%.2f;%.2f;1;1;StandIn;none;B;N;9600;\r\n",
                    mountpoint.getKey(), mountpoint.getKey(), mountpoint.getValue()[0], mountpoint.getValue()[1]));
        }
        table.append("ENDSOURCETABLE\r\n");
        return table.toString();
    }

    /** Sentences the client sends while streaming, one per line. */
    private void readUploads(InputStream in) {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int b;
            while ((b = in.read()) != -1) {
                if (b == '\n') {
                    String text = new String(line.toByteArray(), StandardCharsets.US_ASCII).trim();
                    line.reset();
                    if (!text.isEmpty()) {
                        uploads.add(text);
                    }
                } else if (line.size() < MAX_HEADER) {
                    line.write(b);
                }
            }
        } catch (IOException e) {
            // The connection ended.
        }
    }

    /**
     * An RTCM 3 style frame: preamble 0xD3, 10-bit length, a message of type 1005 carrying the
     * frame number, and three check bytes (left zero).
     */
    private static byte[] frame(int number) {
        byte[] message = {(byte) 0x3E, (byte) 0xD0, 0, 0, (byte) (number >> 24), (byte) (number >> 16),
                (byte) (number >> 8), (byte) number};
        byte[] frame = new byte[3 + message.length + 3];
        frame[0] = (byte) 0xD3;
        frame[1] = (byte) ((message.length >> 8) & 0x03);
        frame[2] = (byte) message.length;
        System.arraycopy(message, 0, frame, 3, message.length);
        return frame;
    }
}
