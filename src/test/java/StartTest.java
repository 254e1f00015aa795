/*
 * Covers the start on both sides of the check that authLevel gates. At 0 the constructor ends the
 * MIDlet and map resources don't open. At 2 the game thread runs on the sound prompt. A lowered
 * level makes painting a plain black fill that ignores keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
	@Test
	public void withoutTheProtectedResourceTheStartClosesTheMidlet() throws Exception {
		AlliedForces midlet = Host.newMidlet();
		List<String> calls = Host.watchEmulator();
		try {
			Host.setAuthLevel(0);
			try {
				// Level 0 is set before the constructor runs, so the check fails there.
				new Game(midlet, 0);
			} catch (RuntimeException destroyed) {
				// MicroEmulator drops a destroyed MIDlet's display, which the constructor then asks for.
			}
			assertTrue(calls.contains("notifyDestroyed"));
			// openResource also returns null for map1.dat at level 0.
			assertNull(Game.openResource(Game.class, "/map1.dat"));
		} finally {
			Host.unwatchEmulator();
			// Level 2 is restored so later tests start with the check passed.
			Host.setAuthLevel(2);
		}
	}

	@Test
	public void behindTheCheckTheGameRunsOnTheSoundPrompt() throws Exception {
		AlliedForces midlet = Host.launch();
		try {
			assertSame(midlet.gameCanvas, Display.getDisplay(midlet).getCurrent());
			assertTrue(midlet.gameThread.isAlive());
			assertEquals(0, midlet.gameCanvas.gameState);
		} finally {
			midlet.gameCanvas.running = false;
			midlet.gameThread.join(5000);
		}
	}

	@Test
	public void theIntroOnlyFillsTheScreenAndIgnoresKeys() throws Exception {
		Game game = Host.game();
		try {
			Host.setAuthLevel(0);
			Host.screen.getGraphics().setColor(0xFFFFFF);
			Host.screen.getGraphics().fillRect(0, 0, 240, 320);
			// The -6 press changes neither the state nor the sound, and the paint turns the white
			// screen centre black.
			game.keyPressed(-6);
			game.paint(Host.screen.getGraphics());
			int[] pixel = new int[1];
			Host.screen.getRGB(pixel, 0, 1, 120, 160, 1, 1);
			assertEquals(0, pixel[0] & 0xFFFFFF);
			assertEquals(0, game.gameState);
			assertEquals(false, game.soundOn);
		} finally {
			Host.setAuthLevel(2);
		}
	}
}
