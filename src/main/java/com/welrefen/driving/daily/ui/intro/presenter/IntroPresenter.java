/*
 * Fetches startup settings from AppConfig.gateUrl through ApiRequester and turns them into one
 * code passed to IntroView.onUserChoice: 0 on every error, stop or store path, and 1 where startup
 * goes on. requestData starts the request, and the result comes back to onResponse or onError
 * through the listener registered in the constructor. When the service is up, the response fields
 * are copied into MemoryPreferences. The installed version is then checked against the minimum and
 * latest versions, and an update or notice dialog may run first. Codes from dialogs are sent
 * later, when a button is pressed.
 */
package com.welrefen.driving.daily.ui.intro.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.request.AppVersionResponse;
import com.welrefen.driving.daily.helper.dialog.SystemDialogs;
import com.welrefen.driving.daily.config.AppConfig;
import com.welrefen.driving.daily.helper.network.ApiRequester;
import com.welrefen.driving.daily.ui.intro.view.IntroView;
import com.webcash.sws.pref.MemoryPreferences;

public final class IntroPresenter implements ApiRequester.ResultListener
{
    Context context;
    /**
     * Must be assigned before requestData, because every outcome, including those from dialog
     * buttons, is reported through it.
     */
    public IntroView view;
    private ApiRequester requester;
    public IntroPresenter(Context context)
    {
        this.context = context;
        // Passing this registers the presenter as the listener, so results arrive in onResponse or
        // onError.
        requester = new ApiRequester(context,this);
    }
    public final void requestData()
    {
        try{
            // onResponse acts only on this same tag. If starting the request fails, the exception
            // is only logged and the view hears nothing.
            requester.requestUrl("MG_DATA", AppConfig.gateUrl);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public final void onError(Object result)
    {
        try{
            // Any request error sends 0, the same code as a stopped service.
            view.onUserChoice(0);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public final void onResponse(String tag, Object result) 
    {
        try{
            if("MG_DATA".equals(tag))
            {
                final AppVersionResponse versionResponse = new AppVersionResponse(result);

                // An empty value counts as unavailable; otherwise Boolean.parseBoolean decides.
                // Only "true", in any letter case, passes, so a value such as "Y" also counts as
                // unavailable.
                boolean isServiceAvailable = versionResponse.getString( versionResponse.keys.availableServiceKey ).equals("") ? false : Boolean.parseBoolean(versionResponse.getString( versionResponse.keys.availableServiceKey ));
                // An empty act text falls back to the mg_service_reason string. The same message
                // is reused for the notice dialog further down.
                String noticeMessage = versionResponse.getAct().equals("") ?  context.getString(R.string.mg_service_reason): versionResponse.getAct();
                
                // 서비스 정지 상태
                if(!isServiceAvailable)
                {
                    // The single button sends 0, so a stopped service always ends with 0.
                    SystemDialogs.showOneButtonDialog(context, context.getString(R.string.POP_010), noticeMessage, context.getString(R.string.POP_05), new SystemDialogs.ButtonListener() {
                        @Override
                        public void onResult(int buttonType) {
                            view.onUserChoice(0);
                        }
                    });
                }
                else
                {
                    // These values are stored only when the service is available; a stopped
                    // service leaves MemoryPreferences untouched by this response.
                    MemoryPreferences.put("BIZ_URL",versionResponse.getString( versionResponse.keys.bizplayUrlKey ));
                    MemoryPreferences.put("LOCALE",versionResponse.getString( versionResponse.keys.localeKey ));
                    MemoryPreferences.put("UPDATE_ACT",versionResponse.getUpdateAct());
                    MemoryPreferences.put("ACT_CLOSE",versionResponse.isActClose());
                    MemoryPreferences.put("APPSTORE_URL",versionResponse.getAppstoreUrl());
                    MemoryPreferences.put("PROGRAM_VER",versionResponse.getProgramVer());
                    MemoryPreferences.put("MIN_VERC_ACT",versionResponse.getMinimumVer());
                    MemoryPreferences.put("ACT",versionResponse.getAct());
                    MemoryPreferences.put("UPDATE_CLOSE",versionResponse.isUpdateClose());
                    MemoryPreferences.put("ACT_YN",versionResponse.isActYn());
                    MemoryPreferences.put("MASTER_ID",versionResponse.getString( versionResponse.keys.masterIdKey ));
                    MemoryPreferences.put("CLOUDE_API",versionResponse.getString( versionResponse.keys.cloudKey ));
                    MemoryPreferences.put("CLOUDE_URL",versionResponse.getString( versionResponse.keys.cloudUrlKey ));
                    MemoryPreferences.put("FIND_USER_ID",versionResponse.getString( versionResponse.keys.forgetIdUrlKey ));
                    MemoryPreferences.put("FIND_USER_PW",versionResponse.getString( versionResponse.keys.forgetPwUrlKey ));

                    // Versions are compared part by part as numbers (see compareVersions), so
                    // "1.10.0" is above "1.9.9". A non-numeric part throws, is caught below, and
                    // the view gets no call.
                    String installedVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    String latestVersion = versionResponse.getProgramVer();
                    String minimumVersion = versionResponse.getMinimumVer();

                    // Declared final because the dialog listeners below read these values after
                    // this method has returned.
                    final boolean isDialogClose = versionResponse.isUpdateClose();
                    final String forceUpdateUrl = versionResponse.getAppstoreUrl();
                    final String forceUpdateAct = versionResponse.getUpdateAct();

                    // Startup goes on only when the installed version is at least both the minimum
                    // and the latest version. Example: installed 1.2.0, minimum 1.0, latest 1.3
                    // gives compareVersions(latest, installed) > 0, so the update dialog shows
                    // even though the minimum is met.
                    boolean isGoNext = !(compareVersions(minimumVersion, installedVersion) > 0 || compareVersions(latestVersion, installedVersion) > 0);

                    // 현재 버전이 낮을 때
                    if(!isGoNext)
                    {
                        // 업데이트 안내 팝업
                        if(!isDialogClose)
                        {
                            // OK opens the store and ends with 0; CANCEL skips the update and goes
                            // on with 1.
                            SystemDialogs.showTwoButtonDialog(context, context.getString(R.string.POP_010),forceUpdateAct, context.getString(R.string.POP_011), context.getString(R.string.POP_05), new SystemDialogs.ButtonListener() {
                                @Override
                                public void onResult(int buttonType) {
                                    switch (buttonType)
                                    {
                                        case SystemDialogs.ButtonType.OK:

                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse( forceUpdateUrl.equals("") ? "market://details?id=" +  context.getPackageName() : forceUpdateUrl));
                                            context.startActivity(intent);
                                            view.onUserChoice(0);
                                            break;
                                        case SystemDialogs.ButtonType.CANCEL:
                                            view.onUserChoice(1);
                                            break;
                                    }
                                }
                            });
                        }
                        else
                        {
                            // With isUpdateClose true, both buttons end in 0: OK opens the store
                            // and then falls through into the CANCEL case.
                            SystemDialogs.showTwoButtonDialog(context ,context.getString(R.string.POP_010),forceUpdateAct, context.getString(R.string.POP_011), context.getString(R.string.POP_05), new SystemDialogs.ButtonListener() {
                                @Override
                                public void onResult(int buttonType) {
                                    switch (buttonType)
                                    {
                                        case SystemDialogs.ButtonType.OK:
                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse( forceUpdateUrl.equals("") ? "market://details?id=" +  context.getPackageName() : forceUpdateUrl));
                                            context.startActivity(intent);
                                            // 스토어 이동 후 아래 종료 처리로 이어짐

                                        case SystemDialogs.ButtonType.CANCEL:
                                            view.onUserChoice(0);
                                            break;
                                    }
                                }
                            });
                        }

                    }
                    else // go next
                    {
                        // Reached only when no update is needed; the act flag decides whether a
                        // notice dialog comes first.
                        final boolean isAct = versionResponse.isActYn();
                        final boolean isActClose = versionResponse.isActClose();

                        if (isAct)
                        {
                            SystemDialogs.showOneButtonDialog(context , context.getString(R.string.POP_010), noticeMessage, context.getString(R.string.POP_05), new SystemDialogs.ButtonListener() {
                                @Override
                                public void onResult(int buttonType)
                                {
                                    // isActClose turns the notice into a stop (0); otherwise the
                                    // user goes on with 1 after reading it.
                                    view.onUserChoice(isActClose ? 0 : 1);
                                }
                            });
                        }
                        else
                        {
                            // With no notice, startup goes on at once and no dialog is shown.
                            view.onUserChoice(1);
                        }
                    }
                }
            }

        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Compares two versions part by part as numbers; commas count as dots and a missing part as 0.
     * Example: "1.10.0" against "1.9.9" gives a positive result.
     */
    private static int compareVersions(String a, String b)
    {
        // Commas become dots before splitting, so "1,2" equals "1.2". An empty or non-numeric part
        // makes Integer.parseInt throw NumberFormatException; an empty string splits into one
        // empty part and throws too.
        String[] partsA = a.trim().replace(",", ".").split("\\.");
        String[] partsB = b.trim().replace(",", ".").split("\\.");
        // The shorter list is padded with 0, so "1.2" and "1.2.0" compare equal. The first part
        // that differs decides: "2.0" against "1.9.9" returns a positive result at index 0.
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++)
        {
            int result = Integer.compare(i < partsA.length ? Integer.parseInt(partsA[i]) : 0,
                    i < partsB.length ? Integer.parseInt(partsB[i]) : 0);
            if (result != 0) return result;
        }
        return 0;
    }
}
