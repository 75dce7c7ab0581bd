package unnamed;

/**
 * Bit masks for GameState.keyStates, plus the input codes keyToMask accepts. KEY_CODE_2 and
 * KEY_DOWN are both 2, but only KEY_DOWN is a bit.
 */
public final class KeyBits {

    public static final int KEY_FIRE = 16;

    public static final int KEY_RIGHT = 8;

    public static final int KEY_NONE = 0;

    public static final int KEY_GAME_B = 64;

    public static final int KEY_GAME_F = 1024;
    public static final int KEY_GAME_I = 8192;

    public static final int KEY_CODE_2 = 2;

    public static final int KEY_GAME_C = 128;

    public static final int KEY_CODE_6 = 6;

    public static final int KEY_CODE_NONE = -1;

    public static final int KEY_CODE_4 = 4;

    /**
     * KEY_GAME_J | KEY_GAME_C: 16384 + 128.
     */
    public static final int KEY_CONFIRM_MASK = 16512;

    public static final int KEY_GAME_A = 32;

    public static final int KEY_CODE_1 = 1;

    public static final int KEY_GAME_E = 512;

    public static final int KEY_GAME_G = 2048;

    public static final int KEY_ACTION_MASK_ALT = 20608;

    public static final int KEY_CODE_5 = 5;

    public static final int KEY_CODE_7 = 7;

    public static final int KEY_GAME_D = 256;

    public static final int KEY_UP = 1;

    public static final int KEY_GAME_J = 16384;

    /**
     * KEY_GAME_K | KEY_GAME_I: 32768 + 8192, reached from codes -1 and 7.
     */
    public static final int KEY_CANCEL = 40960;

    /**
     * KEY_GAME_J | KEY_SPECIAL | KEY_GAME_C: 16384 + 4096 + 128.
     */
    public static final int KEY_ACTION_MASK = 20608;

    public static final int KEY_SPECIAL_MASK = 4096;

    public static final int KEY_CODE_3 = 3;

    public static final int KEY_SPECIAL = 4096;

    public static final int KEY_LEFT = 4;

    public static final int KEY_GAME_K = 32768;

    public static final int KEY_DOWN = 2;

    /**
     * True if any bit of mask is held, not all.
     */
    public static boolean isKeyPressed(int mask) {
        return (GameState.keyStates & mask) != 0;
    }

    public static boolean hasKeyPressed() {
        return GameState.keyStates != KEY_NONE;
    }

    /**
     * 48 to 57 are ASCII '0' to '9', 35 is '#', 42 is '*'. Unlisted codes give KEY_NONE.
     */
    public static int keyToMask(int key) {
        int mask = KeyBits.KEY_NONE;

        switch (key) {
            case KEY_CODE_NONE -> {
                mask = KeyBits.KEY_GAME_K;
            }
            case KEY_CODE_1, 50 -> {
                mask = KeyBits.KEY_UP;
            }
            case KEY_CODE_2, 56 -> {
                mask = KeyBits.KEY_DOWN;
            }
            case KEY_CODE_3, 52 -> {
                mask = KeyBits.KEY_LEFT;
            }
            case KEY_CODE_4, 54 -> {
                mask = KeyBits.KEY_RIGHT;
            }
            case KEY_CODE_5, 53 -> {
                mask = KeyBits.KEY_GAME_J;
            }
            case KEY_CODE_6 -> {
                mask = KeyBits.KEY_SPECIAL;
            }
            case KEY_CODE_7 -> {
                mask = KeyBits.KEY_GAME_I;
            }
            case 48 -> {
                mask = KeyBits.KEY_FIRE;
            }
            case 49 -> {
                mask = KeyBits.KEY_GAME_A;
            }
            case 51 -> {
                mask = KeyBits.KEY_GAME_B;
            }
            case 35 -> {
                mask = KeyBits.KEY_GAME_G;
            }
            case 42 -> {
                mask = KeyBits.KEY_GAME_F;
            }
            case 55 -> {
                mask = KeyBits.KEY_GAME_D;
            }
            case 57 -> {
                mask = KeyBits.KEY_GAME_E;
            }
        }

        return mask;
    }
}
