/*
 * Starts the game through the Game helper and checks that it opens, not finishing, on level 1 of
 * 3, with a board of 16 pieces cut from a bitmap 320 pixels wide.
 */
package com.fenneren.JigsawPuzzle.Dragons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

	@Test
	public void startsOnTheFirstLevelWithItsBoard() throws Exception {
		JigsawPuzzle game = Game.start();

		assertFalse(game.isFinishing());
		assertEquals("1", Game.level(game));
		assertEquals("3", Game.levels(game));
		GameView board = Game.board(game);
		assertEquals(16, board.mArrayOfPuzzles.length);
		assertEquals(320, board.mPuzzleBitmap.getWidth());
	}
}
