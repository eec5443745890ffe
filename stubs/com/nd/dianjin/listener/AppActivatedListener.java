/*
 * Stand-in for the DianJin offer-wall SDK, which no package registry serves: the listener that the
 * trial gate hands to it.
 */
package com.nd.dianjin.listener;

public interface AppActivatedListener {
	void onAppActivatedResponse(int statusCode, Float pointEarned);
}
