/*
 * Builds an outgoing search message. The constructor calls initSendMessage, and each setter stores
 * one unchecked string in sendMessage.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;

public final class SearchRequest extends TxMessage {
    private Keys keys = new Keys();

    public SearchRequest() {
        super.initSendMessage();
    }

    public final void setBizNo(String bizNo) {
        sendMessage.put(keys.bizNoKey, bizNo);
    }

    public final void setSearchWord(String searchWord) {
        sendMessage.put(keys.searchWordKey, searchWord);
    }

    public final void setUserId(String userId) {
        sendMessage.put(keys.userIdKey, userId);
    }

    /**
     * The search type goes under SRCH_DV, a key separate from the SRCH_WD word key, so both can be
     * sent together.
     */
    public final void setSearchType(String searchType) {
        sendMessage.put(keys.searchTypeKey, searchType);
    }

    /**
     * Dates go under STR_DT and END_DT, the pair CarUsageRequest also uses, not START_DT.
     */
    public final void setStartDate(String startDate) {
        sendMessage.put(keys.startDateKey, startDate);
    }

    public final void setEndDate(String endDate) {
        sendMessage.put(keys.endDateKey, endDate);
    }

    final class Keys {
        String bizNoKey = "BIZ_NO";
        String searchWordKey = "SRCH_WD";
        String userIdKey = "USER_ID";
        String searchTypeKey = "SRCH_DV";
        String startDateKey = "STR_DT";
        String endDateKey = "END_DT";
    }

}
