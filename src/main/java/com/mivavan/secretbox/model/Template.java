/*
 * Holds a reusable message body with its id and creation time; toString returns only the body.
 */
package com.mivavan.secretbox.model;

public class Template {
    public String mBody;
    public String mId;
    public long mCreated;

    public Template() {
    }

    @Override
    public String toString() {
        return mBody;
    }
}
