/*
 * Drives level downloads against a local HTTP server on the loopback address, serving the folder
 * that holds the Dragons images through ImageServer. A filter in front of it records every
 * requested path in asked. It holds each .jpg request until the test releases a permit on the
 * images semaphore. While plist is set, it answers every .plist request with that text. Tests
 * start the game through Game, release permits, and poll with Game.until for preference values,
 * counters and files in the external storage folder. Teardown opens the gate, then waits until no
 * thread runs DownloadService$PackageLoader before stopping the server.
 */
package com.fenneren.JigsawPuzzle.Dragons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import server.ImageServer;

/** The image server stand-in on the port of info.plist's Server_link, with a gate before images. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Its parent folder is the server root, so a request for /Dragons/0/dragon_a.jpg reads
	 * 0/dragon_a.jpg in this folder.
	 */
	static final File IMAGES = new File("stubs/server/images/Dragons");
	HttpServer server;
	/**
	 * Written from the server's threads and read from the test thread, hence the copy-on-write
	 * list.
	 */
	final List<String> asked = new CopyOnWriteArrayList<String>();
	/**
	 * Starts with no permits, so every image request blocks until the test calls release.
	 */
	final Semaphore images = new Semaphore(0);
	/** When set, the text served for every infoDirectory.plist. */
	volatile String plist;

	@Before
	public void serve() throws IOException {
		// Bound to loopback only, on the fixed port the game's Server_link must name.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
		server.createContext("/", new ImageServer(IMAGES.getParentFile())).getFilters().add(new Filter() {
			public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
				asked.add(exchange.getRequestURI().getPath());
				// Only a non-null plist overrides, and only for .plist paths; images still go
				// through the gate below.
				if (plist != null && exchange.getRequestURI().getPath().endsWith(".plist")) {
					byte[] body = plist.getBytes(StandardCharsets.UTF_8);
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
					exchange.close();
					return;
				}
				try {
					// tryAcquire gives up after ten seconds, so a test that never releases still
					// lets the request through, just late; an interrupt is ignored the same way.
					if (exchange.getRequestURI().getPath().endsWith(".jpg"))
						images.tryAcquire(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				chain.doFilter(exchange);
			}

			public String description() {
				return "gate";
			}
		});
		server.start();
		// Marks external storage as mounted, so the game has a folder to write the downloaded
		// images into.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() throws InterruptedException {
		// A hundred permits are enough to free every image request still waiting, so the loader
		// can finish before the server stops.
		images.release(100);
		Game.until(() -> !downloading());
		server.stop(0);
	}

	/**
	 * Scans the stack of every live thread; a frame from the loader class in any of them means a
	 * download is still running.
	 */
	static boolean downloading() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().endsWith("DownloadService$PackageLoader"))
					return true;
		return false;
	}

	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "JigSaw_Puzzles/Dragons");
	}

	static View shown(JigsawPuzzle game, int container) {
		ViewGroup group = (ViewGroup) game.findViewById(container);
		// The last child is taken, so the newest view added to the container counts; an empty
		// container gives null.
		return group.getChildCount() == 0 ? null : group.getChildAt(group.getChildCount() - 1);
	}

	static int numPackage() {
		return Game.prefs().getInt("numPackage", 0);
	}

	@Test
	public void downloadsAPackageIntoNewLastLevelsThenTheNextPackage() throws Exception {
		// Level 3 has 36 pieces on a 6 x 6 grid of about 53 pixels, and slots 0 and 1 are swapped,
		// so one drag from (26, 26) to (79, 26) solves it.
		Game.arrange(3, Game.swapped(36, 0, 1));
		JigsawPuzzle game = Game.start();
		// The pause button appearing in its container marks the download as started; the progress
		// view must be visible and the first request must be package 0's plist.
		Game.until(() -> shown(game, R.id.containerButton) != null);
		assertEquals(View.VISIBLE, shown(game, R.id.containerHorizontally).getVisibility());
		assertEquals("/Dragons/0/infoDirectory.plist", asked.get(0));

		images.release(100);
		Game.until(() -> numPackage() == 1);
		// The three integrated levels plus the two images of package 0 give a count of 5, saved as
		// 00000.jpg and 00001.jpg.
		assertEquals("5", Game.levels(game));
		assertTrue(new File(folder(), "00000.jpg").length() > 0);
		assertTrue(new File(folder(), "00001.jpg").length() > 0);
		assertEquals(View.INVISIBLE, shown(game, R.id.containerHorizontally).getVisibility());

		// Winning the last integrated level starts package 1, whose two images raise the count to
		// 7.
		Game.drag(Game.board(game), 26, 26, 79, 26);
		Game.until(() -> numPackage() == 2);
		assertEquals("7", Game.levels(game));
		assertTrue(asked.contains("/Dragons/1/dragon_d.jpg"));

		Game.touch(Game.board(game), MotionEvent.ACTION_DOWN, 160, 160);
		assertEquals("4", Game.level(game));
		// The point (240, 240) of the first package image must appear at (160, 160) of the board,
		// so level 4 is that picture drawn on the board.
		int center = BitmapFactory.decodeStream(new FileInputStream(new File(IMAGES, "0/dragon_a.jpg"))).getPixel(240, 240);
		assertEquals(center, Game.board(game).mPuzzleBitmap.getPixel(160, 160));
		shadowOf(game).clickMenuItem(R.id.menuGallery);
		GalleryLevel gallery = Robolectric.buildActivity(GalleryLevel.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// The gallery strip lists all seven levels, downloaded ones included.
		assertEquals(7, ((Gallery) gallery.findViewById(R.id.exampleGallery)).getAdapter().getCount());
	}

	@Test
	public void aWinInTapModeAlsoFetchesTheNextPackage() throws Exception {
		// With mMove set to 1, a piece moves by a tap on it and a tap on its target instead of a
		// drag.
		Game.prefs().edit().putInt("mMove", 1).commit();
		Game.arrange(3, Game.swapped(36, 0, 1));
		images.release(100);
		JigsawPuzzle game = Game.start();
		Game.until(() -> numPackage() == 1);

		Game.touch(Game.board(game), MotionEvent.ACTION_DOWN, 26, 26);
		Game.touch(Game.board(game), MotionEvent.ACTION_UP, 26, 26);
		Game.touch(Game.board(game), MotionEvent.ACTION_DOWN, 79, 26);
		Game.until(() -> numPackage() == 2);
		assertEquals("7", Game.levels(game));
	}

	@Test
	public void aPlistThatDeclaresMoreImagesThanItNamesStillEndsTheDownload() throws Exception {
		// The package 0 plist, altered to declare three images while still naming only two.
		plist = new String(Files.readAllBytes(new File(IMAGES, "0/infoDirectory.plist").toPath()), StandardCharsets.UTF_8)
				.replace("<integer>2</integer>", "<integer>3</integer>");
		images.release(100);
		JigsawPuzzle game = Game.start();

		Game.until(() -> numPackage() == 1);
		assertEquals("5", Game.levels(game));
		// The download still ends with two levels added, and the progress view is hidden again.
		assertEquals(View.INVISIBLE, shown(game, R.id.containerHorizontally).getVisibility());
	}

	@Test
	public void pauseStopsTheDownloadAndPlayResumesItWhereItStopped() throws Exception {
		JigsawPuzzle game = Game.start();
		// A single permit lets only dragon_a through; seeing dragon_b requested means the first
		// image is saved and the second is held.
		images.release();
		Game.until(() -> asked.contains("/Dragons/0/dragon_b.jpg"));
		View pause = shown(game, R.id.containerButton);

		pause.performClick();
		Game.idle();
		// After the pause click, the button shows the play drawable.
		assertEquals(R.drawable.play, shadowOf(pause.getBackground()).getCreatedFromResId());
		images.release(100);
		Game.until(() -> !downloading());
		assertTrue(new File(folder(), "00000.jpg").exists());
		// Once the loader stops, only the first image is on disk, the counter reads 4, and the
		// package is not counted.
		assertFalse(new File(folder(), "00001.jpg").exists());
		assertEquals("4", Game.levels(game));
		assertEquals(0, numPackage());

		pause.performClick();
		Game.until(() -> numPackage() == 1);
		assertEquals("5", Game.levels(game));
		// The resumed download fetches only what is left, so dragon_a is requested exactly once.
		assertEquals(1, Collections.frequency(asked, "/Dragons/0/dragon_a.jpg"));
	}

	@Test
	public void aHalfWrittenFileIsRemovedAndAMissingPackageAddsNoLevel() throws Exception {
		folder().mkdirs();
		Files.copy(new File(IMAGES, "0/dragon_a.jpg").toPath(), new File(folder(), "00000.jpg").toPath());
		new FileOutputStream(new File(folder(), "00001.jpg")).close();
		// The empty 00001.jpg is named as the bad file, with lastFile 2 and package 7 as the next
		// to fetch.
		Game.prefs().edit().putString("badFile", "00001.jpg").putInt("lastFile", 2).putInt("numPackage", 7).commit();
		JigsawPuzzle game = Game.start();
		Game.until(() -> asked.size() > 0 && !downloading());

		assertFalse(new File(folder(), "00001.jpg").exists());
		assertEquals("4", Game.levels(game));
		// The download resumes at package 7, which adds no level and never shows a progress view.
		assertEquals("/Dragons/7/infoDirectory.plist", asked.get(0));
		assertNull(shown(game, R.id.containerHorizontally));
	}

	@Test
	public void aDownloadedLevelThatCannotBeReadStopsNeitherTheGameNorTheGallery() throws Exception {
		folder().mkdirs();
		// 00000.jpg is empty and 00001.jpg is a real image; with downloads off and five levels
		// reached, the game starts on level 4, the empty file.
		new FileOutputStream(new File(folder(), "00000.jpg")).close();
		Files.copy(new File(IMAGES, "0/dragon_a.jpg").toPath(), new File(folder(), "00001.jpg").toPath());
		Game.prefs().edit().putInt("mDownload", 0).putInt("mMaxLevel", 5).putInt("mNumOfLevel", 4).commit();
		JigsawPuzzle game = Game.start();
		assertEquals("4", Game.level(game));

		// Deleting the second file leaves gallery position 4 with no file behind it, while
		// position 3 holds the empty one.
		new File(folder(), "00001.jpg").delete();
		shadowOf(game).clickMenuItem(R.id.menuGallery);
		GalleryLevel gallery = Robolectric.buildActivity(GalleryLevel.class, shadowOf(game).getNextStartedActivity()).setup().get();
		Gallery strip = (Gallery) gallery.findViewById(R.id.exampleGallery);
		assertEquals(5, strip.getAdapter().getCount());
		for (int position = 3; position < 5; position++) {
			strip.performItemClick(null, position, position);
			gallery.findViewById(R.id.ButtonGallerySave).performClick();
			// For both unreadable levels, Save must not report "Saved", and neither click may stop
			// the gallery.
			assertNotEquals("Saved", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void downloadsOffMeansNoBindAndNoDownload() throws Exception {
		Game.prefs().edit().putInt("mDownload", 0).commit();
		Game.start();
		// The sleep gives any background work time to start a request, so an empty asked list
		// means something.
		Thread.sleep(200);
		Game.idle();

		assertTrue(shadowOf(Game.app()).getBoundServiceConnections().isEmpty());
		assertNull(shadowOf(Game.app()).getNextStartedService());
		assertTrue(asked.isEmpty());
	}

	@Test
	public void quitWaitsForTheServicesExitReply() throws Exception {
		images.release(100);
		JigsawPuzzle game = Game.start();
		Game.until(() -> numPackage() == 1);

		shadowOf(game).clickMenuItem(R.id.menuQuit);
		Game.prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(game.isFinishing());
		Game.idle();
		// The quit answer does not finish the activity at once; it finishes only after the main
		// looper runs, once the service's exit reply has arrived.
		assertTrue(game.isFinishing());
	}
}
