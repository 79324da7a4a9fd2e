package com.platform.device.feature.listener;

/**
 * Told when the notch area turns hidden or visible.
 */
public interface BTNotchChangeListener {
	void onChange(boolean isNotchHide);
}
