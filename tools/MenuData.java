import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import javax.imageio.ImageIO;

/**
 * Writes the menu art (ud.bin, ur.bin), font.bin, text.bin, about.txt, the two packed pictures
 * and the sounds into src/main/resources/. Run from the project root: java tools/MenuData.java
 * The font comes from the Debian package fonts-wqy-microhei.
 */
public class MenuData {
    static final String DIR = "src/main/resources/";
    static final String FONT = "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc";

    // Level tips, also the level names of the records page (short).
    static final String[] LEVELS = {"初次出车", "看准落点", "连续救援", "道具来了", "留意减速", "人越来越多",
            "小心反向", "快慢交替", "眼疾手快", "险象环生", "全力以赴", "最后一战"};

    // Achievement name and description, by id.
    static final String[][] ACHIEVEMENTS = {
            {"初次救援", "第一次接住伤员"},
            {"出师不利", "第1关未能完成救援目标"},
            {"逆境救援", "吃到反向道具后接住伤员"},
            {"五连救", "连续接住5名伤员"},
            {"加速达人", "连续吃到3个加速道具"},
            {"完美守护", "第5关或第6关过关时生命不少于3"},
            {"慢条斯理", "连续吃到5个减速道具"},
            {"极速狂飙", "连续吃到5个加速道具"},
            {"道具连击", "连续吃到8个加速或反向道具"},
            {"从容不迫", "连续吃到5个减速出怪道具"},
            {"初露锋芒", "通过第3关"},
            {"渐入佳境", "通过第6关"},
            {"救援能手", "通过第9关"},
            {"救援英雄", "通过第12关"},
            {"挑战极限", "挑战模式目标不少于60人时刷新最高分"}};

    static final String[] ABOUT = {"救护车", "版本 1.0", "", "操作说明", "方向键左右或4、6键：移动",
            "左软键：系统菜单", "5键或中间键：确认", "右软键：返回", "方向键下：下一页"};
    static final String[] ABOUT2 = {"说明", "图形为占位色块", "字体：文泉驿微米黑", "方向键上：上一页"};

    // Row colours: normal and selected.
    static final int ROW = 0x5A7FA8, SEL = 0xE0A030, PANEL = 0x2E4A6E;

    static Font font;
    static List<byte[]> images = new ArrayList<>();
    static Map<String, Short> imageIds = new HashMap<>();
    static List<short[]> tiles = new ArrayList<>();
    static Map<String, Short> tileIds = new HashMap<>();
    static TreeMap<Integer, List<Short>> groups = new TreeMap<>();
    static List<Short> cur;

    public static void main(String[] args) throws Exception {
        font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT));
        menus();
        writeMenus();
        writeFont();
        writeTexts();
        writeSounds();
        for (String s : new String[] {"c", "d"}) {
            DataOutputStream d = out("res/bfpic/" + s + ".png");
            d.writeUTF(s);
            d.write(png(solid(240, 320, s.equals("c") ? 0x304060 : 0x603040)));
            d.close();
        }
    }

    // The sprite groups GameMenu draws; rectangles are given as screen x, y, w, h.
    static void menus() {
        group(0x10000); // main menu background
        box(0, 0, 240, 320, 0x1E3250);
        group(0x10100); // main menu: rows 0..3, row 4 the scroll bar
        box(20, 60, 200, 200, PANEL);
        for (int i = 0; i < 4; i++) {
            row(30, 84 + 40 * i, 150, 32);
        }
        row(196, 84, 8, 155);
        icon(0x10101, 150, 32, ROW);
        icon(0x10102, 150, 32, SEL);
        group(0x10400); // music page
        box(40, 140, 160, 50, 0x4A3A6E);
        group(0x10500); // records: 0..9 name and score cells, 10..12 tabs, 13, 14 headers,
                        // 15 title, 16 scroll bar
        box(15, 15, 210, 290, PANEL);
        for (int i = 0; i < 5; i++) {
            row(30, 92 + 34 * i, 100, 22);
            row(130, 92 + 34 * i, 70, 22);
        }
        for (int i = 0; i < 3; i++) {
            row(30 + 62 * i, 42, 58, 20);
        }
        row(30, 68, 100, 18);
        row(130, 68, 70, 18);
        row(15, 20, 210, 16);
        row(212, 92, 8, 155);
        icon(0x10501, 58, 20, ROW);
        icon(0x10502, 58, 20, SEL);
        icon(0x10503, 8, 8, 0xFF4040);
        group(0x10600); // mode pick: rows 0..2
        box(40, 90, 160, 140, 0x2E5E4A);
        for (int i = 0; i < 3; i++) {
            row(60, 110 + 40 * i, 120, 24);
        }
        icon(0x10601, 120, 24, 0x4F9A78);
        icon(0x10602, 120, 24, SEL);
        group(0x10700); // level map: 4 rows of 3 cells
        box(20, 40, 200, 250, 0x3A3A5A);
        for (int i = 0; i < 12; i++) {
            row(40 + 60 * (i % 3), 60 + 58 * (i / 3), 44, 40);
        }
        icon(0x10701, 44, 40, 0x606060);
        icon(0x10702, 44, 40, 0x3A78C0);
        group(0x10800); // achievements
        box(20, 20, 200, 280, 0x4A2E5E);
        icon(0x10801, 160, 24, 0x7A5A9A);
        icon(0x10802, 160, 24, SEL);
        icon(0x10803, 16, 12, 0x50C0F0);
        icon(0x10804, 16, 12, 0x50F0A0);
        // One layout per achievement page (selectCount / 5 + 1 pages, up to 4 for 15 ids):
        // 0 title, 1..5 slots, 6 description, 7, 8 arrows.
        for (int p = 0; p < 4; p++) {
            group(0x10900 + p);
            row(20, 28, 200, 16);
            for (int i = 0; i < 5; i++) {
                row(40, 52 + 30 * i, 160, 24);
            }
            row(30, 204, 180, 72);
            row(30, 278, 20, 14);
            row(190, 278, 20, 14);
        }
        group(0x20000); // loading screen: hint texts, progress bar
        row(20, 120, 200, 60);
        row(69, 220, 102, 7);
        group(0x30000); // HUD: score, target, rescued (label and value), lives
        int[] hud = {9, 62, 116}; // as GameMenu.levelLayoutA..C
        for (int x : hud) {
            box(x, 1, 45, 33, 0x203048);
        }
        box(179, 1, 59, 20, 0x203048);
        for (int x : hud) {
            row(x, 1, 45, 15);
            row(x, 17, 45, 16);
        }
        row(179, 1, 59, 20);
        icon(0x30001, 10, 10, 0xE04040);
        group(0x30100); // pause menu: rows 0..3
        box(40, 80, 160, 160, PANEL);
        for (int i = 0; i < 4; i++) {
            row(55, 95 + 36 * i, 130, 26);
        }
        icon(0x30101, 130, 26, ROW);
        icon(0x30102, 130, 26, SEL);
        group(0x30200); // return to main menu
        box(30, 140, 180, 50, 0x6E3A3A);
        // Pickups 0 life, 1 speed up, 2 slow down, 3 faster and 4 slower spawning, 5 reversed
        // keys; 6 the slot beneath.
        int[] items = {0xE04040, 0x40C040, 0x4060E0, 0xE08020, 0x20C0C0, 0xC040C0};
        for (int i = 0; i < 6; i++) {
            icon(0x30300 + i, 20, 20, items[i]);
        }
        icon(0x30306, 28, 28, 0x303030);
        group(0x40000); // statistics: 0..5 drops, 6 unused, 7 notice (x is its centre), 8 title,
                        // 9..18 label and value, 19 result
        box(20, 20, 200, 280, 0x24405A);
        for (int i = 0; i < 6; i++) {
            row(60 + 60 * (i % 3), 160 + 26 * (i / 3), 36, 16);
        }
        row(20, 20, 0, 0);
        row(120, 214, 100, 16);
        row(20, 28, 200, 16);
        for (int i = 0; i < 5; i++) {
            row(30, 52 + 20 * i, 110, 16);
            row(140, 52 + 20 * i, 70, 16);
        }
        row(60, 240, 120, 40);
        icon(0x40001, 100, 30, 0x40A040);
        icon(0x40002, 100, 30, 0xA04040);
        group(0x40100); // level end menu: 0 title, rows 1..5
        box(40, 50, 160, 200, PANEL);
        row(40, 58, 160, 16);
        for (int i = 0; i < 5; i++) {
            row(60, 84 + 30 * i, 120, 22);
        }
        icon(0x40101, 120, 22, ROW);
        icon(0x40102, 120, 22, SEL);
        group(0x60000); // dialog box
        box(30, 110, 180, 100, 0x3A5F8F);
        row(30, 110, 180, 100);
        // Scroll bar: bottom cap, 31px segment, top cap, 13px thumb; each hangs below its point.
        int[][] bar = {{10, 4, 0xC0C8D0}, {6, 31, 0x8090A0}, {10, 4, 0xC0C8D0}, {10, 13, 0xF0D040}};
        for (int i = 0; i < 4; i++) {
            group(0x60200 + i);
            box(120 - bar[i][0] / 2, 160, bar[i][0], bar[i][1], bar[i][2]);
        }
        // Level numbers (font 1, 12x15), each glyph's top left corner at the point.
        BufferedImage b = new BufferedImage(120, 15, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(b, 16);
        for (int i = 0; i < 10; i++) {
            g.drawString("" + i, 12 * i + 1, 14);
        }
        images.add(png(b));
        for (int i = 0; i < 10; i++) {
            group(0x70000 + i);
            put(tile(images.size() - 1, 12 * i, 0, 12, 15), 120, 160, 12, 15);
        }
    }

    // Starts the sprite group id = g << 16 | h << 8 | e.
    static void group(int id) {
        groups.put(id, cur = new ArrayList<>());
    }

    // Adds tile t so that, drawn at the screen centre, its top left corner is at x, y.
    static void put(int t, int x, int y, int w, int h) {
        cur.add((short) t);
        cur.add((short) (x + (w >> 1) - 120));
        cur.add((short) (y + (h >> 1) - 160));
    }

    // A solid rectangle.
    static void box(int x, int y, int w, int h, int rgb) {
        String key = w + "," + h + "," + rgb;
        if (!imageIds.containsKey(key)) {
            imageIds.put(key, (short) images.size());
            images.add(png(solid(w, h, rgb)));
        }
        put(tile(imageIds.get(key), 0, 0, w, h), x, y, w, h);
    }

    // A layout row: a group tile (no image) with its size in entries 4 and 5.
    static void row(int x, int y, int w, int h) {
        put(tile(-1, 0, 0, 0, w, h), x, y, w, h);
    }

    // A group of one rectangle centred on the point it is drawn at.
    static void icon(int id, int w, int h, int rgb) {
        group(id);
        box(120 - (w >> 1), 160 - (h >> 1), w, h, rgb);
    }

    static short tile(int... v) {
        short[] t = new short[v.length];
        for (int i = 0; i < v.length; i++) {
            t[i] = (short) v[i];
        }
        return tileIds.computeIfAbsent(Arrays.toString(t), k -> {
            tiles.add(t);
            return (short) (tiles.size() - 1);
        });
    }

    // Children of prefix p (bits in mask) at the level of shift: 1 + the largest index used.
    static int size(int p, int mask, int shift) {
        int n = 0;
        for (int k : groups.keySet()) {
            if ((k & mask) == p) {
                n = Math.max(n, (k >> shift & 255) + 1);
            }
        }
        return n;
    }

    // ud.bin as GameMenu.loadDataInfo reads it; ur.bin as loadResources reads it.
    static void writeMenus() throws IOException {
        DataOutputStream d = out("ud.bin");
        d.writeShort(tiles.size());
        for (short[] t : tiles) {
            d.writeShort(t.length);
            for (short v : t) {
                d.writeShort(v);
            }
        }
        int ng = size(0, 0, 16);
        d.writeShort(ng);
        for (int g = 0; g < ng; g++) {
            int nh = size(g << 16, 0xFF0000, 8);
            d.writeShort(nh);
            for (int h = 0; h < nh; h++) {
                int ne = size(g << 16 | h << 8, 0xFFFF00, 0);
                d.writeShort(ne);
                for (int e = 0; e < ne; e++) {
                    // Every entry of a used sub-group must hold something: loadDataInfo reads
                    // element 0 of each.
                    List<Short> l = groups.get(g << 16 | h << 8 | e);
                    d.writeShort(l.size());
                    for (short v : l) {
                        d.writeShort(v);
                    }
                }
            }
        }
        d.close();
        d = out("ur.bin");
        d.writeShort(images.size());
        d.writeShort(images.size());
        for (int i = 0; i < images.size(); i++) {
            d.writeShort(i);
            d.writeInt(images.get(i).length);
            d.write(images.get(i));
        }
        d.close();
    }

    // font.bin: 12px glyphs, char codes in signed short order, 2 bytes a row.
    static void writeFont() throws IOException {
        TreeSet<Short> chars = new TreeSet<>();
        for (char c : (String.join("", LEVELS) + "游戏提示：本关目标救援：0123456789").toCharArray()) {
            chars.add((short) c);
        }
        DataOutputStream d = out("font.bin");
        d.writeByte(12);
        d.writeShort(chars.size());
        for (short c : chars) {
            d.writeShort(c);
        }
        BufferedImage b = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(b, 12);
        for (short c : chars) {
            g.clearRect(0, 0, 12, 12);
            g.drawString("" + (char) c, 0, 10);
            for (int y = 0; y < 12; y++) {
                int bits = 0;
                for (int x = 0; x < 12; x++) {
                    if ((b.getRGB(x, y) & 0xFF) > 127) {
                        bits |= 0x8000 >> x;
                    }
                }
                d.writeShort(bits);
            }
        }
        d.close();
    }

    // text.bin (one DataParser block) and about.txt (StringTable skips the first line).
    static void writeTexts() throws IOException {
        DataOutputStream d = out("text.bin");
        d.writeUTF("text");
        d.writeByte(2);
        String[][] levels = new String[LEVELS.length][];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new String[] {LEVELS[i]};
        }
        strings(d, "textTable", levels);
        strings(d, "textAltTable", ACHIEVEMENTS);
        d.close();
        // The about page shows 99 lines a page: page 0 is padded to 99.
        StringBuilder s = new StringBuilder("about\n");
        for (int i = 0; i < 99; i++) {
            s.append(i < ABOUT.length ? ABOUT[i] : "").append('\n');
        }
        for (String line : ABOUT2) {
            s.append(line).append('\n');
        }
        d = out("about.txt");
        d.write(s.toString().getBytes("UTF-8"));
        d.close();
    }

    // A string entry: rows[i][j] becomes [i][j][0].
    static void strings(DataOutputStream d, String name, String[][] rows) throws IOException {
        d.writeUTF(name);
        d.writeUTF("string");
        d.writeShort(rows.length);
        for (String[] r : rows) {
            d.writeShort(r.length);
        }
        d.writeShort(0); // not read
        for (String[] r : rows) {
            for (String v : r) {
                d.writeShort(1);
                d.writeUTF(v);
            }
        }
    }

    // Tiny valid sounds: one-note MIDI files, a silent MP3 frame, 10 ms of silent WAV.
    static void writeSounds() throws IOException {
        byte[] mid = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 12,
                0, (byte) 0x90, 60, 64, 96, (byte) 0x80, 60, 64, 0, (byte) 0xFF, 0x2F, 0};
        for (int i = 0; i < 7; i++) {
            write(i + ".mid", mid);
        }
        byte[] mp3 = new byte[417]; // MPEG-1 Layer III, 128 kbit/s, 44100 Hz
        mp3[0] = (byte) 0xFF;
        mp3[1] = (byte) 0xFB;
        mp3[2] = (byte) 0x90;
        write("e1.mp3", mp3);
        ByteBuffer w = ByteBuffer.allocate(44 + 80).order(ByteOrder.LITTLE_ENDIAN);
        w.put("RIFF".getBytes()).putInt(36 + 80).put("WAVEfmt ".getBytes()).putInt(16);
        w.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000);
        w.putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(80);
        while (w.hasRemaining()) {
            w.put((byte) 0x80);
        }
        write("e2.wav", w.array());
    }

    static Graphics2D graphics(BufferedImage b, float size) {
        Graphics2D g = b.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font.deriveFont(size));
        g.setColor(Color.WHITE);
        g.setBackground(new Color(0, true));
        return g;
    }

    static BufferedImage solid(int w, int h, int rgb) {
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = b.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        return b;
    }

    static byte[] png(BufferedImage b) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(b, "png", o);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return o.toByteArray();
    }

    static DataOutputStream out(String name) throws IOException {
        File f = new File(DIR + name);
        f.getParentFile().mkdirs();
        return new DataOutputStream(new FileOutputStream(f));
    }

    static void write(String name, byte[] data) throws IOException {
        DataOutputStream d = out(name);
        d.write(data);
        d.close();
    }
}
