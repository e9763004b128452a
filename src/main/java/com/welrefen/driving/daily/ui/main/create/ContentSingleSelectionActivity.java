/*
 * Lists a business's vehicles from CARMN_1000 and lets the user search, filter and pick one car
 * number. onCreate reads CAR_NO as the current choice and loads the full list with an empty query.
 * Pressing Enter sends the typed text to the server as the search word, while every text change
 * filters the last response locally. Each response refills allItems and filteredItems with the
 * same RecordDetail objects, and the adapter draws filteredItems. The row whose carNo equals
 * selectedCarNo shows a cross icon, and tapping that icon clears the choice.
 */
package com.welrefen.driving.daily.ui.main.create;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.request.CarListResponse;
import com.welrefen.driving.daily.request.CarRecord;
import com.welrefen.driving.daily.request.SearchRequest;
import com.welrefen.driving.daily.helper.network.ApiRequester;
import com.welrefen.driving.daily.helper.network.LoadingDialog;
import com.welrefen.driving.daily.ui.main.SuperActivity;
import com.welrefen.driving.daily.ui.main.create.model.RecordDetail;
import com.webcash.sws.pref.MemoryPreferences;

import java.util.ArrayList;

public class ContentSingleSelectionActivity extends SuperActivity implements TextWatcher, View.OnClickListener, ApiRequester.ResultListener {
    /**
     * A row tap closes the screen only while this is non-null.
     */
    private static SelectionListener selectionListener;

    // 선택된 자동차 번호를 담아둘 변수
    String selectedCarNo;
    /**
     * filteredItems is the list the adapter draws; allItems keeps the full last response for local
     * filtering. Both hold the same RecordDetail objects.
     */
    private ArrayList<RecordDetail> filteredItems;
    private ArrayList<RecordDetail> allItems;

    /**
     * Set to the tapped row's position; -1 until a row is tapped.
     */
    private int selectedIndex = -1;
    private EditText searchEdit;
    private ImageView clearButton;
    ListView vehicleList;
    private VehicleAdapter adapter;
    private String userId, bizNo;

    private ApiRequester requester;
    LoadingDialog helper;
    /**
     * The search word sent to the server. It changes only on Enter, so local filtering as the user
     * types never alters it.
     */
    String query = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_single_selection);
        overridePendingTransition(R.anim.slide_in_right, R.anim.default_stop_animation);
        helper = new LoadingDialog(this);
        requester = new ApiRequester(this, this);
        setUpTitleBar("3", getString(R.string.CREATE_13));

        vehicleList = (ListView) findViewById(R.id.lv_vehicle_info);
        searchEdit = (EditText) findViewById(R.id.edt_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        searchEdit.addTextChangedListener(this);
        clearButton.setOnClickListener(this);

        // Enter on key down sends the current text as the server search and consumes the key.
        // Other keys and key-up events fall through to default handling.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            query = searchEdit.getText().toString();
                            sendRequest("CARMN_1000");
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        userId = MemoryPreferences.getString("USER_ID");

        bizNo = MemoryPreferences.getString("BIZ_NO");

        // Receive data via Intent
        Intent intent = getIntent();
        if (intent != null) {
            selectedCarNo = intent.getStringExtra("CAR_NO");
        }

        filteredItems = new ArrayList<>();
        allItems = new ArrayList<>();
        adapter = new VehicleAdapter(filteredItems, this);
        vehicleList.setAdapter(adapter);
        // The first load uses the empty query, so the server's whole list fills both lists.
        sendRequest("CARMN_1000");
    }

    /**
     * Only CARMN_1000 is handled; any other key sends nothing.
     */
    private void sendRequest(String key) {

        try {
            switch (key) {
                case "CARMN_1000":
                    SearchRequest searchRequest = new SearchRequest();
                    searchRequest.setBizNo(bizNo);
                    searchRequest.setSearchWord(query);
                    searchRequest.setUserId(userId);
                    requester.requestApi("CARMN_1000", searchRequest.getRequestData(), true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResponse(String trKey, Object response) {
        try {
            switch (trKey) {
                case "CARMN_1000":
                    // carRecord works as a cursor: each getter reads the current row and moveNext
                    // advances it, so all fields must be read before the move.
                    CarListResponse carListResponse = new CarListResponse(response);
                    CarRecord carRecord = carListResponse.getCarRecord();

                    filteredItems.clear();
                    allItems.clear();

                    for (int i = 0; i < carRecord.getCount(); i++) {
                        RecordDetail detail = new RecordDetail();

                        // item 초기화
                        detail.useYn = carRecord.getUseYn();
                        detail.carNo = carRecord.getCarNo();
                        detail.assignType = carRecord.getAssignType();
                        detail.carType = carRecord.getCarType();
                        // The same object goes into both lists, so a change to an item shows in
                        // both.
                        filteredItems.add(detail);
                        allItems.add(detail);
                        carRecord.moveNext();
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(Object response) {

    }

    public interface SelectionListener {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Filters allItems into filteredItems on every edit. Example: items A12, B12 and A34 with the
     * text A1 keep only A12. Empty text restores all items and hides the clear button.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        if (s.length() == 0) {
            clearButton.setVisibility(View.GONE);
            filteredItems.clear();
            filteredItems.addAll(allItems);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            RecordDetail filter = new RecordDetail("", s.toString(), "", "");
            filteredItems.clear();
            for (int i = 0; i < allItems.size(); i++) {
                // The match compares filter.carNo with each item's carNo using
                // String.contains. It is a case-sensitive substring test, and every item's carNo
                // must be non-null.
                if (allItems.get(i).carNo.contains(filter.carNo)) {
                    filteredItems.add(allItems.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Draws filteredItems as car-number rows, inflating a new row on each call.
     */
    final class VehicleAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<RecordDetail> items;

        private VehicleAdapter(ArrayList<RecordDetail> inputItems, Context inputContext) {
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
            final RecordDetail item = items.get(position);
            convertView = LayoutInflater.from(context).inflate(R.layout.search_vehicle_item, parent, false);

            TextView tvName;
            ImageView iconCross;

            tvName = convertView.findViewById(R.id.tv_vehicle);
            iconCross = convertView.findViewById(R.id.iv_cross);
            tvName.setText(item.carNo);

            // Only the row matching selectedCarNo is made to show the cross; every other row keeps
            // the layout's own visibility for it.
            if (items.get(position).carNo.equals(selectedCarNo)) {
                iconCross.setVisibility(View.VISIBLE);
            }

            // Tapping the name records the position and car number, then closes the screen with a
            // slide-out animation, but only while selectionListener is set.
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    if (selectedIndex != -1 && selectionListener != null) {
                        selectedCarNo = items.get(position).carNo;
                        finish();
                        overridePendingTransition(R.anim.default_stop_animation, R.anim.slide_out_right);
                    }
                }
            });

            // Hides this row's cross and sets the choice to an empty string; other rows change
            // only when the list next redraws.
            iconCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconCross.setVisibility(View.GONE);
                    selectedCarNo = "";
                }
            });
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title2_left:
                onBackPressed();
                finish();
                overridePendingTransition(R.anim.default_stop_animation, R.anim.slide_out_right);
                break;
            // setText("") fires onTextChanged, which restores all items, hides the clear button
            // and notifies the adapter; the lines after it repeat the restore.
            case R.id.iv_clear:
                searchEdit.setText("");
                filteredItems.clear();
                filteredItems.addAll(allItems);
                break;
        }
    }

}
