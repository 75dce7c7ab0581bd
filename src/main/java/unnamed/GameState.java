package unnamed;

import com.app.data.DataBlock;
import com.app.data.DataParser;
import com.app.font.BitmapFont;
import com.app.font.FontUtil;
import com.app.ui.Canvas;
import com.app.ui.Graphics;
import com.app.ui.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The game's core and the Canvas that CMIDlet shows. A thread runs one frame per frameDelay ms:
 * game state 2 is the main menu, 3 loads a level, 4 plays it and 5 shows its end. It also keeps
 * the level's counters, the player's progress and the routes that objects run.
 */
public final class GameState extends Canvas implements Runnable {
    public static final byte STATE_MENU = 2;
    public static final byte STATE_LOADING = 3;
    public static final byte STATE_PLAY = 4;
    public static final byte STATE_LEVEL_END = 5;
    private static final String SAVE_NAME = "ssrg";
    /**
     * Maps the game's transform codes (0 none, 1..3 rotate 90/180/270, 4 mirror, 5 mirror rot180,
     * 6 mirror rot90, 7 mirror rot270) to the Graphics' Sprite transforms.
     */
    private static final int[] TRANSFORMS = {0, 5, 3, 6, 2, 1, 7, 4};

    public static int frameDelay = 50;
    public static volatile boolean running;
    public static byte gameState;
    /**
     * Bits of the keys held down, as KeyBits.keyToMask gives them. Menus clear it when they take
     * a key, so a press is seen once.
     */
    public static volatile int keyStates;
    public static boolean paused;

    public static StringTable stringTable;
    public static MapData[] mapData;
    public static int spriteCount = 8;
    public static int[] typeFlags = new int[GameObject.TYPE_LIMIT];

    // The level being played
    public static int difficulty;
    public static int currentLevel;
    public static int loadProgress;
    public static TileMap2 currentMap;
    public static GameObject[] objects;
    private static int registered;
    public static GameObject player;
    public static GameObject eventTemplate;
    public static int eventObjectId;
    public static int targetRescue;
    public static int score;
    public static int rescued;
    public static int lives;
    public static int combo;
    public static int comboStreak;
    public static int speedUpStreak;
    public static int slowDownStreak;
    public static int slowScareStreak;
    public static int itemScore;
    /**
     * Pickups caught this level, by type 0..5.
     */
    public static int[] itemCounts = new int[6];
    /**
     * The HUD's five item slots: 0 off, 1 shown, 2 blinking.
     */
    public static int[] itemStates = new int[5];
    private static int[] stats = new int[100];

    // Progress kept in the record store
    public static int[][] unlockedLevels = new int[2][12];
    public static int[][] highScores = new int[2][12];
    public static int challengeBest;
    public static boolean challengeUnlocked;
    /**
     * Unlocked achievement ids in unlock order; -1 marks a free slot.
     */
    public static int[] achievementIds = new int[15];
    public static int[] newItemShown = new int[5];

    // Screen effects
    private static int flashFrames;
    private static int flashColor;
    private static int shakeFrames;
    private static int shakeAmount;

    // The loading screen's overlay
    public static boolean overlayActive;
    public static int overlayPhase;
    public static boolean overlayTextMode;
    public static boolean hideLoadingInfo;

    // The route being run
    private static byte[] route;
    private static boolean routeDone;
    public static boolean busy;
    public static int routePos;
    public static int commandPos;

    public GameState() {
        super();
        running = true;
        new Thread(this).start();
    }

    @Override
    public final void run() {
        try {
            startUp();
            while (running) {
                long start = System.currentTimeMillis();
                tick();
                long wait = frameDelay - (System.currentTimeMillis() - start);
                Thread.sleep(wait > 0 ? wait : 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The exit dialog ends the loop; leaving destroys the MIDlet, which releases the game.
        if (CMIDlet.core == this) {
            CMIDlet.instance.w();
        }
    }

    /**
     * Loads what the menus need, then shows the main menu.
     */
    private static void startUp() throws Exception {
        resetProgress();
        BitmapFont.loadFont();
        GameMenu.loadDataInfo();
        GameMenu.preloadAll();
        stringTable = new StringTable();
        stringTable.load("/about.txt");
        DataBlock text = DataParser.read(MathUtil.openStream("text.bin"));
        DataTables.textTable = (String[][][]) text.findEntry("textTable").getValue();
        DataTables.textAltTable = (String[][][]) text.findEntry("textAltTable").getValue();
        DataTables.shortTable = (short[][][]) DataParser.read(MathUtil.openStream("level.bin")).findEntry("shortTable").getValue();
        SoundPlayer.loadAll();
        DataInputStream in = MathUtil.openStream("menu.bin");
        GameMenu.sprites = MapData.load(in);
        GameMenu.menuIcons = new TileMap[in.readByte()];
        for (int i = 0; i < GameMenu.menuIcons.length; i++) {
            short id = in.readShort();
            GameMenu.menuIcons[i] = TileMap.read(in);
            GameMenu.menuIcons[i].id = id;
        }
        in.close();
        MapData.tiles = TileMap2.sprites = new TileMap[spriteCount];
        // Animations advance once a frame in tick, not in render.
        GameObject.autoReleaseAnim = false;
        setGameState(STATE_MENU);
    }

    /**
     * One frame: updates the current screen, takes the menus' input and repaints.
     */
    public final void tick() {
        switch (gameState) {
            case STATE_LOADING:
                if (loadProgress >= 100) {
                    if (!overlayActive) {
                        overlayActive = true;
                        overlayPhase = 2;
                        MathUtil.setRotation(MathUtil.ROTATE_FORWARD);
                    } else if (MathUtil.isRotationIdle()) {
                        overlayActive = false;
                        setGameState(STATE_PLAY);
                    }
                }
                break;
            case STATE_PLAY:
                if (!paused) {
                    updateLevel();
                }
                break;
            case STATE_LEVEL_END:
                advanceAnimations();
                break;
            default:
                break;
        }
        GameMenu.updateMenu();
        repaint();
    }

    private static void updateLevel() {
        if (KeyBits.isKeyPressed(KeyBits.KEY_SOFT1)) {
            keyStates = KeyBits.KEY_NONE;
            paused = true;
            // The HUD and the pause menu share GameMenu's screen layout, so the HUD goes first.
            GameMenu.popMenu();
            GameMenu.pushMenu(GameMenu.STATE_PAUSE_MENU);
            return;
        }
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].testStateFlag(GameObject.FLAG_ACTIVE)) {
                objects[i].onReset();
                objects[i].update();
            }
        }
        EntityManager.tick();
        EntityManager.updateAll();
        Camera.updateCamera(false);
        advanceAnimations();
        if (lives <= 0 || (difficulty < 2 && rescued >= targetRescue)) {
            gameState = STATE_LEVEL_END;
            GameMenu.popMenu();
            GameMenu.pushMenu(GameMenu.STATE_LEVEL_STATS);
        }
    }

    private static void advanceAnimations() {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].testStateFlag(GameObject.FLAG_ACTIVE)) {
                objects[i].advanceFrame();
            }
        }
        for (int i = 0; i < EntityManager.entities.size(); i++) {
            ((GameObject) EntityManager.entities.elementAt(i)).advanceFrame();
        }
        for (int i = 0; i < EntityManager.events.size(); i++) {
            ((GameObject) EntityManager.events.elementAt(i)).advanceFrame();
        }
    }

    @Override
    protected final void paint(Graphics g) {
        if ((gameState == STATE_PLAY || gameState == STATE_LEVEL_END) && currentMap != null) {
            int dx = 0;
            int dy = 0;
            if (shakeFrames > 0) {
                shakeFrames--;
                dx = MathUtil.randomRange(-shakeAmount, shakeAmount + 1);
                dy = MathUtil.randomRange(-shakeAmount, shakeAmount + 1);
            }
            g.translate(dx, dy);
            DrawQueue.resetPointers();
            currentMap.drawLayer(g, Camera.getCameraX(), Camera.getCameraY());
            for (int i = 0; i < objects.length; i++) {
                GameObject obj = objects[i];
                if (obj.testStateFlag(GameObject.FLAG_ACTIVE)) {
                    DrawQueue.addEntry((short) i, DrawQueue.TYPE_OBJECT, obj.state[8], obj.state[9], obj.depth);
                }
            }
            Effect.flushAll();
            DrawQueue.drawEntries(g);
            EntityManager.drawAll(g);
            g.translate(-dx, -dy);
            if (flashFrames > 0) {
                flashFrames--;
                MathUtil.fillOverlay(g, 0, 0, 240, 320, flashColor);
            }
        }
        GameMenu.paintScreen(g);
    }

    /**
     * Device key codes (Nokia style: -1..-7 for up, down, left, right, fire and the soft keys,
     * ASCII for digits, * and #) become KeyBits' input codes.
     */
    private static int toInputCode(int keyCode) {
        return keyCode < 0 && keyCode >= -7 ? -keyCode : keyCode;
    }

    @Override
    protected final void keyPressed(int keyCode) {
        keyStates |= KeyBits.keyToMask(toInputCode(keyCode));
    }

    @Override
    protected final void keyReleased(int keyCode) {
        keyStates &= ~KeyBits.keyToMask(toInputCode(keyCode));
    }

    public static void setGameState(byte state) {
        gameState = state;
        switch (state) {
            case STATE_MENU:
                paused = false;
                GameMenu.slideIn = true;
                GameMenu.popAll();
                GameMenu.pushMenu(GameMenu.STATE_MAIN_MENU);
                SoundPlayer.playMusic(0, true);
                break;
            case STATE_LOADING:
                GameMenu.popAll();
                GameMenu.pushMenu(GameMenu.STATE_LOADING);
                new LoadThread().start();
                break;
            case STATE_PLAY:
                paused = false;
                GameMenu.popAll();
                GameMenu.pushMenu(GameMenu.STATE_HUD);
                SoundPlayer.playMusic(1 + currentLevel % 4, true);
                break;
            default:
                break;
        }
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Stops the frame loop and the music, and leaves no screen, so a later start begins anew.
     */
    public static void release() {
        running = false;
        gameState = 0;
        GameMenu.popAll();
        SoundPlayer.stopCurrent();
        EntityManager.clearAll();
    }

    // ---- Levels ----

    public static void newGame(int level) {
        startGame(level);
    }

    /**
     * Marks the difficulty as started and loads the level.
     */
    public static void startGame(int level) {
        if (difficulty < 2) {
            unlockedLevels[difficulty][0] = 1;
        }
        loadLevel(level, true);
    }

    /**
     * Sets the level that the next loading screen loads step by step.
     */
    public static void loadLevel(int level, boolean fromStart) {
        currentLevel = level;
        loadProgress = 0;
    }

    /**
     * One step of loading the current level; each step adds 20 to loadProgress and shows for two
     * frames.
     */
    public static void loadStep() throws Exception {
        short[][] level = DataTables.shortTable[currentLevel];
        switch (loadProgress) {
            case 0:
                score = rescued = combo = itemScore = 0;
                comboStreak = speedUpStreak = slowDownStreak = slowScareStreak = 0;
                lives = level[0][2];
                targetRescue = level[0][1];
                itemCounts = new int[6];
                itemStates = new int[5];
                paused = false;
                EntityManager.clearAll();
                EntityManager.cooldowns = new int[3];
                EntityManager.cooldowns[1] = level[0][6];
                EntityManager.gravity = level[0][3];
                Effect.initAll();
                DrawQueue.resetAll();
                break;
            case 20:
                if (mapData == null) {
                    DataInputStream in = MathUtil.openStream("ani.bin");
                    MapData[] list = new MapData[in.readByte()];
                    for (int i = 0; i < list.length; i++) {
                        list[i] = MapData.load(in);
                    }
                    in.close();
                    mapData = list;
                }
                currentMap = TileMap2.loadMap(level[0][0]);
                break;
            case 40:
                EntityManager.spawnIndex = level[0][4];
                eventObjectId = level[0][5];
                EntityManager.templateCount = level[1].length;
                for (int i = 0; i < level[1].length; i++) {
                    EntityManager.templateIds[i] = level[1][i];
                    EntityManager.templateWeights[i] = level[2][i];
                }
                EntityManager.dropTable = level[3];
                EntityManager.dropValues = level[4];
                objects = new GameObject[level.length - 5];
                registered = 0;
                for (int i = 5; i < level.length; i++) {
                    GameObject obj = newObject(level[i][1]);
                    obj.bindState(level[i].clone());
                    if (obj instanceof PlayerSprite) {
                        player = PlayerSprite.instance = (PlayerSprite) obj;
                    }
                }
                break;
            case 60:
                eventTemplate = findObject(eventObjectId);
                EntityManager.initSpawns();
                Camera camera = null;
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] instanceof Camera) {
                        camera = (Camera) objects[i];
                    }
                }
                Camera.resetCamera((short) 0, (short) 0, (short) 0, (short) 0);
                Camera.setWorldBounds(0, 0, currentMap.getPixelWidth(), currentMap.getPixelHeight());
                Camera.followTarget(null, false);
                Camera.attachTo(camera, true);
                break;
            default:
                break;
        }
        Thread.sleep(frameDelay * 2);
        loadProgress += 20;
    }

    private static GameObject newObject(int kind) {
        switch (kind) {
            case 1:
                return new PlayerSprite();
            case 2:
                return new MainScreen();
            case 3:
                return new Camera();
            case 4:
                return new Bouncer();
            default:
                return new RandomEvent();
        }
    }

    /**
     * Takes the level's objects in load order. Objects bound later, such as spawned copies, are
     * not level objects and are left out.
     */
    public static void register(GameObject obj) {
        if (registered < objects.length) {
            objects[registered++] = obj;
        }
    }

    public static GameObject getObject(int index) {
        return index >= 0 && index < objects.length ? objects[index] : null;
    }

    public static GameObject findObject(int id) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null && objects[i].state[0] == id) {
                return objects[i];
            }
        }
        return null;
    }

    // ---- Drawing ----

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor, int transform) {
        g.drawImageRegion(img, sx, sy, w, h, TRANSFORMS[transform & 7], x, y, anchor);
    }

    public static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Covers the level with color at alpha 0..255 for the given number of frames.
     */
    public static void flashScreen(int frames, int alpha, int color) {
        flashFrames = frames;
        flashColor = alpha << 24 | color & 0xFFFFFF;
    }

    /**
     * Shakes the level by up to amount pixels for ms milliseconds; 0 stops it.
     */
    public static void shakeScreen(int amount, int ms) {
        shakeAmount = amount;
        shakeFrames = ms / frameDelay;
    }

    public static void drawOverlay(Graphics g) {
        MathUtil.drawWipe(g);
    }

    /**
     * Draws the level's tip in the bitmap font.
     */
    public static void drawOverlayText(Graphics g, int x, int y, int anchor, int color) {
        FontUtil.drawText(g, DataTables.textTable[currentLevel][0][0], x, y, anchor, color);
    }

    /**
     * The HUD box that blinks for a milestone: milestones 10, 15, 20 and 25 pick boxes 1 to 4 in
     * order, and 0 picks none. Nothing else fixes this mapping.
     */
    public static int getHudHighlight(int id) {
        return getStat(id) / 5 - 1;
    }

    public static int getStat(int id) {
        return stats[id];
    }

    public static void setStat(int id, int value) {
        stats[id] = value;
    }

    // ---- Achievements and progress ----

    public static boolean isAchievementLocked(short id) {
        for (int i = 0; i < achievementIds.length; i++) {
            if (achievementIds[i] == id) {
                return false;
            }
        }
        return true;
    }

    public static void unlockAchievement(int id) {
        for (int i = 0; i < achievementIds.length; i++) {
            if (achievementIds[i] == id) {
                return;
            }
            if (achievementIds[i] == -1) {
                achievementIds[i] = id;
                return;
            }
        }
    }

    public static void resetProgress() {
        unlockedLevels = new int[2][12];
        highScores = new int[2][12];
        challengeBest = 0;
        challengeUnlocked = false;
        for (int i = 0; i < achievementIds.length; i++) {
            achievementIds[i] = -1;
        }
        newItemShown = new int[5];
    }

    public static boolean hasRecord(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE_NAME, false);
            boolean found = store.getNumRecords() >= id;
            store.closeRecordStore();
            return found;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the progress from record id of the named store; without one the progress stays.
     */
    public static void loadRecord(String name, int id) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getNumRecords() >= id ? store.getRecord(id) : null;
            store.closeRecordStore();
            if (data == null) {
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            unlockedLevels = MathUtil.readIntArray2D(in);
            highScores = MathUtil.readIntArray2D(in);
            challengeBest = in.readInt();
            challengeUnlocked = in.readBoolean();
            achievementIds = MathUtil.readIntArray(in);
            newItemShown = MathUtil.readIntArray(in);
        } catch (Exception e) {
            // no store yet
        }
    }

    /**
     * Writes the progress to record id of the named store. A cleared level's new-item notice has
     * been shown by then, so it is marked.
     */
    public static void saveRecord(String name, int id) {
        if (GameMenu.levelCleared && currentLevel < newItemShown.length) {
            newItemShown[currentLevel] = 1;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            MathUtil.writeIntArray2D(unlockedLevels, out);
            MathUtil.writeIntArray2D(highScores, out);
            out.writeInt(challengeBest);
            out.writeBoolean(challengeUnlocked);
            MathUtil.writeIntArray(achievementIds, out);
            MathUtil.writeIntArray(newItemShown, out);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            while (store.getNumRecords() < id) {
                store.addRecord(new byte[0], 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeSave() {
        saveRecord(SAVE_NAME, 1);
    }

    // ---- Routes ----

    /**
     * A route is a byte script: byte 0 is the stage (state[3]) in which it starts, then commands:
     * 1 n waits n ticks; 2 s sets the stage; 3 a changes the animation; 4 x y speed pans the camera
     * to (4x, 4y) and waits for it; 5 id anim count links the TimedLinkedEntity id and waits for
     * count plays; 0 or the end finishes the route. Returns the first route that may start, or -1.
     */
    public static int findRoute(GameObject obj) {
        if (obj.routes != null) {
            for (int i = 0; i < obj.routes.length; i++) {
                if (obj.routes[i].length > 0 && obj.routes[i][0] == obj.state[3]) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static void beginRoute(GameObject obj, byte[] script) {
        route = script;
        busy = true;
        routePos = 1;
    }

    public static void prepareRoute(GameObject obj) {
        runRoute(obj);
    }

    /**
     * Goes on with a route from where it waited.
     */
    public static void stepRoute(GameObject obj, byte[] script, int resumeAt, int waitedAt) {
        route = script;
        routePos = resumeAt;
        runRoute(obj);
    }

    public static boolean isDone() {
        return routeDone;
    }

    public static void endRoute(GameObject obj) {
        route = null;
    }

    /**
     * Runs commands until one makes the object wait; routePos is where it resumes and commandPos
     * the command that waits.
     */
    private static void runRoute(GameObject obj) {
        routeDone = false;
        while (routePos < route.length) {
            commandPos = routePos;
            switch (route[routePos++]) {
                case 1:
                    obj.pauseTicks = route[routePos++];
                    return;
                case 2:
                    obj.setState(route[routePos++]);
                    break;
                case 3:
                    obj.changeDirection(route[routePos++], obj.state[15]);
                    break;
                case 4:
                    Camera.startPan(obj, (short) ((route[routePos++] & 255) << 2), (short) ((route[routePos++] & 255) << 2), route[routePos++]);
                    return;
                case 5:
                    findObject(route[routePos++]).linkTo(obj, route[routePos++], route[routePos++], true);
                    return;
                default:
                    routePos = route.length;
                    break;
            }
        }
        routeDone = true;
    }
}
