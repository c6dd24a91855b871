package org.dalritro.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.mivavan.ad.DownloadImageTask;
import com.mivavan.ad.MistUtils;
import com.mivavan.secretbox.R;
import com.mivavan.secretbox.SecretBoxApp;

import example.adservice.AdServiceStub;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class AdUtilTest {

	private AdServiceStub mAdServer;

	@Before
	public void startAdServer() throws Exception {
		// Once started, the server's endpoint is read from AdServiceStub.ENDPOINT_PROPERTY, as the
		// second test does.
		mAdServer = AdServiceStub.start(AdServiceStub.DATA_DIR);
	}

	@After
	public void stopAdServer() {
		mAdServer.stop();
	}

	@Test
	public void unlicensedShowsBannerAndRotatingHouseAdUntilRemoved() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout container = new LinearLayout(activity);
		container.setId(R.id.ad_container);
		activity.setContentView(container);

		// A fresh test install has no licence, which is the path that shows ads.
		assertTrue(SecretBoxApp.isInvalidLicense(activity));
		AdUtil.setup(activity, R.id.ad_container);
		ShadowLooper.idleMainLooper();
		// Child 0 is the banner and child 2 the house-ad icon. Child 1 is not checked.
		AdView banner = (AdView) container.getChildAt(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		ImageView myApps = (ImageView) container.getChildAt(2);

		// the list comes from the local stand-in; the icon's third turn (30 s) shows one of its apps
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MistUtils.checkCacheFileExist(activity);
			}
		});
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MistUtils.createImageCacheFolder(activity).list().length == 1;
			}
		});
		// Only one icon is cached, so that app is the one shown and the one whose market page a
		// tap opens.
		String pkg = MistUtils.createImageCacheFolder(activity).list()[0];
		assertEquals(72, ((BitmapDrawable) myApps.getDrawable()).getBitmap().getWidth());
		myApps.performClick();
		assertEquals("market://details?id=" + pkg, shadowOf(activity).getNextStartedActivity().getDataString());

		AdUtil.remove(activity, R.id.ad_container);
		assertEquals(0, container.getChildCount());
		// the icon turns no more once the ads are removed
		myApps.setImageDrawable(null);
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertNull(myApps.getDrawable());
	}

	@Test
	public void houseAdIconThatFailsToDownloadIsNotCached() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String missing = System.getProperty(AdServiceStub.ENDPOINT_PROPERTY).replace("/dataapi", "/icons/none.png");
		// get() blocks until the download thread finishes. The idle that follows runs its
		// completion on the main thread.
		new DownloadImageTask(activity, new ImageView(activity), "org.example.none").execute(missing).get();
		ShadowLooper.idleMainLooper();
		assertFalse(MistUtils.checkImageCacheExist(activity, "org.example.none"));
	}

	/**
	 * The list and icons load on real threads, so this polls up to 200 × 50 ms = 10 s, idling the
	 * main looper each time so posted results land. The final check fails the test if time runs
	 * out.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}
}
