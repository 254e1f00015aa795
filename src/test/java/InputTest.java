/*
 * Drives the game's key handling from the sound prompt through the title to play. Most tests use
 * the Host helpers, where the test steps each tick itself; one test runs through the game's own
 * thread. Each test asserts the game state, hero or camera that a key sequence leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InputTest {
	@Test
	public void theSoundPromptChoiceReachesTheTitleWithSoundOnOrOff() throws Exception {
		Game on = Host.game();
		// -6 takes sound on and -7 sound off, and either choice goes on to the title, state 1.
		Host.press(on, -6);
		assertEquals(1, on.gameState);
		assertTrue(on.soundOn);
		Game off = Host.game();
		Host.press(off, -7);
		assertEquals(1, off.gameState);
		assertFalse(off.soundOn);
		assertEquals(5, off.menuItemCount);
	}

	/** Through the game's own thread: keys go in, its run loop consumes them. */
	@Test
	public void theTitleArrowsMoveBetweenItemsAndFiveOpensHelp() throws Exception {
		AlliedForces midlet = Host.launch();
		Game game = midlet.gameCanvas;
		try {
			// -7 leaves the sound prompt. From here the test does not tick; it waits on fields
			// that the live run loop changes.
			game.keyPressed(-7);
			for (int item = 1; item <= 2; item++) {
				// Each press is sent only once slideFrame reads 10, the same settling that
				// chooseTitleItem gives with ten ticks.
				waitFor(game, "slideFrame", 10);
				game.keyPressed(game.getKeyCode(Canvas.DOWN));
				waitFor(game, "menuItem", item);
				game.keyReleased(game.getKeyCode(Canvas.DOWN));
			}
			waitFor(game, "slideFrame", 10);
			game.keyPressed(Canvas.KEY_NUM5);
			// Item 2 with 5 opens help, state 6, in helpMode 0.
			waitFor(game, "gameState", 6);
			game.keyReleased(Canvas.KEY_NUM5);
			assertEquals(0, game.helpMode);
		} finally {
			// The loop is stopped and joined even when an assertion fails, so its thread does not
			// run on into later tests.
			game.running = false;
			midlet.gameThread.join(5000);
		}
	}

	/**
	 * Polls the field every 10 ms for up to 300 tries, about 3 seconds, because the run loop
	 * changes it on its own thread. getField reaches public fields only.
	 */
	private static void waitFor(Game game, String field, int value) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (Game.class.getField(field).getInt(game) == value) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError(field + " never became " + value);
	}

	@Test
	public void aHeldDirectionKeepsMovingAndAnActionFiresOncePerPress() throws Exception {
		Game game = Host.playing(1);
		StageData hero = game.heroes[0];
		int y = hero.y;
		// Five held ticks plus two more after the release move hero 0 up 20 pixels, and it ends
		// standing, in state 0.
		Host.hold(game, game.getKeyCode(Canvas.UP), 5);
		Host.ticks(game, 2);
		assertEquals(y - 20, hero.y);
		assertEquals(0, hero.state);

		hero.selectedSlot = 0;
		// A 7 held over five ticks moves selectedSlot only from 0 to 1, once per press. A fresh
		// press then moves it to 2.
		Host.hold(game, Canvas.KEY_NUM7, 5);
		assertEquals(1, hero.selectedSlot);
		Host.press(game, Canvas.KEY_NUM7);
		assertEquals(2, hero.selectedSlot);
	}

	@Test
	public void poundSwitchesToCameraModeWhereTheArrowsMoveTheView() throws Exception {
		Game game = Host.playing(1);
		int y = game.heroes[0].y;
		int cameraY = game.cameraY;
		Host.press(game, Canvas.KEY_POUND);
		assertTrue(game.cursorMode);
		// In camera mode an up press moves cameraY up by 13 and leaves the hero where it was.
		Host.press(game, game.getKeyCode(Canvas.UP));
		assertEquals(cameraY - 13, game.cameraY);
		assertEquals(y, game.heroes[0].y);
		Host.press(game, Canvas.KEY_POUND);
		assertFalse(game.cursorMode);
	}

	@Test
	public void zeroSwitchesToTheNextLivingHero() throws Exception {
		Game game = Host.playing(1);
		// From hero 0, 0 goes to hero 2, skipping hero 1, and then wraps back to hero 0.
		Host.press(game, Canvas.KEY_NUM0);
		assertEquals(2, game.currentHero);
		Host.press(game, Canvas.KEY_NUM0);
		assertEquals(0, game.currentHero);
	}

	@Test
	public void theLeftSoftKeyOpensTheMenuAndTheRightSoftKeyClosesIt() throws Exception {
		Game game = Host.playing(1);
		Host.press(game, -6);
		assertEquals("菜单", game.dialogTitle);
		// currentScreen 99 is the menu dialog. The 20 ticks let it settle before -7 closes it and
		// play is back in state 3.
		assertEquals(99, game.currentScreen);
		Host.ticks(game, 20);
		Host.press(game, -7);
		Host.ticks(game, 20);
		assertNull(game.dialogTitle);
		assertEquals(3, game.gameState);
	}
}
