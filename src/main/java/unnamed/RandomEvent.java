/*
 * Runs a falling pickup that drops from the camera's top edge at a random x. When it reaches the
 * player's height, it is either caught, if near the player, or it ends. initialize must run before
 * the first tick to reset the counters and start height, and setType picks the effect and spawn
 * position. Once it is caught, tickAction scores it, applies one of six effects to shared
 * GameState, PlayerSprite or EntityManager values and sets active. render then draws a rising
 * label in place of the sprite until finished is set.
 */
package unnamed;

import com.app.ui.Graphics;

public final class RandomEvent extends GameObject {
    public int textX;
    public boolean finished = false;

    public short startY;

    public int textY;

    private String message;

    public static final byte TYPE_LIFE = 0;

    public static final byte TYPE_SPEED_UP = 1;

    public static final byte TYPE_SLOW_DOWN = 2;

    public static final byte TYPE_FAST_SCARE = 3;

    public static final byte TYPE_SLOW_SCARE = 4;

    public static final byte TYPE_REVERSE = 5;

    public boolean active = false;

    public short type;

    public int labelFrames;

    public short fallY;

    public int elapsedTicks;

    /**
     * Sets entity cooldown slot 0 to 10000 / GameState.frameDelay (200 for a delay of 50) and adds
     * delta to slot 2, so fast-scare subtracts 20 and slow-scare adds 20.
     */
    private static void adjustCooldowns(int duration, int delta) {
        EntityManager.cooldowns[0] = (int) (10000L / GameState.frameDelay);
        EntityManager.cooldowns[2] = delta + EntityManager.cooldowns[2];
    }

    public final void setType(short eventType) {
        this.type = eventType;
        changeDirection(this.type, (short) 0);
        // Spawn x is 30 to 190 from Camera.getCameraX(); y is the camera's y.
        int x = Camera.getCameraX() + MathUtil.randomRange(30, 190);
        setPosition((short) x, (short) Camera.getCameraY());
    }

    /**
     * Slot 0 gets the same 10000 / frameDelay length as adjustCooldowns; slot 1 holds the signed
     * speed change, +6 for speed-up and -6 for slow-down.
     */
    private static void setFlashTimers(int duration, int speedBonus) {
        PlayerSprite.instance.flashTimers[0] = (short) (10000L / GameState.frameDelay);
        PlayerSprite.instance.flashTimers[1] = (short) speedBonus;
    }

    @Override
    public final void render(Graphics graphics, int parentX, int parentY) {
        if (active) {
            // The label lasts 10 render calls. On the tenth call the event is marked finished but
            // is still drawn once more, 40 pixels right of and above where it started.
            labelFrames++;
            if (labelFrames == 10) {
                labelFrames = 0;
                active = false;
                finished = true;
            }
            textX += 4;
            textY -= 4;
            MathUtil.drawOutlinedText(graphics, message, textX, textY, 20, 0, 16777215);
        } else {
            super.render(graphics, parentX, parentY);
        }
    }

    @Override
    public final void initialize() {
        this.elapsedTicks = 0;
        this.finished = false;
        this.active = false;
        // tickAction adds the fall distance to startY.
        this.startY = (short) Camera.getCameraY();
    }

    @Override
    public final boolean tickAction(short tick) {
        // Once the pickup is caught, ticks stop advancing and only render animates the label.
        if (!this.active) {
            this.elapsedTicks++;
            // Constant acceleration: y = base + (gravity - 3) * t² / 2, so gravity 5 and t
            // 4 give base + 16. The division comes last and truncates.
            this.fallY = (short)((EntityManager.gravity - 3) * this.elapsedTicks * this.elapsedTicks / 2 + this.startY);
            this.state[9] = this.fallY;
            // Keeps falling while above the player; the first tick at or below the player snaps it
            // 10 above the player and decides the catch.
            if (this.fallY < (PlayerSprite.instance).state[9]) {
                return false;
            }
            this.state[9] = (short)((PlayerSprite.instance).state[9] - 10);
            this.labelFrames = 0;
            if (this.active) {
                return false;
            }
            // On a catch the label starts 30 above the player, converted to screen coordinates by
            // subtracting the camera, and every type scores 50 toward both totals.
            if (isNearPlayer()) {
                this.state[9] = (short)((PlayerSprite.instance).state[9] - 30);
                this.textX = this.state[8] - Camera.getCameraX();
                this.textY = this.state[9] - Camera.getCameraY();
                GameState.itemScore += 50;
                GameState.score += 50;
                this.active = true;
                // Each case raises stat 77 to at least 5 × (type + 1), from 5 for a life to 30 for
                // reverse, and clears the other streaks. comboStreak grows only on speed-up and
                // reverse, so eight of those in a row unlock achievement 8.
                switch (this.type) {
                case TYPE_LIFE:
                    GameState.lives++;
                    GameState.itemCounts[0] = GameState.itemCounts[0] + 1;
                    GameState.slowScareStreak = 0;
                    GameState.comboStreak = 0;
                    GameState.speedUpStreak = 0;
                    GameState.slowDownStreak = 0;
                    if (GameState.getStat(77) < 5)
                      GameState.setStat(77, 5);
                    this.message = "生命+1";
                    break;
                case TYPE_SPEED_UP:
                    setFlashTimers(10, 6);
                    // itemStates is indexed by type - 1 and itemCounts by type. Type 0 sets no
                    // itemStates slot.
                    GameState.itemStates[0] = 1;
                    GameState.itemCounts[1] = GameState.itemCounts[1] + 1;
                    GameState.speedUpStreak = GameState.speedUpStreak + 1;
                    GameState.comboStreak = GameState.comboStreak + 1;
                    GameState.slowScareStreak = 0;
                    GameState.slowDownStreak = 0;
                    if (GameState.getStat(77) < 10)
                      GameState.setStat(77, 10);
                    // The checks use ==, so each unlock is tried only on the catch that brings the
                    // streak to exactly 3 or 5.
                    if (GameState.speedUpStreak == 3 && GameState.isAchievementLocked((short)4))
                      GameState.unlockAchievement(4);
                    if (GameState.speedUpStreak == 5 && GameState.isAchievementLocked((short)7))
                      GameState.unlockAchievement(7);
                    this.message = "加速";
                    break;
                case TYPE_SLOW_DOWN:
                    setFlashTimers(10, -6);
                    if (GameState.getStat(77) < 15)
                      GameState.setStat(77, 15);
                    GameState.itemStates[1] = 1;
                    GameState.itemCounts[2] = GameState.itemCounts[2] + 1;
                    GameState.slowDownStreak = GameState.slowDownStreak + 1;
                    GameState.slowScareStreak = 0;
                    GameState.comboStreak = 0;
                    GameState.speedUpStreak = 0;
                    if (GameState.slowDownStreak == 5 && GameState.isAchievementLocked((short)6))
                      GameState.unlockAchievement(6);
                    this.message = "减速";
                    break;
                case TYPE_FAST_SCARE:
                    adjustCooldowns(10, -20);
                    this.message = "加速出怪";
                    if (GameState.getStat(77) < 20)
                      GameState.setStat(77, 20);
                    GameState.slowScareStreak = 0;
                    GameState.comboStreak = 0;
                    GameState.speedUpStreak = 0;
                    GameState.slowDownStreak = 0;
                    GameState.itemStates[2] = 1;
                    GameState.itemCounts[3] = GameState.itemCounts[3] + 1;
                    break;
                case TYPE_SLOW_SCARE:
                    adjustCooldowns(10, 20);
                    if (GameState.getStat(77) < 25)
                      GameState.setStat(77, 25);
                    this.message = "减速出怪";
                    GameState.itemStates[3] = 1;
                    GameState.itemCounts[4] = GameState.itemCounts[4] + 1;
                    GameState.slowScareStreak = GameState.slowScareStreak + 1;
                    GameState.comboStreak = 0;
                    GameState.speedUpStreak = 0;
                    GameState.slowDownStreak = 0;
                    if (GameState.slowScareStreak == 5 && GameState.isAchievementLocked((short)9))
                      GameState.unlockAchievement(9);
                    break;
                // Reverse sets the player's hurt timer to the same 10000 / frameDelay length and
                // marks the player flipped.
                case TYPE_REVERSE:
                    (PlayerSprite.instance).hurtTimer = (int)(10000L / GameState.frameDelay);
                     (PlayerSprite.instance).flipped = true;
                      Bouncer.pendingStomp = true;
                    this.message = "反向";
                    if (GameState.getStat(77) < 30)
                      GameState.setStat(77, 30);
                    GameState.comboStreak++;
                    GameState.slowScareStreak = 0;
                    GameState.speedUpStreak = 0;
                    GameState.slowDownStreak = 0;
                    GameState.itemStates[4] = 1;
                    GameState.itemCounts[5] = GameState.itemCounts[5] + 1;
                    break;
                }
                if (GameState.comboStreak >= 8 && GameState.isAchievementLocked((short)8)) {
                    GameState.unlockAchievement(8);
                }
            } else {
                // Reached the player's height away from the player, so the event ends without a
                // label.
                this.finished = true;
            }
        }
        // Always returns false; completion is reported through finished.
        return false;
    }

    @Override
    public final byte directionOf(short tick) {
        // Returns the tick cast to byte, so values above 127 wrap negative.
        return (byte) tick;
    }

    @Override
    public final short resolveDirection(short tick) {
        return tick;
    }
}
