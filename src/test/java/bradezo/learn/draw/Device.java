package bradezo.learn.draw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import com.MiviVex.MiviVexActivity;

/**
 * Plays the device's part under Robolectric: starts the launcher, hands each started Intent on to
 * the activity that it names, touches views as a finger would, and gives a SurfaceView a surface
 * (with {@code @Config(shadows = Device.Surface.class)}).
 */
public final class Device {

	private Device() {
	}

	static Activity launch() {
		return next(Robolectric.buildActivity(MiviVexActivity.class).setup().get());
	}

	// Starts the activity named by the Intent that {@code from} started last
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static Activity open(Activity from, int buttonId) {
		from.findViewById(buttonId).performClick();
		return next(from);
	}

	static Bitmap screen(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		return shot;
	}

	// A finger down at the first point, moved through the others and lifted at the last
	static void touch(View view, float... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	// Lets the screens' one-second timers tick on the main thread
	static void tick() {
		try {
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Surface.Holder createSurface(SurfaceView view) {
		Surface.Holder holder = ((Surface) Shadow.extract(view)).holder;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return holder;
	}

	static void destroySurface(SurfaceView view) {
		Surface.Holder holder = ((Surface) Shadow.extract(view)).holder;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {

		final Holder holder = new Holder();

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		// Canvases over a bitmap of the view's size; the last posted frame is kept
		class Holder extends FakeSurfaceHolder {
			private Bitmap frame;
			private Bitmap posted;

			@Override
			public Canvas lockCanvas(Rect dirty) {
				if (frame == null) {
					frame = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
				}
				return new Canvas(frame);
			}

			@Override
			public synchronized void unlockCanvasAndPost(Canvas canvas) {
				posted = frame.copy(Bitmap.Config.ARGB_8888, false);
			}

			synchronized Bitmap posted() {
				return posted;
			}
		}
	}
}
