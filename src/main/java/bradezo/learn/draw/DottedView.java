/*
 * Shows a picture's outline as a trail of blue dots and lets the user draw freehand strokes over
 * it, with undo. ChangePicture scales the active image to the view, runs MarchingSquares on its
 * pixels to get a perimeter path, and CalcPointCoordinate walks that path to drop a dot every 20
 * steps. Touches build a smoothed stroke in mPath; on release the stroke is painted into the
 * static bitmap and a copy is pushed to HistoryAction, which UnDo replays. Static DrawViewInit
 * must run before SetPicture and any touch, since it sets the size and creates the path, paints
 * and history list.
 */
package bradezo.learn.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DottedView extends View {

	private Paint paint = new Paint();

	private final Paint mBitmapPaint;
	private Paint hilite;

	/**
	 * Set by DrawViewInit from Dotted's layout params and screen width; they size both the stroke
	 * bitmap and the scaled source image.
	 */
	static int Width;
	static int Height;

	/**
	 * Holds committed strokes; being static, it is shared by every DottedView and replaced by
	 * SetPicture and onSizeChanged.
	 */
	static Bitmap mBitmap;
	private Canvas mCanvas;
	private static android.graphics.Path mPath;

	/**
	 * Stroke records in drawing order; UnDo removes the last one and replays the rest.
	 */
	private static ArrayList<HistoryElem> HistoryAction;

	/**
	 * Dot centres in view pixels, filled by CalcPointCoordinate and drawn by onDraw.
	 */
	public static ArrayList<Point> points;
	public static Paint mPaint;
	private static Paint mControlPaint;
	private static Paint DotPaint;
	private static Paint mPaintTransparent;

	private Path path;
	private List<Direction> directionList;
	private int[] pixels;

	private float mX, mY;
	private static final float TOUCH_TOLERANCE = 4;

	public DottedView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFocusable(true);// Register for key events
		setFocusableInTouchMode(true);

		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		hilite = new Paint();
		hilite.setColor(Color.GRAY);

		points = new ArrayList<Point>();

	}

	// Releases the bitmap and drawing objects
	public void Clean() {
		// mPath is reset before being dropped, so Clean throws if DrawViewInit never ran.
		mPath.reset();
		mPath = null;
		mPaint = null;
		hilite = null;
		mCanvas = null;
		paint = null;
		mPaintTransparent = null;
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		mControlPaint = null;
		pixels = null;
	}

	public void ClearDraw() {
		// Both calls leave every bitmap pixel transparent, so the dots drawn beneath show through;
		// the history is emptied, so UnDo has nothing left to replay.
		mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		mBitmap.eraseColor(Color.TRANSPARENT);
		mPath.reset();
		HistoryAction.clear();
		invalidate();
	}

	public static void DrawViewInit() {

		Height = Dotted.drawViewParams.height;
		Width = Dotted.dm.widthPixels;

		System.gc();

		mPath = new android.graphics.Path();

		//Draw path
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(12);

		mPaintTransparent = new Paint();
		mPaintTransparent.setARGB(255, 255, 255, 255);
		mPaintTransparent.setAlpha(0);

		//Draw color
		mControlPaint = new Paint();
		mControlPaint.setAntiAlias(true);

		//Draw for dots
		DotPaint = new Paint();
		DotPaint.setColor(Color.BLUE);
		DotPaint.setStrokeWidth(3);

		HistoryAction = new ArrayList<HistoryElem>();

	}

	public void SetPicture() {

		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		mCanvas = null;
		// The bitmap starts transparent, so the dots onDraw paints before it stay visible around
		// the strokes.
		mBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(Color.TRANSPARENT);

		pixels = new int[Width * Height];

		// ChangePicture reads Width and Height, so DrawViewInit must have run first.
		ChangePicture();
	}

	// Walks the outline and stores every 20th step as a dot
	private void CalcPointCoordinate(int w, int h) {

		int cnt = 0;
		int x = path.getOriginX();
		int y = path.getOriginY();

		// A negative origin y is flipped before walking, so -7 becomes 7.
		if (y < 0)
			y *= (-1);

		Direction Cur;
		directionList = path.getDirections();

		// Each direction moves one pixel, diagonals on both axes; the loop reads SurfaceLen
		// entries, so the direction list must hold at least that many.
		for (int i = 0; i < MarchingSquares.SurfaceLen; i++) {
			Cur = directionList.get(i);
			switch (Cur) {
			case E:
				x++;
				break;
			case NE:
				x++;
				y--;
				break;
			case N:
				y--;
				break;
			case NW:
				x--;
				y--;
				break;
			case W:
				x--;
				break;
			case SW:
				x--;
				y++;
				break;
			case S:
				y++;
				break;
			case SE:
				x++;
				y++;
				break;
			}

			// Every 20th step records the current position: a 45-step walk gives dots at steps 20
			// and 40, and the last 5 steps add none.
			if (++cnt == 20) {
				cnt = 0;
				Point mypoint = new Point();
				mypoint.x = x;
				mypoint.y = y;
				points.add(mypoint);
			}
		}
	}

	public void SetFirstPicture(int ImageInd) {
		// Selects the image at index 0 of its list, wipes strokes and history, then reloads the
		// dots.
		Dotted.ActiveImage = ImageInd;
		Dotted.ActiveInd = 0;
		ClearDraw();
		ChangePicture();
	}

	public void ChangePicture() {

		try {

			// The resource comes from Start.Images indexed by ActiveImage then ActiveInd, scaled
			// to the view so outline coordinates are in view pixels.
			Bitmap orig = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getContext().getResources(),
							Start.Images.get(Dotted.ActiveImage).get(Dotted.ActiveInd)), Width, Height, true);

			// Cleared first so dots of the previous image don't remain; if a later step throws,
			// the list stays empty or partly filled.
			points.clear();

			pixels = new int[Width * Height];
			orig.getPixels(pixels, 0, Width, 0, 0, Width, Height);

			MarchingSquares ms = new MarchingSquares(Width, Height, pixels);
			pixels = null;

			orig.recycle();

			path = ms.identifyPerimeter();

			CalcPointCoordinate(Width, Height);

		} catch (Exception e) {
			// Any failure while decoding, scanning or walking is swallowed; the view still
			// invalidates and shows whatever dots exist.
			System.gc();
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.drawColor(Color.WHITE);

			//Draw points
			if (points != null) {
				// Index j - 1 runs from 0 to size - 1, so every point is drawn as a radius-5
				// circle.
				for (int j = 1; j <= points.size(); j++) {
					int StartX = (points.get(j - 1)).x;
					int StartY = (points.get(j - 1)).y;
					canvas.drawCircle(StartX, StartY, 5, DotPaint);
				}
			}

			//Draw Path
			if (mBitmap != null) {
				// Order is white, dots, committed strokes, then the stroke in progress, so strokes
				// cover the dots.
				canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
				canvas.drawPath(mPath, mPaint);
			}

			mControlPaint.setColor(Dotted.DrawColor);
		} catch (java.lang.NullPointerException nullPointer) {
			Log.d("ERRORRRRRRRRRRRR", "Null PointerException");
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A fresh bitmap at the new size, so strokes drawn before a resize are not carried over.
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
	}

	private void touch_start(float x, float y) {
		try {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			// The colour is taken when a stroke starts, so a colour change mid-stroke applies only
			// to the next one.
			mPaint.setColor(Dotted.DrawColor);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void touch_move(float x, float y) {
		try {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			// From (10,10), a move to (13,12) is ignored while one to (14,11) is accepted, since
			// dx reaches 4.
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// The previous point is the control and the midpoint the end, which smooths the
				// line: from (10,10) to (20,30) the segment ends at (15,20).
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void touch_up() {
		try {
			mPath.lineTo(mX, mY);
			mCanvas.drawPath(mPath, mPaint);
			mCanvas.drawPaint(mPaintTransparent);
			// HistoryElem copies the path and paint, which matters because mPath is reset next and
			// mPaint's colour changes on the next touch.
			Add2History(0, 0, mPath, HistoryElem.ELEMENT_TYPE.LINE, mPaint.getColor(), mPaint);
			mPath.reset();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void UnDo() {
		// With three strokes, undo drops the third and redraws the first two; with an empty
		// history the bitmap is only cleared.
		mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		mBitmap.eraseColor(Color.TRANSPARENT);

		if (!HistoryAction.isEmpty()) {
			HistoryElem el1 = HistoryAction.remove(HistoryAction.size() - 1);
			el1.free();
			mPath.reset();
			for (int i = 0; i < HistoryAction.size(); i++) {
				HistoryElem el = HistoryAction.get(i);
				android.graphics.Path path = el.getPath();
				Paint paint = el.getPaint();
				mCanvas.drawPath(path, paint);
			}
		}
		invalidate();
	}

	private void Add2History(int x, int y, android.graphics.Path path, HistoryElem.ELEMENT_TYPE type, int newCol, Paint paint) {
		HistoryElem el = new HistoryElem(x, y, path, type, newCol, paint);
		HistoryAction.add(el);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		// x & y store the coordinates of the touch

		switch (eventaction) {

		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			break;

		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			break;

		case MotionEvent.ACTION_UP:
			touch_up();
			paint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
			break;
		}

		invalidate();
		// Returning true keeps the view receiving the move and up events of the gesture.
		return true;

	}

}
