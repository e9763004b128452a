/*
 * Builds an outgoing message. The constructor calls initSendMessage, then each setter puts its
 * string under one key in sendMessage without checking it. The range is given in two parts,
 * START_DT and END_DT dates plus START_HH and END_HH hours, set by four separate calls.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;

public final class ReservationRequest extends TxMessage {
    private Keys keys = new Keys();

    public ReservationRequest() {
        super.initSendMessage();
    }

    public final void setBizNo(String bizNo) {
        sendMessage.put(keys.bizNoKey, bizNo);
    }

    public final void setStartHh(String startHh) {
        sendMessage.put(keys.startHhKey, startHh);
    }

    public final void setEndHh(String endHh) {
        sendMessage.put(keys.endHhKey, endHh);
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

    /**
     * AL_STS is sent as raw text; this class defines no allowed values for it.
     */
    public final void setAlSts(String alSts) {
        sendMessage.put(keys.alStsKey, alSts);
    }

    final class Keys {
        String bizNoKey = "BIZ_NO";
        private String useDtKey = "USE_DT";
        String startHhKey = "START_HH";
        String startDtKey = "START_DT";
        String endDtKey = "END_DT";
        String endHhKey = "END_HH";
        String userIdKey = "USER_ID";
        String alStsKey = "AL_STS";
    }
}
