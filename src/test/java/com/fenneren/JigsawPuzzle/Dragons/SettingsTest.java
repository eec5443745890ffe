package com.fenneren.JigsawPuzzle.Dragons;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static String click(ListView rows, int row, int choice) {
		shadowOf(rows).performItemClick(row);
		if (choice >= 0)
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		Game.idle();
		return ((TextView) rows.getChildAt(row).findViewById(R.id.description)).getText().toString();
	}

	@Test
	public void eachRowSavesAtOnceAndBackHandsTheValuesToTheGame() throws Exception {
		Game.arrange(1, Game.swapped(16, 0, 1, 14, 15));
		ActivityController<JigsawPuzzle> main = Game.launch();
		Game.answer(DialogInterface.BUTTON_NEGATIVE);
		JigsawPuzzle game = main.get();
		shadowOf(game).clickMenuItem(R.id.menuSettings);
		ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
		main.pause().stop();
		SettingsList settings = Robolectric.buildActivity(SettingsList.class, opened.intent).setup().get();
		ListView rows = settings.getListView();
		SharedPreferences saved = Game.prefs();

		assertEquals(5, rows.getCount());
		assertEquals("Complexity: Very hard", click(rows, 0, 4));
		assertEquals(6, saved.getInt("mComplexity", 0));
		assertFalse(saved.getBoolean("mAutoComplexity", true));
		assertEquals("Sound  off", click(rows, 1, -1));
		assertEquals(0, saved.getInt("mSound", 1));
		assertEquals("Moving: Touch", click(rows, 2, 1));
		assertEquals(1, saved.getInt("mMove", 0));
		assertEquals("Orientation: Portrait", click(rows, 3, 1));
		assertEquals(1, saved.getInt("mRotation", 0));
		assertEquals("Download levels  off", click(rows, 4, -1));
		assertEquals(0, saved.getInt("mDownload", 1));

		settings.onBackPressed();
		main.restart();
		shadowOf(game).receiveResult(opened.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		main.resume();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		GameView board = Game.board(game);
		Game.touch(board, ACTION_DOWN, 40, 40);
		Game.touch(board, ACTION_UP, 40, 40);
		Game.touch(board, ACTION_DOWN, 120, 40);
		assertArrayEquals(Game.swapped(16, 14, 15), Game.slots(board));
		assertFalse(Game.sounds(game).wasResourcePlayed(R.raw.sound2));

		main.pause().stop().restart().resume();
		assertEquals(36, Game.board(game).mArrayOfPuzzles.length);
	}
}
