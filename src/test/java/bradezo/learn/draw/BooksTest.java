package bradezo.learn.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The book list, opened from the lesson and dot-to-dot screens (the slide show: SlideShowTest).
 */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {

	@After
	public void close() {
		Device.closeAll();
	}

	// Taps the book in the list
	static void pick(Activity books, int book) {
		assertTrue(books instanceof choose_book);
		ListView list = (ListView) books.findViewById(R.id.books);
		assertEquals(Start.Images.size(), list.getCount());
		list.performItemClick(list.getChildAt(book), book, list.getItemIdAtPosition(book));
		assertTrue(books.isFinishing());
	}

	// Opens the book list from the screen's images button and taps the book
	private static void choose(Activity screen, int book) {
		pick(Device.open(screen, R.id.images), book);
	}

	@Test
	public void theChosenBookOpensOnTheScreenFromItsFirstPicture() {
		Activity start = Device.launch();
		choose(Device.open(start, R.id.lesson), 1);
		assertEquals(1, Main.ActiveImage);
		assertEquals(0, Main.ActiveInd);

		Activity dotted = Device.open(start, R.id.dotted);
		Device.touch(dotted.findViewById(R.id.draw_view), 30, 40, 60, 40, 90, 40, 120, 40);
		choose(dotted, 1);
		assertEquals(1, Dotted.ActiveImage);
		assertEquals(0, Dotted.ActiveInd);
		assertEquals(Color.WHITE, Device.shot(dotted.findViewById(R.id.draw_view)).getPixel(75, 40));
		DotToDotTest.assertDotsOnOutline(dotted);
	}
}
