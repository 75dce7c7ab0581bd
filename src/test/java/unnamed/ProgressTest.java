package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Level end, records, achievements and progress that lasts. */
public class ProgressTest extends GameHarness {
	/** Waits for the level to run; the spawners are held so that only the test changes the counters. */
	private static void playing() throws Exception {
		waitFor(() -> GameState.gameState == GameState.STATE_PLAY);
		EntityManager.spawnTimer = EntityManager.effectTimer = 10000;
	}

	/** Ends the running level through its own rule and waits for the statistics. */
	private static void end(boolean cleared) throws Exception {
		if (cleared) {
			GameState.rescued = GameState.targetRescue;
		} else {
			GameState.lives = 0;
		}
		waitFor(() -> menuState() == GameMenu.STATE_LEVEL_STATS);
	}

	private static boolean flag(String name) {
		return (Boolean) read(GameMenu.class, name);
	}

	@Test
	public void onlyAClearedLevelUnlocksTheNext() throws Exception {
		press(FIRE, FIRE);
		playing();
		end(true);
		assertEquals(1, GameState.unlockedLevels[0][1]);
		assertFalse(GameState.hasRecord(1));
		press(FIRE);
		assertEquals(GameMenu.STATE_LEVEL_END, menuState());
		assertTrue(GameState.hasRecord(1));
		// Next level.
		press(FIRE);
		playing();
		assertEquals(1, GameState.currentLevel);
		end(false);
		assertEquals(0, GameState.unlockedLevels[0][2]);
	}

	@Test
	public void levelEndMenuRows() throws Exception {
		press(FIRE, FIRE);
		playing();
		end(false);
		press(FIRE, FIRE);
		assertTrue(flag("nextLevelLocked"));
		press(FIRE, DOWN, DOWN, FIRE);
		assertTrue(flag("recordsScreen"));
		press(SOFT2, DOWN, FIRE);
		assertEquals(GameMenu.STATE_LEVEL_MAP, menuState());
		press(SOFT2);
		assertEquals(GameMenu.STATE_LEVEL_END, menuState());
		// Replay.
		press(DOWN, FIRE);
		playing();
		assertEquals(0, GameState.currentLevel);
		end(false);
		// Main menu, UP wrapping to the last row, and its confirm.
		press(FIRE, UP, FIRE);
		assertTrue(GameMenu.confirmMainMenu);
		press(FIRE);
		assertEquals(GameState.STATE_MENU, GameState.gameState);
		assertEquals(GameMenu.STATE_MAIN_MENU, menuState());
	}

	@Test
	public void challengeStatisticsLeadToTheMainMenu() throws Exception {
		// As after clearing the twelfth level.
		GameState.challengeUnlocked = true;
		press(FIRE, DOWN, DOWN, FIRE);
		playing();
		// The challenge goes on past the rescue target.
		GameState.rescued = GameState.targetRescue;
		frames(3);
		assertEquals(GameState.STATE_PLAY, GameState.gameState);
		GameState.score = 120;
		end(false);
		assertEquals(120, GameState.challengeBest);
		press(FIRE);
		assertEquals(GameMenu.STATE_MAIN_MENU, menuState());
		assertEquals(120, GameState.challengeBest);
	}

	@Test
	public void recordsPageTabsAndPages() throws Exception {
		GameState.highScores[1][11] = 70;
		press(DOWN, DOWN, DOWN, FIRE);
		assertTrue(flag("recordsScreen"));
		int[][] items = (int[][]) read(GameMenu.class, "selectItems");
		press(RIGHT, RIGHT, RIGHT);
		assertEquals(2, GameMenu.selectedIndex);
		press(LEFT);
		assertEquals(1, GameMenu.selectedIndex);
		// UP wraps to the twelfth level, on the third page of five.
		press(UP);
		assertArrayEquals(new int[] {10, 11, -1, -1, -1}, items[0]);
		assertEquals(70, items[1][1]);
		press(SOFT2);
		assertFalse(flag("recordsScreen"));
	}

	@Test
	public void achievementsPageListsTheUnlocked() throws Exception {
		for (int id : new int[] {3, 0, 9, 12, 5, 7, 1}) {
			GameState.unlockAchievement(id);
		}
		press(DOWN, DOWN, DOWN, DOWN, FIRE);
		int[][] items = (int[][]) read(GameMenu.class, "selectItems");
		assertArrayEquals(new int[] {3, 0, 9, 12, 5}, items[1]);
		press(RIGHT);
		assertArrayEquals(new int[] {7, 1, -1, -1, -1}, items[1]);
	}

	@Test
	public void progressLastsAfterARestart() throws Exception {
		press(FIRE, FIRE);
		waitFor(() -> GameState.gameState == GameState.STATE_PLAY);
		// The first person bounces (+10) and lands: the first rescue's achievement.
		waitFor(() -> GameState.rescued == 1);
		end(true);
		press(FIRE);
		midlet.w();
		frames(3);
		start();
		assertTrue(GameMenu.hasSave);
		assertEquals(0, GameState.achievementIds[0]);
		press(DOWN, DOWN, DOWN, FIRE);
		int[][] items = (int[][]) read(GameMenu.class, "selectItems");
		assertEquals(10, items[1][0]);
		// Continue on normal: the level map, with the second level open.
		press(SOFT2, UP, UP, FIRE, FIRE);
		assertEquals(GameMenu.STATE_LEVEL_MAP, menuState());
		assertEquals(1, GameState.unlockedLevels[0][1]);
	}
}
