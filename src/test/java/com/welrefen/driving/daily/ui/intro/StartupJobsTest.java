/*
 * Drives the app from its launch with AppRunner and the StartupRun helpers (fresh, prefs, sent,
 * confirmAlert, logIn), and checks three startup steps. The first is the READ_PHONE_STATE gate run
 * by PermissionCheck. The second is the gate setting up the user agent and the server addresses in
 * MemoryPreferences. The third is the automatic login from saved credentials. Each test keeps its
 * runner in the app field so the @After method can stop it even when an assertion fails. answer()
 * casts app.current(), so it must only be called while PermissionCheck is on screen.
 */
package com.welrefen.driving.daily.ui.intro;

import static com.welrefen.driving.daily.StartupRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.webcash.sws.pref.MemoryPreferences;
import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.config.AppConfig;
import com.welrefen.driving.daily.helper.per.PermissionCheck;
import com.welrefen.driving.daily.run.AppRunner;
import com.welrefen.driving.daily.ui.main.MainActivity;
import com.welrefen.driving.daily.ui.user.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.State;

/** The permission gate, the service and version check, and auto-login: each from the app's launch. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    private AppRunner app;

    /**
     * Runs after each test. The null check covers a test that failed before it assigned a runner.
     * The first test also calls it mid-test to end one run before it builds the next.
     */
    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /** Robolectric answers PermissionCheck's request the way the user does on the system prompt. */
    private void answer(boolean grant) {
        PermissionCheck check = (PermissionCheck) app.current();
        // The request intent carries its explanation as the "SMS" extra, and that extra must equal
        // string PERM_08 before the request is answered.
        assertEquals(check.getString(R.string.PERM_08), check.getIntent().getStringExtra("SMS"));
        ShadowActivity.PermissionsRequest asked = shadowOf(check).getLastRequestedPermission();
        // Exactly one permission may be requested. A request naming more permissions, or other
        // ones, fails here.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        // The grant goes into the shadow application before the result is delivered, so that any
        // later permission check by the app agrees with the result passed next. On denial nothing
        // is granted.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        check.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Settling lets the activity changes that follow the result run before the caller inspects
        // app.current().
        app.settle();
    }

    @Test
    public void withoutPhoneStateTheIntroAsksAndGoesOnOnlyWhenGranted() throws Exception {
        app = fresh(false);
        app.launch();
        // After a denial no activity is current, which the test takes as the app having closed.
        answer(false);
        assertNull("denied: the app closes", app.current());

        // The same runner is launched again. The permission was never granted, so the prompt
        // appears again, and granting it leads on to the login screen.
        app.launch();
        answer(true);
        assertTrue(app.current() instanceof LoginActivity);

        // Denied before: at the next start PermissionCheck explains and offers the settings screen, where it is granted.
        stop();
        app = fresh(false);
        // These two shadow settings make the permission look previously denied. That is the state
        // in which btnPSetting is expected on screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        app.launch();
        PermissionCheck check = (PermissionCheck) app.current();
        app.click(R.id.btnPSetting);
        // The settings button's intent is the last entry of app.outside, the list of starts that
        // leave the app.
        Intent settings = app.outside.get(app.outside.size() - 1).getValue().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The settings screen answers with RESULT_CANCELED, yet login is still expected. Moving on
        // therefore rests on the grant made just above, not on the result code.
        shadowOf(check).receiveResult(settings, Activity.RESULT_CANCELED, null);
        app.settle();
        assertTrue(app.current() instanceof LoginActivity);
    }

    @Test
    public void theGateHandsItsAddressesOnAndTheIntroGoesOn() throws Exception {
        app = fresh(true);
        // Seeding the user agent with "UA" lets the next assertion show that the gate appends the
        // platform fields rather than replacing the value.
        AppConfig.userAgent = "UA";
        app.launch();
        assertTrue(app.current() instanceof LoginActivity);
        // The user agent is passed as the failure message, so a wrong prefix shows the whole
        // actual value.
        assertTrue(AppConfig.userAgent, AppConfig.userAgent.startsWith("UA;nma-plf=ADR;nma-plf-ver=35;"));
        // The three MemoryPreferences keys must hold exactly the stub server's own URLs.
        assertEquals(app.server.apiUrl(), MemoryPreferences.getString("BIZ_URL"));
        assertEquals(app.server.findPwUrl(), MemoryPreferences.getString("FIND_USER_PW"));
        assertEquals(app.server.uploadUrl(), MemoryPreferences.getString("CLOUDE_URL"));
    }

    @Test
    public void savedCredentialsLogInAtTheIntroAndWrongOnesAreDropped() throws Exception {
        app = fresh(true);
        // The intro reads these saved values at launch. The password has to be stored already
        // encoded, not as typed.
        prefs().put("USER_ID", "driver02");
        prefs().put("USER_PASSWORD", "4756374753637383"); // "test5678" as makePassword gives it
        app.launch();
        assertTrue(app.current() instanceof MainActivity);
        // Only the first CARMN_0000 call is inspected. It must carry the saved ID and MOBL_CD
        // "001".
        State.ApiCall login = app.calls("CARMN_0000").get(0);
        assertEquals("driver02", sent(login, "USER_ID"));
        assertEquals("001", sent(login, "MOBL_CD"));
        assertEquals("이서연", MemoryPreferences.getString("USER_NM"));

        // A second launch in the same runner uses an ID the server rejects. The test expects the
        // error alert, the login screen, and both saved values reset to empty strings.
        prefs().put("USER_ID", "driver03");
        prefs().put("USER_PASSWORD", "4756374753637383");
        app.launch();
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", confirmAlert(app));
        assertTrue(app.current() instanceof LoginActivity);
        assertEquals("", prefs().get("USER_ID"));
        assertEquals("", prefs().get("USER_PASSWORD"));
    }
}
