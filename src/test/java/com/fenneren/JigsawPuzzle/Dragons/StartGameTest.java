package com.fenneren.JigsawPuzzle.Dragons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

	@Test
	public void startsOnTheFirstLevelWithItsBoard() throws Exception {
		JigsawPuzzle game = Game.start();

		assertFalse(game.isFinishing());
		assertEquals("1", ((TextView) game.findViewById(R.id.CurrentLevel)).getText().toString().trim());
		assertEquals("3", ((TextView) game.findViewById(R.id.MaxLevel)).getText().toString().trim());
		GameView board = Game.board(game);
		assertEquals(16, board.mArrayOfPuzzles.length);
		assertEquals(320, board.mPuzzleBitmap.getWidth());
	}
}
