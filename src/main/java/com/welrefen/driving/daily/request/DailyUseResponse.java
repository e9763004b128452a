/*
 * Passes the received message to initRecvMessage and adds no getters. Its public key names include
 * the ALL_DAY_YN and DAILY_YN flags, plus STT_HOUR and END_HOUR, the same hour names
 * CarDetailResponse uses.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

public final class DailyUseResponse extends TxMessage {
    public Keys keys = new Keys();

    public DailyUseResponse(Object response) throws JSONException {super.initRecvMessage(response);}

    public final class Keys {
        public String carNoKey = "CAR_NO";
        public String useDtKey = "USE_DT";
        public String sttHourKey = "STT_HOUR";
        public String endHourKey = "END_HOUR";
        public String allDayYnKey = "ALL_DAY_YN";
        public String dailyYnKey = "DAILY_YN";
        private String custInfoKey = "CUST_INFO";
    }
}
