/*
 * Holds app-wide settings read from the default SharedPreferences and from wrapper preference
 * objects, plus an in-memory record of each sender's last message. getInstance creates one
 * instance on first use and runs init. init sets the context and preferences that every getter and
 * save method reads, and then calls loadPreference to copy stored values into the public fields.
 * updatePreference, showTaskbar and the save and set methods write values back with a synchronous
 * commit. checkAndUpdateSpamSMS uses the sender map to detect a repeated message body.
 */
package com.mivavan.secretbox.conf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mivavan.common.pref.MCBooleanPreference;
import com.mivavan.common.pref.MCIntegerPreference;
import com.mivavan.common.pref.MCStringPreference;
import com.mivavan.secretbox.R;

import java.util.HashMap;

public class Configuration {
    public static final String PRIVATE_ENABLE = "PRIVATE_ENABLE2";
    public static final String TIME_TO_EXPIRE = "time_to_expire";
    public static final String SHOW_TASKBAR = "show_taskbar";
    public static final String MOVE_LOGS = "move_log";
    public static final String RESTORE_LOGS = "restore_log";

    /**
     * Used when the stored expiry value is missing or is not a number.
     */
    private static final long DEFAULT_TIME_TO_EXPIRE = 90L;
    private static Configuration instance = null;
    /**
     * private mode enable attribute.
     */
    public boolean mPrivateEnable;
    /**
     * allow helping in private mode
     */
    public boolean mPrivateHelp;

    public String mCodeRecovery;


    /**
     * if long message is split
     */
    public boolean mSplitLongMessage = true;
    /**
     * time to expire checkpoint; the default Long.MAX_VALUE
     */
    public long mTimeToExpireCheckpoint = Long.MAX_VALUE;
    public boolean mIgnoreCase = true;
    /**
     * attribute to hide duplicate SMS that have equal string content to the previous SMS
     */
    public boolean mDuplicateSMSEnable = false;
    /**
     * Maps a sender to the last message body remembered for it. Only checkAndUpdateSpamSMS fills
     * it, and this class never persists it, so it empties when the process restarts.
     */
    public HashMap<String, MyMessage> mNumberToLastMessage = new HashMap<String, MyMessage>();
    /**
     * attribute to identify if private mode uses spam function
     */
    public boolean mBlockUnknownNumber;
    public boolean mEnableNumberInContacts = false;
    public boolean mUseWPasBG = true;
    public boolean mNotification;
    public boolean mEnablePIN = true;
    public boolean mDisablePasswordWhenHide;

    public boolean mEnableDialNumber;

    public static final String IMAGE1 = "mImage1";
    public static final String IMAGE2 = "mImage2";
    public static final String IMAGE3 = "mImage3";
    public static final String IMAGE4 = "mImage4";
    public static final String IMAGE5 = "mImage5";
    public static final String START_SMS = "start_sms";

    public static final String KEY_DIAL_NUMBER = "dial_number";
    public static final String KEY_PIN = "_pin";
    public static final String KEY_ENABLE_PATTERN = "enable_pattern";
    public static final String KEY_USE_WALLPAPER = "enable_wallpaper";

    public static final String KEY_CODE_RECOVERY= "code_recovery";
    public static final String KEY_DISABLE_PASSWORD = "disable_password";
    public static final String KEY_ENABLE_DIAL_NUMBER = "enable_dial";
    public static final String KEY_HIDE_PRIVATE_BOX_BUTTON= "hide_private_box_button";


    public static final String KEY_ENABLE_PIN = "enable_pin";
    /**
     * Five quick emoticon slots, filled by loadQuickEmoticon and stored by saveQuickEmoticon under
     * the IMAGE1 to IMAGE5 keys.
     */
    public int[] icon = new int[5];

    public boolean mShowTaskbar;
    /**
     * the PIN used in private mode
     */
    public String mPIN = "";

    private SharedPreferences setting;

    SharedPreferences.Editor settingsEditor ;
    public Configuration(Context context) {
        if (instance == null) {
        }
    }

    private Configuration() {

    }

    /**
     * Needs init to have run, because it writes through the preferences set there. commit blocks
     * until the write finishes.
     */
    public void saveQuickEmoticon() {
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt(IMAGE1, icon[0]);
        editor.putInt(IMAGE2, icon[1]);
        editor.putInt(IMAGE3, icon[2]);
        editor.putInt(IMAGE4, icon[3]);
        editor.putInt(IMAGE5, icon[4]);
        editor.commit();
    }
    /**
     * A missing key gives its slot the default 1 to 5 in slot order, so a fresh install yields {1,
     * 2, 3, 4, 5}.
     */
    public void loadQuickEmoticon() {
        icon[0] = setting.getInt(IMAGE1, 1);
        icon[1]= setting.getInt(IMAGE2, 2);
        icon[2]= setting.getInt(IMAGE3, 3);
        icon[3]= setting.getInt(IMAGE4, 4);
        icon[4] = setting.getInt(IMAGE5, 5);


    }
    /**
     * The context matters only on the first call. Later calls return the existing instance and
     * ignore the argument.
     */
    public static Configuration getInstance(Context c) {
        if (instance == null) {//not thread safe
            instance = new Configuration();
            instance.init(c);
        }
        return instance;
    }

    private Context context;
    private MCStringPreference mDialNumber;
    private MCBooleanPreference mNotificationVibrate;
    private MCBooleanPreference mNotificationSound;
    private MCIntegerPreference mNotificationIcon;
    MCStringPreference mNotificationTitle;
    MCStringPreference mNotificationMessage;
    MCStringPreference mNotificationClick;
    private MCBooleanPreference mHandleCallLogs;
    private MCBooleanPreference mHandleSMS;
    private MCBooleanPreference mHandleMMS;

    /**
     * context and setting are assigned before loadPreference runs, because loadPreference checks
     * context and then reads setting.
     */
    private void init(Context c) {
        context = c;
        setting = PreferenceManager.getDefaultSharedPreferences(context);
        mDialNumber = new MCStringPreference(c, KEY_DIAL_NUMBER);
        mNotificationVibrate = new MCBooleanPreference(c, NOTIFICATION_VIBRATE);
        mNotificationSound = new MCBooleanPreference(c, NOTIFICATION_SOUND);
        mNotificationIcon = new MCIntegerPreference(c, NOTIFICATION_ICON);
        mNotificationTitle = new MCStringPreference(c, NOTIFICATION_TITLE);
        mNotificationMessage = new MCStringPreference(c, NOTIFICATION_MESSAGE);
        mNotificationClick = new MCStringPreference(c, NOTIFICATION_APP);

        mHandleCallLogs = new MCBooleanPreference(c, HANDLE_CALL_LOGS);
        mHandleSMS = new MCBooleanPreference(c, HANDLE_SMS);
        mHandleMMS = new MCBooleanPreference(c, HANDLE_MMS);

        loadPreference();
    }

    public boolean isHandleCallLogs() {
        // Counts as enabled until a value has been stored.
        return mHandleCallLogs.getValue(true);
    }

    public boolean isHandleSMS() {
        return mHandleSMS.getValue(true);
    }

    public boolean isHandleMMS() {
        // With no stored value, the default comes from the default_hide_mms boolean resource.
        return mHandleMMS.getValue(context.getResources().getBoolean(R.bool.default_hide_mms));
    }

    public boolean isNotificationVibrate() {
        return mNotificationVibrate.getValue(false);
    }

    public boolean isNotificationSound() {
        return mNotificationSound.getValue(false);
    }

    public String getNotificationTitle() {
        return mNotificationTitle.getValue(context.getString(R.string.new_message));
    }

    public String getNotificationMessage() {
        return mNotificationMessage.getValue(context.getString(R.string.new_message));
    }

    public int getNotificationIcon() {
        return mNotificationIcon.getValue(0);
    }

    public void setNotificationIcon(int value){
        mNotificationIcon.setValue(value);
    }

    /**
     * The choice is stored as a string. "2" gives 2, and a value that does not parse, such as
     * "abc", gives 0.
     */
    public int getNotificationClick() {
        int result = 0;
        try {
            result = Integer.parseInt(mNotificationClick.getValue("0"));
        } catch (NumberFormatException ex) {
        }
        return result;
    }

    static class MyMessage {
        String sender;
        String body;
        int count = 0;
    }

    /**
     * An empty stored value is replaced by the same default as a missing one, so callers always
     * get a non-empty number.
     */
    public String getDialNumber() {
        String number = mDialNumber.getValue("8888");
        if (TextUtils.isEmpty(number)) {
            number = "8888";
        }
        return number;
    }

    /**
     * Returns true when the sender's remembered body equals this one, ignoring case, and
     * increments that entry's count. Otherwise it stores this body as the sender's latest with
     * count 1, but only if both sender and body are non-empty, and returns false. For example,
     * "hi" and then "HI" from the same sender gives false and then true, with the count at 2.
     */
    public boolean checkAndUpdateSpamSMS(String sender, String body) {
        if (mNumberToLastMessage.containsKey(sender)) {
            MyMessage value = mNumberToLastMessage.get(sender);
            if (value.body.equalsIgnoreCase(body)) {
                value.count++;
                return true;
            }
        }

        if ((!TextUtils.isEmpty(sender)) && (!TextUtils.isEmpty(body))) {
            MyMessage value = new MyMessage();
            value.sender = sender;
            value.body = body;
            value.count = 1;
            mNumberToLastMessage.put(value.sender, value);
        }
        return false;
    }

    /**
     * Writes back only the private-mode flag, the notification flag and the PIN. Every other field
     * read by loadPreference is left as it is in storage.
     */
    public void updatePreference() {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
        settingsEditor  = setting.edit();
        settingsEditor.putBoolean(PRIVATE_ENABLE, mPrivateEnable);
        settingsEditor.putBoolean(NOTIFICATION, mNotification);
        settingsEditor.putString(KEY_PIN, mPIN);
        settingsEditor.commit();
    }

    public static final String NOTIFICATION = "notification";
    public static final String KEY_PATTERN = "_pattern";
    public static final String NOTIFICATION_VIBRATE = "notification_vibrate";
    public static final String NOTIFICATION_SOUND = "notification_sound";
    public static final String KEY_INVISIBLE_PATTERN = "invisible_pattern";

    public static final String HANDLE_CALL_LOGS = "handle_call_logs";
    public static final String HANDLE_SMS = "handle_sms";
    public static final String HANDLE_MMS = "handle_mms";

    /**
     * When context is null, every field keeps its initializer value. A missing key gets the
     * default shown in its call, for example true for the taskbar and an empty string for the PIN.
     */
    public void loadPreference() {
        // load from shared preferences
        if (context != null) {
            mShowTaskbar = setting.getBoolean(SHOW_TASKBAR, true);
            mPrivateEnable = setting.getBoolean(PRIVATE_ENABLE, true);
            mDisablePasswordWhenHide = setting.getBoolean(KEY_DISABLE_PASSWORD, false);
            mEnableDialNumber = setting.getBoolean(KEY_ENABLE_DIAL_NUMBER, true);
            mNotification = setting.getBoolean(NOTIFICATION, true);
            mUseWPasBG = setting.getBoolean(KEY_USE_WALLPAPER, false);
            mEnablePIN = setting.getBoolean(KEY_ENABLE_PIN, true);
            mPIN = setting.getString(KEY_PIN, "");
            mCodeRecovery = setting.getString(KEY_CODE_RECOVERY, "");

        }
	}

    /**
     * Updates the field and the stored value together, so a later loadPreference reads back the
     * same setting.
     */
    public void showTaskbar(boolean isShow) {
        mShowTaskbar = isShow;
        settingsEditor = setting.edit();
        settingsEditor.putBoolean(SHOW_TASKBAR, mShowTaskbar);
        settingsEditor.commit();
    }

    /**
     * The expiry is stored as a string. "30" gives 30, while "" or any text that does not parse
     * keeps the default of 90.
     */
    public long getTimeToExpire() {
        long time = DEFAULT_TIME_TO_EXPIRE;

        try {
            time = Long.parseLong(setting.getString(TIME_TO_EXPIRE, String.valueOf(DEFAULT_TIME_TO_EXPIRE)));
        } catch (NumberFormatException ex) {

        }
        return time;
    }

    String createDefaultPattern() {
        byte[] res = new byte[4];
        res[0] = 0;
        res[1] = 1;
        res[2] = 2;
        res[3] = 5;
        return new String(res);
    }

    public static final String NOTIFICATION_TITLE = "notification_title";

    public static final String NOTIFICATION_MESSAGE = "notification_message";
    public static final String NOTIFICATION_ICON = "notification_icon";
    public static final String NOTIFICATION_APP = "notification_app";

    /**
     * Stays true until setFirstAddNumber has been called once.
     */
    public boolean isFirstAddNumber() {
        return setting.getBoolean("first_add_no", true);
    }

    /**
     * Clears the first-time flag whatever the argument is. The argument is stored only under
     * MOVE_LOGS.
     */
    public void setFirstAddNumber(boolean move) {
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean("first_add_no", false);
        editor.putBoolean(MOVE_LOGS, move);
        editor.commit();
    }

    /**
     * Stays true until setDeleteAddNumber has been called once.
     */
    public boolean isDeleteAddNumber() {
        return setting.getBoolean("first_delete_no", true);
    }

    /**
     * Clears the first-delete flag whatever the argument is. The argument is stored only under
     * RESTORE_LOGS.
     */
    public void setDeleteAddNumber(boolean move) {
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean("first_delete_no", false);
        editor.putBoolean(RESTORE_LOGS, move);
        editor.commit();
    }
}
