// Stand-in written for this project for the unavailable in-house library com.webcash.sws:
// a request is a flat field map, a reply is a JSONArray of rows read through a cursor.
package com.webcash.sws.comm.tx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class TxMessage {
    protected HashMap<String, Object> sendMessage;

    private JSONArray recvRows = new JSONArray();
    private int recvCursor = 0;

    protected void initSendMessage() {
        sendMessage = new HashMap<String, Object>();
    }

    public HashMap<String, Object> getRequestData() {
        return sendMessage;
    }

    /** Accepts a JSONArray of rows, a JSONObject (one row), a String holding either, or null (no rows). */
    protected void initRecvMessage(Object response) throws JSONException {
        recvCursor = 0;
        if (response == null) {
            recvRows = new JSONArray();
        } else if (response instanceof JSONArray) {
            recvRows = (JSONArray) response;
        } else if (response instanceof JSONObject) {
            recvRows = new JSONArray().put(response);
        } else {
            String text = response.toString().trim();
            if (text.isEmpty()) {
                recvRows = new JSONArray();
            } else if (text.startsWith("[")) {
                recvRows = new JSONArray(text);
            } else {
                recvRows = new JSONArray().put(new JSONObject(text));
            }
        }
    }

    public int getCount() {
        return recvRows.length();
    }

    public void moveTo(int row) {
        recvCursor = row;
    }

    public void moveNext() {
        recvCursor++;
    }

    /** The current row's value as text; "" when there is no row, or the key is missing or null. */
    public String getString(String key) throws JSONException {
        JSONObject row = recvRows.optJSONObject(recvCursor);
        Object value = row == null ? null : row.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        return value.toString();
    }

    /** The nested rows under key in the current row; a single object is wrapped, missing gives an empty array. */
    public Object getRecord(String key) throws JSONException {
        JSONObject row = recvRows.optJSONObject(recvCursor);
        Object value = row == null ? null : row.opt(key);
        if (value instanceof JSONArray) {
            return value;
        }
        if (value instanceof JSONObject) {
            return new JSONArray().put(value);
        }
        return new JSONArray();
    }
}
