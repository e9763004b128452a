/*
 * Runs a form upload on a background thread and reports the parsed server reply to an
 * UploadCallback on the main thread. doInBackground hands the first field array to
 * PostClient.postForm. onPostExecute turns the JSON reply into an onSuccess or onFailure call.
 */
package com.welrefen.driving.daily.helper.upload;

import android.os.AsyncTask;

import com.webcash.sws.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadTask extends AsyncTask<String[], Void, Object> {

    public interface UploadCallback {
        void onSuccess(Object object, String code);
        void onFailure(String message);
    }

    private UploadCallback callback;
    private String serverUrl;
    /**
     * Holds MSG from the reply. It stays null when parsing fails before MSG is read, so onFailure
     * may receive null.
     */
    private String message;

    public UploadTask(String serverUrl, UploadCallback callback){
        this.serverUrl = serverUrl;
        this.callback = callback;
    }

    /**
     * Only the first array passed to execute is sent. With none, fields stays null and postForm
     * returns null.
     */
    private Object upload(final String[]... data){
        String[] fields = null;
        PostClient client = new PostClient(this.serverUrl);
        try {
            fields = data[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return client.postForm(fields);
    }

    @Override
    protected final Object doInBackground(String[]... params) {
        return upload(params);
    }

    /**
     * Code "0000" with FILE_INFO calls onSuccess. Code "0000" without FILE_INFO calls onFailure
     * with MSG.
     */
    @Override
    protected final void onPostExecute(Object response) {
        if (response != null) {
            try {
                // postForm returns a JSONObject, which is rebuilt here from its text form.
                JSONObject jsonOut = new JSONObject(response.toString());
                // A reply without CODE or MSG throws here and ends in the catch, which calls
                // onFailure.
                String code = jsonOut.getString("CODE");
                this.message = jsonOut.getString("MSG");
                Logger.log("jsonOut: " + jsonOut.toString());
                if (!jsonOut.isNull("CODE")) {
                    if (code.equals("0000")) {
                        if (!jsonOut.isNull("FILE_INFO")) {
                            // FILE_INFO must be a JSON array; any other value throws and ends in
                            // onFailure.
                            this.callback.onSuccess(jsonOut.getJSONArray("FILE_INFO"), code);
                        } else {
                            this.callback.onFailure(this.message);
                        }
                    } else {
                        this.callback.onFailure(this.message);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                this.callback.onFailure(this.message);
            }

        } else {
            // A null response, from any failure inside postForm, gets this fixed message instead
            // of a server MSG.
            this.callback.onFailure("사진전송중에 오류가 발생했습니다. 다시 시도해주세요.");
        }
    }
}
