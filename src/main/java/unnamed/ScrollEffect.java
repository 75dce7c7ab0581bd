/*
 * Draws horizontally repeating background strips and scrolls them, either at a fixed rate or in
 * step with the horizontal movement of the camera or of an object. register builds an effect from
 * a short array and keeps the shared static list sorted by priority. drawLayer, called once per
 * layer, draws each matching strip across the 240-pixel width and then moves its scroll offset
 * through advanceScroll. advanceScroll relies on rows, which drawLayer computes before calling it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ScrollEffect {
    private static final byte MODE_ZERO = 0;
    private static final byte MODE_ONE = 1;
    private static final byte MODE_TWO = 2;
    public static final byte PRIORITY_ZERO = 0;
    public static final byte PRIORITY_ONE = 1;
    public static final byte PRIORITY_TWO = 2;

    /**
     * Shared by all effects and sorted by ascending priority, so lower priorities draw first.
     */
    private static Vector activeList = new Vector();

    private int sourceIndex;
    private int stepSize;
    private int priority;
    private int layer;
    private int scrollOffset;
    private int scrollY;
    private int rows;
    private boolean reverse;
    private int accumulated;
    private int height;
    private int frameId;
    private int baseX;
    private int baseY;
    private int spriteIndex;
    private int type;
    private int width;
    private short[] scratchRow;
    /**
     * -1 means no position has been recorded yet for a type 2 effect.
     */
    private int lastPos;
    private int spare;
    
    private ScrollEffect() {
        scratchRow = new short[2];
        lastPos = -1;
        spare = -1;
    }

    /**
     * Keeps the strip covering the screen by wrapping the offset by whole widths. Moving right, a
     * positive offset wraps back into the range -width to 0: width 64 and offset 10 give -54.
     * Moving left, once the right edge offset + rows*width drops below 240 it is pushed out by one
     * width: width 64, rows 5 and offset -90 give edge 230, so the offset becomes 240 - 10 + 64 -
     * 320 = -26.
     */
    private void advanceScroll(int delta) {
        scrollOffset += delta;
        if(delta >= 0) {
            if(scrollOffset > 0) {
                scrollOffset = scrollOffset % width - width;
            }
        } else {
            int t = scrollOffset + (rows * width);
            if(t < 240) {
                scrollOffset = 240 - (240 - t) % width + width - (rows * width);
            }
        }
    }

    /**
     * Reads fixed slots of y: 18 step, 19 width, 20 height, 9 base y, 6 sprite, 7 frame, 16 type,
     * 17 layer, 15 priority, 21 source, and 22, where 1 means reverse. The effect goes before the
     * first one with a larger priority, so equal priorities keep registration order: with
     * priorities 0, 1, 1, 2 a new 1 lands at index 3.
     */
    public static void register(short[] y) {
        ScrollEffect effect = new ScrollEffect();
        effect.stepSize = y[18];
        effect.width = y[19];
        effect.height = y[20];
        effect.baseX = 0;
        effect.baseY = y[9];
        effect.spriteIndex = y[6];
        effect.frameId = y[7];
        effect.type = y[16];
        effect.layer = y[17];
        effect.priority = y[15];
        effect.sourceIndex = y[21];
        effect.reverse = y[22] == 1;
        boolean insert = false;
        Enumeration it = activeList.elements();
        int pos = 0;
        while(it.hasMoreElements()) {
            ScrollEffect e = (ScrollEffect) it.nextElement();
            if(effect.priority < e.priority) {
                activeList.insertElementAt(effect, pos);
                insert = true;
                break;
            }
            pos++;
        }
        if(!insert) {
            activeList.addElement(effect);
        }
    }

    public static void drawLayer(com.app.ui.Graphics g, int layer) {
        Enumeration it = activeList.elements();
        while(it.hasMoreElements()) {
            ScrollEffect e = (ScrollEffect) it.nextElement();
            if(e.layer != layer || e.spriteIndex < 0) {
                continue;
            }
            MapData animData = GameState.mapData[e.spriteIndex];
            // Enough strip copies to span 240 pixels plus one spare, so a shift of up to one width
            // leaves no gap. Width 64 gives 3 + 1 + 1 = 5.
            e.rows = 240/e.width + (240 % e.width > 0 ? 1 : 0) + 1;
            for(int j = 0; j < e.rows; j++) {
                int animIndex = e.frameId;
                // scratchRow carries the frame state: each copy draws scratchRow[0] and
                // advanceFrame then updates it, so the animation moves on per copy and across
                // calls.
                short frame = e.scratchRow[0];
                int offset = e.baseX + e.width * j;
                // scrollY is never written in this class, so the strip sits at baseY relative to
                // the camera.
                animData.drawLayer(g, animIndex, frame, offset + e.scrollOffset, e.baseY + e.scrollY - Camera.getCameraY(), false);
                animData.advanceFrame((short) e.frameId, e.scratchRow);
            }
            switch(e.type) {
                default:
                    break;
                // Type 1 scrolls by stepSize pixels every time the layer is drawn.
                case 1:
                    e.advanceScroll(e.stepSize);
                    break;
                case 2:
                    GameObject gameObject = null;
                    boolean cameraSpace = false;
                    // Type 2 follows the camera x when sourceIndex is 0, otherwise state[8] of
                    // that object; a missing object skips the scroll for this call.
                    if(e.sourceIndex == 0) {
                        cameraSpace = true;
                    } else {
                        gameObject = GameState.objects[e.sourceIndex];
                    }
                    if(gameObject == null && !cameraSpace) {
                        continue;
                    }
                    // The first call only records the position, so the strip does not jump by the
                    // whole distance from the sentinel.
                    if(e.lastPos < 0) {
                        if(cameraSpace) {
                            e.lastPos = Camera.getCameraX();
                        } else {
                            e.lastPos = gameObject.state[8];
                        }
                        continue;
                    }
                    int pos = 0;
                    if(cameraSpace) {
                        pos = Camera.getCameraX();
                    } else {
                        pos = gameObject.state[8];
                    }
                    int delta = pos - e.lastPos;
                    e.lastPos = pos;
                    e.accumulated += delta;
					// A non-negative stepSize is a divisor: each stepSize pixels of movement
					// scroll one pixel, and the remainder carries over with its sign. Example:
					// stepSize 4 and accumulated 10 scroll 2, or -2 when reversed, and keep 2.
					if (e.stepSize >= 0) {
						if (Math.abs(e.accumulated) >= e.stepSize) {
							int amount = e.reverse ? -e.accumulated / e.stepSize : e.accumulated / e.stepSize;
							e.advanceScroll(amount);
							e.accumulated %= e.stepSize;
						}
					} else {
						// A negative stepSize is a multiplier: stepSize -3 and accumulated 5
						// scroll 15, or -15 when reversed, and nothing carries over.
						int amount = e.reverse ? -e.accumulated * -e.stepSize : e.accumulated * -e.stepSize;
						e.advanceScroll(amount);
						e.accumulated = 0;
					}
                    break;
            }
        }
    }

    public static void clearAll() {
        activeList.removeAllElements();
    }
    
}
