/*
 * Builds an outgoing search message. The constructor calls initSendMessage, then each setter puts
 * its string under BIZ_NO, START_DT, END_DT or USER_ID in sendMessage. Unlike ReservationRequest,
 * it carries dates only and no hour keys.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;

public final class ReservationSearchRequest extends TxMessage {
    private Keys keys = new Keys();

    public ReservationSearchRequest() {
        super.initSendMessage();
    }

    public final void setBizNo(String bizNo) {
        sendMessage.put(keys.bizNoKey, bizNo);
    }

    public final void setStartDt(String startDt) {
        sendMessage.put(keys.startDtKey, startDt);
    }

    public final void setEndDt(String endDt) {
        sendMessage.put(keys.endDtKey, endDt);
    }

    public final void setUserId(String userId) {
        sendMessage.put(keys.userIdKey, userId);
    }

    final class Keys {
        String bizNoKey = "BIZ_NO";
        String startDtKey = "START_DT";
        String endDtKey = "END_DT";
        String userIdKey = "USER_ID";
    }
}
