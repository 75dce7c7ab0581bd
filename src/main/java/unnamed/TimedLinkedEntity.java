/*
 * Game object that, once linked to a target, counts how often its animation reaches its final tick
 * and, when that count reaches zero, clears the target's waiting flag so the target's update
 * resumes its route, optionally dropping back to stage 0.
 */
package unnamed;

public final class TimedLinkedEntity extends GameObject {
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_ACTIVE = 1;

    @Override
    public final void linkTo(GameObject target, int direction, int maxSteps, boolean autoRemove) {
        super.linkTo(target, direction, maxSteps, autoRemove);
        // Stage 1 starts the countdown in tickAction.
        setState(STATE_ACTIVE);
        changeDirection((short) direction, state[15]);
    }

    @Override
    public final void initialize() {
    }

    @Override
    public final boolean tickAction(short stage) {
        switch (stage) {
            case STATE_ACTIVE: {
                MapData anim = GameState.mapData[state[6]];
                short animIndex = state[7];
                short[] frames = offset;
                // Each frame's duration is the 5-bit field at bits 10 to 14 of its first sheetData
                // entry, entries being two apart. lastTick becomes the total length minus one,
                // elapsedTicks the ticks before the current frame plus offset[1]; durations 3 and
                // 2 give lastTick 4, reached at frame 1 after 1 tick.
                int lastTick = 0;
                for (int i = 0; i < anim.frameCounts[animIndex]; i++) {
                    lastTick += (anim.sheetData[anim.frameOffsets[animIndex] + i * 2] >> 10 & 0x1F);
                }
                int elapsedTicks = 0;
                for (int i = 0; i < frames[0]; i++) {
                    elapsedTicks += (anim.sheetData[anim.frameOffsets[animIndex] + i * 2] >> 10 & 0x1F);
                }
                elapsedTicks += frames[1];
                lastTick--;
                // remaining drops once for each tick spent on the animation's last tick; at zero
                // the target's waiting is cleared, letting its update resume its route.
                if(elapsedTicks == lastTick && remaining > 0) {
                    remaining--;
                    if(remaining <= 0) {
                        linkTarget.waiting = false;
                        if(resetOnDone) {
                            this.setState(STATE_IDLE);
                        }
                    }
                }
                break;
            }
        }
        return false;
    }

    @Override
    public final byte directionOf(short directionId) {
        return (byte) directionId;
    }

    @Override
    public final short resolveDirection(short direction) {
        return direction;
    }
}
