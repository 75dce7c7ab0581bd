/*
 * Draws a game object's animation at its position relative to the camera and publishes the object
 * through a static instance set in initialize. Its tick handler returns an active object to idle,
 * with direction reset, once isStill() reports true.
 */
package unnamed;

import com.app.ui.Graphics;

public final class MainScreen extends GameObject {

    /**
     * Set by initialize to the most recently initialized screen.
     */
    public static MainScreen instance;

    public static final byte MODE_IDLE = 0;
    public static final byte MODE_ACTIVE = 1;

    /**
     * Fetches the animation through loadAnim for this call only and clears the field before and
     * after, so currentAnimation is non-null only while drawing. State slots 8 and 9 are world
     * coordinates made screen-relative by subtracting the camera. Drawing exceptions are printed
     * and kept from leaving paint.
     */
    public final void paint(Graphics g) {
        currentAnimation = null;
        currentAnimation = loadAnim();
        try {
            currentAnimation.drawLayer(g, state[7], offset[0], state[8] - Camera.getCameraX(), state[9] - Camera.getCameraY(), state[15] == 0);
            if (autoReleaseAnim) {
                advanceFrame();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentAnimation = null;
    }

    @Override
    public final void initialize() {
        instance = this;
    }

    @Override
    public final boolean tickAction(short action) {
        switch (action) {
            case MODE_ACTIVE:
                if (isStill()) {
                    setState(MODE_IDLE);
                    changeDirection((short) 0, (short) 0);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public final byte directionOf(short code) {
        return 0;
    }

    @Override
    public final short resolveDirection(short code) {
        return code;
    }
}
