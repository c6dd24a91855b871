package com.mivavan.ad.networklib;

import org.json.JSONObject;

/**
 * A parsed server reply: "rescode", "msg" and the "data" object (null unless rescode is 0).
 */
class DHTResults {

    private int resCode;
    private String resMessage;
    private JSONObject data;

    void setResCode(int resCode) {
        this.resCode = resCode;
    }

    void setResMessage(String resMessage) {
        this.resMessage = resMessage;
    }

    void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * Any reply whose rescode is not 0 leaves this null, so read its fields only after a null
     * check.
     */
    JSONObject getData() {
        return data;
    }
}
