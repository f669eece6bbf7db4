package jdev;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The world: the map and its actors, scripts and quests, the hero, the camera, and the tile maths. */
public final class Game {
    // facing 0 down, 1 right, 2 up, 3 left
    static byte[][] DIRECTIONS = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}};
    static int[] frameCounter = new int[1];
    static int dirtyFlags;
    // the fade of ActionHandler's overlay command: only the overlay is drawn while it runs
    static boolean overlayMode;
    // an SMS order dialog has been shown
    static boolean dialogShown;

    ScreenUtil screen;
    Player player;
    ActionHandler actionHandler;
    AiController aiController;
    Camera camera;
    Overlay overlay;
    DialogManager dialog;
    PathBuffer pathBuffer;
    Vector actors = new Vector();
    // the screens on top of the world (shop, upgrades, quest), the last one on show
    Vector events = new Vector();
    // the actors on screen, in drawing order
    Vector drawList = new Vector();

    // cells: tile in bits 0..7, object in bits 8..15
    int[][] map;
    /**
     * placeUnit reads shifts[kind + 1]: layer 0 (the tile) sits at bit 0 and layer 1 (the object)
     * at bit 8. isWall and drawTiles take the tile through shifts[1] and masks[0].
     */
    int[] shifts = {0, 0, 8};
    int[] masks = {0xff, 0xff};
    // two entries a tile t, at 2t-2 and 2t-1; the low nibble of the second one blocks the way
    byte[] cellFlags;
    // [2..5] the tiles on screen x0, y0, x1, y1; [6], [7] the offset from world to screen
    short[] viewport = new short[8];
    // [0]: hit sparks and map objects; [1]: units searched by kind (effects, missiles, markers, spawns)
    short[][] spriteGroups;
    // per map, per script id: actors hidden by script op 8
    byte[][] visibility = new byte[256][];
    // [10], [11]: the tile size
    short[] config = new short[12];
    // offset of the quest markers over the actors' heads
    short[] screenSize = new short[2];
    short[] clipRect;
    int mapId, screenId;
    // the map on show and the one before it
    int state = -1, lastState = -1;
    // the camera's focus
    short cursorX, cursorY;
    byte stageArg;
    // the fade-in after a warp
    int delay;
    int[][] scripts;
    String[][] scriptVars;
    byte pendingScript = -1, pendingScriptArg = -1;
    // quests: state (1 active, 2 done, 3 closed), type, item or target, count needed, progress
    byte[][] slots;
    byte[][] bonuses = new byte[5][2];
    byte[] statusDurations = new byte[3];
    // upgrades: level 0..5 (0 locked), active
    byte[][] upgrades;
    String[] texts;
    int eliteKills, questKills, beastKills, killCount;
    boolean paused, skipping, scripted, busy, resolving, lock, highlight, showAll, textActive, movePending, bossInfoShown, exitRequested;
    // the key of this tick, for the hero
    int key;
    // the step of play under way (3: a warp), drawn by the camera
    int warpState = -1;

    private int[] vars = new int[8];
    private byte[] variants;
    private Random rand = new Random();
    private int tileUnit;
    // the settings rows of game.txt
    private String[][] settings;

    public Game(ScreenUtil screen) {
        this.screen = screen;
        actionHandler = new ActionHandler(this);
        aiController = new AiController(this);
        dialog = DialogManager.getDialog(this);
        clipRect = new short[]{0, 0, (short) ScreenUtil.screenWidth, (short) ScreenUtil.screenHeight};
        String[][] t = settings = screen.readTable("game");
        spriteGroups = new short[][]{numbers(t, "group0"), numbers(t, "group1")};
        short[] s = numbers(t, "tile");
        config[10] = s[0];
        config[11] = s[1];
        tileUnit = numbers(t, "tiles")[0];
        s = numbers(t, "flags");
        cellFlags = new byte[s.length];
        for (int i = 0; i < s.length; i++) {
            cellFlags[i] = (byte) s[i];
        }
        s = numbers(t, "ui");
        ScreenUtil.iconImage = ScreenUtil.animations[s[0]];
        ScreenUtil.cursorImage = ScreenUtil.animations[s[1]];
        ScreenUtil.arrowImage = ScreenUtil.animations[s[2]];
        s = numbers(t, "status");
        for (int i = 0; i < 3; i++) {
            statusDurations[i] = (byte) s[i];
        }
        String[] lines = screen.readLines("/data/texts.txt");
        // The ids in the first column of texts.txt must stay below 105, or the store throws.
        texts = new String[105];
        for (int i = 0; i < lines.length; i++) {
            String[] cells = ScreenUtil.split(lines[i], '\t');
            texts[Integer.parseInt(cells[0])] = cells[1];
        }
        screen.start(this);
    }

    // the numbers of the settings row that starts with name
    static short[] numbers(String[][] t, String name) {
        for (int i = 0; i < t.length; i++) {
            if (t[i][0].equals(name)) {
                short[] s = new short[t[i].length - 1];
                for (int k = 0; k < s.length; k++) {
                    s[k] = Short.parseShort(t[i][k + 1]);
                }
                return s;
            }
        }
        // Callers index the result at once, so every row they ask for must be in game.txt.
        return null;
    }

    // a new game on the start map, with the hero of the settings
    final void newGame() {
        reset();
        String[][] t = settings;
        short[] hero = numbers(t, "hero");
        player = new Player(this, hero[0]);
        short[] k = numbers(t, "keys");
        for (int i = 0; i < 4; i++) {
            player.keys[i] = k[i];
        }
        player.bagSize = numbers(t, "bag")[0];
        // This is set before setLevel so that the level is set on a hero already marked with
        // state[13] = 1. Missiles compare that value with their own side.
        player.state[13] = 1;
        player.setLevel(1, hero[1], false);
        short[] s = numbers(t, "upgrades");
        for (int i = 0; i < 8; i++) {
            upgrades[i][0] = (byte) s[i];
        }
        // Upgrade 0 starts chosen; the others start with the level from the settings and are not
        // active.
        upgrades[0][1] = 1;
        s = numbers(t, "start");
        select(s[0], s[1], s[2], s[3], false);
    }

    // what a game starts from: no world, the quests and upgrades of the data
    final void reset() {
        overlay = new Overlay();
        camera = new Camera(this);
        events.removeAllElements();
        actors.removeAllElements();
        drawList.removeAllElements();
        actionHandler.pendingSpawns.removeAllElements();
        DialogManager.getDialog(this).dismiss();
        vars = new int[8];
        ActionHandler.phase = false;
        overlayMode = false;
        paused = skipping = scripted = busy = lock = textActive = movePending = bossInfoShown = false;
        eliteKills = questKills = beastKills = killCount = 0;
        visibility = new byte[256][];
        String[][] q = screen.quests;
        slots = new byte[q.length][5];
        for (int i = 0; i < q.length; i++) {
            for (int c = 0; c < 3; c++) {
                slots[i][c + 1] = (byte) ScreenUtil.lookup(q, i, c, 0, null, false);
            }
        }
        upgrades = new byte[8][2];
        ScreenUtil.delay = 50;
    }

    // loads a map, places its actors and the hero at (x, y), and runs the scripts of its start
    final void select(int id, int x, int y, int dir, boolean loading) {
        String[] lines = screen.readLines("/data/map" + id + ".txt");
        Vector placed = new Vector();
        Vector code = new Vector();
        Vector words = new Vector();
        int row = -1;
        for (int i = 0; i < lines.length; i++) {
            String[] c = ScreenUtil.split(lines[i], '\t');
            // The map rows follow the size line, one character per cell. Each row must be at least
            // as long as the width.
            if (row >= 0 && row < map.length) {
                for (int tx = 0; tx < map[row].length; tx++) {
                    // 'X', '.' and '~' give tiles 1, 2 and 3. Any other character gives 0, which
                    // isWall treats as blocked and drawTiles skips.
                    map[row][tx] = "X.~".indexOf(lines[i].charAt(tx)) + 1;
                }
                row++;
            } else if (c[0].equals("size")) {
                map = new int[Integer.parseInt(c[2])][Integer.parseInt(c[1])];
                row = 0;
            } else if (c[0].equals("actor")) {
                placed.addElement(c);
            } else if (c[0].equals("script")) {
                code.addElement(c);
            } else if (c[0].equals("text")) {
                words.addElement(c);
            }
        }
        // The table is sized by the highest script id plus one, at least 1. Ids with no script
        // line get empty code and no words.
        int n = 1;
        for (int i = 0; i < code.size(); i++) {
            n = Math.max(n, Integer.parseInt(((String[]) code.elementAt(i))[1]) + 1);
        }
        scripts = new int[n][];
        scriptVars = new String[n][];
        for (int i = 0; i < n; i++) {
            scripts[i] = new int[0];
            scriptVars[i] = new String[0];
        }
        for (int i = 0; i < code.size(); i++) {
            String[] c = (String[]) code.elementAt(i);
            int[] s = new int[c.length - 2];
            for (int k = 0; k < s.length; k++) {
                // The first two characters are dropped and the rest is read as hex. Going through
                // long lets words of 32 bits fit: "0x80000000" becomes Integer.MIN_VALUE, where
                // Integer.parseInt would throw.
                s[k] = (int) Long.parseLong(c[k + 2].substring(2), 16);
            }
            scripts[Integer.parseInt(c[1])] = s;
        }
        for (int i = 0; i < words.size(); i++) {
            String[] c = (String[]) words.elementAt(i);
            String[] s = new String[c.length - 2];
            System.arraycopy(c, 2, s, 0, s.length);
            scriptVars[Integer.parseInt(c[1])] = s;
        }
        variants = new byte[n];
        if (visibility[id] == null) {
            visibility[id] = new byte[256];
        }

        // This must come before state is overwritten, or the previous map is lost.
        lastState = state;
        state = mapId = screenId = id;
        vars[2] = id;
        actors.removeAllElements();
        drawList.removeAllElements();
        actionHandler.pendingSpawns.removeAllElements();
        for (int i = 0; i < actionHandler.activeSprites.size(); i++) {
            ((Missile) actionHandler.activeSprites.elementAt(i)).state[3] = -1;
        }
        pathBuffer = new PathBuffer(this);
        for (int i = 0; i < placed.size(); i++) {
            String[] c = (String[]) placed.elementAt(i);
            int unit = Integer.parseInt(c[1]);
            Actor a = new Actor(this);
            short[][] frames = ScreenUtil.animations[unit];
            // An actor gets true only if it has frames and bits 4..9 of its frame info are not 50.
            a.init(frames != null && (screen.frameInfo[unit] >> 4 & 63) != 50);
            a.spawn(Integer.parseInt(c[2]), Integer.parseInt(c[3]), frames, screen.frameInfo[unit], Integer.parseInt(c[4]), unit);
            actors.addElement(a);
        }
        player.state[0] = player.state[2] = (byte) x;
        player.state[1] = player.state[3] = (byte) y;
        tileToPixel(x, y, player.vars);
        player.path.removeAllElements();
        player.setAction(dir, dir, ActionHandler.phase ? 12 : 0);
        // The hero is always the last actor. The loop below stops one short of the end, so it
        // skips him.
        actors.addElement(player);
        camera.follow(player);
        // trigger 1 starts every actor; actors hidden by op 8 stay hidden
        for (int i = 0; i < actors.size() - 1; i++) {
            Actor a = (Actor) actors.elementAt(i);
            a.update(1, 0);
            // The script id is read unsigned, so ids 128..255 index the table rather than going
            // negative.
            if (visibility[id][a.state[8] & 0xff] > 0) {
                a.state[7] = -1;
            }
        }
        if (!loading) {
            // A load passes loading = true, so the map's start event does not fire a second time.
            aiController.triggerEvent(1, true);
        }
        screen.clearKeys();
    }

    // one tick of every actor and missile, the camera and the hero's counters
    final void update() {
        int k = key;
        // The key is cleared before the actors run, so it is taken only once, on this tick.
        key = 0;
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            a.update(-1, a == player ? k : 0);
            // An actor's update can end the game and clear player. Stop at once, before anything
            // else touches him.
            if (player == null) {
                return;
            }
        }
        for (int i = 0; i < actionHandler.activeSprites.size(); i++) {
            ((Missile) actionHandler.activeSprites.elementAt(i)).update();
        }
        camera.update();
        if (overlay != null && overlay.delay > 0) {
            overlay.delay--;
        }
        if (delay > 0) {
            // With 16 per tick and delay / 32 + 1 shaded rows, a delay of 64 darkens 3 of every 4
            // rows and fades out in 4 ticks.
            delay -= 16;
        }
        if (player.hitCountTimer > 0 && --player.hitCountTimer == 0) {
            player.hitCount = 0;
        }
        if (player.bossBarTimer > 0 && --player.bossBarTimer == 0) {
            bossInfoShown = false;
        }
        // the active upgrades give their bonus by level
        for (int i = 0; i < bonuses.length; i++) {
            // Only upgrades 0..4 give a bonus. The value is in upgrades.txt column 11 plus the
            // level.
            bonuses[i][0] = (byte) ScreenUtil.lookup(screen.upgradeData, i, 11 + upgrades[i][0], 0, null, false);
            bonuses[i][1] = upgrades[i][1];
        }
        // the hero's death has played: back to the main menu
        if (player.hp[0] <= 0 && player.state[7] < 0) {
            actionHandler.executeAction(3, 6, (byte) 0, (byte) 0);
        }
    }

    final int random(int n) {
        // The >>> 1 clears the sign bit, so the result is 0..n-1.
        return n <= 0 ? 0 : (rand.nextInt() >>> 1) % n;
    }

    // the centre of a tile, in pixels
    final void tileToPixel(int tx, int ty, short[] out) {
        // The tile's centre: with tiles 16 wide, tile 3 gives x = 56.
        out[0] = (short) (tx * config[10] + config[10] / 2);
        out[1] = (short) (ty * config[11] + config[11] / 2);
    }

    // the tile under a pixel, on the map or not (actors and missiles stop at its edge), or the centre of that tile
    final short[] toTile(int x, int y, short[] out, boolean tiles) {
        if (out == null) {
            out = new short[2];
        }
        int tx = floorDiv(x, config[10]);
        int ty = floorDiv(y, config[11]);
        if (tiles) {
            out[0] = (short) tx;
            out[1] = (short) ty;
        } else {
            tileToPixel(tx, ty, out);
        }
        return out;
    }

    private static int floorDiv(int a, int b) {
        // This rounds toward minus infinity, where Java's / rounds toward zero: -1 / 16 gives -1,
        // not 0. Without it, pixels just left of or above the map would map to tile 0.
        return a >= 0 ? a / b : -((b - 1 - a) / b);
    }

    final short[] stepFrom(int x, int y, int speed, int dir) {
        return new short[]{(short) (x + DIRECTIONS[dir][0] * speed), (short) (y + DIRECTIONS[dir][1] * speed)};
    }

    // whether a tile is off the map or blocks the way
    final boolean isWall(int tx, int ty) {
        // All rows are assumed as wide as row 0.
        if (tx < 0 || ty < 0 || ty >= map.length || tx >= map[0].length) {
            return true;
        }
        int t = map[ty][tx] >> shifts[1] & masks[0];
        // Tile t uses flag entries 2t-2 and 2t-1. Tile 0 has no entries and always blocks.
        return t == 0 || (cellFlags[2 * t - 1] & 15) != 0;
    }

    /**
     * What a tile-sized body at (x, y) runs into: self for a wall, else another actor standing there, else null.
     * A missile is a point, and only meets the actors it can hit.
     */
    final Actor actorAt(int x, int y, Actor self, boolean f, Missile missile, int mode) {
        // A body is a tile less one pixel. With tiles 16 wide, h = 7, so a body centred at 56
        // spans 49..63 and covers tile 3 only. One pixel off the centre, it overlaps the next
        // tile.
        int h = missile != null ? 0 : config[10] / 2 - 1;
        int x0 = floorDiv(x - h, config[10]), x1 = floorDiv(x + h, config[10]);
        int y0 = floorDiv(y - h, config[11]), y1 = floorDiv(y + h, config[11]);
        for (int ty = y0; ty <= y1; ty++) {
            for (int tx = x0; tx <= x1; tx++) {
                if (isWall(tx, ty)) {
                    return self;
                }
            }
        }
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            if (a != self && a.frames != null && !a.isInactive(missile != null)
                    && a.state[0] >= x0 && a.state[0] <= x1 && a.state[1] >= y0 && a.state[1] <= y1
                    && (missile == null || (a.state[13] == 1 ? 1 : 0) != missile.state[12])) {
                return a;
            }
        }
        return null;
    }

    final int gameVar(int index, int value, boolean set) {
        if (set) {
            vars[index] = value;
        }
        return vars[index];
    }

    // the variant of a script of this map: its commands with another condition do not run
    final int scriptValue(int map, int id, int value, boolean set) {
        // Ids outside this map's scripts read 0 and cannot be set.
        if (id < 0 || id >= variants.length) {
            return 0;
        }
        if (set) {
            variants[id] = (byte) value;
        }
        return variants[id];
    }

    // an SMS purchase: the order dialog with the fee table's row for this item and index
    final boolean tryFlag(int item, int times, int index) {
        String[][] f = screen.fees;
        for (int i = 0; i < f.length; i++) {
            if (ScreenUtil.lookup(f, i, 0, -1, null, false) == item && ScreenUtil.lookup(f, i, 1, -1, null, false) == index) {
                return SmsOrderCanvas.getInstance(screen, this).showOrder(item, f[i][2], f[i][3], f[i][4], times, index);
            }
        }
        return false;
    }

    /**
     * A change the hud shows. The counts may have grown (a kill, a level, gold, an order): each upgrade rises while
     * its count reaches the next level's threshold (upgrades.txt columns 17-21).
     */
    final void updateProgress(int what, boolean f) {
        dirtyFlags |= 1;
        int level = player.state[5];
        // Upgrades 3, 4 and 7 follow the hero's level, upgrade 5 his gold, and the rest the kill
        // counts.
        int[] counts = {eliteKills, questKills, beastKills, level, level, player.gold, killCount, level};
        for (int i = 0; i < 8; i++) {
            int old = upgrades[i][0];
            // A threshold missing from the data reads as Integer.MAX_VALUE and is never reached.
            // One call can raise an upgrade several levels, up to 5.
            while (upgrades[i][0] < 5 && counts[i] >= ScreenUtil.lookup(screen.upgradeData, i, 17 + upgrades[i][0], Integer.MAX_VALUE, null, false)) {
                upgrades[i][0]++;
            }
            // the chosen upgrade 7 gives the max hp of its new level, as choosing it does
            if (i == 7 && upgrades[7][1] == 1) {
                // The old level's hp is taken back before the new one is given. If the level did
                // not change, the two cancel out.
                applyUpgradeBonus(old, -1);
                applyUpgradeBonus(upgrades[7][0], 1);
            }
        }
    }

    // the equipment set an item belongs to (0: none)
    final int equipSet(int item) {
        return ScreenUtil.lookup(screen.equipData, item - 1, 16, 0, null, false);
    }

    // how many of an item (kind 0, or kind 5 for materials) the hero carries
    final byte countItems(int item, boolean material, boolean f) {
        int n = 0;
        for (int i = 0; i < player.inventory.length; i++) {
            // Ids are stored as bytes, so an id above 127 is compared in its wrapped form.
            if (player.inventory[i][0] == (byte) item && player.inventory[i][1] == (material ? 5 : 0)) {
                n += player.inventory[i][2];
            }
        }
        // Counts above 127 wrap when cast to byte.
        return (byte) n;
    }

    // a quest whose progress reaches the count is done; its giver shows it
    final void refreshSlot(int id) {
        // Only an active quest (state 1) can become done.
        if (slots[id][0] == 1 && slots[id][4] >= slots[id][3]) {
            slots[id][0] = 2;
            actionHandler.updateTargets(null, 0, ScreenUtil.lookup(screen.quests, id, 3, 0, null, false), 4, 0);
        }
    }

    // puts a unit on the layer `kind` of the cell numbered pos
    final void placeUnit(int unit, int pos, int kind, boolean f) {
        // Cells are numbered row by row. On a map 20 wide, pos 45 is row 2, column 5.
        int[] row = map[pos / map[0].length];
        int x = pos % map[0].length;
        // Only the layer's own bits are cleared and rewritten: layer 0 is bits 0..7 and layer 1 is
        // bits 8..15.
        row[x] = row[x] & ~(masks[kind] << shifts[kind + 1]) | (unit & masks[kind]) << shifts[kind + 1];
    }

    final void setState(int s, int arg) {
        warpState = s;
    }

    // places the view so that (x, y) is in the middle, inside the map
    final void centerOn(short x, short y, boolean f, boolean g) {
        int w = map[0].length * config[10], h = map.length * config[11];
        int sw = ScreenUtil.screenWidth, sh = ScreenUtil.screenHeight;
        // A map narrower than the screen is centred. A wider one keeps the offset in sw - w..0.
        // With sw = 176 and w = 320, x = 40 gives 0 and x = 300 gives -144, so the map's edge is
        // never passed.
        int ox = w <= sw ? (sw - w) / 2 : Math.max(sw - w, Math.min(0, sw / 2 - x));
        int oy = h <= sh ? (sh - h) / 2 : Math.max(sh - h, Math.min(0, sh / 2 - y));
        viewport[6] = (short) ox;
        viewport[7] = (short) oy;
        viewport[2] = (short) (-ox / config[10]);
        viewport[3] = (short) (-oy / config[11]);
        // The + 1 takes in the tile cut by the screen's edge. drawTiles clamps the range to the
        // map.
        viewport[4] = (short) ((sw - ox) / config[10] + 1);
        viewport[5] = (short) ((sh - oy) / config[11] + 1);
        camera.ease();
    }

    // puts an actor on screen into the drawing order
    final void refresh(Actor a) {
        if (a.isInRegion(clipRect) && !drawList.contains(a)) {
            int i = 0;
            // A new actor goes after those with equal priority, so equal actors keep the order
            // they came in.
            while (i < drawList.size() && ((Actor) drawList.elementAt(i)).priority(0) <= a.priority(0)) {
                i++;
            }
            drawList.insertElementAt(a, i);
        }
    }

    // the tile layer inside the view
    final void drawTiles(Graphics g) {
        for (int ty = Math.max(0, viewport[3]); ty < Math.min(map.length, viewport[5]); ty++) {
            for (int tx = Math.max(0, viewport[2]); tx < Math.min(map[0].length, viewport[4]); tx++) {
                int t = map[ty][tx] >> shifts[1] & masks[0];
                if (t > 0) {
                    ScreenUtil.drawFrame(g, ScreenUtil.animations[tileUnit][t - 1], tx * config[10] + config[10] / 2 + viewport[6],
                            ty * config[11] + config[11] / 2 + viewport[7], frameCounter[0] / 4, -1, null, 0, 0);
                }
            }
        }
    }

    // the screen's fade while overlayMode; otherwise the darkening, the mood and the fade-in after a warp
    static void drawOverlay(Graphics g) {
        Game game = CatMID.instance.game;
        Overlay o = game.overlay;
        int w = ScreenUtil.screenWidth, h = ScreenUtil.screenHeight;
        if (overlayMode) {
            // Brightness 100 gives black and 0 gives white: at 50, v = 127.
            int v = 255 * (100 - o.brightness) / 100;
            g.setColor(v, v, v);
            g.fillRect(0, 0, w, h);
            return;
        }
        if (o != null && o.darkened) {
            shade(g, 0, 2);
        }
        if (o != null && o.delay > 0 && o.mood > 0) {
            shade(g, Overlay.MOODS[o.mood % Overlay.MOODS.length], 1);
        }
        if (game.delay > 0) {
            // From level 4 on, every row is shaded.
            shade(g, 0, game.delay / 32 + 1);
        }
    }

    // the screen under lines of a colour: level of every 4 rows
    private static void shade(Graphics g, int color, int level) {
        g.setColor(color);
        for (int y = 0; y < ScreenUtil.screenHeight; y++) {
            // A level of 2 shades rows 0 and 1 of every 4, half the screen.
            if (y % 4 < level) {
                g.drawLine(0, y, ScreenUtil.screenWidth, y);
            }
        }
    }

    // ---------------------------------------------------------------- upgrades

    final String getUpgradeName(int i) {
        return upgradeText(i, 0);
    }

    final String getCurrentEffect(int i) {
        return upgradeText(i, upgrades[i][0]);
    }

    final String getNextEffect(int i) {
        return upgradeText(i, upgrades[i][0] + 1);
    }

    final String getUpgradeCost(int i) {
        return upgradeText(i, 6 + upgrades[i][0]);
    }

    final String getUpgradeHint(int i) {
        return upgradeText(i, 11);
    }

    private String upgradeText(int i, int col) {
        String[] out = {""};
        ScreenUtil.lookup(screen.upgradeData, i, col, 0, out, false);
        return out[0];
    }

    // the max hp of upgrade 7 at a level, given (sign 1) or taken back (sign -1)
    final void applyUpgradeBonus(int level, int sign) {
        // This uses the same column as the bonus: 11 plus the level.
        player.hp[1] += sign * ScreenUtil.lookup(screen.upgradeData, 7, 11 + level, 0, null, false);
    }
}
