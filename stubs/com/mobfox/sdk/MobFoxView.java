/*
 * Stand-in for the MobFox ad SDK, which no package registry serves: a plain view that marks where
 * the ad goes. It fetches and shows no ads.
 */
package com.mobfox.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MobFoxView extends TextView {

	public MobFoxView(Context context, String publisherId, Mode mode, boolean includeLocation, boolean animation) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}

	public void pause() {
	}

	public void resume() {
	}
}
