/*
 * Robolectric tests of the main private-contacts list. setUp clears four cached singletons,
 * registers a PhoneProvider under each of its authorities and starts an ad-service stub, which
 * tearDown stops. open() stores a PIN with the lock switched off, so no lock screen gets in the
 * way. pinScreen, type and returnResult drive the lock round trip: they find the intent the list
 * started for a result, build the PIN screen from it, press its digit buttons, and feed its result
 * back to the list. Idle-expiry tests back-date Configuration's checkpoint instead of moving the
 * clock.
 */
package com.mivavan.secretbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.mivavan.common.licensing.MarketLicensingWrapper;
import com.mivavan.common.theme.db.ThemeDbHelper;
import com.mivavan.common.theme.model.ThemeInfo;
import com.mivavan.common.utils.LicenseUtil;
import com.mivavan.secretbox.conf.Configuration;
import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.Address;
import com.mivavan.secretbox.model.Contact;
import com.mivavan.secretbox.model.LogEntry;
import com.mivavan.secretbox.service.PrivateBoxService;
import com.mivavan.secretbox.theme.SMSThemeManager;
import com.mivavan.secretbox.util.TimeUtils;
import com.mivavan.stubs.PhoneProvider;

import example.adservice.AdServiceStub;

import org.dalritro.applocker.activity.PINUnlockActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main list's start: licence status, service, PIN lock, ads and licence broadcasts, the
 * promotion dialog, the theme, the sort button.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretBoxActivityTest {

	private Application mApp;
	private AdServiceStub mAds;

	@Before
	public void setUp() throws Exception {
		// These singletons are held in static fields; setting them to null makes each test start
		// from a new instance.
		ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
		ReflectionHelpers.setStaticField(SMSThemeManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ThemeDbHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(MarketLicensingWrapper.class, "instance", null);
		// Each authority gets its own provider instance, so every content URI the app queries
		// resolves during the test.
		for (String a : PhoneProvider.AUTHORITIES)
			Robolectric.setupContentProvider(PhoneProvider.class, a);
		// The ad-service stub serves its data directory for the whole test.
		mAds = AdServiceStub.start(AdServiceStub.DATA_DIR);
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		mAds.stop();
	}

	/** Opens the list with a PIN set and the lock off. */
	private ActivityController<SecretBoxActivity> open() {
		// commit writes synchronously, so the PIN and the lock-off flag are in place before the
		// activity reads its preferences.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(Configuration.KEY_PIN, "2468")
				.putBoolean(Configuration.KEY_ENABLE_PIN, false).commit();
		ActivityController<SecretBoxActivity> list = Robolectric.buildActivity(SecretBoxActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return list;
	}

	/**
	 * Each number becomes a TYPE_PHONE Address on the contact, and the contact is stored through
	 * DbHelper as private.
	 */
	private Contact addContact(String name, String... numbers) {
		Contact contact = new Contact();
		contact.mName = name;
		for (String number : numbers) {
			Address address = new Address();
			address.mAddress = number;
			address.mType = Address.TYPE_PHONE;
			contact.mPhones.add(address);
		}
		DbHelper.getInstance(mApp).addPrivate_Contact(contact);
		return contact;
	}

	private static TextView rowText(SecretBoxActivity list, int row, int id) {
		// getChildAt counts the rows currently laid out, so row 0 is the first visible row, not a
		// data position beyond the screen.
		return (TextView) list.getListView().getChildAt(row).findViewById(id);
	}

	/** Types the digits and OK on the lock screen the list asked for. */
	private PINUnlockActivity pinScreen(Activity list, int mode) {
		// The lock screen is expected as a started-for-result intent whose _pm extra carries the
		// mode: 1 on a first start with no PIN and 0 when a PIN exists, as the tests below use.
		ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(PINUnlockActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(mode, request.intent.getIntExtra("_pm", -1));
		return Robolectric.buildActivity(PINUnlockActivity.class, request.intent).setup().get();
	}

	private static void type(Activity pin, String digits) {
		// The array is indexed by digit value; c - '0' maps '4' to 4 and so to button4, and a
		// non-digit character would index out of range.
		int[] ids = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
				R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
		for (char c : digits.toCharArray())
			pin.findViewById(ids[c - '0']).performClick();
		pin.findViewById(R.id.button_ok).performClick();
	}

	private static void returnResult(Activity list, Activity pin) {
		// receiveResult pairs the result with the request made for the same intent, so the PIN
		// screen's own starting intent is passed back.
		shadowOf(list).receiveResult(pin.getIntent(), shadowOf(pin).getResultCode(),
				shadowOf(pin).getResultIntent());
	}

	@Test
	public void startShowsThePrivateContactsWithTheirLastLogAndWarnsWithoutRecoveryCode() {
		addContact("Ann", "5551");
		// Two messages, one and two minutes old: the row must show the newer text and the newer
		// time.
		long time = System.currentTimeMillis() - 60000;
		DbHelper.addPrivate(mApp, "old", "5551", LogEntry.TYPE_INBOX, time - 60000);
		DbHelper.addPrivate(mApp, "See you at noon", "5551", LogEntry.TYPE_INBOX, time);

		SecretBoxActivity list = open().get();

		// No licence status has been stored, so the install counts as unlicensed.
		assertTrue(SecretBoxApp.isInvalidLicense(mApp));
		assertEquals(PrivateBoxService.class.getName(),
				shadowOf(mApp).getNextStartedService().getComponent().getClassName());
		assertEquals("Ann", rowText(list, 0, R.id.name).getText().toString());
		assertEquals("See you at noon", rowText(list, 0, R.id.message).getText().toString());
		// The date is compared against the same formatter rather than a fixed string, because the
		// relative text depends on the current time.
		assertEquals(TimeUtils.formatTimeAgo(time), rowText(list, 0, R.id.date).getText().toString());
		TextView warning = (TextView) list.findViewById(R.id.text_error_msg);
		assertEquals(View.VISIBLE, warning.getVisibility());
		assertEquals(list.getString(R.string.code_recovery_not_avail), warning.getText().toString());
	}

	@Test
	public void firstStartAsksForANewPinAndStoresIt() {
		// With no PIN stored, the list asks for creation mode 1, and the same digits are typed
		// twice to enter and confirm them.
		SecretBoxActivity list = Robolectric.buildActivity(SecretBoxActivity.class).setup().get();
		PINUnlockActivity pin = pinScreen(list, 1);
		type(pin, "1357");
		type(pin, "1357");
		returnResult(list, pin);

		assertFalse(list.isFinishing());
		assertEquals("1357", PreferenceManager.getDefaultSharedPreferences(mApp).getString(Configuration.KEY_PIN, null));
	}

	@Test
	public void laterStartAsksForThePinAndCancellingTheLockScreenClosesTheList() {
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(Configuration.KEY_PIN, "2468").commit();
		SecretBoxActivity list = Robolectric.buildActivity(SecretBoxActivity.class).setup().get();
		PINUnlockActivity pin = pinScreen(list, 0);
		// A wrong PIN leaves the lock screen open; only Cancel ends it, and the cancelled result
		// then makes the list finish.
		type(pin, "1111");
		assertFalse(pin.isFinishing());
		pin.findViewById(R.id.button_cancel).performClick();
		returnResult(list, pin);

		assertTrue(list.isFinishing());
	}

	@Test
	public void afterTheIdleTimeTheListAsksForThePinAgainOnResume() {
		// The idle timeout is stored as the string "30"; the 31000 ms back-dating below shows it
		// is read as seconds.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(Configuration.KEY_PIN, "2468")
				.putString(Configuration.TIME_TO_EXPIRE, "30").commit();
		ActivityController<SecretBoxActivity> controller = Robolectric.buildActivity(SecretBoxActivity.class).setup();
		SecretBoxActivity list = controller.get();
		PINUnlockActivity pin = pinScreen(list, 0);
		type(pin, "2468");
		returnResult(list, pin);
		// Pausing and resuming straight away stays inside the 30 s window, so no lock screen is
		// requested.
		controller.pause().resume();
		assertNull(shadowOf(list).getNextStartedActivityForResult());

		// the wall clock cannot be moved: date the pause 31 s back
		controller.pause();
		// Moving the checkpoint 31000 ms into the past makes 31 s look elapsed at resume, one
		// second past the limit.
		Configuration.getInstance(mApp).mTimeToExpireCheckpoint -= 31000;
		controller.resume();
		pinScreen(list, 0);
	}

	@Test
	public void withTheLockOffTheListAsksForNoPinAfterTheIdleTime() {
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(Configuration.TIME_TO_EXPIRE, "30").commit();
		ActivityController<SecretBoxActivity> controller = open();
		controller.pause();
		// The same 31 s back-dating as above, but with the lock switched off by open(), so no lock
		// screen follows.
		Configuration.getInstance(mApp).mTimeToExpireCheckpoint -= 31000;
		controller.resume();

		assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void licenceAcceptRemovesTheAdsAndRejectBringsThemBack() {
		SecretBoxActivity list = open().get();
		ViewGroup ads = (ViewGroup) list.findViewById(R.id.ad_container);
		// An unlicensed start fills the ad container.
		assertTrue(ads.getChildCount() > 0);

		mApp.sendBroadcast(new Intent(mApp.getString(R.string.action_accept_license)));
		// Idling delivers the broadcast to the registered receivers before the container is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals(0, ads.getChildCount());
		assertFalse(SecretBoxApp.isInvalidLicense(mApp));

		mApp.sendBroadcast(new Intent(mApp.getString(R.string.action_reject_license)));
		ShadowLooper.idleMainLooper();
		assertTrue(ads.getChildCount() > 0);
		assertTrue(SecretBoxApp.isInvalidLicense(mApp));
	}

	@Test
	public void unlicensedStartPromotesAppGuard() {
		SecretBoxActivity list = open().get();
		// The promotion dialog appears on an unlicensed start; its positive button opens the
		// market page of the promoted app.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("App Guard", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=com.mivavan.appguard",
				shadowOf(list).getNextStartedActivity().getDataString());
	}

	@Test
	public void closingTheListOfALicensedInstallStopsTheLicenceCheck() {
		// A valid status is stored before opening, so the list takes the licensed path.
		LicenseUtil.setLicenseStatus(mApp, R.string.license_status_key, LicenseUtil.LICENSE_STATUS_VALID);
		ActivityController<SecretBoxActivity> controller = open();
		final boolean[] answered = { false };
		MarketLicensingWrapper.getInstance(controller.get()).doCheck("key", new byte[] { 1 }, new LicenseCheckerCallback() {
			public void allow() {
				answered[0] = true;
			}

			public void dontAllow() {
				answered[0] = true;
			}

			public void applicationError(ApplicationErrorCode errorCode) {
				answered[0] = true;
			}
		});
		// A licence check is started, then the whole lifecycle is torn down and the looper
		// drained; the callback must never be answered and the wrapper singleton must be cleared.
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper();

		assertFalse(answered[0]);
		assertNull(ReflectionHelpers.getStaticField(MarketLicensingWrapper.class, "instance"));
	}

	@Test
	public void theListWearsTheChosenTheme() {
		// theme2.xml is chosen before the list opens, so the list builds its views with that
		// theme's background and text colours.
		SMSThemeManager themes = SMSThemeManager.getInstance(mApp);
		for (ThemeInfo info : themes.getThemeList())
			if ("theme2.xml".equals(info.fileName))
				themes.setChosenTheme(info);
		addContact("Ann", "5551");
		DbHelper.addPrivate(mApp, "hi", "5551", LogEntry.TYPE_INBOX, System.currentTimeMillis());

		SecretBoxActivity list = open().get();

		assertEquals(R.drawable.light_blue_background,
				shadowOf(list.findViewById(R.id.root_view).getBackground()).getCreatedFromResId());
		// The expected colours are full ARGB values with an opaque alpha of FF.
		assertEquals(0xFF0D47A1, rowText(list, 0, R.id.name).getCurrentTextColor());
		assertEquals(0xFF1A237E, rowText(list, 0, R.id.message).getCurrentTextColor());
	}

	@Test
	public void sortButtonTogglesBetweenRecentAndAbc() {
		addContact("Ann", "5551");
		addContact("Bob", "5552");
		long now = System.currentTimeMillis();
		DbHelper.addPrivate(mApp, "older", "5551", LogEntry.TYPE_INBOX, now - 5000);
		DbHelper.addPrivate(mApp, "newer", "5552", LogEntry.TYPE_INBOX, now);
		SecretBoxActivity list = open().get();
		// The default recent order puts Bob first, because Bob's message is newer.
		assertEquals("Bob", rowText(list, 0, R.id.name).getText().toString());

		// The sort button is the second child of the action bar's action group.
		View sort = ((ViewGroup) list.findViewById(R.id.actionbar_actions)).getChildAt(1);
		sort.performClick();
		ShadowLooper.idleMainLooper();
		// The first click switches to alphabetical order with Ann first and marks the button
		// selected; the second click restores recent order and clears the mark.
		assertEquals("Ann", rowText(list, 0, R.id.name).getText().toString());
		assertTrue(sort.isSelected());

		sort.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Bob", rowText(list, 0, R.id.name).getText().toString());
		assertFalse(sort.isSelected());
	}

	@Test
	public void abcSortTakesAContactWithoutAName() {
		// A contact with a null name must still be sorted alphabetically and kept, so both rows
		// remain.
		addContact(null, "5551");
		addContact("Bob", "5552");
		long now = System.currentTimeMillis();
		DbHelper.addPrivate(mApp, "newer", "5551", LogEntry.TYPE_INBOX, now);
		DbHelper.addPrivate(mApp, "older", "5552", LogEntry.TYPE_INBOX, now - 5000);
		SecretBoxActivity list = open().get();

		View sort = ((ViewGroup) list.findViewById(R.id.actionbar_actions)).getChildAt(1);
		sort.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(sort.isSelected());
		assertEquals(2, list.getListView().getCount());
	}
	/** Robolectric's AppOpsManager answers checkOp(int...) from no mode table: read the one setMode fills. */
	@Implements(AppOpsManager.class)
	public static class ShadowAppOps extends ShadowAppOpsManager {
		@Implementation
		protected int checkOp(int op, int uid, String packageName) {
			return checkOpNoThrow(op, uid, packageName);
		}
	}

	@Test
	@Config(shadows = ShadowAppOps.class)
	public void withoutSmsWritingTheListOpensAppOpsWhichShowsTheStatusAndOpensTheSettings() {
		AppOpsManager appOps = (AppOpsManager) mApp.getSystemService(Context.APP_OPS_SERVICE);
		int uid = mApp.getApplicationInfo().uid;
		// Op 15 is set to ignored for this app's uid and package; at start the list then opens
		// AppOpsActivity.
		shadowOf(appOps).setMode(15, uid, mApp.getPackageName(), AppOpsManager.MODE_IGNORED);
		Intent started = shadowOf(open().get()).getNextStartedActivity();
		assertEquals(AppOpsActivity.class.getName(), started.getComponent().getClassName());

		ActivityController<AppOpsActivity> controller = Robolectric.buildActivity(AppOpsActivity.class, started).setup();
		AppOpsActivity screen = controller.get();
		TextView status = (TextView) screen.findViewById(R.id.text_status);
		assertEquals("USB NOT supported", status.getText().toString());
		screen.findViewById(R.id.button_app_ops).performClick();
		Intent settings = shadowOf(screen).getNextStartedActivity();
		// The settings screen is opened by explicit component, with the show-fragment extra naming
		// the app-ops summary.
		assertEquals(new ComponentName("com.android.settings", "com.android.settings.Settings"), settings.getComponent());
		assertEquals("com.android.settings.applications.AppOpsSummary", settings.getStringExtra(":android:show_fragment"));

		shadowOf(appOps).setMode(15, uid, mApp.getPackageName(), AppOpsManager.MODE_ALLOWED);
		// The status is re-read on resume, so a mode changed while the screen was open shows after
		// a pause and resume.
		controller.pause().resume();
		assertEquals("USB supported", status.getText().toString());

		// with its box cleared the screen no longer opens at start
		shadowOf(appOps).setMode(15, uid, mApp.getPackageName(), AppOpsManager.MODE_IGNORED);
		((CheckBox) screen.findViewById(R.id.check_dont_show)).setChecked(false);
		// open() builds a new list activity against the same stored state, so no start of the
		// app-ops screen is expected.
		assertNull(shadowOf(open().get()).getNextStartedActivity());
	}
}
