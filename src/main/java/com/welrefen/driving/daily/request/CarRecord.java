/*
 * Wraps one car entry, such as the CAR_REC value that CarListResponse extracts, and returns four
 * of its fields as text through the inherited getString. Keys is private, so these four getters
 * are the only way this class reads it.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

public final class CarRecord extends TxMessage {
    private Keys keys = new Keys();

    public CarRecord(Object response) throws JSONException {
        super.initRecvMessage(response);
    }

    public final String getCarNo() throws JSONException {
        return getString(keys.carNoKey);
    }

    public final String getCarType() throws JSONException {
        return getString(keys.carTypeKey);
    }

    public final String getAssignType() throws JSONException {
        return getString(keys.assignTypeKey);
    }

    /**
     * Returns the raw USE_YN text. Unlike the flag getters in AppVersionResponse, it does no
     * boolean conversion, so callers compare the string themselves.
     */
    public final String getUseYn() throws JSONException {
        return getString(keys.useYnKey);
    }

    final class Keys {
        String carNoKey = "CAR_NO";
        String carTypeKey = "CAR_TYPE";
        String assignTypeKey = "ASSIGN_TYPE";
        String useYnKey = "USE_YN";
    }
}
