/*
 * Walks the in-game menu by key presses on a game whose ticks the test steps itself. The menu
 * paths covered are hero status and the quick keys, the map, help, return to the title, and saving
 * then continuing. The remaining tests cover pausing on hide, the tutorial, the key sequence on
 * the title's third item, and exit. choose and untilMessageEnds are shared steps. Tests that save
 * first clear their record store, so only the save made in the test can be found.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {
	/** Opens the in-game menu and confirms its item. */
	static void choose(Game game, int item) {
		// -6 opens the menu and 20 ticks let it settle. Each DOWN is a one-tick press that moves
		// the choice from item 0, and 5 confirms it.
		Host.press(game, -6);
		Host.ticks(game, 20);
		for (int i = 0; i < item; i++) {
			Host.press(game, game.getKeyCode(Canvas.DOWN));
		}
		Host.press(game, Canvas.KEY_NUM5);
		Host.ticks(game, 20);
	}

	static void untilMessageEnds(Game game) {
		// Capped at 1000 ticks, so a message that never clears ends the loop and lets the
		// assertions that follow fail instead of hanging.
		for (int i = 0; i < 1000 && game.message != null; i++) {
			Host.tick(game);
		}
	}

	@Test
	public void heroStatusSetsUpTheQuickKeysOneAndThree() throws Exception {
		Game game = Host.playing(1);
		choose(game, 1);
		assertEquals("人物状态", game.dialogTitle);
		Recorder frame = new Recorder();
		game.paint(frame);
		// Recorder keeps the drawn strings, so the status text is checked without reading pixels.
		assertTrue(frame.strings.contains("手掌-拾取/搬运"));

		// RIGHT then 5 opens screen 9 for the next skill. There -6 sets quickSlotA to its index 1,
		// and -7 below sets quickSlotB to index 2; both return to screen 3.
		Host.press(game, game.getKeyCode(Canvas.RIGHT));
		Host.press(game, Canvas.KEY_NUM5);
		assertEquals(9, game.currentScreen);
		Host.press(game, -6);
		assertEquals(1, game.heroes[0].quickSlotA);
		assertEquals(3, game.currentScreen);

		Host.press(game, game.getKeyCode(Canvas.RIGHT));
		Host.press(game, Canvas.KEY_NUM5);
		Host.press(game, -7);
		assertEquals(2, game.heroes[0].quickSlotB);
		assertEquals(3, game.currentScreen);
	}

	@Test
	public void theMenuShowsTheMapOpensHelpAndReturnsToTheTitle() throws Exception {
		Game game = Host.playing(1);
		// Item 2 is the map. -7 closes it back to the menu, screen 99, with the choice still on
		// item 2, and a second -7 closes the menu.
		choose(game, 2);
		assertEquals("任务地图", game.dialogTitle);
		Host.press(game, -7);
		assertEquals(99, game.currentScreen);
		assertEquals(2, game.menuItem);
		Host.press(game, -7);
		Host.ticks(game, 20);

		// Item 4 opens help in helpMode 2, and -7 leaves it straight back into play.
		choose(game, 4);
		assertEquals(6, game.gameState);
		assertEquals(2, game.helpMode);
		Host.press(game, -7);
		assertEquals(3, game.gameState);

		// Item 6 asks whether to return to the title. -6 confirms, and the stage is set back to 1.
		choose(game, 6);
		assertEquals("是否返回首页？", game.dialogLines[0]);
		Host.press(game, -6);
		assertEquals(1, game.gameState);
		assertEquals(1, game.stage);
	}

	@Test
	public void aGameSavedFromTheMenuLoadsFromTheTitlesContinueChoice() throws Exception {
		// Command is the store the menu save goes to.
		Host.clearStore("Command");
		Game game = Host.playing(1);
		// One step left moves hero 0's x away from its start, so the loaded x shows it came from
		// the save.
		Host.press(game, game.getKeyCode(Canvas.LEFT));
		int x = game.heroes[0].x;
		game.score = 55;
		choose(game, 5);
		assertEquals("保存成功", game.message);
		untilMessageEnds(game);

		choose(game, 6);
		Host.press(game, -6);
		// Title item 1 opens the continue choice, state 7, with hasQuickSave set. DOWN then 5
		// takes the second choice, which loads the menu save.
		Host.chooseTitleItem(game, 1);
		assertEquals(7, game.gameState);
		assertTrue(game.hasQuickSave);
		Host.ticks(game, 20);
		Host.press(game, game.getKeyCode(Canvas.DOWN));
		Host.press(game, Canvas.KEY_NUM5);
		Host.tickUntilState(game, 3, 30);
		assertEquals(x, game.heroes[0].x);
		assertEquals(55, game.score);
	}

	@Test
	public void theContinueChoiceStartsFromTheStageRecordedInProgress() throws Exception {
		// Command1 holds the progress record. Here the first continue choice, taken without DOWN,
		// starts the recorded stage 3, shown by its 18 guards.
		Host.clearStore("Command1");
		Game game = Host.game();
		game.stage = 3;
		game.saveProgress();
		Host.press(game, -7);
		Host.chooseTitleItem(game, 1);
		Host.ticks(game, 20);
		Host.press(game, Canvas.KEY_NUM5);
		Host.tickUntilState(game, 3, 30);
		assertEquals(3, game.stage);
		assertEquals(18, game.enemies.length);
	}

	@Test
	public void hidingThePlayOpensThePauseMenuAndPlayGoesOnFromIt() throws Exception {
		Game game = Host.playing(1);
		// x * 1000 + y packs a guard's position into one number. Host.tick steps no play while
		// dialogTitle is set, so the guard holds still until the menu is closed.
		game.hideNotify();
		assertEquals("菜单", game.dialogTitle);
		int x = game.enemies[0].x * 1000 + game.enemies[0].y;
		Host.ticks(game, 5);
		assertEquals(x, game.enemies[0].x * 1000 + game.enemies[0].y);
		game.showNotify();
		// -6 closes the pause menu, and five ticks later the guard has moved.
		Host.press(game, -6);
		Host.ticks(game, 20);
		assertNull(game.dialogTitle);
		Host.ticks(game, 5);
		assertTrue(x != game.enemies[0].x * 1000 + game.enemies[0].y);
	}

	@Test
	public void theTutorialFollowsThePlayerAndAKillOutOfOrderEndsIt() throws Exception {
		Game game = Host.game();
		// A fresh stage 1 start asks about the tutorial. Each 5 press below gets 20 ticks to
		// settle.
		Host.press(game, -7);
		Host.press(game, Canvas.KEY_NUM5);
		Host.tickUntilState(game, 3, 30);
		untilMessageEnds(game);
		assertEquals("是否进入教学模式？", game.dialogLines[0]);
		Host.ticks(game, 20);
		Host.press(game, Canvas.KEY_NUM5);
		Host.ticks(game, 20);
		Host.press(game, Canvas.KEY_NUM5);
		Host.ticks(game, 20);
		assertTrue(game.tutorialActive);
		untilMessageEnds(game);
		assertEquals(1, game.tutorialStep);

		// Step 1: walk to the goal four cells to the right.
		Host.hold(game, game.getKeyCode(Canvas.RIGHT), 15);
		Host.ticks(game, 2);
		// The goal is reached and the next step's message is up.
		assertEquals(3, game.tutorialStep);

		// Guard 0 stands facing 4 with hero 0 one cell to its left, facing it, with slot 1 chosen.
		// A kill before the step the tutorial expects then ends the tutorial.
		StageData guard = Host.stand(game, 0, 4);
		StageData hero = Host.place(game, 41, guard.row, guard.col - 1);
		hero.direction = 4;
		hero.selectedSlot = 1;
		untilMessageEnds(game);
		// One tick with no message lets findNearbyTarget pick up the guard before 5 strikes.
		Host.tick(game);
		Host.press(game, Canvas.KEY_NUM5);
		assertTrue(guard.dead);
		assertFalse(game.tutorialActive);
	}

	@Test
	public void theAboutKeySequenceKeepsBombsFromBeingUsedUp() throws Exception {
		Game game = Host.game();
		Host.press(game, -7);
		// Title item 3 opens state 6, where 3, 1, UP, LEFT in that order sets unlimitedBombs.
		Host.chooseTitleItem(game, 3);
		assertEquals(6, game.gameState);
		Host.press(game, Canvas.KEY_NUM3);
		Host.press(game, Canvas.KEY_NUM1);
		Host.press(game, game.getKeyCode(Canvas.UP));
		Host.press(game, game.getKeyCode(Canvas.LEFT));
		assertTrue(game.unlimitedBombs);

		// The screen returns to the title within 500 ticks on its own, and item 0 then starts
		// stage 1.
		Host.tickUntilState(game, 1, 500);
		game.menuItem = 0;
		Host.ticks(game, 10);
		Host.press(game, Canvas.KEY_NUM5);
		Host.tickUntilState(game, 3, 30);
		game.message = null;
		game.dialogTitle = null;
		// 0 switches to hero 2, whose slot 2 drops a bomb, grid code 26, yet skills[2] still reads
		// 7 afterwards.
		Host.press(game, Canvas.KEY_NUM0);
		StageData hero = game.heroes[2];
		hero.selectedSlot = 2;
		Host.press(game, Canvas.KEY_NUM5);
		assertEquals(26, game.grid[0][game.bombRow][game.bombCol]);
		assertEquals(7, hero.skills[2]);
	}

	@Test
	public void exitOnTheTitleClosesTheMidlet() throws Exception {
		Game game = Host.game();
		Host.press(game, -7);
		List<String> calls = Host.watchEmulator();
		try {
			// Up from the first item wraps to the last, exit.
			Host.press(game, game.getKeyCode(Canvas.UP));
			Host.ticks(game, 10);
			// Item 4 is exit. The watch proxy only notes notifyDestroyed instead of passing it on,
			// and the finally puts the real emulator back.
			assertEquals(4, game.menuItem);
			Host.press(game, Canvas.KEY_NUM5);
			assertTrue(calls.contains("notifyDestroyed"));
		} finally {
			Host.unwatchEmulator();
		}
	}
}
