/*
 * Feeds an ExpandableListView with booking rows grouped under titles, where childItems holds one
 * row list per group title. Group 0 holds the user's own bookings, and rows in other groups pick
 * one of two layouts from their bookingStatus, "Y" or "N". Row clicks either open
 * CarBookedDetailActivity for a result, with extras from buildDetailBundle, or build a popup
 * through showBookingPopup, whose OK handler calls back into the host. The context must implement
 * Listener and, for detail clicks, extend SuperActivity. Click handlers store the chosen date and
 * times in adapter fields, and the popup's OK path reads selectedDate back from those fields when
 * OK is pressed.
 */
package com.welrefen.driving.daily.ui.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.dialog.FullScreenDialog;
import com.welrefen.driving.daily.helper.dialog.SystemDialogs;
import com.welrefen.driving.daily.helper.picker.InfoPopupDialog;
import com.welrefen.driving.daily.helper.utils.DateFormatUtil;
import com.welrefen.driving.daily.ui.main.SuperActivity;
import com.welrefen.driving.daily.ui.main.booking.CarBookedDetailActivity;
import com.welrefen.driving.daily.ui.main.booking.CarBookingActivity;
import com.welrefen.driving.daily.ui.main.item.BookingItem;
import com.webcash.sws.pref.PreferenceDelegator;

import java.util.HashMap;
import java.util.List;

public final class CarBookingAdapter extends BaseExpandableListAdapter {	
	private Context context;
    private List<String> groupTitles;
    /**
     * Keyed by group title, so each entry of groupTitles needs a list here; getChild and
     * getChildrenCount look up the title first and then index into its list.
     */
    private HashMap<String, List<BookingItem>> childItems;	    
    
    /**
     * Package-private so the static showBookingPopup can reach it through its adapter argument.
     */
    Listener listener;
	/**
	 * Written by the group-0 and "N" row clicks and read by the popup's OK handler; the "Y" row
	 * path uses listener.getSelectedDate() instead.
	 */
	String selectedDate;
	private String displayDate;
	private String timeRange; //조회시간
	private String startTime; //시작시간
	private String endTime; //끝나는시간
	
    /**
     * The context is cast to Listener here, so a context that does not implement it throws
     * ClassCastException when the adapter is built.
     */
    public CarBookingAdapter(Context context, List<String> groupTitles, HashMap<String, List<BookingItem>> childItems) {
    	this.context = context;
		this.childItems = childItems;
		this.groupTitles = groupTitles;
		this.listener = (Listener)context;
    }


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.childItems.get(this.groupTitles.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds returns false, so ids carry no identity across
		// data changes.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final LayoutInflater inflater;
		try {
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (groupPosition) {

			case 0: {
				// Inflated with a null root, so the layout's own root layout parameters are not
				// applied against the list.
				convertView = inflater.inflate(R.layout.car_booking_btn_blue	/*예약버튼*/, null);	
				TextView carModelText =(TextView)convertView.findViewById(R.id.car_brand_name);
				TextView carNumberText = (TextView)convertView.findViewById(R.id.car_number);
				TextView dateSearchedText = (TextView)convertView.findViewById(R.id.tv_date_searched);
				TextView tvStartTime = (TextView)convertView.findViewById(R.id.tv_start_time_his);
				TextView tvEndTime = (TextView)convertView.findViewById(R.id.tv_end_time_his);
				Button btnRingBlue = (Button)convertView.findViewById(R.id.button_ring_blue); 
				btnRingBlue.setVisibility(View.VISIBLE);
				// Each value is final so the click listeners below can capture it; every line
				// repeats the same title-then-index lookup.
				final String carNumber = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).carNumber;
				final String carModel = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).carModel;
				final String startTime = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).startTime;
				final String endTime = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).endTime;
				final String date = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).date;
				final String customerInfo = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).customerInfo;
				carModelText.setText(carModel);
				carNumberText.setText(carNumber);
				dateSearchedText.setText(DateFormatUtil.formatMonthDay(date));			
				tvStartTime.setText(startTime);
				tvEndTime.setText(endTime);
				
				// Tapping the row opens the detail screen with request code 102 and layout type
				// "Z". Only the first two characters of each time are sent, so "09:30" becomes
				// "09".
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedDate = date; //상단 날짜 변경을 위해
						Intent intent = new Intent(context, CarBookedDetailActivity.class);
						intent.putExtras(buildDetailBundle(carNumber, startTime.substring(0, 2), endTime.substring(0, 2), carModel, selectedDate, customerInfo, "Z"));
						((SuperActivity)context).startActivityForResult(intent, 102);
					}
				});
				
				// The popup gets hours such as "09:00 ~ 11:00" and a month-day date. Type "Z" with
				// code "CARMN_2002" is the combination that can reach onCancelBooking on OK.
				btnRingBlue.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String hours = startTime + " ~ " + endTime;
						selectedDate = date;
						displayDate = DateFormatUtil.formatMonthDay(selectedDate);
						showBookingPopup(CarBookingAdapter.this, context, context.getString(R.string.POP_010), context.getString(R.string.POP_017), context.getString(R.string.CANCEl), context.getString(R.string.COMFIRM), context.getString(R.string.POP_018), carNumber, displayDate, hours, startTime, endTime, carModel, "Z" /*내 예약차량*/, "CARMN_2002");
					}
				});
 
				break;
			}
			default:
				// bookingStatus is compared with equals, so it must be non-null for these rows.
				final String bookingStatus = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).bookingStatus;
				if (bookingStatus.equals("Y")) {
					convertView = inflater.inflate(R.layout.car_booking_btn_stroke	/*예약버튼*/, null);
					TextView carNumberText = (TextView)convertView.findViewById(R.id.car_number);
					TextView carBrandText = (TextView)convertView.findViewById(R.id.car_brand_name);
					Button btnRingBlueStroke = (Button)convertView.findViewById(R.id.button_ring_blue_stroke);
					btnRingBlueStroke.setVisibility(View.VISIBLE);
					final String carNumber = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).carNumber;
					final String carModel = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).carModel;
					final String customerInfo = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).customerInfo;
					carNumberText.setText(carNumber);
					carBrandText.setText(carModel);

					// The period comes from CarBookingActivity's static getters rather than from
					// this row's item, so every "Y" row books whatever period is currently chosen
					// there.
					btnRingBlueStroke.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The selected times are cut to five characters, e.g. "02:00 PM"
								// becomes "02:00". A shorter value throws, which the catch below
								// only prints, so the click then does nothing.
								String startText = CarBookingActivity.getStartTimeTemp().substring(0, 5);
								timeRange = startText + " ~ " + CarBookingActivity.getEndTimeTemp().substring(0, 5);
								// No local startTime or endTime exists in this branch, so these
								// lines write the adapter fields, and the substring calls below
								// read those same values.
								startTime = CarBookingActivity.getStartTime();
								endTime = CarBookingActivity.getEndTime();
								String startDate = CarBookingActivity.getStartDateTemp();
								String endDate = CarBookingActivity.getEndDateTemp();
								String checkStartTime = CarBookingActivity.getStartTimeTemp();
								// The listener checks availability first. When it refuses, a
								// one-button dialog with an empty handler is shown and nothing
								// else happens.
								if (!listener.isBookingAvailable(startDate, endDate, checkStartTime, CarBookingActivity.getEndTimeTemp())) {
									SystemDialogs.showOneButtonDialog(context, context.getResources().getString(R.string.POP_010), context.getResources().getString(R.string.BOOKING_16), context.getString(R.string.POP_05), new SystemDialogs.ButtonListener() {
										@Override
										public void onResult(int which) {}
									});
									return;
								}
								// The detail screen opens only when neither the start nor the end
								// value contains "--". Otherwise control falls through to the
								// POP_021 dialog.
								if (!CarBookingActivity.getStartTime().contains("--")) {
									if (!CarBookingActivity.getEndTime().contains("--")) {
										Intent intent = new Intent(context, CarBookedDetailActivity.class);
										// The date here is taken from the listener, not from
										// selectedDate. The layout type is "Y" and the request
										// code is 103.
										intent.putExtras(buildDetailBundle(carNumber, startTime.substring(0, 2), endTime.substring(0, 2), carModel, listener.getSelectedDate(), customerInfo, "Y"));
										((SuperActivity)context).startActivityForResult(intent, 103);
										return;
									}
								}
								SystemDialogs.showOneButtonDialog(context, context.getResources().getString(R.string.POP_010), context.getResources().getString(R.string.POP_021), context.getString(R.string.POP_05), null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else if (bookingStatus.equals("N")) {
					// "N" rows show the reservation holder's name and a time range built by
					// DateFormatUtil.formatTimeRange from the row's date and times.
					convertView = inflater.inflate(R.layout.car_booking_btn_red	/*예약버튼*/, null);	
					final TextView reservationNameText =(TextView)convertView.findViewById(R.id.reservation_name);
					TextView reserveFormatText =(TextView)convertView.findViewById(R.id.tv_date_format);
					TextView carNumberText = (TextView)convertView.findViewById(R.id.car_number_available);
					TextView carNameText = (TextView)convertView.findViewById(R.id.car_name_available);
					Button btnRingRed = (Button)convertView.findViewById(R.id.button_ring_red);
					btnRingRed.setVisibility(View.VISIBLE);
					final String carNumber = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).carNumber;
					final String reservationName = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).reservationName;
					final String carModel = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).carModel;
					final String startTime = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).startTime;
					final String endTime = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).endTime;
					final String date = childItems.get(this.groupTitles.get(groupPosition)).get(childPosition).date;
					
					carNumberText.setText(carNumber);
					carNameText.setText(carModel);
					reservationNameText.setText(reservationName);
					reserveFormatText.setText(DateFormatUtil.formatTimeRange(date, startTime, endTime));
					
					// The locals startTime and endTime hide the fields, so CarBookingAdapter.this
					// is needed to store them. The popup is built with type "N" and a null code,
					// and code is compared only after type matches "Z".
					btnRingRed.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							timeRange = startTime+" ~ "+endTime;
							selectedDate = date;
							CarBookingAdapter.this.startTime = startTime;
							CarBookingAdapter.this.endTime = endTime;
							displayDate = DateFormatUtil.formatMonthDay(selectedDate);
							showBookingPopup(CarBookingAdapter.this, context, context.getString(R.string.POP_010), context.getString(R.string.POP_016), context.getString(R.string.CANCEl), context.getString(R.string.COMFIRM), context.getString(R.string.POP_018), reservationName, displayDate, timeRange, startTime, endTime, "", "N", null);
						}
					});
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Count of rows under the group's title, used by getGroupView to decide which empty-state
		// view to show.
		return this.childItems.get(this.groupTitles.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groupTitles.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groupTitles.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.car_booking_group_list, null);
		}
	
			final LinearLayout noBookingView = (LinearLayout)convertView.findViewById(R.id.ll_no_vehicle_booked);
			final LinearLayout 	noAvailableCarView = (LinearLayout)convertView.findViewById(R.id.ll_no_vehicle_booking);
			final TextView headerText = (TextView)convertView.findViewById(R.id.tv_car_booking_title);
			final CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.chk_available_vehicles);

			if(isExpanded){ //펼쳐진 그룹리스트일때
				switch (groupPosition) {
				case 0: //내예약 그룹
						checkBox.setVisibility(View.GONE);
						// For expanded group 0, the "no booking" view shows only when the group
						// has no rows.
						if(getChildrenCount(groupPosition) == 0)  {noBookingView.setVisibility(View.VISIBLE);} //no booking car
						else {noBookingView.setVisibility(View.GONE);}
						noAvailableCarView.setVisibility(View.GONE);
						break;
				case 1: //예약가능차량 그룹
					checkBox.setVisibility(View.VISIBLE);
					// An empty stored "ALL_STS" value is replaced by "N" and leaves the checkbox
					// as it is. Otherwise the box is checked for "Y" in any case, so "y" also
					// checks it, and unchecked for anything else.
					if (!PreferenceDelegator.getInstance(context).get("ALL_STS").equals("")) {
						if (PreferenceDelegator.getInstance(context).get("ALL_STS").equalsIgnoreCase("Y")) {
							checkBox.setChecked(true);
						}else{
							checkBox.setChecked(false);
						}
					}else{
						PreferenceDelegator.getInstance(context).put("ALL_STS", "N");
					}
					if(getChildrenCount(groupPosition) <= 0) { //no available car
						noAvailableCarView.setVisibility(View.VISIBLE);
					}else{
						noAvailableCarView.setVisibility(View.GONE);
						// noBookingView is also hidden here, because a reused view may still show
						// it from group 0.
						noBookingView.setVisibility(View.GONE);
					}
					break;
				}
			}else{ //접힌 그룹 리스트일때
				// Collapsed groups ignore child counts: group 0 always shows the "no booking"
				// view, and any other group shows the "no available car" view.
				if(groupPosition == 0)	{ //예약이 없음
					noBookingView.setVisibility(View.VISIBLE);
					noAvailableCarView.setVisibility(View.GONE);
				}else{
					noBookingView.setVisibility(View.GONE);
					noAvailableCarView.setVisibility(View.VISIBLE);
				}
			}
		
		// The listener is replaced on each bind and reports the box's state after the click has
		// toggled it.
		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAvailableChanged(checkBox.isChecked());
			}
		});
	
		headerText.setText(headerTitle);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Static, so it works through the adapter argument. It overwrites InfoPopupDialog's static
	 * listener and dialog fields, so only the handler set by the latest call is kept there. The
	 * popup views are filled from the arguments.
	 */
	private static void showBookingPopup(final CarBookingAdapter adapter, Context context, String title, String desc, String cancelBtnText, String confirmBtnText, String carLabel, final String carNumber, String date, String hours, final String startTime, final String endTime, String carModelText, final String type, final String code) {
		InfoPopupDialog.listener = new InfoPopupDialog.InfoChoiceListener() {		
			@Override
			public void onResult(int which) {
				switch (which) {
				// Only OK is acted on, and only for type "Z" with code "CARMN_2002". Every
				// other result or type does nothing here.
				case InfoPopupDialog.InfoButtonType.OK: {
					switch (type) {
					case "Z": { // 예약차량
						// adapter.selectedDate is read when OK is pressed, not when the popup is
						// built.
						if(code.equals("CARMN_2002")) adapter.listener.onCancelBooking(carNumber, startTime, endTime, adapter.selectedDate);
						break;
					}
					}
					break;
				}
				}
			}
		};
		
		View contentView = View.inflate(context, R.layout.popup_info, null);
		InfoPopupDialog.dialog = new FullScreenDialog(context, contentView);
		
		final LinearLayout infoList = (LinearLayout) contentView.findViewById(R.id.info_dialog_list);
		LinearLayout timeRow = (LinearLayout)contentView.findViewById(R.id.ll_item_time);
		TextView tvDesc= (TextView)contentView.findViewById(R.id.tv_message);
		TextView tvTitle = (TextView)contentView.findViewById(R.id.tv_popup_title);
		final TextView carLabelText = (TextView)contentView.findViewById(R.id.tv_book_carNo_name);
    	final TextView carNumberText= (TextView)contentView.findViewById(R.id.tv_book_carNo_value);
    	TextView dateText= (TextView)contentView.findViewById(R.id.tv_book_date);
    	TextView hoursText = (TextView)contentView.findViewById(R.id.tv_book_hours);
      	Button btnCancel = (Button)contentView.findViewById(R.id.btn_cancle);
      	Button btnOkay = (Button)contentView.findViewById(R.id.btn_okay);
      	
      	infoList.setVisibility(View.VISIBLE);
      	tvTitle.setText(title);
      	tvDesc.setText(desc);
      	dateText.setText(date);
      	hoursText.setText(hours);
      	
      	// "N" makes cancel INVISIBLE, which keeps its space, and labels the bare number with
      	// POP_022. "Y" and "Z" show the number with the model in brackets, e.g. "1234(Sedan)", and
      	// "Y" also hides the time row. Any other type leaves these views as inflated.
      	switch (type) {
      	case "N": //예약가능차량그룹
      		btnCancel.setVisibility(View.INVISIBLE);
      		carLabelText.setText(context.getString(R.string.POP_022));
      		carNumberText.setText(carNumber);
      		break;
      	case "Y":
      		btnCancel.setVisibility(View.VISIBLE);
      		timeRow.setVisibility(View.GONE);
    		carLabelText.setText(carLabel);
    		carNumberText.setText(carNumber+"("+carModelText + ")");
      		break;
      	case "Z": //내예약차량그룹
      		btnCancel.setVisibility(View.VISIBLE);
    		carLabelText.setText(carLabel);
      		carNumberText.setText(carNumber+"("+carModelText + ")");
      		break;
      	}
      	
      	btnCancel.setText(cancelBtnText);
      	// The two buttons get InfoPopupDialog's negative and positive click listener classes.
      	btnCancel.setOnClickListener(new InfoPopupDialog.OnInfoPopupClickNegativeListener());
      	
      	btnOkay.setText(confirmBtnText);
      	btnOkay.setOnClickListener(new InfoPopupDialog.OnInfoPopupClickPositiveListener());
	}
	
	/**
	 * Packs the detail screen's extras under fixed string keys, so the receiving screen must read
	 * these same keys. layoutType is "Z" from own bookings and "Y" from available cars.
	 */
	private static Bundle buildDetailBundle(String carNumber, String startTime, String endTime, String carNm, String date, String custInfo,String layoutType) {
		Bundle bundle = new Bundle();
		bundle.putString("KEY_CAR_NUM", carNumber);
		bundle.putString("KEY_START_TIME", startTime);
		bundle.putString("KEY_END_TIME", endTime);
		bundle.putString("KEY_CAR_MODEL", carNm);
		bundle.putString("KEY_DATE_ST_EN", date);
		bundle.putString("KEY_CUST_INFO", custInfo);
		bundle.putString("KEY_LAYOUT_TYPE", layoutType);
		return bundle;
	}

	/**
	 * Implemented by the context passed to the constructor. Rows call these for cancelling, the
	 * availability filter, checking a period, and the current date.
	 */
	public interface Listener {
		void onCancelBooking(String carNumber, String startTime, String endTime, String date);
		void onAvailableChanged(boolean isAvailable);
		boolean isBookingAvailable(String startDate, String endDate, String startTime, String endTime);
		String getSelectedDate();
	}
}
