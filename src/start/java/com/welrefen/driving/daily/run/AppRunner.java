package com.welrefen.driving.daily.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import android.Manifest;

import com.webcash.sws.pref.PreferenceDelegator;
import com.welrefen.driving.daily.config.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric the way a person uses it: starts the stub server, points the gate
 * setting at it, opens activities as the app starts them, hands results back to the activity that
 * asked, and runs the main looper while the network answers. Used by the start command and tests.
 */
public final class AppRunner {

    public final StubServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppRunner() throws java.io.IOException {
        server = StubServer.start(0);
        server.quiet = true;
        AppConfig.gateUrl = server.gateUrl();
    }

    public void stop() {
        for (ActivityController<? extends Activity> c : stack) {
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        server.stop();
    }

    /**
     * Grants READ_PHONE_STATE and saves the credentials as "remember me" leaves them (the password
     * encoded as the app sends it), so the intro logs in by itself.
     */
    public void saveLogin(String user, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PreferenceDelegator prefs = PreferenceDelegator.getInstance(RuntimeEnvironment.getApplication());
        prefs.put("USER_ID", user);
        prefs.put("USER_PASSWORD", StubServer.encodePassword(password));
    }

    /** The requests the server got for one API, oldest first. */
    public List<State.ApiCall> calls(String apiId) {
        List<State.ApiCall> out = new ArrayList<>();
        synchronized (server.state) {
            for (State.ApiCall c : server.state.calls) if (c.apiId.equals(apiId)) out.add(c);
        }
        return out;
    }

    /** Opens the manifest's launcher activity. */
    public Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(launch);
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top that has not finished. */
    public Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /**
     * Runs the main looper until the app is quiet: network replies delivered, started activities
     * opened, finished activities closed with their result handed to the one that asked for it.
     */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= followStarts();
            busy |= closeFinished();
            if (busy) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince > 400) return;
            try { Thread.sleep(15); } catch (InterruptedException e) { return; }
        }
    }

    private boolean followStarts() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
            if (next == null) continue;
            Intent intent = next.intent;
            if (intent.getComponent() == null) { // a copy: the started intent is the key its result is handed back under
                intent = new Intent(intent).setComponent(intent.resolveActivity(a.getPackageManager()));
            }
            if (intent.getComponent() == null) { // another app's screen (camera, store, dialer): the test answers it
                outside.add(new java.util.AbstractMap.SimpleEntry<Activity, ShadowActivity.IntentForResult>(a, next));
                return true;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type;
            try {
                type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.setup();
            if (next.requestCode >= 0) resultCallers.put(controller.get(), new Object[]{a, next.intent});
            return true;
        }
        return false;
    }

    private final java.util.Map<Activity, Object[]> resultCallers = new java.util.HashMap<>();

    /** Intents for another app's screen, with the activity that started them, in order; answer with receiveResult. */
    public final List<java.util.Map.Entry<Activity, ShadowActivity.IntentForResult>> outside = new ArrayList<>();

    private boolean closeFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            Activity a = c.get();
            if (!a.isFinishing() || a.isDestroyed()) continue;
            Object[] caller = resultCallers.remove(a);
            c.pause().stop().destroy();
            stack.remove(i);
            if (caller != null && !((Activity) caller[0]).isDestroyed()) {
                ShadowActivity child = shadowOf(a);
                shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], child.getResultCode(), child.getResultIntent());
            }
            changed = true;
        }
        return changed;
    }

    /** Clicks a view of the showing dialog, or else of the current activity. */
    public void click(int id) {
        View v = find(id);
        if (v == null) throw new AssertionError("no view " + id + " on " + current());
        v.performClick();
        settle();
    }

    public View find(int id) {
        Dialog d = dialog();
        if (d != null) {
            View v = d.findViewById(id);
            if (v != null) return v;
        }
        return current().findViewById(id);
    }

    /** The latest dialog if it is showing. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Every text on the showing dialog, or else on the current activity. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Dialog d = dialog();
        collect(d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws the current activity (and a showing dialog over it) into a PNG. */
    public void screenshot(File png) throws Exception {
        View decor = current().getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
