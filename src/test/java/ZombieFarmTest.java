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

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Each test runs a fresh start of the game's MIDlet in headless MicroEmulator (started once per JVM)
// and plays it through the canvas's own key, pointer and paint calls, on the emulator's event thread.
public class ZombieFarmTest {

    private static final int FIRE = -5;
    private static final int UP = Canvas.KEY_NUM2;
    private static final int DOWN = Canvas.KEY_NUM8;
    private static final int RIGHT_SOFT_KEY = -7;

    private static boolean emulatorStarted;
    private ZombieFarmCanvas game;
    private Graphics graphics;

    @Before
    public void startGame() throws Exception {
	ZombieFarmCanvas previous = current();
	if (!emulatorStarted) {
	    Headless.main(new String[] { "--usesystemclassloader", "ZombieFarm" });
	    emulatorStarted = true;
	} else {
	    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
	}
	for (int i = 0; i < 100 && (current() == null || current() == previous); i++) {
	    Thread.sleep(50);
	}
	game = current();
	assertNotSame(previous, game);
	graphics = Image.createImage(game.getWidth(), game.getHeight()).getGraphics();
    }

    private static ZombieFarmCanvas current() {
	if (MIDletBridge.getCurrentMIDlet() == null) {
	    return null;
	}
	Object shown = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	return shown instanceof ZombieFarmCanvas ? (ZombieFarmCanvas) shown : null;
    }

    // Runs the steps on the event thread, between the game's own repaints.
    private void on(final Runnable steps) throws Throwable {
	final Throwable[] failure = new Throwable[1];
	final CountDownLatch done = new CountDownLatch(1);
	Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
	    public void run() {
		try {
		    steps.run();
		} catch (Throwable e) {
		    failure[0] = e;
		}
		done.countDown();
	    }
	});
	assertTrue(done.await(10, TimeUnit.SECONDS));
	if (failure[0] != null) {
	    throw failure[0];
	}
    }

    private void key(int keyCode) {
	game.keyPressed(keyCode);
	game.keyReleased(keyCode);
    }

    private void tap(int x, int y) {
	game.pointerPressed(x, y);
	game.pointerReleased(x, y);
    }

    private void frame() {
	game.paint(graphics);
    }

    private void toMenu() throws Throwable {
	on(new Runnable() {
	    public void run() {
		game.screen = 1;
		key(Canvas.KEY_NUM1);
	    }
	});
    }

    private void toPlay() throws Throwable {
	toMenu();
	on(new Runnable() {
	    public void run() {
		tap(35, 127);
		assertEquals(3, game.screen);
	    }
	});
    }

    // Places the first enemy, standing still, on the field; the rest wait far off to the left.
    private Bubble place(int kind, int lane) {
	for (int i = 0; i < game.enemies.length; i++) {
	    game.enemies[i].reset(-3.0f, 0.5f, 0.0f, 0.0f, 0, 0);
	}
	game.enemies[0].reset(0.5f, 0.5f, 0.0f, 0.0f, kind, lane);
	return game.enemies[0];
    }

    @Test
    public void startShowsTheLogoThenTheSplashThenTheMenuOnAKeyOrATap() throws Throwable {
	assertEquals(0, game.screen);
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
}
