/*
 * Passes the received message to initRecvMessage and adds no getters; the public CAR_REC key name,
 * the same one CarListResponse uses, lets callers locate the nested record.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

public final class CarRecordResponse extends TxMessage {
    public Keys keys = new Keys();

    public CarRecordResponse(Object response) throws JSONException {
        super.initRecvMessage(response);
    }

    public final class Keys {
        public String carRecKey = "CAR_REC";
    }
}
