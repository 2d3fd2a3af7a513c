package bradezo.learn.draw.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class GetScreenResolution {

	// The size and density of the whole screen
	public static DisplayMetrics GetDispMetrics(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
