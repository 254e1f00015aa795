import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class StartTest {
	@Test
	public void withoutTheProtectedResourceTheStartClosesTheMidlet() throws Exception {
		AlliedForces midlet = Host.newMidlet();
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		final List<String> calls = new ArrayList<String>();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						calls.add(method.getName());
						return method.getName().equals("notifyDestroyed") ? null : method.invoke(emulator, args);
					}
				}));
		try {
			Host.setAuthLevel(0);
			try {
				new Game(midlet, 0);
			} catch (RuntimeException destroyed) {
				// MicroEmulator drops a destroyed MIDlet's display, which the constructor then asks for.
			}
			assertTrue(calls.contains("notifyDestroyed"));
			assertNull(Game.openResource(Game.class, "/map1.dat"));
		} finally {
			MIDletBridge.setMicroEmulator(emulator);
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
			game.keyPressed(-6);
			game.paint(Host.screen.getGraphics());
			int[] pixel = new int[1];
			Host.screen.getRGB(pixel, 0, 1, 120, 160, 1, 1);
			assertEquals(0, pixel[0] & 0xFFFFFF);
			assertEquals(0, game.gameState);
			assertEquals(false, game.musicPlaying);
		} finally {
			Host.setAuthLevel(2);
		}
	}
}
