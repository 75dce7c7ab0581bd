/*
 * Drives the menus by key presses through GameHarness, either from a fresh start or after
 * restartWithSave. Each test then checks the top menu screen, the dialog flags read by reflection,
 * the difficulty and the unlocked levels. Tests that start a level use assertLoads to follow
 * loading into play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game, continue, mode pick, level map and the loading screen, driven by keys. */
public class LevelFlowTest extends GameHarness {
	/** Saves normal levels 1 and 2 as open and starts the game again, as after an earlier run. */
	private void restartWithSave() throws Exception {
		GameState.unlockedLevels[0][0] = GameState.unlockedLevels[0][1] = 1;
		// Writes to record 1 of the store "ssrg" before the restart, so the new start finds a save
		// in the record store.
		GameState.writeSave();
		// The three frames give the old frame loop time to see that running is false before start
		// builds a new game.
		midlet.w();
		frames(3);
		start();
	}

	/** The loading screen runs to 100 and the level is played with its target. */
	private static void assertLoads(int level) throws Exception {
		assertEquals(GameState.STATE_LOADING, GameState.gameState);
		assertEquals(level, GameState.currentLevel);
		// waitFor polls for up to 15 seconds while the loader steps and the overlay finish.
		waitFor(() -> GameState.gameState == GameState.STATE_PLAY);
		// loadStep adds 20 after each step (0, 20, 40, 60, 80), so five steps reach exactly 100.
		assertEquals(100, GameState.loadProgress);
		// loadStep's first step copies this target from entry [0][1] of the level's table.
		assertEquals(DataTables.shortTable[level][0][1], GameState.targetRescue);
	}

	@Test
	public void newGameWithoutSaveOpensTheModePick() throws Exception {
		assertFalse(GameMenu.hasSave);
		press(FIRE);
		assertEquals(GameMenu.STATE_MODE_PICK, menuState());
		press(SOFT2);
		assertEquals(GameMenu.STATE_MAIN_MENU, menuState());
	}

	@Test
	public void newGameWithSaveAsksBeforeResettingIt() throws Exception {
		restartWithSave();
		press(FIRE);
		assertEquals("是否删除存档", GameMenu.dialogTitle);
		press(SOFT2);
		assertFalse((Boolean) read(GameMenu.class, "deleteSaveConfirm"));
		assertEquals(GameMenu.STATE_MAIN_MENU, menuState());
		assertEquals(1, GameState.unlockedLevels[0][1]);
		press(FIRE, FIRE);
		assertEquals(GameMenu.STATE_MODE_PICK, menuState());
		// The second FIRE confirms the dialog and clears progress, so level 2 is locked again.
		assertEquals(0, GameState.unlockedLevels[0][1]);
		GameState.loadRecord("ssrg", 1);
		// Reloading record 1 must not bring level 2 back, so the reset must also reach the store.
		assertEquals(0, GameState.unlockedLevels[0][1]);
	}

	@Test
	public void continueWithoutSaveSaysSo() throws Exception {
		press(DOWN, FIRE);
		assertEquals("没有存档", GameMenu.dialogTitle);
		assertTrue((Boolean) read(GameMenu.class, "noSaveDialog"));
		press(SOFT2);
		assertFalse((Boolean) read(GameMenu.class, "noSaveDialog"));
		assertEquals(GameMenu.STATE_MAIN_MENU, menuState());
	}

	@Test
	public void continueWithSaveOpensTheLevelMapOfAStartedDifficulty() throws Exception {
		restartWithSave();
		// Continue reads the save again, so progress lost in memory comes back.
		GameState.resetProgress();
		press(DOWN, FIRE);
		assertEquals(GameMenu.STATE_MODE_PICK, menuState());
		assertEquals(1, GameState.unlockedLevels[0][1]);
		press(FIRE);
		assertEquals(GameMenu.STATE_LEVEL_MAP, menuState());
		assertEquals(0, GameState.difficulty);
	}

	@Test
	public void neverStartedDifficultyStartsLevelOne() throws Exception {
		press(FIRE, DOWN, FIRE);
		assertEquals(1, GameState.difficulty);
		// DOWN picks difficulty 1, and startGame marks its first level as started.
		assertEquals(1, GameState.unlockedLevels[1][0]);
		// A difficulty that was never started skips the level map and loads level 0 directly.
		assertLoads(0);
	}

	@Test
	public void lockedChallengeShowsItsDialog() throws Exception {
		press(FIRE, DOWN, DOWN, FIRE);
		assertTrue(GameMenu.dialogOpen);
		assertEquals("普通或困难模式未能通关", GameMenu.dialogTitle);
		// The press that closes the dialog starts nothing.
		press(FIRE);
		assertFalse(GameMenu.dialogOpen);
		assertEquals(GameMenu.STATE_MODE_PICK, menuState());
		assertEquals(GameState.STATE_MENU, GameState.gameState);
	}

	@Test
	public void unlockedChallengeStartsOnDifficultyTwo() throws Exception {
		GameState.challengeUnlocked = true;
		press(FIRE, DOWN, DOWN, FIRE);
		assertLoads(11);
		assertEquals(2, GameState.difficulty);
	}

	@Test
	public void levelMapLocksClosedCellsAndLoadsOpenOnes() throws Exception {
		restartWithSave();
		// DOWN and FIRE choose continue, FIRE picks normal, and two RIGHTs move to the third cell,
		// which the save leaves closed.
		press(DOWN, FIRE, FIRE, RIGHT, RIGHT, FIRE);
		assertEquals("关卡未开启", GameMenu.dialogTitle);
		press(FIRE);
		assertFalse((Boolean) read(GameMenu.class, "lockDialogShown"));
		assertEquals(GameState.STATE_MENU, GameState.gameState);
		press(SOFT2);
		assertEquals(GameMenu.STATE_MODE_PICK, menuState());
		// One RIGHT from the first cell reaches level 1, which the save opened.
		press(FIRE, RIGHT, FIRE);
		assertLoads(1);
	}
}
