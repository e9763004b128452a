package com.welrefen.driving.daily.ui.main.item;

/**
 * One car row of the booking search (CAR_REC).
 */
public final class BookingItem {
    public String carNumber;        // CAR_NO
    public String carModel;         // CAR_TYPE
    public String bookingStatus;    // AS_STS
    public String date;             // USE_DT
    public String startTime;        // STT_HOUR
    public String endTime;          // END_HOUR
    public String reservationName;  // USER_NM
    public String userNo;           // USER_NO
    public String customerInfo;     // CUST_INFO

    public BookingItem() {
    }
}
