// STAND-IN: part of a small replacement for the QuiP news server, which can't be had here (see README).
package quipstub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN part of the QuiP server: each account's profiles, kept in memory, and their drains of
 * the stories that arrive while it runs.
 */
class Profiles {
    static final Pattern SET = Pattern.compile("&1 (.*) (!!?)(\\d+)(?::(\\d+))?(\\|?)(I?) (?:500|700) 1(.*)");
    static final Pattern KEEP_ALIVE = Pattern.compile("(!!?)(\\d+) (\\d+) (DI|[\\d.]+)");
    static final Pattern DELETE = Pattern.compile("K (\\d+)(?::(\\d+))?");
    static final Pattern READ = Pattern.compile("!(1024|1028)(?::(\\d+))?(?: (\\d+))?(?: \\[ (\\S+))?");

    static class Profile {
        int number;
        String query, name, options = "", drains = "0", freq = "0";
        List<String> wires;
        News.Search search;
        boolean backfill, returnOk, inactive, showAll, tiered;
        /** Lines waiting for the next drain, and how many of them are matches. */
        final List<String> pending = new ArrayList<>();
        int unread;
        QuipServer.Connection connection;
        short channel, port;
        ScheduledFuture<?> drain;
    }

    private final News news;
    private final Map<Short, Map<Integer, Profile>> byAccount = new LinkedHashMap<>();
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "quipstub drains");
        t.setDaemon(true);
        return t;
    });

    Profiles(News news) {
        this.news = news;
    }

    /** Answers a profile request; false when the text is none. */
    synchronized boolean handle(QuipServer.Connection c, short channel, short port, String text) throws IOException {
        Matcher m;
        if ((m = SET.matcher(text)).matches())
            set(c, channel, port, m);
        else if ((m = READ.matcher(text)).matches())
            c.send(channel, port, read(c, m));
        else if ((m = KEEP_ALIVE.matcher(text)).matches())
            keepAlive(c, channel, port, m);
        else if ((m = DELETE.matcher(text)).matches()) {
            Profile p = profiles(account(c, m.group(2))).remove(Integer.parseInt(m.group(1)));
            if (p != null && p.drain != null)
                p.drain.cancel(false);
        } else
            return false;
        return true;
    }

    private static short account(QuipServer.Connection c, String target) {
        return target == null ? c.account : Short.parseShort(target);
    }

    private Map<Integer, Profile> profiles(short account) {
        return byAccount.computeIfAbsent(account, a -> new LinkedHashMap<>());
    }

    /** &1 query !<!>N[:acct][|][I] 500|700 1[ (options ] wires[ [ credentials] "name" */
    private void set(QuipServer.Connection c, short channel, short port, Matcher m) throws IOException {
        Profile p = new Profile();
        p.query = m.group(1);
        p.backfill = m.group(2).length() == 2;
        p.number = Integer.parseInt(m.group(3));
        p.returnOk = !m.group(5).isEmpty();
        p.inactive = !m.group(6).isEmpty();
        String rest = m.group(7);
        int nameEnd = rest.lastIndexOf('"'), nameStart = rest.lastIndexOf('"', nameEnd - 1);
        p.name = rest.substring(nameStart + 1, nameEnd);
        rest = rest.substring(0, nameStart).trim();
        int credentials = rest.indexOf("[ ");
        if (credentials >= 0) {
            if (!news.entitled(rest.substring(credentials + 2).trim())) {
                c.send(channel, port, "Error: Invalid credentials.");
                return;
            }
            p.tiered = true;
            rest = rest.substring(0, credentials).trim();
        }
        String[] tokens = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        StringBuilder options = new StringBuilder();
        int i = 0;
        if (tokens.length > 0 && tokens[0].startsWith("("))
            for (tokens[0] = tokens[0].substring(1); i < tokens.length && tokens[i].matches("[A-Z][0-9+]|"); i++)
                if (!tokens[i].isEmpty())
                    options.append(tokens[i]).append(' ');
        p.options = options.length() > 0 ? "(" + options : "";
        p.showAll = p.options.contains("A1");
        p.search = News.parseSearch("& " + p.query + " (" + options + String.join(" ", Arrays.copyOfRange(tokens, i, tokens.length)));
        p.wires = p.search.wires;
        Profile old = profiles(account(c, m.group(4))).put(p.number, p);
        if (old != null && old.drain != null)
            old.drain.cancel(false);
        List<News.Story> history = history(p);
        String reply = (p.returnOk ? News.countLine("ACM_____RESCOUNT", history.size()) : "")
                + (p.backfill ? lines(history, p) : "");
        if (!reply.isEmpty())
            c.send(channel, port, reply);
    }

    private boolean matches(Profile p, News.Story s) {
        return (s.tier == 0 || p.tiered) && News.matches(s, p.search);
    }

    private List<News.Story> history(Profile p) {
        List<News.Story> hits = new ArrayList<>();
        for (News.Story s : news.snapshot())
            if (matches(p, s))
                hits.add(s);
        return hits;
    }

    private static String lines(List<News.Story> stories, Profile p) {
        StringBuilder out = new StringBuilder();
        for (News.Story s : stories)
            out.append('1').append(News.line(s, p.search.meta, p.search.residOnly));
        return out.toString();
    }

    /** !<!>N drains freq|DI: schedules the drains; with !! the history matches go first. */
    private void keepAlive(QuipServer.Connection c, short channel, short port, Matcher m) throws IOException {
        Profile p = profiles(c.account).get(Integer.parseInt(m.group(2)));
        if (p == null) {
            c.send(channel, port, "Error: No profile " + m.group(2));
            return;
        }
        if (p.drain != null)
            p.drain.cancel(false);
        p.connection = c;
        p.channel = channel;
        p.port = port;
        p.drains = m.group(3);
        // drain-immediately drains now, then at the user's drain frequency
        boolean immediately = m.group(4).equals("DI");
        p.freq = immediately ? news.limit(c.account, 2) : m.group(4);
        if (m.group(1).length() == 2) {
            List<News.Story> history = history(p);
            if (!history.isEmpty())
                c.send(channel, port, lines(history, p));
        }
        String[] f = p.freq.split("\\.");
        long every = Long.parseLong(f[0]) * 1000 + (f.length > 1 ? Long.parseLong(f[1]) : 0);
        int count = Integer.parseInt(p.drains);
        // the bare keep-alive, no drains at no frequency, stops them
        if (every == 0)
            return;
        AtomicInteger left = new AtomicInteger(count);
        List<ScheduledFuture<?>> self = new ArrayList<>();
        p.drain = scheduler.scheduleAtFixedRate(() -> {
            drain(p);
            if (count > 0 && left.decrementAndGet() == 0)
                synchronized (this) {
                    self.get(0).cancel(false);
                }
        }, immediately ? 0 : every, every, TimeUnit.MILLISECONDS);
        self.add(p.drain);
    }

    private void drain(Profile p) {
        String out;
        synchronized (this) {
            if (p.pending.isEmpty())
                return;
            out = String.join("", p.pending);
            p.pending.clear();
            p.unread = 0;
        }
        try {
            p.connection.send(p.channel, p.port, out);
        } catch (IOException e) {
            // the link is gone; the profile stays
        }
    }

    /** New stories: matches wait for the profiles' next drains, misses too where A1 asks. */
    synchronized void arrived(List<News.Story> stories) {
        for (Map<Integer, Profile> profiles : byAccount.values())
            for (Profile p : profiles.values())
                for (News.Story s : stories) {
                    boolean match = matches(p, s);
                    if (match || p.showAll)
                        p.pending.add((match ? '1' : '0') + News.line(s, p.search.meta, p.search.residOnly));
                    if (match)
                        p.unread++;
                }
    }

    /** !1024[:acct]: the group. !1028[:acct] N[ [ credentials]: a profile's headlines. */
    private String read(QuipServer.Connection c, Matcher m) {
        short account = account(c, m.group(2));
        Map<Integer, Profile> profiles = profiles(account);
        if (m.group(1).equals("1024")) {
            StringBuilder out = new StringBuilder("MAX = " + news.limit(account, 1) + "\n");
            for (Profile p : profiles.values())
                out.append("&1 ").append(p.query).append(" !").append(p.backfill ? "!" : "").append(p.number)
                        .append(p.returnOk ? "|" : "").append(p.inactive ? "I" : "").append(' ').append(p.drains)
                        .append(' ').append(p.freq).append(' ').append(p.options)
                        .append(p.wires.isEmpty() ? "" : "[" + String.join(" ", p.wires) + "] ").append('"')
                        .append(p.name).append("\" #").append(p.unread).append(',').append(p.inactive ? 'I' : 'A')
                        .append('\n');
            return out.toString();
        }
        if (m.group(4) != null && !news.entitled(m.group(4)))
            return "Error: Invalid credentials.";
        Profile p = m.group(3) == null ? null : profiles.get(Integer.parseInt(m.group(3)));
        String out = p == null ? "" : lines(history(p), p);
        return out.isEmpty() ? "Error: No matching stories found for profile" : out;
    }
}
