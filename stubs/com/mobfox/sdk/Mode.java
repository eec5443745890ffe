/*
 * Stand-in for the MobFox ad SDK, which no package registry serves: only what the game calls.
 */
package com.mobfox.sdk;

public enum Mode {
	LIVE
}
