/*
 * Sends JSON API calls through a Volley-backed network helper and turns each reply or failure into
 * either a ResultListener callback or a modal error alert. requestApi wraps the caller's
 * parameters in an envelope, URL-encodes it into one form field and posts it to the stored base
 * URL; onNetworkResponse URL-decodes the reply, checks its result code and hands the extracted
 * data to onResponse. Every failure path, from no connection to unparsable JSON, goes through
 * showError, which dismisses the shared loading dialog, picks a message by code and shows an alert
 * whose confirm button then calls onError or, for a session code, opens the login or intro screen.
 * The context must be an Activity, since the dialogs and UI-thread posts cast it.
 */
package com.welrefen.driving.daily.helper.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.config.AppConfig;
import com.welrefen.driving.daily.ui.intro.IntroActivity;
import com.welrefen.driving.daily.ui.user.LoginActivity;
import com.webcash.sws.log.Logger;
import com.webcash.sws.network.VolleyNetwork;
import com.webcash.sws.network.listener.NetworkListener;
import com.webcash.sws.network.util.JsonUtil;
import com.webcash.sws.pref.MemoryPreferences;
import com.webcash.sws.pref.PreferenceDelegator;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequester implements NetworkListener {

    Context context;
    /**
     * Held as a field because showError builds it with several assignments, and the posted
     * Runnable can only capture effectively final locals.
     */
    String message;

    /**
     * onResponse receives the API id and a JSONArray that is null when the reply carries no data;
     * onError receives whatever data showError was given, and only after the user confirms the
     * alert.
     */
    public interface ResultListener {

        void onResponse(String apiId, Object data);

        void onError(Object data);
    }

    ResultListener listener;

    private LoadingDialog loadingDialog;
    private VolleyNetwork volley;

    public ApiRequester(Context context, ResultListener listener) {

        this.context = context;
        this.listener = listener;

        // One loading dialog per requester, so show and dismiss from any call on this instance act
        // on the same dialog.
        loadingDialog = new LoadingDialog(this.context);

        volley = new VolleyNetwork(this.context, this);
    }

    @Override
    public void onNetworkResponse(String apiId, Object data) {
        // With no listener the reply is dropped and the loading dialog is left as it is.
        if (listener == null) return;

        JSONArray jsonArray = null;

        try {
            String json = data.toString();
            // Decoding as UTF-8 mirrors the URL encoding that requestApi applies to JSONData; a
            // malformed percent sequence throws IllegalArgumentException, which ends in the A999
            // branch.
            String decoded = URLDecoder.decode(json, "UTF-8");
            JSONObject jsonObject = new JSONObject(decoded);

            Logger.debug("devuser", "jsonOutput::    " + jsonObject.toString(1));

            // MG_DATA replies skip the RSLT_CD check: they succeed whenever RESP_DATA is present,
            // and the whole array under _tran_res_data is passed on, or null if that key is null.
            if (apiId.equals("MG_DATA")) {
                if (!jsonObject.isNull("RESP_DATA")) {
                    jsonObject = jsonObject.getJSONObject("RESP_DATA");

                    if (!jsonObject.isNull("_tran_res_data")) {
                        jsonArray = jsonObject.getJSONArray("_tran_res_data");
                    }
                } else {
                    // A missing RESP_DATA is reported like a network failure, so the user sees the
                    // fixed T003 text.
                    showError(apiId, "T003", jsonObject);
                    return;
                }
            } else {
                // Other APIs fail on any RSLT_CD other than 0000, and that code selects the alert
                // branch in showError; a missing or null RSLT_CD counts as success.
                if (!jsonObject.isNull("RSLT_CD")) {
                    String rsltCode = jsonObject.getString("RSLT_CD");

                    if (!rsltCode.equals("0000")) {
                        showError(apiId, rsltCode, jsonObject);
                        return;
                    }
                }

                if (!jsonObject.isNull("RESP_DATA")) {
                    jsonArray = new JSONArray();
                    // Only the first element of RESP_DATA is kept, wrapped in a new single-element
                    // array: a RESP_DATA of [{a},{b}] reaches onResponse as [{a}]. A RESP_DATA
                    // that is not an array throws JSONException and ends in T004.
                    jsonArray.put(jsonObject.getJSONArray("RESP_DATA").get(0));
                }
            }

            // The dialog is dismissed here on success; every failure path dismisses it inside
            // showError instead.
            loadingDialog.dismiss();
            listener.onResponse(apiId, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            // JSONException is caught before the general Exception so parse errors report T004 and
            // anything else A999, both with null data, so onError receives null.
            showError(apiId, "T004", null);
        } catch (Exception e) {
            e.printStackTrace();
            showError(apiId, "A999", null);
        }
    }

    @Override
    public void onNetworkError(String apiId, Object data) {
        // Error data is reduced to its string form, which onError receives; the T003 alert shows
        // its own fixed text.
        if (data instanceof VolleyError) {
            VolleyError ve = (VolleyError) data;
            Logger.debug("devuser", "onNetworkError VolleyError::" + ve.toString());
            data = ve.toString();
        } else {
            Logger.debug("devuser", "onNetworkError jsonOutput::" + data.toString());
            data = data.toString();
        }

        showError(apiId, "T003", data);
    }

    public final void requestApi(String api_id, HashMap<String, Object> params, boolean loading) throws JSONException {
        // BIZ_URL must be in memory preferences before any call; an empty value makes the request
        // return silently, with no loading dialog and no alert.
        String url = MemoryPreferences.getString("BIZ_URL");

        if (url.equals("")) return;
        // The dialog is shown before the connectivity check, so the T005 path relies on showError
        // to dismiss it.
        if (loading) loadingDialog.show();

        ConnectivityManager connectivityManager = (ConnectivityManager) ((Activity) context).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A network that is still connecting counts as connected; only no active network, or one
        // that is neither connected nor connecting, gives T005.
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if (!isConnected) {
            showError(api_id, "T005", null);
            return;
        }

        // The caller's parameters become REQ_DATA inside an envelope that also carries the service
        // group, key and API id.
        JSONObject objRequest = (JSONObject) JsonUtil.toJson(params);
        JSONObject jsRequest = new JSONObject();
        jsRequest.put("SVC_GB", "001");
        jsRequest.put("CNTS_CRTS_KEY", "CNTS_CRTS_KEY_PLACEHOLDER");
        jsRequest.put("API_ID", api_id);
        jsRequest.put("REQ_DATA", objRequest);
        // the service key is left out of the logged copy
        JSONObject logRequest = new JSONObject(jsRequest.toString());
        logRequest.remove("CNTS_CRTS_KEY");
        Logger.debug("devuser", "jsonInput::     " + logRequest.toString(1));

        // Headers are reassigned on the shared helper on each call, and the body is form-encoded
        // with the whole envelope as one URL-encoded JSONData value.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("charset", "UTF-8");
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        headers.put("User-Agent", AppConfig.userAgent);
        volley.headers = headers;
        try {
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("JSONData", URLEncoder.encode(jsRequest.toString(), "UTF-8"));
            // api_id goes to the helper with the request; the callbacks above branch on the apiId
            // they receive.
            volley.post(url, requestParams, api_id);
        } catch (Exception e) {
            // Failures here are only printed; neither showError nor the listener is called.
            e.printStackTrace();
        }
    }

    /**
     * Sends a plain GET with no envelope and no loading dialog; it gives T005 only when there is
     * no active network at all, without checking whether that network is connected.
     */
    public final void requestUrl(String api_id, String url) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            showError(api_id, "T005", null);
            return;
        }

        volley.get(url, api_id);
    }

    /**
     * Resets message on each call, then chooses the text by code: T005 and T003 have fixed texts,
     * T001, T004 and A999 share one, and every other code, including server RSLT_CD values, uses
     * the RSLT_MSG of a JSONObject reply, or an empty message when RSLT_MSG is absent.
     */
    private void showError(String api_id, String code, Object data) {
        try {
            loadingDialog.dismiss();
            message = "";

            switch (code) {
                case "T005":
                    message += "\uc778\ud130\ub137 \uc5f0\uacb0\uc774 \ubd88\uc548\uc815\ud569\ub2c8\ub2e4.\n\uc5f0\uacb0 \ud6c4 \uc774\uc6a9\ud558\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
                    break;
                case "T003":
                    message += "\ud1b5\uc2e0 \uc0c1\ud0dc\uac00 \ubd88\uc548\uc815\ud569\ub2c8\ub2e4.\n\uc7a0\uc2dc \ud6c4 \uc774\uc6a9\ud558\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
                    break;
                case "T001":
                case "T004":
                case "A999":
                    message += "\ucc98\ub9ac\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
                    break;
                case "1003":
                    // For CARMN_1001 a 1003 code still delivers the first RESP_DATA element to
                    // onResponse, then falls through into the default branch, so an alert with
                    // RSLT_MSG is also shown and onError follows on confirm.
                    if (api_id.equals("CARMN_1001") && data instanceof JSONObject) {
                        JSONObject jsonData = (JSONObject) data;
                        if (!jsonData.isNull("RESP_DATA")) {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(jsonData.getJSONArray("RESP_DATA").get(0));
                            listener.onResponse(api_id, jsonArray);
                        }
                    }
                case "E_2001":
                case "E_2002":
                default:
                    if (data instanceof JSONObject) {
                        JSONObject jsonData = (JSONObject) data;
                        if (jsonData.has("RSLT_MSG")) {
                            try {
                                message = jsonData.getString("RSLT_MSG");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        message += data.toString();
                    }
                    break;
            }

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A finishing activity gets no alert, so onError is never called for that
                    // error.
                    if (((Activity) context).isFinishing())
                        return;

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.POP_010));
                    builder.setCancelable(false);
                    builder.setMessage(message);
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener == null)
                                return;

                            // Codes 1008 and 5510 set AUTO_LOGIN to false and still call onError;
                            // 0001 opens LoginActivity when AUTO_LOGIN is empty or false and
                            // IntroActivity otherwise, then finishes this activity without calling
                            // onError.
                            switch (code) {
                                case "1008":
                                case "5510":
                                    PreferenceDelegator.getInstance(context).put("AUTO_LOGIN", "false");
                                    break;
                                case "0001":    // 세션 처리
                                    Logger.debug("ComTran", "Session was end!");

                                    String autoLogin = PreferenceDelegator.getInstance(context).get("AUTO_LOGIN");
                                    Intent intent;
                                    if (autoLogin.equals("") || autoLogin.equals("false")) {
                                        intent = new Intent(context, LoginActivity.class);
                                    } else {
                                        intent = new Intent(context, IntroActivity.class);
                                    }
                                    // These flags start a new task and clear the old one, so Back
                                    // cannot return to screens from the ended session.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    context.startActivity(intent);

                                    ((Activity) context).finish();
                                    return;
                            }

                            listener.onError(data);
                        }
                    });

                    AlertDialog alertDialog = builder.show();

                    // The message view is centred only after show, because the dialog's built-in
                    // message TextView exists once it is shown.
                    TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while choosing the message are printed and no alert is posted.
            e.printStackTrace();
        }
    }
}
