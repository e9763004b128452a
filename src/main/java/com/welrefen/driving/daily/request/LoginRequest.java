/*
 * Builds an outgoing login message. The constructor calls initSendMessage, and each setter then
 * stores its string under USER_ID, USER_PW or MOBL_CD in sendMessage.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;

public final class LoginRequest extends TxMessage {
    private Keys keys = new Keys();

    public LoginRequest() {
        super.initSendMessage();
    }

    public final void setUserId(String userId) {
        sendMessage.put(keys.userIdKey, userId);
    }

    /**
     * The password string goes into the message as given; this class does no hashing or encoding.
     */
    public final void setUserPw(String userPw) {
        sendMessage.put(keys.userPwKey, userPw);
    }

    public final void setMoblCd(String moblCd) {
        sendMessage.put(keys.moblCdKey, moblCd);
    }

    final class Keys {
        String userIdKey = "USER_ID";
        String userPwKey = "USER_PW";
        String moblCdKey = "MOBL_CD";
    }

}
