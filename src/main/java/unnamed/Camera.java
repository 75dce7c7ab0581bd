/*
 * Keeps static camera state: a view rectangle that resetCamera sets to 240x320, the scroll limits,
 * and two ways to move, following a GameObject or a scripted pan from startPan. Each updateCamera
 * call first advances an active pan when nothing is followed. It then works out a target from the
 * followed object's position and facing, clamps it into scrollLimits, and moves there at once or
 * by at most scrollSpeedX per axis. resetCamera must run first because it allocates viewRect and
 * worldBounds, and attachTo reads worldBounds when it builds scrollLimits. A Camera instance is a
 * map object whose shape bounds and four flags can narrow the scroll limits.
 */
package unnamed;

public final class Camera extends GameObject {
    /**
     * True while a pan is running; it is cleared when the pan arrives.
     */
    private static boolean cameraActive;
    private static boolean cameraMoved;
    private static GameObject panTarget;
    public static short cameraX;
    public static short cameraY;
    private static short viewWidth;
    private static short viewHeight;
    private static short[] worldBounds;
    private static short[] viewRect;
    /**
     * Left, top, right and bottom, which updateCamera clamps against.
     */
    private static short[] scrollLimits;
    private static GameObject followTarget;
    public static Camera instance;
    public static final int STEP_COUNT = 10;
    public static final int ALIGN_BOTTOM = 2;
    public static final int ALIGN_TOP = 0;
    public static final int ALIGN_MIDDLE = 1;
    public static int scrollSpeedX = 10;
    /**
     * How many tenths of the view width or height lie between the camera edge and the followed
     * object; 5 centres it.
     */
    public static int scrollFraction = 5;
    /**
     * -1 means there is no pan destination.
     */
    private static short panEndX = -1;
    private static short panEndY = -1;
    /**
     * Camera position before the last pan step; if the camera is still there on the next call, the
     * pan counts as arrived.
     */
    private static short lastStepX = -1;
    private static short lastStepY = -1;
    private static short panSpeed = 0;
    public byte[] attributes;

    /**
     * A null camera falls back to worldBounds with all flags set to 1, so the limits equal the
     * world bounds.
     */
    public static void attachTo(Camera cam, boolean refresh) {
        instance = cam;
        var bounds = cam == null ? worldBounds : instance.shapeBounds();
        // Flag order as attributes is filled in initialize: flags[0] left, flags[2] top, flags[1]
        // right, flags[3] bottom.
        var flags = cam == null ? new byte[]{1, 1, 1, 1} : instance.attributes;
        // each flag decides whether the camera's own bound or the world bound limits scrolling
        scrollLimits = new short[]{(short) (flags[0] == 1 ? bounds[0] : worldBounds[0]), (short) (flags[2] == 1 ? bounds[1] : worldBounds[1]), (short) (flags[1] == 1 ? bounds[2] : worldBounds[2]), (short) (flags[3] == 1 ? bounds[3] : worldBounds[3])};
        if (refresh) updateCamera(true);
    }

    /**
     * The pan destination is clamped so that a 240x320 view centred on it stays inside the map. On
     * a map 1000 wide, targetX 50 becomes 120 and 950 becomes 880. A map narrower than 240 is
     * centred instead, so a width of 200 gives targetX 100 and a pan end of -20.
     */
    public static void startPan(GameObject panTarget, short targetX, short targetY, short speed) {
        // Half of the 240x320 view.
        short viewHalfW = 120;
        short viewHalfH = 160;
        int worldW = GameState.currentMap.getPixelWidth();
        int worldH = GameState.currentMap.getPixelHeight();
        if (worldW < viewHalfW * 2)
            targetX = (short) (worldW / 2);
        else if (targetX - viewHalfW < 0)
            targetX = viewHalfW;
        else if (targetX + viewHalfW > worldW) {
            targetX = (short) (worldW - viewHalfW);
        }
        if (worldH < viewHalfH * 2) {
            targetY = (short) (worldH / 2);
        } else if (targetY - viewHalfH < 0) {
            targetY = viewHalfH;
        } else if (targetY + viewHalfH > worldH) {
            targetY = (short) (worldH - viewHalfH);
        }

        cameraActive = true;
        Camera.panTarget = panTarget;
        // The pan end is the view's top-left corner, not its centre.
        panEndX = (short) (targetX - viewHalfW);
        panEndY = (short) (targetY - viewHalfH);
        // Resetting these keeps the stall check in updateCamera from ending the new pan on its
        // first step.
        lastStepX = -1;
        lastStepY = -1;
        panSpeed = speed;
    }

    /**
     * Keeps viewRect matching cameraX/cameraY; viewRect must already exist from resetCamera.
     */
    public static void setCameraPosition(short cpx, short cpy) {
        cameraX = cpx;
        cameraY = cpy;
        viewRect[0] = cameraX;
        viewRect[1] = cameraY;
        viewRect[2] = (short) (cameraX + viewWidth);
        viewRect[3] = (short) (cameraY + viewHeight);
    }

    /**
     * Puts a 240x320 view at the origin, allocates fresh arrays and detaches any Camera instance,
     * so attachTo or setWorldBounds has to follow.
     */
    public static void resetCamera(short minLeft, short minTop, short maxRight, short maxBottom) {
        cameraX = 0;
        cameraY = 0;
        viewWidth = 240;
        viewHeight = 320;
        viewRect = new short[4];
        viewRect[0] = cameraX;
        viewRect[1] = cameraY;
        viewRect[2] = (short) (cameraX + viewWidth);
        viewRect[3] = (short) (cameraY + viewHeight);
        worldBounds = new short[4];
        instance = null;
    }

    /**
     * Returns true only when refresh is set, in which case the camera snaps straight away. Passing
     * null stops following and lets a pending pan run.
     */
    public static boolean followTarget(GameObject instance, boolean refresh) {
        var result = true;
        if (instance != followTarget) {
            followTarget = instance;
        }
        if (refresh) {
            updateCamera(true);
        } else {
            result = false;
        }
        return result;
    }

    public static void updateCamera(boolean snap) {
        int targetCamX;
        int targetCamY;
        // A pan only advances while nothing is followed.
        if (followTarget == null && cameraActive) {
            var camX = (int) cameraX;
            var camY = (int) cameraY;
            boolean arrived;
            if (camX == lastStepX && camY == lastStepY) {
                arrived = true;
            } else if (MathUtil.approxDistance(panEndX - camX, panEndY - camY) < panSpeed) {
                camX = panEndX;
                camY = panEndY;
                arrived = true;
            } else {
                lastStepX = (short) camX;
                lastStepY = (short) camY;
                // The y difference is negated going into the angle and the step is negated coming
                // out, so camY moves toward panEndY on a y-down screen.
                int targetAngle = MathUtil.atan2Degrees(panEndX - camX, -(panEndY - camY));
                int stepX = MathUtil.scaledCos(panSpeed, targetAngle);
                int stepY = -MathUtil.scaledSin(panSpeed, targetAngle);
                camX += stepX;
                camY += stepY;
                arrived = false;
            }
            setCameraPosition((short) camX, (short) camY);
            if (arrived) {
                // Releases the object that was waiting on the pan; panTarget must be non-null
                // here.
                panTarget.waiting = false;
                panEndX = -1;
                panEndY = -1;
                panSpeed = 0;
                panTarget = null;
                cameraActive = false;
            }
        }
        int oldCamX = cameraX;
        int oldCamY = cameraY;
        short followX;
        short followY;
        if (followTarget != null) {
            followX = followTarget.state[8];
            followY = followTarget.state[9];
        } else {
            followY = 0;
            followX = 0;
        }
        if (followTarget != null) {
            // With width 240 and scrollFraction 3, facing 0 puts the target 72 pixels from the
            // left edge and facing 1 puts it 168 pixels from the left. Facings 2 and 3 do the same
            // vertically, and any other facing keeps the camera still.
            switch (followTarget.state[15]) {
                case 0:
                    targetCamX = followX - (viewWidth / 10) * scrollFraction;
                    targetCamY = followY - (viewHeight / 2);
                    break;
                case 1:
                    targetCamX = followX - (viewWidth / 10) * (10 - scrollFraction);
                    targetCamY = followY - (viewHeight / 2);
                    break;
                case 2:
                    targetCamY = followY - (viewHeight / 10) * scrollFraction;
                    targetCamX = followX - (viewWidth / 2);
                    break;
                case 3:
                    targetCamY = followY - (viewHeight / 10) * (10 - scrollFraction);
                    targetCamX = followX - (viewWidth / 2);
                    break;
                default:
                    targetCamY = oldCamY;
                    targetCamX = oldCamX;
                    break;
            }
        } else {
            targetCamY = oldCamY;
            targetCamX = oldCamX;
        }

        int worldLeft = scrollLimits[0];
        int worldTop = scrollLimits[1];
        var mapW = scrollLimits[2] - scrollLimits[0];
        var mapH = scrollLimits[3] - scrollLimits[1];
        // A limit span no wider than the view is centred: limits 0 to 200 with view 240 give
        // targetCamX -20.
        if (mapW <= viewWidth) {
            targetCamX = worldLeft + mapW / 2 - viewWidth / 2;
        } else if (targetCamX < worldLeft) {
            targetCamX = worldLeft;
        } else if (targetCamX + viewWidth > worldLeft + mapW) {
            targetCamX = worldLeft + mapW - viewWidth;
        }
        if (mapH <= viewHeight) {
            targetCamY = worldTop + mapH / 2 - viewHeight / 2;
        } else if (targetCamY < worldTop) {
            targetCamY = worldTop;
        } else if (targetCamY + viewHeight > worldTop + mapH) {
            targetCamY = worldTop + mapH - viewHeight;
        }

        // Records whether the clamped target differed from the old position, before the speed
        // limit applies.
        if (oldCamX != targetCamX || oldCamY != targetCamY)
            cameraMoved = true;
        else
            cameraMoved = false;
        // without snapping, move at most scrollSpeedX per axis toward the target
        if (!snap) {
            // Example: old 100, target 70, scrollSpeedX 10 gives 90. The y axis uses the same
            // scrollSpeedX.
            if (oldCamX > targetCamX) {
                targetCamX = oldCamX - scrollSpeedX < targetCamX ? targetCamX : oldCamX - scrollSpeedX;
            } else if (oldCamX < targetCamX) {
                targetCamX = oldCamX + scrollSpeedX > targetCamX ? targetCamX : oldCamX + scrollSpeedX;
            } else if (oldCamX >= targetCamX) {
                targetCamX = oldCamX;
            }
            if (oldCamY > targetCamY) {
                targetCamY = oldCamY - scrollSpeedX < targetCamY ? targetCamY : oldCamY - scrollSpeedX;
            } else if (oldCamY < targetCamY) {
                targetCamY = oldCamY + scrollSpeedX > targetCamY ? targetCamY : oldCamY + scrollSpeedX;
            }
        }
        setCameraPosition((short) targetCamX, (short) targetCamY);
    }

    public static int getCameraX() {
        return cameraX;
    }

    public static int getCameraY() {
        return cameraY;
    }

    public static short[] getViewRect() {
        return viewRect;
    }

    public static GameObject getFollowTarget() {
        return followTarget;
    }

    public static short[] getScrollLimits() {
        return scrollLimits;
    }

    /**
     * The bounds always start at 0,0, with right and bottom set to width and height.
     */
    public static void setWorldBounds(int left, int top, int width, int height) {
        worldBounds[0] = 0;
        worldBounds[1] = 0;
        worldBounds[2] = (short) (0 + width);
        worldBounds[3] = (short) (0 + height);
    }
    @Override
    public final void initialize() {
        // Copies size and the four scroll-limit flags out of the object's map state slots.
        dimensions = new int[2];
        dimensions[0] = state[19];
        dimensions[1] = state[20];
        attributes = new byte[4];
        attributes[0] = (byte) state[17];
        attributes[1] = (byte) state[18];
        attributes[2] = (byte) state[15];
        attributes[3] = (byte) state[16];
    }
    @Override
    public final void changeDirection(short direction, short allowed) {

    }
    @Override
    public final boolean overlaps(GameObject other) {
        // True when the other object's point lies inside this shape's bounds, inset by state[21]
        // horizontally and state[22] vertically on each side.
        var bounds = shapeBounds();
        return MathUtil.isInRect(other.state[8], other.state[9], bounds[0] + state[21], bounds[1] + state[22], bounds[2] - state[21], bounds[3] - state[22]);
    }
    @Override
    public final boolean tickAction(short action) {
        return false;
    }
    @Override
    public final byte directionOf(short direction) {
        return -1;
    }
    @Override
    public final short resolveDirection(short direction) {
        return -1;
    }
}
