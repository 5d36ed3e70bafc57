/*
 * Runs the game's JUnit tests in MicroEmulator's headless host. job boots or restarts the iApp
 * MIDlet and calls the named static method of Jobs by reflection through the MIDlet's class
 * loader. Each test names one job; the sound test runs two in a row so the second starts after the
 * first has stored its setting.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationTargetException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Each test starts the MIDlet anew in MicroEmulator's headless host, through its splash, and runs one method of Jobs
// in the MIDlet's class loader, where it sees the running game.
public class GameTest {
	/**
	 * The jobs wait in open loops, so a stuck one fails after 60 seconds instead of hanging the
	 * build.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	/**
	 * The first call starts the host with iApp; later calls destroy a running iApp and start a new
	 * one, so each job sees fresh game state.
	 */
	private static Object job(String name) throws Throwable {
		if (MIDletBridge.getMicroEmulator() == null) {
			Headless.main(new String[] { "iApp" });
		}
		else {
			if (MIDletBridge.getCurrentMIDlet().getClass().getName().equals("iApp"))
				MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true);
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		// Jobs is loaded here so it reads the running game's statics, not copies in the test's own
		// loader.
		ClassLoader game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		try {
			return game.loadClass("Jobs").getMethod(name).invoke(null);
		}
		catch (InvocationTargetException ex) {
			// Unwraps the reflection wrapper so the job's own assertion failure is reported.
			throw ex.getCause();
		}
	}

	@Test
	public void start() throws Throwable {
		job("start");
	}

	@Test
	public void archiveReadsLzssAndBomText() throws Throwable {
		job("archive");
	}

	@Test
	public void splashRefusesAChangedFile() throws Throwable {
		job("splashTampered");
	}

	@Test
	public void walk() throws Throwable {
		job("walk");
	}

	@Test
	public void swordCombo() throws Throwable {
		job("sword");
	}

	@Test
	public void special() throws Throwable {
		job("special");
	}

	@Test
	public void enemyAttackAndDefeatDialog() throws Throwable {
		job("enemyAttack");
	}

	@Test
	public void levelUp() throws Throwable {
		job("levelUp");
	}

	@Test
	public void stagesAndVictoryDialog() throws Throwable {
		job("stages");
	}

	@Test
	public void damageWhenDefenceIsNotBelowAttack() throws Throwable {
		job("damageWhenDefenceIsNotBelowAttack");
	}

	@Test
	public void canMoveAtFeet() throws Throwable {
		job("canMoveAtFeet");
	}

	@Test
	public void menuArrowWrapsAndFireRunsTheItem() throws Throwable {
		job("menuArrowWrapsAndFireRunsTheItem");
	}

	@Test
	public void help() throws Throwable {
		job("help");
	}

	@Test
	public void soundSettingIsReadBackOnTheNextStart() throws Throwable {
		// The value the first run flipped must be the one read back on the next start.
		Object flipped = job("soundFlippedAndExit");
		assertEquals(flipped, job("soundSetting"));
	}

	@Test
	public void exit() throws Throwable {
		job("exit");
	}
}
