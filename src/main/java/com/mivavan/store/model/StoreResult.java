/*
 * Carries the outcome of a store request: an error code, an optional message and the apps it
 * returned.
 */
package com.mivavan.store.model;

import java.util.ArrayList;

public class StoreResult {
    /**
     * 0 means success, 1 to 3 and 100 are server-side failures, and 200 is a client-side one.
     */
    public static final int ERROR_OK = 0;
    public static final int ERROR_SERVER_DB = 1;
    public static final int ERROR_SERVER_HTTP = 2;
    public static final int ERROR_SERVER_INVALID_PARAM= 3;
    
    public static final int ERROR_SERVER_UNKNOWN= 100;
    
    public static final int ERROR_CLIENT= 200;
    
    public int error;
    public String message;
    
    public ArrayList<App> apps = new ArrayList<App>();

    
    public StoreResult() {}
    
    public StoreResult(int error) {
        this.error = error;
    }

    
    /**
     * Prints the error and message, then each app's toString on its own line, then a closing
     * bracket.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer("StoreResult [error=" + error + ", message=" + message + "\n");
        for (App app: apps) {
            buff.append(app.toString()).append("\n");
                    
        }
        buff.append("]");
        return buff.toString();
    }
    
    
}
