/*
 * vivo overrides that infer notch state by comparing the real screen size with the screenshot size
 * and the cached bar heights. Notch width and heights are fixed fractions of the status bar
 * height. Support falls back to a reflective call on android.util.FtFeature when the platform
 * resource check fails.
 */
package com.platform.device.feature.manufacturer;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;

import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.tools.DeviceTools;

import java.lang.reflect.Method;

public class BTVivo extends BTDeviceFather {
	private String TAG = "BTVivo";

	@Override
	public Point getResolution() {
		// If the long side of the real size minus that of the screenshot equals the status bar
		// plus navigation bar, the display size is used instead. For example, 2340 - 2160 = 180 =
		// 80 + 100.
		int mStatusBarHeight = BTDeviceSDK.getInstance().getStatusBarHeight();
		int mNaviBarHeight = BTDeviceSDK.getInstance().getNavigationBarHeight();
		Point pReal = DeviceTools.getScreenRealSize();
		Point pShot = DeviceTools.getScreenShotSize();
		int realSize = pReal.x > pReal.y ? pReal.x : pReal.y;
		int shotSize = pShot.x > pShot.y ? pShot.x : pShot.y;
		if (realSize - shotSize == mStatusBarHeight + mNaviBarHeight) {
			pReal = DeviceTools.getScreenDisplaySize(BTDeviceSDK.getInstance().getActivity());

		}

		return pReal;
	}

	@Override
	public boolean isSupportNotch() {
		try {
			// The base resource check runs first. Otherwise the first method named
			// isFeatureSupport, matched without regard to case, is invoked statically with 32, and
			// a missing class or any other failure gives false.
			if (super.isSupportNotch())
				return true;

			Class<?> mClass = Class.forName("android.util.FtFeature");
			Method[] methods = mClass.getDeclaredMethods();
			Method method = null;
			for (Method method2 : methods) {
				if (method2.getName().equalsIgnoreCase("isFeatureSupport")) {
					method = method2;
					break;
				}
			}
			return (Boolean) method.invoke(null, 32);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "getFeature ClassNotFoundException");
			return false;
		} catch (Exception e) {
			Log.e(TAG, "getFeature Exception");
			return false;
		}
	}

	@Override
	public boolean isHideNotch() {
		BTDeviceSDK manager = BTDeviceSDK.getInstance();
		boolean isHide = false;
		// Uses the SDK's orientation-adjusted resolution, but only the longer sides are compared,
		// so the swap does not affect the gap.
		Point pReal = manager.getResolution();
		Point pShot = DeviceTools.getScreenShotSize();
		int realSize = pReal.x > pReal.y ? pReal.x : pReal.y;
		int shotSize = pShot.x > pShot.y ? pShot.x : pShot.y;
		int statusBarHeigth = BTDeviceSDK.getInstance().getStatusBarHeight();
		int offset = realSize - shotSize;
		// A gap within one pixel of the status bar height counts as hidden: with an 80 px bar,
		// gaps of 79, 80 and 81 all match.
		if (offset == statusBarHeigth || offset == statusBarHeigth + 1 || offset == statusBarHeigth - 1) {
			isHide = true;
		} else {
			if (manager.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				String model = Build.MODEL;
				if (model.contains("V1824") || model.contains("V1914") || model.contains("V1916")
						|| model.contains("V1922") || model.contains("V1936") || model.contains("V1981")
						||model.contains("V1986A")) {
					// For the listed models in landscape, a gap of exactly 73 also counts as
					// hidden.
					if (realSize - shotSize == 73) {
						isHide = true;
					}
				}
			}
		}
		return isHide;
	}

	@Override
	public int getNotchWidth() {
		if (!isSupportNotch() || isHideNotch()) {
			return 0;
		}
		int mStatusBarHeight = BTDeviceSDK.getInstance().getStatusBarHeight();
		// Integer arithmetic: an 80 px status bar gives 80 * 100 / 32 = 250.
		return mStatusBarHeight * 100 / 32;
	}

	@Override
	public int getNotchHeigth() {
		if (!isSupportNotch() || isHideNotch()) {
			return 0;
		}
		int mStatusBarHeight = BTDeviceSDK.getInstance().getStatusBarHeight();
		// An 80 px status bar gives 2160 / 32, which truncates to 67.
		return mStatusBarHeight * 27 / 32;
	}

	@Override
	public int getBottomDangerHeigth() {
		if (!isSupportNotch() || isHideNotch()) {
			return 0;
		}
		int mStatusBarHeight = BTDeviceSDK.getInstance().getStatusBarHeight();
		// An 80 px status bar gives 80 * 24 / 32 = 60.
		return mStatusBarHeight * 24 / 32;
	}

}
