import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;


// The jobs, loaded by GameTest through the running MIDlet's class loader: they see the game's statics and drive it
// with the host's key events (default device: arrows -1..-4, select -5, keys 1 and 3 GAME_A and GAME_B).
public class Jobs {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, GAME_A = '1', GAME_B = '3';

	// MicroEmulator's classes as the host loaded them: this loader holds copies of its own that the host never sees.
	static Class hostClass(String name) throws ClassNotFoundException {
		// The system loader holds the host's classes. MIDletBridge as seen by the game's loader is
		// a copy with no state.
		return ClassLoader.getSystemClassLoader().loadClass(name);
	}

	static Object midletAccess() throws Exception {
		return hostClass("org.microemu.MIDletBridge").getMethod("getMIDletAccess", MIDlet.class).invoke(null, SplashCanvas.midlet);
	}

	static void key(String event, int key) throws Exception {
		Object display = hostClass("org.microemu.MIDletAccess").getMethod("getDisplayAccess").invoke(midletAccess());
		hostClass("org.microemu.DisplayAccess").getMethod(event, int.class).invoke(display, key);
	}

	/**
	 * Counts frames from now. Two frames ensure at least one full update ran after a key.
	 */
	static void frames(int count) throws InterruptedException {
		int end = GameCanvas.frameCount + count;
		while (GameCanvas.frameCount < end)
			Thread.sleep(2);
	}

	static void hold(int key) throws Exception {
		key("keyPressed", key);
	}

	static void release(int key) throws Exception {
		key("keyReleased", key);
	}

	static void press(int key) throws Exception {
		hold(key);
		release(key);
		// The handlers run at once. The two frames let play() act on the key.
		frames(2);
	}

	// The game canvas once its main menu has slid in and takes keys.
	static GameCanvas menu() throws InterruptedException {
		while (iApp.game == null || GameCanvas.panel == null || GameCanvas.panel != GameCanvas.menu || !GameCanvas.menu.dismissed)
			Thread.sleep(5);
		return iApp.game;
	}

	// Menu item 0: a new game on stage 1.
	static Actor startGame() throws Exception {
		menu();
		press(FIRE);
		while (GameCanvas.gameState != 6)
			Thread.sleep(5);
		return GameCanvas.player;
	}

	// Stops every enemy but the one given: one that waits its startDelay neither shoots nor patrols.
	static void quiet(Actor except) {
		for (int i = 0; i < iApp.game.actors.size(); i++) {
			Actor actor = (Actor) iApp.game.actors.elementAt(i);
			// 1 << 30 frames at 20 a second is about 620 days.
			if (actor != except && actor.kind > 0)
				actor.startDelay = 1 << 30;
		}
	}

	static Actor actor(int kind) throws InterruptedException {
		while (true) {
			for (int i = 0; i < iApp.game.actors.size(); i++)
				if (((Actor) iApp.game.actors.elementAt(i)).kind == kind)
					return (Actor) iApp.game.actors.elementAt(i);
			Thread.sleep(5);
		}
	}

	static void fire() throws Exception {
		hold(FIRE);
		release(FIRE);
	}

	// Puts the hero just left of the target (feet on one line), facing it.
	static void face(Actor hero, Actor target) {
		hero.posX = target.posX - GameCanvas.cellSize;
		// Feet on one line: both bottom edges at the same y.
		hero.posY = target.posY + target.frameH - hero.frameH;
		hero.setFacing(3);
	}

	// Strikes the target once from its left: returns when its HP changed.
	static void strike(Actor hero, Actor target) throws Exception {
		while (hero.phase != 0)
			Thread.sleep(2);
		// Lets play() see the idle phase, so the next phase 1 counts as a change and adds the
		// sword effect.
		frames(2);
		face(hero, target);
		int hp = target.curHp;
		fire();
		while (target.curHp == hp)
			Thread.sleep(2);
	}

	static void kill(Actor hero, Actor target) throws Exception {
		// HP 1 makes the next hit a kill.
		target.curHp = 1;
		strike(hero, target);
	}

	// Waits for the open panel (a dialog or the help) to come to rest, sends it away with fire: the menu comes back.
	static void dismissPanel() throws Exception {
		assertNotSame(GameCanvas.menu, GameCanvas.panel);
		while (GameCanvas.panel == null || !GameCanvas.panel.dismissed)
			Thread.sleep(5);
		press(FIRE);
		menu();
		assertEquals(8, GameCanvas.gameState);
	}

	public static void start() throws Exception {
		GameCanvas game = menu();
		// the splash loop decoded the check values: the stamps of the other classes match them
		int[] stamps = { Actor.guardValue8, Actor.guardValue9, Actor.guardValue10, Actor.guardValue11, Actor.guardValue12,
				Actor.guardValue13, ParticleEffect.checkValue14, ParticleEffect.checkValue15, ParticleEffect.checkValue16,
				ParticleEffect.checkValue17, SlidePanel.licenseStampA, SlidePanel.licenseStampB };
		for (int i = 0; i < stamps.length; i++)
			assertEquals("check value " + (i + 8), stamps[i], SplashCanvas.checkValues[i + 8]);
		Display display = Display.getDisplay(SplashCanvas.midlet);
		assertSame(game, display.getCurrent());
		assertEquals(8, GameCanvas.gameState);
		press(RIGHT);
		assertEquals(1, GameCanvas.menu.selected);
		// the host pauses the MIDlet, shows something else, and resumes it: the canvas is shown again
		hostClass("org.microemu.MIDletAccess").getMethod("pauseApp").invoke(midletAccess());
		display.setCurrent(new Form("host"));
		hostClass("org.microemu.MIDletAccess").getMethod("startApp").invoke(midletAccess());
		frames(3);
		assertSame(game, display.getCurrent());
	}

	public static void archive() throws Exception {
		menu();
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// LZSS: flags 0x07 (three literals, then a pair), "abc", then 9 bytes from ring position 4078, overlapping
		entry(index, data, "lz", new byte[] { 10, 11, 12, 33, 0x07, 'a', 'b', 'c', (byte) 0xEE, (byte) 0xF6 });
		entry(index, data, "bom.txt", "\uFEFF\u00E9\u7B49\nz".getBytes("UTF-8"));
		// Written under test-classes, where the classpath finds "/archive-test.dat".
		DataOutputStream file = new DataOutputStream(new FileOutputStream("target/test-classes/archive-test.dat"));
		// Header: total size, index size, entry count. Index 7 + 12 = 19 bytes and data 10 + 10 =
		// 20 give 12 + 19 + 20 = 51.
		file.writeInt(12 + index.size() + data.size());
		file.writeInt(index.size());
		file.writeInt(2);
		index.writeTo(file);
		data.writeTo(file);
		file.close();
		ResourceArchive archive = new ResourceArchive("/archive-test.dat");
		assertEquals("abcabcabcabc", new String(archive.readEntry("/lz"), "US-ASCII"));
		// The UTF-8 byte order mark is dropped from the text.
		assertEquals("\u00E9\u7B49\nz", archive.getString("/bom.txt"));
	}

	static void entry(ByteArrayOutputStream index, ByteArrayOutputStream data, String name, byte[] bytes) throws Exception {
		DataOutputStream out = new DataOutputStream(index);
		out.writeInt(bytes.length);
		out.write(name.getBytes("US-ASCII"));
		out.write(13);
		data.write(bytes);
	}

	public static void splashTampered() throws Exception {
		menu();
		byte[] file = Files.readAllBytes(Paths.get("target/classes/splash.bin"));
		SplashCanvas splash = new SplashCanvas();
		assertNotNull(splash.decryptStream(new ByteArrayInputStream(file)));
		for (int i = 0; i < file.length; i++) {
			// Every single flipped byte must be refused. The byte is put back before the next one.
			file[i] ^= 0x10;
			assertNull("byte " + i + " changed", splash.decryptStream(new ByteArrayInputStream(file)));
			file[i] ^= 0x10;
		}
	}

	public static void walk() throws Exception {
		Actor hero = startGame();
		quiet(null);
		int x = hero.posX;
		hold(LEFT);
		while (hero.posX == x)
			Thread.sleep(2);
		assertEquals(4, hero.facing);
		// The first movement is exactly one step.
		assertEquals(x - hero.stepSize, hero.posX);
		frames(10);
		release(LEFT);
		// The inner wall line is at x = cellSize.
		assertEquals("stopped at the wall", GameCanvas.cellSize, hero.posX);
		hold(RIGHT);
		frames(50);
		release(RIGHT);
		// object 11 stands at 192 on the hero's row; a step to 176 would put the hero on its feet
		assertEquals(192, actor(11).posX);
		assertEquals(172, hero.posX);
	}

	public static void sword() throws Exception {
		Actor hero = startGame();
		quiet(null);
		Actor enemy = actor(1);
		// Expected hit while attack is above defence.
		int hit = hero.attack - enemy.defence;
		strike(hero, enemy);
		assertEquals(enemy.hpFull - hit, enemy.curHp);
		fire();
		while (hero.phase != 2)
			Thread.sleep(2);
		fire();
		while (hero.phase != 3)
			Thread.sleep(2);
		assertEquals(enemy.hpFull - 2 * hit, enemy.curHp);
		int x = hero.posX;
		while (!enemy.hidden)
			Thread.sleep(2);
		// The kill paid the enemy's full HP as experience.
		assertEquals(enemy.hpFull, iApp.game.experience);
		while (hero.phase != 0)
			Thread.sleep(2);
		assertTrue("the dash moved the hero", hero.posX > x);
		assertFalse(iApp.game.actors.contains(enemy));
		frames(2);
		// Striking the emptied spot must not pay again.
		hero.posX = enemy.posX - GameCanvas.cellSize;
		fire();
		frames(6);
		assertEquals("paid once", enemy.hpFull, iApp.game.experience);
	}

	public static void special() throws Exception {
		Actor hero = startGame();
		quiet(null);
		Actor enemy = actor(1);
		face(hero, enemy);
		// Two cells further back, so the charge effect has to travel to the enemy.
		hero.posX -= 2 * GameCanvas.cellSize;
		hold(GAME_A);
		frames(3);
		release(GAME_A);
		frames(2);
		// Three frames leave the bar below 15, so the release fires nothing.
		assertEquals("released early: nothing", 0, GameCanvas.effects.size());
		assertEquals(0, Actor.barWidth);
		int x = enemy.posX;
		hold(GAME_B);
		while (Actor.barWidth < 15)
			Thread.sleep(2);
		release(GAME_B);
		while (enemy.curHp == enemy.hpFull)
			Thread.sleep(2);
		assertTrue("pushed back", enemy.posX > x);
	}

	public static void enemyAttack() throws Exception {
		Actor hero = startGame();
		Actor enemy = actor(1);
		quiet(enemy);
		hero.posX = enemy.posX;
		hero.posY = enemy.posY + 2 * GameCanvas.cellSize;
		int hp = hero.curHp;
		while (hero.curHp == hp)
			Thread.sleep(2);
		assertEquals(hp - 15, hero.curHp);
		// Low enough that the next shot defeats the hero and the defeat dialog opens.
		hero.curHp = 10;
		while (!hero.hidden)
			Thread.sleep(2);
		dismissPanel();
	}

	public static void levelUp() throws Exception {
		Actor hero = startGame();
		quiet(null);
		int hpFull = hero.hpFull;
		int attack = hero.attack;
		kill(hero, actor(1));
		assertEquals(1, hero.level);
		hero.curHp = 1;
		kill(hero, actor(2));
		assertEquals(2, hero.level);
		assertTrue(hero.levelUpAnim < 20);
		assertTrue(hero.hpFull > hpFull && hero.attack > attack);
		assertEquals(hero.hpFull, hero.curHp);
		assertTrue(iApp.game.healEffect && hero.healTimer > 0);
	}

	public static void stages() throws Exception {
		Actor hero = startGame();
		quiet(null);
		kill(hero, actor(21));
		Actor boss = actor(22);
		assertEquals(2, iApp.game.stage);
		assertSame(hero, GameCanvas.player);
		quiet(null);
		kill(hero, boss);
		boss = actor(23);
		assertEquals(3, iApp.game.stage);
		quiet(null);
		// the last boss's phase 4 plays its third image (once painted: setPhase waits for the phase's frames)
		frames(2);
		// Synchronized on the game so the phase change does not race an update.
		synchronized (iApp.game) {
			boss.setPhase((byte) 4);
		}
		assertEquals(2, boss.phase);
		while (boss.phase != 0)
			Thread.sleep(2);
		kill(hero, boss);
		dismissPanel();
	}

	public static void damageWhenDefenceIsNotBelowAttack() throws Exception {
		Actor hero = startGame();
		quiet(null);
		Actor enemy = actor(1);
		enemy.defence = hero.attack;
		for (int i = 0; i < 3; i++) {
			enemy.curHp = enemy.hpFull;
			strike(hero, enemy);
			int damage = enemy.hpFull - enemy.curHp;
			assertTrue("damage " + damage, damage >= 10 && damage <= 19);
		}
	}

	public static void canMoveAtFeet() throws Exception {
		Actor hero = startGame();
		quiet(null);
		GameCanvas game = iApp.game;
		Actor object = actor(10);
		// feet rows aligned: the hero's hit box (16 x 8 at 4, 16) beside the object's (20 x 12 at 2, 12)
		hero.posY = object.posY - 4;
		hero.posX = object.posX - 18;
		// Hero feet span x - 14..x + 2 against the object's x + 2..x + 22, so the edges meet. Both
		// feet start 12 below the object's top.
		assertTrue("feet touching", game.canMove(hero));
		hero.posX += hero.stepSize;
		assertFalse("on the object's feet", game.canMove(hero));
		object.hidden = true;
		assertTrue("a killed actor does not block", game.canMove(hero));
		// 23 lies left of the wall line at 24.
		hero.posX = GameCanvas.cellSize - 1;
		assertFalse("in the wall", game.canMove(hero));
	}

	public static void menuArrowWrapsAndFireRunsTheItem() throws Exception {
		menu();
		for (int i = 1; i <= 4; i++) {
			press(RIGHT);
			// Four items wrap around: 1, 2, 3, then 0.
			assertEquals((i % 4), GameCanvas.menu.selected);
		}
		press(LEFT);
		assertEquals(3, GameCanvas.menu.selected);
		press(RIGHT);
		assertEquals(0, GameCanvas.menu.selected);
		press(FIRE);
		while (GameCanvas.gameState != 6)
			Thread.sleep(5);
		assertNotNull(GameCanvas.player);
	}

	public static void help() throws Exception {
		menu();
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		// Waits until the help has replaced the menu.
		while (GameCanvas.panel == GameCanvas.menu)
			Thread.sleep(5);
		dismissPanel();
	}

	// Item 1 flips the sound setting; item 3 leaves the game, which saves it. Returns the flipped value.
	public static Boolean soundFlippedAndExit() throws Exception {
		GameCanvas game = menu();
		boolean before = game.soundOn;
		press(RIGHT);
		press(FIRE);
		menu();
		assertEquals(!before, game.soundOn);
		press(LEFT);
		// fire, not press: after exit no frames come, and frames would wait forever.
		fire();
		waitUntilEnded();
		return Boolean.valueOf(game.soundOn);
	}

	// Until the host has ended the MIDlet and started its launcher in its place.
	static void waitUntilEnded() throws Exception {
		// Compared by identity with the host's current MIDlet.
		while (hostClass("org.microemu.MIDletBridge").getMethod("getCurrentMIDlet").invoke(null) == SplashCanvas.midlet)
			Thread.sleep(5);
	}

	public static Boolean soundSetting() throws Exception {
		return Boolean.valueOf(menu().soundOn);
	}

	public static void exit() throws Exception {
		GameCanvas game = menu();
		press(LEFT);
		fire();
		waitUntilEnded();
		assertFalse(game.running);
		int frame = GameCanvas.frameCount;
		// 300 ms is six frames at 50 ms. An unchanged count means the loop ended.
		Thread.sleep(300);
		assertEquals("the loop stopped", frame, GameCanvas.frameCount);
	}
}
