/*
 * Robolectric tests of the login screen and its web pages against the in-process server. They
 * cover field checks, a wrong password and remember-me storage, and the find-ID and find-password
 * pages returning through their JavaScript bridge. They also check link routing in those pages and
 * the return to login once the server drops the session. Each test builds the app with
 * StartupRun.fresh and assigns it to the app field, and the @After method stops it.
 */
package com.welrefen.driving.daily.ui.user;

import static com.welrefen.driving.daily.StartupRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.webcash.sws.pref.MemoryPreferences;
import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.web.BizWebView;
import com.welrefen.driving.daily.run.AppRunner;
import com.welrefen.driving.daily.ui.main.MainActivity;
import com.welrefen.driving.daily.ui.main.RegisterActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/** Logging in, the find-ID / find-password pages, and the server ending the session. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private AppRunner app;

    @After
    public void stop() {
        // app stays null when fresh fails before the assignment, and stopping nothing would throw.
        if (app != null) app.stop();
    }

    @Test
    public void loginChecksTheFieldsRefusesAWrongPasswordAndRemembersOnlyWhenAsked() throws Exception {
        app = fresh(true);
        State.User own = new State.User();
        own.id = "hong.gd";
        own.password = "Zz9~";
        own.name = "홍길동";
        own.bizNos.add("2148867890");
        // The server handles requests while holding the state lock, so the new user is added under
        // that lock and before launch.
        synchronized (app.server.state) { app.server.state.users.put(own.id, own); }
        app.launch();

        // An empty password is refused on the device with the LOGIN_09 dialog, which must be
        // dismissed before the next try.
        logIn(app, "hong.gd", "", true);
        assertEquals(app.current().getString(R.string.LOGIN_09), ((TextView) app.find(R.id.tv_dlg_message)).getText().toString());
        app.click(R.id.btn_dlg_ok);
        logIn(app, "hong.gd", "Zz9", true);
        // The server answers a mismatched password with code 1001 and this message, and the screen
        // stays on login.
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", confirmAlert(app));
        assertTrue(app.current() instanceof LoginActivity);

        logIn(app, "hong.gd", "Zz9~", true);
        assertTrue(app.current() instanceof MainActivity);
        // The password travels encoded: "Zz9~" is sent as A5A793E7, by the nibble swap that
        // MakePasswordTest checks.
        assertEquals("A5A793E7", sent(app.calls("CARMN_0000").get(1), "USER_PW"));
        // With remember on, the ID and the encoded password are stored, and BIZ_NO is taken from
        // the user's only business.
        assertEquals("hong.gd", prefs().get("USER_ID"));
        assertEquals("A5A793E7", prefs().get("USER_PASSWORD"));
        assertEquals("2148867890", MemoryPreferences.getString("BIZ_NO"));
        assertEquals("홍길동", ((TextView) app.find(R.id.tv_user_nm)).getText().toString());

        // The first app is stopped and a fresh one is built, so the second login starts from clean
        // state.
        stop();
        app = fresh(true);
        app.launch();
        logIn(app, "driver02", "test5678", false);
        assertTrue(app.current() instanceof MainActivity);
        // With remember off, an empty ID is stored.
        assertEquals("", prefs().get("USER_ID"));
        assertEquals("1208812345", MemoryPreferences.getString("BIZ_NO"));
    }

    /** What the find pages' script hands to BrowserBridge.iWebAction when the user confirms. */
    private static String pageAction(String id, String password) throws Exception {
        // _action_data is a JSON string nested inside the outer object, not an object, because it
        // is added after toString.
        String data = new JSONObject().put("_id", id).put("_passwd", password).toString();
        return new JSONObject().put("_action_code", "2001").put("_action_data", data).toString();
    }

    @Test
    public void theFindPagesOpenFromLoginAndReturnToItWhenThePageSendsIdAndPassword() throws Exception {
        app = fresh(true);
        app.launch();
        app.click(R.id.btn_findpwd);
        RegisterActivity page = (RegisterActivity) app.current();
        BizWebView web = page.findViewById(R.id.web_view);
        assertEquals(app.server.findPwUrl(), shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the page-finished callback is fired by hand; the
        // title is set from it.
        shadowOf(web).getWebViewClient().onPageFinished(web, app.server.findPwUrl());
        assertEquals(page.getString(R.string.FIND_USER_PW), ((TextView) page.findViewById(R.id.tv_title1_title)).getText().toString());

        BizWebView.JsBridge bridge = (BizWebView.JsBridge) shadowOf(web).getJavascriptInterface("BrowserBridge");
        // An empty password leaves the page open; only both values close it and return to login.
        bridge.iWebAction(pageAction("driver02", ""));
        app.settle();
        assertSame(page, app.current());
        bridge.iWebAction(pageAction("driver02", "test5678"));
        app.settle();
        assertTrue(page.isDestroyed());
        assertTrue(app.current() instanceof LoginActivity);

        app.click(R.id.btn_findid);
        web = app.current().findViewById(R.id.web_view);
        assertEquals(app.server.findIdUrl(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linksOfTheFindPagesSiteStayInTheViewOthersGoToTheBrowserAndNoDialerIsNoCrash() throws Exception {
        app = fresh(true);
        app.launch();
        app.click(R.id.btn_findpwd);
        BizWebView web = app.current().findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL of the find pages' own site is consumed and loaded in the same view.
        assertTrue(client.shouldOverrideUrlLoading(web, app.server.findIdUrl()));
        assertEquals(app.server.findIdUrl(), shadowOf(web).getLastLoadedUrl());

        // An outside URL leaves the view's last URL unchanged and starts an ACTION_VIEW intent,
        // recorded in app.outside.
        client.shouldOverrideUrlLoading(web, "https://www.example.com/notice");
        app.settle();
        assertEquals(app.server.findIdUrl(), shadowOf(web).getLastLoadedUrl());
        Intent browser = app.outside.get(app.outside.size() - 1).getValue().intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/notice", browser.getDataString());

        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // tel: has no handler here; the call must still return true without crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a device without a dialer
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0212345678"));
    }

    @Test
    public void whenTheServerEndsTheSessionTheUserIsSentBackToLogin() throws Exception {
        app = fresh(true);
        // The stored password is the encoded form of "drive1234!" (see MakePasswordTest), so
        // launch logs in by itself and lands on MainActivity.
        prefs().put("USER_ID", "driver01");
        prefs().put("USER_PASSWORD", "46279667561323334312");
        app.launch();
        Activity main = app.current();
        assertTrue(main instanceof MainActivity);

        // With requireLogin set and loggedIn emptied, the server refuses every call except
        // CARMN_0000 for this USER_ID with code 0001, so the refresh gets the session message.
        app.server.requireLogin = true;
        synchronized (app.server.state) { app.server.state.loggedIn.clear(); }
        ((SwipeRefreshLayout.OnRefreshListener) main).onRefresh();
        app.settle();
        assertEquals("세션이 만료되었습니다. 다시 로그인해 주세요.", confirmAlert(app));
        assertTrue(main.isDestroyed());
        assertTrue(app.current() instanceof LoginActivity);
    }
}
