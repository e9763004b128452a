/*
 * Passes the received message to the inherited initRecvMessage and adds no getters; callers name
 * the BIZ_NO and BIZ_NM entries through the public key names in keys.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

public final class BusinessInfoResponse extends TxMessage {
    public Keys keys = new Keys();

    public BusinessInfoResponse(Object response) throws JSONException {
        super.initRecvMessage(response);
    }

    public final class Keys {
        public String bizNoKey = "BIZ_NO";
        public String bizNmKey = "BIZ_NM";
    }
}
