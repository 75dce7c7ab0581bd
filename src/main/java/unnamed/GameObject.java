/*
 * Base class for map objects whose data lives in a short array, state, supplied by bindState or
 * read by load: bit flags in state[2], stage in state[3], animation set and index in state[6] and
 * state[7], position in state[8] and state[9], shape bounds in state[10] to state[13], and facing
 * in state[15]. Each update first drives the scripted route in GameState, pausing between commands
 * through waiting and pauseTicks, and then passes the stage to the subclass's tickAction.
 * moveSteps moves the object in small probed chunks against the map and, for the player, the
 * camera's scroll limits. render draws the current frame and usually advances it. Static fields
 * such as stepsLeft and currentAnimation are scratch shared by all instances and are overwritten
 * on each call.
 */
package unnamed;

import com.app.ui.Graphics;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public abstract class GameObject {
    /**
     * Static, so the count of steps still to move is shared by every instance; moveSteps sets it
     * on entry and drains it to zero.
     */
    private static int stepsLeft;
    /**
     * Scratch reference to the last animation data fetched by loadAnim; render and advanceFrame
     * null it again when done, while changeDirection leaves it set.
     */
    public static MapData currentAnimation;
    public static final byte TYPE_LIMIT = 16;
    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_ONE = 1;
    public static final byte TYPE_TWO = 2;
    public static final byte TYPE_THREE = 3;
    public static final byte TYPE_FOUR = 4;
    public static final byte TYPE_FIVE = 5;
    public static final byte TYPE_SIX = 6;
    public static final byte TYPE_SEVEN = 7;
    public static final byte TYPE_EIGHT = 8;
    public static final byte TYPE_NINE = 9;
    public static final byte TYPE_TEN = 10;
    public static final byte TYPE_ELEVEN = 11;
    public static final byte TYPE_TWELVE = 12;
    public static final byte TYPE_THIRTEEN = 13;
    public static final byte TYPE_FOURTEEN = 14;
    public static final byte TYPE_FIFTEEN = 15;
    public static final byte DIR_NONE = 0;
    public static final byte DIR_UP = 1;
    public static final byte DIR_DOWN = 2;
    public static final byte FLAG_LEFT = 4;
    public static final byte FLAG_RIGHT = 8;
    public static final byte FLAG_JUMP = 16;
    public static final byte FACING_0 = 0;
    public static final byte FACING_1 = 1;
    public static final byte FACING_2 = 2;
    public static final byte FACING_3 = 3;
    public static final byte FACING_4 = 4;
    public static final byte FACING_5 = 5;
    public static final byte FACING_6 = 6;
    public static final byte FACING_7 = 7;
    public static final int SIZE_CELL = 8;
    public static final byte KIND_0 = 0;
    public static final byte KIND_1 = 1;
    public static final byte KIND_2 = 2;
    public static final byte KIND_3 = 3;
    public static final byte KIND_4 = 4;
    public static final byte KIND_5 = 5;
    public static final byte LAYER_A = 1;
    public static final byte LAYER_B = 2;
    public static final byte MASK_HIGH = 32;
    public static final byte MASK_TOP = 64;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_EIGHT = 8;
    public static final int FLAG_ACTIVE = 16;
    public static final int FLAG_THIRTY_TWO = 32;
    public static final int FLAG_ONE_28 = 128;
    public static final int FLAG_HIDDEN = 256;
    public static final int FLAG_ANIM_FROZEN = 512;
    public static final int COUNT_FOUR = 4;
    public static final int STAGE_0 = 0;
    public static final int STAGE_1 = 1;
    public static final int STAGE_2 = 2;
    public static final int STAGE_3 = 3;
    public static final int STAGE_4 = 4;
    public static final int STAGE_5 = 5;
    public static final int STAGE_6 = 6;
    static final int SLOT_NINE = 9;
    static final int SLOT_NONE = 0;
    static final int SLOT_TWO = 2;
    static final int SLOT_THREE = 3;
    static final int SLOT_FOUR = 4;
    static final int SLOT_SIX = 6;
    static final int SLOT_EIGHT = 8;
    static final int SLOT_ONE = 1;
    static final int SLOT_TWO_B = 2;
    static final int SLOT_FOUR_B = 4;
    static final int SLOT_EIGHT_B = 8;
    private static short[] scratchA = new short[4];
    private static short[] scratchB = new short[4];
    private static short[] scratchC = new short[4];
    public static short[] sharedScratch = new short[4];
    public static GameObject activeObject = null;
    /**
     * When true, render steps the animation once after drawing it; when false the frame only moves
     * if advanceFrame is called elsewhere.
     */
    public static boolean autoReleaseAnim = true;
    public static boolean showHitboxes = DebugFlags.debugEnabled;
    public static byte defaultStateA = 1;
    public static byte defaultStateB = 1;
    /**
     * Array supplied by bindState or read by load; bindState reads state[15] only when the array
     * is longer than 15 entries.
     */
    public short[] state;
    public short typeId;
    public byte[][] frameData;
    public byte[][] routes;
    public byte[] extraBytes;
    
    /**
     * Counted down only while waiting is set and the value is above zero, so waiting with
     * pauseTicks at zero lasts until another object clears waiting, as TimedLinkedEntity does
     * through linkTarget.
     */
    public int pauseTicks;
    public boolean waiting;
    /**
     * Object whose waiting flag a linked subclass may clear; set by linkTo and attachWithMove.
     */
    protected GameObject linkTarget;
    protected boolean linked;
    
    public short saveTag;
    protected short moveSpeed;
    protected short boundTop;
    protected short boundRight;
    protected short boundBottom;
    public int[] dimensions;
    protected short startX;
    protected short startY;
    protected short depth;
    
    public short curX;
    public short curY;
    public short prevState;
    public short pendX;
    public short pendY;
    public short pendZ;
    /**
     * Stored by linkTo for subclasses: TimedLinkedEntity decrements remaining once per completed
     * animation cycle and, if resetOnDone is set, returns to stage 0 when it reaches zero.
     */
    protected int remaining;
    protected boolean resetOnDone;
    public short frameCounter = 0;
    public short phase = 0;
    public short phaseB = 0;
    /**
     * Animation position handed to MapData.advanceFrame: offset[0] is the frame index and
     * offset[1] the ticks spent in that frame, as TimedLinkedEntity reads them; setAnimIndex
     * zeroes both.
     */
    public short[] offset = new short[2];
    public byte countA = 0;
    public byte countB = 0;
    public short[] shape = new short[4];
    Vector history = new Vector();
    public int actionId = -1;
    protected byte lastDirection = -1;
    public byte prevDirection = -1;
    protected byte defaultDirection = -1;
    int sequence = 0;
    /**
     * Index into routes of the route being run, or -1 when none; resumePos and waitPos hold
     * GameState's route and command positions saved while waiting, and are -1 when nothing is
     * pending.
     */
    public int routeIndex = -1;
    public int resumePos = -1;
    public int waitPos = -1;
    public short hitCount = 0;
    public boolean noCollide = false;
    private short[] pendingOffset = new short[2];
    public short extentX = 0;
    public short extentY = 0;

    /*
     * Moves this object up to {count} units in direction {dir}, in chunks of at most 4.
     * A chunk that hits a blocked tile (or, for the player, leaves the scroll limits)
     * is not applied and ends the movement.
     * Returns the distance actually moved.
     */
    public final int moveSteps(short dir, int count) {
        // curX and curY serve as the probe point: each chunk is added to them and tested, and then
        // they are reset to the committed position nx, ny.
        short nx = curX = state[8];        // new position x
        short ny = state[9];       // new position y
        this.curY = ny;
        stepsLeft = count;           // steps to move
        int moved = 0;

        while (stepsLeft > 0) {
            int hitStep = 0;   // part of this chunk that is blocked
            int K = 0;    // steps to move in this iteration
            
            // For example a count of 10 gives chunks of 4, 4 and 2; a count of zero or less skips
            // the loop and returns 0 without moving.
            if (stepsLeft > 4) {    // if more than 4 steps left
                K = 4;      // move by 4 steps
                stepsLeft = stepsLeft - 4; // decrement steps left by 4
            } else {              // otherwise
                K = stepsLeft; // set total number of steps to move
                stepsLeft = 0;      // no steps left to move this iteration

            }

            // Direction codes are 0 left, 1 right, 2 up, 3 down; any other value moves nothing but
            // still probes the current position.
            switch (dir) {
                default:
                    break;
                case 0: // LEFT
                    this.curX = (short)(this.curX - K); // get x of next checkpoint (subtract by steps this iteration)
                    break;
                case 1: // RIGHT
                    this.curX = (short)(this.curX + K); // get x of next checkpoint (add by steps this iteration)
                    break;
                case 2: // UP
                    this.curY = (short)(this.curY - K); // get y of next checkpoint (subtract by steps this iteration)
                    break;
                case 3: // DOWN
                    this.curY = (short)(this.curY + K); // get y of next checkpoint (add by steps this iteration)
                    break;
            }

            // With noCollide set, the tile test is skipped, so only the player's scroll-limit
            // check can stop the move.
            if (!noCollide) {
                if (GameState.currentMap.getTileKind(curX, curY) != 0) { // if movement was impeded by collision
                    // the whole chunk is blocked
                    if (K > 0) {
                        hitStep = K;
                    }
                    // Marks the cell at the probed, blocked position, not at the committed one,
                    // when that position lies on the map (getLayerValue has no cell outside it).
                    if (MathUtil.isInRect(curX, curY, 0, 0, GameState.currentMap.getPixelWidth() - 1, GameState.currentMap.getPixelHeight() - 1)) {
                        GameState.currentMap.getLayerValue((byte)2, curX, curY, true);
                    }
                }
            }
            
            // The limits are tested at the probed position, so the player stops at the last whole
            // chunk inside them rather than exactly at the edge.
            if (this == GameState.player) {
                // if player moves out of scroll bounds
                short[] limits = Camera.getScrollLimits();
                if (!MathUtil.isInRect(this.curX,
                        this.curY,
                        limits[0],
                        limits[1],
                        limits[2],
                        limits[3])) {
                    // the whole chunk is blocked
                    if (K > hitStep) {
                        hitStep = K;
                    }
                }
            }

            // hitStep is either 0 or K, so each chunk is applied whole or not at all. Trace: x
            // 100, dir 1, count 10; the first probe at 104 commits, and if 108 is blocked, moved
            // is 4, x ends at 104 and the loop stops.
            moved += (K - hitStep);  // add the steps actually moved in this chunk

            switch (dir) {
                default:
                    break;
                case 0: // LEFT
                    nx -= (K - hitStep);
                    break;
                
                case 1: // RIGHT
                    nx += (K - hitStep);
                    break;
                case 2: // UP
                    ny -= (K - hitStep);
                    break;
                case 3: // DOWN
                    ny += (K - hitStep);
                    break;
            }
            
            // Resetting the probe to the committed point makes the next chunk's probe start from
            // where the object really is.
            curX = nx;
            curY = ny;
            if (hitStep > 0) {  // If collision was detected
                stepsLeft = 0;  // skip any remaining counts
            }
        }

        // Only the committed position is written back; curX and curY now equal it as well.
        state[8] = nx;
        state[9] = ny;
        return moved;
    }
    
    /**
     * Draws the frame chosen by state[7] and offset[0] at the given scroll, passing drawLayer
     * whether state[15] is 0, then advances the animation if autoReleaseAnim is set; any exception
     * is printed and the call still returns normally.
     */
    public void render(Graphics graphics, int hScroll, int vScroll) {
        currentAnimation = null;
        currentAnimation = loadAnim();
        try {
            if (currentAnimation != null) {
                currentAnimation.drawLayer(graphics, state[7], offset[0], hScroll, vScroll, state[15] == 0);
            }
            if (autoReleaseAnim) {
                advanceFrame();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        currentAnimation = null;
    }

    /**
     * Stores the countdown and reset flag for subclasses; the base version changes neither stage
     * nor direction, while TimedLinkedEntity also does both.
     */
    public void linkTo(GameObject target, int index, int remaining, boolean resetOnDone) {
        this.remaining = remaining;
        this.resetOnDone = resetOnDone;
        linkTarget = target;
    }

    /**
     * Marks the object as linked and stores the target and the pending position pendX, pendY,
     * pendZ; nothing here moves the object.
     */
    public final void attachWithMove(short x, short y, short zPos, boolean moveFrame, GameObject target) {
        linked = true;
        linkTarget = target;
        pendX = x;
        pendY = y;
        pendZ = zPos;
    }

    /**
     * Reads flags shared by all objects of the same type from GameState.typeFlags, indexed by
     * typeId, as opposed to the per-object flags in state[2].
     */
    public final boolean hasFlag(int flag) {
        return (GameState.typeFlags[typeId] & flag) != 0;
    }

    /**
     * state[2] holds per-object bit flags. FLAG_ANIM_FROZEN stops advanceFrame.
     */
    public final void setStateFlag(int flag) {
        state[2] |= flag;
    }

    public final void clearStateFlag(int flag) {
        state[2] &= ~flag;
    }

    public final boolean testStateFlag(int flag) {
        return (state[2] & flag) != 0;
    }

    public final void setActionId(int id) {
        if (actionId != id) {
            actionId = id;
        }
    }

    public abstract void initialize();

    /**
     * Writes fields in exactly the order load reads them, so any change must be mirrored there;
     * fields such as offset, curX and history are not written and keep whatever the loading
     * instance already holds.
     */
    public final void save(DataOutputStream os) throws IOException {
        MathUtil.writeShortArray(state, os);
        MathUtil.writeIntArray(dimensions, os);
        os.writeBoolean(waiting);
        os.writeInt(pauseTicks);
        os.writeInt(routeIndex);
        os.writeInt(resumePos);
        os.writeInt(waitPos);
        MathUtil.writeByteArray2D(routes, os);
        os.writeShort(saveTag);
    }

    /**
     * resolveDirection maps the direction to an animation index, and a negative result leaves
     * everything unchanged. Otherwise the previous direction is kept, setAnimIndex restarts the
     * animation at its first frame, and moveSpeed and the three bounds take the new animation's
     * values.
     */
    public void changeDirection(short direction, short animId) {
        short dir = resolveDirection(direction);
        if(dir < 0) return;
        prevDirection = lastDirection;
        lastDirection = (byte) direction;
        setAnimIndex(dir);
        currentAnimation = loadAnim();
        if (currentAnimation != null) {
            short speed = (short) currentAnimation.getMoveSpeed(state[7]);
            short top = currentAnimation.getTileId(state[7]);
            short right = (short)currentAnimation.getTileDepth(state[7]);
            short bottom = (short)currentAnimation.getTileOffset(state[7]);

            // 127 marks an unset value
            if (speed != 127) {
                moveSpeed = speed;
            }
            if (top != 127) {
                boundTop = top;
            }
            if (right != 127) {
                boundRight = right;
            }
            if (bottom != 127) {
                boundBottom = bottom;
            }
        }
    }

    public final void setPosition(short x, short y) {
        state[8] = x;
        state[9] = y;
    }

    /**
     * Order matters: the object is registered and its start position recorded before initialize
     * runs, and directionOf runs after it. The stage state[3] is forced to 0, and setFacing
     * receives the stored state[15] so subclasses can react to it; arrays of 15 entries or fewer
     * get depth 0.
     */
    public final void bindState(short[] state) {
        this.state = state;
        state[3] = 0x0000;
        GameState.register(this);
        startX = state[8];
        startY = state[9];
        initialize();
        if (state.length > 15) {
            depth = state[15];
            setFacing(depth);
        } else {
            depth = 0;
        }
        defaultDirection = (lastDirection = directionOf(this.state[7]));
    }

    /**
     * Tests only the other object's position point, state[8] and state[9], against this object's
     * shape bounds, not the two shapes against each other.
     */
    public boolean overlaps(GameObject other) {
        short[] bounds = shapeBounds();
        return MathUtil.isInRect(other.state[8], other.state[9], bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public abstract boolean tickAction(short stage);

    public void onReset() {
    }

    /**
     * Returns the same shape array on every call, refilled from state[10] to state[13] as left,
     * top, right, bottom; a caller that keeps the result sees it change on the next call.
     */
    public final short[] shapeBounds() {
        shape[0] = state[10];
        shape[1] = state[11];
        shape[2] = state[12];
        shape[3] = state[13];
        return shape;
    }

    /**
     * Outlines the shape bounds, which are world coordinates, relative to the camera.
     */
    public final void drawHitbox(Graphics g) {
        short[] bounds = shapeBounds();
        g.setColor(0xFF0000);
        g.drawRect(bounds[0] - Camera.getCameraX(), bounds[1] - Camera.getCameraY(), bounds[2] - bounds[0], bounds[3] - bounds[1]);
    }

    /**
     * A negative id in state[6] or an empty table slot gives null; an exception such as an id past
     * the end of GameState.mapData is printed and also gives null, because currentAnimation was
     * cleared first. The result is also left in the static currentAnimation.
     */
    public final MapData loadAnim() {
        currentAnimation = null;
        try {
            short id = state[6];
            if (id < 0) {
                return null;
            }
            currentAnimation = GameState.mapData[id];
            if (currentAnimation == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentAnimation;
    }

    /**
     * True only when the animation sits at frame 0 with no ticks elapsed, for example right after
     * setAnimIndex.
     */
    public final boolean isStill() {
        return offset[0] == 0 && offset[1] == 0;
    }

    /**
     * Does nothing when FLAG_ANIM_FROZEN is set, the animation index is negative or no data is
     * found; otherwise MapData.advanceFrame is handed offset, which holds this object's frame
     * position.
     */
    public final void advanceFrame() {
        if (testStateFlag(FLAG_ANIM_FROZEN)) {
            return;
        }
        short animIndex = this.state[7];
        if (animIndex < 0) {
            return;
        }
        currentAnimation = loadAnim();
        if (currentAnimation == null) {
            return;
        }
        currentAnimation.advanceFrame(animIndex, offset);
        currentAnimation = null;
    }

    /**
     * Route handling runs only when state[5] is at least 0 and the game is not paused, but
     * tickAction runs on every call with the current stage state[3]. The return value is always
     * false.
     */
    public final boolean update() {
        frameCounter++;
        if (state[5] >= 0 && !GameState.isPaused()) {
            // While waiting, only the pause countdown runs; reaching zero clears waiting so the
            // next update resumes the route.
            if (waiting) {
                if (pauseTicks > 0) {
                    pauseTicks--;
                    if (pauseTicks <= 0) {
                        waiting = false;
                    }
                }
            } else {
                // Resumes a route in progress from the saved positions, which are cleared first so
                // a finished route leaves them at -1.
                if (routeIndex != -1 || resumePos != -1) {
                    GameState.stepRoute(this, routes[routeIndex], resumePos, waitPos);
                    resumePos = -1;
                    waitPos = -1;

                    // If the route stopped before finishing, the stop point is saved and the
                    // object waits; otherwise GameState.busy is released and the route is
                    // forgotten.
                    if (!GameState.isDone()) {
                        waiting = true;
                        resumePos = GameState.routePos;
                        waitPos = GameState.commandPos;
                    } else {
                        GameState.busy = false;
                        routeIndex = -1;
                        GameState.endRoute(this);
                    }
                } else {
                    // With no route running, GameState is asked for one that applies to this
                    // object; a negative index means none and nothing happens this tick.
                    int index = GameState.findRoute(this);
                    if (index >= 0) {
                        routeIndex = index;
                        GameState.beginRoute(this, routes[index]);
                        GameState.prepareRoute(this);
                        if (!GameState.isDone()) {
                            waiting = true;
                            resumePos = GameState.routePos;
                            waitPos = GameState.commandPos;
                        } else {
                            GameState.busy = false;
                            routeIndex = -1;
                            GameState.endRoute(this);
                        }
                    }
                }
            }
        }
        tickAction(state[3]);
        return false;
    }

    /**
     * Compares x only, strictly within half the player's width on either side; for example a
     * player at x 100 with width 20 gives true for x 91 to 109. The division is integer, so width
     * 21 gives the same range.
     */
    public final boolean isNearPlayer() {
        return state[8] > GameState.player.state[8] - GameState.player.dimensions[0] / 2 && state[8] < GameState.player.state[8] + GameState.player.dimensions[0] / 2;
    }

    public abstract byte directionOf(short animId);

    public abstract short resolveDirection(short directionId);

    /**
     * Keeps the old stage in prevState and restarts frameCounter, which update increments, so a
     * subclass can time each stage from zero.
     */
    public void setState(short value) {
        prevState = state[3];
        state[3] = value;
        frameCounter = 0;
    }

    /**
     * Restarts the animation at frame 0 with no ticks elapsed.
     */
    public void setAnimIndex(short index) {
        state[7] = index;
        offset[1] = 0;
        offset[0] = 0;
    }

    public void setFacing(short value) {
        state[15] = value;
    }

    /**
     * Reads back what save wrote, field for field; it replaces the state array but, unlike
     * bindState, neither registers the object nor calls initialize.
     */
    public final void load(DataInputStream is) throws IOException {
        this.state = MathUtil.readShortArray(is);
        this.dimensions = MathUtil.readIntArray(is);
        this.waiting = is.readBoolean();
        this.pauseTicks = is.readInt();
        this.routeIndex = is.readInt();
        this.resumePos = is.readInt();
        this.waitPos = is.readInt();
        this.routes = MathUtil.readByteArray2D(is);
        this.saveTag = is.readShort();
    }
}
