/*
 * Fetches the car list for a business and date range with one "CARMN_1000" request, shows it as
 * tappable rows, narrows the rows as the user types, and hands the chosen number back to the
 * caller. onCreate sends the request, and onResponse fills allNumbers and draws it through
 * renderItems. onTextChanged rebuilds filteredNumbers from allNumbers and redraws it. Row taps,
 * the all button and the back arrow go through returnCarNumber, which sets the result and
 * finishes. allNumbers is filled only in onResponse, so text typed before the reply arrives
 * filters an empty list.
 */
package com.welrefen.driving.daily.ui.main.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.network.ApiRequester;
import com.welrefen.driving.daily.helper.utils.ChosungMatcher;
import com.welrefen.driving.daily.helper.utils.LayoutUtils;
import com.welrefen.driving.daily.request.CarListResponse;
import com.welrefen.driving.daily.request.CarRecord;
import com.welrefen.driving.daily.request.SearchRequest;
import com.welrefen.driving.daily.ui.main.SuperActivity;
import com.welrefen.driving.daily.ui.main.item.CarNumberItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterCarNumberActivity extends SuperActivity implements TextWatcher, View.OnClickListener, ApiRequester.ResultListener {
    private EditText searchEditText;
    private ImageView clearButton;
    private LinearLayout allItemLayout;
    private LinearLayout headAllLayout;
    private LayoutInflater inflater;
    /**
     * The full list from the last CARMN_1000 reply. Typing never changes it; only onResponse
     * clears and refills it.
     */
    private ArrayList<CarNumberItem> allNumbers;
    /**
     * The part of allNumbers that matches the current text. It is cleared on every text change and
     * refilled only when the text is not empty.
     */
    private ArrayList<CarNumberItem> filteredNumbers;
    private LinearLayout historyHeadLayout;

    private View lineOfAll;
    private View lineOfAll1;
    private ApiRequester requester;
    private String userId;
    private String bizNo;
    private String startDate;
    private String endDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_car_number);
        overridePendingTransition(R.anim.slide_in_right, R.anim.default_stop_animation);
        // The activity is both the context and the ResultListener, so replies come back through
        // onResponse and onError.
        requester = new ApiRequester(this, this);

        Intent dataIntent = getIntent();
        setUpTitleBar("3", getString(R.string.CREATE_13));

        allNumbers = new ArrayList<>();
        filteredNumbers = new ArrayList<>();

        searchEditText = findViewById(R.id.et_search);
        clearButton = findViewById(R.id.iv_clear);
        LinearLayout baseLayout = findViewById(R.id.ll_a014);
        allItemLayout = findViewById(R.id.ll_all_item);
        headAllLayout = findViewById(R.id.ll_head_all);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        historyHeadLayout = findViewById(R.id.ll_history_head);

        lineOfAll = findViewById(R.id.line_of_all);
        lineOfAll1 = findViewById(R.id.line_of_all1);
        // This screen keeps no history, so the history header and its separator start hidden, and
        // nothing later makes them visible again.
        lineOfAll.setVisibility(View.GONE);
        historyHeadLayout.setVisibility(View.GONE);
        LinearLayout allBtnLayout = findViewById(R.id.ll_btn_all);
        allBtnLayout.setOnClickListener(this);

        LayoutUtils.applyLayout(this, baseLayout);

        clearButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(this);

        // getStringExtra returns null for any extra the caller did not pass, and that null goes
        // into the request unchanged.
        userId = dataIntent.getStringExtra("USER_ID");
        bizNo = dataIntent.getStringExtra("BIZ_NO");
        startDate = dataIntent.getStringExtra("KEY_START_DATE");
        endDate = dataIntent.getStringExtra("KEY_END_DATE");
        try {
            SearchRequest reqVO = new SearchRequest();
            reqVO.setBizNo(bizNo);
            reqVO.setSearchWord("");
            reqVO.setUserId(userId);
            // Type "S" with an empty search word fetches the whole list once, and all later
            // filtering happens locally in onTextChanged.
            reqVO.setSearchType("S");
            reqVO.setStartDate(startDate);
            reqVO.setEndDate(endDate);
            requester.requestApi("CARMN_1000", reqVO.getRequestData(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts carNumber under "CAR_NUMBER" with result code 100 and closes the screen. The back arrow
     * and the all button pass an empty string here.
     */
    private void returnCarNumber(String carNumber) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("CAR_NUMBER", carNumber);
        setResult(100, resultIntent);
        finish();
        // Called after finish() so the closing transition uses slide_out_right.
        overridePendingTransition(R.anim.default_stop_animation, R.anim.slide_out_right);
    }

    /**
     * Rebuilds allItemLayout from nothing on every call. With a non-empty query, every item is
     * shown with its first match highlighted. With an empty query, only items whose useYn equals
     * "Y" in any case are shown. For example, query "12" on carNo "34가1234" finds "12", and the
     * row shows "34가" followed by a bold blue "12" and then "34".
     */
    private void renderItems(ArrayList<CarNumberItem> items, String query) {
        allItemLayout.removeAllViews();

        for (int index = 0; index < items.size(); index++) {
            View itemView = inflater.inflate(R.layout.activity_usage_item, null);
            LinearLayout itemLayout = itemView.findViewById(R.id.ll_item);
            ImageView deleteIcon = itemView.findViewById(R.id.del_history);
            TextView nameText = itemView.findViewById(R.id.tv_name);
            deleteIcon.setVisibility(View.GONE);

            // The anonymous listener runs later and needs an effectively final copy of the loop
            // index. It reads from the same list that was passed in.
            final int finalIndex = index;
            itemLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    returnCarNumber(items.get(finalIndex).carNo);
                }
            });

            String matchedString = "";
            // The query is compiled as a case-insensitive regular expression. If nothing matches,
            // matchedString stays "".
            Matcher matcher = Pattern.compile(query, Pattern.CASE_INSENSITIVE).matcher(items.get(index).carNo);
            if (matcher.find()) {
                matchedString = matcher.group(0);
            }

            if (!"".equals(query)) {
                String highlightedText;
                // For assignType "2", the suffix is added before the replacement, so the highlight
                // is applied to the suffixed text.
                if (items.get(index).assignType.equals("2")) {
                    highlightedText = (items.get(index).carNo + "(지정차량)").replaceFirst(matchedString,
                            "<b><font color = '#4286f5'>" + matchedString + "</font></b>");
                } else {
                    highlightedText = items.get(index).carNo.replaceFirst(matchedString,
                            "<b><font color = '#4286f5'>" + matchedString + "</font></b>");
                }
                nameText.setText(Html.fromHtml(highlightedText));
            } else if (items.get(index).useYn.equalsIgnoreCase("Y")) {
                if (items.get(index).assignType.equals("2")) {
                    nameText.setText(items.get(index).carNo + "(지정차량)");
                } else {
                    nameText.setText(items.get(index).carNo);
                }
            } else {
                // Skips addView, so the inflated row is dropped and never shown.
                continue;
            }

            allItemLayout.addView(itemView);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Empty text brings back the "all" header and redraws allNumbers without a query. Any
        // other text hides the header and separators and keeps the cars for which
        // ChosungMatcher.matchesChosung returns true. Both sides are lowercased first, so "ab" and
        // "AB" give the same result.
        int length = charSequence.length();
        if (length == 0) {
            clearButton.setVisibility(View.GONE);
            headAllLayout.setVisibility(View.VISIBLE);
            lineOfAll1.setVisibility(View.VISIBLE);
            filteredNumbers.clear();
            renderItems(allNumbers, "");
        } else {
            clearButton.setVisibility(View.VISIBLE);
            headAllLayout.setVisibility(View.GONE);
            lineOfAll.setVisibility(View.GONE);
            lineOfAll1.setVisibility(View.GONE);
            filteredNumbers.clear();

            if (charSequence.length() > 0) {
                for (int currentIndex = 0; currentIndex < allNumbers.size(); currentIndex++) {
                    if (ChosungMatcher.matchesChosung(allNumbers.get(currentIndex).carNo.toLowerCase(), charSequence.toString().toLowerCase())) {
                        filteredNumbers.add(allNumbers.get(currentIndex));
                    }
                }
                renderItems(filteredNumbers, charSequence.toString());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onClick(View view) {
        try {
            // Clearing the field fires onTextChanged with length 0, which redraws the full list.
            // The other two ids return an empty car number.
            switch (view.getId()) {
                case R.id.iv_title2_left:
                    returnCarNumber("");
                    break;
                case R.id.iv_clear:
                    searchEditText.setText("");
                    break;
                case R.id.ll_btn_all:
                    returnCarNumber("");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String trKey, Object response) {
        try {
            // The list is cleared before the switch, so a reply with any other trKey leaves it
            // empty before the render below.
            allNumbers.clear();
            switch (trKey) {
                case "CARMN_1000":
                    CarListResponse resVO = new CarListResponse(response);

                    CarRecord carRecord = resVO.getCarRecord();
                    // CarRecord works as a cursor: the getters read the current record and moveNext()
                    // moves on to the following one. Leaving out moveNext() would copy the first
                    // record getCount() times.
                    for (int i = 0; i<carRecord.getCount(); i++) {
                        CarNumberItem item = new CarNumberItem();
                        item.carNo = carRecord.getCarNo();
                        item.assignType = carRecord.getAssignType();
                        item.carType = carRecord.getCarType();
                        item.useYn = carRecord.getUseYn();
                        allNumbers.add(item);
                        carRecord.moveNext();
                    }
                    break;
            }
            // Renders with an empty query whatever is in the search field, so only rows with useYn
            // "Y" appear until the text changes again.
            renderItems(allNumbers, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Object errorObject) {

    }
}
