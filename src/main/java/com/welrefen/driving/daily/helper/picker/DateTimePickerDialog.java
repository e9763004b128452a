/*
 * Shows an alert dialog holding a date picker and reports the picked day at midnight to a
 * listener. The picker starts on selectedDate if one is given, or else on currentTime. The
 * constructor does all setup and shows the dialog; Set builds the result in selectedCalendar, and
 * Cancel only dismisses. Assign listener after construction but before Set is tapped: with no
 * listener, Set does nothing and the dialog stays open.
 */
package com.welrefen.driving.daily.helper.picker;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.utils.CustomDatePicker;

import java.util.Calendar;
import java.util.Date;

public final class DateTimePickerDialog {

    private Calendar calendar;
    Calendar selectedCalendar;
    public DateSelectListener listener;

    public DateTimePickerDialog( final Context context , final Date currentTime , Date selectedDate ) {
        try {
            calendar = Calendar.getInstance();
            selectedCalendar = Calendar.getInstance();
            // With a null currentTime the calendar keeps the device's current time from
            // getInstance.
            if ( currentTime != null )
                calendar.setTime(currentTime );
            final View dateTimeLayout = View.inflate( context , R.layout.date_time_picker , null );
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            CustomDatePicker datePicker = (CustomDatePicker) dateTimeLayout.findViewById(R.id.datepicker );

            int currYear;
            int currMonth;
            int currDay;
            // A given selectedDate wins over currentTime; for example, selectedDate on 5 July
            // gives month 6 (zero-based) and day 5.
            if ( selectedDate == null ) {
                currYear = calendar.get( Calendar.YEAR );
                currMonth = calendar.get( Calendar.MONTH );
                currDay = calendar.get( Calendar.DAY_OF_MONTH );
            }else {
                selectedCalendar.setTime(selectedDate);
                currYear = selectedCalendar.get( Calendar.YEAR );
                currMonth = selectedCalendar.get( Calendar.MONTH );
                currDay = selectedCalendar.get( Calendar.DAY_OF_MONTH );
            }

            datePicker.updateDate( currYear , currMonth , currDay );

            dateTimeLayout.findViewById( R.id.btnSet ).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick( View v ) {
                    try {
                        // Keeps the picked day and sets hour of day, minute and second to 0.
                        selectedCalendar.set( datePicker.getYear() , datePicker.getMonth() , datePicker.getDayOfMonth() , 0 ,0 , 0 );
                        // Six-field set leaves milliseconds unchanged from getInstance, so they
                        // are cleared separately.
                        selectedCalendar.set(Calendar.MILLISECOND,0);
                        if ( listener != null ) {
                            listener.onDateSelected( selectedCalendar.getTime() );
                            dialog.dismiss();
                        }
                    }catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            } );

            dateTimeLayout.findViewById( R.id.btnCancel ).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick( View v ) {
                    dialog.dismiss();
                }
            } );

            dialog.setView( dateTimeLayout );

            dialog.show();
        } catch ( Exception exception ) {
            exception.printStackTrace();
        }
    }

    public interface DateSelectListener {
        void onDateSelected(Date date);
    }
}
