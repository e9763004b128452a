/*
 * Shared title-bar handling for activities whose layout holds three bars, rl_title_1 to
 * rl_title_3. setUpTitleBar takes a type code from "1" to "7". showTitleBar shows one bar, toggles
 * its icons and picks the TextView for the title; setTitleText writes the title there, and
 * setTitleClicks wires that type's buttons to this activity's onClick. onClick finishes on the
 * left icon of types 3, 5 and 6 and goes back on the type 7 left area. flattenToolbar pins the
 * toolBar elevation at zero.
 */
package com.welrefen.driving.daily.ui.main;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrefen.driving.daily.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Base for screens with the shared title bar. Subclasses call setUpTitleBar after setContentView so
 * the bar views exist.
 */
@SuppressLint("Registered")
public class SuperActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Chosen by showTitleBar. It stays null until a known type is shown, and while null,
     * setTitleText does nothing.
     */
    private TextView titleView;
    /**
     * Set by setUpTitleBar before any other step reads it.
     */
    private String titleType;

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);}

    @Override
    public void onNewIntent(Intent intent) { super.onNewIntent(intent); }

    /**
     * Type "1" wires nothing because its left icon is hidden; an unknown type also wires nothing.
     */
    private void setTitleClicks(View.OnClickListener listener)
    {
        if(titleType.isEmpty()) return;
        switch (titleType)
        {
            case "1":
                break;
            case "2": findViewById(R.id.iv_title1_left).setOnClickListener(listener); break;
            case "3": findViewById(R.id.iv_title2_left).setOnClickListener(listener); break;
            case "4": findViewById(R.id.iv_title3_right1).setOnClickListener(listener); break;
            case "5": findViewById(R.id.iv_title2_left).setOnClickListener(listener); break;
            case "6":
                findViewById(R.id.iv_title2_left).setOnClickListener(listener);
                findViewById(R.id.iv_title2_right).setOnClickListener(listener);
                break;
            case "7":
                findViewById(R.id.ll_title_left).setOnClickListener(listener);
                findViewById(R.id.tv_title3_right).setOnClickListener(listener);
                break;
        }
    }

    private void setTitleText(final String title)
    {
        if(titleView == null) return;
        // Null and empty both clear the text rather than keeping an older title.
        if(title == null || "".equals(title)) { titleView.setText("");  return; }
        titleView.setText(title);
    }

    private void showTitleBar(String titleBarType)
    {
        // A null or unknown type changes no visibility and leaves titleView as it was.
        if (titleBarType == null) return;
        switch (titleBarType)
        {
            // Types 1 and 2 share bar 1 and differ only in whether the left icon is shown.
            case "1":
                findViewById(R.id.rl_title_1).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_title_2).setVisibility(View.GONE);
                findViewById(R.id.rl_title_3).setVisibility(View.GONE);
                findViewById(R.id.iv_title1_left).setVisibility(View.GONE);
                titleView = findViewById(R.id.tv_title1_title);
                break;
            case "2":
                findViewById(R.id.rl_title_1).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_title_2).setVisibility(View.GONE);
                findViewById(R.id.rl_title_3).setVisibility(View.GONE);
                findViewById(R.id.iv_title1_left).setVisibility(View.VISIBLE);
                titleView = findViewById(R.id.tv_title1_title);
                break;
            case "3":
                findViewById(R.id.rl_title_1).setVisibility(View.GONE);
                findViewById(R.id.rl_title_2).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_title_3).setVisibility(View.GONE);
                titleView = findViewById(R.id.tv_title2_title);
                break;
            case "4":
                findViewById(R.id.rl_title_1).setVisibility(View.GONE);
                findViewById(R.id.rl_title_2).setVisibility(View.GONE);
                findViewById(R.id.rl_title_3).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_title3_right1).setVisibility(View.VISIBLE);
                titleView = findViewById(R.id.tv_title3_title);
                break;
            case "5":
                findViewById(R.id.rl_title_1).setVisibility(View.GONE);
                findViewById(R.id.rl_title_2).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_title_3).setVisibility(View.GONE);
                findViewById(R.id.tv_title2_right).setVisibility(View.GONE);
                findViewById(R.id.iv_title2_right).setVisibility(View.GONE);
                findViewById(R.id.tv_title2_right).setVisibility(View.VISIBLE);
                titleView = findViewById(R.id.tv_title2_title);
                break;
            case "6":
                findViewById(R.id.rl_title_1).setVisibility(View.GONE);
                findViewById(R.id.rl_title_2).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_title_3).setVisibility(View.GONE);
                findViewById(R.id.tv_title2_right).setVisibility(View.GONE);
                findViewById(R.id.iv_title2_right).setVisibility(View.VISIBLE);
                titleView = findViewById(R.id.tv_title2_title);
                break;
            // Type 7 hides the bar 3 title and writes the title into tv_title0_left instead.
            case "7":
                findViewById(R.id.rl_title_1).setVisibility(View.GONE);
                findViewById(R.id.rl_title_2).setVisibility(View.GONE);
                findViewById(R.id.rl_title_3).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_title_left).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_title3_title).setVisibility(View.GONE);
                titleView = findViewById(R.id.tv_title0_left);
                break;
        }
    }

    /**
     * The order matters: showTitleBar picks titleView, which setTitleText then writes. Calling
     * this again, as a subclass does after a page load, repeats every step.
     */
    protected final void setUpTitleBar(String titleType,String title)
    {
        this.titleType = titleType;
        showTitleBar(titleType);
        setTitleText(title);
        setTitleClicks(this);
    }

    protected final void flattenToolbar()
    {
        AppBarLayout toolBar = findViewById(R.id.toolBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // A state spec of new int[0] matches every state, so elevation stays 0 whatever state
            // the bar is in. Below Lollipop nothing changes.
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(toolBar, "elevation", 0f));
            toolBar.setStateListAnimator(stateListAnimator);
        }
    }

    @Override
    public void onClick(View view)
    {
        // iv_title2_left, wired for types 3, 5 and 6, finishes at once, while ll_title_left goes
        // through onBackPressed so a subclass override applies. Other wired ids get no action here
        // unless a subclass overrides onClick.
        switch (view.getId()) {
            case R.id.iv_title2_left:
                finish();
                break;
            case R.id.ll_title_left:
                onBackPressed();
                break;
        }
    }
}
