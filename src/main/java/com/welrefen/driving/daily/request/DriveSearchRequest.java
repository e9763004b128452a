/*
 * Builds an outgoing search message. The constructor calls initSendMessage, and each setter puts
 * its string under one key in sendMessage. The message carries a single USE_DT value plus START_HH
 * and END_HH, rather than the START_DT and END_DT pair that ReservationSearchRequest sends.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;

public final class DriveSearchRequest extends TxMessage {
    private Keys keys = new Keys();

    public DriveSearchRequest() {
        super.initSendMessage();
    }

    public final void setBizNo(String bizNo) {
        sendMessage.put(keys.bizNoKey, bizNo);
    }

    public final void setUseDt(String useDt) {
        sendMessage.put(keys.useDtKey, useDt);
    }

    /**
     * Hour values pass through as given. Nothing here compares start against end, so an end hour
     * earlier than the start hour is sent unchanged.
     */
    public final void setStartHh(String startHh) {
        sendMessage.put(keys.startHhKey, startHh);
    }

    public final void setEndHh(String endHh) {
        sendMessage.put(keys.endHhKey, endHh);
    }

    public final void setUserId(String userId) {
        sendMessage.put(keys.userIdKey, userId);
    }

    public final void setCarNo(String carNo) {
        sendMessage.put(keys.carNoKey, carNo);
    }

    final class Keys {
        String bizNoKey = "BIZ_NO";
        String useDtKey = "USE_DT";
        String startHhKey = "START_HH";
        String endHhKey = "END_HH";
        String userIdKey = "USER_ID";
        String carNoKey = "CAR_NO";
    }

}
