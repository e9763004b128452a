package com.welrefen.driving.daily.ui.user;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** LoginActivity.makePassword: each byte's nibbles swapped, as upper-case hex; nothing for nothing. */
@RunWith(RobolectricTestRunner.class)
public class MakePasswordTest {

    @Test
    public void swapsTheNibblesOfEachByteIntoUpperCaseHex() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).get();
        Method make = LoginActivity.class.getDeclaredMethod("makePassword", String.class);
        make.setAccessible(true);
        assertEquals("46279667561323334312", make.invoke(login, "drive1234!"));
        assertEquals("A5A793E7", make.invoke(login, "Zz9~")); // 0x7A gives 0xA7: a byte above 0x7F
        assertEquals("3C9A", make.invoke(login, "\u00e9")); // UTF-8 C3 A9: bytes above 0x7F in
        assertEquals("", make.invoke(login, ""));
        assertEquals("", make.invoke(login, (Object) null));
    }
}
