/*
 * Tests guard behaviour in play and two screens off the main path. These are patrols, dropping an
 * alert, line of sight blocked by a cell, the quick-key screen naming each skill, and the ending
 * saving the final total. Guard positions are compared as x * 1000 + y, one number per position.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class SlipsTest {
	@Test
	public void everyGuardPatrols() throws Exception {
		Game game = Host.playing(1);
		int[] xy = new int[3];
		for (int i = 0; i < 3; i++) {
			xy[i] = game.enemies[i].x * 1000 + game.enemies[i].y;
		}
		Host.ticks(game, 10);
		for (int i = 0; i < 3; i++) {
			assertTrue("guard " + i, game.enemies[i].x * 1000 + game.enemies[i].y != xy[i]);
			// State 1 is patrolling.
			assertEquals(1, game.enemies[i].state);
		}
	}

	@Test
	public void aShotGuardWhoseHeroHasGoneDropsItsAlert() throws Exception {
		Game game = Host.playing(1);
		StageData guard = game.enemies[0];
		guard.alerted = true;
		// The target three rows below holds no hero.
		guard.targetRow = guard.row + 3;
		guard.targetCol = guard.col;
		int later = game.enemies[2].x * 1000 + game.enemies[2].y;
		game.updateEnemies();
		// It goes back to its patrol, and the guards after it move on.
		assertFalse(guard.alerted);
		assertEquals(1, guard.state);
		assertTrue(game.enemies[2].x * 1000 + game.enemies[2].y != later);
	}

	@Test
	public void aBlockingCellShadowsTheCellsBehindIt() throws Exception {
		Game game = Host.playing(1);
		StageData guard = Host.stand(game, 0, 2);
		// Hero 0 two rows in front of the guard, one column to its side.
		game.grid[0][guard.row + 2][guard.col - 1] = 41;
		game.updateEnemies();
		assertTrue(guard.spotted);
		assertEquals(guard.col - 1, guard.targetCol);

		guard.spotted = false;
		// The guard is put back to state 0 with no target and facing 2 before it looks again.
		guard.state = 0;
		guard.targetRow = -1;
		guard.targetCol = -1;
		guard.direction = 2;
		// A blocking 2 in layer 1 on the cell between them hides the hero, and shadowMask[0][2][3]
		// then reads 1.
		game.grid[1][guard.row + 1][guard.col - 1] = 2;
		game.updateEnemies();
		assertFalse(guard.spotted);
		assertEquals(1, game.shadowMask[0][2][3]);

		// Once the cell no longer blocks, the mask is cleared and the hero is seen again.
		game.grid[1][guard.row + 1][guard.col - 1] = 0;
		guard.direction = 2;
		game.updateEnemies();
		assertTrue(guard.spotted);
	}

	@Test
	public void theQuickKeyScreenNamesEverySkill() throws Exception {
		Game game = Host.playing(1);
		String[] names = { "手掌", "匕首", "暗器", "游泳", "弓箭", "诱惑", "火药", "斧头", "陷阱", "", "药膏", "金子" };
		for (int item = 1; item <= 12; item++) {
			// Entry 10 has an empty name and is skipped.
			if (item == 10) {
				continue;
			}
			// The skill in slot 0 is set, and screen 9 is opened on it with messageTimer 18 before
			// a single paint.
			game.heroes[0].skills[0] = item;
			game.menuItem = 0;
			game.menuIndex = 0;
			game.setScreen(9, 0);
			game.messageTimer = 18;
			Recorder frame = new Recorder();
			game.paint(frame);
			assertTrue(frame.strings.toString(), frame.strings.contains("技能：" + names[item - 1]));
		}
	}

	@Test
	public void theEndingSavesTheFinalTotalAndClearsTheStage() throws Exception {
		Game game = Host.game();
		Host.clearStore("Command1");
		game.stage = 5;
		game.totalScore = 300;
		game.saveProgress();
		// The UI, enemy and map-object images are loaded by hand because this game never entered a
		// stage.
		game.loadUiImages();
		game.enemyImages = game.loadImages("enemy.bin", -1);
		game.objectImages = game.loadImages("mapThing.bin", -1);
		game.gameState = 4;
		game.stageResult = 1;
		game.score = 100;
		game.scoreboardTimer = 100;
		// A win on stage 5 from scoreboard state 4 ends at the title. stageReached is back to 0
		// and highScore holds 300 + 100.
		Host.tickUntilState(game, 1, 400);
		assertEquals(1, game.gameState);
		game.loadProgress();
		assertEquals(0, game.stageReached);
		assertEquals(400, game.highScore);
	}
}
