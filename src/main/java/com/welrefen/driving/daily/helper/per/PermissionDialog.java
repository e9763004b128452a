/*
 * Builds a titleless, full-screen dialog that cannot be cancelled. It shows a caller message and
 * one row per recognised permission, and forwards its two buttons to a ClickCallback.
 * PermissionCheck creates it with the ungranted permissions and assigns listener before calling
 * show.
 */
package com.welrefen.driving.daily.helper.per;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.dialog.callback.ClickCallback;

import java.util.List;

public final class PermissionDialog extends Dialog {
    
    /**
     * Receives both button clicks. It must be set before either button is pressed, as the click
     * handlers call it without a null check.
     */
    public ClickCallback listener;
    
    public PermissionDialog(final Context context, List<String> permissions, String message) {
        super(context);
        try {

            View view = View.inflate(context, R.layout.permission_dialog, null);
            // The no-title feature must be requested before setContentView adds content, otherwise
            // the window throws.
            super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                       WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
            // Back presses and outside touches do not close it, so only the two buttons end the
            // dialog.
            super.setCanceledOnTouchOutside(false);
            super.setCancelable(false);
            super.setContentView(view);
            // A transparent window background leaves only the inflated layout visible.
            super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            
            LinearLayout btnCancel = view.findViewById(R.id.btnPCancel);
            LinearLayout btnSetting = view.findViewById(R.id.btnPSetting);
            TextView tvMessage = view.findViewById(R.id.tv_message);

            tvMessage.setText(message);

            // Each of the four recognised permissions makes its own row visible. Any other string
            // is ignored, and a duplicate only sets the same row visible again.
            for (String permission : permissions) {
                switch (permission) {
                    case Manifest.permission.CAMERA:
                        view.findViewById(R.id.ll_camera).setVisibility(View.VISIBLE);
                        break;
                    case Manifest.permission.READ_CONTACTS:
                        view.findViewById(R.id.ll_contact).setVisibility(View.VISIBLE);
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        view.findViewById(R.id.ll_storage).setVisibility(View.VISIBLE);
                        break;
                    case Manifest.permission.READ_PHONE_STATE:
                        view.findViewById(R.id.ll_phone).setVisibility(View.VISIBLE);
                        break;
                }
            }

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Neither button dismisses the dialog itself; the callbacks in PermissionCheck
                    // do.
                    listener.onCancel();
                }
            });

            btnSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onConfirm();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
