/*
 * Drives the player: onReset turns the left/right keys into inputCode, wantedDir and facing, and
 * tickAction acts on what onReset last wrote. tickAction switches states, moves the sprite
 * sideways by moveSpeed plus a bonus, and fires screen flashes or shakes encoded in the current
 * animation frame. Two countdowns, flashTimers[0] and hurtTimer, set GameState.itemStates entries
 * to 2 near the end and to 0 when they expire. The hurt timer's expiry also restores normal
 * controls. Bouncer reads the static instance's y and puts the player into state 2, from which
 * tickAction returns to the previous state.
 */
package unnamed;

import com.app.ui.Graphics;

public final class PlayerSprite extends GameObject {
    /**
     * Static reference that Bouncer uses to read the player's position and set its state.
     */
    public static PlayerSprite instance;
    public static final byte ACTION_IDLE = 0;
    public static final byte ACTION_ATTACK = 2;
    public static final byte POSE_STAND = 1;
    public static final byte POSE_CROUCH = 3;
    public static final byte POSE_JUMP = 4;
    public static final byte DIR_NONE2 = 0;
    public static final byte DIR_UP2 = 1;
    public static final byte DIR_DOWN2 = 2;
    public static final byte DIR_LEFT = 3;
    public static final byte DIR_RIGHT = 4;
    public static final byte MODE_NORMAL = 0;
    public static final byte FRAME_0 = 0;
    public static final byte FRAME_1 = 1;
    private static final byte FRAME_2 = 2;
    private static final byte FRAME_3 = 3;
    private static final byte FRAME_4 = 4;
    private static final byte FRAME_5 = 5;
    public static final byte ANIM_1 = 1;
    public static final byte ANIM_2 = 2;
    public static final byte ANIM_3 = 3;
    public static final byte ANIM_4 = 4;
    public static final byte ANIM_5 = 5;
    public static final byte ANIM_6 = 6;
    public static final byte ANIM_7 = 7;
    public static final byte ANIM_8 = 8;
    public static final byte ANIM_9 = 9;
    public static final byte ANIM_10 = 10;
    public static final byte ANIM_11 = 11;
    public static final byte ANIM_12 = 12;
    public static final byte WEAPON_1 = 1;
    public static final byte WEAPON_2 = 2;
    public static final byte WEAPON_3 = 3;
    public static final byte WEAPON_4 = 4;
    public static final byte WEAPON_5 = 5;
    public static final byte WEAPON_6 = 6;
    public static final byte WEAPON_7 = 7;
    public static final byte WEAPON_8 = 8;
    public static final byte WEAPON_9 = 9;
    public static final byte WEAPON_10 = 10;
    /**
     * 0 when no horizontal key is held this tick, 1 when left or right is held.
     */
    public byte inputCode;
    /**
     * Direction requested this tick; it defaults to the current state[15], so no key means no
     * turn.
     */
    public byte wantedDir;
    public byte facing;
    /**
     * Ticks left before flipped controls end; it does not count down while paused.
     */
    public int hurtTimer;
    /**
     * [0] is a countdown in ticks. [1] is extra speed added to movement while the countdown runs,
     * and it also picks which itemStates slot shows the countdown.
     */
    public short[] flashTimers = new short[2];
    /**
     * When true, left and right give the opposite facings.
     */
    public boolean flipped = false;
    @Override
    public final void render(Graphics g, int offsetX, int offsetY) {
        (GameObject.currentAnimation = loadAnim()).drawLayer(g, state[7], offset[0], offsetX, offsetY, false);
        if (GameObject.showHitboxes) {
            drawHitbox(g);
        }
    }
    @Override
    public final void initialize() {
        // Only slot 0 of the four is filled, from state[15].
        dimensions = new int[4];
        dimensions[0] = state[15];
    }
    @Override
    public final boolean tickAction(short action) {
        if (flashTimers[0] > 0) {
            if (!GameState.paused) {
                --flashTimers[0];
                // The check runs after the decrement, so the warning value 2 first appears when
                // the timer goes from 40 to 39.
                if (flashTimers[0] < 40) {
                    if (flashTimers[1] > 0) {
                        GameState.itemStates[0] = 2;
                    } else GameState.itemStates[1] = 2;
                }
                if (flashTimers[0] == 0) {
                    // The slot is chosen before flashTimers[1] is cleared, so this order keeps the
                    // right slot reset.
                    if (flashTimers[1] > 0) {
                        GameState.itemStates[0] = 0;
                    } else GameState.itemStates[1] = 0;
                    flashTimers[1] = 0;
                }
            }
        }
        var facingDir = state[15];
        // Movement happens only while facing direction 0 or 1.
        if (Math.abs(moveSpeed) > 0 && (facingDir == 0 || facingDir == 1)) {
            if (moveSpeed > 0)
                moveSteps(state[15], moveSpeed + flashTimers[1]);
            else {
                if (moveSpeed < 0) {
                    // move the other way: swap to the opposite direction
                    int reverseDir;
                    switch (state[15]) {
                        case 0:
                            reverseDir = 1;
                            break;
                        case 1:
                            reverseDir = 0;
                            break;
                        case 2:
                            reverseDir = 3;
                            break;
                        case 3:
                            reverseDir = 2;
                            break;
                        case 4:
                            reverseDir = 7;
                            break;
                        case 5:
                            reverseDir = 6;
                            break;
                        case 6:
                            reverseDir = 5;
                            break;
                        case 7:
                            reverseDir = 4;
                            break;
                        default:
                            reverseDir = -1;
                            break;
                    }
                    // The bonus is added before negating. moveSpeed -3 with bonus 2 moves 1 step
                    // in the reverse direction. Directions pair as 0/1, 2/3, 4/7 and 5/6.
                    moveSteps((short) reverseDir, -(moveSpeed + flashTimers[1]));
                }
            }
        }
        // bits 8-11 of the current frame entry hold an effect code
        int frameEvent = -1;
        if ((GameObject.currentAnimation = loadAnim()) != null) {
            // Reads the second word of frame entry offset[0] in frame state[7]. Example: 0x0312
            // masked with 0xF00 and shifted gives 3. Any non-zero offset[1] suppresses the event.
            frameEvent = GameObject.currentAnimation.sheetData[GameObject.currentAnimation.frameOffsets[state[7]] + ((offset[0]) * 2 + 1)];
            frameEvent = (frameEvent & 3840) >> 8;
            if (offset[1] != 0) frameEvent = -1;
        }
        // Codes 1 to 4 call flashScreen with first argument 8 or 16 and colour argument 0 or
        // 16777215. Code 7 starts a shake with 4 and 1000, code 8 calls shakeScreen with zeros,
        // and any other code does nothing.
        switch (frameEvent) {
            case 1:
                GameState.flashScreen(8, 100, 0);
                break;
            case 2:
                GameState.flashScreen(16, 100, 0);
                break;
            case 3:
                GameState.flashScreen(8, 100, 16777215);
                break;
            case 4:
                GameState.flashScreen(16, 100, 16777215);
                break;
            case 7:
                GameState.shakeScreen(4, 1000);
                break;
            case 8:
                GameState.shakeScreen(0, 0);
                break;
        }
        // action is the current state: 0 standing, 1 moving, 2 a held reaction that Bouncer sets.
        switch (action) {
            case 0:
                // Turning is applied before the state change, so a turn and a start of movement
                // can happen in the same tick.
                if (wantedDir != state[15]) {
                    setFacing(wantedDir);
                    changeDirection((short) lastDirection, (short) facing);
                }
                switch (inputCode) {
                    case 1:
                        super.setState((short) 1);
                        changeDirection((short) 1, (short) facing);
                        break;
                    case 3:
                        super.setState((short) 2);
                        changeDirection((short) 1, (short) facing);
                        break;
                    case 4:
                        super.setState((short) 3);
                        changeDirection((short) 3, (short) facing);
                        break;
                    case 5:
                        super.setState((short) 4);
                        changeDirection((short) 4, (short) facing);
                        break;
                }
                break;
            case 1:
                if (wantedDir != state[15]) {
                    setFacing(wantedDir);
                    changeDirection((short) 1, (short) facing);
                }
                // inputCode 0 drops back to state 0, while inputCode 1 has no case and keeps the
                // player in state 1.
                switch (inputCode) {
                    case 0:
                        super.setState((short) 0);
                        changeDirection((short) 0, (short) facing);
                        break;
                    case 3:
                        super.setState((short) 2);
                        changeDirection((short) 2, (short) facing);
                        break;
                    case 4:
                        super.setState((short) 3);
                        changeDirection((short) 3, (short) facing);
                        break;
                    case 5:
                        super.setState((short) 4);
                        changeDirection((short) 4, (short) facing);
                        break;
                }
                break;
            case 2:
                // Once still, the player returns to the state and direction it had before the
                // reaction, facing the requested way.
                if (isStill()) {
                    setFacing(wantedDir);
                    super.setState(prevState);
                    changeDirection((short) prevDirection, (short) facing);
                }
                break;
        }
        return false;
    }

    /**
     * Runs every tick. When hurtTimer expires, flipped is cleared, which restores the normal
     * meaning of the left and right keys.
     */
    @Override
    public final void onReset() {
        if (hurtTimer > 0) {
            if (!GameState.paused) {
                --hurtTimer;
                if (hurtTimer < 40) {
                    // Slot 4 shows the warning value 2 during the last ticks and is reset to 0 on
                    // expiry.
                    GameState.itemStates[4] = 2;
                }
                if (hurtTimer <= 0) {
                    GameState.itemStates[4] = 0;
                    flipped = false;
                }
            }
        }
        // Cleared every tick, so releasing the keys yields inputCode 0 and stops movement in
        // tickAction.
        inputCode = 0;
        wantedDir = (byte) state[15];
        // state[3] selects the input mode. Modes 0 and 1 read the same keys, and any other value
        // leaves inputCode 0.
        switch (state[3]) {
            case 0:
                // Left is checked first and wins when both keys are held. flipped swaps which
                // facing each key gives.
                if (KeyBits.isKeyPressed(KeyBits.KEY_LEFT)) {
                    if (flipped) {
                        facing = 1;
                        wantedDir = 1;
                    } else {
                        facing = 0;
                        wantedDir = 0;
                    }
                    inputCode = 1;
                    break;
                }
                if (KeyBits.isKeyPressed(KeyBits.KEY_RIGHT)) {
                    if (flipped) {
                        facing = 0;
                        wantedDir = 0;
                    } else {
                        facing = 1;
                        wantedDir = 1;
                    }
                    inputCode = 1;
                    break;
                }
                if (KeyBits.isKeyPressed(KeyBits.KEY_LEFT)) {
                    if (flipped) {
                        facing = 1;
                        wantedDir = 1;
                    } else {
                        facing = 0;
                        wantedDir = 0;
                    }
                    inputCode = 1;
                    break;
                }
                if (KeyBits.isKeyPressed(KeyBits.KEY_RIGHT)) {
                    if (flipped) {
                        facing = 0;
                        wantedDir = 0;
                    } else {
                        facing = 1;
                        wantedDir = 1;
                    }
                    inputCode = 1;
                }
                break;
            case 1:
                // As in mode 0, left is checked first and wins when both keys are held.
                if (KeyBits.isKeyPressed(KeyBits.KEY_LEFT)) {
                    if (flipped) {
                        facing = 1;
                        wantedDir = 1;
                    } else {
                        facing = 0;
                        wantedDir = 0;
                    }
                    inputCode = 1;
                    break;
                }
                if (KeyBits.isKeyPressed(KeyBits.KEY_RIGHT)) {
                    if (flipped) {
                        facing = 0;
                        wantedDir = 0;
                    } else {
                        facing = 1;
                        wantedDir = 1;
                    }
                    inputCode = 1;
                }
                break;
        }
    }

    @Override
    public final byte directionOf(short direction) {
        return (byte) direction;
    }

    @Override
    public final short resolveDirection(short direction) {
        return direction;
    }

    @Override
    public final void setState(short state) {
        super.setState(state);
    }

    @Override
    public final void setAnimIndex(short animIndex) {
        super.setAnimIndex(animIndex);
    }

    @Override
    public final void setFacing(short direction) {
        // Only horizontal directions 0 and 1 update facing; any direction is still stored in
        // state[15], so facing keeps the last horizontal one.
        if (direction == 0 || direction == 1)
            facing = (byte) direction;
        state[15] = direction;
    }
}
