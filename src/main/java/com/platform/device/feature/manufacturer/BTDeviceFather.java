/*
 * Default notch logic that the manufacturer classes extend or override. Support is read from the
 * platform string resource config_mainBuiltInDisplayCutout. Visibility and height come from the
 * safe insets reported by BTDisplayCutout, using top and bottom in portrait and left and right
 * otherwise. The activity and orientation come from the BTDeviceSDK singleton, so its init must
 * have run first.
 */
package com.platform.device.feature.manufacturer;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.tools.BTDisplayCutout;
import com.platform.device.feature.tools.DeviceTools;

public abstract class BTDeviceFather {

	/**
	 * 获取刘海区域高度
	 * 
	 * @return
	 */
	public int getNotchHeigth() {
		// Returns 0 when the notch is unsupported or hidden; otherwise it returns the larger of
		// the two insets on the orientation's axis, so top 90 and bottom 0 give 90.
		if (!isSupportNotch() || isHideNotch()) {
			return 0;
		}
		if (BTDeviceSDK.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			int top = BTDisplayCutout.getSafeInsetTop();
			int bottom = BTDisplayCutout.getSafeInsetBottom();
			return top > bottom ? top : bottom;
		} else {
			int left = BTDisplayCutout.getSafeInsetLeft();
			int right = BTDisplayCutout.getSafeInsetRight();
			return left > right ? left : right;
		}
	}

	/**
	 * 获取刘海区域宽度
	 * 
	 * @return
	 */
	public int getNotchWidth() {
		return 0;
	}

	/**
	 * 获取实际底部刘海区域高度
	 * 
	 * @return
	 */
	public int getBottomDangerHeigth() {
		return 0;
	}

	public Point getResolution() {
		return DeviceTools.getScreenRealSize();
	}

	/**
	 * 当前刘海区域是否隐藏
	 * 
	 * @return
	 */
	public boolean isHideNotch() {
		// Counts as hidden only when both insets on the orientation's axis are 0; every
		// non-portrait orientation checks left and right.
		boolean isHide = true;
		int or = BTDeviceSDK.getInstance().getOrientation();
		if (or == Configuration.ORIENTATION_PORTRAIT) {
			int top = BTDisplayCutout.getSafeInsetTop();
			int bottom = BTDisplayCutout.getSafeInsetBottom();
			if (top > 0 || bottom > 0) {
				isHide = false;
			}
		} else {
			int left = BTDisplayCutout.getSafeInsetLeft();
			int right = BTDisplayCutout.getSafeInsetRight();
			if (left > 0 || right > 0) {
				isHide = false;
			}
		}
		return isHide;
	}

	/**
	 * 是否支持刘海屏
	 */
	public boolean isSupportNotch() {
		boolean support = false;
		try {
			Resources res = BTDeviceSDK.getInstance().getActivity().getResources();
			// Looks the resource up by name at runtime, so an id of 0 means it is absent; an empty
			// string or any exception leaves the result false.
			int resourceId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
			String spec = null;
			if (resourceId > 0) {
				spec = res.getString(resourceId);
			}
			if (null != spec && !TextUtils.isEmpty(spec)) {
				support = true;
			}
		} catch (Exception e) {
			Log.e("", "getFeature Exception");
		}
		return support;
	}
}
