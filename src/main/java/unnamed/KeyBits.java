/*
 * Defines the key bit masks held in GameState.keyStates and translates raw input codes into those
 * masks. keyToMask yields one bit for each recognised code, and isKeyPressed and hasKeyPressed
 * test the shared state.
 */
package unnamed;

/**
 * Bit masks for GameState.keyStates, plus the input codes keyToMask accepts. KEY_CODE_DOWN and
 * KEY_DOWN are both 2, but only KEY_DOWN is a bit.
 */
public final class KeyBits {

    public static final int KEY_NUM0 = 16;

    public static final int KEY_RIGHT = 8;

    public static final int KEY_NONE = 0;

    public static final int KEY_NUM3 = 64;

    public static final int KEY_STAR = 1024;
    public static final int KEY_SOFT2 = 8192;

    public static final int KEY_CODE_DOWN = 2;

    public static final int KEY_GAME_C = 128;

    public static final int KEY_CODE_SOFT1 = 6;

    public static final int KEY_CODE_NONE = -1;

    public static final int KEY_CODE_RIGHT = 4;

    /**
     * KEY_FIRE | KEY_GAME_C: 16384 + 128.
     */
    public static final int KEY_CONFIRM_MASK = 16512;

    public static final int KEY_NUM1 = 32;

    public static final int KEY_CODE_UP = 1;

    public static final int KEY_NUM9 = 512;

    public static final int KEY_POUND = 2048;

    /**
     * Same value as KEY_ACTION_MASK.
     */
    public static final int KEY_ACTION_MASK_ALT = 20608;

    public static final int KEY_CODE_FIRE = 5;

    public static final int KEY_CODE_SOFT2 = 7;

    public static final int KEY_NUM7 = 256;

    public static final int KEY_UP = 1;

    public static final int KEY_FIRE = 16384;

    /**
     * KEY_GAME_K | KEY_SOFT2: 32768 + 8192, reached from codes -1 and 7.
     */
    public static final int KEY_CANCEL = 40960;

    /**
     * KEY_FIRE | KEY_SOFT1 | KEY_GAME_C: 16384 + 4096 + 128.
     */
    public static final int KEY_ACTION_MASK = 20608;

    /**
     * Same bit as KEY_SOFT1.
     */
    public static final int KEY_SPECIAL_MASK = 4096;

    public static final int KEY_CODE_LEFT = 3;

    public static final int KEY_SOFT1 = 4096;

    public static final int KEY_LEFT = 4;

    public static final int KEY_GAME_K = 32768;

    public static final int KEY_DOWN = 2;

    /**
     * True when any bit of mask is set, so a combined mask such as KEY_ACTION_MASK matches fire,
     * soft 1 or game C alone.
     */
    public static boolean isKeyPressed(int mask) {
        return (GameState.keyStates & mask) != 0;
    }

    public static boolean hasKeyPressed() {
        return GameState.keyStates != KEY_NONE;
    }

    /**
     * Codes 48 to 57, 35 and 42 are the ASCII characters '0' to '9', '#' and '*'. Digits 2, 4, 5,
     * 6 and 8 double as up, left, fire, right and down, while 0, 1, 3, 7 and 9 get their own bits.
     * Any unlisted code returns KEY_NONE.
     */
    public static int keyToMask(int key) {
        int mask = KeyBits.KEY_NONE;

        switch (key) {
            case KEY_CODE_NONE -> {
                mask = KeyBits.KEY_GAME_K;
            }
            case KEY_CODE_UP, 50 -> {
                mask = KeyBits.KEY_UP;
            }
            case KEY_CODE_DOWN, 56 -> {
                mask = KeyBits.KEY_DOWN;
            }
            case KEY_CODE_LEFT, 52 -> {
                mask = KeyBits.KEY_LEFT;
            }
            case KEY_CODE_RIGHT, 54 -> {
                mask = KeyBits.KEY_RIGHT;
            }
            case KEY_CODE_FIRE, 53 -> {
                mask = KeyBits.KEY_FIRE;
            }
            case KEY_CODE_SOFT1 -> {
                mask = KeyBits.KEY_SOFT1;
            }
            case KEY_CODE_SOFT2 -> {
                mask = KeyBits.KEY_SOFT2;
            }
            case 48 -> {
                mask = KeyBits.KEY_NUM0;
            }
            case 49 -> {
                mask = KeyBits.KEY_NUM1;
            }
            case 51 -> {
                mask = KeyBits.KEY_NUM3;
            }
            case 35 -> {
                mask = KeyBits.KEY_POUND;
            }
            case 42 -> {
                mask = KeyBits.KEY_STAR;
            }
            case 55 -> {
                mask = KeyBits.KEY_NUM7;
            }
            case 57 -> {
                mask = KeyBits.KEY_NUM9;
            }
        }

        return mask;
    }
}
