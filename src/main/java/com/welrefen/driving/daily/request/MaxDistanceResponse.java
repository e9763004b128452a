/*
 * Passes the received message to initRecvMessage and adds no getters. Of its key names only
 * MAX_DRV_AF_DSTN_KM is public, so it is the one entry callers can name through keys.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

public final class MaxDistanceResponse extends TxMessage {
    public Keys keys = new Keys();

    public MaxDistanceResponse(Object response) throws JSONException {
        super.initRecvMessage(response);
    }

    public final class Keys {
        private String carNoKey = "CAR_NO";
        private String maxAfYyyymmKey = "MAX_AF_YYYYMM";
        private String maxAfDdKey = "MAX_AF_DD";
        public String maxDriveAfterDistanceKey = "MAX_DRV_AF_DSTN_KM";
    }
}
