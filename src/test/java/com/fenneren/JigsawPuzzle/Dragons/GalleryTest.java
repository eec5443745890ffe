/*
 * Opens the level gallery from the game menu, with two levels reached and downloads off. It checks
 * the thumbnail strip, the large view, the Play and Save buttons, and the game's level after
 * returning. The helpers compare pixels from the integrated level images with what the strip's
 * adapter returns and with what the gallery window draws. These comparisons go through a mask,
 * since the large view keeps only RGB_565 precision.
 */
package com.fenneren.JigsawPuzzle.Dragons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * The mask keeps alpha and the top 5, 6 and 5 bits of red, green and blue, so an ARGB_8888
	 * pixel and its RGB_565 copy compare equal.
	 */
	static final int RGB_565 = 0xFFF8FCF8;

	static Bitmap thumbnail(Gallery strip, int position) {
		// A null convertView makes the adapter build a new view; it must carry a background and a
		// BitmapDrawable.
		ImageView view = (ImageView) strip.getAdapter().getView(position, null, strip);
		assertNotNull(view.getBackground());
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static int center(GalleryLevel gallery, int position) throws Exception {
		// Position p maps to the asset integrated/level0(p+1).jpg, so position 1 reads
		// level02.jpg; the fixed "0" holds only for positions up to 8.
		return BitmapFactory.decodeStream(gallery.getAssets().open("integrated/level0" + (position + 1) + ".jpg")).getPixel(240, 240);
	}

	/** A pixel of the view as the window shows it, to the RGB_565 precision the large view keeps. */
	static int shown(GalleryLevel gallery, View view, int x, int y) {
		View window = gallery.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		// The whole decor view is drawn, so the pixel is what the window shows, then offset by the
		// view's place in it.
		window.draw(new Canvas(screen));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return screen.getPixel(at[0] + x, at[1] + y) & RGB_565;
	}

	static void tap(Gallery strip, int position) {
		strip.performItemClick(null, position, position);
		Game.idle();
	}

	@Test
	public void listsLevelsLocksTheOnesNotReachedPlaysAndSavesTheOthers() throws Exception {
		// With mMaxLevel 2, levels 1 and 2 count as reached and level 3, at position 2, is locked.
		Game.prefs().edit().putInt("mMaxLevel", 2).putInt("mDownload", 0).commit();
		ActivityController<JigsawPuzzle> main = Game.launch();
		Game.answer(DialogInterface.BUTTON_NEGATIVE);
		JigsawPuzzle game = main.get();
		shadowOf(game).clickMenuItem(R.id.menuGallery);
		// The game is paused and stopped, as it is while the gallery is in front; it is restarted
		// at the end.
		main.pause().stop();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GalleryLevel gallery = Robolectric.buildActivity(GalleryLevel.class, shadowOf(game).getNextStartedActivity()).setup().get();
		Gallery strip = (Gallery) gallery.findViewById(R.id.exampleGallery);
		GalleryView large = (GalleryView) gallery.findViewById(R.id.galleryView);

		assertEquals(3, strip.getAdapter().getCount());
		assertEquals(center(gallery, 1), thumbnail(strip, 1).getPixel(50, 45));
		// The locked level's thumbnail must differ from its picture at the same point.
		assertNotEquals(center(gallery, 2), thumbnail(strip, 2).getPixel(50, 45));
		tap(strip, 2);
		assertNotEquals(center(gallery, 2) & RGB_565, shown(gallery, large, 160, 160));
		gallery.findViewById(R.id.ButtonGalleryPlay).performClick();
		// On a locked level, Play is disabled and the gallery stays open.
		assertFalse(gallery.findViewById(R.id.ButtonGalleryPlay).isEnabled());
		assertFalse(gallery.isFinishing());

		tap(strip, 1);
		assertEquals(center(gallery, 1) & RGB_565, shown(gallery, large, 160, 160));
		gallery.findViewById(R.id.ButtonGallerySave).performClick();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// Saving position 1 writes Wallpaper/Level2.jpg, numbered from 1.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Wallpaper/Level2.jpg").length() > 0);
		gallery.findViewById(R.id.ButtonGalleryPlay).performClick();
		assertTrue(gallery.isFinishing());

		main.restart().resume();
		assertEquals("2", Game.level(game));
		// Back in the game, level 2 is on the board with 25 pieces, a 5 x 5 grid.
		assertEquals(25, Game.board(game).mArrayOfPuzzles.length);
	}
}
