/*
 * These tests cover the save round trip. The first saves at (3,2) by answering a dialog, then
 * overwrites every saved value, then chooses Continue from the main menu and checks that each
 * value comes back. The other two check that PurchaseAction still loads the save after
 * loadPurchases, and that Continue stays in the menu with a message when the record store
 * "shendao" is gone.
 */
package jdev;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
    // Continue, from the main menu
    private static void continueTheGame() {
        Host.midlet.screen.changeScene(0, 1);
        Host.press(-5);
    }

    @Test
    public void continueBringsBackTheSaveAtTheStone() throws Exception {
        Game game = Host.newGame();
        Host.place(game.player, 3, 2, 3);
        game.player.gold = 1234;
        // As in FightTest, 60 exp raises the hero to level 2 with 10 exp carried over.
        game.player.addExp(60, true);
        game.player.hp[0] = 50;
        // This gives three of item (0,0), which hasItems checks after loading.
        game.player.changeStat(0, 0, 3, true);
        game.slots[0][0] = 1;
        game.beastKills = 3;
        game.upgrades[6][0] = 2;
        Thread t = Host.answer(new int[]{-5});
        Host.press(-5);
        t.join();
        // Saving here also refills hp: 50 becomes hp[1].
        assertEquals(game.player.hp[1], game.player.hp[0]);

        // Each value changed from here to continueTheGame differs from the saved one, so the
        // assertions below can only pass if the record is loaded.
        game.select(1, 2, 2, 0, false);
        game.player.gold = 5;
        game.player.addExp(500, true);
        game.slots[0][0] = 0;
        game.beastKills = 0;
        game.upgrades[6][0] = 0;
        continueTheGame();
        Player hero = game.player;
        assertEquals(0, game.mapId);
        assertEquals(3, hero.state[0]);
        assertEquals(2, hero.state[1]);
        assertEquals(3, hero.state[9]);
        assertEquals(1234, hero.gold);
        assertEquals(2, hero.state[5]);
        assertEquals(10, hero.expRange[0]);
        assertTrue(hero.hasItems(0, 0, 3));
        assertEquals(1, game.slots[0][0]);
        assertEquals(3, game.beastKills);
        assertEquals(2, game.upgrades[6][0]);
        // keys[0] reads 4 after loading, a value this test never set.
        assertEquals(4, hero.keys[0]);
        assertNull(Host.midlet.screen.menu);
        assertEquals(4, game.actors.size());
    }

    @Test
    public void loadingThePurchasesStillLetsTheSameActionLoadTheSave() {
        Game game = Host.newGame();
        PurchaseAction action = new PurchaseAction(game);
        // execute writes the save before loadPurchases runs on the same action; run(false) must
        // then still rebuild the player that was nulled.
        action.execute();
        action.loadPurchases();
        game.player = null;
        action.run(false);
        assertNotNull(game.player);
    }

    @Test
    public void continueWithoutASaveStaysInTheMenu() throws Exception {
        // newGame comes first so that a game exists; the store is deleted only after that.
        Game game = Host.newGame();
        try {
            RecordStore.deleteRecordStore("shendao");
        } catch (Exception e) {
            // there was none
        }
        // Nulling the player shows that Continue creates no hero without a record.
        game.player = null;
        continueTheGame();
        assertNull(game.player);
        assertSame(Host.midlet.screen.mainMenu, Host.midlet.screen.menu);
        assertEquals("没有存档", ((Object[]) DialogManager.getDialog(game).lines.firstElement())[0]);
    }
}
