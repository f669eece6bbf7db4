package jdev;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The game's canvas: the game thread, the keys, the data tables and the drawing and text helpers. */
public final class ScreenUtil extends Canvas implements Runnable {
    static int screenWidth, screenHeight, lineHeight;
    static Font font;
    // milliseconds between two ticks of the game thread
    static int delay = 50;
    // passed on to drawFrame by the actors; the drawing does not use them
    static int anchorMode, transformMode;
    // raw key code -> game key code pairs that the order screen reads; none on this host
    static int[] keyMap;
    // what was bought, and how many times (indices as ShopMenu, AiController and SmsOrderCanvas use them)
    static byte[] purchased = new byte[14];
    static byte[] cooldowns = new byte[14];
    // unit -> animation -> global frame ids
    static short[][][] animations;
    // interface sheets: animations of global frames (layout points are frames without a picture)
    static short[][] iconImage, cursorImage, arrowImage;
    // item icons (column 1) and material icons (column 2)
    static String[][] markerTable, specialMarkerTable;

    // global frames: sheet, x, y, width, height in the sheet, then the offset of the picture from the drawing point
    private static short[][] frames;
    private static int[] frameInfos;
    private static int[] boxes;
    private static Image[] sheets;

    // unit types: frame delay in bits 0..3, kind in 4..9, missile speed in 10..15
    int[] frameInfo;
    String[][] actorData, skillData, dropData, equipData, fees, upgradeData, quests;
    private String[][] prompts;
    Vector critDigits, damageDigits;
    String[] menuTexts;
    // 0: the main menu; anything else: the game
    int screenMode;
    boolean fastText, paused;
    PurchaseAction transition;
    int[] defaultCommands;
    String[] defaultStrings;
    String[] mainMenu = {"新游戏", "继续游戏", "退出游戏"};
    String[] gameScreen = {"商店", "升级", "返回游戏", "主菜单"};
    // the list on show (null: none) and its cursor
    String[] menu;
    int cursor;
    Game game;
    private Thread thread;
    private int[] keys = new int[8];
    private int keyCount;

    public ScreenUtil() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        load();
        menu = mainMenu;
    }

    // ----------------------------------------------------------------- data

    private void load() {
        String[][] t = readTable("units");
        frameInfo = new int[t.length];
        animations = new short[t.length][][];
        for (int u = 0; u < t.length; u++) {
            // The first two characters of the cell are skipped and the rest is read as
            // hexadecimal, so the packed fields can use all 16 bits.
            frameInfo[u] = Integer.parseInt(t[u][0].substring(2), 16);
            // the listed animations repeat up to the count
            animations[u] = new short[Integer.parseInt(t[u][1])][];
            for (int a = 0; a < animations[u].length; a++) {
                // The listed animations are used in turn: with a count of 5 and two listed,
                // animations 0..4 take lists 0, 1, 0, 1, 0. A row must list at least one, or the
                // modulo divides by zero.
                String[] ids = split(t[u][2 + a % (t[u].length - 2)], ',');
                animations[u][a] = new short[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    animations[u][a][i] = Short.parseShort(ids[i]);
                }
            }
        }
        t = readTable("images");
        sheets = new Image[t.length];
        for (int i = 0; i < t.length; i++) {
            try {
                sheets[i] = Image.createImage("/img/" + t[i][0]);
            } catch (IOException e) {
                // A missing sheet stops loading, and the file name is the message.
                throw new RuntimeException(t[i][0]);
            }
        }
        t = readTable("boxes");
        // Slot 0 stays 0, and row i goes to slot i + 1, so box id 0 reads as an empty box.
        boxes = new int[t.length + 1];
        for (int i = 0; i < t.length; i++) {
            // four bytes, each stored excess-128
            for (int k = 0; k < 4; k++) {
                // Precedence gives (cell + 128) & 0xff, ORed below the earlier bytes, and the
                // first cell ends up in the top byte. A cell of -128 gives 0x00, 0 gives 0x80 and
                // 127 gives 0xff.
                boxes[i + 1] = boxes[i + 1] << 8 | Integer.parseInt(t[i][k]) + 128 & 0xff;
            }
        }
        t = readTable("frames");
        frames = new short[t.length][7];
        frameInfos = new int[t.length];
        for (int f = 0; f < t.length; f++) {
            for (int k = 0; k < 7; k++) {
                frames[f][k] = Short.parseShort(t[f][k]);
            }
            // body box in bits 0..12, hit box in 13..25, time multiplier in 26..29
            frameInfos[f] = Integer.parseInt(t[f][7]) | Integer.parseInt(t[f][8]) << 13 | Integer.parseInt(t[f][9]) << 26;
        }
        actorData = readTable("actors");
        skillData = readTable("skills");
        dropData = readTable("ai");
        equipData = readTable("equip");
        markerTable = readTable("items");
        specialMarkerTable = readTable("materials");
        fees = readTable("fees");
        upgradeData = readTable("upgrades");
        quests = readTable("quests");
        prompts = readTable("prompts");
        menuTexts = readLines("/data/menus.txt");
        t = readTable("digits");
        // Row 0 of the digits table is for critical numbers and row 1 for damage numbers.
        critDigits = digits(t[0]);
        damageDigits = digits(t[1]);
    }

    // a colour, then the rise of a floating number at each tick of its life
    private static Vector digits(String[] row) {
        Vector v = new Vector();
        // The colour cell holds red, green and blue, separated by spaces.
        String[] parts = split(row[0], ' ');
        v.addElement(new short[]{Short.parseShort(parts[0]), Short.parseShort(parts[1]), Short.parseShort(parts[2])});
        parts = split(row[1], ' ');
        short[] rise = new short[parts.length];
        for (int i = 0; i < rise.length; i++) {
            rise[i] = Short.parseShort(parts[i]);
        }
        v.addElement(rise);
        return v;
    }

    // the rows of /data/<name>.txt, cells split at tabs
    final String[][] readTable(String name) {
        String[] lines = readLines("/data/" + name + ".txt");
        String[][] t = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            t[i] = split(lines[i], '\t');
        }
        return t;
    }

    // the lines of a UTF-8 text resource; '#' starts a comment line, "\n" stands for a line break
    final String[] readLines(String name) {
        String text;
        try {
            InputStream in = getClass().getResourceAsStream(name);
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[1024];
            int len = 0;
            // The buffer doubles as soon as it is full, so each read asks for at least one byte. A
            // request for zero bytes would return 0 and end the loop early.
            for (int n; (n = in.read(buf, len, buf.length - len)) > 0; ) {
                len += n;
                if (len == buf.length) {
                    byte[] b = new byte[len * 2];
                    System.arraycopy(buf, 0, b, 0, len);
                    buf = b;
                }
            }
            in.close();
            // The loop stops at the first read that returns 0 or -1. Everything read up to then is
            // decoded as UTF-8 in one piece, so multi-byte characters are never cut.
            text = new String(buf, 0, len, "UTF-8");
        } catch (IOException e) {
            return null;
        }
        Vector v = new Vector();
        String[] lines = split(text, '\n');
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Lines ending in CRLF give the same rows as lines ending in LF.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (!line.startsWith("#")) {
                StringBuffer sb = new StringBuffer();
                for (int k = 0; k < line.length(); k++) {
                    // Only a backslash followed by 'n' is replaced. Any other backslash stays as
                    // it is.
                    if (line.charAt(k) == '\\' && k + 1 < line.length() && line.charAt(k + 1) == 'n') {
                        sb.append('\n');
                        k++;
                    } else {
                        sb.append(line.charAt(k));
                    }
                }
                v.addElement(sb.toString());
            }
        }
        // a text ends with a line break, which starts no row
        if (v.size() > 0 && ((String) v.lastElement()).length() == 0) {
            v.removeElementAt(v.size() - 1);
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    // a cell as a number (0 where there is no row, cell or number); the cell's text goes to out[0]
    static int lookup(String[][] table, int id, int col, int def, String[] out, boolean f) {
        // out[0] is left untouched when the row or cell is missing.
        if (table == null || id < 0 || id >= table.length || col < 0 || col >= table[id].length) {
            return def;
        }
        String cell = table[id][col];
        if (out != null) {
            // A cell that is not a number still reaches out[0] before the default is returned.
            out[0] = cell;
        }
        try {
            return Integer.parseInt(cell);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String[] split(String s, char c) {
        Vector v = new Vector();
        int start = 0;
        // Adjacent separators give empty cells, and a trailing separator gives an empty last cell.
        // The result always has at least one element: "" gives {""}.
        for (int i = s.indexOf(c); i >= 0; i = s.indexOf(c, start)) {
            v.addElement(s.substring(start, i));
            start = i + 1;
        }
        v.addElement(s.substring(start));
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    // the text cut into lines no wider than width, breaking at line breaks too
    static String[] wrapText(String text, int width, boolean f, int x, boolean g) {
        Vector v = new Vector();
        String[] parts = split(text, '\n');
        for (int p = 0; p < parts.length; p++) {
            String s = parts[p];
            int start = 0;
            for (int i = 1; i <= s.length(); i++) {
                // A line is cut before the character that overflowed it. The check i - 1 > start
                // keeps at least one character on every line, so a single character wider than
                // width gets a line of its own.
                if (font.substringWidth(s, start, i - start) > width && i - 1 > start) {
                    v.addElement(s.substring(start, i - 1));
                    start = i - 1;
                }
            }
            // Each part adds its remainder, so an empty part (two line breaks in a row) becomes an
            // empty line.
            v.addElement(s.substring(start));
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    static int min(int a, int b) {
        return a < b ? a : b;
    }

    static int clamp(int v, int max) {
        return v < 0 ? 0 : v > max ? max : v;
    }

    // rectangles as {x1, y1, x2, y2}
    static boolean intersects(short[] a, short[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    // moves a cursor with the arrow keys, wrapping around: mode 5 takes left/right, mode 6 up/down
    static int wrapIndex(int cur, int count, int key, int mode) {
        int step = 0;
        if (mode == 5) {
            // Both the arrow codes and the keypad digits move the cursor. Any other key gives a
            // step of 0.
            step = key == -3 || key == '4' ? -1 : key == -4 || key == '6' ? 1 : 0;
        } else if (mode == 6) {
            step = key == -1 || key == '2' ? -1 : key == -2 || key == '8' ? 1 : 0;
        }
        // count must be above 0. Adding count keeps the sum non-negative: cur 0, step -1, count 3
        // gives (0 - 1 + 3) % 3 = 2.
        return (cur + step + count) % count;
    }

    // an int[] (type 1) or short[] (type 2), null allowed: its length (-1 for null), then its values
    static Object readArray(DataInputStream dis, int f, int type) throws IOException {
        // The layout is the one writeArray produces. Any type other than 1 is read as shorts.
        int n = dis.readInt();
        if (n < 0) {
            return null;
        }
        if (type == 1) {
            int[] a = new int[n];
            for (int i = 0; i < n; i++) {
                a[i] = dis.readInt();
            }
            return a;
        }
        short[] a = new short[n];
        for (int i = 0; i < n; i++) {
            a[i] = dis.readShort();
        }
        return a;
    }

    static void writeArray(DataOutputStream dos, Object arr, int type) throws IOException {
        if (arr == null) {
            dos.writeInt(-1);
        } else if (type == 1) {
            int[] a = (int[]) arr;
            dos.writeInt(a.length);
            for (int i = 0; i < a.length; i++) {
                dos.writeInt(a[i]);
            }
        } else {
            short[] a = (short[]) arr;
            dos.writeInt(a.length);
            for (int i = 0; i < a.length; i++) {
                dos.writeShort(a[i]);
            }
        }
    }

    final int frameData(short id) {
        // Ids outside the table give -1 rather than failing.
        return id < 0 || id >= frameInfos.length ? -1 : frameInfos[id];
    }

    final int boxData(int i) {
        return i < boxes.length ? boxes[i] : 0;
    }

    // the rectangle {x1, y1, x2, y2} that frame id covers when drawn at (x, y)
    final void frameBounds(int x, int y, short id, short[] out, int trans) {
        short[] f = frames[id];
        out[0] = (short) (x + f[5]);
        out[1] = (short) (y + f[6]);
        out[2] = (short) (out[0] + f[3]);
        out[3] = (short) (out[1] + f[4]);
    }

    final String findAction(int group, int index) {
        // The first row whose group and index both match wins. "" comes back when no row matches.
        for (int i = 0; i < prompts.length; i++) {
            if (lookup(prompts, i, 0, -1, null, false) == group && lookup(prompts, i, 1, -1, null, false) == index) {
                return prompts[i][2];
            }
        }
        return "";
    }

    // --------------------------------------------------------------- drawing

    // draws frame `index` of an animation (the index wraps) inside clip {x1, y1, x2, y2}, or the whole screen
    static void drawFrame(Graphics g, short[] anim, int x, int y, int index, int trans, short[] clip, int w, int h) {
        if (anim == null || anim.length == 0) {
            return;
        }
        // The double modulo wraps negative indices too: index -1 of 4 frames gives (-1 % 4 + 4) %
        // 4 = 3.
        short[] f = frames[anim[(index % anim.length + anim.length) % anim.length]];
        // A frame with a negative sheet is a layout point only, and there is nothing to draw.
        if (f[0] < 0) {
            return;
        }
        // The caller's clip is saved here and restored after drawing.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        if (clip != null) {
            g.setClip(clip[0], clip[1], clip[2] - clip[0], clip[3] - clip[1]);
        } else {
            // Undoing the translation makes the clip cover exactly the screen, in the translated
            // coordinates.
            g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth, screenHeight);
        }
        // Narrowing the clip to the frame's rectangle lets only this frame's part of the shared
        // sheet show.
        g.clipRect(x + f[5], y + f[6], f[3], f[4]);
        // The whole sheet is drawn, shifted so that the frame's cell (f[1], f[2]) lands on the
        // frame's rectangle.
        g.drawImage(sheets[f[0]], x + f[5] - f[1], y + f[6] - f[2], Graphics.LEFT | Graphics.TOP);
        g.setClip(cx, cy, cw, ch);
    }

    // frame `frame` of an animation of a sheet, or all its frames when frame < 0
    static void drawSprite(Graphics g, short[][] sheet, int x, int y, int anim, int frame, short[] clip) {
        if (frame >= 0) {
            drawFrame(g, sheet[anim], x, y, frame, -1, clip, 0, 0);
            return;
        }
        for (int i = 0; i < sheet[anim].length; i++) {
            drawFrame(g, sheet[anim], x, y, i, -1, clip, 0, 0);
        }
    }

    // a filled box with a border
    static void drawPanel(Graphics g, int x, int y, int w, int h, int color, int a, int b, int c, int d, int e) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
        g.setColor(0x5a362c);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
    }

    // text in colour c1 with an outline in c2
    static void drawText(String s, int x, int y, Graphics g, int c1, int c2, int anchor) {
        // The outline is drawn at four one-pixel offsets first, so the fill drawn last sits on top
        // of it.
        g.setColor(c2);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.setColor(c1);
        g.drawString(s, x, y, anchor);
    }

    // a floating number, risen as far as its age (frame) says
    final void drawNumber(Graphics g, Vector digits, int x, int y, int frame, String s, short[] clip) {
        short[] c = (short[]) digits.elementAt(0);
        short[] rise = (short[]) digits.elementAt(1);
        // The age is clamped, so a number older than the rise table stays at its last height. The
        // colour is packed as 0xRRGGBB.
        drawText(s, x - font.stringWidth(s) / 2, y - lineHeight - rise[clamp(frame, rise.length - 1)], g, c[0] << 16 | c[1] << 8 | c[2], 0, Graphics.LEFT | Graphics.TOP);
    }

    // point `point` of layout frame `frame` of a sheet, placed at (x, y)
    final short[] getAnchor(short[] out, short[][] sheet, int x, int y, int frame, int point) {
        if (out == null) {
            out = new short[4];
        }
        frameBounds(x, y, sheet[frame][point], out, -1);
        return out;
    }

    // ---------------------------------------------------------- the game thread

    final void start(Game g) {
        game = g;
        // Only one thread is made while one is registered. After stop() clears the field, start()
        // makes a new one.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    final void stop() {
        thread = null;
    }

    public final void run() {
        // stop() only clears the field, so the loop ends after its current pass. The identity
        // check also ends an older thread once a newer one is registered.
        while (thread == Thread.currentThread()) {
            if (!paused) {
                tick();
            }
            // Repainting and sleeping go on while paused, so only the game logic stops.
            step();
            sleep(delay);
        }
    }

    // one tick: the keys go to the dialog, the list, the screen on top, or the hero; then the world moves
    final void tick() {
        Game.frameCounter[0]++;
        int key = readCommand();
        DialogManager dialog = DialogManager.getDialog(game);
        // An open dialog takes every key and stops the world for as long as it stays open.
        if (dialog.isOpen()) {
            if (key != 0) {
                dialog.key(key);
            }
            return;
        }
        // When gameVar(0, 0, false) reads 14 and no list or screen is up, the in-game list opens
        // with its cursor reset.
        if (screenMode != 0 && game.gameVar(0, 0, false) == 14 && game.events.size() == 0 && menu == null) {
            switchScreen(4, gameScreen, false);
        }
        if (menu != null) {
            pick(key);
        } else if (game.events.size() > 0) {
            Object top = game.events.lastElement();
            // A screen on top of the world advances only when a key arrives.
            if (key == 0) {
                return;
            } else if (top instanceof ShopMenu) {
                ((ShopMenu) top).handleKeyAction(key);
            } else if (top instanceof UpgradeScreen) {
                ((UpgradeScreen) top).handleKey(key);
            } else {
                ((ScriptStep) top).run(key);
            }
            // Each key handled by a screen clears the exit request.
            game.exitRequested = false;
        } else if (screenMode != 0 && game.player != null) {
            game.setState(-1, 0);
            game.key = key;
            game.update();
            // update() can remove the hero, so the camera and draw list are rebuilt only if it is
            // still there.
            if (game.player != null) {
                game.camera.follow(game.player);
                game.drawList.removeAllElements();
                for (int i = 0; i < game.actors.size(); i++) {
                    game.refresh((Actor) game.actors.elementAt(i));
                }
            }
        }
    }

    // the cursor of the list on show, and what its entries do
    private void pick(int key) {
        if (key == 0) {
            return;
        }
        // The cursor moves before the fire check. The fire keys are not arrow keys, so they leave
        // the cursor where it is.
        cursor = wrapIndex(cursor, menu.length, key, 6);
        boolean fire = key == -5 || key == -6 || key == '5';
        if (menu == mainMenu && fire) {
            if (cursor == 0) {
                game.newGame();
            } else if (cursor == 1) {
                // Continue tries to load a save. With no hero afterwards, the list stays on the
                // main menu under a message.
                new PurchaseAction(game).run(false);
                if (game.player == null) {
                    DialogManager.getDialog(game).show("没有存档", null, 2);
                    return;
                }
            } else {
                CatMID.instance.exit();
                return;
            }
            switchScreen(1, null, false);
        } else if (menu == gameScreen && (fire || key == -7)) {
            // Key -7 always acts as "返回游戏", wherever the cursor is.
            int item = key == -7 ? 2 : cursor;
            if (item == 0 || item == 1) {
                BaseScreen.screenId = item == 0 ? 7 : 5;
                game.events.addElement(item == 0 ? (BaseScreen) new ShopMenu(game) : new UpgradeScreen(game));
            } else if (item == 2) {
                game.gameVar(0, 0, true);
            } else {
                // Returning to the main menu is left to the action handler, so this list's screen
                // mode is not changed here.
                game.actionHandler.executeAction(3, 6, (byte) 0, (byte) 0);
                return;
            }
            // The cursor is kept so that the list reopens on the same entry.
            switchScreen(1, null, true);
        }
    }

    // shows a list (null: none) in screen mode `mode`; keep: the cursor stays
    final void switchScreen(int mode, String[] items, boolean keep) {
        screenMode = mode;
        menu = items;
        if (!keep) {
            cursor = 0;
        }
    }

    // scene 0 is the main menu; item is the entry the cursor starts on (-1: the first)
    final void changeScene(int scene, int item) {
        switchScreen(scene, scene == 0 ? mainMenu : null, false);
        // Only items above 0 move the cursor, so 0 and -1 both start on the first entry.
        if (item > 0) {
            cursor = item;
        }
    }

    // lets go of the world of a game that ends
    final void release(Game g) {
        g.actors.removeAllElements();
        g.drawList.removeAllElements();
        g.events.removeAllElements();
        g.actionHandler.pendingSpawns.removeAllElements();
        g.gameVar(0, 0, true);
    }

    final void cleanup() {
        clearKeys();
        menu = null;
    }

    // one repaint, waited for
    final void step() {
        repaint();
        serviceRepaints();
    }

    final void refresh() {
        repaint();
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    // ------------------------------------------------------------------ keys

    protected final void keyPressed(int code) {
        // Keys arrive on the event thread and are read on the game thread, hence the lock. Beyond
        // 8 unread keys, new presses are dropped.
        synchronized (keys) {
            if (keyCount < keys.length) {
                keys[keyCount++] = code;
            }
        }
    }

    protected final void keyRepeated(int code) {
        // A held key is queued again on every repeat, just like a new press.
        keyPressed(code);
    }

    // the oldest key pressed and not read yet, 0 when none
    final int readCommand() {
        synchronized (keys) {
            if (keyCount == 0) {
                return 0;
            }
            int k = keys[0];
            // The queue shifts down, so keys are read in the order they were pressed.
            System.arraycopy(keys, 1, keys, 0, --keyCount);
            return k;
        }
    }

    final void clearKeys() {
        synchronized (keys) {
            keyCount = 0;
        }
    }

    protected final void hideNotify() {
        paused = true;
    }

    protected final void showNotify() {
        paused = false;
    }

    // ----------------------------------------------------------------- paint

    protected final void paint(Graphics g) {
        g.setFont(font);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The title shows on the main menu and whenever there is no hero. game must already be
        // set, because its events are read below.
        if (screenMode == 0 || game.player == null) {
            drawText("神幻录-神刀传奇", screenWidth / 2, screenHeight / 4, g, 0xffe9bd, 0x5a362c, Graphics.HCENTER | Graphics.TOP);
        } else if (Game.overlayMode) {
            Game.drawOverlay(g);
        } else {
            paintWorld(g);
        }
        if (game.events.size() > 0) {
            Object top = game.events.lastElement();
            if (top instanceof ShopMenu) {
                ((ShopMenu) top).drawMenu(g);
            } else if (top instanceof UpgradeScreen) {
                ((UpgradeScreen) top).paint(g);
            } else {
                ((ScriptStep) top).paint(g);
            }
        }
        // The clip is reset because the screens drawn above may leave it narrowed.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (menu != null) {
            int h = menu.length * (lineHeight + 4) + 8;
            int y = (screenHeight - h) / 2;
            drawPanel(g, 30, y, screenWidth - 60, h, 0xffe9bd, 16, 16, 0, 5, 3);
            for (int i = 0; i < menu.length; i++) {
                drawText(menu[i], screenWidth / 2, y + 6 + i * (lineHeight + 4), g, i == cursor ? 0xff0000 : 0x5a362c, 0xd09568, Graphics.HCENTER | Graphics.TOP);
            }
        }
        // The dialog is drawn last, so it covers the world, the screens and the list.
        DialogManager.getDialog(game).draw(g);
    }

    // the world as SmsOrderCanvas draws it behind its dialog: map, ground drops, objects, hero, foreground
    private void paintWorld(Graphics g) {
        Camera camera = game.camera;
        camera.prepare(g);
        if (!camera.tryDrawEvent(g)) {
            camera.drawMap(g);
        }
        camera.drawDrops(g);
        camera.drawObjects(g);
        if (camera.shakeTime > 0) {
            // With a shake, the hero and the foreground are drawn with the camera offset taken
            // off.
            g.translate(-camera.offsetX, -camera.offsetY);
        }
        game.player.draw(g);
        camera.drawForeground(g);
        Game.drawOverlay(g);
    }
}
