package bradezo.learn.draw;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would (README: the start command) and writes what its first screen
 * shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Activity shown = Device.launch();
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Device.shot(shown.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Shown: " + shown.getClass().getName() + ", picture: " + file.getAbsolutePath());
	}
}
