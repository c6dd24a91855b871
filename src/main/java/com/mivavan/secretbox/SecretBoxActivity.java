/*
 * Runs the main screen of a PIN-guarded private contact list. It loads hidden contacts from
 * DbHelper into a sortable list, and lets the user message, call, edit or restore each one while
 * ads follow the license status. Start and resume go through checkUnlock, which opens
 * PINUnlockActivity; onActivityResult and onPause move mConf.mTimeToExpireCheckpoint so the lock
 * returns only after the configured idle time. Clicks and popups set mPos, which later actions
 * read through getContact, so they act on the contact last touched. A restore may first open the
 * system contact editor, watched by a ContentObserver, and then a background task moves that
 * contact's private logs and MMS back to the system stores.
 */
package com.mivavan.secretbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.ui.MessageItem;
import com.mivavan.common.actionbar.ActionBar;
import com.mivavan.common.activity.GuideActivity;
import com.mivavan.common.dialog.AdDialog;
import com.mivavan.common.licensing.MarketLicensingWrapper;
import com.mivavan.common.quickactions.ActionItem;
import com.mivavan.common.quickactions.AdvancedQuickAction;
import com.mivavan.common.quickactions.AdvancedQuickActionICS;
import com.mivavan.common.quickactions.QuickAction;
import com.mivavan.common.utils.Intents;
import com.mivavan.common.utils.LicenseUtil;
import com.mivavan.mmslib.com.google.android.mms.MmsException;
import com.mivavan.mmslib.com.google.android.mms.pdu.GenericPdu;
import com.mivavan.mmslib.com.google.android.mms.pdu.MultimediaMessagePdu;
import com.mivavan.mmslib.com.google.android.mms.pdu.NotificationInd;
import com.mivavan.mmslib.com.google.android.mms.pdu.PduHeaders;
import com.mivavan.mmslib.com.google.android.mms.pdu.PduPersister;
import com.mivavan.secretbox.adapter.AddressAdapter;
import com.mivavan.secretbox.adapter.ContactListAdapter;
import com.mivavan.secretbox.conf.Configuration;
import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.Address;
import com.mivavan.secretbox.model.Contact;
import com.mivavan.secretbox.model.LogEntry;
import com.mivavan.secretbox.service.PrivateBoxService;
import com.mivavan.secretbox.theme.ContactListTheme;
import com.mivavan.secretbox.theme.SMSThemeManager;
import com.mivavan.secretbox.util.L;
import com.mivavan.secretbox.util.TimeUtils;

import java.util.ArrayList;

import org.dalritro.ad.AdUtil;
import org.dalritro.applocker.activity.PINUnlockActivity;

/**
 * Serves as the click, item-click and long-click listener for its own list, popups and address
 * adapter, so onClick tells its sources apart only by view id.
 */
public class SecretBoxActivity extends ListActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Boolean intent extra; when true and password-on-hide is off, onCreate asks for the PIN even
     * after a configuration change.
     */
    public static final String EXTRA_IS_DIAL_MODE = "_idm";
    private Configuration mConf;
    private DbHelper mDbHelper;
    /**
     * Contacts shown in the list; reloadListData replaces the whole list and hands it to a new
     * adapter, and in-place edits are followed by notifyDataSetChanged.
     */
    private ArrayList<Contact> arr_mContact;
    /**
     * Index into arr_mContact of the contact last tapped, long-pressed or badge-clicked;
     * getContact and the popups and dialogs that follow read it, so it must be set before any of
     * them run.
     */
    private int mPos;
    /**
     * Number used by the quick action's SMS and call entries; copied from the selected contact
     * just before the quick action or editor opens, and it may be null.
     */
    private String mDefaultNumber;
    private ContactListAdapter adapter;

    /**
     * Request codes for startActivityForResult; ADD_CONTACT is the system contact editor launched
     * from the restore dialog.
     */
    private static final int REQUEST_CONTACT_PICKERS = 1;
    private static final int REQUEST_COMPOSE = 2;
    private static final int ADD_CONTACT = 211;

    /**
     * Lock screen request codes; PATTERN_ACTIVITY is handled together with PIN_ACTIVITY in
     * onActivityResult.
     */
    private static final int PATTERN_ACTIVITY = 100;
    private static final int PIN_ACTIVITY = 101;
    private static final int CREATE_NEW_PIN_ACTIVITY = 102;

    /**
     * Insert intent built by handleRestore and launched by the restore-contact dialog's yes
     * button, which reads the field at click time so the latest restore's intent is sent.
     */
    private Intent addContactIntent;

    /**
     * Built lazily by getAboutPopupWindow and then reused; onClick dismisses it before handling
     * each of its entries.
     */
    AdvancedQuickActionICS mAboutPopupWindow = null;
	private ActionBar mActionBar;
    /**
     * Replaced on every getContactDetailPopupWindow call; onClick dismisses it before the call,
     * sms, restore and edit branches.
     */
    private AdvancedQuickAction mContactDetailPopupWindow;
    private AdvancedQuickActionICS mSocialWindow;
	private ImageButton mAddView;
	private ImageButton mMoreView;
	private ImageButton mThemeView;
	ImageButton mSortView = null;
	private ListView mListView;
	private SMSThemeManager mThemeManager;


    public static final int SECRETBOX = 2;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_activity);
        // Configuration is loaded before anything reads mConf, since the unlock decision and the
        // recovery warning below depend on its fields.
        mDbHelper = DbHelper.getInstance(this);
        mConf = Configuration.getInstance(getApplicationContext());
        mConf.loadPreference();
        mThemeManager = SMSThemeManager.getInstance(this);

        // Ads are placed only when the license is not valid; the license callbacks registered in
        // onStart can later add or remove them.
        if (SecretBoxApp.isInvalidLicense(this)) {
            AdUtil.setup(this, R.id.ad_container);
        }

        PrivateBoxService.startTelephonyService(this);

        // A non-null retained object means this instance follows a configuration change, because
        // onRetainNonConfigurationInstance always returns one, so the PIN is not asked again
        // unless dial mode is on and password-on-hide is off.
        Object task = getLastNonConfigurationInstance();
        boolean isDialMode = false;
        if (getIntent() != null) {
        	isDialMode = getIntent().getBooleanExtra(EXTRA_IS_DIAL_MODE, false);
        }
        if (task == null || (isDialMode && !mConf.mDisablePasswordWhenHide)) {
            checkUnlock();
        }

        // The action bar must exist before setTheme, which recolours the buttons it creates.
        setupActionBar();

        mListView = getListView();
		mListView.setEmptyView(findViewById(R.id.empty));
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        TextView textErrorMsg = (TextView) findViewById(R.id.text_error_msg);
        // Shows a warning only when no recovery code is set; otherwise the view keeps its layout
        // visibility.
        if (TextUtils.isEmpty(mConf.mCodeRecovery)) {
            textErrorMsg.setVisibility(View.VISIBLE);
            textErrorMsg.setText(R.string.code_recovery_not_avail);
        }

        // onCreate already runs on the UI thread, so runOnUiThread runs the promotion at once; the
        // last argument tells it whether the license is invalid.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AdDialog.showPromotingApp(SecretBoxActivity.this,
                        getString(R.string.ultimate_app_guard_pkg),
                        R.string.ultimate_app_guard_desc,
                        R.string.ultimate_app_guard_label,
                        R.drawable.ic_appguard,
                        SecretBoxApp.isInvalidLicense(SecretBoxActivity.this));
            }
        });

		setTheme();

		// On API 19 and above, the app first checks whether it can handle SMS and, if not, sends
		// the user to AppOpsActivity, unless its "show" box was cleared.
		if (Build.VERSION.SDK_INT >= 19) {
			boolean support = AppOpsActivity.checkSMSSupport(this);
			if (!support && AppOpsActivity.isShowAppOps(this)) {
				Intent intent = new Intent(this, AppOpsActivity.class);
				startActivity(intent);
			}
		}
    }

    protected boolean showBuyProMenu() {
        return true;
    }
    
	/**
	 * Receiver returned by LicenseUtil.register, kept so onStop can unregister it.
	 */
	private BroadcastReceiver mLicenseStatusReceiver;

    /**
     * Registers for license results before requesting a check, so the callback is in place when an
     * answer comes; this repeats on every start and pairs with the unregister in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        mLicenseStatusReceiver = LicenseUtil.register(getApplicationContext(), new LicenseUtil.LicenseStatusCallBack() {

            @Override
            public void onLicenseRejected() {
                handleOnLicenseRejected();

            }

            @Override
            public void onLicenseAccepted() {
                handleOnLicenseAccepted();
            }
        });
        LicenseUtil.sendLicenseCheckingRequest(getApplicationContext());
    }
    
    /**
     * Records a valid license and removes the ad view, posting the view change with runOnUiThread
     * so it happens on the UI thread whichever thread delivers the callback.
     */
    protected void handleOnLicenseAccepted() {
    	L.e("handleOnLicenseAccepted: try to disable ads");
    	LicenseUtil.setLicenseStatus(this, R.string.license_status_key, LicenseUtil.LICENSE_STATUS_VALID);
    	runOnUiThread(new Runnable() {
    		public void run() {
    	        AdUtil.remove(SecretBoxActivity.this, R.id.ad_container);
    		};
    	});
    }

    /**
     * Records a rejected license and shows ads, mirroring handleOnLicenseAccepted.
     */
    protected void handleOnLicenseRejected() {
    	L.e("handleOnLicenseRejected: try to display ads");
    	LicenseUtil.setLicenseStatus(this, R.string.license_status_key, LicenseUtil.LICENSE_STATUS_NO);
    	runOnUiThread(new Runnable() {
    		public void run() {
    	        AdUtil.setup(SecretBoxActivity.this, R.id.ad_container);
    		}
    	});
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	// Any error while unregistering is ignored, so stopping always completes.
    	try {
    		getApplicationContext().unregisterReceiver(mLicenseStatusReceiver);
    	} catch (Throwable t) {
    		
    	}
    }
    
	/**
	 * Applies the chosen contact list theme to the root background, the title colour, the four
	 * action buttons and the list divider; with no chosen theme the layout defaults stay. Each
	 * button call also passes its default drawable, and the divider changes only when the theme
	 * supplies one.
	 */
	private void setTheme() {
		ContactListTheme theme = (ContactListTheme) mThemeManager
				.getChosenTheme(ContactListTheme.class);
		if (theme == null) {
			L.e("setTheme: theme is null");
			return;
		}
		View root = findViewById(R.id.root_view);
		theme.setBackgroundToView(root, theme.contactlist_background);
		mActionBar.getTitleView().setTextColor(theme.action_bar_text_color);
		theme.setImageToImageView(mAddView,
				theme.ic_button_add, R.drawable.ic_add);
		theme.setImageToImageView(mSortView,
				theme.ic_button_sort, R.drawable.ic_sort);
		theme.setImageToImageView(mThemeView,
				theme.ic_button_theme, R.drawable.ic_theme);
		theme.setImageToImageView(mMoreView,
				theme.ic_button_more, R.drawable.ic_more);

		if (theme.contactlist_item_separator != null) {
			mListView.setDivider(theme.contactlist_item_separator);
		}

	}

    private void insertTestMessage() {
        ArrayList<LogEntry> logs = new ArrayList<LogEntry>();

        LogEntry log = new LogEntry();
        log.mAddress = "06121453";
        log.mType = LogEntry.TYPE_INCOMING_CALL;
        log.mCreated = System.currentTimeMillis() - 10000;

        logs.add(log);

        log = new LogEntry();
        log.mAddress = "06121453";
        log.mType = LogEntry.TYPE_MISSED_CALL;
        log.mCreated = System.currentTimeMillis() - 20000;

        logs.add(log);


        log = new LogEntry();
        log.mAddress = "06121453";
        log.mType = LogEntry.TYPE_OUTGOING_CALL;
        log.mCreated = System.currentTimeMillis() - 30000;
        logs.add(log);

        log = new LogEntry();
        log.mAddress = "06121453";
        log.mBody = "If 10 people care 4 u, one of them is me, if 1 person cares 4 u that would be me again, if no 1 cares 4 u that means i m not in this world";
        log.mType = LogEntry.TYPE_INBOX;
        log.mCreated = System.currentTimeMillis() - 40000;
        logs.add(log);

        log = new LogEntry();
        log.mAddress = "06121453";
        log.mBody = "When time comes for u to give ur heart to someone, make sure u select someone who will never break ur heart, cuz broken hearts has never spare parts.";
        log.mCreated = System.currentTimeMillis() - 50000;
        log.mType = LogEntry.TYPE_SENT;
        logs.add(log);

        DbHelper.insertLogs(this, logs);
    }
    /**
     * Ids for showDialog/onCreateDialog: the first two confirm a restore, and the third is the
     * progress dialog shown while logs are moved.
     */
    private static final int RESTORE_CONFIRM_CONTACT_LOG = 1;
    private static final int RESTORE_CONFIRM_LOG = 2;
    protected static final int RESTORE_PROGRESS_DIALOG = 3;
    /**
     * Compared as a request code in onActivityResult, not used as a dialog id.
     */
    private static final int BACKGROUND = 4;
    /**
     * Builds a managed dialog the first time its id is shown, and later showDialog calls reuse it;
     * the yes handlers therefore read fields such as addContactIntent when clicked instead of
     * capturing values.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            // Yes opens the contact editor with the prepared insert intent, and the logs are
            // restored later from onActivityResult. No unregisters the observer that handleRestore
            // registered, and nothing is restored.
            case RESTORE_CONFIRM_CONTACT_LOG:
                builder.setMessage(R.string.restore_contact_log_confirm)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        startActivityForResult(addContactIntent, ADD_CONTACT);
                                    }
                                })
                        .setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        getContentResolver().unregisterContentObserver(contentObserver);
                                        contentObserver = null;
                                        dialog.cancel();
                                    }
                                });
                dialog = builder.create();
                break;

            // Used when some number or email already exists in the system contacts; yes restores
            // only the logs.
            case RESTORE_CONFIRM_LOG:
                builder.setMessage(R.string.restore_log_confirm)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        handleRestoreLogs();
                                    }
                                })
                        .setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                dialog = builder.create();
                break;

            // Non-cancelable progress dialog shown by restoreCallLogsAndSMSLogs from onPreExecute
            // until onPostExecute.
            case RESTORE_PROGRESS_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("");
                progressDialog.setMessage(getString(R.string.restore_logs_msg));
                dialog = progressDialog;
                progressDialog.show();
                progressDialog.setCancelable(false);
                break;
        }
        return dialog;
    }

    /**
     * Every way out of this dialog finishes the activity; the buy button first opens the store
     * page for this package.
     */
    protected void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.unlicensed_dialog_title)
                .setMessage(R.string.unlicensed_dialog_body)
                .setPositiveButton(R.string.buy_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intents.startMarketAppActivity(SecretBoxActivity.this, getPackageName());
                                finish();
                            }
                        })
                .setNegativeButton(R.string.quit_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The licensing wrapper is released only when the license is not marked invalid.
        if (!SecretBoxApp.isInvalidLicense(this)) {
            MarketLicensingWrapper.getInstance(this).onDestroy();
        }
    }

    /**
     * Returns a non-null marker so the recreated activity's getLastNonConfigurationInstance tells
     * onCreate to skip the unlock prompt.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return new Object();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Opens the store page each time the options menu is prepared.
        onStore();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Opens the guide at the given page over three bundled HTML pages; onClick passes page 0.
     */
    private void showGuideActivity(int page) {
        GuideActivity.showGuideActivity(this, page, new int[]{
                R.raw.howto_html_0,
                R.raw.howto_html_1,
                R.raw.howto_html_2});
    }

    /**
     * Decides whether to ask for the PIN and starts PINUnlockActivity for a result. The checkpoint
     * is set to now first, so the idle time measured by unlockExpireCheck restarts from here.
     */
    private void checkUnlock() {
        mConf.mTimeToExpireCheckpoint = TimeUtils.getTime();

        boolean disablePassword = false;
		// A launch carrying a phone number skips the prompt when password-on-hide is disabled.
		String dialnumber = getIntent().getStringExtra(
				Intent.EXTRA_PHONE_NUMBER);
		if (!TextUtils.isEmpty(dialnumber)
				&& mConf.mDisablePasswordWhenHide) {
            disablePassword = true;
        }

        if (!disablePassword) {
            // With no saved PIN the screen opens with "_pm" 1 under CREATE_NEW_PIN_ACTIVITY.
            // Otherwise it opens with "_pm" 0 under PIN_ACTIVITY, and only when the PIN is
            // enabled, so a saved but disabled PIN gets no prompt.
            if (TextUtils.isEmpty(mConf.mPIN)) {
                // no PIN yet: ask the user to create one
                Intent pinIntent = new Intent(this, PINUnlockActivity.class);
                pinIntent.putExtra("_pm", 1);
                startActivityForResult(pinIntent, CREATE_NEW_PIN_ACTIVITY);
            } else if (mConf.mEnablePIN) {
                Intent pinIntent = new Intent(this, PINUnlockActivity.class);
                pinIntent.putExtra("_pm", 0);
                startActivityForResult(pinIntent, PIN_ACTIVITY);
            }
        }
    }

	/**
	 * Adds four actions in order (add, sort, theme, more) and keeps each returned ImageButton, so
	 * setTheme can restyle it and onClick can anchor the social popup on mMoreView.
	 */
	private void setupActionBar() {
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.app_name);

		ActionBar.Action privateAction = new ActionBar.Action() {

			@Override
			public int getDrawable() {
                return R.drawable.ic_invite;
			}

			@Override
			public void performAction(View view) {
				// An OK result from AddContacts under REQUEST_CONTACT_PICKERS reloads the list.
				startActivityForResult(new Intent(SecretBoxActivity.this,
						AddContacts.class), REQUEST_CONTACT_PICKERS);
			}
		};
		mAddView = (ImageButton) mActionBar.addAction(privateAction);

        ActionBar.Action sortAction = new ActionBar.Action() {

            @Override
            public int getDrawable() {
                return R.drawable.ic_sort;
            }

            @Override
            public void performAction(View view) {
                // Flips the flag and then applies it; the view passed in is the sort button, whose
                // selected state tracks the mode.
                mSortModeABC = !mSortModeABC;
                setSortMode(view);
            }
        };
		mSortView = (ImageButton) mActionBar.addAction(sortAction);

        ActionBar.Action themeAction = new ActionBar.Action() {

            @Override
            public int getDrawable() {
                return R.drawable.ic_theme;
            }

            @Override
            public void performAction(View view) {
                startActivity(new Intent(SecretBoxActivity.this, SBThemeManagerActivity.class));
            }
        };
		mThemeView = (ImageButton) mActionBar.addAction(themeAction);

        ActionBar.Action moreAction = new ActionBar.Action() {

            @Override
            public int getDrawable() {
                return R.drawable.ic_more;
            }

            @Override
            public void performAction(View view) {
                getAboutPopupWindow(SecretBoxActivity.this).show(view);
            }
        };
		mMoreView = (ImageButton) mActionBar.addAction(moreAction);
	}

    /**
     * Built once and cached, so whether the buy-pro entry shows depends on the license at first
     * opening only. Every entry goes to the given listener, which the more action passes as this
     * activity.
     */
    protected AdvancedQuickActionICS getAboutPopupWindow(
            View.OnClickListener l) {
        if (mAboutPopupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.popup_about, null);

            View buyPro = root.findViewById(R.id.action_buypro);
            if (SecretBoxApp.isInvalidLicense(this)) {
                buyPro.setOnClickListener(l);
            } else {
                buyPro.setVisibility(View.GONE);
            }

            root.findViewById(R.id.action_settings).setOnClickListener(l);
            root.findViewById(R.id.action_app_center).setOnClickListener(l);
            root.findViewById(R.id.action_store).setOnClickListener(l);
            root.findViewById(R.id.action_call_confirm).setOnClickListener(l);

            mAboutPopupWindow = new AdvancedQuickActionICS(this, root);
        }

        return mAboutPopupWindow;
    }

    /**
     * Cached like the about popup; opened from the about popup's app-center entry and anchored on
     * the more button.
     */
    protected AdvancedQuickActionICS getSocialWindow(View.OnClickListener l) {

        if (mSocialWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater
                    .inflate(R.layout.popup_social, null);
            mSocialWindow = new AdvancedQuickActionICS(this, root);
            root.findViewById(R.id.action_changelogs).setOnClickListener(l);
            root.findViewById(R.id.action_help_compact).setOnClickListener(l);
            root.findViewById(R.id.action_help_full).setOnClickListener(l);
            root.findViewById(R.id.action_report_problem).setOnClickListener(l);
            root.findViewById(R.id.action_rate_it).setOnClickListener(l);

            root.findViewById(R.id.action_tell_friend).setOnClickListener(l);
            root.findViewById(R.id.action_other_apps).setOnClickListener(l);
            root.findViewById(R.id.action_visit_us).setOnClickListener(l);
        }

        return mSocialWindow;
    }

    /**
     * Builds a new popup on each call because its address list comes from the contact at mPos, so
     * mPos must be set first. It also replaces mCheckRememberAsDefault, which the call and sms
     * branches of onClick read to decide whether to store the chosen number as the default.
     */
    protected AdvancedQuickAction getContactDetailPopupWindow(
            View.OnClickListener l) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(
                R.layout.popup_contact_detail, null);

        // prepare address list
        AddressAdapter adapter = new AddressAdapter(this,
                arr_mContact.get(mPos).mPhones, this);

        ListView listview = (ListView) root.findViewById(R.id.list_addresses);
        listview.setAdapter(adapter);

        mCheckRememberAsDefault = ((CheckBox) root
                .findViewById(R.id.check_remember));

        root.findViewById(R.id.action_restore).setOnClickListener(l);
        root.findViewById(R.id.action_edit).setOnClickListener(l);
        mContactDetailPopupWindow = new AdvancedQuickAction(this, root);
        return mContactDetailPopupWindow;
    }
    
	/**
	 * False selects modify-date order and is the starting mode; reloadListData applies the current
	 * value to each new adapter.
	 */
	boolean mSortModeABC = false;

	/**
	 * SORT_ABC is used when ABC sort is on and SORT_MODIFY_DATE otherwise. The button's selected
	 * state shows which one is active.
	 */
	protected void setSortMode(View view) {
		adapter.setSortMode(mSortModeABC ? ContactListAdapter.SORT_ABC : ContactListAdapter.SORT_MODIFY_DATE);

		view.setSelected(mSortModeABC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Above API 10, the observer rather than the result code decides: any contacts change
        // during the editor restores the logs. The observer is non-null only when handleRestore
        // registered it, and it is dropped first so later changes are not counted.
        if (requestCode == ADD_CONTACT && Build.VERSION.SDK_INT > 10 && contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
            if (mContactContentChanged) {
                handleRestoreLogs();

            }
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CONTACT_PICKERS:
                case REQUEST_COMPOSE:
                    reloadListData();
                    break;

                // Reloads the list just as the picker and compose results do.
                case BACKGROUND:
                    reloadListData();
                    break;

                case PATTERN_ACTIVITY:
                case PIN_ACTIVITY:
                    // Setting the checkpoint to Long.MAX_VALUE makes now minus checkpoint
                    // negative, so unlockExpireCheck stays false until onPause stores a real time.
                    mConf.mTimeToExpireCheckpoint = Long.MAX_VALUE;
                    break;

                case CREATE_NEW_PIN_ACTIVITY:
                    // The new PIN comes back in the "c" extra and is saved before the screen
                    // counts as unlocked.
                    mConf.mPIN = data.getStringExtra("c");
                    mConf.updatePreference();
                    mConf.mTimeToExpireCheckpoint = Long.MAX_VALUE;
                    break;

                case ADD_CONTACT:
                    // Reached at API 10 and below, or when no observer was registered; a non-null
                    // data intent is taken as a saved contact.
                    if (data != null) {
                        handleRestoreLogs();
                    }
                    break;
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling any lock screen closes this activity; the PATTERN and PIN cases fall
            // through to finish().
            switch (requestCode) {
                case PATTERN_ACTIVITY:
                case PIN_ACTIVITY:

                case CREATE_NEW_PIN_ACTIVITY:
                    finish();
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restores the selected contact's logs, deletes its private contact row and drops it from the
     * list. The background task already holds the Contact object, so removing index mPos right
     * after does not affect it, but mPos must still point at the contact the dialog was opened
     * for.
     */
    private void handleRestoreLogs() {
        Contact contact = getContact();

        restoreCallLogsAndSMSLogs(contact);
        // delete the corresponding Contact from private_contact
        mDbHelper.deletePrivate_Contact(contact._mId);

        arr_mContact.remove(mPos);
        adapter.notifyDataSetChanged();

    }

    private void reloadListData() {
        // Queries every private contact with a null selection and builds a new adapter;
        // setSortMode runs before setListAdapter because it needs the new adapter and reapplies
        // the sort flag and button state.
        arr_mContact = mDbHelper.queryContacts(null, null);

        adapter = new ContactListAdapter(this, arr_mContact, this);
		setSortMode(mSortView);

		setListAdapter(adapter);
    }

    private Contact getContact() {
        return arr_mContact.get(mPos);
    }

    /**
     * Moves a contact's hidden SMS, call logs and MMS back to the system stores off the UI thread,
     * with the progress dialog shown meanwhile and a toast with the count at the end.
     */
    private void restoreCallLogsAndSMSLogs(final Contact contact) {

        new AsyncTask<Contact, Integer, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showDialog(RESTORE_PROGRESS_DIALOG);
            }

            @Override
            protected String doInBackground(Contact... params) {
                Contact contact = params[0];

                Context context = getApplicationContext();

                PduPersister persister = PduPersister.getPduPersister(context);
                Uri uri = Uri.parse("content://mms");
                GenericPdu pdu;

                // Counts each log and each MMS found for each number. Example: one number with 3
                // logs and 1 MMS plus one with 2 logs and none gives 6; a contact with no numbers
                // gives 0.
                int resCount = 0;
                ArrayList<Address> phones = contact.mPhones;
                if (phones != null && phones.size() > 0) {
                    for (Address address : phones) {
                        // Private entries for this number, matched on the mnumber column;
                        // restoreLog restores each one and then deletes its private copy.
                        ArrayList<LogEntry> logs = DbHelper.queryPrivateSMS(context, "mnumber = ?",
                                new String[]{address.mAddress}, false, true);
                        for (LogEntry e : logs) {
                            restoreLog(e);
                        }
                        resCount += logs.size();

                        ArrayList<MessageItem> mmss = ComposeActivity.loadMMS(context, address.mAddress);
                        for (MessageItem mms : mmss) {
                            try {
                                if (PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND == mms.mMessageType) {
                                    pdu = (NotificationInd) persister.load(mms.mMessageUri);
                                } else {
                                    pdu = (MultimediaMessagePdu) persister.load(mms.mMessageUri);
                                }
                                persister.restore(pdu, uri);
                            } catch (MmsException e) {
                                e.printStackTrace();
                            }
                        }

                        resCount += mmss.size();
                    }
                }

                // The count is formatted into restore_msg for onPostExecute.
                return context.getString(R.string.restore_msg, resCount);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                dismissDialog(RESTORE_PROGRESS_DIALOG);
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();

            }
        }.execute(contact);


    }

    /**
     * Call log entries go back to the call log and all others to the messages store; the private
     * copy is deleted afterwards, by its mId.
     */
    private void restoreLog(LogEntry data) {
        if (data.isCallLog()) {
            DbHelper.restoreCallLog(getApplicationContext(), data);
        } else {
            DbHelper.restoreMessage(getApplicationContext(), data);
        }
        DbHelper.deletePrivate(getApplicationContext(), data.mId);
    }

    /**
     * mDefaultNumber is taken from the contact, so the editor gets this contact's default or none.
     */
    private void startAddContactActivity(int position) {
        Contact contact = getContact();
        mDefaultNumber = contact.mDefaultNumber;
        int mId_name = arr_mContact.get(position)._mId;
        Intent intent = new Intent(SecretBoxActivity.this, AddContacts.class);
        intent.putExtra("mnumber", mDefaultNumber);
        intent.putExtra("mId_name", mId_name);
        startActivityForResult(intent, REQUEST_CONTACT_PICKERS);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The badge's tag holds its list position. A single number becomes the default; with
            // several numbers and no default the chooser opens. Otherwise the quick action uses
            // the default, which stays null for a contact with no numbers.
            case R.id.badge_small:
                mPos = (Integer) v.getTag();

                if (arr_mContact.get(mPos).mPhones.size() == 1) {
                    arr_mContact.get(mPos).mDefaultNumber = arr_mContact.get(mPos).mPhones.get(0).mAddress;
                }

                if (arr_mContact.get(mPos).mDefaultNumber == null && arr_mContact.get(mPos).mPhones.size() > 1) {
                    getContactDetailPopupWindow(this).show(v);
                } else {
                    mDefaultNumber = getContact().mDefaultNumber;
                    showContactQuickAction(v);
                }

                break;

            // Comes from the chooser's address list, whose tag holds the number; with the remember
            // box ticked the number is saved as the contact's default before the call starts.
            case R.id.action_call:
                mContactDetailPopupWindow.dismiss();
                String number = (String) v.getTag();
                if (mCheckRememberAsDefault.isChecked()) {
                    Contact c = arr_mContact.get(mPos);
                    c.mDefaultNumber = number;
                    mDbHelper.updateContact(c);
                    adapter.notifyDataSetChanged();
                }
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                startActivity(callIntent);

                break;

            case R.id.action_settings:
                mAboutPopupWindow.dismiss();
                startActivity(new Intent(this, SettingActivity.class));
                break;

            case R.id.action_app_center:
                mAboutPopupWindow.dismiss();
                getSocialWindow(this)
                        .show(mMoreView);
                break;

            case R.id.action_store:
                mAboutPopupWindow.dismiss();
                onStore();
                break;

            case R.id.action_call_confirm:
                AdDialog.launchOrShowApp(this, R.string.call_confirm, R.string.call_confirm_desc, R.drawable.ic_call_confirm, R.string.call_confirm_pkg);
                mAboutPopupWindow.dismiss();
                break;

            case R.id.action_buypro:
                mAboutPopupWindow.dismiss();
                onMarketLaunch(getString(R.string.pro_pkg));
                break;

            case R.id.action_restore:
                mContactDetailPopupWindow.dismiss();
                handleRestore();
                break;

            case R.id.action_edit:
                mContactDetailPopupWindow.dismiss();
                startAddContactActivity(mPos);
                break;

            // Like the call branch, but opens the conversation for the chosen number.
            case R.id.action_sms:
                mContactDetailPopupWindow.dismiss();
                number = (String) v.getTag();
                if (mCheckRememberAsDefault.isChecked()) {
                    Contact c = arr_mContact.get(mPos);
                    c.mDefaultNumber = number;
                    mDbHelper.updateContact(c);
                    adapter.notifyDataSetChanged();
                }
                this.onConversationDetail(number);
                break;

            case R.id.action_help_compact:
                mSocialWindow.dismiss();
                showGuideActivity(0);
                break;

            case R.id.action_help_full:
                mSocialWindow.dismiss();
                openUserGuideUrl();
                break;

            case R.id.action_changelogs:
                mSocialWindow.dismiss();
                Intents.openUrl(this, R.string.change_log_url);
                break;

            case R.id.action_report_problem:
                // Only closes the popup.
                mSocialWindow.dismiss();
                break;

            case R.id.action_rate_it:
                mSocialWindow.dismiss();
                Intents.startMarketAppActivity(this, getPackageName());

                break;

            case R.id.action_tell_friend:
                mSocialWindow.dismiss();
                // The recommendation mail carries a market link for this package.
                Intents.startEmailIntent(this, " ", "Ultimate Secret Box - recommendation app for you", "Check out this cool app: " + getString(R.string.http_market_pkg_prefix, getPackageName()));
                break;

            case R.id.action_other_apps:
                mSocialWindow.dismiss();
                Intents.startMarketDevActivity(this, getString(R.string.dev_id));
                break;

            case R.id.action_visit_us:
                mSocialWindow.dismiss();
                Intents.openUrl(this, R.string.http_dev_website);
                break;
        }
    }

    private void onStore() {
        // The store URL is built from two string resources.
        Intents.openUrl(this, getString(R.string.mivavan_store_url, getString(R.string.mivavan_store_source)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every resume, so changes from AddContacts, ComposeActivity or a
        // restore appear. The lock is asked again only when the idle time has run out.
        reloadListData();
        if (unlockExpireCheck()) {
            checkUnlock();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records when the user left; unlockExpireCheck measures the next resume against it.
        mConf.mTimeToExpireCheckpoint = TimeUtils.getTime();
    }

    private void requestLock() {
        Intent pinIntent = new Intent(this, PINUnlockActivity.class);
        pinIntent.putExtra("_pm", 0);
        startActivityForResult(pinIntent, PIN_ACTIVITY);
    }

    private boolean unlockExpireCheck() {
        // True when the time since the checkpoint exceeds getTimeToExpire() scaled by 1000; the
        // long literal makes the product a long. Example: with 30, a gap of 31000 gives true and
        // 29000 gives false; after an unlock, the Long.MAX_VALUE checkpoint makes the gap
        // negative.
        return TimeUtils.getTime() - mConf.mTimeToExpireCheckpoint > mConf.getTimeToExpire() * 1000L;
    }

    /**
     * Opens the market details page for the given package id; any failure to start it is ignored.
     */
    private void onMarketLaunch(String url) {
        try {
            Intent donate = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format("market://details?id=%s", url)));

            startActivity(donate);

        } catch (Throwable e) {
        }
    }

    private void openUserGuideUrl() {
        Intents.openUrl(this, R.string.user_guide_url);
    }


    /**
     * Assigned by getContactDetailPopupWindow and read only by the chooser's call and sms
     * branches, after that popup exists.
     */
    private CheckBox mCheckRememberAsDefault;

    /**
     * A long press always opens the chooser when there are several numbers, even if a default is
     * set, so the actions can target another number. Returning true consumes the event, so no
     * item click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mPos = position;

		if (getContact().mPhones.size() == 1) {
			getContact().mDefaultNumber = getContact().mPhones
					.get(0).mAddress;
        }

		if (getContact().mPhones.size() > 1) {
            getContactDetailPopupWindow(this)
                    .show(view);
        } else {
            mDefaultNumber = getContact().mDefaultNumber;
            showContactQuickAction(view);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap opens the conversation with the default number. The chooser appears only when
        // there are several numbers and none is the default. A single number is made the default
        // in memory only, without updateContact.
        mPos = position;

		if (getContact().mPhones.size() == 1) {
			getContact().mDefaultNumber = getContact().mPhones
					.get(0).mAddress;
        }

		if (getContact().mDefaultNumber == null
				&& getContact().mPhones.size() > 1) {
            getContactDetailPopupWindow(this)
                    .show(view);
        } else {
            mDefaultNumber = getContact().mDefaultNumber;
            onConversationDetail(mDefaultNumber);
        }
    }

    void onConversationDetail(String number) {
        // Opens ComposeActivity with the name of the contact at mPos and the given number; an OK
        // result under REQUEST_COMPOSE reloads the list.
        Intent intent = new Intent(this, ComposeActivity.class);
        intent.putExtra("NAME", getContact().mName);
        intent.putExtra("NUMBER", number);
        startActivityForResult(intent, REQUEST_COMPOSE);
    }

    public void onItemClick(QuickAction quickAction, int actionPos) {
        // Positions follow the order items are added in showContactQuickAction: 0 sms, 1 call, 2
        // restore, 3 edit; the popup is dismissed after any of them.
        switch (actionPos) {
            case 0:
                onConversationDetail(mDefaultNumber);
                break;

            case 1:
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mDefaultNumber));

                startActivity(callIntent);
                break;

            case 2:
                handleRestore();
                break;

            case 3:
                startAddContactActivity(mPos);
                break;
        }

        quickAction.dismiss();
    }

    /**
     * Prepares an insert intent for the system contact editor from the contact at mPos, then picks
     * which confirm dialog to show.
     */
    private void handleRestore() {
        Contact contact = getContact();
        addContactIntent = new Intent(Intent.ACTION_INSERT);
        addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        // Put as the phone type of every number the intent carries.
        int defaultType = 2;

        addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, contact
                .mName);
        String[] phonetypes = new String[]{ContactsContract.Intents.Insert.PHONE_TYPE,
                ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE};

        String[] phones = new String[]{ContactsContract.Intents.Insert.PHONE,
                ContactsContract.Intents.Insert.SECONDARY_PHONE,
                ContactsContract.Intents.Insert.TERTIARY_PHONE};
        boolean shouldBeRestoredContacts = true;

        // The insert extras have only primary, secondary and tertiary slots, so at most three
        // numbers go in; a fourth number is dropped. A number already in the contacts leaves its
        // slot empty and switches to the logs-only dialog; for example, phone 0 known and phone 1
        // new puts phone 1 in the secondary slot.
        int pcount = Math.min(phones.length, contact.mPhones.size());
        for (int i = 0; i < pcount; i++) {
            String number = contact.mPhones.get(i).mAddress;
            if (!isNumberInContact(number)) {
                addContactIntent.putExtra(phonetypes[i],
                        defaultType);
                addContactIntent.putExtra(phones[i],
                        number);
            } else {
                shouldBeRestoredContacts = false;
            }
        }

        String[] emailtypes = new String[]{ContactsContract.Intents.Insert.EMAIL_TYPE,
                ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE,
                ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE};

        String[] emails = new String[]{ContactsContract.Intents.Insert.EMAIL,
                ContactsContract.Intents.Insert.SECONDARY_EMAIL,
                ContactsContract.Intents.Insert.TERTIARY_EMAIL};

        // Emails follow the same three-slot rule and are typed as home addresses.
        int ecount = Math.min(emailtypes.length, contact.mEmails.size());
        for (int i = 0; i < ecount; i++) {
            String email = contact.mEmails.get(i).mAddress;
            if (!isEmailContact(email)) {
                addContactIntent.putExtra(emailtypes[i],
                    ContactsContract.CommonDataKinds.Email.TYPE_HOME);
                addContactIntent.putExtra(emails[i],
                        email);
            } else {
                shouldBeRestoredContacts = false;
            }
        }

        // When the contact editor may open, the observer is registered before the dialog appears,
        // so any contact change made in the editor is caught. The flag is reset each time so an
        // earlier restore does not leak into this one.
        if (Build.VERSION.SDK_INT > 10 && shouldBeRestoredContacts) {
            mContactContentChanged = false;
            contentObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    mContactContentChanged = true;
                }
            };

            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
        }


        // The contact dialog appears only when every number and email is new; otherwise the
        // logs-only dialog does.
        if (shouldBeRestoredContacts) {
            showDialog(SecretBoxActivity.RESTORE_CONFIRM_CONTACT_LOG);
        } else {
            showDialog(SecretBoxActivity.RESTORE_CONFIRM_LOG);
        }
    }

    /**
     * Registered by handleRestore and cleared by the dialog's no button and by onActivityResult;
     * while non-null, an editor round trip is being watched.
     */
    ContentObserver contentObserver;
    /**
     * Set by the observer's onChange and read by onActivityResult when the editor returns.
     */
    protected boolean mContactContentChanged = false;

    /**
     * True when any data row holds exactly this email with the email MIME type; a null cursor
     * counts as not found, and the cursor is closed in finally.
     */
    private boolean isEmailContact(String email) {
        Cursor c = getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{"_id"},
                ContactsContract.CommonDataKinds.Email.DATA1 + "=? AND " +
                        ContactsContract.Data.MIMETYPE + "=? ",
                new String[]{email, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, null);


        boolean res = false;
        try {
            if (c != null && c.moveToFirst()) {
                res = true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    private boolean isNumberInContact(String number) {
        // Uses the PhoneLookup filter URI, so matching follows the provider's phone-number lookup
        // rather than exact string equality; Uri.encode keeps characters such as + or # intact in
        // the path.
        Uri uri = Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.NUMBER}, null, null, null);
        boolean res = false;
        try {
            if (c != null && c.moveToFirst()) {
                res = true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * Shows the SMS / call / restore / edit actions for the selected contact.
     */
    public void showContactQuickAction(View v) {
        // Each item forwards its position to onItemClick(QuickAction,int), so the add order below
        // must match the positions handled there.
        final QuickAction quickAction = new QuickAction(v);
        final ActionItem smsAction = new ActionItem();

        String sms = getString(R.string.sms);
        String call = getString(R.string.call);
        String restore = getString(R.string.restore);
        String edit = getString(R.string.edit);
        smsAction.setTitle(sms);
        smsAction.setIcon(getResources().getDrawable(R.drawable.ic_sms));
        smsAction.setOnClickListener(null);
        smsAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(quickAction, 0);
            }
        });

        final ActionItem callAction = new ActionItem();
        callAction.setTitle(call);
        callAction.setIcon(getResources().getDrawable(R.drawable.ic_call));
        callAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClick(quickAction, 1);
            }
        });

        final ActionItem restoreAction = new ActionItem();
        restoreAction.setTitle(restore);
        restoreAction.setIcon(getResources().getDrawable(R.drawable.ic_restore));
        restoreAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClick(quickAction, 2);
            }
        });

        final ActionItem editAction = new ActionItem();
        editAction.setTitle(edit);
        editAction.setIcon(getResources().getDrawable(R.drawable.ic_edit));
        editAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClick(quickAction, 3);
            }
        });

        quickAction.addActionItem(smsAction);
        quickAction.addActionItem(callAction);
        quickAction.addActionItem(restoreAction);
        quickAction.addActionItem(editAction);

        quickAction.show();
    }


}
