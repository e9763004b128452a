/*
 * Sends eight fixed fields as a URL-encoded form POST to one URL and parses the response body as a
 * JSON object. postForm maps array positions to field names, writes the encoded body and reads the
 * whole reply. It returns null when any step throws.
 */
package com.welrefen.driving.daily.helper.upload;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public final class PostClient {
    private String url;

    PostClient(String url){
        this.url = url;
    }

    /**
     * Joins key=value pairs with &, encoding each part as UTF-8 form data, so a single entry gives
     * no separator. Pair order follows the map's iteration order, not insertion order.
     */
    private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sbParams = new StringBuilder();
        int i = 0;
        for (String key : params.keySet()) {
            if (i != 0){
                sbParams.append("&");
            }
            sbParams.append(URLEncoder.encode(key, "UTF-8")).append("=")
                    .append(URLEncoder.encode(params.get(key), "UTF-8"));
            i++;
        }
        return sbParams.toString();
    }

    final JSONObject postForm(final String[] data) {
        JSONObject jsonOut = null;

        ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();

            conn.setRequestMethod("POST");
            // Only the connection timeout is set, to 120000 ms; reading the reply has no timeout
            // here.
            conn.setConnectTimeout(120000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            // Hashtable rejects null values, so a null among the first eight elements throws and
            // postForm returns null. An array with fewer than eight elements fails the same way
            // through the index.
            Map<String, String> params = new Hashtable<>();
            params.put("API_KEY", data[0]);
            params.put("PTL_ID", data[1]);
            params.put("CHNL_ID", data[2]);
            params.put("USE_INTT_ID", data[3]);
            params.put("CNTS_IDNT_ID", data[4]);
            params.put("USER_ID", data[5]);
            params.put("FILE", data[6]);
            params.put("FILE_NM", data[7]);

            writer.write(encodeParams(params));
            writer.flush();
            writer.close();
            os.close();

            InputStream in = conn.getInputStream();

            while ((len = in.read(buffer, 0, buffer.length)) >= 0) {
                responseBytes.write(buffer, 0, len);
            }

            conn.disconnect();

            // The body is decoded with the platform default charset. A reply that is not a JSON
            // object makes this throw, so the caller gets null.
            jsonOut = new JSONObject(new String(responseBytes.toByteArray()));

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return jsonOut;
    }
}
