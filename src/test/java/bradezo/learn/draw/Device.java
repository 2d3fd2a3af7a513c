package bradezo.learn.draw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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

	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	private Device() {
	}

	// The test is over: the screens go, with their timers
	static void closeAll() {
		for (ActivityController<? extends Activity> controller : opened) {
			controller.pause().stop().destroy();
		}
		opened.clear();
	}

	static Activity launch() {
		return next(Robolectric.buildActivity(MiviVexActivity.class).setup().get());
	}

	// Starts the activity named by the Intent that {@code from} started last
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			opened.add(0, controller);
			Activity started = controller.get();
			// A permission dialog that it opens is the device's own: nothing to hand on
			shadowOf(started).clearNextStartedActivities();
			return started;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static Activity open(Activity from, int buttonId) {
		from.findViewById(buttonId).performClick();
		return next(from);
	}

	// What the view shows, as drawn on the screen
	static Bitmap shot(View view) {
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}

	// A press some seconds after the screen opened
	static void clickLater(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		view.performClick();
	}

	// A dialog button: the dialog hands the click on through the main thread's queue
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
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

	// Lets the main thread run what the other threads hand it (the screens' one-second timers,
	// the show thread) until the condition holds
	static void waitFor(BooleanSupplier condition) {
		for (int waited = 0; !condition.getAsBoolean(); waited += 10) {
			if (waited > 10000) {
				throw new AssertionError("Waited in vain");
			}
			shadowOf(Looper.getMainLooper()).idle();
			pause(10);
		}
	}

	// A frame that the show thread posts once the condition holds
	static Bitmap frameWhen(Surface.Holder holder, BooleanSupplier condition) {
		waitFor(() -> holder.posted() != null && condition.getAsBoolean());
		pause(100);
		return holder.posted();
	}

	// Real time, for the other threads (Robolectric's SystemClock.sleep only moves its clock)
	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static Surface.Holder createSurface(SurfaceView view) {
		Surface.Holder holder = ((Surface) Shadow.extract(view)).holder;
		holder.created = true;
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
		holder.created = false;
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
			// Valid from surfaceCreated until after surfaceDestroyed, as a SurfaceView's is
			private boolean created;
			private final android.view.Surface surface = new android.view.Surface() {
				@Override
				public boolean isValid() {
					return created;
				}
			};

			@Override
			public android.view.Surface getSurface() {
				return surface;
			}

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
