package com.fenneren.JigsawPuzzle.Dragons;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.app.shell.custom.Facade;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does for the tests what the device does for the game: starts it from its launcher intent, hands
 * the bound DownloadService's real binder over, and draws a frame as GameThread would.
 */
class Game {
	static DownloadService service;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A fresh process: the trial gate's singleton starts anew. */
	static ActivityController<JigsawPuzzle> launch() throws Exception {
		Field singleton = Facade.class.getDeclaredField("_singleton");
		singleton.setAccessible(true);
		singleton.set(null, new Facade());
		Application app = app();
		service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.onBind(null));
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

	static GameView board(JigsawPuzzle game) {
		return (GameView) game.findViewById(R.id.GameView);
	}

	/** One frame, as GameThread draws it on the surface's canvas. */
	static Bitmap frame(JigsawPuzzle game) {
		GameView view = board(game);
		Bitmap bitmap = Bitmap.createBitmap(view.mPuzzleBitmap.getWidth(), view.mPuzzleBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(bitmap));
		return bitmap;
	}
}
