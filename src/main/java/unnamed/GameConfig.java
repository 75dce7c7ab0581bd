/*
 * Collects static constants for a 240 by 320 screen, key codes, direction codes 1 to 8, three
 * fonts and text metrics derived from the small font.
 */
package unnamed;

public final class GameConfig {
	public static final byte DEFAULT_SPEED = 70;
	public static final int SCREEN_WIDTH = 240;
	public static final int SCREEN_HEIGHT = 320;
	public static final byte KEY_A = 10;
	public static final byte KEY_B = 19;
	public static final byte KEY_C = 9;
	public static final byte KEY_D = 17;
	public static final byte KEY_E = 11;
	public static final byte KEY_F = 12;
	public static final byte KEY_G = 13;
	public static final byte KEY_H = 14;
	public static final byte KEY_I = 15;
	public static final byte KEY_J = 16;
	public static final byte KEY_K = 18;
	public static final byte KEY_L = 21;
	public static final byte KEY_M = 20;
	public static final byte KEY_N = 22;
	/**
	 * Screen centre: 120 and 160.
	 */
	public static final int HALF_W = SCREEN_WIDTH / 2;
	public static final int HALF_H = SCREEN_HEIGHT / 2;
	public static final int ROW_SIZE = 13;
	public static final int TILE_H = 20;
	public static final int TILE_W = 6;
	public static final int PANEL_H = 36;
	public static final int PANEL_W = 17;
	public static final int LIMIT_A = 3;
	public static final int LIMIT_B = 65;
	public static final int LIMIT_C = 33;
	public static final int LIMIT_D = 24;
	public static final int LIMIT_E = 10;
	public static final int LIMIT_F = 40;
	public static final String PATH_SEPARATOR = "/";

	public static final byte DIR_UP = 1;
	public static final byte DIR_DOWN = 2;
	public static final byte DIR_LEFT = 3;
	public static final byte DIR_RIGHT = 4;
	public static final byte DIR_UP_LEFT = 5;
	public static final byte DIR_UP_RIGHT = 6;
	public static final byte DIR_DOWN_LEFT = 7;
	public static final byte DIR_DOWN_RIGHT = 8;

	/**
	 * The metrics below read FONT_SMALL, so it must stay declared above them; static fields
	 * initialize in textual order.
	 */
	public static final com.app.ui.Font FONT_SMALL = com.app.ui.Font.getFont(0, 0, 8);
	public static final com.app.ui.Font FONT_MEDIUM = com.app.ui.Font.getFont(0, 1, 0);
	public static final com.app.ui.Font FONT_LARGE = com.app.ui.Font.getFont(64, 1, 16);

	/**
	 * The last two entries are the screen width and height.
	 */
	public static final int[] LAYOUT_OFFSETS = new int[] { 0, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT };
	
	//行高
	public static final int LINE_HEIGHT = FONT_SMALL.getHeight() - 1;
	/**
	 * Used only for BASELINE_OFFSET: ascent minus half the line height. For example, ascent 12 and
	 * font height 15 give LINE_HEIGHT 14 and an offset of 12 - 7 = 5.
	 */
	private static final int FONT_ASCENT = FONT_SMALL.getAscent();
	//文字区域中线
	public static final int BASELINE_OFFSET = (FONT_ASCENT - (LINE_HEIGHT >> 1));



}
