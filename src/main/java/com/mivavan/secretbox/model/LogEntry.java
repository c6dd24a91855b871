/*
 * Represents one SMS, MMS or call record, typed by the TYPE_ constants, and is Parcelable so it
 * can travel as an Intent extra. writeToParcel and the private Parcel constructor must handle the
 * same fields in the same order. getContentText and the three is* predicates branch on mType to
 * pick the display text and the category.
 */
package com.mivavan.secretbox.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mivavan.secretbox.R;

import java.util.Date;

public class LogEntry implements Parcelable {
    public boolean mSelected = false;
    public final static int TYPE_INBOX = 1;
    public final static int TYPE_SENT = 2;
    public final static int TYPE_DRAFT = 3;
    public final static int TYPE_OUTBOX = 4;
    public final static int TYPE_INCOMING_CALL = 5;
    public final static int TYPE_OUTGOING_CALL = 6;
    public final static int TYPE_MISSED_CALL = 7;

    public final static int TYPE_MMS_INBOX = 8;
    public final static int TYPE_MMS_SENT = 9;
    public final static int TYPE_MMS_DRAFT = 10;

    /**
     * mCount and mSelected are not written to the Parcel, so after a round trip mCount is null and
     * mSelected is false.
     */
    public String mId, mAddress, mSender, mBody, mCount;
    public int mType;
    public long mCreated;
    public long mDuration;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as empty strings, so a field that was null comes back as an
        // empty string after unparceling.
        dest.writeString(mId == null ? "" : mId);
        dest.writeString(mAddress == null ? "" : mAddress);
        dest.writeString(mSender == null ? "" : mSender);
        dest.writeString(mBody == null ? "" : mBody);
        dest.writeInt(mType);
        dest.writeLong(mCreated);
        dest.writeLong(mDuration);
    }

    public static final Creator<LogEntry> CREATOR
            = new Creator<LogEntry>() {
        @Override
        public LogEntry createFromParcel(Parcel in) {
            return new LogEntry(in);
        }

        @Override
        public LogEntry[] newArray(int size) {
            return new LogEntry[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them; reordering either side alone shifts
     * every later field into the wrong member.
     */
    private LogEntry(Parcel in) {
        mId = in.readString();
        mAddress = in.readString();
        mSender = in.readString();
        mBody = in.readString();
        mType = in.readInt();
        mCreated = in.readLong();
        mDuration = in.readLong();
    }


    public LogEntry() {
    }

    public String getFriendlyName() {
        // Falls back to the raw address when the sender name is null or empty.
        return TextUtils.isEmpty(mSender) ? mAddress : mSender;
    }

    public String getContentText(Context context) {
        // Missed calls share the received-call text; every SMS and MMS type returns the body
        // itself, which may be null.
        switch (mType) {
            case TYPE_MISSED_CALL:
            case TYPE_INCOMING_CALL:
                return context.getString(R.string.received_call);
            case TYPE_OUTGOING_CALL:
                return context.getString(R.string.started_call);
            default:
                return mBody;
        }
    }

    public Date getCreatedDate() {
        return new Date(mCreated);
    }

    @Override
    public String toString() {
        return "LogEntry [mAddress=" + mAddress + ", mSender=" + mSender
                + ", mBody=" + mBody + ", mType=" + mType + ", mCreated="
                + mCreated + ", mDuration=" + mDuration + ", mSelected="
                + mSelected + "]";
    }

    /**
     * Maps incoming calls to 1 and outgoing calls to 2; every other type, including missed calls
     * and messages, maps to 3.
     */
    public int getCallType() {
        switch (mType) {
            case TYPE_INCOMING_CALL:
                return 1;
            case TYPE_OUTGOING_CALL:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * The three predicates are disjoint and together cover types 1 to 10: calls are 5 to 7, SMS 1
     * to 4 and MMS 8 to 10.
     */
    public boolean isCallLog(){
        return mType==TYPE_INCOMING_CALL || mType==TYPE_OUTGOING_CALL || mType==TYPE_MISSED_CALL;
    }

    public boolean isSMS(){
        return mType==TYPE_DRAFT || mType==TYPE_SENT || mType==TYPE_INBOX || mType == TYPE_OUTBOX;
    }

    public boolean isMMS(){
        return mType==TYPE_MMS_DRAFT || mType==TYPE_MMS_INBOX || mType == TYPE_MMS_SENT;
    }
}
