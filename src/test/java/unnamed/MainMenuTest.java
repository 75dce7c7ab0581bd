package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;

/** The main menu's own jobs: moving, music, help, about and exit, driven by keys. */
public class MainMenuTest extends GameHarness {
	/** Near-white pixels of the last screen in the rows y to y + h. */
	private int whiteIn(int y, int h) throws Exception {
		Bitmap screen = screen();
		int n = 0;
		for (int j = y; j < y + h; j++) {
			for (int i = 0; i < 240; i++) {
				n += (screen.getPixel(i, j) & 0xF0F0F0) == 0xF0F0F0 ? 1 : 0;
			}
		}
		return n;
	}

	private static boolean flag(String name) {
		return (Boolean) read(GameMenu.class, name);
	}

	@Test
	public void upAndDownMoveTheCursorInAFourRowWindow() throws Exception {
		assertEquals(160, GameMenu.slideY);
		int lit = pixel(40, 110);
		int unlit = pixel(40, 150);
		// A key held for many frames moves once, and the highlight moves with it.
		hold(DOWN, 10);
		assertEquals(1, GameMenu.cursor);
		assertEquals(lit, pixel(40, 150));
		assertEquals(unlit, pixel(40, 110));
		// The cursor stops at the eighth row; the window shows rows 4..7, then follows it back.
		press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(7, GameMenu.cursor);
		assertEquals(4, GameMenu.menuTop);
		press(UP, UP, UP, UP);
		assertEquals(3, GameMenu.cursor);
		assertEquals(3, GameMenu.menuTop);
	}

	@Test
	public void musicPageTogglesTheMusic() throws Exception {
		boolean on = SoundPlayer.soundOn;
		press(DOWN, DOWN, FIRE);
		assertTrue(GameMenu.musicScreen);
		// FIRE, 5 and SOFT1 all confirm, each press once.
		for (int key : new int[] {FIRE, '5', SOFT1}) {
			press(key);
			on = !on;
			assertEquals(on, SoundPlayer.soundOn);
			assertEquals(on, SoundPlayer.musicPlayers[0].getState() == 400);
		}
		press(SOFT2);
		assertFalse(GameMenu.musicScreen);
		assertEquals(GameMenu.STATE_MAIN_MENU, menuState());
	}

	@Test
	public void helpPageOpensAndSoft2ClosesIt() throws Exception {
		press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		assertTrue(flag("helpScreen"));
		// The first help line sits above the menu's rows.
		assertTrue(whiteIn(60, 12) > 0);
		press(SOFT2);
		assertFalse(flag("helpScreen"));
		assertEquals(0, whiteIn(60, 12));
	}

	@Test
	public void aboutPageShowsTheStringTableAndTurnsPages() throws Exception {
		press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		assertTrue(flag("aboutScreen"));
		// Page 0 lists the table's first lines down the screen; page 1 holds four lines at the top.
		assertTrue(whiteIn(150, 80) > 0);
		press(DOWN, DOWN);
		assertEquals(1, GameMenu.aboutPage);
		assertEquals(0, whiteIn(150, 80));
		assertTrue(whiteIn(50, 13) > 0);
		press(UP);
		assertEquals(0, GameMenu.aboutPage);
		press(SOFT2);
		assertFalse(flag("aboutScreen"));
		assertEquals(GameMenu.STATE_MAIN_MENU, menuState());
	}

	@Test
	public void exitDialogCancelKeepsTheMenuAndFireEndsTheGame() throws Exception {
		press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		assertTrue(flag("exitConfirm"));
		assertEquals("是否退出游戏", GameMenu.dialogTitle);
		press(SOFT2);
		assertFalse(flag("exitConfirm"));
		assertTrue(GameState.running);
		assertEquals(GameMenu.STATE_MAIN_MENU, menuState());
		press(FIRE, FIRE);
		waitFor(() -> CMIDlet.core == null);
		assertFalse(GameState.running);
	}
}
