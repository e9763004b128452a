/*
 * Tests how ApiRequester reports a result to its listener by running it against the stub server
 * inside a bare host Activity. Each case forces a result code, a network state or a gate body on
 * the server, sends one request, lets AppRunner run the looper, then checks the alert shown, what
 * the listener collected, and the preferences or started activities. replies and errors record
 * what onResponse and onError receive, in arrival order.
 */
package com.welrefen.driving.daily.helper.network;

import static com.welrefen.driving.daily.StartupRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.webcash.sws.pref.MemoryPreferences;
import com.welrefen.driving.daily.run.AppRunner;
import com.welrefen.driving.daily.ui.user.LoginActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** How ApiRequester hands a reply on: codes, the alert before onError, the session codes, T005 and T004. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequesterTest {

    private AppRunner app;
    private Activity host;
    private ApiRequester api;
    private final List<Object> replies = new ArrayList<>();
    private final List<Object> errors = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Starts from empty memory and saved preferences, so the AUTO_LOGIN checks see only what
        // each case sets.
        app = fresh(true);
        // Stores the stub server's API address under BIZ_URL in memory preferences, which these
        // tests rely on for requestApi to reach the stub.
        MemoryPreferences.put("BIZ_URL", app.server.apiUrl());
        // The host is built directly rather than through app.open, so AppRunner does not follow
        // what it starts; the session test reads its started intent from the shadow instead.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        api = new ApiRequester(host, new ApiRequester.ResultListener() {
            @Override
            public void onResponse(String apiId, Object data) { replies.add(data); }

            @Override
            public void onError(Object data) { errors.add(data); }
        });
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Sends CARMN_0001 for driver01; the server answers with this RSLT_CD, or normally when null. */
    private void send(String code) throws Exception {
        // Cleared first so a code forced for an earlier send does not also apply to this one.
        app.server.forceError.clear();
        if (code != null) app.server.forceError.put("CARMN_0001", code);
        HashMap<String, Object> params = new HashMap<>();
        params.put("USER_ID", "driver01");
        api.requestApi("CARMN_0001", params, false);
        app.settle();
    }

    @Test
    public void aCodeOtherThan0000ShowsTheServerMessageAndOnlyThenCallsOnError() throws Exception {
        // The alert must come first: errors stays empty until confirmAlert taps its button, and
        // only then is onError called once.
        send("9100");
        assertTrue(errors.isEmpty());
        assertEquals("요청을 처리할 수 없습니다. (테스트용 강제 오류 9100)", confirmAlert(app));
        assertEquals(1, errors.size());
        assertTrue(replies.isEmpty());

        // A normal reply shows no dialog and passes onResponse a JSONArray whose first object
        // carries the USER_ID that was sent.
        send(null);
        assertNull(app.dialog());
        assertEquals("driver01", ((JSONArray) replies.get(0)).getJSONObject(0).getString("USER_ID"));
    }

    @Test
    public void codes1008And5510ClearAutoLoginAnd0001RestartsAtLoginWithoutOnError() throws Exception {
        for (String code : new String[]{"1008", "5510"}) {
            // Set to "true" before each code so that each code's own reset to "false" is what the
            // check sees.
            prefs().put("AUTO_LOGIN", "true");
            send(code);
            confirmAlert(app);
            assertEquals("false", prefs().get("AUTO_LOGIN"));
        }
        // Both codes still reach onError after their alert, giving two errors.
        assertEquals(2, errors.size());

        // 0001 adds no error; instead the host finishes and LoginActivity is started with
        // FLAG_ACTIVITY_CLEAR_TASK.
        send("0001");
        confirmAlert(app);
        assertEquals(2, errors.size());
        assertTrue(host.isFinishing());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void noNetworkGivesT005AndABodyThatIsNotJsonGivesT004() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the second half of the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        send(null);
        assertEquals("인터넷 연결이 불안정합니다.\n연결 후 이용하시기 바랍니다.", confirmAlert(app));
        api.requestUrl("MG_DATA", app.server.gateUrl());
        app.settle();
        assertEquals("인터넷 연결이 불안정합니다.\n연결 후 이용하시기 바랍니다.", confirmAlert(app));
        // No request reached the server while offline, so the connection check happens before
        // anything is sent.
        assertTrue(app.calls("CARMN_0001").isEmpty());
        assertEquals(2, errors.size());

        shadowOf(cm).setActiveNetworkInfo(network);
        // A body that is not JSON yields the generic error alert, and onError then receives null.
        app.server.gateBodyOverride = "<html>점검 중</html>";
        api.requestUrl("MG_DATA", app.server.gateUrl());
        app.settle();
        assertEquals("처리중 오류가 발생하였습니다.", confirmAlert(app));
        assertEquals(3, errors.size());
        assertNull(errors.get(2));
    }
}
