/*
 * Builds an outgoing message. The constructor calls the inherited initSendMessage, and each setter
 * then puts one string under its wire key in the inherited sendMessage. The setters do no checking
 * or formatting, and they can be called in any order after construction.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;

public final class CarUsageRequest extends TxMessage {
    private Keys keys = new Keys();

    public CarUsageRequest() {
        super.initSendMessage();
    }

    public final void setBizNo(String bizNo) {
        sendMessage.put(keys.bizNoKey, bizNo);
    }

    public final void setCarNo(String carNo) {
        sendMessage.put(keys.carNoKey, carNo);
    }

    /**
     * The start date goes out under STR_DT, as in SearchRequest, whereas ReservationRequest uses
     * START_DT.
     */
    public final void setStartDate(String startDate) {
        sendMessage.put(keys.startDateKey, startDate);
    }

    public final void setUseType(String useType) {
        sendMessage.put(keys.useTypeKey, useType);
    }

    public final void setEndDate(String endDate) {
        sendMessage.put(keys.endDateKey, endDate);
    }

    public final void setUserId(String userId) {
        sendMessage.put(keys.userIdKey, userId);
    }

    /**
     * Separate from setStartDate and setEndDate: this value goes under YYYYMMDD, the key that
     * DriveDetailResponse and DrivePhotoRequest also use.
     */
    public final void setDate(String date) {
        sendMessage.put(keys.dateKey, date);
    }

    public final void setSeqNo(String seqNo) {
        sendMessage.put(keys.seqNoKey, seqNo);
    }

    final class Keys {
        String bizNoKey = "BIZ_NO";
        String carNoKey = "CAR_NO";
        String startDateKey = "STR_DT";
        String useTypeKey = "USE_TYPE";
        String endDateKey = "END_DT";
        private String searchWordKey = "SRCH_WD";
        String userIdKey = "USER_ID";
        String dateKey = "YYYYMMDD";
        String seqNoKey = "SQNO";

    }

}
