package com.mivavan.ad.networklib;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * The params of one request: the API method and any extra name/value pairs (may be null). The
 * auth token is taken but not sent.
 */
class DHTParams {

    private String method;
    private ArrayList<NameValuePair> params;

    DHTParams(String auth, String method, ArrayList<NameValuePair> params) {
        this.method = method;
        // The list is kept as given and not copied, so later changes by the caller show here.
        this.params = params;
    }

    String getMethod() {
        return method;
    }

    ArrayList<NameValuePair> getParams() {
        return params;
    }
}
