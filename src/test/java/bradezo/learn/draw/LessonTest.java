/*
 * Drives the lesson screen's ShowView on Device's fake surface. Setup opens Start and then Main,
 * takes the view from Main's static field and creates its surface, so the show thread can post
 * frames that the tests read from the holder. Taps are a down and an up at one point. What the
 * view did is read from Main's statics ActiveInd, LastShowAction and ShowIsBusy.
 */
package bradezo.learn.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The lesson screen's show view: Next traces the book's parts in turn, Repeat starts it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Surface.class)
public class LessonTest {

	private ShowView view;
	private Device.Surface.Holder surface;

	@Before
	public void openLesson() {
		Device.open(Device.launch(), R.id.lesson);
		view = Main.showView;
		// The view is read only after open, once the lesson screen has set the static field.
		surface = Device.createSurface(view);
	}

	@After
	public void closeSurface() {
		// surfaceDestroyed is sent before closeAll, while the view's screen still exists.
		Device.destroySurface(view);
		Device.closeAll();
	}

	// The button at the bottom right of the show view, once the first frame has drawn it
	private void tapNext() {
		Device.frameWhen(surface, () -> true);
		int x = view.getRight() - 5;
		int y = view.getBottom() - 5;
		Device.touch(view, x, y, x, y);
	}

	private Bitmap traceNext() {
		// The target is taken before the tap; from part 0 it waits for 1.
		int part = Main.ActiveInd + 1;
		tapNext();
		// frameWhen pauses 100 ms after the condition holds, so the frame also shows what was
		// drawn after the index changed.
		return Device.frameWhen(surface, () -> Main.ActiveInd == part);
	}

	private int buttonCentre(Bitmap frame) {
		// The button sits pad in from the view's right and bottom, and adding half its width lands
		// on its centre.
		int pad = Main.modeButton.getHeight() + 6;
		int half = Main.bNext.getWidth() / 2;
		return frame.getPixel(view.getRight() - pad + half, view.getBottom() - pad + half);
	}

	static boolean dark(int pixel) {
		// All three channels must be below 100, so grey edge pixels under that still count as
		// stroke.
		return Color.red(pixel) < 100 && Color.green(pixel) < 100 && Color.blue(pixel) < 100;
	}

	@Test
	public void nextTracesEachPartThenRepeatStartsTheBookAgain() {
		// h scales the picture's 240 rows onto the view: with h = 480, row 120 becomes 240. x =
		// 160 is used unscaled.
		int h = view.getHeight();
		// house1 is the body, 100..220 x 120..220 of 320 x 240; house2 the roof, its top at 50
		Bitmap body = traceNext();
		assertEquals(1, Main.ActiveInd);
		assertTrue(dark(body.getPixel(160, 120 * h / 240)));
		assertEquals(Color.WHITE, body.getPixel(160, 170 * h / 240));
		assertEquals(Color.WHITE, body.getPixel(160, 60 * h / 240));
		// After the first part the button keeps its first colour; after the last part it shows the
		// second one, checked below.
		assertEquals(0xFF2E7D32, buttonCentre(body));

		Bitmap roof = traceNext();
		assertEquals(2, Main.ActiveInd);
		assertTrue(dark(roof.getPixel(160, 50 * h / 240 + 1)));
		assertTrue(dark(roof.getPixel(160, 120 * h / 240)));
		assertEquals(0xFFEF6C00, buttonCentre(roof));

		// A Next after the last part acts as Repeat: the index goes back to 0 and the body's top
		// edge is blank again.
		tapNext();
		Bitmap again = Device.frameWhen(surface, () -> Main.ActiveInd == 0);
		assertEquals(Color.WHITE, again.getPixel(160, 120 * h / 240));
		assertEquals(0xFF2E7D32, buttonCentre(again));
	}

	@Test
	public void onlyTheNextCornerIsATapAndNothingIsTakenWhileAPartIsTraced() {
		Device.frameWhen(surface, () -> true);
		// The bottom-left corner of the lesson view is not a button, so nothing is recorded.
		Device.touch(view, 10, view.getBottom() - 5, 10, view.getBottom() - 5);
		assertEquals(Main.SHOW_BUTTONS.NONE, Main.LastShowAction);

		tapNext();
		assertEquals(Main.SHOW_BUTTONS.NEXT, Main.LastShowAction);
		// The surface goes before the tick: the part stays in the middle of its tracing
		Device.destroySurface(view);
		// ShowIsBusy must be set even though no frame can be drawn without a surface.
		Device.waitFor(() -> Main.ShowIsBusy);

		// While a part is traced, a Next tap records NONE and a stroke over the draw view leaves
		// (75, 40) white.
		tapNext();
		assertEquals(Main.SHOW_BUTTONS.NONE, Main.LastShowAction);
		Device.touch(Main.drawView, 30, 40, 60, 40, 90, 40, 120, 40);
		assertEquals(Color.WHITE, Device.shot(Main.drawView).getPixel(75, 40));
	}

	@Test
	public void aMomentWithoutFocusLeavesTheShowGoing() {
		Device.frameWhen(surface, () -> true);
		// Focus is lost for 100 ms of real time and then regained; a Next afterwards must still
		// trace its part.
		view.dispatchWindowFocusChanged(false);
		Device.pause(100);
		view.dispatchWindowFocusChanged(true);
		traceNext();
		assertEquals(1, Main.ActiveInd);
	}
}
