/*
 * Holds one contact's data: phone and email addresses, photo, notification texts and an optional
 * summary of its latest log. getNumbers turns the phone list into an array of plain number
 * strings.
 */
package com.mivavan.secretbox.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;

public class Contact {
    public int _mId = -1;
    public String mName;
    public ArrayList<Address> mPhones = new ArrayList<>();
    public ArrayList<Address> mEmails = new ArrayList<>();
    public String mDefaultNumber;

    public Bitmap mPhoto;

    public String mInfo;
    public String mNotifTitle;
    public String mNotifMessage;
    public int mCreated;

    public LogSum mLogSum = null;

    public String[] getNumbers(){
        ArrayList<String> numbers = new ArrayList<>();
        for (Address address : mPhones) {
            // Null or empty addresses are dropped, so two phones with one of them blank yield a
            // one-element array.
            if (!TextUtils.isEmpty(address.mAddress)) {
                numbers.add(address.mAddress);
            }
        }
        return numbers.toArray(new String[0]);
    }
}
