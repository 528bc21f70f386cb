package quipstub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/** The news requests of the stand-in server. */
class News {
    private final QuipServer server;
    private final int httpPort;

    News(QuipServer server, int httpPort, Path drop) {
        this.server = server;
        this.httpPort = httpPort;
    }

    int httpPort() {
        return httpPort;
    }

    void handle(QuipServer.Connection c, short channel, short port, String text) throws IOException {
        String reply;
        if (text.startsWith("F -"))
            reply = storage(c.account, text.split(" ", 5));
        else
            reply = "Error: Unknown request " + text;
        c.send(channel, port, reply);
    }

    /** F -r|-w|-a|-b|-d file[ len data]: the account's own files. */
    private String storage(short account, String[] f) throws IOException {
        Path dir = server.storage.resolve(Short.toString(account));
        Files.createDirectories(dir);
        Path file = dir.resolve(Paths.get(f[2]).getFileName().toString());
        if (f[1].equals("-r") || f[1].equals("-d")) {
            if (!Files.exists(file))
                return "Error: Unable to read " + f[2];
            if (f[1].equals("-r"))
                return new String(Files.readAllBytes(file));
            Files.delete(file);
            return "OK: deleted " + f[2];
        }
        // The length may count one byte past the data (a C string's end), so the data is cut at
        // whichever ends first.
        String value = f[4].substring(0, Math.min(Integer.parseInt(f[3]), f[4].length()));
        if (f[1].equals("-w"))
            Files.write(file, value.getBytes());
        else if (f[1].equals("-a") || f[1].equals("-b"))
            Files.write(file, value.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        else
            return "Error: Unknown storage request " + f[1];
        return "OK: " + f[1] + " " + f[2];
    }
}
