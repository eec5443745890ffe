/*
 * Runs the game and its gallery on an asset package whose info.plist has an empty Server_link,
 * then checks that the gallery fills its ad container and that no service is ever bound. The test
 * writes that package as a zip in a temporary folder and mounts it in the shared static
 * AssetManager. Both activity subclasses then read their assets from it. The static must be filled
 * before either activity is built, because both subclasses return it from getAssets.
 */
package com.fenneren.JigsawPuzzle.Dragons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.ViewGroup;

import com.mobfox.sdk.MobFoxView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The game and its gallery as shipped with an info.plist that has no server link. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Shared by the test and both subclasses; it stays null until the test mounts the zip, so
	 * neither subclass can be built before then.
	 */
	static AssetManager assets;

	public static class NoServerGame extends JigsawPuzzle {
		@Override
		public AssetManager getAssets() {
			return assets;
		}
	}

	public static class NoServerGallery extends GalleryLevel {
		@Override
		public AssetManager getAssets() {
			return assets;
		}
	}

	@Test
	public void withoutAServerLinkTheGalleryShowsTheAd() throws Exception {
		File apk = folder.newFile("noserver.apk");
		// Besides info.plist, the zip gets a copy of every integrated level from the app's own
		// assets, so the game still finds its built-in levels once it reads only from this
		// package.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/info.plist"));
			zip.write("<plist><dict><key>Server_link</key><string></string></dict></plist>".getBytes(StandardCharsets.UTF_8));
			for (String level : Game.app().getAssets().list("integrated")) {
				zip.putNextEntry(new ZipEntry("assets/integrated/" + level));
				zip.write(Game.app().getAssets().open("integrated/" + level).readAllBytes());
			}
		}
		// The constructor and addAssetPath are reached by reflection, and the zip's path is added
		// so that "assets/..." entries open as ordinary asset names.
		assets = AssetManager.class.getConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		// A fresh trial gate makes the trial prompt show again, and the next line answers it with
		// the negative button.
		Game.newProcess();
		JigsawPuzzle game = Robolectric.buildActivity(NoServerGame.class).setup().get();
		Game.answer(DialogInterface.BUTTON_NEGATIVE);

		shadowOf(game).clickMenuItem(R.id.menuGallery);
		// setClass points the started intent at the subclass, so the gallery also reads the
		// mounted zip instead of the app's own assets.
		Intent opened = shadowOf(game).getNextStartedActivity().setClass(game, NoServerGallery.class);
		GalleryLevel gallery = Robolectric.buildActivity(NoServerGallery.class, opened).setup().get();
		ViewGroup container = (ViewGroup) gallery.findViewById(R.id.mobFoxContainerView);
		assertEquals(1, container.getChildCount());
		assertTrue(container.getChildAt(0) instanceof MobFoxView);
		// An empty list of bound connections shows the download service was never bound when there
		// is no server link.
		assertTrue(shadowOf(Game.app()).getBoundServiceConnections().isEmpty());
	}
}
