/*
 * Startup screen that checks READ_PHONE_STATE, then adds device and app details to the shared user
 * agent and starts IntroPresenter. If the permission is missing, PermissionCheck opens under
 * request code 100. If the permission is still missing after that, a PermissionDialog offers the
 * app settings screen, and the return from there either continues or ends the activity. BizWebView
 * reads AppConfig.userAgent when it is constructed, so only views created after buildUserAgent
 * carry the added fields. onUserChoice either quits or logs in with saved credentials, and
 * onLoginResult sends the user on to MainActivity or LoginActivity.
 */
package com.welrefen.driving.daily.ui.intro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.config.AppConfig;
import com.welrefen.driving.daily.helper.dialog.callback.ClickCallback;
import com.welrefen.driving.daily.helper.per.PermissionCheck;
import com.welrefen.driving.daily.helper.per.PermissionDialog;
import com.welrefen.driving.daily.helper.per.PermissionHelper;
import com.welrefen.driving.daily.ui.intro.presenter.IntroPresenter;
import com.welrefen.driving.daily.ui.intro.view.IntroView;
import com.welrefen.driving.daily.ui.main.MainActivity;
import com.welrefen.driving.daily.ui.main.SuperActivity;
import com.welrefen.driving.daily.ui.user.LoginActivity;
import com.welrefen.driving.daily.ui.user.listener.LoginResultListener;
import com.welrefen.driving.daily.ui.user.presenter.LoginPresenter;
import com.webcash.sws.pref.PreferenceDelegator;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends SuperActivity implements IntroView, LoginResultListener {

    private IntroPresenter introPresenter;
    private LoginPresenter loginPresenter;

    //PERMISSION
    private String[] permissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        introPresenter = new IntroPresenter(this);
        loginPresenter = new LoginPresenter(this);

        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        // The array feeds allGranted and getDenied, while the list itself is wrapped in a
        // PermissionHelper for the PermissionCheck screen.
        permissions = permissionList.toArray(new String[permissionList.size()]);

        if (!PermissionHelper.allGranted(this, permissions)) {
            Intent intent = new Intent(IntroActivity.this, PermissionCheck.class);
            intent.putExtra("PERMISSION", new PermissionHelper(permissionList));
            intent.putExtra("SMS", getString(R.string.PERM_08));
            // initFlow is deferred until request 100 returns to onActivityResult.
            startActivityForResult(intent, 100);
        } else {
            initFlow();
        }
    }

    private void initFlow() {
        buildUserAgent();
        startIntroPresenter();
    }

    private void startIntroPresenter() {
        try {
            introPresenter.view = this;
            introPresenter.requestData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HardwareIds")
    private void buildUserAgent() {
        try {
            String deviceId = "";
            String osVer = android.os.Build.VERSION.RELEASE;
            String plfVer = android.os.Build.VERSION.SDK_INT + "";
            String model = android.os.Build.MODEL;
            // A null versionName or a missing package throws here. The catch below then leaves
            // AppConfig.userAgent unchanged, since it is assigned only at the end.
            String appVer = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName.trim();
            String appCode = this.getPackageName();
            deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Each field is appended as ;key=value after the current agent, so a base agent X on
            // SDK 30 becomes X;nma-plf=ADR;nma-plf-ver=30;... and so on.
            StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.userAgent);
            sb.append(";nma-plf=" + "ADR");
            sb.append(";nma-plf-ver=" + plfVer);
            sb.append(";nma-plf-ver_os=" + osVer);

            sb.append(";nma-app-id=" + appCode);
            sb.append(";nma-model=" + model);
            sb.append(";nma-app-ver=" + appVer);
            sb.append(";nma-dev-id=" + deviceId);
            // The new fields are added to the current value, so each call to initFlow appends them
            // once more.
            AppConfig.userAgent = sb.toString();

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onLoginResult(int resultCode) {
        try {
            // Result 0 clears the saved credentials and opens LoginActivity, and 1 opens
            // MainActivity. Any other value does nothing, and the intro stays open.
            switch (resultCode) {
                case 0:
                    loginPresenter.clearSavedCredentials();
                    startActivity(new Intent(IntroActivity.this, LoginActivity.class));
                    finish();
                    break;

                case 1:
                    startActivity(new Intent(IntroActivity.this, MainActivity.class));
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onUserChoice(int choiceNo) {
        try {
            // Choice 0 closes this screen. Choice 1 logs in with the saved ID and password when
            // they exist, otherwise it opens LoginActivity. Other values are ignored.
            switch (choiceNo) {
                case 0:
                    finish();
                    break;

                case 1:
                    if (loginPresenter.hasSavedCredentials()) {
                        try {
                            String userId = PreferenceDelegator.getInstance(IntroActivity.this).get("USER_ID");
                            String userPw = PreferenceDelegator.getInstance(IntroActivity.this).get("USER_PASSWORD");
                            // Setting the listener before requestLogin makes the login answer
                            // arrive in onLoginResult.
                            loginPresenter.listener = IntroActivity.this;
                            loginPresenter.userId = userId;
                            loginPresenter.password = userPw;
                            loginPresenter.groupCode = "001";
                            loginPresenter.requestLogin("CARMN_0000", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        startActivity(new Intent(IntroActivity.this, LoginActivity.class));
                        finish();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case RESULT_OK: {
                        // RESULT_OK from PermissionCheck does not prove the grant, so the
                        // permission is checked again.
                        if (!PermissionHelper.allGranted(this, permissions)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is skipped when the activity is already
                                    // finishing.
                                    if (!isFinishing()) {
                                        PermissionDialog dialog = new PermissionDialog(IntroActivity.this, PermissionHelper.getDenied(IntroActivity.this, permissions), getString(R.string.PERM_08));
                                        dialog.listener = new ClickCallback() {
                                            @Override
                                            public void onConfirm() {
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                                // Settings answers RESULT_CANCELED, so its return comes back under its own
                                                // code, where the permission is checked again.
                                                startActivityForResult(intent, 101);
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onCancel() {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        };
                                        dialog.show();
                                    }
                                }
                            });
                            // The method returns without initFlow, so the flow resumes only from
                            // the settings return handled under default.
                            return;
                        }
                        initFlow();
                        break;
                    }
                    // Any other result from PermissionCheck ends the activity.
                    default:
                        finish();
                        break;
                }
                break;
            default:
                // If the permission is still missing after returning from settings or any other
                // request, the activity finishes. If it is granted, initFlow runs.
                if (!PermissionHelper.allGranted(this, permissions)) {
                    finish();
                    return;
                }
                initFlow();
                break;
        }
    }
}
