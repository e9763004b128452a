// Stand-in for the firm's business server (which cannot be had), written for this project:
// a small HTTP server for the driving-log app — the MG_DATA gate, the CARMN_* API, the photo
// upload and image download, and the find-ID / find-password web pages.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Endpoints (all bound to 127.0.0.1):
 * <ul>
 * <li>GET  /MgGate?master_id=..  — MG_DATA: URL-encoded {"RESP_DATA":{"_tran_res_data":[gate]}}</li>
 * <li>POST /api                  — form field JSONData (URL-encoded once by the app and once more
 *     by the form encoding; decoded until it parses, at most twice); reply URL-encoded JSON</li>
 * <li>POST /upload               — photo upload (PostClient fields); reply plain JSON</li>
 * <li>GET  /img/&lt;id&gt;.&lt;ext&gt;       — the uploaded bytes</li>
 * <li>GET  /find/id, /find/pw    — find-ID / find-password pages calling window.BrowserBridge</li>
 * </ul>
 * Tests: {@link #start(int)}, then read {@link #state} (synchronize on it while requests run),
 * switch gate branches through {@link #gate}, and {@link #stop()}.
 */
public final class StubServer {

    /** All data; see State. */
    public final State state = new State();

    /**
     * The c_* values of the MG_DATA reply, read on every gate request; tests may change them
     * (e.g. c_available_service "false", c_minimum_ver "9.9.9", c_act_yn "true").
     * c_cloude_key is also the API_KEY the upload accepts.
     */
    public final Map<String, String> gate = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /** When non-null, the gate sends this JSON text (URL-encoded) instead of the built reply. */
    public volatile String gateBodyOverride;

    /** When true, CARMN_* calls (other than login) whose USER_ID is not logged in get RSLT_CD "0001". */
    public volatile boolean requireLogin;

    /** API_ID -> RSLT_CD to return instead of handling the call (e.g. "1008", "0001"); for error-path tests. */
    public final Map<String, String> forceError = new ConcurrentHashMap<>();

    /** When true, the one-line-per-request log is not printed. */
    public volatile boolean quiet = Boolean.getBoolean("stub.quiet");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path dataFile;
    private final Api api;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private StubServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final AtomicInteger n = new AtomicInteger();
        this.pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-http-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        this.api = new Api(this);
        http.createContext("/MgGate", safe(this::handleGate));
        http.createContext("/api", safe(this::handleApi));
        http.createContext("/upload", safe(this::handleUpload));
        http.createContext("/img/", safe(this::handleImage));
        http.createContext("/find/", safe(this::handleFindPage));
        http.createContext("/", safe(this::handleOther));
        reset();
    }

    /** Starts on the port (0 = any free port) with the data file of {@link State#dataPath()}. */
    public static StubServer start(int port) throws IOException {
        return start(port, State.dataPath());
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        StubServer s = new StubServer(port, dataFile);
        s.http.start();
        return s;
    }

    /** Loads data.json: the records, bookings, users and the gate values of the seed. */
    private void reset() throws IOException {
        synchronized (state) {
            state.load(dataFile, baseUrl());
            gate.clear();
            for (Map.Entry<String, String> e : state.gateSeed.entrySet()) {
                gate.put(e.getKey(), e.getValue().replace("{base}", baseUrl()));
            }
            gate.putIfAbsent("c_bizplay_url", apiUrl());
            gate.putIfAbsent("c_cloude_url", uploadUrl());
            gate.putIfAbsent("c_cloude_key", "STUB-UPLOAD-KEY");
            gate.putIfAbsent("c_forget_id_url", findIdUrl());
            gate.putIfAbsent("c_forget_pw_url", findPwUrl());
            gate.putIfAbsent("c_available_service", "true");
            gate.putIfAbsent("_master_id", "YOUR_MASTER_ID");
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public String gateUrl() {
        String master = gate.getOrDefault("_master_id", "");
        return baseUrl() + "/MgGate?master_id=" + enc(master);
    }

    public String apiUrl() {
        return baseUrl() + "/api";
    }

    public String uploadUrl() {
        return baseUrl() + "/upload";
    }

    /** The address of an upload: its id and the extension of its FILE_NM, e.g. /img/IMG00000001.png. */
    public String imageUrl(String fileId) {
        String name;
        synchronized (state) {
            State.Upload u = state.uploads.get(fileId);
            name = u == null ? "" : u.fileName;
        }
        int dot = name.lastIndexOf('.');
        return baseUrl() + "/img/" + fileId + (dot < 0 ? "" : name.substring(dot));
    }

    public String findIdUrl() {
        return baseUrl() + "/find/id";
    }

    public String findPwUrl() {
        return baseUrl() + "/find/pw";
    }

    /** The app's LoginActivity.makePassword encoding of a plain password. */
    public static String encodePassword(String plain) {
        return Api.encodePassword(plain);
    }

    /** Port from args[0] (default 18080); prints the gate URL and runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        final StubServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("[stub] data: " + s.dataFile.toAbsolutePath());
        System.out.println("[stub] gate URL: " + s.gateUrl());
        System.out.println("[stub] API URL: " + s.apiUrl() + "  upload: " + s.uploadUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ handlers

    private interface Handler {
        /** Returns the log suffix (e.g. API_ID and result code). */
        String handle(HttpExchange ex) throws IOException;
    }

    private HttpHandler safe(final Handler h) {
        return ex -> {
            long t0 = System.nanoTime();
            String note;
            try {
                note = h.handle(ex);
            } catch (Throwable e) {
                note = "failed: " + e;
                try {
                    send(ex, 500, "text/plain; charset=UTF-8", ("stub server error: " + e).getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                    // the client went away
                }
            } finally {
                ex.close();
            }
            log(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + note
                    + " (" + (System.nanoTime() - t0) / 1_000_000 + " ms)");
        };
    }

    private void log(String line) {
        if (quiet) return;
        synchronized (System.out) {
            System.out.println("[stub] " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS")) + " " + line);
        }
    }

    private String handleGate(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equalsIgnoreCase("GET")) return methodNotAllowed(ex, "GET");
        String body;
        String override = gateBodyOverride;
        if (override != null) {
            body = override;
        } else {
            JsonObject row = new JsonObject();
            synchronized (gate) {
                for (Map.Entry<String, String> e : gate.entrySet()) row.addProperty(e.getKey(), e.getValue());
            }
            JsonArray rows = new JsonArray();
            rows.add(row);
            JsonObject data = new JsonObject();
            data.add("_tran_res_data", rows);
            JsonObject out = new JsonObject();
            out.add("RESP_DATA", data);
            body = GSON.toJson(out);
        }
        send(ex, 200, "text/plain; charset=UTF-8", enc(body).getBytes(StandardCharsets.UTF_8));
        return "MG_DATA master_id=" + queryParam(ex, "master_id");
    }

    private String handleApi(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equalsIgnoreCase("POST")) return methodNotAllowed(ex, "POST");
        String raw = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject envelope = null;
        String apiId = "?";
        JsonObject reply;
        try {
            envelope = parseEnvelope(raw);
        } catch (IllegalArgumentException e) {
            envelope = null;
        }
        if (envelope == null) {
            reply = Api.reply("9002", "요청 형식이 올바르지 않습니다. (JSONData)", new JsonObject());
        } else {
            apiId = State.s(envelope, "API_ID");
            JsonElement rd = envelope.get("REQ_DATA");
            JsonObject req = rd != null && rd.isJsonObject() ? rd.getAsJsonObject() : new JsonObject();
            synchronized (state) {
                reply = api.handle(apiId, req);
                State.ApiCall call = new State.ApiCall();
                call.apiId = apiId;
                call.envelope = envelope;
                call.reqData = req;
                call.rsltCd = State.s(reply, "RSLT_CD");
                state.calls.add(call);
            }
        }
        send(ex, 200, "text/plain; charset=UTF-8", enc(GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8));
        String code = State.s(reply, "RSLT_CD");
        return apiId + " -> " + code + (code.equals(Api.OK) ? "" : " " + State.s(reply, "RSLT_MSG"));
    }

    /** JSONData from the form body (or a bare JSON body), URL-decoded until it is a JSON object (at most twice). */
    static JsonObject parseEnvelope(String body) {
        String value = null;
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            value = trimmed;
        } else {
            Map<String, String> form = parseForm(body);
            value = form.get("JSONData");
        }
        if (value == null) return null;
        for (int i = 0; i <= 2; i++) {
            JsonObject o = asObject(value);
            if (o != null) return o;
            if (i < 2) value = dec(value);
        }
        return null;
    }

    private static JsonObject asObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String handleUpload(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equalsIgnoreCase("POST")) return methodNotAllowed(ex, "POST");
        Map<String, String> form;
        try {
            form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return uploadReply(ex, "9999", "요청 형식이 올바르지 않습니다.", null);
        }
        String key = form.getOrDefault("API_KEY", "");
        String expected = gate.getOrDefault("c_cloude_key", "");
        if (key.isEmpty() || !key.equals(expected)) {
            return uploadReply(ex, "9999", "인증키가 올바르지 않습니다.", null);
        }
        String file = form.getOrDefault("FILE", "");
        byte[] bytes;
        try {
            // '+' may have arrived as ' ' from a sender that did not form-encode; URL-safe letters are accepted too.
            bytes = Base64.getMimeDecoder().decode(file.replace(' ', '+').replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            return uploadReply(ex, "9999", "파일 데이터가 올바르지 않습니다.", null);
        }
        if (bytes.length == 0) return uploadReply(ex, "9999", "전송된 파일이 없습니다.", null);

        State.Upload u = new State.Upload();
        synchronized (state) {
            u.id = state.newUploadId();
            u.fileName = form.getOrDefault("FILE_NM", "").isEmpty() ? u.id + ".png" : form.get("FILE_NM");
            u.userId = form.getOrDefault("USER_ID", "");
            u.ptlId = form.getOrDefault("PTL_ID", "");
            u.chnlId = form.getOrDefault("CHNL_ID", "");
            u.useInttId = form.getOrDefault("USE_INTT_ID", "");
            u.cntsIdntId = form.getOrDefault("CNTS_IDNT_ID", "");
            u.bytes = bytes;
            state.uploads.put(u.id, u);
        }
        return uploadReply(ex, "0000", "정상 처리되었습니다.", u);
    }

    private String uploadReply(HttpExchange ex, String code, String msg, State.Upload u) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("CODE", code);
        out.addProperty("MSG", msg);
        if (u != null) {
            JsonObject info = new JsonObject();
            info.addProperty("FILE_IDNT_ID", u.id);
            info.addProperty("FILE_NM", u.fileName);
            info.addProperty("FILE_SIZE", String.valueOf(u.bytes.length));
            info.addProperty("IMG_PATH", imageUrl(u.id));
            JsonArray arr = new JsonArray();
            arr.add(info);
            out.add("FILE_INFO", arr);
        }
        send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        return "upload -> " + code + (u != null ? " " + u.id + " (" + u.bytes.length + " bytes)" : " " + msg);
    }

    private String handleImage(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/img/".length());
        if (id.indexOf('.') >= 0) id = id.substring(0, id.indexOf('.'));
        byte[] bytes = null;
        synchronized (state) {
            State.Upload u = state.uploads.get(id);
            if (u != null) bytes = u.bytes;
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "이미지가 없습니다.".getBytes(StandardCharsets.UTF_8));
            return "image " + id + " -> 404";
        }
        String type = bytes.length > 2 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xD8 ? "image/jpeg" : "image/png";
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, -1);
        } else {
            send(ex, 200, type, bytes);
        }
        return "image " + id + " -> 200";
    }

    private String handleFindPage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String title;
        String intro;
        if (path.equals("/find/id")) {
            title = "아이디 찾기";
            intro = "등록된 아이디와 비밀번호를 입력한 뒤 확인을 누르면 로그인 화면으로 돌아갑니다.";
        } else if (path.equals("/find/pw")) {
            title = "비밀번호 찾기";
            intro = "아이디와 새 비밀번호를 입력한 뒤 확인을 누르면 로그인 화면으로 돌아갑니다.";
        } else {
            send(ex, 404, "text/plain; charset=UTF-8", "페이지가 없습니다.".getBytes(StandardCharsets.UTF_8));
            return "-> 404";
        }
        send(ex, 200, "text/html; charset=UTF-8", findPage(title, intro).getBytes(StandardCharsets.UTF_8));
        return "page -> 200";
    }

    /**
     * The button calls window.BrowserBridge.iWebAction with {_action_code:"2001", _action_data: "<JSON
     * text>"}: RegisterActivity reads _action_data with getString and parses that text again.
     */
    static String findPage(String title, String intro) {
        return "<!DOCTYPE html>\n<html lang=\"ko\"><head><meta charset=\"UTF-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>" + title + "</title>\n"
                + "<style>body{font-family:sans-serif;margin:24px}label{display:block;margin-top:12px}"
                + "input{width:100%;padding:8px;box-sizing:border-box}button{margin-top:20px;width:100%;padding:12px}</style>\n"
                + "</head><body>\n"
                + "<h2>" + title + "</h2>\n<p>" + intro + "</p>\n"
                + "<form id=\"find_form\" onsubmit=\"return sendAction();\">\n"
                + "<label for=\"user_id\">아이디</label><input id=\"user_id\" name=\"user_id\" type=\"text\" autocomplete=\"username\">\n"
                + "<label for=\"user_pw\">비밀번호</label><input id=\"user_pw\" name=\"user_pw\" type=\"password\" autocomplete=\"current-password\">\n"
                + "<button id=\"btn_confirm\" type=\"submit\">확인</button>\n"
                + "</form>\n<p id=\"result\"></p>\n"
                + "<script>\n"
                + "function sendAction() {\n"
                + "  var id = document.getElementById('user_id').value;\n"
                + "  var pw = document.getElementById('user_pw').value;\n"
                + "  if (!id || !pw) { alert('아이디와 비밀번호를 입력해 주세요.'); return false; }\n"
                + "  var msg = JSON.stringify({_action_code: \"2001\", _action_data: JSON.stringify({_id: id, _passwd: pw})});\n"
                + "  if (window.BrowserBridge && window.BrowserBridge.iWebAction) {\n"
                + "    window.BrowserBridge.iWebAction(msg);\n"
                + "  } else {\n"
                + "    document.getElementById('result').textContent = msg;\n"
                + "  }\n"
                + "  return false;\n"
                + "}\n"
                + "</script>\n</body></html>\n";
    }

    private String handleOther(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
        return "-> 404";
    }

    private String methodNotAllowed(HttpExchange ex, String allow) throws IOException {
        ex.getResponseHeaders().set("Allow", allow);
        send(ex, 405, "text/plain; charset=UTF-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
        return "-> 405";
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded, UTF-8; the first value of a repeated key wins. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = dec(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : dec(pair.substring(eq + 1));
            out.putIfAbsent(k, v);
        }
        return out;
    }

    private static String queryParam(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        return q == null ? "" : parseForm(q).getOrDefault(name, "");
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
