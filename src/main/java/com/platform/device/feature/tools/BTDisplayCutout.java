package com.platform.device.feature.tools;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Keeps the safe insets of the display cutout from the window insets that reach a view. All are 0
 * when there is no cutout or below API 28.
 */
public class BTDisplayCutout {
	private static int safeInsetTop;
	private static int safeInsetBottom;
	private static int safeInsetLeft;
	private static int safeInsetRight;

	public static void init(View view) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return;
		}
		view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
				DisplayCutout cutout = insets.getDisplayCutout();
				safeInsetTop = cutout == null ? 0 : cutout.getSafeInsetTop();
				safeInsetBottom = cutout == null ? 0 : cutout.getSafeInsetBottom();
				safeInsetLeft = cutout == null ? 0 : cutout.getSafeInsetLeft();
				safeInsetRight = cutout == null ? 0 : cutout.getSafeInsetRight();
				// The view still handles the insets as it would without this listener.
				return v.onApplyWindowInsets(insets);
			}
		});
	}

	public static int getSafeInsetTop() {
		return safeInsetTop;
	}

	public static int getSafeInsetBottom() {
		return safeInsetBottom;
	}

	public static int getSafeInsetLeft() {
		return safeInsetLeft;
	}

	public static int getSafeInsetRight() {
		return safeInsetRight;
	}
}
