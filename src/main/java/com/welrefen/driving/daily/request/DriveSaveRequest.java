/*
 * Builds the outgoing message that saves one drive entry. The constructor calls the inherited
 * initSendMessage. Each setter then stores its string under one wire key in sendMessage, so the
 * setters can run in any order after construction. No setter checks, trims or converts its value.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;

public final class DriveSaveRequest extends TxMessage {
    private Keys keys = new Keys();

    public DriveSaveRequest() {
        super.initSendMessage();
    }

    public final void setBizNo(String bizNo) {
        sendMessage.put(keys.bizNoKey, bizNo);
    }

    public final void setCarNo(String carNo) {
        sendMessage.put(keys.carNoKey, carNo);
    }

    public final void setUseDt(String useDt) {
        sendMessage.put(keys.useDtKey, useDt);
    }

    public final void setUseType(String useType) {
        sendMessage.put(keys.useTypeKey, useType);
    }

    /**
     * The before, after and total distances are three independent keys, and nothing here computes
     * the total. For readings of 1200 and 1250, the caller passes "50" to setDriveDistance itself
     * if a total is to be sent.
     */
    public final void setDriveBeforeDistance(String distance) {
        sendMessage.put(keys.driveBeforeDistanceKey, distance);
    }
    public final void setDriveAfterDistance(String distance) {
        sendMessage.put(keys.driveAfterDistanceKey, distance);
    }
    public final void setDriveDistance(String distance) {
        sendMessage.put(keys.driveDistanceKey, distance);
    }


    /**
     * The picture is described by three separate values, its file name, DRV_AF_PIC_FILE_IDNT_ID
     * and URL. These match the DRV_AF_PIC_ names that DriveDetailResponse reads.
     */
    public final void setDriveAfterPicFileNm(String driveAfterPicFileNm) {
        sendMessage.put(keys.driveAfterPicFileNmKey, driveAfterPicFileNm);
    }

    public final void setDriveAfterPicFileIdnt(String driveAfterPicFileIdnt) {
        sendMessage.put(keys.driveAfterPicFileIdntIdKey, driveAfterPicFileIdnt);
    }

    public final void setUserId(String userId) {
        sendMessage.put(keys.userIdKey, userId);
    }

    public final void setSeqNo(String seqNo) {
        sendMessage.put(keys.seqNoKey, seqNo);
    }

    public final void setDriveAfterPicUrl(String driveAfterPicUrl) {
        sendMessage.put(keys.driveAfterPicUrlKey, driveAfterPicUrl);
    }

    public final void setDateType(String dateType) {
        sendMessage.put(keys.dateTypeKey, dateType);
    }

    public final void setAllDayYn(String allDayYn) {
        sendMessage.put(keys.allDayYnKey, allDayYn);
    }

    /**
     * Hours go under START_HH and END_HH, the same names DriveSearchRequest and the reservation
     * requests use. DriveDetailResponse has no hour key.
     */
    public final void setStartHh(String startHh) {
        sendMessage.put(keys.startHhKey, startHh);
    }

    public final void setEndHh(String endHh) {
        sendMessage.put(keys.endHhKey, endHh);
    }

    public final void setDestination(String destination) {
        sendMessage.put(keys.destinationKey, destination);
    }


    final class Keys {
        String bizNoKey = "BIZ_NO";
        String userIdKey = "USER_ID";
        String carNoKey = "CAR_NO";
        String useDtKey = "USE_DT";
        String seqNoKey = "SQNO";
        String useTypeKey = "USE_TYPE";
        String driveBeforeDistanceKey = "DRV_BF_DSTN_KM";
        String driveAfterDistanceKey = "DRV_AF_DSTN_KM";
        String driveDistanceKey = "DRV_DSTN_KM";
        String driveAfterPicUrlKey = "DRV_AF_PIC_URL";
        String driveAfterPicFileNmKey = "DRV_AF_PIC_FILE_NM";
        String driveAfterPicFileIdntIdKey = "DRV_AF_PIC_FILE_IDNT_ID";

        String dateTypeKey = "DATE_TYPE";
        String allDayYnKey = "ALL_DAY_YN";
        String startHhKey = "START_HH";
        String endHhKey = "END_HH";

        String destinationKey = "DESTINATION";
    }

}
