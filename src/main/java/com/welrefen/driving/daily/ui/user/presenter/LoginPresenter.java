/*
 * Sends a login request built from the credentials a caller places in its public fields, and turns
 * the server reply into shared in-memory state. requestLogin shows a loading dialog and passes a
 * LoginRequest to an ApiRequester that was given this presenter as its ResultListener. onResponse
 * copies user values into MemoryPreferences, rebuilds the static business list, marks one entry as
 * selected and saves it, then dismisses the dialog and reports 1; onError dismisses the dialog and
 * reports 0. Because the list and the selection helper are static, other screens can read them
 * without holding the presenter.
 */
package com.welrefen.driving.daily.ui.user.presenter;

import android.content.Context;

import com.welrefen.driving.daily.helper.network.ApiRequester;
import com.welrefen.driving.daily.helper.network.LoadingDialog;
import com.welrefen.driving.daily.request.BusinessInfoResponse;
import com.welrefen.driving.daily.request.LoginRequest;
import com.welrefen.driving.daily.request.ResponseParser;
import com.welrefen.driving.daily.ui.main.item.ParcelableItem;
import com.welrefen.driving.daily.ui.user.listener.LoginResultListener;
import com.webcash.sws.pref.MemoryPreferences;
import com.webcash.sws.pref.PreferenceDelegator;

import java.util.ArrayList;

public final class LoginPresenter implements ApiRequester.ResultListener {
    /**
     * 공통
     */
    private static ArrayList<ParcelableItem> bizList;
    /**
     * Must be set before a reply arrives, because both callbacks invoke it without a null check.
     */
    public LoginResultListener listener;
    public Context context;

    /**
     * 데이터
     */
    public String userId;
    /**
     * Expected to be already encoded by the caller; it is sent as given.
     */
    public String password;
    public String groupCode; //그룹 코드
    /**
     * 실행 object
     */
    private ApiRequester requestManager;
    private LoadingDialog loadingDialog;

    /**
     * The requester and dialog are created once per presenter and reused for every request.
     */
    public LoginPresenter(Context context) {
        this.context = context;
        requestManager = new ApiRequester(context, this);
        loadingDialog = new LoadingDialog(context);
    }

    /**
     * 사업자 선택
     */
    public static void saveSelectedBiz(ParcelableItem bizItem) {
        // Stores the whole item plus its code and name under separate keys; onResponse reads
        // KEY_ITEM_BIZ_OBJECT back to restore an earlier choice.
        MemoryPreferences.getInstance().put("KEY_ITEM_BIZ_OBJECT", bizItem);
        MemoryPreferences.getInstance().put("BIZ_NO", bizItem.code);
        MemoryPreferences.getInstance().put("BIZ_NM", bizItem.name);
    }

    /**
     * Creates the shared list on first use, so callers never see null; it lives in a static field
     * and is shared by all presenter instances.
     */
    public static ArrayList<ParcelableItem> getBizList() {
        if(bizList == null)
            bizList = new ArrayList<>();
        return bizList;
    }

    public boolean hasSavedCredentials() {
        try {
            String savedId = PreferenceDelegator.getInstance(context).get("USER_ID");
            String savedPw = PreferenceDelegator.getInstance(context).get("USER_PASSWORD");

            // Equivalent to both saved values being non-empty; any exception during the lookup
            // falls through to return true.
            return !savedId.equals("") && (!savedId.isEmpty() || !savedPw.equals(""))
                    && !savedPw.isEmpty();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Removes both keys that LoginActivity writes when the remember box is checked.
     */
    public void clearSavedCredentials() {
        PreferenceDelegator.getInstance(context).remove("USER_ID");
        PreferenceDelegator.getInstance(context).remove("USER_PASSWORD");
    }

    public void requestLogin(String serviceCode, boolean isShowLoading) {
        try {
            if(isShowLoading) {
                // The dialog stays up until onResponse or onError dismisses it.
                loadingDialog.show();
            }

            // Only CARMN_0000 builds and sends a request.
            switch (serviceCode) {
                case "CARMN_0000":
                    LoginRequest loginRequest = new LoginRequest();
                    loginRequest.setUserId(userId);
                    loginRequest.setUserPw(password);
                    loginRequest.setMoblCd(groupCode); //그룹 코드
                    requestManager.requestApi("CARMN_0000", loginRequest.getRequestData(), false);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String serviceCode, Object object) {
        try {
            switch (serviceCode) {
                case "CARMN_0000":
                    //사업자의 기본 유저 정보
                    ResponseParser rp = new ResponseParser(object);
                    //(1)사업자 목록
                    BusinessInfoResponse bizResp = rp.getBizRecord();

                    // Each value is read from the parsed reply and stored in MemoryPreferences
                    // under a fixed key for other screens to read.
                    MemoryPreferences.getInstance().put("USER_IMG_PATH", rp.getString(rp.keys.userImgPath));           //사용자 이미지
                    MemoryPreferences.getInstance().put("CRTC_PATH", rp.getString(rp.keys.crtcPath));       //인증서 경로

                    MemoryPreferences.getInstance().put("PTL_ID", rp.getString(rp.keys.ptlId));        //PTL_ID
                    MemoryPreferences.getInstance().put("CHNL_ID", rp.getString(rp.keys.chnlId));       //CHNL_ID
                    MemoryPreferences.getInstance().put("USE_INTT_ID", rp.getString(rp.keys.useInttId));   //USE_INTT_ID
                    MemoryPreferences.getInstance().put("BIZ_REC", rp.getBizRecord());        //사업자 정보
                    MemoryPreferences.getInstance().put("USER_NM", rp.getString(rp.keys.userName));            // 사용자 명
                    MemoryPreferences.getInstance().put("USER_ID", rp.getString(rp.keys.userId));       //사용자 아이디
                    MemoryPreferences.getInstance().put("BSNN_NM ", rp.getString(rp.keys.bsnnName));
                    MemoryPreferences.getInstance().put("RSLT_CD", rp.getString(rp.keys.rsltCd));       //결과 코드
                    MemoryPreferences.getInstance().put("RSLT_MSG", rp.getString(rp.keys.rsltMsg));     //결과 메시지

                    // The list is cleared first, so a repeated login replaces the shared list
                    // rather than appending to it.
                    getBizList().clear();
                    for(int i = 0;  i < bizResp.getCount(); i++) {
                        bizResp.moveTo(i);
                        ParcelableItem bizItem = new ParcelableItem(
                                bizResp.getString(bizResp.keys.bizNoKey),
                                bizResp.getString(bizResp.keys.bizNmKey));
                        getBizList().add(bizItem);
                    }

                    //사업자 선택 값
                    try {
                        // A stored selection is found in the new list with indexOf, which relies
                        // on ParcelableItem equality; Math.max turns a missing item's -1 into 0,
                        // so the first business is chosen instead.
                        if (MemoryPreferences.getInstance().values.containsKey("KEY_ITEM_BIZ_OBJECT")) {
                            ParcelableItem currentItem = (ParcelableItem) MemoryPreferences.getInstance().getObject("KEY_ITEM_BIZ_OBJECT");
                            // 목록에 없는 사업자(이전 사용자의 선택)는 첫번째 사업자로 대체
                            int index = Math.max(getBizList().indexOf(currentItem), 0);

                            if(index != -1 && getBizList().get(index) != null) {
                                getBizList().get(index).selected = true;
                                ParcelableItem selectedItem = getBizList().get(index);
                                saveSelectedBiz(selectedItem);
                            }

                        } else {
                            // With no earlier selection the first business is chosen; on an empty
                            // list get(0) throws, the inner catch logs it, and login still reports
                            // 1 with nothing saved.
                            getBizList().get(0).selected = true; //첫번째 사업자 선택 처리
                            ParcelableItem selectedItem = getBizList().get(0);
                            saveSelectedBiz(selectedItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Dismissal and the success callback run even when selection failed, because
                    // that failure is caught above.
                    loadingDialog.dismiss();
                    listener.onLoginResult(1);

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Object object) {
        try {
            loadingDialog.dismiss();
            // Reports 0; LoginActivity acts only on 1, so apart from the dismissed dialog nothing
            // visible changes.
            listener.onLoginResult(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
