/*
 * Checks the dots of the dot-to-dot screen against the traced outline of each page.
 * assertDotsOnOutline rescales the current page to DottedView's size, traces it with
 * MarchingSquares, and compares DottedView.points with that outline and with a shot of the view.
 * The test then steps Next and Prev through the book, including the blank page one past the last.
 * Everything is read from static fields left by the opened screen, so closeAll runs after each
 * test.
 */
package bradezo.learn.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dot-to-dot screen: dots along each page's outline, Next and Prev through the book.
 */
@RunWith(RobolectricTestRunner.class)
public class DotToDotTest {

	@After
	public void close() {
		Device.closeAll();
	}

	// Checks the dots of the page against its outline, and returns them
	static List<Point> assertDotsOnOutline(Activity dotted) {
		int w = DottedView.Width;
		int h = DottedView.Height;
		// The page is scaled to the view's size, so the dot coordinates index this bitmap
		// directly.
		Bitmap page = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(dotted.getResources(),
				Start.Images.get(Dotted.ActiveImage).get(Dotted.ActiveInd)), w, h, true);
		int[] pixels = new int[w * h];
		page.getPixels(pixels, 0, w, 0, 0, w, h);
		// The list is copied because the static list changes when the page changes, and the
		// returned dots are compared later.
		List<Point> dots = new ArrayList<Point>(DottedView.points);
		// One dot is expected per 20 outline steps, with integer division: an outline of 410 steps
		// gives 20 dots.
		assertEquals(new MarchingSquares(w, h, pixels).identifyPerimeter().getDirections().size() / 20, dots.size());
		Bitmap shot = Device.shot(dotted.findViewById(R.id.draw_view));
		Point last = null;
		for (Point dot : dots) {
			// A corner of the outline has shape and ground among its four pixels
			int shape = 0;
			for (int i = 0; i < 4; i++) {
				// i = 0..3 reads (x, y), (x-1, y), (x, y-1) and (x-1, y-1), which are the four
				// pixels around corner (x, y), as MarchingSquares samples them.
				shape += Color.alpha(page.getPixel(dot.x - i % 2, dot.y - i / 2)) > 0 ? 1 : 0;
			}
			// One to three shape pixels put the corner on the boundary; 0 or 4 would put it off
			// the outline.
			assertTrue(shape > 0 && shape < 4);
			assertEquals(Color.BLUE, shot.getPixel(dot.x, dot.y));
			if (last != null) {
				int steps = Math.abs(dot.x - last.x) + Math.abs(dot.y - last.y);
				// The distance is Manhattan, as outline steps are; steps > 0 also rules out two
				// dots at the same corner.
				assertTrue(steps > 0 && steps <= 20);
			}
			last = dot;
		}
		return dots;
	}

	@Test
	public void dotsFollowEachPageAndNextAndPrevStepThroughTheBook() {
		Activity dotted = Device.open(Device.launch(), R.id.dotted);
		int pages = Start.Images.get(Dotted.ActiveImage).size();
		List<Point> first = assertDotsOnOutline(dotted);
		assertFalse(first.isEmpty());

		dotted.findViewById(R.id.next).performClick();
		assertEquals(1, Dotted.ActiveInd);
		List<Point> second = assertDotsOnOutline(dotted);
		assertNotEquals(first, second);

		// One past the last page is blank, and Next stops there
		for (int i = 1; i < pages + 1; i++) {
			// The loop presses Next pages times starting from index 1, which is one press more
			// than reaching the blank page needs. With 2 pages the index stops at 2, not 3.
			dotted.findViewById(R.id.next).performClick();
		}
		assertEquals(pages, Dotted.ActiveInd);
		assertTrue(DottedView.points.isEmpty());
		Bitmap blank = Device.shot(dotted.findViewById(R.id.draw_view));
		for (Point dot : second) {
			// The old dots must be gone from the screen, not merely missing from the list.
			assertEquals(Color.WHITE, blank.getPixel(dot.x, dot.y));
		}

		for (int i = pages; i > 1; i--) {
			// pages - 1 presses from the blank page reach index 1, and the dots must equal the
			// earlier ones exactly.
			dotted.findViewById(R.id.prev).performClick();
		}
		assertEquals(second, assertDotsOnOutline(dotted));
		// Prev stops at the first page
		dotted.findViewById(R.id.prev).performClick();
		// The first press reaches 0, and the second checks that Prev stays there.
		dotted.findViewById(R.id.prev).performClick();
		assertEquals(0, Dotted.ActiveInd);
		assertEquals(first, assertDotsOnOutline(dotted));
	}
}
