/*
 * Shows a web page in a BizWebView under a type "2" title bar and reacts to actions the page
 * sends. The URL and title come from the WEB_URL and WEB_TITLE extras; with no extras, the URL
 * comes from the MEMBER_URL memory preference. The title is applied only once a page finishes
 * loading. An action code 2001 carrying a non-empty id and password opens LoginActivity and closes
 * this screen.
 */
package com.welrefen.driving.daily.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.network.LoadingDialog;
import com.welrefen.driving.daily.helper.web.BizWebView;
import com.welrefen.driving.daily.ui.user.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends SuperActivity implements View.OnClickListener, BizWebView.WebViewListener
{

    String title;
    String url;
    private BizWebView webView;
    private LoadingDialog loading;

    @Override
    public void onBackPressed()
    {
        // Back walks the web history first. RESULT_OK is set only when no history remains.
        if(webView.canGoBack())
        {
            if(webView.getUrl().equals(url))
            {
                finish();
            }

            webView.goBack();
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // This override replaces SuperActivity.onClick, so only the type "2" left icon is
            // handled here.
            case R.id.iv_title1_left:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        loading = new LoadingDialog(this);
        // Set up with an empty title; onPageLoaded sets the real one.
        setUpTitleBar("2","");
        flattenToolbar();

        // If extras are present but WEB_URL is not, url stays null and the error dialog below is
        // shown.
        if(getIntent().getExtras() != null)
        {
            url = getIntent().getStringExtra("WEB_URL");
            title = getIntent().getStringExtra("WEB_TITLE");

        }
        else
        {
            url = com.webcash.sws.pref.MemoryPreferences.getString("MEMBER_URL");
        }


        com.webcash.sws.log.Logger.log("msg","msg " + url);
        webView = findViewById(R.id.web_view);
        // The loading indicator and listener are attached before loadUrl, so the first load
        // already reports to this activity.
        webView.setComLoading(loading);
        webView.setOnWebviewListener(this);

        // An empty or missing URL shows the error dialog and nothing is loaded.
        if(url == null || url.equals(""))
        {
            onError("해당 URL이 없습니다.");
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * On the MEMBER_URL path, title is never assigned, so it stays null and setTitleText clears
     * the text.
     */
    @Override
    public void onPageLoaded() { setUpTitleBar("2",title); }

    @Override
    public void onError(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.POP_010);
        builder.setMessage(message);
        // The dialog can't be cancelled, and its button only closes it; the activity stays open.
        builder.setCancelable(false);
        builder.setNeutralButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.show();
        // The message view is looked up after show(), once the dialog's content exists, and is
        // then centered.
        TextView messageText = dialog.findViewById(android.R.id.message); messageText.setGravity(Gravity.CENTER);
    }

    @Override
    public void onActionData(Object data)
    {
        JSONObject json = (JSONObject)data;

        try
        {
            // A missing _action_code throws JSONException, which is only logged.
            if(json.getString("_action_code").equals("2001"))
            {
                if(json.has("_action_data"))
                {
                    // _action_data holds JSON as a string, so it is parsed a second time.
                    JSONObject actionData = new JSONObject(json.getString("_action_data"));
                    String id = actionData.getString("_id");
                    String pw = actionData.getString("_passwd");

                    if(!id.equals("") && !pw.equals(""))
                    {
                        // Only LoginActivity is started; the id and password are not put into the
                        // intent.
                        startActivity(new Intent(this,LoginActivity.class));
                        finish();
                    }
                }
            }
        }
        catch (JSONException e) { e.printStackTrace(); }
    }
}
