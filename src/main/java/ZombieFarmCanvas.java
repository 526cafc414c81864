/*
 * Drives a J2ME game's menus from one full-screen canvas. A background thread repaints every 100
 * ms, and paint draws whichever screen the integer `screen` holds. Pointer and key callbacks tag
 * each event with a type and route it to the handler for the current screen, or to the GameCanvas
 * while playing. Handlers change `screen` and `selection`, and the next paint reflects them, so
 * these two fields are the shared state between input and drawing. Images, four MIDI players and
 * the high-score table are loaded once in the constructor; resetGame and the two spawn methods
 * seed the Bubble arrays from Random, and saveScore sorts scores and writes them back to the
 * record store.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Implements Runnable so that a thread running run() keeps requesting repaints while the Canvas
 * callbacks handle drawing and input.
 */
public final class ZombieFarmCanvas extends Canvas implements Runnable {

    /**
     * Requests a repaint every 100 ms forever; an InterruptedException is swallowed and the outer
     * loop re-enters the sleep, so the method never returns. Because paint counts splashTicks, the
     * logo shows for about 16 repaints, roughly 1.6 s at this rate.
     */
    public final void run() {
	while (true)
	    try {
		while (true) {
		    Thread.sleep(100);
		    repaint();
		}
	    } catch (InterruptedException e) {
	    }
    }

    /**
     * Defaults only; the constructor overwrites both with the full-screen canvas size, and all
     * layout math below, including toScreenX and toScreenY, uses these fields.
     */
    float screenWidth = 320.0f;
    float screenHeight = 240.0f;
    /**
     * Static and public, so the value is shared by every instance; resetGame sets it to 0.02 at
     * each new game.
     */
    public static float scrollSpeed = 0.002f;
    float scrollOffset;
    float bestScore;
    float shakeY;

    private MIDlet midlet;
    Display display;
    Random random = new Random();
    /**
     * Counts paints of screen 0, not elapsed time; after the 16th paint the screen moves to 1.
     */
    private int splashTicks = 0;

    // Gameplay.
    int screen;
    /**
     * Highlighted item of the current menu, with a meaning per screen: 1 to 6 on the main menu
     * (left column 1 to 3, right column 4 to 6), 1 to 3 on pause (resume, sound, menu), and 1 for
     * the back button elsewhere; 0 means nothing is highlighted.
     */
    int selection;
    boolean soundOn;
    int ticksSinceZombieHit;
    /**
     * Restored to 20 by resetGame and by every main-menu pointer event.
     */
    int lives = 20;
    int level;
    int score;
    int pushBackTicks;
    int laneIndex = -1;
    boolean flags[];
    /**
     * Eleven Bubble objects created once in loadImages and reused; resetGame only re-seeds them
     * through reset.
     */
    Bubble[] enemies;
    Bubble[] waveSprites;
    /**
     * Sized 100, but only indices 0 to 9 are written, by spawnLevelWave; before its first call
     * every entry is 0.
     */
    int[] lanes;
    /**
     * Created anew each time Play is chosen; paint's default branch and input on screen 3 forward
     * to it, so it must exist before screen becomes 3.
     */
    private GameCanvas playScreen;
    /**
     * Indices 0 to 3 hold the zombie, crush, tap and background MIDI players in constructor order;
     * playMusic(2) is the sound played when a menu item is activated.
     */
    public Player music[];

    private HighScoreStore scoreStore;
    /**
     * Five-entry copy of score records 1 to 5, kept sorted from high to low by saveScore.
     */
    private int[] highScores;
    /**
     * Slot that a new score must beat; see loadHighScores for the value it takes.
     */
    private int highScoreRank;

    // Images.
    Image fontStrip;

    private Image splashImage;
    private Image logoImage;
    private Image aboutImage;
    private Image highScoreImage;
    private Image gameOverImage;
    private Image menuImage;
    private Image boxImage;
    private Image helpImage;

    Image groundImage;
    Image treeImage;

    private Image leftSelector;
    private Image rightSelector;

    private Image soundOnButton;
    private Image soundOffButton;

    private Image playButton;
    private Image playRightButton;
    private Image aboutButton;
    private Image helpButton;
    private Image exitButton;
    private Image highScoreButton;

    private Image background;
    private Image titleBackground;
    private Image menuButtonImages[];
    private Image resumeImages[];

    Image scoreIcon;
    Image livesIcon;
    Image pauseImages[];
    Image saveImages[];
    private Image backImages[];
    Image cowDeadImages[];
    Image goatDeadImages[];
    Image pigDeadImages[];
    Image seedDeadImages[];
    Image thakurDeadImages[];
    Image villagerADeadImages[];
    Image villagerBDeadImages[];
    Image villagerCDeadImages[];
    /**
     * Eleven sprite images, indexed 0 to 10, which is the same range the spawn methods pass as the
     * fifth reset argument.
     */
    Image characterImages[];
    /**
     * Same order as characterImages; entries 0 and 1 are mirrored copies and the rest are
     * untransformed copies.
     */
    Image transformedImages[];

    /**
     * Routes a touch release as event type 2; on screen 1 any release jumps straight to the main
     * menu. The handlers share these event types: 0 press, 1 drag, 2 release, 3 key press, 4 key
     * release.
     */
    public final void pointerReleased(int x, int y) {
	switch (screen) {
	case 2:
	    handleMainMenu(2, x, y);
	    break;
	case 1:
	    screen = 2;
	    break;
	case 3:
	    playScreen.handleInput(2, x, y);
	    break;
	case 7:
	    handlePauseMenu(2, x, y);
	    break;
	case 4:
	case 5:
	case 6:
	case 8:
	    handleGameOverMenu(2, x, y);
	    break;
	}
    }

    /**
     * Same routing with event type 1; drags on screen 1 are ignored, so only a release or a key
     * leaves the splash.
     */
    protected final void pointerDragged(int x, int y) {
	switch (screen) {
	case 1:
	    break;
	case 2:
	    handleMainMenu(1, x, y);
	    break;
	case 3:
	    playScreen.handleInput(1, x, y);
	    break;
	case 7:
	    handlePauseMenu(1, x, y);
	    break;
	case 4:
	case 5:
	case 6:
	case 8:
	    handleGameOverMenu(1, x, y);
	}
    }

    /**
     * Event type 0; in the menu handlers only a release acts on a selection, while presses and
     * drags just move the highlight.
     */
    public final void pointerPressed(int x, int y) {
	switch (screen) {
	case 2:
	    handleMainMenu(0, x, y);
	    break;
	case 1:
	    break;
	case 3:
	    playScreen.handleInput(0, x, y);
	    break;
	case 7:
	    handlePauseMenu(0, x, y);
	    break;
	case 4:
	case 5:
	case 6:
	case 8:
	    handleGameOverMenu(0, x, y);
	    break;
	}
    }

    /**
     * Clears playScreen.pressed on every screen once a game has been started, then forwards event
     * type 4 only while playing.
     */
    protected final void keyReleased(int keyCode) {
	if (playScreen != null) {
	    playScreen.pressed = false;
	}
	int gameAction = getGameAction(keyCode);
	switch (screen) {
	case 3:
	    playScreen.handleInput(4, keyCode, gameAction);
	    break;
	}
    }

    /**
     * gameAction is computed from the raw key code before any remapping, so a remap changes only
     * keyCode and the menus still see the device's own game action.
     */
    protected final void keyPressed(int keyCode) {
	int gameAction = getGameAction(keyCode);
	boolean remapped = false;
	// Devices without a numeric keypad: map QWERTY letters onto the keypad codes.
	if (getGameAction(KEY_NUM0) == 0 && getGameAction(KEY_NUM1) == 0 && getGameAction(KEY_NUM2) == 0
		&& getGameAction(KEY_NUM3) == 0 && getGameAction(KEY_NUM4) == 0 && getGameAction(KEY_NUM5) == 0
		&& getGameAction(KEY_NUM6) == 0 && getGameAction(KEY_NUM7) == 0 && getGameAction(KEY_NUM8) == 0
		&& getGameAction(KEY_NUM9) == 0) {
	    // The checks run in order on the same keyCode. Remapped codes land on the pound, star or
	    // keypad codes, which none of the later tests match, so each raw code maps to at most one
	    // target, and the !remapped guards only skip the remaining tests.
	    if (keyCode == 106) {
		keyCode = KEY_POUND;
		remapped = true;
	    }
	    if (keyCode == 117) {
		keyCode = KEY_STAR;
		remapped = true;
	    }
	    if (keyCode == 109) {
		keyCode = KEY_NUM0;
		remapped = true;
	    }
	    if (keyCode == 114) {
		keyCode = KEY_NUM1;
		remapped = true;
	    }
	    if (keyCode == 116) {
		keyCode = KEY_NUM2;
		remapped = true;
	    }
	    if (keyCode == 121 && !remapped) {
		keyCode = KEY_NUM3;
		remapped = true;
	    }
	    if (keyCode == 102 && !remapped) {
		keyCode = KEY_NUM4;
		remapped = true;
	    }
	    if (keyCode == 103 && !remapped) {
		keyCode = KEY_NUM5;
		remapped = true;
	    }
	    if (keyCode == 104 && !remapped) {
		keyCode = KEY_NUM6;
		remapped = true;
	    }
	    if (keyCode == 118 && !remapped) {
		keyCode = KEY_NUM7;
		remapped = true;
	    }
	    if (keyCode == 98 && !remapped) {
		keyCode = KEY_NUM8;
		remapped = true;
	    }
	    if (keyCode == 110 && !remapped) {
		keyCode = KEY_NUM9;
	    }
	}
	switch (screen) {
	// Any key on the splash opens the main menu with the first item highlighted, unlike a touch
	// release, which leaves selection unchanged.
	case 1:
	    selection = 1;
	    screen = 2;
	    return;
	case 2:
	    handleMainMenu(3, keyCode, gameAction);
	    return;
	case 3:
	    playScreen.handleInput(3, keyCode, gameAction);
	    return;
	case 4:
	case 5:
	case 6:
	case 8:
	    handleGameOverMenu(3, keyCode, gameAction);
	    return;
	case 7:
	    // Pause menu: up/down cycles through resume, sound and menu.
	    if (keyCode != KEY_NUM2 && gameAction != UP) {
		if (keyCode == KEY_NUM8 || gameAction == DOWN) {
		    if (selection < 3)
			selection++;
		    else
			selection = 1;
		}
	    } else if (selection > 1) {
		selection--;
	    } else {
		selection = 3;
	    }
	    // The tap sound also plays for key code -7, but only key 5 or FIRE below activates the
	    // highlighted item.
	    if (gameAction == FIRE || keyCode == -7) {
		playMusic(2);
	    }
	    if (keyCode == KEY_NUM5 || gameAction == FIRE) {
		switch (selection) {
		// Resume returns to screen 3 with the existing playScreen, so the game continues from
		// where it paused.
		case 1:
		    screen = 3;
		    return;
		case 2:
		    soundOn = !soundOn;
		    return;
		case 3:
		    screen = 2;
		    selection = 1;
		    return;
		}
	    }
	    break;
	}
    }

    /**
     * Draws each decimal digit of value as one cell of fontStrip, which is split into 11
     * equal-width cells; subtracting 48, the character code of '0', turns a digit into its cell
     * index. Example: a 110 px strip gives 10 px cells, so 305 draws cells 3, 0 and 5 at x, x+10
     * and x+20.
     */
    final void drawNumber(Graphics graphics, int value, int x, int y) {
	String digits = String.valueOf(value);
	for (int i = 0; i < digits.length(); i++) {
	    char digit = digits.charAt(i);
	    graphics.drawRegion(fontStrip, (digit - 48) * fontStrip.getWidth() / 11, 0, fontStrip.getWidth() / 11,
		    fontStrip.getHeight(), 0, x + i * fontStrip.getWidth() / 11, y, 0);
	}
    }

    /**
     * Clears to white, then draws the screen chosen by `screen`. Screen 3 and any unlisted value
     * fall to the default branch and are drawn by playScreen, which must then be non-null; screens
     * 10 and 11 show only the white fill. Anchor 20 is TOP|LEFT and 3 is HCENTER|VCENTER, per the
     * MIDP Graphics constants.
     */
    public final void paint(Graphics graphics) {
	graphics.setColor(255, 255, 255);
	graphics.fillRect(0, 0, getWidth(), getHeight());
	switch (screen) {
	case 0:
	    splashTicks++;
	    graphics.setColor(255, 255, 255);
	    graphics.fillRect(0, 0, getWidth(), getHeight());
	    graphics.drawImage(logoImage, (int) screenWidth / 2 - logoImage.getWidth() / 2, (int) screenHeight / 2
		    - logoImage.getHeight() / 2, 20);
	    // Switching to screen 1 inside paint means the next repaint shows the splash image;
	    // splashTicks is never reset, so the logo appears once per canvas.
	    if (splashTicks > 15) {
		screen = 1;
		return;
	    }
	    break;
	case 1:
	    graphics.drawImage(splashImage, 0, 0, 20);
	    break;
	case 2:
	    graphics.drawImage(titleBackground, 0, 0, 20);
	    // Positions come from toScreenX and toScreenY, which map -1..1 to the canvas edges; on a
	    // 320 by 240 canvas the left column sits at x 64 minus half the button width, and the
	    // first row at y 126.
	    graphics.drawImage(menuImage, toScreenX(0.0f) - menuImage.getWidth() / 2, toScreenY(-0.2f) - 100, 20);
	    graphics.drawImage(playButton, toScreenX(-0.6f) - playButton.getWidth() / 2, toScreenY(-0.05f), 20);
	    graphics.drawImage(soundOnButton, toScreenX(-0.6f) - soundOnButton.getWidth() / 2, toScreenY(-0.35f), 20);
	    graphics.drawImage(aboutButton, toScreenX(-0.6f) - aboutButton.getWidth() / 2, toScreenY(-0.65f), 20);
	    graphics.drawImage(helpButton, toScreenX(0.6f) - helpButton.getWidth() / 2, toScreenY(-0.05f), 20);
	    graphics.drawImage(highScoreButton, toScreenX(0.6f) - highScoreButton.getWidth() / 2, toScreenY(-0.35f),
		    20);
	    graphics.drawImage(exitButton, toScreenX(0.6f) - exitButton.getWidth() / 2, toScreenY(-0.65f), 20);
	    // The sound button is drawn unconditionally above and then again in its current state on
	    // top, so the visible image follows soundOn.
	    if (!soundOn) {
		graphics.drawImage(soundOffButton, toScreenX(-0.6f) - soundOnButton.getWidth() / 2, toScreenY(-0.35f),
			20);
	    } else {
		graphics.drawImage(soundOnButton, toScreenX(-0.6f) - soundOnButton.getWidth() / 2, toScreenY(-0.35f),
			20);
	    }
	    // Items 1 to 3 put leftSelector on the left column and items 4 to 6 put rightSelector on
	    // the right column, each offset by half of playButton's width.
	    switch (selection) {
	    case 1:
		graphics.drawImage(leftSelector, toScreenX(-0.6f) - playButton.getWidth() / 2, toScreenY(-0.05f), 20);
		break;
	    case 2:
		if (soundOn) {
		    graphics.drawImage(leftSelector, toScreenX(-0.6f) - playButton.getWidth() / 2, toScreenY(-0.35f),
			    20);
		    break;
		}
		graphics.drawImage(leftSelector, toScreenX(-0.6f) - playButton.getWidth() / 2, toScreenY(-0.35f), 20);
		break;
	    case 3:
		graphics.drawImage(leftSelector, toScreenX(-0.6f) - playButton.getWidth() / 2, toScreenY(-0.65f), 20);
		break;
	    case 4:
		graphics.drawImage(rightSelector, toScreenX(0.6f) - playButton.getWidth() / 2, toScreenY(-0.05f), 20);
		break;
	    case 5:
		graphics.drawImage(rightSelector, toScreenX(0.6f) - playButton.getWidth() / 2, toScreenY(-0.35f), 20);
		break;
	    case 6:
		graphics.drawImage(rightSelector, toScreenX(0.6f) - playButton.getWidth() / 2, toScreenY(-0.65f), 20);
		break;
	    }
	    return;
	case 4: {
	    graphics.drawImage(background, 0, 0, 20);
	    graphics.drawImage(boxImage, (int) screenWidth / 2, (int) screenHeight / 2, 3);
	    graphics.drawImage(gameOverImage, (int) screenWidth / 2, (int) screenHeight / 2 - 60, 3);
	    String scoreText = String.valueOf(score);
	    // The score shifts left by fontStrip's width / 20 per digit to centre it roughly; with a
	    // 220 px strip the cells are 20 px, so a 3-digit score, 60 px wide, moves 33 px left.
	    drawNumber(graphics, score, (int) (screenWidth / 2.0f - fontStrip.getWidth() / 20 * scoreText.length()),
		    (int) (screenHeight * 2.0f / 3.0f) - 30);
	    graphics.drawImage(backImages[0], (int) screenWidth - backImages[0].getWidth() / 2, (int) screenHeight
		    - backImages[0].getHeight() + 15, 3);
	    if (selection == 1) {
		graphics.drawImage(backImages[1], (int) screenWidth - backImages[0].getWidth() / 2, (int) screenHeight
			- backImages[0].getHeight() + 15, 3);
	    }
	    return;
	}
	case 5: {
	    graphics.drawImage(background, 0, 0, 20);
	    graphics.drawImage(boxImage, (int) screenWidth / 2, (int) screenHeight / 2, 3);
	    graphics.drawImage(highScoreImage, (int) screenWidth / 2, (int) screenHeight / 2 - 60, 3);
	    // Every row uses the same offset, taken from the digit count of scoreStore.scoreAt(0), so
	    // the columns line up instead of centring each score on its own width.
	    float offset = String.valueOf(scoreStore.scoreAt(0)).length() * (fontStrip.getWidth() / 20);
	    // Ranks 1 to 5 go in the left column, with scoreStore.scoreAt(1) to scoreAt(5) beside
	    // them, read from the store on each paint rather than from highScores.
	    drawNumber(graphics, 1, toScreenX(-0.3f) - (int) offset, toScreenY(0.3f));
	    drawNumber(graphics, 2, toScreenX(-0.3f) - (int) offset, toScreenY(0.15f));
	    drawNumber(graphics, 3, toScreenX(-0.3f) - (int) offset, toScreenY(-0.0f));
	    drawNumber(graphics, 4, toScreenX(-0.3f) - (int) offset, toScreenY(-0.15f));
	    drawNumber(graphics, 5, toScreenX(-0.3f) - (int) offset, toScreenY(-0.3f));
	    drawNumber(graphics, scoreStore.scoreAt(1), toScreenX(0.3f) - (int) offset, toScreenY(0.3f));
	    drawNumber(graphics, scoreStore.scoreAt(2), toScreenX(0.3f) - (int) offset, toScreenY(0.15f));
	    drawNumber(graphics, scoreStore.scoreAt(3), toScreenX(0.3f) - (int) offset, toScreenY(-0.0f));
	    drawNumber(graphics, scoreStore.scoreAt(4), toScreenX(0.3f) - (int) offset, toScreenY(-0.15f));
	    drawNumber(graphics, scoreStore.scoreAt(5), toScreenX(0.3f) - (int) offset, toScreenY(-0.3f));
	    graphics.drawImage(backImages[0], (int) screenWidth - backImages[0].getWidth() / 2, (int) screenHeight
		    - backImages[0].getHeight() + 15, 3);
	    if (selection == 1) {
		graphics.drawImage(backImages[1], (int) screenWidth - backImages[0].getWidth() / 2, (int) screenHeight
			- backImages[0].getHeight() + 15, 3);
	    }
	    return;
	}
	case 6:
	    graphics.drawImage(background, 0, 0, 20);
	    graphics.drawImage(boxImage, (int) screenWidth / 2, (int) screenHeight / 2, 3);
	    graphics.drawImage(helpImage, (int) screenWidth / 2, (int) screenHeight / 2, 3);
	    graphics.drawImage(backImages[0], (int) screenWidth - backImages[0].getWidth() / 2, (int) screenHeight
		    - backImages[0].getHeight() + 15, 3);
	    if (selection == 1) {
		graphics.drawImage(backImages[1], (int) screenWidth - backImages[0].getWidth() / 2, (int) screenHeight
			- backImages[0].getHeight() + 15, 3);
	    }
	    return;
	case 7:
	    // Stopping player 3 on every paint while paused keeps the background music halted;
	    // stopMusic swallows any exception.
	    stopMusic(3);
	    graphics.drawImage(background, 0, 0, 20);
	    graphics.drawImage(resumeImages[0], (int) screenWidth / 2, (int) screenHeight / 2, 3);
	    graphics.drawImage(menuButtonImages[0], (int) screenWidth / 2, (int) screenHeight * 2 / 3 + 40, 3);
	    graphics.drawImage(soundOnButton, (int) screenWidth / 2 - 44, (int) screenHeight * 2 / 4 + 20, 20);
	    if (!soundOn) {
		graphics.drawImage(soundOffButton, (int) screenWidth / 2 - 44, (int) screenHeight * 2 / 4 + 20, 20);
	    } else {
		graphics.drawImage(soundOnButton, (int) screenWidth / 2 - 44, (int) screenHeight * 2 / 4 + 20, 20);
	    }
	    // Selections 1 to 3 match the pause-menu key handling: resume, sound, menu.
	    switch (selection) {
	    case 1:
		graphics.drawImage(leftSelector, (int) screenWidth / 2, (int) screenHeight / 2, 3);
		break;
	    case 2:
		graphics.drawImage(leftSelector, (int) screenWidth / 2 - 2, (int) screenHeight * 2 / 4 + 37, 3);
		break;
	    case 3:
		graphics.drawImage(leftSelector, (int) screenWidth / 2, (int) screenHeight * 2 / 3 + 40, 3);
		break;
	    }
	    return;
	case 8:
	    graphics.drawImage(background, 0, 0, 20);
	    graphics.drawImage(aboutImage, (int) screenWidth / 2, (int) screenHeight / 2, 3);
	    graphics.drawImage(backImages[0], (int) screenWidth - backImages[0].getWidth() / 2, (int) screenHeight
		    - backImages[0].getHeight() + 15, 3);
	    if (selection == 1) {
		graphics.drawImage(backImages[1], (int) screenWidth - backImages[0].getWidth() / 2, (int) screenHeight
			- backImages[0].getHeight() + 15, 3);
	    }
	    return;
	case 10:
	case 11:
	    break;
	default:
	    playScreen.paint(graphics);
	    return;
	}
    }

    /**
     * Each matching hit test overwrites selection, so where boxes overlap the later test wins, and
     * a point outside all three keeps the previous value. On release the choice is acted on, the
     * tap plays if an item was chosen, and selection drops to 0 so nothing stays highlighted.
     */
    private boolean handlePauseMenu(int eventType, int x, int y) {

	if (hitTest((int) screenWidth / 2, (int) screenHeight / 2 + 10, resumeImages[0].getWidth() / 2,
		resumeImages[0].getHeight() / 2, x, y, 2))
	    selection = 1;
	if (hitTest((int) screenWidth / 2, (int) screenHeight * 2 / 3 + 40, menuButtonImages[0].getWidth() / 2,
		menuButtonImages[0].getHeight() / 2, x, y, 2))
	    selection = 3;
	if (hitTest((int) screenWidth / 2, (int) screenHeight * 2 / 4 + 20, soundOffButton.getWidth() / 2,
		soundOffButton.getHeight() / 2, x, y, 2))
	    selection = 2;

	if (eventType == 2) {
	    switch (selection) {
	    case 1:
		screen = 3;
		break;
	    case 2:
		soundOn = !soundOn;
		break;
	    case 3:
		screen = 2;
		break;
	    }
	    if (selection != 0) {

		playMusic(2);

	    }
	    selection = 0;
	}
	return true;
    }

    /**
     * For type 3, x is the key code and y the game action; for the pointer types, x and y are
     * canvas coordinates.
     */
    private boolean handleMainMenu(int eventType, int x, int y) {
	if (eventType == 3) {
	    if (x != -7) {
		// Up and down step through 1 to 6 with wrap-around. Right walks 1, 4, 2, 5, 3, 6 and back
		// to 1, alternating columns row by row, and left walks the same cycle backwards.
		if (x == KEY_NUM2 || y == UP) {
		    if (selection == 1)
			selection = 6;
		    else
			selection--;
		} else if (x == KEY_NUM8 || y == DOWN) {
		    if (selection == 6)
			selection = 1;
		    else
			selection++;
		} else if (x == KEY_NUM4 || y == LEFT) {
		    if (selection == 1)
			selection = 6;
		    else if (selection == 6)
			selection = 3;
		    else if (selection == 3)
			selection = 5;
		    else if (selection == 5)
			selection = 2;
		    else if (selection == 2)
			selection = 4;
		    else if (selection == 4)
			selection = 1;
		} else if (x == KEY_NUM6 || y == RIGHT) {
		    if (selection == 1)
			selection = 4;
		    else if (selection == 4)
			selection = 2;
		    else if (selection == 2)
			selection = 5;
		    else if (selection == 5)
			selection = 3;
		    else if (selection == 3)
			selection = 6;
		    else if (selection == 6)
			selection = 1;
		} else if (x == KEY_NUM5 || y == FIRE) {
		    // Play replaces any previous playScreen with a new GameCanvas before resetGame runs;
		    // item 6 ends the MIDlet through notifyDestroyed.
		    playMusic(2);
		    switch (selection) {
		    case 1:
			playScreen = new GameCanvas(this);
			screen = 3;
			resetGame();
			break;
		    case 2:
			soundOn = !soundOn;
			break;
		    case 3:
			screen = 8;
			break;
		    case 4:
			screen = 6;
			break;
		    case 5:
			screen = 5;
			break;
		    case 6:
			midlet.notifyDestroyed();
			break;
		    }
		}
	    }

	    // A key that leaves selection at 0, for example after a touch release cleared it,
	    // highlights item 4 instead.
	    if (selection == 0)
		selection = 4;
	    return true;
	}
	// Each pointer event starts with no selection and resets lives to 20 before hit-testing.
	selection = 0;

	lives = 20;
	// The six hit boxes are tested in order, and a later match overwrites an earlier one; only the
	// release branch below acts on the result.
	if (hitTest(toScreenX(-0.25f) - playButton.getWidth() / 2, toScreenY(-0.15f), playButton.getWidth() / 2,
		playButton.getHeight() / 2, x, y, 2))
	    selection = 1;
	if (hitTest(toScreenX(-0.25f) - soundOnButton.getWidth() / 2, toScreenY(-0.45f), soundOnButton.getWidth() / 2,
		soundOnButton.getHeight() / 2, x, y, 2))
	    selection = 2;
	if (hitTest(toScreenX(-0.25f) - aboutButton.getWidth() / 2, toScreenY(-0.75f), aboutButton.getWidth() / 2,
		aboutButton.getHeight() / 2, x, y, 2))
	    selection = 3;
	if (hitTest(toScreenX(0.87f) - helpButton.getWidth() / 2, toScreenY(-0.15f), helpButton.getWidth() / 2,
		helpButton.getHeight() / 2, x, y, 2))
	    selection = 4;
	if (hitTest(toScreenX(0.87f) - highScoreButton.getWidth() / 2, toScreenY(-0.45f),
		highScoreButton.getWidth() / 2, highScoreButton.getHeight() / 2, x, y, 2))
	    selection = 5;
	if (hitTest(toScreenX(0.87f) - playRightButton.getWidth() / 2, toScreenY(-0.75f),
		playRightButton.getWidth() / 2, playRightButton.getHeight() / 2, x, y, 2))
	    selection = 6;
	if (eventType == 2) {
	    switch (selection) {
	    case 1:
		playScreen = new GameCanvas(this);
		screen = 3;
		resetGame();
		break;
	    case 2:
		soundOn = !soundOn;
		break;
	    case 3:
		screen = 8;
		break;
	    case 4:
		screen = 6;
		break;
	    case 5:
		screen = 5;
		break;
	    case 6:
		midlet.notifyDestroyed();
		break;
	    case 7:
		screen = 11;
		break;
	    }
	    // The tap sound plays only when the release landed on an item; selection is then cleared,
	    // so the highlight disappears after the action.
	    if (selection != 0) {

		playMusic(2);

	    }
	    selection = 0;
	}
	return true;
    }

    /**
     * Full-screen mode is set before reading the size, so screenWidth and screenHeight cover the
     * whole canvas. lanes must exist before loadImages, which ends by calling resetGame and so
     * reads lanes.
     */
    public ZombieFarmCanvas(MIDlet midlet) throws IOException {
	this.midlet = midlet;
	setFullScreenMode(true);
	screenWidth = getWidth();
	screenHeight = getHeight();

	screen = 0;

	lanes = new int[100];
	loadImages();
	display = Display.getDisplay(this.midlet);

	soundOn = true;
	// If creating any player throws, the later entries stay null; playMusic and stopMusic catch
	// the resulting exceptions, so sound simply stays silent.
	try {
	    music = new Player[4];
	    music[0] = Manager.createPlayer(getClass().getResourceAsStream("/zombie.mid"), "audio/midi");
	    music[1] = Manager.createPlayer(getClass().getResourceAsStream("/crush.mid"), "audio/midi");
	    music[2] = Manager.createPlayer(getClass().getResourceAsStream("/tap.mid"), "audio/midi");
	    music[3] = Manager.createPlayer(getClass().getResourceAsStream("/bgsound.mid"), "audio/midi");
	} catch (Exception e) {
	}
	loadHighScores();
    }

    /**
     * A store with no records is seeded: after append("1"), six records are added through the
     * store's RecordStore, each holding one 4-byte big-endian int of 0. Resetting byteStream after
     * each addRecord keeps every record to exactly four bytes. An exception during seeding is
     * swallowed and leaves the store partly seeded.
     */
    private void loadHighScores() {

	scoreStore = new HighScoreStore();
	if (scoreStore.size() == 0) {
	    scoreStore.append("1");
	    int[] initialScores = new int[6];
	    for (int i = 0; i < 6; i++) {
		initialScores[i] = 0;
	    }
	    try {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		for (int i = 0; i < initialScores.length; i++) {
		    dataStream.writeInt(initialScores[i]);
		    dataStream.flush();
		    byte[] record = byteStream.toByteArray();
		    scoreStore.recordStore.addRecord(record, 0, record.length);
		    byteStream.reset();
		}
		byteStream.close();
		dataStream.close();
	    } catch (Exception e) {
	    }
	}
	// Scores are read from records 1 to 5 through scoreAt, the same records saveScore writes. On
	// the last pass i is 4 and both branches assign 4, so highScoreRank always ends at 4, the last
	// slot.
	highScores = new int[5];
	for (int i = 0; i < highScores.length; i++) {
	    highScores[i] = scoreStore.scoreAt(i + 1);
	    if (highScores[i] != 0)
		highScoreRank = 4;
	    else
		highScoreRank = i;

	}
    }

    /**
     * The font strip uses Image.createImage directly, so a missing file throws IOException out of
     * the constructor, while every other image goes through loadImage and becomes null on failure.
     * The method ends by building the Bubble arrays and flags, then calls resetGame, which needs
     * all of them as well as lanes.
     */
    private void loadImages() throws IOException {
	fontStrip = Image.createImage("/font_strip.png");
	aboutImage = loadImage("aboutimg.jpg");
	helpImage = loadImage("helpimg.jpg");
	background = loadImage("menubg.jpg");
	logoImage = loadImage("logo.jpg");
	splashImage = loadImage("splash.jpg");
	highScoreImage = loadImage("highscoreimg.png");
	gameOverImage = loadImage("gameoverimg.png");

	// Selectors.
	leftSelector = loadImage("leftselection.png");
	rightSelector = loadImage("rightselection.png");
	menuImage = loadImage("menu_img.png");
	boxImage = loadImage("box.png");
	saveImages = new Image[2];
	saveImages[0] = loadImage("save.png");
	saveImages[1] = loadImage("shadow.png");
	backImages = new Image[2];
	backImages[0] = loadImage("back.png");
	// backImages[1], resumeImages[1] and menuButtonImages[1] all reuse the left selector image as
	// their highlight.
	backImages[1] = loadImage("leftselection.png");
	pauseImages = new Image[2];
	pauseImages[0] = loadImage("pause.png");
	pauseImages[1] = loadImage("pauseselect.png");
	resumeImages = new Image[2];
	resumeImages[0] = loadImage("resume.png");
	resumeImages[1] = loadImage("leftselection.png");
	menuButtonImages = new Image[2];
	menuButtonImages[0] = loadImage("menubt.png");
	menuButtonImages[1] = loadImage("leftselection.png");
	titleBackground = loadImage("menubg.jpg");
	groundImage = loadImage("ground.jpg");
	treeImage = loadImage("tree.png");

	playButton = loadImage("play.png");
	soundOnButton = loadImage("sound_on.png");
	soundOffButton = loadImage("sound_off.png");
	highScoreButton = loadImage("high_score.png");
	aboutButton = loadImage("about.png");
	helpButton = loadImage("help.png");
	playRightButton = loadImage("play.png");
	exitButton = loadImage("exit.png");

	scoreIcon = loadImage("score.png");
	livesIcon = loadImage("lives.png");
	loadImage("target.png");

	cowDeadImages = new Image[4];
	cowDeadImages[0] = loadImage("cowdead1.png");
	cowDeadImages[1] = loadImage("cowdead2.png");
	cowDeadImages[2] = loadImage("cowdead3.png");
	cowDeadImages[3] = loadImage("cowdead4.png");
	goatDeadImages = new Image[4];
	goatDeadImages[0] = loadImage("goatdead1.png");
	goatDeadImages[1] = loadImage("goatdead2.png");
	goatDeadImages[2] = loadImage("goatdead3.png");
	goatDeadImages[3] = loadImage("goatdead4.png");
	pigDeadImages = new Image[4];
	pigDeadImages[0] = loadImage("pigdead1.png");
	pigDeadImages[1] = loadImage("pigdead2.png");
	pigDeadImages[2] = loadImage("pigdead3.png");
	pigDeadImages[3] = loadImage("pigdead4.png");
	seedDeadImages = new Image[4];
	seedDeadImages[0] = loadImage("Seeddead1.png");
	seedDeadImages[1] = loadImage("Seeddead2.png");
	seedDeadImages[2] = loadImage("Seeddead3.png");
	seedDeadImages[3] = loadImage("Seeddead4.png");
	thakurDeadImages = new Image[4];
	thakurDeadImages[0] = loadImage("Thakurdead1.png");
	thakurDeadImages[1] = loadImage("Thakurdead2.png");
	thakurDeadImages[2] = loadImage("Thakurdead3.png");
	thakurDeadImages[3] = loadImage("Thakurdead4.png");
	villagerADeadImages = new Image[4];
	villagerADeadImages[0] = loadImage("villagersadead1.png");
	villagerADeadImages[1] = loadImage("villagersadead2.png");
	villagerADeadImages[2] = loadImage("villagersadead3.png");
	villagerADeadImages[3] = loadImage("villagersadead4.png");
	villagerBDeadImages = new Image[4];
	villagerBDeadImages[0] = loadImage("villagersbdead1.png");
	villagerBDeadImages[1] = loadImage("villagersbdead2.png");
	villagerBDeadImages[2] = loadImage("villagersbdead3.png");
	villagerBDeadImages[3] = loadImage("villagersbdead4.png");
	villagerCDeadImages = new Image[4];
	villagerCDeadImages[0] = loadImage("villagerscdead1.png");
	villagerCDeadImages[1] = loadImage("villagerscdead2.png");
	villagerCDeadImages[2] = loadImage("villagerscdead3.png");
	villagerCDeadImages[3] = loadImage("villagerscdead4.png");

	characterImages = new Image[11];
	characterImages[0] = loadImage("cow.png");
	characterImages[1] = loadImage("goat.png");
	characterImages[2] = loadImage("pig1.png");
	characterImages[3] = loadImage("Seed.png");
	characterImages[4] = loadImage("Thakur.png");
	characterImages[5] = loadImage("villagersa.png");
	characterImages[6] = loadImage("villagersb.png");
	characterImages[7] = loadImage("villagersc.png");
	characterImages[8] = loadImage("zombie1.png");
	characterImages[9] = loadImage("zombie2.png");
	characterImages[10] = loadImage("zombie3.png");

	// Built with the transform overload of Image.createImage: entries 0 and 1 are mirrored
	// horizontally, and the other nine are untransformed copies of the full image.
	transformedImages = new Image[11];
	transformedImages[0] = Image.createImage(characterImages[0], 0, 0, characterImages[0].getWidth(),
		characterImages[0].getHeight(), Sprite.TRANS_MIRROR);
	transformedImages[1] = Image.createImage(characterImages[1], 0, 0, characterImages[1].getWidth(),
		characterImages[1].getHeight(), Sprite.TRANS_MIRROR);
	transformedImages[2] = Image.createImage(characterImages[2], 0, 0, characterImages[2].getWidth(),
		characterImages[2].getHeight(), Sprite.TRANS_NONE);
	transformedImages[3] = Image.createImage(characterImages[3], 0, 0, characterImages[3].getWidth(),
		characterImages[3].getHeight(), Sprite.TRANS_NONE);
	transformedImages[4] = Image.createImage(characterImages[4], 0, 0, characterImages[4].getWidth(),
		characterImages[4].getHeight(), Sprite.TRANS_NONE);
	transformedImages[5] = Image.createImage(characterImages[5], 0, 0, characterImages[5].getWidth(),
		characterImages[5].getHeight(), Sprite.TRANS_NONE);
	transformedImages[6] = Image.createImage(characterImages[6], 0, 0, characterImages[6].getWidth(),
		characterImages[6].getHeight(), Sprite.TRANS_NONE);
	transformedImages[7] = Image.createImage(characterImages[7], 0, 0, characterImages[7].getWidth(),
		characterImages[7].getHeight(), Sprite.TRANS_NONE);
	transformedImages[8] = Image.createImage(characterImages[8], 0, 0, characterImages[8].getWidth(),
		characterImages[8].getHeight(), Sprite.TRANS_NONE);
	transformedImages[9] = Image.createImage(characterImages[9], 0, 0, characterImages[9].getWidth(),
		characterImages[9].getHeight(), Sprite.TRANS_NONE);
	transformedImages[10] = Image.createImage(characterImages[10], 0, 0, characterImages[10].getWidth(),
		characterImages[10].getHeight(), Sprite.TRANS_NONE);
	// Each array gets eleven Bubble objects, created once here and only re-seeded afterwards.
	enemies = new Bubble[11];
	for (int i = 0; i < enemies.length; i++) {
	    enemies[i] = new Bubble();
	}
	waveSprites = new Bubble[11];
	for (int i = 0; i < waveSprites.length; i++) {
	    waveSprites[i] = new Bubble();
	}

	// Seven booleans that resetGame sets back to false at each new game.
	flags = new boolean[7];
	resetGame();
    }

    /**
     * Prefixes a slash so the name resolves from the root of the JAR, and returns null instead of
     * throwing when the resource is missing or unreadable.
     */
    private static Image loadImage(String name) {
	String filename = "/" + name;
	Image image = null;
	try {
	    image = Image.createImage(filename);
	} catch (Exception e) {
	}
	return image;
    }

    /**
     * Enemy i starts at x = -0.2i - 0.16, so enemy 0 is at -0.16 and enemy 10 at -2.16. Each gets
     * a random value below 0.1 from nextFloat() % 0.1f and kind i % 10, which gives enemy 10 kind
     * 0. Enemies read lanes before spawnLevelWave refills it, so on the first call every enemy
     * gets lane 0.
     */
    private void resetGame() {
	scrollOffset = 0;
	ticksSinceZombieHit = 0;
	for (int i = 0; i < enemies.length; i++) {
	    enemies[i].reset(i * -0.2f - 0.16f, 0.5f, 0.03f, (random.nextFloat()) % 0.1f, i % 10, lanes[i]);
	}

	scrollOffset = 0;
	// spawnLevelWave fills lanes 0 to 9 and places the wave around x -4.5; scrollSpeed is then
	// fixed at 0.02 whatever its previous value.
	spawnLevelWave(-4.5f);
	scrollSpeed = 0.02f;
	score = 0;
	lives = 20;
	for (int i = 0; i < flags.length; i++) {
	    flags[i] = false;
	}
    }

    /**
     * A coin flip on nextInt() % 2 == 0 sets min to 0, so most sprites draw kinds 0 to 6;
     * otherwise min stays 4 and they draw 4 to 10. Sprite 3 takes fourthKind from the other range:
     * 4 to 10 when min is 0, and 0 to 6 when min is 4. Math.abs keeps nextInt() % 7 within 0 to 6
     * despite negative remainders.
     */
    final void spawnWave(float dstX) {
	int min = 4;
	int fourthKind = Math.abs(random.nextInt() % 7);
	if (random.nextInt() % 2 == 0) {
	    min = 0;
	    fourthKind += 4;
	}
	// Positions here are fixed values between -4.7 and -4.2, and lanes keep whatever
	// spawnLevelWave last wrote; sprite 10 reads lanes[9], like sprite 9.
	waveSprites[0].reset(-4.6f, 0.5f, 0.08f, 0, Math.abs(random.nextInt() % 7) + min, lanes[0]);
	waveSprites[1].reset(-4.2f, -0.5f, 0.05f, 0, Math.abs(random.nextInt() % 7) + min, lanes[1]);
	waveSprites[2].reset(-4.7f, 0.5f, 0.05f, 0, Math.abs(random.nextInt() % 7) + min, lanes[2]);
	waveSprites[3].reset(-4.5f, 0.5f, 0.05f, 0, fourthKind, lanes[3]);
	waveSprites[4].reset(-4.3f, -0.5f, 0.05f, 0, Math.abs(random.nextInt() % 7) + min, lanes[4]);
	waveSprites[5].reset(-4.7f, 0.5f, 0.05f, 0, Math.abs(random.nextInt() % 7) + min, lanes[5]);
	waveSprites[6].reset(-4.4f, 0.5f, 0.05f, 0, Math.abs(random.nextInt() % 7) + min, lanes[6]);
	waveSprites[7].reset(-4.6f, -0.5f, 0.05f, 0, Math.abs(random.nextInt() % 7) + min, lanes[7]);
	waveSprites[8].reset(-4.4f, 0.5f, 0.05f, 0, Math.abs(random.nextInt() % 7) + min, lanes[8]);
	waveSprites[9].reset(-4.5f, 0.5f, 0.05f, 0, Math.abs(random.nextInt() % 7) + min, lanes[9]);
	waveSprites[10].reset(-4.3f, -0.5f, 0.05f, 0, Math.abs(random.nextInt() % 7) + min, lanes[9]);
    }

    /**
     * Rewrites lanes 0 to 9 as the values 0 to 9, then places the eleven sprites relative to dstX,
     * with third arguments between 0.002 and 0.005, using the same kind coin flip as spawnWave.
     * Sprites 5 and 6 are fixed to kind 4 at y -0.5. With dstX -4.5, sprite 1 starts at -4.2 and
     * sprite 5 at -5.5.
     */
    final void spawnLevelWave(float dstX) {
	int min = 4;
	int fourthKind = Math.abs(random.nextInt() % 7);

	for (int i = 0; i < 10; i++)
	    lanes[i] = i;
	if (random.nextInt() % 2 == 0) {
	    min = 0;
	    fourthKind += 4;
	}
	waveSprites[0].reset(dstX, 0.5f, 0.005f, 0, Math.abs(random.nextInt() % 7) + min, lanes[0]);
	waveSprites[1].reset(dstX + 0.30f, 0.5f, 0.005f, 0, Math.abs(random.nextInt() % 7) + min, lanes[1]);
	waveSprites[2].reset(dstX - 0.1f, 0.5f, 0.003f, 0, Math.abs(random.nextInt() % 7) + min, lanes[2]);
	waveSprites[3].reset(dstX - 0.1f, 0.5f, 0.005f, 0, fourthKind, lanes[3]);
	waveSprites[4].reset(dstX + 0.0f, 0.5f, 0.002f, 0, Math.abs(random.nextInt() % 7) + min, lanes[4]);
	waveSprites[5].reset(dstX - 1f, -0.5f, 0.005f, 0, 4, lanes[4]);
	waveSprites[6].reset(dstX, -0.5f, 0.003f, 0, 4, lanes[5]);
	waveSprites[7].reset(dstX - 0.09f, 0.5f, 0.002f, 0, Math.abs(random.nextInt() % 7) + min, lanes[6]);
	waveSprites[8].reset(dstX + 0.20f, 0.5f, 0.004f, 0, Math.abs(random.nextInt() % 7) + min, lanes[7]);
	waveSprites[9].reset(dstX, 0.5f, 0.003f, 0, Math.abs(random.nextInt() % 7) + min, lanes[8]);
	waveSprites[10].reset(dstX, 0.5f, 0.002f, 0, Math.abs(random.nextInt() % 7) + min, lanes[9]);
    }

    /**
     * Serves screens 4, 5, 6 and 8, whose only control is the back button. A key with FIRE or code
     * -7 returns to the main menu with item 1 highlighted, and a touch release on the back button
     * also returns to the menu. After any release, selection is set back to 1, so paint keeps the
     * back highlight drawn.
     */
    private boolean handleGameOverMenu(int eventType, int x, int y) {
	if (eventType == 3) {
	    if (y == FIRE || x == -7) {
		screen = 2;
		selection = 1;
		playMusic(2);

	    }
	}
	if (hitTest(screenWidth - backImages[0].getWidth() / 2, screenHeight - backImages[0].getHeight() + 30,
		backImages[0].getWidth() / 2, backImages[0].getHeight() / 2, x, y, 2))
	    selection = 1;

	if (eventType == 2) {
	    if (selection == 1) {
		playMusic(2);
		screen = 2;
	    }
	    selection = 1;
	}
	return true;
    }

    /**
     * Inclusive box test around a centre, widened by tolerance on every side; with centre x 160,
     * half-width 40 and tolerance 2, a point passes for x from 118 to 202. Every caller here
     * passes a tolerance of 2.
     */
    private static boolean hitTest(float centerX, float centerY, float halfWidth, float halfHeight, float px,
	    float py, float tolerance) {
	if (Math.abs(px - centerX) <= halfWidth + tolerance && Math.abs(py - centerY) <= halfHeight + tolerance) {
	    return true;
	}
	return false;
    }

    /**
     * With sound off, it stops all four players instead of starting one, so turning sound off
     * takes effect at the next sound request. Only player 3 is then set to loop without end; any
     * exception, including one from a null player, is swallowed.
     */
    public final void playMusic(int index) {
	try {
	    if (!soundOn) {
		stopMusic(0);
		stopMusic(1);
		stopMusic(2);
		stopMusic(3);
		return;
	    }
	    music[index].start();
	    if (index != 3) {
		return;
	    }
	    music[index].setLoopCount(-1);
	} catch (Exception e) {
	}
    }

    /**
     * Maps -1 to the left edge and 1 to the right edge; on a 320 px canvas, 0.6 gives 256.
     */
    private int toScreenX(float x) {
	return (int) ((x + 1.0f) * screenWidth / 2.0f);
    }

    /**
     * In these coordinates y grows upward: 1 maps to the top edge and -1 to the bottom; on a 240
     * px canvas, -0.35 gives 162.
     */
    private int toScreenY(float y) {
	return (int) ((1.0f - y) * screenHeight / 2.0f);
    }

    /**
     * Swallows every exception, so stopping a null or failing player does nothing.
     */
    public final void stopMusic(int index) {
	try {
	    music[index].stop();
	} catch (Exception e) {
	}
    }

    // Nearest-neighbour resize of an image by the given factors.
    public static Image scaleImage(Image image, double scaleX, double scaleY) {
	int width = image.getWidth();
	int height = image.getHeight();
	// Both new dimensions must be at least 1, because they are divisors below; the casts truncate,
	// so a factor of 0.5 on a 15 px side gives 7.
	int newWidth = (int) (scaleX * width);
	int newHeight = (int) (scaleY * height);
	int[] source = new int[height * width];
	image.getRGB(source, 0, width, 0, 0, width, height);
	int[] target = new int[newWidth * newHeight];
	// Stepping across a row advances sourceIndex by columnStep per pixel, plus one each time
	// columnError overflows, which totals exactly width per output row. rowSkip then skips the
	// extra whole rows that height / newHeight implies, and rowError adds one more row on
	// overflow. When upscaling, height / newHeight is 0, so rowSkip is -width and the same source
	// row repeats until rowError carries.
	int rowSkip = height / newHeight * width - width;
	int rowRemainder = height % newHeight;
	int columnStep = width / newWidth;
	int columnRemainder = width % newWidth;
	int targetIndex = 0;
	int sourceIndex = 0;
	int rowError = 0;
	// Example for one row scaled from width 10 to newWidth 4: columnStep is 2 and columnRemainder
	// is 2, so the picked source columns are 0, 2, 5 and 7, and the index ends at 10, the start of
	// the next row.
	for (int row = newHeight; row > 0; row--) {
	    int columnError = 0;
	    for (int column = newWidth; column > 0; column--) {
		target[targetIndex++] = source[sourceIndex];
		sourceIndex += columnStep;
		if ((columnError += columnRemainder) >= newWidth) {
		    columnError -= newWidth;
		    sourceIndex++;
		}
	    }
	    sourceIndex += rowSkip;
	    if ((rowError += rowRemainder) >= newHeight) {
		rowError -= newHeight;
		sourceIndex += width;
	    }
	}
	// processAlpha is true, so the new image keeps the alpha values copied from the source pixels.
	return Image.createRGBImage(target, newWidth, newHeight, true);
    }

    /**
     * A score enters the table only if it exceeds highScores[highScoreRank], which loadHighScores
     * leaves at 4, the lowest slot once sorted; the guard keeps the rank from passing 4. Example:
     * with the table 90, 70, 50, 30, 10 and a score of 40, slot 4 becomes 40 and sorting yields
     * 90, 70, 50, 40, 30.
     */
    public final void saveScore() {
	if (score > highScores[highScoreRank]) {
	    highScores[highScoreRank] = score;
	    if (highScoreRank < highScores.length - 1) {
		highScoreRank++;
	    }
	}
	// Keep the table sorted from highest to lowest.
	for (int i = 0; i < highScores.length; i++) {
	    // Each pass compares the four adjacent pairs and swaps them when the later value is
	    // larger; five passes are enough to sort five entries.
	    for (int j = 0; j < highScores.length - 1; j++) {
		if (highScores[j + 1] > highScores[j]) {
		    int swap = highScores[j + 1];
		    highScores[j + 1] = highScores[j];
		    highScores[j] = swap;
		}
	    }
	}
	// Each score is written as a 4-byte big-endian int into record i + 1, overwriting the records
	// loadHighScores reads; a failure on one record is swallowed and the loop moves on to the
	// next.
	for (int i = 0; i < highScores.length; i++) {
	    try {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		dataStream.writeInt(highScores[i]);
		dataStream.flush();
		byte[] record = byteStream.toByteArray();
		scoreStore.recordStore.setRecord(i + 1, record, 0, record.length);
		byteStream.reset();
		byteStream.close();
		dataStream.close();
	    } catch (Exception e) {
	    }
	}
    }

}
