/*
 * Runs the game on a full-screen Canvas. The constructor opens the resource archive, reads the
 * stats table, shared images and stored sound flag, sets state 8 and starts run on a new thread.
 * Each frame of run calls update, which advances the open SlidePanel or, in state 6, plays the
 * hero, enemies and effects; it then repaints and sleeps out the rest of a 50 ms frame. update,
 * keyPressed, keyReleased and paint are synchronized on the canvas, so key events never land in
 * the middle of a frame step. When no panel is open in state 8, update builds the menu, whose
 * items start stage 1, flip sound, open help or end the game.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// The game: reads the resource archive, runs the frame loop on its own thread, hands the keys to the open panel or
// the hero, drives the actors and effects of a stage and paints them.
public class GameCanvas extends Canvas implements Runnable
{
	public static int screenWidth;
	public static int screenHeight;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static int lineHeight = font.getHeight();
	/**
	 * Pixel size of one map cell: stage positions, the wall ring and patrol ranges are all scaled
	 * by it.
	 */
	public static int cellSize = 24;
	public static byte[] statsTable;
	/**
	 * Big-endian 16-bit value from the first two bytes of statsTable; bytes 0x01, 0x20 give 288.
	 */
	public static int statsRecordSize;
	public static String[] imageNames = { "hero", "e1", "e2", "e3", "e4", "e5", "e6", "e7", "e8", "e9", "o10", "o11", "o12",
			"o13", "o14", "o15", "o16", "o17", "o18", "trap", "stone", "boss1", "boss2", "boss3" };
	public static Random random = new Random();
	public static Actor player;
	/**
	 * Counts update calls; the tests wait on it to let frames pass.
	 */
	public static int frameCount;
	public static int animTick;
	public static Image[] effectSheet;
	public static Image arrowImage;
	/**
	 * 6 while a stage is played (set by loadStage); 8 at start, and update opens the menu whenever
	 * no panel is open in state 8.
	 */
	public static int gameState;
	/**
	 * Set by showDialogMessage and cleared by a new game: it stops key input and held-arrow
	 * walking.
	 */
	public static boolean inputBlocked;
	public static boolean dashing, dashRight, dashLeft, dashDown, dashUp;
	/**
	 * Fire pressed in sword phase 1 or 2 sets index phase - 1.
	 */
	public static boolean[] comboQueued = new boolean[2];
	public static boolean paused, hasSave;
	public static int backButtonSide, frameBudget;

	/**
	 * Target frame length in milliseconds; run sleeps whatever update and painting left of it.
	 */
	private static final int FRAME_DELAY = 50;
	private static final String SOUND_STORE = "sound";
	// Actor's direction for each key as normalizeKey gives it: -1 up, -2 down, -3 left, -4 right
	private static final int[] KEY_DIRECTIONS = { 0, 2, 1, 4, 3 };
	// one step of each Actor direction (1 down, 2 up, 3 right, 4 left) in x and y
	private static final int[] STEP_X = { 0, 0, 0, 1, -1 };
	private static final int[] STEP_Y = { 0, 1, -1, 0, 0 };
	private static ResourceArchive archive;
	private static Image menuImage;
	/**
	 * Live effects of the stage: loadStage clears them, play updates them and drops finished ones.
	 */
	static Vector effects = new Vector();
	/**
	 * While set, this panel takes every key and play is not run.
	 */
	static SlidePanel panel;
	/**
	 * Kept so update can tell that the panel just closed was the menu and run its selected item.
	 */
	static SlidePanel menu;

	public int stage, mapWidth, mapHeight, cursorX, counter;
	public boolean bossDefeated, healEffect, over, won, hintOn, sfxOn, loaded;
	public boolean soundOn = true;
	public boolean needsRedraw = true;
	/**
	 * The stage's actors in layout order, the hero included; play removes hidden ones, but never
	 * the hero.
	 */
	Vector actors = new Vector();
	/**
	 * Progress toward the next level; each level-up takes level * 100 off it.
	 */
	int experience;
	boolean running = true;
	private boolean exitRequested;
	/**
	 * Actor direction of the arrow held down, 0 when none.
	 */
	private int heldDirection;
	/**
	 * 1 to 3 while GAME_A to GAME_C is held, 0 otherwise.
	 */
	private int charging;
	/**
	 * The hero's phase at the previous frame, so a sword effect starts once per phase change.
	 */
	private int heroPhase;

	public GameCanvas() {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		// The archive must be open before any readEntry or image load below.
		archive = new ResourceArchive("/res.dat");
		statsTable = archive.readEntry("/stats.dat");
		statsRecordSize = (statsTable[0] & 0xFF) << 8 | statsTable[1] & 0xFF;
		arrowImage = loadCachedImage(null, "/arrow.png");
		effectSheet = loadAnimation(null, "/ef0.png", 1);
		try {
			// Any record store failure leaves soundOn at true.
			RecordStore store = RecordStore.openRecordStore(SOUND_STORE, true);
			if (store.getNumRecords() > 0)
				soundOn = store.getRecord(1)[0] != 0;
			store.closeRecordStore();
		}
		catch (Exception ex) {
		}
		// Thread starts last, once every static the frame loop reads is set.
		gameState = 8;
		new Thread(this).start();
	}

	/**
	 * Returns the given image when non-null, else decodes the archive entry; passing a field (as
	 * with menuImage) loads it only once.
	 */
	public static Image loadCachedImage(Image image, String path) {
		if (image != null)
			return image;
		byte[] data = archive.readEntry(path);
		return Image.createImage(data, 0, data.length);
	}

	// The frames of an animation: the path's frame digit (before ".png") counts 0..count-1.
	public static Image[] loadAnimation(Image image, String path, int count) {
		Image[] images = new Image[count];
		for (int i = 0; i < count; i++)
			images[i] = loadCachedImage(image, path.substring(0, path.length() - 5) + i + ".png");
		return images;
	}

	/**
	 * Big-endian: bytes 0, 0, 1, 2 give 258.
	 */
	public static int readInt(byte[] data) {
		return (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | data[3] & 0xFF;
	}

	/**
	 * Game actions become -1 to -5 and other keys pass unchanged; callers negate, so arrows give 1
	 * to 4, fire 5, and key '1' gives -49.
	 */
	public static int normalizeKey(int keyCode) {
		switch (iApp.game.getGameAction(keyCode)) {
		case UP:    return -1;
		case DOWN:  return -2;
		case LEFT:  return -3;
		case RIGHT: return -4;
		case FIRE:  return -5;
		}
		return keyCode;
	}

	public static void addEffect(ParticleEffect effect) {
		effects.addElement(effect);
	}

	// The message dialog: 0 the hero is defeated, -1 the last boss is defeated.
	public static void showDialogMessage(int message) {
		// Splits on '\n', the piece after the last newline included: "a\nb" gives two lines, "a\n"
		// gives "a" and an empty line.
		String text = archive.getString("/msg" + message + ".txt");
		Vector lines = new Vector();
		int start = 0;
		for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1)
			lines.addElement(text.substring(start, end));
		lines.addElement(text.substring(start));
		String[] array = new String[lines.size()];
		lines.copyInto(array);
		panel = new SlidePanel(null, array, 0, -40, 0, 10, 0, 1, 0, (byte) 0);
		panel.mode = SlidePanel.modeTrigger;
		panel.exitState = 8;
		panel.activate();
		inputBlocked = true;
	}

	/**
	 * Record 1 is created on the first save and overwritten after; any error leaves the stored
	 * flag as it was.
	 */
	public static void saveSound() {
		try {
			RecordStore store = RecordStore.openRecordStore(SOUND_STORE, true);
			byte[] record = { (byte) (iApp.game.soundOn ? 1 : 0) };
			if (store.getNumRecords() == 0)
				store.addRecord(record, 0, 1);
			else
				store.setRecord(1, record, 0, 1);
			store.closeRecordStore();
		}
		catch (Exception ex) {
		}
	}

	/**
	 * The loop in run ends after the frame it is in.
	 */
	public final void shutdown() {
		running = false;
		archive.release();
	}

	/**
	 * If update and painting take 30 ms the thread sleeps 20; past 50 ms it still sleeps 1,
	 * letting key and paint calls in.
	 */
	public final void run() {
		while (running) {
			long start = System.currentTimeMillis();
			update();
			if (exitRequested)
				iApp.exitGame();
			repaint();
			serviceRepaints();
			long wait = FRAME_DELAY - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			}
			catch (InterruptedException ex) {
			}
		}
	}

	/**
	 * A defeated boss loads the next stage before anything else of the frame.
	 */
	private synchronized void update() {
		frameCount++;
		animTick++;
		if (bossDefeated)
			loadStage(stage + 1);
		if (panel != null) {
			panel.update();
			if (panel.done) {
				SlidePanel closed = panel;
				// Cleared before runMenuItem so a panel it opens, such as help, is not
				// overwritten.
				panel = null;
				if (closed == menu)
					runMenuItem(menu.selected);
			}
		}
		else if (gameState == 6) {
			play();
		}
		// Items 1 and any closed dialog or help leave the state at 8, so a fresh menu is built
		// straight away.
		if (panel == null && gameState == 8) {
			menuImage = loadCachedImage(menuImage, "/menu.png");
			panel = menu = new SlidePanel(new Image[] { menuImage }, null, screenWidth, screenHeight - 40, 0, 0, -1, 0, 0, (byte) 1);
			menu.exitState = 8;
		}
	}

	private void runMenuItem(int item) {
		switch (item) {
		case 0:
			// A new hero for a new game; between stages loadStage reuses it.
			player = new Actor(0, 0);
			experience = 0;
			inputBlocked = dashing = dashRight = dashLeft = dashDown = dashUp = false;
			loadStage(1);
			break;
		case 1:
			soundOn = !soundOn;
			break;
		case 2:
			panel = new SlidePanel(new Image[] { loadCachedImage(null, "/help.png") }, null, -screenWidth, 0, 0, 0, 1, 0, 0, (byte) 2);
			panel.exitState = 8;
			break;
		default:
			exitRequested = true;
		}
	}

	// A stage layout: map width and height in cells, then kind, variant, cell x and cell y of each actor (kind 0 the hero).
	private void loadStage(int number) {
		// Stage numbers follow entry names; a missing entry stops the game here.
		byte[] layout = archive.readEntry("/stage" + number + ".dat");
		stage = number;
		mapWidth = layout[0];
		mapHeight = layout[1];
		actors.removeAllElements();
		effects.removeAllElements();
		// Four-byte records from offset 2: record 0, 0, 3, 5 puts the hero at 72, 120.
		for (int i = 2; i < layout.length; i += 4) {
			// Kind 0 reuses the existing hero, so level, HP and experience carry over between
			// stages.
			Actor actor = layout[i] == 0 ? player : new Actor(layout[i], layout[i + 1]);
			actor.posX = layout[i + 2] * cellSize;
			actor.posY = layout[i + 3] * cellSize;
			actors.addElement(actor);
		}
		bossDefeated = false;
		gameState = 6;
	}

	private void play() {
		// On each change to a nonzero phase the sword effect appears one cell ahead: facing 3 puts
		// it at posX + 24.
		if (player.phase != heroPhase && player.phase > 0)
			addEffect(new ParticleEffect(0, player.rskImages[0], 2, player.posX + STEP_X[player.facing] * cellSize,
					player.posY + STEP_Y[player.facing] * cellSize, 0, 0, 2, player.attack, (byte) 1, (byte) 1));
		heroPhase = player.phase;
		// Walking only while the hero is not swinging; dash flags below step regardless of phase.
		if (heldDirection > 0 && player.phase == 0 && !inputBlocked) {
			player.setFacing(heldDirection);
			step(player, heldDirection, 0);
		}
		if (dashRight)
			step(player, 3, 0);
		if (dashLeft)
			step(player, 4, 0);
		if (dashDown)
			step(player, 1, 0);
		if (dashUp)
			step(player, 2, 0);
		for (int i = 0; i < actors.size(); i++) {
			Actor actor = (Actor) actors.elementAt(i);
			// The hero and kinds 10 to 20 neither shoot nor patrol.
			if (actor.kind == 0 || actor.kind >= 10 && actor.kind <= 20)
				continue;
			if (actor.startDelay > 0) {
				actor.startDelay--;
			}
			else if (--actor.hitTimer <= 0) {
				actor.hitTimer = actor.attackInterval;
				// Kind 21 toggles modeCount each shot: 0 to 1 gives phase 1, 1 to 0 gives phase 4,
				// so every second shot uses phase 4.
				actor.setPhase((byte) (actor.kind == 21 && (actor.modeCount ^= 1) == 0 ? 4 : 1));
				int dx = player.posX + player.frameW / 2 - actor.posX - actor.frameW / 2;
				int dy = player.posY + player.frameH / 2 - actor.posY - actor.frameH / 2;
				// The + 1 keeps the division defined when both centres coincide.
				int distance = Math.abs(dx) + Math.abs(dy) + 1;
				// Speed is scaled so |vx| + |vy| stays within 6: dx 30, dy 0 gives distance 31 and
				// velocity 5, 0.
				addEffect(new ParticleEffect(4, Actor.rfImages[1], 2, actor.posX + actor.frameW / 2, actor.posY + actor.frameH / 2,
						dx * 6 / distance, dy * 6 / distance, 20, actor.attack, (byte) 1, (byte) 1));
			}
			else if (actor.phase == 0 && !step(actor, actor.facing, 2 * cellSize)) {
				actor.turnByKey(actor.facing);
			}
		}
		// Backwards, so removing an effect does not skip the next one.
		for (int i = effects.size() - 1; i >= 0; i--) {
			ParticleEffect effect = (ParticleEffect) effects.elementAt(i);
			effect.update();
			for (int j = 0; j < actors.size(); j++) {
				Actor actor = (Actor) actors.elementAt(j);
				if (!actor.hidden)
					effect.hitActor(actor);
			}
			if (!player.hidden)
				effect.drainActor(player);
			if (effect.done)
				effects.removeElementAt(i);
		}
		for (int i = actors.size() - 1; i >= 0; i--)
			if (((Actor) actors.elementAt(i)).hidden && actors.elementAt(i) != player)
				actors.removeElementAt(i);
	}

	// One step of an actor (a patrol step within range when range > 0), taken back where canMove refuses it.
	private boolean step(Actor actor, int direction, int range) {
		int x = actor.posX;
		int y = actor.posY;
		if (range > 0)
			actor.moveLimited(direction, 0, 0, range, range);
		else
			actor.stepMove(direction);
		if (!canMove(actor)) {
			actor.posX = x;
			actor.posY = y;
		}
		// True when the actor actually moved, which a patrol needs to decide to turn.
		return actor.posX != x || actor.posY != y;
	}

	public final boolean canMove(Actor actor) {
		// The outer ring of cells is wall: with mapWidth 10, posX must be at least 24 and posX +
		// frameW at most 216.
		if (actor.posX < cellSize || actor.posY < cellSize || actor.posX + actor.frameW > (mapWidth - 1) * cellSize
				|| actor.posY + actor.frameH > (mapHeight - 1) * cellSize)
			return false;
		for (int i = 0; i < actors.size(); i++) {
			Actor other = (Actor) actors.elementAt(i);
			// Both directions are checked, since either box's corners may lie inside the other.
			if (other != actor && !other.hidden && (standsOn(actor, other) || standsOn(other, actor)))
				return false;
		}
		return true;
	}

	// True when a corner of the first actor's feet (its hit box, one pixel in) stands on the second one's feet.
	private static boolean standsOn(Actor actor, Actor other) {
		// corner % 2 picks left or right, corner / 2 top or bottom; with posX 100, hitOffX 4, hitW
		// 16 the corners sit at x 105 and 119, so boxes that only share an edge do not collide.
		for (int corner = 0; corner < 4; corner++)
			if (other.hitsPoint(actor.posX + actor.hitOffX + 1 + corner % 2 * (actor.hitW - 2),
					actor.posY + actor.hitOffY + 1 + corner / 2 * (actor.hitH - 2)))
				return true;
		return false;
	}

	public final void grantReward(Actor killed) {
		experience += killed.hpFull;
		// Level 1 with 80 experience and a kill of hpFull 40 reaches 120, leaving 20 at level 2;
		// one kill gives at most one level.
		if (experience >= player.level * 100) {
			experience -= player.level * 100;
			player.level++;
			player.levelUpAnim = 0;
			player.hpFull += 20;
			player.attack += 5;
			player.defence += 2;
			player.curHp = player.hpFull;
			player.healTimer = 6;
			healEffect = true;
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		if (panel != null) {
			panel.handleKey(keyCode);
			return;
		}
		if (gameState != 6 || player.hidden || inputBlocked)
			return;
		int key = -normalizeKey(keyCode);
		int action = getGameAction(keyCode);
		if (key >= 1 && key <= 4) {
			heldDirection = KEY_DIRECTIONS[key];
		}
		else if (key == 5) {
			// Fire starts a swing in phase 0, queues the next combo step in phase 1 or 2, and does
			// nothing later.
			if (player.phase == 0)
				player.setPhase((byte) 1);
			else if (player.phase < 3)
				comboQueued[player.phase - 1] = true;
		}
		else if (action >= GAME_A && action <= GAME_C) {
			// GAME_A to GAME_C are consecutive MIDP constants, giving 1 to 3.
			charging = action - GAME_A + 1;
			Actor.chargeReleased = false;
		}
	}

	protected synchronized void keyReleased(int keyCode) {
		int key = -normalizeKey(keyCode);
		// Releasing an arrow other than the held one keeps the hero walking.
		if (key >= 1 && key <= 4 && KEY_DIRECTIONS[key] == heldDirection) {
			heldDirection = 0;
			player.resetCounter();
		}
		if (charging > 0 && getGameAction(keyCode) == GAME_A + charging - 1) {
			int facing = player.facing;
			// A release before the bar reaches 15 fires nothing but still resets the charge.
			if (Actor.barWidth >= 15)
				addEffect(new ParticleEffect(charging, player.skeletonImages[facing - 1][charging - 1], 2, player.posX, player.posY,
						STEP_X[facing] * 8, STEP_Y[facing] * 8, 12, player.attack, (byte) 1, (byte) 1));
			charging = 0;
			Actor.chargeReleased = true;
			Actor.barWidth = 0;
			Actor.chargeTimer = 0;
		}
	}

	protected synchronized void paint(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (gameState == 6) {
			// Centres the hero, clamped to the map: screen 240 and map 480 wide give 0 for a
			// centre at 100 and 240 for one at 400.
			int viewX = Math.max(0, Math.min(player.posX + player.frameW / 2 - screenWidth / 2, mapWidth * cellSize - screenWidth));
			int viewY = Math.max(0, Math.min(player.posY + player.frameH / 2 - screenHeight / 2, mapHeight * cellSize - screenHeight));
			g.setColor(0x305030);
			g.fillRect(-viewX, -viewY, mapWidth * cellSize, mapHeight * cellSize);
			g.setColor(0x70A050);
			// The lighter field leaves out the wall ring.
			g.fillRect(cellSize - viewX, cellSize - viewY, (mapWidth - 2) * cellSize, (mapHeight - 2) * cellSize);
			for (int i = 0; i < actors.size(); i++)
				((Actor) actors.elementAt(i)).paint(g, -viewX, -viewY);
			// Effects are drawn with the full screen clip again after the actors.
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFF00);
			for (int i = 0; i < effects.size(); i++)
				((ParticleEffect) effects.elementAt(i)).render(g, -viewX, -viewY);
		}
		// Drawn last, so a panel lies over the stage.
		if (panel != null)
			panel.paint(g);
	}

	/**
	 * Box centred on centerX; the outline is one pixel wider and taller than the fill.
	 */
	public final void drawDialogFrame(Graphics g, int centerX, int y, int width, int height) {
		g.setColor(0xFFFFFF);
		g.fillRect(centerX - width / 2, y, width, height);
		g.setColor(0);
		g.drawRect(centerX - width / 2, y, width, height);
	}

	/**
	 * Draws every image at x, y, later ones over earlier.
	 */
	public final void drawPanel(Graphics g, Image[] images, int x, int y, int width, int height) {
		for (int i = 0; i < images.length; i++)
			g.drawImage(images[i], x, y, Graphics.TOP | Graphics.LEFT);
	}
}
