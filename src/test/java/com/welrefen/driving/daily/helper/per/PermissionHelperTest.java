/*
 * Checks PermissionHelper.allGranted and getDenied against the application's shadow, granting
 * permissions in two steps. The null context and null list cases count as all granted.
 */
package com.welrefen.driving.daily.helper.per;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** PermissionHelper's granted check and denied list, which the permission gates rest on. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void allGrantedOnlyWhenNoneIsDeniedAndGetDeniedListsTheRestInOrder() {
        Application context = RuntimeEnvironment.getApplication();
        String[] three = {CAMERA, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE};
        // Only READ_PHONE_STATE is granted, so the other two of the three stay denied.
        shadowOf(context).grantPermissions(READ_PHONE_STATE);

        assertFalse(PermissionHelper.allGranted(context, three));
        // The denied permissions come back in the order they were asked, not sorted.
        assertEquals(Arrays.asList(CAMERA, WRITE_EXTERNAL_STORAGE), PermissionHelper.getDenied(context, three));
        assertTrue(PermissionHelper.allGranted(context, new String[]{READ_PHONE_STATE}));
        assertTrue(PermissionHelper.allGranted(null, three));
        assertTrue(PermissionHelper.allGranted(context, null));

        // Once the rest are granted, getDenied returns an empty list, not null.
        shadowOf(context).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionHelper.allGranted(context, three));
        assertEquals(Collections.emptyList(), PermissionHelper.getDenied(context, three));
    }
}
