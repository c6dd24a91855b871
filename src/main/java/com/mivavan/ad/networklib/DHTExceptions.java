package com.mivavan.ad.networklib;

/**
 * A failed request: the HTTP status code, or 1 for empty content, 2 for unparsable JSON.
 */
class DHTExceptions extends Exception {

    DHTExceptions(int code, String message) {
        // The message is the code, a colon and the text, as in "2: <text>" for unparsable JSON.
        super(code + ": " + message);
    }
}
