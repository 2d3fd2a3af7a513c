/*
 * Builds the launch screen. onCreate stores the shared preferences and their editor in static
 * fields, starts loading one interstitial, and routes the three buttons to onClick, which starts
 * Main, Dotted or MainShowOnly by view id. The static fields let the other screens reach the
 * preferences, the book list and the interstitial without holding this activity.
 */
package bradezo.learn.draw;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.List;

/**
 * The start screen: opens the lesson, the dot-to-dot book and the slide show.
 */
public class Start extends Activity implements View.OnClickListener {

	public enum BannerProvider {ADMOB, MMEDIA, HEYZAP};

	public static BannerProvider ActiveBannerProvider = BannerProvider.ADMOB;

	// The books, each the drawable ids of its pictures: the parts of one drawing, in order
	public static List<List<Integer>> Images = Arrays.asList(
			Arrays.asList(R.drawable.house1, R.drawable.house2),
			Arrays.asList(R.drawable.snowman1, R.drawable.snowman2));

	public static SharedPreferences settings;
	public static SharedPreferences.Editor editor;

	private static InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		// These are set again on each onCreate, so the static editor belongs to the latest start
		// screen, and it stays null until one has been created.
		settings = getSharedPreferences("LearnToDrawPrefs", MODE_PRIVATE);
		editor = settings.edit();

		interstitial = new InterstitialAd(getApplicationContext());
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Loading runs in the background; ShowInterstitial checks isLoaded, so a call made before
		// loading finishes shows nothing.
		interstitial.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(true).build());

		findViewById(R.id.lesson).setOnClickListener(this);
		findViewById(R.id.dotted).setOnClickListener(this);
		findViewById(R.id.slides).setOnClickListener(this);
	}

	/**
	 * Does nothing before any start screen has run onCreate, because the field is still null, or
	 * while the ad is still loading.
	 */
	public static void ShowInterstitial() {
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Any other id falls through, and nothing is started.
		switch (v.getId()) {
		case R.id.lesson:
			startActivity(new Intent(this, Main.class));
			break;
		case R.id.dotted:
			startActivity(new Intent(this, Dotted.class));
			break;
		case R.id.slides:
			startActivity(new Intent(this, MainShowOnly.class));
			break;
		}
	}
}
