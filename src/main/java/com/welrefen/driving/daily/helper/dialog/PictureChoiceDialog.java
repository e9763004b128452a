/*
 * Shows a full-width sheet along the bottom of the screen that offers camera or gallery, and
 * reports the choice to a listener the caller sets. The constructor builds and shows the dialog at
 * once, then routes both text views to this object's onClick, which calls the matching listener
 * method and then dismisses. Callers must assign listener before the user taps, because onClick
 * calls it without a null check.
 */
package com.welrefen.driving.daily.helper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.welrefen.driving.daily.R;

public final class PictureChoiceDialog implements View.OnClickListener {

    private Dialog dialog;
    public PictureChoiceListener listener;


    public PictureChoiceDialog( Context context ) {
        dialog = new Dialog( context , R.style.DialogTheme );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.activity_picture_setting );
        // Transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height places the window as a
        // strip along the bottom edge.
        dialog.getWindow().setGravity( Gravity.BOTTOM );
        dialog.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT );
        dialog.show();

        TextView pictureTV = dialog.findViewById( R.id.tv_picture );
        TextView galleryTV = dialog.findViewById( R.id.tv_gallery );
        pictureTV.setOnClickListener( this );
        galleryTV.setOnClickListener( this );

    }

    @Override
    public void onClick( View view ) {
        // Clicks from any other view fall through and do nothing.
        switch ( view.getId() ) {
            case R.id.tv_picture:
                listener.onCamera();
                dialog.dismiss();
                break;
            case R.id.tv_gallery:
                listener.onGallery();
                dialog.dismiss();
                break;
        }
    }

    public interface PictureChoiceListener {

        void onCamera();

        void onGallery();
    }

}
