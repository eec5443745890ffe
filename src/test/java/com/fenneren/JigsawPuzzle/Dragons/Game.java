package com.fenneren.JigsawPuzzle.Dragons;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.app.shell.custom.Facade;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Does for the tests what the device does for the game: starts it from its launcher intent, hands
 * the bound DownloadService's real binder over, and draws a frame as GameThread would.
 */
class Game {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A fresh process: the trial gate's singleton starts anew. */
	static void newProcess() throws Exception {
		// Replacing the static instance gives each launch a fresh trial gate, as after a process
		// restart.
		Field singleton = Facade.class.getDeclaredField("_singleton");
		singleton.setAccessible(true);
		singleton.set(null, new Facade());
	}

	static ActivityController<JigsawPuzzle> launch() throws Exception {
		newProcess();
		Application app = app();
		// Robolectric's bindService connects only to what is registered here; passing the real
		// binder lets the game talk to a live service.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.onBind(null));
		// Launching from the launcher intent runs whichever activity the manifest names.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<JigsawPuzzle> launcher = (Class<JigsawPuzzle>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	/** Starts the game and answers the trial prompt with "try it". */
	static JigsawPuzzle start() throws Exception {
		JigsawPuzzle game = launch().get();
		answer(DialogInterface.BUTTON_NEGATIVE);
		return game;
	}

	static AlertDialog prompt() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void answer(int button) {
		prompt().getButton(button).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("JigsawPuzzle", 0);
	}

	/** Saves a level and the piece in each slot, as the game saves them when it is left. */
	static void arrange(int level, int... pieces) {
		// mPuzzleSize is the piece count, for example 36 for 6 x 6; "piece" + i holds the piece
		// shown in slot i.
		SharedPreferences.Editor editor = prefs().edit().putInt("mNumOfLevel", level).putInt("mPuzzleSize", pieces.length);
		for (int i = 0; i < pieces.length; i++)
			editor.putInt("piece" + i, pieces[i]);
		editor.commit();
	}

	/** The solved order of n pieces with the pieces of each pair of slots swapped. */
	static int[] swapped(int n, int... pairs) {
		int[] pieces = new int[n];
		for (int i = 0; i < n; i++)
			pieces[i] = i;
		// Pairs are read two at a time; an odd count throws on the last one. For example,
		// swapped(4, 0, 1) gives {1, 0, 2, 3}.
		for (int i = 0; i < pairs.length; i += 2) {
			pieces[pairs[i]] = pairs[i + 1];
			pieces[pairs[i + 1]] = pairs[i];
		}
		return pieces;
	}

	static int[] slots(GameView board) {
		int[] pieces = new int[board.mArrayOfPuzzles.length];
		for (int i = 0; i < pieces.length; i++)
			pieces[i] = board.mArrayOfPuzzles[i].getNumPosition();
		return pieces;
	}

	static void touch(GameView board, int action, float x, float y) {
		// Each event is recycled after dispatch, and the looper is drained so that work the game
		// posts runs before the caller checks.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		board.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/** A finger down on (x1, y1), moved to and lifted on (x2, y2). */
	static void drag(GameView board, float x1, float y1, float x2, float y2) {
		touch(board, MotionEvent.ACTION_DOWN, x1, y1);
		touch(board, MotionEvent.ACTION_MOVE, x2, y2);
		touch(board, MotionEvent.ACTION_UP, x2, y2);
	}

	static ShadowSoundPool sounds(JigsawPuzzle game) {
		return shadowOf(game.mSoundManager.mSoundPool);
	}

	/** Lets the main looper run until the condition holds, and once more, at most ten seconds. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// Uses wall-clock time because downloads run on real threads while the looper is driven by
		// hand.
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			idle();
		}
		// One more pass runs work posted by the step that met the condition.
		idle();
	}

	/** The counter "level N of M": N. */
	static String level(JigsawPuzzle game) {
		return ((TextView) game.findViewById(R.id.CurrentLevel)).getText().toString().trim();
	}

	/** The counter "level N of M": M. */
	static String levels(JigsawPuzzle game) {
		return ((TextView) game.findViewById(R.id.MaxLevel)).getText().toString().trim();
	}

	static GameView board(JigsawPuzzle game) {
		return (GameView) game.findViewById(R.id.GameView);
	}

	/** One frame, as GameThread draws it on the surface's canvas. */
	static Bitmap frame(JigsawPuzzle game) {
		GameView view = board(game);
		// Same size as the puzzle picture, so frame pixels line up with mPuzzleBitmap pixels.
		Bitmap bitmap = Bitmap.createBitmap(view.mPuzzleBitmap.getWidth(), view.mPuzzleBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// Calls onDraw directly, so no surface or drawing thread is needed.
		view.onDraw(new Canvas(bitmap));
		return bitmap;
	}
}
