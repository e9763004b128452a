package com.welrefen.driving.daily.run;

import android.Manifest;
import android.app.Activity;

import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;


/**
 * The program's start (not a test; the test run leaves it out): starts the stub server, opens the
 * launcher activity, runs until the screen settles, prints the activity reached and its texts and
 * saves target/start.png. -Dstart.user and -Dstart.password save credentials first, as
 * "remember me" does, so the intro logs in by itself. Run by `mvn test -Dstart` (README), which
 * draws with Robolectric's native graphics where they exist (Linux x86_64).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner();
        try {
            Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .grantPermissions(Manifest.permission.READ_PHONE_STATE);
            String user = System.getProperty("start.user", "");
            if (!user.isEmpty()) app.saveLogin(user, System.getProperty("start.password", ""));
            app.launch();
            Activity reached = app.current();
            System.out.println("Activity reached: " + (reached == null ? "none (the app closed)" : reached.getClass().getName()));
            if (reached == null) return;
            for (String text : app.texts()) System.out.println("  " + text);
            File png = new File("target/start.png");
            app.screenshot(png);
            System.out.println("Screen saved: " + png.getAbsolutePath());
        } finally {
            app.stop();
        }
    }
}
