/*
 * A three-item popup menu that the base constructor shows next to an anchor view; this class
 * connects the three item views to its onClick. Items two and three call the matching listener
 * method when a listener is set, then dismiss. Item one only dismisses, and item1 stays public so
 * callers can reach that view.
 */
package com.welrefen.driving.daily.helper.picker;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welrefen.driving.daily.R;

public final class ThreeItemPopupMenu extends BasePopupMenu {

    public TextView item1;
    private TextView item2;
    private TextView item3;
    public ThreeItemPopupMenu.ThreeItemListener listener = null;

    private Activity activity;

    public ThreeItemPopupMenu( View anchor , Activity activity ) {
        super( anchor , activity );
        this.activity = activity;
        // The superclass constructor has already inflated the three-item layout into contentView,
        // so the items can be looked up here.
        item1 = (TextView) contentView.findViewById( R.id.item_1 );
        item2 = (TextView) contentView.findViewById( R.id.item_2 );
        item3 = (TextView) contentView.findViewById( R.id.item_3 );
        item1.setOnClickListener( this );
        item2.setOnClickListener( this );
        item3.setOnClickListener( this );
    }

    @Override
    public final void onClick( View v ) {
        super.onClick( v );
        switch ( v.getId() ) {
            case R.id.item_1:
                this.dismiss();
                break;
            case R.id.item_2:
                if ( listener != null ) {
                    listener.onItem2Selected();
                }
                this.dismiss();
                break;
            case R.id.item_3:
                if ( listener != null ) {
                    listener.onItem3Selected();
                }
                this.dismiss();
                break;
        }
    }

    public interface ThreeItemListener {

        void onItem2Selected();

       void onItem3Selected();
    }
}
