/*
 * Drives the slide show's ShowViewOnly on Device's fake surface, like LessonTest. Setup waits for
 * the first frame, so each test starts with the grid and buttons drawn. The buttons are button_dim
 * square and sit 6 px above the view's bottom: Next at the right, the book list at the left.
 * Results are read from MainShowOnly's statics ActiveImage, ActiveInd and LastShowAction.
 */
package bradezo.learn.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The slide show: a grid, Next traces each part in turn, Repeat starts again, and the bottom-left
 * button opens the book list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Surface.class)
public class SlideShowTest {

	private Activity slides;
	private ShowViewOnly view;
	private Device.Surface.Holder surface;

	@Before
	public void openSlideShow() {
		slides = Device.open(Device.launch(), R.id.slides);
		view = MainShowOnly.showView;
		surface = Device.createSurface(view);
		Device.frameWhen(surface, () -> true);
	}

	@After
	public void closeSurface() {
		Device.destroySurface(view);
		Device.closeAll();
	}

	private void tap(int x, int y) {
		Device.touch(view, x, y, x, y);
	}

	private void tapNext() {
		tap(view.getRight() - 5, view.getBottom() - 5);
	}

	private int buttonCentre(Bitmap frame, int left) {
		int half = MainShowOnly.button_dim / 2;
		// The button's top is button_dim + 6 above the bottom; with button_dim 60 and bottom 480,
		// the centre row is 444.
		return frame.getPixel(left + half, view.getBottom() - MainShowOnly.button_dim - 6 + half);
	}

	@Test
	public void nextTracesEachPartOverTheGridThenRepeatStartsAgain() {
		// Grid lines fall every tenth of the width, so x = cell is on a line and 1.5 cells is
		// between lines, both at y = 5.
		int cell = view.getWidth() / 10;
		int h = view.getHeight();
		int nextLeft = view.getRight() - MainShowOnly.button_dim - 6;
		Bitmap grid = surface.posted();
		assertNotEquals(Color.WHITE, grid.getPixel(cell, 5));
		assertEquals(Color.WHITE, grid.getPixel(cell + cell / 2, 5));
		assertEquals(0xFF1565C0, buttonCentre(grid, 0));
		assertEquals(0xFF2E7D32, buttonCentre(grid, nextLeft));

		int book = MainShowOnly.ActiveImage;
		// Each part's frame is awaited before the next tap, because taps are ignored while a part
		// is being traced.
		for (int part = 1; part <= Start.Images.get(book).size(); part++) {
			int traced = part;
			tapNext();
			Device.frameWhen(surface, () -> MainShowOnly.ActiveInd == traced);
		}
		// The body of the house, or of the snowman, from 120 of 240 on
		Bitmap traced = surface.posted();
		boolean outline = false;
		// Rows 110 to 130 of 240 are scanned, scaled to h, because the two books' outlines cross x
		// = 160 at slightly different heights near 120.
		for (int y = 110 * h / 240; y < 130 * h / 240; y++) {
			outline |= LessonTest.dark(traced.getPixel(160, y));
		}
		assertTrue(outline);
		assertEquals(0xFFEF6C00, buttonCentre(traced, nextLeft));

		// A Next after the last part is Repeat, which clears the traced outline.
		tapNext();
		Bitmap again = Device.frameWhen(surface, () -> MainShowOnly.ActiveInd == 0);
		for (int y = 110 * h / 240; y < 130 * h / 240; y++) {
			assertFalse(LessonTest.dark(again.getPixel(160, y)));
		}
		assertEquals(0xFF2E7D32, buttonCentre(again, nextLeft));
	}

	@Test
	public void bottomCornersAreNextAndTheBookListAndNothingElse() {
		// The middle of the bottom edge is not a button.
		tap(view.getWidth() / 2, view.getBottom() - 5);
		assertEquals(MainShowOnly.SHOW_BUTTONS.NONE, MainShowOnly.LastShowAction);
		// This point is 20 px above the bottom, above the button's top at button_dim + 6, so it is
		// not a button either.
		tap(5, view.getBottom() - MainShowOnly.button_dim - 20);
		assertEquals(MainShowOnly.SHOW_BUTTONS.NONE, MainShowOnly.LastShowAction);
		tap(view.getRight() - 5, view.getBottom() - 5);
		assertEquals(MainShowOnly.SHOW_BUTTONS.NEXT, MainShowOnly.LastShowAction);
		tap(5, view.getBottom() - 5);
		assertEquals(MainShowOnly.SHOW_BUTTONS.CHOOSE_IMAGE, MainShowOnly.LastShowAction);
	}

	@Test
	public void bookListButtonOpensTheListAndTheChosenBookIsShown() {
		// 1 - ActiveImage picks the other book; this holds while Start.Images has two books.
		int book = 1 - MainShowOnly.ActiveImage;
		tap(5, view.getBottom() - 5);
		// waitFor runs the main looper until the tap's Intent for the list has been started.
		Device.waitFor(() -> shadowOf(slides).peekNextStartedActivity() != null);
		BooksTest.pick(Device.next(slides), book);
		assertEquals(book, MainShowOnly.ActiveImage);
		// A newly chosen book opens at its first part.
		assertEquals(0, MainShowOnly.ActiveInd);
	}

	@Test
	public void backLeavesAtOnce() {
		// A single Back key-down finishes the screen, and no dialog is shown.
		slides.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(slides.isFinishing());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aMomentWithoutFocusLeavesTheShowGoing() {
		view.dispatchWindowFocusChanged(false);
		Device.pause(100);
		view.dispatchWindowFocusChanged(true);
		tapNext();
		Device.frameWhen(surface, () -> MainShowOnly.ActiveInd == 1);
	}
}
