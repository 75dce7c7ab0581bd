package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.ui.Graphics;
import com.app.ui.Image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules that the drawing and the progress rest on, without a running game. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RulesTest {
	@Rule
	public TemporaryFolder records = new TemporaryFolder();

	@Test
	public void transformCodesBecomeSpriteTransforms() {
		int[] seen = new int[8];
		Graphics g = new Graphics() {
			private int calls;

			@Override
			public void drawImageRegion(Image image, int xSrc, int ySrc, int width, int height, int transform,
					int xDest, int yDest, int anchor) {
				seen[calls++] = transform;
			}
		};
		for (int code = 0; code < 8; code++) {
			GameState.drawRegion(g, null, 0, 0, 1, 1, 0, 0, 20, code);
		}
		// none, rot90, rot180, rot270, mirror, mirror rot180, mirror rot90, mirror rot270
		assertArrayEquals(new int[] { 0, 5, 3, 6, 2, 1, 7, 4 }, seen);
	}

	@Test
	public void achievementsKeepTheirOrderAndAMissingStoreKeepsProgress() {
		System.setProperty("rms.dir", records.getRoot().getPath());
		GameState.resetProgress();
		assertFalse(GameState.hasRecord(1));
		GameState.unlockAchievement(4);
		GameState.unlockAchievement(0);
		GameState.unlockAchievement(4);
		assertArrayEquals(new int[] { 4, 0, -1 }, java.util.Arrays.copyOf(GameState.achievementIds, 3));
		assertFalse(GameState.isAchievementLocked((short) 0));
		assertTrue(GameState.isAchievementLocked((short) 3));
		GameState.highScores[1][2] = 90;
		GameState.loadRecord("ssrg", 1);
		assertEquals(90, GameState.highScores[1][2]);
		GameState.writeSave();
		GameState.resetProgress();
		GameState.loadRecord("ssrg", 1);
		assertEquals(90, GameState.highScores[1][2]);
		assertEquals(0, GameState.achievementIds[1]);
		assertTrue(GameState.hasRecord(1));
		assertFalse(GameState.hasRecord(2));
	}
}
