package com.welrefen.driving.daily.helper.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

/**
 * DatePicker inflated from date_time_picker by its full class name.
 */
public class CustomDatePicker extends DatePicker {

    public CustomDatePicker(Context context) {
        super(context);
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
