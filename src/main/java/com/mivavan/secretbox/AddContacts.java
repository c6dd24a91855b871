/*
 * Screen for adding a phone contact to the private contact store, or editing one, where launch
 * extras switch it into edit mode. The form's number rows, name and notification fields are read
 * back into mContact by addContactToDb, which checks for conflicts and writes the row through
 * DbHelper. Saving then optionally deletes matching phone book contacts and runs a background task
 * that moves call logs, SMS and MMS for the contact's numbers into the app's store. The system
 * contact picker can prefill the form, and the activity finishes itself on pause unless it is
 * waiting for that picker.
 */
package com.mivavan.secretbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.ui.MessageItem;
import com.mivavan.common.actionbar.ActionBar;
import com.mivavan.common.utils.LicenseUtil;
import com.mivavan.mmslib.com.google.android.mms.pdu.GenericPdu;
import com.mivavan.mmslib.com.google.android.mms.pdu.MultimediaMessagePdu;
import com.mivavan.mmslib.com.google.android.mms.pdu.NotificationInd;
import com.mivavan.mmslib.com.google.android.mms.pdu.PduHeaders;
import com.mivavan.mmslib.com.google.android.mms.pdu.PduPersister;
import com.mivavan.mmslib.com.google.android.mms.pdu.PduRegPersister;
import com.mivavan.secretbox.conf.Configuration;
import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.Address;
import com.mivavan.secretbox.model.Contact;
import com.mivavan.secretbox.model.LogEntry;
import com.mivavan.secretbox.util.DialogUtil;
import com.mivavan.secretbox.util.L;
import com.mivavan.secretbox.util.TimeUtils;
import com.mivavan.secretbox.util.Utils;

import java.util.ArrayList;

import org.dalritro.ad.AdUtil;

public class AddContacts extends Activity implements View.OnClickListener {
	private Button btnCancel;
	private Button btnClear;
	private Button btnDelete;
	private ImageView btnAddNumber;
	private Button btnDone;
	/**
	 * True only when the activity was started with extras, which must then carry the stored row id
	 * under "mId_name".
	 */
	private boolean mEditMode = false;
	/**
	 * One EditText per visible number row; addNumberView appends and the row's remove icon takes
	 * it out, so this list mirrors the rows in mLayoutNumber and is what addContactToDb reads on
	 * save.
	 */
	private ArrayList<EditText> mNumberViews = new ArrayList<EditText>();
	private ArrayList<EditText> mEmailViews = new ArrayList<EditText>();

	private ImageView mPhoto = null;

	/**
	 * Set just before launching the contact picker so that onPause, which fires when the picker
	 * covers this screen, does not finish the activity.
	 */
	private boolean mWaitContactPicker = false;

	private DbHelper mDbHelper;

	int id = 0;

	private EditText edit_name;
	private TextView edit_info;
	private TextView text_info;
	CheckBox mCheckDeleteInPhoneBook;
	private TextView mTextImportNote;

	private Bundle bundle;
	private LinearLayout mLayoutNumber;
	private EditText mEditNotificationTitle;
	private EditText mEditNotificationMessage;
	private Configuration mConf;

	private Contact mContact;
	/**
	 * Number shown on the clear button; it comes from the "mnumber" extra or from the selection
	 * dialog, and addContactToDb copies it into mContact.
	 */
	private String mDefaultNumber;
	/**
	 * Chooses what btnClear does: true clears the current default number, false opens the number
	 * selection dialog.
	 */
	private boolean isClear;
	private AlertDialog alert = null;
	private int mID_name;

	private static final int SAVE_CONTACT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact);

		// Ads are set up only when the stored license status is invalid.
		if (LicenseUtil.isInvalidLicenseStatus(this, R.string.license_status_key)) {
			AdUtil.setup(this, R.id.ad_container);
		}
		
		mConf = Configuration.getInstance(this);

		mDbHelper = DbHelper.getInstance(getApplicationContext());

		mLayoutNumber = (LinearLayout) findViewById(R.id.layoutNumber);

		mPhoto = (ImageView) findViewById(R.id.image_photo);

		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_info = (TextView) findViewById(R.id.edit_info);
		text_info = (TextView) findViewById(R.id.text_info);
		mTextImportNote = (TextView) findViewById(R.id.text_import_note);

		btnDone = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnAddNumber = (ImageView) findViewById(R.id.imgAddNumber);
		btnClear = (Button) findViewById(R.id.btnClear);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		mCheckDeleteInPhoneBook = (CheckBox) findViewById(R.id.check_deletephonebook);
		mEditNotificationTitle = (EditText) findViewById(R.id.edit_notif_title);
		mEditNotificationMessage = (EditText) findViewById(R.id.edit_notif_message);

		btnDelete.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		btnAddNumber.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		findViewById(R.id.btnImport).setOnClickListener(this);

		// A stored row with id mId_name must exist, since the first query result is taken without
		// a size check.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			mEditMode = true;
			mID_name = bundle.getInt("mId_name");
			mDefaultNumber = bundle.getString("mnumber");
			mContact = mDbHelper.queryContacts("_id = " + mID_name, null).get(0);
			showContactInfo();
			btnClear.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
			// The import note and the delete-from-phone-book option apply only to new contacts.
			mTextImportNote.setVisibility(View.GONE);
			mCheckDeleteInPhoneBook.setVisibility(View.GONE);
		} else {
			// A new contact starts empty, so showContactInfo adds no rows and one blank row is
			// added next.
			mContact = new Contact();
			showContactInfo();
			// edit number
			mLayoutNumber.addView(addNumberView(getString(R.string.number_hint), null));
		}

		setupActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Any return to the foreground, including from the picker, re-arms finishing on pause.
		mWaitContactPicker = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The current time is recorded as a checkpoint in the shared Configuration on every pause.
		Configuration.getInstance(this).mTimeToExpireCheckpoint = TimeUtils.getTime();

		// Leaving the screen discards unsaved input, because the activity is finished rather than
		// kept in the back stack.
		if (!mWaitContactPicker)
			finish();
	}

	public static final int CONTACT_PICKER_REQUEST_CODE = 2;

	private void setupActionBar() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

		if (mEditMode)
			actionBar.setTitle(R.string.edit_contact);
		else
			actionBar.setTitle(R.string.add_contact);
	}

	private void showContactInfo() {
		edit_name.setText(mContact.mName);

		if (mDefaultNumber != null) {
			btnClear.setText(getString(R.string.clear_default) + " " + mDefaultNumber);
			isClear = true;
		} else {
			btnClear.setText(getString(R.string.choose_number));
			isClear = false;
		}

		// The photo is looked up by the contact's stored default number first; if that finds
		// nothing, the bitmap kept from a picker import is used, then a default image.
		Bitmap photo = Utils.loadContactPhoto(getApplicationContext(), mContact.mDefaultNumber);
		if (photo == null)
			photo = mContact.mPhoto;

		if (photo != null)
			mPhoto.setImageBitmap(photo);
		else
			mPhoto.setImageResource(R.drawable.default_head);
		
		// With fewer than two phones there is nothing to choose between. This only disables the
		// button; nothing here enables it again.
		if (mContact.mPhones.size() <= 1)
			btnClear.setEnabled(false);

		// The rows are rebuilt from mPhones, and mNumberViews is cleared with them so the two stay
		// matched; entries with empty addresses get no row.
		mLayoutNumber.removeAllViews();
		mNumberViews.clear();
		L.e("number count: " + mContact.mPhones.size());
		for (int i = 0; i < mContact.mPhones.size(); i++) {
			if (!TextUtils.isEmpty(mContact.mPhones.get(i).mAddress)) {
				final View v = addNumberView(null, mContact.mPhones.get(i).mAddress);
				mLayoutNumber.addView(v);
			}
		}

		// Each address is prefixed with a space, so emails "a@x" and "b@y" give " a@x b@y"; an
		// empty result hides both email views.
		String text_info = "";
		for (int i = 0; i < mContact.mEmails.size(); i++) {
			if (!TextUtils.isEmpty(mContact.mEmails.get(i).mAddress))
				text_info += " " + mContact.mEmails.get(i).mAddress;
		}
		edit_info.setText(text_info);

		if (TextUtils.isEmpty(text_info)) {
			edit_info.setVisibility(View.GONE);
			this.text_info.setVisibility(View.GONE);
		} else {
			edit_info.setText(text_info);
			edit_info.setVisibility(View.VISIBLE);
			this.text_info.setVisibility(View.VISIBLE);
		}
		
		// With an invalid license the notification fields are blanked and show pro hints.
		// Otherwise, empty values are filled from the Configuration defaults and written back into
		// mContact.
		if (SecretBoxApp.isInvalidLicense(this)) {
			mEditNotificationTitle.setText("");
			mEditNotificationTitle.setHint(R.string.notification_title_hint_pro);
			mEditNotificationMessage.setText("");
			mEditNotificationMessage.setHint(R.string.notification_message_hint_pro);
		} else {
			if (TextUtils.isEmpty(mContact.mNotifTitle))
				mContact.mNotifTitle = mConf.getNotificationTitle();
			mEditNotificationTitle.setText(mContact.mNotifTitle);

			if (TextUtils.isEmpty(mContact.mNotifMessage))
				mContact.mNotifMessage = mConf.getNotificationMessage();
			mEditNotificationMessage.setText(mContact.mNotifMessage);
		}
	}

	private static final int PICK_CONTACT = 123;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_CONTACT) {
			// A cancelled pick or a missing URI leaves the form unchanged.
			if (data == null || data.getData() == null) {
				return;
			}
			getContactInfo(data);
			// The rows are rebuilt from mContact, so numbers typed but not yet saved are replaced
			// by the contact's lists.
			showContactInfo();
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the first row of the picked URI is read. The name is overwritten, while phones and
	 * emails are appended to mContact's existing lists rather than replacing them.
	 */
	protected void getContactInfo(Intent intent) {
		Cursor cursor = getContentResolver().query(intent.getData(), null, null, null, null);
		if (cursor.moveToNext()) {
			if (this.mContact == null)
				this.mContact = new Contact();

			String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
			String name = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));

			this.mContact.mName = name;
			String hasNumber = cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
			// HAS_PHONE_NUMBER arrives as a string; only "1" counts as having numbers, so "0"
			// becomes "false" and the phone query is skipped.
			if (hasNumber.equalsIgnoreCase("1"))
				hasNumber = "true";
			else
				hasNumber = "false";
			if (Boolean.parseBoolean(hasNumber)) {
				Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);
				while (phones.moveToNext()) {
					String number = phones.getString(phones.getColumnIndex(Phone.NUMBER));
					Address addr = new Address();
					addr.mAddress = number;
					addr.mType = Address.TYPE_PHONE;
					this.mContact.mPhones.add(addr);
				}

				phones.close();
			}

			// The photo is searched by the first imported number only.
			if (this.mContact.mPhones.size() > 0) {
				Bitmap photo = Utils.loadContactPhoto(getApplicationContext(), this.mContact.mPhones.get(0).mAddress);
				L.e("load photo %s", this.mContact.mPhones.get(0).mAddress);
				if (photo != null) {
					this.mContact.mPhoto = photo;
					L.e("load photo OK");
				}
			}

			// Find Email Addresses
			Cursor emails = getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = " + contactId, null, null);
			while (emails.moveToNext()) {
				String emailAddress = emails.getString(emails.getColumnIndex(Email.DATA));
				Address addr = new Address();
				addr.mAddress = emailAddress;
				addr.mType = Address.TYPE_EMAIL;
				this.mContact.mEmails.add(addr);
			}
			emails.close();
		}
		cursor.close();
	}

	@Override
	public void onClick(View v) {
		// This local id shadows the field of the same name.
		int id = v.getId();
		if (id == R.id.imgAddNumber) {
			mLayoutNumber.addView(addNumberView(getString(R.string.number_hint), null));
		} else if (id == R.id.btnCancel) {
			finish();
		} else if (id == R.id.btnSave) {
			onSave();
		} else if (id == R.id.btnImport) {

			// Must be set before startActivityForResult, because the picker triggers onPause on
			// this activity.
			mWaitContactPicker = true;
			Intent intentContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intentContact, PICK_CONTACT);

		} else if (id == R.id.btnClear) {
			// Clearing saves the whole form first. The default is cleared in the database only if
			// that save succeeds; a failed save leaves isClear and the label as they were.
			if (isClear) {
				mDefaultNumber = null;

				boolean success = addContactToDb();
				if (success) {
					mDbHelper.clearNumber(mContact);
					Toast.makeText(getApplicationContext(), getString(R.string.cleared), Toast.LENGTH_SHORT).show();
					btnClear.setText(getString(R.string.choose_number));
					isClear = false;
				}
			} else {
				showNumberSelectionDialog(v, false);
			}
		} else if (id == R.id.btnDelete) {
			deleteLog();
		}

	}

	private void onSave() {
		// The import step runs only after the contact row was written; a failed save has already
		// shown its own toast.
		final boolean success = addContactToDb();
		if (success)
			executeImportOption();
	}

	private void deleteLog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.delete_contact_confirm).setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The id is read from the launch extras, so this path depends on the
						// edit-mode bundle being present.
						int mID_name = bundle.getInt("mId_name");
						mDbHelper.deletePrivate_Contact(mID_name);
						complete();
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void executeImportOption() {
		// Phone book deletion runs synchronously on this thread before the background import
		// starts.
		if (mCheckDeleteInPhoneBook.isChecked())
			deletePhoneBook();
		new ImportCallLogsAndMessageTask(this).execute(mContact);
	}

	/**
	 * Returns false, with a toast, when a number or email is already in the store or when no
	 * non-empty number or email was entered; otherwise it updates the existing row (edit mode) or
	 * inserts a new one and returns true.
	 */
	private boolean addContactToDb() {
		boolean added = false;

		mContact.mName = edit_name.getText().toString();

		// A null mDefaultNumber, as after clearing, is stored as no default.
		mContact.mDefaultNumber = mDefaultNumber;
		
		// Prepending "" turns the Editable text into a String.
		mContact.mNotifTitle = "" + mEditNotificationTitle.getText();
		mContact.mNotifMessage = "" + mEditNotificationMessage.getText();
		
		DbHelper helper = DbHelper.getInstance(this);

		// Only phones are rebuilt from the rows here; mEmails keeps its earlier entries.
		mContact.mPhones.clear();
		for (EditText v : mNumberViews) {
			String number = v.getText().toString();

			if (!TextUtils.isEmpty(number)) {
				Address add = new Address();
				add.mAddress = number;
				add.mType = Address.TYPE_PHONE;
				// List.contains skips a number already collected in this pass. For rows "555", ""
				// and "555", the empty row is ignored and the repeated number is added once, but
				// still counts toward added.
				if (!mContact.mPhones.contains(add)) {
					mContact.mPhones.add(add);
					// The check receives this contact's own _mId along with the number. On a hit
					// the method returns before any database write, leaving mPhones only partly
					// rebuilt.
					if (helper.isInSecretBox(number, mContact._mId)) {
						Toast.makeText(this, getString(R.string.number_added, number), Toast.LENGTH_SHORT).show();
						return false;
					}
				}
				added = true;
			}
		}

		for (EditText v : mEmailViews) {
			String email = v.getText().toString();

			if (!TextUtils.isEmpty(email)) {
				Address add = new Address();
				add.mAddress = email;
				add.mType = Address.TYPE_EMAIL;
				if (!mContact.mEmails.contains(add)) {
					mContact.mEmails.add(add);
					if (helper.isInSecretBox(email, mContact._mId)) {
						Toast.makeText(this, getString(R.string.email_added, email), Toast.LENGTH_SHORT).show();
						return false;
					}
				}
				added = true;
			}
		}

		if (!added) {
			Toast.makeText(getApplicationContext(), getString(R.string.input_number), Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// Edit mode takes the row id from the extras; a new contact is inserted with mCreated
			// set to DbHelper.FALSE.
			if (mEditMode) {
				mContact._mId = bundle.getInt("mId_name");
				mDbHelper.updatePrivate_Contact(mContact);
				added = true;
			} else {
				mContact.mCreated = DbHelper.FALSE;
				mDbHelper.addPrivate_Contact(mContact);
				added = true;
			}
		}

		return added;
	}

	private void complete() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Scans every phone book contact and compares each of its numbers with this contact's phones
	 * using exact string equality, so "+1 555" does not match "555". On a match, the whole phone
	 * book contact is deleted through its lookup key.
	 */
	public void deletePhoneBook() {
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(Contacts.CONTENT_URI, null, null, null, null);
		while (cur.moveToNext()) {
			try {

				String _id = cur.getString(cur.getColumnIndex(Contacts._ID));
				String lookupKey = cur.getString(cur.getColumnIndex(Contacts.LOOKUP_KEY));
				// Find contact numbers
				Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + _id, null, null);

				while (phones.moveToNext()) {
					String phoneContact = phones.getString(phones.getColumnIndex(Phone.NUMBER));

					for (Address a : mContact.mPhones) {
						if (phoneContact.equals(a.mAddress)) {
							Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
							cr.delete(uri, null, null);

						}
					}
				}
				phones.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cur.close();
	}

	/**
	 * The remove icon's tag holds the EditText, and the EditText's tag holds the row view, so the
	 * click handler can reach both the list entry and the layout child to remove.
	 */
	private View addNumberView(String hint, String text) {
		View view = getLayoutInflater().inflate(R.layout.item_add_contact, null);
		ImageView imgRemove = (ImageView) view.findViewById(R.id.delete);
		EditText edit_number = (EditText) view.findViewById(R.id.edit);
		mNumberViews.add(edit_number);

		if (!TextUtils.isEmpty(text)) {
			edit_number.setText(text);
		}

		imgRemove.setTag(edit_number);
		edit_number.setTag(view);
		imgRemove.setOnClickListener(new View.OnClickListener() {

			protected void removeView(View v) {
				EditText e = (EditText) v.getTag();
				View l = (View) e.getTag();

				mNumberViews.remove(e);
				mLayoutNumber.removeView(l);
			}

			@Override
			public void onClick(final View v) {
				EditText e = (EditText) v.getTag();
				// An empty row is removed at once; a row with text needs confirmation first.
				if (TextUtils.isEmpty(e.getText().toString()))
					removeView(v);
				else {
					AlertDialog.Builder dialog = DialogUtil.removeNumberDialog(AddContacts.this);
					String cancel = AddContacts.this.getString(R.string.cancel);
					String agree = AddContacts.this.getString(android.R.string.ok);
					dialog.setPositiveButton(agree, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeView(v);
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});

		return view;
	}

	/**
	 * The choices come from the stored row for mID_name, not from the form, so numbers added but
	 * not saved are not offered. Picking one writes the default to the database at once and
	 * dismisses the dialog through the alert field.
	 */
	public void showNumberSelectionDialog(View v, boolean isChecked) {
		final ArrayList<Contact> arr_mContact = mDbHelper.queryContacts("_id = " + String.valueOf(mID_name), null);
		ArrayList<Address> arr_number = arr_mContact.get(0).mPhones;
		final int lenght = arr_number.size();
		final String[] numbers = new String[lenght];
		for (int i = 0; i < lenght; i++) {
			numbers[i] = arr_number.get(i).mAddress;
		}

		final AlertDialog.Builder dialogChoosNumber = DialogUtil.chooseNumberDialog(this);
		// -1 means no item starts selected.
		dialogChoosNumber.setSingleChoiceItems(numbers, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				mDefaultNumber = numbers[item];

				Contact e = arr_mContact.get(0);
				e.mDefaultNumber = mDefaultNumber;
				mDbHelper.updateContact(e);
				btnClear.setText(getResources().getString(R.string.clear_default_, mDefaultNumber));
				isClear = true;
				alert.dismiss();
			}
		});
		alert = dialogChoosNumber.create();
		alert.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SAVE_CONTACT:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setTitle("");
			progressDialog.setMessage(getString(R.string.importing));
			progressDialog.show();
			progressDialog.setCancelable(false);

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Shows the progress dialog on the UI thread, moves data for the contact's numbers in the
	 * background, then dismisses the dialog, shows a summary toast and finishes with RESULT_OK.
	 */
	class ImportCallLogsAndMessageTask extends AsyncTask<Contact, Integer, String> {

		Activity mAct;

		public ImportCallLogsAndMessageTask(Activity act) {
			this.mAct = act;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(SAVE_CONTACT);
		}

		@Override
		protected String doInBackground(Contact... contact) {
			int callLogSize = 0, textSize = 0;
			// Each step runs only if its Configuration flag is on; a disabled step leaves its
			// count at 0. The entries returned by deleteCallLogs or deleteMessages are passed to
			// insertLogs, and their count is reported.
			if (mConf.isHandleCallLogs()) {
				ArrayList<LogEntry> calls = DbHelper.deleteCallLogs(mAct, contact[0].getNumbers());
				DbHelper.insertLogs(mAct, calls);
				callLogSize = calls.size();
			}
			if (mConf.isHandleSMS()) {
				ArrayList<LogEntry> texts = DbHelper.deleteMessages(mAct, contact[0].getNumbers());
				DbHelper.insertLogs(mAct, texts);
				textSize = texts.size();
			}
			if (mConf.isHandleMMS()) {
				importMMS(contact[0].getNumbers());
			}

			// The summary takes the text count before the call count; MMS imports are not counted.
			return mAct.getString(R.string.import_msg, textSize, callLogSize);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// dismissDialog throws if the dialog is not currently managed, so the error is
			// ignored, letting the toast and finish still run.
			try {
				dismissDialog(SAVE_CONTACT);
			} catch (Throwable e) {
			}
			Toast.makeText(mAct, result, Toast.LENGTH_SHORT).show();
			complete();
		}
	}

	public void importMMS(String[] numbers) {
		// A null array imports nothing.
		if (numbers != null) {
			for (String number : numbers) {
				importMMS(number);
			}
		}
	}
	
	/**
	 * Queries the system's messages for one number, loads each row as a PDU and restores it into
	 * this app's own MMS inbox provider. A null cursor means nothing to import.
	 */
	public void importMMS(String number) {
		ContentResolver cr = getContentResolver();
		Uri sourcUri = Uri.parse("content://mms-sms/messages/byphone");
		sourcUri = Uri.withAppendedPath(sourcUri, number);
		Cursor cursor = cr.query(sourcUri, MessageItem.PROJECTION, null, null, null);

		if (cursor == null) {
			L.e("no MMS for %s", number);
			return;
		} else {
			L.e("Try to import %s MMS for %s", cursor.getCount(), number);
		}

		PduPersister persister = PduPersister.getPduPersister(this);
		PduRegPersister regPersister = PduRegPersister.getPduPersister(this);
		Uri destUri = Uri.parse("content://com.mivavan.secretbox.mms/inbox");

		try {
			if (cursor.moveToFirst()) {
				MessageItem.ColumnsMap mColumnsContainer = new MessageItem.ColumnsMap();
				do {
					// Errors are caught per message, so one unreadable message does not stop the
					// others; the outer finally always closes the cursor.
					try {
						MessageItem item = new MessageItem(this, cursor, mColumnsContainer);
						GenericPdu pdu = null;
						// A notification indication is loaded as NotificationInd; every other type
						// is treated as a full multimedia message.
						if (PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND == item.mMessageType) {
							pdu = (NotificationInd) regPersister.load(item.mMessageUri);
						} else {
							pdu = (MultimediaMessagePdu) regPersister.load(item.mMessageUri);
						}
						persister.restore(pdu, destUri);
						L.e("Imported %s", item);
					} catch (Throwable error) {
						error.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
		} catch (Throwable error) {
			error.printStackTrace();
		} finally {
			cursor.close();
		}
	}

}
