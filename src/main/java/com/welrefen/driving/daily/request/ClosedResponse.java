/*
 * Wraps a received message and exposes its CLOSED_YN entry as raw text; the result code and result
 * message key names are private and have no getter here.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

public final class ClosedResponse extends TxMessage {
    private Keys keys = new Keys();

    public ClosedResponse(Object response) throws JSONException {
        super.initRecvMessage(response);
    }

    public final String getClosedYn() throws JSONException {
        return getString(keys.closedYnKey);
    }

    final class Keys {
        private String rsltCdKey = "RSLT_CD";
        private String rsltMsgKey = "RSLT_MSG";
        String closedYnKey = "CLOSED_YN";
    }
}
