/*
 * Drives the main screen that lists car usage records for the current business and user, with a
 * filter panel for period, usage type and list view mode. On creation it binds the views, restores
 * saved filter choices from preferences and sends the CARMN_0002 config request. That reply
 * decides whether booking is offered and then starts the CARMN_1001 list request. onResponse turns
 * each CARMN_1001 row into a DrivingItem, replaces carList and rebuilds the adapter through
 * refreshList. Radio buttons only change periodValue, usageValue and viewValue. The apply button
 * saves them and reloads, and pull-to-refresh, a picked car number, a picked business and a 1001
 * result each call requestCarList again.
 */
package com.welrefen.driving.daily.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.dialog.FullScreenDialog;
import com.welrefen.driving.daily.helper.dialog.SystemDialogs;
import com.welrefen.driving.daily.helper.network.ApiRequester;
import com.welrefen.driving.daily.helper.picker.DateTimePickerDialog;
import com.welrefen.driving.daily.helper.picker.InfoPopupDialog;
import com.welrefen.driving.daily.helper.picker.TwoItemPopupMenu;
import com.welrefen.driving.daily.helper.utils.DateFormatUtil;
import com.welrefen.driving.daily.helper.utils.ScrollThresholdListener;
import com.welrefen.driving.daily.request.CarUsageRequest;
import com.welrefen.driving.daily.request.CodeConfigResponse;
import com.welrefen.driving.daily.request.CodeListRequest;
import com.welrefen.driving.daily.request.ConfigResponse;
import com.welrefen.driving.daily.request.DriveDetailResponse;
import com.welrefen.driving.daily.request.DriveRecordResponse;
import com.welrefen.driving.daily.request.UserIdRequest;
import com.welrefen.driving.daily.ui.main.adapter.ClassificationAdapter;
import com.welrefen.driving.daily.ui.main.adapter.DrivingListAdapter;
import com.welrefen.driving.daily.ui.main.booking.CarBookingActivity;
import com.welrefen.driving.daily.ui.main.create.CreateOperationActivity;
import com.welrefen.driving.daily.ui.main.create.FilterCarNumberActivity;
import com.welrefen.driving.daily.ui.main.item.DrivingItem;
import com.welrefen.driving.daily.ui.main.item.ParcelableItem;
import com.welrefen.driving.daily.ui.main.picker.PickerDialogs;
import com.welrefen.driving.daily.ui.main.picker.SingleSelectListener;
import com.welrefen.driving.daily.ui.main.picker.ScrollToPositionRunnable;
import com.welrefen.driving.daily.ui.main.picker.ConfirmClickListener;
import com.welrefen.driving.daily.ui.main.picker.CancelClickListener;
import com.welrefen.driving.daily.ui.user.LoginActivity;
import com.welrefen.driving.daily.ui.user.presenter.LoginPresenter;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.webcash.sws.log.Logger;
import com.webcash.sws.pref.MemoryPreferences;
import com.webcash.sws.pref.PreferenceDelegator;
import com.webcash.sws.util.date.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click, radio-change, swipe-refresh and API-result listener, so every control and
 * every request callback set up in onCreate ends up in this one object's methods.
 */
public class MainActivity extends SuperActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener,
        ApiRequester.ResultListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * filterArea and filterTitle swap visibility, so only one of the open filter panel and its
     * summary row shows at a time; inputDateArea holds the two custom date labels and shows only
     * for the custom period.
     */
    LinearLayout closeFilterButton, applyButton, filterArea, filterTitle, inputDateArea;
    ImageView newRecordButton;
    /**
     * The floating menu is shown only when crtcPath equals "Y" in any case; otherwise
     * newRecordButton is shown in its place.
     */
    FloatingActionMenu fabMenu;
    FloatingActionButton bookingFab, createFab;
    /**
     * Shown while the floating menu is open and hidden when it closes, following the menu's toggle
     * state.
     */
    FrameLayout disableScreenFrame;
    /**
     * periodText, usageText and viewText are written by updateFilterLabels and read back by the
     * filter button to decide which radio buttons to check, so their text doubles as state.
     */
    TextView periodText, usageText, viewText, startDateText, endDateText, noDataText, bizNameText;
    RadioGroup dateRadioGroup, typeRadioGroup, viewRadioGroup;
    RadioButton periodOneMonthRadio, periodThreeMonthsRadio, periodCustomRadio, usageAllRadio, usageBusinessRadio, usageCommuteRadio, usageNonBusinessRadio, viewBasicRadio, viewDetailRadio;

    /**
     * Sends every request with this activity as listener, so replies arrive in onResponse or
     * onError keyed by the same callback id string.
     */
    ApiRequester requestManager;
    LoginPresenter sessionManager;
    /**
     * Pixel margin added to each create control's height when it slides off-screen on scroll, so
     * it moves fully below the edge.
     */
    int fabMargin;

    /**
     * bizNo and userId are read from MemoryPreferences in onCreate; bizNo is read again after
     * another business is picked. crtcPath only chooses which create control is shown.
     */
    String bizNo, crtcPath, userId;

    /**
     * "0" starts the period one month back, "1" three months back, both ending today; "2" uses the
     * two date labels. Read by buildStartDateParam, buildEndDateParam and updateFilterLabels.
     */
    String periodValue = "0";
    /**
     * Sent as the use type of the list request; "" means all types, and "1", "3", "2" are set by
     * the second, third and fourth usage buttons in that order.
     */
    String usageValue = "";
    /**
     * "0" selects the basic list layout and any other value the detail layout; it reaches the list
     * only when refreshList builds a new adapter.
     */
    String viewValue = "0";
    DrivingListAdapter carAdapter;
    /**
     * Replaced by a new list on each CARMN_1001 reply; the close-filter button uses its size to
     * choose between the no-data text and the list.
     */
    List<DrivingItem> carList = new ArrayList<>();
    /**
     * Passed to requestApi as the progress flag; it is false only for the request started by
     * pull-to-refresh.
     */
    private boolean showProgress = true;
    /**
     * Empty means no car filter; a result code of 100 sets it from the CAR_NUMBER extra and it
     * stays until another such result.
     */
    private String carNumber = "";
    /**
     * Raw KEY_IS_FIRST preference value; the apply button stores "n", and only then are saved
     * filters restored on the next start.
     */
    private String isFirstRun;
    /**
     * True until the first list reply has been handled; it gates the filter reset for an empty
     * first result.
     */
    private boolean firstLoad = true;

    /**
     * Set from the CARMN_0002 reply; the menu toggle reads it to decide whether the booking button
     * appears.
     */
    boolean bookingEnabled = false;

    /**
     * Checks a yyyy.MM.dd date against today and against the other end of the custom range shown
     * in the labels. bFromDate true treats sDate as the new start, false as the new end. Returns
     * true when the date is after today or the resulting start is after the resulting end; equal
     * dates pass. Example: with the end label on the 10th of a month, picking the 12th of that
     * month as start gives start after end, so true. Any parse failure is caught and printed and
     * leaves the result false.
     */
    private boolean isDateOutOfRange(String sDate, boolean bFromDate) {
        boolean outOfRange = false;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

            Date selectedDate = dateFormat.parse(sDate);
            // Today is formatted with dot separators to match the parser's pattern and parsed
            // back, so the time of day is dropped and picking today itself is not after
            // currentDate.
            Date currentDate  = dateFormat.parse(DateUtil.formatDate(DateUtil.getCurrentDate("yyyyMMdd"), "."));
            Date startDate = null, endDate = null;

            Logger.log("devlog", "tvStartDate.getText().toString(): "+ startDateText.getText().toString() +", "+ endDateText.getText().toString());

            // Both bounds are read from the labels first so the side not being changed keeps its
            // shown value in the comparison.
            startDate = dateFormat.parse(startDateText.getText().toString());
            endDate = dateFormat.parse(endDateText.getText().toString());

            // Only the side being edited is replaced by the candidate; the other comes from its
            // label.
            if(bFromDate) // Start_Date
                startDate = selectedDate;
            else // End_Date
                endDate = selectedDate;

            // The today check runs first; either rule alone makes the date out of range.
            if(selectedDate.after(currentDate)) { // 현재 날짜를 벗어난 경우!!
                    outOfRange = true;
            } else if(startDate.after(endDate)) { // Start - End 날짜를 벗어난 경우!!
                outOfRange = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return outOfRange;
    }

    /**
     * Builds a new adapter from carList and viewValue instead of notifying the old one, so a
     * changed view mode takes effect with the rows. It also updates the summary labels and stops
     * the pull-to-refresh spinner. Called after each list reply and by the apply button before its
     * new request, so the apply button briefly redraws the old rows in the new view mode.
     */
    private void refreshList() {
        updateFilterLabels();
        carAdapter = new DrivingListAdapter(carList, viewValue, this);
        recyclerView.setAdapter(carAdapter);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Updates the filter label texts to reflect the currently selected filter values.
     * This method is called to ensure that the displayed filter options match the user's
     * current selections in the filter panel.
     */
    private void updateFilterLabels() {
        // Update the "Period" filter label based on the current period filter value.
        if ("0".equals(periodValue)) {
            // A periodValue other than "0", "1" or "2" matches no branch and leaves the label as
            // it was.
            periodText.setText(getResources().getString(R.string.FILTER_04));
        } else if ("1".equals(periodValue)) {
            periodText.setText(getResources().getString(R.string.FILTER_05));
        } else if ("2".equals(periodValue)) {
            periodText.setText(getResources().getString(R.string.FILTER_06));
        }

        // Update the "Usage" filter label based on the current usage filter value.
        if ("".equals(usageValue)) {
            // Uses the same code order as the radio buttons, where "3" is the third usage button
            // and "2" the fourth; an unknown code leaves the label unchanged.
            usageText.setText(getResources().getString(R.string.FILTER_08));
        } else if ("1".equals(usageValue)) {
            usageText.setText(getResources().getString(R.string.FILTER_09));
        } else if ("3".equals(usageValue)) {
            usageText.setText(getResources().getString(R.string.FILTER_10));
        } else if ("2".equals(usageValue)) {
            usageText.setText(getResources().getString(R.string.FILTER_11));
        }

        // Update the "View" filter label based on the current view mode.
        if ("0".equals(viewValue)) {
            viewText.setText(getResources().getString(R.string.FILTER_13));
        } else { // Any other value uses the second view label
            viewText.setText(getResources().getString(R.string.FILTER_14));
        }
    }


    /**
     * Builds a CarUsageRequest from the current filters and sends it as CARMN_1001; the reply is
     * handled in onResponse. Both branches set the same fields, differing only in carNo, which is
     * carNumber or "" when no car is chosen. The dates come from the period filter as dot-free
     * strings; for example periodValue "1" sends a start three months back and today as end. An
     * exception while building is caught and printed, and no request is sent.
     */
    private void requestCarList() {
        try {
            CarUsageRequest request = new CarUsageRequest();

            if(!"".equals(carNumber)) {
                request.setBizNo(bizNo);
                request.setUserId(userId);
                request.setCarNo(carNumber);
                request.setStartDate(buildStartDateParam());
                request.setEndDate(buildEndDateParam());
                request.setUseType(usageValue);
                request.setDate("");
            } else {
                request.setBizNo(bizNo);
                request.setUserId(userId);
                request.setCarNo("");
                request.setStartDate(buildStartDateParam());
                request.setEndDate(buildEndDateParam());
                request.setUseType(usageValue);
                request.setDate("");
            }

            // The list request sends an empty sequence number, as well as an empty date, whichever
            // branch ran above.
            request.setSeqNo("");

            // showProgress decides whether the requester shows its progress dialog;
            // pull-to-refresh clears it because the spinner already shows.
            requestManager.requestApi("CARMN_1001", request.getRequestData(), showProgress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the start date parameter for API requests based on the currently selected period filter.
     *
     * @return The start date string in "yyyyMMdd" format.
     */
    private String buildStartDateParam() {
        String startDate = "";

        // "0" and "1" count back one and three months from today; any other value, including one
        // not in "0" to "2", leaves the empty string.
        if("0".equals(periodValue)) {
            startDate = DateUtil.formatDate(DateUtil.getDateAddMonths(-1), ".");
        } else if("1".equals(periodValue)) {
            startDate = DateUtil.formatDate(DateUtil.getDateAddMonths(-3), ".");
        } else if("2".equals(periodValue)) { // 직접 입력
            startDate = startDateText.getText().toString();
        }

        // Stripping the dots turns a yyyy.MM.dd string into yyyyMMdd; for the custom period this
        // relies on the start label being in dotted form.
        return startDate.replace(".", "");
    }

    /**
     * Builds the end date parameter for API requests based on the currently selected period filter.
     *
     * @return The end date string in "yyyyMMdd" format.
     */
    private String buildEndDateParam() {
        String endDate = "";

        // Both fixed periods end today; only the custom period reads the end label, and any other
        // value returns an empty string.
        if("0".equals(periodValue) || "1".equals(periodValue)) {
            endDate = DateUtil.formatDate(DateUtil.getCurrentDate("yyyyMMdd"), ".");
        } else if("2".equals(periodValue)) { // 직접 입력
            endDate = endDateText.getText().toString();
        }

        return endDate.replace(".", "");
    }

    /**
     * Called when an API request fails. Stops the refreshing animation of the swipe layout
     * and prepares for future progress indicator dialogs.
     *
     * @param error The error object returned from the failed request.
     */
    @Override
    public final void onError(Object error) {
        // Both the config and the list request end here on failure; after a failed CARMN_0002
        // nothing calls requestCarList, so no list is loaded until the user refreshes or applies
        // filters.
        try {
            // Stop the refreshing animation regardless of which request failed.
            swipeRefreshLayout.setRefreshing(false);
            // Ensure that subsequent requests can show progress dialogs.
            showProgress = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called when an API request is successful. It parses the response based on the callback ID.
     *
     * @param callbackId The identifier for the API request.
     * @param response   The response object from the server.
     */
    @Override
    public final void onResponse(String callbackId, Object response) {
        // Only the CARMN_1001 case sets this, and the list parsing runs after the switch rather
        // than inside that case.
        boolean bCarUsageListResult = false;

        try {
            // A callback id not listed here matches no case, leaves the flag false and so does
            // nothing.
            switch (callbackId) {
                case "CARMN_1001":
                    bCarUsageListResult = true;
                    showProgress = true;
                    break;

                // Sent only from the confirmation popup in the title menu. The reply is not
                // inspected: whatever it holds, saved credentials are cleared, the login screen
                // opens and this screen finishes.
                case "CARMN_0001":
                    sessionManager.clearSavedCredentials();
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                    return;
                // Reply to the config request sent at the end of onCreate; handling it before
                // calling requestCarList settles bookingEnabled before the first list loads.
                case "CARMN_0002":
                    ConfigResponse configResponse = new ConfigResponse(response);

                    CodeConfigResponse codeConfig = configResponse.getConfig();

                    String bookingUseYn = "";
                    // An empty config leaves bookingUseYn as "", so bookingEnabled stays false.
                    // bookingEnabled is only ever set to true, never back to false, while
                    // this activity lives.
                    if (codeConfig.getCount() > 0) {
                        bookingUseYn = codeConfig.getUseYn();
                    }

                    // Lower-casing first means both "Y" and "y" enable booking.
                    if(bookingUseYn.toLowerCase().equals("y")) {
                        bookingEnabled = true;
                    }
                    // Chains the first list load after the config reply; the return skips the
                    // list-parsing block below.
                    requestCarList();
                    return;
            }

            if (bCarUsageListResult) {
                // The record wrapper holds the detail rows under driveRecKey; the detail object is
                // read like a cursor, with moveTo selecting each row before its getString calls.
                DriveRecordResponse recordResponse = new DriveRecordResponse(response);
                DriveDetailResponse driveDetail = new DriveDetailResponse(recordResponse.getRecord(recordResponse.keys.driveRecKey));

                // A new list is built for every reply, so rows never accumulate across requests
                // and an empty reply leaves carList empty.
                carList = new ArrayList<>();
                for (int i = 0; i < driveDetail.getCount(); i++) {
                    driveDetail.moveTo(i);

                    // Each DrivingItem field is filled from a fixed key of the detail row.
                    DrivingItem item = new DrivingItem();
                    item.bizName = driveDetail.getString(driveDetail.keys.bizNmKey);
                    item.bizNo = driveDetail.getString(driveDetail.keys.bizNoKey);
                    item.usingDate = driveDetail.getString(driveDetail.keys.dateKey);
                    item.carNumber = driveDetail.getString(driveDetail.keys.carNoKey);
                    item.carType = driveDetail.getString(driveDetail.keys.carTypeKey);
                    item.distanceAfter = driveDetail.getString(driveDetail.keys.driveAfterDistanceKey);
                    item.distanceBefore = driveDetail.getString(driveDetail.keys.driveBeforeDistanceKey);
                    item.distanceDiff = driveDetail.getString(driveDetail.keys.driveDistanceKey);
                    item.divisionName = driveDetail.getString(driveDetail.keys.divisionNmKey);
                    item.month = driveDetail.getString(driveDetail.keys.monthKey);
                    item.imageFileId = driveDetail.getString(driveDetail.keys.driveAfterPicFileIdntIdKey);
                    item.imageFileName = driveDetail.getString(driveDetail.keys.driveAfterPicFileNmKey);
                    item.imagePath = driveDetail.getString(driveDetail.keys.driveAfterPicUrlKey);
                    item.destinationMemo = driveDetail.getString(driveDetail.keys.destinationKey);
                    item.seqNo = driveDetail.getString(driveDetail.keys.seqNoKey);
                    item.classificationCode = driveDetail.getString(driveDetail.keys.useTypeKey);
                    item.userNo = driveDetail.getString(driveDetail.keys.userNoKey);
                    item.userName = driveDetail.getString(driveDetail.keys.userNmKey);

                    carList.add(item);
                }

                // Empty result: the panel is closed and the no-data text shown, while the
                // visibility of the list and the refresh layout is left unchanged.
                if(driveDetail.getCount() <= 0) {
                    filterArea.setVisibility(View.GONE);
                    filterTitle.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.VISIBLE);

                    // On the first load without data, reset the filters to their defaults and store them
                    if(firstLoad) {
                        periodValue = "0";
                        usageValue = "";
                        viewValue = "0";

                        // Saving these defaults does not write KEY_IS_FIRST, so the next onCreate
                        // restores them only if apply was used earlier. The radio buttons are not
                        // re-checked here; refreshList below updates the labels, and opening the
                        // panel later checks buttons from those labels.
                        PreferenceDelegator.getInstance(this).put("KEY_PERIOD", periodValue);
                        PreferenceDelegator.getInstance(this).put("KEY_USAGE", usageValue);
                        PreferenceDelegator.getInstance(this).put("KEY_ITEM_VIEW", viewValue);
                    }
                }
                else {
                    // Non-empty result: hides the no-data text and the panel and shows the list
                    // with its refresh layout.
                    noDataText.setVisibility(View.GONE);
                    filterArea.setVisibility(View.GONE);
                    filterTitle.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }

                // Cleared after any list reply, with rows or without, so the reset above can
                // happen at most once per activity instance.
                firstLoad = false;

                // Runs for an empty result too, leaving an empty adapter and stopping the spinner.
                refreshList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRefresh() {
        // Suppresses the progress dialog for this one request. onResponse and onError set it back
        // to true.
        showProgress = false;
        requestCarList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        try {
            if(resultCode == 100) {
                carNumber = data.getStringExtra("CAR_NUMBER");

                requestCarList();
            }else if(resultCode == 1001){
                requestCarList();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rg_drv_date_0:
                try {
                    if(inputDateArea != null) {
                        inputDateArea.setVisibility(View.GONE);
                    }
                    periodValue = "0";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.rg_drv_date_1:
                try {
                    inputDateArea.setVisibility(View.GONE);
                    periodValue = "1";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.rg_drv_date_2: // Date
                try {
                    periodValue = "2";
                    inputDateArea.setVisibility(View.VISIBLE);

                    // The saved start date together with isFirstRun decides whether the labels are
                    // restored or reset.
                    String strStartDate = PreferenceDelegator.getInstance(this).get("KEY_START_DATE");

                    Logger.log("devlog", "::"+ strStartDate +", boolean::"+ strStartDate.isEmpty());

                    // Resets the labels to one month back through today unless filters were
                    // applied before (isFirstRun "n") and a start date was saved; in that case
                    // both labels are restored from KEY_START_DATE and KEY_END_DATE.
                    if(!"n".equals(isFirstRun) || isFirstRun == "" || strStartDate.isEmpty()) {
                        String strInitDate = DateUtil.formatDate(DateUtil.getDateAddMonths(-1), ".");
                        startDateText.setText(strInitDate);

                        String strEndTime  = DateUtil.formatDate(DateUtil.getCurrentDate("yyyyMMdd"), ".");
                        endDateText.setText(strEndTime);
                    } else {
                        String strStartTime = PreferenceDelegator.getInstance(this).get("KEY_START_DATE");
                        startDateText.setText(strStartTime);

                        String strEndTime  = PreferenceDelegator.getInstance(this).get("KEY_END_DATE");
                        endDateText.setText(strEndTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.rg_drv_type_0:
                try {
                    usageValue = "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.rg_drv_type_1:
                try {
                    usageValue = "1";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Usage codes do not follow button order: this third button stores "3" and the next
            // one "2", the same mapping updateFilterLabels and onCreate use.
            case R.id.rg_drv_type_2:
                try {
                    usageValue = "3";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.rg_drv_type_3:
                try {
                    usageValue = "2";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The view mode is only stored here; it reaches the list when refreshList next builds
            // an adapter.
            case R.id.rg_drv_view_0:
                try {
                    viewValue = "0";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.rg_drv_view_1:
                try {
                    viewValue = "1";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        try {
            // dtCurrent is given to both date pickers together with the date from the label they
            // edit.
            String dateStr = DateUtil.getCurrentDate("yyyyMMddHHmmss");

            Date dtCurrent = DateFormatUtil.parseDateTime(dateStr);

            DateTimePickerDialog timePickerDialog = null;

            switch (v.getId()) {
                // Closes the menu and opens the booking screen without waiting for a result.
                case R.id.floating_action_menu_item1: // Car Booking
                {
                    fabMenu.close(true);
                    Intent intent = new Intent(MainActivity.this, CarBookingActivity.class);
                    startActivity(intent);

                    break;
                }

                // Started with request code 1001; onActivityResult reloads the list when the
                // returned result code is also 1001.
                case R.id.floating_action_menu_item2: // Create car usage record
                    fabMenu.close(true);
                    Intent intent = new Intent(MainActivity.this, CreateOperationActivity.class);
                    startActivityForResult(intent, 1001);
                    break;

                // Builds an info popup from string resources with its cancel button hidden,
                // leaving only the confirm button; this case creates no record itself.
                case R.id.iv_btn_new_record: // 운행기록 신규
                {
                    String title = getString(R.string.POP_05);
                    String content = getString(R.string.POP_025);
                    String confirmText = getString(R.string.COMFIRM);

                    // Info popup that only shows the confirm button
                    InfoPopupDialog.listener = new InfoPopupDialog.InfoChoiceListener() {
                        @Override
                        public void onResult(int choice) {
                        }
                    };
                    // The new dialog is stored in InfoPopupDialog's static dialog field and the
                    // empty listener in its static listener field, each replacing any earlier
                    // value.
                    View popupView = View.inflate(this, R.layout.popup_info, null);
                    InfoPopupDialog.dialog = new FullScreenDialog(this, popupView);
                    TextView messageText = (TextView) popupView.findViewById(R.id.tv_message);
                    TextView titleText = (TextView) popupView.findViewById(R.id.tv_popup_title);
                    Button cancelButton = (Button) popupView.findViewById(R.id.btn_cancle);
                    Button okButton = (Button) popupView.findViewById(R.id.btn_okay);
                    cancelButton.setVisibility(View.INVISIBLE);
                    titleText.setText(title);
                    messageText.setText(content);
                    okButton.setText(confirmText);
                    okButton.setOnClickListener(new InfoPopupDialog.OnInfoPopupClickPositiveListener());
                    return;
                }

                // Opens the car-number screen with the business, the user and the current period's
                // start and end as yyyyMMdd strings; a result code of 100 later returns
                // CAR_NUMBER.
                case R.id.iv_btn_search:
                    String strTime = PreferenceDelegator.getInstance(this).get("KEY_START_DATE");

                    Logger.log("devlog", "::"+ strTime +", boolean::"+ strTime.isEmpty());

                    if("n".equals(isFirstRun) && isFirstRun != "" && !strTime.isEmpty()) {
                        String strStartTime = PreferenceDelegator.getInstance(this).get("KEY_START_DATE");

                        String strEndTime  = PreferenceDelegator.getInstance(this).get("KEY_END_DATE");
                    } else {
                        String strStartTime = buildStartDateParam();

                        String strEndTime  = buildEndDateParam();
                    }

                    Intent filterIntent = new Intent(MainActivity.this, FilterCarNumberActivity.class);
                    filterIntent.putExtra("BIZ_NO", bizNo);
                    filterIntent.putExtra("USER_ID", userId);
                    // The extras come from buildStartDateParam and buildEndDateParam, so the
                    // custom period passes the labels while fixed periods pass dates counted back
                    // from today.
                    filterIntent.putExtra("KEY_START_DATE", buildStartDateParam());
                    filterIntent.putExtra("KEY_END_DATE", buildEndDateParam());


                    startActivityForResult(filterIntent, 100);
                    break;

                // Prepares a two-item menu: the first item opens a business picker and the second
                // asks for confirmation before sending CARMN_0001.
                case R.id.iv_title3_right1: // drop down menu
                {
                    final TwoItemPopupMenu menu = new TwoItemPopupMenu(MainActivity.this);
                    menu.setItem1Text(getString(R.string.MAIN_09));
                    menu.setItem2Text(getString(R.string.MAIN_02));
                    menu.listener = new TwoItemPopupMenu.TwoItemListener() {
                        @Override
                        public void onItem1Selected() {
                            // The shared business list from LoginPresenter; its selected flags are
                            // reset and set in place below.
                            ArrayList<ParcelableItem> bizList = LoginPresenter.getBizList();

                            Context context = MainActivity.this;

                            // On confirm, saves the picked business, shows its name, reads bizNo
                            // back from MemoryPreferences instead of taking it from item, and
                            // reloads the list with the other filters and carNumber unchanged.
                            PickerDialogs.OnItemPickedListener listener = new PickerDialogs.OnItemPickedListener() {
                                @Override
                                public void onPicked(ParcelableItem item) {
                                    LoginPresenter.saveSelectedBiz(item);
                                    bizNameText.setText(item.name);

                                    bizNo = MemoryPreferences.getString("BIZ_NO");

                                    requestCarList();
                                }
                            };

                            // A titleless full-screen dialog with a transparent background that
                            // touches outside do not cancel.
                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setContentView(R.layout.custom_list_dialog);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                            ListView listView = (ListView) dialog.findViewById(R.id.lv_classification);
                            TextView textView = (TextView) dialog.findViewById(R.id.tv_popup);
                            textView.setText(context.getString(R.string.MAIN_09));

                            // All flags are cleared first so only the stored selection, or the
                            // first item, ends up marked.
                            for (ParcelableItem item : bizList)
                                item.selected = false;

                            // nSelect is the index found by indexOf, using equals, of the stored
                            // business object, or -1 when absent. With no stored object the first
                            // item is marked and nSelect stays 0. An exception, such as get(0) on
                            // an empty list, sets it to -1.
                            int nSelect = 0;
                            try {
                                if(MemoryPreferences.values.containsKey("KEY_ITEM_BIZ_OBJECT")) {
                                    nSelect = bizList.indexOf(MemoryPreferences.getObject("KEY_ITEM_BIZ_OBJECT"));

                                    if (nSelect != -1 && bizList.get(nSelect) != null) {
                                        bizList.get(nSelect).selected = true;
                                    }
                                } else {
                                    bizList.get(0).selected = true;
                                }
                            } catch(Exception e) {
                                nSelect = -1;
                                e.printStackTrace();
                            }

                            final ClassificationAdapter adapter = new ClassificationAdapter(context, bizList);
                            listView.setAdapter(adapter);

                            // Item clicks go to SingleSelectListener with the list and its
                            // adapter; the scroll to nSelect is posted 200 ms later, giving the
                            // list time to lay out.
                            listView.setOnItemClickListener(new SingleSelectListener(bizList, adapter));
                            listView.postDelayed(new ScrollToPositionRunnable(listView, nSelect), 200);

                            Button btnCancel = (Button)dialog.findViewById(R.id.btn_cancel);
                            Button btnOK = (Button)dialog.findViewById(R.id.btn_okay);

                            // Confirm gets the list, the picked-item listener and the dialog;
                            // cancel gets only the dialog.
                            btnOK.setOnClickListener(new ConfirmClickListener(bizList, listener, dialog));
                            btnCancel.setOnClickListener(new CancelClickListener(dialog));
                            dialog.show();
                        }

                        @Override
                        public void onItem2Selected() {
                            // Two-button popup; its listener below acts only on the OK choice.
                            InfoPopupDialog.showInfoPopup(MainActivity.this,
                                    getString(R.string.POP_010), getString(R.string.POP_014),
                                    getString(R.string.CANCEl), getString(R.string.COMFIRM),
                                    new InfoPopupDialog.InfoChoiceListener() {
                                        @Override
                                        public void onResult(int choice) {
                                            // Only OK sends CARMN_0001; any other choice
                                            // does nothing. Its response clears the saved
                                            // credentials and opens the login screen.
                                            switch(choice) {
                                                case InfoPopupDialog.InfoButtonType.OK:
                                                    try {
                                                        UserIdRequest request = new UserIdRequest();

                                                        // Reads USER_ID from MemoryPreferences at click time
                                                        // rather than using the userId field.
                                                        request.setUserId(MemoryPreferences.getString("USER_ID"));

                                                        requestManager.requestApi("CARMN_0001", request.getRequestData(), true);
                                                    } catch(Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                            }
                                        }
                                    });
                        }
                    };
                    break;
                }

                // The start label is parsed after removing its dots. A picked date is formatted
                // compact, then dotted, and checked by isDateOutOfRange as a new start; a rejected
                // date leaves the label unchanged and shows a one-button dialog instead.
                case R.id.tv_start_date: // Start Date
                    Date startDate = DateFormatUtil.parseCompactDate( startDateText.getText().toString().replace(".", "") );

                    timePickerDialog = new DateTimePickerDialog(MainActivity.this, dtCurrent, startDate);
                    timePickerDialog.listener = new DateTimePickerDialog.DateSelectListener() {
                        @Override
                        public void onDateSelected(Date selectedDate) {
                            String sDate = DateFormatUtil.formatCompactDate(selectedDate);

                            sDate = DateUtil.formatDate(sDate,".");

                            if(isDateOutOfRange(sDate, true)) {
                                Logger.log("DATE : ", "Selected Date Not Available!");
                                SystemDialogs.showOneButtonDialog(MainActivity.this,
                                        getString(R.string.POP_010), getString(R.string.POP_026),
                                    getString(R.string.POP_05),
                                    new SystemDialogs.ButtonListener() {
                                        @Override
                                        public void onResult(int resultCode) { }
                                    });
                            } else
                                startDateText.setText(sDate);
                        }
                    };
                    break;

                // Same flow as the start date, but isDateOutOfRange gets false, so the picked date
                // is checked as the new end against the start label and today.
                case R.id.tv_end_date: // End Date
                    Date endDate = DateFormatUtil.parseCompactDate( endDateText.getText().toString().replace(".", "") );

                    timePickerDialog = new DateTimePickerDialog(MainActivity.this, dtCurrent, endDate);
                    timePickerDialog.listener = new DateTimePickerDialog.DateSelectListener() {
                        @Override
                        public void onDateSelected(Date selectedDate) {
                            String sDate = DateFormatUtil.formatCompactDate(selectedDate);

                            sDate = DateUtil.formatDate(sDate,".");

                            if(isDateOutOfRange(sDate, false)) {
                                Logger.log("DATE : ", "Selected Date Not Available!");
                                SystemDialogs.showOneButtonDialog(MainActivity.this,
                                        getString(R.string.POP_010), getString(R.string.POP_026),
                                        getString(R.string.POP_05),
                                        new SystemDialogs.ButtonListener() {
                                    @Override
                                    public void onResult(int resultCode) { }
                                    });

                            } else
                                endDateText.setText(sDate);
                        }
                    };
                    break;

                // Opens the filter panel and hides the summary row, the list and the no-data text.
                // Buttons are checked by comparing each summary label with its string resource, so
                // the checked state follows the labels last written by updateFilterLabels, not the
                // fields. Each setChecked that changes a button runs onCheckedChanged, which sets
                // the field again.
                case R.id.ll_btn_filter:
                    filterArea.setVisibility(View.VISIBLE);
                    // Removing the layout transition stops the panel's child visibility changes
                    // from animating.
                    filterArea.setLayoutTransition(null);
                    filterTitle.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);

                    String periodLabel = periodText.getText().toString();

                    if(getResources().getString(R.string.FILTER_04).equals(periodLabel)) {
                        periodOneMonthRadio.setChecked(true);
                    } else if (getResources().getString(R.string.FILTER_05).equals(periodLabel)) {
                        periodThreeMonthsRadio.setChecked(true);
                    } else if (getResources().getString(R.string.FILTER_06).equals(periodLabel)) {
                        periodCustomRadio.setChecked(true);
                    }

                    String usageLabel = usageText.getText().toString();

                    if(getResources().getString(R.string.FILTER_08).equals(usageLabel)) {
                        usageAllRadio.setChecked(true);
                    } else if (getResources().getString(R.string.FILTER_09).equals(usageLabel)) {
                        usageText.setText(getResources().getString(R.string.FILTER_09));
                        usageBusinessRadio.setChecked(true);
                    } else if (getResources().getString(R.string.FILTER_10).equals(usageLabel)) {
                        usageCommuteRadio.setChecked(true);
                    } else if (getResources().getString(R.string.FILTER_11).equals(usageLabel)) {
                        usageNonBusinessRadio.setChecked(true);
                    }

                    String viewLabel = viewText.getText().toString();

                    // Any label other than FILTER_13 checks the detail button, matching how
                    // updateFilterLabels treats every view value other than "0".
                    if(viewLabel.equals(getResources().getString(R.string.FILTER_13))) {
                        viewBasicRadio.setChecked(true);
                    }
                    else
                    {
                        viewDetailRadio.setChecked(true);
                    }
                    break;

                // Closes the panel and marks KEY_IS_FIRST as "n", so later starts restore these
                // filters, then saves the three values and both date labels. refreshList shows the
                // new labels and view mode on the old rows at once; requestCarList then fetches
                // rows for the new filters.
                case R.id.ll_btn_apply:
                    filterArea.setVisibility(View.GONE);
                    filterTitle.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);

                    PreferenceDelegator.getInstance(this).put("KEY_IS_FIRST", "n");
                    PreferenceDelegator.getInstance(this).put("KEY_PERIOD", periodValue);
                    PreferenceDelegator.getInstance(this).put("KEY_USAGE", usageValue);
                    PreferenceDelegator.getInstance(this).put("KEY_ITEM_VIEW", viewValue);
                    PreferenceDelegator.getInstance(this).put("KEY_START_DATE", startDateText.getText().toString());
                    PreferenceDelegator.getInstance(this).put("KEY_END_DATE", endDateText.getText().toString());

                    refreshList();
                    requestCarList();

                    break;

                // Closes the panel without saving or requesting. Fields changed by the radio
                // buttons are not reverted, so they apply at the next request such as
                // pull-to-refresh, while the labels keep the old choices until refreshList runs.
                case R.id.ll_btn_close_filter:
                    filterArea.setVisibility(View.GONE);
                    filterTitle.setVisibility(View.VISIBLE);

                    // With no rows the no-data text returns; otherwise the list and its refresh
                    // layout are shown again.
                    if(carList.size() <= 0) {
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        recyclerView.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_main);

            setUpTitleBar("4", getString(R.string.MAIN_01));

            requestManager = new ApiRequester(this, this);
            sessionManager = new LoginPresenter(this);

            // Session values are read once here; only bizNo is updated later, by the business
            // picker.
            userId = MemoryPreferences.getString("USER_ID");
            bizNo = MemoryPreferences.getString("BIZ_NO");
            crtcPath = MemoryPreferences.getString("CRTC_PATH");

            bizNameText = (TextView) findViewById(R.id.tv_biz_nm);
            TextView userNameText = (TextView) findViewById(R.id.tv_user_nm);

            bizNameText.setText(MemoryPreferences.getString("BIZ_NM"));
            userNameText.setText(MemoryPreferences.getString("USER_NM"));

            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

            closeFilterButton = (LinearLayout) findViewById(R.id.ll_btn_close_filter);
            applyButton = (LinearLayout) findViewById(R.id.ll_btn_apply);
            filterArea = (LinearLayout) findViewById(R.id.ll_filter_area);
            filterTitle = (LinearLayout) findViewById(R.id.ll_filter_title);
            inputDateArea = (LinearLayout) findViewById(R.id.ll_input_date);

            newRecordButton = (ImageView) findViewById(R.id.iv_btn_new_record);
            fabMenu = (FloatingActionMenu) findViewById(R.id.floating_action_menu);
            bookingFab = (FloatingActionButton) findViewById(R.id.floating_action_menu_item1);
            createFab = (FloatingActionButton) findViewById(R.id.floating_action_menu_item2);
            disableScreenFrame = (FrameLayout) findViewById(R.id.frame_disable_screen);

            // "Y" in any case selects the floating menu with its booking and create items; any
            // other value shows the single new-record button.
            if(!crtcPath.equalsIgnoreCase("Y"))
            {
                newRecordButton.setVisibility(View.VISIBLE);
                fabMenu.setVisibility(View.GONE);
            }
            else
            {
                fabMenu.setVisibility(View.VISIBLE);
                newRecordButton.setVisibility(View.GONE);
            }

            fabMenu.setOnClickListener(this);
            fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    Animation bookingFabShow = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fab1_show);
                    Animation createFabShow = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fab2_show);

                    // The booking button appears on open only when bookingEnabled, which
                    // depends on the CARMN_0002 response arriving first. The create button and the
                    // dimming frame follow the open state directly.
                    if(opened) {
                        bookingFab.setAnimation(bookingFabShow);
                        createFab.setAnimation(createFabShow);

                        // The open menu is stretched to MATCH_PARENT and shrunk back to
                        // WRAP_CONTENT when it closes.
                        ViewGroup.LayoutParams params = fabMenu.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        fabMenu.setLayoutParams(params);

                        if(bookingEnabled)
                            bookingFab.setVisibility(View.VISIBLE);
                    } else {
                        ViewGroup.LayoutParams params = fabMenu.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        fabMenu.setLayoutParams(params);

                        bookingFab.setVisibility(View.GONE);
                    }

                    createFab.setVisibility(opened ? View.VISIBLE : View.GONE);
                    disableScreenFrame.setVisibility(opened ? View.VISIBLE : View.GONE);
                }
            });
            bookingFab.setOnClickListener(this);
            createFab.setOnClickListener(this);

            // Installs a fresh app bar behavior whose drag callback always refuses, so touches on
            // the bar itself cannot drag it.
            AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
            params.setBehavior(new AppBarLayout.Behavior());

            AppBarLayout.Behavior behaviour = (AppBarLayout.Behavior) params.getBehavior();
            if (behaviour != null) {
                behaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(AppBarLayout appBarLayout) {
                        return false;
                    }
                });
            }

            // When the bar is fully expanded, offset 0, both create controls slide back to
            // translation 0, undoing the slide-out done by the scroll listener below.
            appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if(verticalOffset == 0) {
                        newRecordButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                        fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                    }
                }
            });

            Animation animSlideUp = AnimationUtils.loadAnimation(this, R.anim.simple_grow);
            fabMargin = getResources().getDimensionPixelSize(R.dimen.fab_margin);

            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            // Each threshold callback slides both create controls down by their own height plus
            // fabMargin, moving them off the bottom edge.
            recyclerView.addOnScrollListener(new ScrollThresholdListener() {
                @Override
                public void onThresholdReached() {
                    newRecordButton.animate().translationY(newRecordButton.getHeight()+fabMargin).setInterpolator(new AccelerateInterpolator(2)).start();
                    fabMenu.animate().translationY(fabMenu.getHeight()+fabMargin).setInterpolator(new AccelerateInterpolator(2)).start();
                }
            });
            newRecordButton.setAnimation(animSlideUp);

            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

            findViewById(R.id.ll_btn_filter).setOnClickListener(this);
            findViewById(R.id.iv_btn_search).setOnClickListener(this);
            newRecordButton.setOnClickListener(this);

            periodText = (TextView) findViewById(R.id.tv_set_period);
            usageText = (TextView) findViewById(R.id.tv_set_usage);
            viewText = (TextView) findViewById(R.id.tv_set_view);

            applyButton.setOnClickListener(this);

            closeFilterButton.setOnClickListener(this);

            dateRadioGroup = (RadioGroup) findViewById(R.id.rg_drv_date);
            typeRadioGroup = (RadioGroup) findViewById(R.id.rg_drv_type);
            viewRadioGroup = (RadioGroup) findViewById(R.id.rg_drv_view);
            startDateText = (TextView)findViewById(R.id.tv_start_date);
            endDateText = (TextView) findViewById(R.id.tv_end_date);
            noDataText = (TextView) findViewById(R.id.tv_no_data);

            periodOneMonthRadio = (RadioButton) findViewById(R.id.rg_drv_date_0);
            periodThreeMonthsRadio = (RadioButton) findViewById(R.id.rg_drv_date_1);
            periodCustomRadio = (RadioButton) findViewById(R.id.rg_drv_date_2);

            usageAllRadio = (RadioButton) findViewById(R.id.rg_drv_type_0);
            usageBusinessRadio = (RadioButton) findViewById(R.id.rg_drv_type_1);
            usageCommuteRadio = (RadioButton) findViewById(R.id.rg_drv_type_2);
            usageNonBusinessRadio = (RadioButton) findViewById(R.id.rg_drv_type_3);
            viewBasicRadio = (RadioButton) findViewById(R.id.rg_drv_view_0);
            viewDetailRadio = (RadioButton) findViewById(R.id.rg_drv_view_1);

            // Registered before the setChecked calls below, which therefore run onCheckedChanged
            // at once; every view that method touches is found above this point.
            dateRadioGroup.setOnCheckedChangeListener(this);
            typeRadioGroup.setOnCheckedChangeListener(this);
            viewRadioGroup.setOnCheckedChangeListener(this);
            startDateText.setOnClickListener(this);
            endDateText.setOnClickListener(this);

            // Only "n", stored by the apply button, restores the saved period, usage and view;
            // otherwise the defaults of one month, all types and basic view are checked.
            isFirstRun = PreferenceDelegator.getInstance(this).get("KEY_IS_FIRST");

            if("n".equals(isFirstRun) && isFirstRun != "") {
                periodValue = PreferenceDelegator.getInstance(this).get("KEY_PERIOD");
                usageValue = PreferenceDelegator.getInstance(this).get("KEY_USAGE");
                viewValue = PreferenceDelegator.getInstance(this).get("KEY_ITEM_VIEW");

                // 검색기간
                if ("0".equals(periodValue)) {
                    periodOneMonthRadio.setChecked(true);
                } else if ("1".equals(periodValue)) {
                    periodThreeMonthsRadio.setChecked(true);
                } else if ("2".equals(periodValue)) {
                    periodCustomRadio.setChecked(true);
                }

                // 구분
                if ("".equals(usageValue)) {
                    usageAllRadio.setChecked(true);
                } else if ("1".equals(usageValue)) {
                    usageBusinessRadio.setChecked(true);
                } else if ("3".equals(usageValue)) {
                    usageCommuteRadio.setChecked(true);
                }else if ("2".equals(usageValue)) {
                    usageNonBusinessRadio.setChecked(true);
                }

                // 목록
                if ("0".equals(viewValue)) {
                    viewBasicRadio.setChecked(true);
                } else {
                    viewDetailRadio.setChecked(true);
                }
            } else {
                // These defaults match the field initializers; checking them also runs
                // onCheckedChanged, which sets the same values.
                periodOneMonthRadio.setChecked(true);
                usageAllRadio.setChecked(true);
                viewBasicRadio.setChecked(true);
            }

            // The locals shadow the bizNo and userId fields with fresh reads. Code type "4" is
            // sent with CARMN_0002, whose reply sets bookingEnabled and starts the first list
            // load; showProgress is still true at this point.
            try {
                String bizNo = MemoryPreferences.getString("BIZ_NO");
                String userId = MemoryPreferences.getString("USER_ID");

                CodeListRequest request = new CodeListRequest();

                request.setBizNo(bizNo);
                request.setUserId(userId);

                request.setCodeType("4");

                requestManager.requestApi("CARMN_0002", request.getRequestData(), showProgress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
