// STAND-IN: part of a small replacement for the QuiP news server, which can't be had here (see README).
package quipstub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * STAND-IN for the QuiP news server, which can't be had here. It listens on loopback, reads the
 * clients' encoded 25-byte headers and answers each request on the channel it came in on, doing
 * the work from its own data files (stubs/data). It is not the real server.
 * <p>
 * Settings (system properties): quip.port (default 16973, below 32768 since ports are short),
 * quip.http.port (the history cache, default 16980), quip.data (default stubs/data),
 * quip.storage (the accounts' stored files, default target/quip-storage), quip.drop (a folder
 * whose new story files join the news, default stubs/drop).
 */
public class QuipServer {
    static final int HEADER_SIZE = 25;
    static final short ADMIN_CHANNEL = 0;

    final Path data;
    final Path storage;
    final Map<String, User> usersByName = new LinkedHashMap<>();
    final Map<Short, User> usersByAccount = new LinkedHashMap<>();
    final List<Connection> connections = new ArrayList<>();
    final News news;
    private final ServerSocket listener;

    static class User {
        String name, password;
        short account;
        int maxConnections;
    }

    public QuipServer(int port, int httpPort, Path data, Path storage, Path drop) throws IOException {
        this.data = data;
        this.storage = storage;
        for (String line : Files.readAllLines(data.resolve("users.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 4 || f[0].startsWith("#"))
                continue;
            User u = new User();
            u.name = f[0];
            u.password = f[1];
            u.account = Short.parseShort(f[2]);
            u.maxConnections = Integer.parseInt(f[3]);
            usersByName.put(u.name, u);
            usersByAccount.put(u.account, u);
        }
        news = new News(this, httpPort, drop);
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "quipstub accept");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        QuipServer server = start();
        System.out.println("QuiP stand-in listening on 127.0.0.1:" + server.getPort()
                + ", history cache on port " + server.getHttpPort());
        Thread.currentThread().join();
    }

    /** Starts a server from the settings. */
    public static QuipServer start() throws IOException {
        Path storage = Paths.get(System.getProperty("quip.storage", "target/quip-storage"));
        Path drop = Paths.get(System.getProperty("quip.drop", "stubs/drop"));
        Files.createDirectories(storage);
        Files.createDirectories(drop);
        return new QuipServer(Integer.getInteger("quip.port", 16973), Integer.getInteger("quip.http.port", 16980),
                Paths.get(System.getProperty("quip.data", "stubs/data")), storage, drop);
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public int getHttpPort() {
        return news.httpPort();
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Connection c = new Connection(listener.accept());
                synchronized (connections) {
                    connections.add(c);
                }
                Thread t = new Thread(c, "quipstub connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Drops every link of the account, as a failing network would. */
    public void dropLinks(short account) {
        for (Connection c : linksOf(account))
            c.close();
    }

    /** How many links the account has. */
    public int links(short account) {
        return linksOf(account).size();
    }

    List<Connection> linksOf(short account) {
        List<Connection> list = new ArrayList<>();
        synchronized (connections) {
            for (Connection c : connections)
                if (c.account == account)
                    list.add(c);
        }
        return list;
    }

    /** The key a client's header is encoded with: its random (seconds) formatted as a date. */
    static String headerKey(int random) {
        SimpleDateFormat format = new SimpleDateFormat("**ddyyyyMMddyy**");
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return format.format(new Date(random * 1000L));
    }

    static int checksum(byte[] header) {
        int sum = 0;
        for (int i = 0; i < HEADER_SIZE - 4; i++)
            sum += header[i] & 0xff;
        return sum;
    }

    /** One client socket. It belongs to an account once a login or a packet names one. */
    class Connection implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        volatile short account = -1;
        private int sequence = 200;
        /** Per-channel state of the news requests (the last search, for paging). */
        final Map<Short, Object> channelState = new LinkedHashMap<>();

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] h = new byte[HEADER_SIZE];
                    in.readFully(h);
                    String key = headerKey(ByteBuffer.wrap(h).getInt(0));
                    for (int i = 4; i < HEADER_SIZE; i++)
                        h[i] ^= key.charAt((i - 4) % key.length());
                    ByteBuffer b = ByteBuffer.wrap(h);
                    b.getInt();
                    short channel = b.getShort(), port = b.getShort(), acct = b.getShort(), command = b.getShort();
                    byte flags = b.get();
                    b.getInt();
                    byte[] payload = new byte[b.getInt()];
                    if (b.getInt() != checksum(h))
                        throw new IOException("bad header checksum");
                    in.readFully(payload);
                    String text = new String(payload);
                    try {
                        handle(channel, port, acct, flags, text);
                    } catch (RuntimeException e) {
                        send(ADMIN_CHANNEL, port, (short) -1, "ERROR 102:" + e);
                    }
                }
            } catch (IOException e) {
                // the link is gone
            } finally {
                close();
            }
        }

        private void handle(short channel, short port, short acct, byte flags, String text) throws IOException {
            if ((flags & 32) != 0 && text.equals("K")) {
                close();
            } else if (text.startsWith("L ")) {
                login(channel, port, text.substring(2).split(","));
            } else if (text.startsWith("U ")) {
                send(channel, port, changePassword(text.substring(2).split(",")));
            } else if (account == -1 && !attach(acct, port)) {
                send(channel, port, "Error: Not logged in.");
            } else if (text.equals("0P")) {
                send(channel, port, "OK");
            } else {
                news.handle(this, channel, port, text);
            }
        }

        private void login(short channel, short port, String[] f) throws IOException {
            User u = usersByName.get(f[0]);
            if (u == null || f.length < 3 || !u.password.equals(f[1])) {
                send(channel, port, "Error: Invalid login.");
                return;
            }
            if (f.length > 3)
                u.password = f[3];
            for (Connection older : linksOf(u.account)) {
                if (older == this)
                    continue;
                older.send(ADMIN_CHANNEL, port, (short) -1, "ERROR 100:Account " + u.name + " logged in again.");
                older.close();
            }
            account = u.account;
            send(channel, port, Short.toString(u.account));
        }

        private String changePassword(String[] f) {
            User u = usersByName.get(f[0]);
            if (u == null || f.length < 2 || !u.password.equals(f[1]))
                return "-1";
            if (f.length > 2)
                u.password = f[2];
            return "0";
        }

        /** Takes the account a packet names, unless the account is at its maximum of links. */
        private boolean attach(short acct, short port) throws IOException {
            User u = usersByAccount.get(acct);
            if (u == null)
                return false;
            if (linksOf(acct).size() >= u.maxConnections) {
                send(ADMIN_CHANNEL, port, (short) -1, "ERROR 101:Account " + u.name + " has its maximum of "
                        + u.maxConnections + " connections.");
                close();
                return false;
            }
            account = acct;
            return true;
        }

        void send(short channel, short port, String text) throws IOException {
            send(channel, port, (short) 0, text);
        }

        synchronized void send(short channel, short port, short command, String text) throws IOException {
            byte[] payload = text.getBytes();
            ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE);
            b.putInt((int) (System.currentTimeMillis() / 1000)).putShort(channel).putShort(port).putShort(account)
                    .putShort(command).put((byte) 24).putInt(sequence++).putInt(payload.length);
            b.putInt(checksum(b.array()));
            out.write(b.array());
            out.write(payload);
            out.flush();
        }

        void close() {
            synchronized (connections) {
                connections.remove(this);
            }
            account = -1;
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
