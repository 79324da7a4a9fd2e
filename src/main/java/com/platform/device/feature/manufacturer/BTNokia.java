package com.platform.device.feature.manufacturer;

/**
 * Takes its notch values from the platform cutout insets, as BTDeviceFather does.
 */
public class BTNokia extends BTDeviceFather {
}
