/*
 * Application class holding ad sizes in dp, a static check of whether an ad width fits the screen,
 * and a list of package names; onCreate adds nothing beyond the base class.
 */
package bradezo.learn.draw;

import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class AnalyticsMainApp extends Application {

	// Constants for Ad Sizes
	public static final int BANNER_AD_WIDTH = 320;
	public static final int BANNER_AD_HEIGHT = 50;
	public static final int IAB_LEADERBOARD_WIDTH = 728;
	public static final int IAB_LEADERBOARD_HEIGHT = 90;
	public static final int MED_BANNER_WIDTH = 480;
	public static final int MED_BANNER_HEIGHT = 60;
	
	// Check to see if the specified ad size can fit on the user's screen
	public static boolean canFit( int adSize, Resources resources ) {
		// Converts the dp width to pixels using the display density, dropping any fraction; e.g.
		// 320 dp at density 2.0 gives 640 px, so it fits only if the screen is at least 640 px
		// wide.
		final int adSizePixels = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, adSize, resources.getDisplayMetrics() );
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		final int pixelWidth = metrics.widthPixels;
		return pixelWidth >= adSizePixels;
	}
		
    public static final String[] PromoPackages =
	{
		"bradezo.coloring.pages",
		"bradezo.coloring.pages.hd",
		"com.bradezo.howtodraw",
		"bradezo.number.coloring",
		"bradezo.dino.coloring",
		"bradezo.abc.coloring",
		"bradezo.cars.coloring",
		"bradezo.coloring.halloween",
		"bradezo.coloring.mandala",
		"com.bradezo.coloring3D",
		"com.bradezo.just.draw.kids",
		"com.bradezo.howtodraw.inapp",
		"bradezo.abstraction.painter",
		"com.bradezo.draw.magic"
	};

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
