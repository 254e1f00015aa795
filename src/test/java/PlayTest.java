/*
 * Tests play itself on stages set up by Host.playing. Host.place moves units and Host.stand
 * freezes guards, so each case starts from a known layout. The cases are melee and dart kills, a
 * bomb, a guard seeing a hero, winning and losing stage 1, the sound item, directionTo and saved
 * games. In grid layer 0, 41 to 44 are heroes, 45 + i is guard i, 26 a bomb and 27 a body.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {
	/** Hero 0 one cell left of standing guard 0, facing it, with the skill in the slot chosen. */
	private static Game besideGuard(int slot) throws Exception {
		Game game = Host.playing(1);
		StageData guard = Host.stand(game, 0, 4);
		StageData hero = Host.place(game, 41, guard.row, guard.col - 1);
		hero.direction = 4;
		hero.selectedSlot = slot;
		// This tick lets findNearbyTarget find the guard before the caller's first press.
		Host.tick(game);
		return game;
	}

	@Test
	public void aDaggerKillNextToAGuardLeavesABodyAndScoresForty() throws Exception {
		Game game = besideGuard(1);
		StageData guard = game.enemies[0];
		// Slot 1 kills the guard at once, leaves body code 27 on its cell and scores 40.
		Host.press(game, Canvas.KEY_NUM5);
		assertTrue(guard.dead);
		assertEquals(27, game.grid[0][guard.row][guard.col]);
		assertEquals(40, game.score);
		assertEquals(1, game.killCount);
	}

	@Test
	public void aDartAtTheHeadKillsAndOneBelowTheFeetMisses() throws Exception {
		Game game = besideGuard(2);
		StageData guard = game.enemies[0];
		// With slot 2, the first 5 only puts the hero in aiming state 3 with cursorMode on. The
		// next 5 throws at the screen centre.
		Host.press(game, Canvas.KEY_NUM5);
		assertEquals(3, game.heroes[0].state);
		assertTrue(game.cursorMode);

		// The aim is the screen centre.
		game.cameraX = guard.x - game.screenWidth / 2;
		// The centre at guard.y + 6, below the feet, misses: no score and 3 lives left. At guard.y
		// - 22, the head, the dart kills for 30.
		game.cameraY = guard.y + 6 - game.screenHeight / 2;
		Host.tick(game);
		Host.press(game, Canvas.KEY_NUM5);
		assertEquals(0, game.score);
		assertEquals(3, guard.lives);

		game.cameraY = guard.y - 22 - game.screenHeight / 2;
		Host.tick(game);
		Host.press(game, Canvas.KEY_NUM5);
		assertTrue(guard.dead);
		assertEquals(30, game.score);
	}

	@Test
	public void aBombExplodesWhenItsFuseRunsOutAndKillsTheGuardsInRange() throws Exception {
		Game game = Host.playing(1);
		// Hero 0 is moved to row 30, column 20, and 0 switches to hero 2, whose slot 2 holds the
		// bomb.
		Host.place(game, 41, 30, 20);
		Host.press(game, Canvas.KEY_NUM0);
		StageData hero = game.heroes[2];
		hero.direction = 4;
		hero.selectedSlot = 2;
		// Guard 1, code 46, is put two rows up and three columns right of hero 2 and held there
		// facing 1, within the blast.
		StageData guard = Host.place(game, 46, hero.row - 2, hero.col + 3);
		Host.stand(game, 1, 1);
		Host.press(game, Canvas.KEY_NUM5);
		int row = game.bombRow;
		int col = game.bombCol;
		assertEquals(26, game.grid[0][row][col]);
		// The hero walks out of the blast while the fuse burns.
		Host.hold(game, game.getKeyCode(Canvas.LEFT), 30);
		assertFalse(guard.dead);
		Host.ticks(game, 40);
		assertTrue(guard.dead);
		assertFalse(hero.dead);
		assertEquals(-1, game.grid[0][row][col]);
		assertEquals(-1, game.bombCol);
		assertEquals(15, game.score);
	}

	@Test
	public void aGuardThatSeesAHeroTurnsOnItAndTakesItsLives() throws Exception {
		Game game = Host.playing(1);
		// Guard 0 faces 3 with hero 0 two cells to its left. One tick turns it to state 2 with
		// that cell as its target, and eight more take the hero's lives below 3.
		StageData guard = Host.stand(game, 0, 3);
		StageData hero = Host.place(game, 41, guard.row, guard.col - 2);
		Host.tick(game);
		assertEquals(2, guard.state);
		assertEquals(guard.row, guard.targetRow);
		assertEquals(guard.col - 2, guard.targetCol);
		Host.ticks(game, 8);
		assertTrue(hero.lives < 3);
	}

	@Test
	public void stageOneIsWonWhenTheThirdBodyIsCarriedToItsMarkerAndStageTwoFollows() throws Exception {
		// The dagger kill below makes guard 0 the third body. Guards 1 and 2 are marked dead and
		// cleared from layer 0, and killCount is set to 2.
		Game game = besideGuard(1);
		// Two bodies are already where they belong.
		for (int i = 1; i < 3; i++) {
			game.enemies[i].dead = true;
			game.grid[0][game.enemies[i].row][game.enemies[i].col] = -1;
		}
		game.killCount = 2;
		Host.press(game, Canvas.KEY_NUM5);
		game.message = null;
		StageData hero = game.heroes[0];
		hero.selectedSlot = 0;
		Host.tick(game);
		// With slot 0 chosen, 5 on the body gives hero state 8, carrying it.
		Host.press(game, Canvas.KEY_NUM5);
		assertEquals(8, hero.state);
		// Carry it to the marker at row 15, column 35, dropping it there.
		Host.hold(game, game.getKeyCode(Canvas.UP), 7);
		Host.hold(game, game.getKeyCode(Canvas.RIGHT), 8);
		assertEquals(15, hero.row);
		assertEquals(34, hero.col);
		// Dropping the body at row 15, column 34 wins. The game goes to scoreboard state 4 with
		// stageResult 1, then stage 2 loads with 12 guards.
		Host.press(game, Canvas.KEY_NUM5);
		assertEquals(4, game.gameState);
		assertEquals(1, game.stageResult);
		Host.tickUntilState(game, 3, 200);
		assertEquals(2, game.stage);
		assertEquals(12, game.enemies.length);
	}

	@Test
	public void whenEveryHeroIsDeadTheScoreboardEndsInTheTitle() throws Exception {
		Game game = Host.playing(1);
		// Hero 2 is killed outright, and hero 0 with one life is left in front of guard 0. When
		// the guard takes that last life, stageResult is 2, and the scoreboard ends at the title
		// with the stage back at 1.
		game.heroKilled(2);
		StageData guard = Host.stand(game, 0, 3);
		StageData hero = Host.place(game, 41, guard.row, guard.col - 2);
		hero.lives = 1;
		Host.tickUntilState(game, 4, 20);
		assertTrue(hero.dead);
		assertEquals(2, game.stageResult);
		Host.tickUntilState(game, 1, 120);
		assertEquals(1, game.gameState);
		assertEquals(1, game.stage);
	}

	@Test
	public void theMenusSoundItemTurnsTheSoundOffAndOn() throws Exception {
		Game game = Host.playing(1);
		game.soundOn = true;
		// Menu item 3 toggles sound: the first round turns it off, the second back on.
		for (int round = 0; round < 2; round++) {
			Host.press(game, -6);
			Host.ticks(game, 20);
			for (int i = 0; i < 3; i++) {
				Host.press(game, game.getKeyCode(Canvas.DOWN));
			}
			Host.press(game, Canvas.KEY_NUM5);
			assertEquals(round == 1, game.soundOn);
			Host.ticks(game, 20);
		}
	}

	@Test
	public void directionToClosesTheSmallerGapFirst() throws Exception {
		Game game = Host.game();
		assertEquals(3, game.directionTo(5, 2, 1, 2));
		assertEquals(4, game.directionTo(1, 2, 5, 2));
		assertEquals(1, game.directionTo(2, 5, 2, 1));
		assertEquals(2, game.directionTo(2, 1, 2, 5));
		// (2,5) to (4,10) has gaps of 2 and 5 and gives 4, a move along the first coordinate. A
		// tie of 5 and 5, (2,10) to (7,5), gives 1, and two equal points give 4.
		assertEquals(4, game.directionTo(2, 5, 4, 10));
		assertEquals(1, game.directionTo(2, 10, 7, 5));
		assertEquals(4, game.directionTo(3, 3, 3, 3));
	}

	@Test
	public void aSavedGameLoadsBackAsItWas() throws Exception {
		Game game = Host.playing(1);
		// Each value is set away from a fresh stage, so the loaded value can only have come from
		// the save.
		StageData hero = Host.place(game, 41, 40, 30);
		hero.lives = 2;
		hero.skills[5] = 9;
		game.score = 70;
		game.killCount = 1;
		game.enemies[1].dead = true;
		game.saveGame();

		// reset, stage 4 and a stage 1 layout overwrite the live state first. loadGame then
		// restores stage 1 and writes hero 0's code 41 at its saved cell, with x = 30 * 15 from
		// column 30.
		game.reset();
		game.stage = 4;
		game.mapLoader.setupLevel(1);
		game.loadGame();
		assertEquals(1, game.stage);
		assertEquals(30 * 15, game.heroes[0].x);
		assertEquals(40, game.heroes[0].row);
		assertEquals(2, game.heroes[0].lives);
		assertEquals(9, game.heroes[0].skills[5]);
		assertEquals(70, game.score);
		assertEquals(1, game.killCount);
		assertTrue(game.enemies[1].dead);
		assertEquals(41, game.grid[0][40][30]);
	}

	@Test
	public void saveProgressKeepsTheBestStageAndScore() throws Exception {
		// Each field keeps the larger of the stored and current values: stage 3 survives the later
		// save of 2, and total 300 replaces 100.
		Host.clearStore("Command1");
		Game game = Host.game();
		game.stage = 3;
		game.totalScore = 100;
		game.saveProgress();
		game.stage = 2;
		game.totalScore = 300;
		game.saveProgress();
		game.stageReached = 0;
		game.highScore = 0;
		game.loadProgress();
		assertEquals(3, game.stageReached);
		assertEquals(300, game.highScore);
	}
}
