/*
 * Builds an outgoing message that names one drive record by business, car, SQNO, date and user,
 * and carries an after-drive picture reference. The constructor calls initSendMessage first. Each
 * setter then stores its string under a key in sendMessage without checking it.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;

public final class DrivePhotoRequest extends TxMessage {
    private Keys keys = new Keys();

    public DrivePhotoRequest() {
        super.initSendMessage();
    }

    public final void setBizNo(String bizNo) {
        sendMessage.put(keys.bizNoKey, bizNo);
    }

    public final void setCarNo(String carNo) {
        sendMessage.put(keys.carNoKey, carNo);
    }

    public final void setSeqNo(String seqNo) {
        sendMessage.put(keys.seqNoKey, seqNo);
    }

    public final void setDate(String date) {
        sendMessage.put(keys.dateKey, date);
    }

    public final void setUserId(String userId) {
        sendMessage.put(keys.userIdKey, userId);
    }

    /**
     * Only DRV_AF_PIC_FILE_IDNT_ID is sent here; the picture URL and file name are set only
     * through DriveSaveRequest.
     */
    public final void setDriveAfterPicFileIdnt(String driveAfterPicFileIdnt) {
        sendMessage.put(keys.driveAfterPicFileIdntIdKey, driveAfterPicFileIdnt);
    }

    final class Keys {
        String bizNoKey = "BIZ_NO";
        String userIdKey = "USER_ID";
        String carNoKey = "CAR_NO";
        String seqNoKey = "SQNO";
        String dateKey = "YYYYMMDD";
        String driveAfterPicFileIdntIdKey = "DRV_AF_PIC_FILE_IDNT_ID";

    }

}
