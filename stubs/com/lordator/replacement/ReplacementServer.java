// Part of the stand-in for the app's own server (api.musicschool.example, the AR pet's hosts, the
// presence ping and the OSS bucket): a small HTTP/1.1 server on 127.0.0.1 that the JVM's proxy
// settings send the app's requests to, unchanged, whatever host the code names.
package com.lordator.replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLSocket;

/**
 * Start it with {@link #start()}, stop it with {@link #stop()}. Requests are routed:
 * <ul>
 * <li>…/api.php by its {@code app} and {@code act} parameters ({@link #register});</li>
 * <li>the AR calls (…/index.php or / on any host, with {@code c} and {@code a}) by those ({@link #registerAr});</li>
 * <li>anything else by method and path prefix ({@link #route}), e.g. the ping, OSS PutObject, file downloads.</li>
 * </ul>
 * Parameters come from the query, an urlencoded body or a multipart/form-data body.
 */
public class ReplacementServer {

    /** Answers one request; the returned object is sent as JSON (or as is when it is a {@link Raw}). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** Every area's endpoints, one line per class. */
    private void registerAll() {
        FileApi.register(this);
        UserApi.register(this);
        ClassApi.register(this);
        TaskApi.register(this);
        MusicApi.register(this);
        SettingsApi.register(this);
        ArApi.register(this);
        OssApi.register(this);
        PingApi.register(this);
        ScoreApi.register(this);
        CaptureApi.register(this);
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A record as the JSON object it is sent as, to add fields to. */
    static Map<String, Object> row(Object record) {
        return GSON.fromJson(GSON.toJson(record), Map.class);
    }

    public final State state;
    /** Every request answered, as "METHOD host/path?query", for a test to count. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Handler> api = new LinkedHashMap<>();
    private final Map<String, Handler> ar = new LinkedHashMap<>();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "replacement-server");
        t.setDaemon(true);
        return t;
    });
    private final File stateFile;
    private final java.util.Set<Socket> open = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private String oldHttpHost, oldHttpPort, oldHttpsHost, oldHttpsPort;
    private Tls tls;

    private ReplacementServer(State state, int port, File stateFile) throws IOException {
        this.state = state;
        this.stateFile = stateFile;
        registerAll();
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::acceptLoop);
    }

    /** Starts on a free port with the seed and points the JVM's http and https proxies at it. */
    public static ReplacementServer start() {
        return start(State.seed());
    }

    public static ReplacementServer start(State state) {
        try {
            ReplacementServer s = new ReplacementServer(state, 0, null);
            s.useAsProxy();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void register(String app, String act, Handler handler) {
        api.put(app + "/" + act, handler);
    }

    public void registerAr(String c, String a, Handler handler) {
        ar.put(c + "/" + a, handler);
    }

    /** method "*" matches any method; the longest matching path prefix wins. */
    public void route(String method, String pathPrefix, Handler handler) {
        routes.put(method + " " + pathPrefix, handler);
    }

    /** The TLS setup the ping's https goes through; a test trusts it with {@code tls().trustInThisJvm()}. */
    public synchronized Tls tls() {
        if (tls == null) {
            tls = new Tls();
        }
        return tls;
    }

    private void useAsProxy() {
        oldHttpHost = System.getProperty("http.proxyHost");
        oldHttpPort = System.getProperty("http.proxyPort");
        oldHttpsHost = System.getProperty("https.proxyHost");
        oldHttpsPort = System.getProperty("https.proxyPort");
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
        for (Socket socket : open) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        restore("http.proxyHost", oldHttpHost);
        restore("http.proxyPort", oldHttpPort);
        restore("https.proxyHost", oldHttpsHost);
        restore("https.proxyPort", oldHttpsPort);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                open.add(socket);
                pool.execute(() -> serve(socket, null));
            } catch (IOException e) {
                return;
            } catch (RuntimeException e) {
                return; // pool shut down
            }
        }
    }

    private void serve(Socket socket, String tunnelHost) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) {
                    return;
                }
                String[] parts = requestLine.split(" ");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
                if ("CONNECT".equals(parts[0])) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    String host = parts[1].substring(0, parts[1].lastIndexOf(':'));
                    SSLSocket ssl = (SSLSocket) tls().context.getSocketFactory()
                            .createSocket(s, host, s.getPort(), true);
                    ssl.setUseClientMode(false);
                    serve(ssl, host);
                    return;
                }
                if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body = readBody(in, headers);
                Call call = parse(parts[0], parts[1], headers, body, tunnelHost);
                calls.add(call.method + " " + call.host + parts[1].replaceFirst("^https?://[^/]*", ""));
                Raw reply = dispatch(call);
                write(out, reply, headers);
                if ("close".equalsIgnoreCase(headers.get("Connection"))) {
                    return;
                }
            }
        } catch (IOException e) {
            // client went away
        } finally {
            open.remove(socket);
        }
    }

    private Call parse(String method, String target, Map<String, String> headers, byte[] body, String tunnelHost) {
        URI uri = URI.create(target.replace(" ", "%20"));
        String host = uri.getHost() != null ? uri.getHost()
                : tunnelHost != null ? tunnelHost : String.valueOf(headers.get("Host")).replaceAll(":\\d+$", "");
        Call call = new Call(state, method, host, uri.getRawPath() == null ? "/" : uri.getRawPath(), headers, body);
        parseForm(uri.getRawQuery(), call.params);
        String type = String.valueOf(headers.get("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), call.params);
        } else if (type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, call);
        }
        return call;
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    Raw dispatch(Call call) {
        Handler handler = find(call);
        if (handler == null) {
            return Raw.text(404, "no such endpoint: " + call.method + " " + call.host + call.path + " " + call.params);
        }
        try {
            Object answer;
            synchronized (state) {
                answer = handler.handle(call);
                if (stateFile != null) {
                    state.save(stateFile);
                }
            }
            return answer instanceof Raw ? (Raw) answer : Raw.json(GSON.toJson(answer));
        } catch (Reply.Failure e) {
            return Raw.json(GSON.toJson(ar.containsValue(handler) ? ArApi.answer(1, e.getMessage()) : Reply.fail(e.getMessage())));
        } catch (Exception e) {
            return Raw.text(500, String.valueOf(e));
        }
    }

    private Handler find(Call call) {
        if (call.path.endsWith("/api.php")) {
            return api.get(call.param("app") + "/" + call.param("act"));
        }
        if (call.params.containsKey("c") && call.params.containsKey("a")
                && (call.path.endsWith("/index.php") || call.path.equals("/"))) {
            return ar.get(call.param("c") + "/" + call.param("a"));
        }
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String[] key = e.getKey().split(" ", 2);
            if ((key[0].equals("*") || key[0].equals(call.method)) && call.path.startsWith(key[1])
                    && key[1].length() > bestLength) {
                best = e.getValue();
                bestLength = key[1].length();
            }
        }
        return best;
    }

    private static void write(OutputStream out, Raw reply, Map<String, String> requestHeaders) throws IOException {
        byte[] body = reply.body;
        String encoding = requestHeaders.get("Accept-Encoding");
        boolean gzip = encoding != null && encoding.contains("gzip") && body.length > 0;
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
                z.write(body);
            }
            body = zipped.toByteArray();
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status)
                .append(reply.status < 300 ? " OK" : " Error").append("\r\n")
                .append("Content-Type: ").append(reply.contentType).append("\r\n")
                .append("Content-Length: ").append(body.length).append("\r\n");
        if (gzip) {
            head.append("Content-Encoding: gzip\r\n");
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                    size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            while (!readLine(in).isEmpty()) {
                // trailers
            }
        } else if (headers.containsKey("Content-Length")) {
            body.write(in.readNBytes(Integer.parseInt(headers.get("Content-Length"))));
        }
        return body.toByteArray();
    }

    /**
     * Runs the server until the process ends: {@code ReplacementServer [port] [state.json]}.
     * With a state file, the state is loaded from it (or seeded) and saved after every request.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File file = args.length > 1 ? new File(args[1]) : null;
        State state = file != null && file.exists() ? State.load(file) : State.seed();
        ReplacementServer server = new ReplacementServer(state, port, file);
        System.out.println("Replacement server on 127.0.0.1:" + server.port()
                + " - run the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
        Thread.currentThread().join();
    }
}
