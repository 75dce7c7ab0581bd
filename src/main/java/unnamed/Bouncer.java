/*
 * Runs a falling object through a chain of states, one step per tickAction call: launch, fall
 * along a parabola, then one of three outcomes. If isNearPlayer() holds it bounces, if its x lies
 * inside MainScreen's span it is caught, and otherwise it is missed and then lost. Each fall tick
 * rebuilds the position from originX/originY, the per-type jump speeds and EntityManager.gravity,
 * then writes it into state[8] and state[9]. The outcomes change GameState score, combo, rescued
 * count, lives, stat 78 and achievements. render stops drawing once finished is set.
 */
package unnamed;

import com.app.ui.Graphics;

public final class Bouncer extends GameObject {
    /**
     * Shared by every instance, and only read and cleared when an object is caught. It unlocks
     * achievement 2 only if it was set before that catch.
     */
    public static boolean pendingStomp;
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_BOUNCE = 4;
    public static final byte STATE_HURT = 16;
    public static final byte STATE_LAUNCH = 1;
    public static final byte STATE_FALL = 2;
    public static final byte STATE_LAND = 3;
    public static final byte STATE_MISSED = 5;
    public static final byte STATE_CAUGHT = 6;
    public static final byte STATE_LOST = 7;
    /**
     * jumpSpeedX and jumpSpeedY are the per-frame speed terms of the fall formula. initialize
     * copies them from spawnConfig columns 1 and 2, and a bounce replaces jumpSpeedY.
     */
    public short jumpSpeedX;
    public short jumpSpeedY;
    public short bounceSpeed;
    public short moveSpeedX;
    public short velocityY;
    public short pixelX;
    public short gravity;
    public short originX;
    public short pixelY;
    public int frameCount;
    public short originY;
    public int type;
    /**
     * Limits the bounce speed calculation to the first bounce after a launch; action 0 sets it
     * back to true.
     */
    public boolean firstJump = true;
    public boolean finished = false;
    @Override
    public final void render(Graphics g, int offsetX, int offsetY) {
        if (!finished) {
            (GameObject.currentAnimation = loadAnim()).drawLayer(g, state[7], offset[0], offsetX, offsetY, false);
            if (GameObject.showHitboxes) {
                drawHitbox(g);
            }
        }
    }

    @Override
    public final void initialize() {
        // type is a spawnConfig row; columns 1 to 3 of that row give horizontal speed, vertical
        // speed and this object's own gravity.
        type = MathUtil.randomBelow(EntityManager.spawnIndex);
        jumpSpeedX = moveSpeedX = EntityManager.spawnConfig[type][1];
        jumpSpeedY = velocityY = EntityManager.spawnConfig[type][2];
        gravity = EntityManager.spawnConfig[type][3];
        frameCount = 0;
    }

    @Override
    public final boolean tickAction(short action) {
        switch (action) {
            case 0:
                firstJump = true;
                // Each step below that tests isStill() keeps the current state until it returns
                // true.
                if (isStill()) {
                    // The fall arc in action 2 is measured from this point.
                    originY = state[9];
                    originX = state[8];
                    // Stat 78 is only ever raised, through 10, 15, 20 and 25 as the object
                    // progresses, so repeating an earlier step never lowers it.
                    if (GameState.getStat(78) < 10) {
                        GameState.setStat(78, 10);
                    }
                    setState(STATE_LAUNCH);
                    changeDirection((short) 1, state[15]);
                }
                break;
            case 1:
                if (isStill()) {
                    setState(STATE_FALL);
                    changeDirection((short) 2, state[15]);
                }
                break;
            case 2:
                ++frameCount;
                {
                    velocityY += EntityManager.gravity;
                    // Closed form with integer division: jumpSpeedY -6, gravity 1 and frameCount 4
                    // give -24 + 8 = originY - 16. velocityY is not used here; it only feeds the
                    // first bounce speed.
                    pixelY = (short) (jumpSpeedY * frameCount + EntityManager.gravity * frameCount * frameCount / 2 + originY);
                    pixelX = (short) (jumpSpeedX * frameCount + originX);
                }
                state[9] = pixelY;
                state[8] = pixelX;
                // The fall ends once the object is within 35 pixels above the player's y.
                if (state[9] >= PlayerSprite.instance.state[9] - 35) {
                    if (isNearPlayer()) {
                        if (GameState.getStat(78) < 15) {
                            GameState.setStat(78, 15);
                        }
                        // Snapping to exactly 35 above the player makes each bounce start from the
                        // same height.
                        state[9] = (short) (PlayerSprite.instance.state[9] - 35);
                        setState(STATE_BOUNCE);
                        changeDirection((short) 4, state[15]);
                        PlayerSprite.instance.setState((short) 2);
                        PlayerSprite.instance.changeDirection((short) 2, PlayerSprite.instance.state[15]);
                    } else {
                        var mainScreen = MainScreen.instance;
                        // The comparisons are strict, so an x equal to state[10] or state[12]
                        // counts as missed.
                        var caught = state[8] > mainScreen.state[10] && state[8] < mainScreen.state[12];
                        if (caught) {
                            if (GameState.getStat(78) < 20) {
                                GameState.setStat(78, 20);
                            }
                            state[9] = (short) (PlayerSprite.instance.state[9] - 35);
                            setState(STATE_CAUGHT);
                            changeDirection((short) 6, state[15]);
                            MainScreen.instance.setState(MainScreen.MODE_ACTIVE);
                            MainScreen.instance.changeDirection((short) 1, MainScreen.instance.state[15]);
                        } else {
                            state[9] = PlayerSprite.instance.state[9];
                            setState(STATE_MISSED);
                            changeDirection((short) 5, state[15]);
                        }
                    }
                }
                break;
            case 4:
                if (isStill()) {
                    // velocityY has gathered EntityManager.gravity over the fall. With velocityY
                    // 10 and gravity 2 it becomes 8, and bounceSpeed becomes -8. Later bounces
                    // reuse -8 and so rise equally high.
                    if (firstJump) {
                        velocityY -= gravity;
                        bounceSpeed = (short) -velocityY;
                    }
                    firstJump = false;
                    originY = state[9];
                    originX = state[8];
                    velocityY = (short) -velocityY;
                    jumpSpeedY = bounceSpeed;
                    frameCount = 0;
                    // Every bounce adds 10 points, then the arc restarts from the current position
                    // with frameCount 0.
                    GameState.score += 10;
                    setState(STATE_FALL);
                    changeDirection((short) 3, state[15]);
                }
                break;
            case 5:
                if (isStill()) {
                    // A miss breaks the catch streak.
                    GameState.combo = 0;
                    setState(STATE_LOST);
                    changeDirection((short) 7, state[15]);
                }
                break;
            case 6:
                if (isStill()) {
                    finished = true;
                    ++GameState.rescued;
                    ++GameState.combo;
                    // A streak of five or more catches unlocks achievement 3.
                    if (GameState.combo >= 5) {
                        if (GameState.isAchievementLocked((short) 3)) {
                            GameState.unlockAchievement(3);
                        }
                    }
                    if (GameState.isAchievementLocked((short) 0)) {
                        if (GameState.getStat(78) < 25) {
                            GameState.setStat(78, 25);
                        }
                        GameState.unlockAchievement(0);
                    }
                    if (pendingStomp && GameState.isAchievementLocked((short) 2)) {
                        GameState.unlockAchievement(2);
                    }
                    pendingStomp = false;
                    setState(STATE_IDLE);
                    changeDirection((short) 0, state[15]);
                }
                break;
            case 7:
                if (isStill()) {
                    finished = true;
                    // Hides the object, clears flags 128, FLAG_ACTIVE and 8, and costs one life.
                    setStateFlag(FLAG_HIDDEN);
                    clearStateFlag(128);
                    clearStateFlag(FLAG_ACTIVE);
                    clearStateFlag(8);
                    --GameState.lives;
                    setState(STATE_IDLE);
                    changeDirection((short) 0, state[15]);
                }
                break;
        }
        return false;
    }
    @Override
    public final byte directionOf(short direction) {
        return (byte) direction;
    }
    @Override
    public final short resolveDirection(short direction) {
        return direction;
    }
}
