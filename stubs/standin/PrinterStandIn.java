// Printer stand-in: plays a label printer (ZPL, SGD, ~HS host status, UDP discovery) on loopback or a stream pair.
package standin;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for a label printer. Every connection (TCP print port, TCP status port, or a stream pair given
 * to {@link #serve}) is parsed as one byte stream: {@code ! U1 getvar|setvar|do} lines (ending in CR LF) and
 * {@code ~HS} are answered, not printed; the rest is printed, i.e. appended to the output file with one line per job
 * on standard output (a setvar is written to the file too). A job is one {@code ^XA...^XZ} format (0x1E may stand for ^) or one chunk of other data.
 * <p>
 * SGD variables: the defaults below, overridden by the constructor's map. The status behind ~HS is held in flag
 * variables ("1", "true", "yes" or "on" = set): head.open, media.out, device.paused, ribbon.out, buffer.full,
 * head.too_hot, head.too_cold; also zpl.label_length and ezpl.media_type ("thermal..." = thermal transfer).
 * Formats stored with {@code ^DFname} are kept: getvar "file.dir" lists them as "* E:NAME.ZPL size" lines (unless
 * file.dir is set), do "file.type" "name" answers a stored file's bytes, setvar "file.delete" "name" drops one.
 * {@code ^XA^HZO,name^XZ} is answered, not printed: an XML document with the root element ZEBRA-ELTRON-PERSONALITY
 * whose OBJECT-DATA element holds the stored format's text; for a name it does not hold, the same document without
 * OBJECT-DATA.
 * <p>
 * Every UDP datagram on the discovery port is answered with a 375-byte packet laid out as
 * DiscoveryPacketDecoderLegacy reads it: version 2, product name (its first word as product number), appl.name as
 * firmware, MAC from interface.network.active.mac_raw, device.unique_id as serial (keep it at most 10 characters),
 * IP, mask and gateway from ip.addr, ip.netmask, ip.gateway, device.friendly_name as system name.
 * <p>
 * Run: {@code java -cp target/classes standin.PrinterStandIn [--bind ADDR] [--address REPORTED_ADDR]
 * [--print-port 9100] [--status-port 9200] [--discovery-port 4201] [--out target/printer-output.txt]
 * [--vars file.properties] [--var name=value]...}. The bind address defaults to the loopback; ip.addr (the reported
 * address) to the bind address, so an emulator needs {@code --address 10.0.2.2}; ip.port to the print port.
 */
public class PrinterStandIn
{
    private static final Charset L1 = StandardCharsets.ISO_8859_1;
    private static final String[] MARKS = {"! U1 ", "~HS", "^XA", "\u001eXA"};
    private static final Pattern SGD = Pattern.compile("! U1 (\\w+) \"([^\"]*)\"(?:\\s+\"(.*)\")?\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern DF = Pattern.compile("[\\^\u001e]DF([^\\^\u001e,]+)");
    private static final Pattern HZO = Pattern.compile("[\\^\u001e]XA[\\^\u001e]HZO,([^\\^\u001e]+)[\\^\u001e]XZ");
    private static final String[] DEFAULTS = {
        "appl.link_os_version", "4.3", "apl.enable", "none", "appl.name", "V4.3.1",
        "device.product_name", "LP4 203dpi ZPL", "device.friendly_name", "LabelPrinter1", "device.unique_id", "LP17190012",
        "device.languages", "zpl", "device.printhead.resolution", "8.0", "ezpl.print_width", "832", "ip.port", "9100",
        "ezpl.media_type", "direct-thermal", "zpl.label_length", "1218", "interface.network.active.mac_raw", "0200a1b2c3d4",
        "ip.netmask", "255.0.0.0", "ip.gateway", "0.0.0.0", "bluetooth.friendly_name", "LabelPrinter1",
        "bluetooth.address", "02:00:a1:b2:c3:d5",
        "head.open", "0", "media.out", "0", "device.paused", "0", "ribbon.out", "0", "buffer.full", "0",
        "head.too_hot", "0", "head.too_cold", "0"};

    private final Map<String, String> vars = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentSkipListMap<>();
    private final List<Closeable> open = new ArrayList<>();
    private final File outputFile;

    public PrinterStandIn(Map<String, String> initialVars, File outputFile)
    {
        for (int i = 0; i < DEFAULTS.length; i += 2) vars.put(DEFAULTS[i], DEFAULTS[i + 1]);
        vars.put("ip.addr", InetAddress.getLoopbackAddress().getHostAddress());
        initialVars.forEach((k, v) -> vars.put(k.toLowerCase(Locale.ROOT), v));
        this.outputFile = outputFile;
    }

    public void startNetwork(String bindAddress, int printPort, int statusPort, int discoveryPort) throws IOException
    {
        InetAddress a = InetAddress.getByName(bindAddress);
        for (int port : new int[] {printPort, statusPort}) {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(a, port));
            keep(ss);
            thread(() -> {
                while (true) {
                    Socket c = ss.accept();
                    keep(c);
                    log("connection on port " + port + " from " + c.getRemoteSocketAddress());
                    thread(() -> {
                        try (c) {
                            serve(c.getInputStream(), c.getOutputStream());
                        } finally {
                            synchronized (open) { open.remove(c); }
                        }
                    });
                }
            });
        }
        DatagramSocket ds = new DatagramSocket(new InetSocketAddress(a, discoveryPort));
        keep(ds);
        thread(() -> {
            byte[] b = new byte[2048];
            while (true) {
                DatagramPacket in = new DatagramPacket(b, b.length);
                ds.receive(in);
                byte[] r = discoveryPacket();
                ds.send(new DatagramPacket(r, r.length, in.getSocketAddress()));
                log("discovery request from " + in.getSocketAddress() + " answered");
            }
        });
        log("listening on " + a.getHostAddress() + ": print " + printPort + ", status " + statusPort
                + ", discovery " + discoveryPort + "; output " + outputFile);
    }

    /** Serves one connection until EOF or until it fails. */
    public void serve(InputStream in, OutputStream out)
    {
        byte[] b = new byte[8192];
        String s = "";
        try {
            for (boolean eof = false; !eof; ) {
                int n = in.read(b);
                eof = n < 0;
                s += eof ? "" : new String(b, 0, n, L1);
                s = handle(s, eof || in.available() == 0, eof, out);
            }
        } catch (IOException e) {
            log("connection ended: " + e.getMessage());
        }
    }

    public void close()
    {
        synchronized (open) {
            for (Closeable c : new ArrayList<>(open)) {
                try {
                    c.close();
                } catch (IOException e) {
                    // already closed
                }
            }
            open.clear();
        }
    }

    /** Acts on the complete commands and jobs at the start of s and returns what is left for the next read. */
    private String handle(String s, boolean idle, boolean eof, OutputStream out) throws IOException
    {
        int i = 0;
        while (i < s.length()) {
            if (s.startsWith("! U1 ", i)) {
                int e = i;
                while (e < s.length() && s.charAt(e) != '\r' && s.charAt(e) != '\n') e++;
                if (e == s.length() && !eof) break;
                sgd(s.substring(i, e), out);
                while (e < s.length() && (s.charAt(e) == '\r' || s.charAt(e) == '\n')) e++;
                i = e;
            } else if (s.startsWith("~HS", i)) {
                status(out, false);
                i += 3;
            } else if (s.startsWith("XA", i + 1) && (s.charAt(i) == '^' || s.charAt(i) == '\u001e')) {
                int z = Math.min(find(s, "^XZ", i), find(s, "\u001eXZ", i));
                int h = s.indexOf("~HS", i);
                if (h >= 0 && h < z) {
                    status(out, true);
                    s = s.substring(0, h) + s.substring(h + 3);
                    continue;
                }
                if (z == Integer.MAX_VALUE) {
                    if (!eof) break;
                    z = s.length();
                } else {
                    z += 3;
                }
                Matcher hzo = HZO.matcher(s.substring(i, z));
                if (hzo.matches()) {
                    hzo(hzo.group(1), out);
                } else {
                    job(s.substring(i, z));
                }
                i = z;
            } else {
                int m = Integer.MAX_VALUE;
                for (String k : MARKS) m = Math.min(m, find(s, k, i));
                if (m == Integer.MAX_VALUE) {
                    if (!idle) break;
                    m = eof ? s.length() : s.length() - partialMark(s, i);
                    if (m == i) break;
                }
                if (!s.substring(i, m).trim().isEmpty()) job(s.substring(i, m));
                i = m;
            }
        }
        return s.substring(i);
    }

    private static int find(String s, String what, int from)
    {
        int i = s.indexOf(what, from);
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    /** Length of the end of s that may be the start of a command still on its way. */
    private static int partialMark(String s, int from)
    {
        for (int k = Math.min(4, s.length() - from); k > 0; k--) {
            for (String m : MARKS) {
                if (m.startsWith(s.substring(s.length() - k))) return k;
            }
        }
        return 0;
    }

    private void sgd(String line, OutputStream out) throws IOException
    {
        Matcher m = SGD.matcher(line);
        if (!m.matches()) {
            log("ignored " + line);
            return;
        }
        String cmd = m.group(1).toLowerCase(Locale.ROOT), name = m.group(2).toLowerCase(Locale.ROOT);
        String value = m.group(3) == null ? "" : m.group(3);
        String answer = null;
        if (cmd.equals("getvar")) {
            answer = "\"" + (name.equals("file.dir") && !vars.containsKey(name) ? dir() : vars.getOrDefault(name, "?")) + "\"";
        } else if (cmd.equals("setvar") && name.equals("file.delete")) {
            files.remove(fileName(value));
        } else if (cmd.equals("setvar")) {
            vars.put(name, value);
            append((line + "\r\n").getBytes(L1));
        } else if (cmd.equals("do") && name.equals("file.type") && files.containsKey(fileName(value))) {
            answer = new String(files.get(fileName(value)), L1);
        }
        log(cmd + " " + name + (m.group(3) == null ? "" : " \"" + value + "\"") + (answer == null ? "" : " -> " + preview(answer)));
        if (answer != null) {
            out.write(answer.getBytes(L1));
            out.flush();
        }
    }

    private void status(OutputStream out, boolean partialFormat) throws IOException
    {
        String[] s = {
            String.format("030,%d,%d,%s,000,%d,0,%d,000,0,%d,%d", flag("media.out"), flag("device.paused"),
                    String.format("%4s", vars.getOrDefault("zpl.label_length", "0")).replace(' ', '0'),
                    flag("buffer.full"), partialFormat ? 1 : 0, flag("head.too_cold"), flag("head.too_hot")),
            String.format("001,0,%d,%d,%d,0,6,0,00000000,1,%03d", flag("head.open"), flag("ribbon.out"),
                    vars.getOrDefault("ezpl.media_type", "").startsWith("thermal") ? 1 : 0, files.size()),
            "1234,0"};
        StringBuilder b = new StringBuilder();
        for (String x : s) b.append('\u0002').append(x).append("\u0003\r\n");
        out.write(b.toString().getBytes(L1));
        out.flush();
        int notReady = flag("media.out") + flag("device.paused") + flag("head.open") + flag("ribbon.out")
                + flag("buffer.full") + flag("head.too_hot") + flag("head.too_cold");
        log("~HS answered: " + (notReady == 0 ? "ready" : "not ready"));
    }

    private void hzo(String name, OutputStream out) throws IOException
    {
        byte[] format = files.get(fileName(name));
        String data = format == null ? "" : "<OBJECT-DATA>" + new String(format, L1).replace("&", "&amp;")
                .replace("<", "&lt;").replace(">", "&gt;") + "</OBJECT-DATA>";
        out.write(("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><ZEBRA-ELTRON-PERSONALITY>" + data
                + "</ZEBRA-ELTRON-PERSONALITY>").getBytes(L1));
        out.flush();
        log("^HZO," + name + " answered" + (format == null ? ": not stored" : ""));
    }

    private int flag(String name)
    {
        String v = vars.getOrDefault(name, "0").trim().toLowerCase(Locale.ROOT);
        return v.equals("1") || v.equals("true") || v.equals("yes") || v.equals("on") ? 1 : 0;
    }

    private synchronized void job(String data) throws IOException
    {
        byte[] b = data.getBytes(L1);
        append(b);
        Matcher m = DF.matcher(data);
        if (m.find()) files.put(fileName(m.group(1)), b);
        log("printed " + b.length + " bytes: " + preview(data));
    }

    private synchronized void append(byte[] b) throws IOException
    {
        outputFile.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(outputFile, true)) {
            o.write(b);
        }
    }

    private static String fileName(String n)
    {
        n = n.trim().toUpperCase(Locale.ROOT);
        n = n.contains(":") ? n : "E:" + n;
        return n.contains(".") ? n : n + ".ZPL";
    }

    private String dir()
    {
        StringBuilder b = new StringBuilder();
        files.forEach((k, v) -> b.append("* ").append(k).append(' ').append(v.length).append("\r\n"));
        return b.toString();
    }

    byte[] discoveryPacket()
    {
        byte[] p = new byte[375];
        p[3] = 2;
        String product = vars.getOrDefault("device.product_name", "");
        put(p, 4, 8, product.split(" ")[0]);
        put(p, 12, 20, product);
        put(p, 39, 10, vars.getOrDefault("appl.name", ""));
        String mac = vars.getOrDefault("interface.network.active.mac_raw", "").replaceAll("[^0-9A-Fa-f]", "");
        for (int i = 0; i < 6 && 2 * i + 2 <= mac.length(); i++) p[54 + i] = (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
        put(p, 60, 10, vars.getOrDefault("device.unique_id", ""));
        p[71] = 1;
        address(p, 72, "ip.addr");
        address(p, 76, "ip.netmask");
        address(p, 80, "ip.gateway");
        put(p, 84, 25, vars.getOrDefault("device.friendly_name", ""));
        return p;
    }

    private static void put(byte[] p, int offset, int size, String v)
    {
        byte[] b = v.getBytes(L1);
        System.arraycopy(b, 0, p, offset, Math.min(size, b.length));
    }

    private void address(byte[] p, int offset, String name)
    {
        try {
            byte[] a = InetAddress.getByName(vars.getOrDefault(name, "0.0.0.0")).getAddress();
            if (a.length == 4) System.arraycopy(a, 0, p, offset, 4);
        } catch (IOException e) {
            log("cannot resolve " + name + ": " + e.getMessage());
        }
    }

    private static String preview(String s)
    {
        StringBuilder b = new StringBuilder();
        for (char c : (s.length() > 60 ? s.substring(0, 60) : s).toCharArray()) {
            b.append(c == '\u001e' ? '^' : c == '\r' || c == '\n' ? ' ' : c < ' ' ? '.' : c);
        }
        return s.length() > 60 ? b + "..." : b.toString();
    }

    private void keep(Closeable c)
    {
        synchronized (open) { open.add(c); }
    }

    private interface IoLoop { void run() throws IOException; }

    private static void thread(IoLoop loop)
    {
        Thread t = new Thread(() -> {
            try {
                loop.run();
            } catch (IOException e) {
                // socket closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void log(String line)
    {
        System.out.println(line);
    }

    public static void main(String[] args) throws IOException, InterruptedException
    {
        String bind = InetAddress.getLoopbackAddress().getHostAddress(), address = null;
        int printPort = 9100, statusPort = 9200, discoveryPort = 4201;
        File out = new File("target/printer-output.txt");
        Map<String, String> given = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--bind": bind = args[++i]; break;
                case "--address": address = args[++i]; break;
                case "--print-port": printPort = Integer.parseInt(args[++i]); break;
                case "--status-port": statusPort = Integer.parseInt(args[++i]); break;
                case "--discovery-port": discoveryPort = Integer.parseInt(args[++i]); break;
                case "--out": out = new File(args[++i]); break;
                case "--var":
                    String[] kv = args[++i].split("=", 2);
                    given.put(kv[0], kv.length > 1 ? kv[1] : "");
                    break;
                case "--vars":
                    Properties p = new Properties();
                    try (Reader r = new FileReader(args[++i])) {
                        p.load(r);
                    }
                    for (String k : p.stringPropertyNames()) given.put(k, p.getProperty(k));
                    break;
                default:
                    System.err.println("unknown option " + args[i] + "; the options are in the class comment");
                    System.exit(2);
            }
        }
        Map<String, String> vars = new HashMap<>();
        vars.put("ip.port", String.valueOf(printPort));
        vars.put("ip.addr", address != null ? address
                : InetAddress.getByName(bind).isAnyLocalAddress() ? InetAddress.getLoopbackAddress().getHostAddress() : bind);
        vars.putAll(given);
        new PrinterStandIn(vars, out).startNetwork(bind, printPort, statusPort, discoveryPort);
        Thread.sleep(Long.MAX_VALUE);
    }
}
