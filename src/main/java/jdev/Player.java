package jdev;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The hero: his purse, bag, equipment and hotkeys, his keys in the game, and the hud. */
public final class Player extends Actor {
    int gold;
    // bag capacity, and the items in it as ActionHandler.adjustCounter counts them
    int bagSize, carried;
    // exp gathered in this level, and the exp the level needs
    int[] expRange = {0, 50};
    // the story's stage, set by script op 4/1: from 2 on the shop's rows 6 and 7 open
    int storyStage, skillPoints;
    // equipment slots: item id, -, -, icon, refine level, ...
    byte[][] equipment = new byte[6][9];
    byte[] ownedItems = new byte[128];
    // bag slots: item id, kind, count
    byte[][] inventory = new byte[60][3];
    // skill ids on the keys 1, 3, 7, 9 (-1: none)
    int[] keys = {-1, -1, -1, -1};
    byte[] targetX = new byte[256];
    // item ids below this one are used up (consumables); the others are equipment
    byte firstEquipment = 8;
    // added to a quest's item id
    int extended;
    boolean anchorX, anchorY, leftBound, topBound, bottomBound, chainAttack;
    int bottomRight, charges, effectKind, hitFlash, pushDirection = -1, regenTimer;
    int hitCount, hitCountTimer, bossBarTimer, stunTimer, statusTimer;
    // the last hit named actor: max hp, hp, level, group, aggression
    int[] bossStats = new int[5];
    String bossName = "";
    // the direction of the next step, asked for while this one is walked (-1: stop after it)
    private int motion = -1;
    private short lastX, lastY;

    Player(Game g, int unit) {
        super(g);
        init(true);
        spawn(0, 0, ScreenUtil.animations[unit], g.screen.frameInfo[unit], 0, unit);
    }

    // the hero's keys in the game
    void onTick(int key, boolean flag) {
        Vector drops = game.actionHandler.pendingSpawns;
        for (int i = 0; i < drops.size(); i++) {
            short[] d = (short[]) drops.elementAt(i);
            // A drop is picked up when the hero reaches the box 7 pixels around it and the bag
            // takes it. The i-- keeps the next drop from being skipped.
            if (canReach(new short[]{(short) (d[1] - 7), (short) (d[2] - 7), (short) (d[1] + 7), (short) (d[2] + 7)})
                    && changeStat(d[0], d[3], d[4], true)) {
                drops.removeElementAt(i--);
            }
        }
        // This compares with the last tick before lastX and lastY move on. A hero who has not
        // moved counts as stopped.
        boolean still = vars[0] == lastX && vars[1] == lastY;
        lastX = vars[0];
        lastY = vars[1];
        if (game.movePending) {
            game.movePending = false;
            // A move asked for elsewhere drops the queued step, and this tick's keys go unused.
            motion = -1;
            return;
        }
        int idle = ActionHandler.phase ? 12 : 0;
        // Up, right, down and left map to the DIRECTIONS order: up is 2, down is 0.
        int dir = key == -1 || key == '2' ? 2 : key == -2 || key == '8' ? 0 : key == -3 || key == '4' ? 3 : key == -4 || key == '6' ? 1 : -1;
        // While a step is walked, the latest direction key is kept and used only once the step
        // ends.
        if (state[10] == 1 && path.size() == 0) {
            if (dir >= 0) {
                motion = dir;
            }
            short[] p = new short[2];
            game.tileToPixel(state[0], state[1], p);
            // a step ends on the middle of a tile, or against what stops it
            if (!still && (vars[0] != p[0] || vars[1] != p[1])) {
                return;
            }
            setAction(state[9], state[9], idle);
            dir = motion;
            motion = -1;
        }
        // Keys act only while idle (0 or 12) or attacking (3).
        if (hp[0] <= 0 || game.lock || state[10] != 0 && state[10] != 12 && state[10] != 3) {
            return;
        }
        if (state[10] == 3) {
            // fire during an attack goes on with the combo
            if ((key == -5 || key == '5') && chainAttack) {
                chainAttack = false;
                // The combo stops at stage 7.
                if (state[12] < 7) {
                    state[12]++;
                }
            }
            return;
        }
        int skill = key == '1' ? 0 : key == '3' ? 1 : key == '7' ? 2 : key == '9' ? 3 : -1;
        if (dir >= 0) {
            setAction(dir, dir, 1);
        } else if (key == -5 || key == '5') {
            short[] ahead = game.stepFrom(vars[0], vars[1], game.config[10], state[9]);
            Actor a = game.actorAt(ahead[0], ahead[1], this, true, null, 3);
            // An actor ahead first gets trigger 4. The hero swings only when there is none, when a
            // wall is ahead, or when that actor does not answer.
            if (a == null || a == this || !a.update(4, 0)) {
                state[12] = 0;
                setAction(state[9], state[9], 3);
            }
        } else if (skill >= 0 && keys[skill] >= 0 && dropTable[keys[skill]][1] > 0) {
            state[44] = (byte) keys[skill];
            game.actionHandler.castSkill(this, dropTable[keys[skill]], state[9]);
        } else if (key == '0' && ScreenUtil.purchased[7] == 1) {
            game.actionHandler.toggleMode(state[9]);
        } else if (key == -6) {
            game.gameVar(0, 14, true);
        }
    }

    final void setMotion(int dir, int steps) {
        motion = dir;
    }

    // exp won (times the bought factor unless raw); a full level raises the hero
    final void addExp(int amount, boolean raw) {
        if (!raw) {
            // With purchased[1] = 1, exp is doubled.
            amount *= ScreenUtil.purchased[1] + 1;
        }
        // Lost exp stops at 0 and never takes a level away.
        expRange[0] = Math.max(0, expRange[0] + amount);
        while (expRange[0] >= expRange[1] && state[5] < 99) {
            expRange[0] -= expRange[1];
            setLevel(state[5] + 1, sourceId, true);
            // Level n needs n * 50 exp: at level 3 the bar is 150. Levels stop at 99, and the
            // remaining exp is kept.
            expRange[1] = state[5] * 50;
        }
    }

    /** Gold (kind 4) into the purse, or count items of a kind into the bag (count < 0 takes them out). */
    final boolean changeStat(int id, int kind, int count, boolean bag) {
        if (kind == 4) {
            // For gold, id is the amount. The purse is capped at 999999.
            gold = Math.min(999999, gold + id);
            return true;
        }
        int slot = -1;
        // An item stacks on the first slot already holding it. A free slot is taken only when
        // adding.
        for (int i = 0; i < inventory.length && slot < 0; i++) {
            if (inventory[i][2] > 0 && inventory[i][0] == (byte) id && inventory[i][1] == kind) {
                slot = i;
            }
        }
        for (int i = 0; i < inventory.length && slot < 0 && count > 0; i++) {
            if (inventory[i][2] <= 0) {
                slot = i;
            }
        }
        // If there is no slot, or adjustCounter refuses, the bag is left as it was.
        if (slot < 0 || !game.actionHandler.adjustCounter(slot, kind, count, !bag)) {
            return false;
        }
        inventory[slot][0] = (byte) id;
        inventory[slot][1] = (byte) kind;
        // The count never goes below 0. A slot at 0 counts as free again, though it keeps its id
        // and kind.
        inventory[slot][2] = (byte) Math.max(0, inventory[slot][2] + count);
        return true;
    }

    // whether the hero has count of an item (kind 4: gold)
    final boolean hasItems(int kind, int id, int count) {
        if (kind == 4) {
            return gold >= count;
        }
        int n = 0;
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i][0] == (byte) id && inventory[i][1] == kind) {
                n += inventory[i][2];
            }
        }
        return n >= count;
    }

    // whether the hero can still act
    final boolean isAlive() {
        return hp[0] > 0 && state[10] != 5;
    }

    final void refreshCharges() {
        Game.dirtyFlags |= 1;
    }

    // the hud: hp and level, the boss bar, the hit counter
    final void draw(Graphics g) {
        int w = ScreenUtil.screenWidth;
        g.setColor(0);
        g.fillRect(2, 2, 62, 8);
        g.setColor(0xd02020);
        // The bar is 60 pixels at full hp. Math.max keeps a max hp of 0 from dividing by zero.
        g.fillRect(3, 3, 60 * hp[0] / Math.max(1, hp[1]), 6);
        ScreenUtil.drawText("Lv" + state[5] + " " + hp[0] + "/" + hp[1], 2, 11, g, 0xffffff, 0, Graphics.LEFT | Graphics.TOP);
        if (bossBarTimer > 0) {
            g.setColor(0);
            g.fillRect(w - 64, 2, 62, 8);
            g.setColor(0xe0a000);
            g.fillRect(w - 63, 3, 60 * bossStats[1] / Math.max(1, bossStats[0]), 6);
            ScreenUtil.drawText(bossName + " Lv" + bossStats[2], w - 2, 11, g, 0xffffff, 0, Graphics.RIGHT | Graphics.TOP);
        }
        if (hitCountTimer > 0 && hitCount > 1) {
            ScreenUtil.drawText(hitCount + "连击", w - 2, ScreenUtil.screenHeight / 3, g, 0xffe000, 0, Graphics.RIGHT | Graphics.TOP);
        }
    }
}
