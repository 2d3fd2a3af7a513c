/*
 * Checks that Start's buttons open the three screens, that each screen shows the promo backfill in
 * place of the ad view, and that the banner grows with the screen width qualifier. Each launch
 * goes through Device, and closeAll ends the screens after each test.
 */
package bradezo.learn.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, and the ad strip of its three screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The order matches the expected classes in the first test.
	 */
	private static final int[] SCREENS = { R.id.lesson, R.id.dotted, R.id.slides };

	@After
	public void close() {
		Device.closeAll();
	}

	@Test
	public void launcherOpensStartWhichOpensTheThreeScreens() {
		Activity start = Device.launch();
		assertTrue(start instanceof Start);
		Class<?>[] screens = { Main.class, Dotted.class, MainShowOnly.class };
		for (int i = 0; i < SCREENS.length; i++) {
			assertEquals(screens[i], Device.open(start, SCREENS[i]).getClass());
		}
	}

	@Test
	public void adStripShowsThePromoBackfillThatOpensAPromoAppsStorePage() {
		Activity start = Device.launch();
		for (int id : SCREENS) {
			Activity screen = Device.open(start, id);
			// The ad view is GONE here; the backfill is 50 px high and as wide as the display.
			assertEquals(View.GONE, screen.findViewById(R.id.ad).getVisibility());
			ViewGroup backfill = (ViewGroup) screen.findViewById(R.id.ad_backfill);
			assertEquals(50, backfill.getHeight());
			assertEquals(screen.getResources().getDisplayMetrics().widthPixels, backfill.getWidth());

			backfill.getChildAt(0).performClick();
			Intent store = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			String page = store.getDataString();
			assertTrue(page.startsWith("market://details?id="));
			assertTrue(Arrays.asList(AnalyticsMainApp.PromoPackages).contains(page.substring(20)));
		}
	}

	@Test
	public void bannerIsHigherOnWiderScreens() {
		// Qualifiers apply to activities created afterwards, so each launch sees its own size.
		// Main.adparams is static and is overwritten by the second open: 60 for w480dp, 90 for
		// w800dp.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		Device.open(Device.launch(), R.id.lesson);
		assertEquals(60, Main.adparams.height);
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
		Device.open(Device.launch(), R.id.lesson);
		assertEquals(90, Main.adparams.height);
	}
}
