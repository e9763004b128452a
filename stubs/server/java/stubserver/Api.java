// Stand-in for the firm's business server (which cannot be had), written for this project:
// the 13 CARMN_* APIs, each computing its reply from the request and the in-memory State.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.State.isYmd;
import static stubserver.State.s;

/**
 * Reply shape: {"RSLT_CD":"0000","RSLT_MSG":..,"RESP_DATA":[ row ]} where the single row holds the
 * values and the nested record arrays, and repeats RSLT_CD / RSLT_MSG (the app only sees
 * RESP_DATA[0]). An error has RSLT_CD other than "0000", a Korean RSLT_MSG, and the same two keys
 * in its one row.
 *
 * Hours and overlap (one rule for every booking API): a booking, and a search window, is the
 * half-open hour interval [START_DT START_HH:00, END_DT END_HH:00); an empty START_HH means 00 and
 * an empty END_HH means 24 (end of END_DT). Two intervals overlap when each starts before the
 * other ends, so 09-12 and 12-15 on the same day do not overlap. Replies give hours as "HH:00"
 * (the app shows them as they are and cuts the first two characters when it sends them back);
 * requests may give "09", "0900" or "09:00" — only the first two digits count.
 *
 * AL_STS of CARMN_2004 (the "available cars only" check box of CarBookingActivity): "Y" = the
 * second group lists only free cars (AS_STS "Y"); "N" or "" = it lists every car in use, free
 * ("Y") or held by another user ("N"). The caller's own overlapping bookings (AS_STS "Z", the
 * first group) are always listed, and a car with such a booking is not listed again as "Y"/"N".
 * Retired cars (USE_YN "N") are never offered as "Y"/"N".
 */
final class Api {

    static final String OK = "0000";
    static final String OK_MSG = "정상 처리되었습니다.";

    /** A refused request: RSLT_CD and the Korean message. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final StubServer server;
    private final State st;

    Api(StubServer server) {
        this.server = server;
        this.st = server.state;
    }

    /** Handles one envelope; never throws. Caller holds the state lock. */
    JsonObject handle(String apiId, JsonObject req) {
        try {
            String forced = server.forceError.get(apiId);
            if (forced != null) {
                throw new ApiError(forced, "요청을 처리할 수 없습니다. (테스트용 강제 오류 " + forced + ")");
            }
            if (server.requireLogin && !apiId.equals("CARMN_0000")) {
                String uid = s(req, "USER_ID");
                if (!uid.isEmpty() && !st.loggedIn.contains(uid)) {
                    throw new ApiError("0001", "세션이 만료되었습니다. 다시 로그인해 주세요.");
                }
            }
            JsonObject row;
            switch (apiId) {
                case "CARMN_0000": row = login(req); break;
                case "CARMN_0001": row = logout(req); break;
                case "CARMN_0002": row = codeConfig(req); break;
                case "CARMN_1000": row = carList(req); break;
                case "CARMN_1001": row = driveList(req); break;
                case "CARMN_1002": row = driveSave(req); break;
                case "CARMN_1003": row = driveDelete(req); break;
                case "CARMN_1004": row = maxDistance(req); break;
                case "CARMN_1005": row = monthClosed(req); break;
                case "CARMN_2002": row = bookingCancel(req); break;
                case "CARMN_2004": row = bookingSearch(req); break;
                case "CARMN_2005": row = bookingSave(req); break;
                case "CARMN_2006": row = dayBookings(req); break;
                default:
                    throw new ApiError("9001", "등록되지 않은 서비스입니다. (API_ID: " + apiId + ")");
            }
            return reply(OK, OK_MSG, row);
        } catch (ApiError e) {
            return reply(e.code, e.getMessage(), new JsonObject());
        } catch (RuntimeException e) {
            return reply("9999", "처리 중 오류가 발생했습니다. (" + e + ")", new JsonObject());
        }
    }

    static JsonObject reply(String code, String msg, JsonObject row) {
        row.addProperty("RSLT_CD", code);
        row.addProperty("RSLT_MSG", msg);
        JsonObject out = new JsonObject();
        out.addProperty("RSLT_CD", code);
        out.addProperty("RSLT_MSG", msg);
        JsonArray data = new JsonArray();
        data.add(row);
        out.add("RESP_DATA", data);
        return out;
    }

    /** LoginActivity.makePassword: XOR 0x00, swap the nibbles of each byte, upper-case hex. */
    static String encodePassword(String plain) {
        if (plain == null || plain.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : plain.getBytes(StandardCharsets.UTF_8)) {
            int v = (b ^ 0x00) & 0xff;
            v = ((v & 0x0f) << 4) | (v >> 4);
            sb.append(String.format("%02X", v));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ validation helpers

    private static String need(JsonObject req, String key) throws ApiError {
        String v = s(req, key).trim();
        if (v.isEmpty()) throw new ApiError("1010", "필수 입력값이 누락되었습니다. (" + key + ")");
        return v;
    }

    private static String needDate(JsonObject req, String key) throws ApiError {
        String v = need(req, key);
        if (v.length() > 8 && v.substring(0, 8).matches("\\d{8}")) v = v.substring(0, 8);
        if (!isYmd(v)) throw new ApiError("1010", "날짜 형식이 올바르지 않습니다. (" + key + "=" + v + ")");
        return v;
    }

    private State.Business biz(JsonObject req) throws ApiError {
        String bizNo = need(req, "BIZ_NO");
        State.Business b = st.businesses.get(bizNo);
        if (b == null) throw new ApiError("1011", "사업자 정보가 없습니다. (" + bizNo + ")");
        return b;
    }

    /** The user of USER_ID, who must belong to the business. */
    private State.User user(JsonObject req, State.Business b) throws ApiError {
        String id = need(req, "USER_ID");
        State.User u = st.users.get(id);
        if (u == null) throw new ApiError("1012", "사용자 정보가 없습니다. (" + id + ")");
        if (b != null && !u.bizNos.contains(b.bizNo)) {
            throw new ApiError("1011", "해당 사업자에 대한 권한이 없습니다. (" + b.bizNo + ")");
        }
        return u;
    }

    private State.Car car(State.Business b, String carNo) throws ApiError {
        State.Car c = st.car(b.bizNo, carNo);
        if (c == null) throw new ApiError("1013", "차량 정보가 없습니다. (" + carNo + ")");
        return c;
    }

    /** Kilometres as a plain non-negative integer text; commas are dropped. */
    private static long km(JsonObject req, String key) throws ApiError {
        String v = need(req, key).replace(",", "");
        try {
            long n = Long.parseLong(v);
            if (n < 0) throw new NumberFormatException();
            return n;
        } catch (NumberFormatException e) {
            throw new ApiError("1022", "주행거리 값이 올바르지 않습니다. (" + key + "=" + v + ")");
        }
    }

    /** The first two digits of "09", "0900" or "09:00" as an hour; -1 when empty or not picked ("--"). */
    static int hour(String v, int max) throws ApiError {
        String t = v == null ? "" : v.trim();
        if (t.isEmpty() || t.startsWith("-")) return -1;
        if (t.length() < 2 || !Character.isDigit(t.charAt(0)) || !Character.isDigit(t.charAt(1))) {
            throw new ApiError("2003", "시간 형식이 올바르지 않습니다. (" + t + ")");
        }
        int h = Integer.parseInt(t.substring(0, 2));
        if (h > max) throw new ApiError("2003", "시간 형식이 올바르지 않습니다. (" + t + ")");
        return h;
    }

    /** A required hour: present and picked. */
    static int needHour(JsonObject req, String key, int max) throws ApiError {
        int h = hour(need(req, key), max);
        if (h < 0) throw new ApiError("2003", "시간을 선택해 주세요. (" + key + ")");
        return h;
    }

    static String hh(int h) {
        return String.format("%02d", h);
    }

    static String hhmm(String hh) {
        return hh.isEmpty() ? "" : hh + ":00";
    }

    /** Hours since the epoch day 0 for yyyyMMdd + hour. */
    static long at(String ymd, int hour) {
        return State.ymd(ymd).toEpochDay() * 24 + hour;
    }

    static long bStart(State.Booking b) {
        return at(b.startDt, Integer.parseInt(b.startHh));
    }

    static long bEnd(State.Booking b) {
        return at(b.endDt, Integer.parseInt(b.endHh));
    }

    static boolean overlaps(long aStart, long aEnd, long bStart, long bEnd) {
        return aStart < bEnd && bStart < aEnd;
    }

    // ------------------------------------------------------------------ CARMN_0000 / 0001 / 0002

    private JsonObject login(JsonObject req) throws ApiError {
        String id = need(req, "USER_ID");
        String pw = s(req, "USER_PW").trim();
        State.User u = st.users.get(id);
        if (u == null || pw.isEmpty() || !encodePassword(u.password).equalsIgnoreCase(pw)) {
            throw new ApiError("1001", "아이디 또는 비밀번호가 일치하지 않습니다.");
        }
        if (u.bizNos.isEmpty()) throw new ApiError("1002", "이용 가능한 사업자 정보가 없습니다.");
        st.loggedIn.add(u.id);

        JsonObject row = new JsonObject();
        row.addProperty("USER_ID", u.id);
        row.addProperty("USER_NM", u.name);
        row.addProperty("USER_NO", u.userNo);
        row.addProperty("DVSN_NM", u.division);
        row.addProperty("USER_IMG_PATH", u.imgPath);
        row.addProperty("CRTC_PATH", u.crtcPath);
        row.addProperty("PTL_ID", u.ptlId);
        row.addProperty("CHNL_ID", u.chnlId);
        row.addProperty("USE_INTT_ID", u.useInttId);
        String firstBizNm = st.businesses.containsKey(u.bizNos.get(0)) ? st.businesses.get(u.bizNos.get(0)).bizNm : "";
        row.addProperty("BSNN_NM", u.bsnnName.isEmpty() ? firstBizNm : u.bsnnName);
        JsonArray bizRec = new JsonArray();
        for (String bizNo : u.bizNos) {
            State.Business b = st.businesses.get(bizNo);
            if (b == null) continue;
            JsonObject r = new JsonObject();
            r.addProperty("BIZ_NO", b.bizNo);
            r.addProperty("BIZ_NM", b.bizNm);
            bizRec.add(r);
        }
        row.add("BIZ_REC", bizRec);
        return row;
    }

    private JsonObject logout(JsonObject req) throws ApiError {
        String id = need(req, "USER_ID");
        st.loggedIn.remove(id);
        JsonObject row = new JsonObject();
        row.addProperty("USER_ID", id);
        return row;
    }

    private JsonObject codeConfig(JsonObject req) throws ApiError {
        State.Business b = biz(req);
        State.User u = user(req, b);
        String codeType = need(req, "CODE_TYPE");
        String codeList = s(req, "CODE_LIST").trim();
        List<State.ConfigRow> hits = new ArrayList<>();
        for (State.ConfigRow c : st.configs) {
            if (!c.bizNo.isEmpty() && !c.bizNo.equals(b.bizNo)) continue;
            if (!c.userId.isEmpty() && !c.userId.equals(u.id)) continue;
            if (!c.codeType.equals(codeType)) continue;
            if (!codeList.isEmpty() && !c.codeList.equals(codeList)) continue;
            hits.add(c);
        }
        hits.sort(Comparator.comparing((State.ConfigRow c) -> c.prtOdr).thenComparing(c -> c.codeList));
        JsonArray rec = new JsonArray();
        for (State.ConfigRow c : hits) {
            JsonObject r = new JsonObject();
            r.addProperty("TYPE", c.type);
            r.addProperty("CODE_TYPE", c.codeType);
            r.addProperty("CODE_LIST", c.codeList);
            r.addProperty("CODE_NM", c.codeNm);
            r.addProperty("PRT_ODR", c.prtOdr);
            r.addProperty("USE_YN", c.useYn);
            rec.add(r);
        }
        JsonObject row = new JsonObject();
        row.add("CONFIG_REC", rec);
        return row;
    }

    // ------------------------------------------------------------------ CARMN_1000 .. 1005

    /** SRCH_DV ("S" filter screen / "R" record screen) and the dates do not narrow the list. */
    private JsonObject carList(JsonObject req) throws ApiError {
        State.Business b = biz(req);
        if (!s(req, "USER_ID").trim().isEmpty()) user(req, b);
        String word = s(req, "SRCH_WD").trim();
        JsonArray rec = new JsonArray();
        for (State.Car c : st.cars) {
            if (!c.bizNo.equals(b.bizNo)) continue;
            if (!word.isEmpty() && !c.carNo.contains(word) && !c.carType.contains(word)) continue;
            JsonObject r = new JsonObject();
            r.addProperty("CAR_NO", c.carNo);
            r.addProperty("CAR_TYPE", c.carType);
            r.addProperty("ASSIGN_TYPE", c.assignType);
            r.addProperty("USE_YN", c.useYn);
            rec.add(r);
        }
        JsonObject row = new JsonObject();
        row.add("CAR_REC", rec);
        return row;
    }

    JsonObject recordRow(State.DriveRecord r) {
        State.Business b = st.businesses.get(r.bizNo);
        State.Car c = st.car(r.bizNo, r.carNo);
        State.User u = st.users.get(r.userId);
        JsonObject o = new JsonObject();
        o.addProperty("SQNO", r.sqno);
        o.addProperty("BIZ_NO", r.bizNo);
        o.addProperty("BIZ_NM", b == null ? "" : b.bizNm);
        o.addProperty("CAR_NO", r.carNo);
        o.addProperty("CAR_TYPE", c == null ? "" : c.carType);
        o.addProperty("YYYYMMDD", r.date);
        o.addProperty("DVSN_NM", u == null ? "" : u.division);
        o.addProperty("USER_NM", u == null ? "" : u.name);
        o.addProperty("DRV_BF_DSTN_KM", r.beforeKm);
        o.addProperty("DRV_AF_DSTN_KM", r.afterKm);
        o.addProperty("DRV_DSTN_KM", r.distanceKm);
        o.addProperty("USE_TYPE", r.useType);
        o.addProperty("MM", r.date.substring(4, 6));
        o.addProperty("USER_NO", u == null ? "" : u.userNo);
        o.addProperty("DRV_AF_PIC_FILE_IDNT_ID", r.picFileId);
        o.addProperty("DRV_AF_PIC_URL", r.picUrl);
        o.addProperty("DRV_AF_PIC_FILE_NM", r.picFileNm);
        o.addProperty("DESTINATION", r.destination);
        return o;
    }

    private JsonObject driveList(JsonObject req) throws ApiError {
        State.Business b = biz(req);
        State.User u = user(req, b);
        String carNo = s(req, "CAR_NO").trim();
        String from = s(req, "STR_DT").trim();
        String to = s(req, "END_DT").trim();
        if (!from.isEmpty()) from = needDate(req, "STR_DT");
        if (!to.isEmpty()) to = needDate(req, "END_DT");
        String useType = s(req, "USE_TYPE").trim();
        String day = s(req, "YYYYMMDD").trim();
        String sqno = s(req, "SQNO").trim();

        List<State.DriveRecord> hits = new ArrayList<>();
        for (State.DriveRecord r : st.records) {
            if (!r.bizNo.equals(b.bizNo) || !r.userId.equals(u.id)) continue;
            if (!carNo.isEmpty() && !r.carNo.equals(carNo)) continue;
            if (!from.isEmpty() && r.date.compareTo(from) < 0) continue;
            if (!to.isEmpty() && r.date.compareTo(to) > 0) continue;
            if (!useType.isEmpty() && !r.useType.equals(useType)) continue;
            if (!day.isEmpty() && !r.date.equals(day)) continue;
            if (!sqno.isEmpty() && !r.sqno.equals(sqno)) continue;
            hits.add(r);
        }
        // Newest first: by date, then by SQNO (numeric where possible).
        hits.sort(Comparator.comparing((State.DriveRecord r) -> r.date)
                .thenComparingLong(r -> sqnoNum(r.sqno)).reversed());
        JsonArray rec = new JsonArray();
        for (State.DriveRecord r : hits) rec.add(recordRow(r));
        JsonObject row = new JsonObject();
        row.add("DRIVE_REC", rec);
        return row;
    }

    private static long sqnoNum(String sqno) {
        try {
            return Long.parseLong(sqno);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void refuseClosed(String bizNo, String ymd, String what) throws ApiError {
        String ym = ymd.substring(0, 6);
        if (st.isClosed(bizNo, ym)) {
            throw new ApiError("1020", ym.substring(0, 4) + "년 " + Integer.parseInt(ym.substring(4, 6))
                    + "월은 마감되어 운행기록을 " + what + "할 수 없습니다.");
        }
    }

    private JsonObject driveSave(JsonObject req) throws ApiError {
        State.Business b = biz(req);
        State.User u = user(req, b);
        String carNo = need(req, "CAR_NO");
        State.Car c = car(b, carNo);
        String date = needDate(req, "USE_DT");
        String useType = need(req, "USE_TYPE");
        if (!useType.equals("1") && !useType.equals("2") && !useType.equals("3")) {
            throw new ApiError("1021", "운행구분 값이 올바르지 않습니다. (USE_TYPE=" + useType + ")");
        }
        long before = km(req, "DRV_BF_DSTN_KM");
        long after = km(req, "DRV_AF_DSTN_KM");
        if (after < before) {
            throw new ApiError("1022", "도착 주행거리가 출발 주행거리보다 작습니다.");
        }
        String sqno = s(req, "SQNO").trim();
        State.DriveRecord r;
        if (sqno.isEmpty()) {
            if (!"Y".equalsIgnoreCase(c.useYn)) throw new ApiError("1014", "사용이 중지된 차량입니다. (" + carNo + ")");
            refuseClosed(b.bizNo, date, "저장");
            r = new State.DriveRecord();
            r.sqno = st.newSqno();
            r.bizNo = b.bizNo;
            r.userId = u.id;
            st.records.add(r);
        } else {
            r = st.record(sqno);
            if (r == null || !r.bizNo.equals(b.bizNo) || !r.userId.equals(u.id)) {
                throw new ApiError("1023", "운행기록이 없습니다. (SQNO=" + sqno + ")");
            }
            refuseClosed(b.bizNo, r.date, "수정");
            refuseClosed(b.bizNo, date, "저장");
        }
        r.carNo = carNo;
        r.date = date;
        r.useType = useType;
        r.beforeKm = String.valueOf(before);
        r.afterKm = String.valueOf(after);
        // The server's distance is after - before; the DRV_DSTN_KM sent is not trusted.
        r.distanceKm = String.valueOf(after - before);
        r.destination = s(req, "DESTINATION");
        r.picFileId = s(req, "DRV_AF_PIC_FILE_IDNT_ID");
        r.picFileNm = s(req, "DRV_AF_PIC_FILE_NM");
        r.picUrl = s(req, "DRV_AF_PIC_URL");
        if (r.picUrl.isEmpty() && st.uploads.containsKey(r.picFileId)) {
            r.picUrl = server.imageUrl(r.picFileId);
        }
        r.dateType = s(req, "DATE_TYPE");
        int sh = hour(s(req, "START_HH"), 24);
        int eh = hour(s(req, "END_HH"), 24);
        r.startHh = sh < 0 ? "" : hh(sh);
        r.endHh = eh < 0 ? "" : hh(eh);
        r.allDayYn = s(req, "ALL_DAY_YN");

        JsonObject row = new JsonObject();
        row.addProperty("SQNO", r.sqno);
        row.addProperty("MM", r.date.substring(4, 6));
        row.addProperty("DRV_DSTN_KM", r.distanceKm);
        return row;
    }

    private JsonObject driveDelete(JsonObject req) throws ApiError {
        State.Business b = biz(req);
        State.User u = user(req, b);
        String sqno = need(req, "SQNO");
        State.DriveRecord r = st.record(sqno);
        if (r == null || !r.bizNo.equals(b.bizNo) || !r.userId.equals(u.id)) {
            throw new ApiError("1023", "운행기록이 없습니다. (SQNO=" + sqno + ")");
        }
        refuseClosed(b.bizNo, r.date, "삭제");
        st.records.remove(r);
        JsonObject row = new JsonObject();
        row.addProperty("SQNO", r.sqno);
        return row;
    }

    private JsonObject maxDistance(JsonObject req) throws ApiError {
        State.Business b = biz(req);
        String carNo = need(req, "CAR_NO");
        String ym = need(req, "YYYYMM");
        String dd = need(req, "DD");
        if (dd.length() == 1) dd = "0" + dd;
        String day = ym + dd;
        if (!isYmd(day)) throw new ApiError("1010", "날짜 형식이 올바르지 않습니다. (" + day + ")");
        State.DriveRecord best = null;
        for (State.DriveRecord r : st.records) {
            if (!r.bizNo.equals(b.bizNo) || !r.carNo.equals(carNo)) continue;
            if (r.date.compareTo(day) >= 0) continue;
            if (best == null || Long.parseLong(r.afterKm) > Long.parseLong(best.afterKm)) best = r;
        }
        JsonObject row = new JsonObject();
        row.addProperty("CAR_NO", carNo);
        row.addProperty("MAX_DRV_AF_DSTN_KM", best == null ? "0" : best.afterKm);
        row.addProperty("MAX_AF_YYYYMM", best == null ? "" : best.date.substring(0, 6));
        row.addProperty("MAX_AF_DD", best == null ? "" : best.date.substring(6, 8));
        return row;
    }

    private JsonObject monthClosed(JsonObject req) throws ApiError {
        State.Business b = biz(req);
        String yyyy = need(req, "YYYY");
        String mm = need(req, "MM");
        if (mm.length() == 1) mm = "0" + mm;
        if (!(yyyy + mm).matches("\\d{4}(0[1-9]|1[0-2])")) {
            throw new ApiError("1010", "날짜 형식이 올바르지 않습니다. (" + yyyy + mm + ")");
        }
        JsonObject row = new JsonObject();
        row.addProperty("BIZ_NO", b.bizNo);
        row.addProperty("YYYY", yyyy);
        row.addProperty("MM", mm);
        row.addProperty("CLOSED_YN", st.isClosed(b.bizNo, yyyy + mm) ? "Y" : "N");
        return row;
    }

    // ------------------------------------------------------------------ CARMN_2002 .. 2006

    /** The caller's booking of the car whose date range holds useDt and whose hours are these. */
    private State.Booking findMine(String bizNo, String userId, String carNo, String useDt, int sh, int eh) {
        for (State.Booking bk : st.bookings) {
            if (!bk.bizNo.equals(bizNo) || !bk.userId.equals(userId) || !bk.carNo.equals(carNo)) continue;
            if (useDt.compareTo(bk.startDt) < 0 || useDt.compareTo(bk.endDt) > 0) continue;
            if (Integer.parseInt(bk.startHh) != sh || Integer.parseInt(bk.endHh) != eh) continue;
            return bk;
        }
        return null;
    }

    private JsonObject bookingCancel(JsonObject req) throws ApiError {
        State.Business b = biz(req);
        State.User u = user(req, b);
        String carNo = need(req, "CAR_NO");
        String useDt = needDate(req, "USE_DT");
        int sh = needHour(req, "START_HH", 23);
        int eh = needHour(req, "END_HH", 24);
        State.Booking bk = findMine(b.bizNo, u.id, carNo, useDt, sh, eh);
        if (bk == null) throw new ApiError("2002", "취소할 예약 정보가 없습니다.");
        st.bookings.remove(bk);
        JsonObject row = new JsonObject();
        row.addProperty("CAR_NO", bk.carNo);
        row.addProperty("USE_DT", bk.startDt);
        return row;
    }

    private JsonObject bookingRow(State.Car c, String sts, State.Booking bk, String useDt, String stt, String end) {
        State.User holder = bk == null ? null : st.users.get(bk.userId);
        JsonObject r = new JsonObject();
        r.addProperty("CAR_NO", c == null ? bk.carNo : c.carNo);
        r.addProperty("CAR_TYPE", c == null ? "" : c.carType);
        r.addProperty("AS_STS", sts);
        r.addProperty("USE_DT", useDt);
        r.addProperty("END_DT", bk == null ? useDt : bk.endDt);
        r.addProperty("STT_HOUR", stt);
        r.addProperty("END_HOUR", end);
        r.addProperty("USER_NO", holder == null ? "" : holder.userNo);
        r.addProperty("USER_NM", holder == null ? "" : holder.name);
        r.addProperty("CUST_INFO", bk == null ? "" : bk.custInfo);
        return r;
    }

    private JsonObject bookingSearch(JsonObject req) throws ApiError {
        State.Business b = biz(req);
        State.User u = user(req, b);
        String from = needDate(req, "START_DT");
        String to = s(req, "END_DT").trim().isEmpty() ? from : needDate(req, "END_DT");
        int sh = hour(s(req, "START_HH"), 23);
        int eh = hour(s(req, "END_HH"), 24);
        long wStart = at(from, sh < 0 ? 0 : sh);
        long wEnd = at(to, eh < 0 ? 24 : eh);
        if (wEnd <= wStart) throw new ApiError("2003", "조회 시작 일시가 종료 일시보다 늦습니다.");
        String alSts = s(req, "AL_STS").trim();
        boolean freeOnly = alSts.equalsIgnoreCase("Y");

        JsonArray rec = new JsonArray();
        List<String> mineCars = new ArrayList<>();
        List<State.Booking> mine = new ArrayList<>();
        for (State.Booking bk : st.bookings) {
            if (bk.bizNo.equals(b.bizNo) && bk.userId.equals(u.id)
                    && overlaps(wStart, wEnd, bStart(bk), bEnd(bk))) {
                mine.add(bk);
            }
        }
        mine.sort(Comparator.comparingLong(Api::bStart));
        for (State.Booking bk : mine) {
            rec.add(bookingRow(st.car(b.bizNo, bk.carNo), "Z", bk, bk.startDt, hhmm(bk.startHh), hhmm(bk.endHh)));
            mineCars.add(bk.carNo);
        }
        for (State.Car c : st.cars) {
            if (!c.bizNo.equals(b.bizNo) || !"Y".equalsIgnoreCase(c.useYn) || mineCars.contains(c.carNo)) continue;
            State.Booking taken = null;
            for (State.Booking bk : st.bookings) {
                if (!bk.bizNo.equals(b.bizNo) || !bk.carNo.equals(c.carNo) || bk.userId.equals(u.id)) continue;
                if (!overlaps(wStart, wEnd, bStart(bk), bEnd(bk))) continue;
                if (taken == null || bStart(bk) < bStart(taken)) taken = bk;
            }
            if (taken != null) {
                if (!freeOnly) {
                    rec.add(bookingRow(c, "N", taken, taken.startDt, hhmm(taken.startHh), hhmm(taken.endHh)));
                }
            } else {
                rec.add(bookingRow(c, "Y", null, from, sh < 0 ? "" : hhmm(hh(sh)), eh < 0 ? "" : hhmm(hh(eh))));
            }
        }
        JsonObject row = new JsonObject();
        row.add("CAR_REC", rec);
        return row;
    }

    private JsonObject bookingSave(JsonObject req) throws ApiError {
        State.Business b = biz(req);
        State.User u = user(req, b);
        String carNo = need(req, "CAR_NO");
        State.Car c = car(b, carNo);
        String from = needDate(req, "START_DT");
        String to = s(req, "END_DT").trim().isEmpty() ? from : needDate(req, "END_DT");
        int sh = needHour(req, "START_HH", 23);
        int eh = needHour(req, "END_HH", 24);
        String cust = s(req, "CUST_INFO");
        String edit = s(req, "EDIT_YN").trim();

        if (edit.equalsIgnoreCase("Y")) {
            State.Booking bk = findMine(b.bizNo, u.id, carNo, from, sh, eh);
            if (bk == null) throw new ApiError("2002", "수정할 예약 정보가 없습니다.");
            bk.custInfo = cust;
            JsonObject row = new JsonObject();
            row.addProperty("CAR_NO", bk.carNo);
            row.addProperty("USE_DT", bk.startDt);
            row.addProperty("CUST_INFO", bk.custInfo);
            return row;
        }

        if (!"Y".equalsIgnoreCase(c.useYn)) throw new ApiError("2004", "예약할 수 없는 차량입니다. (" + carNo + ")");
        long start = at(from, sh);
        long end = at(to, eh);
        if (end <= start) throw new ApiError("2003", "예약 시작 일시가 종료 일시보다 늦거나 같습니다.");
        for (State.Booking other : st.bookings) {
            if (!other.bizNo.equals(b.bizNo) || !other.carNo.equals(carNo)) continue;
            if (overlaps(start, end, bStart(other), bEnd(other))) {
                State.User holder = st.users.get(other.userId);
                throw new ApiError("2001", "이미 예약된 차량입니다. (" + (holder == null ? other.userId : holder.name) + " "
                        + md(other.startDt) + " " + other.startHh + "시 ~ " + md(other.endDt) + " " + other.endHh + "시)");
            }
        }
        State.Booking bk = new State.Booking();
        bk.id = st.newBookingId();
        bk.bizNo = b.bizNo;
        bk.userId = u.id;
        bk.carNo = carNo;
        bk.startDt = from;
        bk.startHh = hh(sh);
        bk.endDt = to;
        bk.endHh = hh(eh);
        bk.custInfo = cust;
        st.bookings.add(bk);
        JsonObject row = new JsonObject();
        row.addProperty("CAR_NO", bk.carNo);
        row.addProperty("USE_DT", bk.startDt);
        row.addProperty("STT_HOUR", hhmm(bk.startHh));
        row.addProperty("END_HOUR", hhmm(bk.endHh));
        return row;
    }

    private static String md(String ymd) {
        return Integer.parseInt(ymd.substring(4, 6)) + "/" + Integer.parseInt(ymd.substring(6, 8));
    }

    /**
     * One ASSIGN_REC row per (own booking, day of START_DT..END_DT it touches), hours clipped to
     * that day ("00:00".."24:00"). ALL_DAY_YN "Y" = the booking covers the whole day; DAILY_YN
     * "Y" = the booking spans more than one day.
     */
    private JsonObject dayBookings(JsonObject req) throws ApiError {
        State.Business b = biz(req);
        State.User u = user(req, b);
        String from = needDate(req, "START_DT");
        String to = s(req, "END_DT").trim().isEmpty() ? from : needDate(req, "END_DT");
        List<State.Booking> mine = new ArrayList<>();
        for (State.Booking bk : st.bookings) {
            if (bk.bizNo.equals(b.bizNo) && bk.userId.equals(u.id)) mine.add(bk);
        }
        mine.sort(Comparator.comparingLong(Api::bStart));
        JsonArray rec = new JsonArray();
        for (LocalDate d = State.ymd(from); !d.isAfter(State.ymd(to)); d = d.plusDays(1)) {
            String day = d.format(State.YMD);
            long dStart = at(day, 0);
            long dEnd = at(day, 24);
            for (State.Booking bk : mine) {
                long s0 = bStart(bk);
                long e0 = bEnd(bk);
                if (!overlaps(dStart, dEnd, s0, e0)) continue;
                long cs = Math.max(s0, dStart) - dStart;
                long ce = Math.min(e0, dEnd) - dStart;
                JsonObject r = new JsonObject();
                r.addProperty("CAR_NO", bk.carNo);
                r.addProperty("USE_DT", day);
                r.addProperty("STT_HOUR", hhmm(hh((int) cs)));
                r.addProperty("END_HOUR", hhmm(hh((int) ce)));
                r.addProperty("ALL_DAY_YN", cs == 0 && ce == 24 ? "Y" : "N");
                r.addProperty("DAILY_YN", bk.startDt.equals(bk.endDt) ? "N" : "Y");
                r.addProperty("CUST_INFO", bk.custInfo);
                rec.add(r);
            }
        }
        JsonObject row = new JsonObject();
        row.add("ASSIGN_REC", rec);
        return row;
    }
}
