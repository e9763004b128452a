/*
 * Builds an outgoing code-list message. The constructor calls initSendMessage, so sendMessage
 * exists before any setter puts a value into it. Each setter then stores one unchecked string
 * under its key.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;

public final class CodeListRequest extends TxMessage {
    private Keys keys = new Keys();

    public CodeListRequest() {
        super.initSendMessage();
    }

    public final void setBizNo(String bizNo) {
        sendMessage.put(keys.bizNoKey, bizNo);
    }

    public final void setUserId(String userId) {
        sendMessage.put(keys.userIdKey, userId);
    }

    public final void setCodeType(String codeType) {
        sendMessage.put(keys.codeTypeKey, codeType);
    }

    /**
     * The list is sent as a single string under CODE_LIST; joining several codes is left to the
     * caller.
     */
    public final void setCodeList(String codeList) {
        sendMessage.put(keys.codeListKey, codeList);
    }

    final class Keys {
        String bizNoKey = "BIZ_NO";
        String userIdKey = "USER_ID";
        String codeTypeKey = "CODE_TYPE";
        String codeListKey = "CODE_LIST";
    }

}
