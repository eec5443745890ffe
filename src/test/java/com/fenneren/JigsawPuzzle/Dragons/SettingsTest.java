/*
 * Opens the settings list from the game menu for a result. The test clicks its five rows:
 * complexity, sound, moving, orientation and downloads. Each click must save its value to the
 * preferences at once. Back must hand the values to the game, which applies them once it resumes.
 * A small landscape screen also checks that rows scrolled out of view and back show their own
 * setting.
 */
package com.fenneren.JigsawPuzzle.Dragons;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Choice -1 is for check rows, which toggle without a dialog; any other choice picks that item
	 * in the dialog the row opened. The row index is used as the child index, so the row must be
	 * visible and the list scrolled to the top.
	 */
	static String click(ListView rows, int row, int choice) {
		shadowOf(rows).performItemClick(row);
		if (choice >= 0)
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		Game.idle();
		return ((TextView) rows.getChildAt(row).findViewById(R.id.description)).getText().toString();
	}

	/** The title, description and, on a check row, the check of the row shown for a position. */
	static String row(ListView rows, int position) {
		// Children are only the visible rows, so the position is offset by the first visible one.
		View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
		CheckBox check = (CheckBox) row.findViewById(R.id.check);
		return ((TextView) row.findViewById(R.id.title)).getText() + " | " + ((TextView) row.findViewById(R.id.description)).getText()
				+ (check == null ? "" : " | " + check.isChecked());
	}

	static void scroll(ListView rows, int by) {
		rows.scrollListBy(by);
		Game.idle();
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp-land")
	public void rowsScrolledOutAndBackShowTheirOwnCurrentSetting() throws Exception {
		ActivityController<JigsawPuzzle> main = Game.launch();
		Game.answer(DialogInterface.BUTTON_NEGATIVE);
		shadowOf(main.get()).clickMenuItem(R.id.menuSettings);
		Intent opened = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		ListView rows = Robolectric.buildActivity(SettingsList.class, opened).setup().get().getListView();

		// Choice 4 sets Very hard, checked later after the row has scrolled out and back.
		click(rows, 0, 4);
		scroll(rows, 130);
		assertEquals("Sound | Sound  on | true", row(rows, 1));
		assertEquals("Download levels | Download levels  on | true", row(rows, 4));
		// Clicking through the ListView with the row's own view turns downloads off while the
		// first row is out of view.
		rows.performItemClick(rows.getChildAt(4 - rows.getFirstVisiblePosition()), 4, 4);
		scroll(rows, -130);
		assertEquals("Complexity | Complexity: Very hard", row(rows, 0));
		scroll(rows, 130);
		assertEquals("Download levels | Download levels  off | false", row(rows, 4));
		// The check, the description and the saved mDownload 0 must all agree after scrolling.
		assertEquals(0, Game.prefs().getInt("mDownload", 1));
	}

	@Test
	public void eachRowSavesAtOnceAndBackHandsTheValuesToTheGame() throws Exception {
		Game.arrange(1, Game.swapped(16, 0, 1, 14, 15));
		ActivityController<JigsawPuzzle> main = Game.launch();
		Game.answer(DialogInterface.BUTTON_NEGATIVE);
		JigsawPuzzle game = main.get();
		shadowOf(game).clickMenuItem(R.id.menuSettings);
		ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
		// The game is paused and stopped while the settings list is in front.
		main.pause().stop();
		SettingsList settings = Robolectric.buildActivity(SettingsList.class, opened.intent).setup().get();
		ListView rows = settings.getListView();
		SharedPreferences saved = Game.prefs();

		assertEquals(5, rows.getCount());
		assertEquals("Complexity: Very hard", click(rows, 0, 4));
		// Dialog choice 4 is saved as mComplexity 6, and choosing it turns automatic complexity
		// off.
		assertEquals(6, saved.getInt("mComplexity", 0));
		assertFalse(saved.getBoolean("mAutoComplexity", true));
		assertEquals("Sound  off", click(rows, 1, -1));
		assertEquals(0, saved.getInt("mSound", 1));
		assertEquals("Moving: Touch", click(rows, 2, 1));
		assertEquals(1, saved.getInt("mMove", 0));
		assertEquals("Orientation: Portrait", click(rows, 3, 1));
		// Choice 1 in both the moving and orientation dialogs is saved as 1: touch moving and
		// portrait.
		assertEquals(1, saved.getInt("mRotation", 0));
		assertEquals("Download levels  off", click(rows, 4, -1));
		assertEquals(0, saved.getInt("mDownload", 1));

		settings.onBackPressed();
		main.restart();
		// The result is delivered between restart and resume, the order the platform uses when an
		// activity comes back.
		shadowOf(game).receiveResult(opened.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		main.resume();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		GameView board = Game.board(game);
		Game.touch(board, ACTION_DOWN, 40, 40);
		Game.touch(board, ACTION_UP, 40, 40);
		Game.touch(board, ACTION_DOWN, 120, 40);
		// Tap moving is now in effect: tapping slot 0 and then slot 1 swaps pieces 0 and 1, and
		// with sound off the pick-up sound never plays.
		assertArrayEquals(Game.swapped(16, 14, 15), Game.slots(board));
		assertFalse(Game.sounds(game).wasResourcePlayed(R.raw.sound2));

		main.pause().stop().restart().resume();
		// After one more stop and restart, level 1 has 36 pieces instead of 16, following the Very
		// hard complexity.
		assertEquals(36, Game.board(game).mArrayOfPuzzles.length);
	}
}
