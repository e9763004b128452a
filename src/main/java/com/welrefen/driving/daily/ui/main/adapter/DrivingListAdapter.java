/*
 * Binds DrivingItem records to RecyclerView rows showing date, classification and distance.
 * listType "0" gives a compact row with one arrow icon. Any other value adds month, car and start
 * and end distance lines, shortens the date and shows the other arrow icon. Tapping a row opens
 * CreateOperationActivity with the item for a result, so the context must be an Activity. Binding
 * errors are caught and printed, which can leave a row partly filled.
 */
package com.welrefen.driving.daily.ui.main.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.utils.DateFormatUtil;
import com.welrefen.driving.daily.ui.main.create.CreateOperationActivity;
import com.welrefen.driving.daily.ui.main.item.DrivingItem;
import com.webcash.sws.util.date.DateUtil;

import java.util.List;

/**
 * 운행 목록 RecyclerView adapter
 */
public final class DrivingListAdapter extends RecyclerView.Adapter {

    private List<DrivingItem> items;
    private String listType;
    Context context;

    public DrivingListAdapter(List<DrivingItem> items, String listType, Context context) {
        this.items = items;
        this.listType = listType;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The row is inflated against its parent with attach set to false, so its layout
        // parameters apply while RecyclerView adds it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.driving_list_item, viewGroup, false);
        return new DrivingViewHolder(view);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DrivingViewHolder holder = (DrivingViewHolder)viewHolder;
        try {
            // Held as final so the click listener below can send this exact item.
            final DrivingItem item = items.get(i);

            String date = items.get(i).usingDate;
            // This reads characters 4–5 and 6 onward of usingDate, so a non-empty value needs at
            // least six characters. An empty string shows nothing, and a null value throws.
            holder.dateText.setText(!date.equals("") ? date.substring(4, 6) + context.getResources().getString(R.string.MAIN_04) + date.substring(6) + context.getResources().getString(R.string.MAIN_05)  + "(" + DateUtil.getDayOfWeek(date) +")" : "");

            // Codes "1", "3" and "2" map to FILTER_09, FILTER_10 and FILTER_11. Any other code,
            // null included, leaves the type text empty; calling equals on the literal keeps null
            // from throwing.
            String typeCode = items.get(i).classificationCode;
            String typeStr = "";
            if("1".equals(typeCode)) {
                typeStr = context.getResources().getString(R.string.FILTER_09);
            }else if("3".equals(typeCode)) {
                typeStr = context.getResources().getString(R.string.FILTER_10);
            }else if("2".equals(typeCode)) {
                typeStr = context.getResources().getString(R.string.FILTER_11);
            }

            holder.typeText.setText(typeStr);
            // distanceDiff is shown through DateFormatUtil.formatNumber with no unit, unlike the
            // detailed line below.
            holder.distanceText.setText(DateFormatUtil.formatNumber(items.get(i).distanceDiff));

            // Only the exact value "0" selects the compact row. Every other listType, including an
            // unknown one, gets the detailed row.
            if(listType.equals("0")) {
                holder.monthText.setVisibility(View.GONE);
                holder.driveNoText.setVisibility(View.GONE);
                holder.disLngText.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.detailArrowIcon.setVisibility(View.GONE);
            }else {
                holder.monthText.setVisibility(View.VISIBLE);
                holder.driveNoText.setVisibility(View.VISIBLE);
                holder.disLngText.setVisibility(View.VISIBLE);

                String dateStr = items.get(i).usingDate;
                // This overwrites the date set above with only the part from character 6 on, plus
                // MAIN_05 and the weekday, because the month appears in its own view.
                holder.dateText.setText(!dateStr.equals("") ? dateStr.substring(6) + context.getResources().getString(R.string.MAIN_05)  + "(" + DateUtil.getDayOfWeek(dateStr) +")" : "");
                holder.monthText.setText(items.get(i).month + "월");
                holder.driveNoText.setText(items.get(i).carNumber + "(" + items.get(i).carType +")" );
                // Shows the formatted start and end readings as "before km > after km".
                holder.disLngText.setText(DateFormatUtil.formatNumber(items.get(i).distanceBefore) + "km" + " > " + DateFormatUtil.formatNumber(items.get(i).distanceAfter) + "km");

                holder.arrowIcon.setVisibility(View.GONE);
                holder.detailArrowIcon.setVisibility(View.VISIBLE);
            }

            // The listener is set again on each bind. The item is added with putExtra, so
            // DrivingItem must be a type Intent extras accept. The context is cast to Activity to
            // start for a result with request code 1001.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context.getApplicationContext(), CreateOperationActivity.class);
                    i.putExtra("DRIVING_ITEM", item);
                    ((Activity)context).startActivityForResult(i,1001);
                }
            });

        }catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each row view once when the holder is created, so binds only set text and
     * visibility.
     */
    final class DrivingViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;
        private TextView typeText;
        private TextView distanceText;
        private TextView monthText;
        private TextView driveNoText;
        private TextView disLngText;
        private LinearLayout rowLayout;
        private ImageView arrowIcon;
        private ImageView detailArrowIcon;

        private DrivingViewHolder(View v) {
            super(v);
            dateText = (TextView) v.findViewById(R.id.tv_drv_date);
            typeText = (TextView) v.findViewById(R.id.tv_drv_type);
            distanceText = (TextView) v.findViewById(R.id.tv_distance);
            monthText = (TextView) v.findViewById(R.id.tv_month);
            driveNoText = (TextView) v.findViewById(R.id.tv_drv_no);
            disLngText = (TextView) v.findViewById(R.id.tv_dis_lng);
            rowLayout = (LinearLayout) v.findViewById(R.id.ll_parent_row);
            arrowIcon = (ImageView) v.findViewById(R.id.iv_arrow);
            detailArrowIcon = (ImageView) v.findViewById(R.id.iv_arrow_detail);
        }
    }
}
