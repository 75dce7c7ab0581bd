// The launcher: plays the host's part under Robolectric and no more. It starts the game,
// presses the keys of a key script and saves the screen as a PNG after each step.
//   mvn -q test -Dtest=GameLauncher -Dkeys="DOWN FIRE 20 LEFT*5 SOFT1"
// Tokens: UP DOWN LEFT RIGHT FIRE SOFT1 SOFT2 NUM0..NUM9 STAR POUND (press, hold 2 frames,
// release), NAME*n (hold n frames), n (wait n frames). Screens: target/screens/NNN-token.png.
import android.app.Activity;

import com.app.ui.Display;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.core.c;
import org.meteoroid.core.k;
import org.meteoroid.plugin.device.MIDPDevice;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.CMIDlet;
import unnamed.GameState;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLauncher {
	private static final String[] NAMES = { "UP", "DOWN", "LEFT", "RIGHT", "FIRE", "SOFT1",
			"SOFT2", "STAR", "POUND" };
	private static final int[] CODES = { -1, -2, -3, -4, -5, -6, -7, '*', '#' };

	private MIDPDevice device;
	private File screens;
	private int shots;

	@Test
	public void play() throws Exception {
		k.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		device = new MIDPDevice();
		c.Cx = device;
		screens = new File("target/screens").getAbsoluteFile();
		screens.mkdirs();
		for (File old : screens.listFiles()) {
			old.delete();
		}
		CMIDlet midlet = new CMIDlet();
		midlet.q();
		frames(40);
		save("start");
		for (String token : System.getProperty("keys", "").trim().split("\\s+")) {
			if (token.isEmpty() || CMIDlet.core == null) {
				continue;
			}
			if (token.matches("\\d+")) {
				frames(Integer.parseInt(token));
			} else {
				int star = token.indexOf('*');
				int code = keyCode(star < 0 ? token : token.substring(0, star));
				Display.INSTANCE.keyPressed(code);
				frames(star < 0 ? 2 : Integer.parseInt(token.substring(star + 1)));
				Display.INSTANCE.keyReleased(code);
				frames(1);
			}
			save(token);
		}
		if (CMIDlet.core != null) {
			midlet.w();
		} else {
			System.out.println("The game has ended.");
		}
	}

	private static int keyCode(String name) {
		if (name.matches("NUM[0-9]")) {
			return name.charAt(3);
		}
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return CODES[i];
			}
		}
		throw new IllegalArgumentException("Unknown key " + name);
	}

	private static void frames(int n) throws InterruptedException {
		long frame = GameState.frameDelay;
		Thread.sleep(n * frame);
	}

	private void save(String token) throws Exception {
		File file = new File(screens, String.format("%03d-%s.png", shots++,
				token.replace('*', 'x')));
		device.saveScreen(file);
		System.out.println(file.getPath());
	}
}
