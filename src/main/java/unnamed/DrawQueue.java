/*
 * Keeps a per-frame draw list in a fixed pool of 256 slots, ordered by depth and then by y, and
 * replays it to draw objects, tile overlay groups and effects. addEntry takes the next free slot
 * and links it into a doubly linked list that runs through the prev and next columns of each slot.
 * drawEntries walks that list from headIndex and dispatches on each slot's type byte. Slots are
 * handed out in order and are not reused until resetPointers sets the count back to zero, so once
 * 256 entries are queued addEntry returns false. resetAll also wipes every slot to -1.
 */
package unnamed;

public final class DrawQueue {
    private static int headIndex;
    private static int tailIndex;
    private static int entryCount;
    public static final int MAX_DEPTH_A = 3;
    /**
     * Column index of the depth value within an entry row, not a depth limit.
     */
    public static final int COL_DEPTH = 4;
    public static final int MAX_DEPTH_C = 5;
    public static final byte TYPE_OBJECT = 0;
    public static final byte TYPE_TILE_OPS = 1;
    public static final byte TYPE_TWO = 2;
    public static final byte TYPE_EFFECT = 3;
    public static final byte TYPE_FOUR = 4;
    public static final byte TYPE_FIVE = 5;
    /**
     * Marks an empty head, an empty tail and the end of the next chain.
     */
    public static final int NO_INDEX = -1;
    public static final int MAX_ENTRIES = 256;
    public static final int KIND_TILE = 0;
    public static final int KIND_OBJECT = 1;
    public static final int KIND_EFFECT = 2;
    // each entry: {prev, id, x, y, depth, next}, kept as a sorted linked list
    private static short[][] entries;
    private static byte[] entryTypes;
    public static GameObject currentObject;

    static {
        // Only storage is allocated here; headIndex becomes NO_INDEX once resetPointers or
        // resetAll runs.
        entries = new short[MAX_ENTRIES][6];
        entryTypes = new byte[MAX_ENTRIES];
        currentObject = null;
    }

    /**
     * Stores priority in column 1, data1 and data2 in columns 2 and 3, and depth in column 4, then
     * links the slot in at its sorted position. The slot used is always entryCount, the next
     * unused one.
     */
    public static boolean addEntry(short priority, byte type, short data1, short data2, short depth) {
        boolean rv;
        if (entryCount >= 0 && entryCount < entries.length) {
            if (headIndex >= 0) {
                int prev = -1;
                int current = headIndex;
                boolean inserted = false;
                // Walks from the head until the new entry belongs before the current one or the
                // tail is reached; equal keys are passed over, so entries with the same depth and
                // y keep the order they were added in.
                while (true) {
                    short entryY = entries[current][3];
                    short entryDepth = entries[current][COL_DEPTH];
                    boolean insertBefore = false;
                    // A depth of -1 sorts after every other depth, lower depths come first, and
                    // within one depth a smaller y comes first. When the new depth is -1 and the
                    // current one is not, this test fails and the walk moves on. Example: with
                    // depth 1 y 10 and depth 1 y 30 queued, adding depth 1 y 20 passes the first
                    // and lands before the second.
                    if (depth != -1 || entryDepth == -1) {
                        if (depth != -1 && entryDepth == -1) {
                            insertBefore = true;
                        } else if (depth > entryDepth) {
                            insertBefore = false;
                        } else if (depth < entryDepth) {
                            insertBefore = true;
                        } else if (data2 < entryY) {
                            insertBefore = true;
                        } else {
                            insertBefore = false;
                        }
                    }
                    if (insertBefore) {
                        // Splices the new slot between current and its old predecessor; a negative
                        // predecessor means current was the head, so the new slot becomes the
                        // head.
                        prev = entries[current][0];
                        entries[entryCount][0] = (short) prev;
                        entries[entryCount][1] = priority;
                        entries[entryCount][2] = data1;
                        entries[entryCount][3] = data2;
                        entries[entryCount][COL_DEPTH] = depth;
                        entries[entryCount][5] = (short) current;
                        entryTypes[entryCount] = type;
                        entries[current][0] = (short) entryCount;
                        if (entries[entryCount][0] < 0) {
                            headIndex = entryCount;
                        } else {
                            entries[prev][5] = (short) entryCount;
                        }
                        inserted = true;
                        break;
                    }
                    // Reaching the node whose next is -1 appends the entry at the tail.
                    if(entries[current][5] == -1) {
                        entries[entryCount][0] = (short) current;
                        entries[entryCount][1] = priority;
                        entries[entryCount][2] = data1;
                        entries[entryCount][3] = data2;
                        entries[entryCount][COL_DEPTH] = depth;
                        entries[entryCount][5] = (short) -1;
                        entryTypes[entryCount] = type;
                        entries[current][5] = (short) entryCount;
                        inserted = true;
                        break;
                    }
                    current = entries[current][5];
                }
                if(inserted) {
                    entryCount++;
                    rv = true;
                } else {
                    rv = false;
                }
            } else {
                // Empty list: the new slot becomes a one-entry list with no neighbours.
                entries[entryCount][0] = -1;
                entries[entryCount][1] = priority;
                entries[entryCount][2] = data1;
                entries[entryCount][3] = data2;
                entries[entryCount][COL_DEPTH] = depth;
                entries[entryCount][5] = (short) NO_INDEX;
                entryTypes[entryCount] = type;
                headIndex = entryCount++;
                rv = true;
            }
        } else {
            rv = false;
        }
        return rv;
    }

    /**
     * Sets every column and the type of all 256 slots to -1, then empties the list.
     */
    public static void resetAll() {
        int slot = 0;
        while (slot < entries.length) {
            entryTypes[slot] = -1;
            for (int col = 0; col < entries[slot].length; col++) {
                entries[slot][col] = -1;
            }
            ++slot;
        }
        resetPointers();
    }

    /**
     * Empties the list in constant time; old slot contents stay in place and are overwritten as
     * slots are handed out again. tailIndex is only ever assigned here.
     */
    public static void resetPointers() {
        headIndex = NO_INDEX;
        tailIndex = NO_INDEX;
        entryCount = 0;
    }

    /**
     * Draws in list order, so earlier entries end up under later ones. Column 1 holds the id
     * passed as priority; types 2, 4 and 5 have no case and draw nothing.
     */
    public static void drawEntries(com.app.ui.Graphics g) {
        if (headIndex >= 0) {
            boolean done = false;
            int i = headIndex;
            while (!done) {
                short data1 = entries[i][1];

                int x;
                int y;
                switch (entryTypes[i]) {
                case TYPE_OBJECT:
                    // Objects are drawn only with FLAG_ACTIVE set and FLAG_HIDDEN clear, at state[8]
                    // and state[9] minus the camera. currentObject is left pointing at the last one
                    // looked up.
                    if ((currentObject = GameState.getObject(data1)) != null && currentObject.testStateFlag(GameObject.FLAG_ACTIVE) && !currentObject.testStateFlag(GameObject.FLAG_HIDDEN)) {
                        x = currentObject.state[8] - Camera.getCameraX();
                        y = currentObject.state[9] - Camera.getCameraY();
                        currentObject.render(g, x, y);
                    }
                    break;
                case TYPE_TILE_OPS:
                    // Tile overlay entries hold world pixel positions, so the camera is subtracted
                    // here before the map draws the group.
                    x = entries[i][2] - Camera.getCameraX();
                    y = entries[i][3] - Camera.getCameraY();
                    GameState.currentMap.drawTileOps(g, x, y, data1);
                    break;
                case TYPE_EFFECT:
                    Effect.drawEffect(g, data1);
                    break;
                }
                // Follows the next column; -1 ends the walk.
                i = entries[i][5];
                if (i < 0) {
                    done = true;
                }
            }
        }
    }
    
}
