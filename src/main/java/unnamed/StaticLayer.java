package unnamed;

/**
 * A fixed layer of one TYPE_ kind. It has no collision box, never acts and reports no direction.
 */
public final class StaticLayer extends GameObject {

	/**
	 * No type.
	 */
	public static final byte TYPE_NONE2 = 0;
	
	/**
	 * Solid type.
	 */
	public static final byte TYPE_SOLID = 1;
	
	/**
	 * Slope type.
	 */
	public static final byte TYPE_SLOPE = 2;
	
	/**
	 * Hazard type.
	 */
	public static final byte TYPE_HAZARD = 3;
	
	/**
	 * Whether the obstacle is active.
	 */
	public boolean active = false;
	
	/**
	 * Obstacle type.
	 */
	public int type;

	/**
	 * Create a layer of the given type.
	 * 
	 * @param type
	 *            Layer type.
	 */
	public StaticLayer(int type) {
		this.type = type;
	}


	@Override
	public final void initialize() {
		// An empty box rather than null, so the collision area has length zero.
		this.dimensions = new int[0];
	}


	@Override
	public final boolean tickAction(short layer) {
		return false;
	}

  @Override
  public final byte directionOf(short layer) {
		return -1;
	}

	@Override
	public final short resolveDirection(short layer) {
		return -1;
	}
}
