/*
 * Tests how the intro screen acts on the gate reply by filling the stub server's gate map,
 * launching the app afresh each time and reading the dialog it shows. Each call of launch replaces
 * the AppRunner, so every case starts with nothing saved. The tests then tap dialog buttons and
 * check whether the app went on to LoginActivity, closed with no activity left, or handed an
 * intent to another app.
 */
package com.welrefen.driving.daily.ui.intro;

import static com.welrefen.driving.daily.StartupRun.confirmAlert;
import static com.welrefen.driving.daily.StartupRun.fresh;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.run.AppRunner;
import com.welrefen.driving.daily.ui.user.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The gate's branches as the intro meets them: service stopped, update needed (by the latest
 * or the minimum version; skippable or not), a notice, and going on. The app is 1.0.0.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroGateTest {

    private AppRunner app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /** Starts the app afresh with these gate values; returns the message of the dialog it shows, or null. */
    private String launch(String... keyValues) throws Exception {
        // launch runs several times in one test, so the previous runner and its server are stopped
        // before a new one starts.
        stop();
        app = fresh(true);
        // Arguments are read as key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) app.server.gate.put(keyValues[i], keyValues[i + 1]);
        app.launch();
        // Reads tv_dlg_message, the app's own dialog layout, and returns null when no dialog is
        // showing.
        return app.dialog() == null ? null : ((TextView) app.find(R.id.tv_dlg_message)).getText().toString();
    }

    private boolean atLogin() {
        // current() is null once every activity has finished, so this is false after the app
        // closes.
        return app.current() instanceof LoginActivity;
    }

    @Test
    public void serviceStoppedShowsTheServerReasonAndCloses() throws Exception {
        assertEquals("정기 점검 중입니다.", launch("c_available_service", "false", "c_act", "정기 점검 중입니다."));
        app.click(R.id.btn_dlg_ok);
        assertNull(app.current());

        // An empty c_available_service also counts as stopped, and with no c_act the dialog shows
        // the app's mg_service_reason text.
        String reason = RuntimeEnvironment.getApplication().getString(R.string.mg_service_reason);
        assertEquals(reason, launch("c_available_service", ""));
    }

    @Test
    public void anUnreachableGateAlertsThenCloses() throws Exception {
        app = fresh(true);
        // With the server stopped the gate request fails; this alert is an AlertDialog, which
        // confirmAlert expects, and confirming it closes the app.
        app.server.stop();
        app.launch();
        assertEquals("통신 상태가 불안정합니다.\n잠시 후 이용하시기 바랍니다.", confirmAlert(app));
        assertNull(app.current());
    }

    @Test
    public void versionsAreComparedPartByPart() throws Exception {
        // Equal versions show no dialog. 0.99.0 is still below 1.0.0 because the first parts, 0
        // and 1, decide before 99 is compared.
        assertNull(launch("c_program_ver", "1.0.0", "c_minimum_ver", "1.0.0"));
        assertTrue(atLogin());
        assertNull(launch("c_program_ver", "0.9.9", "c_minimum_ver", "0.9.0"));
        assertTrue(atLogin());
        assertNull(launch("c_program_ver", "0.99.0", "c_minimum_ver", "0.9.0"));
        assertTrue(atLogin());
        // 1.0.1 is above 1.0.0 at the third part, so the update dialog shows c_update_act; next, a
        // minimum of 1.1.0 forces an update even though the latest equals 1.0.0.
        assertEquals("새 버전", launch("c_program_ver", "1.0.1", "c_update_act", "새 버전"));
        assertEquals("필수 업데이트", launch("c_program_ver", "1.0.0", "c_minimum_ver", "1.1.0", "c_update_act", "필수 업데이트"));
    }

    @Test
    public void anUpdateCanBeSkippedUnlessItIsMandatoryAndItsButtonOpensTheStore() throws Exception {
        launch("c_program_ver", "1.0.1");
        app.click(R.id.btn_dlg_cancel); // "나중에"
        assertTrue(atLogin());

        // With c_update_close set to true the same cancel button closes the app instead of going
        // on.
        launch("c_program_ver", "1.0.1", "c_update_close", "true");
        app.click(R.id.btn_dlg_cancel);
        assertNull(app.current());

        launch("c_program_ver", "1.0.1", "c_appstore_url", "https://store.example/app");
        app.click(R.id.btn_dlg_ok);
        assertNull(app.current());
        // No activity in the app resolves the store link, so AppRunner leaves it in outside; the
        // last entry is this VIEW intent.
        Intent store = app.outside.get(app.outside.size() - 1).getValue().intent;
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/app", store.getDataString());
    }

    @Test
    public void aNoticeGoesOnOrClosesAsTheGateSays() throws Exception {
        assertEquals("점검 예정 안내", launch("c_act_yn", "true", "c_act", "점검 예정 안내"));
        app.click(R.id.btn_dlg_ok);
        assertTrue(atLogin());

        // Upper-case TRUE is accepted too, and c_act_close set to true makes the notice's OK close
        // the app.
        launch("c_act_yn", "TRUE", "c_act", "점검 예정 안내", "c_act_close", "true");
        app.click(R.id.btn_dlg_ok);
        assertNull(app.current());
    }
}
