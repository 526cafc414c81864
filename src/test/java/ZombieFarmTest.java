/*
 * Drives the game through the screen numbers, selection, score, lives, sprites, scroll offset and
 * sound players that its canvas exposes. Setup waits for a new canvas to become current. Each test
 * then wraps its key strokes, taps and paint calls in on(), which queues them with callSerially
 * and waits for them. Any assertion that fails there is rethrown on the test thread, so JUnit
 * reports it. toMenu and toPlay bring the game to screen 2 or 3 first, and place() arranges the
 * field so that one sprite decides the outcome.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Each test runs a fresh start of the game's MIDlet in headless MicroEmulator (started once per JVM)
// and plays it through the canvas's own key, pointer and paint calls, on the emulator's event thread.
public class ZombieFarmTest {

    /**
     * Negative device key codes, so they cannot clash with the KEY_NUM constants, which are the
     * character codes of the digits.
     */
    private static final int FIRE = -5;
    private static final int UP = Canvas.KEY_NUM2;
    private static final int DOWN = Canvas.KEY_NUM8;
    private static final int RIGHT_SOFT_KEY = -7;

    /**
     * Static, so the emulator started by Headless.main in the first setup is reused; later setups
     * restart the MIDlet through initMIDlet instead.
     */
    private static boolean emulatorStarted;
    private ZombieFarmCanvas game;
    private Graphics graphics;

    @Before
    public void startGame() throws Exception {
	// The canvas left by the previous test is remembered, so the wait below can tell a fresh start
	// from it.
	ZombieFarmCanvas previous = current();
	if (!emulatorStarted) {
	    Headless.main(new String[] { "--usesystemclassloader", "ZombieFarm" });
	    emulatorStarted = true;
	} else {
	    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
	}
	// Polls up to 100 times at 50 ms, about five seconds; if no new canvas appears, assertNotSame
	// fails the setup.
	for (int i = 0; i < 100 && (current() == null || current() == previous); i++) {
	    Thread.sleep(50);
	}
	game = current();
	assertNotSame(previous, game);
	// An off-screen image the size of the canvas, so frame() can call paint without touching the
	// display.
	graphics = Image.createImage(game.getWidth(), game.getHeight()).getGraphics();
    }

    private static ZombieFarmCanvas current() {
	// Null when no MIDlet runs, as after the exit test.
	if (MIDletBridge.getCurrentMIDlet() == null) {
	    return null;
	}
	Object shown = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	return shown instanceof ZombieFarmCanvas ? (ZombieFarmCanvas) shown : null;
    }

    // Runs the steps on the event thread, between the game's own repaints.
    private void on(final Runnable steps) throws Throwable {
	// An array, so the anonymous Runnable can hand back what it caught.
	final Throwable[] failure = new Throwable[1];
	final CountDownLatch done = new CountDownLatch(1);
	Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
	    public void run() {
		try {
		    steps.run();
		} catch (Throwable e) {
		    failure[0] = e;
		}
		// Counted down after the catch, so a failing step still releases the await below.
		done.countDown();
	    }
	});
	// Fails the test if the event thread has not run the steps within ten seconds.
	assertTrue(done.await(10, TimeUnit.SECONDS));
	if (failure[0] != null) {
	    throw failure[0];
	}
    }

    /**
     * A press followed by a release makes one key stroke; the held-key check calls keyPressed
     * alone.
     */
    private void key(int keyCode) {
	game.keyPressed(keyCode);
	game.keyReleased(keyCode);
    }

    private void tap(int x, int y) {
	game.pointerPressed(x, y);
	game.pointerReleased(x, y);
    }

    /**
     * In these tests one paint call acts as one tick: it adds 1 to the score and counts
     * pushBackTicks down by one.
     */
    private void frame() {
	game.paint(graphics);
    }

    private void toMenu() throws Throwable {
	on(new Runnable() {
	    public void run() {
		// Forcing screen 1 and then pressing any key lands on the menu, screen 2, as the first
		// test checks.
		game.screen = 1;
		key(Canvas.KEY_NUM1);
	    }
	});
    }

    private void toPlay() throws Throwable {
	toMenu();
	on(new Runnable() {
	    public void run() {
		// On the menu, a tap at (35, 127) opens play.
		tap(35, 127);
		assertEquals(3, game.screen);
	    }
	});
    }

    // Places the first enemy, standing still, on the field; the rest wait far off to the left.
    private Bubble place(int kind, int lane) {
	for (int i = 0; i < game.enemies.length; i++) {
	    // x -3.0 keeps these sprites off the field; as the lane-7 check shows, a sprite at
	    // negative x is not hit.
	    game.enemies[i].reset(-3.0f, 0.5f, 0.0f, 0.0f, 0, 0);
	}
	// Zero velocity, so later frames leave it in place.
	game.enemies[0].reset(0.5f, 0.5f, 0.0f, 0.0f, kind, lane);
	return game.enemies[0];
    }

    @Test
    public void startShowsTheLogoThenTheSplashThenTheMenuOnAKeyOrATap() throws Throwable {
	assertEquals(0, game.screen);
	// Screen 0 is left by the game's own thread, so this waits up to five seconds for it.
	for (int i = 0; i < 100 && game.screen == 0; i++) {
	    Thread.sleep(50);
	}
	on(new Runnable() {
	    public void run() {
		assertEquals(1, game.screen);
		key(Canvas.KEY_NUM1);
		assertEquals(2, game.screen);
		assertEquals(1, game.selection);
		game.screen = 1;
		tap(10, 10);
		assertEquals(2, game.screen);
	    }
	});
    }

    @Test
    public void menuKeysMoveTheSelectorAndFireOrATapOpensTheButton() throws Throwable {
	toMenu();
	on(new Runnable() {
	    public void run() {
		// Selection trace: DOWN takes 1 to 2, key 6 gives 5, UP twice gives 3, key 4 gives 5
		// again, and then key 5 opens screen 5.
		key(DOWN);
		assertEquals(2, game.selection);
		key(Canvas.KEY_NUM6);
		assertEquals(5, game.selection);
		key(UP);
		key(UP);
		assertEquals(3, game.selection);
		key(Canvas.KEY_NUM4);
		assertEquals(5, game.selection);
		key(Canvas.KEY_NUM5);
		assertEquals(5, game.screen);
		key(FIRE);
		assertEquals(2, game.screen);
		// (88, 20) hits no button, so the screen stays 2.
		tap(88, 20);
		assertEquals(2, game.screen);
		tap(140, 127);
		assertEquals(6, game.screen);
	    }
	});
    }

    @Test
    public void helpAndAboutShowTheirScreensAndBackReturnsToTheMenu() throws Throwable {
	toMenu();
	on(new Runnable() {
	    public void run() {
		game.selection = 4;
		key(FIRE);
		assertEquals(6, game.screen);
		frame();
		// On screen 6 a number key does nothing; only FIRE goes back.
		key(Canvas.KEY_NUM1);
		assertEquals(6, game.screen);
		key(FIRE);
		assertEquals(2, game.screen);
		game.selection = 3;
		key(FIRE);
		assertEquals(8, game.screen);
		frame();
		tap(146, 215);
		assertEquals(2, game.screen);
	    }
	});
    }

    @Test
    public void playCountsTheScoreAndTheKeypadOrATapSavesAnAnimal() throws Throwable {
	toPlay();
	on(new Runnable() {
	    public void run() {
		assertEquals(20, game.lives);
		int score = game.score;
		frame();
		assertEquals(score + 1, game.score);
		Bubble cow = place(0, 3);
		// KEY_NUM3 hits the sprite in lane 3, and a tap at (88, 110) hits one at (0.5, 0.5). The
		// next frame turns a hit sprite into a falling one without costing a life.
		key(Canvas.KEY_NUM3);
		assertTrue(cow.hit);
		Bubble goat = place(1, 0);
		tap(88, 110);
		assertTrue(goat.hit);
		frame();
		assertTrue(goat.falling);
		assertEquals(20, game.lives);
	    }
	});
    }

    @Test
    public void keypadKeyHitsOnlyTheFirstFreeSpriteInItsLane() throws Throwable {
	toMenu();
	on(new Runnable() {
	    public void run() {
		// KEY_NUM5 opens the selected button; with the menu's initial selection of 1, it starts
		// play.
		key(Canvas.KEY_NUM5);
		assertEquals(3, game.screen);
		Bubble first = place(0, 0);
		frame();
		assertFalse("no key pressed yet", first.hit);
		Bubble second = game.enemies[1];
		// All three sprites are in lane 7. The first press hits enemies[1] and the second hits
		// enemies[2]. enemies[3], at x -0.8, is never hit, and the sprite in lane 0 is never
		// touched.
		second.reset(0.3f, 0.5f, 0.0f, 0.0f, 2, 7);
		Bubble third = game.enemies[2];
		third.reset(0.2f, 0.5f, 0.0f, 0.0f, 3, 7);
		game.enemies[3].reset(-0.8f, 0.5f, 0.0f, 0.0f, 4, 7);
		key(Canvas.KEY_NUM7);
		assertTrue(second.hit);
		assertFalse(third.hit);
		assertFalse(first.hit);
		key(Canvas.KEY_NUM7);
		assertTrue(third.hit);
		assertFalse(game.enemies[3].hit);
		Bubble high = game.enemies[4];
		high.reset(0.3f, 0.0f, 0.0f, 0.0f, 5, 2);
		// The key is held across a frame with a lane-2 sprite at y 0, and the sprite is not hit.
		game.keyPressed(Canvas.KEY_NUM5);
		frame();
		assertFalse("a held key touches no point", high.hit);
		game.keyReleased(Canvas.KEY_NUM5);
	    }
	});
    }

    @Test
    public void anAnimalThatCrossesTheGroundCostsALifeAndPlaysItsDyingFrames() throws Throwable {
	toPlay();
	on(new Runnable() {
	    public void run() {
		Bubble cow = place(0, 0);
		// Past the crossing at x 1.01, one frame takes 20 lives to 19 and sets phase 1. Seven more
		// frames reach phase 2 with no further loss.
		cow.x = 1.01f;
		frame();
		assertEquals(19, game.lives);
		assertEquals(1, cow.phase);
		for (int i = 0; i < 7; i++) {
		    frame();
		}
		assertEquals(2, cow.phase);
		assertEquals(19, game.lives);
		Bubble zombie = place(9, 0);
		zombie.x = 1.01f;
		frame();
		assertEquals("a zombie that crosses costs nothing", 19, game.lives);
	    }
	});
    }

    @Test
    public void tappingAZombiePushesTheFieldBack() throws Throwable {
	toPlay();
	on(new Runnable() {
	    public void run() {
		Bubble zombie = place(9, 0);
		tap(88, 110);
		assertTrue(zombie.hit);
		// The hit sets pushBackTicks to 6. Each frame then moves scrollOffset by -0.02 and lowers
		// the count by one.
		assertEquals(6, game.pushBackTicks);
		float offset = game.scrollOffset;
		frame();
		assertEquals(offset - 0.02f, game.scrollOffset, 0.0001f);
		assertEquals(5, game.pushBackTicks);
	    }
	});
    }

    @Test
    public void theGameEndsWhenTheLivesRunOutOrTheFieldIsPushedOff() throws Throwable {
	toPlay();
	on(new Runnable() {
	    public void run() {
		// A crossing with one life left ends the game on screen 4. A scrollOffset of -1.1 does the
		// same.
		game.lives = 1;
		place(0, 0).x = 1.01f;
		frame();
		assertEquals(4, game.screen);
		frame();
		key(Canvas.KEY_NUM1);
		assertEquals(4, game.screen);
		key(FIRE);
		assertEquals(2, game.screen);
		key(FIRE);
		assertEquals(3, game.screen);
		game.scrollOffset = -1.1f;
		frame();
		assertEquals(4, game.screen);
		tap(146, 215);
		assertEquals(2, game.screen);
	    }
	});
    }

    @Test
    public void highScoresKeepTheFiveBestInOrderAcrossAStartAnew() throws Throwable {
	toMenu();
	int[] scores = { 700, 900, 800, 600, 650, 100 };
	for (int i = 0; i < scores.length; i++) {
	    final int score = scores[i];
	    on(new Runnable() {
		public void run() {
		    game.selection = 1;
		    key(FIRE);
		    // The frame adds 1, so the finished score equals the listed value. Of the six games,
		    // 100 falls out of the five kept.
		    game.score = score - 1;
		    game.scrollOffset = -1.1f;
		    frame();
		    assertEquals(4, game.screen);
		    key(FIRE);
		}
	    });
	}
	// The MIDlet restarts before the check, so the table has to survive a fresh start.
	startGame();
	toMenu();
	on(new Runnable() {
	    public void run() {
		game.selection = 5;
		key(FIRE);
		assertEquals(5, game.screen);
		frame();
	    }
	});
	HighScoreStore table = new HighScoreStore();
	int[] expected = { 900, 800, 700, 650, 600 };
	for (int i = 0; i < expected.length; i++) {
	    // Record ids start at 1, and the records hold the scores best first.
	    assertEquals(expected[i], table.scoreAt(i + 1));
	}
	table.recordStore.closeRecordStore();
	// Once the store is deleted, the restarted game fills record 1 again, and it reads back as 1.
	RecordStore.deleteRecordStore("ZombieFarmScores");
	startGame();
	assertEquals("a new table reads back the game's first record", 1, new HighScoreStore().scoreAt(1));
    }

    @Test
    public void pauseMenuCyclesAndResumesOrGoesToTheMenu() throws Throwable {
	toPlay();
	on(new Runnable() {
	    public void run() {
		// The pause screen is 7 and starts on selection 1. DOWN cycles 1, 2, 3, 1 and UP wraps
		// from 1 to 3. FIRE on 2 turns the sound off, and FIRE on 1 resumes play.
		key(RIGHT_SOFT_KEY);
		assertEquals(7, game.screen);
		assertEquals(1, game.selection);
		frame();
		key(DOWN);
		key(DOWN);
		assertEquals(3, game.selection);
		key(DOWN);
		assertEquals(1, game.selection);
		key(UP);
		assertEquals(3, game.selection);
		key(UP);
		key(FIRE);
		assertFalse(game.soundOn);
		key(UP);
		key(FIRE);
		assertEquals(3, game.screen);
		game.selection = 0;
		// In play, a tap at (170, 214) pauses. On the pause screen, (88, 115) resumes and (88,
		// 186) goes to the menu.
		tap(170, 214);
		assertEquals(7, game.screen);
		tap(88, 115);
		assertEquals(3, game.screen);
		key(RIGHT_SOFT_KEY);
		tap(88, 186);
		assertEquals(2, game.screen);
	    }
	});
    }

    @Test
    public void soundPlaysWhereTheGameCallsItAndSoundOffSilencesAll() throws Throwable {
	toPlay();
	on(new Runnable() {
	    public void run() {
		frame();
		// A frame in play starts music[3], and a hit starts music[2]. Painting the pause screen
		// leaves music[3] prefetched.
		assertEquals(Player.STARTED, game.music[3].getState());
		place(0, 0);
		tap(88, 110);
		assertEquals(Player.STARTED, game.music[2].getState());
		key(RIGHT_SOFT_KEY);
		frame();
		assertEquals(Player.PREFETCHED, game.music[3].getState());
		game.soundOn = false;
		// With soundOn false, playMusic starts nothing, so no player reports STARTED.
		game.playMusic(3);
		for (int i = 0; i < game.music.length; i++) {
		    assertTrue(game.music[i].getState() != Player.STARTED);
		}
	    }
	});
    }

    @Test
    public void exitEndsTheMidlet() throws Throwable {
	toMenu();
	on(new Runnable() {
	    public void run() {
		game.selection = 6;
		key(FIRE);
	    }
	});
	// Menu selection 6 exits, after which the current MIDlet is no longer the game.
	assertFalse(MIDletBridge.getCurrentMIDlet() instanceof ZombieFarm);
    }
}
