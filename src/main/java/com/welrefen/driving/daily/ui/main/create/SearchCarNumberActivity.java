/*
 * Lets the user pick a car number for a given date. It fetches the list with "CARMN_1000" (type
 * "R"), shows up to three recent picks above the full list, filters while the user types, and
 * reports the pick through the static SelectionListener before finishing. Recent picks are kept as
 * JSON in the "APP_A014_PRE" SharedPreferences file, under the key passed in the "PRE_DATA" extra.
 * onCreate decodes them into savedHistory. onResponse keeps only the entries still in the fetched
 * list as historyNumbers and draws them, and every new pick or delete rewrites them through
 * saveHistory. setSelectionListener must have been called before any row is tapped, because the
 * click handlers call the listener directly.
 */
package com.welrefen.driving.daily.ui.main.create;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.welrefen.driving.daily.helper.network.LoadingDialog;
import com.welrefen.driving.daily.helper.utils.ChosungMatcher;
import com.welrefen.driving.daily.helper.utils.LayoutUtils;
import com.welrefen.driving.daily.request.CarListResponse;
import com.welrefen.driving.daily.request.CarRecord;
import com.welrefen.driving.daily.request.SearchRequest;
import com.welrefen.driving.daily.ui.main.SuperActivity;
import com.welrefen.driving.daily.ui.main.item.CarNumberItem;
import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.webcash.sws.pref.MemoryPreferences;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchCarNumberActivity extends SuperActivity implements TextWatcher, View.OnClickListener, ApiRequester.ResultListener {
    private EditText searchEditText;
    private ImageView clearButton;
    private LinearLayout allItemLayout;
    private LinearLayout headAllLayout;
    LinearLayout historyHeadLayout;
    private LayoutInflater inflater;
    private ArrayList<CarNumberItem> allNumbers;
    private ArrayList<CarNumberItem> filteredNumbers;
    private View lineOfAll1;
    View lineOfAll;
    /**
     * Recent picks kept oldest first and drawn newest first. Only entries that matched the fetched
     * list are added here.
     */
    ArrayList<CarNumberItem> historyNumbers;
    /**
     * Entries decoded from preferences. They are used only to build historyNumbers in onResponse.
     */
    private ArrayList<CarNumberItem> savedHistory;
    private ApiRequester requester;
    private String userId;
    private String bizNo;
    String selectedCarNumber;
    String date;
    /**
     * The preferences key comes from the caller, so each distinct key holds its own history list.
     */
    private String historyPrefKey;
    private final String prefsName = "APP_A014_PRE";
    String selectedType = "";
    /**
     * Static, so one listener is shared by every instance of this activity and stays set until it
     * is replaced.
     */
    static SelectionListener selectionListener;
    /**
     * Starts true and is set false when the tapped number is already in historyNumbers. While it
     * is true, the click handlers append the pick and save the history.
     */
    boolean isNew = true;
    /**
     * Sent as the search word and used for the first render. This class does not assign it after
     * the initializer.
     */
    String query = "";

    LoadingDialog loadingHelper;
    LinearLayout historyItemLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_car_number);
        overridePendingTransition(R.anim.slide_in_right, R.anim.default_stop_animation);

        Intent dataIntent = getIntent();
        setUpTitleBar("3", getString(R.string.CREATE_13));
        loadingHelper = new LoadingDialog(this);
        requester = new ApiRequester(this, this);
        // The user id and business number come from MemoryPreferences, not from the Intent.
        userId = MemoryPreferences.getString("USER_ID");
        bizNo = MemoryPreferences.getString("BIZ_NO");

        allNumbers = new ArrayList<>();
        filteredNumbers = new ArrayList<>();
        historyNumbers = new ArrayList<>();
        savedHistory = new ArrayList<>();
        searchEditText = findViewById(R.id.et_search);
        clearButton = findViewById(R.id.iv_clear);
        historyPrefKey = dataIntent.getStringExtra("PRE_DATA");
        date = dataIntent.getStringExtra("DATE");
        LinearLayout baseLayout = findViewById(R.id.ll_a014);
        allItemLayout = findViewById(R.id.ll_all_item);
        headAllLayout = findViewById(R.id.ll_head_all);
        historyHeadLayout = findViewById(R.id.ll_history_head);
        lineOfAll = findViewById(R.id.line_of_all);
        lineOfAll1 = findViewById(R.id.line_of_all1);
        lineOfAll.setVisibility(View.GONE);
        historyItemLayout = findViewById(R.id.ll_history_item);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Gson gson = new Gson();
        SharedPreferences preferences = this.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The default "[]" makes a missing key decode to an empty list.
        String savedData = preferences.getString(historyPrefKey, "[]");
        // The TypeToken gives Gson the element type, so each entry becomes a CarNumberItem and not
        // a generic map.
        savedHistory = gson.fromJson(savedData, new TypeToken<ArrayList<CarNumberItem>>() {}.getType());
        LayoutUtils.applyLayout(this, baseLayout);

        clearButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(this);

        try {
            if ("CARMN_1000".equals("CARMN_1000")) {
                SearchRequest reqVO = new SearchRequest();
                reqVO.setBizNo(bizNo);
                reqVO.setSearchWord(query);
                reqVO.setUserId(userId);
                // Type "R" with the start date from the "DATE" extra and an empty end date.
                reqVO.setSearchType("R");
                reqVO.setStartDate(date);
                reqVO.setEndDate("");
                requester.requestApi("CARMN_1000", reqVO.getRequestData(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the list into JSON, writing "null" for a null list, and stores it under historyPrefKey
     * in the same file onCreate reads. The next activity start then loads exactly what was last
     * written here.
     */
    private void saveHistory(ArrayList<CarNumberItem> history) {
        Gson gson = new Gson();
        String savedString;
        if (history == null) {
            savedString = gson.toJson(JsonNull.INSTANCE);
        } else {
            savedString = gson.toJson(history);
        }
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 키(key), 저장할 값(value)
        editor.putString(historyPrefKey, savedString).apply();
        // apply() queues the write, and commit() on the same editor then writes to storage
        // synchronously.
        editor.commit();
    }

    /**
     * Unlike the empty-query case elsewhere, every item is shown here whatever its useYn. A tap
     * records the number and type, tells the listener, adds the pick to the history when it is
     * new, and finishes.
     */
    private void renderItems(ArrayList<CarNumberItem> items, String query) {
        allItemLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            View itemView = this.inflater.inflate(R.layout.activity_usage_item, null);
            LinearLayout itemLayout = itemView.findViewById(R.id.ll_item);
            TextView nameText = itemView.findViewById(R.id.tv_name);
            ImageView delButton = itemView.findViewById(R.id.del_history);
            delButton.setVisibility(View.GONE);
            final int finalIndex = i;

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    selectedCarNumber = items.get(finalIndex).carNo;
                    selectedType = items.get(finalIndex).assignType;
                    // The listener is told before the history is updated and before the activity
                    // finishes.
                    selectionListener.onCarNumberSelected(selectedCarNumber);
                    try {
                        // Both branches run the same equality test against each entry's carNo, so
                        // isNew becomes false when any history entry has the tapped number.
                        for (int i = 0; i < SearchCarNumberActivity.this.historyNumbers.size(); i++) {
                            if (selectedCarNumber != null && !"".equals(selectedCarNumber)) {
                                if (selectedCarNumber.equals(SearchCarNumberActivity.this.historyNumbers.get(i).carNo)) {
                                    isNew = false;
                                }
                            } else if (selectedCarNumber.equals(SearchCarNumberActivity.this.historyNumbers.get(i).carNo)) {
                                isNew = false;
                            }
                        }
                        if (isNew) {
                            // When three entries are already stored, the oldest one at index 0 is
                            // dropped first. For example, [A, B, C] plus a new pick D becomes [B,
                            // C, D].
                            if (SearchCarNumberActivity.this.historyNumbers.size() == 3) {
                                SearchCarNumberActivity.this.historyNumbers.remove(0);
                            }
                            CarNumberItem historyEntry = new CarNumberItem();
                            historyEntry.carNo = selectedCarNumber;
                            historyEntry.assignType = selectedType;
                            SearchCarNumberActivity.this.historyNumbers.add(historyEntry);
                            SearchCarNumberActivity.this.saveHistory(SearchCarNumberActivity.this.historyNumbers);
                        }
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });

            String matchedText = "";
            // The query is treated as a case-insensitive regular expression. If nothing matches,
            // matchedText stays "".
            Matcher matcher = Pattern.compile(query, Pattern.CASE_INSENSITIVE).matcher(items.get(i).carNo);
            if (matcher.find()) {
                matchedText = matcher.group(0);
            }

            if (!"".equals(query)) {
                if (items.get(i).assignType.equals("2")) {
                    nameText.setText(Html.fromHtml((items.get(i).carNo + "(지정차량)").replaceFirst(matchedText, "<b><font color = '#4286f5'>" + matchedText + "</font></b>")));
                } else {
                    nameText.setText(Html.fromHtml((items.get(i).carNo).replaceFirst(matchedText, "<b><font color = '#4286f5'>" + matchedText + "</font></b>")));
                }
            } else if (items.get(i).assignType.equals("2")) {
                nameText.setText(items.get(i).carNo + "(지정차량)");
            } else {
                nameText.setText(items.get(i).carNo);
            }
            allItemLayout.addView(itemView);
        }
    }

    /**
     * The same filtering as the empty/non-empty split below, except that empty text also shows the
     * history separator while historyNumbers has entries. Clearing the field therefore brings back
     * both sections.
     */
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        int length = charSequence.length();
        if (length == 0) {
            clearButton.setVisibility(View.GONE);
            headAllLayout.setVisibility(View.VISIBLE);
            lineOfAll1.setVisibility(View.VISIBLE);
            if (historyNumbers.size() != 0) {
                lineOfAll.setVisibility(View.VISIBLE);
            } else {
                lineOfAll.setVisibility(View.GONE);
            }
            filteredNumbers.clear();
            renderItems(allNumbers, "");
        } else {
            clearButton.setVisibility(View.VISIBLE);
            headAllLayout.setVisibility(View.GONE);
            lineOfAll.setVisibility(View.GONE);
            lineOfAll1.setVisibility(View.GONE);
            filteredNumbers.clear();
            if (charSequence.length() > 0) {
                for (int i = 0; i < allNumbers.size(); i++) {
                    if (ChosungMatcher.matchesChosung(allNumbers.get(i).carNo.toLowerCase(), charSequence.toString().toLowerCase())) {
                        filteredNumbers.add(allNumbers.get(i));
                    }
                }
                renderItems(filteredNumbers, charSequence.toString());
            }
        }
    }

    public @Override
    void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public @Override
    void afterTextChanged(Editable editable) {
    }

    /**
     * Every click goes to SuperActivity.onClick first. Only iv_clear is handled here, and emptying
     * the field fires onTextChanged with length 0.
     */
    public @Override
    void onClick(View view) {
        super.onClick(view);
        try {
            switch (view.getId()) {
                case R.id.iv_clear:
                    searchEditText.setText("");
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public @Override
    void onResponse(String trKey, Object response) {
        try {
            switch (trKey) {
                case "CARMN_1000":
                    CarListResponse resVO = new CarListResponse(response);
                    CarRecord recordList = resVO.getCarRecord();
                    // Cleared before the loop, so each reply replaces the list; getters read the
                    // current record and moveNext() advances the cursor.
                    allNumbers.clear();
                    for (int i =0; i < recordList.getCount(); i++) {
                        CarNumberItem carNumberItem = new CarNumberItem();
                        carNumberItem.carNo = recordList.getCarNo();
                        carNumberItem.assignType = recordList.getAssignType();
                        carNumberItem.carType = recordList.getCarType();
                        carNumberItem.useYn = recordList.getUseYn();
                        allNumbers.add(carNumberItem);
                        recordList.moveNext();
                    }

                    // Each saved entry is added once for every car in allNumbers with the same
                    // carNo. Entries whose car is no longer in the fetched list are left out, and
                    // they disappear from storage the next time saveHistory runs.
                    if (savedHistory.size() > 0) {
                        for (int historyIndex = 0; historyIndex < savedHistory.size(); historyIndex++) {
                            for (int carIndex = 0; carIndex < allNumbers.size(); carIndex++) {
                                // Both branches compare the same way. The split only separates
                                // empty or null numbers from the rest.
                                if (savedHistory.get(historyIndex).carNo != null && !"".equals(savedHistory.get(historyIndex).carNo)) {
                                    if (savedHistory.get(historyIndex).carNo.equals(allNumbers.get(carIndex).carNo)) {
                                        historyNumbers.add(savedHistory.get(historyIndex));
                                    }
                                } else if (savedHistory.get(historyIndex).carNo.equals(allNumbers.get(carIndex).carNo)) {
                                    historyNumbers.add(savedHistory.get(historyIndex));
                                }
                            }
                        }
                    }

                    // The history section is shown only when at least one saved entry matched the
                    // fetched list.
                    if (historyNumbers.size() > 0) {
                        historyHeadLayout.setVisibility(View.VISIBLE);
                        headAllLayout.setVisibility(View.VISIBLE);
                        historyItemLayout.removeAllViews();
                        // The loop counts down, so the most recently appended entry is added to
                        // the layout first and appears at the top.
                        for (int i = historyNumbers.size() - 1; i >= 0; i--) {
                            final View itemView = inflater.inflate(R.layout.activity_usage_item, null);
                            TextView nameText = itemView.findViewById(R.id.tv_name);
                            final ImageView delButton = itemView.findViewById(R.id.del_history);

                            // The row's own entry, which stays the same when other rows are
                            // deleted.
                            final CarNumberItem historyItem = historyNumbers.get(i);

                            // The tapped entry is itself in historyNumbers, so the loop below
                            // always finds it. Tapping a history row therefore notifies the
                            // listener and finishes without adding or saving a new entry.
                            nameText.setOnClickListener(new View.OnClickListener() {
                                public @Override void onClick(View view) {
                                    selectedCarNumber = historyItem.carNo;
                                    selectionListener.onCarNumberSelected(selectedCarNumber);

                                    try {
                                        for (int i=0; i<historyNumbers.size(); i++) {
                                            if (selectedCarNumber != null && !"".equals(selectedCarNumber)) {
                                                if (selectedCarNumber.equals(historyNumbers.get(i).carNo)) {
                                                    isNew = false;
                                                }
                                            } else if (selectedCarNumber.equals(historyNumbers.get(i).carNo)) {
                                                isNew = false;
                                            }
                                        }
                                        if (isNew) {
                                            if (historyNumbers.size() == 3) {
                                                historyNumbers.remove(0);
                                            }
                                            CarNumberItem item = new CarNumberItem();
                                            item.carNo = selectedCarNumber;
                                            item.assignType = selectedType;
                                            historyNumbers.add(item);
                                            saveHistory(historyNumbers);
                                        }
                                        finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    finish();}
                            });

                            if (historyNumbers.size()!=0) {
                                lineOfAll.setVisibility(View.VISIBLE);
                            }
                            // Removes both the row and its entry, then saves what is left. For
                            // example, deleting B from [A, B, C] saves [A, C]. Deleting the last
                            // entry also hides the header and separator.
                            delButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    historyItemLayout.removeView(itemView);

                                    // The row's own entry is removed, whatever was deleted
                                    // before it.
                                    historyNumbers.remove(historyItem);

                                    if (historyNumbers.size() == 0) {
                                        historyHeadLayout.setVisibility(View.GONE);
                                        lineOfAll.setVisibility(View.GONE);
                                    } else {
                                        lineOfAll.setVisibility(View.VISIBLE);
                                    }
                                    saveHistory(historyNumbers);
                                }
                            });
                            // Entries with assignType "2" get the suffix, matching the rows in the
                            // full list.
                            nameText.setText(historyNumbers.get(i).assignType.equals("2") ?
                                    historyNumbers.get(i).carNo + "(지정차량)" : historyNumbers.get(i).carNo);
                            historyItemLayout.addView(itemView);
                        }
                    } else {
                        historyHeadLayout.setVisibility(View.GONE);
                    }
                    // Drawn after the history so both sections come from the same reply. With an
                    // empty query, every car appears whatever its useYn.
                    renderItems(allNumbers, query);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed request does nothing here, so both sections keep their current contents.
     */
    @Override
    public void onError(Object errorObject) {

    }

    /**
     * This must be called before a row or history entry is tapped, because the click handlers call
     * the listener without checking it.
     */
    public static void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Receives the chosen car number from the click handlers, which run on the main thread, just
     * before the activity finishes.
     */
    public interface SelectionListener {
        void onCarNumberSelected(String selectedCarNumber);
    }
}
