package com.mivavan.secretbox.model;

import android.text.TextUtils;

/**
 * One phone number or e-mail address of a Contact; mType tells which. Two addresses are equal when
 * both the type and the text are, so a list holds an exact repeat only once.
 */
public class Address {
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_EMAIL = 2;

    public String mAddress;
    public int mType;

    @Override
    public boolean equals(Object o) {
        return o instanceof Address && ((Address) o).mType == mType
                && TextUtils.equals(((Address) o).mAddress, mAddress);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields equals compares, so equal addresses hash alike; a null address
        // hashes to its type alone.
        return mAddress == null ? mType : mAddress.hashCode() * 31 + mType;
    }
}
