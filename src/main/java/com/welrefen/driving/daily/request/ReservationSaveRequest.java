/*
 * Builds the outgoing message that saves one reservation. The constructor calls initSendMessage,
 * and each setter stores its string under a wire key in sendMessage. No setter checks or converts
 * its value, and the calls can come in any order.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;

public final class ReservationSaveRequest extends TxMessage {
    private Keys keys = new Keys();

    public ReservationSaveRequest() {
        super.initSendMessage();
    }

    public final void setBizNo(String bizNo) {
        sendMessage.put(keys.bizNoKey, bizNo);
    }

    /**
     * CUST_INFO is sent as one string, and any structure inside it is left to the caller. The same
     * key name appears in CarDetailResponse.
     */
    public final void setCustInfo(String custInfo) {
        sendMessage.put(keys.custInfoKey, custInfo);
    }

    public final void setStartDt(String startDt) {
        sendMessage.put(keys.startDtKey, startDt);
    }

    public final void setEndDt(String endDt) {
        sendMessage.put(keys.endDtKey, endDt);
    }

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

    /**
     * EDIT_YN is passed as text rather than a boolean, so the caller chooses the exact flag
     * string.
     */
    public final void setEditYn(String editYn) {
        sendMessage.put(keys.editYnKey, editYn);
    }

    final class Keys {
        String bizNoKey = "BIZ_NO";
        String startDtKey = "START_DT";
        String endDtKey = "END_DT";
        String startHhKey = "START_HH";
        String endHhKey = "END_HH";
        String userIdKey = "USER_ID";
        String carNoKey = "CAR_NO";
        String custInfoKey = "CUST_INFO";
        String editYnKey = "EDIT_YN";
    }
}
