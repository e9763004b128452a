/*
 * Passes the received message to the inherited initRecvMessage and adds no getters; callers reach
 * its content through the public ASSIGN_REC key name.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

public final class AssignRecordResponse extends TxMessage {
    public Keys keys = new Keys();

    public AssignRecordResponse(Object response) throws JSONException {
        super.initRecvMessage(response);
    }

    public final class Keys {
        public String assignRecKey = "ASSIGN_REC";
    }
}
