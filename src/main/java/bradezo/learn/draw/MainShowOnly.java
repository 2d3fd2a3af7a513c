/*
 * Runs a full-screen slide show that steps through the stages of a drawing, with a banner ad strip
 * under it. onCreate starts a one-second Timer whose task posts Timer_Tick to the UI thread. Each
 * tick acts on the static LastShowAction: it either advances the picture through NextAction or
 * opens the choose_book screen, then resets the action to NONE. SetContentViewAD picks the layout
 * and banner type from Start.ActiveBannerProvider and stores the banner height, which onCreate
 * subtracts from the screen height to size the show view. The button bitmaps, metrics, image
 * indexes and busy flag are static shared state that quit releases.
 */
package bradezo.learn.draw;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.heyzap.sdk.ads.BannerAdView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import bradezo.learn.draw.util.GetScreenResolution;

/**
 * 
 * Show created images in slide show fashion
 * 
 *
 */

public class MainShowOnly extends Activity {
	/**
	 * Side length in pixels of the four button bitmaps, at most 96 and reduced so eight buttons
	 * fit across the screen width.
	 */
	static int button_dim;
	public static Bitmap bNext;
	public static Bitmap bChooseImage;
	public static Bitmap bPointer;
	public static Bitmap bRepeat;
	public static DisplayMetrics dm;
	public View backfill_adview;
	/**
	 * Index into Start.Images of the image being shown; ActiveInd is the step within it, and
	 * NextAction compares it with that image's step count.
	 */
	public static int ActiveImage = 0;
	public static int ActiveInd = 0;	
	LinearLayout adLayout;
	LinearLayout backfillLayout;
	private Timer myTimer;
	/**
	 * Set by NextAction once SetPicture is called; while true, ticks neither advance the picture
	 * nor open the chooser.
	 */
	public static boolean ShowIsBusy;
	/**
	 * Counts CHOOSE_IMAGE ticks while Start.Images is non-null; 3 to 2 to 1 to 0 shows an
	 * interstitial and resets to 3.
	 */
	private int CountToNextInterstitialShow = 3;
	/**
	 * Keeps a second chooser launch from starting while one is pending; cleared on launch and set
	 * again in onResume.
	 */
	private static boolean isChooseImageFinished = true;
    public enum SHOW_BUTTONS
    {
    	NONE,
    	NEXT,
    	CHOOSE_IMAGE
    };
    /**
     * Pending button action, read and then reset once per tick.
     */
    public static SHOW_BUTTONS LastShowAction;
    private static ShowViewOnly.ShowOnlyThread mShowThread;	
    private Configuration PortraitConfig ;
	private AdView admob_adview;
	private static int adparams_height;
	private BannerAdView bannerAdView;
	static ShowViewOnly showView;
	static ViewGroup.LayoutParams adparams;
	public static ViewGroup.LayoutParams showViewParams;

	
	Activity activity;

	/**
	 * Runs on the UI thread, posted by TimerMethod once a second.
	 */
	private Runnable Timer_Tick = new Runnable() 
	{
		public void run() 
		{
			switch(LastShowAction)
			{
			case NEXT:
			{
				NextAction();
			}
			break;		
			
			case CHOOSE_IMAGE:
			{
				if(Start.Images != null)
				{
					// The counter drops even when the chooser launch is skipped because the show
					// is busy.
					CountToNextInterstitialShow--;
					if(CountToNextInterstitialShow == 0)
					{
						CountToNextInterstitialShow = 3;
						Start.ShowInterstitial();
					}
					if(!ShowIsBusy && isChooseImageFinished)
					{
						isChooseImageFinished = false;
						Intent intent = new Intent(getApplicationContext(), choose_book.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			}	
			break;
			default:
			break;
			}
			// The action is cleared on every tick, so a press that was skipped because the show
			// was busy is dropped rather than retried.
			LastShowAction = SHOW_BUTTONS.NONE;
		}
	};

	/**
	 * Calls setContentView on every path, so it must run before any findViewById. It also sets
	 * adparams_height; a failure in the first attempt falls back to a plain AdMob banner, and a
	 * failure there finishes the activity.
	 */
	private void SetContentViewAD()
	{
		try
		{
			try
			{
				// Starts from the default banner height, then takes the leaderboard height if that
				// width fits, otherwise the medium banner height if that fits.
				adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AnalyticsMainApp.BANNER_AD_HEIGHT, getResources().getDisplayMetrics());	  			
				if(AnalyticsMainApp.canFit(AnalyticsMainApp.IAB_LEADERBOARD_WIDTH, getResources()))
				{
					adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AnalyticsMainApp.IAB_LEADERBOARD_HEIGHT, getResources().getDisplayMetrics()); 
				}
				else if(AnalyticsMainApp.canFit(AnalyticsMainApp.MED_BANNER_WIDTH, getResources()))
				{
					adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AnalyticsMainApp.MED_BANNER_HEIGHT, getResources().getDisplayMetrics());
				}
				switch(Start.ActiveBannerProvider)
				{
				case ADMOB:
				{
					AdRequest adRequest;
					// The AdMob view starts hidden and a local backfill view showing a bundled
					// banner drawable takes its place until onAdLoaded swaps them.
					setContentView(R.layout.main_admob_show_only);
					admob_adview = new AdView(this);
					admob_adview.setAdSize(AdSize.SMART_BANNER);
					admob_adview.setAdUnitId("ca-app-pub-0000000000000000/0000000000");			
					adLayout = (LinearLayout) findViewById(R.id.ad);
					adLayout.addView(admob_adview);			
					backfillLayout = (LinearLayout) findViewById(R.id.ad_backfill);			
					adLayout.setVisibility(View.GONE);
					backfillLayout.setVisibility(View.VISIBLE);
					backfill_adview = new View(this);
					backfillLayout = (LinearLayout) findViewById(R.id.ad_backfill);			
					backfillLayout.addView(backfill_adview);
					adparams=backfillLayout.getLayoutParams();
					adparams.height=adparams_height;
					backfill_adview.setBackgroundResource(R.drawable.banner_640_100);
					// A tap on the backfill opens a randomly chosen promo package in the store
					// whose URL scheme matches the build flavor.
					backfill_adview.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Intent intent;
							if(BuildConfig.FLAVOR.equals("Amazon"))
							{
								Random rand = new Random();
								int i = rand.nextInt(AnalyticsMainApp.PromoPackages.length);				
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/gp/mas/dl/android?p="+AnalyticsMainApp.PromoPackages[i]));
							}
							else if(BuildConfig.FLAVOR.equals("Samsung"))
							{
								Random rand = new Random();
								int i = rand.nextInt(AnalyticsMainApp.PromoPackages.length);				
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/"+AnalyticsMainApp.PromoPackages[i]));
							}
							else
							{
								Random rand = new Random();
								int i = rand.nextInt(AnalyticsMainApp.PromoPackages.length);				
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+AnalyticsMainApp.PromoPackages[i]));
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});
					// Every request is tagged child-directed; only the GooglePlay flavor adds the
					// designed-for-families extras bundle.
					if(!BuildConfig.FLAVOR.equals("GooglePlay"))
					{
						adRequest = new AdRequest.Builder()
						.tagForChildDirectedTreatment(true)
						.build();
						admob_adview.loadAd(adRequest);
					}
					else
					{
						Bundle extras = new Bundle();
						extras.putBoolean("is_designed_for_families", true);
						adRequest = new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.tagForChildDirectedTreatment(true)
						.build();
						admob_adview.loadAd(adRequest);    
					}
					admob_adview.setAdListener(new AdListener() {// Listen for ad-related events.

						public void onAdClosed() {}

						// A failed load switches back to the backfill view.
						public void onAdFailedToLoad(int errorCode) {				
							adLayout.setVisibility(View.GONE);
							backfillLayout.setVisibility(View.VISIBLE);
						}
						public void onAdLeftApplication() {}
						public void onAdLoaded() {
							adLayout.setVisibility(View.VISIBLE);
							backfillLayout.setVisibility(View.GONE);
							// Once an ad loads, the stored height is applied to the ad container
							// instead of the backfill.
							adparams=adLayout.getLayoutParams();
							adparams.height=adparams_height;
						}
						public void onAdOpened() {}
					});		
				}
				break;
				case HEYZAP:
				case MMEDIA:
				{
					setContentView(R.layout.main_admob_show_only);
					// Built with the activity field, which onCreate sets before calling this
					// method.
					bannerAdView = new BannerAdView(activity);
					LinearLayout ad_placeholder = (LinearLayout) findViewById(R.id.ad);
					ad_placeholder.addView(bannerAdView);
					adparams = ad_placeholder.getLayoutParams();
					adparams.height=adparams_height;
					bannerAdView.load();
				}
				break;
				default:
				{
					// With no banner provider matched, only the layout is set, but adparams_height
					// from above still shortens the show view.
					setContentView(R.layout.main_admob_show_only);
				}
				break;
				}
			}
			catch(Exception e)
			{
				setContentView(R.layout.main_admob_show_only);
				AdRequest adRequest;
				admob_adview = new AdView(this);
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId("ca-app-pub-0000000000000000/0000000000");			
				adLayout = (LinearLayout) findViewById(R.id.ad);
				adLayout.addView(admob_adview);
				adparams=adLayout.getLayoutParams(); 
				adparams.height=adparams_height;			
				if(!BuildConfig.FLAVOR.equals("GooglePlay"))
				{
					adRequest = new AdRequest.Builder()
					.tagForChildDirectedTreatment(true)
					.build();
				}
			else
			{
				Bundle extras = new Bundle();
				extras.putBoolean("is_designed_for_families", true);
				adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.tagForChildDirectedTreatment(true)
				.build();
			}
			admob_adview.loadAd(adRequest);    
		}
	}
	catch(Exception e)
	{
		// Reached only if the fallback banner also threw.
		finish();
	}
}

@Override
public void onConfigurationChanged(Configuration newConfig) 
{
	// Forwards the configuration captured in onCreate instead of newConfig.
	super.onConfigurationChanged(PortraitConfig);
}

@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			PortraitConfig = getResources().getConfiguration();
			System.gc();
			dm = GetScreenResolution.GetDispMetrics(getWindowManager());
			requestWindowFeature(Window.FEATURE_NO_TITLE);
				
			ActiveInd = 0;
			activity = this;
			ShowIsBusy = false;
			LastShowAction = SHOW_BUTTONS.NONE;
			// The first run is immediate and later runs come every 1000 ms on a timer thread.
			// Ticks may arrive before showView is set, which NextAction guards against.
			myTimer = new Timer();
			myTimer.schedule(new TimerTask() 
			{
				@Override
				public void run() {TimerMethod();
				}
			}, 0, 1000);

			// Must precede the findViewById below, because the content view is set inside.
			SetContentViewAD();

			showView = (ShowViewOnly)findViewById(R.id.show_view);
			// Kept so quit can stop and interrupt the drawing thread.
			MainShowOnly.mShowThread = ShowViewOnly.getThread();

			dm = GetScreenResolution.GetDispMetrics(getWindowManager());

			int NUMBER_OF_BUTTON = 8;
			button_dim = 96;
			// Example: width 480 gives 480/8 = 60, below 96, so buttons are 60 px; width 1080
			// gives 135, so they stay 96.
			if(dm.widthPixels/NUMBER_OF_BUTTON < 96)
			{
				button_dim = dm.widthPixels/NUMBER_OF_BUTTON;
			}
			showViewParams=showView.getLayoutParams();
			// The show view fills the screen above the banner strip.
			showViewParams.height=dm.heightPixels-adparams_height;
			showViewParams.width=dm.widthPixels;		
			
			MainShowOnly.bNext = Bitmap.createScaledBitmap( BitmapFactory.decodeResource(this.getResources(), R.drawable.next_button), button_dim, button_dim, true);
			MainShowOnly.bChooseImage = Bitmap.createScaledBitmap( BitmapFactory.decodeResource(this.getResources(), R.drawable.images), button_dim, button_dim, true);
			MainShowOnly.bPointer = Bitmap.createScaledBitmap( BitmapFactory.decodeResource(this.getResources(), R.drawable.pointer), button_dim, button_dim, true);
			MainShowOnly.bRepeat = Bitmap.createScaledBitmap( BitmapFactory.decodeResource(this.getResources(), R.drawable.repeat), button_dim, button_dim, true);
			System.gc();

			// A result of 0 means initialisation failed; returning here skips SetFirstPicture.
			if(ShowViewOnly.ShowViewInit() == 0)
			{
				quit();
				return;
			}

			if(showView.SetFirstPicture(0) == 0)
			{
				quit();
			}
		}
		catch(OutOfMemoryError e)
		{
			System.gc();
			quit();
		}
	}

	/**
	 * While not busy, a remaining step is drawn and the show marked busy; past the last step, the
	 * current image restarts from its first picture. Example: an image with 5 steps and ActiveInd
	 * 5 restarts.
	 */
	private void NextAction()
	{
		if(ShowIsBusy == false)
		{
			if(ActiveInd < Start.Images.get(ActiveImage).size())
			{
				if(showView != null)
				{
					showView.SetPicture();
				}
				ShowIsBusy = true;
			}
			else
			{
				if(showView != null)
				{
					showView.SetFirstPicture(MainShowOnly.ActiveImage);
				}
			}
		}
	}

	private void TimerMethod() 
	{
		// Timer threads cannot touch views, so the tick is handed to the UI thread.
		runOnUiThread(Timer_Tick);
	}

	@Override					    		
	protected void onPause()
	{
		if(admob_adview!=null) admob_adview.pause();
		super.onPause();
		// Stops the drawing thread on pause; onResume here does not restart it.
		if(ShowViewOnly.getThread() != null)
		{
			ShowViewOnly.getThread().setRunning(false);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(admob_adview!=null) admob_adview.resume();
		isChooseImageFinished = true;
	}
	
	@Override
	public void onDestroy()
	{
		if(bannerAdView != null) bannerAdView.destroy();
		if(admob_adview != null) admob_adview.destroy();
		super.onDestroy();
		// Cancelling the timer stops further ticks from being posted after destruction.
		myTimer.cancel();
		myTimer = null;
		Timer_Tick = null;
		Start.ShowInterstitial();
	}

	private void quit()
	{
		// Cleans the view first, waits one second, then stops and interrupts the drawing thread.
		// The static bitmaps are recycled only after that.
		if(showView != null)
        {
			showView.Clean();
			showView = null;
        }
		try 
		{
			Thread.sleep(1000);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}

		if(mShowThread != null)
        {
			mShowThread.setRunning(false);

			mShowThread.interrupt();
			mShowThread = null;
       }

		if(MainShowOnly.bNext != null)
		{    		    		
			MainShowOnly.bNext.recycle();
			MainShowOnly.bNext = null;
		}
		if(MainShowOnly.bChooseImage != null)
		{    		    		
			MainShowOnly.bChooseImage.recycle();
			MainShowOnly.bChooseImage = null;
		}
		if(MainShowOnly.bPointer != null)
		{    		    		
			MainShowOnly.bPointer.recycle();
			MainShowOnly.bPointer = null;
		}	
		if(MainShowOnly.bRepeat != null)
		{   			    		
			MainShowOnly.bRepeat.recycle();
			MainShowOnly.bRepeat = null;
		}
		System.gc();
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back goes through quit so the bitmaps and drawing thread are released; returning
			// true consumes the key.
			quit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
