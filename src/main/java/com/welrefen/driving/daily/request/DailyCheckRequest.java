/*
 * Builds an outgoing message. The constructor calls initSendMessage, and each setter then stores
 * its string under one key in sendMessage.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;

public final class DailyCheckRequest extends TxMessage {
    private Keys keys = new Keys();

    public DailyCheckRequest() {
        super.initSendMessage();
    }

    public final void setBizNo(String bizNo) {
        sendMessage.put(keys.bizNoKey, bizNo);
    }

    public final void setCarNo(String carNo) {
        sendMessage.put(keys.carNoKey, carNo);
    }

    /**
     * The date goes out in two keys, YYYYMM set here and DD set by setDd. Neither setter checks
     * the length or the digits.
     */
    public final void setYyyymm(String yyyymm) {
        sendMessage.put(keys.yyyymmKey, yyyymm);
    }

    public final void setDd(String dd) {
        sendMessage.put(keys.ddKey, dd);
    }

    public final void setUserId(String userId) {
        sendMessage.put(keys.userIdKey, userId);
    }

    final class Keys {
        String bizNoKey = "BIZ_NO";
        String carNoKey = "CAR_NO";
        String yyyymmKey = "YYYYMM";
        String ddKey = "DD";
        String userIdKey = "USER_ID";
    }
}
