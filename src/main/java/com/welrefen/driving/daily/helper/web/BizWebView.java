/*
 * Hosts web pages in a WebView that shows page alert() and confirm() as native dialogs, keeps
 * same-host navigation inside the view, sends other links to system apps, and lets page script
 * call the app through a bridge exposed as BrowserBridge. The view must be created with an
 * Activity context, because dialogs, the login jump and finishing all go through that activity. A
 * caller can set a LoadingDialog and a WebViewListener. The page client shows the loading dialog
 * when a page starts, hides it when the page finishes and then reports onPageLoaded. Both the page
 * client and the bridge report failures through onError.
 */
package com.welrefen.driving.daily.helper.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrefen.driving.daily.config.AppConfig;
import com.welrefen.driving.daily.helper.network.LoadingDialog;
import com.welrefen.driving.daily.ui.user.LoginActivity;

import org.json.JSONObject;

public class BizWebView extends WebView {

    private Activity activity;
    private WebViewListener webViewListener;
    private LoadingDialog loadingDialog;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
        }
    };

    public BizWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires an Activity context; inflating the view with any other context throws
        // here.
        this.activity = (Activity) context;

        android.webkit.WebSettings webSettings = getSettings();
        // The user agent is read once, at construction, so a value built into AppConfig.userAgent
        // later does not reach a view that already exists.
        webSettings.setUserAgentString(AppConfig.userAgent);
        webSettings.setJavaScriptEnabled(true);

        setScrollbarFadingEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // Page script reaches JsBridge as window.BrowserBridge, and only its @JavascriptInterface
        // method iWebAction is callable.
        addJavascriptInterface(new JsBridge(), "BrowserBridge");

        setWebViewClient(new PageWebViewClient());
        setWebChromeClient(new AlertChromeClient());

        // Wide viewport and overview mode are turned on only below API 14.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
    }

    public android.content.BroadcastReceiver getBroadcastReceiver() {
        return this.receiver;
    }

    /**
     * onActionData receives the whole parsed JSON object, not just its _action_data value.
     */
    public interface WebViewListener {
        void onPageLoaded();

        void onActionData(Object data);

        void onError(String errorMsg);
    }

    public void setComLoading(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public void setOnWebviewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    public void setProgressDailog(Dialog dialog) {

    }

    final class AlertChromeClient extends WebChromeClient {
        @Override
        public final boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            com.webcash.sws.log.Logger.log("msg", "msg on JsAlter " + url);
            // Returning false leaves the alert to WebView's default handling instead of building a
            // dialog on an activity that is going away.
            if (activity.isFinishing()) {
                return false;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("알림");
            builder.setMessage(message);
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // confirm() lets the page script waiting on alert() continue.
                    result.confirm();
                }
            });
            // The dialog cannot be cancelled, so the page is answered only through the button.
            builder.setCancelable(false);
            AlertDialog alert = builder.show();
            // The message view is looked up after show(), once the dialog's views exist, and its
            // text is then centered.
            TextView messageTextView = (TextView) alert.findViewById(android.R.id.message);
            messageTextView.setGravity(Gravity.CENTER);
            return true;
        }

        @Override
        public final boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
            if (activity.isFinishing()) {
                return false;
            }
            // Only a positive button is offered, so the page's confirm() is always answered with
            // confirm() here.
            AlertDialog alert = new AlertDialog.Builder(
                    activity).
                    setTitle("알림").
                    setMessage(message).
                    setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }

                    }).
                    setCancelable(false).
                    show();

            TextView messageTextView = (TextView) alert.findViewById(android.R.id.message);
            messageTextView.setGravity(Gravity.CENTER);
            return true;
        }
    }

    final class PageWebViewClient extends WebViewClient {

        @Override
        public final void onPageFinished(WebView view, String url) {
            // This dismisses the loading dialog shown in onPageStarted, so each page start is
            // paired with a finish.
            if (loadingDialog != null) loadingDialog.dismiss();
            com.webcash.sws.log.Logger.log("webtrace", "onPageFinished::: " + url);
            super.onPageFinished(view, url);

            // Exceptions thrown by the listener are caught here and do not escape the WebView
            // callback.
            try {
                if (webViewListener != null) webViewListener.onPageLoaded();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            com.webcash.sws.log.Logger.log("webtrace", "onPageStarted::: " + url);
            if (loadingDialog != null) loadingDialog.show();
        }

        @Override
        public final void onReceivedError(WebView view,
                                          int errorCode, String description, String failingUrl) {

            // This callback form carries the failing URL, which is added after a line break to a
            // fixed connection-error message.
            if (webViewListener != null) {
                webViewListener.onError("서버와의 연결에서 오류가 발생하였습니다. 다시 실행하여 주세요. \n" + failingUrl);
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links open the dialer and sms:/smsto: links open a compose screen. A link whose
            // host equals the current page's host loads in this view, and any other link goes out
            // as ACTION_VIEW. For example, on a page from host a, a link to host a stays here and
            // a link to host b leaves.
            Intent intent;
            if (url.startsWith("tel:")) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            } else if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            } else if (Uri.parse(url).getHost() != null
                    && Uri.parse(url).getHost().equals(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                view.loadUrl(url);
                return true;
            } else {
                // A page of another site opens in the browser, away from the bridge.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app on the device handles the link, so it is ignored.
                e.printStackTrace();
            }
            // Every branch returns true, so WebView never loads a URL by itself; same-host links
            // load through loadUrl above.
            return true;
        }
    }

    public final class JsBridge {
        /**
         * The Handler is bound to the thread that constructs the view, normally the main thread,
         * and posted work runs there.
         */
        private Handler handler = new Handler();

        @JavascriptInterface
        public final void iWebAction(String json) {
            // WebView calls bridge methods on a background thread, so the work is posted before it
            // touches the activity or the listener.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        com.webcash.sws.log.Logger.log("webtrace", "iWebAction::: " + json);
                        if (activity.isFinishing()) return;

                        JSONObject object = new JSONObject(json);
                        // getString throws JSONException when the key is missing; the catch below
                        // then reports it through onError.
                        String actionCode = object.getString("_action_code");
                        // Code 1002 opens LoginActivity, clearing activities above an existing
                        // instance, and finishes the current activity.
                        if(actionCode.equals("1002")) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            activity.startActivity(intent);
                            activity.finish();

                        } else if(actionCode.equals("2001")) {
                            if (webViewListener != null) {
                                // Code 2001 forwards the object only when it has _action_data;
                                // otherwise nothing is reported.
                                if (object.has("_action_data")) {
                                    webViewListener.onActionData(object);
                                }
                            }
                        } else {
                            if (webViewListener != null) {
                                webViewListener.onError("등록되지 않은 ACTION CODE 입니다.");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (webViewListener != null) {
                            webViewListener.onError(e.toString());
                        }
                    }
                }
            });
        }
    }
}
