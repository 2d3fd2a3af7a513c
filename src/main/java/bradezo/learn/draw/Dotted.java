/*
 * Runs a dot-to-dot drawing screen. It inflates a layout holding a drawing view, a colour button
 * and a row of tool buttons, adds a banner ad, and sizes the buttons and drawing area to the
 * display. Pen colour, width, mode and the current picture index are static, so they outlive one
 * instance; the pen paint itself lives in DottedView and is set from here. SetContentViewAD must
 * run before any findViewById, because it is what inflates the layout. Taps go through onClick to
 * colour picking, pen cycling, clear, undo, paging, saving a PNG and sharing it; Back asks whether
 * to save, then quit releases views and finishes.
 */
package bradezo.learn.draw;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.heyzap.sdk.ads.BannerAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import bradezo.learn.draw.util.GetScreenResolution;
import bradezo.learn.draw.util.SingleMediaScanner;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Dotted extends Activity implements View.OnClickListener
{
	/**
	 * Single-entry array; every permission check and request uses index 0.
	 */
	private static final String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Starts true, is recomputed in onCreate from hasPermission and is updated by
	 * onRequestPermissionsResult; DoShare reads it to decide between sharing and asking.
	 */
	private static boolean writeExternalAccepted = true;
	private static final int permsRequestCode = 200;

	/**
	 * ActiveImage selects a set in Start.Images and ActiveInd a picture within it; onCreate resets
	 * ActiveInd to 0, and next can push it one past the last index.
	 */
	public static int ActiveImage = 0;
	public static int ActiveInd = 0;
	public static int DrawColor = Color.BLACK;
	/**
	 * Stroke width in pixels, stepped 5, 10, 20 by the mode button.
	 */
	private int LineWidth = 5;
	public static DisplayMetrics dm;
	private Configuration PortraitConfig;
	/**
	 * Scratch bitmap built by PrepareSavePicture and recycled after each write.
	 */
	private static Bitmap toFile;

	private static ColorButtonView buttonView;

	static DottedView drawView;

	public static View c1Button;
	private View chooseImageButton;
	private static View saveButton;
	private static View shareButton;
	private static View modeButton;
	private static View clearButton;
	private static View nextButton;
	private static View prevButton;
	private static View undoButton;

	/**
	 * Path of the last PNG written; set to null when a write fails, which stops DoShare.
	 */
	private static String LastSavedFile;

	/**
	 * Pen modes cycle 2, 3, 4, 5 and back to 2 on each tap of the mode button.
	 */
	private static final int PEN_DRAW1 = 2;
	private static final int PEN_DRAW2 = 3;
	private static final int PEN_DRAW3 = 4;
	private static final int PEN_CLEAR = 5;

	private static int Mode;
	private static int PrevColor;
	private BannerAdView bannerAdView;
	Activity activity;
	public View backfill_adview;
	private AdView admob_adview;
	LinearLayout adLayout, backfillLayout;
	static ViewGroup.LayoutParams adparams;
	public static ViewGroup.LayoutParams drawViewParams;
	/**
	 * Pixel height reserved for the banner; onCreate subtracts it from the drawing view height.
	 */
	private static int adparams_height;

	/**
	 * Works out the banner height, then inflates dotted_admob and attaches whichever banner
	 * Start.ActiveBannerProvider selects. If setting up a banner throws, the inner catch falls
	 * back to a plain AdMob banner; if that also throws, the activity finishes.
	 */
	private void SetContentViewAD()
	{
		try {
			try {
				// Converts dp to pixels; for instance a 50 dp height on a density 2.0 screen gives
				// 100 px.
				adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AnalyticsMainApp.BANNER_AD_HEIGHT, getResources().getDisplayMetrics());
				// Leaderboard is tested first, so it wins when both wider sizes fit.
				if (AnalyticsMainApp.canFit(AnalyticsMainApp.IAB_LEADERBOARD_WIDTH, getResources()))
					adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AnalyticsMainApp.IAB_LEADERBOARD_HEIGHT, getResources().getDisplayMetrics());
				else
					if (AnalyticsMainApp.canFit(AnalyticsMainApp.MED_BANNER_WIDTH, getResources()))
						adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AnalyticsMainApp.MED_BANNER_HEIGHT, getResources().getDisplayMetrics());
				switch (Start.ActiveBannerProvider) {
					case ADMOB: {
						// Every branch inflates the same layout, so the view lookups in onCreate
						// work whichever provider is active.
						setContentView(R.layout.dotted_admob);

						admob_adview = new AdView(this);
						admob_adview.setAdSize(AdSize.SMART_BANNER);
						admob_adview.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

						adLayout = (LinearLayout) findViewById(R.id.ad);
						adLayout.addView(admob_adview);

						backfillLayout = (LinearLayout) findViewById(R.id.ad_backfill);
						// The house backfill view is shown first and the real ad stays hidden
						// until onAdLoaded swaps them.
						adLayout.setVisibility(View.GONE);
						backfillLayout.setVisibility(View.VISIBLE);
						backfill_adview = new View(this);
						backfillLayout = (LinearLayout) findViewById(R.id.ad_backfill);
						backfillLayout.addView(backfill_adview);
						adparams = backfillLayout.getLayoutParams();
						adparams.height = adparams_height;
						backfill_adview.setBackgroundResource(R.drawable.banner_640_100);
						// Opens the store page of a randomly chosen promo package, with the URI
						// scheme picked by build flavor.
						backfill_adview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent intent = null;
								Random rand = new Random();
								if (BuildConfig.FLAVOR.equals("Amazon"))
									intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=" + AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
								else
									if (BuildConfig.FLAVOR.equals("Samsung"))
										intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
									else
										intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));

								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);

							}
						});

						AdRequest adRequest;
						// Other flavors send only the child-directed tag; the GooglePlay flavor
						// also passes a families extras bundle to the AdMob adapter.
						if (!BuildConfig.FLAVOR.equals("GooglePlay"))
							adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
						else {
							Bundle extras = new Bundle();
							extras.putBoolean("is_designed_for_families", true);
							adRequest = new AdRequest.Builder()
									.addNetworkExtrasBundle(AdMobAdapter.class, extras)
									.tagForChildDirectedTreatment(true).build();
						}

						admob_adview.loadAd(adRequest);

						admob_adview.setAdListener(new AdListener() {
							@Override
							public void onAdOpened() {
								// Code to be executed when an ad opens an overlay that
								// covers the screen.
							}

							@Override
							public void onAdLoaded() {
								// Swaps in the loaded ad and gives its container the reserved
								// height.
								adLayout.setVisibility(View.VISIBLE);
								backfillLayout.setVisibility(View.GONE);
								adparams = adLayout.getLayoutParams();
								adparams.height = adparams_height;

							}

							@Override
							public void onAdLeftApplication() {
								// Code to be executed when the user has left the app.
							}

							@Override
							public void onAdFailedToLoad(int errorCode) {
								// On failure the backfill view stays up in place of the ad.
								adLayout.setVisibility(View.GONE);
								backfillLayout.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAdClosed() {
								// Code to be executed when the ad is closed.
							}


						});
					}
					break;
					case MMEDIA:
					// MMEDIA shares this branch; BannerAdView is built from the activity field,
					// which onCreate sets before calling this method.
					case HEYZAP: {

						setContentView(R.layout.dotted_admob);

						bannerAdView = new BannerAdView(activity);

						LinearLayout container = (LinearLayout) findViewById(R.id.ad);
						container.addView(bannerAdView);

						adparams = container.getLayoutParams();
						adparams.height = adparams_height;

						bannerAdView.load();
					}
					break;
					// No banner is added here, but adparams_height is still subtracted from the
					// drawing area in onCreate.
					default:
						setContentView(R.layout.dotted_admob);
						break;
				}
			} catch (Exception e) {
				// Fallback after any exception above: an AdMob banner without the backfill view.
				setContentView(R.layout.dotted_admob);
				admob_adview = new AdView(this);
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				adLayout = (LinearLayout) findViewById(R.id.ad);
				adLayout.addView(admob_adview);

				adparams = adLayout.getLayoutParams();
				adparams.height = adparams_height;

				AdRequest adRequest;
				if (!BuildConfig.FLAVOR.equals("GooglePlay"))
					adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
				else {
					Bundle extras = new Bundle();
					extras.putBoolean("is_designed_for_families", true);
					adRequest = new AdRequest.Builder()
							.addNetworkExtrasBundle(AdMobAdapter.class, extras)
							.tagForChildDirectedTreatment(true).build();
				}
				admob_adview.loadAd(adRequest);
			}
			} catch (Exception e) {
				// Reached only if the fallback itself throws.
				finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// An OutOfMemoryError anywhere in setup ends in quit instead of a crash.
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.PortraitConfig = getResources().getConfiguration();
			System.gc();
			dm = GetScreenResolution.GetDispMetrics(getWindowManager());
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Each opening of the screen starts at the first picture of the chosen set.
			ActiveInd = 0;
			this.activity = this;
			this.LineWidth = 5;
			// A screen left with the eraser gets its pen colour back
			if (Mode == PEN_CLEAR)
				DrawColor = PrevColor;
			Mode = PEN_DRAW1;
			SetContentViewAD();

			// These lookups need the layout inflated by SetContentViewAD.
			drawView = (DottedView) findViewById(R.id.draw_view);

			buttonView = (ColorButtonView) findViewById(R.id.button_view);


			c1Button = findViewById(R.id.col1);
			c1Button.setOnClickListener(this);
			chooseImageButton = findViewById(R.id.images);
			chooseImageButton.setOnClickListener(this);
			saveButton = findViewById(R.id.save);
			saveButton.setOnClickListener(this);
			shareButton = findViewById(R.id.share);
			shareButton.setOnClickListener(this);
			modeButton = findViewById(R.id.mode);
			modeButton.setOnClickListener(this);
			clearButton = findViewById(R.id.clear_all);
			clearButton.setOnClickListener(this);
			nextButton = findViewById(R.id.next);
			nextButton.setOnClickListener(this);
			prevButton = findViewById(R.id.prev);
			prevButton.setOnClickListener(this);
			undoButton = findViewById(R.id.undo);
			undoButton.setOnClickListener(this);


			ViewGroup.LayoutParams params;

			dm = GetScreenResolution.GetDispMetrics(getWindowManager());
			// Buttons are at most 96 px square and shrink so nine fit across; a 720 px wide screen
			// gives 720 / 9 = 80, while 1080 gives 120, so 96 is kept.
			int button_dim = 96;
			int NUMBER_OF_BUTTON = 9;
			if (dm.widthPixels / NUMBER_OF_BUTTON < 96)
				button_dim = dm.widthPixels / NUMBER_OF_BUTTON;

			params = c1Button.getLayoutParams();
			params.width = button_dim;
			params.height = button_dim;
			params = modeButton.getLayoutParams();
			params.width = button_dim;
			params.height = button_dim;
			params = clearButton.getLayoutParams();
			params.width = button_dim;
			params.height = button_dim;
			params = chooseImageButton.getLayoutParams();
			params.width = button_dim;
			params.height = button_dim;
			params = saveButton.getLayoutParams();
			params.width = button_dim;
			params.height = button_dim;
			params = shareButton.getLayoutParams();
			params.width = button_dim;
			params.height = button_dim;
			params = nextButton.getLayoutParams();
			params.width = button_dim;
			params.height = button_dim;
			params = prevButton.getLayoutParams();
			params.width = button_dim;
			params.height = button_dim;
			params = undoButton.getLayoutParams();
			params.width = button_dim;
			params.height = button_dim;

			drawViewParams = drawView.getLayoutParams();
			// params still refers to the undo button, whose height is button_dim; on a 1280 px
			// tall screen with 80 px buttons and a 100 px banner the drawing view gets 1100 px.
			drawViewParams.height = dm.heightPixels - params.height - adparams_height;

			// The static init runs before SetPicture loads the current picture.
			DottedView.DrawViewInit();
			drawView.SetPicture();

			// Paint is reapplied because DrawColor carries over from an earlier instance.
			DottedView.mPaint.setColor(DrawColor);
			DottedView.mPaint.setStrokeWidth(LineWidth);

			ColorButtonView.ControlButtonViewDottedInit();

			c1Button.invalidate();
			// On API 23 and up the permission is requested at most once, tracked by shouldWeAsk
			// and markAsAsked in shared preferences.
			writeExternalAccepted = hasPermission(perms[0]);
			if (canMakeSmores() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if ((!hasPermission(perms[0])) && shouldWeAsk(perms[0])) {
					requestPermissions(perms,
							permsRequestCode);
					markAsAsked(perms[0]);
				}
			}
		}
		catch (OutOfMemoryError e) {
			System.gc();
			quit();
		}
	}

	/**
	 * Opens a colour picker seeded with DrawColor. OK stores the new colour, applies it to the pen
	 * paint and redraws; cancel changes nothing. A NullPointerException, such as from views
	 * already nulled by quit, is printed instead of crashing.
	 */
	private static void changeDrawColor(Context c)
	{
		AmbilWarnaDialog awdialog = new AmbilWarnaDialog(c, DrawColor, new AmbilWarnaDialog.OnAmbilWarnaListener()
		{
			@Override
			public void onCancel(AmbilWarnaDialog dialog)
			{
				;
			}
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color)
			{
				try {
					DrawColor = color;
					DottedView.mPaint.setColor(DrawColor);
					InvalidateAllViews();
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
		awdialog.show();
	}

	/**
	 * Redraws the drawing view and both button views so they show the current colour and mode.
	 */
	private static void InvalidateAllViews()
	{
		drawView.invalidate();
		c1Button.invalidate();
		buttonView.invalidate();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Only the AdMob paths create this view, so other providers skip this.
		if (admob_adview != null)
			admob_adview.resume();
	}

	/**
	 * Returns true unless the permission key is stored as false. When Start.settings is null it
	 * creates both settings and Start.editor, which markAsAsked then uses.
	 */
	private boolean shouldWeAsk(String permission) {
		boolean tmp;
		if (Start.settings != null)
			tmp = Start.settings.getBoolean(permission, true);
		else {
			Start.settings = getSharedPreferences("LearnToDrawPrefs", MODE_PRIVATE);
			Start.editor = Start.settings.edit();
			tmp = Start.settings.getBoolean(permission, true);
		}
		return (tmp);
	}

	private void markAsAsked(String permission) {
		Start.editor.putBoolean(permission, false);
		Start.editor.commit();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		// Only results for this screen's request code update the flag.
		switch (requestCode) {
			case permsRequestCode:
				// an empty result means the request was cancelled
				writeExternalAccepted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
				break;
		}
	}

	private boolean hasPermission(String perm) {
		// True below API 23, where permissions are granted at install; otherwise the runtime check
		// decides.
		return(!canMakeSmores() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (checkSelfPermission(perm)== PackageManager.PERMISSION_GRANTED));
	}

	private boolean canMakeSmores() {
		// True from API 23 up, the same bound as the M checks beside it.
		return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	@Override
	protected void onPause()
	{
		if (admob_adview != null)
			admob_adview.pause();
		super.onPause();
	}

	private static void PrepareSavePicture()
	{
		try {
			// Sized to the drawing view; white is painted first so transparent areas of mBitmap
			// come out white in the PNG.
			toFile = Bitmap.createBitmap(DottedView.Width, DottedView.Height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(toFile);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(DottedView.mBitmap, 0, 0, null);
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the drawing as a PNG named prefix plus the millisecond clock into a LearnToDraw
	 * folder on external storage, so the prefix with clock 12345 gives LearnToDraw12345.png.
	 * isSilent suppresses the success toast and is used when sharing.
	 */
	private void StoreByteImage(String nameFile, boolean isSilent)
	{
		try {
			File sdImageMainDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/LearnToDraw");
			sdImageMainDirectory.mkdirs();
			FileOutputStream os;
			String fileBaseName = nameFile + System.currentTimeMillis();
			// Set before writing, so the IOException path can reset it to null.
			LastSavedFile = sdImageMainDirectory.toString() + "/" + fileBaseName + ".png";
			os = new FileOutputStream(sdImageMainDirectory.toString() + "/" + fileBaseName + ".png");
			PrepareSavePicture();
			// PNG is lossless, so the quality argument has no effect.
			toFile.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
			os.close();
			if (!isSilent)
				Toast.makeText(getBaseContext(), getString(R.string.img_saved),
						Toast.LENGTH_SHORT).show();
			File file = new File(sdImageMainDirectory.toString() + "/" + fileBaseName +
					".png");
			// The media scan makes the new file show up in gallery apps.
			new SingleMediaScanner(this, file);
			// Frees the pixel memory; PrepareSavePicture builds a new bitmap on every save.
			toFile.recycle();
		}
		catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), getString(R.string.img_not_saved), Toast.LENGTH_SHORT).show();
			LastSavedFile = null;
		}
	}

	private void DoShare()
	{
		// With permission, saves silently and sends the file through a chooser. Without it, a
		// dialog explains and its OK button requests the permission again; the user must tap share
		// again after granting.
		if (writeExternalAccepted) {
			StoreByteImage("LearnToDraw", true);
			if (LastSavedFile == null)
				return;
			File file = new File(LastSavedFile);
			final Uri uri = Uri.fromFile(file);
			final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(intent, ""));
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.request_write_permission));
			builder.setPositiveButton(getString(R.string.ok_msg), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						requestPermissions(perms,
								permsRequestCode);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back asks whether to save before leaving instead of closing at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyFinish();
			return (true);
		}
		return (super.onKeyDown(keyCode, event));
	}

	private void MyFinish()
	{
		// Yes saves with a toast and then quits; No quits without saving.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exit_msg_coloring));
		builder.setPositiveButton(getString(R.string.yes_msg), new
				DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						StoreByteImage("LearnToDraw", false);
						quit();
					}
				});
		builder.setNegativeButton(getString(R.string.no_msg), new
				DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						quit();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void onDestroy()
	{
		if (bannerAdView != null)
			bannerAdView.destroy();
		if (admob_adview != null)
			admob_adview.destroy();
		super.onDestroy();
		// Start.ShowInterstitial runs after the ad views are destroyed.
		Start.ShowInterstitial();
	}

	private void quit()
	{
		// Static fields would otherwise keep these views reachable after the activity finishes.
		undoButton = null;
		c1Button = null;
		modeButton = null;
		clearButton = null;
		chooseImageButton = null;
		saveButton = null;
		shareButton = null;
		prevButton = null;
		nextButton = null;
		if (drawView != null) {
			drawView.Clean();
			drawView = null;
		}
		if (buttonView != null) {
			buttonView.Clean();
			buttonView = null;
		}
		System.gc();
		super.finish();
	}

	/**
	 * Shared by save and share, so a tap on either within 1000 ms of the last accepted one is
	 * ignored; a save at 5000 ms makes a share at 5600 ms a no-op.
	 */
	private long mLastClickTime = 0;

	public void onClick(View v)
	{

		// Catches null references such as Start.Images before it is loaded, or views nulled by
		// quit.
		try {
			switch (v.getId()) {
				case R.id.save:
					if ((SystemClock.elapsedRealtime() - mLastClickTime) >= 1000) {
						mLastClickTime = SystemClock.elapsedRealtime();
						StoreByteImage("LearnToDraw", false);
					}
					break;
				case R.id.col1:
					// The colour picker is disabled in eraser mode so white is not replaced.
					if (Mode != PEN_CLEAR)
						changeDrawColor(this);
					break;


				case R.id.share:
					if ((SystemClock.elapsedRealtime() - mLastClickTime) >= 1000) {
						mLastClickTime = SystemClock.elapsedRealtime();
						DoShare();
					}
					break;

				case R.id.mode:
					// Widths run 5, 10, 20, then the eraser keeps 20 and paints white after saving
					// the pen colour in PrevColor; the next tap restores that colour and width 5.
					switch (Mode) {
						case PEN_DRAW1:
							modeButton.setBackgroundResource(R.drawable.pencil2);
							LineWidth = 10;
							Mode = PEN_DRAW2;
							break;
						case PEN_DRAW2:
							modeButton.setBackgroundResource(R.drawable.pencil3);
							LineWidth = 20;
							Mode = PEN_DRAW3;
							break;
						case PEN_DRAW3:
							modeButton.setBackgroundResource(R.drawable.eraser);
							LineWidth = 20;
							PrevColor = DrawColor;
							DrawColor = Color.WHITE;
							DottedView.mPaint.setColor(DrawColor);
							Mode = PEN_CLEAR;
							break;
						case PEN_CLEAR:
							modeButton.setBackgroundResource(R.drawable.pencil1);
							Mode = PEN_DRAW1;
							LineWidth = 5;
							DrawColor = PrevColor;
							break;
						default:
							break;
					}
					// Applied after the switch so every mode change updates the paint width.
					DottedView.mPaint.setStrokeWidth(LineWidth);
					InvalidateAllViews();
					break;

				case R.id.clear_all:
					drawView.ClearDraw();
					break;

				case R.id.images:
					// Shows an interstitial, then opens choose_book, only once Start.Images has
					// been loaded.
					if (Start.Images != null) {
						Start.ShowInterstitial();
						Intent intent = new Intent(v.getContext(), choose_book.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					break;

				case R.id.undo:
					drawView.UnDo();
					break;

				case R.id.prev:
					// Stops at the first picture.
					if (ActiveInd > 0) {
						ActiveInd--;
						drawView.ChangePicture();
					}
					break;
				case R.id.next:
					// With three pictures, indices 0 to 2: from 2, next moves to 3 and clears the
					// dots instead of loading a picture; at 3 nothing changes, and prev returns to
					// 2.
					if (ActiveInd < (Start.Images.get(ActiveImage).size() - 1)) {
						ActiveInd++;
						drawView.ChangePicture();
					} else
					if (ActiveInd == Start.Images.get(ActiveImage).size() - 1) {
						ActiveInd++;
						DottedView.points.clear();
						InvalidateAllViews();
					}
					break;
				default:
					break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}
}
