/*
 * Summarises a contact's most recent log: its type, text and time. getLastLogMessage mirrors
 * LogEntry.getContentText and uses LogEntry's type constants.
 */
package com.mivavan.secretbox.model;

import android.content.Context;

import com.mivavan.secretbox.R;

public class LogSum {
    public int userId;
    public int lastLogType;
    public String lastLog;
    public long lastLogTime;

    public LogSum(){

    }

    public String getLastLogMessage(Context context) {
        // Call types yield fixed strings; any other type returns lastLog, which may be null.
        switch (lastLogType) {
            case LogEntry.TYPE_MISSED_CALL:
            case LogEntry.TYPE_INCOMING_CALL:
                return context.getString(R.string.received_call);
            case LogEntry.TYPE_OUTGOING_CALL:
                return context.getString(R.string.started_call);
            default:
                return lastLog;
        }
    }
}
