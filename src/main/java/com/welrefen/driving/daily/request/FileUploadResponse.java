/*
 * Passes an upload result to initRecvMessage. Unlike the other responses, its key names are direct
 * fields rather than a nested Keys object. Only IMG_PATH has a getter, while FILE_IDNT_ID and
 * FILE_NM are public for callers.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

public final class FileUploadResponse extends TxMessage {
    public String fileIdntIdKey = "FILE_IDNT_ID";
    public String fileNmKey = "FILE_NM";
    private String fileSizeKey = "FILE_SIZE";
    private String imgPathKey = "IMG_PATH";
    private String codeKey = "CODE";

    public FileUploadResponse(Object response) throws JSONException {
        super.initRecvMessage(response);
    }

    public final String getImgPath() throws JSONException {
        return getString(imgPathKey);
    }

}
