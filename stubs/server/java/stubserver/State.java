// Stand-in for the firm's business server (which cannot be had), written for this project:
// the in-memory state of the stub server and its loading from stubs/server/data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Everything the stub server knows. All fields are public so tests can read (and arrange) the
 * state directly; the server changes it only while holding this object's monitor, so a test that
 * reads while requests may be running should do so inside {@code synchronized (server.state)}.
 */
public final class State {

    public static final class User {
        public String id = "";
        /** Plain password; the login compares its makePassword encoding. */
        public String password = "";
        public String name = "";
        public String userNo = "";
        public String division = "";
        /** "Y" = the app shows the FAB menu (booking entry), anything else = single new-record button. */
        public String crtcPath = "N";
        public String imgPath = "";
        public String ptlId = "";
        public String chnlId = "";
        public String useInttId = "";
        public String bsnnName = "";
        /** BIZ_NO of every business this user may use, in BIZ_REC order. */
        public final List<String> bizNos = new ArrayList<>();
    }

    public static final class Business {
        public String bizNo = "";
        public String bizNm = "";
    }

    public static final class Car {
        public String bizNo = "";
        public String carNo = "";
        /** Model name, e.g. "쏘나타". */
        public String carType = "";
        /** "1" = pool car, "2" = assigned car (the app shows "(지정차량)"). */
        public String assignType = "1";
        /** "Y" = in use (listed, bookable), "N" = retired. */
        public String useYn = "Y";
    }

    /** One CARMN_0002 row. An empty bizNo / userId applies to every business / user. */
    public static final class ConfigRow {
        public String bizNo = "";
        public String userId = "";
        public String type = "";
        public String codeType = "";
        public String codeList = "";
        public String codeNm = "";
        public String prtOdr = "";
        public String useYn = "N";
    }

    public static final class DriveRecord {
        public String sqno = "";
        public String bizNo = "";
        public String userId = "";
        public String carNo = "";
        /** yyyyMMdd */
        public String date = "";
        /** "1" / "2" / "3" */
        public String useType = "";
        /** Plain integers as text, no commas. */
        public String beforeKm = "0";
        public String afterKm = "0";
        public String distanceKm = "0";
        public String destination = "";
        public String picFileId = "";
        public String picUrl = "";
        public String picFileNm = "";
        /** As sent with CARMN_1002: "1" car mode, "2" booking mode; hours two-digit or "". */
        public String dateType = "1";
        public String startHh = "";
        public String endHh = "";
        public String allDayYn = "";
    }

    /** A booking is the half-open hour interval [startDt startHh:00, endDt endHh:00). */
    public static final class Booking {
        public String id = "";
        public String bizNo = "";
        public String userId = "";
        public String carNo = "";
        public String startDt = "";
        /** Two-digit hour "00".."23". */
        public String startHh = "";
        public String endDt = "";
        /** Two-digit hour "00".."24". */
        public String endHh = "";
        public String custInfo = "";
    }

    public static final class Upload {
        public String id = "";
        public String fileName = "";
        public String userId = "";
        public String ptlId = "";
        public String chnlId = "";
        public String useInttId = "";
        public String cntsIdntId = "";
        public byte[] bytes = new byte[0];
    }

    /** One CARMN_* call as received, for tests that check what the app sent. */
    public static final class ApiCall {
        public String apiId = "";
        public JsonObject envelope = new JsonObject();
        public JsonObject reqData = new JsonObject();
        public String rsltCd = "";
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Business> businesses = new LinkedHashMap<>();
    public final List<Car> cars = new ArrayList<>();
    public final List<ConfigRow> configs = new ArrayList<>();
    /** BIZ_NO -> closed months (yyyyMM). */
    public final Map<String, Set<String>> closedMonths = new LinkedHashMap<>();
    public final List<DriveRecord> records = new ArrayList<>();
    public final List<Booking> bookings = new ArrayList<>();
    /** FILE_IDNT_ID -> upload. */
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** USER_IDs currently logged in (CARMN_0000 adds, CARMN_0001 removes). */
    public final Set<String> loggedIn = new LinkedHashSet<>();
    /** Every CARMN_* call in arrival order. */
    public final List<ApiCall> calls = new ArrayList<>();
    /** The "gate" section of data.json, with "{base}" not yet replaced. */
    public final Map<String, String> gateSeed = new LinkedHashMap<>();

    /** The day relative seed dates were resolved against. */
    public LocalDate today = LocalDate.now();

    int nextSqno = 1;
    int nextBookingId = 1;
    int nextUploadId = 1;

    static final DateTimeFormatter YMD =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    static final DateTimeFormatter YM = DateTimeFormatter.ofPattern("uuuuMM");

    // ------------------------------------------------------------------ lookups

    public synchronized Car car(String bizNo, String carNo) {
        for (Car c : cars) {
            if (c.bizNo.equals(bizNo) && c.carNo.equals(carNo)) return c;
        }
        return null;
    }

    public synchronized boolean isClosed(String bizNo, String yyyyMM) {
        Set<String> months = closedMonths.get(bizNo);
        return months != null && months.contains(yyyyMM);
    }

    public synchronized void setClosed(String bizNo, String yyyyMM, boolean closed) {
        if (closed) {
            closedMonths.computeIfAbsent(bizNo, k -> new TreeSet<>()).add(yyyyMM);
        } else if (closedMonths.containsKey(bizNo)) {
            closedMonths.get(bizNo).remove(yyyyMM);
        }
    }

    public synchronized DriveRecord record(String sqno) {
        for (DriveRecord r : records) {
            if (r.sqno.equals(sqno)) return r;
        }
        return null;
    }

    synchronized String newSqno() {
        return String.valueOf(nextSqno++);
    }

    synchronized String newBookingId() {
        return "B" + String.format("%05d", nextBookingId++);
    }

    synchronized String newUploadId() {
        return "IMG" + String.format("%08d", nextUploadId++);
    }

    // ------------------------------------------------------------------ loading

    /** The data file: system property stub.data, else stubs/server/data.json, else data.json. */
    public static Path dataPath() {
        String prop = System.getProperty("stub.data");
        if (prop != null && !prop.trim().isEmpty()) return Paths.get(prop.trim());
        Path p = Paths.get("stubs", "server", "data.json");
        if (Files.exists(p)) return p;
        Path alt = Paths.get("data.json");
        return Files.exists(alt) ? alt : p;
    }

    /** Clears everything and loads the seed file; relative dates are resolved against today. */
    public synchronized void load(Path file, String baseUrl) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();

        users.clear();
        businesses.clear();
        cars.clear();
        configs.clear();
        closedMonths.clear();
        records.clear();
        bookings.clear();
        uploads.clear();
        loggedIn.clear();
        calls.clear();
        gateSeed.clear();
        today = LocalDate.now();
        nextSqno = 1;
        nextBookingId = 1;
        nextUploadId = 1;

        for (Map.Entry<String, JsonElement> e : obj(root, "gate").entrySet()) {
            gateSeed.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
        }
        for (JsonElement el : arr(root, "businesses")) {
            JsonObject o = el.getAsJsonObject();
            Business b = new Business();
            b.bizNo = s(o, "BIZ_NO");
            b.bizNm = s(o, "BIZ_NM");
            businesses.put(b.bizNo, b);
        }
        for (JsonElement el : arr(root, "users")) {
            JsonObject o = el.getAsJsonObject();
            User u = new User();
            u.id = s(o, "USER_ID");
            u.password = s(o, "password");
            u.name = s(o, "USER_NM");
            u.userNo = s(o, "USER_NO");
            u.division = s(o, "DVSN_NM");
            u.crtcPath = s(o, "CRTC_PATH");
            u.imgPath = s(o, "USER_IMG_PATH").replace("{base}", baseUrl);
            u.ptlId = s(o, "PTL_ID");
            u.chnlId = s(o, "CHNL_ID");
            u.useInttId = s(o, "USE_INTT_ID");
            u.bsnnName = s(o, "BSNN_NM");
            for (JsonElement b : arr(o, "BIZ_NO")) u.bizNos.add(b.getAsString());
            users.put(u.id, u);
        }
        for (JsonElement el : arr(root, "cars")) {
            JsonObject o = el.getAsJsonObject();
            Car c = new Car();
            c.bizNo = s(o, "BIZ_NO");
            c.carNo = s(o, "CAR_NO");
            c.carType = s(o, "CAR_TYPE");
            c.assignType = s(o, "ASSIGN_TYPE");
            c.useYn = s(o, "USE_YN");
            cars.add(c);
        }
        for (JsonElement el : arr(root, "configs")) {
            JsonObject o = el.getAsJsonObject();
            ConfigRow c = new ConfigRow();
            c.bizNo = s(o, "BIZ_NO");
            c.userId = s(o, "USER_ID");
            c.type = s(o, "TYPE");
            c.codeType = s(o, "CODE_TYPE");
            c.codeList = s(o, "CODE_LIST");
            c.codeNm = s(o, "CODE_NM");
            c.prtOdr = s(o, "PRT_ODR");
            c.useYn = s(o, "USE_YN");
            configs.add(c);
        }
        for (JsonElement el : arr(root, "closedMonths")) {
            JsonObject o = el.getAsJsonObject();
            setClosed(s(o, "BIZ_NO"), resolveMonth(s(o, "YYYYMM")), true);
        }
        for (JsonElement el : arr(root, "uploads")) {
            JsonObject o = el.getAsJsonObject();
            Upload u = new Upload();
            u.id = s(o, "FILE_IDNT_ID");
            u.fileName = s(o, "FILE_NM");
            u.userId = s(o, "USER_ID");
            u.bytes = Base64.getMimeDecoder().decode(s(o, "FILE"));
            uploads.put(u.id, u);
            bumpCounter(u.id, "IMG", true);
        }
        for (JsonElement el : arr(root, "driveRecords")) {
            JsonObject o = el.getAsJsonObject();
            DriveRecord r = new DriveRecord();
            r.sqno = s(o, "SQNO");
            r.bizNo = s(o, "BIZ_NO");
            r.userId = s(o, "USER_ID");
            r.carNo = s(o, "CAR_NO");
            r.date = resolveDate(s(o, "YYYYMMDD"));
            r.useType = s(o, "USE_TYPE");
            r.beforeKm = s(o, "DRV_BF_DSTN_KM");
            r.afterKm = s(o, "DRV_AF_DSTN_KM");
            r.distanceKm = String.valueOf(Long.parseLong(r.afterKm) - Long.parseLong(r.beforeKm));
            r.destination = s(o, "DESTINATION");
            r.picFileId = s(o, "DRV_AF_PIC_FILE_IDNT_ID");
            r.picFileNm = s(o, "DRV_AF_PIC_FILE_NM");
            r.picUrl = s(o, "DRV_AF_PIC_URL").replace("{base}", baseUrl);
            records.add(r);
        }
        // Seed records without SQNO get numbers after the highest given one.
        for (DriveRecord r : records) bumpCounter(r.sqno, "", false);
        for (DriveRecord r : records) if (r.sqno.isEmpty()) r.sqno = newSqno();

        for (JsonElement el : arr(root, "bookings")) {
            JsonObject o = el.getAsJsonObject();
            Booking b = new Booking();
            b.id = newBookingId();
            b.bizNo = s(o, "BIZ_NO");
            b.userId = s(o, "USER_ID");
            b.carNo = s(o, "CAR_NO");
            b.startDt = resolveDate(s(o, "START_DT"));
            b.startHh = s(o, "START_HH");
            b.endDt = resolveDate(s(o, "END_DT").isEmpty() ? s(o, "START_DT") : s(o, "END_DT"));
            b.endHh = s(o, "END_HH");
            b.custInfo = s(o, "CUST_INFO");
            bookings.add(b);
        }
    }

    private void bumpCounter(String id, String prefix, boolean upload) {
        if (!id.startsWith(prefix)) return;
        try {
            int n = Integer.parseInt(id.substring(prefix.length()));
            if (upload) nextUploadId = Math.max(nextUploadId, n + 1);
            else nextSqno = Math.max(nextSqno, n + 1);
        } catch (NumberFormatException ignored) {
            // not a numbered id
        }
    }

    private static final Pattern REL = Pattern.compile("^([+-]?\\d+)([dm])$");

    /** "-3d" = 3 days before today, "+1d", "0d" or "today"; "-4m" = same day 4 months ago; else literal yyyyMMdd. */
    public String resolveDate(String spec) {
        String t = spec.trim();
        if (t.equalsIgnoreCase("today")) return today.format(YMD);
        Matcher m = REL.matcher(t);
        if (m.matches()) {
            int n = Integer.parseInt(m.group(1));
            LocalDate d = m.group(2).equals("d") ? today.plusDays(n) : today.plusMonths(n);
            return d.format(YMD);
        }
        return t;
    }

    /** "-4m" = the month 4 months before this one, "0m" = this month; else literal yyyyMM. */
    public String resolveMonth(String spec) {
        String t = spec.trim();
        Matcher m = REL.matcher(t);
        if (m.matches()) {
            int n = Integer.parseInt(m.group(1));
            LocalDate d = m.group(2).equals("m") ? today.plusMonths(n) : today.plusDays(n);
            return d.format(YM);
        }
        return t;
    }

    static boolean isYmd(String s) {
        if (s == null || !s.matches("\\d{8}")) return false;
        try {
            LocalDate.parse(s, YMD);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    static LocalDate ymd(String s) {
        return LocalDate.parse(s, YMD);
    }

    // ------------------------------------------------------------------ JSON helpers

    /** The value as text; "" when missing or null; nested values as their JSON text. */
    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }
}
