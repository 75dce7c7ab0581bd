/*
 * Checks rules that drawing and saving rely on, under Robolectric and without starting the game:
 * the transform codes GameState.drawRegion passes to Graphics, how full a GridMenu can get, that
 * the MapData and TileMap loaders fill whole arrays from a stream that gives one byte a read, and
 * the achievement order and saved records.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.ui.Graphics;
import com.app.ui.Image;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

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
	/**
	 * A fresh folder for each test, so record files from earlier runs or target/rms cannot change
	 * the results.
	 */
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
				// Each drawImageRegion call stores its transform in order; a ninth call would
				// overflow seen, so each code may draw at most once.
				seen[calls++] = transform;
			}
		};
		for (int code = 0; code < 8; code++) {
			// The code is the last argument; a null image is harmless because the fake Graphics
			// never touches it.
			GameState.drawRegion(g, null, 0, 0, 1, 1, 0, 0, 20, code);
		}
		// none, rot90, rot180, rot270, mirror, mirror rot180, mirror rot90, mirror rot270
		assertArrayEquals(new int[] { 0, 5, 3, 6, 2, 1, 7, 4 }, seen);
	}

	@Test
	public void aFullGridStoresNothingMore() {
		GridMenu grid = new GridMenu();
		grid.allocate(2, 2);
		for (int i = 0; i < 4; i++) {
			assertTrue(grid.appendCell(i));
		}
		// Once the four cells of allocate(2, 2) are full, appendCell returns false and overwrites
		// nothing, so the last cell still holds 3.
		assertFalse(grid.appendCell(4));
		assertFalse(grid.appendCell(5));
		assertEquals(3, grid.getCell(1, 1));
	}

	@Test
	public void loadersReadWholeArraysFromAStreamThatTrickles() throws Exception {
		// menu.bin read through a stream that gives one byte a read: the loading bar's
		// animations, the icon count and id, then the icon sheet to the end of the file.
		DataInputStream in = new DataInputStream(new FilterInputStream(MathUtil.openStream("menu.bin")) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Capping len at 1 means any loader that expects a single read to fill its buffer
				// would come up short.
				return super.read(b, off, Math.min(len, 1));
			}
		});
		assertArrayEquals(MapData.load(MathUtil.openStream("menu.bin")).frameCounts, MapData.load(in).frameCounts);
		assertEquals(1, in.readByte());
		assertEquals(0, in.readShort());
		TileMap.read(in);
		// End of stream here shows that TileMap.read consumed exactly the rest of the file.
		assertEquals(-1, in.read());
	}

	@Test
	public void achievementsKeepTheirOrderAndAMissingStoreKeepsProgress() {
		// Set before any store is opened, so every record file goes to the temporary folder.
		System.setProperty("rms.dir", records.getRoot().getPath());
		GameState.resetProgress();
		assertFalse(GameState.hasRecord(1));
		GameState.unlockAchievement(4);
		GameState.unlockAchievement(0);
		// A second unlock of 4 adds nothing: the list keeps first-unlock order, with -1 in free
		// slots.
		GameState.unlockAchievement(4);
		assertArrayEquals(new int[] { 4, 0, -1 }, java.util.Arrays.copyOf(GameState.achievementIds, 3));
		assertFalse(GameState.isAchievementLocked((short) 0));
		assertTrue(GameState.isAchievementLocked((short) 3));
		GameState.highScores[1][2] = 90;
		// With nothing saved yet, loading leaves the score of 90 in memory unchanged.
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
