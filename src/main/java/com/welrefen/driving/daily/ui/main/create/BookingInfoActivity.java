/*
 * Shows one day's assigned driving records as a radio list, lets the user step that day back or
 * forward, and on confirm checks whether the month is closed before handing back the chosen
 * record. onCreate reads the DATE, CAR_NO and INDEX extras and loads the day with CARMN_2006. Each
 * arrow tap moves the shared calendar one day, rewrites useDt and reloads. Each response refills
 * classificationDataList, which the inner adapter shares, and sets carNo, startHh and endHh from
 * selectedNumber; row taps update the same fields. OK sends CARMN_1005, and only a month not
 * marked Y is passed to the static ResultListener before the screen closes.
 */
package com.welrefen.driving.daily.ui.main.create;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.dialog.SystemDialogs;
import com.welrefen.driving.daily.helper.network.ApiRequester;
import com.welrefen.driving.daily.helper.network.LoadingDialog;
import com.welrefen.driving.daily.helper.utils.DateFormatUtil;
import com.welrefen.driving.daily.request.AssignRecordResponse;
import com.welrefen.driving.daily.request.ClosedResponse;
import com.welrefen.driving.daily.request.DailyUseResponse;
import com.welrefen.driving.daily.request.MonthRequest;
import com.welrefen.driving.daily.request.ReservationSearchRequest;
import com.welrefen.driving.daily.ui.main.create.model.DrivingRecord;
import com.webcash.sws.log.Logger;
import com.webcash.sws.pref.MemoryPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BookingInfoActivity extends AppCompatActivity implements View.OnClickListener, ApiRequester.ResultListener {
    TextView tvTitle, tvDate;
    Button btnCancel, btnOkay;
    LinearLayout llChooseDate;

    /**
     * Index of the checked row in classificationDataList; -1 until the INDEX extra or a response
     * sets it. It is kept across day steps, so the same position stays chosen whenever the new day
     * has that many records.
     */
    private int selectedNumber = -1;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * replaced; each change is followed by notifyDataSetChanged.
     */
    private ArrayList<DrivingRecord> classificationDataList;
    String bizNo, carNo = "", mbrUserId;
    private ApiRequester apiRequester;
    BookingAdapter bookingAdapter;
    DateFormat filterDateFormat;
    SimpleDateFormat dateFormat;
    /**
     * Static, so one listener serves every instance and must be set through setResultListener
     * before the user confirms. If it is null when a confirm succeeds, the call throws inside
     * onResponse's try, the trace is printed and the screen stays open.
     */
    private static ResultListener resultListener;
    /**
     * Holds the shown day; the arrow buttons step it and derive useDt from it, so it must be set
     * from the DATE extra first or it starts at the current time.
     */
    Calendar calendar;
    Date date;
    /**
     * useDt is the shown day in yyyyMMdd form and is sent as both the start and the end of the day
     * search; carNo, allDayYn, startHh and endHh hold the chosen record's values that go out on
     * confirm.
     */
    String useDt = "", year, month, allDayYn = "", startHh = "", endHh = "";

    public static void setResultListener(ResultListener listener) {
        BookingInfoActivity.resultListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_dialog);
        helper = new LoadingDialog(this);

        apiRequester = new ApiRequester(this, this);
        filterDateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat = new SimpleDateFormat("M'월' d'일'");
        calendar = Calendar.getInstance();

        tvTitle = findViewById(R.id.tv_popup);
        llChooseDate = findViewById(R.id.ll_choose_date);
        tvDate = findViewById(R.id.tv_date);
        llChooseDate.setVisibility(View.VISIBLE);
        tvTitle.setText("배차정보");
        btnCancel = findViewById(R.id.btn_cancel);
        btnOkay = findViewById(R.id.btn_okay);
        ListView classificationListView = findViewById(R.id.lv_classification);

        bizNo = MemoryPreferences.getString("BIZ_NO");

        mbrUserId = MemoryPreferences.getString("USER_ID");

        classificationDataList = new ArrayList<>();

        // The whole block shares one catch. A missing or non-numeric INDEX makes parseInt throw,
        // so the date parse, calendar setup and header text after it are skipped, while useDt and
        // carNo keep the extras' values.
        try {
            Intent intent = getIntent();
            useDt = intent.getStringExtra("DATE");
            carNo = intent.getStringExtra("CAR_NO");
            Logger.log(">>> " + intent.getStringExtra("INDEX"));
            selectedNumber = Integer.parseInt(intent.getStringExtra("INDEX"));
            // startHh and endHh are still empty here; only a response or a row tap fills them.
            Logger.log("START_HH >>> ", startHh + " END_HH >>> " + endHh);
            date = filterDateFormat.parse(useDt);
            // Characters 0-4 and 4-6 of the DATE extra. CARMN_1005 sets them again from useDt, so
            // it checks the month of the day shown, after any arrow steps.
            year = useDt.substring(0, 4);
            month = useDt.substring(4, 6);
            calendar.setTime(date);
            // The first header comes from DateFormatUtil, but after arrow steps dateFormat renders
            // it as month and day numbers, each followed by its Korean unit.
            tvDate.setText(DateFormatUtil.formatMonthDay(useDt));
            Logger.log(">> USE_DT ", useDt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        bookingAdapter = new BookingAdapter(classificationDataList, this);
        classificationListView.setAdapter(bookingAdapter);
        btnOkay.setOnClickListener(this);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_pre_date).setOnClickListener(this);
        findViewById(R.id.iv_next_date).setOnClickListener(this);

        // Loads the starting day's records; carNo, startHh and endHh are taken from them when the
        // response arrives.
        sendRequest("CARMN_2006");
    }

    LoadingDialog helper;

    /**
     * Builds the request body for the given code and sends it. CARMN_2006 searches one day by
     * passing useDt as both start and end, and CARMN_1005 asks about useDt's year and month. Other
     * codes send nothing, and any thrown exception is only printed.
     */
    private void sendRequest(String trCode) {
        try {
            switch (trCode) {
                case "CARMN_2006":
                    ReservationSearchRequest dailyUseRequest = new ReservationSearchRequest();
                    dailyUseRequest.setBizNo(bizNo);
                    dailyUseRequest.setUserId(mbrUserId);
                    dailyUseRequest.setStartDt(useDt);
                    dailyUseRequest.setEndDt(useDt);
                    apiRequester.requestApi(trCode, dailyUseRequest.getRequestData(), true);
                    break;
                case "CARMN_1005":
                    MonthRequest monthRequest = new MonthRequest();
                    year = useDt.substring(0, 4);
                    month = useDt.substring(4, 6);
                    monthRequest.setBizNo(bizNo);
                    monthRequest.setMm(month);
                    monthRequest.setYyyy(year);
                    apiRequester.requestApi(trCode, monthRequest.getRequestData(), true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_okay:
                sendRequest("CARMN_1005");
                break;

            case R.id.iv_pre_date:
                // Calendar.add rolls across month and year ends, so stepping back from the first
                // of a month gives the previous month's last day, and useDt follows in yyyyMMdd
                // form. The selection index carries over to the reloaded day.
                calendar.add(Calendar.DATE, -1);
                tvDate.setText(dateFormat.format(calendar.getTime()));
                useDt = filterDateFormat.format(calendar.getTime());
                sendRequest("CARMN_2006");
                break;
            case R.id.iv_next_date:
                calendar.add(Calendar.DATE, 1);
                tvDate.setText(dateFormat.format(calendar.getTime()));
                useDt = filterDateFormat.format(calendar.getTime());
                Logger.log("YEAR >> ", useDt);
                sendRequest("CARMN_2006");
                break;
            default:
                break;
        }
    }


    @Override
    public final void onResponse(String trKey, Object response) {
        try {
            switch (trKey) {
                case "CARMN_2006":
                    // The day's rows sit inside the record under assignRecKey; each row is read
                    // after moveTo puts the cursor on it.
                    AssignRecordResponse assignRecordWrapper = new AssignRecordResponse(response);
                    DailyUseResponse dailyUseWrapper = new DailyUseResponse(assignRecordWrapper.getRecord(assignRecordWrapper.keys.assignRecKey));
                    classificationDataList.clear();
                    for (int i = 0; i < dailyUseWrapper.getCount(); i++) {
                        dailyUseWrapper.moveTo(i);
                        DrivingRecord model = new DrivingRecord();
                        model.carNo = dailyUseWrapper.getString(dailyUseWrapper.keys.carNoKey);
                        model.endHour = dailyUseWrapper.getString(dailyUseWrapper.keys.endHourKey);
                        model.startHour = dailyUseWrapper.getString(dailyUseWrapper.keys.sttHourKey);
                        model.dailyYn = dailyUseWrapper.getString(dailyUseWrapper.keys.dailyYnKey);
                        model.allDayYn = dailyUseWrapper.getString(dailyUseWrapper.keys.allDayYnKey);
                        model.useDt = dailyUseWrapper.getString(dailyUseWrapper.keys.useDtKey);
                        classificationDataList.add(model);

                        dailyUseWrapper.moveNext();
                    }
                    if (classificationDataList.size() > 0) {
                        // A lone record becomes the selected one, so its radio button shows
                        // checked. So does the first record when the kept selection is past the
                        // end of this day's list.
                        if (classificationDataList.size() == 1 || selectedNumber >= classificationDataList.size()) {
                            selectedNumber = 0;
                        }
                        carNo = classificationDataList.get(selectedNumber).carNo;
                        endHh = classificationDataList.get(selectedNumber).endHour;
                        startHh = classificationDataList.get(selectedNumber).startHour;
                    }else {
                        // With no records a confirm sends empty strings; the onConfirmed call below also sends index
                        // 0 for an empty list.
                        carNo = "";
                        endHh = "";
                        startHh = "";
                    }
                    // Redraws the radio list so the row at selectedNumber shows checked.
                    bookingAdapter.notifyDataSetChanged();
                    break;
                case "CARMN_1005":
                    ClosedResponse closedResponse = new ClosedResponse(response);
                    // Y marks the month closed: a one-button dialog is shown, nothing is returned
                    // and the screen stays open for another day to be chosen.
                    if (closedResponse.getClosedYn().equals("Y")) {
                        SystemDialogs.showOneButtonDialog(this, getResources().getString(R.string.POP_010), getResources().getString(R.string.POP_023), getResources().getString(R.string.COMFIRM), null);
                    } else {
                        // allDayYn is set only by a row tap, so it stays "" if the user confirms
                        // without tapping a row.
                        resultListener.onConfirmed(classificationDataList.size() == 0 ? 0 : selectedNumber, useDt, carNo, allDayYn, startHh, endHh);
                        finish();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Failed requests leave the list, the selection and the screen as they were.
     */
    @Override
    public final void onError(Object response) {
    }

    /**
     * Draws classificationDataList as rows of time range and car number with a radio button; the
     * checked state comes only from selectedNumber, not from the button's own state.
     */
    final class BookingAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<DrivingRecord> items;

        private BookingAdapter(ArrayList<DrivingRecord> inputItems, Context inputContext) {
            items = inputItems;
            context = inputContext;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            final DrivingRecord item = items.get(position);
            convertView = LayoutInflater.from(context).inflate(R.layout.classification_item, parent, false);

            LinearLayout recordItem;
            RadioButton buttonRecord;
            TextView tvName;

            recordItem = convertView.findViewById(R.id.ll_item);
            buttonRecord = convertView.findViewById(R.id.radio_button);
            tvName = convertView.findViewById(R.id.tv_name);

            // The row tap reads this position back from the tag.
            buttonRecord.setTag(position);
            buttonRecord.setChecked(position == selectedNumber);
            tvName.setText(item.startHour + "~" + item.endHour + "(" + item.carNo + ")");

            // A tap anywhere on the row copies that record's car number, all-day flag and hours
            // into the activity fields used on confirm, then redraws so that only this row's radio
            // is checked.
            recordItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedNumber = (int) buttonRecord.getTag();
                    carNo = items.get(selectedNumber).carNo;
                    allDayYn = items.get(selectedNumber).allDayYn;
                    startHh = items.get(selectedNumber).startHour;
                    endHh = items.get(selectedNumber).endHour;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * index is the chosen row (0 for an empty day), date is useDt in yyyyMMdd form, and the other
     * values come from that record or are empty strings.
     */
    public interface ResultListener {
        void onConfirmed(int index, String date, String carNo, String allDayYn, String startHh, String endHh);
    }
}
