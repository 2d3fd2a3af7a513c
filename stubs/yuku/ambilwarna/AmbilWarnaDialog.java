package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Small working replacement for the colour-picker library (not served here): a swatch of the
 * colour over hue, saturation and value bars, starting from the colour given. OK hands the
 * picked colour to onOk; Cancel, Back or a tap outside call onCancel.
 */
public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);

		void onOk(AmbilWarnaDialog dialog, int color);
	}

	private final AlertDialog dialog;
	private final View swatch;
	private final float[] hsv = new float[3];

	public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
		Color.colorToHSV(color, hsv);
		swatch = new View(context);
		swatch.setBackgroundColor(Color.HSVToColor(hsv));

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 96);
		layout.addView(bar(context, 0, 359));
		layout.addView(bar(context, 1, 100));
		layout.addView(bar(context, 2, 100));

		dialog = new AlertDialog.Builder(context)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onOk(AmbilWarnaDialog.this, Color.HSVToColor(hsv));
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface d) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.create();
	}

	// One bar for one part of the HSV colour: hue in degrees, saturation and value as fractions.
	private SeekBar bar(Context context, final int part, final int max) {
		SeekBar bar = new SeekBar(context);
		bar.setMax(max);
		bar.setProgress(Math.round(part == 0 ? hsv[0] : hsv[part] * max));
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				hsv[part] = part == 0 ? progress : progress / (float) max;
				swatch.setBackgroundColor(Color.HSVToColor(hsv));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		return bar;
	}

	public void show() {
		dialog.show();
	}
}
