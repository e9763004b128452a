package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

/**
 * CARMN_0000 (login) reply. Callers read the user fields by the public names below; the business
 * list is the BIZ_REC record.
 */
public final class ResponseParser extends TxMessage {
    public Keys keys = new Keys();

    public ResponseParser(Object response) throws JSONException {
        super.initRecvMessage(response);
    }

    /**
     * Builds a new BusinessInfoResponse from the BIZ_REC record on each call.
     */
    public final BusinessInfoResponse getBizRecord() throws JSONException {
        return new BusinessInfoResponse(getRecord("BIZ_REC"));
    }

    public final class Keys {
        public String userImgPath = "USER_IMG_PATH";
        public String crtcPath = "CRTC_PATH";
        public String ptlId = "PTL_ID";
        public String chnlId = "CHNL_ID";
        public String useInttId = "USE_INTT_ID";
        public String userName = "USER_NM";
        public String userId = "USER_ID";
        public String bsnnName = "BSNN_NM";
        public String rsltCd = "RSLT_CD";
        public String rsltMsg = "RSLT_MSG";
    }
}
