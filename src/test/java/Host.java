import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** MicroEmulator set up in-process, as its Headless launcher does, and games started behind the check. */
final class Host {
	static EmulatorContext context;
	static Image screen;

	/**
	 * Runs once per JVM: the context, device and record-store manager are shared by every test,
	 * and later calls return at once.
	 */
	static synchronized void setUp() {
		if (context != null) {
			return;
		}
		context = new EmulatorContext() {
			final DisplayComponent display = new NoUiDisplayComponent();
			final InputMethod input = new J2SEInputMethod();
			final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return display;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			// Resources resolve against the test class path, so the game's packs and maps load
			// from there.
			public InputStream getResourceAsStream(String name) {
				return Host.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		Common common = new Common(context);
		// Record stores live in memory, so saves outlast a test but not the run. The 240x320
		// device matches `screen` and the pixel coordinates the screen tests read.
		common.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		// Comes after initParams so it initialises the manager that "--rms memory" selected.
		MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
		// Off-screen target for every tick's paint, the same size as the device.
		screen = Image.createImage(240, 320);
	}

	static AlliedForces newMidlet() {
		setUp();
		// The MIDlet constructor looks for a context on the current thread. It is cleared in
		// finally so it does not stay on this thread after construction or a failure.
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		try {
			AlliedForces midlet = new AlliedForces();
			MIDletBridge.setCurrentMIDlet(midlet);
			return midlet;
		} finally {
			MIDletBridge.setThreadMIDletContext(null);
		}
	}

	/**
	 * authLevel is a static field shared by every Game, so a test that lowers it must restore 2
	 * afterwards.
	 */
	static void setAuthLevel(int level) throws Exception {
		Field field = Game.class.getDeclaredField("authLevel");
		field.setAccessible(true);
		field.setInt(null, level);
	}

	/** The state the check leaves when it passes: the intro over and hidden, then initGame. */
	static AlliedForces launch() throws Exception {
		AlliedForces midlet = newMidlet();
		// Must be set before initGame, which builds the Game that reads it.
		setAuthLevel(2);
		midlet.initGame();
		// Waits at most 200 × 10 ms = 2 s for the canvas to be shown, and returns without failing
		// if it never is.
		for (int i = 0; i < 200 && Display.getDisplay(midlet).getCurrent() != midlet.gameCanvas; i++) {
			Thread.sleep(10);
		}
		return midlet;
	}

	/** A game behind the check whose own thread is stopped, so a test steps its ticks itself. */
	static Game game() throws Exception {
		AlliedForces midlet = launch();
		// Stops the run loop so only tick() moves the game. The join waits at most 5 s and does
		// not fail if the thread is still alive.
		midlet.gameCanvas.running = false;
		midlet.gameThread.join(5000);
		return midlet.gameCanvas;
	}

	/** One tick of the run loop's play: keys, then the step of play, then the frame. */
	static void tick(Game game) {
		game.updateKeys();
		// The step of play runs only in state 3 with no message or dialog up. Keys and the frame
		// run on every tick in every state.
		if (game.gameState == 3 && game.message == null && game.dialogTitle == null) {
			if (game.tutorialActive) {
				game.updateTutorial();
			}
			game.findNearbyTarget();
			game.updateEnemies();
			game.checkStepDone();
			if (game.alarm != 0) {
				game.alarm--;
			}
		}
		game.paint(screen.getGraphics());
	}

	static void ticks(Game game, int count) {
		for (int i = 0; i < count; i++) {
			tick(game);
		}
	}

	/** Ticks until the game reaches the state, at most the given count. */
	static void tickUntilState(Game game, int state, int most) {
		for (int i = 0; i < most && game.gameState != state; i++) {
			tick(game);
		}
	}

	/** A press held over one tick, then released. */
	static void press(Game game, int keyCode) {
		game.keyPressed(keyCode);
		tick(game);
		game.keyReleased(keyCode);
	}

	/** A key held down over the ticks, then released. */
	static void hold(Game game, int keyCode, int count) {
		game.keyPressed(keyCode);
		ticks(game, count);
		game.keyReleased(keyCode);
	}

	/** On the title, from its first item: down to the item, each move let settle, then '5'. */
	static void chooseTitleItem(Game game, int item) {
		for (int i = 0; i < item; i++) {
			press(game, game.getKeyCode(Canvas.DOWN));
			ticks(game, 10);
		}
		press(game, Canvas.KEY_NUM5);
	}

	/** From the sound prompt through loading into play on the stage, with the messages gone. */
	static Game playing(int stage) throws Exception {
		Game game = game();
		// -7 answers the sound prompt with sound off and leads to the title. The stage is set
		// before 5 starts loading, so loading reads it.
		press(game, -7);
		game.stage = stage;
		press(game, Canvas.KEY_NUM5);
		// Loading takes 24 ticks, so 30 leaves room.
		tickUntilState(game, 3, 30);
		// Clearing the messages lets the very next tick run the step of play.
		game.message = null;
		game.dialogTitle = null;
		game.messageTimer = 0;
		game.currentScreen = 0;
		game.tutorialActive = false;
		return game;
	}

	/** Moves a hero (code 41..44) or a guard (45 + i) to the cell, with its layer-1 mark. */
	static StageData place(Game game, int code, int row, int col) {
		// Codes 41..44 index heroes 0..3, and 45 + i indexes enemies[i]. Layer 1 sums marks, so
		// the mark is taken off the old cell and added to the new one, and other marks on those
		// cells stay.
		StageData unit = code < 45 ? game.heroes[code - 41] : game.enemies[code - 45];
		int mark = code < 45 ? 4 : 3;
		game.grid[0][unit.row][unit.col] = -1;
		game.grid[1][unit.row][unit.col] -= mark;
		unit.row = row;
		unit.col = col;
		// A cell is 15 pixels wide and 8 high, so row 40, column 30 gives x 450, y 320.
		unit.y = row * 8;
		unit.x = col * 15;
		game.grid[0][row][col] = code;
		game.grid[1][row][col] += mark;
		return unit;
	}

	/** Makes a guard stand where it is, facing the direction, with a single waypoint. */
	static StageData stand(Game game, int guard, int facing) {
		StageData unit = game.enemies[guard];
		// The waypoint is stored as { column, row }. A target of -1 drops any chase.
		unit.waypoints = new int[][] { { unit.col, unit.row } };
		unit.waypoint = 0;
		unit.targetRow = -1;
		unit.targetCol = -1;
		unit.direction = facing;
		return unit;
	}

	/** Lets the emulator's calls through while noting their names; notifyDestroyed is only noted. */
	static List<String> watchEmulator() {
		// The real emulator is kept in `watched` so unwatchEmulator can put it back. Call that in
		// finally, or later tests run against the proxy.
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		final List<String> calls = new ArrayList<String>();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Host.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						calls.add(method.getName());
						// notifyDestroyed returns null without being passed on, so the shared
						// emulator keeps running.
						return method.getName().equals("notifyDestroyed") ? null : method.invoke(emulator, args);
					}
				}));
		watched = emulator;
		return calls;
	}

	static MicroEmulator watched;

	static void unwatchEmulator() {
		MIDletBridge.setMicroEmulator(watched);
	}

	/**
	 * In-memory stores outlast a test within the run, so a test that checks saves deletes its
	 * store first.
	 */
	static void clearStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception none) {
			// Nothing was stored yet.
		}
	}
}
