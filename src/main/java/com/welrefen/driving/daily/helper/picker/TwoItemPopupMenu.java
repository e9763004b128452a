/*
 * A two-item popup menu that the base one-argument constructor builds and shows; callers can
 * change the item labels through the two setters. Each item tap calls its listener method when a
 * listener is set, then dismisses the popup. Because the popup shows during construction, labels
 * set afterwards change text that is already on screen.
 */
package com.welrefen.driving.daily.helper.picker;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welrefen.driving.daily.R;

public final class TwoItemPopupMenu extends BasePopupMenu {

    private TextView item1;
    private TextView item2;
    public TwoItemPopupMenu.TwoItemListener listener = null;

    private Activity activity;

    public TwoItemPopupMenu( Activity activity ) {
        // The superclass inflates the two-item layout and shows the popup before these lookups
        // run.
        super( activity );
        this.activity = activity;
        item1 = (TextView) contentView.findViewById( R.id.item_1 );
        item2 = (TextView) contentView.findViewById( R.id.item_2 );
        item1.setOnClickListener( this );
        item2.setOnClickListener( this );
    }

    public final void setItem1Text( String text ) {
        item1.setText( text );
    }

    public final void setItem2Text( String text ) {
        item2.setText( text );
    }

    @Override
    public final void onClick( View v ) {
        super.onClick( v );
        switch ( v.getId() ) {
            case R.id.item_1:
                if ( listener != null )
                    listener.onItem1Selected();
                this.dismiss();
                break;
            case R.id.item_2:
                if ( listener != null ) {
                    listener.onItem2Selected();
                }
                this.dismiss();
                break;
        }
    }

    public interface TwoItemListener {

        void onItem1Selected();

        void onItem2Selected();
    }
}
