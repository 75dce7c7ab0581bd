/*
 * Runs the menu screens, dialogs and in-game HUD from a stack of screen states. pushMenu and
 * popMenu are the only methods that change screenStack, and pushMenu also sets up each state's
 * layout, cursor and GridMenu, so the per-screen fields are valid only after the matching push.
 * updateMenu routes key input to the top state, curState, while paintScreen draws every stacked
 * state from the bottom up and then the trail. All drawing goes through sprite groups read by
 * loadDataInfo, which must run first; images are loaded on demand from ur.bin by preloadImages or
 * preloadAll.
 */
package unnamed;

import com.app.font.FontUtil;
import com.app.ui.Font;
import com.app.ui.Graphics;
import com.app.ui.Image;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Menu screens, dialogs and in-game HUD drawing, driven by a stack of screen states.
 */
public final class GameMenu {

    /**
     * Blink counter for the item slots on the HUD.
     */
    public static int animFrame;

    // --- Menu input results ---
    public final static byte ACT_SELECT = -1;
    /**
     * ACT_SELECT and ACT_BACK are the GridMenu.handleInput results that the switches in
     * updateMenu, updateRecords and updateAchievements act on.
     */
    public final static byte ACT_BACK = -2;
    public final static byte ACT_NEXT = -3;
    public final static byte ACT_FIRE = 1;
    public final static byte ACT_ALT = 2;

    /**
     * Row of the cursor within the four visible main menu rows, 0 to 3. clampScroll sets it to
     * cursor - menuTop, and paintScreen draws the highlighted cell sprite on that row.
     */
    private static int cursorOffset;
    /**
     * Zero-based page of five achievements. updateAchievements wraps it between 0 and selectCount
     * / 5, and the page arrows in paintScreen depend on it.
     */
    public static int achievePage;

    // --- Difficulty modes ---
    private static final byte MODE_NORMAL = 1;
    private static final byte MODE_HARD = 2;

    /**
     * First sprite group of the trail effect.
     */
    private static final int TRAIL_SPRITE_BASE = 590080;
    /**
     * Distance below which the trail snaps onto its target.
     */
    private static final int SNAP_DISTANCE = 30;
    private static final int OFFSET_NONE = -1;
    private static final int OFFSET_PREV = -2;
    private static final int OFFSET_NEXT = -3;

    /**
     * Packs group 6, sub-group 0, entry 0 under the g << 16 | h << 8 | e scheme. It has the same
     * value as PANEL_BG, so both constants name one sprite group and one layout.
     */
    public static final int PANEL_TITLE_BG = 393216;
    /**
     * Scroll bar sprite group.
     */
    public static final int PANEL_SCROLL_BAR = 393728;
    /**
     * Dialog frame sprite group.
     */
    private static final int PANEL_BG = 393216;

    /**
     * Main menu background.
     */
    private static final int SCREEN_MAIN = 0x10000;
    /**
     * Main menu options frame.
     */
    private static final int SCREEN_OPTIONS = 0x10100;
    /**
     * Like every SCREEN_ id, this packs group, sub-group and entry (here 1, 2, 0). The draw code
     * adds 1, 2 or 3 to a screen id to reach the following entries of the same sub-group, which is
     * how it picks the plain and highlighted cell sprites.
     */
    private static final int SCREEN_RECORDS = 0x10200;
    private static final int SCREEN_MUSIC = 0x10300;
    /**
     * Music setting frame.
     */
    private static final int SCREEN_MUSIC_SETTING = 0x10400;
    /**
     * Records frame.
     */
    private static final int SCREEN_RECORDS_PAGE = 0x10500;
    /**
     * Mode pick frame.
     */
    private static final int SCREEN_LEVEL_PICK = 0x10600;
    /**
     * Level map frame.
     */
    private static final int SCREEN_LEVEL_MAP = 0x10700;
    /**
     * Achievement frame.
     */
    private static final int SCREEN_ACHIEVEMENTS = 0x10800;
    /**
     * Achievement page layout.
     */
    private static final int SCREEN_ACHIEVEMENT_PAGE = 0x10900;

    // --- Screen state constants ---
    public static final byte STATE_INIT = 0;
    /**
     * These are the values held in screenStack and switched on by paintScreen, updateMenu and
     * pushMenu. They are separate from the GameState.STATE_ values passed to
     * GameState.setGameState.
     */
    public static final byte STATE_MAIN_MENU = 1;
    public static final byte STATE_MODE_PICK = 2;
    public static final byte STATE_LOADING = 3;
    public static final byte STATE_PAUSE_MENU = 4;
    public static final byte STATE_RECORDS = 5;
    public static final byte STATE_HUD = 6;
    public static final byte STATE_ABOUT = 7;
    public static final byte STATE_LEVEL_STATS = 8;
    public static final byte STATE_LEVEL_MAP = 9;
    public static final byte STATE_LEVEL_END = 10;

    private static final byte STATE_ROOT = 0;
    private static final byte STATE_SUB = 1;
    private static final byte STATE_LEAF = 2;

    /**
     * Mode pick frame.
     */
    public static final int SCREEN_MODE_PICK = 0x10600;
    /**
     * Loading screen layout.
     */
    public static final int SCREEN_LOADING = 0x20000;
    /**
     * Same packed id as SCREEN_LEVEL_MAP.
     */
    private static final int SCREEN_LEVEL_MAP_SUB = SCREEN_LEVEL_MAP;
    /**
     * HUD frame.
     */
    private static final int SCREEN_SCORE = 0x30000;
    /**
     * Pause menu frame.
     */
    public static final int SCREEN_PAUSE_MENU = 0x30100;
    /**
     * Return-to-main-menu confirmation frame.
     */
    public static final int SCREEN_CONFIRM_MENU = 0x30200;
    /**
     * Level statistics frame.
     */
    public static final int SCREEN_STATS = 0x40000;
    /**
     * Level end menu frame.
     */
    public static final int SCREEN_CHAPTER = 0x40100;

    public static final byte TILE_KIND_0 = 0;
    public static final byte TILE_KIND_1 = 1;
    public static final byte TILE_KIND_2 = 2;
    public static final byte TILE_KIND_3 = 3;
    public static final byte TILE_KIND_4 = 4;
    public static final byte TILE_KIND_5 = 5;
    public static final byte TILE_KIND_6 = 6;
    public static final byte TILE_KIND_7 = 7;
    private static final String EMPTY_TEXT = "";
    /**
     * wrapText ends a line at each '&', so this text is drawn as a column of short lines by
     * drawHelp.
     */
    private static final String HELP_TEXT =
        "主菜单操作&方向键：移动选项&左软键，5键及中间键：确认和对话&右软键：返回&游戏操作&4,6键及方向键左右：左右移动主角&左软键：系统菜单";

    // --- Digit sprite bases per font ---
    private static final int TEXT_FONT_BASE = 0x70000;
    private static final int TEXT_FONT_BASE_ALT = 0x70000;
    /**
     * drawFontText adds a character's index in digitChars to the base chosen by its font argument
     * to get the sprite group of its glyph. For example, font 7 and the character '3' give
     * FONT_DIGIT_BASE + 3.
     */
    private static final int FONT_DIGITS_2 = 590848;
    private static final int FONT_DIGITS_3 = 590592;
    private static final int FONT_DIGITS_4 = 590848;
    private static final int FONT_DIGITS_5 = 591104;
    private static final int FONT_DIGITS_6 = 591360;
    private static final int FONT_DIGIT_BASE = 0x70200;

    /**
     * Current dialog title
     */
    public static String dialogTitle;
    /**
     * Current first button text
     */
    public static String dialogLine1;
    /**
     * Current second button text
     */
    public static String dialogLine2;

    /**
     * When true, draw the dialog overlay
     */
    public static boolean dialogOpen;

    /**
     * Currently loaded images referenced by index.
     */
    private static Image[] imageCache;

    /**
     * Tile definitions: [id][0]=imageIdx, [1..4]=src rect, [5]=transform flags.
     */
    public static short[][] tileData;

    /**
     * Sprite groups: triples of tile id, x and y.
     */
    public static short[][][][] mapLayout;

    /**
     * Screen layouts built from group tiles, keyed by sprite group id.
     */
    private static Hashtable layoutCache;

    /**
     * Offset that drawMapTiles adds to the screen position of every tile, so it shifts all sprite
     * groups at once.
     */
    private static short mapOffsetX, mapOffsetY;

    // --- Trail animation ---
    /**
     * Current trail X position.
     */
    private static int trailX;
    /**
     * Current trail Y position.
     */
    private static int trailY;

    /**
     * Layout rows [unused, x, y, w, h] taken from getLayout. For recordLayout, drawRecords uses
     * rows 0 to 9 as level-name and score cell pairs, 10 to 12 as difficulty tabs, 13 and 14 as
     * headers, 15 as the title and 16 as the scroll bar. selectLayout holds the achievement page
     * or the level end menu, and dialogLayout holds the dialog panel or the loading screen.
     */
    private static int[][] recordLayout, selectLayout, dialogLayout;

    /**
     * GridMenu of the top screen. pushMenu replaces it for each state that has a menu, and
     * updateMenu reads the cursor back from it after every handleInput call.
     */
    public static GridMenu currentMenu;

    /**
     * menuTop is the option index shown on the first visible main menu row. selectCount is the
     * number of filled achievement cells, taken from achieveMenu.countFilled when the achievement
     * page opens.
     */
    public static int menuTop, selectCount;

    /**
     * Item text indices of the four visible main menu rows.
     */
    private static int[][] menuTextIdx;
    /**
     * Two rows of five slots for the visible page. Row 0 holds item indices, and row 1 holds the
     * values shown (scores, or achievement text ids). A value of -1 in either row marks an empty
     * slot that the draw code skips.
     */
    private static int[][] selectItems;

    /**
     * True if save data exists.
     */
    public static boolean hasSave;

    /**
     * Trail target position.
     */
    private static int targetX, targetY;
    /**
     * Per-frame movement that drawTrail adds to the trail position while the trail is farther than
     * SNAP_DISTANCE from its target.
     */
    private static int stepX, stepY;
    /**
     * curState mirrors screenStack[stackTop], or is -1 when the stack is empty. prevState holds
     * the state that was left or the one stacked below; -1 means none.
     */
    private static int prevState, curState, lastState;

    /**
     * Screen to return to from the level map.
     */
    private static int returnState;

    /**
     * Current cursor index for menus.
     */
    public static int cursor;
    /**
     * On the records page this is the difficulty tab (0 to 2); on the achievement page it is the
     * cursor row of achieveMenu.
     */
    public static int selectedIndex;
    /**
     * Cursor row of pageMenu on the records page, meaning the level index 0 to 11. The records
     * scroll bar uses it for its thumb position.
     */
    public static int selectedPos;

    /**
     * Layout rows of the main sprite group of the current screen, set by pushMenu for each state.
     * The meaning of each row index differs per screen, so a draw method may only be used while
     * its own state set this field.
     */
    private static int[][] screenLayout;
    /**
     * Draws the animated progress marker on the loading screen.
     */
    public static MapData sprites;
    public static TileMap[] menuIcons;
    /**
     * confirmExit is the return-to-main-menu confirmation inside the pause menu. confirmMainMenu
     * is the same confirmation on the level end menu.
     */
    public static boolean confirmExit;
    public static boolean confirmMainMenu;

    /**
     * Best score of the finished level before this run.
     */
    public static int bestScore;

    /**
     * Whether current level was cleared.
     */
    public static boolean levelCleared;

    /**
     * Whether level-locked dialog is displayed.
     */
    private static boolean lockDialogShown;

    /**
     * Whether the "next level locked" dialog is displayed.
     */
    private static boolean nextLevelLocked;

    /**
     * While true, the main menu shows the music setting, and an action press toggles
     * SoundPlayer.soundOn and restarts the music.
     */
    public static boolean musicScreen;

    // --- Dialog/navigation flags ---
    private static boolean deleteSaveConfirm;
    /**
     * Set when Continue is chosen with no save. Only the cancel key clears it.
     */
    private static boolean noSaveDialog;
    /**
     * Records screen visible flag.
     */
    private static boolean recordsScreen;
    /**
     * Achievement screen visible flag.
     */
    private static boolean achieveScreen;
    /**
     * About page visible flag.
     */
    private static boolean aboutScreen;
    /**
     * Help page visible flag.
     */
    private static boolean helpScreen;
    /**
     * Exit-confirm dialog flag.
     */
    private static boolean exitConfirm;
    /**
     * Menu used by records page.
     */
    private static GridMenu pageMenu;
    /**
     * Menu used by the achievement page.
     */
    private static GridMenu achieveMenu;

    /**
     * Slot 0 to 4 within the visible five-item page that is drawn as selected. On the challenge
     * records tab it is fixed at 2.
     */
    private static int selectedCol;
    /**
     * Save slot index: 0=new, 1=continue.
     */
    private static int saveSlot;
    /**
     * Help page index; not used.
     */
    private static int helpPage;
    /**
     * Reloaded by pushMenu each time the main menu state is entered.
     */
    public static Image bgImageA, bgImageB;
    /**
     * Y position for the main menu slide-in animation.
     */
    public static int slideY;
    /**
     * Vertical text offset for the help and about scrolling. It starts at 40, drops by 3 each
     * painted frame, and resets to helpLayout[4] once the text has scrolled past its height.
     */
    private static int scrollOffset;
    /**
     * Phase 0 to 3 of drawBorder's blink; each call advances it by one.
     */
    private static int animPhase = 0;

    private static int[] offsetBuffer = new int[5];
    /**
     * Full-screen rectangle.
     */
    public final static int[] screenRect = new int[]{0, 0, 0, 240, 320};

    /**
     * Trail segment positions.
     */
    private static int[][] trailHistory = new int[3][2];
    /**
     * Whether the trail animation is active.
     */
    public static boolean trailActive;

    /**
     * Screen stack (back navigation): lowest index = oldest.
     */
    private static int[] screenStack = new int[15];
    /**
     * Top of stack index.
     */
    private static int stackTop = -1;
    /**
     * Highlight rectangle buffer [unused, x, y, w, h].
     */
    private static int[] highlightRect = new int[5];
    /**
     * Labels of the records tabs. The index matches selectedIndex and GameState.difficulty (0
     * normal, 1 hard, 2 challenge).
     */
    public static final String[] difficultyNames = {"普通", "困难", "挑战"};
    /**
     * Main menu items.
     */
    public final static String[] optionItems = {"新游戏", "继续游戏", "游戏设置", "记录", "成就", "帮助", "关于", "退出"};
    /**
     * While true, paintScreen slides the main menu frame in and updateMenu ignores input on the
     * main menu.
     */
    public static boolean slideIn = false;
    /**
     * Help page text layout [unused, x, y, w, h].
     */
    private static int[] helpLayout = {0, 20, 20, 190, 280};
    /**
     * Page of the about text.
     */
    public static int aboutPage = 0;

    /**
     * Default font used for the about list. lineHeight, set below, is its line pitch.
     */
    static final Font font;
    static final int lineHeight;

    /**
     * Mode pick menu items.
     */
    public static final String[] modeNames;

    /**
     * Animation state passed to sprites.drawAnimated for the loading marker. pushMenu replaces it
     * with a fresh array on each loading push.
     */
    public static short[] loadingMarkerAnim;
    /**
     * HUD boxes that can be highlighted.
     */
    public static final short[] hudBoxA = {0, 9, 1, 45, 33}, hudBoxB = {0, 62, 1, 45, 33}, hudBoxC = {0, 116, 1, 45, 33}, hudBoxD = {0, 210, 46, 28, 148}, hudBoxE = {0, 179, 1, 59, 20};

    /**
     * Sprite group base for item icons. The HUD draws spriteBase + 6 as the slot frame and
     * spriteBase + 1 to + 5 as the item icons; the stats screen adds a drop value to it.
     */
    private static int spriteBase;

    /**
     * Pause menu items.
     */
    public static final String[] pauseMenuItems = {"继续游戏", "音乐", "帮助", "返回主菜单"};
    /**
     * Level end menu items.
     */
    public static final String[] chapterItems = {"下一关卡", "重玩本关", "查看记录", "选择关卡", "返回主菜单"};
    /**
     * Digit glyph characters ('0'-'9', then utility marks).
     */
    private final static char[] digitChars = {'0','1','2','3','4','5','6','7','8','9','-','+','/'};
    /**
     * Font glyph metrics [width, height] per font.
     */
    private static final int[][] fontMetrics = {{6, 7}, {12, 15}, {8, 10}, {4, 5}, {4, 5}, {10, 14}, {15, 14}, {16, 17}};

    static {
        // The three arguments are passed to the ui library as they stand; their meaning is defined
        // by com.app.ui.Font.
        font = Font.getFont(0, 0, 8);
        // Line pitch for the about list: the width of one wide glyph plus a pixel of spacing.
        lineHeight = font.stringWidth("宽") + 1;
        modeNames = new String[]{"普通模式", "困难模式", "挑战模式"};
        loadingMarkerAnim = new short[2];
        // Packs group 3, sub-group 3, entry 0, the first of the item icon sprite groups.
        spriteBase = 197376;
    }

    /**
     * Loads sprite definitions and tile layouts from bundled data files.
     */
    public static void loadDataInfo() {
        // A failed read is only printed. The state reset and the layout pass below still run on
        // whatever was read.
        try {
            {
                // ud.bin holds a short count of tiles followed by length-prefixed short arrays,
                // then the nested group table. Every count in the file is a short read right
                // before its array.
                DataInputStream dis = MathUtil.openStream("ud.bin");
                tileData = new short[dis.readShort()][];
                for (int i = 0; i < tileData.length; i++) {
                    tileData[i] = new short[dis.readShort()];
                    for (int j = 0; j < tileData[i].length; j++) {
                        tileData[i][j] = dis.readShort();
                    }
                }

                // Groups, sub-groups and entries are each length-prefixed. An entry is a flat run
                // of (tile id, x, y) triples that drawMapTiles walks three values at a time.
                mapLayout = new short[dis.readShort()][][][];
                for (int w = 0; w < mapLayout.length; w++) {
                    mapLayout[w] = new short[dis.readShort()][][];
                    for (int h = 0; h < mapLayout[w].length; h++) {
                        mapLayout[w][h] = new short[dis.readShort()][];
                        for (int e = 0; e < mapLayout[w][h].length; e++) {
                            mapLayout[w][h][e] = new short[dis.readShort()];
                            for (int t = 0; t < mapLayout[w][h][e].length; t++) {
                                mapLayout[w][h][e][t] = dis.readShort();
                            }
                        }
                    }
                }
                dis.close();

                // Only the image count is read here; images load on demand
                dis = MathUtil.openStream("ur.bin");
                // Only the slot count is read here. loadResources later skips this same leading
                // short before the image records.
                imageCache = new Image[dis.readShort()];
                dis.close();
            }
        } catch (Exception e) {
            System.out.println("readDataInfo()");
        }

        // Reset state tracking
        lastState = -1;
        // All three start at -1, meaning no screen. Every stack slot is also set to -1 so that
        // pushMenu's search cannot match an entry left over from an earlier run.
        curState = -1;
        prevState = -1;
        for (int i = screenStack.length - 1; i >= 0; i--) {
            screenStack[i] = -1;
        }

        // Build screen layouts from group tiles (tiles without an image)
        layoutCache = new Hashtable();
        {
            // Group tiles are tileData rows whose image index is negative. They mark rectangles
            // instead of drawing, keyed here by their tile id as a string.
            Hashtable groupLayout = new Hashtable();
            for (int i = 0; i < tileData.length; i++) {
                if (tileData[i][0] < 0) {
                    groupLayout.put(String.valueOf(i), tileData[i]);
                }
            }

            // Without any group tile no layout is built, and every later getLayout call returns
            // null.
            if (groupLayout.size() != 0) {
                for (int g = 0; g < mapLayout.length; g++) {
                    for (int h = 0; h < mapLayout[g].length; h++) {
                        for (int e = 0; e < mapLayout[g][h].length; e++) {
                            Vector layoutRows = new Vector();
                            // An entry with one or two values still counts as one triple.
                            int n = mapLayout[g][h][e].length / 3;
                            if (n == 0 && mapLayout[g][h][e].length != 0) {
                                n = 1;
                            }
                            for (int i = 0; i < n; i++) {
                                String s = String.valueOf(mapLayout[g][h][e][i * 3]);
                                // Ordinary image tiles are not layout rows and are passed over.
                                if (!groupLayout.containsKey(s)) {
                                    continue;
                                }
                                // For a group tile, info[4] and info[5] are its width and height.
                                // info[0] is copied into the unused first slot of the row.
                                short[] info = (short[]) groupLayout.get(s);
                                // Convert the centre position to a top-left screen rectangle
                                short width = info[4];
                                short height = info[5];
                                // Group coordinates are relative to the screen centre (120, 160),
                                // and the row stores the top-left corner. For example, a tile at
                                // (0, 0) with width 100 and height 40 becomes x = 0 - 50 + 120 =
                                // 70 and y = 0 - 20 + 160 = 140.
                                layoutRows.addElement(new int[]{info[0], mapLayout[g][h][e][i * 3 + 1] - (width >> 1) + 120, mapLayout[g][h][e][i * 3 + 2] - (height >> 1) + 160, width, height});
                            }
                            if (layoutRows.size() != 0) {
                                // The rows keep the order of the group tiles within the entry,
                                // which is the row order that the draw methods index into.
                                int[][] layout = new int[layoutRows.size()][5];
                                int v = 0;
                                for (int x = 0; x < layout.length; x++) {
                                    layout[x] = (int[]) layoutRows.elementAt(v);
                                    v++;
                                }
                                // The key packs group, sub-group and entry as g << 16 | h << 8 |
                                // e, the same packing drawMapTiles decodes, so the SCREEN_ and
                                // PANEL_ constants double as layout keys. Example: g = 1, h = 8, e
                                // = 0 gives 0x10800, which is SCREEN_ACHIEVEMENTS.
                                layoutCache.put(String.valueOf(g << 16 | h << 8 | e), layout);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws wrapped text inside bounds; '&' breaks a line, '$' breaks it and
     * switches later lines to the highlight colour. Returns the text height.
     */
    private static int wrapText(Graphics g, String text, int yOffset, int[] bounds, int anchor) {
        // bounds is a layout row [unused, x, y, w, h]. Lines are clipped to that box, and yOffset
        // shifts the whole text vertically for scrolling.
        int px = bounds[1];
        int py = bounds[2];
        int maxWidth = bounds[3];
        int maxHeight = bounds[4];
        // Text starts in the caller's current colour. After a '$' the following lines switch to
        // the highlight colour.
        int c = g.getColor();
        int lineY = py;
        String line = null;
        int textPtr = 0;
        int lineStart = 0;
        int tx = px;
        int nextY = 0;
        boolean highlight = false;

        // A line is emitted when the text reaches '&', '$', a character that would pass maxWidth,
        // or the last character.
        for (int n = 0; n < text.length(); n++) {
            char ch = text.charAt(n);
            // The width is added before the checks, so the character that overflows is detected on
            // the step where it is added.
            textPtr = FontUtil.getCharWidth(ch) + textPtr;
            if (ch == '&') {
                line = text.substring(lineStart, n);
                textPtr = 0;
                lineStart = n + 1;
            } else if (ch == '$') {
                line = text.substring(lineStart, n);
                textPtr = 0;
                lineStart = n + 1;
                highlight = true;
            } else if (textPtr > maxWidth) {
                // Stepping n back leaves the overflowing character out of this line; lineStart
                // then points at it, and the loop reads it again as the first character of the
                // next line. For example, with maxWidth 190 and 12-pixel glyphs, the 16th glyph
                // reaches 192, so the line holds 15 glyphs.
                n--;
                line = text.substring(lineStart, n + 1);
                textPtr = 0;
                lineStart = n + 1;
            } else if (n == text.length() - 1) {
                // The final line is cut here unless the last character was a break mark, which has
                // already emitted its line.
                line = text.substring(lineStart, n + 1);
                textPtr = 0;
            }

            if (line != null) {
                // Clipping to the box hides lines scrolled above it or past maxHeight while they
                // still advance lineY.
                g.setClip(px, py, maxWidth, maxHeight);
                switch (anchor) {
                    // For anchor 17 the x passed is the middle of the box; anchor 20 keeps the
                    // left edge. Any other anchor draws nothing but still advances lineY.
                    case 17:
                        tx = px + maxWidth / 2;
                        // fall through
                    case 20:
                        MathUtil.drawOutlinedText(g, line, tx, lineY + yOffset, anchor, c, 0x68228B);
                        break;
                    default:
                        break;
                }
                // Lines are spaced a fixed 18 pixels apart, whatever the font.
                nextY = lineY + 18;
                // The colour changes after the line that ended at '$' has been drawn, so only the
                // lines after the mark use it.
                if (highlight) {
                    c = 0x332BD2;
                }
                // Restores the clip to the full 240 by 320 screen before the next line or the
                // caller draws.
                g.setClip(0, 0, 240, 320);
                line = null;
                lineY = nextY;
            }
        }

        // The result is 18 pixels per emitted line; for example, three lines return 54.
        return nextY - py;
    }

    /**
     * Paints the current screen stack from bottom to top.
     */
    public static void paintScreen(Graphics g) {
        // Stacked screens are painted from the bottom up, so a screen pushed over another, such as
        // the level map over the level end menu, is drawn on top of it.
        for (int level = 0; level <= stackTop; level++) {
            switch (screenStack[level]) {
                case STATE_MAIN_MENU:
                    GameState.fillBackground(g, 0);
                    GameMenu.drawFrame(g, SCREEN_MAIN);
                    if (slideIn) {
                        // slideY starts at -160 and grows by 60 per frame: -100, -40, 20, 80, 140,
                        // then 200 is clamped to 160, which ends the slide after six frames. Rows
                        // and the scroll bar are not drawn while sliding.
                        if ((slideY += 60) >= 160) {
                            slideY = 160;
                            slideIn = false;
                        }
                        drawMapTiles(g, SCREEN_OPTIONS, 120, slideY);
                        break;
                    }
                    // The sub-screen flags are tested in a fixed order, and only the first one set
                    // is drawn. With none set, the scrolling option list is drawn.
                    if (musicScreen) {
                        GameMenu.drawFrame(g, SCREEN_MUSIC_SETTING);
                        MathUtil.drawOutlinedText(g, SoundPlayer.soundOn ? "音乐    开" : "音乐    关", 120, 160, 17, 0, 0xFFFFFF);
                        break;
                    }
                    if (achieveScreen) {
                        GameMenu.drawFrame(g, SCREEN_ACHIEVEMENTS);
                        // Achievement layout rows: 0 is the title, 1 to 5 are the item cells, 6 is
                        // the description box, and 7 and 8 are the two page arrows.
                        int px = selectLayout[0][1];
                        MathUtil.drawOutlinedText(g, "成    就", selectLayout[0][3] / 2 + px, selectLayout[0][2], 17, 0, 0xFFFFFF);

                        for (int i = 0; i < 5; i++) {
                            // -1 marks an empty slot on a short last page.
                            if (selectItems[1][i] != -1) {
                                if (selectedCol == i) {
                                    drawIconCentered(g, SCREEN_ACHIEVEMENTS + 2, selectLayout[i + 1]);
                                } else {
                                    drawIconCentered(g, SCREEN_ACHIEVEMENTS + 1, selectLayout[i + 1]);
                                }
                                // textAltTable[id][0][0] is the item's name; [id][1][0], drawn
                                // below for the selected slot, is its description.
                                String text = DataTables.textAltTable[selectItems[1][i]][0][0];
                                px = selectLayout[i + 1][1];
                                MathUtil.drawOutlinedText(g, text, selectLayout[i + 1][3] / 2 + px, selectLayout[i + 1][2] + 5, 17, 0, 0xFFFFFF);
                            }
                        }

                        // Description of the selected achievement
                        if (selectItems[1][selectedCol] != -1) {
                            g.setColor(0xFFFFFF);
                            wrapText(g, DataTables.textAltTable[selectItems[1][selectedCol]][1][0], 0, selectLayout[6], 20);
                        }

                        // Page arrows
                        if (selectCount / 5 == 1) {
                            if (achievePage == 0) {
                                drawIconCentered(g, SCREEN_ACHIEVEMENTS + 4, selectLayout[8]);
                                break;
                            }
                            drawIconCentered(g, SCREEN_ACHIEVEMENTS + 3, selectLayout[7]);
                            break;
                        }
                        if (selectCount / 5 == 2) {
                            if (achievePage == 0) {
                                drawIconCentered(g, SCREEN_ACHIEVEMENTS + 4, selectLayout[8]);
                                break;
                            }
                            if (achievePage == 2) {
                                drawIconCentered(g, SCREEN_ACHIEVEMENTS + 3, selectLayout[7]);
                                break;
                            }
                            drawIconCentered(g, SCREEN_ACHIEVEMENTS + 3, selectLayout[7]);
                            drawIconCentered(g, SCREEN_ACHIEVEMENTS + 4, selectLayout[8]);
                        }
                        break;
                    }
                    if (recordsScreen) {
                        drawRecords(g);
                        break;
                    }
                    if (deleteSaveConfirm) {
                        drawDialog(g);
                        break;
                    }
                    if (noSaveDialog) {
                        drawDialog(g);
                        break;
                    }
                    if (exitConfirm) {
                        drawDialog(g);
                        break;
                    }
                    if (aboutScreen) {
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        // scrollOffset drops by 3 on each painted frame; the check below compares
                        // it with the height wrapText returns.
                        int h = wrapText(g, EMPTY_TEXT, scrollOffset -= 3, helpLayout, 20);
                        if (-scrollOffset > h) {
                            scrollOffset = helpLayout[4];
                        }

                        // Lines of the string table, 99 per page
                        StringTable table = GameState.stringTable;
                        // Example: aboutPage 1 with table.index 150 draws the keys "99" to "149".
                        int first = 99 * aboutPage;
                        // This takes the smaller of table.index and the page end, so the last page
                        // stops at the table's entry count.
                        int max = (aboutPage + 1) * 99 >= table.index ? table.index : 99 * (aboutPage + 1);
                        for (int offset = first; offset < max; offset++) {
                            String text = table.get(String.valueOf(offset), " ");
                            // Rows are 1.5 line heights apart from y 50; for example, a lineHeight
                            // of 13 gives 13 + 6 = 19 pixels per row.
                            int py = (lineHeight + (lineHeight >> 1)) * (offset - first) + 50;
                            g.setColor(0xFFFFFF);
                            g.drawString(text, 30, py, 0);
                        }

                        g.setColor(0xFFFFFF);
                        // The back label is anchored at the bottom-right corner of the 240 by 320
                        // screen.
                        g.drawString("返回", 240, 320, 40);
                        break;
                    }
                    if (helpScreen) {
                        drawHelp(g);
                        break;
                    }
                    // The main option list shows a window of four rows. menuTextIdx maps each
                    // visible row to an entry of optionItems, and cursorOffset marks the
                    // highlighted one.
                    GameMenu.drawFrame(g, SCREEN_OPTIONS);
                    for (int i = 0; i < 4; i++) {
                        if (cursorOffset == i) {
                            drawIconCentered(g, SCREEN_OPTIONS + 2, screenLayout[i]);
                        } else {
                            drawIconCentered(g, SCREEN_OPTIONS + 1, screenLayout[i]);
                        }
                        String text = optionItems[menuTextIdx[i][0]];
                        int px = screenLayout[i][1];
                        MathUtil.drawOutlinedText(g, text, screenLayout[i][3] / 2 + px, screenLayout[i][2] + 10, 17, 0, 0xFFFFFF);
                    }
                    // The bar covers all eight options, with the thumb at the absolute cursor row.
                    drawScrollBar(g, 8, cursor, screenLayout[4]);
                    break;

                case STATE_MODE_PICK:
                    drawModePick(g);
                    break;

                case STATE_LOADING:
                    // The loading layout supplies row 0 as the anchor for the text block and row 1
                    // as the progress bar rectangle.
                    dialogLayout = getLayout(SCREEN_LOADING);
                    GameState.fillBackground(g, 0);
                    // While GameState's overlay is active it replaces the loading information
                    // entirely. It is drawn only in overlay phase 2, either as text or as an image
                    // overlay.
                    if (GameState.overlayActive) {
                        if (GameState.overlayPhase == 2) {
                            if (GameState.overlayTextMode) {
                                GameState.drawOverlayText(g, 20, 20, 0, 1000);
                                break;
                            }
                            GameState.drawOverlay(g);
                        }
                        break;
                    }
                    if (!GameState.hideLoadingInfo) {
                        FontUtil.drawText(g, "游戏提示：", 120, dialogLayout[0][2], 17, 0xFF00FF);
                        FontUtil.drawText(g, DataTables.textTable[GameState.currentLevel][0][0], 120, dialogLayout[0][2] + 20, 17, 0x00FFFF);
                        FontUtil.drawText(g, "本关目标救援：" + GameState.targetRescue, 120, dialogLayout[0][2] + 40, 17, 0x00FFFF);
                        // ===== Draw progress bar =====
                        g.setColor(0xF8C254);
                        g.drawRect(dialogLayout[1][1] - 2, dialogLayout[1][2] - 2, dialogLayout[1][3] + 2, 10);
                        g.setColor(0x6F1A00);
                        g.drawRect(dialogLayout[1][1] - 1, dialogLayout[1][2] - 1, dialogLayout[1][3], 8);
                        g.setColor(0x3CC7EF);
                        // loadProgress is a percentage scaled to the inner bar width; for example,
                        // 50% of a 102-pixel bar fills 50 * 100 / 100 = 50 pixels. The marker is
                        // drawn at the end of the fill.
                        int t = GameState.loadProgress * (dialogLayout[1][3] - 2) / 100;
                        g.fillRect(dialogLayout[1][1], dialogLayout[1][2], t, 7);
                        sprites.drawAnimated(g, 1, loadingMarkerAnim, dialogLayout[1][1] + t, dialogLayout[1][2] - 5);
                    }
                    break;

                case STATE_PAUSE_MENU:
                    drawPauseMenu(g);
                    break;

                case STATE_HUD:
                    drawScore(g);
                    break;

                case STATE_LEVEL_STATS:
                    drawStats(g);
                    break;

                case STATE_LEVEL_MAP:
                    drawLevelMap(g);
                    break;

                case STATE_LEVEL_END:
                    drawChapters(g);
                    break;

                default:
                    break;
            }
        }

        // The trail is drawn after every stacked screen, so it lies over all of them.
        drawTrail(g);
    }

    /**
     * Draws a sprite group centred at the given position.
     */
    public static void drawMapTiles(Graphics g, int id, int x, int y) {
        // The id is unpacked as group = bits 16 to 23, sub-group = bits 8 to 15, entry = bits 0 to
        // 7; for example, 0x10802 selects mapLayout[1][8][2].
        short[] tiles = mapLayout[id >> 16 & 0xff][id >> 8 & 0xff][id & 0xff];
        int length = tiles.length;
        int n = 0;
        // n advances by one for the tile id and by two for its x and y, so every pass consumes one
        // triple.
        while (n < length) {
            short[] tile = tileData[tiles[n++]];
            // Group tiles only define layout rectangles, so their two coordinates are consumed
            // without drawing.
            if (tile[0] < 0) {
                // Group tiles have no image; skip their position
                n += 2;
                continue;
            }
            // An optional sixth value carries the transform flags; a tile without it is drawn
            // untransformed.
            short o = tile.length > 5 ? tile[5] : 0;
            int px = tiles[n++];
            int py = tiles[n++];

            Image image = imageCache[tile[0]];
            short srcX = tile[1];
            short srcY = tile[2];
            short w = tile[3];
            short h = tile[4];
            // Stored positions are tile centres relative to (x, y) and are converted to a top-left
            // corner. For example, a 40-pixel-wide tile at 10 with x = 120 starts at 10 + 120 - 20
            // = 110.
            px += x - (tile[3] >> 1) + mapOffsetX;
            py += y - (tile[4] >> 1);
            GameState.drawRegion(g, image, srcX, srcY, w, h, px, mapOffsetY + py, 20, o);
        }
    }

    /**
     * Draws a vertical scroll bar inside rect with the thumb at pos out of count entries.
     */
    private static final void drawScrollBar(Graphics g, int count, int pos, int[] rect) {
        // A count of zero or less draws nothing.
        if (count > 0) {
            int x = rect[1];
            int y = rect[2];
            int bottomY = rect[4] + y;
            // The track is built from 31-pixel segments; for example, a 130-pixel bar gets 4
            // segments at y + 4, y + 35, y + 66 and y + 97.
            int segments = rect[4] / 31;
            // Entry +2 of the scroll bar group is the top cap, +1 the repeated segment, the base
            // id the bottom cap, and +3 the thumb.
            drawMapTiles(g, PANEL_SCROLL_BAR + 2, x, y);
            for (int i = 0; i < segments; i++) {
                drawMapTiles(g, PANEL_SCROLL_BAR + 1, x, i * 31 + y + 4);
            }
            drawMapTiles(g, PANEL_SCROLL_BAR, x, bottomY);
            int thumbY;
            if (count == 1) {
                thumbY = y;
            } else {
                // The thumb travels rect[4] - 13 pixels. With a height of 130 and 8 entries, pos 7
                // lands at y + 117 and pos 0 at y. A single entry is special-cased to avoid
                // dividing by zero.
                thumbY = (rect[4] - 13) * pos / (count - 1) + y;
            }
            thumbY += 2;
            drawMapTiles(g, PANEL_SCROLL_BAR + 3, x, thumbY);
        }
    }

    /**
     * Draws a sprite group centred in the rectangle p [unused, x, y, w, h].
     */
    public static void drawIconCentered(Graphics g, int id, int[] p) {
        // p is a layout row [unused, x, y, w, h], and the group is drawn at the centre of that
        // rectangle.
        drawMapTiles(g, id, p[1] + (p[3] >> 1), p[2] + (p[4] >> 1));
    }

    /**
     * Draws a string with digit sprites of the given font; other characters are drawn in red.
     */
    private static void drawFontText(Graphics g, String text, int x, int y, int font) {
        int dx = x;
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            int d = -1;
            // d stays -1 for any character outside digitChars, or for a font outside 0 to 7.
            for (int j = 0; j < digitChars.length; j++) {
                if (c == digitChars[j]) {
                    switch (font) {
                        case 0:
                            d = TEXT_FONT_BASE + j;
                            break;
                        case 1:
                            d = TEXT_FONT_BASE + j;
                            break;
                        case 2:
                            d = FONT_DIGITS_2 + j;
                            break;
                        case 3:
                            d = FONT_DIGITS_3 + j;
                            break;
                        case 4:
                            d = FONT_DIGITS_4 + j;
                            break;
                        case 5:
                            d = FONT_DIGITS_5 + j;
                            break;
                        case 6:
                            d = FONT_DIGITS_6 + j;
                            break;
                        case 7:
                            d = FONT_DIGIT_BASE + j;
                            break;
                        default:
                            break;
                    }
                }
            }
            if (d >= 0) {
                drawMapTiles(g, d, dx, y);
            } else {
                // The fallback leaves the graphics colour set to red for the caller.
                g.setColor(0xFF0000);
                g.drawChar(c, dx, y, 17);
            }
            // Every character advances by the fixed glyph width of its font, so font must be a row
            // index of fontMetrics (0 to 7).
            dx += fontMetrics[font][0];
        }
    }

    /**
     * Draws a blinking three-line border around the HUD box p.
     */
    private static void drawBorder(Graphics g, short[] p) {
        int mi = 0;
        int out = 0xA22AFE;
        // animPhase cycles 1, 2, 3, 0 across calls. Phase 3 returns without drawing, which makes
        // the border blink one frame in four.
        if (++animPhase > 3) {
            animPhase = 0;
        }
        int inn;
        switch (animPhase) {
            case 0:
                mi = 0xA22AFE;
                inn = 0xA22AFE;
                break;
            case 1:
                inn = 0xA12AFE;
                mi = 0xA22AFE;
                break;
            case 2:
                inn = 0xA02AFE;
                mi = 0xA22AFE;
                break;
            case 3:
                return;
            default:
                out = 0;
                inn = 0;
                break;
        }
        // p is a HUD box [unused, x, y, w, h] such as hudBoxA.
        short x = p[1];
        short y = p[2];
        short w = p[3];
        short h = p[4];
        // Three outlines are drawn, each growing by one pixel on every side: inner, middle, then
        // outer.
        g.setColor(inn);
        g.drawRect(x, y, w, h);

        g.setColor(mi);
        g.drawRect(x - 1, y - 1, w + 2, h + 2);

        g.setColor(out);
        g.drawRect(x - 2, y - 2, w + 4, h + 4);
    }

    /**
     * Sets the dialog texts; a null button text is skipped by drawDialog. Only the mode pick
     * screen reads dialogOpen; the other screens draw this dialog from their own flags.
     */
    private static void showDialog(String title, String line1, String line2) {
        GameMenu.dialogTitle = title;
        GameMenu.dialogLine1 = line1;
        GameMenu.dialogLine2 = line2;
        dialogOpen = true;
    }

    /**
     * Loads images from a bundle; only the listed ids when ids is not null.
     */
    private static void loadResources(String filename, int[] ids) {
        // Any read or decode failure ends the load silently. Images not yet created stay null.
        try {
            DataInputStream dis = MathUtil.openStream(filename);
            // This skips the leading slot count, which loadDataInfo has already read.
            dis.readShort();
            short count = dis.readShort();
            for (int e = 0; e < count; e++) {
                // Each record is a short image index, an int byte length and that many bytes of
                // image data.
                short idx = dis.readShort();
                int dataLen = dis.readInt();
                boolean load;
                if (ids != null) {
                    load = false;
                    for (int k = 0; k < ids.length; k++) {
                        if (ids[k] == idx) {
                            load = true;
                            break;
                        }
                    }
                } else {
                    load = true;
                }

                // The record is decoded only when it was requested and its slot is still empty.
                // Otherwise its bytes are skipped to reach the next record header.
                if (load && imageCache[idx] == null) {
                    byte[] buf = new byte[dataLen];
                    dis.readFully(buf);
                    imageCache[idx] = Image.createImage(buf, 0, buf.length);
                } else {
                    dis.skip(dataLen);
                }
            }
            dis.close();
        } catch (Exception e) {
        }
    }

    /**
     * Loads the images of every sprite group.
     */
    public static void preloadAll() {
        // -1 for group and sub-group selects every group in preloadImages.
        preloadImages(-1, -1, -1);
    }

    /**
     * Handles input for the active screen.
     */
    public static int updateMenu() {
        // The result is 0 for handled states and -1 for a curState outside the known states;
        // updateRecords and updateAchievements also return 0.
        int n;
        int t = 0;
        // Only the top screen, curState, receives input, even when screens below it are painted.
        switch (curState) {
            // These states take no menu input here.
            case STATE_INIT:
            case STATE_LOADING:
            case STATE_RECORDS:
            case STATE_HUD:
            case STATE_ABOUT:
                break;

            case STATE_MAIN_MENU:
                // Input is ignored until the slide-in animation finishes.
                if (!slideIn) {
                    if (musicScreen) {
                        // Zeroing GameState.keyStates consumes the press once it is handled; the
                        // same pattern follows every key check in this class.
                        if (KeyBits.isKeyPressed(KeyBits.KEY_CANCEL)) {
                            GameState.keyStates = 0;
                            musicScreen = false;
                        }
                        if (KeyBits.isKeyPressed(KeyBits.KEY_ACTION_MASK)) {
                            GameState.keyStates = 0;
                            if (SoundPlayer.soundOn) {
                                SoundPlayer.soundOn = false;
                            } else {
                                SoundPlayer.soundOn = true;
                            }
                            // The music is restarted after every toggle so the new setting takes
                            // effect at once.
                            SoundPlayer.restartMusic();
                        }
                    } else if (achieveScreen) {
                        t = updateAchievements();
                    } else if (recordsScreen) {
                        t = updateRecords();
                    } else if (deleteSaveConfirm) {
                        if (KeyBits.isKeyPressed(KeyBits.KEY_ACTION_MASK)) {
                            GameState.keyStates = 0;
                            // Deleting the save resets progress and starts the new game flow on
                            // mode pick. The save is written only after the new screen has been
                            // set up.
                            saveSlot = 0;
                            GameState.resetProgress();
                            // Popping before pushing replaces the main menu with mode pick instead
                            // of stacking it.
                            popMenu();
                            pushMenu(STATE_MODE_PICK);
                            GameState.writeSave();
                            deleteSaveConfirm = false;
                        }
                        if (KeyBits.isKeyPressed(KeyBits.KEY_CANCEL)) {
                            GameState.keyStates = 0;
                            deleteSaveConfirm = false;
                        }
                    } else if (noSaveDialog) {
                        if (KeyBits.isKeyPressed(KeyBits.KEY_CANCEL)) {
                            GameState.keyStates = 0;
                            noSaveDialog = false;
                        }
                    } else if (aboutScreen) {
                        if (KeyBits.isKeyPressed(KeyBits.KEY_DOWN)) {
                            GameState.keyStates = 0;
                            if (aboutPage == 0) {
                                aboutPage = 1;
                            }
                        }

                        if (KeyBits.isKeyPressed(KeyBits.KEY_UP)) {
                            GameState.keyStates = 0;
                            if (aboutPage == 1) {
                                aboutPage = 0;
                            }
                        }

                        if (KeyBits.isKeyPressed(KeyBits.KEY_CANCEL)) {
                            GameState.keyStates = 0;
                            aboutScreen = false;
                        }
                    } else if (helpScreen) {
                        if (KeyBits.isKeyPressed(KeyBits.KEY_CANCEL)) {
                            GameState.keyStates = 0;
                            helpScreen = false;
                        }
                    } else if (exitConfirm) {
                        if (KeyBits.isKeyPressed(KeyBits.KEY_ACTION_MASK)) {
                            GameState.keyStates = 0;
                            GameState.running = false;
                        }
                        if (KeyBits.isKeyPressed(KeyBits.KEY_CANCEL)) {
                            GameState.keyStates = 0;
                            exitConfirm = false;
                        }
                    } else {
                        // In these menus the ACT_SELECT result from handleInput is what triggers the
                        // row under the cursor.
                        n = currentMenu.handleInput(2, 0);
                        // cursor is read back every frame, and clampScroll keeps the four-row
                        // window and cursorOffset in step with it.
                        cursor = currentMenu.getCursorRow();
                        clampScroll();
                        switch (n) {
                            case ACT_SELECT:
                                switch (cursor) {
                                    // Row 0 is New Game: with an existing save it asks to delete
                                    // it first; otherwise it goes straight to mode pick with
                                    // saveSlot 0.
                                    case 0:
                                        if (hasSave) {
                                            deleteSaveConfirm = true;
                                            showDialog("是否删除存档", "确定", "取消");
                                        } else {
                                            saveSlot = 0;
                                            popMenu();
                                            pushMenu(STATE_MODE_PICK);
                                        }
                                        break;

                                    case 1:
                                        if (hasSave) {
                                            // Row 1 is Continue: the save record is loaded before
                                            // mode pick, and saveSlot 1 makes mode pick open the
                                            // level map instead of restarting.
                                            GameState.loadRecord("ssrg", 1);
                                            popMenu();
                                            saveSlot = 1;
                                            pushMenu(STATE_MODE_PICK);
                                        } else {
                                            noSaveDialog = true;
                                            showDialog("没有存档", null, "返回");
                                        }
                                        break;

                                    case 2:
                                        musicScreen = true;
                                        break;

                                    case 3:
                                        // The tab and column are reset, and updateRecords runs
                                        // once so selectItems is filled before the first paint.
                                        selectedIndex = 0;
                                        selectedCol = 0;
                                        recordsScreen = true;
                                        updateRecords();
                                        break;

                                    case 4:
                                        selectedIndex = 0;
                                        selectedCol = 0;
                                        // The achievement grid is rebuilt from
                                        // GameState.achievementIds, the visible slots are cleared
                                        // to -1, and updateAchievements runs once to choose the
                                        // page and its layout.
                                        achieveMenu.allocate(20, 1);
                                        achieveScreen = true;
                                        for (int i = 0; i < GameState.achievementIds.length; i++) {
                                            achieveMenu.appendCell(GameState.achievementIds[i]);
                                        }
                                        for (int i = 0; i < selectItems[0].length; i++) {
                                            selectItems[1][i] = -1;
                                        }
                                        selectedIndex = 0;
                                        selectCount = achieveMenu.countFilled();
                                        selectLayout = getLayout(SCREEN_ACHIEVEMENT_PAGE);
                                        updateAchievements();
                                        break;

                                    case 5:
                                        // The help text starts 40 pixels down and scrolls up from
                                        // there.
                                        scrollOffset = 40;
                                        helpScreen = true;
                                        break;

                                    case 6:
                                        scrollOffset = 40;
                                        aboutPage = 0;
                                        aboutScreen = true;
                                        break;

                                    case 7:
                                        // Confirming this dialog sets GameState.running to false.
                                        exitConfirm = true;
                                        showDialog("是否退出游戏", "确定", "取消");
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;

            case STATE_MODE_PICK:
                if (dialogOpen) {
                    // While the mode dialog is open, an action press only closes it; the mode menu
                    // gets no input.
                    if (KeyBits.isKeyPressed(KeyBits.KEY_ACTION_MASK)) {
                        GameState.keyStates = 0;
                        dialogOpen = false;
                    }
                } else {
                    n = currentMenu.handleInput(2, 1);
                    cursor = currentMenu.getCursorRow();
                    switch (n) {
                        case ACT_BACK:
                            // Popping and pushing the main menu runs its full setup again, which
                            // resets its cursor and sub-screens.
                            popMenu();
                            pushMenu(STATE_MAIN_MENU);
                            break;

                        case ACT_SELECT:
                            // Rows 0, 1 and 2 become the difficulty; rows 0 and 1 index
                            // unlockedLevels.
                            GameState.difficulty = cursor;
                            // Row 2 (challenge) starts level 11 only once
                            // GameState.challengeUnlocked is set; otherwise it shows the dialog.
                            if (cursor == 2) {
                                if (GameState.challengeUnlocked) {
                                    GameState.startGame(11);
                                    GameState.setGameState(GameState.STATE_LOADING);
                                } else {
                                    showDialog("普通或困难模式未能通关", "确定", null);
                                }
                            } else {
                                // For a new game the level starts only while the difficulty's
                                // first level flag is still 0; otherwise the selection does
                                // nothing here.
                                if (saveSlot == 0) {
                                    if (GameState.unlockedLevels[cursor][0] == 0) {
                                        GameState.newGame(0);
                                        GameState.setGameState(GameState.STATE_LOADING);
                                    }
                                } else if (GameState.unlockedLevels[cursor][0] == 0) {
                                    GameState.startGame(0);
                                    GameState.setGameState(GameState.STATE_LOADING);
                                } else {
                                    // The mode pick state is remembered before it is popped, so
                                    // ACT_BACK on the level map can push it again.
                                    returnState = curState;
                                    popMenu();
                                    pushMenu(STATE_LEVEL_MAP);
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
                break;

            case STATE_PAUSE_MENU:
                // Help and the confirmation each take over the pause input until cancelled.
                if (helpScreen) {
                    if (KeyBits.isKeyPressed(KeyBits.KEY_CANCEL)) {
                        GameState.keyStates = 0;
                        helpScreen = false;
                    }
                } else if (confirmExit) {
                    if (KeyBits.isKeyPressed(KeyBits.KEY_ACTION_MASK)) {
                        GameState.keyStates = 0;
                        // Confirming pops the pause screen and hands control to GameState's menu
                        // state.
                        popMenu();
                        GameState.setGameState(GameState.STATE_MENU);
                    }
                    if (KeyBits.isKeyPressed(KeyBits.KEY_CANCEL)) {
                        GameState.keyStates = 0;
                        confirmExit = false;
                    }
                } else {
                    n = currentMenu.handleInput(2, 0);
                    cursor = currentMenu.getCursorRow();
                    switch (n) {
                        case ACT_SELECT:
                            switch (cursor) {
                                case 0:
                                    // Resuming restarts the music that pushMenu stopped when the
                                    // pause menu opened, then returns to play.
                                    SoundPlayer.restartMusic();
                                    popMenu();
                                    GameState.setGameState(GameState.STATE_PLAY);
                                    break;

                                case 1:
                                    boolean on;
                                    // Turning sound on plays effect 0 as feedback; turning it off
                                    // is silent.
                                    on = !SoundPlayer.soundOn;
                                    SoundPlayer.soundOn = on;
                                    if (on) {
                                        SoundPlayer.playSfx(0);
                                    }
                                    break;

                                case 2:
                                    helpScreen = true;
                                    break;

                                case 3:
                                    confirmExit = true;
                                    break;

                                default:
                                    break;
                            }
                            break;

                        default:
                            break;
                    }
                }
                break;

            case STATE_LEVEL_STATS:
                if (KeyBits.isKeyPressed(KeyBits.KEY_ACTION_MASK)) {
                    // The record is saved first. Normal and hard (difficulty 0 and 1) then replace
                    // the stats with the level end menu, while challenge returns straight to the
                    // main menu.
                    GameState.saveRecord("ssrg", 1);
                    GameState.keyStates = 0;
                    if (GameState.difficulty < 2) {
                        popMenu();
                        pushMenu(STATE_LEVEL_END);
                    } else {
                        GameState.setGameState(GameState.STATE_MENU);
                    }
                }
                break;

            case STATE_LEVEL_MAP:
                // An action press closes the lock dialog; the grid below still receives input in
                // the same frame.
                if (lockDialogShown && KeyBits.isKeyPressed(KeyBits.KEY_ACTION_MASK)) {
                    GameState.keyStates = 0;
                    lockDialogShown = false;
                }
                n = currentMenu.handleInput(0, 0);
                // The level map uses the cell value rather than the row, so in the 4 by 3 grid the
                // cursor becomes a level index from 0 to 11.
                cursor = currentMenu.getCursorValue();
                switch (n) {
                    case ACT_BACK:
                        popMenu();
                        // returnState is either mode pick or the level end menu. When it is still
                        // on the stack, pushMenu truncates back to it and runs its setup again.
                        pushMenu(returnState);
                        break;

                    case ACT_SELECT:
                        // A locked cell shows the dialog. An unlocked one pops the map and loads
                        // the level from its start.
                        if (GameState.unlockedLevels[GameState.difficulty][cursor] == 0) {
                            lockDialogShown = true;
                            showDialog("关卡未开启", "确定", null);
                        } else {
                            popMenu();
                            GameState.loadLevel(cursor, false);
                            GameState.setGameState(GameState.STATE_LOADING);
                        }
                        break;

                    default:
                        break;
                }
                break;

            case STATE_LEVEL_END:
                // An action press closes the next-level dialog; the menu below still receives
                // input in the same frame.
                if (nextLevelLocked && KeyBits.isKeyPressed(KeyBits.KEY_ACTION_MASK)) {
                    GameState.keyStates = 0;
                    nextLevelLocked = false;
                }
                if (confirmMainMenu) {
                    if (KeyBits.isKeyPressed(KeyBits.KEY_ACTION_MASK)) {
                        GameState.keyStates = 0;
                        GameState.setGameState(GameState.STATE_MENU);
                    }
                    if (KeyBits.isKeyPressed(KeyBits.KEY_CANCEL)) {
                        GameState.keyStates = 0;
                        confirmMainMenu = false;
                    }
                } else if (recordsScreen) {
                    t = updateRecords();
                } else {
                    n = currentMenu.handleInput(2, 1);
                    cursor = currentMenu.getCursorRow();
                    switch (n) {
                        case ACT_SELECT:
                            switch (cursor) {
                                case 0:
                                    // The length check comes before the lookup; for example,
                                    // finishing the last of 12 levels makes currentLevel + 1 equal
                                    // 12, which shows the locked dialog.
                                    if (GameState.currentLevel + 1 < GameState.unlockedLevels[GameState.difficulty].length
                                            && GameState.unlockedLevels[GameState.difficulty][GameState.currentLevel + 1] == 1) {
                                        GameState.loadLevel(GameState.currentLevel + 1, false);
                                        GameState.setGameState(GameState.STATE_LOADING);
                                    } else {
                                        nextLevelLocked = true;
                                        showDialog("未能通过此关，下一关卡不能开启", "确定", null);
                                    }
                                    break;

                                case 1:
                                    // Replay reloads the current level from its start.
                                    GameState.loadLevel(GameState.currentLevel, false);
                                    GameState.setGameState(GameState.STATE_LOADING);
                                    break;

                                case 2:
                                    selectedIndex = 0;
                                    selectedCol = 0;
                                    recordsScreen = true;
                                    updateRecords();
                                    break;

                                case 3:
                                    // The level map is pushed over the level end menu without
                                    // popping it, so the menu stays painted underneath and is the
                                    // state ACT_BACK returns to.
                                    returnState = curState;
                                    pushMenu(STATE_LEVEL_MAP);
                                    break;

                                case 4:
                                    confirmMainMenu = true;
                                    showDialog("是否返回主菜单", "确定", "取消");
                                    break;

                                default:
                                    break;
                            }
                            break;

                        default:
                            break;
                    }
                }
                break;

            default:
                // An unknown or empty state returns -1.
                t = -1;
                break;
        }
        return t;
    }

    /**
     * Pops the top screen.
     */
    public static void popMenu() {
        // prevState receives the state being left.
        prevState = curState;
        // Popping an empty stack leaves curState -1 and stackTop -1, so extra pops do nothing
        // further. The popped slot keeps its value, but pushMenu searches only up to stackTop.
        if (--stackTop >= 0) {
            curState = screenStack[stackTop];
        } else {
            curState = -1;
            if (stackTop < -1) {
                stackTop = -1;
            }
        }
    }

    /**
     * Pops all screens.
     */
    public static void popAll() {
        // Each pop updates curState and prevState in turn, so the loop ends with both at -1 or the
        // last popped state.
        while (stackTop >= 0) {
            popMenu();
        }
    }

    /**
     * Handles input on the records page.
     */
    private static int updateRecords() {
        // Cancel closes the page, but the rest of this method still runs for the current frame.
        if (KeyBits.isKeyPressed(KeyBits.KEY_CANCEL)) {
            GameState.keyStates = 0;
            recordsScreen = false;
        }
        // Left and right move between the three tabs, clamped to 0 (normal), 1 (hard) and 2
        // (challenge).
        if (KeyBits.isKeyPressed(KeyBits.KEY_LEFT)) {
            GameState.keyStates = 0;
            if (--selectedIndex < 0) {
                selectedIndex = 0;
            }
        }
        if (KeyBits.isKeyPressed(KeyBits.KEY_RIGHT)) {
            GameState.keyStates = 0;
            if (++selectedIndex > 2) {
                selectedIndex = 2;
            }
        }

        if (selectedIndex < 2) {
            // The page grid is refilled from highScores every frame, so the shown scores follow
            // the live table.
            for (int i = 0; i < GameState.highScores[selectedIndex].length; i++) {
                pageMenu.setRowValue(i, 0, GameState.highScores[selectedIndex][i]);
            }

            int n = pageMenu.handleInput(2, 1);
            selectedPos = pageMenu.getCursorRow();
            // The cursor row picks the page of five. For example, row 7 gives page 1 with levels 5
            // to 9 and selectedCol 2; page 2 fills levels 10 and 11 and marks the last three slots
            // -1.
            int curPage = selectedPos / 5;
            for (int i = 0; i < selectItems[0].length; i++) {
                if (curPage * 5 + i < 12) {
                    selectItems[1][i] = pageMenu.getCell(curPage * 5 + i, 0);
                    selectItems[0][i] = curPage * 5 + i;
                } else {
                    selectItems[1][i] = -1;
                    selectItems[0][i] = -1;
                }
            }
            switch (n) {
                case ACT_BACK:
                    recordsScreen = false;
                    break;
                default:
                    break;
            }
            selectedCol = selectedPos % 5;
        } else {
            if (KeyBits.isKeyPressed(KeyBits.KEY_CANCEL)) {
                GameState.keyStates = 0;
                recordsScreen = false;
            }
            // The challenge tab shows its single best score in the third slot.
            selectedCol = 2;
        }
        return 0;
    }

    /**
     * Keeps the cursor inside the four visible main menu rows and refreshes their texts.
     */
    private static void clampScroll() {
        // This keeps a four-row window around the cursor. For example, with the cursor at 5 and
        // menuTop 0, menuTop becomes 2 so rows 2 to 5 show and cursorOffset is 3; moving back to
        // row 1 sets menuTop to 1.
        if (cursor > menuTop + 4 - 1) {
            menuTop = cursor - 4 + 1;
        }
        if (cursor < menuTop) {
            menuTop = cursor;
        }

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 1; j++) {
                // The visible texts come from the menu's cell values, which index optionItems.
                menuTextIdx[i][j] = currentMenu.getCell(menuTop + i, j);
            }
        }
        cursorOffset = cursor - menuTop;
    }

    /**
     * Handles input on the achievement page.
     */
    private static int updateAchievements() {
        // The current achievement ids are fed into achieveMenu before input is read.
        for (int i = 0; i < GameState.achievementIds.length; i++) {
            achieveMenu.appendCell(GameState.achievementIds[i]);
        }
        int n = achieveMenu.handleInput(2, 0);
        selectedIndex = achieveMenu.getCursorRow();
        switch (n) {
            case ACT_BACK:
                achieveScreen = false;
                break;
            default:
                break;
        }
        // Left and right wrap around the pages and move the cursor to the first row of the new
        // page. For example, with 7 achievements, left from page 0 goes to page 1.
        if (KeyBits.isKeyPressed(KeyBits.KEY_LEFT)) {
            GameState.keyStates = 0;
            if (--achievePage < 0) {
                achievePage = selectCount / 5;
            }
            achieveMenu.setCursorRow(achievePage * 5, 0);
        }
        if (KeyBits.isKeyPressed(KeyBits.KEY_RIGHT)) {
            GameState.keyStates = 0;
            if (++achievePage > selectCount / 5) {
                achievePage = 0;
            }
            achieveMenu.setCursorRow(achievePage * 5, 0);
        }

        // While the cursor is on a filled cell, the page and column follow it; otherwise the
        // cursor is reset.
        if (selectedIndex < selectCount) {
            achievePage = selectedIndex / 5;
            for (int i = 0; i < selectItems[0].length; i++) {
                selectItems[1][i] = achieveMenu.getCell(achievePage * 5 + i, 0);
                selectItems[0][i] = achievePage * 5 + i;
            }
            selectedCol = selectedIndex % 5;
        } else {
            achieveMenu.resetCursor();
        }

        // Each page has its own layout at SCREEN_ACHIEVEMENT_PAGE + page.
        selectLayout = getLayout(SCREEN_ACHIEVEMENT_PAGE + achievePage);
        return 0;
    }

    /**
     * Draws a rectangle outline in the given colour, keeping the current colour.
     */
    private static void drawRectColor(Graphics g, int x, int y, int w, int h, int color) {
        // The previous colour is restored so callers keep drawing in their own colour.
        int b = g.getColor();
        g.setColor(color);
        g.drawRect(x, y, w, h);
        g.setColor(b);
    }

    /**
     * Draws a full-screen sprite group.
     */
    public static void drawFrame(Graphics g, int c) {
        // screenRect's centre is (120, 160), so the group is drawn relative to the middle of the
        // 240 by 320 screen.
        drawIconCentered(g, c, screenRect);
    }

    /**
     * Loads the missing images used by the selected sprite groups (-1 selects all).
     */
    public static void preloadImages(int group, int h, int e) {
        // This collects the image indices of every selected tile whose image is still missing.
        // Duplicates are possible, but loadResources loads each slot only once because it checks
        // the cache.
        Vector layout = new Vector();
        for (int g = 0; g < mapLayout.length; g++) {
            if (g == group || group == -1) {
                short[][][] tiles = mapLayout[g];
                for (int h_2 = 0; h_2 < tiles.length; h_2++) {
                    if (h_2 == h || h == -1) {
                        short[][] subtiles = tiles[h_2];
                        for (int s = 0; s < subtiles.length; s++) {
                            short[] cells = subtiles[s];
                            // Cells are (tile id, x, y) triples, so only every third value is a
                            // tile id.
                            for (int i = 0; i < cells.length; i += 3) {
                                short c = cells[i];
                                short imgIdx = tileData[c][0];
                                // Group tiles have a negative index and no image to load.
                                if (imgIdx >= 0 && imageCache[imgIdx] == null) {
                                    layout.addElement(new int[]{imgIdx});
                                }
                            }
                        }
                    }
                }
            }
        }
        int[] indices = new int[layout.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = ((int[]) layout.elementAt(i))[0];
        }
        loadResources("ur.bin", indices);
    }

    /**
     * Releases the images of sprite group 1/0/0; the parameters are not used.
     */
    public static void unloadImages(int group, int h, int e) {
        // Clearing the slots lets a later preloadImages call load these images again, since it
        // only loads null slots.
        for (int g = 0; g < mapLayout.length; g++) {
            if (g == 1) {
                short[][][] tiles = mapLayout[g];
                for (int h_2 = 0; h_2 < tiles.length; h_2++) {
                    if (h_2 == 0) {
                        short[][] subtiles = tiles[h_2];
                        for (int s = 0; s < subtiles.length; s++) {
                            if (s == 0) {
                                short[] cells = subtiles[s];
                                for (int i = 0; i < cells.length; i += 3) {
                                    short c = cells[i];
                                    short imgIdx = tileData[c][0];
                                    if (imgIdx >= 0 && imageCache[imgIdx] != null) {
                                        imageCache[imgIdx] = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the dialog with its title and button texts.
     */
    private static void drawDialog(Graphics g) {
        // The dialog panel supplies row 0 as its text box. The title is wrapped and centred 25
        // pixels below the top, the first button text sits at the bottom-left corner and the
        // second at the bottom-right.
        dialogLayout = getLayout(PANEL_BG);
        drawFrame(g, PANEL_BG);
        g.setColor(0xFFFFFF);
        wrapText(g, dialogTitle, 25, dialogLayout[0], 17);
        if (GameMenu.dialogLine1 != null) {
            String t = GameMenu.dialogLine1;
            int x = dialogLayout[0][1];
            int y = dialogLayout[0][2];
            MathUtil.drawOutlinedText(g, t, x, dialogLayout[0][4] + y, 36, 0, 0xFFFFFF);
        }
        if (GameMenu.dialogLine2 != null) {
            String t = GameMenu.dialogLine2;
            int x = dialogLayout[0][1];
            int right = dialogLayout[0][3] + x;
            int y = dialogLayout[0][2];
            MathUtil.drawOutlinedText(g, t, right, dialogLayout[0][4] + y, 40, 0, 0xFFFFFF);
        }
    }

    /**
     * Draws the trail and moves it towards its target.
     */
    private static void drawTrail(Graphics g) {
        if (trailActive) {
            // Segments are drawn oldest first so the newest lands on top. Each uses its own
            // sprite, TRAIL_SPRITE_BASE + i.
            for (int i = trailHistory.length - 1; i >= 0; i--) {
                drawMapTiles(g, TRAIL_SPRITE_BASE + i, trailHistory[i][0], trailHistory[i][1]);
            }
            // The trail stays put when it is already on target. Within SNAP_DISTANCE it jumps onto
            // the target; otherwise it moves by one step per frame.
            int distance = MathUtil.approxDistance(targetX - trailX, targetY - trailY);
            if (distance > 0) {
                if (distance <= SNAP_DISTANCE) {
                    trailX = targetX;
                    trailY = targetY;
                } else {
                    trailX += stepX;
                    trailY += stepY;
                }
            }
            // Shift older positions down the history
            for (int i = trailHistory.length - 1; i >= 0; i--) {
                // Each entry takes its newer neighbour's position, so each segment lags one frame
                // behind the next.
                if (i - 1 >= 0) {
                    trailHistory[i][0] = trailHistory[i - 1][0];
                    trailHistory[i][1] = trailHistory[i - 1][1];
                }
            }
            // Index 0 always holds the newest position, which is drawn last.
            trailHistory[0][0] = trailX;
            trailHistory[0][1] = trailY;
        }
    }

    /**
     * Draws the scrolling help text.
     */
    private static void drawHelp(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        // The box is 190 by 280 at (20, 20), and scrollOffset moves the text within it.
        int h = wrapText(g, HELP_TEXT, scrollOffset, helpLayout, 20);
        // Scroll only when the text is taller than the area
        if (h > helpLayout[4] + 40) {
            // With helpLayout[4] at 280, the text scrolls only when taller than 320 pixels, which
            // is 18 or more lines at 18 pixels each. Once the text has scrolled past its own
            // height, it restarts at the bottom of the box.
            scrollOffset -= 3;
            if (-scrollOffset > h) {
                scrollOffset = helpLayout[4];
            }
        }
        g.setColor(0xFFC125);
        g.drawString("返回", 240, 320, 40);
    }

    /**
     * Draw records page with per-difficulty tabs, scrollbar, and level cells.
     */
    private static void drawRecords(Graphics g) {
        drawFrame(g, SCREEN_RECORDS_PAGE);
        int b = recordLayout[15][1];
        MathUtil.drawOutlinedText(g, "记     录", recordLayout[15][3] / 2 + b, recordLayout[15][2], 17, 0, 0xFFFFFF);
        for (int i = 0; i < 3; i++) {
            // The tab matching selectedIndex uses the highlighted cell sprite, entry +2.
            if (selectedIndex == i) {
                drawIconCentered(g, SCREEN_RECORDS_PAGE + 2, recordLayout[i + 10]);
            } else {
                drawIconCentered(g, SCREEN_RECORDS_PAGE + 1, recordLayout[i + 10]);
            }
            String text = difficultyNames[i];
            int x = recordLayout[i + 10][1];
            MathUtil.drawOutlinedText(g, text, recordLayout[i + 10][3] / 2 + x, recordLayout[i + 10][2] + 2, 17, 0, 0xFFFFFF);
        }
        int x = recordLayout[13][1];
        MathUtil.drawOutlinedText(g, "关卡", recordLayout[13][3] / 2 + x, recordLayout[13][2] + 2, 17, 0, 0xFFFFFF);
        x = recordLayout[14][1];
        MathUtil.drawOutlinedText(g, "最高分", recordLayout[14][3] / 2 + x, recordLayout[14][2] + 2, 17, 0, 0xFFFFFF);
        // The challenge tab has one row, drawn in slot selectedCol with GameState.challengeBest as
        // its score. Its selection frame is entry +3, offset 3 pixels left and 1 up from the name
        // cell.
        if (selectedIndex == 2) {
            drawMapTiles(g, SCREEN_RECORDS_PAGE + 3, recordLayout[selectedCol * 2][1] - 3, recordLayout[selectedCol * 2][2] - 1);
            g.drawString(String.valueOf(GameState.challengeBest), recordLayout[selectedCol * 2 + 1][1] + recordLayout[selectedCol * 2 + 1][3] / 2, recordLayout[selectedCol * 2 + 1][2], 17);
            x = recordLayout[selectedCol * 2][1];
            MathUtil.drawOutlinedText(g, "挑战关卡", recordLayout[selectedCol * 2][3] / 2 + x, recordLayout[selectedCol * 2][2] + 2, 17, 0, 0xFFFFFF);
        } else {
            drawMapTiles(g, SCREEN_RECORDS_PAGE + 3, recordLayout[selectedCol * 2][1] - 3, recordLayout[selectedCol * 2][2] - 1);
            // Visible slot i uses layout row 2i for the level name and row 2i + 1 for the score;
            // slots marked -1 are left blank.
            for (int i = 0; i < selectItems[0].length; i++) {
                if (selectItems[0][i] != -1) {
                    g.drawString(String.valueOf(selectItems[1][i]), recordLayout[i * 2 + 1][1] + recordLayout[i * 2 + 1][3] / 2, recordLayout[i * 2 + 1][2], 17);
                    // The level name comes from DataTables.textTable for that level index.
                    String text = DataTables.textTable[selectItems[0][i]][0][0];
                    x = recordLayout[i * 2][1];
                    MathUtil.drawOutlinedText(g, text, recordLayout[i * 2][3] / 2 + x, recordLayout[i * 2][2] + 2, 17, 0, 0xFFFFFF);
                }
            }
            // The bar spans all levels of the difficulty, with the thumb at the cursor row.
            drawScrollBar(g, GameState.highScores[selectedIndex].length, selectedPos, recordLayout[16]);
        }
    }

    /**
     * Draws the game mode pick screen.
     */
    private static void drawModePick(Graphics g) {
        // The main menu background is drawn first so the mode frame sits over it.
        drawFrame(g, SCREEN_MAIN);
        drawFrame(g, SCREEN_MODE_PICK);
        for (int i = 0; i < 3; i++) {
            if (cursor == i) {
                drawIconCentered(g, SCREEN_MODE_PICK + 2, screenLayout[i]);
            } else {
                drawIconCentered(g, SCREEN_MODE_PICK + 1, screenLayout[i]);
            }
            String text = modeNames[i];
            int x = screenLayout[i][1];
            MathUtil.drawOutlinedText(g, text, screenLayout[i][3] / 2 + x, screenLayout[i][2] + 5, 17, 0, 0xFFFFFF);
        }
        // The mode dialog is drawn over the three rows while it is open.
        if (dialogOpen) {
            drawDialog(g);
        }
    }

    /**
     * Draws the in-game HUD: score, target, rescued count and lives.
     */
    private static void drawScore(Graphics g) {
        // HUD layout rows 0 to 5 are label and value pairs (score, target, rescued), and row 6 is
        // the lives area.
        drawFrame(g, SCREEN_SCORE);
        int x = screenLayout[0][1];
        MathUtil.drawOutlinedText(g, "得分", screenLayout[0][3] / 2 + x, screenLayout[0][2] + 2, 17, 0, 0xFFFFFF);
        String s = String.valueOf(GameState.score);
        x = screenLayout[1][1];
        MathUtil.drawOutlinedText(g, s, screenLayout[1][3] / 2 + x, screenLayout[1][2], 17, 0, 0xFFFFFF);
        x = screenLayout[2][1];
        MathUtil.drawOutlinedText(g, "目标", screenLayout[2][3] / 2 + x, screenLayout[2][2] + 2, 17, 0, 0xFFFFFF);
        s = String.valueOf(GameState.targetRescue);
        x = screenLayout[3][1];
        MathUtil.drawOutlinedText(g, s, screenLayout[3][3] / 2 + x, screenLayout[3][2], 17, 0, 0xFFFFFF);
        x = screenLayout[4][1];
        MathUtil.drawOutlinedText(g, "救援", screenLayout[4][3] / 2 + x, screenLayout[4][2] + 2, 17, 0, 0xFFFFFF);
        s = String.valueOf(GameState.rescued);
        x = screenLayout[5][1];
        MathUtil.drawOutlinedText(g, s, screenLayout[5][3] / 2 + x, screenLayout[5][2], 17, 0, 0xFFFFFF);
        // Up to three lives are drawn as icons spaced 15 pixels leftward from the right edge. More
        // lives show one icon followed by a count, such as X5.
        if (GameState.lives <= 3) {
            for (int j = 0; j < GameState.lives; j++) {
                drawMapTiles(g, SCREEN_SCORE + 1, screenLayout[6][1] + screenLayout[6][3] - j * 15 - 5, screenLayout[6][2] + 10);
            }
        } else {
            drawMapTiles(g, SCREEN_SCORE + 1, screenLayout[6][1] + screenLayout[6][3] - 30, screenLayout[6][2] + 8);
            s = "X" + GameState.lives;
            x = screenLayout[6][1];
            MathUtil.drawOutlinedText(g, s, screenLayout[6][3] + x, screenLayout[6][2], 24, 0, 0xFFFFFF);
        }
        // GameState.getHudHighlight picks which HUD box blinks: results 1 to 5 map to boxes A to
        // E, and any other result draws no border.
        switch (GameState.getHudHighlight(78)) {
            case 1:
                drawBorder(g, hudBoxA);
                break;

            case 2:
                drawBorder(g, hudBoxB);
                break;

            case 3:
                drawBorder(g, hudBoxC);
                break;

            case 4:
                drawBorder(g, hudBoxD);
                break;

            case 5:
                drawBorder(g, hudBoxE);
                break;

            default:
                break;
        }
        drawItemSlots(g);
    }

    /**
     * Draws the item slots on the right side of the HUD.
     */
    private static void drawItemSlots(Graphics g) {
        // animFrame cycles 1 to 4, then 0.
        if (++animFrame > 4) {
            animFrame = 0;
        }
        int py = 50;
        for (int i = 0; i < 5; i++) {
            // Slot state 1 draws the frame and its icon steadily. State 2 draws the frame every
            // frame and the icon only while animFrame is above 1, which is three frames of five.
            // Any other state is skipped without advancing py, so the slots shown stack down from
            // y 50 without gaps.
            if (GameState.itemStates[i] == 1) {
                drawMapTiles(g, spriteBase + 6, 220, py);
                drawMapTiles(g, spriteBase + i + 1, 220, py);
            } else {
                if (GameState.itemStates[i] != 2) {
                    continue;
                }
                // State 2 blinks
                drawMapTiles(g, spriteBase + 6, 220, py);
                if (animFrame > 1) {
                    drawMapTiles(g, spriteBase + i + 1, 220, py);
                }
            }
            py += 40;
        }
    }

    /**
     * Draws the pause menu.
     */
    private static void drawPauseMenu(Graphics g) {
        // The confirmation and help each replace the pause menu while active.
        if (confirmExit) {
            drawFrame(g, SCREEN_CONFIRM_MENU);
            MathUtil.drawOutlinedText(g, "是否返回主菜单？", 120, 160, 17, 0, 0xFFFFFF);
        } else if (helpScreen) {
            drawHelp(g);
        } else {
            drawFrame(g, SCREEN_PAUSE_MENU);
            for (int i = 0; i < 4; i++) {
                if (cursor == i) {
                    drawIconCentered(g, SCREEN_PAUSE_MENU + 2, screenLayout[i]);
                } else {
                    drawIconCentered(g, SCREEN_PAUSE_MENU + 1, screenLayout[i]);
                }
                String text;
                if (i == 1) {
                    // The music row shows its current on or off state next to its label.
                    text = SoundPlayer.soundOn ? pauseMenuItems[1] + " 开" : pauseMenuItems[1] + " 关";
                } else {
                    text = pauseMenuItems[i];
                }
                int x = screenLayout[i][1];
                MathUtil.drawOutlinedText(g, text, screenLayout[i][3] / 2 + x, screenLayout[i][2] + 6, 17, 0, 0xFFFFFF);
            }
        }
    }

    /**
     * Draw stats screen for level completion.
     */
    private static void drawStats(Graphics g) {
        // Stats layout rows: 0 to 5 are item cells, 7 is the new-item note, 8 to 18 are label and
        // value pairs, and 19 is the result icon.
        drawFrame(g, SCREEN_STATS);
        int x = screenLayout[8][1];
        MathUtil.drawOutlinedText(g, "本关统计", screenLayout[8][3] / 2 + x, screenLayout[8][2], 17, 0, 0xFFFFFF);
        x = screenLayout[9][1];
        MathUtil.drawOutlinedText(g, "道具得分：", screenLayout[9][3] / 2 + x, screenLayout[9][2], 17, 0, 0xFFFFFF);
        String s = String.valueOf(GameState.itemScore);
        x = screenLayout[10][1];
        MathUtil.drawOutlinedText(g, s, screenLayout[10][3] / 2 + x, screenLayout[10][2], 17, 0, 0xFFFFFF);
        // At most six item cells are shown. Each one draws the icon at spriteBase plus the drop
        // value, with that item's count from itemCounts.
        int n = EntityManager.dropValues.length;
        for (int i = 0; i < 6; i++) {
            if (i < n) {
                drawMapTiles(g, spriteBase + EntityManager.dropValues[i], screenLayout[i][1] - 10, screenLayout[i][2] + 6);
                s = "x" + GameState.itemCounts[EntityManager.dropValues[i]];
                x = screenLayout[i][1];
                MathUtil.drawOutlinedText(g, s, screenLayout[i][3] / 2 + x, screenLayout[i][2], 17, 0, 0xFFFFFF);
            }
        }
        x = screenLayout[11][1];
        MathUtil.drawOutlinedText(g, "本关救援：", screenLayout[11][3] / 2 + x, screenLayout[11][2], 17, 0, 0xFFFFFF);
        s = String.valueOf(GameState.rescued);
        x = screenLayout[12][1];
        MathUtil.drawOutlinedText(g, s, screenLayout[12][3] / 2 + x, screenLayout[12][2], 17, 0, 0xFFFFFF);
        x = screenLayout[13][1];
        MathUtil.drawOutlinedText(g, "目标救援：", screenLayout[13][3] / 2 + x, screenLayout[13][2], 17, 0, 0xFFFFFF);
        // The rescue target is shown only for normal and hard; in challenge the value cell stays
        // empty.
        if (GameState.difficulty < 2) {
            s = String.valueOf(GameState.targetRescue);
            x = screenLayout[14][1];
            MathUtil.drawOutlinedText(g, s, screenLayout[14][3] / 2 + x, screenLayout[14][2], 17, 0, 0xFFFFFF);
        }
        x = screenLayout[15][1];
        MathUtil.drawOutlinedText(g, "本关得分：", screenLayout[15][3] / 2 + x, screenLayout[15][2], 17, 0, 0xFFFFFF);
        s = String.valueOf(GameState.score);
        x = screenLayout[16][1];
        MathUtil.drawOutlinedText(g, s, screenLayout[16][3] / 2 + x, screenLayout[16][2], 17, 0, 0xFFFFFF);
        x = screenLayout[17][1];
        MathUtil.drawOutlinedText(g, "最高得分：", screenLayout[17][3] / 2 + x, screenLayout[17][2], 17, 0, 0xECEA19);
        // bestScore was read in pushMenu before the new score replaced it, so this shows the
        // previous best.
        s = String.valueOf(bestScore);
        x = screenLayout[18][1];
        MathUtil.drawOutlinedText(g, s, screenLayout[18][3] / 2 + x, screenLayout[18][2], 17, 0, 0xFFFFFF);
        if (levelCleared) {
            // The new-item note appears only for cleared levels 0 to 4 whose newItemShown flag is
            // still 0.
            if (GameState.currentLevel < 5 && GameState.newItemShown[GameState.currentLevel] == 0) {
                MathUtil.drawOutlinedText(g, "解锁新道具", screenLayout[7][1], screenLayout[7][2], 17, 0, 0xFFFFFF);
            }
            // Entry +1 is the cleared icon and entry +2 the failed one.
            drawIconCentered(g, SCREEN_STATS + 1, screenLayout[19]);
        } else {
            drawIconCentered(g, SCREEN_STATS + 2, screenLayout[19]);
        }
    }

    /**
     * Draws the level map with locked and unlocked level cells.
     */
    private static void drawLevelMap(Graphics g) {
        drawFrame(g, SCREEN_LEVEL_MAP);
        // The twelve cells follow the level map's 4 by 3 grid. Locked cells use entry +1, and
        // unlocked cells use entry +2 with their level number.
        for (int i = 0; i < 12; i++) {
            if (GameState.unlockedLevels[GameState.difficulty][i] == 0) {
                drawIconCentered(g, SCREEN_LEVEL_MAP + 1, screenLayout[i]);
            } else {
                drawIconCentered(g, SCREEN_LEVEL_MAP + 2, screenLayout[i]);
                String s = String.valueOf(i + 1);
                int[] cell = screenLayout[i];
                int length = s.length();
                // Numbers are centred with font 1's 12 by 15 glyphs. For example, "10" in a 40 by
                // 40 cell is drawn at x + (40 - 24) / 2 = x + 8 and y + (40 - 15) / 2 = y + 12.
                int newY = cell[2] + (cell[4] - fontMetrics[1][1]) / 2;
                int newX = (cell[3] - length * fontMetrics[1][0]) / 2 + cell[1];
                drawFontText(g, s, newX, newY, 1);
            }
            if (cursor == i) {
                // The selection frame is 3 pixels larger than the cell and starts 2 pixels higher.
                // It is drawn as three outlines shrinking inward by a pixel each.
                highlightRect[1] = screenLayout[i][1];
                highlightRect[2] = screenLayout[i][2] - 2;
                highlightRect[3] = screenLayout[i][3] + 3;
                highlightRect[4] = screenLayout[i][4] + 3;
                int[] rect = highlightRect;
                drawRectColor(g, rect[1], rect[2], rect[3], rect[4], 0xA9E2FF);
                drawRectColor(g, rect[1] + 1, rect[2] + 1, rect[3] - 2, rect[4] - 2, 0x6CA8D4);
                drawRectColor(g, rect[1] + 2, rect[2] + 2, rect[3] - 4, rect[4] - 4, 0x40A8F8);
            }
        }
        // The lock dialog is drawn over the grid.
        if (lockDialogShown) {
            drawDialog(g);
        }
    }

    /**
     * Draws the level end menu.
     */
    private static void drawChapters(Graphics g) {
        // The confirmation dialog and the records page each replace the level end menu while
        // active.
        if (confirmMainMenu) {
            drawDialog(g);
        } else if (recordsScreen) {
            drawRecords(g);
        } else {
            drawFrame(g, SCREEN_CHAPTER);
            // SCREEN_CHAPTER rows: 0 is the title, and 1 to 5 are the five menu items.
            int x = selectLayout[0][1];
            MathUtil.drawOutlinedText(g, "选      择", selectLayout[0][3] / 2 + x, selectLayout[0][2], 17, 0, 0xFFFFFF);
            for (int i = 0; i < 5; i++) {
                if (cursor == i) {
                    drawIconCentered(g, SCREEN_CHAPTER + 2, selectLayout[i + 1]);
                } else {
                    drawIconCentered(g, SCREEN_CHAPTER + 1, selectLayout[i + 1]);
                }
                String s = chapterItems[i];
                x = selectLayout[i + 1][1];
                MathUtil.drawOutlinedText(g, s, selectLayout[i + 1][3] / 2 + x, selectLayout[i + 1][2] + 2, 17, 0, 0xFFFFFF);
            }
            // The locked dialog is drawn over the menu.
            if (nextLevelLocked) {
                drawDialog(g);
            }
        }
    }

    /**
     * Returns the layout built for a sprite group id.
     * @param key sprite group id
     * @return layout rows [unused, x, y, w, h]
     */
    public static int[][] getLayout(int key) {
        // Returns null for a key with no layout built by loadDataInfo.
        return (int[][]) layoutCache.get(String.valueOf(key));
    }

    /**
     * Shows a screen: returns to it if it is already on the stack, otherwise pushes it.
     * @param menu screen state
     */
    public static void pushMenu(int menu) {
        boolean found = false;
        // Only entries up to stackTop are searched. A match discards every screen above it, and
        // prevState becomes the entry just below.
        for (int i = 0; i <= stackTop; i++) {
            if (screenStack[i] == menu) {
                stackTop = i;// Truncate stack at found position
                curState = screenStack[stackTop];
                if (stackTop > 0) {
                    prevState = screenStack[stackTop - 1];
                } else {
                    prevState = -1;
                }
                found = true;
                break;
            }
        }

        if (!found) {
            prevState = curState;// Current becomes previous
            curState = menu;// Set new state
            // A new screen goes on top, and the state left behind becomes prevState.
            stackTop++;// Push onto stack
            screenStack[stackTop] = curState;
        }

        // The setup below runs both for new pushes and for returns to a stacked screen, so
        // returning resets that screen's cursor and flags.
        switch (curState) {
            case STATE_MAIN_MENU:
                // The main menu setup checks for a save, reloads the backgrounds and the save
                // record, and closes every sub-screen. saveSlot stays -1 until New Game or
                // Continue is chosen.
                hasSave = GameState.hasRecord(1);
                bgImageA = MathUtil.loadPackedImage("res/bfpic/c.png");
                bgImageB = MathUtil.loadPackedImage("res/bfpic/d.png");
                deleteSaveConfirm = false;
                noSaveDialog = false;
                achieveScreen = false;
                aboutScreen = false;
                helpScreen = false;
                exitConfirm = false;
                recordsScreen = false;
                musicScreen = false;
                GameState.loadRecord("ssrg", 1);
                saveSlot = -1;
                screenLayout = getLayout(SCREEN_OPTIONS);
                recordLayout = getLayout(SCREEN_RECORDS_PAGE);
                menuTop = 0;
                cursor = 0;
                selectedIndex = 0;
                selectedPos = 0;
                aboutPage = 0;
                // The slide starts above the screen; paintScreen moves it only while slideIn is
                // true.
                slideY = -160;

                currentMenu = new GridMenu();
                // The main menu has one column with a row per option.
                currentMenu.allocate(optionItems.length, 1);
                currentMenu.fillIndices();
                menuTextIdx = new int[4][1];
                selectItems = new int[2][5];
                pageMenu = new GridMenu();
                // pageMenu has one row per level (12), and achieveMenu has 14 rows.
                pageMenu.allocate(12, 1);
                achieveMenu = new GridMenu();
                achieveMenu.allocate(14, 1);
                // Filling menuTextIdx here gives the first paint its row texts.
                clampScroll();
                break;

            case STATE_MODE_PICK:
                cursor = 0;
                dialogOpen = false;
                screenLayout = getLayout(SCREEN_MODE_PICK);
                currentMenu = new GridMenu();
                currentMenu.allocate(3, 1);
                currentMenu.fillIndices();
                break;

            case STATE_LOADING:
                loadingMarkerAnim = new short[2];
                break;

            case STATE_PAUSE_MENU:
                // Music stops while paused; the resume row restarts it.
                SoundPlayer.stopCurrent();
                cursor = 0;
                confirmExit = false;
                helpScreen = false;
                screenLayout = getLayout(SCREEN_PAUSE_MENU);
                currentMenu = new GridMenu();
                currentMenu.allocate(4, 1);
                currentMenu.fillIndices();
                break;

            case STATE_HUD:
                screenLayout = getLayout(SCREEN_SCORE);
                animFrame = 0;
                break;

            case STATE_LEVEL_STATS:
                // The level result is evaluated once, on push: high score, unlocks, achievements,
                // music and player pose.
                levelCleared = false;
                EntityManager.clearAll();
                screenLayout = getLayout(SCREEN_STATS);
                if (GameState.difficulty < 2) {
                    // The old best is kept for display before being overwritten; for example, an
                    // old best of 300 and a score of 450 show 300 while the table stores 450.
                    bestScore = GameState.highScores[GameState.difficulty][GameState.currentLevel];
                    if (GameState.score > bestScore) {
                        GameState.highScores[GameState.difficulty][GameState.currentLevel] = GameState.score;
                    }
                    // The level counts as cleared once the rescue target is met. Levels 0 to 10
                    // unlock the next level of the same difficulty, and level 11 unlocks the
                    // challenge.
                    if (GameState.rescued >= GameState.targetRescue) {
                        if (GameState.currentLevel < 11) {
                            GameState.unlockedLevels[GameState.difficulty][GameState.currentLevel + 1] = 1;
                        } else {
                            GameState.challengeUnlocked = true;
                        }
                        levelCleared = true;
                        // Clearing levels 2, 5, 8 and 11 unlocks fixed achievements; level 4 also
                        // requires at least three lives.
                        switch (GameState.currentLevel) {
                            case 2:
                                if (GameState.isAchievementLocked((short) 10)) {
                                    GameState.unlockAchievement(10);
                                }
                                break;
                            case 4:
                                if (GameState.lives >= 3 && GameState.isAchievementLocked((short) 5)) {
                                    GameState.unlockAchievement(5);
                                }
                                break;
                            case 5:
                                if (GameState.isAchievementLocked((short) 11)) {
                                    GameState.unlockAchievement(11);
                                }
                                break;
                            case 8:
                                if (GameState.isAchievementLocked((short) 12)) {
                                    GameState.unlockAchievement(12);
                                }
                                break;
                            case 11:
                                if (GameState.isAchievementLocked((short) 13)) {
                                    GameState.unlockAchievement(13);
                                }
                                break;
                            default:
                                break;
                        }
                        // Achievement 5 can also come from clearing level 5 with at least three
                        // lives.
                        if (GameState.currentLevel == 5 && GameState.lives >= 3 && GameState.isAchievementLocked((short) 5)) {
                            GameState.unlockAchievement(5);
                        }
                    } else if (GameState.currentLevel == 0 && GameState.isAchievementLocked((short) 1)) {
                        GameState.unlockAchievement(1);
                    }
                } else if (GameState.score > GameState.challengeBest) {
                    if (GameState.targetRescue >= 60 && GameState.isAchievementLocked((short) 14)) {
                        GameState.unlockAchievement(14);
                    }
                    GameState.challengeBest = GameState.score;
                    levelCleared = true;
                }
                if (levelCleared) {
                    // A cleared level plays music 5 and sets the player pose to 3; otherwise music
                    // 6 and pose 4.
                    SoundPlayer.playMusic(5, false);
                    PlayerSprite.instance.changeDirection((short) 3, (short) 0);
                } else {
                    SoundPlayer.playMusic(6, false);
                    PlayerSprite.instance.changeDirection((short) 4, (short) 0);
                }
                break;

            case STATE_LEVEL_MAP:
                lockDialogShown = false;
                screenLayout = getLayout(SCREEN_LEVEL_MAP);
                cursor = 0;
                currentMenu = new GridMenu();
                // The 4 by 3 grid gives the twelve level cells.
                currentMenu.allocate(4, 3);
                currentMenu.fillIndices();
                break;

            case STATE_LEVEL_END:
                recordsScreen = false;
                confirmMainMenu = false;
                nextLevelLocked = false;
                cursor = 0;
                currentMenu = new GridMenu();
                currentMenu.allocate(5, 1);
                currentMenu.fillIndices();
                // The level end menu loads both the records layout and its own, since its records
                // view draws from recordLayout.
                recordLayout = getLayout(SCREEN_RECORDS_PAGE);
                selectLayout = getLayout(SCREEN_CHAPTER);
                break;

            default:
                break;
        }
    }
}
