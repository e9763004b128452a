/*
 * Shows a two-button message popup inside a FullScreenDialog with its list area hidden, and
 * reports the tapped button to a listener. showInfoPopup stores the listener and dialog in static
 * fields, and the two click listener classes read those fields when tapped. A newer popup's dialog
 * and listener therefore replace the older one's for both buttons.
 */
package com.welrefen.driving.daily.helper.picker;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.dialog.FullScreenDialog;

public final class InfoPopupDialog {

    public static InfoChoiceListener listener;
    public static FullScreenDialog dialog;

    public static void showInfoPopup(Context context , String title , String content , String cancelName , String okName ,
                                 InfoChoiceListener choiceListener ) {
        listener = choiceListener;
        final View popup = View.inflate(context , R.layout.popup_info , null);
        dialog = new FullScreenDialog(context , popup );
        LinearLayout layout = (LinearLayout) popup.findViewById( R.id.info_dialog_list );
        TextView textView = (TextView) popup.findViewById( R.id.tv_message );
        TextView titleTV = popup.findViewById( R.id.tv_popup_title );
        Button btnCancel = (Button) popup.findViewById(R.id.btn_cancle );
        Button btnOk = (Button) popup.findViewById( R.id.btn_okay );
        // Hides the list container so the popup shows only the title, message and buttons.
        layout.setVisibility( View.GONE );
        titleTV.setText( title );
        textView.setText( content );
        btnCancel.setText( cancelName );
        btnCancel.setOnClickListener( new OnInfoPopupClickNegativeListener() );

        btnOk.setText(okName );
        btnOk.setOnClickListener( new OnInfoPopupClickPositiveListener() );

    }

    /**
     * Dismisses the stored dialog before reporting CANCEL, which is 1 here.
     */
    public static final class OnInfoPopupClickNegativeListener implements View.OnClickListener {
        @Override
        public final void onClick( View v ) {
            dialog.dismiss();

            if ( listener != null )
                listener.onResult( InfoButtonType.CANCEL );
        }
    }

    public static final class OnInfoPopupClickPositiveListener implements View.OnClickListener {
        @Override
        public final void onClick( View v ) {
            dialog.dismiss();
            if ( listener != null )
                listener.onResult( InfoButtonType.OK );
        }
    }

    /**
     * Result codes for InfoChoiceListener: CANCEL is 1 and OK is 2, the reverse of
     * SystemDialogs.ButtonType, so codes from the two listeners must not be mixed up.
     */
    public static final class InfoButtonType {

        public static final int CANCEL = 1;
        public static final int OK = 2;

        private static final int[] VALUES = {
                CANCEL, OK
        };

        protected InfoButtonType() {
        }
    }

    public interface InfoChoiceListener {
        void onResult( int type );
    }
}
