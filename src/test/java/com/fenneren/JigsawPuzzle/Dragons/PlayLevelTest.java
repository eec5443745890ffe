/*
 * Plays levels by dispatching touches to the board, with saved arrangements set through
 * Game.arrange. It checks piece slots, played sounds, level changes, saved progress and the
 * drawing thread. Slot numbers count row by row, so on level 1, pixel (x, y) lies in slot (y / 80)
 * * 4 + x / 80.
 */
package com.fenneren.JigsawPuzzle.Dragons;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/** Level 1 of the three integrated levels has 4 x 4 pieces of 80 pixels. */
@RunWith(RobolectricTestRunner.class)
public class PlayLevelTest {

	@Test
	public void dragMovesAJoinedGroupOnlyWhereItFits() throws Exception {
		// Slots 5 and 6 hold pieces 0 and 1 side by side, a joined pair; slots 0 and 1 hold pieces
		// 5 and 6.
		int[] pieces = Game.swapped(16, 0, 5, 1, 6, 14, 15);
		Game.arrange(1, pieces);
		JigsawPuzzle game = Game.start();
		GameView board = Game.board(game);

		// Moving the pair from slot 5 to slot 3 would push its second piece past the right edge,
		// so every slot stays the same, though both sounds play.
		Game.drag(board, 120, 120, 280, 40);
		assertArrayEquals(pieces, Game.slots(board));
		assertTrue(Game.sounds(game).wasResourcePlayed(R.raw.sound2));
		assertTrue(Game.sounds(game).wasResourcePlayed(R.raw.sound));

		// Moved up-left to slots 0 and 1, the pair lands home and pieces 5 and 6 go back; only 14
		// and 15 stay swapped, and no win sound plays.
		Game.drag(board, 120, 120, 40, 40);
		assertArrayEquals(Game.swapped(16, 14, 15), Game.slots(board));
		assertFalse(Game.sounds(game).wasResourcePlayed(R.raw.win));
	}

	@Test
	public void tapModePicksUpWithOneTapAndDropsWithTheNext() throws Exception {
		Game.prefs().edit().putInt("mMove", 1).commit();
		int[] pieces = Game.swapped(16, 0, 1, 14, 15);
		Game.arrange(1, pieces);
		GameView board = Game.board(Game.start());

		// The first tap, on slot 0, only picks up its piece; the tap on slot 1 drops it there,
		// swapping pieces 0 and 1 back.
		Game.touch(board, ACTION_DOWN, 40, 40);
		Game.touch(board, ACTION_UP, 40, 40);
		assertArrayEquals(pieces, Game.slots(board));
		Game.touch(board, ACTION_DOWN, 120, 40);
		Game.touch(board, ACTION_UP, 120, 40);
		assertArrayEquals(Game.swapped(16, 14, 15), Game.slots(board));
	}

	@Test
	public void theLastRightMoveWinsAndNextOpensTheNextLevel() throws Exception {
		Game.arrange(1, Game.swapped(16, 0, 1));
		JigsawPuzzle game = Game.start();
		GameView board = Game.board(game);

		// Solving the last swapped pair plays the win sound; a frame is then drawn as GameThread
		// would, before Next is pressed.
		Game.drag(board, 40, 40, 120, 40);
		assertTrue(Game.sounds(game).wasResourcePlayed(R.raw.win));
		Game.frame(game);
		game.findViewById(R.id.Button).performClick();

		assertEquals("2", Game.level(game));
		assertEquals(25, board.mArrayOfPuzzles.length);
		// Level 2 has 25 pieces, and reaching it saves mMaxLevel 2.
		assertEquals(2, Game.prefs().getInt("mMaxLevel", 1));
	}

	@Test
	@Config(qualifiers = "land")
	public void inLandscapeTheWholeBoardIsShownAndItsBottomRowPlays() throws Exception {
		Game.arrange(1, Game.swapped(16, 14, 15));
		JigsawPuzzle game = Game.start();
		GameView board = Game.board(game);
		int[] at = new int[2];
		board.getLocationInWindow(at);

		assertTrue(board.getWidth() >= 320 && board.getHeight() >= 320);
		assertTrue(at[1] + 320 <= game.getWindow().getDecorView().getHeight());
		// The drag from slot 15 to slot 14, in the bottom row, fixes the last pair and wins.
		Game.drag(board, 280, 280, 200, 280);
		assertTrue(Game.sounds(game).wasResourcePlayed(R.raw.win));
	}

	@Test
	public void aTapAfterTheLastLevelWrapsToTheFirstWithAllLevelsCompleted() throws Exception {
		// Level 3 is 6 x 6, so (26, 26) and (79, 26) fall in slots 0 and 1.
		Game.arrange(3, Game.swapped(36, 0, 1));
		JigsawPuzzle game = Game.start();
		GameView board = Game.board(game);

		Game.drag(board, 26, 26, 79, 26);
		Game.touch(board, ACTION_DOWN, 160, 160);

		assertEquals("1", Game.level(game));
		assertTrue(Game.prefs().getBoolean("mAllLevelCompleted", false));
		assertEquals(3, Game.prefs().getInt("mMaxLevel", 1));
		// After the last level, a tap goes back to level 1 and marks all levels completed, keeping
		// mMaxLevel at 3; level 1 then has 36 pieces, not 16.
		assertEquals(36, board.mArrayOfPuzzles.length);
	}

	@Test
	public void previewShowsTheSolvedPictureAndGoesBack() throws Exception {
		Game.arrange(1, Game.swapped(16, 0, 5));
		JigsawPuzzle game = Game.start();
		Bitmap picture = Game.board(game).mPuzzleBitmap;
		int inPlay = Game.frame(game).getPixel(40, 40);
		// Slot 0 holds piece 5, so the pixel drawn at (40, 40) is the picture's pixel at (120,
		// 120).
		assertEquals(picture.getPixel(120, 120), inPlay);

		game.findViewById(R.id.Button).performClick();
		// The first click shows the solved picture; the second returns to the board as it was.
		assertEquals(picture.getPixel(40, 40), Game.frame(game).getPixel(40, 40));
		game.findViewById(R.id.Button).performClick();
		assertEquals(inPlay, Game.frame(game).getPixel(40, 40));
	}

	@Test
	public void theLevelAndItsArrangementStayWhenTheGameIsLeft() throws Exception {
		ActivityController<JigsawPuzzle> controller = Game.launch();
		Game.answer(android.content.DialogInterface.BUTTON_NEGATIVE);
		// No arrangement is saved beforehand, so the layout is whatever the game dealt, recorded
		// to compare later.
		int[] pieces = Game.slots(Game.board(controller.get()));

		controller.pause().stop().restart().resume();
		assertArrayEquals(pieces, Game.slots(Game.board(controller.get())));

		controller.pause().stop().destroy();
		// After destroy, a new launch must restore level 1 and the same slots from the saved
		// preferences.
		JigsawPuzzle again = Game.launch().get();
		assertEquals("1", Game.level(again));
		assertArrayEquals(pieces, Game.slots(Game.board(again)));
	}

	@Test
	public void soundsStaySilentWhileSoundIsOff() throws Exception {
		Game.prefs().edit().putInt("mSound", 0).commit();
		Game.arrange(1, Game.swapped(16, 0, 1));
		JigsawPuzzle game = Game.start();

		Game.drag(Game.board(game), 40, 40, 120, 40);
		ShadowSoundPool sounds = Game.sounds(game);
		assertFalse(sounds.wasResourcePlayed(R.raw.sound2));
		assertFalse(sounds.wasResourcePlayed(R.raw.sound));
		assertFalse(sounds.wasResourcePlayed(R.raw.win));
	}

	/**
	 * Counts GameThread threads that are alive and report running, anywhere in the process.
	 */
	static List<GameThread> runningLoops() {
		List<GameThread> loops = new ArrayList<GameThread>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof GameThread && thread.isAlive() && ((GameThread) thread).getRunning())
				loops.add((GameThread) thread);
		return loops;
	}

	@Test
	public void theDrawingLoopRunsWhileTheSurfaceIsThereAndAgainWhenItComesBack() throws Exception {
		GameView board = Game.board(Game.start());

		board.surfaceCreated(board.getHolder());
		assertEquals(1, runningLoops().size());
		board.surfaceDestroyed(board.getHolder());
		assertEquals(0, runningLoops().size());
		// A second surfaceCreated must start a running loop again after the first was stopped; the
		// last destroy leaves none running.
		board.surfaceCreated(board.getHolder());
		assertEquals(1, runningLoops().size());
		board.surfaceDestroyed(board.getHolder());
	}
}
