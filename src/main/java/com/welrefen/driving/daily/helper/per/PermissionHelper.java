/*
 * Gathers static permission helpers for the image-picking flow, and also serves as the
 * Serializable carrier of a permission list sent to PermissionCheck. startPermissionCheck either
 * launches PermissionCheck for camera and storage or opens the picker directly. handlePermissions
 * and handleNext then choose camera or gallery using a one-time flag kept in the STATUS_PREF
 * shared preferences. The flag starts true, getStatus reads it, and saveStatus sets it to false,
 * the only value written here.
 */
package com.welrefen.driving.daily.helper.per;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.welrefen.driving.daily.helper.utils.ImagePicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PermissionHelper implements Serializable {

    /**
     * Static, so it is not serialized with the permissions list. getStatus and saveStatus store
     * the latest activity in it.
     */
    private static Activity activity;
    /**
     * Package-private so PermissionCheck can read it after deserializing. The list must itself be
     * serializable to travel in an Intent extra, which the ArrayList built in startPermissionCheck
     * is.
     */
    List<String> permissions;
    
    public PermissionHelper(List<String> permissions) {
        this.permissions = permissions;
    }

    /*
     * Opens PermissionCheck when camera or storage access is missing,
     * otherwise shows the image picker on CreateOperationActivity.
     */
    public static void startPermissionCheck(String message, Activity activity, Fragment fragment) {
        try {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            String[] permissionArray = permissions.toArray(new String[permissions.size()]);

            // This assigns the parameter, not the static field. With a fragment, its host activity
            // replaces the activity argument for everything below.
            if (fragment != null) {
                activity = fragment.getActivity();
            }

            // The simple class name selects the action when everything is granted. Only
            // CreateOperationActivity gets the picker; any other activity returns without doing
            // anything.
            String className = activity.getClass().getSimpleName();

            if (!allGranted(activity, permissionArray)) {
                Intent intent = new Intent(activity, PermissionCheck.class);
                intent.putExtra("PERMISSION", new PermissionHelper(permissions));
                intent.putExtra("SMS", message);
                // Request code 100 returns PermissionCheck's RESULT_OK or RESULT_CANCELED to the
                // calling activity's onActivityResult.
                activity.startActivityForResult(intent, 100);

            } else {
                switch (className) {
                    case "CreateOperationActivity":
                        ImagePicker.getInstance().setContext(activity, fragment);
                        ImagePicker.getInstance().showPickerDialog();
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Reads the stored status flag; true until saveStatus has run.
     */
    public static boolean getStatus(Activity activity) {
        PermissionHelper.activity = activity;

        return activity.getApplicationContext().getSharedPreferences("STATUS_PREF", Context.MODE_PRIVATE)
                .getBoolean("Status", true);
    }

    private static void saveStatus(Activity activity) {
        PermissionHelper.activity = activity;

        SharedPreferences.Editor editor = activity.getApplicationContext()
                .getSharedPreferences("STATUS_PREF", Context.MODE_PRIVATE).edit();
        editor.putBoolean("Status", false);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getStatus already sees false.
        editor.apply();
    }

    /*
     * True when every permission is granted; always true below Marshmallow
     * or when context or permissions are null.
     */
    public static boolean allGranted(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first missing permission; an empty array yields true.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /*
     * Returns the permissions that are not granted.
     */
    public static List<String> getDenied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();

        // Unlike allGranted, there is no null or version check, so context and permissions must be
        // non-null. The result keeps input order and keeps duplicates.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }

        return denied;
    }
/*
 * While the status flag is set, opens the camera or the gallery for
 * whichever permission is granted and clears the flag.
 * */
    public static void handlePermissions(Activity activity) {
        if (getStatus(activity)) {
            // Camera wins when both permissions are granted. The flag is cleared only after
            // something launches, so with neither granted the next call tries again.
            if (allGranted(activity, new String[]{Manifest.permission.CAMERA})) {
                ImagePicker.getInstance().setContext(activity, null);
                ImagePicker.getInstance().launchCamera();
                saveStatus(activity);

            } else if (allGranted(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                ImagePicker.getInstance().setContext(activity, null);
                ImagePicker.getInstance().launchGallery();
                saveStatus(activity);
            }
        }
    }

    /*
     * While the status flag is set, shows the picker dialog and clears the flag;
     * afterwards opens the camera or the gallery for the selected menu entry
     * when its permission is granted.
     * */
    public static void handleNext(Activity activity) {
        if (getStatus(activity)) {
            ImagePicker.getInstance().showPickerDialog();
            saveStatus(activity);

        } else {
            // Index 0 means camera and 1 means gallery. Any other index, or a missing permission,
            // does nothing.
            if (ImagePicker.getInstance().getSelectedMenuIndex() == 0) {
                if (allGranted(activity, new String[]{Manifest.permission.CAMERA})) {
                    ImagePicker.getInstance().setContext(activity, null);
                    ImagePicker.getInstance().launchCamera();
                }

            } else if (ImagePicker.getInstance().getSelectedMenuIndex() == 1) {
                if (allGranted(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    ImagePicker.getInstance().setContext(activity, null);
                    ImagePicker.getInstance().launchGallery();
                }
            }
        }
    }
}
