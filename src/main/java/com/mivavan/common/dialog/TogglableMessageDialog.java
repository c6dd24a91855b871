package com.mivavan.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivavan.common.R;

/**
 * A message dialog with an OK button and a "don't show again" style checkbox. When a preference
 * key is supplied, OK with the box checked stores true under that key in the default shared
 * preferences, and showDialog then skips the dialog while that key reads true. An optional
 * listener gets the checkbox state on every OK.
 */
public class TogglableMessageDialog extends Dialog {

    public static interface OnToggleListener {
        void onChange(boolean toggleMode);
    }
    
    private CheckBox mCheckbox;
    
    public static void showDialog(Context context, int titleId, int msgId, String toggleKey, OnToggleListener listener){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false, so the dialog appears until the user opts out once.
        if (!pref.getBoolean(toggleKey, false)){
            new TogglableMessageDialog(context, titleId, msgId, toggleKey, listener).show();
        }
    }

    /**
     * No listener is attached, so only the preference is updated on OK.
     */
    public TogglableMessageDialog(final Context context, int titleId, int msgId, String toggleKey){
        this(context, titleId, msgId, toggleKey, null);
    }
    
    /**
     * With a null key, nothing is ever stored; the checkbox state reaches only the listener.
     */
    public TogglableMessageDialog(final Context context, int titleId, int msgId, OnToggleListener listener) {
        this(context, titleId, msgId, null, listener);
    }
    
    public TogglableMessageDialog(final Context context, int titleId, int msgId, final String toggleKey, final OnToggleListener listener) {
        super(context);
        
        setContentView(R.layout.dialog_msg_onoff);
        // Sizing is applied after setContentView so the window spans the full width and wraps its
        // height.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        setTitle(titleId);
        ((TextView)findViewById(R.id.text_msg)).setText(msgId);
        mCheckbox = (CheckBox) findViewById(R.id.check_toggle_msg);
 
        findViewById(R.id.btn_ok).setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TogglableMessageDialog.this.dismiss();
                // A null or empty key skips persisting, so that constructor path never writes
                // preferences.
                if (!TextUtils.isEmpty(toggleKey) && mCheckbox.isChecked()){
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                    // commit writes synchronously, so a showDialog call right after sees the
                    // stored true.
                    pref.edit().putBoolean(toggleKey, true).commit();
                }
                if (listener != null){
                    // The listener is told the state even when it is unchecked or when no key was
                    // given.
                    listener.onChange(mCheckbox.isChecked());
                }
            }
        });
    }

    public void show(String msg) {

        super.show();
    }

}
