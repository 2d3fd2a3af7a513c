/*
 * Animates the tracing of an image outline on a SurfaceView. A picture resource is scaled to the
 * view, its pixels go to MarchingSquares, and the returned start point and direction list are
 * replayed step by step. ShowViewInit must run first, because it sizes and allocates the static
 * pixel buffer, path and paints that SetFirstPicture and SetPicture then fill. A ShowThread loop
 * redraws every frame and advances the pen while Main.ShowIsBusy is set; when the directions run
 * out, the path is baked into the backing bitmap and Main.ActiveInd moves on. Touch releases over
 * the bottom-right button column set Main.LastShowAction.
 */
package bradezo.learn.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public class ShowView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Minimum move in pixels, on either axis, before touch_move records a new position.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private static Paint mPaint;
	private static Paint hilite;
	private float mX, mY;
	private static android.graphics.Path mPath;
	private Paint mBitmapPaint;
	/**
	 * Backing bitmap that holds finished contours; it is static, so every ShowView shares it, and
	 * SetFirstPicture and onSizeChanged replace it.
	 */
	private static Bitmap mBitmap;
	private Canvas mCanvas;
	private static int Height;
	private static int Width;
	private Path path;
	private List<Direction> directionList;
	/**
	 * Current pen position in view pixels, moved one pixel per Progress step.
	 */
	private int ShowX;
	private int ShowY;
	/**
	 * Index of the next entry of directionList to replay.
	 */
	private int ShowPointCount;
	private static Context MyContext;
	private Bitmap FillBitmap;
	private static int pixels_len;
	/**
	 * Reused buffer that getPixels fills and MarchingSquares reads; its length is fixed by
	 * ShowViewInit, so Width and Height must not change after that call.
	 */
	private static int[] transparent_pixels;
	/**
	 * Set on every frame by DrawAccsesories and read by DoAccsesoriesPress, so presses are tested
	 * against the size from the last drawn frame.
	 */
	private float ButtonHeightWithPadding;
	private static ShowThread thread;
	/**
	 * Stops the drawing loop without waiting for it and drops the static state; ShowViewInit must
	 * run again before another picture is set, and while thread is null surfaceCreated starts no
	 * loop.
	 */
	public void Clean() {
		transparent_pixels = null;
		if(mPath != null) {
			mPath.reset();
			mPath = null;
		}
		mPaint = null;
		hilite = null;
		mCanvas = null;
		MyContext = null;
		if(thread != null) {
			thread.setRunning(false);
			thread = null;
		}
	}
	
	public static void ShowViewInit() {
		Height = Main.showViewParams.height;
		Width = Main.dm.widthPixels;
		// For a view 1080 pixels wide and 1500 high, the buffer holds 1,620,000 ints, one per
		// pixel.
		pixels_len = Width * Height;
	    System.gc();
		transparent_pixels = new int[pixels_len];
		mPath = new android.graphics.Path();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// Stroke width scales with screen density, so density 3 gives a 21-pixel line.
		mPaint.setStrokeWidth(7*Main.dm.density);
		hilite = new Paint();
		hilite.setColor(Color.GRAY);
	}
	
	private static Context GetContext() {
		return MyContext;
	}
	
	/**
	 * Starts a new image: a fresh white backing bitmap drops earlier contours, part 0 of image
	 * ImageInd is loaded, and the path is reset to begin at the contour origin. An exception is
	 * only printed and leaves the fields partly set.
	 */
	public void SetFirstPicture(int ImageInd) {		
		Context context = getContext();
		mBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.RGB_565);
		mCanvas = new Canvas(mBitmap);
		try {
			Main.ActiveImage = ImageInd;
			Main.ActiveInd = 0;
			FillBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), Start.Images.get(Main.ActiveImage).get(Main.ActiveInd)), Width, Height, true);
			FillBitmap.getPixels(transparent_pixels, 0, Width, 0, 0, Width, Height);
			MarchingSquares ms = new MarchingSquares(Width, Height, transparent_pixels);
			path = ms.identifyPerimeter();
			ShowX = path.getOriginX();
			ShowY = path.getOriginY();
			// A negative origin Y is mirrored, so -12 becomes 12.
			if(ShowY < 0) ShowY *= -1;
			mPath.reset();
			mPath.moveTo(ShowX, ShowY);
			directionList = path.getDirections();
			ShowPointCount = 0;
		    mCanvas.drawColor(Color.WHITE);				
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads part Main.ActiveInd of the current image without clearing anything; mPath is not
	 * reset, so moveTo opens a new subpath and earlier contours stay in the path.
	 */
	public void SetPicture() {		
		Context context = getContext();
		// The FillBitmap of a previous SetFirstPicture or SetPicture call is freed here.
		if(FillBitmap != null) FillBitmap.recycle();
		FillBitmap = null;
		try {
			FillBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), Start.Images.get(Main.ActiveImage).get(Main.ActiveInd)), Width, Height, true);
			FillBitmap.getPixels(transparent_pixels, 0, Width, 0, 0, Width, Height);
			MarchingSquares ms = new MarchingSquares(Width, Height, transparent_pixels);
			path = ms.identifyPerimeter();
			ShowX = path.getOriginX();
			ShowY = path.getOriginY();
			if(ShowY < 0) ShowY *= -1;
			mPath.moveTo(ShowX, ShowY);
   		  	directionList = path.getDirections();
   		  	ShowPointCount = 0;
	     }catch (Exception e) {
	      e.printStackTrace();
	    }
	}

	/**
	 * Replays one direction per call. Screen Y grows downward, so N decreases ShowY, and a NE step
	 * from (10,20) gives (11,19). The step limit is the static MarchingSquares.SurfaceLen, not the
	 * list size.
	 */
	private void Progress() {
		if(ShowPointCount < MarchingSquares.SurfaceLen) {  
    	    switch (directionList.get(ShowPointCount)) {
        	    case N:
               	 ShowY--;
                  	break;
               case NE:
                  	ShowX++;
                  	ShowY--;
                  	break;
               case E:
                  	ShowX++;
                  	break;
               case SE:
                  	ShowX++;
                  	ShowY++;
                  	break;
               case S:
                  	ShowY++;
                  	break;
               case SW:
                  	ShowX--;
                  	ShowY++;
                  	break;
               case W:
                  	ShowX--;
                  	break;
               case NW:
                  	ShowX--;
                  	ShowY--;
                  	break;
    		}
    	    ShowPointCount++;
    	    mPath.lineTo(ShowX, ShowY);
  		}else {
  			// Once all steps are replayed, the path is painted into the backing bitmap so it stays
  			// visible after doDraw stops drawing mPath, and clearing ShowIsBusy ends the stepping
  			// loop in doDraw.
  			mCanvas.drawPath(mPath, mPaint);
  			Main.ShowIsBusy = false;
  			Main.ActiveInd++;
  			Log.d("LEARN_TO_DRAW:","Draw part number "+ Main.ActiveInd);
  		}
	}
     
	/**
	 * Shows the next button while the active image still has parts left and the repeat button
	 * after the last part; with 3 parts, ActiveInd 2 shows next and ActiveInd 3 shows repeat. Both
	 * sit at the bottom-right, inset by the mode button height plus 6.
	 */
	private void DrawAccsesories(Canvas canvas) {
		ButtonHeightWithPadding = Main.modeButton.getHeight() + 6; 
		if(Main.ActiveInd < Start.Images.get(Main.ActiveImage).size()) {
			if(Main.bNext != null)
				canvas.drawBitmap(Main.bNext, this.getRight() - ButtonHeightWithPadding, this.getBottom() - ButtonHeightWithPadding, null);
		}else {
			if(Main.bRepeat != null)
				canvas.drawBitmap(Main.bRepeat, this.getRight() -ButtonHeightWithPadding, this.getBottom() -ButtonHeightWithPadding, null);
		}
	}
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// Resizing replaces the backing bitmap, so contours already drawn are lost; the gray
    	// baseline uses the static Width and Height, not w and h.
    	mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
    	mCanvas = new Canvas(mBitmap);
    	mCanvas.drawColor(Color.WHITE);
    	Paint hilite = new Paint();
    	hilite.setColor(Color.GRAY);
    	mCanvas.drawLine(0, Height - 1, Width, Height - 1, hilite);
	}
    
    private void touch_start(float x, float y) {
        mX = x;
        mY = y;
    }
    
    private void touch_move(float x, float y) {
    	float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Jitter under 4 pixels on both axes leaves the stored position unchanged.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mX = x;
            mY = y;
        }
    }
    
    /**
     * A press counts only when no contour is being drawn and x lies in the rightmost button-wide
     * column.
     */
    private void DoAccsesoriesPress(int x, int y) {
     	if(Main.ShowIsBusy == false) {
     		int StartX = this.getRight() - (int)ButtonHeightWithPadding;
 			if(x > StartX) {
 				// Rows are counted from the bottom starting at 1. With a 100-pixel button and
 				// bottom 800, y 750 gives 50/100+1 = 1 and y 650 gives 2; the row is then matched
 				// against the SHOW_BUTTONS ordinals.
 				int res = (this.getBottom() - y) /((int)ButtonHeightWithPadding) + 1; 
     			if(Main.SHOW_BUTTONS.NEXT.ordinal() == res) {
     				Main.LastShowAction = Main.SHOW_BUTTONS.NEXT; 
     			}else if(Main.SHOW_BUTTONS.PREV.ordinal() == res) {
     				Main.LastShowAction = Main.SHOW_BUTTONS.PREV; 
     			}else if(Main.SHOW_BUTTONS.REPEAT.ordinal() == res) {
     				Main.LastShowAction = Main.SHOW_BUTTONS.REPEAT; 
     			}
     		}
     	}
     }
	
    @SuppressLint("HandlerLeak")
    public ShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // The handler ignores messages; the ShowThread constructor stores the context in the
        // static MyContext for later replacement threads.
        thread = new ShowThread(holder, context, new Handler() {@Override public void handleMessage(Message m) {}});
        setFocusable(true);
    } 
    
    public static ShowThread getThread() {
        return thread;
    }
    
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (eventaction) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				break;
			case MotionEvent.ACTION_UP:
				DoAccsesoriesPress(x, y);
				break;
			default:break;    		
		}
		// Returning true for every event consumes ACTION_DOWN, so Android delivers the later MOVE
		// and UP events of the gesture.
		return true;
	}
    
    @Override 
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing focus only clears the run flag, so the loop ends after its current frame.
        if (hasWindowFocus == false) {
            if(thread != null) thread.setRunning(false);
        } else if (thread != null && !thread.mRun && thread.getState() != Thread.State.NEW && getHolder().getSurface().isValid()) {
            // Focus is back on the same surface: the stopped loop is joined and drawing starts again
            surfaceDestroyed(getHolder());
            surfaceCreated(getHolder());
        }
    }
    
    /* Callback invoked when the surface dimensions change. */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	if(thread != null) thread.setSurfaceSize(width, height);
    }
    
    @SuppressLint("HandlerLeak")
	@Override    
    public void surfaceCreated(SurfaceHolder holder) {
       if(thread != null) {
    	   // A Java thread can be started only once, so a finished loop is replaced by a new
    	   // ShowThread built from the context saved in MyContext.
    	   if(thread.getState() == Thread.State.TERMINATED) {
    		   thread = new ShowThread(holder, GetContext(), new Handler() {@Override public void handleMessage(Message m) {}});   
    		   thread.setRunning(true);
    		   thread.start();
    	   }else {
    		   // This branch starts a thread that has not run yet, such as the one made in the
    		   // constructor.
    		   thread.setRunning(true);
    		   thread.start();
    	   }   
       }
    }
    
    @Override    
    public void surfaceDestroyed(SurfaceHolder holder) {
        //  we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return 
    	boolean retry = true;
        if(thread == null) return;
        thread.setRunning(false);
        // join is retried until it completes without interruption, so the method returns only
        // after the loop has stopped.
        while (retry) {
            try {
            	thread.join();
                retry = false;
            } catch (InterruptedException e) {
            	e.printStackTrace();
            }
        }
    }
  
    /**
     * Drawing loop bound to one SurfaceHolder; because mRun is volatile, a setRunning call from
     * the UI thread is seen at the loop's next check.
     */
    class ShowThread extends Thread {       
    	private volatile boolean mRun = false;
        public final SurfaceHolder mSurfaceHolder;
        long timer;
        long timeBuffer = 0;
        
        public ShowThread(SurfaceHolder surfaceHolder, Context context, Handler handler) {
        	mSurfaceHolder = surfaceHolder;
        	setFocusable(true);
        	MyContext = context;
        }
        
        @Override public void run() {
        	timer = System.currentTimeMillis();   
        	if(timer > timeBuffer + 16) {
        		timeBuffer = timer;   			    
        		// Each pass locks the whole surface, draws one frame under the holder's lock and
        		// posts it. lockCanvas returns null when the surface is unavailable, and doDraw
        		// then catches and logs the resulting NullPointerException.
        		while (mRun) {  
        			Canvas c = null;
        			try {
        				c = mSurfaceHolder.lockCanvas(null);   
        				synchronized (mSurfaceHolder) { 
       					  doDraw(c);
        				}
        			}finally {
        				// do this in a finally so that if an exception is thrown
        				// during the above, we don't leave the Surface in an
        				// inconsistent state
         				if (c != null) {
        					mSurfaceHolder.unlockCanvasAndPost(c);
        				}
      				}
      			}
       		}
        }
   		
        public void setRunning(boolean b) {
        	mRun = b;
        }
        
    	public void setSurfaceSize(int width, int height) {
        	synchronized (mSurfaceHolder) {
        	}
        }     
       
        /**
         * Layers are drawn in order: white background, backing bitmap with finished contours, then
         * the live path and pointer while a contour is in progress, then the baseline and the
         * button. Later layers paint over earlier ones.
         */
        private void doDraw(Canvas canvas) {
         try {
        	canvas.drawColor(Color.WHITE);
			if(mBitmap != null) {
				canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
				if(Main.ShowIsBusy) {
					int num;	
					// Frame pacing: contours of 1000 or more steps advance SurfaceLen/30 steps per
					// frame, shorter ones SurfaceLen/20 but at least 1. For example, 1500 gives 50
					// steps per frame (about 30 frames), and 600 gives 30 (about 20 frames).
					if(MarchingSquares.SurfaceLen >= 1000) num = MarchingSquares.SurfaceLen/30;
					else num = Math.max(1, MarchingSquares.SurfaceLen/20); 
					for(int i=0; i< num; i++){
						if(Main.ShowIsBusy)	Progress();	
					}
					canvas.drawPath(mPath, mPaint);
					// The pointer bitmap's right edge and top edge sit at the pen position.
					canvas.drawBitmap(Main.bPointer, ShowX - Main.bPointer.getWidth(), ShowY, null);			
				}	
			}
			canvas.drawLine(0, Height - 1, Width, Height - 1, hilite);
			DrawAccsesories(canvas);
         }catch(NullPointerException npe) {
        	 Log.d( "ERRORRRRRRRRRRR", "Null PointerException");
         }catch(RuntimeException npe) {
        	 Log.d( "ERRORRRRRRRRRRR", "RuntimeException");
         }
      }
   }
}
