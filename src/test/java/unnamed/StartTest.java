/*
 * Checks that after start-up the game core is the shown display, on the main menu with the cursor
 * on the first row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.app.ui.Display;

import org.junit.Test;

public class StartTest extends GameHarness {
	@Test
	public void startShowsTheMainMenu() throws Exception {
		assertSame(CMIDlet.core, read(Display.class, "current"));
		assertEquals(GameMenu.STATE_MAIN_MENU, menuState());
		assertEquals(0, GameMenu.cursor);
		// The highlighted first row differs from the second.
		assertNotEquals(pixel(40, 110), pixel(40, 150));
	}
}
