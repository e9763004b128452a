package com.welrefen.driving.daily.helper.pick.gallery;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Photo preview of the driving-record screen, inflated from activity_create_operation.
 */
public class PercentageCropImageView extends AppCompatImageView {

    public PercentageCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
