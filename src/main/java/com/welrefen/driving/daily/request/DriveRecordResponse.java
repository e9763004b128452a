/*
 * Passes the received message to initRecvMessage and adds no getters; the public DRIVE_REC key
 * name lets callers reach the nested drive record.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

public final class DriveRecordResponse extends TxMessage {
    public Keys keys = new Keys();

    public DriveRecordResponse(Object response) throws JSONException {
        super.initRecvMessage(response);
    }

    public final class Keys {
        public String driveRecKey = "DRIVE_REC";
    }
}
