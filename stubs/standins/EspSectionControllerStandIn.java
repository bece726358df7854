/*
 * The status thread, the accept thread and one reader thread per connection share one lock, the
 * instance, so state changes and status snapshots never interleave; replies are built under it but
 * written outside it. Each write locks its socket, so a reply and a periodic status never mix
 * their bytes. Accepts and reads time out every 250 ms to recheck running. A failed write or a
 * closed stream drops the socket from the list the status loop walks. Commands are split on CRLF
 * across reads, so a line may arrive in pieces.
 */
package standins;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ESP Wi-Fi section controller (the BSC box the app joins on its own access point
 * and reaches over TCP), which these machines lack. It listens on 127.0.0.1 only, on a free port,
 * and speaks the text protocol of hu.ralnovik.ProtocolHandler and espwifi/BSCMessageParser, every
 * line ending in CRLF:
 * <ul>
 * <li>commands kept as state: MSS&lt;count&gt;,&lt;one 0/1 per section&gt;, RSS&lt;nn&gt;,&lt;0/1&gt;
 * (1-based section), RMS&lt;0/1&gt; (master), SFV&lt;hundredths&gt; (target flow),
 * SPV&lt;hundredths&gt; (target pressure) and the $$$NAME,value settings;</li>
 * <li>answers: $$$VER,0 gives VER&lt;version&gt; (this firmware leaves the older INF query
 * unanswered), SVS gives the status at once;</li>
 * <li>every 200 ms, well inside the app's one-second read timeout, each connection gets the status:
 * SVS&lt;master&gt;,&lt;sections&gt;, PSV,&lt;pressure in hundredths&gt;, FSV,&lt;flow in
 * hundredths&gt; and, once set, ISS,&lt;implement switch&gt;. Pressure and flow are the targets while
 * the master and at least one section are open, otherwise 0.</li>
 * </ul>
 * Every loop ends when {@link #close()} is called.
 */
public class EspSectionControllerStandIn implements Closeable {

    public static final int STATUS_PERIOD_MS = 200;

    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private final Map<String, String> settings = new HashMap<>();
    private final float version;
    private final char[] sections;
    private boolean master = false;
    private double targetFlow = 0;
    private double targetPressure = 0;
    private Integer implementSwitch = null;
    private int connections = 0;
    private volatile boolean running = true;

    public EspSectionControllerStandIn(int sectionCount, float version) throws IOException {
        this.version = version;
        this.sections = new char[sectionCount];
        Arrays.fill(sections, '0');
        server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        server.setSoTimeout(250);
        Thread acceptThread = new Thread(this::acceptLoop, "esp-standin-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        Thread statusThread = new Thread(this::statusLoop, "esp-standin-status");
        statusThread.setDaemon(true);
        statusThread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public synchronized int getConnectionCount() {
        return connections;
    }

    public synchronized String getSections() {
        return new String(sections);
    }

    public synchronized boolean isMasterOn() {
        return master;
    }

    public synchronized double getTargetFlow() {
        return targetFlow;
    }

    public synchronized double getTargetPressure() {
        return targetPressure;
    }

    public synchronized String getSetting(String name) {
        return settings.get(name);
    }

    public synchronized void setImplementSwitch(int state) {
        implementSwitch = state;
    }

    /** Every non-empty line received, in order. */
    public List<String> getCommands() {
        return new ArrayList<>(commands);
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = server.accept();
                socket.setSoTimeout(250);
                clients.add(socket);
                synchronized (this) {
                    connections++;
                }
                Thread reader = new Thread(() -> readLoop(socket), "esp-standin-client");
                reader.setDaemon(true);
                reader.start();
            } catch (SocketTimeoutException e) {
                // check running again
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Socket socket) {
        StringBuilder line = new StringBuilder();
        byte[] buffer = new byte[1024];
        try {
            InputStream in = socket.getInputStream();
            while (running) {
                int n;
                try {
                    n = in.read(buffer);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (n < 0) {
                    break;
                }
                line.append(new String(buffer, 0, n, StandardCharsets.US_ASCII));
                int end;
                while ((end = line.indexOf("\r\n")) >= 0) {
                    String command = line.substring(0, end);
                    line.delete(0, end + 2);
                    if (!command.isEmpty()) {
                        commands.add(command);
                        handle(socket, command);
                    }
                }
            }
        } catch (IOException e) {
            // the app closed or reopened its socket
        } finally {
            clients.remove(socket);
            closeQuietly(socket);
        }
    }

    private void handle(Socket socket, String command) {
        String reply = null;
        synchronized (this) {
            try {
                if (command.startsWith("MSS")) {
                    int comma = command.indexOf(',');
                    int count = Integer.parseInt(command.substring(3, comma));
                    String states = command.substring(comma + 1);
                    for (int i = 0; i < count && i < sections.length && i < states.length(); i++) {
                        sections[i] = states.charAt(i) == '1' ? '1' : '0';
                    }
                } else if (command.startsWith("RSS")) {
                    int comma = command.indexOf(',');
                    int index = Integer.parseInt(command.substring(3, comma)) - 1;
                    if (index >= 0 && index < sections.length) {
                        sections[index] = command.substring(comma + 1).equals("1") ? '1' : '0';
                    }
                } else if (command.startsWith("RMS")) {
                    master = command.substring(3).equals("1");
                } else if (command.startsWith("SFV")) {
                    targetFlow = Integer.parseInt(command.substring(3)) / 100.0;
                } else if (command.startsWith("SPV")) {
                    targetPressure = Integer.parseInt(command.substring(3)) / 100.0;
                } else if (command.startsWith("$$$VER")) {
                    reply = "VER" + String.format(Locale.ROOT, "%.1f", version);
                } else if (command.startsWith("$$$")) {
                    int comma = command.indexOf(',');
                    if (comma > 3) {
                        settings.put(command.substring(3, comma), command.substring(comma + 1));
                    }
                } else if (command.equals("SVS")) {
                    reply = statusLines();
                }
            } catch (RuntimeException malformed) {
                // a malformed command changes nothing, as on the controller
            }
        }
        if (reply != null) {
            send(socket, reply + "\r\n");
        }
    }

    private synchronized String statusLines() {
        boolean open = false;
        for (char c : sections) {
            open |= c == '1';
        }
        boolean spraying = master && open;
        String status = "SVS" + (master ? 1 : 0) + "," + new String(sections) + "\r\n"
                + String.format(Locale.ROOT, "PSV,%04d\r\n", Math.round((spraying ? targetPressure : 0) * 100))
                + String.format(Locale.ROOT, "FSV,%04d", Math.round((spraying ? targetFlow : 0) * 100));
        if (implementSwitch != null) {
            status += "\r\nISS," + implementSwitch;
        }
        return status;
    }

    private void statusLoop() {
        while (running) {
            String status = statusLines() + "\r\n";
            for (Socket socket : clients) {
                send(socket, status);
            }
            try {
                Thread.sleep(STATUS_PERIOD_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void send(Socket socket, String text) {
        try {
            synchronized (socket) {
                OutputStream out = socket.getOutputStream();
                out.write(text.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        } catch (IOException e) {
            clients.remove(socket);
            closeQuietly(socket);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void close() {
        running = false;
        closeQuietly(server);
        for (Socket socket : clients) {
            closeQuietly(socket);
        }
        clients.clear();
    }
}
