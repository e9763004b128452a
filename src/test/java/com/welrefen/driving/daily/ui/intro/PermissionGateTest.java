package com.welrefen.driving.daily.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welrefen.driving.daily.helper.per.PermissionCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J1: without READ_PHONE_STATE the intro hands over to PermissionCheck (request code 100). */
@RunWith(RobolectricTestRunner.class)
public class PermissionGateTest {

    @Test
    public void introWithoutPhoneStateStartsPermissionCheck() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        ShadowActivity.IntentForResult next = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(PermissionCheck.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(100, next.requestCode);
        Intent intent = next.intent;
        assertEquals(intro.getString(com.welrefen.driving.daily.R.string.PERM_08), intent.getStringExtra("SMS"));
    }
}
