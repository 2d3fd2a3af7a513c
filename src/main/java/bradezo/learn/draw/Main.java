/*
 * Runs the drawing screen: a ShowView on top plays reference pictures, a DrawView below takes the
 * user's strokes, and a row of tool buttons and a banner ad strip complete the layout. onCreate
 * goes fullscreen, starts a one-second timer, builds the ad layout, sizes the buttons, and splits
 * the remaining height between the two views. It then initialises the views' static state and may
 * ask for storage write permission. Much state is static and shared with the view classes:
 * DrawColor, DrawView.mPaint, ActiveImage/ActiveInd, ShowIsBusy and LastShowAction, which the
 * timer reads on the UI thread. Save and share write the drawing as a PNG on white; the back key
 * offers a save before quit() releases views, the show thread and bitmaps.
 */
package bradezo.learn.draw;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.util.Timer;
import java.util.TimerTask;

import bradezo.learn.draw.util.GetScreenResolution;
import bradezo.learn.draw.util.SingleMediaScanner;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Main extends Activity implements View.OnClickListener  {

	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
	 * recognise the storage answer.
	 */
	private static  final int perms_Share_code = 200;

	/**
	 * Filled in onCreate; widthPixels sizes the buttons and heightPixels is split between the show
	 * and draw views.
	 */
	public static  DisplayMetrics dm;

	/**
	 * ActiveImage indexes the picture set in Start.Images and ActiveInd is the position within it;
	 * Timer_Tick compares ActiveInd with that set's size, and onCreate resets ActiveInd to 0.
	 */
	public static int ActiveImage = 0;
	public static int ActiveInd = 0;


	// Editor
	public static int DrawColor = Color.BLACK;
	/**
	 * Holds the pen colour while the eraser paints white, so leaving eraser mode or recreating the
	 * screen can restore it.
	 */
	private static int PrevColor;
	/**
	 * Stroke width in pixels applied to DrawView.mPaint: 5, 10, then 20 as the mode button cycles.
	 */
	private int LineWidth = 5;

	/**
	 * Mode cycles DRAW1, DRAW2, DRAW3, CLEAR and back to DRAW1 on each mode click; being static it
	 * outlives the activity, hence the eraser check in onCreate.
	 */
	private static final int PEN_DRAW1=2;
	private static final int PEN_DRAW2=3;
	private static final int PEN_DRAW3=4;
	private static final int PEN_CLEAR=5;
	private static int Mode;

	public static enum SHOW_BUTTONS {NONE,NEXT,PREV,REPEAT};

	private static final String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Gates DoShare; refreshed from the real permission state in onCreate and from the permission
	 * callback.
	 */
	private static boolean writeExternalAccepted  = true;

	private static ColorButtonView buttonView;
	private View chooseImageButton;
	private static View clearButton;
	private static View saveButton;
	private static View shareButton;

	public static View modeButton;
	public static View c1Button;
	private static View undoButton;
	
	/**
	 * Icons scaled to the button width in onCreate and recycled in quit().
	 */
	public static Bitmap bNext;
	public static Bitmap bRepeat;
	public static Bitmap bPointer;

	/**
	 * Composite built by PrepareSavePicture and recycled right after StoreByteImage writes it.
	 */
	private static Bitmap toFile;
	/**
	 * Path of the last PNG written, or null after a failed write; DoShare shares this file.
	 */
	private static String LastSavedFile;

	static DrawView drawView;
	static ShowView showView;

	private AdView admob_adview;

	Activity activity;

	/**
	 * The timer only advances the show while this is false, and sets it true when it starts a
	 * picture.
	 */
	public static boolean ShowIsBusy ;
	public static  SHOW_BUTTONS LastShowAction;
	private static ShowView.ShowThread mShowThread;

	private Timer myTimer;

	private Configuration PortraitConfig;

	private BannerAdView bannerAdView;


	public static   ViewGroup.LayoutParams showViewParams ;
	public static   ViewGroup.LayoutParams drawViewParams ;
	static ViewGroup.LayoutParams adparams ;

	private static  int adparams_height ;
	/**
	 * Shared by save and share, so tapping one and then the other within a second is also ignored.
	 */
	private long mLastClickTime = 0;
    public View  backfill_adview;

	LinearLayout adLayout;
	LinearLayout backfillLayout;

	/**
	 * Converts the ad strip height from dp to pixels (for instance, 50 dp at density 2.0 gives 100
	 * px), then builds the ad views for the active provider. Every path sets the same main_admob
	 * layout, so the findViewById calls in onCreate always find their views.
	 */
	private void SetContentViewAD() {


		try {
			adparams_height = (int)TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, AnalyticsMainApp.BANNER_AD_HEIGHT, getResources().getDisplayMetrics());
            // The largest banner that fits wins: leaderboard first, then medium banner, otherwise
            // the default banner height stays.
            if (AnalyticsMainApp.canFit(AnalyticsMainApp.IAB_LEADERBOARD_WIDTH, getResources())){
                adparams_height =  (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, AnalyticsMainApp.IAB_LEADERBOARD_HEIGHT, getResources().getDisplayMetrics());

            } else if(AnalyticsMainApp.canFit(AnalyticsMainApp.MED_BANNER_WIDTH, getResources())) {
                adparams_height =  (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, AnalyticsMainApp.MED_BANNER_HEIGHT, getResources().getDisplayMetrics());
            }

			switch (Start.ActiveBannerProvider){

				case ADMOB:

			 		setContentView(R.layout.main_admob);

					admob_adview = new AdView(this);
					admob_adview.setAdSize(AdSize.SMART_BANNER);
					admob_adview.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					adLayout = (LinearLayout) findViewById(R.id.ad);
                    adLayout.addView(admob_adview);
                    backfillLayout = (LinearLayout) findViewById(R.id.ad_backfill);
                    // The backfill banner is shown until an ad loads; the listener below swaps the
                    // two strips.
                    adLayout.setVisibility(View.GONE);
                    backfillLayout.setVisibility(View.VISIBLE);

                    // The backfill is a plain View with an image background; tapping it opens a
                    // store page for a randomly chosen promo package.
                    backfill_adview  = new View(this);
                    backfillLayout = (LinearLayout) findViewById(R.id.ad_backfill);
                    backfillLayout.addView(backfill_adview);

                    adparams = backfillLayout.getLayoutParams();
                    adparams.height = adparams_height;

                    backfill_adview.setBackgroundResource(R.drawable.banner_640_100);
                    backfill_adview.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            // nextInt(length) yields 0 to length-1, so with three packages each
                            // index 0, 1 or 2 can be picked; the build flavour picks the store
                            // link scheme.
                            Random rand = new Random();
                            if (BuildConfig.FLAVOR.equals("Amazon")){
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/gp/mas/dl/android?p="+
                                        AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
                            } else if (BuildConfig.FLAVOR.equals("Samsung")){
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/"+
                                        AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
                            } else {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+
                                        AnalyticsMainApp.PromoPackages[rand.nextInt(AnalyticsMainApp.PromoPackages.length)]));
                            }
                            // NEW_TASK lets the store open as its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }
                    });


					AdRequest adRequest;

					// Non-GooglePlay builds send a child-directed request only; GooglePlay builds
					// also pass the families extras bundle to the adapter.
					if (!BuildConfig.FLAVOR.equals("GooglePlay")){
						adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
						admob_adview.loadAd(adRequest);
					}
					else {
						// mediation SETTINGS for 'designated for families (comply with
						// 		families policy and requirements)
						Bundle extras = new Bundle();
						extras.putBoolean("is_designed_for_families", true);
						adRequest = new AdRequest.Builder()
								.addNetworkExtrasBundle(AdMobAdapter.class, extras)
								.tagForChildDirectedTreatment(true) .build();
						admob_adview.loadAd(adRequest);

					}

					admob_adview.setAdListener(new AdListener() {
						@Override public void onAdFailedToLoad(int i) {
							// Code to be executed when an ad request fails.
							adLayout.setVisibility(View.GONE);
							backfillLayout.setVisibility(View.VISIBLE);
						}
						@Override public void onAdOpened() { }
						@Override public void onAdLoaded() {
							// Code to be executed when an ad finishes loading.
							adLayout.setVisibility(View.VISIBLE);
							backfillLayout.setVisibility(View.GONE);
							// The ad strip gets the same pixel height the backfill had, keeping
							// the height onCreate subtracted correct.
							adparams = adLayout.getLayoutParams();
							adparams.height = adparams_height;
						}
						@Override public void onAdClosed() {} 
						@Override public void onAdLeftApplication() {}
					});

					break;
				// MMEDIA falls through to the HEYZAP branch.
				case MMEDIA:
				case HEYZAP:

					setContentView(R.layout.main_admob);


					// Uses the activity field, which onCreate assigns before calling this method.
					bannerAdView = new BannerAdView(activity);
					LinearLayout ll = (LinearLayout) findViewById(R.id.ad);
					ll.addView(bannerAdView);

					adparams = ll.getLayoutParams();
					adparams.height = adparams_height;

					bannerAdView.load();

					break;

				// No banner is created here, yet adparams_height is still subtracted from the view
				// heights in onCreate.
				default:

					setContentView(R.layout.main_admob);
			}
		}
		catch (Exception e){

			// Any exception above falls back to a plain AdMob banner; if that also throws, the
			// activity finishes.
			try{

				setContentView(R.layout.main_admob);
				admob_adview = new AdView(this);
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				adLayout = (LinearLayout) findViewById(R.id.ad);
				adLayout.addView(admob_adview);

	            adparams = adLayout.getLayoutParams();
	            adparams.height = adparams_height;

				AdRequest  adRequest;

				if (!BuildConfig.FLAVOR.equals("GooglePlay")){
					adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
				}
				else {
						// mediation SETTINGS for 'designated for families (comply with
						// 		families policy and requirements)
						Bundle extras = new Bundle();
						extras.putBoolean("is_designed_for_families", true);
						adRequest = new AdRequest.Builder()
								.addNetworkExtrasBundle(AdMobAdapter.class, extras)
								.tagForChildDirectedTreatment(true) .build();
				}

				admob_adview.loadAd(adRequest);

			}
			catch (Exception ee){

				finish();
			}
		}

	}

	/**
	 * The whole setup sits inside an OutOfMemoryError catch, which falls back to quit().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {

			super.onCreate(savedInstanceState);
			// A window feature must be requested before setContentView, which runs later inside
			// SetContentViewAD.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

			PortraitConfig = getResources().getConfiguration();
         
			System.gc();

			dm = GetScreenResolution.GetDispMetrics(getWindowManager());

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			ActiveInd = 0;
			activity = this;

			ShowIsBusy = false;
			LastShowAction =SHOW_BUTTONS.NONE;

			// TimerTask runs on a timer thread, so each tick, starting at once and then every 1000
			// ms, is forwarded to the UI thread by TimerMethod.
			myTimer = new Timer();
			myTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					TimerMethod();
				}

			}, 0, 1000);

			LineWidth = 5;
			// A screen left with the eraser gets its pen colour back
			if (Mode == PEN_CLEAR) {
				DrawColor = PrevColor;
			}
			// Each new screen starts in the thin pen mode with width 5.
			Mode = PEN_DRAW1;
         
			// Must run before the findViewById calls below, because it sets the content view.
			SetContentViewAD();

			buttonView = (ColorButtonView) findViewById(R.id.button_view);
			drawView = (DrawView) findViewById(R.id.draw_view);
			showView = (ShowView) findViewById(R.id.show_view);
			mShowThread = ShowView.getThread();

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

			undoButton = findViewById(R.id.undo);
			undoButton.setOnClickListener(this);

			dm = GetScreenResolution.GetDispMetrics(getWindowManager());

			// Buttons are 96 px unless seven of them do not fit: a 720 px width gives 102, so 96
			// stays; a 480 px width gives 68.
			int button_dim = 96;
			final int NUMBER_OF_BUTTON = 7;
			if (dm.widthPixels / NUMBER_OF_BUTTON < 96) {
				button_dim = dm.widthPixels/ NUMBER_OF_BUTTON;
			}

			ViewGroup.LayoutParams lp = c1Button.getLayoutParams();
			lp.width = button_dim;
			lp.height = button_dim;

			lp = modeButton.getLayoutParams();
			lp.width = button_dim;
			lp.height = button_dim;

			lp = clearButton.getLayoutParams();
			lp.width = button_dim;
			lp.height = button_dim;

			lp = chooseImageButton.getLayoutParams();
			lp.width = button_dim;
			lp.height = button_dim;

			lp = saveButton.getLayoutParams();
			lp.width = button_dim;
			lp.height = button_dim;

			lp = shareButton.getLayoutParams();
			lp.width = button_dim;
			lp.height = button_dim;

			lp = undoButton.getLayoutParams();
			lp.width = button_dim;
			lp.height = button_dim;

			//Scale showView and drawView to the remaining display height
			//(minus adView size, minus button size)
			int ShowAndDrawHeight = dm.heightPixels-adparams_height-lp.height;
			// For example 1280 px minus a 100 px ad and 96 px buttons leaves 1084, split 542 and
			// 542; with an odd total the draw view gets the extra pixel.
			int showHeight = ShowAndDrawHeight/2;

			showViewParams = showView.getLayoutParams();
			showViewParams.height = showHeight;

			drawViewParams = drawView.getLayoutParams();
			drawViewParams.height = ShowAndDrawHeight-showHeight;

			//Scale icons to the button width
			bNext = BitmapFactory.decodeResource(getResources(), R.drawable.next_button);
			// lp now holds the undo button's params; all buttons share the same size.
			bNext = Bitmap.createScaledBitmap(bNext, lp.width, lp.width, true);

			bRepeat = BitmapFactory.decodeResource(getResources(), R.drawable.repeat);
			bRepeat = Bitmap.createScaledBitmap(bRepeat, lp.width, lp.width, true);

			bPointer = BitmapFactory.decodeResource(getResources(), R.drawable.pointer);
			bPointer = Bitmap.createScaledBitmap(bPointer, lp.width, lp.width, true);

			// Static initialisers run first, then the instance setup, then the current colour and
			// width are applied to the shared paint.
			DrawView.DrawViewInit();
			drawView.SetPicture();
			DrawView.mPaint.setColor(DrawColor);
			DrawView.mPaint.setStrokeWidth(LineWidth);

			ColorButtonView.ControlButtonViewMainInit();
			c1Button.invalidate();

			ShowView.ShowViewInit();
			// The show starts on the first picture of set 0.
			showView.SetFirstPicture(0);

			// The automatic prompt appears only while shouldWeAsk still returns true; markAsAsked
			// then stores false, so later requests come only from the share dialog.
			writeExternalAccepted = hasPermission(perms[0]);
			if (canMakeSmores()) {
		        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
		            if(!hasPermission(perms[0])) {
		                if (shouldWeAsk(perms[0])) {
		                    requestPermissions(perms, perms_Share_code);
		                    markAsAsked(perms[0]);
		                }
		            }
		        }
			}


		} catch (OutOfMemoryError e) {

			System.gc();
			quit();
		}

	}

	/**
	 * The picker opens with the current colour; OK updates DrawColor and the shared paint and
	 * redraws, and Cancel changes nothing.
	 */
	private static void changeDrawColor(Context context) {
		AmbilWarnaDialog awdialog = new AmbilWarnaDialog(context, DrawColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}

			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				DrawColor = color;

				DrawView.mPaint.setColor(DrawColor);
				InvalidateAllViews();

			}
		});
		awdialog.show();
	}

	/**
	 * Redraws the canvas and both colour button views so they reflect a new colour or width.
	 */
	private static void InvalidateAllViews() {
		drawView.invalidate();
		c1Button.invalidate();
		buttonView.invalidate();
	}


	private void TimerMethod() {
		this.runOnUiThread(Timer_Tick);
	}

	/**
	 * Each tick consumes LastShowAction once and resets it to NONE. Only NEXT does anything, and
	 * it is dropped if the show is busy. With a five-picture set and ActiveInd 5, the index is not
	 * below 5, so the set restarts from its first picture.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {

			switch (LastShowAction) {
			case NEXT:
				// Show the next picture, or restart from the first one
				if (Start.Images!=null){
					if (!ShowIsBusy) {
						if (ActiveInd < Start.Images.get(ActiveImage).size()) {

							showView.SetPicture();
							ShowIsBusy = true;
						} else {
							showView.SetFirstPicture(ActiveImage);
						}
					}
				}
				break;
			default:
				break;
			}

			LastShowAction =SHOW_BUTTONS.NONE;

		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();

	    if (admob_adview != null) {
	        admob_adview.resume();
	        }    

	}

  /**
   * Lazily creates the shared preferences and editor when Start has none; the key is the
   * permission name, defaulting to true so the first check asks.
   */
  private boolean shouldWeAsk(String permission) {

	  boolean should = false;
	  if (Start.settings!=null){
		 
		  should = Start.settings.getBoolean(permission, true);

	  }
	  else { 
		 Start.settings=this.getSharedPreferences("LearnToDrawPrefs", MODE_PRIVATE);
		 Start.editor = Start.settings.edit();
		 should = Start.settings.getBoolean(permission, true);
	  }		

		return (should);
  }

  /**
   * Stores false under the permission name; commit writes synchronously.
   */
  @SuppressLint("NewApi")
  private void markAsAsked(String permission) {
	  
	  Start.editor.putBoolean(permission, false);
	  
	  // Apply the edits!
	  Start.editor.commit();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults){

	  switch(requestCode){

		case perms_Share_code:

			// An interrupted request delivers no results
			if (grantResults.length > 0) {
				// grantResults[0] answers perms[0], the only permission requested.
				writeExternalAccepted= grantResults[0] == PackageManager.PERMISSION_GRANTED;
			}
			break;
	  }
  }

 
   
	/**
	 * Below API 23 permissions are granted at install, so the method reports true.
	 */
	private boolean hasPermission(String permission) {

        if (canMakeSmores()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                return(checkSelfPermission(permission)== PackageManager.PERMISSION_GRANTED);
            }
        }
		return(true);
	}	
	
  /**
	 * Marshmallow specific
	 *  Checks whether the device runs API level 23 or later,
	 *  where permissions are requested at runtime.
	 *
	 * @return - boolean true if the device SDK is above Lollipop MR1.
	 */
	private boolean canMakeSmores(){

    	return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

  @SuppressLint("NewApi")
  @Override
  protected void onPause() {

    // Pauses the ad, then stops the show thread's loop through setRunning(false).
    if (admob_adview != null) {
        admob_adview.pause();
        }

    super.onPause();

    if (ShowView.getThread()!=null){
    	ShowView.getThread().setRunning(false);

    	}
    
  }

  /**
   * Builds an ARGB bitmap of the canvas size, fills it white so transparent areas come out white
   * in the PNG, then draws the strokes on top.
   */
  private static void PrepareSavePicture () {

		try {


			toFile = Bitmap.createBitmap(DrawView.Width, DrawView.Height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(toFile);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(DrawView.mBitmap, 0, 0, null);

		} catch (NullPointerException e) {

			e.printStackTrace();

		}

		}



	/**
	 * Writes the drawing as a PNG under the LearnToDraw folder on external storage, named nameFile
	 * plus the current millisecond count so successive saves get distinct names. isSilent
	 * suppresses the success toast; the media scanner makes the file visible to gallery apps.
	 */
	private void StoreByteImage(String nameFile, boolean isSilent) {


		try {

			File sdImageMainDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/LearnToDraw");
			// mkdirs is harmless when the folder already exists.
			sdImageMainDirectory.mkdirs();
			final String fileBaseName = nameFile+ System.currentTimeMillis();


			// Recorded before writing and reset to null in the catch, so callers can tell whether
			// the save succeeded.
			LastSavedFile = sdImageMainDirectory.toString()+"/" + fileBaseName + ".png";

			FileOutputStream os = new FileOutputStream(sdImageMainDirectory.toString()+"/" + fileBaseName + ".png");

			PrepareSavePicture ();

			toFile.compress(Bitmap.CompressFormat.PNG, 100, os);

			os.flush();
			os.close();
			if (!isSilent) {
				Toast.makeText(getBaseContext(),
						getString(R.string.img_saved),
						Toast.LENGTH_SHORT).show();

			}

			File file = new File(sdImageMainDirectory.toString()+"/" + fileBaseName + ".png");

			new SingleMediaScanner(this, file);

			toFile.recycle();

		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), getString(R.string.img_not_saved), Toast.LENGTH_SHORT).show();
			LastSavedFile = null;
		}




	}

	/**
	 * With permission, saves silently and shares the file by Uri through a chooser, returning
	 * early if the save failed. Without it, a dialog explains and OK requests the permission; the
	 * callback updates writeExternalAccepted for the next tap.
	 */
	private void DoShare() {
		
		if (writeExternalAccepted) {

			StoreByteImage("LearnToDraw",true);
			if (LastSavedFile == null) {
				return;
			}
			
			File file = new File(LastSavedFile);

			Uri uri = Uri.fromFile(file);

			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(intent, ""));
		}
		else {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(getString(R.string.request_write_permission));
			builder.setPositiveButton(getString(R.string.ok_msg), new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog,int id) {
					// User clicked OK button

					 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						  requestPermissions(perms, perms_Share_code);
					 }

				}
			});
			
		    AlertDialog alert = builder.create();
		    alert.show();

		}

	}

    /**
     * Back is consumed, returning true, so the default finish does not run; the exit dialog
     * decides instead.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_BACK) {

            MyFinish();
            return true;
        }

		return super.onKeyDown(keyCode, event);

	}



  /**
   * Yes saves the drawing with a toast, then quits; No quits without saving.
   */
  private void MyFinish() {
	     
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(getString(R.string.exit_msg_coloring));
		builder.setPositiveButton(getString(R.string.yes_msg), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog,int id) {
				// User chose to save before leaving
				StoreByteImage("LearnToDraw", false);
				quit();
			}
		});
		builder.setNegativeButton(getString(R.string.no_msg), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User chose to leave without saving
				quit();
			}
		});
	    AlertDialog alert = builder.create();
	    alert.show();	 

    }



	/**
	 * Releases whichever ad view exists, then cancels the timer so no further ticks reach
	 * Timer_Tick.
	 */
	@Override
	public void onDestroy() {

		if (bannerAdView != null){
			bannerAdView.destroy();
		}

		if (admob_adview != null) {
			admob_adview.destroy();
			}

		super.onDestroy();

		myTimer.cancel();
		myTimer=null;
		Timer_Tick = null; 

		Start.ShowInterstitial();
	}


	/**
	 * Nulls the static view references so they do not hold this activity's views, cleans each
	 * view, waits a second, stops and interrupts the show thread, and recycles the icons before
	 * finishing.
	 */
	private void quit() {
		
		c1Button = null;
		modeButton=null;
		clearButton=null;
		chooseImageButton=null;
		saveButton=null;
		shareButton=null;
		undoButton=null;

        if (showView!=null) {
            showView.Clean();
            showView = null;
        }

        if (drawView!=null) {
            drawView.Clean();
            drawView=null;
        }

        if (buttonView!=null) {
            buttonView.Clean();
            buttonView=null;
        }


        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (mShowThread!=null) {
    		mShowThread.setRunning(false);
    		mShowThread.interrupt();
    		mShowThread=null;	
		}

		if (bNext!=null) {
			bNext.recycle();
			bNext=null;
		}
		if (bPointer!=null) {
			bPointer.recycle();
			bPointer=null;
		}
		if (bRepeat!=null) {
			bRepeat.recycle();
			bRepeat=null;
		}

		System.gc();
		super.finish();
	}



	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.col1:
			// The colour picker is ignored in eraser mode, whose colour is fixed to white.
			if (Mode!=PEN_CLEAR) {
				changeDrawColor(this);
			}
			break;

		case R.id.mode:

			// Width goes 5 to 10 to 20; the eraser keeps 20 and paints white.
			switch (Mode) {
			
				case PEN_DRAW1:
					modeButton.setBackgroundResource(R.drawable.pencil2);
					LineWidth = 10;
					Mode=PEN_DRAW2;
					break;
				case PEN_DRAW2:
					modeButton.setBackgroundResource(R.drawable.pencil3);
					LineWidth = 20;
					Mode=PEN_DRAW3;
					break;
				case PEN_DRAW3:
					modeButton.setBackgroundResource(R.drawable.eraser);
					LineWidth = 20;
					// Saves the pen colour before switching to white so PEN_CLEAR can restore it.
					PrevColor = DrawColor;
					DrawColor=Color.WHITE;
					DrawView.mPaint.setColor(DrawColor);
					Mode=PEN_CLEAR;
					break;
					
				case PEN_CLEAR:
					modeButton.setBackgroundResource(R.drawable.pencil1);
						Mode=PEN_DRAW1;
					LineWidth = 5;
					DrawColor=PrevColor;
					break;					
				default:
					break;
			}
			// Applied after every branch, so the chosen width reaches the paint.
			DrawView.mPaint.setStrokeWidth(LineWidth);
			InvalidateAllViews();
			break;

		case R.id.clear_all:
			drawView.ClearDraw();
			break;

		case R.id.images:

			// The book chooser opens only when picture sets are loaded.
			if (Start.Images!=null){
				Start.ShowInterstitial();

				Intent intent = new Intent(v.getContext(), choose_book.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;

		case R.id.save:
			// Preventing multiple clicks, using threshold of 1 second
			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
				return;
			}
			mLastClickTime = SystemClock.elapsedRealtime();

			StoreByteImage("LearnToDraw",false);
			break;

		case R.id.share:
			// Same one-second guard as save, on the shared timestamp.
			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
				return;
			}
			mLastClickTime = SystemClock.elapsedRealtime();

			DoShare();

			break;

		case R.id.undo:
			drawView.UnDo();
			break;

		}
	}

}
