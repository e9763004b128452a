// Stand-in written for this project for the unavailable in-house library com.webcash.sws:
// sends form POSTs and GETs with Volley and reports the results to a NetworkListener.
package com.webcash.sws.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.webcash.sws.network.listener.NetworkListener;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class VolleyNetwork {
    private static final String CONTENT_TYPE = "Content-Type";

    /** Headers sent with every following request; may be null. */
    public HashMap<String, String> headers;

    private final NetworkListener listener;
    private final RequestQueue queue;

    public VolleyNetwork(Context context, NetworkListener listener) {
        this.listener = listener;
        this.queue = Volley.newRequestQueue(context);
    }

    public void post(String url, HashMap<String, String> formParams, String apiId) {
        send(Request.Method.POST, url, formParams, apiId);
    }

    public void get(String url, String apiId) {
        send(Request.Method.GET, url, null, apiId);
    }

    private void send(int method, String url, final Map<String, String> params, final String apiId) {
        final HashMap<String, String> sendHeaders = headers == null
                ? new HashMap<String, String>() : new HashMap<String, String>(headers);
        // Volley sets Content-Type from getBodyContentType(), so it is not sent again as a header.
        final String contentType = sendHeaders.remove(CONTENT_TYPE);

        StringRequest request = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onNetworkResponse(apiId, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onNetworkError(apiId, error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return sendHeaders;
            }

            @Override
            public String getBodyContentType() {
                return contentType != null ? contentType : super.getBodyContentType();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The body is always read as UTF-8, whatever the charset header says.
                String body = response.data == null ? "" : new String(response.data, Charset.forName("UTF-8"));
                return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        request.setShouldCache(false);
        queue.add(request);
    }
}
