package com.welrefen.driving.daily.helper.utils;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * One page of the photo viewer, created in code.
 */
public class PhotoImageView extends AppCompatImageView {

    public PhotoImageView(Context context) {
        super(context);
    }
}
