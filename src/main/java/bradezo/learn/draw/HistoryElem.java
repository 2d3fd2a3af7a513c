/*
 * One undo record: for a LINE it copies the given path and paint, so later changes by the caller
 * don't alter it; free drops both, after which the getters return null.
 */
package bradezo.learn.draw;

import android.graphics.Paint;

public class HistoryElem {

	private android.graphics.Path mPath;
	private Paint mPaint;
	private ELEMENT_TYPE mType;

	public HistoryElem(int x, int y, android.graphics.Path paths, ELEMENT_TYPE type, int newColor, Paint paint) {

		mType = type;

		if (mType == ELEMENT_TYPE.LINE) {
			mPath = new android.graphics.Path(paths);
			mPaint = new Paint(paint);
		}
	}

	public void free() {
		mPath = null;
		mPaint = null;
	}

	public android.graphics.Path getPath() {
		return mPath;
	}

	public Paint getPaint() {
		return mPaint;
	}

	public enum ELEMENT_TYPE {
		LINE
	}

}
