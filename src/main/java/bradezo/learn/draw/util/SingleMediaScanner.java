package bradezo.learn.draw.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands one saved file to the media scanner, so that it shows in the gallery.
 */
public class SingleMediaScanner {

	public SingleMediaScanner(Context context, File file) {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
	}
}
