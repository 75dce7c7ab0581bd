package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Static registry of live bouncers and random events, with the timers that spawn them.
 */
public final class EntityManager {
	/**
	 * Entity type constants.
	 */
	public static final byte KIND_0 = 0;
	public static final byte KIND_1 = 1;
	public static final byte KIND_2 = 2;
	public static final byte KIND_3 = 3;
	public static final byte KIND_4 = 4;

	
	/**
	 * Data table.
	 */
	public static final short[][] spawnConfig = { { 0, 9, -14, 12, 40 },  { 1, 6, -12, 10, 40 },  { 2, 4, -10, 7, 50 } };
	/**
	 * Entity collection.
	 */
	public static Vector entities = new Vector();
	/**
	 * Event collection.
	 */
	public static Vector events = new Vector();
	/**
	 * Counters.
	 */
	public static int[] cooldowns = new int[3];
	/**
	 * Unique ID list.
	 */
	public static int[] templateIds = new int[7];
	/**
	 * Spawn weights.
	 */
	public static int[] templateWeights = new int[7];
	/**
	 * Bouncer templates, copied for each spawn.
	 */
	public static Bouncer[] spawnTemplates;
	/**
	 * Spawn weights of the templates.
	 */
	public static int[] spawnWeights;
	public static int spawnIndex;
	public static short[] dropTable;
	public static short[] dropValues;

	/**
	 * Random event chance.
	 */
	public static int eventChance;
	/**
	 * Spawn timer.
	 */
	public static int spawnTimer;
	/**
	 * Random event interval.
	 */
	public static int effectIntervalBase;
	/**
	 * Random event timer.
	 */
	public static int effectTimer;
	/**
	 * Spawn type index.
	 */
	public static int spawnChoice;
	/**
	 * Chosen drop index.
	 */
	public static short dropChoice;
	/**
	 * Event type.
	 */
	public static short dropValue;

	/**
	 * Temporary status.
	 */
	public static short[] entityStats;
	/**
	 * Number of spawn templates.
	 */
	public static int templateCount ;
	public static short gravity;

	/**
	 * Initialize monster spawning data.
	 */
	public static void initSpawns() {
		// Initialize monster spawn data
		spawnTemplates = new Bouncer[templateCount];
	
		spawnWeights = new int[templateCount];

		// templateCount must not exceed 7, the size of templateIds and templateWeights.
		for (int i = 0; i < templateCount; i++) {
			GameObject obj = GameState.findObject(templateIds[i]);
			// A mismatched id leaves its template null and its limit 0.
			if (obj instanceof Bouncer) {
				spawnTemplates[i] = (Bouncer) obj;
				spawnWeights[i] = templateWeights[i];
			} else {
				System.out.println("工程对象关联错误！请检查！");
			}
		}

		// The first spawn happens on the 11th tick after setup.
		spawnTimer = 10;

		// Initialize random event data
		GameObject obj = GameState.findObject(GameState.eventObjectId);
		if (obj instanceof RandomEvent) {
			// state[15] is passed as the roll chance out of 100, and state[16] sets the ticks
			// between rolls.
			eventChance = obj.state[15];
			effectTimer = effectIntervalBase = obj.state[16];
		} else {
			System.out.println("工程对象关联错误！请检查！");
		}

	}

	/**
	 * Update all entities and random events.
	 */
	public static void updateAll() {
		// Loop through the monster vector and remove if dead
		Enumeration entityEnum = ((Vector) entities.clone()).elements();
		Bouncer bouncer = null;
		while (entityEnum.hasMoreElements()) {
			bouncer = (Bouncer) entityEnum.nextElement();
			if (bouncer != null) {
				if (bouncer.finished) {
					entities.removeElement(bouncer);
				} else {
					bouncer.update();
				}
			}
		}
		// Loop through the event vector and remove if dead
		Enumeration effectEnum = ((Vector) events.clone()).elements();
		RandomEvent event = null;
		while (effectEnum.hasMoreElements()) {
			event = (RandomEvent) effectEnum.nextElement();
			if (event != null) {
				if (event.finished) {
					events.removeElement(event);
				} else {
					event.update();
				}
			}
		}
	}

	/**
	 * Monster spawning and random events.
	 */
	public static void tick() {
		// Rolls for a random event once every effectIntervalBase + 1 ticks.
		if (--effectTimer < 0) {
			effectTimer = effectIntervalBase;

			if (MathUtil.rollPercent(eventChance, 100)) {
				dropChoice = (short) MathUtil.pickWeightedShortIndex(dropTable);
				dropValue = dropValues[dropChoice];

				RandomEvent event = new RandomEvent();

				// Each event gets its own copy of the template state, so instances never share or
				// change the template array.
				entityStats = new short[GameState.eventTemplate.state.length];
				System.arraycopy(GameState.eventTemplate.state, 0, entityStats, 0, GameState.eventTemplate.state.length);
				event.bindState(entityStats);

				// Assign a random event type
				event.setType(dropValue);

				events.addElement(event);
			}
		}

		spawnTimer--;

		// The cooldown counts down only while not paused. Under 40 ticks left, the flag chosen by
		// the sign of cooldowns[2] is set to 2. At zero that flag is cleared and cooldowns[2]
		// reset.
		if (cooldowns[0] > 0) {
			if (!GameState.paused) {
				cooldowns[0]--;
				if (cooldowns[0] < 40) {
					int value = cooldowns[2];
					if (value > 0) {
						GameState.itemStates[3] = 2;
					} else {
						GameState.itemStates[2] = 2;
					}
				}
				if (cooldowns[0] <= 0) {
					int remaining = cooldowns[2];
					if (remaining > 0) {
						GameState.itemStates[3] = 0;
					} else {
						GameState.itemStates[2] = 0;
					}
					cooldowns[2] = 0;
				}
			}
		}

		if (spawnTimer < 0) {
			// An interval of 5 spawns every 6 ticks, and 0 spawns on every tick.
			spawnTimer = cooldowns[1] + cooldowns[2];
			spawnChoice = MathUtil.pickWeightedIndex(spawnWeights);
			Bouncer bouncer = new Bouncer();
			// 附加状态
			entityStats = new short[spawnTemplates[spawnChoice].state.length];
			System.arraycopy(spawnTemplates[spawnChoice].state, 0, entityStats, 0,
					spawnTemplates[spawnChoice].state.length);
			bouncer.bindState(entityStats);
			
			bouncer.setStateFlag(GameObject.FLAG_ACTIVE);
			// New bouncers appear 20 to the right of and 120 below the camera origin.
			bouncer.setPosition((short) (Camera.getCameraX() + 20), (short) (Camera.getCameraY() + 120));
			entities.addElement(bouncer);
		}

	}

	/**
	 * Clear all monsters.
	 */
	public static void clearAll() {
		entities.removeAllElements();
		events.removeAllElements();
		// Zeroed timers make the next tick roll for an event and spawn at once.
		spawnTimer = 0;
		effectTimer = 0;
	}

	/**
	 * Draw all entities and effects.
	 * 
	 * @param g
	 *            Graphics context.
	 */
	public static void drawAll(com.app.ui.Graphics g) {
		// Draw all monsters relative to the camera
		Enumeration entityEnum = entities.elements();
		Bouncer target = null;
		while (entityEnum.hasMoreElements()) {
			target = (Bouncer) entityEnum.nextElement();
			// state[8] and state[9] hold world coordinates and are drawn relative to the camera.
			target.render(g, target.state[8] - Camera.getCameraX(), target.state[9] - Camera.getCameraY());
		}

		// Draw all random events relative to the camera
		Enumeration effectEnum = events.elements();
		RandomEvent event = null;
		while (effectEnum.hasMoreElements()) {
			event = (RandomEvent) effectEnum.nextElement();
			event.render(g, event.state[8] - Camera.getCameraX(), event.state[9] - Camera.getCameraY());
		}
	}
}
