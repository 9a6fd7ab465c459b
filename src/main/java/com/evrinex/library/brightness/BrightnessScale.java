/*
 * Maps a brightness value onto an integer slider scale from 0 to accuracy, with bounds read from
 * "general" config keys chosen by mode. The constructor loads the settings and computes the
 * starting slider position once; getMax and getProgress then describe a slider, and toValue turns
 * a slider position back into brightness.
 */
package com.evrinex.library.brightness;

import android.app.Activity;

import com.evrinex.library.util.HomeStylerUtils;

public class BrightnessScale {

	private float value;
	private int accuracy;
	private float initialBrightness = 0.0f;
	private int index;
	/**
	 * Selects the config keys: 0 reads the image bounds, 1 the model bounds, and any other value
	 * leaves both bounds at 0.0f.
	 */
	private int mode;

	private float minBrightness;
	private float maxBrightness;

	public BrightnessScale(Activity context, int mode, float initialBrightness) {
		this.mode = mode;
		this.initialBrightness = initialBrightness;
		loadSettings();
	}

	private void loadSettings() {
		accuracy = HomeStylerUtils.getConfigInt("general", "brightnessAccuracy", 100);

		// mode 0: image, mode 1: model
		if (mode == 0) {
			minBrightness = HomeStylerUtils.getConfigFloat("general", "imageMinBrightness", 0.5f);
			maxBrightness = HomeStylerUtils.getConfigFloat("general", "imageMaxBrightness", 1.5f);
		} else if (mode == 1) {
			minBrightness = HomeStylerUtils.getConfigFloat("general", "modelMinBrightness", 0.5f);
			maxBrightness = HomeStylerUtils.getConfigFloat("general", "modelMaxBrightness", 1.5f);
		}

		// Runs only after accuracy and both bounds are loaded, since toIndex uses all three;
		// setValue never changes this index afterwards.
		index = toIndex(initialBrightness);
	}

	private int toIndex(float value) {
		// Truncates toward zero. With accuracy 100 and bounds 0.5 to 1.5, 1.0 gives 0.5 * 100 =
		// 50, and 1.004 also gives 50.
		return (int) ((value - minBrightness) * (accuracy / (maxBrightness - minBrightness)));
	}

	public float toValue(int val) {
		// Inverse of toIndex: with the default bounds, 50 gives 50 * (1.0 / 100) + 0.5 = 1.0.
		return val * ((maxBrightness - minBrightness) / accuracy) + minBrightness;
	}

	public float getValue() {
		return this.value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public int getMax() {
		return this.accuracy;
	}

	public int getProgress() {
		return this.index;
	}

}
