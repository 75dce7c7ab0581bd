package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Playing a level and the pause menu. */
public class PlayTest extends GameHarness {
	/** New game on the given mode row; the spawners are held so that only the test's people and pickups come. */
	private static void play(int modeRow) throws Exception {
		press(FIRE);
		for (int i = 0; i < modeRow; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitFor(() -> GameState.gameState == GameState.STATE_PLAY);
		EntityManager.spawnTimer = EntityManager.effectTimer = 10000;
	}

	@Test
	public void arrowsMoveThePlayerInsideTheCamera() throws Exception {
		play(0);
		short[] player = GameState.player.state;
		int x = player[8];
		hold(RIGHT, 4);
		// The walk animation's speed is 8 a frame.
		assertTrue(player[8] > x && (player[8] - x) % 8 == 0);
		// Held against an edge, it stops within a step of the limit and the game goes on.
		short[] limits = Camera.getScrollLimits();
		hold(LEFT, 25);
		assertTrue(player[8] >= limits[0] && player[8] < limits[0] + 8);
		hold(RIGHT, 40);
		assertTrue(player[8] <= limits[2] && player[8] > limits[2] - 8);
		assertTrue(GameState.running);
	}

	@Test
	public void digitKeysFourAndSixMoveThePlayer() throws Exception {
		play(0);
		short[] player = GameState.player.state;
		int x = player[8];
		hold('6', 4);
		assertTrue(player[8] > x);
		x = player[8];
		hold('4', 4);
		assertTrue(player[8] < x);
	}

	@Test
	public void peopleBounceLandOrMiss() throws Exception {
		play(0);
		// Spawned at x 20, a person meets the contact line at x 110 over the player (100), and the
		// bounce carries it to x 218, over the ambulance.
		EntityManager.spawnTimer = 0;
		waitFor(() -> GameState.score == 10);
		waitFor(() -> GameState.rescued == 1);
		frames(1);
		assertEquals(3, GameState.lives);
		assertEquals(0, GameState.achievementIds[0]);
		GameState.player.state[8] = 200;
		EntityManager.spawnTimer = 0;
		waitFor(() -> GameState.lives == 2);
		assertEquals(10, GameState.score);
		assertEquals(1, GameState.rescued);
	}

	/** Makes EntityManager.tick's next roll drop a pickup of the type, moves the player under it and waits for the catch. */
	private static void catchPickup(int type) throws Exception {
		waitFor(EntityManager.events::isEmpty);
		int score = GameState.score;
		EntityManager.dropTable = new short[] {1};
		EntityManager.dropValues = new short[] {(short) type};
		EntityManager.eventChance = 100;
		EntityManager.effectTimer = 0;
		waitFor(() -> !EntityManager.events.isEmpty());
		GameState.player.state[8] = ((GameObject) EntityManager.events.firstElement()).state[8];
		waitFor(() -> GameState.score == score + 50);
		frames(1);
	}

	@Test
	public void pickupsScoreAndLightTheirSlot() throws Exception {
		play(0);
		PlayerSprite player = PlayerSprite.instance;
		catchPickup(0);
		assertEquals(4, GameState.lives);
		assertArrayEquals(new int[5], GameState.itemStates);
		int[] effects = {6, -6, -20, 20};
		for (int type = 1; type <= 5; type++) {
			catchPickup(type);
			int slot = type - 1;
			int[] slots = new int[5];
			slots[slot] = 1;
			assertArrayEquals(slots, GameState.itemStates);
			// The slot blinks in the effect's last 40 ticks and goes out at its end.
			if (type < 3) {
				assertEquals(effects[slot], player.flashTimers[1]);
				player.flashTimers[0] = 6;
			} else if (type < 5) {
				assertEquals(effects[slot], EntityManager.cooldowns[2]);
				EntityManager.cooldowns[0] = 6;
			} else {
				int x = player.state[8];
				hold(LEFT, 3);
				assertTrue(player.state[8] > x);
				player.hurtTimer = 6;
			}
			waitFor(() -> GameState.itemStates[slot] != 1);
			slots[slot] = 2;
			assertArrayEquals(slots, GameState.itemStates);
			waitFor(() -> GameState.itemStates[slot] == 0);
			frames(1);
			assertArrayEquals(new int[5], GameState.itemStates);
		}
		assertEquals(300, GameState.itemScore);
		assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1}, GameState.itemCounts);
	}

	@Test
	public void levelEndsWhenLivesRunOutOrTheTargetIsMet() throws Exception {
		play(1);
		GameState.lives = 0;
		waitFor(() -> menuState() == GameMenu.STATE_LEVEL_STATS);
		assertEquals(GameState.STATE_LEVEL_END, GameState.gameState);
		// Statistics, then the level end menu's replay row.
		press(FIRE, DOWN, FIRE);
		waitFor(() -> GameState.gameState == GameState.STATE_PLAY);
		GameState.rescued = GameState.targetRescue - 1;
		frames(3);
		assertEquals(GameState.STATE_PLAY, GameState.gameState);
		GameState.rescued++;
		waitFor(() -> menuState() == GameMenu.STATE_LEVEL_STATS);
		assertEquals(GameState.STATE_LEVEL_END, GameState.gameState);
	}

	@Test
	public void soft1PausesTheLevelAndContinueResumes() throws Exception {
		play(0);
		EntityManager.spawnTimer = 0;
		waitFor(() -> !EntityManager.entities.isEmpty());
		short[] person = ((GameObject) EntityManager.entities.firstElement()).state;
		waitFor(() -> person[3] == 2);
		press(SOFT1);
		assertEquals(GameMenu.STATE_PAUSE_MENU, menuState());
		assertTrue(GameState.paused);
		int y = person[9];
		frames(4);
		assertEquals(y, person[9]);
		// Turning the sound on plays the effect on a fresh player; the last one is closed.
		SoundPlayer.soundOn = false;
		Player effect = SoundPlayer.sfxPlayers[0];
		press(DOWN, FIRE);
		assertTrue(SoundPlayer.soundOn);
		assertEquals(0, effect.getState());
		press(UP, FIRE);
		assertEquals(GameMenu.STATE_HUD, menuState());
		assertTrue(!GameState.paused && person[9] != y);
	}

	@Test
	public void aRouteRunsThroughUpdate() throws Exception {
		play(0);
		GameObject ambulance = MainScreen.instance;
		// From stage 0: animation 1, wait 10 ticks, pan the camera to (120, 160), set stage 7, end.
		ambulance.routes = new byte[][] {{0, 3, 1, 1, 10, 4, 30, 40, 8, 2, 7, 0}};
		ambulance.state[5] = 0;
		waitFor(() -> ambulance.state[7] == 1);
		assertEquals(0, ambulance.state[3]);
		waitFor(() -> ambulance.state[3] == 7);
		frames(1);
		assertEquals(-1, ambulance.routeIndex);
		assertTrue(!ambulance.waiting);
	}
}
