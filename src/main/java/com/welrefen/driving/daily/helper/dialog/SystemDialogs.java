/*
 * Builds simple alert-style dialogs from one shared layout inside a FullScreenDialog, with either
 * one OK button or a cancel and an OK button. Each show method inflates the layout and fills in
 * the title, message and button labels. Its click handlers dismiss that dialog first, then report
 * ButtonType.OK or CANCEL to the given listener when it is not null. The static listener and
 * dialog fields only record the most recent call.
 */
package com.welrefen.driving.daily.helper.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrefen.driving.daily.R;

public final class SystemDialogs {

    /**
     * Integer codes passed to ButtonListener.onResult: OK is 1 and CANCEL is 2, the reverse of
     * InfoPopupDialog's codes.
     */
    public static final class ButtonType {

        public static final int OK = 1;
        public static final int CANCEL = 2;

        private static final int[] VALUES = {
                OK, CANCEL
        };

        protected ButtonType() {
        }
    }

    public interface ButtonListener {

        void onResult( int type );
    }

    /**
     * The last dialog shown and its listener; each show call replaces both fields. The button
     * handlers keep their own dialog and listener, so a later dialog does not take their place.
     */
    static ButtonListener listener;
    static FullScreenDialog dialog;

    public static void showOneButtonDialog( Context context , String title , String content ,
                                            String okBtnName ,
                                            ButtonListener buttonListener ) {
        listener = buttonListener;
        final View popup = View.inflate( context , R.layout.comm_dialog_system , null );
        // Constructing the FullScreenDialog already shows it, so the views below are filled in
        // while it is on screen.
        dialog = new FullScreenDialog( context , popup );
        // Kept in a final local so this handler dismisses its own dialog even after a later call
        // replaces the static field.
        final FullScreenDialog shown = dialog;
        TextView tvTitle = (TextView) popup.findViewById( R.id.tv_dlg_title );
        TextView tvMessage = (TextView) popup.findViewById( R.id.tv_dlg_message );
        Button btnOk = (Button) popup.findViewById( R.id.btn_dlg_ok );
        Button btnCancel = (Button) popup.findViewById( R.id.btn_dlg_cancel );
        tvTitle.setText( title );
        tvMessage.setText( content );
        // Only OK stays visible; the hidden cancel button gets no click handler.
        btnCancel.setVisibility( View.GONE );
        btnOk.setText( okBtnName );
        btnOk.setOnClickListener( v -> {
            shown.dismiss();
            if ( buttonListener != null )
                buttonListener.onResult( ButtonType.OK );
        } );
    }

    public static void showTwoButtonDialog( Context context , String title , String content ,
                                            String cancelName , String okName ,
                                            ButtonListener buttonListener ) {
        listener = buttonListener;
        final View popup = View.inflate( context , R.layout.comm_dialog_system , null );
        dialog = new FullScreenDialog( context , popup );
        final FullScreenDialog shown = dialog;
        TextView tvTitle = (TextView) popup.findViewById( R.id.tv_dlg_title );
        TextView tvMessage = (TextView) popup.findViewById( R.id.tv_dlg_message );
        Button btnOk = (Button) popup.findViewById( R.id.btn_dlg_ok );
        Button btnCancel = (Button) popup.findViewById( R.id.btn_dlg_cancel );
        tvTitle.setText( title );
        tvMessage.setText( content );
        btnCancel.setText( cancelName );
        // Dismisses before calling the listener, so a null listener still closes the dialog.
        btnCancel.setOnClickListener( v -> {
            shown.dismiss();

            if ( buttonListener != null )
                buttonListener.onResult( ButtonType.CANCEL );
        } );
        btnOk.setText( okName );
        btnOk.setOnClickListener( v -> {
            shown.dismiss();
            if ( buttonListener != null )
                buttonListener.onResult( ButtonType.OK );
        } );
    }
}
