// STAND-IN: part of a small replacement for the QuiP news server, which can't be had here (see README).
package quipstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN part of the QuiP server: the news requests, worked out from the data files (stories,
 * symbols, wires, users' news limits, server files) and the accounts' stored files.
 */
class News {
    /** More hits than this, with no #max, is refused. */
    static final int HIT_LIMIT = 25;
    static final int SYMBOLS_PER_PACKET = 10;

    static class Story {
        String resid, wire, chain, headline, body;
        int tier;
        List<String> symbols, codes;

        String stamp() {
            return resid.substring(0, 12);
        }
    }

    /** A parsed history search. */
    static class Search {
        final List<String> words = new ArrayList<>();
        final List<String[]> bounds = new ArrayList<>();
        final List<String> wires = new ArrayList<>();
        int max, meta;
        boolean exact, todays, residOnly;
    }

    /** The last search made on a channel, for paging. */
    static class Pages {
        List<Story> hits;
        Search search;
        int page;
    }

    private final QuipServer server;
    /** Newest first. */
    final List<Story> stories = new ArrayList<>();
    private final Map<String, String> credentials = new HashMap<>();
    private final List<String[]> symbols = new ArrayList<>();
    private final List<String[]> wires = new ArrayList<>();
    private final Map<String, String[]> limits = new HashMap<>();
    private final HttpServer http;
    private final Profiles profiles = new Profiles(this);

    News(QuipServer server, int httpPort, Path drop) throws IOException {
        this.server = server;
        addStories(Files.readAllLines(server.data.resolve("stories.txt")));
        for (String[] f : table("credentials.txt", "\\s+"))
            credentials.put(f[0], f[1]);
        symbols.addAll(table("symbols.txt", "\\|"));
        wires.addAll(table("wires.txt", "\\|"));
        for (String[] f : table("newsinfo.txt", "\\s+"))
            limits.put(f[0], f);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/cache-bin/newscache", this::cache);
        http.start();
        Thread watcher = new Thread(() -> watch(drop), "quipstub drop folder");
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Stories dropped into the folder as *.txt files, in the form of stories.txt, join the news. */
    private void watch(Path drop) {
        Set<Path> seen = new HashSet<>();
        while (true) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(drop, "*.txt")) {
                for (Path file : files)
                    if (seen.add(file))
                        profiles.arrived(addStories(Files.readAllLines(file)));
                Thread.sleep(200);
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    int httpPort() {
        return http.getAddress().getPort();
    }

    private List<String[]> table(String name, String separator) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(server.data.resolve(name)))
            if (!line.isEmpty() && !line.startsWith("#"))
                rows.add(line.trim().split(separator));
        return rows;
    }

    /** Stories in the data file's form: a line of fields, the headline, the body, a blank line. */
    List<Story> addStories(List<String> lines) {
        List<Story> added = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).isEmpty() || lines.get(i).startsWith("#"))
                continue;
            String[] f = lines.get(i).trim().split("\\s+");
            Story s = new Story();
            s.resid = LocalDate.now().plusDays(Integer.parseInt(f[0])).format(DateTimeFormatter.BASIC_ISO_DATE) + f[1]
                    + f[2] + f[3] + f[4];
            s.wire = f[5];
            s.tier = Integer.parseInt(f[6]);
            s.chain = f[7];
            s.symbols = f[8].equals("-") ? List.of() : Arrays.asList(f[8].split(";"));
            s.codes = f[9].equals("-") ? List.of() : Arrays.asList(f[9].split(";"));
            s.headline = lines.get(++i);
            StringBuilder body = new StringBuilder();
            while (++i < lines.size() && !lines.get(i).isEmpty())
                body.append(lines.get(i)).append('\n');
            s.body = body.toString();
            added.add(s);
        }
        synchronized (stories) {
            stories.addAll(added);
            stories.sort((a, b) -> b.resid.compareTo(a.resid));
        }
        return added;
    }

    void handle(QuipServer.Connection c, short channel, short port, String text) throws IOException {
        String reply;
        if (text.startsWith("F -"))
            reply = storage(c.account, text.split(" ", 5));
        else if (text.startsWith("F "))
            reply = file(text.substring(2));
        else if (text.startsWith("R "))
            reply = story(text.split(" "));
        else if (profiles.handle(c, channel, port, text))
            return;
        else if (text.startsWith("&"))
            reply = history(c, channel, text);
        else if (text.equals("+") || text.equals("-") || text.matches("h\\d*"))
            reply = page(c, channel, text);
        else if (text.startsWith("I ") || text.startsWith("S -L ")) {
            symbols(c, channel, port, text);
            return;
        } else if (text.startsWith("y -iu "))
            reply = userInfo(text.split(" "));
        else
            reply = "Error: Unknown request " + text;
        c.send(channel, port, reply);
    }

    /** A column of newsinfo.txt for the account: 1 the most profiles, 2 the drain frequency. */
    String limit(short account, int column) {
        String[] l = limits.get(Short.toString(account));
        return l == null ? "0" : l[column];
    }

    boolean entitled(String serialized) {
        if (serialized == null)
            return false;
        String[] f = serialized.split(":", 2);
        return f.length == 2 && f[1].equals(credentials.get(f[0]));
    }

    /** R resid stylesheet[ credentials][ (C1] */
    private String story(String[] t) {
        Story s = find(t[1]);
        if (s == null)
            return "Unable to read " + t[1];
        boolean chain = t[t.length - 1].equals("(C1");
        int end = chain ? t.length - 1 : t.length;
        if (s.tier > 0 && !entitled(end > 3 ? t[3] : null))
            return "Error: Not entitled to read " + t[1];
        List<Story> links = new ArrayList<>();
        if (chain && !s.chain.equals("-"))
            for (Story other : snapshot())
                if (other.chain.equals(s.chain) && other != s)
                    links.add(other);
        String[] head = s.headline.split("\\^\\^");
        StringBuilder out = new StringBuilder();
        if (t[2].equals("XMLNEWS")) {
            out.append("<story resid=\"").append(s.resid).append("\"><headline>").append(xml(head[0])).append("</headline>");
            for (int i = 1; i < head.length; i++)
                out.append("<summary>").append(xml(head[i])).append("</summary>");
            out.append("<body>").append(xml(s.body)).append("</body>");
            if (!links.isEmpty()) {
                out.append("<chain>");
                for (Story l : links)
                    out.append("<item resid=\"").append(l.resid).append("\">").append(xml(l.headline.split("\\^\\^")[0]))
                            .append("</item>");
                out.append("</chain>");
            }
            return out.append("</story>\n").toString();
        } else if (t[2].equals("TEXT")) {
            for (String h : head)
                out.append(h).append('\n');
            out.append('\n').append(s.body);
            if (!links.isEmpty()) {
                out.append("\nChain:\n");
                for (Story l : links)
                    out.append(l.resid).append(' ').append(l.headline.split("\\^\\^")[0]).append('\n');
            }
            return out.toString();
        }
        return "Error: Unknown style sheet " + t[2];
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    Story find(String resid) {
        for (Story s : snapshot())
            if (s.resid.equals(resid))
                return s;
        return null;
    }

    List<Story> snapshot() {
        synchronized (stories) {
            return new ArrayList<>(stories);
        }
    }

    /** &[level] query daterange[ #N[.] ][ (options ]wires */
    static Search parseSearch(String text) {
        String[] t = text.trim().split("\\s+");
        Search q = new Search();
        int i = 1;
        for (; i < t.length && !t[i].matches("[<>]|#.*|\\(.*"); i++)
            if (!t[i].replace("|", "").isEmpty())
                q.words.add(t[i].replace("|", ""));
        for (; i + 2 < t.length && t[i].matches("[<>]"); i += 3)
            q.bounds.add(new String[] { t[i], t[i + 1] + t[i + 2].replace(":", "") });
        if (i < t.length && t[i].startsWith("#")) {
            q.exact = t[i].endsWith(".");
            q.max = Integer.parseInt(t[i++].substring(1).replace(".", ""));
        }
        if (i < t.length && t[i].startsWith("(")) {
            for (t[i] = t[i].substring(1); i < t.length && t[i].matches("[A-Z][0-9+]|"); i++) {
                if (t[i].startsWith("B"))
                    q.meta = t[i].charAt(1) - '0';
                q.residOnly |= t[i].equals("P1");
                q.todays |= t[i].equals("L1");
            }
        }
        for (; i < t.length; i++)
            q.wires.add(t[i].replace("[", "").replace("]", ""));
        return q;
    }

    static boolean matches(Story s, Search q) {
        for (String[] b : q.bounds)
            if (b[0].equals("<") ? s.stamp().compareTo(b[1]) > 0 : s.stamp().compareTo(b[1]) < 0)
                return false;
        if (!q.wires.isEmpty() && !q.wires.contains(s.wire))
            return false;
        List<String> headWords = Arrays.asList(s.headline.toLowerCase().split("[^a-z0-9]+"));
        for (String w : q.words)
            if (!w.equals("*") && !headWords.contains(w.toLowerCase()) && !containsIgnoreCase(s.symbols, w)
                    && !containsIgnoreCase(s.codes, w))
                return false;
        return true;
    }

    private static boolean containsIgnoreCase(List<String> list, String w) {
        for (String s : list)
            if (s.equalsIgnoreCase(w))
                return true;
        return false;
    }

    /** A headline line; meta is the B option (0 none, 2 symbols only, 3 codes only, else both). */
    static String line(Story s, int meta, boolean residOnly) {
        if (residOnly)
            return s.resid + "\n";
        String syms = String.join(";", s.symbols), codes = String.join(";", s.codes);
        String l = s.resid + "|| " + s.headline;
        if (meta == 2)
            l += "|" + syms + "|";
        else if (meta == 3)
            l += "||" + codes;
        else if (meta > 0)
            l += "|" + syms + "|" + codes;
        return l + "\n";
    }

    static String countLine(String providerService, int count) {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "0000" + providerService + "0|| " + count + "\n";
    }

    static int todays(List<Story> hits) {
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        int n = 0;
        for (Story s : hits)
            if (s.resid.startsWith(today))
                n++;
        return n;
    }

    private String history(QuipServer.Connection c, short channel, String text) {
        Search q = parseSearch(text);
        List<Story> hits = new ArrayList<>();
        for (Story s : snapshot())
            if (matches(s, q))
                hits.add(s);
        if (hits.isEmpty())
            return "Error: No matching stories found for " + String.join(" ", q.words);
        if (q.max == 0 && hits.size() > HIT_LIMIT)
            return "Error: Search generates too many hits.";
        Pages p = new Pages();
        p.hits = hits;
        p.search = q;
        c.channelState.put(channel, p);
        String count = q.todays ? countLine("ZACM____HITCOUNT", todays(hits))
                : q.exact ? countLine("ACM_____RESCOUNT", hits.size()) : "";
        return count + pageText(p);
    }

    private static String pageText(Pages p) {
        int size = p.search.max > 0 ? p.search.max : p.hits.size();
        StringBuilder out = new StringBuilder();
        for (Story s : p.hits.subList(p.page * size, Math.min(p.hits.size(), (p.page + 1) * size)))
            out.append(line(s, p.search.meta, p.search.residOnly));
        return out.toString();
    }

    /** +, -, h, hN: pages (from 1) of the channel's last search. */
    private String page(QuipServer.Connection c, short channel, String text) {
        Object state = c.channelState.get(channel);
        if (!(state instanceof Pages))
            return "Error: No search on this channel.";
        Pages p = (Pages) state;
        int size = p.search.max > 0 ? p.search.max : p.hits.size();
        int page = text.equals("+") ? p.page + 1 : text.equals("-") ? p.page - 1
                : text.equals("h") ? p.page : Integer.parseInt(text.substring(1)) - 1;
        if (page < 0 || page * size >= p.hits.size())
            return "Error: No more headlines.";
        p.page = page;
        return pageText(p);
    }

    /** I text[ [set] and S -L symbol[ [set]: fixed-width records, ten a packet, then ***End. */
    private void symbols(QuipServer.Connection c, short channel, short port, String text) throws IOException {
        boolean byName = text.startsWith("I ");
        String key = text.substring(byName ? 2 : 5), set = "-";
        int q = key.lastIndexOf(" [");
        if (q >= 0) {
            set = key.substring(q + 2);
            key = key.substring(0, q);
        }
        List<String> records = new ArrayList<>();
        for (String[] s : symbols)
            if (s[0].equals(set) && (byName ? s[2].toLowerCase().contains(key.toLowerCase()) : s[1].equalsIgnoreCase(key)))
                records.add(String.format("%-8.8s%-65.65s%-3.3s%-1.1s%-12.12s%-2.2s", s[1], s[2], s[3], s[4], s[5], s[6]));
        records.add("***End");
        for (int i = 0; i < records.size(); i += SYMBOLS_PER_PACKET)
            c.send(channel, port, String.join("\n", records.subList(i, Math.min(records.size(), i + SYMBOLS_PER_PACKET))) + "\n");
    }

    /** y -iu account[ credentials]: the limits and the wires, the tiered ones with good credentials. */
    private String userInfo(String[] t) {
        String[] l = limits.get(t[2]);
        if (l == null)
            return "Error: Unknown account " + t[2];
        boolean tiered = t.length > 3;
        if (tiered && !entitled(t[3]))
            return "Error: Invalid credentials.";
        List<String> list = new ArrayList<>();
        for (String[] w : wires)
            if (w[1].equals("0") || tiered)
                list.add(w[2] + "," + w[3] + "," + w[4] + " " + w[5]);
        return String.join("|", Arrays.copyOfRange(l, 1, 6)) + "|n=" + list.size() + "|" + String.join("|", list);
    }

    /** F path: a server file. */
    private String file(String path) throws IOException {
        Path root = server.data.resolve("files");
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file))
            return "Error: Unable to read " + path;
        return new String(Files.readAllBytes(file));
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

    /** GET /cache-bin/newscache?symbols=a+b&hcount=N[&tcount=1]: each symbol's newest headlines. */
    private void cache(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String p : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = p.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        int count = Integer.parseInt(params.get("hcount"));
        StringBuilder out = new StringBuilder();
        for (String symbol : params.get("symbols").split("\\+")) {
            List<Story> hits = new ArrayList<>();
            for (Story s : snapshot())
                if (containsIgnoreCase(s.symbols, symbol))
                    hits.add(s);
            if ("1".equals(params.get("tcount")))
                out.append(countLine("ZACM____HITCOUNT", todays(hits)));
            for (Story s : hits.subList(0, Math.min(count, hits.size())))
                out.append(line(s, 1, false));
        }
        byte[] body = out.toString().getBytes();
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
