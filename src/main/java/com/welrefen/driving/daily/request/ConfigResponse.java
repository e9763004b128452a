/*
 * Wraps a received message and hands its nested CONFIG_REC entry to a new CodeConfigResponse.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

public final class ConfigResponse extends TxMessage {
    private Keys keys = new Keys();

    public ConfigResponse(Object response) throws JSONException {
        super.initRecvMessage(response);
    }

    /**
     * Each call builds a fresh wrapper from the record that getRecord returns.
     */
    public final CodeConfigResponse getConfig() throws JSONException {
        return new CodeConfigResponse(getRecord(keys.configRecKey));
    }

    final class Keys {
        String configRecKey = "CONFIG_REC";
    }
}
