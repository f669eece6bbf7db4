/*
 * Saves and loads the whole game as one record in the device's record store. The record holds the
 * purchases and cooldowns, then an int map id, then the hero's own saved fields, his counters,
 * hotkeys and byte tables, the game's tables and its four kill counts. write and read walk the
 * same fields in the same order, so a field added to one must go in the other at the same place.
 * loadPurchases stops reading right after the map id.
 */
package jdev;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** The save: the purchases, the map, the hero and his things, the quests, the upgrades and what they count, in one record. */
final class PurchaseAction {
    private static final String STORE = "shendao";
    private Game game;
    private boolean purchasesOnly;

    PurchaseAction(Game game) {
        this.game = game;
    }

    final void execute() {
        run(true);
    }

    // the purchases of the save alone, when the program starts: every later save writes them back
    final void loadPurchases() {
        purchasesOnly = true;
        run(false);
        purchasesOnly = false;
    }

    // saves the game (true), or loads the saved one (false: the game stays without a hero when there is none)
    final void run(boolean save) {
        try {
            if (save) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                write(new DataOutputStream(bytes));
                byte[] b = bytes.toByteArray();
                RecordStore rs = RecordStore.openRecordStore(STORE, true);
                try {
                    // The store keeps one record: the first save adds it, and every later save
                    // overwrites record 1, the id the first added record gets.
                    if (rs.getNumRecords() == 0) {
                        rs.addRecord(b, 0, b.length);
                    } else {
                        rs.setRecord(1, b, 0, b.length);
                    }
                } finally {
                    rs.closeRecordStore();
                }
            } else {
                // Opening with false throws a RecordStoreException when no store exists yet; the
                // catch below takes that as no save.
                RecordStore rs = RecordStore.openRecordStore(STORE, false);
                byte[] b;
                try {
                    b = rs.getRecord(1);
                } finally {
                    rs.closeRecordStore();
                }
                // The store is already closed here, so a read that fails partway leaves the record
                // untouched.
                read(new DataInputStream(new ByteArrayInputStream(b)));
            }
        } catch (RecordStoreException e) {
            // A failed load stays silent, while a failed save prints its trace and the game goes
            // unsaved.
            if (save) {
                e.printStackTrace();
            }
            // else no save yet
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void write(DataOutputStream dos) throws IOException {
        dos.write(ScreenUtil.purchased);
        dos.write(ScreenUtil.cooldowns);
        Player p = game.player;
        if (p == null) {
            // -1 in place of the map id marks a save without a hero, and read stops at it.
            dos.writeInt(-1);
            return;
        }
        dos.writeInt(game.mapId);
        p.save(dos);
        dos.writeInt(p.gold);
        dos.writeInt(p.expRange[0]);
        dos.writeInt(p.expRange[1]);
        dos.writeInt(p.bagSize);
        dos.writeInt(p.carried);
        dos.writeInt(p.storyStage);
        dos.writeInt(p.skillPoints);
        for (int i = 0; i < 4; i++) {
            dos.writeInt(p.keys[i]);
        }
        rows(dos, null, p.equipment);
        rows(dos, null, p.inventory);
        rows(dos, null, new byte[][]{p.ownedItems, p.targetX});
        rows(dos, null, game.slots);
        rows(dos, null, game.upgrades);
        dos.writeInt(game.eliteKills);
        dos.writeInt(game.questKills);
        dos.writeInt(game.beastKills);
        dos.writeInt(game.killCount);
    }

    private void read(DataInputStream dis) throws IOException {
        dis.readFully(ScreenUtil.purchased);
        dis.readFully(ScreenUtil.cooldowns);
        int map = dis.readInt();
        // Returning before game.reset leaves the current game as it is when only the purchases are
        // wanted.
        if (map < 0 || purchasesOnly) {
            return;
        }
        game.reset();
        // A fresh hero on unit 0 at (0, 0) is built first, and the saved fields then overwrite
        // his.
        Player p = new Player(game, 0);
        game.player = p;
        p.load(dis);
        // The animations are not in the record, so they are looked up again from the restored
        // spawnIndex.
        p.frames = ScreenUtil.animations[p.spawnIndex];
        p.gold = dis.readInt();
        p.expRange[0] = dis.readInt();
        p.expRange[1] = dis.readInt();
        p.bagSize = dis.readInt();
        p.carried = dis.readInt();
        p.storyStage = dis.readInt();
        p.skillPoints = dis.readInt();
        for (int i = 0; i < 4; i++) {
            p.keys[i] = dis.readInt();
        }
        rows(null, dis, p.equipment);
        rows(null, dis, p.inventory);
        rows(null, dis, new byte[][]{p.ownedItems, p.targetX});
        rows(null, dis, game.slots);
        rows(null, dis, game.upgrades);
        game.eliteKills = dis.readInt();
        game.questKills = dis.readInt();
        game.beastKills = dis.readInt();
        game.killCount = dis.readInt();
        // Placing the hero comes last, after every saved field and count is back, using his saved
        // tile (state[0], state[1]) and state[9].
        game.select(map, p.state[0], p.state[1], p.state[9], true);
    }

    // writes the rows of a table, or reads them into it
    private static void rows(DataOutputStream dos, DataInputStream dis, byte[][] t) throws IOException {
        // No lengths go into the record: each row is filled to the length its array already has,
        // so the table shapes must match between saving and loading.
        for (int i = 0; i < t.length; i++) {
            if (dos != null) {
                dos.write(t[i]);
            } else {
                dis.readFully(t[i]);
            }
        }
    }
}
