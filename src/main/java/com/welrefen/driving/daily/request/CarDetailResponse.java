/*
 * Passes the received message to the inherited initRecvMessage and defines no getters of its own.
 * Its public keys object lists nine wire names, from CAR_NO to CUST_INFO. Some of them, such as
 * STT_HOUR and END_HOUR, also appear in DailyUseResponse.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

public final class CarDetailResponse extends TxMessage {
    public Keys keys = new Keys();

    public CarDetailResponse(Object response) throws JSONException {
        super.initRecvMessage(response);
    }

    public final class Keys {
        public String carNoKey = "CAR_NO";
        public String carTypeKey = "CAR_TYPE";
        public String asStsKey = "AS_STS";
        public String useDtKey = "USE_DT";
        public String sttHourKey = "STT_HOUR";
        public String endHourKey = "END_HOUR";
        public String userNoKey = "USER_NO";
        public String userNmKey = "USER_NM";
        public String custInfoKey = "CUST_INFO";
    }
}
