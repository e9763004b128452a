/*
 * Lets the user pick an image by camera or gallery, for the activity or fragment registered
 * through setContext. setContext must run before any other call, since every method reads the
 * stored activity. The dialog listener launches the camera or gallery and stores the chosen source
 * under MENU_INDEX_CHOSE, where getSelectedMenuIndex reads it back. Both launches first check a
 * permission. If the permission is missing, they start a permission request and return without
 * launching.
 */
package com.welrefen.driving.daily.helper.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;

import androidx.core.content.ContextCompat;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.dialog.PictureChoiceDialog;
import com.welrefen.driving.daily.helper.per.PermissionHelper;
import com.webcash.sws.pref.PreferenceDelegator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A single shared instance, so the values from the last setContext call apply to every caller.
 */
public final class ImagePicker {

    private static ImagePicker instance;
    private String filePath;
    private String className;
    private Activity activity;
    private Fragment fragment;

    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /**
     * When a fragment is given, its host activity and its class name take priority over the
     * activity argument. Otherwise the activity argument must be non-null.
     */
    public final void setContext(Activity activity, Fragment fragment) {
        if (fragment != null) {
            this.activity = fragment.getActivity();
            this.fragment = fragment;
            this.className = fragment.getClass().getSimpleName();
        } else {
            this.activity = activity;
            this.className = activity.getClass().getSimpleName();
        }
    }

    /**
     * Returns 0 for camera and 1 for gallery, as stored by the dialog listener.
     */
    public final int getSelectedMenuIndex() {
        return Integer.parseInt(PreferenceDelegator.getInstance(activity).get("MENU_INDEX_CHOSE"));
    }

    public final void showPickerDialog() {
        PictureChoiceDialog pictureChoiceDialog = new PictureChoiceDialog(activity);
        pictureChoiceDialog.listener = new PictureChoiceDialog.PictureChoiceListener() {
            @Override
            public void onCamera() {
                // The camera launch waits 300 ms, and the choice is recorded only after
                // launchCamera returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        launchCamera();
                        PreferenceDelegator.getInstance(activity).put("MENU_INDEX_CHOSE", String.valueOf(0));
                    }
                }, 300);
            }

            @Override
            public void onGallery() {
                launchGallery();
                PreferenceDelegator.getInstance(activity).put("MENU_INDEX_CHOSE", String.valueOf(1));
            }
        };
    }

    /**
     * Builds a file name from the current time to the second, with a .png extension, so two
     * captures in the same second share one path. From API 24 on, the file goes in the app's first
     * external cache directory; on older versions it goes in the shared camera folder.
     */
    public final void launchCamera() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            filePath = ContextCompat.getExternalCacheDirs(activity)[0].getAbsolutePath() + "/";
        } else {
            filePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
        }

        String imageFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()) + ".png";
        String imagePath = filePath + imageFileName;

        if (!PermissionHelper.allGranted(activity, new String[]{Manifest.permission.CAMERA})) {
            PermissionHelper.startPermissionCheck(activity.getString(R.string.PERM_09), activity, fragment);
            return;
        }

        // Allows passing a file:// Uri to the camera app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The builder has no rules set, so this replaces the current VM policy with one that
        // checks nothing.
        StrictMode.setVmPolicy(builder.build());

        File file = new File(imagePath);
        Uri uri = Uri.fromFile(file);
        CameraImageHelper.dispatchCapture(activity, uri);
    }

    /**
     * Only the class name CreateOperationActivity leads to a pick request, which uses request code
     * 9998 and a limit of one image. Any other registered class name does nothing once the
     * permission check passes.
     */
    public final void launchGallery() {
        if (!PermissionHelper.allGranted(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            PermissionHelper.startPermissionCheck(activity.getString(R.string.PERM_09), activity, fragment);
            return;
        }
        try {
            switch (this.className) {
                case "CreateOperationActivity":
                    Intent intent = new Intent("EVENT.ACTION_SINGLE_PICK");
                    intent.putExtra("MAX_CNT_PICK", 1);
                    activity.startActivityForResult(intent, 9998);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
