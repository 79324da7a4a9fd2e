/*
 * Singleton that, once init has run, puts the activity window into full-screen immersive mode and
 * answers notch and screen-size queries for it. init caches the status and navigation bar heights,
 * sets up BTDisplayCutout with the given view, and picks a BTDeviceFather subclass from the
 * lower-cased Build.MANUFACTURER. The notch and resolution methods delegate to that object and
 * then adjust the result for the current orientation. A global-layout listener on the decor view
 * reports to the caller's listener whether the notch is hidden. Every other method reads fields
 * that only init sets, and the manufacturer classes call back into this singleton for orientation,
 * bar heights and the activity.
 */
package com.platform.device.feature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.platform.device.feature.listener.BTNotchChangeListener;
import com.platform.device.feature.manufacturer.BTAsus;
import com.platform.device.feature.manufacturer.BTDeviceFather;
import com.platform.device.feature.manufacturer.BTGoogle;
import com.platform.device.feature.manufacturer.BTHuawei;
import com.platform.device.feature.manufacturer.BTLenovo;
import com.platform.device.feature.manufacturer.BTLg;
import com.platform.device.feature.manufacturer.BTMeizu;
import com.platform.device.feature.manufacturer.BTNokia;
import com.platform.device.feature.manufacturer.BTNubia;
import com.platform.device.feature.manufacturer.BTOnePlus;
import com.platform.device.feature.manufacturer.BTOppo;
import com.platform.device.feature.manufacturer.BTSamsung;
import com.platform.device.feature.manufacturer.BTSharp;
import com.platform.device.feature.manufacturer.BTSony;
import com.platform.device.feature.manufacturer.BTVivo;
import com.platform.device.feature.manufacturer.BTXiaomi;
import com.platform.device.feature.tools.BTDisplayCutout;
import com.platform.device.feature.tools.DeviceTools;

@SuppressLint({ "DefaultLocale", "NewApi" })
public class BTDeviceSDK {
	public static final String VERSION = "1.2.0";
	// Created eagerly, but it holds no activity, view, listener or device object until init is
	// called.
	private static BTDeviceSDK instance = new BTDeviceSDK();

	private Activity mActivity;
	private BTDeviceFather mDeviceFather;
	private BTNotchChangeListener mListener;
	private View mView;

	private int statusBarHeight;
	private int navigationBar;
	// 0 until the first layout callback, then 1 when the notch is hidden and 2 when it is shown;
	// the layout listener uses it to report only changes.
	private int notchState;

	public static BTDeviceSDK getInstance() {
		return instance;
	}

	/**
	 * 该函数在Activity的onCreate()中调用
	 * 
	 * @param activity
	 * @param view
	 * @param listener
	 */
	public void init(Activity activity, View view, BTNotchChangeListener listener) {
		this.mActivity = activity;
		this.mView = view;
		this.mListener = listener;
		// Both heights are read once here and reused by getDisplayResolution and the manufacturer
		// classes; rotating the screen does not refresh them.
		statusBarHeight = DeviceTools.getStatusBarHeight(mActivity);
		navigationBar = DeviceTools.getNavigationBarHeight(mActivity);
		// The safe-inset getters that BTDeviceFather uses to decide notch visibility and size read
		// from the view passed here.
		BTDisplayCutout.init(view);
		doDisplayCutoutMode(mActivity);
		setSystemUiVisibility();
		initObserver();
		initDeviceFather();
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * 获取屏幕的方向(Configuration.ORIENTATION_PORTRAIT || Configuration.ORIENTATION_LANDSCAPE)
	 *
	 * @return
	 */
	public int getOrientation() {
		// Callers test only for PORTRAIT or LANDSCAPE, so any other value takes their landscape or
		// zero branch.
		return mActivity.getResources().getConfiguration().orientation;
	}

	@SuppressLint("InlinedApi")
	public void doDisplayCutoutMode(Activity activity) {
		// Only from API 28 does the window extend into the cutout on the short edges and get the
		// full-screen and translucent-navigation flags; on older releases the window is left
		// unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			activity.getWindow().setAttributes(lp);
			// 全屏显示
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// 导航栏半透明
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@SuppressLint("InlinedApi")
	private void setSystemUiVisibility() {
		// Hides both system bars and lays content out behind them; the sticky immersive flag is
		// added only from KitKat on.
		int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		try {
			// The flags are set only when they differ from the view's current value, and any
			// exception is swallowed, so a failure leaves the UI as it was.
			if (mView != null && mView.getSystemUiVisibility() != visibility) {
				mView.setSystemUiVisibility(visibility);
			}
		} catch (Exception e) {
		}
	}

	private void initObserver() {
		ViewTreeObserver vto = mActivity.getWindow().getDecorView().getViewTreeObserver();
		// This listener is only registered here and reads mDeviceFather when a layout pass fires,
		// while initDeviceFather runs as the last step of init.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				// The first callback always reports, and later ones report only on a change. For
				// example, a first layout with the notch hidden sets 1 and calls onChange(true); a
				// second hidden layout calls nothing; a shown layout sets 2 and calls
				// onChange(false).
				if (notchState > 0) {
					int state = 2;
					if (isHideNotch()) {
						state = 1;
					}
					if (notchState != state) {
						notchState = state;
						mListener.onChange(notchState == 1);
					}
				} else {
					notchState = 2;
					if (isHideNotch()) {
						notchState = 1;
					}
					mListener.onChange(notchState == 1);
				}

			}
		});
	}

	private void initDeviceFather() {
		// Matches substrings in the order written, and the first match wins, so "moto" maps to
		// BTLenovo and "lge" to BTLg.
		String manufacturer = Build.MANUFACTURER.toLowerCase();
		if (manufacturer.contains("vivo")) {
			mDeviceFather = new BTVivo();
		} else if (manufacturer.contains("oppo")) {
			mDeviceFather = new BTOppo();
		} else if (manufacturer.contains("oneplus")) {
			mDeviceFather = new BTOnePlus();
		} else if (manufacturer.contains("huawei")) {
			mDeviceFather = new BTHuawei();
		} else if (manufacturer.contains("xiaomi")) {
			mDeviceFather = new BTXiaomi();
		} else if (manufacturer.contains("lenovo") || manufacturer.contains("moto")) {
			mDeviceFather = new BTLenovo();
		} else if (manufacturer.contains("meizu")) {
			mDeviceFather = new BTMeizu();
		} else if (manufacturer.contains("nubia")) {
			mDeviceFather = new BTNubia();
		} else if (manufacturer.contains("samsung")) {
			mDeviceFather = new BTSamsung();
		} else if (manufacturer.contains("sharp")) {
			mDeviceFather = new BTSharp();
		} else if (manufacturer.contains("google")) {
			mDeviceFather = new BTGoogle();
		} else if (manufacturer.contains("sony")) {
			mDeviceFather = new BTSony();
		} else if (manufacturer.contains("asus")) {
			mDeviceFather = new BTAsus();
		} else if (manufacturer.contains("lge")) {
			mDeviceFather = new BTLg();
		} else if (manufacturer.contains("hmd global")) {
			mDeviceFather = new BTNokia();
		} else {
			// Any other manufacturer gets an empty anonymous subclass that behaves exactly like
			// BTGoogle.
			mDeviceFather = new BTGoogle() {
				// 其它 厂商
			};
		}
	}

	/**
	 * 该函数应在 Activity的onResume()中调用
	 */
	public void onResume() {
	}

	/**
	 * 该函数应在 Activity的onWindowFocusChanged()中调用
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		// Reapplies the immersive flags each time the window regains focus; losing focus does
		// nothing.
		if (hasFocus) {
			setSystemUiVisibility();
		}
	}

	/**
	 * 是否配置了 刘海区域
	 * 
	 * @return
	 */
	public boolean isSupportNotch() {
		return mDeviceFather.isSupportNotch();
	}

	public boolean isHideNotch() {
		return mDeviceFather.isHideNotch();
	}

	@Deprecated
	public boolean isNotchHide() {
		return isHideNotch();
	}

	/**
	 * 获取硬件分辨率
	 * 
	 * @return
	 */
	public Point getResolution() {
		// Swaps the axes in place so that the long side follows the orientation: a device size of
		// 1080x2340 in landscape is returned as 2340x1080.
		Point p = mDeviceFather.getResolution();
		int orientation = getOrientation();
		if ((orientation == Configuration.ORIENTATION_PORTRAIT && p.x > p.y)
				|| (orientation == Configuration.ORIENTATION_LANDSCAPE && p.x < p.y)) {
			p.set(p.y, p.x);
		}
		return p;
	}

	/**
	 * 获取显示部分分辨率(不包含临近区域高度)
	 * 
	 * @return
	 */
	public Point getDisplayResolution() {
		Point p = getResolution();
		// The long axis is reduced only when the notch is both supported and hidden. The amount is
		// the cached status bar height, or 73 for the listed vivo models. For example, portrait
		// 1080x2340 with an 80 px status bar gives 1080x2260.
		if (isSupportNotch() && isHideNotch()) {
			int danger = statusBarHeight;
			String manufacturer = Build.MANUFACTURER.toLowerCase();
			String model = Build.MODEL;
			if (manufacturer.contains("vivo")) {
				if (model.contains("V1824") || model.contains("V1914") || model.contains("V1916")
				|| model.contains("V1922") || model.contains("V1936") || model.contains("V1981")
				||model.contains("V1986A")) {
					danger = 73;
				}
			}
			int orientation = getOrientation();
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				p.set(p.x, p.y - danger);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				p.set(p.x - danger, p.y);
			}
		}
		return p;
	}

	/**
	 * 获得状态栏高度
	 * 
	 * @return
	 */
	public int getStatusBarHeight() {
		return statusBarHeight;
	}

	/**
	 * 获得导航栏高度
	 * 
	 * @return
	 */
	public int getNavigationBarHeight() {
		return navigationBar;
	}

	/**
	 * 获得刘海高度
	 * 
	 * Portrait 下的顶部刘海区域高度
	 * 
	 * 如果情况不存在，返回 0
	 * 
	 * @return
	 */
	public int getTopDangerHeigth() {
		// The top height and the left width both come from getNotchHeigth; the orientation only
		// decides which of the two is non-zero.
		return getOrientation() == Configuration.ORIENTATION_PORTRAIT ? mDeviceFather.getNotchHeigth() : 0;
	}

	/**
	 * 获得刘海宽度
	 * 
	 * Landscape 下的左边刘海区域宽度
	 * 
	 * 如果情况不存在，返回 0
	 * 
	 * @return
	 */
	public int getLeftDangerWidth() {
		return getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? mDeviceFather.getNotchHeigth() : 0;
	}

	/**
	 * 获得底部刘海高度
	 * 
	 * Portrait 下的底部刘海区域高度
	 * 
	 * 如果情况不存在，返回 0
	 * 
	 * @return
	 */
	public int getBottomDangerHeight() {
		// The bottom height and the right width share getBottomDangerHeigth in the same way.
		return getOrientation() == Configuration.ORIENTATION_PORTRAIT ? mDeviceFather.getBottomDangerHeigth() : 0;
	}

	/**
	 * 获得右边刘海宽度
	 * 
	 * Landscape 下的右边刘海区域宽度
	 * 
	 * 如果情况不存在，返回 0
	 * 
	 * @return
	 */
	public int getRightDangerWidth() {
		return getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? mDeviceFather.getBottomDangerHeigth() : 0;
	}
}
