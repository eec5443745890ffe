/*
 * Checks two menu items. Quit shows a prompt and finishes the game only when the positive button
 * is chosen. More puzzles finishes the game at once.
 */
package com.fenneren.JigsawPuzzle.Dragons;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void quitAsksFirstAndClosesOnlyOnYes() throws Exception {
		// With downloads off no service is bound, so the positive answer finishes within the idle
		// that Game.answer runs.
		Game.prefs().edit().putInt("mDownload", 0).commit();
		JigsawPuzzle game = Game.start();

		shadowOf(game).clickMenuItem(R.id.menuQuit);
		// The negative answer closes the prompt and leaves the game running, so the same menu item
		// can be tried again.
		Game.answer(BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		shadowOf(game).clickMenuItem(R.id.menuQuit);
		Game.answer(BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void morePuzzlesClosesTheGame() throws Exception {
		JigsawPuzzle game = Game.start();

		shadowOf(game).clickMenuItem(R.id.menuMorePuzzle);
		assertTrue(game.isFinishing());
	}
}
