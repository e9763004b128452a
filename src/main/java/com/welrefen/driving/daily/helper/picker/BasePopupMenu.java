/*
 * Builds a popup window from an inflated menu layout and shows it as soon as it is constructed.
 * The one-argument constructor uses the two-item layout, and the anchor constructor places the
 * three-item layout just beside the anchor. Subclasses find their items through the
 * package-visible contentView and register themselves as click listeners. Both constructors
 * dismiss the popup when the user touches outside it.
 */
package com.welrefen.driving.daily.helper.picker;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welrefen.driving.daily.R;

public class BasePopupMenu extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    View contentView;

    public BasePopupMenu( Activity activity ) {
        this.activity = activity;
        contentView = View.inflate( activity , R.layout.popup_menu_2item , null );
        super.setContentView( contentView );
        super.setWidth( ViewGroup.LayoutParams.WRAP_CONTENT );
        super.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT );
        this.setOutsideTouchable( true );
        this.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        // -1 selects the platform's default popup animation.
        this.setAnimationStyle( -1 );
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public final boolean onTouch( View v , MotionEvent event ) {
                // ACTION_OUTSIDE reaches this interceptor because outside touches are enabled
                // above; consuming it and dismissing closes the menu on a tap outside.
                if ( event.getAction() == MotionEvent.ACTION_OUTSIDE ) {
                    dismiss();
                    return true;
                }
                return false;
            }
        } );

        Rect targetRc = getViewRect( contentView );
        showAtLocation( contentView , Gravity.TOP|Gravity.END , targetRc.left , targetRc.bottom );
        showAsDropDown( contentView );
    }

    public BasePopupMenu( View anchor , Activity activity ) {
        this.activity = activity;
        contentView = View.inflate( activity , R.layout.popup_menu_3item , null );
        super.setContentView( contentView );
        super.setWidth( ViewGroup.LayoutParams.WRAP_CONTENT );
        super.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT );
        this.setOutsideTouchable( true );
        this.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        this.setAnimationStyle( -1 );
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public final boolean onTouch( View v , MotionEvent event ) {
                if ( event.getAction() == MotionEvent.ACTION_OUTSIDE ) {
                    dismiss();
                    return true;
                }
                return false;
            }
        } );

        int[] location = new int[2];
        anchor.getLocationOnScreen( location );
        // With NO_GRAVITY the offsets are absolute screen coordinates, so an anchor at (100, 200)
        // puts the popup's top-left corner at (129, 209).
        showAtLocation( anchor , Gravity.NO_GRAVITY , location[0] + 29 , location[1] + 9 );
    }

    /**
     * Builds the rectangle from the view's on-screen top-left plus its current size; for example,
     * a 40x20 view at (10, 50) gives left 10, top 50, right 50, bottom 70. Returns null for a null
     * view or if a NullPointerException occurs.
     */
    private static Rect getViewRect( View view ) {
        if ( view == null ) return null;
        try {
            int[] local = new int[2];
            view.getLocationOnScreen( local );
            Rect rect = new Rect();
            rect.left = local[0];
            rect.top = local[1];
            rect.right = rect.left + view.getWidth();
            rect.bottom = rect.top + view.getHeight();
            return rect;
        } catch ( NullPointerException e ) {
            return null;
        }
    }

    /**
     * Does nothing here; subclasses call it first, so anything added here runs before their item
     * handling.
     */
    @Override
    public void onClick( View view ) {

    }

}
