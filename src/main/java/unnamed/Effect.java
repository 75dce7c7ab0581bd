/*
 * Manages a fixed pool of 127 effect slots, each pairing an Effect with three stored shorts and an
 * idle or active marker. initAll fills every slot with an idle placeholder. flushAll queues each
 * active slot into DrawQueue with its stored shorts. drawEffect draws a slot through update, which
 * draws and advances its animation from GameState.mapData, and returns the slot to idle once
 * update reports it finished.
 */
package unnamed;

public final class Effect {
	public static final byte MAX_EFFECTS = 127;
	
	public static MapData currentAnim = null;
	
	private static Effect[] effects = new Effect[MAX_EFFECTS];
	/**
	 * Per slot: x, y and a value subtracted from y when drawn, passed both to DrawQueue.addEntry
	 * and to update.
	 */
	private static short[][] effectFrames = new short[MAX_EFFECTS][3];
	private static byte[] effectActive = new byte[MAX_EFFECTS];
	
	public short[] state = new short[2];
	
	public short animIndex = 0;
	public short frameIndex = 0;
	
	public int lifeTimer;
	public boolean finished;
	public boolean followCamera;
	
	private static final byte STATE_IDLE = 0;
	private static final byte STATE_ACTIVE = 1;
	

	private Effect(short animation, short step, int steps, boolean startOnLoad) {
		this.animIndex = (short) animation;
		this.frameIndex = (short) step;
		this.state[1] = 0;
		this.state[0] = 0;
		this.lifeTimer = steps;
		this.finished = false;
		this.followCamera = startOnLoad;
	}

	private boolean update(com.app.ui.Graphics g, int x, int y, int extra, short[] state, boolean mirror) {
		if (this.animIndex < 0) {
			return true;
		}
		try {
			currentAnim = GameState.mapData[this.animIndex];
			if (this.followCamera) {
				x -= Camera.getCameraX();
				y -= Camera.getCameraY();
			}
			// frameIndex selects the animation within the MapData.
			currentAnim.drawLayer(g, this.frameIndex, state[0], x, y - extra, mirror);
		} catch (Exception e) {
			e.printStackTrace();
		}

		currentAnim = GameState.mapData[this.animIndex];
		if (currentAnim != null) {
			currentAnim.advanceFrame(this.frameIndex, this.state);
			currentAnim = null;
		}

		currentAnim = null;

		// lifeTimer counts whole loops, because advanceFrame sets both state entries to 0 only
		// when the last frame wraps back to frame 0. With lifeTimer 2 the effect finishes at the
		// end of its second loop; a value of 0 or less never finishes here.
		if (this.state[0] == 0 && this.state[1] == 0 && this.lifeTimer > 0) {
			this.lifeTimer--;
			if (this.lifeTimer == 0) {
				this.finished = true;
			}
		}
		return this.finished;
	}

	public static void initAll() {
		for (int i = 0; i < effects.length; i++) {
			// Placeholders carry animIndex -1, so update returns finished at once without drawing.
			effects[i] = new Effect((short) -1, (short) -1, -1, false);
			effectActive[i] = STATE_IDLE;
		}
	}

	public static void flushAll() {
		for (int i = 0; i < effects.length; i++) {
			if (effectActive[i] == STATE_ACTIVE && effects[i] != null) {
				DrawQueue.addEntry((short) i, DrawQueue.TYPE_EFFECT,
				effectFrames[i][0], effectFrames[i][1], effectFrames[i][2]);
			}
		}
	}

	public static void drawEffect(com.app.ui.Graphics g, int i) {
		if (i < 0 || i >= effects.length || effects[i] == null || effectActive[i] == STATE_IDLE) {
			return;
		}
		Effect f = effects[i];
		// draw effect
		if (f.update(g, effectFrames[i][0], effectFrames[i][1], effectFrames[i][2], f.state, false) 
				&& (i >= 0 && i < effects.length && effects[i] != null && effectActive[i] != STATE_IDLE)) {
			effectActive[i] = STATE_IDLE;
		}
	}
}
