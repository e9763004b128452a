/*
 * Wraps a received app-version message and reads its fields by the wire key names held in the
 * nested Keys object. The constructor hands the raw response to the inherited initRecvMessage,
 * after which each getter looks up one key through the inherited getString. The string getters
 * return the value as given. The three flag getters share one rule: an empty value maps to false,
 * and any other value is passed to Boolean.parseBoolean.
 */
package com.welrefen.driving.daily.request;

import com.webcash.sws.comm.tx.TxMessage;
import org.json.JSONException;

public final class AppVersionResponse extends TxMessage {
    /**
     * Public so callers can reach the key names that have no getter here, such as the locale,
     * cloud and forget-id entries.
     */
    public Keys keys = new Keys();

    public AppVersionResponse(Object response) throws JSONException {
        super.initRecvMessage(response);
    }

    public final String getUpdateAct() throws JSONException {
        return getString(keys.updateActKey);
    }

    /**
     * An empty value means false. Otherwise Boolean.parseBoolean returns true only for "true" in
     * any letter case, so "TRUE" gives true while "Y" or "1" gives false. The same rule holds in
     * isUpdateClose and isActYn.
     */
    public final boolean isActClose() throws JSONException{
        String str = getString(keys.actCloseKey);

        if (str.equals("")) {
            return false;
        }

        return Boolean.parseBoolean(str);
    }

    public final String getAppstoreUrl() throws JSONException {
        return getString(keys.appstoreUrlKey);
    }

    public final String getProgramVer() throws JSONException {
        return getString(keys.programVerKey);
    }

    public final String getMinimumVer() throws JSONException {
        return getString(keys.minimumVerKey);
    }

    public final String getAct() throws JSONException {
        return getString(keys.actKey);
    }

    public final boolean isUpdateClose() throws JSONException {
        String str = getString(keys.updateCloseKey);

        if (str.equals("")) {
            return false;
        }

        return Boolean.parseBoolean(str);
    }

    public final boolean isActYn() throws JSONException {
        String str = getString(keys.actYnKey);

        if (str.equals("")) {
            return false;
        }

        return Boolean.parseBoolean(str);
    }

    public final class Keys {
        public String availableServiceKey = "c_available_service";
        public String localeKey = "_locale";
        String updateActKey = "c_update_act";
        String actCloseKey = "c_act_close";
        String appstoreUrlKey = "c_appstore_url";
        public String bizplayUrlKey = "c_bizplay_url";
        String programVerKey = "c_program_ver";
        String minimumVerKey = "c_minimum_ver";
        String actKey = "c_act";
        String updateCloseKey = "c_update_close";
        String actYnKey = "c_act_yn";
        public String masterIdKey = "_master_id";
        public String cloudKey = "c_cloude_key";
        public String cloudUrlKey = "c_cloude_url";
        public String forgetPwUrlKey = "c_forget_pw_url";
        public String forgetIdUrlKey = "c_forget_id_url";
    }

}
