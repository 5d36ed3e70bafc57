import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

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
		return ClassLoader.getSystemClassLoader().loadClass(name);
	}

	static Object midletAccess() throws Exception {
		return hostClass("org.microemu.MIDletBridge").getMethod("getMIDletAccess", MIDlet.class).invoke(null, SplashCanvas.midlet);
	}

	static void key(String event, int key) throws Exception {
		Object display = hostClass("org.microemu.MIDletAccess").getMethod("getDisplayAccess").invoke(midletAccess());
		hostClass("org.microemu.DisplayAccess").getMethod(event, int.class).invoke(display, key);
	}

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
		frames(2);
	}

	// The game canvas once its main menu has slid in and takes keys.
	static GameCanvas menu() throws InterruptedException {
		while (iApp.game == null || GameCanvas.panel == null || GameCanvas.panel != GameCanvas.menu || !GameCanvas.menu.dismissed)
			Thread.sleep(5);
		return iApp.game;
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
		DataOutputStream file = new DataOutputStream(new FileOutputStream("target/test-classes/archive-test.dat"));
		file.writeInt(12 + index.size() + data.size());
		file.writeInt(index.size());
		file.writeInt(2);
		index.writeTo(file);
		data.writeTo(file);
		file.close();
		ResourceArchive archive = new ResourceArchive("/archive-test.dat");
		assertEquals("abcabcabcabc", new String(archive.readEntry("/lz"), "US-ASCII"));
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
			file[i] ^= 0x10;
			assertNull("byte " + i + " changed", splash.decryptStream(new ByteArrayInputStream(file)));
			file[i] ^= 0x10;
		}
	}
}
