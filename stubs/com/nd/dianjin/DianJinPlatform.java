/*
 * Stand-in for the DianJin offer-wall SDK, which no package registry serves. It has no offer wall
 * and no server: opening the wall answers unpaid (status 8, no points). It keeps the listener it is
 * given and never reports earned points by itself; only a test's own call to reportActivation does.
 */
package com.nd.dianjin;

import android.content.Context;

import com.nd.dianjin.listener.AppActivatedListener;

public class DianJinPlatform {

	public enum Oriention {
		SENSOR
	}

	private static AppActivatedListener sListener;

	public static void initialize(Context context, int appId, String appKey) {
	}

	public static void setAppActivatedListener(AppActivatedListener listener) {
		sListener = listener;
	}

	public static void showOfferWall(Context context, Oriention orientation) {
		reportActivation(8, 0f);
	}

	/**
	 * Stands for the offer wall's server answering an activation; the game never calls it.
	 */
	public static void reportActivation(int statusCode, float pointEarned) {
		if (sListener != null)
			sListener.onAppActivatedResponse(statusCode, pointEarned);
	}

	public static void destroy() {
		sListener = null;
	}
}
