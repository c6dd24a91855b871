/*
 * Shows the contacts as list rows with each contact's latest log entry, and can reorder them by
 * name or by newest activity. The constructor asks DbHelper for one log summary per user and
 * attaches each summary to the contact whose _mId matches its userId. The timestamp sort and the
 * message and date lines of each row both read that attached summary. setSortMode sorts the shared
 * contact list in place and then asks the list to redraw. getView builds a row once, keeps its
 * child views in a ViewHolder set as the row's tag, and refills that row from the contact at the
 * given position on every call.
 */
package com.mivavan.secretbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.secretbox.R;
import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.Contact;
import com.mivavan.secretbox.model.LogEntry;
import com.mivavan.secretbox.model.LogSum;
import com.mivavan.secretbox.theme.ContactListTheme;
import com.mivavan.secretbox.theme.SMSThemeManager;
import com.mivavan.secretbox.util.TimeUtils;
import com.mivavan.secretbox.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ContactListAdapter extends BaseAdapter {
    public static final int SORT_ABC = 0;

    public static final int SORT_MODIFY_DATE = 1;
    public DateFormat format;
    private LayoutInflater mInflater;
    private ArrayList<Contact> data;

    Context context;

    private ArrayList<LogSum> mLastLog;
    private View.OnClickListener mOnPhotoClickListener;

    private ContactListTheme mTheme;

    /**
     * The list is kept by reference and not copied, so setSortMode also reorders the caller's
     * list.
     */
    public ContactListAdapter(Context c, ArrayList<Contact> temp, View.OnClickListener onPhotoClickListener) {
        format = SimpleDateFormat.getInstance();
        mInflater = LayoutInflater.from(c);
        data = temp;
        context = c;
        mLastLog = DbHelper.queryPrivateLogSum(context);
        mOnPhotoClickListener = onPhotoClickListener;

        mTheme = (ContactListTheme) SMSThemeManager.getInstance(c).getChosenTheme(ContactListTheme.class);
        // If two summaries share a userId, the later one in the query result wins. A contact with
        // no matching summary gets null, which places it last in date order and hides its message
        // and date lines.
        HashMap<Integer, LogSum> logMap = new HashMap<Integer, LogSum>();
        for (LogSum processLogSum : mLastLog) {
            logMap.put(processLogSum.userId, processLogSum);
        }
        for (Contact contact : temp) {
            contact.mLogSum = logMap.get(contact._mId);
        }
    }

    /**
     * A value other than SORT_ABC or SORT_MODIFY_DATE leaves the order unchanged but still
     * notifies the list.
     */
    public void setSortMode(int sort) {
        switch (sort) {
            case SORT_ABC:
                Collections.sort(data, new Comparator<Contact>() {
                    public int compare(Contact a, Contact b) {
                        return compareABC(a, b);
                    }
                });
                break;
            case SORT_MODIFY_DATE:
                try {
                    Collections.sort(data, new Comparator<Contact>() {
                        public int compare(Contact a, Contact b) {
                            return compareTimeStamp(a, b);
                        }
                    });
                } catch (Throwable e) {
                }
                break;

        }
        notifyDataSetChanged();
    }

    /**
     * Null contacts or a null name on either side compare as equal.
     */
    private int compareABC(Contact a, Contact b) {
        return a == null || b == null || a.mName == null || b.mName == null ? 0 : a.mName.compareToIgnoreCase(b.mName);
    }

    /**
     * Sorts by most recent activity first. If a has lastLogTime 200 and b has 100, the result is
     * -1 and a comes first. Equal times fall back to name order, and a contact without a summary
     * goes after one that has a summary.
     */
    protected int compareTimeStamp(Contact a, Contact b) {
        // The value starts at -1 because the branch where only b lacks a summary sets nothing and
        // relies on it.
        int result = -1;
        if (a == null || b == null) {
            result = 0;
        } else if (a.mLogSum == null && b.mLogSum == null) {
            result = 0;
        } else if (a.mLogSum == null) {
            result = 1;
        } else if (b.mLogSum == null) {
            // contacts with a log come before contacts without one
        } else if (a.mLogSum.lastLogTime == b.mLogSum.lastLogTime) {
            result = compareABC(a, b);
        } else if (a.mLogSum.lastLogTime > b.mLogSum.lastLogTime) {
            result = -1;
        } else {
            result = 1;
        }
        return result;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Theme styling and the photo click listener are applied only to newly inflated rows.
        // Recycled rows keep them because the same views come back through the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.contactlist_item, null);
            holder = new ViewHolder();

            holder.mName = (TextView) convertView.findViewById(R.id.name);
            holder.mMessage = (TextView) convertView.findViewById(R.id.message);
            holder.mDate = (TextView) convertView.findViewById(R.id.date);
            holder.mStatus = (TextView) convertView.findViewById(R.id.status);
            holder.mPhoto = (ImageView) convertView.findViewById(R.id.badge_small);
            holder.mPhoto.setOnClickListener(mOnPhotoClickListener);
            if (mTheme != null) {
                mTheme.setBackgroundToView(convertView, mTheme.contactlist_item_background);
                holder.mName.setTextColor(mTheme.contactlist_item_name_text_color);
                holder.mName.setTypeface(mTheme.contactlist_item_name_text_font, mTheme.contactlist_item_name_text_style);
                holder.mMessage.setTextColor(mTheme.contactlist_item_message_text_color);
                holder.mMessage.setTypeface(mTheme.contactlist_item_message_text_font, mTheme.contactlist_item_message_text_style);
                holder.mDate.setTextColor(mTheme.contactlist_item_date_text_color);
                holder.mDate.setTypeface(mTheme.contactlist_item_date_text_font, mTheme.contactlist_item_date_text_style);
            }
            // The status line is always hidden here.
            holder.mStatus.setVisibility(View.GONE);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Contact item = data.get(position);
        // With more than one phone, a set default number gives "name [number]". Without a default
        // number, the row shows the name, or the first phone's address if the name is empty.
        if (item.mPhones.size() > 1) {
            if (TextUtils.isEmpty(item.mDefaultNumber)) {
                if (TextUtils.isEmpty(item.mName)) {
                    holder.mName.setText(item.mPhones.get(0).mAddress);
                } else {
                    holder.mName.setText(item.mName);
                }
            } else {
                holder.mName.setText(item.mName + " [" + item.mDefaultNumber + "]");
            }
        } else {
            // With one phone or none, an empty name falls back to the first address only when an
            // address exists. Otherwise the row shows the name, which may be empty.
            if (TextUtils.isEmpty(item.mName) && item.mPhones.size() > 0) {
                holder.mName.setText(item.mPhones.get(0).mAddress);
            } else {
                holder.mName.setText(item.mName);
            }
        }

        LogSum log = item.mLogSum;
        // Visibility is set in both branches so that a recycled row never shows the message or
        // date left over from another contact.
        if (log != null) {
            holder.mMessage.setVisibility(View.VISIBLE);
            holder.mDate.setVisibility(View.VISIBLE);
            holder.mMessage.setText(log.getLastLogMessage(context));
            holder.mDate.setText(TimeUtils.formatTimeAgo(log.lastLogTime));
            if (mTheme != null) {
                // Incoming, outgoing and missed calls pick their call indicators.
                // Every other type clears the drawable so a recycled row doesn't keep an old icon.
                switch (log.lastLogType) {
                    case LogEntry.TYPE_INCOMING_CALL:
                        holder.mMessage.setCompoundDrawables(null, null, mTheme.indicator_incoming_call, null);
                        break;
                    case LogEntry.TYPE_OUTGOING_CALL:
                        holder.mMessage.setCompoundDrawables(null, null, mTheme.indicator_outgoing_call, null);
                        break;
                    case LogEntry.TYPE_MISSED_CALL:
                        holder.mMessage.setCompoundDrawables(null, null, mTheme.indicator_missed_call, null);
                        break;
                    default:
                        holder.mMessage.setCompoundDrawables(null, null, null, null);
                        break;
                }
            }
        } else {
            holder.mMessage.setVisibility(View.GONE);
            holder.mDate.setVisibility(View.GONE);
            holder.mStatus.setVisibility(View.GONE);
        }
        int rid;
        // Only contacts whose mCreated differs from DbHelper.FALSE get the "new" indicator. A
        // resource id of 0 removes any indicator left on a recycled row.
        if (item.mCreated == DbHelper.FALSE) {
            rid = 0;
        } else {
            rid = R.drawable.contactlist_item_new_indicator;
        }
        holder.mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, rid, 0);

        // The photo looked up by the default number comes first. Next is the bitmap stored on the
        // contact, and last the theme's default head, or the built-in one when no theme is chosen.
        Bitmap photo = Utils.loadContactPhoto(context, item.mDefaultNumber);
        if (photo == null) {
            photo = item.mPhoto;
        }
        if (photo != null) {
            holder.mPhoto.setImageBitmap(photo);
        } else {
            if (mTheme != null) {
                mTheme.setImageToImageView(
                        holder.mPhoto,
                        mTheme.default_head,
                        R.drawable.default_head);
            } else {
                holder.mPhoto.setImageResource(R.drawable.default_head);
            }
        }
        // The row index is stored on the photo view's tag, so the shared click listener, which
        // receives that view, can find the row that was tapped.
        holder.mPhoto.setTag(position);

        return convertView;
    }

    /**
     * Holds the row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView mName;
        TextView mMessage;
        TextView mDate, mStatus;
        ImageView mPhoto;
    }
}
