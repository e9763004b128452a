/*
 * Wraps one lazily built, full-screen, title-less dialog with a frame animation, shown while
 * requests run. show and dismiss both post their work to the activity's UI thread, so calls from
 * any thread take effect in the order they were made. The dialog is created on the first show and
 * reused afterwards, and the context must be an Activity.
 */
package com.welrefen.driving.daily.helper.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welrefen.driving.daily.R;

public final class LoadingDialog {

    Context context;
    Dialog dialog;
    AnimationDrawable animation;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public final void show() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets no dialog, and a later dismiss then finds nothing
                // showing.
                if (((Activity) context).isFinishing()) {
                    return;
                }

                // Built once and reused, so repeated shows do not stack dialogs; the animation is
                // started only here, when the dialog is created.
                if (dialog == null) {
                    View view = LayoutInflater.from(context).inflate(R.layout.comm_loading_activity, null);

                    ImageView loadingImage = (ImageView) view.findViewById(R.id.iv_loading);
                    // The background of the layout's image must be an AnimationDrawable, or this
                    // cast fails on the UI thread.
                    animation = (AnimationDrawable) loadingImage.getBackground();
                    animation.start();

                    dialog = new Dialog(context);
                    // requestFeature has to run before setContentView, which is why the window is
                    // configured first.
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(view);
                    // Touches outside do not close it, but Back can still cancel it, because
                    // setCancelable is left at its default.
                    dialog.setCanceledOnTouchOutside(false);
                }

                dialog.show();
            }
        });
    }

    /**
     * Posts to the UI thread like show, so it runs after a show posted before it. It does nothing
     * before the first show or when the dialog is already hidden.
     */
    public final void dismiss() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null)
                    return;

                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }
}
