package unnamed;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.ui.Display;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.meteoroid.core.c;
import org.meteoroid.core.k;
import org.meteoroid.plugin.device.MIDPDevice;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as the launcher does, through CMIDlet on the host's stand-in, with the record
 * store in a fresh folder, and presses keys the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameHarness {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	@Rule
	public TemporaryFolder records = new TemporaryFolder();

	protected CMIDlet midlet;
	protected MIDPDevice device;

	@Before
	public void startGame() throws Exception {
		System.setProperty("rms.dir", records.getRoot().getPath());
		start();
	}

	/** Starts the game and waits for the main menu to finish sliding in. */
	protected void start() throws Exception {
		k.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		device = new MIDPDevice();
		c.Cx = device;
		midlet = new CMIDlet();
		midlet.q();
		waitFor(() -> GameState.gameState == GameState.STATE_MENU && menuState() == GameMenu.STATE_MAIN_MENU
				&& !GameMenu.slideIn);
		frames(2);
	}

	@After
	public void stopGame() throws Exception {
		if (CMIDlet.core != null) {
			midlet.w();
		}
		frames(3);
	}

	protected static void frames(int n) throws InterruptedException {
		Thread.sleep((long) n * GameState.frameDelay);
	}

	/** Press, hold for three frames, release. */
	protected static void press(int... keyCodes) throws InterruptedException {
		for (int keyCode : keyCodes) {
			Display.INSTANCE.keyPressed(keyCode);
			frames(3);
			Display.INSTANCE.keyReleased(keyCode);
			frames(1);
		}
	}

	protected static void hold(int keyCode, int n) throws InterruptedException {
		Display.INSTANCE.keyPressed(keyCode);
		frames(n);
		Display.INSTANCE.keyReleased(keyCode);
		frames(1);
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** The screen on top of GameMenu's stack. */
	protected static int menuState() {
		return (Integer) read(GameMenu.class, "curState");
	}

	/** A private field's value, such as GameMenu's "aboutScreen". */
	protected static Object read(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The last screen the device flushed. */
	protected Bitmap screen() throws IOException {
		File file = records.newFile();
		device.saveScreen(file);
		byte[] png = Files.readAllBytes(file.toPath());
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	/** A pixel of the last screen the device flushed, as ARGB. */
	protected int pixel(int x, int y) throws IOException {
		return screen().getPixel(x, y);
	}
}
