package com.mivavan.secretbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivavan.store.server.StoreServer;
import com.mivavan.stubs.PhoneProvider;

import example.adservice.AdServiceStub;

import java.io.File;
import java.io.FileOutputStream;

import org.dalritro.applocker.activity.PINUnlockActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the host's part and nothing more. Robolectric creates the Application the
 * manifest names (SecretBoxApp); this registers the phone's stores (stand-ins), points the ad and
 * store clients at their local stand-ins, starts the launcher activity by its MAIN/LAUNCHER
 * intent, creates the PIN the first start asks for, then prints the texts on screen and saves a
 * picture of the window as target/start.png.
 *
 * Run: mvn test -Dtest=Start (plain "mvn test" does not run it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	/**
	 * This test asserts nothing. It drives a first launch and leaves its results on stdout and in
	 * target/start.png.
	 */
	@Test
	public void start() throws Exception {
		// Every authority of the phone's stores needs a registered provider before the app starts
		// and queries them.
		for (String a : PhoneProvider.AUTHORITIES)
			Robolectric.setupContentProvider(PhoneProvider.class, a);
		AdServiceStub ads = AdServiceStub.start(AdServiceStub.DATA_DIR);
		StoreServer store = StoreServer.start("store/catalogue.json");
		// This is set before the activity starts, so the app's store client reads the local
		// server's address. The finally block clears it so later tests in the same JVM do not see
		// it.
		System.setProperty("store.api.url", store.getApiUrl());
		try {
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("Application: " + app.getClass().getName());

			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			// Resolving by MAIN/LAUNCHER follows whichever activity the manifest marks as
			// launcher. If none matches, info is null and the test fails here.
			ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
			launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// asSubclass throws ClassCastException if the resolved class is not an Activity.
			Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			ActivityController<? extends Activity> list = Robolectric.buildActivity(launcher, launch).setup();
			// Runs the work the first start posted, which includes the request for the PIN screen.
			ShadowLooper.idleMainLooper();

			// The first start asks for a new PIN: type it twice, as a user would.
			Intent pinRequest = shadowOf(list.get()).getNextStartedActivityForResult().intent;
			// The launcher is paused and stopped before the PIN screen opens, as for an activity
			// another one covers.
			list.pause().stop();
			Activity pin = Robolectric.buildActivity(PINUnlockActivity.class, pinRequest).setup().get();
			printTexts("PIN screen", pin.getWindow().getDecorView());
			// Each round taps 1, 2, 3, 4 and then OK. The second round confirms the first.
			for (int round = 0; round < 2; round++) {
				for (int digit : new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4 })
					pin.findViewById(digit).performClick();
				pin.findViewById(R.id.button_ok).performClick();
			}
			// Hands the PIN screen's result back under the original request intent, as
			// onActivityResult would get it.
			shadowOf(list.get()).receiveResult(pinRequest, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
			list.restart().resume();
			ShadowLooper.idleMainLooper();

			View screen = list.get().getWindow().getDecorView();
			printTexts("Main screen (" + launcher.getName() + ")", screen);
			// Only a dialog that is still showing is printed and drawn.
			Dialog dialog = ShadowDialog.getLatestDialog();
			View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
			if (dialogView != null)
				printTexts("Dialog", dialogView);
			File png = save(screen, dialogView);
			System.out.println("Window picture: " + png.getAbsolutePath());
		} finally {
			System.clearProperty("store.api.url");
			store.stop();
			ads.stop();
		}
	}

	private static void printTexts(String title, View root) {
		System.out.println("== " + title + " ==");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}

	/** Draws the window, and a showing dialog centred over it on a dimmed screen. */
	private static File save(View screen, View dialog) throws Exception {
		// The size comes from the laid-out window. A width or height of 0 would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialog != null) {
			// Black at alpha 128 of 255 dims the screen to about half under the dialog.
			canvas.drawColor(Color.argb(128, 0, 0, 0));
			// Centres the dialog. For example, a 300-pixel dialog on a 720-pixel screen is shifted
			// (720 - 300) / 2 = 210 pixels.
			canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
		}
		// The path is relative to the working directory, so the target directory must already
		// exist there.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return png;
	}
}
