import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Runnable supplies the thread body run, started by startThread; PlayerListener is met with an
 * empty playerUpdate.
 */
public class Game extends Canvas implements Runnable, PlayerListener {
	/**
	 * Game constructor: stores the MIDlet and creates the MapLoader with this game. It allocates a
	 * back buffer of screenWidth by screenHeight (240 by 320, because field initialisers run
	 * before this body), and drawMap renders terrain into it. It then reads stageReached and
	 * highScore from the progress store and switches to full screen.
	 */
	public Game(AlliedForces forces) {
		super();
		this.forces = forces;
		mapLoader = new MapLoader(this);
		backBuffer = Image.createImage(screenWidth, screenHeight);
		graphics = backBuffer.getGraphics();
		loadProgress();
		this.setFullScreenMode(true);
	}

	public AlliedForces forces;
	public MapLoader mapLoader;
	public Image backBuffer;
	public Graphics graphics;

	/**
	 * Four hero slots. Slot i appears in grid[0] as code 41 + i, and in charFaceImages and
	 * heroImages at index i. reset empties every slot, so code reading a slot relies on
	 * heroPresent to know it is filled.
	 */
	public StageData[] heroes = new StageData[4];

	/**
	 * Guard list, indexed by grid code minus 45, so enemies[2] stands in grid[0] as 47. Dead
	 * guards stay in the array with dead set, and reset drops the whole array.
	 */
	public StageData[] enemies;

	/**
	 * Pause after each pass of the play loop in run, so one tick lasts at least 50 ms. Every timer
	 * counted in ticks or frames (alarm, waits, fuse, scoreboard) scales with it.
	 */
	public int sleepMillis = 50;
	public int screenWidth = 240;
	public int screenHeight = 320;
	/**
	 * Index into heroes of the unit that keys move, that skills act for, and that the camera and
	 * HUD follow. Hero switching and heroKilled move it only to slots that are present and alive.
	 */
	public int currentHero = 0;
	/**
	 * Set to 1 by fire in the title menus or by the left soft key. updateKeys consumes it once,
	 * then runs handleMenuSelect or the continue-screen choice.
	 */
	public int actionFlag = 0;
	public int tickCount = 0;
	public int titleOffset = -10;
	/**
	 * Loading step for paintLoading, advanced once per painted frame from 0 to 23. Steps 0, 9, 12,
	 * 17 and 19 do the work, and reaching 24 starts play and resets it to 0.
	 */
	public int phase = 0;
	public Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * helpLine is the first help line drawn by drawHelpText, and helpScrollY is that line's y.
	 * helpMode picks the text part and where the help screen returns: 0 and 1 go to the title, 2
	 * goes back to play.
	 */
	public int helpLine = 0;
	public int helpScrollY = 0;
	public int helpMode = 0;
	public boolean running = true;
	/**
	 * 1-based level number. It selects the level for mapLoader, the goal rules in checkLevelGoal
	 * and killEnemy, the story text and the map thumbnail (index stage - 1). A win after stage 5
	 * makes it 6, which ends the game.
	 */
	public int stage = 1;
	/**
	 * World pixel of the screen's top-left corner. Cells are 15 px wide and 8 px high, so a unit
	 * at cell (col, row) is drawn near (col*15 - cameraX, row*8 - cameraY).
	 */
	public int cameraX = 0;
	public int cameraY = 0;
	/**
	 * When true, direction keys pan the camera through moveCursor instead of walking the hero.
	 * Targets are then picked near the screen centre by drawAimMarker rather than by
	 * findNearbyTarget.
	 */
	public boolean cursorMode = false;
	public Image[] icons;
	public Image[] digitImages;
	public Image[] bombImages;
	public int animFrame = 0;
	/**
	 * launchProjectile sets it to 0, and drawAimMarker raises it by one per frame, up to 5, while
	 * the aim point is in range.
	 */
	public int aimState = 5;
	/**
	 * World pixel of the last shot's aim point, written by launchProjectile; reset sets both to
	 * -1.
	 */
	public int aimX = -10;
	public int aimY = -10;
	/**
	 * Bomb countdown in painted frames. putItem sets 59 and drawExplosion counts it down,
	 * resolving the blast at -1. Values -1 to -5 play the blast images, then it returns to 0;
	 * pickUp sets -1 when the bomb is taken back.
	 */
	public int fuseTimer = 0;
	/**
	 * Cell of the placed bomb, or -1 while none is on the map. useSkill places a new bomb only
	 * while bombCol is -1.
	 */
	public int bombCol = -1;
	public int bombRow = -1;
	/**
	 * Text of the scrolling banner, or null. While it is set, the play tick in run stops,
	 * handleAction ignores keys, and showMessage appends new text to it.
	 */
	public String message = null;
	/**
	 * Animation counter shared by drawScrollText, drawTitleSlide and drawStateScreen, each
	 * advancing it by 1 per frame. Values 1 to 17 slide in, 18 and above are fully shown, and -17
	 * to 0 slide out; reaching 0 clears the message or panel.
	 */
	public int messageTimer = 0;
	public Image[] sightImages;
	/**
	 * Guard whose sight cone drawUnits draws, or -1. It is chosen with fire in cursor mode and
	 * cleared by killEnemy when that guard dies.
	 */
	public int viewedEnemy = -1;
	public int score = 0;
	/**
	 * score counts the current stage only. drawScoreboard adds it to totalScore after a win or a
	 * loss and then zeroes it.
	 */
	public int totalScore = 0;
	public int killCount = 0;
	public int treasureCount = 0;
	/**
	 * Three goal markers in cell coordinates, drawn blinking by drawHud. A column of -1 means the
	 * marker is off or its goal is met; checkLevelGoal treats both coordinates at -1 as done.
	 */
	public int marker1Col = 0;
	public int marker1Row = 0;
	public int marker2Col = 0;
	public int marker2Row = 0;
	public int marker3Col = 0;
	public int marker3Row = 0;
	/**
	 * A single counter shared by all guards. The attacking guard advances it and then returns from
	 * updateEnemies, and any guard newly entering its attack restarts it at 1.
	 */
	public int attackTick = 2;
	/**
	 * Frames spent on the scoreboard. At 100, which is at least 5 s with the 50 ms loop pause,
	 * drawScoreboard applies the result.
	 */
	public int scoreboardTimer = 0;
	/**
	 * Runs 0 to 7 and restarts. Values 0 to 3 draw icons[7] for the markers and 4 to 7 draw
	 * icons[8], so each marker changes image every 4 frames.
	 */
	public int blinkTick = 0;
	/**
	 * 0 while the stage runs, 1 won, 2 lost. Any nonzero value makes checkStepDone switch to the
	 * scoreboard and makes handleAction ignore keys; drawScoreboard sets it back to 0.
	 */
	public int stageResult = 0;
	/**
	 * True while the next load should call mapLoader.setupLevel(stage) directly. The continue menu
	 * clears it, so paintLoading step 12 loads the save or stageReached instead.
	 */
	public boolean firstRun = true;
	/**
	 * Ticks until the next ambient sound. run plays sound 1 when it reaches 0 and draws a new wait
	 * of 400 to 699 ticks.
	 */
	public int ambientSoundTimer = 0;
	public Random random = new Random();
	/**
	 * Highest stage recorded in the "Command1" store, read by loadProgress and kept in step by
	 * saveProgress. It stays 0 until something is recorded, and updateKeys turns 0 into 1.
	 */
	public int stageReached = 0;
	/**
	 * True when the "Command" store holds a snapshot. It is checked when the continue screen
	 * opens, and it greys out and blocks that screen's second item.
	 */
	public boolean hasQuickSave = false;
	/**
	 * Alert countdown in ticks, 0 when calm. A guard seeing a body within 3 rings sets 119, and
	 * run lowers it by 1 per tick. While it is nonzero, guards that are not alerted stop
	 * patrolling and turn on the spot, and hits cost heroes 2 lives instead of 1.
	 */
	public int alarm = 0;
	public int highScore = 0;
	/**
	 * Terrain ids, read by drawMap as tiles[r][c] with r below mapCols and c below mapRows; each
	 * id indexes tileImages.
	 */
	public int[][] tiles;
	/**
	 * Two layers of bufRows by bufCols cells, indexed [layer][row][col] in the rotated cell space
	 * of placeTile. Layer 0 holds the code standing in the cell, and layer 1 a sum that movement
	 * tests: 0, 1 and 5 are passable, 6 is the value state 5 moves through, and 2 blocks. Units
	 * and objects add, and later remove, their own amounts: hero 4, guard 3, gold 7, trap 8, body
	 * 11, bomb 12.
	 */
	public int[][][] grid;
	/**
	 * Item ids by map position. It is created when placeTile meets the first item and is indexed
	 * [y][x]; reset drops it.
	 */
	public int[][] itemGrid;
	/**
	 * Size of the rotated cell grid. placeTile puts map (x, y) at row bufRows/2 - x + y, so
	 * bufRows/2 is the row of the map origin.
	 */
	public int bufRows = 0;
	public int bufCols = 0;
	public Image[] tileImages;
	public Image[] objectImages;
	/**
	 * Pixel size of one terrain tile. moveCursor limits the camera with mapCols*tileWidth and
	 * mapRows*tileHeight.
	 */
	public int tileWidth = 30;
	public int tileHeight = 16;
	/**
	 * Map size in terrain tiles, used by drawMap, moveCursor and the itemGrid allocation.
	 */
	public int mapCols = 0;
	public int mapRows = 0;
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
	/**
	 * Per guard, ring s and offset s2 + 4: 1 means the cell is hidden behind a sight-blocking
	 * cell. updateEnemies rebuilds it every tick, and drawUnits skips marked cells when it shows
	 * the cone.
	 */
	public int[][][] shadowMask;
	/**
	 * Tutorial progress, 0 to 23. updateTutorial shows a hint at each even step and then waits for
	 * the player at the odd step after it.
	 */
	public int tutorialStep = 0;
	public boolean tutorialActive = false;
	public int loadStep = 0;
	/**
	 * Press counts by action code (0 to 14), kept while the tutorial runs or the help screen is
	 * open. Each tutorial step zeroes the counts the following steps test.
	 */
	public int[] actionCounts = new int[15];
	public Image[] logoImages;
	public Image[] titleImages;
	/**
	 * Cursor in the current menu or panel. menuItemCount is the menu's size, and up and down wrap
	 * within 0 to menuItemCount - 1.
	 */
	public int menuItem = 0;
	public int menuItemCount = 0;
	/**
	 * Item shown before the last cursor move; drawLogoSlide slides it out while menuItem slides
	 * in.
	 */
	public int previousMenuItem = 0;
	/**
	 * Frame of the title slide: 0 right after a cursor move, then held at 10 once done. Title keys
	 * are ignored until it is 10.
	 */
	public int slideFrame = LOGO_DISPLAY_TIME;
	/**
	 * Whether the last title move went down. When true, drawLogoSlide slides the logos left
	 * instead of right.
	 */
	public boolean movedDown = false;
	/**
	 * Title of the open panel, or null when none is open. Many checks treat non-null as "panel
	 * open", and updateMenu compares it with the hero-status title to decide whether left and
	 * right move the skill cursor.
	 */
	public String dialogTitle = null;
	/**
	 * Body text of a question or key-binding panel, drawn by drawTitleSlide or drawStateScreen.
	 */
	public String[] dialogLines;
	/**
	 * Skill slot, 0 to 5, under the cursor in the hero status panel; setScreen(9) binds it to a
	 * quick key.
	 */
	public int menuIndex = 0;
	public Image[] mapThumbnails;
	/**
	 * Turned on from the help screen once the actions 0, 2, 12 and 13 have each been pressed.
	 * While it is on, placing a bomb does not use up the bomb skill. Returning to the title
	 * through the menu, or after a loss, clears it.
	 */
	public boolean unlimitedBombs = false;
	/**
	 * Index of the player started last, or -1, and stopSound closes it. mutedSound keeps the last
	 * index asked for while sound is off.
	 */
	public int currentSound = -1;
	public int mutedSound = -1;
	/**
	 * Players created on first use, by sound index: 0 at the sound prompt, 1 by the ambient timer,
	 * 2 on menu fire, 3 on each shot, 4 on a blast. stopSound closes and drops an entry, so the
	 * next play creates it again.
	 */
	public Player[] soundPlayers = new Player[5];
	/**
	 * Chosen at the sound prompt (the left soft key turns it on) and flipped by the menu's sound
	 * item. While it is false, playSound plays nothing.
	 */
	public boolean soundOn = false;
	public Image logoImage;
	public Image[] uiImages = new Image[7];
	public Image[] charFaceImages;
	public Image[] skillImages;
	/**
	 * Screen the game is on: 0 sound prompt, 1 title, 2 loading, 3 play, 4 scoreboard, 6 help, 7
	 * continue. paint, updateKeys, the soft keys and run all branch on it.
	 */
	public int gameState = 0;
	/**
	 * Panel that setScreen last opened, or 0 when none: 99 main menu, 3 status, 4 map, 8 return to
	 * title, 9 key binding, 50 and 51 tutorial questions.
	 */
	public int currentScreen = 0;
	/**
	 * Action code waiting to be handled, 9 when none. keyPressed sets it, keyReleased clears it if
	 * it still holds that key, and menu handlers clear it after use. lastKey is 9 until a
	 * non-directional action runs, and then holds that action until the next key release.
	 */
	public int keyState = 9;
	public int lastKey = 9;
	/**
	 * Sprites per hero slot. The 28 initial nulls mark a set not yet loaded, and loadHeroSprites
	 * replaces the whole row with the loaded array.
	 */
	public Image[][] heroImages = new Image[4][28];
	public Image[] projectileImages;
	public Image[] corpseImages;
	public Image[] enemyImages;
	private Image backgroundImage;
	/**
	 * 1 for each hero slot the current level uses. Hero switching, loadGame and the defeat check
	 * read it, and reset zeroes it.
	 */
	public int[] heroPresent = new int[] { 0, 0, 0, 0 };

	/**
	 * Sprite index lists, five rows per facing. drawUnits picks row (direction - 1) * 5 +
	 * heroRows[state], and frame cycles through the list. Example: facing 2 while walking uses row
	 * 6, {8, 7, 9, 7}, so frames 0 to 3 show images 8, 7, 9, 7.
	 */
	public int[][] heroFrames = { { 0 }, { 1, 0, 2, 0 }, { 3, 3, 4, 4 }, { 5, 6 }, { 28 },
			{ 7 }, { 8, 7, 9, 7 }, { 10, 10, 11, 11 }, { 12, 13 }, { 29 },
			{ 14 }, { 15, 14, 16, 14 }, { 17, 17, 18, 18 }, { 19, 20 }, { 30 },
			{ 21 }, { 22, 21, 23, 21 }, { 24, 24, 25, 25 }, { 26, 27 }, { 31 } };

	/**
	 * Guard sprite lists, three rows per facing, picked by (direction - 1) * 3 + state, with
	 * states 0 stand, 1 walk, 2 attack. Example: facing 3 while walking gives row 7, {11, 10, 12,
	 * 10}.
	 */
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

	/**
	 * True until loadUiImages first runs, so the seven ui PNGs are read once even though the
	 * method is called again on each level load.
	 */
	public boolean uiLoadPending = true;

	/**
	 * Skill id passed to the latest useSkill. pickUp lets a kind 2 hero clear codes 4 and 5 only
	 * when this is 8.
	 */
	public int currentSkill;

	/**
	 * Twenty decimal strings made from the first 80 bytes of the decrypted data, four bytes each.
	 * verifyKey3, verifyKey6 and verifyKey7 hash entries 3, 6 and 7.
	 */
	private static String[] stringTable;
	/**
	 * Raw bytes of the "/_bb" resource, read by the static block. loadResources replaces them with
	 * the decrypted bytes and then drops them.
	 */
	private static byte[] data;
	private int checkCounter = 0;
	/**
	 * Frame length in ms for the intro loop in run, set to 64 by the intro constructor; decodeMask
	 * is the total that loop must reach (2048).
	 */
	private int decodeFlag;
	private long decodeMask;
	/**
	 * Intro time accumulated by run, one decodeFlag per shown frame. The loop stops when it
	 * reaches decodeMask; starting from 0 in steps of 64, that happens at exactly 2048 after 32
	 * frames. verifyKey3, verifyKey6 and verifyKey7 subtract it from their hash.
	 */
	private static long decodeSalt;
	/**
	 * The MIDlet given to the intro constructor. It is used to show this canvas, to end the
	 * application when decryption fails, and by launchGame.
	 */
	private static MIDlet midlet;
	/**
	 * Image made from the decrypted data after its first 80 bytes; paint centres it on black until
	 * authLevel reaches 1.
	 */
	private Image cachedImage;
	/**
	 * Value the first payload byte must have for decryptPayload to accept it.
	 */
	private byte checkMode = 2;
	/**
	 * RC4 state table, filled by initKeyState and permuted by rc4Transform. currentFrame and
	 * decodeLen hold its i and j indices between calls.
	 */
	private final byte[] decodeTable = new byte[256];
	private int currentFrame;
	private int decodeLen;
	private int decodeIndex;
	/**
	 * SHA-1 state. decodeIndex, decodeStep, decodeOffset, decodeCount2 and decodeBase are the five
	 * chaining words, decodeSeed counts the message bits already hashed, blockBuffer holds a
	 * pending partial block of bufferLength bytes, and decodeWords is the 80-word schedule.
	 */
	private int decodeStep;
	private int decodeOffset;
	private int decodeCount2;
	private int decodeBase;
	private long decodeSeed;
	private int bufferLength;
	private byte[] blockBuffer;
	private int[] decodeWords;
	/**
	 * 0 until the intro ends; incrementLevel then raises it to 1, which lets keyPressed,
	 * openResource, paint and run work normally. The first hideNotify at level 1 raises it to 2
	 * and does nothing else.
	 */
	private static int authLevel;
	/**
	 * magic3, magic6 and magic7 are the values verifyKey3, verifyKey6 and verifyKey7 compare
	 * against.
	 */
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

	/**
	 * Named values for gameState 1 (title) and 3 (play), used by drawHelpText, drawScrollText and
	 * paintLoading; other places compare the literals.
	 */
	private static final int GS_WORLD_MENU = 1;

	private static final int GS_GAME = 3;

	/**
	 * Frame count of a title slide; slideFrame equal to it means the slide is over.
	 */
	private static final int LOGO_DISPLAY_TIME = 10;

	static {
		// Runs once when the class loads: allocates the 20-entry string table and a 652-byte
		// buffer, then reads the bundled "/_bb" resource into data. Any failure is swallowed and
		// leaves data as allocated.
		stringTable = new String[20];
		data = new byte[652];
		authLevel = 0;
		Object placeholder = null;
		byte[] scratch = new byte[652];
		try {
			InputStream resourceAsStream = "".getClass().getResourceAsStream("/_bb");
			resourceAsStream.read(data);
			resourceAsStream.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs when the canvas is shown again. Clearing both key fields drops any key whose release
	 * was missed while the canvas was hidden.
	 */
	public void showNotify() {
		keyState = 9;
		lastKey = 9;
	}

	/**
	 * Runs when the canvas is hidden. It drops pending keys and, during play, opens the main menu
	 * fully open, so the game is paused behind it on return.
	 */
	public void hideNotify() {
		if (authLevel == 1) {
			authLevel++;
			return;
		}
		keyState = 9;
		lastKey = 9;
		// open the pause menu when nothing else is shown on screen
		if (message == null && dialogTitle == null && gameState == 3 || messageTimer < 0) {
			// && binds tighter than ||, so a negative messageTimer (a panel rolling up) also opens
			// the menu, whatever gameState is.
			setScreen(99, 0);
			// setScreen sets messageTimer to 1, which would replay the slide-in; 18 shows the menu
			// fully open at once.
			messageTimer = 18;
		} else if (message != null || dialogTitle != null) {
			// Restarting at 1 replays the banner or panel slide-in from the start when the game
			// comes back.
			messageTimer = 1;
		}
	}

	/**
	 * Called once per intro frame in run before repainting; it has no body.
	 */
	public void idle() {
	}

	public void updateCamera() {
		// screenWidth / 30 is 8 columns, and each step moves 15 pixels; col 12 gives cameraX
		// (12 - 8) * 15 = 60. Y works the same with 16 and 8.
		cameraX = (heroes[currentHero].col - screenWidth / 30) * 15;
		cameraY = (heroes[currentHero].row - screenHeight / 16) * 8;
		// The back buffer holds terrain drawn for one camera position, so it must be redrawn after
		// every camera change. A hero at cell col sits about col*15 px across, so cameraX = col*15
		// - 120 places it near the centre of the 240 px screen.
		drawMap(graphics);
	}

	public boolean isBlockingTile(int n) {
		// Id ranges do not overlap: 1-9 and 18-30 block, 10-17 are items, 32-34 water, 41-44
		// heroes.
		if (n >= 1 && n < 10 || n > 17 && n <= 30)

			return true;
		else
			return false;
	}

	/**
	 * Codes 41 to 44 are the four hero slots as written in grid[0].
	 */
	public boolean isHeroTile(int n) {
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

	/**
	 * Codes 32 to 34; n > 31 is the same as n >= 32 for ints.
	 */
	public boolean isWaterTile(int n) {

		if (n > 31 && n <= 34)
			return true;

		else
			return false;
	}

	/**
	 * Maps map (x, y) pairs to {col, row} grid cells with the same rotation as placeTile, which is
	 * the order patrol waypoints use. Example with bufRows 40: (3, 5) becomes {9, 22}.
	 */
	public int[][] toPath(int[][] coords) {
		int result[][] = new int[coords.length][2];
		for (int i = 0; i < coords.length; i++) {

			result[i][0] = coords[i][0] + coords[i][1] + 1;
			result[i][1] = bufRows / 2 - coords[i][0] + coords[i][1];
		}
		return result;
	}

	// stores a tile at map position (x, y) in the rotated grid and marks the cells it occupies
	public void placeTile(int x, int y, int tileId) {
		// Map x and y run along the two diagonals of the cell grid: one more x moves one row up
		// and one column right, and one more y moves one row down and one column right. Example
		// with bufRows 40, x 3, y 5: row 22, column 9.
		grid[0][bufRows / 2 - x + y][x + y + 1] = tileId;
		int tileType = 0;
		if (isBlockingTile(tileId)) {
			tileType = 2;
			grid[1][bufRows / 2 - x + y][x + y + 1] = 2;
			// Tile 20 also blocks cells to its right and on the two diagonals next to it; tile 21
			// blocks three cells on its left side.
			if (tileId == 20) {
				grid[1][bufRows / 2 - x + y + 1][x + y + 1 - 1] = 2;
				grid[1][bufRows / 2 - x + y - 1][x + y + 1 + 1] = 2;
				grid[1][bufRows / 2 - x + y][x + y + 1 + 1] = 2;
			}
			if (tileId == 21) {
				grid[1][bufRows / 2 - x + y - 1][x + y + 1 - 1] = 2;
				grid[1][bufRows / 2 - x + y][x + y + 1 - 1] = 2;
				grid[1][bufRows / 2 - x + y - 1][x + y + 1 - 2] = 2;
			}
			if (tileId == 18 || tileId == 19 || tileId == 1 || tileId == 9
					|| tileId == 22 || tileId == 23)
				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < 5; j++) {
						grid[1][bufRows / 2 - x + y - i][x + y + 1 - 2 + j] = 2;
					}
				}
		}
		if (isItemTile(tileId)) {
			if (itemGrid == null)
				itemGrid = new int[mapCols][mapRows];
			itemGrid[y][x] = tileId;
			// Item ids pick one of the six footprint shapes: 12 and 13 use 0, 10 uses 1, 11 uses
			// 2, 16 and 17 use 3, 14 uses 4, 15 uses 5. Footprint cells get 5, which canMove and
			// isWalkable still treat as passable.
			int type = 0;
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
				grid[1][bufRows / 2 - x + y + itemFootprints[type][i][1]][x + y + 1
						+ itemFootprints[type][i][0]] = 5;
			}
		}
		// Hero tiles leave 4 in layer 1, the same amount moveHero carries along with a hero.
		if (isHeroTile(tileId)) {
			tileType = 4;
		}
		if (tileId == 0)
			tileType = 0;
		// This last write decides the centre cell: 2 for blocking tiles, 4 for heroes and 0
		// otherwise, even for an item centre whose footprint was just marked.
		grid[1][bufRows / 2 - x + y][x + y + 1] = tileType;
	}

	/**
	 * Tells findNearbyTarget whether cell (x, y), with x a column, holds something the current
	 * hero can act on: codes 4 and 5, objects 24 to 28, and any guard (45 and up). Only hero 3 may
	 * also target heroes 0 to 2, which skill 11 uses to heal them.
	 */
	public boolean hasTargetAt(int x, int y) {

		if (currentHero == 3)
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
	 * Opens, confirms or cancels the panel given by screen: option 0 opens it, 1 confirms (fire or
	 * left soft key) and 2 cancels (right soft key). Panels animate through messageTimer, and the
	 * play tick stays paused while dialogTitle is set. Several cases end by reopening the main
	 * menu through a recursive call.
	 */
	public void setScreen(int screen, int option) {
		this.currentScreen = screen;
		switch (screen) {
		case 5:
			toggleSound();
			currentScreen = 0;
			dialogTitle = null;
			messageTimer = 1;
			break;
		case 2:
			currentScreen = 0;
			// -17 starts drawStateScreen's close animation, which clears dialogTitle when it
			// reaches 0.
			messageTimer = -17;
			break;
		case 3:
			if (option == 0) {
				dialogTitle = "人物状态";
				messageTimer = 1;
				menuItem = 0;
				menuIndex = 0;
				// In this panel up and down pick the hero (menuItem 0 to 3), and left and right
				// pick the skill slot (menuIndex 0 to 5).
				menuItemCount = 4;
			} else if (option == 1) {
				// Only a living hero that is not dead and has a skill at the cursor opens
				// key setup.
				if (this.heroPresent[menuItem] == 1
						&& !heroes[menuItem].dead
						&& (heroes[menuItem].skills[menuIndex] != 0)) {
					setScreen(9, 0);
				}
			} else {

				// The menu reset sets menuItem to 0, so it is set afterwards to keep the cursor
				// on this entry.
				setScreen(99, 0);
				menuItem = 1;
			}
			break;
		case 4:
			if (option == 0) {
				dialogTitle = "任务地图";
				messageTimer = 1;
			} else {
				setScreen(99, 0);
				menuItem = 2;
			}
			break;
		case 6:
			gameState = 6;
			// Help opened from play uses mode 2, which drawHelpText ends by returning to play.
			this.helpMode = 2;
			helpScrollY = 100;
			currentScreen = 0;
			dialogTitle = null;
			break;
		case 7:
			// Writes the snapshot, then closes the panel at once (dialogTitle null) and shows the
			// confirmation banner instead.
			saveGame();
			showMessage("保存成功");
			messageTimer = 1;
			currentScreen = 0;
			dialogTitle = null;
			break;
		case 99:
			if (option == 0) {
				dialogTitle = "菜单";
				messageTimer = 1;
				menuItem = 0;
				menuItemCount = 7;
			} else if (option == 1) {
				// Main menu item n opens screen n + 2: 0 close, 1 hero status, 2 map, 3 sound, 4
				// help, 5 save, 6 return to title, matching the 7 items set above.
				currentScreen = (menuItem + 2);
				setScreen((menuItem + 2), 0);
			} else {
				currentScreen = 0;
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
					// Option 1 binds the highlighted slot to quickSlotA, which the digit 1 key
					// uses (action 12). Option 2 binds quickSlotB, which the digit 3 key uses
					// (action 13).
					heroes[menuItem].quickSlotA = menuIndex;
				} else
					heroes[menuItem].quickSlotB = menuIndex;
				// setScreen(3, 0) sets menuItem and menuIndex to 0, so both are saved and
				// restored around it.
				int t = menuItem;
				int t2 = menuIndex;
				setScreen(3, 0);
				this.menuItem = t;
				this.menuIndex = t2;
			}
			break;
		case 8:
			if (option == 0) {
				dialogTitle = "询问";
				dialogLines = new String[] { "是否返回首页？" };
				messageTimer = 1;
			} else if (option == 1) {
				// Return to title: resets the play state that the title and a new game rely on,
				// and reads stageReached and highScore again from the progress store.
				gameState = 1;
				stage = 1;
				firstRun = true;
				currentScreen = 0;
				dialogTitle = null;
				messageTimer = 0;
				unlimitedBombs = false;
				slideFrame = LOGO_DISPLAY_TIME;
				menuItem = 0;
				menuItemCount = 5;
				runGarbageCollection();
				loadProgress();
				totalScore = 0;
			} else {
				setScreen(99, 0);
				menuItem = 1;
			}
			break;
		case 50:
			if (option == 0) {
				// Asked at the start of stage 1. Confirming leads to a second notice (51);
				// declining closes the panel with the tutorial off.
				dialogTitle = "询问";
				dialogLines = new String[] { "是否进入教学模式？" };
				messageTimer = 1;
			} else if (option == 1) {
				setScreen(51, 0);
			} else {
				tutorialActive = false;
				currentScreen = 0;
				messageTimer = 0;
			}
			break;
		case 51:
			if (option == 0) {
				dialogTitle = "询问";
				dialogLines = new String[] { "如果在教学模式存档", "教学任务将不被记录" };
				messageTimer = 1;
			} else {
				// Only option 1 on the notice turns the tutorial on; any other option leaves it
				// off.
				if (option == 1)
					tutorialActive = true;
				else
					tutorialActive = false;
				currentScreen = 0;
				messageTimer = 0;
			}
			break;
		}

	}

	/**
	 * Loads one hero's sprite set the first time it is needed, and the shared projectile and body
	 * sets once. paintLoading step 12 calls it for every present hero.
	 */
	public void loadHeroSprites(int hero) {
		if (heroImages[hero][0] == null) {
			heroImages[hero] = loadImages(heroes[hero].dataPath, -1);
		}
		if (projectileImages == null) {
			projectileImages = loadImages("skill1.bin", -1);
		}
		if (corpseImages == null) {
			corpseImages = loadImages("skill2.bin", -1);
		}

	}

	/**
	 * Reads /mobile.png into logoImage once; a missing file is ignored and leaves it null.
	 */
	public void loadMobileImage() {
		try {
			if (logoImage == null)
				logoImage = Image.createImage("/mobile.png");
		} catch (Exception e) {

		}
	}

	/**
	 * Called on every title and continue-screen frame, so each set is loaded only while it is
	 * null. Starting a game sets titleImages and backgroundImage to null, and they are read again
	 * on return.
	 */
	public void loadMenuImages() {
		if (logoImages == null) {
			logoImages = loadImages("menu.bin", -1);
		}
		if (titleImages == null) {
			titleImages = loadImages("title.bin", -1);
		}
		if (this.backgroundImage == null) {
			try {
				backgroundImage = Image.createImage("/5.png");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Clears per-stage state before a level loads (paintLoading step 0). Stage number, totals,
	 * sound settings and loaded images are kept. Heroes, guards and all grids become null, so
	 * mapLoader must rebuild them before play.
	 */
	public void reset() {
		marker1Col = -1;
		marker1Row = -1;
		marker2Col = -1;
		marker2Row = -1;
		marker3Col = -1;
		marker3Row = -1;
		tutorialActive = false;
		tutorialStep = 0;
		bombCol = -1;
		bombRow = -1;
		aimX = -1;
		aimY = -1;
		message = null;
		dialogTitle = null;
		messageTimer = 0;
		score = 0;
		killCount = 0;
		treasureCount = 0;
		cursorMode = false;
		cameraX = 0;
		cameraY = 0;
		viewedEnemy = -1;
		currentHero = 0;
		alarm = 0;
		itemGrid = null;
		tiles = null;
		grid = null;
		for (int i = 0; i < 4; i++) {
			heroPresent[i] = 0;
		}
		for (int i = 0; i < 4; i++) {
			heroes[i] = null;
		}
		enemies = null;
		System.gc();
	}

	/**
	 * ui0.png to ui6.png are read once, and a failed file is logged and leaves its slot null. The
	 * packed sets load whenever they are still null, so a failed set is tried again on the next
	 * call.
	 */
	public void loadUiImages() {
		if (uiLoadPending) {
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
		if (digitImages == null)
			digitImages = loadImages("num.bin", -1);
		if (mapThumbnails == null)
			mapThumbnails = loadImages("mapList.bin", -1);
	}

	/**
	 * Loads the blast animation once; drawExplosion draws frames 0 to 4 of it.
	 */
	public void loadBombImages() {
		if (bombImages == null)
			bombImages = loadImages("bomb.bin", -1);
	}


	// Advances the tutorial: even steps show a hint, odd steps wait until the player has done it
	public void updateTutorial() {
		// Called only by run during a play tick with no message or panel open, so after a hint is
		// shown, the next check waits until the banner has finished.
		switch (tutorialStep) {
			case 0:
			case 1:
				if (tutorialStep == 0) {
					showMessage("\u6309\u65b9\u5411\u952e\uff0c\u53ef\u4ee5\u63a7\u5236\u4eba\u7269\u79fb\u52a8\u3002\u8bf7\u5c06\u4eba\u7269\u79fb\u52a8\u5230\u6307\u5b9a\u5730\u70b9\u3002");
					tutorialStep = 1;
					marker1Row = heroes[0].row;
					// The goal is 4 columns right of hero 0. Step 1 accepts any cell within one row
					// and one column of it, and only once the hero's state is 0.
					marker1Col = heroes[0].col + 4;
					break;
				}
				// Step 1 passes when hero 0 stands (state 0) within one cell of the goal in both
				// directions. For example, a goal at col 14 accepts cols 13 to 15.
				if (heroes[0].col >= marker1Col - 1 && heroes[0].col <= marker1Col + 1 && heroes[0].row >= marker1Row - 1 && heroes[0].row <= marker1Row + 1 && heroes[0].state == 0) {
					tutorialStep++;
					actionCounts[6] = 0;
					marker1Row = -1;
					marker1Col = -1;
				}
				break;
			case 2:
			case 3:
				if (tutorialStep == 2) {
					showMessage("\u6309#\u952e\uff0c\u53ef\u4ee5\u5728\u5c4f\u5e55\u63a7\u5236\u548c\u4eba\u7269\u63a7\u5236\u4e4b\u95f4\u5207\u6362\u3002");
					tutorialStep = 3;
					break;
				}
				// Action 6 is the # key, counted in handleAction only while the tutorial is on.
				if (actionCounts[6] >= 1) {
					tutorialStep++;
					actionCounts[2] = 0;
					actionCounts[3] = 0;
					actionCounts[0] = 0;
					actionCounts[1] = 0;
				}
				break;
			case 4:
			case 5:
				if (tutorialStep == 4) {
					showMessage("\u518d\u6b21\u6309\u65b9\u5411\u952e\uff0c\u53ef\u4ee5\u63a7\u5236\u5c4f\u5e55\u79fb\u52a8\u3002\u8bf7\u4f7f\u7528\u5c4f\u5e55\u4e2d\u95f4\u7684\u773c\u775b\uff0c\u5bf9\u51c6\u654c\u4eba\u8eab\u4e0a\u7684\u9009\u62e9\u6846\u63095\u952e\uff0c\u6765\u67e5\u770b\u654c\u4eba\u89c6\u91ce\u3002");
					tutorialStep = 5;
					break;
				}
				// viewedEnemy is set when fire is pressed in cursor mode with the screen centre on
				// a guard's box.
				if (viewedEnemy > -1) {
					tutorialStep++;
					actionCounts[6] = 0;
					actionCounts[2] = 0;
					actionCounts[3] = 0;
					actionCounts[0] = 0;
					actionCounts[1] = 0;
				}
				break;
			case 6:
			case 7:
				if (tutorialStep == 6) {
					showMessage("\u518d\u6b21\u6309#\u952e\uff0c\u53ef\u4ee5\u56de\u5230\u4eba\u7269\u63a7\u5236\u72b6\u6001\u3002\u8bf7\u5148\u5c06\u5c4f\u5e55\u79fb\u5230\u4e3b\u89d2\u4e0a\u7a7a\uff0c\u5e76\u4e14\u7528#\u952e\u8fdb\u5165\u4eba\u7269\u63a7\u5236\u72b6\u6001\u3002");
					tutorialStep = 7;
					break;
				}
				// Passes once cursor mode is off and the current hero's pixel position lies inside
				// the camera rectangle.
				if (!cursorMode && heroes[currentHero].x > cameraX && heroes[currentHero].x < cameraX + screenWidth && heroes[currentHero].y > cameraY && heroes[currentHero].y < cameraY + screenHeight) {
					tutorialStep++;
					actionCounts[10] = 0;
					actionCounts[2] = 0;
					actionCounts[3] = 0;
					actionCounts[0] = 0;
					actionCounts[1] = 0;
				}
				break;
			case 8:
			case 9:
				if (tutorialStep == 8) {
					showMessage("\u4e0d\u65ad\u63097\u952e\uff0c\u53ef\u4ee5\u8f6e\u9009\u6280\u80fd\u3002\u6280\u80fd\u5206\u4e3a\u91ca\u653e\u6280\u80fd\u548c\u89e6\u78b0\u6280\u80fd\u3002\u8bf7\u5148\u5c06\u6280\u80fd\u5207\u6362\u5230\u91d1\u5b50\u6280\u80fd\u3002\u4f7f\u91d1\u5b50\u5149\u6807\u505c\u5728\u9ad8\u4eae\u663e\u793a\u6846\u3002");
					tutorialStep = 9;
					break;
				}
				// Slot 4 is the fifth of the six skill slots. Step 11 then waits for that slot to
				// be emptied, which putItem does when gold (skill 12) is placed from the selected
				// slot.
				if (heroes[0].selectedSlot == 4) {
					tutorialStep++;
					actionCounts[4] = 0;
				}
				break;
			case 10:
			case 11:
				if (tutorialStep == 10) {
					showMessage("\u91d1\u5b50\u6280\u80fd\u5c5e\u4e8e\u91ca\u653e\u6280\u80fd\uff0c\u53ef\u4ee5\u57281\u4e2a\u8eab\u4f4d\u7684\u8303\u56f4\u5185\u8bf1\u60d1\u654c\u4eba\u505c\u7559\u5e76\u4e14\u6361\u53d6\uff0c\u8bf7\u4f7f\u75285\u952e\u5c06\u91d1\u5b50\u653e\u5230\u5730\u4e0a\u3002");
					tutorialStep = 11;
					break;
				}
				if (heroes[0].skills[4] == 0) {
					tutorialStep++;
					actionCounts[4] = 0;
				}
				break;
			case 12:
			case 13:
				if (tutorialStep == 12) {
					showMessage("\u4f60\u53ef\u4ee5\u53d1\u73b0\uff0c\u5f53\u4eba\u7269\u8d70\u8fd1\u5730\u4e0a\u7684\u91d1\u5b50\u65f6\u4f1a\u51fa\u73b0\u9009\u4e2d\u6846\uff0c\u6b64\u65f6\u5c06\u6280\u80fd\u5207\u6362\u5230\u624b\u638c\u6280\u80fd\uff0c\u63095\u952e\u53ef\u4ee5\u62fe\u53d6\u91d1\u5b50\u3002");
					tutorialStep = 13;
					break;
				}
				// pickUp puts skill 12 into the first empty slot, so this step passes only if slot
				// 4 is the first empty one when the gold is taken back.
				if (heroes[0].skills[4] == 12) {
					tutorialStep++;
					actionCounts[4] = 0;
					actionCounts[10] = 0;
				}
				break;
			case 14:
			case 15:
				if (tutorialStep == 14) {
					showMessage("\u5315\u9996\u6280\u80fd\u5c5e\u4e8e\u89e6\u78b0\u6280\u80fd\uff0c\u8bf7\u5c06\u6280\u80fd\u5207\u6362\u5230\u5315\u9996\u6280\u80fd\u3002");
					tutorialStep = 15;
					break;
				}
				if (heroes[0].selectedSlot == 1) {
					tutorialStep++;
					actionCounts[4] = 0;
				}
				break;
			case 16:
			case 17:
				if (tutorialStep == 16) {
					showMessage("\u6f5c\u4f0f\u5230\u6865\u4e0a\u654c\u4eba\u80cc\u540e\uff0c\u5f53\u654c\u4eba\u8eab\u4e0a\u51fa\u73b0\u9009\u4e2d\u6846\u65f6\uff0c\u63095\u952e\u4f7f\u7528\u5315\u9996\u6280\u80fd\uff0c\u6740\u6b7b\u654c\u4eba\u3002\u5982\u679c\u8eb2\u8fc7\u654c\u4eba\u89c6\u91ce\u6709\u56f0\u96be\uff0c\u53ef\u4ee5\u5c06\u91d1\u5b50\u653e\u5728\u654c\u4eba\u7684\u5de1\u903b\u8def\u7ebf\u4e0a\uff0c\u5f15\u8bf1\u654c\u4eba\u3002");
					// Step 17 has no check here: killEnemy advances 17 to 18 when a guard dies,
					// and a kill at any other step ends the tutorial.
					tutorialStep = 17;
				}
				break;
			case 18:
			case 19:
				if (tutorialStep == 18) {
					showMessage("\u5f53\u8d70\u8fd1\u5c38\u4f53\u51fa\u73b0\u9009\u62e9\u6846\u4e4b\u540e\uff0c\u4f7f\u7528\u624b\u638c\u6280\u80fd\uff0c\u53ef\u4ee5\u5c06\u5c38\u4f53\u62b1\u8d77\uff0c\u8bf7\u5c06\u5c38\u4f53\u79fb\u52a8\u5230\u6307\u5b9a\u9690\u85cf\u5730\u70b9\u3002");
					tutorialStep = 19;
					break;
				}
				// In stage 1, putItem clears marker 3 when a body is dropped near it; killEnemy
				// sets that marker when guard 2 dies.
				if (marker3Row == -1 && marker3Col == -1) {
					tutorialStep++;
				}
				break;
			case 20:
			case 21:
				if (tutorialStep == 20) {
					showMessage("\u63099\u952e\u53ef\u4ee5\u4f7f\u4e3b\u89d2\u5728\u7ad9\u7acb\u548c\u9041\u5730\u4e4b\u95f4\u5207\u6362\uff0c\u63090\u952e\u53ef\u4ee5\u5728\u4eba\u7269\u4e4b\u95f4\u8f6e\u9009\u3002");
					tutorialStep = 21;
					break;
				}
				// Action 14 is the 0 key (switch hero) and action 11 is the 9 key (state toggle),
				// as mapped by toAction.
				if (actionCounts[14] >= 2 && actionCounts[11] >= 1) {
					tutorialStep++;
					actionCounts[4] = 0;
				}
				break;
			case 22:
			case 23:
				if (tutorialStep == 22) {
					showMessage("\u6253\u5f00\u6697\u5668\u6280\u80fd\u4e4b\u540e\uff0c\u4eba\u7269\u89c6\u91ce\u4f1a\u6269\u5927\uff0c\u53ef\u4ee5\u5728\u66f4\u8fdc\u7684\u8ddd\u79bb\u8c03\u51fa\u654c\u4eba\u7684\u9009\u62e9\u6846\uff0c\u5bf9\u7740\u9009\u62e9\u6846\u53d1\u6697\u5668\u5c31\u884c\u5566\uff01\u7cfb\u7edf\u4f1a\u6839\u636e\u4f60\u7684\u51c6\u661f\u6765\u8bc4\u5206\uff01\u4f46\u662f\u8bf7\u8bb0\u4f4f\uff0c\u5f53\u51c6\u661f\u53d8\u6210\u9ec4\u8272\u7684\u65f6\u5019\u662f\u65e0\u6cd5\u7528\u6697\u5668\u3002");
					tutorialStep = 23;
					break;
				}
				// Ends after five fire presses with skill 3 selected; the tutorial turns off, but
				// tutorialStep stays at 23.
				if (actionCounts[4] >= 5 && heroes[currentHero].skills[heroes[currentHero].selectedSlot] == 3) {
					showMessage("\u611f\u8c22\u4f7f\u7528\u6559\u5b66\u5173\u5361\uff0c\u4f60\u5df2\u7ecf\u638c\u63e1\u4e86\u57fa\u672c\u64cd\u4f5c\uff0c\u5176\u4ed6\u7684\u6280\u80fd\u4e0e\u79d8\u7c4d\u5c31\u7b49\u7740\u4f60\u81ea\u5df1\u53bb\u53d1\u73b0\u54af\uff01\u591a\u770b\u770b\u5e2e\u52a9\u5427\uff01");
					tutorialActive = false;
				}
				break;
			default:
				break;
		}
	}

	// Sets stageResult once the goal of the current level is met
	public void checkLevelGoal() {
		// Stage 1 is decided in putItem, when a body is delivered and killCount is 3. Stage 3
		// needs hero 3 standing within one cell of marker 1.
		if (stage == 3) {
			if (heroes[3].col >= marker1Col - 1 && heroes[3].col <= marker1Col + 1 && heroes[3].row >= marker1Row - 1 && heroes[3].row <= marker1Row + 1 && heroes[3].state == 0) {
				stageResult = 1;
			}
		} else if (stage == 2) {
			// In stage 2, marker 1 is cleared by a bomb blast that covers its cell
			// (drawExplosion).
			if (marker1Row == -1 && marker1Col == -1) {
				stageResult = 1;
			}
		} else if (stage == 4) {
			if (marker1Row == -1 && marker1Col == -1 && marker2Row == -1 && marker2Col == -1) {
				// every remaining unit has to be near the meeting point
				int allGathered = 0;
				for (int unit = 0; unit < 4; unit++) {
					if (!heroes[unit].dead) {
						// Example: with the third target at col 12, row 14, a unit at col 10, row
						// 10 is close enough, but one at col 9 or row 9 is not.
						if (Math.abs(heroes[unit].col - marker3Col) > 2 || Math.abs(heroes[unit].row - marker3Row) > 4) {
							allGathered = 0;
							break;
						}
						allGathered = 1;
					}
				}
				// If all four heroes are dead, allGathered stays 0 and the level is not
				// completed.
				if (allGathered != 0) {
					stageResult = 1;
				}
				return;
			}
		} else if (stage == 5 && marker1Row == -1 && marker1Col == -1 && marker2Row == -1 && marker2Col == -1 && marker3Row == -1 && marker3Col == -1) {
			stageResult = 1;
		}
	}

	// Ends the stage when its goal is met (stageResult 1) or every hero is dead (2): the scoreboard
	// follows.
	public void checkStepDone() {
		checkLevelGoal();
		if (stageResult != 0) {
			// gameState 4 draws the scoreboard and also stops the play tick in run, which only
			// runs in state 3.
			gameState = 4;
			scoreboardTimer = 0;
		}
	}

	// Looks for a target cell in front of the current unit, up to two cells away
	public void findNearbyTarget() {
		try {
			// In cursor mode, drawAimMarker picks the target around the screen centre instead.
			if (cursorMode) {
				return;
			}
			// Cleared first, so a target that is out of reach after a move is not kept. A scanned
			// cell outside the grid throws, and the catch below leaves the target as found so far.
			heroes[currentHero].targetCol = -1;
			heroes[currentHero].targetRow = -1;
			int range = 2;
			// Facing 1 scans the rows above: distance 1 covers columns col-1 to col+1 on row-1,
			// and distance 2 covers col-2 to col+2 on row-2, left to right; the first hit wins.
			if (heroes[currentHero].direction == 1) {
				for (int dist = 1; dist <= range; dist++) {
					for (int offset = -dist; offset <= dist; offset++) {
						if (hasTargetAt(heroes[currentHero].col + offset, heroes[currentHero].row - dist)) {
							heroes[currentHero].targetCol = heroes[currentHero].col + offset;
							heroes[currentHero].targetRow = heroes[currentHero].row - dist;
							// This break only leaves the offset loop. The targetCol check below
							// ends the search.
							break;
						}
					}
					if (heroes[currentHero].targetCol != -1) {
						return;
					}
				}
				return;
			}
			if (heroes[currentHero].direction == 2) {
				for (int dist = 1; dist <= range; dist++) {
					for (int offset = -dist; offset <= dist; offset++) {
						if (hasTargetAt(heroes[currentHero].col + offset, heroes[currentHero].row + dist)) {
							heroes[currentHero].targetCol = heroes[currentHero].col + offset;
							heroes[currentHero].targetRow = heroes[currentHero].row + dist;
							break;
						}
					}
					if (heroes[currentHero].targetCol != -1) {
						return;
					}
				}
				return;
			}
			if (heroes[currentHero].direction == 3) {
				for (int dist = 1; dist <= range; dist++) {
					for (int offset = -dist; offset <= dist; offset++) {
						// For this direction, distance 1 scans the unit's own col and distance 2
						// the column left of it. Direction 4 instead scans col + 1 and col + 2.
						if (hasTargetAt(heroes[currentHero].col + 1 - dist, heroes[currentHero].row + offset)) {
							heroes[currentHero].targetCol = heroes[currentHero].col + 1 - dist;
							heroes[currentHero].targetRow = heroes[currentHero].row + offset;
							break;
						}
					}
					if (heroes[currentHero].targetCol != -1) {
						return;
					}
				}
				return;
			}
			if (heroes[currentHero].direction == 4) {
				for (int dist = 1; dist <= range; dist++) {
					for (int offset = -dist; offset <= dist; offset++) {
						if (hasTargetAt(heroes[currentHero].col + dist, heroes[currentHero].row + offset)) {
							heroes[currentHero].targetCol = heroes[currentHero].col + dist;
							heroes[currentHero].targetRow = heroes[currentHero].row + offset;
							break;
						}
					}
					if (heroes[currentHero].targetCol != -1) {
						return;
					}
				}
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("exception in do_people(): ").append(e).toString());
		}
	}

    /**
     * One tick for every enemy: facing, line-of-sight scan, object and alarm reactions, attack,
     * then patrol movement. targetCol/targetRow hold a (col, row) pair that serves both for a
     * spotted hero and for the next waypoint; -1,-1 means none. An attack returns from the method,
     * so enemies in later slots are not updated in that tick.
     */
    public void updateEnemies() {
        try {
            for (int i = 0; i < enemies.length; i++) {

                // Empty and already dead slots are skipped; a guard killed during this pass is
                // handled further down.
                if ((enemies[i] != null) && (enemies[i].dead != true)) {
                    if ((enemies[i].alerted == true) || (alarm == 0)) {
                        enemies[i].spotted = false;
                    } else {
                        // While the alarm runs, enemies that are not alerted turn. There is no turn
                        // while alarm is 100 to 119; they turn when it is 80, 60, 40 or 20.
                        if (alarm / 20 == 5) { //do nothing
                        } else if (alarm % 20 == 0) {
                            enemies[i].direction++;
                        }
                        if (enemies[i].direction > 4) {
                            enemies[i].direction -= 4;
                        }
                        enemies[i].spotted = false;
                        if (enemies[i].state != 2) {
                            enemies[i].state = 0;
                            enemies[i].frame = 0;
                        }
                    }
                    // The shadow mask is rebuilt from scratch each tick, because the blocking
                    // cells seen from a new position or facing are different.
                    clearShadow(i);

                    // The scan always runs for enemies that are not alerted. Alerted ones are scanned
                    // only while within 30 pixels of the visible area; x is checked
                    // against the camera's x range and y against its y range.
                    if ((enemies[i].alerted == false) || (!(((enemies[i].x <= cameraX - 30) || (enemies[i].x >= cameraX + screenWidth + 30) || (enemies[i].y <= cameraY - 30) || (enemies[i].y >= cameraY + screenHeight + 30))))) {
                        int dRow = 0;
                        int dCol = 0;

                        // Scans a widening cone in front of the enemy. Ring s (1..sightRange) holds
                        // 2s+1 cells. Facing 1 looks toward lower rows, 2 toward higher rows,
                        // 3 toward lower columns and 4 toward higher columns, matching the
                        // moves from directionTo. Example: facing 2 at row 5, ring 2 covers row 7,
                        // columns col-2 to col+2.
                        for (int s = 1; s <= enemies[i].sightRange; s++) {
                            for (int s2 = -1 * s; s2 <= s; s2++) {
                                if (enemies[i].direction == 1) {
                                    dRow = -1 * s;
                                    dCol = s2;
                                }
                                if (enemies[i].direction == 2) {
                                    dRow = s;
                                    dCol = s2;
                                }
                                if (enemies[i].direction == 3) {
                                    dRow = s2;
                                    dCol = -1 * s;
                                }
                                if (enemies[i].direction == 4) {
                                    dRow = s2;
                                    dCol = s;
                                }

                                // A view-stopping cell marks the cells behind it in shadowMask so
                                // later rings skip them. A scanned cell outside the grid throws,
                                // and the catch below ends the update for the remaining enemies.
                                if (grid[1][enemies[i].row + dRow][enemies[i].col + dCol] == 2) {
                                    if (shadowMask[i][s][s2 + 4] != 1) {
                                        markShadow(i, s, s2);
                                    }
                                } 

                                else if (shadowMask[i][s][s2 + 4] == 1 ) {
                                    // do nothing because it's blocked
                                } 

                                 else {
                                    shadowMask[i][s][s2 + 4] = 0;
                                    // Hero codes 41 to 44 give hero slots 0 to 3. A hero in state
                                    // 5 is never seen, and on the last ring a hero in state 2 is
                                    // not seen either; drawUnits marks that ring with the second
                                    // sight image.
                                    int heroOffset = 41;
                                    if ((grid[0][enemies[i].row + dRow][enemies[i].col + dCol] ) >= 41 && (grid[0][enemies[i].row + dRow][enemies[i].col + dCol]) < 45) {
                                        if ( heroes[grid[0][enemies[i].row + dRow][enemies[i].col + dCol] - heroOffset].state != 5 ) {
                                            if ((grid[0][enemies[i].row + dRow][enemies[i].col + dCol] - heroOffset != 1) || ( heroes[grid[0][enemies[i].row + dRow][enemies[i].col + dCol] - heroOffset].state != 6 )) {
                                                if ((s != enemies[i].sightRange) || ( heroes[grid[0][enemies[i].row + dRow][enemies[i].col + dCol] - heroOffset].state != 2 )) {
                                                    // Spotting a hero cuts a running wait to 1 and
                                                    // stores the hero's cell as the target. The break
                                                    // leaves only the inner ring loop; the spotted check
                                                    // after it leaves the outer one.
                                                    if ( enemies[i].waitTimer != 0 ) enemies[i].waitTimer = 1;
                                                    enemies[i].spotted = true;
                                                    enemies[i].targetCol = enemies[i].col + dCol;
                                                    enemies[i].targetRow = enemies[i].row + dRow;
                                                    break;
                                                }
                                            } else {
                                                // Hero slot 1 in state 6 starts a 59-tick wait on
                                                // this enemy instead. When the wait is at 1 and the
                                                // hero is still in view, the hero's state and
                                                // frame are reset to 0.
                                                if ( enemies[i].waitTimer == 0 ) {
                                                    enemies[i].waitTimer = 59;
                                                    enemies[i].state = 0;
                                                    enemies[i].frame = 0;
                                                } else {
                                                    if ( enemies[i].waitTimer == 1 ) {
                                                        heroes[grid[0][enemies[i].row + dRow][enemies[i].col + dCol] - heroOffset].state = 0;
                                                        heroes[grid[0][enemies[i].row + dRow][enemies[i].col + dCol] - heroOffset].frame = 0;
                                                    }
                                                }
                                            }
                                        }
                                    } else if (grid[0][enemies[i].row + dRow][enemies[i].col + dCol] == 27 /*alarm*/  ) {

                                        // A body within 3 cells sets alarm to 119 and cancels
                                        // any wait. If it is seen again while alarm is 5 or less,
                                        // the body is removed: its cell is emptied, its
                                        // grid[1] lowered by 11 and the cell to its left lowered
                                        // by 2, then the map is redrawn.
                                        if ((s <= 3)) {
                                            if (alarm == 0) {
                                                if ( enemies[i].waitTimer != 0 ) {
                                                    enemies[i].waitTimer = 0;
                                                }
                                                alarm = 119;
                                            } else {
                                                if ((alarm <= 5))  {
                                                    grid[0][enemies[i].row + dRow][enemies[i].col + dCol] = -1;
                                                    grid[1][enemies[i].row + dRow][enemies[i].col + dCol] -= 11;
                                                    grid[1][enemies[i].row + dRow][enemies[i].col + dCol - 1] -= 2;
                                                    // redraw the map
                                                    drawMap(graphics);
                                                }
                                            }
                                        }
                                    } else if (grid[0][enemies[i].row + dRow][enemies[i].col + dCol] >= 45) {
                                        //enemy square
                                        if ((enemies[grid[0][enemies[i].row + dRow][enemies[i].col + dCol] - 45].state == 2)) {
                                            if (s <= 2) {
                                                enemies[i].spotted = true;
                                                enemies[i].targetCol = enemies[grid[0][enemies[i].row + dRow][enemies[i].col + dCol] - 45].targetCol;
                                                enemies[i].targetRow = enemies[grid[0][enemies[i].row + dRow][enemies[i].col + dCol] - 45].targetRow;
                                            }
                                        }
                                    }
                                    // Ring 1 is the cell right in front. A guard stepping onto a
                                    // trap (25) dies and the trap becomes code 28; the break ends
                                    // the ring, and the dead check after it ends the scan.
                                    if (s == 1) {
                                        if (grid[0][enemies[i].row + dRow][enemies[i].col + dCol] == 25) {
                                            enemies[i].dead = true;
                                            grid[0][enemies[i].row + dRow][enemies[i].col + dCol] = 28;
                                            break;
                                        } else if ((grid[0][enemies[i].row + dRow][enemies[i].col + dCol] == 24) && (alarm == 0)) {
                                            // Code 24 with no alarm: first contact starts a
                                            // 59-tick wait. When the wait is at 1, the object is
                                            // removed (grid[1] lowered by 7), the enemy starts
                                            // walking (state 1) and hasGold is set.
                                            if (enemies[i].waitTimer == 0) {
                                                enemies[i].waitTimer = 59;
                                                alarm = 0;
                                                enemies[i].state = 0;
                                                enemies[i].frame = 0;
                                            } else if (enemies[i].waitTimer == 1) {
                                                grid[0][enemies[i].row + dRow][enemies[i].col + dCol] = -1;
                                                grid[1][enemies[i].row + dRow][enemies[i].col + dCol] -= 7;
                                                enemies[i].state = 1;
                                                enemies[i].frame = 0;
                                                enemies[i].hasGold = true;
                                                // redraw the map
                                                drawMap(graphics);
                                            }
                                        }
                                    }
                                }

                            }
                            if (enemies[i].spotted || enemies[i].dead) {
                                break;
                            }

                        }
                    }
                    // A trap death scores 30. killEnemy gets the guard's grid code, and i-- makes
                    // the loop visit this slot again, where the dead check skips it.
                    if (enemies[i].dead) {
                        score += 30;
                        showMessage("使用陷阱杀死敌人，技术评价30分。");
                        killEnemy(i + 45);
                        i--;
                    } else if (enemies[i].waitTimer > 0 && enemies[i].spotted == false) {
                        enemies[i].waitTimer--;
                    } else {
                        // Attack branch. Entering it sets state 2 and restarts the shared
                        // attackTick counter at 1. The first hit lands at attackTick 4, three
                        // ticks later, and then every 4 ticks. A hit costs 2 lives while the alarm
                        // runs and 1 otherwise. The target cell's code minus 41 gives the hero
                        // slot.
                        // A guard whose target is none, or no longer a hero's cell, drops its alert
                        // and target instead of attacking.
                        int targetCode = enemies[i].targetRow < 0 ? -1 : grid[0][enemies[i].targetRow][enemies[i].targetCol];
                        if ((enemies[i].spotted || enemies[i].alerted) && (targetCode < 41 || targetCode > 44)) {
                            enemies[i].alerted = false;
                            enemies[i].spotted = false;
                            enemies[i].targetRow = -1;
                            enemies[i].targetCol = -1;
                        }
                        if (enemies[i].spotted || enemies[i].alerted) {
                            if (enemies[i].state != 2) {
                                enemies[i].frame = 0;
                                enemies[i].state = 2;
                                attackTick = 1;
                            }
                            if (attackTick % 4 == 0) {
                                enemies[i].frame = 1;
                                if (alarm != 0) {
                                    heroes[grid[0][enemies[i].targetRow][enemies[i].targetCol] - 41].lives -= 2;
                                } else {
                                    heroes[grid[0][enemies[i].targetRow][enemies[i].targetCol] - 41].lives--;
                                }
                                // A dead hero is flagged, passed to heroKilled and removed from
                                // the grid (grid[1] lowered by 4). The enemy then drops its alerted
                                // state and its target.
                                if (heroes[grid[0][enemies[i].targetRow][enemies[i].targetCol] - 41].lives <= 0) {
                                    enemies[i].alerted = false;
                                    heroes[grid[0][enemies[i].targetRow][enemies[i].targetCol] - 41].dead = true;
                                    heroKilled(grid[0][enemies[i].targetRow][enemies[i].targetCol] - 41);
                                    
                                    grid[0][enemies[i].targetRow][enemies[i].targetCol] = -1;
                                    grid[1][enemies[i].targetRow][enemies[i].targetCol] -= 4;
                                    enemies[i].targetRow = -1;
                                    enemies[i].targetCol = -1;
                                }
                            }
                            attackTick++;
                            return;

                        } else {
                            // Leaving the attack: the guard walks again, and its old target is
                            // dropped so the patrol picks its waypoint again.
                            if (enemies[i].state == 2) {
                                enemies[i].state = 1;
                                enemies[i].frame = 0;
                                enemies[i].targetCol = -1;
                                enemies[i].targetRow = -1;
                            }
                            // Patrol runs only with no alarm; during an alarm guards stay where
                            // they are.
                            if (alarm == 0) {
                                int tempDir;

                                // waypoints entries are {col, row}. With no target and away from
                                // the current waypoint, the enemy heads back to it.
                                if ((enemies[i].targetCol == -1) && (enemies[i].targetRow == -1)) {
                                    if ((enemies[i].col != enemies[i].waypoints[enemies[i].waypoint][0]) || (enemies[i].row != enemies[i].waypoints[enemies[i].waypoint][1])) {
                                        enemies[i].targetCol = enemies[i].waypoints[enemies[i].waypoint][0];
                                        enemies[i].targetRow = enemies[i].waypoints[enemies[i].waypoint][1];
                                        enemies[i].walkDirection = directionTo(enemies[i].col, enemies[i].row, enemies[i].targetCol, enemies[i].targetRow);
                                    }
                                }

                                // At the current waypoint with no target, the enemy steps to the
                                // next one and ping-pongs along the list. forward true walks
                                // forward, false walks backward, and it flips at either end. With
                                // 3 waypoints the order is 0,1,2,1,0,1...
                                if ((enemies[i].targetCol == -1) && (enemies[i].targetRow == -1) && (enemies[i].col == enemies[i].waypoints[enemies[i].waypoint][0]) && (enemies[i].row == enemies[i].waypoints[enemies[i].waypoint][1])) {

                                    // A one-waypoint list skips this, so such a guard never gets a
                                    // new target once it is there.
                                    if (enemies[i].waypoints.length != 1) {
                                        if (enemies[i].forward == true) {
                                            enemies[i].waypoint++;
                                            if (enemies[i].waypoint >= enemies[i].waypoints.length - 1) {
                                                enemies[i].forward = !enemies[i].forward;
                                            }

                                        } else {
                                            enemies[i].waypoint--;
                                            if (enemies[i].waypoint <= 0) {
                                                enemies[i].forward = !enemies[i].forward;
                                            }

                                        }

                                        enemies[i].targetCol = enemies[i].waypoints[enemies[i].waypoint][0];
                                        enemies[i].targetRow = enemies[i].waypoints[enemies[i].waypoint][1];
                                        enemies[i].walkDirection = directionTo(enemies[i].col, enemies[i].row, enemies[i].targetCol, enemies[i].targetRow);
                                    }
                                }
                                // A guard with one waypoint stands still once it has reached it.
                                if ((enemies[i].waypoints.length == 1) && enemies[i].state != 2) {
                                    enemies[i].state = 0;
                                }
                                // The enemy moves 2 pixels per tick in the facing from
                                // directionTo. Its cell is col = x / 15 and row =
                                // y / 8; for example x 47 and y 20 give
                                // col 3, row 2.
                                if ((enemies[i].targetCol != -1) && (enemies[i].targetRow != -1)) {
                                    if ( (enemies[i].state != 2)) {
                                        tempDir = enemies[i].walkDirection;
                                        enemies[i].direction = tempDir;
                                        enemies[i].state = 1;
                                        if (tempDir == 1) {
                                            enemies[i].y -= 2;
                                        }
                                        if (tempDir == 2) {
                                            enemies[i].y += 2;
                                        }
                                        if (tempDir == 3) {
                                            enemies[i].x -= 2;
                                        }
                                        if (tempDir == 4) {
                                            enemies[i].x += 2;
                                        }

                                        // On entering a new cell, the enemy's code and its grid[1]
                                        // count of 3 move with it, and cellsWalked counts cells
                                        // walked. Reaching the target cell clears the target.
                                        if ((enemies[i].col != (enemies[i].x / 15)) || (enemies[i].row != (enemies[i].y / 8))) {
                                            grid[0][enemies[i].row][enemies[i].col] = -1;
                                            grid[1][enemies[i].row][enemies[i].col] -= 3;
                                            enemies[i].cellsWalked++;
                                            enemies[i].col = (enemies[i].x / 15);
                                            enemies[i].row = (enemies[i].y / 8);
                                            // 45 is the enemy index offset in the grid
                                            grid[0][enemies[i].row][enemies[i].col] = 45 + i;;
                                            grid[1][enemies[i].row][enemies[i].col] += 3;
                                            if ((enemies[i].col == enemies[i].targetCol) && (enemies[i].row == enemies[i].targetRow)) {
                                                enemies[i].targetCol = -1;
                                                enemies[i].targetRow = -1;
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("aaa " + ex);
        }

    }

    /**
     * Marks the shadowMask cells behind a view-stopping cell at ring s, offset s2. Columns here are
     * centred on 4, within the 5 by 9 area clearShadow resets. For s2 < 0 it marks columns 4 - s
     * up to 4 + s2 on rings s..sightRange; for s2 > 0, columns 4 + s2 up to 4 + ring. Example s=1,
     * s2=0, sightRange 3: ring 1 gets columns 3..4, ring 2 gets 2..5, ring 3 gets 1..6.
     */
    public void markShadow(int enemyIndex, int s, int s2) {
        int s3;
        int s4;
        if (s2 < 0) {
            for (s3 = s; s3 <= enemies[enemyIndex].sightRange; s3++) {
                for (s4 = 4 - s; s4 <= 4 + s2; s4++) {
                    shadowMask[enemyIndex][s3][s4] = 1;
                }
            }
        }
        if (s2 > 0) {
            for (s3 = s; s3 <= enemies[enemyIndex].sightRange; s3++) {
                for (s4 = s2 + 4; s4 <= s3 + 4; s4++) {
                    shadowMask[enemyIndex][s3][s4] = 1;
                }
            }
        }
        if (s2 == 0) {
            for (s3 = 0; s3 <= enemies[enemyIndex].sightRange - s; s3++) {
                for (s4 = 4 - s3 - s; s4 <= 4 + s3; s4++) {
                    shadowMask[enemyIndex][s3 + s][s4] = 1;
                }
            }
        }
    }
    
    /**
     * Resets rings 0 to 4 and offsets -4 to 4 (columns 0 to 8), so sightRange must be 4 or less
     * for the scan and markShadow to stay within what is cleared.
     */
    public void clearShadow(int enemyIndex) {
        for (int s3 = 0; s3 < 5; s3++) {
                for (int s4 = 0; s4 < 9; s4++) {
                    shadowMask[enemyIndex][s3][s4] = 0;
                }
        }
    }

    /**
     * Text added while a banner is showing is appended to it, so two messages in one tick scroll
     * as one string. The counter restarts at 1, which replays the slide-in.
     */
    public void showMessage(String text) {
        if (this.message != null) {
            this.message += text;
        } else {
            this.message = text;
        }
        this.messageTimer = 1;
    }

    /**
     * Returns the facing (1..4) that moves from (fromCol, fromRow) toward (toCol, toRow), closing one
     * axis at a time. Same row gives 3 or 4 along the row; same column gives 1 or 2 along the column.
     * Otherwise the axis with the smaller gap goes first, and ties go to the column axis. Example:
     * (2,5) to (4,10) has col gap 2 < row gap 5 and returns 4. Equal points return 4.
     */
    public int directionTo(int fromCol, int fromRow, int toCol, int toRow) {


        int x = fromCol - toCol;
        int y = fromRow - toRow;
        if (x < 0) {
            x *= -1;
        }
        if (y < 0) {
            y *= -1;
        }
        if (y == 0) {
            if (fromCol > toCol) {
                return 3;
            } else {
                return 4;
            }
        }
        if (x == 0) {
            if (fromRow > toRow) {
                return 1;
            } else {
                return 2;
            }
        }
        if (x < y) {
            if (fromCol > toCol) {
                return 3;
            } else {
                return 4;
            }
        } else {
            if (fromRow > toRow) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    /**
     * Writes the mid-stage snapshot as one record in the "Command" store: counters and markers,
     * both grid layers, the present heroes and every guard. loadGame reads the fields back in this
     * exact order, so any change here needs the same change there.
     */
    public void saveGame() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        RecordStore recordStore = null;

        try {
            dataOutputStream.writeInt(stage);
            dataOutputStream.writeInt(currentHero);
            dataOutputStream.writeInt(killCount);
            
            dataOutputStream.writeInt(treasureCount);
            dataOutputStream.writeInt(score);
            dataOutputStream.writeInt(totalScore);
            dataOutputStream.writeInt(marker1Col);
            dataOutputStream.writeInt(marker1Row);
            dataOutputStream.writeInt(marker2Col);
            dataOutputStream.writeInt(marker2Row);
            dataOutputStream.writeInt(marker3Col);
            dataOutputStream.writeInt(marker3Row);
            dataOutputStream.writeInt(bombCol);
            dataOutputStream.writeInt(bombRow);
            dataOutputStream.writeInt(fuseTimer);
            dataOutputStream.writeInt(alarm);
            dataOutputStream.writeBoolean(cursorMode);

            // Grid cells are written column by column (bufCols columns of bufRows cells), layer 0 then
            // layer 1 for each cell. loadGame reads in the same order, so both sizes must match at
            // save and load.
            for (int col = 0; col < bufCols; col++) {
                  for (int row = 0; row < bufRows; row++) {
                        dataOutputStream.writeInt(grid[0][row][col]);
                        dataOutputStream.writeInt(grid[1][row][col]);
                        }
                   }
            
            //save heroes
            
              for (int x = 0; x < 4; x++) {
            // Only present heroes are written, each prefixed by its slot. loadGame reads one
            // record for each slot with heroPresent 1, so the two counts must agree.
            if (heroes[x] != null){
                                dataOutputStream.writeInt(x);						//hero slot index
                                dataOutputStream.writeInt(heroes[x].x);
                                dataOutputStream.writeInt(heroes[x].y);
                                dataOutputStream.writeInt(heroes[x].state);
                                dataOutputStream.writeInt(heroes[x].direction);
                                dataOutputStream.writeInt(heroes[x].lives);
                                dataOutputStream.writeInt(heroes[x].selectedSlot);
                                dataOutputStream.writeInt(heroes[x].quickSlotA);
                                dataOutputStream.writeInt(heroes[x].quickSlotB);
                                
                            for (int i = 0; i < 6; i++) {
                                dataOutputStream.writeInt(heroes[x].skills[i]);
                            }
                            dataOutputStream.writeBoolean(heroes[x].dead);
                            dataOutputStream.writeInt(heroes[x].arrows);                               
            }
            
          
            }	

                        // Every enemy slot is written, including dead ones. A null slot throws, and
                        // the catch then skips the store write.
                        for (int x = 0; x < enemies.length; x++) {
                            
                                dataOutputStream.writeInt(enemies[x].direction);
                                dataOutputStream.writeInt(enemies[x].x);
                                dataOutputStream.writeInt(enemies[x].y);
                                dataOutputStream.writeInt(enemies[x].col);
                                dataOutputStream.writeInt(enemies[x].row);
                                dataOutputStream.writeInt(enemies[x].waitTimer);
                                dataOutputStream.writeInt(enemies[x].lives);
                                dataOutputStream.writeInt(enemies[x].walkDirection);
                                dataOutputStream.writeBoolean(enemies[x].hasGold);
                                dataOutputStream.writeBoolean(enemies[x].dead);
                                dataOutputStream.writeInt(enemies[x].targetCol);
                                dataOutputStream.writeInt(enemies[x].targetRow);
                                dataOutputStream.writeBoolean(enemies[x].forward);
                                dataOutputStream.writeInt(enemies[x].waypoint);
                                
                            
            }	
        byte[] bytes = byteArrayOutputStream.toByteArray();

            //---------------------save rms-------------------------

            recordStore = RecordStore.openRecordStore("Command", true);

            // A new store gets the record with id 1, and later saves overwrite record 1, so the
            // store holds one snapshot.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(bytes, 0, bytes.length);
            } else {
                recordStore.setRecord(1, bytes, 0, bytes.length);
            }

            // Closed and set to null here, so the finally block does not close it a second time.
            recordStore.closeRecordStore();
            recordStore = null;

        } catch (Exception ex) {
            System.out.println("error in save");
        } finally {
            try {
                if (recordStore != null) recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Restores the snapshot from the "Command" store. The store is opened without creating it, so
     * with no save the open throws and the exception is only printed.
     */
    public void loadGame() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("Command", false);
            if (recordStore.getNumRecords() != 0) {

                byte[] datastream = recordStore.getRecord(1);

                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(datastream);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);



                stage = dataInputStream.readInt();
                
                
                currentHero = dataInputStream.readInt();
                killCount = dataInputStream.readInt();
             
                treasureCount = dataInputStream.readInt();
                score = dataInputStream.readInt();
		
                totalScore = dataInputStream.readInt();
                
                // Builds the level for the saved stage first; every field read after this line
                // then overwrites the freshly built state with the saved one.
                mapLoader.setupLevel(stage);
                
                marker1Col = dataInputStream.readInt();
                marker1Row = dataInputStream.readInt();
                marker2Col = dataInputStream.readInt();
                marker2Row = dataInputStream.readInt();
                marker3Col = dataInputStream.readInt();
                marker3Row = dataInputStream.readInt();
                bombCol = dataInputStream.readInt();
                bombRow = dataInputStream.readInt();
                fuseTimer = dataInputStream.readInt();
                alarm = dataInputStream.readInt();
                cursorMode = dataInputStream.readBoolean();

                for (int col = 0; col < bufCols; col++) {
                    for (int row = 0; row < bufRows; row++) {
                            grid[0][row][col] = dataInputStream.readInt();
                            grid[1][row][col] = dataInputStream.readInt();
                        }
                       
                   }
                                             for (int i = 0; i < 4; i++) {

						if (heroPresent[i] == 1)
						{
							// The stored slot number replaces the loop variable, so reading
							// continues from the slot named in the record. saveGame writes slots
							// in ascending order, so the two agree when the same heroes are
							// present.
							i = dataInputStream.readInt();
				heroes[i].x = dataInputStream.readInt();
				heroes[i].y = dataInputStream.readInt();
				// Cells are not stored; they are derived from the pixel position at 15 by 8 px per
				// cell.
				heroes[i].col = heroes[i].x / 15;
				heroes[i].row = heroes[i].y / 8;
				heroes[i].state = dataInputStream.readInt();
				heroes[i].direction = dataInputStream.readInt();
				heroes[i].lives = dataInputStream.readInt();
				heroes[i].selectedSlot = dataInputStream.readInt();
				heroes[i].quickSlotA = dataInputStream.readInt();
				heroes[i].quickSlotB = dataInputStream.readInt();
				
				for (int x = 0; x < 6; x++)
				{
					heroes[i].skills[x] = dataInputStream.readInt();
					
				}
				heroes[i].dead = dataInputStream.readBoolean();
                                        heroes[i].arrows = dataInputStream.readInt();
                                    }

         
        }
      
                // Guard state and frame are not in the record, so restored guards keep whatever
                // values they had before these reads.
                for (int x = 0; x < enemies.length; x++) {
                            
                                enemies[x].direction = dataInputStream.readInt();
                                enemies[x].x = dataInputStream.readInt();
                                enemies[x].y = dataInputStream.readInt();
                                enemies[x].col = dataInputStream.readInt();
                                enemies[x].row = dataInputStream.readInt();
                                enemies[x].waitTimer = dataInputStream.readInt();
                                enemies[x].lives = dataInputStream.readInt();
                                enemies[x].walkDirection = dataInputStream.readInt();
                                enemies[x].hasGold = dataInputStream.readBoolean();
                                enemies[x].dead = dataInputStream.readBoolean();
                                enemies[x].targetCol = dataInputStream.readInt();
                                enemies[x].targetRow = dataInputStream.readInt();
                                enemies[x].forward = dataInputStream.readBoolean();
                                enemies[x].waypoint = dataInputStream.readInt();
                                
                            
            }	
                                        
                            

                recordStore.closeRecordStore();
                recordStore = null;
            } else {
                recordStore.closeRecordStore();
                recordStore = null;
            }
        } catch (Exception ex) {
            System.out.println(ex);

        } finally {
            try {
                if (recordStore != null) recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Applies the pending action to play. updateKeys calls it on every play tick without an open
     * panel, also when keyState is 9 (no key), and case 9 below relies on that.
     */
    public void handleAction() {
        // Input is ignored while a message or dialog is shown, and after stageResult is set.
        if (message == null && dialogTitle == null) {
            if (stageResult != 0) {
                return;
            }
            // non-directional actions fire only once per key press
            if (keyState != 2 && keyState != 3 && keyState != 0 && keyState != 1) {
                // A non-directional action runs only while lastKey is 9. Setting lastKey to
                // this action makes later calls return until lastKey is set back to 9, so
                // holding the key does not repeat the action. Directions 0 to 3 skip this check
                // and repeat on every call.
                if (lastKey != 9) {
                    return;
                }
                lastKey = keyState;
            }
            if (tutorialActive) {
                // actionCounts is indexed by the raw action value, so it must have a slot for every
                // action that can reach this point.
                actionCounts[keyState]++;
            }
            switch (keyState) {
                case 0:
                    // Directions 0 to 3 (up, down, left, right) become facings 1 to 4. Outside
                    // cursor mode they turn and walk the hero; in cursor mode they pan the camera.
                    if (!cursorMode) {
                        heroes[currentHero].direction = 1;
                        moveHero(1);
                        break;
                    }
                    moveCursor(1);
                    break;
                case 1:
                    if (!cursorMode) {
                        heroes[currentHero].direction = 2;
                        moveHero(2);
                        break;
                    }
                    moveCursor(2);
                    break;
                case 2:
                    if (!cursorMode) {
                        heroes[currentHero].direction = 3;
                        moveHero(3);
                        break;
                    }
                    moveCursor(3);
                    break;
                case 3:
                    if (!cursorMode) {
                        heroes[currentHero].direction = 4;
                        moveHero(4);
                        break;
                    }
                    moveCursor(4);
                    break;
                case 4:
                    if (!cursorMode) {
                        // Fire uses the selected skill, except in state 5. In state 8, which
                        // pickUp sets when a body is lifted, only skill 1 is allowed, and it drops
                        // the body.
                        if (heroes[currentHero].state != 5) {
                            if (heroes[currentHero].state == 8 && heroes[currentHero].skills[heroes[currentHero].selectedSlot] != 1) {
                                showMessage("\u8bf7\u5148\u653e\u4e0b\u5c38\u4f53\uff0c\u518d\u8fdb\u884c\u6280\u80fd\u5207\u6362\u3002");
                                break;
                            }
                            useSkill(heroes[currentHero].skills[heroes[currentHero].selectedSlot]);
                        }
                        break;
                    }
                    if (heroes[currentHero].state != 3 && heroes[currentHero].state != 7) {
                        // The screen centre in world pixels; cursorY - 10 is cameraY + 160. The
                        // guard box matches launchProjectile: 12 px on either side of the guard's
                        // x and up to 24 px above its y.
                        int cursorX = cameraX + screenWidth / 2;
                        int cursorY = cameraY + screenHeight / 2 + 10;
                        if (heroes[currentHero].targetRow != -1 && grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol] >= 45
                                && cursorX >= enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol] - 45].x - 12
                                && cursorX <= enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol] - 45].x + 12
                                && cursorY - 10 <= enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol] - 45].y
                                && cursorY - 10 >= enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol] - 45].y - 24) {
                            viewedEnemy = grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol] - 45;
                        }
                        break;
                    }
                    // Skills 3 and 5 keep cursor mode on for the next shot; any other skill leaves
                    // cursor mode first.
                    if (heroes[currentHero].skills[heroes[currentHero].selectedSlot] != 3 && heroes[currentHero].skills[heroes[currentHero].selectedSlot] != 5) {
                        cursorMode = false;
                    }
                    useSkill(heroes[currentHero].skills[heroes[currentHero].selectedSlot]);
                    break;
                case 5:
                    break;
                case 6:
                    cursorMode = !cursorMode;
                    break;
                // 9 means no key. Because this runs on every play tick, an idle tick returns a
                // walking hero (state 1) to standing, which is how walking stops; the listed
                // states are left alone.
                case 9:
                    if (heroes[currentHero].state != 7 && heroes[currentHero].state != 2 && heroes[currentHero].state != 3 && heroes[currentHero].state != 5 && heroes[currentHero].state != 8
                            && heroes[currentHero].state != 6) {
                        heroes[currentHero].state = 0;
                        heroes[currentHero].frame = 0;
                    }
                    break;
                case 10:
                    // cycle to the next non-empty slot
                    do {
                        heroes[currentHero].selectedSlot++;
                        if (heroes[currentHero].selectedSlot >= 6) {
                            heroes[currentHero].selectedSlot = 0;
                        }
                    } while (heroes[currentHero].skills[heroes[currentHero].selectedSlot] == 0);
                    // Changing skill while aiming (state 3 or 7) ends the aim: the hero stands and
                    // cursor mode ends.
                    if (heroes[currentHero].state != 3 && heroes[currentHero].state != 7) {
                        break;
                    }
                    heroes[currentHero].state = 0;
                    heroes[currentHero].frame = 0;
                    cursorMode = false;
                    break;
                case 11:
                    // The 9 key switches between state 2 and walking (1), and a hero in state 3
                    // leaves cursor mode on the way into state 2. States 8 and 5 ignore it.
                    if (heroes[currentHero].state != 8 && heroes[currentHero].state != 5) {
                        if (heroes[currentHero].state != 2) {
                            if (heroes[currentHero].state == 3) {
                                cursorMode = false;
                            }
                            heroes[currentHero].state = 2;
                        } else {
                            heroes[currentHero].state = 1;
                        }
                        heroes[currentHero].frame = 0;
                    }
                    break;
                case 12:
                    useSkill(heroes[currentHero].skills[heroes[currentHero].quickSlotA]);
                    break;
                case 13:
                    useSkill(heroes[currentHero].skills[heroes[currentHero].quickSlotB]);
                    break;
                case 14:
                    // Before switching, a walking hero is stopped so it is not left walking, and
                    // an aiming hero gives up cursor mode.
                    if (heroes[currentHero].state == 1) {
                        heroes[currentHero].state = 0;
                        heroes[currentHero].frame = 0;
                    }
                    if (heroes[currentHero].state == 3) {
                        cursorMode = false;
                    }
                    // switch to the next living hero
                    for (int offset = 1; offset < 5; offset++) {
                        int index = currentHero + offset;
                        if (index >= 4) {
                            index -= 4;
                        }
                        if (heroPresent[index] == 1 && !heroes[index].dead) {
                            currentHero = index;
                            break;
                        }
                    }
                    // The new hero gets cursor mode back if it was aiming with skill 3 (state 3).
                    if (heroes[currentHero].state == 3) {
                        cursorMode = true;
                    }
                    updateCamera();
                    break;
                default:
                    keyState = 9;
                    break;
            }
            return;
        }
    }

    /**
     * Walks the current hero a few pixels in the given facing (1 up, 2 down, 3 left, 4 right) when
     * canMove allows. When the hero crosses into another cell its grid entries move with it, and
     * the camera scrolls to keep it in view.
     */
    public void moveHero(int direction) {
        // The normal step is 4 px; state 2 moves 3 px. States 2 and 8 keep their own animation and
        // cycle frames 0 to 3 here, and other states switch to walking (state 1).
        int step = 4;
        if (heroes[currentHero].state != 2 && heroes[currentHero].state != 1 && heroes[currentHero].state != 8 && heroes[currentHero].state != 5) {
            heroes[currentHero].state = 1;
            heroes[currentHero].frame = 0;
        }
        if (heroes[currentHero].state == 2) {
            step = 3;
            heroes[currentHero].frame++;
            if (heroes[currentHero].frame >= 4) {
                heroes[currentHero].frame = 0;
            }
        }
        if (heroes[currentHero].state == 8) {
            heroes[currentHero].frame++;
            if (heroes[currentHero].frame >= 4) {
                heroes[currentHero].frame = 0;
            }
        }
        int oldCol = heroes[currentHero].x / 15;
        int oldRow = heroes[currentHero].y / 8;
        switch (direction) {
            case 1:
                if (canMove(heroes[currentHero], 1)) {
                    heroes[currentHero].y -= step;
                }
                break;
            case 2:
                if (canMove(heroes[currentHero], 2)) {
                    heroes[currentHero].y += step;
                }
                break;
            case 3:
                if (canMove(heroes[currentHero], 3)) {
                    heroes[currentHero].x -= step;
                }
                break;
            case 4:
                if (canMove(heroes[currentHero], 4)) {
                    heroes[currentHero].x += step;
                }
                break;
            default:
                break;
        }
        int newCol = heroes[currentHero].col = heroes[currentHero].x / 15;
        int newRow = heroes[currentHero].row = heroes[currentHero].y / 8;
        // Crossing into a new cell moves the hero's code, and its grid[1] count of 4, to that
        // cell; the guards' sight scan and targeting read the hero from those cells.
        if (newCol != oldCol || oldRow != newRow) {
            grid[1][newRow][newCol] += 4;
            grid[1][oldRow][oldCol] -= 4;
            grid[0][newRow][newCol] = grid[0][oldRow][oldCol];
            grid[0][oldRow][oldCol] = -1;
        }
        // keep the hero inside the visible area
        if (heroes[currentHero].x < cameraX + 30) {
            cameraX = heroes[currentHero].x - 30;
            drawMap(graphics);
        }
        if (heroes[currentHero].x > cameraX + screenWidth - 30) {
            cameraX = heroes[currentHero].x - screenWidth + 30;
            drawMap(graphics);
        }
        if (heroes[currentHero].y < cameraY + 30) {
            cameraY = heroes[currentHero].y - 30;
            drawMap(graphics);
        }
        if (heroes[currentHero].y > cameraY + screenHeight - 15) {
            cameraY = heroes[currentHero].y - screenHeight + 15;
            drawMap(graphics);
        }
    }

    /**
     * Carries out one skill id for the current hero. The skill tables in drawStateScreen, indexed
     * by id - 1, name them: 1 hand, 2 dagger, 3 thrown weapon, 4 swim, 5 bow, 6 lure, 7 gunpowder,
     * 8 axe, 9 trap, 11 salve, 12 gold. Ids without a case do nothing.
     */
    public void useSkill(int skill) {
        currentSkill = skill;
        System.out.println(heroes[currentHero].skills[heroes[currentHero].selectedSlot]);
        switch (skill) {
            case 1:
                // Hand: picks up the faced target, or drops the body with putItem(11) while one is
                // carried (state 8).
                if (heroes[currentHero].state != 2 && heroes[currentHero].state != 8) {
                    heroes[currentHero].state = 0;
                    heroes[currentHero].frame = 0;
                }
                if (heroes[currentHero].state != 8) {
                    pickUp();
                    break;
                }
                putItem(11);
                break;
            case 2:
                // A dagger kill needs a faced tile with flag 3 or 8, and it cannot happen while
                // aiming or in cursor mode. It adds 40 to score.
                if (heroes[currentHero].targetCol != -1 && !cursorMode && heroes[currentHero].state != 7
                        && (grid[1][heroes[currentHero].targetRow][heroes[currentHero].targetCol] == 3 || grid[1][heroes[currentHero].targetRow][heroes[currentHero].targetCol] == 8)) {
                    // The target's grid code is passed on as it is, because killEnemy expects a
                    // guard code (45 and up).
                    heroes[currentHero].state = 9;
                    heroes[currentHero].frame = 0;
                    killEnemy(grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol]);
                    score += 40;
                    showMessage("\u4f7f\u7528\u5315\u9996\u65e0\u58f0\u6697\u6740\uff0c\u6280\u672f\u8bc4\u520640\u5206\u3002");
                }
                break;
            case 3:
                System.out.println("kkjljl;k");
                // Thrown weapon, two presses. The first enters aim state 3 with cursor mode and
                // recentres the camera. The second fires if the screen centre is within 3 columns
                // and 6 rows of a point 15 px above the hero's feet. Example: hero col 10 and
                // centre col 13 give 9 < 16 and it fires; col 14 gives 16 and it does not.
                if (heroes[currentHero].state == 3) {
                    int cursorCol = (cameraX + screenWidth / 2) / 15;
                    int cursorRow = (cameraY + screenHeight / 2) / 8;
                    int heroCol = heroes[currentHero].x / 15;
                    int heroRow = (heroes[currentHero].y - 15) / 8;
                    if ((cursorCol - heroCol) * (cursorCol - heroCol) < 16 && (cursorRow - heroRow) * (cursorRow - heroRow) < 49) {
                        heroes[currentHero].frame = 1;
                        System.out.println("2kkjljl;k");
                        launchProjectile();
                        System.out.println("3kkjljl;k");
                        playSound(3);
                        System.out.println("4kkjljl;k");
                    }
                    break;
                }
                heroes[currentHero].state = 3;
                heroes[currentHero].frame = 0;
                cursorMode = true;
                updateCamera();
                break;
            case 4:
                {
                    // Swim: the cell checked is one up, two down, two left or one right. Only a
                    // cell whose layer 1 is exactly 6 lets the hero in, moving its code and count
                    // of 4 there and entering state 5.
                    int dCol = 0;
                    int dRow = 0;
                    if (heroes[currentHero].direction == 1) {
                        dRow--;
                    }
                    if (heroes[currentHero].direction == 2) {
                        dRow += 2;
                    }
                    if (heroes[currentHero].direction == 3) {
                        dCol -= 2;
                    }
                    if (heroes[currentHero].direction == 4) {
                        dCol++;
                    }
                    if (grid[1][heroes[currentHero].row + dRow][heroes[currentHero].col + dCol] == 6) {
                        grid[1][heroes[currentHero].row + dRow][heroes[currentHero].col + dCol] += 4;
                        grid[1][heroes[currentHero].row][heroes[currentHero].col] -= 4;
                        grid[0][heroes[currentHero].row + dRow][heroes[currentHero].col + dCol] = grid[0][heroes[currentHero].row][heroes[currentHero].col];
                        grid[0][heroes[currentHero].row][heroes[currentHero].col] = -1;
                        heroes[currentHero].row += dRow;
                        heroes[currentHero].col += dCol;
                        heroes[currentHero].y += 8 * dRow;
                        heroes[currentHero].x += 15 * dCol;
                        heroes[currentHero].state = 5;
                        heroes[currentHero].frame = 0;
                    }
                    break;
                }
            case 5:
                // Bow, two presses like skill 3, with a range of 6 columns and 9 rows. Each shot
                // uses an arrow; with none left, the count stays 0, a banner says so and no shot
                // is made. Example: with 1 arrow the press fires and leaves 0, and the next press
                // shows the banner.
                if (heroes[currentHero].state == 7) {
                    int cursorCol = (cameraX + screenWidth / 2) / 15;
                    int cursorRow = (cameraY + screenHeight / 2) / 8;
                    int heroCol = heroes[currentHero].x / 15;
                    int heroRow = (heroes[currentHero].y - 15) / 8;
                    if ((cursorCol - heroCol) * (cursorCol - heroCol) < 49 && (cursorRow - heroRow) * (cursorRow - heroRow) < 100) {
                        heroes[currentHero].arrows--;
                        if (heroes[currentHero].arrows < 0) {
                            heroes[currentHero].arrows = 0;
                            showMessage("\u5f13\u7bad\u7528\u5b8c\uff01");
                            break;
                        }
                        heroes[currentHero].frame = 0;
                        launchProjectile();
                        playSound(3);
                    }
                    break;
                }
                heroes[currentHero].state = 7;
                heroes[currentHero].frame = 0;
                cursorMode = true;
                updateCamera();
                break;
            case 6:
                // Lure sets state 6. updateEnemies handles hero slot 1 in this state separately: a
                // guard that sees it starts a wait instead of attacking.
                heroes[currentHero].state = 6;
                heroes[currentHero].frame = 0;
                break;
            case 7:
                if (heroes[currentHero].state != 2) {
                    heroes[currentHero].state = 0;
                    heroes[currentHero].frame = 0;
                }
                // Only one bomb can be on the map at a time. bombCol is reset to -1 when the bomb
                // is picked up.
                if (bombCol == -1) {
                    putItem(12);
                }
                break;
            case 8:
                if (heroes[currentHero].state != 2) {
                    heroes[currentHero].state = 0;
                    heroes[currentHero].frame = 0;
                }
                // Skill 8 goes through pickUp; with currentSkill 8, a kind 2 hero can also remove
                // cells holding code 4 or 5.
                pickUp();
                break;
            case 9:
                if (heroes[currentHero].state != 2) {
                    heroes[currentHero].state = 0;
                    heroes[currentHero].frame = 0;
                }
                putItem(8);
                break;
            case 11:
                {
                    if (heroes[currentHero].targetRow == -1) {
                        break;
                    }
                    // Salve: heals the faced hero by one life, up to 3. Only hero 3 can face
                    // another hero, because hasTargetAt accepts hero codes only for it.
                    int targetId = grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol];
                    // ids 41..44 are the heroes
                    if (targetId >= 41 && targetId <= 44) {
                        heroes[targetId - 41].lives++;
                        if (heroes[targetId - 41].lives > 3) {
                            heroes[targetId - 41].lives = 3;
                        }
                        heroes[targetId - 41].healed = true;
                    }
                    break;
                }
            case 12:
                if (heroes[currentHero].state != 2) {
                    heroes[currentHero].state = 0;
                    heroes[currentHero].frame = 0;
                }
                putItem(7);
                break;
            default:
                break;
        }
    }

    /**
     * Drops an object into the cell in front of the current hero if canMove finds that cell
     * passable. item is both the amount added to grid[1] and the selector of the grid[0] code: 7
     * gold (24), 8 trap (25), 11 body (27), 12 bomb (26). pickUp, updateEnemies and drawExplosion
     * subtract the same amounts when they remove these objects.
     */
    public void putItem(int item) {
        try {
            int dCol = 0;
            int dRow = 0;
            if (heroes[currentHero].direction == 1) {
                dRow--;
            }
            if (heroes[currentHero].direction == 2) {
                dRow++;
            }
            if (heroes[currentHero].direction == 3) {
                dCol--;
            }
            if (heroes[currentHero].direction == 4) {
                dCol++;
            }
            if (canMove(heroes[currentHero], heroes[currentHero].direction)) {
                int objectId = 0;
                switch (item) {
                    case 7:
                        objectId = 24;
                        // The used skill is taken from the selected slot first, then quick slot B,
                        // then quick slot A; only the first match is cleared.
                        if (heroes[currentHero].skills[heroes[currentHero].selectedSlot] == 12) {
                            heroes[currentHero].skills[heroes[currentHero].selectedSlot] = 0;
                            break;
                        }
                        if (heroes[currentHero].skills[heroes[currentHero].quickSlotB] == 12) {
                            heroes[currentHero].skills[heroes[currentHero].quickSlotB] = 0;
                            break;
                        }
                        if (heroes[currentHero].skills[heroes[currentHero].quickSlotA] == 12) {
                            heroes[currentHero].skills[heroes[currentHero].quickSlotA] = 0;
                        }
                        break;
                    case 8:
                        objectId = 25;
                        if (heroes[currentHero].skills[heroes[currentHero].selectedSlot] == 9) {
                            heroes[currentHero].skills[heroes[currentHero].selectedSlot] = 0;
                            break;
                        }
                        if (heroes[currentHero].skills[heroes[currentHero].quickSlotB] == 9) {
                            heroes[currentHero].skills[heroes[currentHero].quickSlotB] = 0;
                            break;
                        }
                        if (heroes[currentHero].skills[heroes[currentHero].quickSlotA] == 9) {
                            heroes[currentHero].skills[heroes[currentHero].quickSlotA] = 0;
                        }
                        break;
                    case 11:
                        objectId = 27;
                        // In stage 1, a body dropped within one cell of a marker clears that
                        // marker, and a delivery while killCount is 3 wins the stage.
                        if (stage == 1) {
                            System.out.println(new StringBuffer().append("killnum").append(killCount).toString());
                            if (heroes[currentHero].row + dRow >= marker1Row - 1 && heroes[currentHero].row + dRow <= marker1Row + 1 && heroes[currentHero].col + dCol >= marker1Col - 1
                                    && heroes[currentHero].col + dCol <= marker1Col + 1) {
                                marker1Col = -1;
                                marker1Row = -1;
                                if (stage == 1 && killCount == 3) {
                                    stageResult = 1;
                                } else {
                                    showMessage("\u5c38\u4f53\u5df2\u7ecf\u642c\u8fd0\u5230\u6307\u5b9a\u5730\u70b9");
                                }
                            }
                            if (heroes[currentHero].row + dRow >= marker2Row - 1 && heroes[currentHero].row + dRow <= marker2Row + 1 && heroes[currentHero].col + dCol >= marker2Col - 1
                                    && heroes[currentHero].col + dCol <= marker2Col + 1) {
                                marker2Col = -1;
                                marker2Row = -1;
                                if (stage == 1 && killCount == 3) {
                                    stageResult = 1;
                                } else {
                                    showMessage("\u5c38\u4f53\u5df2\u7ecf\u642c\u8fd0\u5230\u6307\u5b9a\u5730\u70b9");
                                }
                            }
                            if (heroes[currentHero].row + dRow >= marker3Row - 1 && heroes[currentHero].row + dRow <= marker3Row + 1 && heroes[currentHero].col + dCol >= marker3Col - 1
                                    && heroes[currentHero].col + dCol <= marker3Col + 1) {
                                marker3Col = -1;
                                marker3Row = -1;
                                if (stage == 1 && killCount == 3) {
                                    stageResult = 1;
                                } else {
                                    showMessage("\u5c38\u4f53\u5df2\u7ecf\u642c\u8fd0\u5230\u6307\u5b9a\u5730\u70b9");
                                }
                            }
                        }
                        heroes[currentHero].state = 0;
                        heroes[currentHero].frame = 0;
                        // A body also adds 2 to the cell on its left, matching the 2 that pickUp
                        // and updateEnemies subtract there when the body is removed.
                        grid[1][heroes[currentHero].row + dRow][heroes[currentHero].col + dCol - 1] += 2;
                        break;
                    case 12:
                        objectId = 26;
                        // With unlimitedBombs on, the bomb skill stays in its slot.
                        if (!unlimitedBombs) {
                            if (heroes[currentHero].skills[heroes[currentHero].selectedSlot] == 7) {
                                heroes[currentHero].skills[heroes[currentHero].selectedSlot] = 0;
                            } else if (heroes[currentHero].skills[heroes[currentHero].quickSlotB] == 7) {
                                heroes[currentHero].skills[heroes[currentHero].quickSlotB] = 0;
                            } else if (heroes[currentHero].skills[heroes[currentHero].quickSlotA] == 7) {
                                heroes[currentHero].skills[heroes[currentHero].quickSlotA] = 0;
                            }
                        }
                        bombRow = heroes[currentHero].row + dRow;
                        bombCol = heroes[currentHero].col + dCol;
                        // The bomb's position and fuse are stored; drawExplosion counts the fuse
                        // down.
                        fuseTimer = 59;
                        break;
                    default:
                        break;
                }
                // The object code and the grid[1] amount are written only after canMove has
                // passed; an item with no case would write code 0 and still add its own value.
                grid[0][heroes[currentHero].row + dRow][heroes[currentHero].col + dCol] = objectId;
                grid[1][heroes[currentHero].row + dRow][heroes[currentHero].col + dCol] += item;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("exception in put_thing ").append(e).toString());
        }
    }

    /**
     * Acts on the target cell found by findNearbyTarget or drawAimMarker. Each removal subtracts
     * exactly what was added when the object was placed.
     */
    public void pickUp() {
        // A targetCol of -1 means the hero faces no tile.
        if (heroes[currentHero].targetCol == -1) {
            return;
        }
        int col = heroes[currentHero].targetCol;
        int row = heroes[currentHero].targetRow;
        switch (grid[0][row][col]) {
            case 4:
            case 5:
                // Codes 4 and 5 are cleared outright, with grid[1] set to 0, by a kind 2 hero
                // using skill 8. That hero enters state 4 with its timer reset.
                if (heroes[currentHero].kind == 2 && currentSkill == 8) {
                    heroes[currentHero].state = 4;
                    heroes[currentHero].stateTimer = 0;
                    heroes[currentHero].frame = 0;
                    grid[1][row][col] = 0;
                    grid[0][row][col] = -1;
                }
                break;
            case 24:
                // Any hero can take gold: skill 12 goes into the first empty slot, and the gold
                // leaves the map even when no slot is empty.
                for (int slot = 0; slot < 6; slot++) {
                    if (heroes[currentHero].skills[slot] == 0) {
                        heroes[currentHero].skills[slot] = 12;
                        break;
                    }
                }
                grid[1][row][col] -= 7;
                grid[0][row][col] = -1;
                break;
            case 25:
            case 28:
                // Objects 25, 26 and 28 can be collected only by kind 2 heroes. Picking up the
                // bomb (26) resets its position and fuse to -1, so skill 7 can place it again.
                if (heroes[currentHero].kind == 2) {
                    for (int slot = 0; slot < 6; slot++) {
                        if (heroes[currentHero].skills[slot] == 0) {
                            heroes[currentHero].skills[slot] = 9;
                            break;
                        }
                    }
                    grid[1][row][col] -= 8;
                    grid[0][row][col] = -1;
                }
                break;
            case 26:
                if (heroes[currentHero].kind == 2) {
                    for (int slot = 0; slot < 6; slot++) {
                        if (heroes[currentHero].skills[slot] == 0) {
                            heroes[currentHero].skills[slot] = 7;
                            break;
                        }
                    }
                    grid[1][row][col] -= 12;
                    grid[0][row][col] = -1;
                    bombCol = -1;
                    bombRow = -1;
                    fuseTimer = -1;
                }
                break;
            // Only a kind 0 hero lifts a body. The body's amounts leave its cell and the cell on
            // its left, and the hero enters state 8 until skill 1 drops the body.
            case 27:
                if (heroes[currentHero].kind == 0) {
                    grid[1][row][col] -= 11;
                    grid[1][row][col - 1] -= 2;
                    grid[0][row][col] = -1;
                    heroes[currentHero].state = 8;
                    heroes[currentHero].frame = 0;
                }
                break;
            default:
                break;
        }
    }

	public void killEnemy(int i) {
		System.out.println(new StringBuffer().append("kill enemy ").append(i).toString());
		// The parameter is a grid code, not an index: enemy codes start at 45, so code 45 is
		// enemies[0]. launchProjectile passes enemyIndex + 45.
		enemies[i - 45].alerted = false;
		enemies[i - 45].targetCol = -1;
		enemies[i - 45].targetRow = -1;
		// The guard's cell becomes a body: the guard's 3 is removed from grid[1], the body's 11 is
		// added, and 2 more go on the cell to its left.
		grid[0][enemies[i - 45].row][enemies[i - 45].col] = 27;//杀死敌人后留下的尸身
		
		grid[1][enemies[i - 45].row][enemies[i - 45].col] -= 3;
		
		grid[1][enemies[i - 45].row][enemies[i - 45].col] += 11;//尸身
		grid[1][enemies[i - 45].row][enemies[i - 45].col - 1] += 2;
		
		//在相邻的可通行格子上留下物品
		if (enemies[i - 45].hasGold) {
			// A guard holding gold drops it on the first passable neighbour, checked right, left,
			// below, then above; with none free, the gold is lost.
			int dx = 0;
			int dy = 0;
			if (isWalkable(enemies[i - 45].col + 1, enemies[i - 45].row)) {
				dx++;
			} else if (isWalkable(enemies[i - 45].col - 1, enemies[i - 45].row)) {
				dx--;
			} else if (isWalkable(enemies[i - 45].col, enemies[i - 45].row + 1)) {
				dy++;
			} else if (isWalkable(enemies[i - 45].col, enemies[i - 45].row - 1)) {
				dy--;
			}
			if (dx != 0 || dy != 0) {
				grid[0][enemies[i - 45].row + dy][enemies[i - 45].col + dx] = 24;
				grid[1][enemies[i - 45].row + dy][enemies[i - 45].col + dx] += 7;
			}
		}
		
		//教学模式
		if (tutorialActive) {
			if (tutorialStep == 17) {
				tutorialStep++;
				actionCounts[11] = 0;
				actionCounts[14] = 0;
			} else {
				showMessage("教学顺序出现异常，退出教学模式，下次请根据教学内容来进行操作，谢谢配合！");
				tutorialStep = 0;
				tutorialActive = false;
				marker1Col = -1;
				marker1Row = -1;
			}
		}
		
		// Stage 1: guards 0, 1 and 2 each set the marker where their body must be carried. The
		// banner appears only while fuseTimer is 0.
		if (stage == 1) {
			if (i - 45 == 0) {
				marker1Col = 35;
				marker1Row = 15;
			}
			if (i - 45 == 1) {
				marker2Col = 52;
				marker2Row = 34;
			}
			if (i - 45 == 2) {
				marker3Col = 28;
				marker3Row = 48;
			}
			if (fuseTimer == 0) {
				showMessage("请将尸体搬运到箭头指定地点！");
			}
			cursorMode = false;
		} else if (stage == 5) {
			if (i - 45 == 13) {
				marker1Col = -1;
				marker1Row = -1;
			}
			if (i - 45 == 9) {
				marker2Col = -1;
				marker2Row = -1;
			}
			if (i - 45 == 6) {
				marker3Col = -1;
				marker3Row = -1;
			}
		}
		
		// Clears viewedEnemy if it pointed at this enemy.
		if (viewedEnemy == i - 45) {
			viewedEnemy = -1;
		}
		enemies[i - 45].dead = true;
		// A hero that is not aiming returns to standing after the kill; its frame restarts in
		// either case.
		if (heroes[currentHero].state != 3 && heroes[currentHero].state != 7) {
			heroes[currentHero].state = 0;
		}
		heroes[currentHero].frame = 0;

		killCount += 1;
		System.out.println(new StringBuffer().append("killnum ").
				append(killCount).toString());
		
		System.gc();
	}

	/**
	 * 英雄阵亡处理
	 * heroId为阵亡的英雄id
	 * 
	 * */
	public void heroKilled(int heroId) {
		if (heroId == 3 && stage == 3) {//如果第3名英雄阵亡，且是第3关
			showMessage("敌人已将俘虏杀死，任务可能无法完成");
		}
		if (heroId == 0 && stage == 1) {//如果第0名英雄在第1关时阵亡
			showMessage("荆柯死亡，任务可能无法完成");
		}
		heroes[heroId].dead = true;//阵亡
		
		
		//检查是否所有在场角色都已阵亡
		int count;
		// The loop stops at the first hero who is present (heroPresent == 1) and not dead. Reaching
		// 4 means nobody is left.
		for (count = 0; count < 4; count += 1) {
			if (heroPresent[count] == 1 && !heroes[count].dead) {
				break;
			}
		}
		// stageResult 2 makes the next checkStepDone show the scoreboard as a loss.
		if (count >= 4) {
			stageResult = 2;
		}
		
		if (currentHero == heroId) {//当前角色为阵亡角色时，切换至其他角色
			// The next present, living slot after the dead one becomes current, and the camera
			// jumps to it. If none is left, currentHero stays on the dead hero.
			for (int i = 1; i < 5; i += 1) {
				int next = heroId + i;
				if (next >= 4) {
					next -= 4;
				}
				if (heroPresent[next] == 1 && !heroes[next].dead) {
					currentHero = next;
					updateCamera();
					break;
				}
			}

		}
	}
	
	
	/**
	 * 枪击测评
	 * */
	public void launchProjectile() {
		// Resolves one shot at the screen centre against the current target cell. Only a guard
		// target hit inside its box scores: the height band sets damage and points, the bow kills
		// outright, and a surviving guard turns on the shooter.
		aimState = 0;
		aimX = cameraX + screenWidth / 2;
		aimY = cameraY + screenHeight / 2 + 10;
		
		String msgToPlayer = "";
		
		if (heroes[currentHero].targetRow != -1) {
			int enemyIndex = grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol] - 45;
			// Example: a guard at y 200 has a head band from 176 to 180. A screen centre at world
			// y 180 that is within 5 px of the guard's x scores 30 and kills.
			if (enemyIndex >= 0 && aimX >= enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol]
					- 45].x - 12
					&& aimX <= enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol]
							- 45].x + 12 && aimY - 10 <= enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol]
							- 45].y && aimY - 10 >= enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol]
									- 45].y - 24) {
				
				System.out.println("gun attack");
				
				// Hit bands run upward from the enemy's y. Rows [y-24, y-19) are
				// the head, [y-19, y-8) the chest, and anything lower is the lower body.
				// A head hit is full only within 5 pixels sideways, otherwise it counts as the
				// shoulder.
				if (aimY - 10 >= enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol]
				                               - 45].y - 24 && aimY - 10 < enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol]
				                                                                   - 45].y - 19) {
					//射中头部
					if (aimX >= enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol] - 45].x - 5 && aimX <= enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol] - 45].x + 5) {
						
						score += 30;
						
						enemies[enemyIndex].lives = 0;
						
						msgToPlayer = "击中头部，技术评定30分。";
					} else {
						score += 5;
						enemies[enemyIndex].lives -= 1;
						
						msgToPlayer = "擦中肩膀，技术评定5分。";
					}
				} else if (aimY - 10 >= enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol]
						- 45].y - 19 && aimY - 10 < enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol]
								- 45].y - 8) {
					//射中胸部
					score += 10;
					enemies[enemyIndex].lives -= 2;
					
					msgToPlayer = "击中胸部，技术评定10分。";
				} else {
					enemies[enemyIndex].lives -= 1;
					
					score += 5;
					
					msgToPlayer = "击中下身，技术评定5分。";
				}
				// The bow (aim state 7) kills whatever band was hit, after that band's points have
				// been added.
				if (heroes[currentHero].state == 7) {
					enemies[enemyIndex].lives = 0;
				}
				if (enemies[enemyIndex].lives <= 0) {
					killEnemy(enemyIndex + 45);
					//给玩家显示提示信息
					showMessage(msgToPlayer);
					return;
				}
				// A surviving guard is alerted with the shooter's cell as its target and turns to
				// face it. An alarm that is already running is refilled to 119, but a calm one is
				// not started.
				enemies[enemyIndex].alerted = true;
				//将敌人的目标锁定到正在攻击的英雄上。
				enemies[enemyIndex].targetCol = heroes[currentHero].col;
				enemies[enemyIndex].targetRow = heroes[currentHero].row;
				
				if (alarm != 0) {
				    alarm = 119;
				}
				enemies[enemyIndex].direction = directionTo(enemies[enemyIndex].col,
						enemies[enemyIndex].row, heroes[currentHero].col,
						heroes[currentHero].row);
			}
		}
	}

	/**
	 * 镜头移动
	 * 
	 * @param direction 方向值
	 */
	public void moveCursor(int direction) {
		// The camera pans 13 px per press, or 5 px while aiming. A step that reaches a limit is
		// undone and the map is not redrawn: top -80 (a quarter screen), bottom mapRows*tileHeight
		// - 240, left 0, right mapCols*tileWidth - 240.
		int c = 13;
		if (heroes[currentHero].state == 7 || heroes[currentHero].state == 3) {
			c = 5;
		}
		switch (direction) {
		case 1://上
			cameraY -= c;
			if (cameraY <= -screenHeight / 4) {
				cameraY += c;
			} else {
				drawMap(graphics);
			}
			break;
		case 2://下
			cameraY += c;
			if (cameraY >= mapRows * tileHeight - 3 * screenHeight / 4) {
				cameraY -= c;
			} else {
				drawMap(graphics);
			}
			break;
		case 3://左
			cameraX -= c;
			if (cameraX <= 0) {
				cameraX += c;
			} else {
				drawMap(graphics);
			}
			break;
		case 4://右
			cameraX += c;
			if (cameraX >= mapCols * tileWidth - screenWidth) {
				cameraX -= c;
			} else {
				drawMap(graphics);
			}
			break;
		default:
			break;
		}
		// While aiming, the hero turns toward the new screen centre.
		updateFacing();
	}

	/**
	 * 根据镜头以及人物的位置来判断下一步转向
	 * */
	public void updateFacing() {
		// Only aiming heroes turn. The hero faces the screen centre along the axis with the larger
		// gap; equal gaps, or a centre on the hero's own row or column, leave the facing as it
		// was. Example: hero at (100, 215) and centre (160, 230) give gaps 60 and 30, so the
		// facing becomes 4.
		if (heroes[currentHero].state == 3 || heroes[currentHero].state == 7) {
			int pcx = cameraX + screenWidth / 2;
			int pcy = cameraY + screenHeight / 2;
			int ox = heroes[currentHero].x;
			int oy = heroes[currentHero].y - 15;
			
			//进行判断
			if (pcx > ox && pcy > oy) {
				if (pcx - ox > pcy - oy) {
					// 正右
					heroes[currentHero].direction = 4;
				} else if (pcx - ox < pcy - oy) {
					// 正下
					heroes[currentHero].direction = 2;
				}
			} else if (pcx > ox && pcy < oy) {
				if (pcx - ox > oy - pcy) {
					// 正右
					heroes[currentHero].direction = 4;
				} else if (pcx - ox < oy - pcy) {
					// 正上
					heroes[currentHero].direction = 1;
				}
			} else if (pcx < ox && pcy < oy) {
				if (ox - pcx > oy - pcy) {
					// 正左
					heroes[currentHero].direction = 3;
				} else if (ox - pcx < oy - pcy) {
					// 正上
					heroes[currentHero].direction = 1;
				}
			} else if (pcx < ox && pcy > oy) {
				if (ox - pcx > pcy - oy) {
					// 正左
					heroes[currentHero].direction = 3;
				} else if (ox - pcx < pcy - oy) {
					// 正下
					heroes[currentHero].direction = 2;
				}
			}
		}
	}

	/**
	 * 判断该格子是否可通行
	 * */
	public boolean isWalkable(int col, int row) {
		// Same passable set as canMove: 0, 1 and 5. There is no bounds check, so callers must pass
		// cells inside the grid.
		if (grid[1][row][col] == 0 || grid[1][row][col] == 1 || grid[1][row][col] == 5) {
			return true;
		}
		return false;
	}

	/**
	 * 移动英雄和敌人
	 * 
	 * unit{StageData} 对象
	 * dir{int} 方向
	 */
	public boolean canMove(StageData unit, int dir) {
		// Tests the cell the unit would step into from its current cell. It is not a pure test: in
		// state 5, a move onto dry ground ends state 5 and may shift the unit, and putItem calls
		// it too.
		boolean passable = true;
		int dc = 0;
		int dr = 0;
		
		// Tiles are 15x8 pixels, so x 47 gives column 3.
		int mc = unit.x / 15;//通过像素计算列数
		int mr = unit.y / 8;//通过像素计算行数

		// In state 2, moving up tests from 25 pixels above y.
		if (unit.state == 2 && dir == 1) {
			mr = (unit.y - 25) / 8;
		}

		switch (dir) {
		case 1://上
			// In state 5 the cell ahead is two up or two right, matching the offsets skill 4 used
			// to enter the water.
			if (unit.state == 5) {
				dr -= 2;
			} else {
				dr -= 1;
			}
			break;
		case 2:
			dr += 1;
			break;
		case 3:
			dc -= 1;
			break;
		case 4:
			if (unit.state == 5) {
				dc += 2;
			} else {
				dc += 1;
			}
			break;
		default:
			break;
		}
		if (unit.state == 5) {
			// Swimming continues over cells with value 6. Reaching a passable dry cell ends state
			// 5, and a move up or right also shifts the unit a whole cell (8 px or 15 px) onto it.
			if (grid[1][mr + dr][mc + dc] == 6) {
				passable = true;
			} else if (grid[1][mr + dr][mc + dc] == 0 || grid[1][mr + dr][mc + dc] == 1 || grid[1][mr + dr][mc + dc] == 5) {
				passable = true;
				unit.state = 0;
				unit.frame = 0;
				if (dir == 1) {
					unit.y -= 8;
				}
				if (dir == 4) {
					unit.x += 15;
				}
			} else {//阻挡
				passable = false;
			}
		} else {
			if (grid[1][mr + dr][mc + dc] == 0 || grid[1][mr + dr][mc + dc] == 1 || grid[1][mr + dr][mc + dc] == 5) {
				passable = true;
			} else {
				passable = false;
			}
		}
		return passable;
	}

	/**
	 * 关卡导入时的背景故事显示
	 */
	public void showStory() {
		// Queues the story banner for stages 1 to 5; other stage numbers show nothing.
		switch (stage) {// 关卡
		case 1:
			showMessage("\u79e6\u59cb\u7687\u767b\u57fa\u6ca1\u51e0\u5e74,\u4e3a\u4e86\u706d\u516d\u56fd,\u7edf\u4e00\u5929\u4e0b,\u5f00\u59cb\u5411\u71d5\u56fd\u53d1\u8d77\u4e86\u653b\u51fb,\u4e8e\u662f\u71d5\u592a\u5b50\u4e39\u547d\u8346\u8f72\u5e26\u9886\u5929\u4e0b\u523a\u5ba2\u4e00\u540c\u523a\u6740\u79e6\u738b!\u5f53\u8346\u8f72\u7b49\u4eba\u6765\u5230\u4e86\u79e6\u56fd\u8fb9\u5883,\u51b3\u5b9a\u7acb\u523b\u6e05\u7406\u6865\u5bf9\u9762\u7684\u654c\u4eba,\u5411\u79e6\u56fd\u5185\u90e8\u633a\u8fdb!");
			break;
		case 2:
			showMessage("\u8346\u8f72\u7b49\u4eba\u987a\u5229\u8fdb\u5165\u4e86\u79e6\u56fd,\u4f46\u662f\u524d\u9762\u51fa\u73b0\u4e86\u654c\u4eba\u7684\u5c97\u54e8,\u4e3a\u4e86\u4e0d\u8ba9\u4ed6\u4eec\u56de\u53bb\u5411\u79e6\u738b\u901a\u98ce\u62a5\u4fe1,\u9700\u8981\u7acb\u523b\u6d88\u706d\u91cc\u9762\u7684\u654c\u4eba\u6467\u6bc1\u5c97\u54e8");
			break;
		case 3:
			showMessage("\u6df1\u5165\u79e6\u56fd\u540e,\u7a81\u7136\u53d1\u73b0\u79e6\u56fd\u4fd8\u864f\u4e86\u5434\u56fd\u7684\u4e13\u8bf8\uff0c\u5f97\u77e5\u4ed6\u4e5f\u662f\u56e0\u4e3a\u523a\u6740\u79e6\u738b\u88ab\u6293\u4f4f\u5173\u62bc\u4e86\u8d77\u6765\uff0c\u4e8e\u662f\u8346\u8f72\u7b49\u4eba\u5fc5\u987b\u5148\u7ed5\u5230\u90ca\u5916\u7684\u5e93\u623f\u5c06\u4e13\u8bf8\u8425\u6551\u51fa\u6765\u5e76\u4ece\u6307\u5b9a\u7ebf\u8def\u64a4\u9000");
			break;
		case 4:
			showMessage("\u7ecf\u8fc7\u5468\u5bc6\u7684\u90e8\u7f72,\u8346\u8f72\u7b49\u4eba\u53d1\u73b0\u4e86\u79e6\u738b\u5728\u5f53\u5929\u8981\u89c6\u5bdf\u4e00\u5904\u5175\u7ad9,\u4ed6\u4eec\u53d1\u73b0\u4e86\u523a\u6740\u7684\u7edd\u4f73\u673a\u4f1a!\u4e3a\u4e86\u4e0d\u51fa\u4efb\u4f55\u7684\u9519\u8bef,\u4e8e\u662f\u8346\u8f72\u7b49\u4eba\u8981\u5f7b\u5e95\u70b8\u6bc1\u8fd9\u4e00\u5904\u5175\u7ad9\u5e76\u9003\u8131\u5230\u6307\u5b9a\u5730\u70b9");
			break;
		case 5:
			showMessage("\u4e4b\u524d\u867d\u7136\u70b8\u6389\u4e86\u79e6\u738b\u6240\u5728\u7684\u5c4b\u5b50,\u53ef\u60dc\u6ca1\u6709\u70b8\u5230\u4ed6\u672c\u4eba,\u6240\u4ee5\u6536\u5230\u98ce\u58f0\u7684\u79e6\u738b\u5f00\u59cb\u5411\u7687\u5bab\u9003\u53bb,\u8346\u8f72\u7b49\u4eba\u53d1\u73b0\u79e6\u738b\u5bab\u5468\u56f4\u51fa\u73b0\u5f88\u591a\u79e6\u59cb\u7687\u7684\u66ff\u8eab,\u5e76\u4fa8\u88c5\u6210\u4e86\u666e\u901a\u58eb\u5175,\u4e3a\u4e86\u4ee5\u9632\u79e6\u59cb\u7687\u672c\u4eba\u6df7\u5728\u5176\u4e2d\u9003\u8131\uff0c\u8346\u8f72\u7b49\u4eba\u5fc5\u987b\u6d88\u706d\u6240\u6709\u5934\u4e0a\u6709\u6807\u8bb0\u7684\u79e6\u59cb\u7687\u66ff\u8eab!");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 处理菜单交互
	 */
	public void updateMenu() {
		// Keys are ignored while the title menu is still settling (slideFrame != 10) or while
		// messageTimer is below 18.
		if (gameState == 1 && slideFrame != LOGO_DISPLAY_TIME) {
			keyState = 9;
			return;
		}

		if (gameState == 7 && messageTimer < 18) {
			keyState = 9;
			return;
		}

		// 记录按键次数，全部按过后标记完成
		if (gameState == 6) {
			// keyState holds the key code, so actionCounts must have an entry for every code.
			// unlimitedBombs turns on once keys 0, 2, 12 and 13 have each been pressed.
			actionCounts[keyState] += 1;
			if (actionCounts[13] >= 1 && actionCounts[12] >= 1 && actionCounts[0] >= 1
					&& actionCounts[2] >= 1) {
				unlimitedBombs = true;
			}
		}
		// Each key is handled once: keyState is set to 9 at the end, whatever case ran.
		switch (keyState) {
		case 2:
			// 查看人物属性时的光标移动
			if (dialogTitle != null && dialogTitle.equals("人物状态")) {
				menuIndex -= 1;
				if (menuIndex <= -1) {
					menuIndex = 5;
				}
				break;
			}
			// 否则与 case 0 相同
		case 0:
			// The key binding panel (9) keeps the cursor still. movedDown tells drawLogoSlide
			// which way to slide.
			if (currentScreen != 9) {// 移动光标
				previousMenuItem = menuItem;
				menuItem -= 1;
				slideFrame = 0;
				movedDown = false;
				// The cursor wraps within [0, menuItemCount); with 5 items, 0 minus 1 gives 4.
				if (menuItem < 0) {
					menuItem = menuItemCount - 1;
				}
			}
			break;
		case 3:
			if (dialogTitle != null && dialogTitle.equals("人物状态")) {
				menuIndex += 1;
				if (menuIndex >= 6) {
					menuIndex = 0;
				}
				break;
			}
			// 否则与 case 1 相同
		case 1:
			// On the help screen, down never moves the menu cursor; it scrolls the help text
			// instead.
			if (currentScreen != 9 && gameState != 6) {//移动光标
				previousMenuItem = menuItem;
				menuItem += 1;
				slideFrame = 0;
				movedDown = true;
				if (menuItem >= menuItemCount) {
					menuItem = 0;
				}
			}

			if (gameState == 6) {
				// Each press lowers helpScrollY by 57, clamped at 11: 100 goes to 43, then 11. Only
				// after that does helpLine advance by 3.
				if (helpScrollY > 11) {
					helpScrollY -= 57;
					if (helpScrollY <= 11) {
						helpScrollY = 11;
					}
					break;
				}
				helpLine += 3;
			}
			break;
		case 4:
			// Fire plays sound 2. With a panel open it confirms the panel at once; otherwise
			// actionFlag stays set for handleMenuSelect, and clearing it here keeps both from
			// happening.
			playSound(2);
			
			actionFlag = 1;

			if (dialogTitle != null) {
				setScreen(currentScreen, 1);
				
				actionFlag = 0;
			}
			break;
		case 6:
		case 9:
			break;
		default:
			keyState = 9;
			break;
		}

		keyState = 9;
	}

	/**
	 * Acts on the confirmed choice: on the title it starts, continues, opens help or exits; on the
	 * help screen it goes back to where help came from.
	 */
	public void handleMenuSelect() {
		switch (gameState) {
		case 1:
			switch (menuItem) {
			case 0:
				// New game: loading starts with firstRun still true, so paintLoading builds the
				// level through setupLevel(stage), and the title images are released.
				gameState = 2;
				titleImages = null;
				backgroundImage = null;
				break;
			case 1:
				{
					// Continue: shows the two-item continue screen and checks whether the snapshot
					// store holds a record. With no store the open throws, and hasQuickSave stays
					// false.
					firstRun = false;
					gameState = 7;
					menuItem = 0;
					menuItemCount = 2;
					loadUiImages();

					hasQuickSave = false;
					messageTimer = 1;

					try {
						RecordStore store = RecordStore.openRecordStore("Command", false);
						if (store.getNumRecords() == 0) {
							hasQuickSave = false;
						} else {
							hasQuickSave = true;
						}
						System.out.println(hasQuickSave);
						store.closeRecordStore();
					} catch (Exception e) {
					}
					break;
				}
			case 2:
				gameState = 6;
				helpMode = 0;
				helpScrollY = 100;
				slideFrame = LOGO_DISPLAY_TIME;
				break;
			case 3:
				gameState = 6;
				// These are the four counters updateMenu checks before setting unlimitedBombs.
				actionCounts[13] = 0;
				actionCounts[0] = 0;
				actionCounts[12] = 0;
				actionCounts[2] = 0;
				helpMode = 1;
				helpScrollY = 100;
				slideFrame = LOGO_DISPLAY_TIME;
				break;
			case 4://退出
				running = false;
				forces.notifyDestroyed();
				break;
			case 6://退出
				running = false;
				forces.notifyDestroyed();
				return;
			default:
				break;
			}
			break;

		case 6:
			// Modes 0 and 1 return to the title with item 2 or 4 selected; mode 2 returns to play.
			if (helpMode != 2) {
				helpLine = 0;
				gameState = 1;
				if (helpMode == 0) {
					menuItem = 2;
				} else if (helpMode == 1) {
					menuItem = 4;
				}

				menuItemCount = 5;
				slideFrame = LOGO_DISPLAY_TIME;
				break;
			}
			helpLine = 0;
			gameState = 3;
			break;
		default:
			break;
		}
	}

	/**
	 * 请求查看队伍信息界面
	 * */
	public void requestTeamView() {
		// Right soft key: queues action 8, which cancelPendingAction handles on the next tick. It
		// is ignored on the sound prompt and while loading.
		if (gameState != 0 && gameState != 2) {
			keyState = 8;
			return;
		}
	}
	
	/**
	 * 请求查看物品信息界面
	 * */
	public void requestItemView() {
		// Left soft key: queues action 7, which applyPendingAction handles on the next tick. It is
		// ignored on the sound prompt and while loading.
		if (gameState != 0 && gameState != 2) {
			keyState = 7;
			return;
		}
	}
	
	
	/**
	 * 应用执行当前动作
	 * */
	public void applyPendingAction() {
		// Left soft key: acts as fire on the title, help and continue screens. In play it opens
		// the main menu when nothing is shown, or confirms the open panel while no banner is
		// running.
		switch (gameState) {
		case 1:
			actionFlag = 1;
			break;
		case 3:
			if (dialogTitle == null && message == null) {
				currentScreen = 99;
				setScreen(currentScreen, 0);
				break;
			}
			if (dialogTitle != null && message == null) {
				setScreen(currentScreen, 1);
			}
			break;
		case 6:
			actionFlag = 1;
			break;
		case 7:
			actionFlag = 1;
			break;
		default:
			break;
		}
		keyState = 9;
	}

	/**
	 * 右软键：取消/否
	 * */
	public void cancelPendingAction() {
		switch (gameState) {
		case 3:
			// An open panel takes option 2: close, go back, bind the '3' slot or decline.
			if (dialogTitle != null) {
				setScreen(currentScreen, 2);
			}
			break;
		case 6:
			handleMenuSelect();
			break;
		case 7:
			// Back to the title, on its continue item.
			gameState = 1;
			firstRun = true;
			menuItem = 1;
			menuItemCount = 5;
			slideFrame = LOGO_DISPLAY_TIME;
			break;
		default:
			break;
		}
		keyState = 9;
	}

	// Consumes the pending key once per tick: soft keys first, then the menus or play, then a
	// confirmed menu choice.
	public void updateKeys() {
		if (keyState == 7) {
			applyPendingAction();
		}
		if (keyState == 8) {
			cancelPendingAction();
		}
		// && binds tighter than ||, so in play only an open panel sends keys to updateMenu;
		// otherwise play keys go to handleAction on every tick.
		if (gameState == 1 || gameState == 6 || gameState == 7 || gameState == 3 && dialogTitle != null) {
			if (keyState != 9) {
				updateMenu();
			}
		} else if (gameState == 3) {
			handleAction();
		}
		if (actionFlag == 1) {
			actionFlag = 0;
			if (gameState != 7) {
				handleMenuSelect();
			} else if (menuItem == 0 || hasQuickSave) {
				// Item 0 goes on from the stage reached, stage 1 when none is recorded; item 1
				// loads the saved game. paintLoading's phase 12 tells them apart by menuItem.
				if (stageReached == 0) {
					stageReached = 1;
				}
				gameState = 2;
			}
		}
	}

	// Action code of a key: 0..3 directions, 4 fire, 6 '#', 10..14 the digits 7, 9, 1, 3, 0; 9 none
	public int toAction(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// Indexed by digit: 2, 8, 4, 6 and 5 mirror the direction keys and fire, 7 and 9 give
			// 10 and 11, 1 and 3 give 12 and 13 (the quick slots), and 0 gives 14. Example:
			// KEY_NUM7 - KEY_NUM0 is 7, which gives 10.
			return new int[] { 14, 12, 0, 13, 2, 4, 3, 10, 1, 11 }[keyCode - KEY_NUM0];
		}
		if (keyCode == KEY_POUND) {
			return 6;
		}
		// -6 and -7 are the soft keys in this class; they return 9 so they never become play
		// actions.
		if (keyCode == -6 || keyCode == -7) {
			return 9;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 0;
		case DOWN:
			return 1;
		case LEFT:
			return 2;
		case RIGHT:
			return 3;
		case FIRE:
			return 4;
		default:
			return 9;
		}
	}

	public void keyPressed(int keyCode) {
		// Keys do nothing until the intro has ended (authLevel 1).
		if (authLevel < 1) {
			return;
		}
		if (gameState == 0 && (keyCode == -6 || keyCode == -7)) {
			// Sound prompt: left soft key turns sound on, right soft key off, then the title.
			soundOn = keyCode == -6;
			gameState = 1;
			menuItem = 0;
			menuItemCount = 5;
			slideFrame = LOGO_DISPLAY_TIME;
			playSound(0);
		} else if (keyCode == -6) {
			// On other screens the left soft key queues action 7 and the right soft key action 8;
			// any other key that toAction maps becomes the pending action.
			requestItemView();
		} else if (keyCode == -7) {
			requestTeamView();
		} else if (toAction(keyCode) != 9) {
			keyState = toAction(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		// Any release re-arms non-directional actions. The pending action is cleared only if it
		// came from the released key, so releasing one key does not stop a direction that is still
		// held.
		lastKey = 9;
		if (keyState == toAction(keyCode)) {
			keyState = 9;
		}
	}

	public void paint(Graphics g) {
		// The intro: the screen filled, the cached image centred.
		if (authLevel < 1) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			if (cachedImage != null) {
				g.drawImage(cachedImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
			return;
		}
		switch (gameState) {
		case 0:
			drawPrompt(g);
			break;
		case 1:
			loadMenuImages();
			drawLogoSlide(g);
			break;
		case 2:
			paintLoading(g);
			break;
		case 3:
			// The back buffer holds only terrain. Units, markers and overlays are drawn over it
			// every frame, so drawMap needs to run only when the camera moves.
			g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawUnits(g);
			// The fuse counts down only while play runs.
			if (bombCol != -1 && message == null && dialogTitle == null) {
				drawExplosion(g);
			}
			drawAimMarker(g);
			drawCursor(g);
			drawHud(g);
			if (message != null) {
				drawScrollText(g);
			} else if (dialogTitle != null) {
				if (currentScreen == 50 || currentScreen == 51) {
					drawTitleSlide(g);
				} else {
					drawStateScreen(g);
				}
			}
			break;
		case 4:
			drawScoreboard(g);
			if (message != null) {
				drawScrollText(g);
			}
			break;
		case 6:
			drawHelpText(g, helpMode);
			break;
		case 7:
			// Continue: 0 the stage reached, 1 the saved game (only when there is one).
			loadMenuImages();
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			String[] items = { "继续游戏", "读取存档" };
			for (int i = 0; i < items.length; i++) {
				// Grey for the load item when there is no save, yellow for the selected item,
				// white otherwise.
				g.setColor(i == 1 && !hasQuickSave ? 0x808080 : menuItem == i ? 0xFFFF00 : 0xFFFFFF);
				g.drawString(items[i], screenWidth / 2, 240 + i * 25, Graphics.TOP | Graphics.HCENTER);
			}
			// Counts up to 18, the value from which updateMenu accepts keys on this screen.
			if (messageTimer < 18) {
				messageTimer++;
			}
			break;
		default:
			break;
		}
	}

	// Draws the chosen guard's sight, then heroes, guards and objects row by row, so that lower
	// rows stand in front.
	public void drawUnits(Graphics g) {
		if (viewedEnemy != -1 && !enemies[viewedEnemy].dead) {
			StageData enemy = enemies[viewedEnemy];
			// The rings of updateEnemies; cells in a shadow are left out, the last ring is weak sight.
			for (int s = 1; s <= enemy.sightRange; s++) {
				for (int s2 = -s; s2 <= s; s2++) {
					if (shadowMask[viewedEnemy][s][s2 + 4] != 1) {
						int row = enemy.row + (enemy.direction == 1 ? -s : enemy.direction == 2 ? s : s2);
						int col = enemy.col + (enemy.direction == 3 ? -s : enemy.direction == 4 ? s : s2);
						g.drawImage(sightImages[s == enemy.sightRange ? 1 : 0], col * 15 - cameraX, row * 8 - cameraY,
								Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
			}
		}
		// Hero state to its frame row: 0 stand, 1 walk, 2 burrow / carry, 3 aim / act, 4 swim / seduce.
		int[] heroRows = { 0, 1, 2, 3, 3, 4, 4, 3, 2, 3 };
		// Drawing row by row puts units in lower rows in front. Codes 41 to 44 are heroes, 45 and
		// up are guards, 1 to 40 are objects drawn at their cell with objectImages[code - 1], and
		// 0 and -1 draw nothing. Example: a hero facing 3 in state 8 uses heroRows[8] = 2, so row
		// 12, {17, 17, 18, 18}.
		for (int r = 0; r < bufRows; r++) {
			for (int c = 0; c < bufCols; c++) {
				int code = grid[0][r][c];
				if (code >= 41 && code <= 44) {
					StageData hero = heroes[code - 41];
					int[] frames = heroFrames[(hero.direction - 1) * 5 + heroRows[hero.state]];
					g.drawImage(heroImages[code - 41][frames[hero.frame % frames.length]], hero.x - cameraX,
							hero.y - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
				} else if (code >= 45) {
					StageData enemy = enemies[code - 45];
					int[] frames = soldierFrames[(enemy.direction - 1) * 3 + enemy.state];
					g.drawImage(enemyImages[frames[enemy.frame % frames.length]], enemy.x - cameraX,
							enemy.y - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
				} else if (code > 0) {
					g.drawImage(objectImages[code - 1], c * 15 - cameraX, r * 8 - cameraY,
							Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
		}
	}

	// Draws the terrain into the back buffer; objects change without a redraw, so paint draws them.
	public void drawMap(Graphics bg) {
		bg.setColor(0);
		bg.fillRect(0, 0, screenWidth, screenHeight);
		// Tiles more than one tile width or height outside the screen are skipped. Example with
		// bufRows 40, r 3, c 5: cell column 9 and row 18, drawn at (135 - cameraX, 144 - cameraY).
		for (int r = 0; r < mapCols; r++) {
			for (int c = 0; c < mapRows; c++) {
				// The rotation of placeTile: tile (r, c) is centred on cell row bufRows/2 - c + r,
				// column c + r + 1.
				int x = (c + r + 1) * 15 - cameraX;
				int y = (bufRows / 2 - c + r) * 8 - cameraY;
				if (x > -tileWidth && x < screenWidth + tileWidth && y > -tileHeight && y < screenHeight + tileHeight) {
					bg.drawImage(tileImages[tiles[r][c]], x, y, Graphics.VCENTER | Graphics.HCENTER);
				}
			}
		}
	}

	public void drawLogoSlide(Graphics graphics) {
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0xffffff);
		// previousMenuItem and menuItem must stay within 0..4 to index this table.
		int[] logoIndexes = new int[] { 0, 1, 6, 9, 11 };
		// slideFrame counts the 10 frames of the slide; with screenWidth 240, slideFrame 5 gives a
		// 120-px offset. After a move up both logos move right, and the menuItem logo
		// reaches the centre at 10. After a move down, they move left.
		if (slideFrame < LOGO_DISPLAY_TIME && !movedDown) {
			graphics.drawImage(logoImages[logoIndexes[previousMenuItem]], screenWidth / 2
					+ slideFrame * screenWidth / LOGO_DISPLAY_TIME, 255,
					Graphics.VCENTER | Graphics.HCENTER);
			graphics.drawImage(logoImages[logoIndexes[menuItem]], slideFrame * screenWidth
					/ LOGO_DISPLAY_TIME - screenWidth / 2, 255, Graphics.VCENTER | Graphics.HCENTER);
		} else if (slideFrame < LOGO_DISPLAY_TIME && movedDown) {
			graphics.drawImage(logoImages[logoIndexes[previousMenuItem]], screenWidth / 2
					- slideFrame * screenWidth / LOGO_DISPLAY_TIME, 255,
					Graphics.VCENTER | Graphics.HCENTER);
			graphics.drawImage(logoImages[logoIndexes[menuItem]], screenWidth * 3/ 2
					- slideFrame * screenWidth / LOGO_DISPLAY_TIME, 255, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			graphics.drawImage(logoImages[logoIndexes[menuItem]], screenWidth / 2, 255, Graphics.VCENTER
					| Graphics.HCENTER);
		}
		// Advanced once per paint, so a slide lasts 10 frames after updateMenu sets slideFrame to
		// 0.
		slideFrame++;
		if (slideFrame >= LOGO_DISPLAY_TIME)
			slideFrame = LOGO_DISPLAY_TIME;
	}

	/**
	 * Loads a level over 24 painted frames, doing one step per frame, and draws the loading text
	 * on every frame while the steps run.
	 */
	public void paintLoading(Graphics graphics) {

		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(0xffffff);
		graphics.drawString("加载中。。。", screenWidth / 2, screenHeight / 2,
				Graphics.TOP | Graphics.HCENTER);

		switch (phase) {
		case 0: // 初始化

			// Step 0 clears the previous level and loads the terrain, bomb, guard and sight images
			// that are missing.
			reset();

			if (tileImages == null) {
				tileImages = loadImages("mapImage.bin", -1);
			}

			loadBombImages();

			if (enemyImages == null) {
				enemyImages = loadImages("enemy.bin", -1);
			}
			if (sightImages == null) {
				sightImages = loadImages("shiye.bin", -1);
			}

			break;
		case 9:
			if (objectImages == null) {
				objectImages = loadImages("mapThing.bin", -1);
			}
			break;
		case 12: // 载入地图

			// menuItem 1 restores a save; menuItem 0 starts the stage held in stageReached.
			if (!firstRun && menuItem == 1) {
				loadGame(); // 读档

			} else if (!firstRun && menuItem == 0) {
				stage = stageReached;
				mapLoader.setupLevel(stage);
			} else {
				mapLoader.setupLevel(stage);

			}
			for (int i = 0; i < 4; i++) {
				if (heroPresent[i] == 1) {
					loadHeroSprites(i);
				}
			}
			break;
		case 17:
			loadUiImages();
			break;
		case 19:

			drawMap(this.graphics);
			break;
		default:
			break;
		}
		phase++;

		if (phase >= 24) {
			// After step 23 play begins: the camera goes to the current hero, the story banner is
			// queued, and on a first run in stage 1 the tutorial question opens.
			gameState = GS_GAME;// 游戏状态改为游戏中

			phase = 0;
			updateCamera(); // 设置坐标

			showStory();
			if (stage == 1 && firstRun) {
				currentScreen = 50;
				setScreen(currentScreen, 0);
			}

			// Set back to true so the next load, for example after a won stage, builds the level
			// through setupLevel(stage).
			firstRun = true;

		}
	}

	/**
	 * Draws eleven help lines that scroll up one pixel per frame, and leaves the help screen once
	 * its part is done.
	 */
	public void drawHelpText(Graphics graphics, int mode) {
		// 帮助界面显示帮助滚屏等
		fillRect(graphics, 0x000000, 0, 0, screenWidth, screenHeight);

		int textX = 18;

		// 帮助文字
		String[] lines = { "    【游戏简介】   ", "控制４名刺客在战火", "纷飞的乱世，历经艰", "险为了完成不可能的", "任务-刺杀秦始皇。",
				"侦查、潜伏、暗杀是", "游戏的主线，每位刺", "客都有自己特殊技能", "合理地利用才是过关", "的关键。", "    【操作方法】   ", "方向键、2、4、6、8",
				"键控制移动。", "确定键、5键为确认", "或者使用当前技能", "左软键调出菜单/确", "认选项。", "右软键取消菜单/否",
				"定选项。", "1键使用快捷1技能", "3键使用快捷2技能", "7键轮选当前技能", "9键站立遁地切换",
				"0键人物角色切换", "#键方向键功能在人", "物控制与屏幕控制间", "切换。", " ", "    【游戏技巧】   ",
				"可以使用多种道具暗", "杀敌人。敌人视野分", "强视弱视，遁地进入", "弱视区域的话,将不", "被发现。陷阱、火药",
				"可以放在敌人的巡逻", "路线上，等待其走过", "匕首技能只有在靠近", "敌人后出现选中框时", "才能使用。", "暗器射击也只有在射",
				"程范围内出现选中框", "后才能有效攻击。", "当超过射程范围后，", "准星会变黄，此时", "无法射击",
				"双手技能因人而异，", "荆轲能用来搬运尸", "体和捡拾自身道具，", "其他人员只能用来捡", "拾自身道具，金子道", "具所有角色都能拾取。",
				"每关出现的蓝色箭头", "指示了任务目的地，", "并且在地图显示中做", "了标记。", "       ",
				"示例工作室", "客服电话:", "(000)00000000000", "客服邮箱", "service@studio.example" };

		graphics.setClip(0, 11, screenWidth, screenHeight - 22);
		graphics.setColor(255, 255, 255);

		int offsetLine = helpLine; // 这次从文字的第几行开始画
		if (mode == 1) {
			offsetLine += 55;
		}

		// Eleven lines 22 px apart are drawn from helpScrollY, and the clip keeps 11 px clear at the
		// top and bottom.
		for (int index = 0; index < 11; index++) {
			if (offsetLine + index < lines.length)
				if ((mode != 0) || (offsetLine + index < 55)) // 没超出文字的数组范围才绘制
					graphics.drawString(lines[offsetLine + index], textX, helpScrollY
							+ index * 22, Graphics.TOP | Graphics.LEFT);
		}
		helpScrollY--;

		// helpScrollY runs from 11 down to -8, then the text advances a line. Mode 0 ends after line
		// 54 and mode 1 after six steps; mode 2 returns to the game after 72.
		if (helpScrollY <= -8) {
			helpScrollY = 11;
			helpLine++;
			if ((mode == 0 && (helpLine > 54)) || (mode == 1 && helpLine > 5)) // 一直增加到字滚完

			{
				// 就可以跳出帮助界面了

				helpLine = 0;
				gameState = GS_WORLD_MENU;
				if (mode == 0)
					menuItem = 2;

				if (mode == 1) {
					menuItem = 4;
				}
				menuItemCount = 5;
			}
			if (mode == 2 && helpLine > 72) {
				gameState = GS_GAME;
				helpLine = 0;
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public void fillRect(Graphics graphics, int color, int x, int y, int width,
			int height) {
		// 仅仅实现graphics画一个填充的矩形，封装了而已
		graphics.setColor(color);

		graphics.fillRect(x, y, width, height);

	}

	/**
	 * Draws the play HUD: two quick-slot boxes at the top left, and the bottom bar with face, life
	 * bar and four skill icons starting at the selected slot. It also draws the goal markers in
	 * the world.
	 */
	public void drawHud(Graphics graphics) {// HUD

		graphics.drawImage(uiImages[2], 1, 1, Graphics.TOP | Graphics.LEFT);// 绘制快捷技能的方框

		graphics.drawImage(uiImages[2], 23, 1, Graphics.TOP | Graphics.LEFT);// 绘制快捷技能的方框

		// 快捷技能图标绘制
		if (heroes[currentHero].skills[heroes[currentHero].quickSlotA] != 0) {
			graphics.drawImage(skillImages[heroes[currentHero].skills[heroes[currentHero].quickSlotA] - 1],
					3 + 1, 3 + 1, Graphics.TOP | Graphics.LEFT);
		}
		if (heroes[currentHero].skills[heroes[currentHero].quickSlotB] != 0) {
			graphics
					.drawImage(
							skillImages[heroes[currentHero].skills[heroes[currentHero].quickSlotB] - 1],
							3 + 23, 3 + 1, Graphics.TOP | Graphics.LEFT);
		}

		graphics.drawImage(uiImages[0], 0, screenHeight - uiImages[0].getHeight(),
				Graphics.TOP | Graphics.LEFT);

		// 头像
		graphics.drawImage(charFaceImages[currentHero], 5, screenHeight - 27,
				Graphics.TOP | Graphics.LEFT);
		// 绘制血条
		graphics.setClip(40, screenHeight - 13, 40
				* heroes[currentHero].lives / 3, 5);
		graphics.drawImage(uiImages[1], 40, screenHeight - 13, Graphics.TOP
				| Graphics.LEFT);

		// 简单的说是把裁剪区域重新设定为全屏
		graphics.setClip(0, 0, screenWidth, screenHeight);

		// 技能图标
		for (int i = 0; i < 4; i++) {
			int skillId = 0;
			// skills holds 6 slots, and the bar shows 4 of them from selectedSlot, wrapping; offset
			// 4 shows slots 4, 5, 0, 1. Id 0 is empty, and other ids index skillImages at id-1.
			if (heroes[currentHero].selectedSlot + i >= 6) {
				skillId = heroes[currentHero].skills[heroes[currentHero].selectedSlot + i - 6];
			} else {
				skillId = heroes[currentHero].skills[heroes[currentHero].selectedSlot + i];
			}

			if (skillId != 0) {
				// Each slot icon is centred at x 98 + 21*i, y 303 and clipped to a 15 by 15 px box
				// around that point.
				graphics.setClip(48 + 5 * 10 + i * 21 - 21 / 3, screenHeight
						- 17 - 21 / 3, 15, 15);
				graphics.drawImage(skillImages[skillId - 1], 48 + 5 * 10 + i * 21,
						screenHeight - 17, Graphics.VCENTER | Graphics.HCENTER);// 绘制技能栏图标
				graphics.setClip(0, 0, screenWidth, screenHeight);
			}
		}

		// A marker column of -1 means no marker.
		if (marker1Col != -1) {

			if (blinkTick / 4 == 0) {
				graphics.drawImage(icons[7], 15 * marker1Col - cameraX,
						8 * marker1Row - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				graphics.drawImage(icons[8], 15 * marker1Col - cameraX,
						8 * marker1Row - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}

		if (marker2Col != -1) {
			if (blinkTick / 4 == 0) {
				graphics.drawImage(icons[7], 15 * marker2Col - cameraX, 8 * marker2Row
						- cameraY, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				graphics.drawImage(icons[8], 15 * marker2Col - cameraX, 8 * marker2Row
						- cameraY, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}

		if (marker3Col != -1) {
			if (blinkTick / 4 == 0) {
				graphics.drawImage(icons[7], 15 * marker3Col - cameraX, 8 * marker3Row
						- cameraY, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				graphics.drawImage(icons[8], 15 * marker3Col - cameraX, 8 * marker3Row
						- cameraY, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}

		blinkTick++;
		if (blinkTick > 7) {
			blinkTick = 0;
		}
	}

	public void drawAimMarker(Graphics graphics) {// 选中技能后的瞄准界面
		// Shows the aim icon for the current mode and picks the target: the first guard in a 6 by
		// 6 block of cells that starts one column and one row before the screen-centre cell,
		// scanned column by column. The range tests match useSkill, so the in-range icon shows
		// exactly when a shot would fire.
		int cursorCol = (cameraX + screenWidth / 2) / 15;
		int cursorRow = (cameraY + screenHeight / 2) / 8;
		int heroCol = heroes[currentHero].x / 15;
		int heroRow = (heroes[currentHero].y - 15) / 8;

		if (heroes[currentHero].state == 3) { // 技能类型不同，显示的瞄准界面也不同

			if ((cursorCol - heroCol) * (cursorCol - heroCol) < 16
					&& (cursorRow - heroRow) * (cursorRow - heroRow) < 49) {

				if (aimState <= 4) {
					aimState++;
				}

				graphics.drawImage(icons[0], screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
			} else {
				graphics.drawImage(icons[5], screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
			}

			heroes[currentHero].targetCol = -1;
			heroes[currentHero].targetRow = -1;

			for (int j = 0; j < 6; j++) {
				for (int k = 0; k < 6; k++) {
					if (grid[0][cursorRow - 1 + k][cursorCol - 1 + j] >= 45){ 
						heroes[currentHero].targetCol = cursorCol - 1 + j;
						heroes[currentHero].targetRow = cursorRow - 1 + k;
						break;
					}
				}
				if (heroes[currentHero].targetCol != -1) {
					break;
				}
			}
		} else {
			if (heroes[currentHero].state == 7) {
				if ((cursorCol - heroCol) * (cursorCol - heroCol) < 49
						&& (cursorRow - heroRow) * (cursorRow - heroRow) < 100) {
					if (aimState <= 4) {
						aimState++;
					}
					graphics.drawImage(icons[2], screenWidth / 2, screenHeight / 2,
							Graphics.VCENTER | Graphics.HCENTER);
				} else {
					graphics.drawImage(icons[6], screenWidth / 2, screenHeight / 2,
							Graphics.VCENTER | Graphics.HCENTER);
				}
				graphics.setClip(
								screenWidth / 2 + 10,
								screenHeight / 2 - 13, 5, 5);
				// Same clip trick: the strip slides left by arrows*5, so the frame numbered arrows
				// shows.
				graphics.drawImage(digitImages[0], screenWidth / 2 + 10 -
						heroes[currentHero].arrows * 5,	screenHeight / 2 - 13, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, screenWidth, screenHeight);

				heroes[currentHero].targetCol = -1;
				heroes[currentHero].targetRow = -1;
				for (int i = 0; i < 6; i++) {
					for (int j = 0; j < 6; j++) {
						if (grid[0][cursorRow - 1 + j][cursorCol - 1 + i] >= 45){

							heroes[currentHero].targetCol = cursorCol - 1 + i;
							heroes[currentHero].targetRow = cursorRow - 1 + j;
							break;
						}
					}
					if (heroes[currentHero].targetCol != -1) {
						break;
					}
				}
			} else if (cursorMode) {
				graphics.drawImage(icons[1], screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);

				heroes[currentHero].targetCol = -1;
				heroes[currentHero].targetRow = -1;
				for (int i = 0; i < 6; i++) {
					for (int j = 0; j < 6; j++) {
						if (grid[0][cursorRow - 1 + j][cursorCol - 1 + i] >= 45){
							heroes[currentHero].targetCol = cursorCol - 1 + i;
							heroes[currentHero].targetRow = cursorRow - 1 + j;
							break;
						}
					}
					if (heroes[currentHero].targetCol != -1) {
						break;
					}
				}
			}
		}
	}

	public void drawCursor(Graphics graphics) {

		// Draws the blinking selection icon on the current target: icons[3] for frames 0 to 3 and
		// icons[4] for 4 to 7. A guard target is marked 15 px above its feet, any other target at
		// its cell.
		if (heroes[currentHero].targetCol == -1) {
			return;
		}

		if (grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol] >= 45) {

			graphics.drawImage(icons[3 + animFrame / 4],
					enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol] -
					45].x - cameraX,
					enemies[grid[0][heroes[currentHero].targetRow][heroes[currentHero].targetCol] -
					45].y - 15 - cameraY,
					Graphics.VCENTER | Graphics.HCENTER);
		} else {
			graphics.drawImage(icons[3 + animFrame / 4], heroes[currentHero].targetCol * 15
					- cameraX, heroes[currentHero].targetRow * 8 - cameraY, Graphics.BOTTOM
					| Graphics.HCENTER);
		}

		animFrame++;
		if (animFrame >= 8)
			animFrame = 0;
	}

	/**
	 * Called on each play frame while a bomb exists and nothing is shown, so the fuse advances
	 * only then.
	 */
	public void drawExplosion(Graphics graphics) {// 爆炸
		if (fuseTimer > -1) { // 显示炸弹倒计时

			graphics.setClip(bombCol * 15 - cameraX, bombRow * 8 - cameraY
					- 20, 5, 5);
			// The 5x5 clip shows one 5-px frame of the strip, which advances every 6 ticks;
			// fuseTimer 17 shifts it 10 px and shows frame 2.
			graphics.drawImage(digitImages[0], bombCol * 15 - cameraX - fuseTimer
					/ 6 * 5, bombRow * 8 - cameraY - 20, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, screenWidth, screenHeight);
		}

		// fuseTimer runs down through 0 to -5. The blast resolves once at -1, then -1..-5 show
		// bombImages[0..4] before the reset.
		fuseTimer--;
		if (fuseTimer == -1) { //倒计时结束，炸弹爆炸了
			grid[0][bombRow][bombCol] = -1;
			grid[1][bombRow][bombCol] -= 12; // 炸弹炸出一个坑
			int treasures = 0;
			int deltaScore = 0;

			// The blast covers 11 columns (i) by 10 rows (j) with the corners cut: columns 0, 1, 9
			// and 10 reach rows 1 to 7, and the others rows 0 to 9. The bomb cell itself was
			// emptied first, so it never counts.
			for (int i = 0; i < 11; i++) {
				for (int j = 0; j < 10; j++) {
					// 跳过爆炸范围的四角
					if ((j == 0 || j == 9)
							&& (i == 0 || i == 1 || i == 10 || i == 9)) {
						continue;
					} else if (j == 8
							&& (i == 0 || i == 1 || i == 10 || i == 9)) {
						continue;
					}
				
					// The blast covers columns bombCol-5..+5 and rows bombRow-5..+4 with no bounds
					// check, so a bomb must sit at least 5 cells from the left, top and right map
					// edges and 4 from the bottom.
					if (grid[0][bombRow - 5 + j][bombCol
							- 5 + i] >= 41
							&& grid[0][bombRow - 5 + j][bombCol
									- 5 + i] <= 44) {
						heroes[grid[0][bombRow - 5 + j][bombCol
								- 5 + i] - 41].dead = true;
						heroKilled(grid[0][bombRow - 5 + j][bombCol
								- 5 + i] - 41);// 杀掉炸弹辐射范围内的人物
						grid[0][bombRow - 5 + j][bombCol
								- 5 + i] = -1;
						grid[1][bombRow - 5 + j][bombCol
								- 5 + i] -= 4;
					} else if (grid[0][bombRow - 5 + j][bombCol
							- 5 + i] >= 45) {
						killEnemy(grid[0][bombRow - 5 + j][bombCol
								- 5 + i]);// 杀掉炸弹辐射范围内的敌人
						deltaScore += 15;
					} else if (grid[0][bombRow - 5 + j][bombCol
							- 5 + i] == 1
							|| grid[0][bombRow - 5 + j][bombCol
									- 5 + i] == 18
							|| grid[0][bombRow - 5 + j][bombCol
									- 5 + i] == 19) { // 炸弹辐射范围内有宝物，就会爆出宝物
						// Treasure cells 1, 18 and 19 turn into 9 and add 50 points and one to
						// treasureCount. Each enemy adds 15 points.
						grid[0][bombRow - 5 + j][bombCol
								- 5 + i] = 9;
						treasures++;
						deltaScore += 50;
					}

					// In stages 2 and 4, marker 1 or 2 inside the blast is cleared, which is how
					// those goals are met.
					if (stage == 2 || stage == 4) {
						if (bombRow - 5 + j == marker1Row
								&& bombCol - 5 + i == marker1Col) {
							marker1Row = -1; // 魔香在爆炸范围内就被清除
							marker1Col = -1;
						}
						if (bombRow - 5 + j == marker2Row
								&& bombCol - 5 + i == marker2Col) {
							marker2Row = -1; // 天雷同理
							marker2Col = -1;
						}
					}

				}
			}

			treasureCount += treasures;
			score += deltaScore; // 加分
			playSound(4);
		}

		// bombImages[0] to [4] are drawn for fuseTimer -1 to -5. At -5 the bomb is forgotten and
		// the fuse returns to 0.
		if (fuseTimer <= -1) {
			graphics.drawImage(bombImages[-1 * fuseTimer - 1], bombCol * 15
					- cameraX, bombRow * 8 - cameraY, Graphics.BOTTOM
					| Graphics.HCENTER);

			if (fuseTimer <= -5) {
				// 爆炸图显示结束，一系列变量重置
				bombCol = -1;
				bombRow = -1;
				fuseTimer = 0;
			}
		}
	}

	/**
	 * Banner animation driven by messageTimer: 1 to 8 slide in, and from 9 the text scrolls 6 px
	 * per frame from the right edge until it has left the screen, then -8 to 0 slide out. Example:
	 * a 300 px message is done when (t - 10) * 6 >= 540, at t 100.
	 */
	public void drawScrollText(Graphics graphics) {// 绘制滚动文字

		if (messageTimer >= 9) {

			if ((messageTimer - 10) * 6 >= smallFont.stringWidth(message) // 文字已完全滚出屏幕

					+ this.screenWidth) {
				graphics.drawImage(uiImages[3], 0, 0, Graphics.TOP | Graphics.LEFT);
				messageTimer = -8; // messageTimer为-8表明消息的滚动结束了
				return;
			} else { // 绘制滚动文字
				graphics.drawImage(uiImages[3], 0, 0, Graphics.TOP | Graphics.LEFT);
				int rectX = this.screenWidth;
				int rectY = 23; // 设置写消息窗口的大小

				graphics.setClip(0, rectY, this.screenWidth, 22);
				graphics.setColor(0xffffff);
				graphics
						.drawString(
								message,
								rectX - (messageTimer - 10) * 6,
								rectY, Graphics.TOP | Graphics.LEFT); //绘制消息内容
				graphics.setClip(0, 0, this.screenWidth, screenHeight);
			}
		} else {
			if (messageTimer <= 0) { // 信息带往上收缩
				graphics.drawImage(uiImages[3], 0,
						-50 - messageTimer
						* 50 / 8,
						Graphics.TOP | Graphics.LEFT);
				if (messageTimer == 0) {
					messageTimer = 0;
					// A panel opened while the banner was showing restarts its slide-in once the
					// banner is gone.
					if (dialogTitle != null) {
						messageTimer = 1;
					}
					message = null;
					// From stage 6 on, the progress is saved, then the game returns to the world
					// menu.
					if (stage >= 6) {
						saveProgress();
						gameState = GS_WORLD_MENU;
						stage = 1;
						firstRun = true;
						currentScreen = 0;
						dialogTitle = null;
						messageTimer = 0;
						slideFrame = LOGO_DISPLAY_TIME;
						menuItem = 0;
						menuItemCount = 5;
						totalScore = 0;
						runGarbageCollection();
					}
					return;
				}
			} else { // 信息带展开
				graphics.drawImage(uiImages[3], 0, -50
						+ messageTimer * 50 / 8,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		messageTimer++;
	}

	// Panel animation: 1..8 header slides in, 9..17 body drops in, 18+ shown,
	// -17..-9 body rolls up, -8..0 header rolls up (0 clears the panel)
	public void drawTitleSlide(Graphics g) {
		try {
			g.setColor(0xFFFFFF);
			if (messageTimer >= 18) {
				g.drawImage(uiImages[3], 0, 0, Graphics.LEFT | Graphics.TOP); // sign
				g.drawString(dialogTitle, screenWidth / 2, 28, Graphics.HCENTER | Graphics.TOP);

				g.drawImage(uiImages[4], 0, 50, Graphics.LEFT | Graphics.TOP); // bg
				int len = dialogLines.length;
				for (int i = 0; i < dialogLines.length; i++) {
					// The lines are centred on y 87. Example: two lines in a 12 px font are 14 px
					// apart and start at 87 - 3 * 7 = 66.
					g.drawString(dialogLines[i], screenWidth / 2,
							87 - (len + 1) * ((font.getHeight() + 2) / 2) + i * (font.getHeight() + 2),
							Graphics.HCENTER | Graphics.TOP);
				}
			} else if (messageTimer <= 0 && messageTimer > -9) { // sign rolls up
				g.drawImage(uiImages[3], 0, -50 - messageTimer * 50 / 8, Graphics.LEFT | Graphics.TOP);
				if (messageTimer == 0) {
					messageTimer = 0;
					dialogTitle = null;
					dialogLines = null;
					return;
				}
			} else if (messageTimer >= -17 && messageTimer <= -9) {
				g.drawImage(uiImages[3], 0, 0, Graphics.LEFT | Graphics.TOP); // sign
				g.drawString(dialogTitle, screenWidth / 2, 28, Graphics.HCENTER | Graphics.TOP);
				g.setClip(0, 50, screenWidth, 83);
				// The body slides up as messageTimer goes from -17 to -9, from y 50 to 50 - 83 =
				// -33, the reverse of the slide-in below.
				g.drawImage(uiImages[4], 0, 50 - (messageTimer + 17) * 83 / 8, Graphics.LEFT | Graphics.TOP); // bg
				g.setClip(0, 0, screenWidth, screenHeight);
			} // bg drops down
			else if (messageTimer >= 9 && messageTimer < 18) {
				g.drawImage(uiImages[3], 0, 0, Graphics.LEFT | Graphics.TOP); // sign
				g.drawString(dialogTitle, screenWidth / 2, 28, Graphics.HCENTER | Graphics.TOP);
				g.setClip(0, 50, screenWidth, 83);
				g.drawImage(uiImages[4], 0, -33 + (messageTimer - 9) * 83 / 8, Graphics.LEFT | Graphics.TOP); // bg
				g.setClip(0, 0, screenWidth, screenHeight);
			} else {
				g.drawImage(uiImages[3], 0, -50 + messageTimer * 50 / 8, Graphics.LEFT | Graphics.TOP); // sign
				g.drawString(dialogTitle, screenWidth / 2, -22 + messageTimer * 50 / 8, Graphics.HCENTER | Graphics.TOP);
			}

			messageTimer++;
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// Panel for the current menu screen, with the same slide animation as drawTitleSlide
	public void drawStateScreen(Graphics g) {
		g.setColor(0xFFFFFF);

		if (messageTimer >= 18) {
			g.drawImage(uiImages[3], 0, 0, Graphics.LEFT | Graphics.TOP); // sign
			if (dialogTitle != null)
				g.drawString(dialogTitle, screenWidth / 2, 28, Graphics.HCENTER | Graphics.TOP);

			g.drawImage(uiImages[4], 0, 50, Graphics.LEFT | Graphics.TOP); // bg
			if (currentScreen == 99) {
				// Maps menuItem 0..6 to a logo image index, so menuItem must stay in that
				// range.
				int[] data = { 12, 3, 4, 5, 6, 2, 13 };
				g.drawImage(logoImages[data[menuItem]], screenWidth / 2, 87, Graphics.HCENTER | Graphics.VCENTER);

				g.drawString("方向键切换选项", 2, screenHeight - 42, Graphics.LEFT | Graphics.BOTTOM);
			} else if (currentScreen == 3) { // hero status
				// Hero status shows the face, name, life bar, six skill slots with the highlighted
				// one boxed, the quick-slot markers, a sprite and the highlighted skill's
				// description. Dead or absent heroes get ui5 or ui6 instead.
				g.drawImage(charFaceImages[menuItem], 30, 60, Graphics.LEFT | Graphics.TOP);
				g.drawString(new String[] { "荆柯－刺客", "曹芳－刺客", "豫让－刺客", "专诸－刺客" }[menuItem], 60, 60,
						Graphics.LEFT | Graphics.TOP);
				if (heroPresent[menuItem] == 1 && heroes[menuItem].dead == false) {
					g.setClip(60, 80, heroes[menuItem].lives * 40 / 3, 5);
					g.drawImage(uiImages[1], 60, 80, Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, screenWidth, screenHeight);

					for (int i = 0; i < 6; i++) {
						if (menuIndex == i) {
							g.drawImage(uiImages[2], 30 + i * 19 - 2, 87, Graphics.LEFT | Graphics.TOP);
						}

						if (heroes[menuItem].skills[i] - 1 >= 0) {
							g.drawImage(skillImages[heroes[menuItem].skills[i] - 1], 30 + i * 19, 90,
									Graphics.LEFT | Graphics.TOP);

							if (heroes[menuItem].quickSlotA == i) {
								g.setClip(30 + i * 19 + 5, 109, 5, 5);
								// Each 5x5 clip shows a different 5 px slice of digitImages[0]:
								// offset -5 for the quickSlotA marker, -15 for the quickSlotB
								// marker.
								g.drawImage(digitImages[0], 30 + i * 19 + 5 - 5, 109, Graphics.LEFT | Graphics.TOP);
								g.setClip(0, 0, screenWidth, screenHeight);
							}

							if (heroes[menuItem].quickSlotB == i) {
								g.setClip(30 + i * 19 + 5, 109, 5, 5);
								g.drawImage(digitImages[0], 30 + i * 19 + 5 - 15, 109, Graphics.LEFT | Graphics.TOP);
								g.setClip(0, 0, screenWidth, screenHeight);
							}
						}
					}
					if (heroes[menuItem].state == 2) {
						if (menuItem == 1) {
							// Hero 1 uses fixed image indices; the others take heroFrames rows 12
							// and 5, the state-2 row for facing 3 and the standing row for facing
							// 2.
							g.drawImage(heroImages[1][8], 150, 105, Graphics.BOTTOM | Graphics.HCENTER);
						} else
							g.drawImage(heroImages[menuItem][heroFrames[12][0]], 150, 105,
									Graphics.BOTTOM | Graphics.HCENTER);
					} else {
						if (menuItem == 1) {
							g.drawImage(heroImages[1][5], 150, 105, Graphics.BOTTOM | Graphics.HCENTER);
						} else
							g.drawImage(heroImages[menuItem][heroFrames[5][0]], 150, 105,
									Graphics.BOTTOM | Graphics.HCENTER);
					}
					String skill[] = { "手掌-拾取/搬运", "匕首-近身必杀", "暗器", "游泳", "弓箭-远程必杀", "色诱，使敌人停顿", "火药", "砍木栅栏用斧头",
							"陷阱", "", "药膏", "在近距离内诱惑敌人" };
					System.out.println("menu_skill_index " + menuIndex + " player[menuIndex].skill[menu_skill_index] "
							+ heroes[menuItem].skills[menuIndex]);
					if (heroes[menuItem].skills[menuIndex] != 0)
						g.drawString(skill[heroes[menuItem].skills[menuIndex] - 1], 2, screenHeight - 42,
								Graphics.LEFT | Graphics.BOTTOM);
				} else if (heroPresent[menuItem] == 1 && heroes[menuItem].dead == true) {
					g.drawImage(uiImages[5], 30, 87, Graphics.LEFT | Graphics.TOP);
				} else if (heroPresent[menuItem] == 0) {
					g.drawImage(uiImages[6], 30, 87, Graphics.LEFT | Graphics.TOP);
				}

			} else if (currentScreen == 9) { // skill description
				String skill[] = { "手掌", "匕首", "暗器", "游泳", "弓箭", "诱惑", "火药", "斧头", "陷阱", "", "药膏", "金子" };
				// The key binding panel shows the skill's name and icon. skills[menuIndex] is
				// non-zero here, because setScreen opens this panel only for a filled slot.
				g.drawString("技能：" + skill[heroes[menuItem].skills[menuIndex] - 1], 25, 60,
						Graphics.LEFT | Graphics.TOP);
				g.drawImage(skillImages[heroes[menuItem].skills[menuIndex] - 1], 155, 60,
						Graphics.LEFT | Graphics.TOP);
				for (int i = 0; i < dialogLines.length; i++) {
					g.drawString(dialogLines[i], screenWidth / 2, 79 + i * (font.getHeight() + 2),
							Graphics.HCENTER | Graphics.TOP);
				}
			} // map
			else if (currentScreen == 4) {
				// Map thumbnail of the current stage, at index stage - 1.
				g.drawImage(mapThumbnails[stage - 1], screenWidth / 2, 87, Graphics.HCENTER | Graphics.VCENTER);

			} else if (currentScreen == 8) {
				g.drawString(dialogLines[0], screenWidth / 2, 77, Graphics.HCENTER | Graphics.TOP);
			}
		} else if (messageTimer <= 0 && messageTimer > -9) { // sign rolls up
			g.drawImage(uiImages[3], 0, -50 - messageTimer * 50 / 8, Graphics.LEFT | Graphics.TOP);
			if (messageTimer == 0) {
				messageTimer = 0;
				dialogTitle = null;
				dialogLines = null;
				return;
			}
		} // bg rolls up
		else if (messageTimer >= -17 && messageTimer <= -9) {
			g.drawImage(uiImages[3], 0, 0, Graphics.LEFT | Graphics.TOP); // sign
			g.drawString(dialogTitle, screenWidth / 2, 28, Graphics.HCENTER | Graphics.TOP);
			g.setClip(0, 50, screenWidth, 83);
			g.drawImage(uiImages[4], 0, 50 - (messageTimer + 17) * 83 / 8, Graphics.LEFT | Graphics.TOP); // bg
			g.setClip(0, 0, screenWidth, screenHeight);
		} else if (messageTimer >= 9 && messageTimer < 18) {
			g.drawImage(uiImages[3], 0, 0, Graphics.LEFT | Graphics.TOP); // sign
			g.drawString(dialogTitle, screenWidth / 2, 28, Graphics.HCENTER | Graphics.TOP);
			g.setClip(0, 50, screenWidth, 83);
			g.drawImage(uiImages[4], 0, -33 + (messageTimer - 9) * 83 / 8, Graphics.LEFT | Graphics.TOP); // bg
			g.setClip(0, 0, screenWidth, screenHeight);
		} else {
			g.drawImage(uiImages[3], 0, -50 + messageTimer * 50 / 8, Graphics.LEFT | Graphics.TOP);
			g.drawString(dialogTitle, screenWidth / 2, -22 + messageTimer * 50 / 8, Graphics.HCENTER | Graphics.TOP);
		}
		messageTimer++;

	}

	/**
	 * Shows the stage result for 100 frames, then applies it. A win moves on to the next stage;
	 * after stage 5 it shows the ending banner instead, and drawScrollText saves and returns to
	 * the title when that banner ends. A loss returns to the title. Both add score to totalScore.
	 */
	public void drawScoreboard(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int x = 20;
		int y = 10;
		g.setColor(0xFFFFFF);
		g.drawString("战绩", x, y, Graphics.LEFT | Graphics.TOP);
		g.drawImage(enemyImages[5], x, y + 25, Graphics.LEFT | Graphics.TOP);
		g.drawString("=\u3000\u3000" + killCount, screenWidth / 2 + 20, y + 25 + 10, Graphics.LEFT | Graphics.TOP);
		g.drawImage(objectImages[17], x, y + 60, Graphics.LEFT | Graphics.TOP);
		g.drawString("=\u3000\u3000" + treasureCount, screenWidth / 2 + 20, y + 60 + 25,
				Graphics.LEFT | Graphics.TOP);
		g.drawString("本关评分：" + score, x, y + 60 + 50, Graphics.LEFT | Graphics.TOP);
		g.drawString("总评：" + (totalScore + score) + " = " + totalScore + " + " + score, x, y + 60 + 70,
				Graphics.LEFT | Graphics.TOP);
		g.drawString("———————", x, y + 60 + 75 + 25, Graphics.LEFT | Graphics.TOP);
		if (stageResult == 1) {
			g.drawString("任务胜利", x, y + 60 + 75 + 25 + 15, Graphics.LEFT | Graphics.TOP);
		} else if (stageResult == 2) {
			g.drawString("任务失败", x, y + 60 + 75 + 25 + 15, Graphics.LEFT | Graphics.TOP);
		}

		if (scoreboardTimer >= 100) {

			scoreboardTimer = 0;
			if (stageResult == 1) {
				// A win adds the stage score, clears the stage counters and starts loading the
				// next stage; saveProgress then records the new stage.
				stage++;
				totalScore += score;
				score = 0;
				killCount =0;
				treasureCount=0;
				stageResult = 0;
				if (stage >= 6) {
					// The ending keeps gameState 4, so paint keeps drawing the scoreboard under
					// the banner until drawScrollText sees stage 6 and returns to the title.
					showMessage(
							"若干年之后，秦统一六国，但秦王不再象以前那般暴政！种种传言纷飞四起，或许真的秦王已经被杀，又或者荆柯感悟了秦王的真意，一切不得而知。游戏通关，关卡存档自动清零");
					return;
				}
				gameState = 2;
				saveProgress();
			}
			// A win sets stageResult to 0 first, so the loss block never runs in the same frame.
			if (stageResult == 2) {
				gameState = 1;
				stage = 1;
				
				firstRun = true;

				currentScreen = 0;
				dialogTitle = null;
				messageTimer = 0;

				slideFrame = LOGO_DISPLAY_TIME;
				menuItem = 0;
				menuItemCount = 5;
				unlimitedBombs = false;
				runGarbageCollection();

				stageResult = 0;
				// The save stores the total before totalScore is reset.
				totalScore += score;
				System.out.println("scoer1 " + totalScore);
				saveProgress();

				totalScore = 0;
			}
		}
		scoreboardTimer++;
	}

	/**
	 * Merges the current stage and totalScore into the "Command1" store, which holds one record of
	 * two ints, stage then score.
	 */
	public void saveProgress() {
		RecordStore db = null;
		try {
			db = RecordStore.openRecordStore("Command1", true);
			int numRecords = db.getNumRecords();
			ByteArrayOutputStream buf1 = new ByteArrayOutputStream();
			DataOutputStream out1 = new DataOutputStream(buf1);
			if (numRecords == 0) {
				// First record: the current stage and total are written as they are, with no
				// merge.
				highScore = totalScore;
				stageReached = stage;
				System.out.println("score1 " + totalScore + " gataIndex " + stage);
				out1.writeInt(stage);
				out1.writeInt(totalScore);
				byte[] output = buf1.toByteArray();
				db.addRecord(output, 0, output.length);
			} else {
				byte[] storedData = db.getRecord(1);
				ByteArrayInputStream buf2 = new ByteArrayInputStream(storedData);
				DataInputStream in2 = new DataInputStream(buf2);
				int savedStage = in2.readInt();
				int savedScore = in2.readInt();
				System.out.println("temp1 " + savedStage + " gataIndex " + stage);
				// Each field keeps the larger of the stored and current values. stageReached and
				// highScore mirror what is written.
				if (savedStage > stage) {
					stageReached = savedStage;
					out1.writeInt(savedStage);
				} else {
					// all stages cleared: saved progress starts over
					if (stage == 6)
						stage = 0;
					stageReached = stage;
					out1.writeInt(stage);
				}

				System.out.println("temp " + savedScore + " score1 " + totalScore);
				if (savedScore > totalScore) {
					highScore = savedScore;
					out1.writeInt(savedScore);
				} else {
					highScore = totalScore;
					out1.writeInt(totalScore);
				}
				byte[] output1 = buf1.toByteArray();
				System.out.println("highScore " + highScore);
				db.setRecord(1, output1, 0, output1.length);
				in2.close();
				buf2 = null;
			}
			db.closeRecordStore();
			db = null;
			out1.close();
			out1 = null;
		} catch (Exception rse) {
			System.out.println(rse);
		} finally {
			try {
				if (db != null) db.closeRecordStore();
			} catch (Exception rse) {
			}
		}
	}

	public void loadProgress() {
		RecordStore db = null;
		try {
			// Not creating the store makes the open throw when nothing was saved. The exception is
			// swallowed and stageReached and highScore keep their old values.
			db = RecordStore.openRecordStore("Command1", false);
			int numRecords = db.getNumRecords();
			// highScore is zeroed only once the store has opened, so an empty store reads as 0
			// while a missing store leaves the old value.
			highScore = 0;
			if (numRecords != 0) {
				byte[] storedData = db.getRecord(1);
				ByteArrayInputStream buf = new ByteArrayInputStream(storedData);
				DataInputStream in = new DataInputStream(buf);
				stageReached = in.readInt();
				highScore = in.readInt();
			}
			db.closeRecordStore();
			db = null;
		} catch (Exception rse) {
		} finally {
			try {
				if (db != null) db.closeRecordStore();
			} catch (Exception rse) {
			}
		}
	}

	public void runGarbageCollection() {
		System.gc();
	}

	// Reads a packed image file; onlyIndex == -1 loads all images, otherwise only that index
	public Image[] loadImages(String file, int onlyIndex) {
		Image[] images;
		DataInputStream in = null;
		try {
			in = new DataInputStream(openResource(this.getClass(), file));
			int size = in.readInt();
			images = new Image[size];
			for (int i = 0; i < size; i++) {
				short lengthOfImage = in.readShort();
				if (onlyIndex == -1) {
					byte[] bytes = new byte[lengthOfImage];
					in.readFully(bytes);
					images[i] = Image.createImage(bytes, 0, lengthOfImage);
				} else if (i != onlyIndex) {
					in.skipBytes(lengthOfImage);

				} else if (i == onlyIndex) {
					byte[] bytes = new byte[lengthOfImage];
					in.readFully(bytes);
					images[i] = Image.createImage(bytes, 0, lengthOfImage);
				}
			}

		} catch (Exception e) {

			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return images;

	}

	/**
	 * Thread body with two modes. Before the intro ends, it repaints the decrypted image once per
	 * decodeFlag ms, counting time only while the canvas is shown, then raises authLevel and
	 * starts the game through launchGame. After that, it runs the game loop until running is
	 * false.
	 */
	public void run() {
		if (authLevel < 1) {
			while (decodeSalt < decodeMask) {
				if (isShown()) {
					long startTime = System.currentTimeMillis();
					idle();
					repaint();
					serviceRepaints();
					int endTime = (int) (System.currentTimeMillis() - startTime);
					// Both branches add decodeFlag, so the intro lasts a fixed count of shown
					// frames (2048 / 64 = 32), however long each frame took.
					if (endTime < decodeFlag) {

						try {
							Thread.sleep(decodeFlag - endTime);
						} catch (Exception e) {
						}
						decodeSalt += decodeFlag;
					} else {

						decodeSalt += decodeFlag;
					}
				}
			}
			incrementLevel();
			try {
				launchGame();
			} catch (Exception e) {
			}
		} else {
			while (running) {
				// One tick handles keys first, then, in play with nothing shown, the tutorial,
				// target search, guards and goal check. serviceRepaints waits for the requested
				// paint, so drawing finishes before the sleep and the next tick.
				updateKeys();

				if (gameState == 3 && message == null && dialogTitle == null) {
					if (tutorialActive) {
						updateTutorial();
					}
					findNearbyTarget();
					updateEnemies();
					checkStepDone();

					if (ambientSoundTimer <= 0) {
						playSound(1);
						ambientSoundTimer = 400 + Math.abs(random.nextInt()) % 300;
					}
					if (currentScreen != 99 && gameState != 1) {
						ambientSoundTimer--;
					}
					if (alarm != 0) {
						alarm--;
					}
				}
				repaint();
				serviceRepaints();

				try {
					Thread.sleep(sleepMillis);
				} catch (InterruptedException err) {

					System.gc();
				}
			}
		}
	}

	// Plays the given sound once; with sound off it is only remembered
	protected void playSound(int index) {
		// A different sound stops and closes the one playing; the same index is instead stopped
		// and restarted below.
		if (currentSound != -1 && index != currentSound) {
			stopSound();
		}
		if (soundPlayers[index] == null) {
			switch (index) {
			case 0:
				soundPlayers[0] = createPlayer("/menu.mid");
				break;
			case 1:
				soundPlayers[1] = createPlayer("/wing.mid");
				break;
			case 2:
				soundPlayers[2] = createPlayer("/knock.mid");
				break;
			case 3:
				// This case creates player 3, and player 4 when it is not there.
				soundPlayers[3] = createPlayer("/peng.mid");
				if (soundPlayers[4] == null)
					soundPlayers[4] = createPlayer("/bomb.wav");
				break;
			case 4:
				soundPlayers[4] = createPlayer("/bomb.wav");
				break;
			}
		}
		// When soundOn is false, nothing plays; the index is only stored in mutedSound.
		if (!soundOn) {
			mutedSound = index;
			return;
		}
		try {
			if (index == currentSound) {
				soundPlayers[currentSound].stop();
			}
			currentSound = index;
			// Loop count 1 plays the clip once. A null player from a failed load throws here, and
			// the exception is only printed.
			soundPlayers[currentSound].setLoopCount(1);
			soundPlayers[currentSound].start();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Stops, closes and forgets the current player, so the next playSound for that index creates a
	 * new one.
	 */
	public void stopSound() {
		if (currentSound != -1) {
			try {
				soundPlayers[currentSound].stop();
				soundPlayers[currentSound].close();
				soundPlayers[currentSound] = null;
			} catch (Exception e) {
			}
			currentSound = -1;
		}
	}

	// The menu's sound item: turns sound on or off; off also stops what is playing
	public void toggleSound() {
		soundOn = !soundOn;
		if (!soundOn) {
			stopSound();
		}
	}

	// Creates a sound player from the given filename
	private Player createPlayer(String filename) {
		// Opens the file through openResource; the bomb WAV gets the wav content type and every
		// other file MIDI. Failure returns null.
		Player p = null;
		try {
			InputStream stream = openResource(this.getClass(), filename);
			if (filename.equals("/bomb.wav")) {
				System.out.println("play wav");
				p = Manager.createPlayer(stream, "audio/x-wav");
			} else
				p = Manager.createPlayer(stream, "audio/midi");
		} catch (Exception e) {
			System.out.println(e);
			p = null;
		}
		return p;
	}

	/**
	 * PlayerListener callback; events are ignored.
	 */
	public void playerUpdate(Player player, String event, Object eventData) {
	}

    // Draws the sound on/off choice screen
    public void drawPrompt(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(-1);
        // The layout assumes a 240x320 screen.
        g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3", 88, 104, Graphics.HCENTER | Graphics.TOP);
        g.drawString("\u5f00\u542f", 0, 206, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("\u5173\u95ed", 176, 206, Graphics.RIGHT | Graphics.BOTTOM);
    }

    // RC4 key scheduling - decodeTable and indices
    private void initKeyState(byte[] key) {
        // RC4 key schedule: the table starts as 0 to 255, and each i swaps with j = (j + S[i] +
        // key[i mod length]) & 0xFF. & binds more loosely than +, so the whole sum is masked, and
        // signed bytes give the same result mod 256. Both stream indices then start at 0.
        for (int i = 0; i < 256; i++) {
            decodeTable[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = j + decodeTable[i] + key[i % key.length] & 0xFF;
            byte tmp = decodeTable[i];
            decodeTable[i] = decodeTable[j];
            decodeTable[j] = tmp;
        }
        currentFrame = 0;
        decodeLen = 0;
    }

    // Simple string hash - pure
    private static final int hashString(String s) {
        // Hashes the platform-default bytes of s from last to first: h = h * 0x93 ^ b, starting at
        // 0x93, with int overflow wrapping. Example: "a" (byte 97) gives 147 * 147 = 21609, and
        // 21609 xor 97 = 21512.
        byte[] b = s.getBytes();
        int h = 0x93;
        try {
            for (int i = b.length; i > 0; ) {
                h = h * 0x93 ^ b[--i];
            }
        }
        catch (Exception e) {
        }
        return h;
    }

    // Timestamp, or 0 while authLevel is below 1
    public static long currentMillis() {
        // Returns 0 before the intro ends, and the real clock afterwards.
        return authLevel >= 1 ? System.currentTimeMillis() : 0L;
    }

    // Opens a resource stream, or returns null while authLevel is below 1
    public static InputStream openResource(Class cls, String name) {
        // Returns null before the intro ends. With a class given, lookup is relative to that
        // class's package, which for this default-package class is the root; without one, a
        // leading "/" is added.
        if (authLevel >= 1) {
            if (cls != null) {
                return cls.getResourceAsStream(name);
            }
            if (!name.startsWith("/")) {
                name = "/" + name;
            }
            return "".getClass().getResourceAsStream(name);
        }
        return null;
    }

    // Char decoding - pure
    private String decodeString(String s) {
        // Each char c at index i becomes (c - 1) ^ i, since minus binds tighter than xor. Example:
        // 'b' at index 0 becomes 'a'.
        char[] cs = new char[s.length()];
        s.getChars(0, s.length(), cs, 0);
        int shift = (char) 0;
        for (int i = 0; i < cs.length; i++) {
            cs[i] = (char) (cs[i] - 1 ^ shift++);
        }
        return new String(cs);
    }

    // RC4 stream cipher - decodeTable and indices
    private void rc4Transform(byte[] src, int from, byte[] dst, int to, int len) {
        // RC4 output: continues the keystream from the saved i and j and xors len bytes from src
        // into dst, so the same call both encrypts and decrypts. The indices are saved back, so a
        // later call continues the stream.
        int i = currentFrame;
        int j = decodeLen;
        for (int k = 0; k < len; k++) {
            i = i + 1 & 0xFF;
            j = j + decodeTable[i] & 0xFF;
            byte tmp = decodeTable[i];
            decodeTable[i] = decodeTable[j];
            decodeTable[j] = tmp;
            int t = decodeTable[i] + decodeTable[j] & 0xFF;
            dst[to + k] = (byte) (src[from + k] ^ decodeTable[t]);
        }
        currentFrame = i;
        decodeLen = j;
    }

    // SHA-1 init - decodeIndex, decodeStep, decodeOffset, decodeCount2, decodeBase, decodeSeed, bufferLength, blockBuffer, decodeWords
    private final void sha1Init() {
        // Sets the five standard SHA-1 starting words, a zero bit count, an empty 64-byte block
        // buffer and a fresh 80-word schedule. It is needed before each new digest, because
        // finishDigest drops the buffers.
        decodeIndex = 1732584193;
        decodeStep = -271733879;
        decodeOffset = -1732584194;
        decodeCount2 = 271733878;
        decodeBase = -1009589776;
        decodeSeed = 0L;
        bufferLength = 0;
        blockBuffer = new byte[64];
        decodeWords = new int[80];
    }

    // Store int big-endian - pure
    private static void putIntBE(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    // SHA-1 block transform - decodeWords, decodeIndex, decodeStep, decodeOffset, decodeCount2, decodeBase, decodeSeed
    private void sha1Block(byte[] in, int off) {
        // Hashes one 64-byte block: it expands 16 big-endian words to 80, runs the four 20-round
        // stages with their standard functions and constants, adds the result into the chaining
        // words and counts 512 more bits.
        int[] w = decodeWords;
        for (int i = 0; i < 16; i++) {
            w[i] = in[off] << 24 | (in[off + 1] & 0xFF) << 16 | (in[off + 2] & 0xFF) << 8 | in[off + 3] & 0xFF;
            off += 4;
        }
        for (int i = 16; i < 80; i++) {
            int t = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = t << 1 | t >>> 31;
        }
        int a = decodeIndex, b = decodeStep, c = decodeOffset, d = decodeCount2, e = decodeBase;
        for (int i = 0; i < 20; i++) {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[i] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (int i = 20; i < 40; i++) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (int i = 40; i < 60; i++) {
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[i] + -1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (int i = 60; i < 80; i++) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + -899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        decodeIndex += a;
        decodeStep += b;
        decodeOffset += c;
        decodeCount2 += d;
        decodeBase += e;
        decodeSeed += 512L;
    }

    // Finalize digest to bytes - pads the last block, then writes the state
    private final void finishDigest(byte[] out, int off) {
        // Pads the pending bytes with 0x80, zeros and the 64-bit message length in bits, hashing
        // one extra block when fewer than 8 bytes remain after the 0x80, then writes the five
        // words big-endian. Example: 10 pending bytes after one hashed block give a length of 512
        // + 80 = 592 bits.
        byte[] buf = blockBuffer;
        if (buf != null) {
            int pos = bufferLength;
            long bits = decodeSeed + ((long) pos << 3);
            buf[pos++] = -128;
            if (pos > 56) {
                while (pos < 64) {
                    buf[pos++] = 0;
                }
                sha1Block(buf, 0);
                pos = 0;
            }
            while (pos < 56) {
                buf[pos++] = 0;
            }
            putIntBE(buf, 56, (int) (bits >> 32));
            putIntBE(buf, 60, (int) bits);
            sha1Block(buf, 0);
            // Dropping the buffers makes a second call skip the padding and only write the state
            // again.
            blockBuffer = null;
            decodeWords = null;
        }
        putIntBE(out, off, decodeIndex);
        putIntBE(out, off + 4, decodeStep);
        putIntBE(out, off + 8, decodeOffset);
        putIntBE(out, off + 12, decodeCount2);
        putIntBE(out, off + 16, decodeBase);
    }

    // Convenience digest wrapper
    private final byte[] digest() {
        // Returns the 20-byte SHA-1 result of everything passed to update since sha1Init.
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    // SHA-1 update - blockBuffer, bufferLength
    private final void update(byte[] in, int off, int bytes) {
        // Fills a partial block first, hashes whole 64-byte blocks straight from the input and
        // keeps the rest. Example: 60 buffered bytes plus 10 new ones complete one block with 4
        // and leave 6 buffered.
        if (bufferLength > 0) {
            int fill = 64 - bufferLength;
            if (bytes >= fill) {
                System.arraycopy(in, off, blockBuffer, bufferLength, fill);
                sha1Block(blockBuffer, 0);
                bufferLength = 0;
                off += fill;
                bytes -= fill;
            }
        }
        while (bytes >= 64) {
            sha1Block(in, off);
            off += 64;
            bytes -= 64;
        }
        System.arraycopy(in, off, blockBuffer, bufferLength, bytes);
        bufferLength += bytes;
    }

    // Wraps Display.getDisplay - authLevel, Display, midlet
    public static Displayable getCurrentDisplayable() {
        // The current screen from the platform Display, or null before the intro ends.
        return Display.getDisplay(midlet).getCurrent() == null ? null : authLevel < 1 ? null : Display.getDisplay(midlet).getCurrent();
    }

    // Simple authLevel increment - authLevel
    private void incrementLevel() {
        authLevel++;
    }

    // int big-endian read - pure
    private static int readIntBE(byte[] b, int off) {
        // Reads four bytes as one big-endian int.
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | b[off + 3] & 0xFF;
    }

    // Payload decrypt/verify - SHA-1, RC4 init, decodeMode
    private byte[] decryptPayload(byte[] key, byte[] data) {
        // Byte 0 must equal checkMode. Bytes 1 to 7, hashed with the key, give the RC4 key, and
        // the rest of the data is decrypted. In the decrypted bytes the last 20 must equal SHA-1
        // of the 8-byte header plus everything before them, the first int is the output length and
        // the second must be -1. The overhead of 36 is 8 header bytes, 8 inner header bytes and 20
        // digest bytes. Any failed check throws IllegalArgumentException.
        int overhead = 36;
        int headerLen = 8;
        int digestLen = 20;
        int totalLen = data.length;
        if (totalLen < overhead || data[0] != checkMode) {
            throw new IllegalArgumentException();
        }
        sha1Init();
        update(data, 1, 7);
        update(key, 0, key.length);
        initKeyState(digest());
        byte[] dec = new byte[totalLen - headerLen];
        rc4Transform(data, headerLen, dec, 0, totalLen - headerLen);
        sha1Init();
        update(data, 0, headerLen);
        update(dec, 0, totalLen - headerLen - digestLen);
        byte[] mac = digest();
        for (int i = 0; i < digestLen; i++) {
            if (mac[i] != dec[totalLen - headerLen - digestLen + i]) {
                throw new IllegalArgumentException();
            }
        }
        int origLen = readIntBE(dec, 0);
        int magic = readIntBE(dec, 4);
        byte[] result = new byte[origLen];
        if (magic != -1) {
            throw new IllegalArgumentException();
        }
        // Example: 652 input bytes decrypt to 644, and 616 of them follow the inner header.
        // origLen must be at least 616 or the copy throws, and a larger origLen leaves zeros at
        // the end.
        System.arraycopy(dec, 8, result, 0, totalLen - overhead);
        return result;
    }

    // Decrypt resource data - decryptPayload
    private byte[] decryptData() {
        try {
            // The 16-byte key is two 8-character strings passed through decodeString; any failure
            // returns null.
            byte[] key = new byte[16];
            System.arraycopy(decodeString("e1gg7d2b").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("c753fe75").getBytes(), 0, key, 8, 8);
            return decryptPayload(key, data);
        }
        catch (Exception e) {
            return null;
        }
    }

    // Loads all resources - decryptData, data, stringTable, cachedImage, midlet
    private void loadResources() {
        try {
            // The first 80 decrypted bytes become 20 big-endian ints stored as decimal strings,
            // and the rest is the intro image. Any failure, including a null result from
            // decryptData, ends the MIDlet.
            data = decryptData();
            int offset = 0;
            for (int i = 0; i < stringTable.length; i++) {
                stringTable[i] = "" + ((data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255);
                offset += 4;
            }
            cachedImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (cachedImage == null) {
                midlet.notifyDestroyed();
            }
        }
        catch (Exception ex) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    // Draw shadow+fill text - pure
    private static final void DrawEffect(Graphics g, String txt, int x, int y) {
        // Outlined text: four black copies, one pixel up, left, right and down, then white on top.
        // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
        g.setColor(0);
        g.drawString(txt, x, y - 1, 20);
        g.drawString(txt, x - 1, y, 20);
        g.drawString(txt, x + 1, y, 20);
        g.drawString(txt, x, y + 1, 20);
        g.setColor(0xffffff);
        g.drawString(txt, x, y, 20);
    }

    // Launches game start - restartGame, continueGame
    public void launchGame() throws Exception {
        ((AlliedForces)midlet).restartGame();
        ((AlliedForces)midlet).continueGame();
    }


    private void placeholder() {}

    // Constructor - midlet, Display, fullScreen
    public Game(MIDlet app, int x) {
        // Intro constructor: sets 64 ms frames and a 2048 ms total, zeroes the shared decodeSalt,
        // keeps the MIDlet, decrypts the bundled data and shows this canvas. It does not create
        // the map loader or the back buffer that the other constructor makes.
        decodeFlag = 64;
        decodeMask = 2048L;
        decodeSalt = 0L;
        midlet = app;
        loadResources();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void startThread() {
        // Starts run on a new thread.
        new Thread(this).start();
    }


    // Returns true if checksum mismatch
    public static boolean verifyKey3() {
        // True when the stored value differs from the hash of string 3 minus decodeSalt, which is
        // 2048 once the intro has run to its end.
        return magic3 != hashString(stringTable[3]) - decodeSalt;
    }

    // Returns true if checksum mismatch
    public static boolean verifyKey6() {
        // Same test for string 6 against magic6, with the int widened to long.
        return magic6 != hashString(stringTable[6]) - decodeSalt;
    }

    // Returns true if checksum mismatch
    public static boolean verifyKey7() {
        // Same test for string 7 against magic7.
        return magic7 != hashString(stringTable[7]) - decodeSalt;
    }
}
