import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Game extends Canvas implements Runnable, PlayerListener {
	public Game(AlliedForces forces) {
		super();
		this.forces = forces;
		logic = new MapLoader(this);
		// Field initializers run before this body, so the back buffer is always 240 by 320 here.
		backBuffer = Image.createImage(screenWidth, screenHeight);
		graphics = backBuffer.getGraphics();
		loadProgress();
		this.setFullScreenMode(true);
	}

	public AlliedForces forces;
	public MapLoader logic;
	public Image backBuffer;
	public Graphics graphics;

	public StageData[] heroes = new StageData[4];

	public StageData[] enemies;

	public int sleepMillis = 50;
	public int screenWidth = 240;
	public int screenHeight = 320;
	public int activeHero = 0;
	public int frameCounter = 0;
	public int tickCount = 0;
	public int titleOffset = -10;
	public int titleFrame = 0;
	public Font smallFont = Font.getFont(32, 0, 8);
	public Font textFont = Font.getFont(32, 0, 8);
	public int flashTimer = 0;
	public int countdown = 0;
	public int index = 0;
	public boolean running = true;
	public int stage = 1;
	public int cameraX = 0;
	public int cameraY = 0;
	public boolean finished = false;
	public Image[] icons;
	public Image[] healthBars;
	public Image[] bombImages;
	public int selection = 0;
	public int scrollSpeed = 5;
	public int aimX = -10;
	public int aimY = -10;
	public int turnCount = 0;
	public int explodeX = -1;
	public int bombs = -1;
	public String message = null;
	public int messageTimer = 0;
	public Image[] effectImages;
	public int pendingIndex = -1;
	public int score = 0;
	public int bonusScore = 0;
	public int killCount = 0;
	public int damageFlash = 0;
	public int marker1Col = 0;
	public int combo = 0;
	public int attackX = 0;
	public int attackY = 0;
	public int lootRow = 0;
	public int lootCol = 0;
	public int moveStep = 2;
	public int animTick = 0;
	public int animFrame = 0;
	public int effectTimer = 0;
	public boolean firstRun = true;
	public int waitTicks = 0;
	public Random random = new Random();
	public int pressedKey = 0;
	public boolean paused = false;
	public int alarm = 0;
	public int pathLength = 0;
	public int[][] terrainMap;
	public int[][][] grid;
	public int[][] itemGrid;
	public int rows = 0;
	public int mapOffset = 0;
	public Image[] tileImages;
	public Image[] unitImages;
	public int cellWidth = 30;
	public int cellHeight = 16;
	public int creditsOffset = 0;
	public int mapCols = 0;
	// cells blocked around an item tile, as {column offset, row offset} per item type
	public int[][][] itemFootprints = {
			{ { -1, -2 }, { 0, -3 }, { 0, -2 }, { 0, -1 }, { 1, -2 }, { 1, -1 }, { 1, 0 }, { 2, -1 } },
			{ { -2, -3 }, { -1, -4 }, { -1, -3 }, { -1, -2 }, { 0, -3 }, { 0, -2 }, { 0, -1 }, { 1, -1 } },
			{ { -1, -2 }, { 0, -3 }, { 0, -2 }, { 0, -1 }, { 1, -4 }, { 1, -3 }, { 1, -2 }, { 1, -1 }, { 1, 0 },
					{ 2, -3 }, { 2, -2 }, { 2, -1 } },
			{ { 1, -2 }, { 0, -3 }, { 0, -2 }, { 0, -1 }, { -1, -2 }, { -1, -1 }, { -1, 0 }, { -2, -1 } },
			{ { 2, -3 }, { 1, -4 }, { 1, -3 }, { 1, -2 }, { 0, -3 }, { 0, -2 }, { 0, -1 }, { -1, -1 } },
			{ { 1, -2 }, { 0, -3 }, { 0, -2 }, { 0, -1 }, { -1, -4 }, { -1, -3 }, { -1, -2 }, { -1, -1 },
					{ -1, 0 }, { -2, -3 }, { -2, -2 }, { -2, -1 } } };
	public int[][][] attackShapes;
	public int tutorialStep = 0;
	public boolean tutorialActive = false;
	public int loadStep = 0;
	public int[] records = new int[15];
	public Image[] logoImages;
	public Image[] enemyImages2;
	public int archiveMode = 0;
	public int actionPoints = 0;
	public int scrollPos = 0;
	public int maxTurns = 10;
	public boolean confirmPending = false;
	public String dialogTitle = null;
	public String[] dialogLines;
	public int menuIndex = 0;
	public Image[] mapThumbnails;
	public boolean aiEnabled = false;
	public int selectedX = -1;
	public int selectedY = -1;
	public Player[] players = new Player[5];
	public boolean musicPlaying = false;
	public Image logoImage;
	public Image[] uiImages = new Image[7];
	public Image[] charFaceImages;
	public Image[] skillImages;
	public int gameState = 0;
	public int currentStage = 0;
	public int keyState = 9;
	public int lastKey = 9;
	public Image[][] heroSkillImages = new Image[4][28];
	public Image[] projectileImages;
	public Image[] corpseImages;
	public Image[] statusImages;
	private Image backgroundImage;
	public int[] heroAlive = new int[] { 0, 0, 0, 0 };

	/**
	 * Rows come in groups of five per hero, four heroes in all; each row is a frame sequence
	 * stepped through in order.
	 */
	public int[][] heroFrames = { { 0 }, { 1, 0, 2, 0 }, { 3, 3, 4, 4 }, { 5, 6 }, { 28 },
			{ 7 }, { 8, 7, 9, 7 }, { 10, 10, 11, 11 }, { 12, 13 }, { 29 },
			{ 14 }, { 15, 14, 16, 14 }, { 17, 17, 18, 18 }, { 19, 20 }, { 30 },
			{ 21 }, { 22, 21, 23, 21 }, { 24, 24, 25, 25 }, { 26, 27 }, { 31 } };

	public int[][] soldierFrames = { { 0 }, { 1, 0, 2, 0 }, { 3, 3, 4, 4 }, { 5 },
			{ 6, 5, 7, 5 }, { 8, 8, 9, 9 }, { 10 }, { 11, 10, 12, 10 },
			{ 13, 13, 14, 14 }, { 15 }, { 16, 15, 17, 15 }, { 18, 18, 19, 19 } };

	public int[][] beastFrames = { { 0, 0, 1, 1 }, { 2, 2, 3, 3 }, { 4 }, { 5, 5, 6, 6 },
			{ 7, 7, 8, 8 }, { 9 }, { 10, 11, 12, 11 }, { 13, 13, 14, 14 },
			{ 15 }, { 16, 17, 18, 17 }, { 19, 19, 20, 20 }, { 21 } };

	public int[][] turretFrames = { { 0 }, { 4, 4, 5, 5, 6, 6 }, { 1 }, { 7, 7, 8, 8, 9, 9 },
			{ 2 }, { 10, 10, 11, 11, 12, 12 }, { 3 }, { 13, 13, 14, 14, 15, 15 } };

	public int[][] mechFrames = { { 0 }, { 1, 1, 0, 0, 2, 2, 0, 0 }, { 3, 4 }, { 5 },
			{ 6, 6, 5, 5, 7, 7, 5, 5 }, { 8, 9 }, { 10 },
			{ 11, 11, 10, 10, 12, 12, 10, 10 }, { 13, 14 }, { 15 },
			{ 16, 16, 15, 15, 17, 17, 15, 15 }, { 18, 19 }, };

	public boolean gameOver = false;

	public boolean uiLoadPending = true;

	public int stepCounter;

	private static String[] stringTable;
	private static byte[] data;
	private int checkCounter = 0;
	private int checkState;
	private long elapsed;
	private static long startTime;
	private static MIDlet midlet;
	private Image splashImage;
	private byte checkMode = 2;
	private final byte[] buffer = new byte[256];
	private int bufPos;
	private int bufLen;
	private int bitCount;
	private int bitBuffer;
	private int blockIndex;
	private int blockCount;
	private int checksum;
	private long lastTime;
	private int tickTotal;
	private byte[] payload;
	private int[] table;
	private static int suspendCount;
	private static int magic0 = 424936062;
	private static long magic1 = -2059059828;
	private static int magic2 = -426909822;
	private static long magic3 = -126577053;
	private static int magic4 = 739177903;
	private static long magic5 = -213696185;
	private static int magic6 = 1779230842;
	private static long magic7 = -126577053;
	private static int magic8 = 149611364;
	private static long magic9 = 1081441431;
	private static int magic10 = 149611364;
	private static long magic11 = -624049017;
	private static int magic12 = -883471376;
	private static long magic13 = 1511576509;
	private static int magic14 = -213696185;
	private static long magic15 = -1179669372;
	private static int magic16 = -852824600;
	private static long magic17 = 163930757;
	private static int magic18 = 1801282363;
	private static long magic19 = -108680981;

	static {
		stringTable = new String[20];
		data = new byte[652];
		suspendCount = 0;
		Object placeholder = null;
		byte[] scratch = new byte[652];
		try {
			InputStream resourceAsStream = "".getClass().getResourceAsStream("/_bb");
			// One read may return fewer than 652 bytes; the rest of data stays zero, and a missing
			// resource leaves it as allocated.
			resourceAsStream.read(data);
			resourceAsStream.close();
		} catch (Exception e) {
		}
	}

	public void showNotify() {
		// The key fields go back to 9, their starting value, so no key stays held across a hide
		// and show.
		keyState = 9;
		lastKey = 9;
	}

	public void hideNotify() {
		// The first hide seen while the count is 1 only bumps it to 2 and is ignored; later hides
		// go through.
		if (suspendCount == 1) {
			suspendCount++;
			return;
		}
		keyState = 9;
		lastKey = 9;
		// open the pause menu when nothing else is shown on screen
		if (message == null && dialogTitle == null && gameState == 3 || messageTimer < 0) {
			setScreen(99, 0);
			messageTimer = 18;
		} else if (message != null || dialogTitle != null) {
			messageTimer = 1;
		}
	}

	public void idle() {
	}

	public void updateCamera() {
		// screenWidth / 30 is 8 columns, and each step moves 15 pixels; rowCount 12 gives cameraX
		// (12 - 8) * 15 = 60. Y works the same with 16 and 8.
		cameraX = (heroes[activeHero].rowCount - screenWidth / 30) * 15;
		cameraY = (heroes[activeHero].colCount - screenHeight / 16) * 8;
		drawMap(graphics);
	}

	public boolean isBlockingTile(int n) {
		// Id ranges do not overlap: 1-9 and 18-30 block, 10-17 are items, 32-34 switches, 41-44
		// special.
		if (n >= 1 && n < 10 || n > 17 && n <= 30)

			return true;
		else
			return false;
	}

	public boolean isSpecialTile(int n) {
		if (n >= 41 && n <= 44)

			return true;
		else
			return false;
	}

	public boolean isItemTile(int n) {
		if (n >= 10 && n <= 17)

			return true;
		else
			return false;
	}

	public boolean isSwitchTile(int n) {

		if (n > 31 && n <= 34)
			return true;

		else
			return false;
	}

	public int[][] toScreenCoords(int[][] coords) {
		int result[][] = new int[coords.length][2];
		for (int i = 0; i < coords.length; i++) {

			// Same mapping as placeTile; [0] is the grid column and [1] the grid row, so map (3,
			// 5) with rows 20 gives {9, 12}.
			result[i][0] = coords[i][0] + coords[i][1] + 1;
			result[i][1] = rows / 2 - coords[i][0] + coords[i][1];
		}
		return result;
	}

	// stores a tile at map position (x, y) in the rotated grid and marks the cells it occupies
	public void placeTile(int x, int y, int tileId) {
		// The rotated grid puts map (x, y) at row rows/2 - x + y and column x + y + 1; with rows
		// 20, x 3 and y 5 that is row 12, column 9. The caller keeps every touched index inside
		// grid.
		grid[0][rows / 2 - x + y][x + y + 1] = tileId;
		int tileType = 0;
		if (isBlockingTile(tileId)) {
			tileType = 2;
			grid[1][rows / 2 - x + y][x + y + 1] = 2;
			if (tileId == 20) {
				grid[1][rows / 2 - x + y + 1][x + y + 1 - 1] = 2;
				grid[1][rows / 2 - x + y - 1][x + y + 1 + 1] = 2;
				grid[1][rows / 2 - x + y][x + y + 1 + 1] = 2;
			}
			if (tileId == 21) {
				grid[1][rows / 2 - x + y - 1][x + y + 1 - 1] = 2;
				grid[1][rows / 2 - x + y][x + y + 1 - 1] = 2;
				grid[1][rows / 2 - x + y - 1][x + y + 1 - 2] = 2;
			}
			if (tileId == 18 || tileId == 19 || tileId == 1 || tileId == 9
					|| tileId == 22 || tileId == 23)
				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < 5; j++) {
						// These tiles block a 5 by 5 area: rows row-4 to row, columns col-2 to
						// col+2 around the tile's cell.
						grid[1][rows / 2 - x + y - i][x + y + 1 - 2 + j] = 2;
					}
				}
		}
		if (isItemTile(tileId)) {
			if (itemGrid == null)
				itemGrid = new int[creditsOffset][mapCols];
			itemGrid[y][x] = tileId;
			int type = 0;
			// Item ids map to footprint types: 12 and 13 to 0, 10 to 1, 11 to 2, 16 and 17 to 3,
			// 14 to 4, 15 to 5. Types 3 to 5 are types 0 to 2 with column offsets mirrored.
			if (tileId == 12 || tileId == 13)
				type = 0;
			if (tileId == 10)
				type = 1;
			if (tileId == 11)
				type = 2;
			if (tileId == 16 || tileId == 17)
				type = 3;
			if (tileId == 14)
				type = 4;
			if (tileId == 15)
				type = 5;
			for (int i = 0; i < itemFootprints[type].length; i++) {
				grid[1][rows / 2 - x + y + itemFootprints[type][i][1]][x + y + 1
						+ itemFootprints[type][i][0]] = 5;
			}
		}
		if (isSpecialTile(tileId)) {
			tileType = 4;
		}
		if (tileId == 0)
			tileType = 0;
		// This runs last, so it decides the tile's own cell in grid[1]: 2 for blocking, 4 for
		// special, 0 for tile 0 and for anything else, replacing any mark written above.
		grid[1][rows / 2 - x + y][x + y + 1] = tileType;
	}

	public boolean canStandOn(int x, int y) {

		if (activeHero == 3)
			if (grid[0][y][x] >= 41 && grid[0][y][x] <= 43)
				return true;
		if (grid[0][y][x] == 5 || grid[0][y][x] == 4 || grid[0][y][x] == 24
				|| grid[0][y][x] == 25 || grid[0][y][x] == 26
				|| grid[0][y][x] == 27 || grid[0][y][x] == 28
				|| grid[0][y][x] >= 45)
			return true;
		return false;
	}

	/**
	 * For most screens option 0 opens the dialog, 1 confirms and any other value cancels back to
	 * the menu.
	 */
	public void setScreen(int screen, int option) {
		this.currentStage = screen;
		switch (screen) {
		case 5:
			toggleSound();
			currentStage = 0;
			dialogTitle = null;
			messageTimer = 1;
			break;
		case 2:
			currentStage = 0;
			// A negative timer marks the menu as closing; hideNotify treats it as a reason to
			// reopen the pause menu.
			messageTimer = -17;
			break;
		case 3:
			if (option == 0) {
				dialogTitle = "人物状态";
				messageTimer = 1;
				archiveMode = 0;
				menuIndex = 0;
				actionPoints = 4;
			} else if (option == 1) {
				// Only a living hero with won unset and a nonzero wave type at the cursor opens
				// key setup.
				if (this.heroAlive[archiveMode] == 1
						&& !heroes[archiveMode].won
						&& (heroes[archiveMode].waveTypes[menuIndex] != 0)) {
					setScreen(9, 0);
				}
			} else {

				// The menu reset sets archiveMode to 0, so it is set afterwards to keep the cursor
				// on this entry.
				setScreen(99, 0);
				archiveMode = 1;
			}
			break;
		case 4:
			if (option == 0) {
				dialogTitle = "任务地图";
				messageTimer = 1;
			} else {
				setScreen(99, 0);
				archiveMode = 2;
			}
			break;
		case 6:
			gameState = 6;
			this.index = 2;
			countdown = 100;
			currentStage = 0;
			dialogTitle = null;
			break;
		case 7:
			saveGame();
			appendMessage("保存成功");
			messageTimer = 1;
			currentStage = 0;
			dialogTitle = null;
			break;
		case 99:
			if (option == 0) {
				dialogTitle = "菜单";
				messageTimer = 1;
				archiveMode = 0;
				actionPoints = 7;
			} else if (option == 1) {
				// Menu entries 1 and 2 open screens 3 and 4.
				currentStage = (archiveMode + 2);
				setScreen((archiveMode + 2), 0);
			} else {
				currentStage = 0;
				messageTimer = -17;
			}
			break;
		case 9:
			if (option == 0) {
				dialogTitle = "技能按键设置";
				dialogLines = new String[] { "按左软键设到数字1键",
						"按右软键设到数字3键" };
				messageTimer = 1;
			} else {
				if (option == 1) {
					heroes[archiveMode].spawnCount = menuIndex;
				} else
					heroes[archiveMode].difficulty = menuIndex;
				// setScreen(3, 0) sets archiveMode and menuIndex to 0, so both are saved and
				// restored around it.
				int t = archiveMode;
				int t2 = menuIndex;
				setScreen(3, 0);
				this.archiveMode = t;
				this.menuIndex = t2;
			}
			break;
		case 8:
			if (option == 0) {
				dialogTitle = "询问";
				dialogLines = new String[] { "是否返回首页？" };
				messageTimer = 1;
			} else if (option == 1) {
				gameState = 1;
				stage = 1;
				firstRun = true;
				currentStage = 0;
				dialogTitle = null;
				messageTimer = 0;
				aiEnabled = false;
				maxTurns = 10;
				archiveMode = 0;
				actionPoints = 5;
				// Memory is collected before loadProgress reloads, so the old game's data is not
				// held alongside the new.
				runGarbageCollection();
				loadProgress();
				bonusScore = 0;
			} else {
				setScreen(99, 0);
				archiveMode = 1;
			}
			break;
		case 50:
			if (option == 0) {
				dialogTitle = "询问";
				dialogLines = new String[] { "是否进入教学模式？" };
				messageTimer = 1;
			} else if (option == 1) {
				setScreen(51, 0);
			} else {
				tutorialActive = false;
				currentStage = 0;
				messageTimer = 0;
			}
			break;
		case 51:
			if (option == 0) {
				dialogTitle = "询问";
				dialogLines = new String[] { "如果在教学模式存档", "教学任务将不被记录" };
				messageTimer = 1;
			} else {
				if (option == 1)
					tutorialActive = true;
				else
					tutorialActive = false;
				currentStage = 0;
				messageTimer = 0;
			}
			break;
		}

	}

	public void loadHeroSprites(int hero) {
		// An empty first slot means the set is not loaded yet. The projectile and corpse sets are
		// shared by all heroes and load once.
		if (heroSkillImages[hero][0] == null) {
			heroSkillImages[hero] = loadImages(heroes[hero].dataPath, -1);
		}
		if (projectileImages == null) {
			projectileImages = loadImages("skill1.bin", -1);
		}
		if (corpseImages == null) {
			corpseImages = loadImages("skill2.bin", -1);
		}

	}

	public void loadMobileImage() {
		try {
			if (logoImage == null)
				logoImage = Image.createImage("/mobile.png");
		} catch (Exception e) {

		}
	}

	public void loadMenuImages() {
		if (logoImages == null) {
			logoImages = loadImages("menu.bin", -1);
		}
		if (enemyImages2 == null) {
			enemyImages2 = loadImages("title.bin", -1);
		}
		if (this.backgroundImage == null) {
			try {
				backgroundImage = Image.createImage("/5.png");
			} catch (Exception e) {
			}
		}
	}

	public void reset() {
		marker1Col = -1;
		combo = -1;
		attackX = -1;
		attackY = -1;
		lootRow = -1;
		lootCol = -1;
		tutorialActive = false;
		tutorialStep = 0;
		explodeX = -1;
		bombs = -1;
		aimX = -1;
		aimY = -1;
		message = null;
		dialogTitle = null;
		messageTimer = 0;
		score = 0;
		killCount = 0;
		damageFlash = 0;
		finished = false;
		cameraX = 0;
		cameraY = 0;
		pendingIndex = -1;
		activeHero = 0;
		alarm = 0;
		itemGrid = null;
		terrainMap = null;
		grid = null;
		for (int i = 0; i < 4; i++) {
			heroAlive[i] = 0;
		}
		for (int i = 0; i < 4; i++) {
			heroes[i] = null;
		}
		enemies = null;
		// The map arrays, heroes and enemies are dropped first so this collection can free them
		// before the next map loads.
		System.gc();
	}

	public void loadUiImages() {
		if (uiLoadPending) {
			// The flag is cleared before loading, so each ui image is tried once and a failed one
			// stays null.
			uiLoadPending = false;
			for (int i = 0; i < uiImages.length; i++) {
				try {
					uiImages[i] = Image.createImage("/ui" + i + ".png");
				} catch (Exception e) {
					System.out.println("paint people " + e);
				}

			}
		}
		if (charFaceImages == null)
			charFaceImages = loadImages("head.bin", -1);
		if (skillImages == null)
			skillImages = loadImages("skill.bin", -1);
		if (icons == null)
			icons = loadImages("center.bin", -1);
		if (healthBars == null)
			healthBars = loadImages("num.bin", -1);
		if (mapThumbnails == null)
			mapThumbnails = loadImages("mapList.bin", -1);
	}

	public void loadBombImages() {
		if (bombImages == null)
			bombImages = loadImages("bomb.bin", -1);
	}

}
