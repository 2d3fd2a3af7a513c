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

public class ShowViewOnly extends SurfaceView implements SurfaceHolder.Callback {

    private static final float TOUCH_TOLERANCE = 4;
    /**
     * These fields are static and therefore shared by every instance of this view.
     */
    private static Canvas mCanvas;
    private static Paint mPaint;
    private static Paint hilite;
    private static android.graphics.Path mPath;
    private static Bitmap mBitmap;
    private static ShowOnlyThread thread; // Main loop in a separate thread
    private static int Width;
    private static int Height;
    private static int pixels_len;
    private static int[] transparent_pixels;
    private static Context MyContext; // Pointer to context
    private float ButtonHeightWithPadding;
    private float mX, mY; // The pencil coordinates
    private int ShowX; // The perimeter points to progress
    private int ShowY;
    private int ShowPointCount;
    private List<Direction> directionList; // perimeter directions
    private Bitmap FillBitmap; // The scaled image to stream
    private Paint mBitmapPaint;

    private Path path;

    @SuppressWarnings("unused")
    public void Clean() {
        transparent_pixels = null;
        if (mPath != null) {
            mPath.reset();
            mPath = null;
        }
        mPaint = null;
        hilite = null;
        mCanvas = null;
        MyContext = null;
        // The thread is stopped by its flag only and is not joined here.
        if (thread != null) {
            thread.setRunning(false);
            thread = null;
        }
    }

    /**
     * Init when View object is been set
     */
    public static int ShowViewInit() {
        // Returns 1 on success and 0 if any allocation or setup step throws.
        try {
            Height = MainShowOnly.showViewParams.height;
            Width = MainShowOnly.dm.widthPixels;
            // One int per pixel, e.g. 1080 x 1500 gives 1,620,000 ints, about 6.5 MB.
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
            // Stroke width is 7 dp in pixels, e.g. density 3 gives 21 px.
            mPaint.setStrokeWidth(7.0f * MainShowOnly.dm.density);
            hilite = new Paint();
            // Color for the beforehand drawing
            hilite.setColor(Color.GRAY);

            return 1;
        } catch (Exception ex) {
            return 0;
        }
    }

    private static Context GetContext() {
        return MyContext;
    }

    /**
     * Set the first picture and start to display
     *
     * @param ImageInd The images stack index to load the first
     * @return 1 if succeded and 0 if Exceptioned
     */
    public int SetFirstPicture(int ImageInd) {
        Context context = getContext();
        try {
            mBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.RGB_565);
            mCanvas = new Canvas(mBitmap);

            MainShowOnly.ActiveImage = ImageInd;
            MainShowOnly.ActiveInd = 0;

            FillBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
                    Start.Images.get(MainShowOnly.ActiveImage).get(MainShowOnly.ActiveInd)), Width, Height,
                    true);
            // transparent_pixels must hold at least Width*Height ints, so ShowViewInit has to run
            // before this call.
            FillBitmap.getPixels(transparent_pixels, 0, Width, 0, 0, Width, Height);
            MarchingSquares ms = new MarchingSquares(Width, Height, transparent_pixels);
            path = ms.identifyPerimeter();
            ShowX = path.getOriginX();
            ShowY = path.getOriginY();
            // The contour is traced from the absolute start row, so a negative origin is flipped
            // to a positive Y.
            if (ShowY < 0) //The Y sometimes is negativ
                ShowY *= -1;
            mPath.reset();
            mPath.moveTo(ShowX, ShowY);
            directionList = path.getDirections();
            ShowPointCount = 0;

            mCanvas.drawColor(Color.WHITE);

            // draw cells 
            int i, cell_width, cell_height;
            // Grid cell size is a tenth of each side, e.g. a width of 1080 gives 108 px cells.
            cell_width = Width / 10;
            cell_height = Height / 10;

            for (i = 0; i < 10; i++) {
                mCanvas.drawLine(i * cell_width, 0, i * cell_width, Height, hilite);
            }
            for (i = 0; i <= 10; i++) {
                mCanvas.drawLine(0, i * cell_height, Width, i * cell_height, hilite);
            }
            return 1;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Called every time when continue to display next image
     */
    public void SetPicture() {
        Context context = getContext();
        // The previous scaled image is freed before decoding the next one; if decoding throws,
        // FillBitmap stays null.
        if (FillBitmap != null) FillBitmap.recycle(); //Dispose prev image
        FillBitmap = null;
        try {
            FillBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
                    Start.Images.get(MainShowOnly.ActiveImage).get(MainShowOnly.ActiveInd)), Width,
                    Height,
                    true);
            FillBitmap.getPixels(transparent_pixels, 0, Width, 0, 0, Width, Height);

            MarchingSquares ms = new MarchingSquares(Width, Height, transparent_pixels);
            path = ms.identifyPerimeter();
            ShowX = path.getOriginX();
            ShowY = path.getOriginY();
            if (ShowY < 0) //The Y sometimes is negativ
                ShowY *= -1;
            // Unlike SetFirstPicture, mPath is not reset here, so earlier parts stay in the path
            // and this part begins a new subpath.
            mPath.moveTo(ShowX, ShowY);
            directionList = path.getDirections();
            ShowPointCount = 0;

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Mark progress on segments, to stream the repeat of the last path
     */
    private void Progress() {
        if (ShowPointCount < MarchingSquares.SurfaceLen) {
            switch (directionList.get(ShowPointCount)) {
                case E:
                    ShowX++;
                    break;
                case NE:
                    ShowX++;
                    ShowY--;
                    break;
                // Screen Y grows downward, so north directions decrease ShowY.
                case N:
                    ShowY--;
                    break;
                case NW:
                    ShowX--;
                    ShowY--;
                    break;
                case W:
                    ShowX--;
                    break;
                case SW:
                    ShowX--;
                    ShowY++;
                    break;
                case S:
                    ShowY++;
                    break;
                case SE:
                    ShowX++;
                    ShowY++;
                    break;
            }
            ShowPointCount++;
            // Each direction moves exactly one pixel, so the path grows by one short segment per
            // step.
            mPath.lineTo(ShowX, ShowY);
        } else //Stop streaming if it's end
        {
            // The finished contour is stroked permanently into mBitmap, and ActiveInd is advanced
            // so DrawAccsesories switches between the next and repeat buttons.
            mCanvas.drawPath(mPath, mPaint);
            MainShowOnly.ShowIsBusy = false;
            MainShowOnly.ActiveInd++;
            Log.d("LEARN_TO_DRAW:", "Draw part number " + MainShowOnly.ActiveInd);
        }
    }

    /**
     * Called to paint buttons in screen border
     * @param canvas the bitmap where to paint
     */

    private void DrawAccsesories(Canvas canvas) {
        ButtonHeightWithPadding = MainShowOnly.button_dim + 6;
        // Next is shown while the image still has undrawn parts; repeat is shown after the last
        // part.
        if (MainShowOnly.ActiveInd < Start.Images.get(MainShowOnly.ActiveImage).size()) {
            if (MainShowOnly.bNext != null)
                canvas.drawBitmap(MainShowOnly.bNext, getRight() - ButtonHeightWithPadding, getBottom() - ButtonHeightWithPadding, null);
        } else if (MainShowOnly.bRepeat != null)
            canvas.drawBitmap(MainShowOnly.bRepeat, getRight() - ButtonHeightWithPadding, getBottom() - ButtonHeightWithPadding, null);
        if (MainShowOnly.bChooseImage != null)
            canvas.drawBitmap(MainShowOnly.bChooseImage, getLeft(), getBottom() - ButtonHeightWithPadding, null);
    }

    /**
     * Paint the cells for 'prepare' the pencil strokes
     * called from screen canvas set
     *
     * @param w width of screen
     * @param h hight of screen
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The backing bitmap follows the real view size, while the grid uses Width and Height from
        // ShowViewInit.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(Color.WHITE);

        int i, cell_width, cell_height;
        cell_width = Width / 10;
        cell_height = Height / 10;
        try {
            for (i = 0; i < 10; i++) {
                mCanvas.drawLine(i * cell_width, 0, i * cell_width, Height * cell_height, hilite);// cells
            }
            for (i = 0; i <= 10; i++) {
                mCanvas.drawLine(0, i * cell_height, getWidth(), i * cell_height, hilite);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Remember the touch start point; the user does not draw on this screen
     *
     * @param x Start point to draw staff
     * @param y start point to draw staff
     */
    private void touch_start(float x, float y) {
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Movement below 4 px on both axes is ignored, so small jitter does not update the stored
        // point.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mX = x;
            mY = y;
        }
    }

    /**
     * Responsible for buttons stroke (next/repeat, choose image)
     *
     * @param x X where stroke
     * @param y Y where stroke
     */
    private void DoAccsesoriesPress(int x, int y) {
        // Buttons are ignored while a contour is still being drawn.
        if (!MainShowOnly.ShowIsBusy) {
            // ButtonHeightWithPadding is set by DrawAccsesories, so it is zero until the first
            // frame draws the buttons.
            if ((getBottom() - y) <= ButtonHeightWithPadding) { //down
                // Next and repeat share the bottom-right corner, so both report NEXT.
                if (x > (getRight() - (int) ButtonHeightWithPadding)) //Right
                {
                    MainShowOnly.LastShowAction = MainShowOnly.SHOW_BUTTONS.NEXT;
                } else if ((x > 0) && (x <= ButtonHeightWithPadding)) {
                    MainShowOnly.LastShowAction = MainShowOnly.SHOW_BUTTONS.CHOOSE_IMAGE;
                } else {
                    MainShowOnly.LastShowAction = MainShowOnly.SHOW_BUTTONS.NONE;
                }
            }
        }
    }

    public static ShowOnlyThread getThread() {
        return thread;
    }

    /**
     * Registers the surface callback and creates the drawing thread
     * Parameter: attrs - Usually passed to the View superclass constructor
     */
    @SuppressLint("HandlerLeak")
    public ShowViewOnly(Context context, AttributeSet attrs) {
        super(context, attrs);

        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // The thread is created here but started only in surfaceCreated, once there is a surface
        // to lock.
        thread =
                new ShowOnlyThread(holder, context, new Handler() {
                    @Override
                    public void handleMessage(Message m) {
                    }
                });
        setFocusable(true); // make sure we get key events
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int eventaction = event.getAction();

        int X = (int) event.getX();
        int Y = (int) event.getY();

        switch (eventaction) {
            case MotionEvent.ACTION_DOWN: // touch down so check if the finger is on
                // a button
                touch_start(X, Y);
                break;

            case MotionEvent.ACTION_MOVE: // touch drag with the ball
                touch_move(X, Y);
                break;
            case MotionEvent.ACTION_UP:
                DoAccsesoriesPress(X, Y);
                break;

        }
        // Returning true keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    /**
     * Standard window-focus override. Notice focus lost so we can pause on
     * focus lost. e.g. user switches to take a call.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!hasWindowFocus) {
            if (thread != null) {
                // Only the loop flag is cleared; drawing starts again when focus comes back.
                thread.setRunning(false);
            }
        } else if (thread != null && !thread.mRun && thread.getState() != Thread.State.NEW && getHolder().getSurface().isValid()) {
            // Focus is back on the same surface: the stopped loop is joined and drawing starts again
            surfaceDestroyed(getHolder());
            surfaceCreated(getHolder());
        }
    }

    /* Callback invoked when the surface dimensions change. */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (thread != null) {
            thread.setSurfaceSize(width, height);
        }
    }

    /*
     * Callback invoked when the Surface has been created and is ready to be
     * used.
     */
    @Override
    @SuppressLint("HandlerLeak")
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A Thread can be started only once, so after surfaceDestroyed has joined it a new
            // instance is built using the context saved by the previous thread.
            if (thread.getState() == Thread.State.TERMINATED) {
                thread = new ShowOnlyThread(holder, GetContext(), new Handler() {
                    @Override
                    public void handleMessage(Message m) {
                    }
                });
                thread.setRunning(true);
                // start the thread here so that we don't busy-wait in run()
                // waiting for the surface to be created
                thread.start();
            } else {
                thread.setRunning(true);
                // start the thread here so that we don't busy-wait in run()
                // waiting for the surface to be created
                thread.start();
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /*
     * Callback invoked when the Surface has been destroyed and must no longer
     * be touched. WARNING: after this method returns, the Surface/Canvas must
     * never be touched again!
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
        boolean retry = true;
        if (thread != null) {
            thread.setRunning(false);

            // join is retried after an interrupt so this method never returns while the thread may
            // still draw on the Surface.
            while (retry) {
                try {
                    thread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class ShowOnlyThread extends Thread {
        /**
         * Used to figure out elapsed time between frames
         */
        long timer;
        /**
         * Indicate whether the surface has been created & is ready to draw
         */
        private volatile boolean mRun = false;
        long timeBuffer = 0L;
        /**
         * Handle to the surface manager object we interact with
         */
        public final SurfaceHolder mSurfaceHolder;

        public ShowOnlyThread(SurfaceHolder surfaceHolder, Context context, Handler handler) {
            // get handles to some important objects
            mSurfaceHolder = surfaceHolder;
            setFocusable(true); // make sure we get key events
            // The context is stored statically so surfaceCreated can build a replacement thread
            // through GetContext.
            MyContext = context;
        }

        @Override
        public void run() {
            timer = System.currentTimeMillis();
            if (timer > timeBuffer + 16) {
                timeBuffer = timer;
                Canvas c;
                while (mRun) {
                    c = null;
                    try {
                        c = mSurfaceHolder.lockCanvas(null);
                        // The holder lock keeps drawing exclusive with setSurfaceSize.
                        synchronized (mSurfaceHolder) {
                            doDraw(c);
                        }
                    } finally {
                        // do this in a finally so that if an exception is thrown
                        // during the above, we don't leave the Surface in an
                        // inconsistent state
                        if (c != null) {
                            // Unlocked only when lockCanvas returned a canvas; a null canvas means
                            // nothing was locked.
                            mSurfaceHolder.unlockCanvasAndPost(c);
                        }
                    }
                }
            }
        }

        /**
         * Used to signal the thread whether it should be running or not.
         * Passing true allows the thread to run; passing false will shut it
         * down if it's already running. Calling start() after this was most
         * recently called with false will result in an immediate shutdown.
         *
         * @param b true to run, false to shut down
         */
        public void setRunning(boolean b) {
            mRun = b;
        }

        /* Callback invoked when the surface dimensions change. */
        public void setSurfaceSize(int width, int height) {
            synchronized (mSurfaceHolder) {
            }
        }

        private void doDraw(Canvas canvas) {
            try {
                canvas.drawColor(Color.WHITE);
                if (mBitmap != null) {
                    canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
                    if (MainShowOnly.ShowIsBusy) {
                        int i;
                        int num = 0;
                        // Frame budget: contours of 1000 points or more advance SurfaceLen/30
                        // points per frame, shorter ones SurfaceLen/20 but at least 1, so 3000
                        // points take about 30 frames and 600 points about 20 frames.
                        if (MarchingSquares.SurfaceLen >= 1000)
                            num = MarchingSquares.SurfaceLen / 30;
                        else num = Math.max(1, MarchingSquares.SurfaceLen / 20);
                        for (i = 0; i < num; i++) {
                            // Rechecked each step because Progress clears ShowIsBusy at the end of
                            // the contour, so its finishing branch runs only once per part.
                            if (MainShowOnly.ShowIsBusy) {
                                Progress();
                            }
                        }
                        canvas.drawPath(mPath, mPaint);
                        canvas.drawBitmap(MainShowOnly.bPointer, ShowX - MainShowOnly.bPointer.getWidth(), ShowY, null);
                    }
                }
                DrawAccsesories(canvas);

            } catch (Exception ex) {
                Log.d("ERRORRRRRRRRRRRR", "DoDraw Exception in ShowViewOnly");
            }
        }
    }

}
