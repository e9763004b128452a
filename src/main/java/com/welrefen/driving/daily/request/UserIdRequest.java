/*
 * Builds an outgoing message that carries only a USER_ID string, put into sendMessage after the
 * constructor calls initSendMessage.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;

public final class UserIdRequest extends TxMessage {
    private Keys keys = new Keys();

    public UserIdRequest() {
        super.initSendMessage();
    }

    public final void setUserId(String userId) {
        sendMessage.put(keys.userIdKey, userId);
    }

    final class Keys {
        String userIdKey = "USER_ID";
    }

}
