/*
 * Holds a set of boolean switches that all take their value from debugEnabled.
 */
package unnamed;

public final class DebugFlags {
	/**
	 * Defaults to false. Each final flag below copies this value once, when the class is
	 * initialized, which happens before any outside assignment to this field takes effect, so
	 * later changes to debugEnabled never reach the flags.
	 */
	public static boolean debugEnabled ;
	public static final boolean LOG_SPRITE_LOADS = debugEnabled;
	public static final boolean FLAG_Q = debugEnabled;
	public static final boolean DRAW_TILE_GRID = debugEnabled;
	public static final boolean FLAG_S = debugEnabled;
	public static final boolean FLAG_T = debugEnabled;
	public static final boolean FLAG_U = debugEnabled;
	public static final boolean FLAG_V = debugEnabled;
	public static final boolean DRAW_COLLISION_VALUES = debugEnabled;
	public static final boolean FLAG_X = debugEnabled;
	public static final boolean FLAG_Y = debugEnabled;
	public static final boolean FLAG_Z = debugEnabled;
	public static final boolean FLAG_AA = debugEnabled;
	public static final boolean FLAG_AB = debugEnabled;
	public static final boolean FLAG_AC = debugEnabled;
	public static final boolean FLAG_AD = debugEnabled;
	public static final boolean FLAG_AE = debugEnabled;
	public static final boolean FLAG_AF = debugEnabled;
	public static final boolean FLAG_AG = debugEnabled;
	public static final boolean FLAG_AH = debugEnabled;
	public static final boolean FLAG_AI = debugEnabled;
	public static final boolean FLAG_AJ = debugEnabled;
	public static final boolean FLAG_AK = debugEnabled;
	public static final boolean FLAG_AL = debugEnabled;
}
