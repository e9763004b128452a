/*
 * Shows a booking's vehicle and date range from the launching intent's extras, lets the user edit
 * the customer info, and saves it through the CARMN_2005 request. onCreate reads the extras and
 * MemoryPreferences, derives quickDetailStartDt and quickDetailEndDt from KEY_DATE_ST_EN, and
 * fills the views. The save button then packs those fields into a ReservationSaveRequest. Any
 * response passed to onResponse returns RESULT_OK to the caller and closes the screen.
 */
package com.welrefen.driving.daily.ui.main.booking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.network.ApiRequester;
import com.welrefen.driving.daily.helper.utils.DateFormatUtil;
import com.welrefen.driving.daily.helper.utils.DelayedFocusRunnable;
import com.welrefen.driving.daily.request.ReservationSaveRequest;
import com.welrefen.driving.daily.ui.main.SuperActivity;
import com.webcash.sws.pref.MemoryPreferences;

import java.util.StringTokenizer;

/**
 * Booking detail screen: shows the selected vehicle and date/time range, lets the user
 * enter customer info and submits the booking via {@code CARMN_2005}.
 */
public class CarBookedDetailActivity extends SuperActivity implements ApiRequester.ResultListener {
	private ApiRequester apiRequester;

	/**
	 * Hour strings from the extras. The "Y" display reads their first two characters, and the save
	 * request sends them unchanged as the start and end hours.
	 */
	private String strStartT;
	private String strEndT;
	private String strCarModelName;
	private String strCarNumber;
	private String strCustInfo;
	private String strLayoutType;
	private String strDateStartEnd;
	private String bizNo;
	
	// single date used by the "Z" layout
	private String quickDetailDt;
	/**
	 * Dates sent with the save request. They are set only when extras are present, and both equal
	 * quickDetailDt in the "Z" layout.
	 */
	private String quickDetailStartDt;  
	private String quickDetailEndDt;


	private TextView tvVehicleValue;
	private TextView tvDateValue;
	private EditText edtUserInfo;
	private Button btnSave;

	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_booked_detail);

		this.apiRequester = new ApiRequester(this, this);

		this.tvVehicleValue = (TextView) findViewById(R.id.tv_vehicle_value);
		this.tvDateValue = (TextView) findViewById(R.id.tv_date_value);
		this.btnSave = (Button) findViewById(R.id.btn_save);
		
		// 작성자 고객 정보
		this.edtUserInfo = (EditText) findViewById(R.id.edt_user_info);

		// 사용자 아이디
		userId = MemoryPreferences.getString("USER_ID");
		// 사업자 번호
		bizNo = MemoryPreferences.getString("BIZ_NO");
		
		this.btnSave.setEnabled(true);
	

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strStartT = bundle.getString("KEY_START_TIME");
			strEndT = bundle.getString("KEY_END_TIME");
			strCarModelName = bundle.getString("KEY_CAR_MODEL");
			strCarNumber = bundle.getString("KEY_CAR_NUM");
			strCustInfo = bundle.getString("KEY_CUST_INFO");
			strLayoutType = bundle.getString("KEY_LAYOUT_TYPE");
			strDateStartEnd = bundle.getString("KEY_DATE_ST_EN");


			// In the "Z" layout KEY_DATE_ST_EN holds one date, used for both ends. Otherwise it is
			// a comma-separated pair, so "A,B" gives start A and end B. With more pairs the last
			// pair wins, because each loop pass consumes two tokens.
			if (strLayoutType.equals("Z")) {
				quickDetailDt = strDateStartEnd;
				quickDetailEndDt = quickDetailStartDt = quickDetailDt;
			} else {
				StringTokenizer stringTokenizer = new StringTokenizer(strDateStartEnd, ",");
				while (stringTokenizer.hasMoreTokens()) {
					quickDetailStartDt = stringTokenizer.nextToken();
					quickDetailEndDt = stringTokenizer.nextToken();
				}
			}

			StringBuilder stringBuilder = new StringBuilder();
			// The vehicle label reads as the car number followed by the model in parentheses.
			stringBuilder.append(strCarNumber);
			stringBuilder.append("(");
			stringBuilder.append(strCarModelName);
			stringBuilder.append(")");
			this.tvVehicleValue.setText(stringBuilder.toString());
			// Prefills the existing customer info and moves the cursor to its end, so typing
			// appends to it.
			if (!TextUtils.isEmpty(strCustInfo)) {
				edtUserInfo.setText(strCustInfo);
				edtUserInfo.setSelection(edtUserInfo.getText().length());
			}

			// Every layout except "Y", "Z" included, shows one day formatted by formatTimeRange
			// from the start date. "Y" spells out both ends as month/day plus hour.
			if (!strLayoutType.equals("Y")) {
				this.setUpTitleBar("3", getString(R.string.BOOKING_18));
				tvDateValue.setText(
						DateFormatUtil.formatTimeRange(quickDetailStartDt, strStartT, strEndT));

			} else {
				this.setUpTitleBar("3", getString(R.string.BOOKING_09));
				// 날짜 및 시간
				TextView textView = this.tvDateValue;
				StringBuilder dateText = new StringBuilder();
				String timeStart = strStartT;
				String timeEnd = strEndT;
				String dateStart = quickDetailStartDt;
				String dateEnd = quickDetailEndDt;

				String startDay = DateFormatUtil.extractDay(dateStart);
				String startMonth = DateFormatUtil.extractMonth(dateStart);
				String endDay = DateFormatUtil.extractDay(dateEnd);
				String endMonth = DateFormatUtil.extractMonth(dateEnd);

				dateText.append(startMonth);
				dateText.append("/");
				dateText.append(startDay);
				dateText.append(" ");
				// Takes the first two characters of the time as the hour, so a start time of
				// "1400" yields "14시". The time must have at least two characters.
				dateText.append(timeStart.substring(0, 2));
				dateText.append("시 ~ ");
				dateText.append(endMonth);
				dateText.append("/");
				dateText.append(endDay);
				dateText.append(" ");
				dateText.append(timeEnd.substring(0, 2));
				dateText.append("시");

				textView.setText(dateText.toString());
			}

			// Runs DelayedFocusRunnable on the customer field 200 ms later on the current thread's
			// looper, after this onCreate has returned.
			new Handler().postDelayed(new DelayedFocusRunnable(edtUserInfo), 200L);

		}

		this.btnSave.setOnClickListener(view -> {
			String custInfo ;
			String editYn ;

			// Both branches read the same text. Only editYn differs: it is blank for the "Y"
			// layout and "Y" otherwise.
			if (strLayoutType.equals("Y")) {
				custInfo = edtUserInfo.getText().toString();
				editYn = "";
			} else {
				custInfo = edtUserInfo.getText().toString();
				editYn = "Y";
			}

			try {
				
			    // request body 생성 및 세팅
				ReservationSaveRequest reservationSaveRequest = new ReservationSaveRequest();
				      reservationSaveRequest.setBizNo(bizNo);
					  reservationSaveRequest.setUserId(userId);
					  reservationSaveRequest.setStartDt(quickDetailStartDt);
					  reservationSaveRequest.setEndDt(quickDetailEndDt);
					  reservationSaveRequest.setStartHh(strStartT);
					  reservationSaveRequest.setEndHh(strEndT);
					  reservationSaveRequest.setCarNo(strCarNumber);
					  reservationSaveRequest.setCustInfo(custInfo);
					  reservationSaveRequest.setEditYn(editYn);

				// request api를 호출한다.
				apiRequester.requestApi("CARMN_2005", reservationSaveRequest.getRequestData() , true);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		});

	}

	@Override
	public void onResponse(String tag, Object response) {
		try {
			// 결과를 설정하고 activity 종료
			setResult(RESULT_OK, new Intent());
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Object response) {

	}

}
