/*
 * Wraps one config record, such as the CONFIG_REC value that ConfigResponse extracts, and reads
 * only its USE_YN entry.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

public final class CodeConfigResponse extends TxMessage {
    private Keys keys = new Keys();

    public CodeConfigResponse(Object response) throws JSONException {
        super.initRecvMessage(response);
    }

    /**
     * Returned as raw text with no boolean conversion; the other names in Keys are private and
     * have no getter.
     */
    public final String getUseYn() throws JSONException {
        return getString(keys.useYnKey);
    }

    final class Keys {
        private String typeKey = "TYPE";
        private String codeTypeKey = "CODE_TYPE";
        private String codeListKey = "CODE_LIST";
        private String codeNmKey = "CODE_NM";
        private String prtOdrKey = "PRT_ODR";
        String useYnKey = "USE_YN";
    }
}
