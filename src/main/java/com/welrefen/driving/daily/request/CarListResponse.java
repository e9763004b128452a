/*
 * Wraps a received message and exposes its nested CAR_REC entry as a CarRecord.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

public final class CarListResponse extends TxMessage {
    private Keys keys = new Keys();

    public CarListResponse(Object response) throws JSONException {
        super.initRecvMessage(response);
    }

    /**
     * Each call fetches CAR_REC through getRecord and builds a new CarRecord from it, so two calls
     * give two separate wrappers.
     */
    public final CarRecord getCarRecord() throws JSONException {
        return new CarRecord(getRecord(keys.carRecKey));
    }

    final class Keys {
        String carRecKey = "CAR_REC";
    }
}
