/*
 * Robolectric tests that drive the lesson and dot-to-dot screens with simulated touches and
 * clicks, then read pixels back from snapshots to check pen width and colour, undo, clear, the
 * eraser, colour picking, saving, sharing, write-permission prompts and the back-key prompt. A
 * start activity is launched before each test and Device.closeAll runs after it; most tests repeat
 * their steps on both screens in SCREENS. Strokes are horizontal lines from x 30 to 150, so column
 * 90 is always mid-stroke, and width measures thickness there. Save and share checks first empty
 * the LearnToDraw folder, so a single save must leave exactly one file.
 */
package bradezo.learn.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawing tools of the lesson and dot-to-dot screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/**
	 * Both screen ids; each looping test opens each of them in turn from the start activity.
	 */
	private static final int[] SCREENS = { R.id.lesson, R.id.dotted };
	/**
	 * Kept as an array because grantPermissions, denyPermissions and onRequestPermissionsResult
	 * all take arrays.
	 */
	private static final String[] WRITE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Action the test expects of the activity started once the rationale dialog's positive button
	 * is pressed.
	 */
	private static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

	/**
	 * Base activity that screens are opened from, and whose application and shared preferences the
	 * permission tests use.
	 */
	private Activity start;

	@Before
	public void launch() {
		start = Device.launch();
	}

	@After
	public void close() {
		Device.closeAll();
	}

	// A stroke from x 30 to x 150 along y
	private static void stroke(Activity screen, int y) {
		// Coordinates go in x,y pairs: five points 30 apart along y, with the end point given
		// twice.
		Device.touch(screen.findViewById(R.id.draw_view), 30, y, 60, y, 90, y, 120, y, 150, y, 150, y);
	}

	private static Bitmap drawing(Activity screen) {
		// Every pixel check reads this snapshot of the drawing view rather than the view itself.
		return Device.shot(screen.findViewById(R.id.draw_view));
	}

	private static int away(int pixel) {
		// Darkness as 765 minus the channel sum: white (255,255,255) gives 0, black gives 765,
		// pure red (255,0,0) gives 510.
		return 765 - Color.red(pixel) - Color.green(pixel) - Color.blue(pixel);
	}

	// The rows of column 90 that the stroke along y covers
	private static int width(Bitmap shot, int y) {
		int rows = 0;
		// Scans 31 rows, y-15 to y+15, in column 90, so the result can never exceed 31.
		for (int row = y - 15; row <= y + 15; row++) {
			// A row counts when its darkness is more than half the centre's: with a centre of 510,
			// a row at 300 counts (600 > 510) but one at 200 does not; with a white centre every
			// non-white row counts.
			if (away(shot.getPixel(90, row)) * 2 > away(shot.getPixel(90, y))) {
				rows++;
			}
		}
		return rows;
	}

	private static File[] saved() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "LearnToDraw").listFiles();
		// listFiles gives null when the folder is missing or is not a directory; the empty array
		// lets callers loop and count without a check.
		return files == null ? new File[0] : files;
	}

	private static void click(Activity screen, int id) {
		// performClick runs the click listener directly, with no touch events.
		screen.findViewById(id).performClick();
	}

	@Test
	public void strokeDrawsInThePenColourAndWidth() {
		Activity lesson = Device.open(start, R.id.lesson);
		stroke(lesson, 40);
		Bitmap shot = drawing(lesson);
		// Compared against Main.DrawColor, so it follows whatever default pen colour the app sets.
		assertEquals(Main.DrawColor, shot.getPixel(90, 40));
		// The delta of 1 accepts 4 to 6 rows for the thinnest pen.
		assertEquals(5, width(shot, 40), 1);
		// Twenty rows below the stroke must stay untouched.
		assertEquals(Color.WHITE, shot.getPixel(90, 60));
	}

	@Test
	public void undoTakesTheLastStrokeAwayAndClearEmptiesTheDrawing() {
		for (int id : SCREENS) {
			Activity screen = Device.open(start, id);
			stroke(screen, 40);
			stroke(screen, 80);
			// Undo must remove only the stroke at y 80; the one at y 40 stays non-white.
			click(screen, R.id.undo);
			assertTrue(away(drawing(screen).getPixel(90, 40)) > 0);
			assertEquals(Color.WHITE, drawing(screen).getPixel(90, 80));
			click(screen, R.id.clear_all);
			assertEquals(Color.WHITE, drawing(screen).getPixel(90, 40));
		}
	}

	private static void assertArt(int drawable, View button) {
		// Assumes the button's background is a BitmapDrawable; sameAs compares size, config and
		// every pixel against the decoded resource.
		Bitmap shown = ((BitmapDrawable) button.getBackground()).getBitmap();
		assertTrue(shown.sameAs(BitmapFactory.decodeResource(button.getResources(), drawable)));
	}

	@Test
	public void modeStepsThroughTheWidthsAndTheEraserBackToThePenColour() {
		for (int id : SCREENS) {
			Activity screen = Device.open(start, id);
			stroke(screen, 30);
			// Records the colour actually drawn, so the last step of the cycle compares against it
			// and not a constant.
			int pen = drawing(screen).getPixel(90, 30);
			assertArt(R.drawable.pencil1, screen.findViewById(R.id.mode));

			// Each click moves one step through the cycle pencil1 (5 rows), pencil2 (10), pencil3
			// (20), eraser, then back to pencil1.
			click(screen, R.id.mode);
			assertArt(R.drawable.pencil2, screen.findViewById(R.id.mode));
			stroke(screen, 70);
			assertEquals(10, width(drawing(screen), 70), 1);

			click(screen, R.id.mode);
			assertArt(R.drawable.pencil3, screen.findViewById(R.id.mode));
			stroke(screen, 110);
			assertEquals(20, width(drawing(screen), 110), 1);

			click(screen, R.id.mode);
			assertArt(R.drawable.eraser, screen.findViewById(R.id.mode));
			stroke(screen, 110);
			// The eraser stroke over the 20-row line must whiten rows 103 to 117, seven on each
			// side of the centre.
			for (int row = 103; row <= 117; row++) {
				assertEquals(Color.WHITE, drawing(screen).getPixel(90, row));
			}

			click(screen, R.id.mode);
			assertArt(R.drawable.pencil1, screen.findViewById(R.id.mode));
			stroke(screen, 150);
			assertEquals(pen, drawing(screen).getPixel(90, 150));
			assertEquals(5, width(drawing(screen), 150), 1);
		}
	}

	@Test
	public void aScreenLeftWithTheEraserOpensAgainWithThePen() {
		for (int id : SCREENS) {
			Activity screen = Device.open(start, id);
			stroke(screen, 30);
			int pen = drawing(screen).getPixel(90, 30);
			// Three clicks from pencil1 reach the eraser.
			for (int i = 0; i < 3; i++) {
				click(screen, R.id.mode);
			}
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// The negative button leaves without saving, as backAsksWhetherToSaveFirst shows.
			Device.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

			// Reopening the screen must start with the pen colour, not the eraser's white.
			Activity again = Device.open(start, id);
			stroke(again, 30);
			assertEquals(pen, drawing(again).getPixel(90, 30));
		}
	}

	// Sets the picker's hue, saturation and value bars, then presses OK or Cancel
	private static void pick(int hue, int saturation, int value, boolean ok) {
		// The dialog opened by the preceding colour-button click.
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<SeekBar> bars = new ArrayList<SeekBar>();
		findBars(dialog.getWindow().getDecorView(), bars);
		// Bars come in layout order: hue 0 to 359, then saturation and value 0 to 100.
		bars.get(0).setProgress(hue);
		bars.get(1).setProgress(saturation);
		bars.get(2).setProgress(value);
		// The cast requires the picker to be an AlertDialog.
		Device.press((AlertDialog) dialog, ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
	}

	private static void findBars(View view, List<SeekBar> bars) {
		// Depth-first, so bars are collected in child order.
		if (view instanceof SeekBar) {
			bars.add((SeekBar) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findBars(((ViewGroup) view).getChildAt(i), bars);
			}
		}
	}

	// The middle of the disc that the colour button shows
	private static int disc(Activity screen) {
		View button = screen.findViewById(R.id.col1);
		// x adds col1's left edge to half its width while y uses only half its height, so this is
		// col1's centre within button_view when col1 sits at the top.
		return Device.shot(screen.findViewById(R.id.button_view)).getPixel(button.getLeft() + button.getWidth() / 2, button.getHeight() / 2);
	}

	@Test
	public void colourButtonPicksThePenColourAndShowsIt() {
		for (int id : SCREENS) {
			Activity screen = Device.open(start, id);
			click(screen, R.id.col1);
			// Hue 0 at full saturation and value gives Color.RED.
			pick(0, 100, 100, true);
			stroke(screen, 40);
			assertEquals(Color.RED, drawing(screen).getPixel(90, 40));
			assertEquals(Color.RED, disc(screen));

			click(screen, R.id.col1);
			// Blue is cancelled, so both the stroke and the disc stay red.
			pick(240, 100, 100, false);
			stroke(screen, 80);
			assertEquals(Color.RED, drawing(screen).getPixel(90, 80));
			assertEquals(Color.RED, disc(screen));

			// The eraser keeps its white: the button opens no picker
			Dialog last = ShadowDialog.getLatestDialog();
			for (int i = 0; i < 3; i++) {
				click(screen, R.id.mode);
			}
			assertEquals(Color.WHITE, disc(screen));
			click(screen, R.id.col1);
			assertSame(last, ShadowDialog.getLatestDialog());
			// The fourth click steps back to the pen.
			click(screen, R.id.mode);
		}
	}

	// The one picture in the folder, after it was emptied and one save made
	private static File savedAfter(Runnable save) {
		for (File file : saved()) {
			// Emptying first is what lets a count of one identify the new save.
			file.delete();
		}
		save.run();
		// Fails when the save writes no file or more than one.
		assertEquals(1, saved().length);
		return saved()[0];
	}

	private static Bitmap decode(File file) {
		try (FileInputStream in = new FileInputStream(file)) {
			// decodeStream gives null for data it cannot decode, so a bad file fails at the next
			// getPixel.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			// Rethrown as AssertionError so callers fail with the cause and need no throws clause.
			throw new AssertionError(e);
		}
	}

	@Test
	public void saveWritesTheDrawingOnWhiteAndHandsItToTheMediaScanner() {
		for (int id : SCREENS) {
			Activity screen = Device.open(start, id);
			stroke(screen, 40);
			// The click runs inside savedAfter, after the folder has been emptied.
			File file = savedAfter(() -> Device.clickLater(screen.findViewById(R.id.save)));

			assertTrue(file.getName().matches("LearnToDraw\\d+\\.png"));
			Bitmap picture = decode(file);
			assertEquals(drawing(screen).getPixel(90, 40), picture.getPixel(90, 40));
			// A point far from the stroke must be white in the file, so the background is written
			// and not left transparent.
			assertEquals(Color.WHITE, picture.getPixel(200, 10));
			assertEquals(screen.getString(R.string.img_saved), ShadowToast.getTextOfLatestToast());
			// The media scanner must have been handed the exact path of the new file.
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
		}
	}

	@Test
	public void shareSavesSilentlyAndOffersTheFile() {
		// Granted up front so share goes straight to saving.
		shadowOf(start.getApplication()).grantPermissions(WRITE);
		for (int id : SCREENS) {
			Activity screen = Device.open(start, id);
			stroke(screen, 40);
			// Compared after sharing: a successful share adds no toast.
			int toasts = ShadowToast.shownToastCount();
			File file = savedAfter(() -> Device.clickLater(screen.findViewById(R.id.share)));

			Intent chooser = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser wraps the send intent under EXTRA_INTENT.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
			assertEquals(toasts, ShadowToast.shownToastCount());
		}
	}

	@Test
	public void whenThePictureCannotBeWrittenShareSaysSoAndSendsNothing() throws IOException {
		shadowOf(start.getApplication()).grantPermissions(WRITE);
		for (File file : saved()) {
			file.delete();
		}
		// A file stands where the folder should be
		File folder = new File(Environment.getExternalStorageDirectory(), "LearnToDraw");
		// delete succeeds on a folder only once it is empty, hence the loop above.
		folder.delete();
		// createNewFile returns false if anything still exists at the path.
		assertTrue(folder.createNewFile());
		try {
			for (int id : SCREENS) {
				Activity screen = Device.open(start, id);
				stroke(screen, 40);
				Device.clickLater(screen.findViewById(R.id.share));
				assertEquals(screen.getString(R.string.img_not_saved), ShadowToast.getTextOfLatestToast());
				assertNull(shadowOf(screen).getNextStartedActivity());
			}
		} finally {
			// Removes the blocking file so later tests can create the folder.
			folder.delete();
		}
	}

	@Test
	public void whenWriteAccessWasRefusedShareOffersToAskAgain() {
		for (int id : SCREENS) {
			// Allowed once, then taken back in the settings: the app starts again without it
			Device.open(start, id).onRequestPermissionsResult(200, WRITE, new int[] { PackageManager.PERMISSION_GRANTED });
			shadowOf(start.getApplication()).denyPermissions(WRITE);
			Activity screen = Device.open(start, id);
			Device.clickLater(screen.findViewById(R.id.share));

			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(screen.getString(R.string.request_write_permission), shadowOf(dialog).getMessage());
			// Nothing is started until the dialog is answered.
			assertNull(shadowOf(screen).getNextStartedActivity());
			Device.press(dialog, DialogInterface.BUTTON_POSITIVE);
			assertEquals(REQUEST, shadowOf(screen).getNextStartedActivity().getAction());

			// Allowed this time: share works again
			shadowOf(start.getApplication()).grantPermissions(WRITE);
			// Delivers the new grant to the same screen before sharing again.
			screen.onRequestPermissionsResult(200, WRITE, new int[] { PackageManager.PERMISSION_GRANTED });
			Device.clickLater(screen.findViewById(R.id.share));
			assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
		}
	}

	@Test
	public void writePermissionIsAskedOnlyAtTheFirstStart() {
		for (int id : SCREENS) {
			// Cleared so the open below counts as the first start.
			start.getSharedPreferences("LearnToDrawPrefs", 0).edit().clear().commit();
			Activity first = Device.open(start, id);
			assertEquals(200, shadowOf(first).getLastRequestedPermission().requestCode);
			assertEquals(WRITE[0], shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
			// The default of true makes this fail unless the app wrote false under the
			// permission's name.
			assertFalse(start.getSharedPreferences("LearnToDrawPrefs", 0).getBoolean(WRITE[0], true));

			Activity again = Device.open(start, id);
			// A second open must request nothing.
			assertNull(shadowOf(again).getLastRequestedPermission());
		}
	}

	@Test
	public void backAsksWhetherToSaveFirst() {
		for (int id : SCREENS) {
			for (boolean yes : new boolean[] { true, false }) {
				Activity screen = Device.open(start, id);
				File[] before = saved();
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(screen.getString(R.string.exit_msg_coloring), shadowOf(dialog).getMessage());
				// The prompt appears before anything finishes the screen.
				assertFalse(screen.isFinishing());

				Device.press(dialog, yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
				assertTrue(screen.isFinishing());
				// Yes adds one saved file and No adds none; both answers close the screen.
				assertEquals(before.length + (yes ? 1 : 0), saved().length);
			}
		}
	}
}
