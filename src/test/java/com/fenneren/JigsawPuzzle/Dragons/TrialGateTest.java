/*
 * Drives the trial prompt through the activity lifecycle with Robolectric. It answers the prompt's
 * buttons and uses the DianJin stub's reportActivation to fake the offer wall server's replies,
 * checking when the game stays locked, unlocks or finishes.
 */
package com.fenneren.JigsawPuzzle.Dragons;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.nd.dianjin.DianJinPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrialGateTest {

	@Test
	public void firstResumeOffersATryAndLaterOnesOfferToLeave() throws Exception {
		ActivityController<JigsawPuzzle> controller = Game.launch();
		assertEquals("体验一下", Game.prompt().getButton(BUTTON_NEGATIVE).getText().toString());
		Game.answer(BUTTON_NEGATIVE);
		assertFalse(controller.get().isFinishing());

		// On the second resume the negative button gets a new label, and answering it now finishes
		// the activity.
		controller.pause().resume();
		assertEquals("以后再说", Game.prompt().getButton(BUTTON_NEGATIVE).getText().toString());
		Game.answer(BUTTON_NEGATIVE);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void onlyAnActivationWithEarnedPointsUnlocks() throws Exception {
		ActivityController<JigsawPuzzle> controller = Game.launch();
		Game.answer(BUTTON_POSITIVE);
		assertEquals("无法奖励M币", ShadowToast.getTextOfLatestToast());
		// Status 7 with zero points leaves the prompt showing on the next resume; only the later
		// call with 50 points unlocks the game.
		DianJinPlatform.reportActivation(7, 0f);
		controller.pause().resume();
		AlertDialog stillLocked = Game.prompt();
		assertTrue(stillLocked.isShowing());

		DianJinPlatform.reportActivation(7, 50f);
		assertEquals("应用解锁成功", ShadowToast.getTextOfLatestToast());
		Game.answer(BUTTON_NEGATIVE);
		controller.pause().resume();
		// After the unlock, the latest prompt is still the one from before it, so this resume
		// raised no new dialog and the activity is not finishing.
		assertSame(stillLocked, Game.prompt());
		assertFalse(controller.get().isFinishing());

		// Destroying the activity and launching it again still brings no new prompt, so the unlock
		// outlasts the activity.
		controller.pause().stop().destroy();
		Game.launch();
		assertSame(stillLocked, Game.prompt());
	}
}
