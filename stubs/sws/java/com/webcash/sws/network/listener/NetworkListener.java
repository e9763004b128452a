// Stand-in written for this project for the unavailable in-house library com.webcash.sws:
// callback for VolleyNetwork results, tagged with the caller's api id.
package com.webcash.sws.network.listener;

public interface NetworkListener {
    void onNetworkResponse(String apiId, Object data);

    void onNetworkError(String apiId, Object data);
}
