// Stand-in for the servers the app downloads from (files.example, www.dropbox.com, the topic image
// host) and for the handwriting recogniser (inputtools.google.com); it listens on 127.0.0.1 only.
//   java stubs/server/Server.java PORT KEYSTORE.p12 STOREPASS DOCROOT [ZINNIA_MODEL]
// A run points the JVM's http(s).proxyHost/Port at it, so the app keeps its URLs:
// - a request for http://host/path, or a CONNECT host:443 tunnel (TLS with the key of
//   make-cert.sh) and its inner request, is answered with the file DOCROOT/path (404 if none);
// - POST .../request?itc=ja-t-i0-handwrit... is answered by Debian's zinnia with the Japanese
//   model: the ink's strokes go in, the candidates come back as ["SUCCESS",[["",[c1,c2,...]]]].
// Port 0 takes a free port; the first line printed says which.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.*;

public class Server {
    static Path docroot;
    static SSLSocketFactory tls;
    static String model = "/usr/share/tegaki/models/zinnia/handwriting-ja.model";

    public static void main(String[] args) throws Exception {
        char[] pass = args[2].toCharArray();
        docroot = Paths.get(args[3]).toAbsolutePath().normalize();
        if (args.length > 4) model = args[4];
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        tls = ctx.getSocketFactory();
        ServerSocket ss = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("listening 127.0.0.1:" + ss.getLocalPort() + " docroot " + docroot);
        System.out.flush();
        while (true) {
            Socket s = ss.accept();
            Thread t = new Thread(() -> handle(s));
            t.setDaemon(true);
            t.start();
        }
    }

    static void handle(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            String line = readLine(in);
            if (line == null) return;
            String[] parts = line.split(" ");
            int length = readHeaders(in);
            if (parts.length < 3) { reply(sock.getOutputStream(), 400, "bad request line\n".getBytes()); return; }
            if (parts[0].equals("CONNECT")) {
                OutputStream raw = sock.getOutputStream();
                raw.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                raw.flush();
                SSLSocket ssl = (SSLSocket) tls.createSocket(sock, in, true);
                ssl.setUseClientMode(false);
                InputStream sin = new BufferedInputStream(ssl.getInputStream());
                String inner = readLine(sin);
                if (inner == null) return;
                int innerLength = readHeaders(sin);
                String[] ip = inner.split(" ");
                log("https", parts[1], ip[1]);
                answer(ssl.getOutputStream(), ip[0], ip[1], sin, innerLength);
                ssl.close();
                return;
            }
            String target = parts[1];
            String host = "-";
            String path = target;
            if (target.startsWith("http://")) {
                URI u = URI.create(target);
                host = u.getRawAuthority();
                path = u.getRawPath() + (u.getRawQuery() != null ? "?" + u.getRawQuery() : "");
            }
            log("http", host, path);
            answer(sock.getOutputStream(), parts[0], path, in, length);
        } catch (Exception e) {
            System.out.println("error " + e);
            System.out.flush();
        }
    }

    static synchronized void log(String kind, String host, String path) {
        System.out.println(kind + " " + host + " " + path);
        System.out.flush();
    }

    static void answer(OutputStream out, String method, String path, InputStream in, int length) throws Exception {
        // Any POST whose path starts with /request? and contains handwrit goes to zinnia, whatever
        // its host. Only the ink and the writing-area size are read from its body.
        if (method.equals("POST") && path.startsWith("/request?") && path.contains("handwrit")) {
            byte[] body = in.readNBytes(length);
            reply(out, 200, recognise(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        int q = path.indexOf('?');
        // The host plays no part: every host's path maps into the same DOCROOT and the query is
        // dropped. So requests that differ only in host or query get the same file, unlike the
        // separate real servers.
        Path f = docroot.resolve((q >= 0 ? path.substring(0, q) : path).replaceFirst("^/+", "")).normalize();
        if (!f.startsWith(docroot) || !Files.isRegularFile(f)) {
            reply(out, 404, ("no file for " + path + "\n").getBytes(StandardCharsets.UTF_8));
        } else {
            reply(out, 200, Files.readAllBytes(f));
        }
    }

    /** The ink of the request as zinnia's S-expression, and zinnia's candidates as the answer. */
    static String recognise(String request) throws Exception {
        StringBuilder sexp = new StringBuilder("(character (width " + number(request, "writing_area_width")
                + ")(height " + number(request, "writing_area_height") + ")(strokes ");
        String ink = request.substring(request.indexOf("\"ink\":") + 6);
        // each stroke is [[x...],[y...],[t...]]
        Matcher stroke = Pattern.compile("\\[\\[([^\\[\\]]*)\\],\\[([^\\[\\]]*)\\]").matcher(ink);
        while (stroke.find()) {
            String[] xs = stroke.group(1).split(","), ys = stroke.group(2).split(",");
            sexp.append('(');
            for (int i = 0; i < xs.length; i++) {
                sexp.append('(').append(Math.round(Double.parseDouble(xs[i]))).append(' ')
                        .append(Math.round(Double.parseDouble(ys[i]))).append(')');
            }
            sexp.append(')');
        }
        sexp.append("))\n");
        Process zinnia = new ProcessBuilder("zinnia", "-m", model, "-n", "10").start();
        zinnia.getOutputStream().write(sexp.toString().getBytes(StandardCharsets.UTF_8));
        zinnia.getOutputStream().close();
        List<String> candidates = new ArrayList<>();
        for (String l : new String(zinnia.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
            String[] cols = l.trim().split(" ");
            if (cols.length == 2 && !l.startsWith("Answer")) candidates.add("\"" + cols[0] + "\"");
        }
        zinnia.waitFor();
        return "[\"SUCCESS\",[[\"\",[" + String.join(",", candidates) + "],[],{}]]]";
    }

    static String number(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":([0-9.]+)").matcher(json);
        return m.find() ? String.valueOf(Math.round(Double.parseDouble(m.group(1)))) : "300";
    }

    static void reply(OutputStream out, int code, byte[] body) throws IOException {
        // Every answer, files and recogniser results alike, is labelled application/octet-stream,
        // whatever type the real host would give it. Every answer also closes the connection, so
        // each connection serves one request.
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Bad Request") + "\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** Reads the headers; returns the Content-Length (0 when none). */
    static int readHeaders(InputStream in) throws IOException {
        int length = 0;
        String h;
        while ((h = readLine(in)) != null && !h.isEmpty()) {
            if (h.toLowerCase(Locale.ROOT).startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
        }
        return length;
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') sb.append((char) c);
        }
        return (c == -1 && sb.length() == 0) ? null : sb.toString();
    }
}
