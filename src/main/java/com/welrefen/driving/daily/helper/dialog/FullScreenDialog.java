/*
 * Wraps a platform dialog so that constructing it with a view shows that view at once: untitled,
 * full screen, on a transparent window background, and not closed by touching outside.
 */
package com.welrefen.driving.daily.helper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class FullScreenDialog extends Dialog {

    public FullScreenDialog( Context context , View contentView ) {
        super( context );
        // Window features must be requested before setContentView below, or the platform throws.
        super.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
        super.getWindow()
             .setFlags(
                     WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                     WindowManager.LayoutParams.FLAG_FULLSCREEN );

        super.setCanceledOnTouchOutside( false );
        super.setContentView( contentView );
        super.getWindow()
             .setBackgroundDrawable(
                     new ColorDrawable( Color.TRANSPARENT ) );
        super.show();
    }

}
