/*
 * Passes a received drive record to initRecvMessage and adds no getters; callers name its fields
 * through the public key names in keys.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

public final class DriveDetailResponse extends TxMessage {
    public Keys keys = new Keys();

    public DriveDetailResponse(Object response) throws JSONException {
        super.initRecvMessage(response);
    }

    public final class Keys {
        public String seqNoKey = "SQNO";
        public String bizNoKey = "BIZ_NO";
        public String bizNmKey = "BIZ_NM";
        public String carNoKey = "CAR_NO";
        public String carTypeKey = "CAR_TYPE";
        public String dateKey = "YYYYMMDD";
        public String divisionNmKey = "DVSN_NM";
        public String userNmKey = "USER_NM";
        /**
         * The three distance names match those that DriveSaveRequest sends, so a value read under
         * one of these keys maps to the same key on the save request.
         */
        public String driveBeforeDistanceKey = "DRV_BF_DSTN_KM";
        public String driveAfterDistanceKey = "DRV_AF_DSTN_KM";
        public String driveDistanceKey = "DRV_DSTN_KM";

        public String useTypeKey = "USE_TYPE";
        public String monthKey = "MM";

        public String userNoKey = "USER_NO";

        /**
         * These three DRV_AF_PIC_ entries describe one picture, and they are the same trio that
         * DriveSaveRequest sets.
         */
        public String driveAfterPicFileIdntIdKey = "DRV_AF_PIC_FILE_IDNT_ID";
        public String driveAfterPicUrlKey = "DRV_AF_PIC_URL";
        public String driveAfterPicFileNmKey = "DRV_AF_PIC_FILE_NM";

        public String destinationKey = "DESTINATION";
    }
}
