/*
 * Builds an outgoing message. The constructor calls initSendMessage, after which the setters put
 * strings under BIZ_NO, YYYY and MM in sendMessage.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;

public final class MonthRequest extends TxMessage {
    private Keys keys = new Keys();

    public MonthRequest() {
        super.initSendMessage();
    }

    public final void setBizNo(String bizNo) {
        sendMessage.put(keys.bizNoKey, bizNo);
    }

    public final void setYyyy(String yyyy) {
        sendMessage.put(keys.yyyyKey, yyyy);
    }

    /**
     * MM is sent as given, so "5" and "05" remain distinct values.
     */
    public final void setMm(String mm) {
        sendMessage.put(keys.mmKey, mm);
    }

    final class Keys {
        String bizNoKey = "BIZ_NO";
        String yyyyKey = "YYYY";
        String mmKey = "MM";
    }
}
