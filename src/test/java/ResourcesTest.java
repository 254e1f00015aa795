/*
 * Loads every image pack and every stage map on one game to check that the resources the code
 * indexes exist. Each pack, loaded with -1, must reach the count of images the code uses, with its
 * last used entry present. Each stage's grid must hold every present hero and every guard at its
 * own cell, along with the tile and rim values checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourcesTest {
	@Test
	public void everyPackLoadsWithTheImagesTheCodeIndexes() throws Exception {
		Game game = Host.game();
		String[] packs = { "menu.bin", "title.bin", "head.bin", "skill.bin", "center.bin", "num.bin", "mapList.bin",
				"bomb.bin", "mapImage.bin", "enemy.bin", "shiye.bin", "mapThing.bin", "man1.bin", "man2.bin", "man3.bin",
				"man4.bin", "skill1.bin", "skill2.bin" };
		// counts[i] is how many images pack i must hold, so index counts[i] - 1 is the last one
		// tested.
		int[] counts = { 14, 1, 4, 12, 9, 1, 5, 5, 64, 20, 2, 31, 32, 32, 32, 32, 1, 1 };
		for (int i = 0; i < packs.length; i++) {
			Object[] images = game.loadImages(packs[i], -1);
			assertNotNull(packs[i], images);
			assertTrue(packs[i], images.length >= counts[i]);
			assertNotNull(packs[i], images[counts[i] - 1]);
		}
		game.loadUiImages();
		for (int i = 0; i < game.uiImages.length; i++) {
			assertNotNull("ui" + i, game.uiImages[i]);
		}
		assertEquals(50, game.digitImages[0].getWidth());
	}

	@Test
	public void everyStageReadsItsMapAndPlacesHeroesAndGuards() throws Exception {
		Game game = Host.game();
		for (int stage = 1; stage <= 5; stage++) {
			game.reset();
			// The same game is reset before each stage is set up.
			game.mapLoader.setupLevel(stage);
			// The rim of map tile (0, 0) is the blocking object 2 at cell row bufRows / 2, column 1.
			assertEquals(2, game.grid[0][game.bufRows / 2][1]);
			assertEquals(2, game.grid[1][game.bufRows / 2][1]);
			assertEquals(0, game.tiles[17][17]);
			for (int h = 0; h < 4; h++) {
				// Only heroes whose heroPresent flag is 1 are looked for on the grid.
				if (game.heroPresent[h] == 1) {
					assertEquals(41 + h, game.grid[0][game.heroes[h].row][game.heroes[h].col]);
				}
			}
			for (int i = 0; i < game.enemies.length; i++) {
				assertEquals(45 + i, game.grid[0][game.enemies[i].row][game.enemies[i].col]);
			}
		}
	}
}
