import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import javax.imageio.ImageIO;

/**
 * Writes map.bin, ani.bin, menu.bin and level.bin into src/main/resources, in the layouts that
 * TileMap2.loadMap, TileMap.read, MapData.load and DataParser.read read. Run from the project
 * root: java tools/LevelData.java
 */
public class LevelData {
    static final String OUT = "src/main/resources/";
    static final int LEVELS = 12;

    // Sprite sheets: cells {width, height, colour}, one solid rectangle each.
    static final int[][] TILES = {{20, 20, 0x8CC8F0}, {20, 20, 0x506090}, {20, 20, 0x9C6B40},
        {20, 20, 0x303050}, {20, 20, 0x3C8C3C}}; // sky, evening sky, wall, window, ground
    static final int[][] PLAYER = {{60, 6, 0xE02828}, {12, 26, 0x2850C8}, {12, 24, 0x4878F0},
        {12, 30, 0xF0D020}, {12, 20, 0x787878}}; // trampoline, holder, holder step, cheer, sad
    static final int[][] AMBULANCE = {{60, 30, 0xF8F8F8}, {10, 6, 0xFF2020}, {10, 6, 0x2060FF}};
    static final int[][] PERSON = {{8, 8, 0xF0C090}, {12, 18, 0xFF8C00}, {12, 12, 0xE07800},
        {18, 10, 0xFFB040}, {12, 18, 0x30C050}, {18, 8, 0xE06000}, {22, 6, 0xB01818},
        {22, 6, 0x585858}}; // head, body, crouch, falling, rising, squashed, missed, gone
    static final int[][] PICKUPS = {{12, 12, 0xFF60A0}, {12, 12, 0x00E0E0}, {12, 12, 0x8040E0},
        {12, 12, 0xFF4000}, {12, 12, 0x90F000}, {12, 12, 0x202020}};
    static final int[][] MARKER = {{6, 17, 0xFFFF00}, {6, 17, 0xFF6000}};
    static final int[][] BLANK = {{1, 1, 0}};

    // Animations: anim[frame] = {ticks, event, then cell, dx, dy per piece}. Pieces hang from the
    // object's (x, y), the middle of its feet.
    static final int[][][] PLAYER_ANIMS = {
        {{1, 0, 0, -30, -35, 1, -30, -26, 1, 18, -26}}, // 0 idle
        {{3, 0, 0, -30, -35, 1, -30, -26, 1, 18, -26},
         {3, 0, 0, -30, -33, 2, -30, -24, 2, 18, -24}}, // 1 walking
        // 2 bounce: shake (7) starts on frame 1, as frame 0 is seen again when the animation
        // wraps; the last frame stops it (8).
        {{1, 0, 0, -30, -33, 1, -30, -26, 1, 18, -26},
         {2, 7, 0, -30, -31, 2, -30, -24, 2, 18, -24},
         {1, 8, 0, -30, -33, 1, -30, -26, 1, 18, -26}},
        // 3 cheer: white flash (3) after a one-tick lead-in, for the same reason
        {{1, 0, 0, -30, -37, 3, -30, -30, 3, 18, -30},
         {10, 3, 0, -30, -39, 3, -30, -30, 3, 18, -30},
         {10, 0, 0, -30, -37, 3, -30, -30, 3, 18, -30}},
        {{1, 0, 0, -30, -26, 4, -30, -20, 4, 18, -20}}}; // 4 sad
    static final int[] PLAYER_SPEEDS = {0, 8, 127, 0, 0}; // 127 keeps the speed it had
    static final int[][][] AMBULANCE_ANIMS = {
        {{1, 0, 0, -30, -30, 1, -5, -36}}, // 0 idle
        {{2, 0, 0, -30, -30, 2, -5, -36}, {2, 0, 0, -30, -30, 1, -5, -36},
         {2, 0, 0, -30, -30, 2, -5, -36}}}; // 1 caught
    static final int[][][] PERSON_ANIMS = {
        {{2, 0, 1, -6, -18, 0, -4, -26}}, // 0 standing in the window
        {{3, 0, 2, -6, -12, 0, -4, -20}, {3, 0, 1, -6, -18, 0, -4, -26}}, // 1 jump start
        {{2, 0, 3, -9, -10, 0, -4, -18}, {2, 0, 1, -6, -18, 0, -4, -26}}, // 2 falling
        {{1, 0, 4, -6, -18, 0, -4, -26}}, // 3 rising after a bounce
        {{3, 0, 5, -9, -8, 0, -4, -16}}, // 4 hits the trampoline
        {{10, 0, 6, -11, -6}}, // 5 missed
        {{4, 0, 1, -6, -18, 0, -4, -26}, {4, 0, 0, -4, -8}}, // 6 caught
        {{6, 0, 7, -11, -6}}}; // 7 gone
    static final int[][][] PICKUP_ANIMS = new int[PICKUPS.length][][];
    static final int[][][] MARKER_ANIMS = {{{1, 0, 0, -3, 0}}, {{3, 0, 0, -3, 0}, {3, 0, 1, -3, 0}}};

    public static void main(String[] args) throws IOException {
        for (int i = 0; i < PICKUPS.length; i++) {
            PICKUP_ANIMS[i] = new int[][] {{1, 0, i, -6, -12}};
        }
        write("map.bin", mapBin());
        // ani.bin: player, ambulance, person, pickups; layer ids are map.bin sprite ids
        Out ani = new Out();
        ani.writeByte(4);
        ani.write(mapData(1, PLAYER.length, PLAYER_ANIMS, PLAYER_SPEEDS));
        ani.write(mapData(2, AMBULANCE.length, AMBULANCE_ANIMS, null));
        ani.write(mapData(3, PERSON.length, PERSON_ANIMS, null));
        ani.write(mapData(4, PICKUPS.length, PICKUP_ANIMS, null));
        write("ani.bin", ani.bytes());
        // menu.bin: animation 1 is the loading bar's marker, then its one icon sheet, id 0
        Out menu = new Out();
        menu.write(mapData(0, MARKER.length, MARKER_ANIMS, null));
        menu.writeByte(1);
        menu.writeShort(0);
        menu.write(tileMap(MARKER));
        write("menu.bin", menu.bytes());
        write("level.bin", levelBin());
    }

    /** A data stream into memory. */
    static class Out extends DataOutputStream {
        Out() {
            super(new ByteArrayOutputStream());
        }

        byte[] bytes() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }
    }

    static void write(String name, byte[] b) throws IOException {
        try (FileOutputStream f = new FileOutputStream(OUT + name)) {
            f.write(b);
        }
        System.out.println(name + " " + b.length);
    }

    /** Offsets of each record from the end of the table (count + 1 of them), then the records. */
    static void table(DataOutputStream d, byte[][] records, boolean count) throws IOException {
        if (count) {
            d.writeByte(records.length);
        }
        int at = 0;
        for (byte[] r : records) {
            d.writeInt(at);
            at += r.length;
        }
        d.writeInt(at);
        for (byte[] r : records) {
            d.write(r);
        }
    }

    /** Sections: maps, tile sets, overlay sets, sprites; the leading table holds their offsets. */
    static byte[] mapBin() throws IOException {
        byte[][] maps = new byte[LEVELS][];
        for (int i = 0; i < LEVELS; i++) {
            maps[i] = map(i >= 6 ? 1 : 0);
        }
        // one tile set: the sprites to load (every one the maps and ani.bin draw), each with no
        // frame list, then spriteRefs pairs (sprite, cell) and spriteFrames pairs (ref, transform)
        Out set = new Out();
        set.writeByte(5);
        for (int id = 0; id < 5; id++) {
            set.writeShort(id);
        }
        for (int id = 0; id < 5; id++) {
            set.writeShort(0);
        }
        set.writeByte(TILES.length);
        for (int i = 0; i < TILES.length; i++) {
            set.writeByte(0);
            set.writeByte(i);
        }
        set.writeByte(TILES.length);
        for (int i = 0; i < TILES.length; i++) {
            set.writeByte(i);
            set.writeByte(0);
        }
        // one empty overlay set: no ids, refs or ops
        byte[] overlay = {0, 0, 0};
        byte[][] sprites = {tileMap(TILES), tileMap(PLAYER), tileMap(AMBULANCE), tileMap(PERSON),
            tileMap(PICKUPS), tileMap(BLANK), tileMap(BLANK), tileMap(BLANK)};
        Out[] parts = {new Out(), new Out(), new Out(), new Out()};
        table(parts[0], maps, true);
        table(parts[1], new byte[][] {set.bytes()}, true);
        table(parts[2], new byte[][] {overlay}, true);
        table(parts[3], sprites, false);
        Out d = new Out();
        table(d, new byte[][] {parts[0].bytes(), parts[1].bytes(), parts[2].bytes(),
            parts[3].bytes()}, true);
        return d.bytes();
    }

    /** A 12x16 map of 20 px tiles: sky, a building with a window on the left, ground below. */
    static byte[] map(int sky) throws IOException {
        Out d = new Out();
        d.writeShort(12);
        d.writeShort(16);
        d.writeByte(20);
        d.writeByte(20);
        d.writeByte(0); // tile set
        d.writeByte(0); // overlay set
        for (int r = 0; r < 16; r++) {
            for (int c = 0; c < 12; c++) {
                boolean building = c < 3 && r >= 2;
                boolean window = c < 2 && (r == 4 || r == 5);
                d.writeByte(r == 15 ? 4 : window ? 3 : building ? 2 : sky);
            }
        }
        byte[] none = new byte[192];
        Arrays.fill(none, (byte) -1);
        d.write(none); // no overlays
        d.write(new byte[192]); // all free
        return d.bytes();
    }

    /** A TileMap record: cells side by side in one PNG, no palettes. */
    static byte[] tileMap(int[][] cells) throws IOException {
        int w = 0;
        int h = 0;
        for (int[] c : cells) {
            w += c[0];
            h = Math.max(h, c[1]);
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Out d = new Out();
        d.writeByte(0);
        d.writeShort(cells.length);
        for (int[] c : cells) {
            d.writeShort(c[0]);
            d.writeShort(c[1]);
        }
        int x = 0;
        for (int[] c : cells) {
            d.writeShort(x);
            d.writeShort(0);
            for (int i = 0; i < c[0] * c[1]; i++) {
                img.setRGB(x + i % c[0], i / c[0], c[2]);
            }
            x += c[0];
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        d.writeByte(1);
        d.writeShort(0);
        d.writeInt(png.size());
        d.write(png.toByteArray());
        return d.bytes();
    }

    /**
     * A MapData record with one layer whose pair i is cell i. Every frame entry gets its own
     * frame. speeds[a] is byte 1 of animation a's type record (move speed), the rest are 127.
     */
    static byte[] mapData(int layer, int cells, int[][][] anims, int[] speeds) throws IOException {
        Out d = new Out();
        d.writeShort(1);
        d.writeShort(layer);
        d.writeShort(0);
        d.writeByte(0);
        d.writeShort(cells);
        for (int i = 0; i < cells; i++) {
            d.writeInt(layer << 16 | i);
        }
        int frames = 0;
        for (int[][] a : anims) {
            frames += a.length;
        }
        d.writeShort(frames);
        d.write(new byte[frames * 2]);
        for (int[][] a : anims) {
            for (int[] f : a) {
                d.writeByte((f.length - 2) / 3);
            }
        }
        int at = 0;
        d.writeShort(0);
        for (int[][] a : anims) {
            for (int[] f : a) {
                d.writeShort(at += (f.length - 2) / 3);
            }
        }
        d.writeShort(at);
        for (int[][] a : anims) {
            for (int[] f : a) {
                for (int p = 2; p < f.length; p += 3) {
                    d.writeInt(f[p] << 18 | (f[p + 1] & 511) << 9 | f[p + 2] & 511);
                }
            }
        }
        d.writeShort(anims.length);
        for (int i = 0; i < anims.length; i++) {
            d.writeByte(i);
        }
        for (int[][] a : anims) {
            d.writeByte(a.length);
        }
        at = 0;
        d.writeShort(0);
        for (int[][] a : anims) {
            d.writeShort(at += a.length * 2);
        }
        // frame entries: ticks << 10 | frame, then event << 8
        d.writeShort(frames);
        int frame = 0;
        for (int[][] a : anims) {
            for (int[] f : a) {
                d.writeShort(f[0] << 10 | frame++);
                d.writeShort(f[1] << 8);
            }
        }
        d.writeShort(0);
        d.writeShort(0);
        d.writeShort(anims.length);
        for (int i = 0; i < anims.length; i++) {
            d.write(new byte[] {127, (byte) (speeds == null ? 0 : speeds[i]), 127, 127, 0});
        }
        return d.bytes();
    }

    /** DataParser block "level" with one entry, shortTable[level][row][]. */
    static byte[] levelBin() throws IOException {
        short[][][] levels = new short[LEVELS][][];
        int rows = 0;
        for (int i = 0; i < LEVELS; i++) {
            int types = Math.min(i + 1, 6); // levels 1..5 each bring in a new pickup
            short[] drops = new short[types];
            short[] values = new short[types];
            for (int t = 0; t < types; t++) {
                drops[t] = (short) (t == 0 ? 1 : 2);
                values[t] = (short) t;
            }
            levels[i] = new short[][] {
                // map, target rescue, lives, gravity, spawn rows, pickup template id, spawn ticks
                {(short) i, (short) (3 + i), 3, (short) (i < 6 ? 6 : 7),
                    (short) (i < 3 ? 1 : i < 7 ? 2 : 3), 4, (short) (70 - i * 35 / 11)},
                {3}, {1}, drops, values,
                object(0, 1, 16, 0, 100, 300, 70, 260, 130, 300, 60),
                object(1, 2, 16, 1, 210, 300, 175, 255, 260, 300, 0),
                camera(),
                object(3, 4, 0, 2, 20, 120, 14, 94, 26, 120, 0),
                object(4, 5, 0, 3, 0, 0, 0, 0, 0, 0, 40, 100)};
            rows += levels[i].length;
        }
        Out d = new Out();
        d.writeUTF("level");
        d.writeByte(1);
        d.writeUTF("shortTable");
        d.writeUTF("short");
        d.writeShort(LEVELS);
        for (short[][] l : levels) {
            d.writeShort(l.length);
        }
        d.writeShort(rows);
        for (short[][] l : levels) {
            for (short[] r : l) {
                d.writeShort(r.length);
                for (short v : r) {
                    d.writeShort(v);
                }
            }
        }
        return d.bytes();
    }

    /** A level object's state: id, class, flags, ani.bin index, x, y, bounds, then [15], [16]. */
    static short[] object(int id, int kind, int flags, int ani, int... v) {
        short[] s = new short[23];
        s[0] = (short) id;
        s[1] = (short) kind;
        s[2] = (short) flags;
        s[5] = -1;
        s[6] = (short) ani;
        s[7] = (short) (ani < 0 ? -1 : 0);
        for (int i = 0; i < 6; i++) {
            s[8 + i] = (short) v[i];
        }
        for (int i = 6; i < v.length; i++) {
            s[9 + i] = (short) v[i];
        }
        return s;
    }

    /** The camera: screen-sized shape, all four attributes 1, dims 240x320, no insets. */
    static short[] camera() {
        short[] s = object(2, 3, 0, -1, 0, 0, 0, 0, 240, 320, 1, 1);
        s[17] = 1;
        s[18] = 1;
        s[19] = 240;
        s[20] = 320;
        return s;
    }
}
