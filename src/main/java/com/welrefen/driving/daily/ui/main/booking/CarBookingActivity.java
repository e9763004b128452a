/*
 * Shows a car-booking screen where the user picks a start and end day and hour, searches
 * reservations for that range, and sees the results split into two expandable groups. Each date or
 * time choice is written twice: a display view gets a short form ("3월 5일", "14") and a hidden temp
 * view gets a parseable form (yyyyMMdd or "hh:mm a"). These views are static, so the static
 * getters can read them. Searches, refreshes and allocation-status changes all build a
 * ReservationRequest and send CARMN_2004 through ApiRequester; its answer arrives in onResponse,
 * becomes BookingItems and is drawn by showBookingList. Cancelling sends CARMN_2002, and that
 * response triggers a CARMN_2004 refresh without a progress indicator.
 */
package com.welrefen.driving.daily.ui.main.booking;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.dialog.SystemDialogs;
import com.welrefen.driving.daily.helper.network.ApiRequester;
import com.welrefen.driving.daily.helper.network.LoadingDialog;
import com.welrefen.driving.daily.helper.picker.DateTimePickerDialog;
import com.welrefen.driving.daily.helper.utils.DateFormatUtil;
import com.welrefen.driving.daily.helper.utils.NonScrollExpendableListView;
import com.welrefen.driving.daily.request.CarDetailResponse;
import com.welrefen.driving.daily.request.CarRecordResponse;
import com.welrefen.driving.daily.request.DriveSearchRequest;
import com.welrefen.driving.daily.request.ReservationRequest;
import com.welrefen.driving.daily.ui.main.SuperActivity;
import com.welrefen.driving.daily.ui.main.adapter.CarBookingAdapter;
import com.welrefen.driving.daily.ui.main.item.BookingItem;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.webcash.sws.pref.MemoryPreferences;
import com.webcash.sws.pref.PreferenceDelegator;
import com.webcash.sws.util.date.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class CarBookingActivity extends SuperActivity implements View.OnClickListener, ApiRequester.ResultListener, CarBookingAdapter.Listener {

    /**
     * Display views for the chosen start and end day. They are static and assigned in onCreate, so
     * they are null until an instance has been created; after that they point at the views of the
     * most recently created instance.
     */
    public static TextView startDateView;
    public static TextView endDateView;

    /**
     * Display views for the chosen hours. They hold the two-digit 24-hour hour (for example "14"),
     * and request code sends their text as the hour value.
     */
    public static TextView startTimeView, endTimeView;
    /**
     * Hidden views holding the chosen times in "hh:mm a" form, such as "02:00 PM". Search
     * validation and isBookingAvailable read these, not the display views.
     */
    public static TextView startTimeTempView, endTimeTempView;
    /**
     * Hidden views holding the chosen days as yyyyMMdd. Every request takes its start and end
     * dates from these views.
     */
    public static TextView startDateTempView, endDateTempView;

    /**
     * Captured when the activity is created. getDisplayDate uses it only when no day has been
     * selected yet, so it supplies the initial day.
     */
    private Calendar calendar = Calendar.getInstance();
    private LoadingDialog loadingHelper;
    private ApiRequester requestSender;
    private NonScrollExpendableListView bookingList;

    /**
     * Read from MemoryPreferences in onCreate and copied into every request. They stay null if
     * onCreate has not yet run.
     */
    private String userId, bizNo;

    /**
     * Rebuilt from each CARMN_2004 response. It is cleared at the start of every onResponse call,
     * whatever the service.
     */
    ArrayList<BookingItem> bookingItems;
    private ArrayList<Object> tempItems;
    /**
     * Last chosen day as yyyyMMdd. It is shared by the start and end pickers and is overwritten by
     * whichever picker was used last.
     */
    private String selectedDate;

    /**
     * Formats only the hour and minute in 12-hour form with the device locale, so 14:00 becomes
     * "02:00 PM". The time picker stores this form in the temp views.
     */
    private static String formatTime(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * Each static getter reads the current text of one static view. A call made before onCreate
     * has assigned that view throws a NullPointerException.
     */
    public static String getStartTime() {
        return startTimeView.getText().toString();
    }

    public static String getEndTime() {
        return endTimeView.getText().toString();
    }

    public static String getStartTimeTemp() {
        return startTimeTempView.getText().toString();
    }

    public static String getEndTimeTemp() {
        return endTimeTempView.getText().toString();
    }

    public static String getStartDateTemp() {
        return startDateTempView.getText().toString();
    }

    public static String getEndDateTemp() {
        return endDateTempView.getText().toString();
    }

    /**
     * Returns the display form "M월 d일" of selectedDate, or of the creation-time calendar when
     * selectedDate is null. As a side effect it resets selectedDate to the first eight characters
     * of the compact form. onCreate relies on that side effect to fill the temp date views.
     */
    private String getDisplayDate() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        Date date = null;
        try {
            if (selectedDate != null) {
                date = fmt.parse(selectedDate);
            } else {
                date = calendar.getTime();
            }
            String compactDate = DateFormatUtil.formatCompactDate(date);
            // Normalises selectedDate from the compact formatter's output. On the first call this
            // is what sets selectedDate from null to today's yyyyMMdd.
            selectedDate = compactDate.substring(0, 8);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Month and day without leading zeros, so the fifth day of the third month gives "3월 5일".
        // The year is dropped, which is why the yyyyMMdd copy is kept separately.
        fmt = new SimpleDateFormat("M'월' d'일'");
        return fmt.format(date);
    }

    /**********************************************************************************************/
    // ApiRequester.ResultListener
    @Override
    public void onError(Object message) {
        // Only hides the progress dialog. The list keeps whatever it last showed.
        loadingHelper.dismiss();
    }

    @Override
    public void onResponse(String service, Object result) {
        try {
            // Both lists are emptied before any service is handled. For CARMN_2002 and CARMN_2005
            // they therefore stay empty until the follow-up CARMN_2004 response refills them.
            bookingItems.clear();
            tempItems.clear();
            CarRecordResponse carRecordResponse;
            switch (service) {
                case "CARMN_2004":
                    try {
                        // The progress dialog is closed before parsing, so it is not left open if
                        // the JSON parse fails.
                        loadingHelper.dismiss();
                        carRecordResponse = new CarRecordResponse(result);
                        // The response holds a nested record list under carRecKey, and the detail
                        // response reads that list row by row.
                        CarDetailResponse carDetailResponse = new CarDetailResponse(carRecordResponse.getRecord(carRecordResponse.keys.carRecKey));
                        for (int i = 0; i < carDetailResponse.getCount(); i++) {
                            // Positions the reader at row i before the field reads, so each
                            // BookingItem takes its values from the matching row.
                            carDetailResponse.moveTo(i);
                            BookingItem item = new BookingItem();
                            item.carModel = carDetailResponse.getString(carDetailResponse.keys.carTypeKey);
                            item.carNumber = carDetailResponse.getString(carDetailResponse.keys.carNoKey);
                            item.bookingStatus = carDetailResponse.getString(carDetailResponse.keys.asStsKey);
                            item.date = carDetailResponse.getString(carDetailResponse.keys.useDtKey);
                            item.startTime = carDetailResponse.getString(carDetailResponse.keys.sttHourKey);
                            item.endTime = carDetailResponse.getString(carDetailResponse.keys.endHourKey);
                            item.userNo = carDetailResponse.getString(carDetailResponse.keys.userNoKey);
                            item.reservationName = carDetailResponse.getString(carDetailResponse.keys.userNmKey);
                            item.customerInfo = carDetailResponse.getString(carDetailResponse.keys.custInfoKey);
                            bookingItems.add(item);
                            carDetailResponse.moveNext();
                        }
                        // Runs once, after all rows have been copied, so the adapter is rebuilt a
                        // single time per response.
                        showBookingList(bookingItems);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "CARMN_2002":
                // After a cancel (CARMN_2002) or a CARMN_2005 response, the list is requested
                // again without a progress indicator so the screen reflects the change.
                case "CARMN_2005":
                    requestBookingList(false);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadingHelper.dismiss();
        }
    }

    @Override
    public void onCancelBooking(String carNo, String startTime, String endTime, String startDate) {
        try {
            loadingHelper.show();
            DriveSearchRequest driveSearchRequest = new DriveSearchRequest();
            driveSearchRequest.setBizNo(bizNo);
            driveSearchRequest.setUserId(userId);
            driveSearchRequest.setStartHh(startTime.substring(0, 2));
            driveSearchRequest.setEndHh(endTime.substring(0, 2));
            driveSearchRequest.setUseDt(startDate);
            driveSearchRequest.setCarNo(carNo);
            requestSender.requestApi("CARMN_2002", driveSearchRequest.getRequestData(), false);
        } catch (Exception e) {
            e.printStackTrace();
            loadingHelper.dismiss();
        }
    }

    @Override
    public void onAvailableChanged(boolean isAvailable) {
        // Maps the adapter's toggle to the "Y" or "N" allocation status and re-runs the search
        // with it.
        requestWithAllocStatus(isAvailable ? "Y" : "N");
    }

    @Override
    public boolean isBookingAvailable(String startDate, String endDate, String startTime, String endTime) {
        try {
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
            // Uses the same "hh:mm a" pattern that formatTime writes into the temp views, so those
            // values parse back.
            SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");
            Date startTempTime = sdfTime.parse(startTime);
            Date endTempTime = sdfTime.parse(endTime);
            int result = startTempTime.compareTo(endTempTime);
            // The days are compared first, so the time result computed above only matters when
            // both days are equal.
            if (sdfDate.parse(startDate).before(sdfDate.parse(endDate)))
                return true;
            else if (sdfDate.parse(startDate).equals(sdfDate.parse(endDate))) {
                switch (result) {
                    case -1:
                        return true;
                    case 0:
                        return false;
                    case 1:
                        return false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getSelectedDate() {
        // Joins the two yyyyMMdd temp values with a comma, for example "start,end".
        String selectedDateTime = getStartDateTemp() + "," + getEndDateTemp();
        return selectedDateTime;
    }
    /**********************************************************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                if (resultCode == RESULT_OK) {
                    requestBookingList(true);
                }
                break;
            default:
                if (resultCode == RESULT_OK) {
                    requestBookingList(true);
                }
                break;
        }
    }

    /**********************************************************************************************/
    // View.OnClickListener
    @Override
    public void onClick(View view) {
        // The superclass handles its own views first, and this switch then handles only the ids
        // below.
        super.onClick(view);


        switch (view.getId()) {
            case R.id.ll_start_date:
                // The picker writes the display text and the yyyyMMdd text into these two views,
                // so the start pair and the end pair are kept separate.
                showDatePicker(startDateView, startDateTempView);
                break;
            case R.id.ll_end_date:
                showDatePicker(endDateView, endDateTempView);
                break;

            case R.id.ll_start_time:
                // The display hour view is passed only so onTimeClicked can choose the start or
                // end pair from its id.
                onTimeClicked(startTimeView);
                break;

            case R.id.ll_end_time:
                onTimeClicked(endTimeView);
                break;

            case R.id.btn_search:
                try {
                    String sDate = getStartDateTemp();
                    String eDate = getEndDateTemp();
                    String sTime = getStartTimeTemp();
                    String eTime = getEndTimeTemp();
                    // All four temp views must be filled before a search. If one is empty, the
                    // same message dialog is shown as for an invalid range.
                    if (sDate.equals("") || eDate.equals("") || sTime.equals("") || eTime.equals("")) {
                        SystemDialogs.showOneButtonDialog(this, getResources().getString(R.string.POP_010), getResources().getString(R.string.BOOKING_16), getString(R.string.POP_05), null);
                    } else {
                        if (isBookingAvailable(sDate, eDate, sTime, eTime)) {
                            // Dates come from the temp views, but the hours come from the display
                            // views, so the request carries 24-hour values such as "14".
                            String selectedStartTime = CarBookingActivity.getStartTime();
                            String selectedEndTime = CarBookingActivity.getEndTime();
                            try {
                                ReservationRequest reservationRequest = new ReservationRequest();
                                reservationRequest.setBizNo(bizNo);
                                reservationRequest.setUserId(userId);
                                reservationRequest.setStartDt(sDate);
                                reservationRequest.setEndDt(eDate);
                                reservationRequest.setStartHh(selectedStartTime);
                                reservationRequest.setEndHh(selectedEndTime);
                                // Reuses the allocation status last stored by
                                // requestWithAllocStatus. This is the same preference key that is
                                // written there.
                                reservationRequest.setAlSts(PreferenceDelegator.getInstance(this).get("ALL_STS"));
                                // Sent with the progress flag on. The answer is handled in
                                // onResponse under CARMN_2004.
                                requestSender.requestApi("CARMN_2004", reservationRequest.getRequestData(), true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadingHelper.dismiss();
                            }
                        } else {
                            SystemDialogs.showOneButtonDialog(this, getResources().getString(R.string.POP_010), getResources().getString(R.string.BOOKING_16), getString(R.string.POP_05), new SystemDialogs.ButtonListener() {
                                @Override
                                public void onResult(int button) {
                                    // OK on the invalid-range dialog clears the shown list.
                                    if (button == SystemDialogs.ButtonType.OK) {
                                        bookingItems.clear();
                                        showBookingList(bookingItems);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Chooses the start or end time pair from the id of the display hour view passed in. Ids other
     * than start_time and end_time do nothing.
     */
    private void onTimeClicked(View view) {
        switch (view.getId()) {
            case R.id.start_time:
                showTimePicker(startTimeView, startTimeTempView);
                break;
            case R.id.end_time:
                showTimePicker(endTimeView, endTimeTempView);
                break;
        }
    }

    /**
     * Stores the status before sending, so later refreshes through requestBookingList and searches
     * through onClick reuse the same value. The hours are the first two characters of the display
     * views, such as "14". A shorter text throws, and the catch closes the loading dialog.
     */
    private void requestWithAllocStatus(String allocStatus) {
        try {
            PreferenceDelegator.getInstance(this).put("ALL_STS", allocStatus);
            ReservationRequest reservationRequest = new ReservationRequest();
            reservationRequest.setBizNo(bizNo);
            reservationRequest.setUserId(userId);
            reservationRequest.setStartHh(CarBookingActivity.getStartTime().substring(0, 2));
            reservationRequest.setEndHh(CarBookingActivity.getEndTime().substring(0, 2));
            reservationRequest.setStartDt(CarBookingActivity.getStartDateTemp());
            reservationRequest.setEndDt(CarBookingActivity.getEndDateTemp());
            reservationRequest.setAlSts(allocStatus);
            requestSender.requestApi("CARMN_2004", reservationRequest.getRequestData(), true);
        } catch (Exception e) {
            e.printStackTrace();
            loadingHelper.dismiss();
        }
    }

    /**
     * Re-sends the current search. If either display hour contains "-", it sends empty hours and
     * an empty allocation status, so the search covers only the dates. Otherwise it sends the
     * chosen hours and the stored allocation status. isProgress is passed through to the
     * requester's progress flag.
     */
    private void requestBookingList(boolean isProgress) {
        try {
            String selectedStartTime = CarBookingActivity.getStartTime();
            String selectedEndTime = CarBookingActivity.getEndTime();
            // The check is for a single dash, while showBookingList looks for "--" when it decides
            // whether to expand the second group.
            if (selectedStartTime.contains("-") || selectedEndTime.contains("-")) {
                ReservationRequest reservationRequest = new ReservationRequest();
                reservationRequest.setBizNo(bizNo);
                reservationRequest.setUserId(userId);
                reservationRequest.setStartHh("");
                reservationRequest.setEndHh("");
                reservationRequest.setStartDt(CarBookingActivity.getStartDateTemp());
                reservationRequest.setEndDt(CarBookingActivity.getEndDateTemp());
                reservationRequest.setAlSts("");
                requestSender.requestApi("CARMN_2004", reservationRequest.getRequestData(), isProgress);
            } else {
                ReservationRequest reservationRequest = new ReservationRequest();
                reservationRequest.setBizNo(bizNo);
                reservationRequest.setUserId(userId);
                reservationRequest.setStartHh(selectedStartTime);
                reservationRequest.setEndHh(selectedEndTime);
                reservationRequest.setStartDt(CarBookingActivity.getStartDateTemp());
                reservationRequest.setEndDt(CarBookingActivity.getEndDateTemp());
                reservationRequest.setAlSts(PreferenceDelegator.getInstance(this).get("ALL_STS"));
                requestSender.requestApi("CARMN_2004", reservationRequest.getRequestData(), isProgress);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadingHelper.dismiss();
        }
    }

    /**********************************************************************************************/
    // Time Picker
    private void showTimePicker(final TextView hourView, final TextView hourTempView) {
        try {
            // Starts on the current hour with minute 0, in 12-hour mode.
            final TimePickerDialog timePicker = TimePickerDialog.newInstance(
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public final void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            try {
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                // Minutes are always forced to zero, so only whole hours can be
                                // chosen.
                                calendar.set(Calendar.MINUTE, 0);
                                // Round trip for hourOfDay = 14: formatTime gives "02:00 PM", reformatting
                                // to "HH:mm" gives "14:00", and the display view gets "14".
                                String amPmTime = formatTime(calendar);
                                SimpleDateFormat inputTimeFormat = new SimpleDateFormat("hh:mm a");
                                SimpleDateFormat outputTimeFormat = new SimpleDateFormat("HH:mm");
                                String tempTime = outputTimeFormat.format(inputTimeFormat.parse(amPmTime));
                                // The temp view keeps the 12-hour text for parsing, and the
                                // display view keeps only the two-digit 24-hour hour.
                                hourTempView.setText(formatTime(calendar));
                                hourView.setText(tempTime.substring(0, 2));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 0, false);

            timePicker.setThemeDark(false);
            timePicker.vibrate(false);
            timePicker.dismissOnPause(false);
            timePicker.enableSeconds(false);
            // Once shown, the picker's callback writes into the given view pair. It is not tied to
            // which layout was tapped.
            timePicker.show(getSupportFragmentManager(), "Timepickerdialog");
            // After the dialog is shown, show the minutes as fixed text and rearrange the header
            Handler handler = new Handler();
            // The post delays the view lookups until a later message-loop turn, so that getDialog
            // returns the dialog created by show.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = timePicker.getDialog();
                    dialog.findViewById(R.id.mdtp_minutes_space).setVisibility(View.VISIBLE);
                    TextView minutesView = (TextView) dialog.findViewById(R.id.mdtp_minutes);
                    minutesView.setVisibility(View.VISIBLE);
                    minutesView.setTextColor(getResources().getColor(R.color.mdtp_white));
                    // Removing the click listeners on the minutes and hours headers means the user
                    // cannot switch the picker to minute selection or back.
                    minutesView.setOnClickListener(null);
                    TextView separator = (TextView) dialog.findViewById(R.id.mdtp_separator);
                    separator.setVisibility(View.VISIBLE);
                    separator.setTextColor(getResources().getColor(R.color.mdtp_white));

                    RelativeLayout.LayoutParams mdtp_hourparams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Puts the hour header to the left of the separator, the separator in the
                    // centre, and the AM/PM block to the right of the minutes header.
                    mdtp_hourparams.addRule(RelativeLayout.CENTER_VERTICAL);
                    mdtp_hourparams.addRule(RelativeLayout.ALIGN_RIGHT);
                    mdtp_hourparams.addRule(RelativeLayout.LEFT_OF, R.id.mdtp_separator);
                    dialog.findViewById(R.id.mdtp_hour_space).setLayoutParams(mdtp_hourparams);

                    dialog.findViewById(R.id.mdtp_hours).setOnClickListener(null);

                    RelativeLayout.LayoutParams separator_params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    separator_params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    TextView separatorTextView = (TextView) dialog.findViewById(R.id.mdtp_separator);
                    separatorTextView.setLayoutParams(separator_params);

                    RelativeLayout.LayoutParams mdtp_ampmparams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    mdtp_ampmparams.addRule(RelativeLayout.CENTER_VERTICAL);
                    mdtp_ampmparams.addRule(RelativeLayout.RIGHT_OF,
                            R.id.mdtp_minutes_space);

                    dialog.findViewById(R.id.mdtp_ampm_layout).setLayoutParams(
                            mdtp_ampmparams);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**********************************************************************************************/
    // Date Picker
    private void showDatePicker(final TextView dateView, final TextView tempDateView) {
        // The temp view's yyyyMMdd is parsed back to preselect that day (the "M월 d일" display
        // text has no year).
        Date selectedDate = DateFormatUtil.parseCompactDate(tempDateView.getText().toString());
        // The current date-time goes to the picker together with the preselected day. If the temp
        // view text does not parse, the preselected value is whatever parseCompactDate returns for
        // it.
        Date currentDate = DateFormatUtil.parseDateTime(DateUtil.getCurrentDate("yyyyMMddHHmmss"));
        DateTimePickerDialog dlg = new DateTimePickerDialog(this, currentDate, selectedDate);
        dlg.listener = new DateTimePickerDialog.DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                // When a day is picked, the display view gets "M월 d일", the temp view and
                // selectedDate get the yyyyMMdd form, and the matching time picker opens next.
                String compactDate = DateFormatUtil.formatCompactDate(date);
                SimpleDateFormat fmt = new SimpleDateFormat("M'월' d'일'");
                String koreanDate = fmt.format(date);
                dateView.setText(koreanDate);
                CarBookingActivity.this.selectedDate = compactDate.substring(0, 8);
                tempDateView.setText(CarBookingActivity.this.selectedDate);

                // Picking a start day chains to the start time picker, and picking an end day
                // chains to the end time picker.
                switch (dateView.getId()) {
                    case R.id.tv_start_date:
                        showTimePicker(startTimeView, startTimeTempView);
                        break;
                    case R.id.tv_end_date:
                        showTimePicker(endTimeView, endTimeTempView);
                        break;
                }
            }
        };
    }

    /**
     * Rebuilds the adapter from scratch with two groups keyed by the two header strings. An empty
     * list still gets an adapter with two empty groups and no expanded group.
     */
    private void showBookingList(ArrayList<BookingItem> bookingItems) {
        try {
            ArrayList<String> headerList = new ArrayList<>();
            HashMap<String, List<BookingItem>> detailList = new HashMap<>();
            // The header texts are also the map keys, so the adapter finds each group's children
            // by its header string.
            headerList.add(getResources().getString(R.string.BOOKING_06));
            headerList.add(getResources().getString(R.string.BOOKING_07));
            if (bookingItems.size() > 0) {
                ArrayList<BookingItem> allocItems = new ArrayList<>();
                ArrayList<BookingItem> reserveItems = new ArrayList<>();
                for (int i = 0; i < bookingItems.size(); i++) {
                    // Items with bookingStatus "Z" go to the first group and all others to the
                    // second. An item with a null bookingStatus throws here, and the catch below
                    // leaves the old adapter in place.
                    if ((bookingItems.get(i).bookingStatus).equals("Z")) {
                        // First-group copies don't carry reservationName or bookingStatus. Second-group
                        // copies do.
                        BookingItem bookingItem = new BookingItem();
                        bookingItem.carNumber = bookingItems.get(i).carNumber;
                        bookingItem.carModel = bookingItems.get(i).carModel;
                        bookingItem.startTime = bookingItems.get(i).startTime;
                        bookingItem.endTime = bookingItems.get(i).endTime;
                        bookingItem.date = bookingItems.get(i).date;
                        bookingItem.customerInfo = bookingItems.get(i).customerInfo;
                        allocItems.add(bookingItem);
                    } else {
                        BookingItem bookingAllocItem = new BookingItem();
                        bookingAllocItem.carNumber = bookingItems.get(i).carNumber;
                        bookingAllocItem.reservationName = bookingItems.get(i).reservationName;
                        bookingAllocItem.bookingStatus = bookingItems.get(i).bookingStatus;
                        bookingAllocItem.carModel = bookingItems.get(i).carModel;
                        bookingAllocItem.startTime = bookingItems.get(i).startTime;
                        bookingAllocItem.endTime = bookingItems.get(i).endTime;
                        bookingAllocItem.date = bookingItems.get(i).date;
                        bookingAllocItem.customerInfo = bookingItems.get(i).customerInfo;
                        reserveItems.add(bookingAllocItem);
                    }
                }
                detailList.put(headerList.get(0), allocItems);
                detailList.put(headerList.get(1), reserveItems);
                CarBookingAdapter adapter = new CarBookingAdapter(this, headerList, detailList);
                bookingList.setAdapter(adapter);
                // The first group is always expanded when there are items. The second is expanded
                // only when neither display hour contains "--".
                bookingList.expandGroup(0);
                if(!(getStartTime().contains("--")) && !(getEndTime().contains("--"))){
                    bookingList.expandGroup(1);
                }
            } else {
                ArrayList<BookingItem> allocItems = new ArrayList<>();
                ArrayList<BookingItem> reserveItems = new ArrayList<>();
                detailList.put(headerList.get(0), allocItems);
                detailList.put(headerList.get(1), reserveItems);
                CarBookingAdapter adapter = new CarBookingAdapter(this, headerList, detailList);
                bookingList.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title bar type 3: back button and title.
        setContentView(R.layout.activity_car_booking);
        // Title bar type 3: back button and title.
        setUpTitleBar("3", getString(R.string.BOOKING_09));

        // The requester and the loading dialog are created before any request path that uses them
        // can run.
        requestSender = new ApiRequester(this, this);
        loadingHelper = new LoadingDialog(this);

        tempItems = new ArrayList<>();
        bookingItems = new ArrayList<>();

        // Assigns the static views that every static getter and every request builder read.
        startDateView = (TextView) findViewById(R.id.tv_start_date);
        endDateView = (TextView) findViewById(R.id.tv_end_date);
        startTimeView = (TextView) findViewById(R.id.start_time);
        endTimeView = (TextView) findViewById(R.id.end_time);
        startTimeTempView = (TextView) findViewById(R.id.start_time_temp);
        endTimeTempView = (TextView) findViewById(R.id.end_time_temp);
        startDateTempView = (TextView) findViewById(R.id.start_date_temp);
        endDateTempView = (TextView) findViewById(R.id.end_date_temp);

        LinearLayout startTimeLayout = (LinearLayout) findViewById(R.id.ll_start_time);
        LinearLayout endTimeLayout = (LinearLayout) findViewById(R.id.ll_end_time);
        LinearLayout startDateLayout = (LinearLayout) findViewById(R.id.ll_start_date);
        LinearLayout endDateLayout = (LinearLayout) findViewById(R.id.ll_end_date);
        Button btnSearch = (Button) findViewById(R.id.btn_search);
        bookingList = (NonScrollExpendableListView) findViewById(R.id.expanded_car_booking);

        // The first call finds selectedDate null, uses the creation-time calendar and sets
        // selectedDate. The second call parses it back, so both display views show the same day
        // and both temp views get that day's yyyyMMdd.
        startDateView.setText(getDisplayDate());
        endDateView.setText(getDisplayDate());
        // Must come after getDisplayDate, because selectedDate is null until that call sets it.
        startDateTempView.setText(selectedDate);
        endDateTempView.setText(selectedDate);

        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        // The user and business numbers are read before the first request below, because every
        // request includes them.
        userId = MemoryPreferences.getString("USER_ID");
        bizNo = MemoryPreferences.getString("BIZ_NO");

        // Loads the initial list for today's dates, using whatever hour text the layout shows at
        // start, with a progress indicator.
        requestBookingList(true);
    }
}
