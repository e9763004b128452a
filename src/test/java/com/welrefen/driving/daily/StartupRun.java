package com.welrefen.driving.daily;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.webcash.sws.pref.MemoryPreferences;
import com.webcash.sws.pref.PreferenceDelegator;
import com.welrefen.driving.daily.run.AppRunner;
import com.welrefen.driving.daily.ui.user.presenter.LoginPresenter;

import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/** Test helper for the start-up and log-in jobs: a fresh app process and the log-in screen's input. */
public final class StartupRun {

    /** The stub server and a process with nothing in memory or saved; READ_PHONE_STATE granted when asked. */
    public static AppRunner fresh(boolean grant) throws Exception {
        MemoryPreferences.values.clear();
        LoginPresenter.getBizList().clear();
        for (String key : new String[]{"USER_ID", "USER_PASSWORD", "AUTO_LOGIN"}) prefs().remove(key);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return new AppRunner();
    }

    public static PreferenceDelegator prefs() {
        return PreferenceDelegator.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Types into the log-in screen, sets "remember me" and taps the log-in button. */
    public static void logIn(AppRunner app, String id, String password, boolean remember) {
        ((EditText) app.find(R.id.et_id)).setText(id);
        ((EditText) app.find(R.id.et_pwd)).setText(password);
        ((CheckBox) app.find(R.id.chk_remember_me)).setChecked(remember);
        app.click(R.id.btn_login);
    }

    /** The message of the showing alert (ApiRequester's), after which its button is tapped. */
    public static String confirmAlert(AppRunner app) {
        AlertDialog alert = (AlertDialog) app.dialog();
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        return message;
    }

    public static String sent(State.ApiCall call, String key) {
        return call.reqData.get(key).getAsString();
    }
}
