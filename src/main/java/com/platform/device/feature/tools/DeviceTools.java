package com.platform.device.feature.tools;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;

import com.platform.device.feature.BTDeviceSDK;

public class DeviceTools {

	public static int getStatusBarHeight(Activity activity) {
		return getSystemDimension(activity, "status_bar_height");
	}

	public static int getNavigationBarHeight(Activity activity) {
		return getSystemDimension(activity, "navigation_bar_height");
	}

	// The platform's own dimension resource of that name, 0 when it is absent.
	private static int getSystemDimension(Activity activity, String name) {
		Resources res = activity.getResources();
		int id = res.getIdentifier(name, "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/**
	 * The display's real size, bars and cutout included.
	 */
	public static Point getScreenRealSize() {
		Point p = new Point();
		BTDeviceSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getRealSize(p);
		return p;
	}

	/**
	 * The display's size less the system decorations.
	 */
	public static Point getScreenDisplaySize(Activity activity) {
		Point p = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(p);
		return p;
	}

	/**
	 * The size of what the window shows, as a screenshot of its decor view would hold.
	 */
	public static Point getScreenShotSize() {
		View decor = BTDeviceSDK.getInstance().getActivity().getWindow().getDecorView();
		return new Point(decor.getWidth(), decor.getHeight());
	}
}
