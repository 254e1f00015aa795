/*
 * Checks what the title, loading, play and help screens draw and where they lead. Pixels are read
 * from Host.screen or the back buffer, and drawn strings through Recorder. Stage 2's scoreboard
 * after a win is checked too, with the progress it saves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScreensTest {
	/**
	 * Reads one pixel and masks off alpha, so it compares with plain 0xRRGGBB values.
	 */
	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** The placeholder menu logos are shaded by their index. */
	static int logo(int index) {
		// Red 200 and green 160, with blue 10 per index: index 6 gives 0xC8A03C.
		return 200 << 16 | 160 << 8 | 10 * index;
	}

	@Test
	public void theTitleShowsTheLogoOfTheChosenItem() throws Exception {
		Game game = Host.game();
		Host.press(game, -7);
		Host.ticks(game, 10);
		assertEquals(logo(0), pixel(Host.screen, 120, 255));
		Host.press(game, game.getKeyCode(Canvas.DOWN));
		Host.ticks(game, 10);
		assertEquals(logo(1), pixel(Host.screen, 120, 255));
		Host.press(game, game.getKeyCode(Canvas.DOWN));
		Host.ticks(game, 10);
		// The second DOWN, to item 2, shows logo index 6.
		assertEquals(logo(6), pixel(Host.screen, 120, 255));
	}

	@Test
	public void loadingEndsInPlayWithTheStagePlacedAndItsTerrainDrawn() throws Exception {
		Game game = Host.game();
		Host.press(game, -7);
		Host.press(game, Canvas.KEY_NUM5);
		assertEquals(2, game.gameState);
		// 5 on the title goes straight to loading, state 2. 24 ticks end it in play with stage 1's
		// 3 guards, heroes 0 and 2 on their cells and currentScreen 50.
		Host.ticks(game, 24);
		assertEquals(3, game.gameState);
		assertEquals(3, game.enemies.length);
		assertEquals(41, game.grid[0][game.heroes[0].row][game.heroes[0].col]);
		assertEquals(43, game.grid[0][game.heroes[2].row][game.heroes[2].col]);
		assertEquals(50, game.currentScreen);
		// The view is centred on hero 0, on open ground.
		assertEquals(70 << 16 | 120 << 8 | 60, pixel(game.backBuffer, 120, 150));
	}

	@Test
	public void thePlayViewDrawsTheActiveHeroWhereItStands() throws Exception {
		Game game = Host.playing(1);
		StageData hero = game.heroes[0];
		Host.tick(game);
		// Ten pixels above the hero's screen position, from its world position less the camera,
		// hero 0 draws 0x283CC8 and hero 2 0x2878C8.
		assertEquals(40 << 16 | 60 << 8 | 200, pixel(Host.screen, hero.x - game.cameraX, hero.y - game.cameraY - 10));
		Host.press(game, Canvas.KEY_NUM0);
		hero = game.heroes[2];
		Host.tick(game);
		assertEquals(40 << 16 | 120 << 8 | 200, pixel(Host.screen, hero.x - game.cameraX, hero.y - game.cameraY - 10));
	}

	@Test
	public void helpScrollsAndReturnsToTheTitle() throws Exception {
		Game game = Host.game();
		Host.press(game, -7);
		Host.chooseTitleItem(game, 2);
		assertEquals(6, game.gameState);
		// Help scrolls on its own over 200 ticks. After DOWN it reaches the title within 1500
		// ticks, with item 2 still chosen.
		Host.ticks(game, 200);
		assertTrue(game.helpLine > 0);
		Host.press(game, game.getKeyCode(Canvas.DOWN));
		Host.tickUntilState(game, 1, 1500);
		assertEquals(1, game.gameState);
		assertEquals(2, game.menuItem);
	}

	@Test
	public void theScoreboardAfterAWinMovesOnAndSavesProgress() throws Exception {
		Host.clearStore("Command1");
		Game game = Host.playing(2);
		// Stage 2's goal: its marked post is gone.
		game.marker1Col = -1;
		game.marker1Row = -1;
		game.score = 120;
		Host.tick(game);
		assertEquals(4, game.gameState);
		Recorder frame = new Recorder();
		game.paint(frame);
		assertTrue(frame.strings.contains("任务胜利"));
		// The scoreboard shows its win text, then moves on to loading stage 3, state 2, saving
		// stage 3 and score 120 as progress.
		Host.tickUntilState(game, 2, 120);
		assertEquals(3, game.stage);
		game.loadProgress();
		assertEquals(3, game.stageReached);
		assertEquals(120, game.highScore);
	}
}
