/*
 * Stand-in for the app's backend, which cannot be had here. It listens on 127.0.0.1 at the port
 * that the base_url string resource names, answers the paths the app calls in the JSON shapes its
 * callers parse, and keeps what it is sent in memory (Store). No SMS, bank or provider is reached:
 * verification codes go to the log and to lastCode(), payments go through Payments (unpaid unless
 * test code says otherwise).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    static final Logger LOG = Logger.getLogger("stubserver");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A handler's answer: a JSON body (any Map/List), or raw bytes via Raw. */
    interface Handler {
        Object handle(Req r);
    }

    /** Thrown by a handler to answer an error: the status and the msg the callers read. */
    static final class Fail extends RuntimeException {
        final int status;
        final Map<String, Object> extra = new LinkedHashMap<>();

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }

        Fail with(String key, Object value) {
            extra.put(key, value);
            return this;
        }
    }

    /** A non-JSON answer (a receipt or a report file, an image). */
    static final class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private final Store store = new Store();
    private final Payments payments;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    public StubServer() {
        this(new Payments());
    }

    /** A server whose payments go through the given gateway stand-in (tests hand in their own). */
    public StubServer(Payments payments) {
        this.payments = payments;
        new AccountRoutes(this, store);
        new BillRoutes(this, store, payments);
        new HouseRoutes(this, store);
        new BuildingRoutes(this, store);
        new FactorRoutes(this, store, payments);
    }

    /** A path that needs the access_token of a registered user. */
    void on(String path, Handler h) {
        routes.put(path, h);
    }

    /** A path that anyone may call. */
    void open(String path, Handler h) {
        routes.put(path, h);
        open.put(path, true);
    }

    public synchronized StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        pool = Executors.newFixedThreadPool(4, job -> {
            Thread t = new Thread(job, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        LOG.info("stand-in server listening on http://127.0.0.1:" + port + "/");
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    /** The port the server listens on (after start). */
    public int port() {
        return http.getAddress().getPort();
    }

    /** What the server keeps; tests read it as the app's users would see it elsewhere. */
    public Store store() {
        return store;
    }

    /** The last verification code sent to a mobile number, as the user would read it by SMS. */
    public String lastCode(String mobile) {
        synchronized (store) {
            return store.sent.get(mobile);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req(ex);
            Handler h = routes.get(r.path);
            if (h == null && r.path.startsWith("images/"))
                h = routes.get("images/");
            Object result;
            synchronized (store) {
                if (h == null)
                    throw new Fail(404, "مسیر یافت نشد");
                if (!open.containsKey(r.path)) {
                    r.user = store.userByToken(r.header("access_token"));
                    if (r.user == null && !r.path.startsWith("images/"))
                        throw new Fail(401, "لطفا دوباره وارد شوید");
                }
                result = h.handle(r);
            }
            if (result instanceof Raw) {
                out = ((Raw) result).bytes;
                type = ((Raw) result).type;
            } else {
                out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", "false");
            body.put("msg", f.getMessage());
            body.putAll(f.extra);
            out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            LOG.warning("stand-in server: " + ex.getRequestURI() + ": " + e);
            out = GSON.toJson(Map.of("status", "false", "msg", "خطای سرور")).getBytes(StandardCharsets.UTF_8);
        }
        LOG.fine(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The success envelope: {"status":"true","msg":…,"data":…}. */
    static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "true");
        m.put("msg", msg);
        if (data != null)
            m.put("data", data);
        return m;
    }

    /** One request: its path (without the leading slash), headers and parameters. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final HttpExchange ex;
        JsonElement json;
        Store.User user;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath();
            path = p.startsWith("/") ? p.substring(1) : p;
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            ct = ct == null ? "" : ct.toLowerCase();
            if (body.length == 0)
                return;
            if (ct.startsWith("application/json")) {
                json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (json.isJsonObject())
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet())
                        if (e.getValue().isJsonPrimitive())
                            params.put(e.getKey(), e.getValue().getAsString());
            } else if (ct.startsWith("multipart/")) {
                parseMultipart(body, ct);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty())
                return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty())
                    continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        /** Parts with a filename go to files, the others to params. */
        private void parseMultipart(byte[] body, String ct) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (!m.find())
                return;
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delim = "--" + m.group(1);
            for (String part : text.split(Pattern.quote(delim))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0)
                    continue;
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4);
                if (content.endsWith("\r\n"))
                    content = content.substring(0, content.length() - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find())
                    continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename="))
                    files.put(name.group(1), bytes);
                else
                    params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A parameter, or null when it is absent, empty or the text "null". */
        String s(String key) {
            String v = params.get(key);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        String need(String key) {
            String v = s(key);
            if (v == null)
                throw new Fail(400, "مقدار " + key + " وارد نشده است");
            return v;
        }

        long l(String key, long def) {
            String v = s(key);
            if (v == null)
                return def;
            try {
                return (long) Double.parseDouble(v.replace(",", ""));
            } catch (NumberFormatException e) {
                throw new Fail(400, "مقدار " + key + " نامعتبر است");
            }
        }

        long needLong(String key) {
            need(key);
            return l(key, 0);
        }

        /** The JSON body as an array of objects; items sent as JSON text are parsed too. */
        List<JsonObject> jsonObjects(JsonElement e) {
            List<JsonObject> list = new java.util.ArrayList<>();
            if (e == null || e.isJsonNull())
                return list;
            JsonArray a = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
            for (JsonElement x : a) {
                if (x.isJsonObject())
                    list.add(x.getAsJsonObject());
                else if (x.isJsonPrimitive()) {
                    JsonElement parsed = JsonParser.parseString(x.getAsString());
                    if (parsed.isJsonObject())
                        list.add(parsed.getAsJsonObject());
                }
            }
            return list;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        in.transferTo(bos);
        return bos.toByteArray();
    }

    /** The port of a base URL such as http://127.0.0.1:8731/. */
    public static int portOf(String baseUrl) {
        Matcher m = Pattern.compile("^https?://[^:/]+:(\\d+)").matcher(baseUrl.trim());
        if (!m.find())
            throw new IllegalArgumentException("no port in " + baseUrl);
        return Integer.parseInt(m.group(1));
    }

    /** The port in base_url of src/main/res/values/strings.xml (the one setting). */
    static int portFromStrings(File projectDir) throws IOException {
        File f = new File(projectDir, "src/main/res/values/strings.xml");
        Matcher m = Pattern.compile("name=\"base_url\"[^>]*>([^<]*)<").matcher(Files.readString(f.toPath()));
        if (!m.find())
            throw new IOException("no base_url in " + f);
        return portOf(m.group(1));
    }

    /** Starts the stand-in: on the port given as the first argument, else the one in base_url. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : portFromStrings(new File("."));
        new StubServer().start(port);
    }
}
