/*
 * Checks the permissions carried in the launching intent and finishes with RESULT_OK or
 * RESULT_CANCELED for its caller. onCreate collects the ungranted ones. If the first of them
 * should show a rationale, it opens PermissionDialog, whose confirm button sends the user to the
 * app's system settings; otherwise it asks for every ungranted permission at once. The settings
 * path ends in onActivityResult, which rechecks the snapshot in deniedPermissions. The direct
 * request ends in onRequestPermissionsResult.
 */
package com.welrefen.driving.daily.helper.per;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.welrefen.driving.daily.helper.dialog.callback.ClickCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheck extends AppCompatActivity {
    
    /**
     * Snapshot of the permissions found ungranted in onCreate. After the settings screen returns,
     * onActivityResult rechecks exactly these, not the full list from the intent.
     */
    private String[] deniedPermissions;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The extra must hold a PermissionHelper, as PermissionHelper.startPermissionCheck
            // puts under this key. Its permissions list may be null, which leaves denied empty.
            PermissionHelper helper = (PermissionHelper) getIntent().getSerializableExtra("PERMISSION");
            List<String> denied = new ArrayList<>();
            
            if (helper.permissions != null) {
                for (String permission : helper.permissions) {
                    if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        denied.add(permission);
                    }
                }
            }
            
            deniedPermissions = denied.toArray(new String[denied.size()]);
            
            // When nothing is denied, no dialog is shown and the activity finishes with RESULT_OK
            // (see the end of this block).
            if (!denied.isEmpty()) {
                // Only the first ungranted permission decides the path, since both branches break.
                // With CAMERA and storage denied and no rationale flagged for CAMERA, both are
                // requested together. If CAMERA has a rationale, the dialog lists both.
                for (String permission : denied) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        // onCreate already runs on the main thread, so runOnUiThread runs the body
                        // at once. The isFinishing check skips the dialog if the activity is
                        // already closing.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    String message = getIntent().getStringExtra("SMS");
                                    final PermissionDialog dialog = new PermissionDialog(PermissionCheck.this, denied, message);
                                    dialog.listener = new ClickCallback() {
                                        @Override
                                        public void onConfirm() {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.parse("package:" + getPackageName()));
                                            // Request code 100 routes the return from the settings
                                            // screen to onActivityResult.
                                            startActivityForResult(intent, 100);
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Cancel ends the flow with RESULT_CANCELED without
                                            // asking the system for the permissions.
                                            setResult(Activity.RESULT_CANCELED);
                                            finish();
                                            dialog.dismiss();
                                        }
                                    };

                                    dialog.show();
                                }
                            }
                        });

                        break;

                    } else {
                        // Requests all ungranted permissions, not only the first; code 101 is the
                        // case handled in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), 101);

                        break;
                    }
                }
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // When any permission in the snapshot is still missing, no result is set, so the
            // caller receives the activity default, RESULT_CANCELED.
            if (PermissionHelper.allGranted(this, deniedPermissions)) {
                setResult(Activity.RESULT_OK);
            }
            
            finish();
        }
    }

    /**
     * For 101, RESULT_OK needs every requested permission granted. Camera granted with storage
     * denied returns RESULT_CANCELED. Empty result arrays give RESULT_CANCELED.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            switch (requestCode) {
                case 101:
                    boolean result = permissions.length > 0;

                    // grantResults is read at the same index as permissions. A status other than
                    // granted or denied is skipped without logging and leaves result unchanged.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.d("Permissions", "Permission Granted: " + permissions[i]);

                        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            Log.d("Permissions", "Permission Denied: " + permissions[i]);
                            result = false;
                        }
                    }

                    if (result) {
                        setResult(Activity.RESULT_OK);
                        finish();

                    } else {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                    break;

                default:
                    // Other request codes go to the base implementation and leave this activity
                    // open.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
