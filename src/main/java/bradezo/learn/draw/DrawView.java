/*
 * Freehand drawing surface: touches build a smoothed stroke in mPath, which on release is painted
 * into the static bitmap and copied into HistoryAction so UnDo can clear the bitmap and replay all
 * but the last stroke. Static DrawViewInit takes the size from Main's layout params and screen
 * width and creates the path, paints and history list, so it must run before SetPicture and any
 * touch. Stroke colour comes from Main.DrawColor, and Main.ShowIsBusy blocks drawing input.
 */
package bradezo.learn.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawView extends View {

	private Paint paint = new Paint();

	private final Paint mBitmapPaint;
	private Paint hilite;

	static int Width;
	static int Height;

	static Bitmap mBitmap;
	private Canvas mCanvas;
	private static android.graphics.Path mPath;

	private static ArrayList<HistoryElem> HistoryAction;

	public static Paint mPaint;
	private static Paint mControlPaint;
	private static Paint mPaintTransparent;

	private float mX, mY;
	private static final float TOUCH_TOLERANCE = 4;

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFocusable(true);// важная штука для обработки клавиатуры и т.п.
		setFocusableInTouchMode(true);

		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		hilite = new Paint();
		hilite.setColor(Color.GRAY);

	}

	// Releases the bitmap and drawing objects
	public void Clean() {
		// Requires DrawViewInit to have run, since mPath is reset before being dropped.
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
	}

	public void ClearDraw() {
		// Needs DrawViewInit and a bitmap; afterwards every pixel is transparent and UnDo has no
		// history to replay.
		mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		mBitmap.eraseColor(Color.TRANSPARENT);
		mPath.reset();
		HistoryAction.clear();
		invalidate();
	}

	public static void DrawViewInit() {

		Height = Main.drawViewParams.height;
		Width = Main.dm.widthPixels;

		System.gc();

		mPath = new android.graphics.Path();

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

		mControlPaint = new Paint();
		mControlPaint.setAntiAlias(true);

		HistoryAction = new ArrayList<HistoryElem>();

	}

	public void SetPicture() {

		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		mCanvas = null;
		mBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		// Starts white and opaque; the first ClearDraw or UnDo leaves it transparent, which
		// onDraw's white background hides.
		mCanvas.drawColor(Color.WHITE);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.drawColor(Color.WHITE);

			//Draw Path
			if (mBitmap != null) {
				// Committed strokes go first, then the stroke still being drawn on top of them.
				canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
				canvas.drawPath(mPath, mPaint);
			}

			mControlPaint.setColor(Main.DrawColor);
		} catch (java.lang.NullPointerException nullPointer) {
			Log.d("ERRORRRRRRRRRRRR", "Null PointerException");
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A zero dimension falls back to the size from DrawViewInit; if one is still zero, no
		// bitmap is made, since createBitmap rejects zero sizes.
		if (w == 0)
			w = Width;

		if (h == 0)
			h = Height;

		if (h != 0 && w != 0) {
			try {
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				mCanvas = new Canvas(mBitmap);
			} catch (IllegalArgumentException e) {
				// On a rejected size the previous bitmap and canvas stay in place.
				e.printStackTrace();
			}

		}

	}

	//Just setting up drawing stuff
	private void touch_start(float x, float y) {
		try {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			// The colour is taken when a stroke starts, so a change mid-stroke applies only to the
			// next stroke.
			mPaint.setColor(Main.DrawColor);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	//Drawing our line
	private void touch_move(float x, float y) {
		try {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {// ignore moves smaller than the tolerance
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
			// HistoryElem copies the path and paint, so the record survives the reset below and
			// later colour changes.
			Add2History(0, 0, mPath, HistoryElem.ELEMENT_TYPE.LINE, mPaint.getColor(), mPaint);
			mPath.reset();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void UnDo() {

		mCanvas.drawColor(0, PorterDuff.Mode.CLEAR); //clear bitmap
		mBitmap.eraseColor(Color.TRANSPARENT);

		if (!HistoryAction.isEmpty()) {
			// With three strokes, undo drops the third and redraws the first two; with an empty
			// history the bitmap is only cleared.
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

		if (!Main.ShowIsBusy) {

			// While Main.ShowIsBusy is set, events neither draw nor invalidate, yet true is still
			// returned, so the gesture is consumed.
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
		}
		return true;

	}

}
