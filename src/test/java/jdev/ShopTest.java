/*
 * These tests buy in the in-game shop through keys. inTheShop opens the menu with -6 and the shop
 * with -5, then moves the cursor with -2. buy presses -5 while Host.answer replies to what the row
 * asks, and buyPaid first lets the test's sms connection accept. Bought items are counted in the
 * static ScreenUtil.purchased, which outlives a new game, so the @After hook and restart reset it
 * through Host.unpaid.
 */
package jdev;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class ShopTest {
    // opens the in-game menu and its shop with the keys, and puts the cursor on a row
    private static Game inTheShop(int gold, int row) {
        Game game = Host.newGame();
        game.player.gold = gold;
        Host.press(-6);
        Host.tick(1);
        Host.press(-5);
        // The ShopMenu must be the last event here, or the row presses below would land elsewhere.
        assertTrue(game.events.lastElement() instanceof ShopMenu);
        for (int i = 0; i < row; i++) {
            Host.press(-2);
        }
        return game;
    }

    // fire on the row, the keys answering what it asks
    private static void buy(int[] answers) throws Exception {
        Thread t = Host.answer(answers);
        Host.press(-5);
        t.join();
    }

    // fire on an SMS row, the order confirmed and sent through the test's own sms: connection
    private static void buyPaid() throws Exception {
        Connection.accept(true);
        // These are the same answers that SmsOrderTest uses to confirm and send an order.
        buy(new int[]{-6, -6, -5});
    }

    // the message on show
    private static String message(Game game) {
        // Each dialog line is an Object[] whose element 0 holds the text.
        return (String) ((Object[]) DialogManager.getDialog(game).lines.firstElement())[0];
    }

    // a failed test leaves neither a paying connection nor a bought item to the next
    @After
    public void unpaid() {
        Host.unpaid();
    }

    @Test
    public void theBagRowTakes15000GoldForFourteenPlaces() throws Exception {
        // 15000 gold is the exact price, so the purchase leaves 0 gold and 14 more bag places.
        Game game = inTheShop(15000, 5);
        int bag = game.player.bagSize;
        buy(new int[]{-5});
        assertEquals("购买成功！", message(game));
        assertEquals(0, game.player.gold);
        assertEquals(bag + 14, game.player.bagSize);
    }

    @Test
    public void withoutTheGoldNothingChanges() throws Exception {
        // One gold short of the price: the purchase is refused and neither gold nor bag size
        // changes.
        Game game = inTheShop(14999, 5);
        int bag = game.player.bagSize;
        buy(new int[]{-5});
        assertEquals("银两不足！", message(game));
        assertEquals(14999, game.player.gold);
        assertEquals(bag, game.player.bagSize);
    }

    @Test
    public void theChestIsUnlockedOnce() throws Exception {
        Game game = inTheShop(30000, 8);
        // The first purchase takes 15000 of the 30000 and sets purchased[4] to 1; -5 then closes
        // the message.
        buy(new int[]{-5});
        assertEquals(1, ScreenUtil.purchased[4]);
        Host.press(-5);
        buy(new int[]{});
        assertEquals("已购买宝箱解锁", message(game));
        // The second attempt asks nothing and charges nothing, so 30000 - 15000 = 15000 remains.
        assertEquals(15000, game.player.gold);
    }

    @Test
    public void anSmsRowUnpaidGrantsNothing() throws Exception {
        Game game = inTheShop(0, 2);
        // The connection still refuses from the last @After, so the same confirming answers buy
        // nothing, and the shop stays open.
        buy(new int[]{-6, -6, -5});
        assertEquals(0, game.player.gold);
        assertTrue(game.events.lastElement() instanceof ShopMenu);
    }

    @Test
    public void superEnergyBoughtBySmsDoublesTheEnergyOfAHit() throws Exception {
        inTheShop(0, 0);
        buyPaid();
        // The purchase sets purchased[0] to 2; it stays set through the new game that facingAWolf
        // starts.
        assertEquals(2, ScreenUtil.purchased[0]);
        Actor wolf = FightTest.facingAWolf();
        Player hero = Host.midlet.game.player;
        Host.press(-5);
        for (int i = 0; i < 10 && wolf.hp[0] == wolf.hp[1]; i++) {
            Host.tick(1);
        }
        // Integer division. For example, if wolf.vars[13] were 60 at level 1: 60 / 12 = 5, 4 + 5 =
        // 9, and the doubled result is 18.
        assertEquals(2 * (4 + wolf.vars[13] / ((hero.state[5] + 1) * 6)), hero.vars[20]);
    }

    // the program's statics start anew and load the purchases, as CatMID.startApp does
    private static void restart() {
        Host.unpaid();
        // Host.unpaid zeroes purchased, so after this call only what loadPurchases reads from
        // storage remains.
        new PurchaseAction(Host.midlet.game).loadPurchases();
    }

    @Test
    public void aBoughtItemOutlivesARestartAndTheSaveOfANewGame() throws Exception {
        inTheShop(0, 1);
        buyPaid();
        restart();
        // execute saves the new game; the second restart shows that this save kept purchased[1] at
        // 4.
        new PurchaseAction(Host.newGame()).execute();
        restart();
        assertEquals(4, ScreenUtil.purchased[1]);
    }

    @Test
    public void theRightSoftKeyGoesBackToTheMenuAndThenToTheGame() {
        Game game = inTheShop(0, 0);
        // The first -7 leaves the shop for the in-game menu (gameScreen); the second -7 closes the
        // menu.
        Host.press(-7);
        Host.tick(1);
        assertEquals(0, game.events.size());
        assertSame(Host.midlet.screen.gameScreen, Host.midlet.screen.menu);
        Host.press(-7);
        assertNull(Host.midlet.screen.menu);
        assertEquals(0, game.gameVar(0, 0, false));
    }

    @Test
    public void theFlightFormOpensWithTheHuntersRewardAndBoughtBySmsTogglesWithKey0() throws Exception {
        Game game = inTheShop(0, 6);
        buy(new int[]{});
        // Before the story opens, the flight row only shows this message; -5 closes it and the -7
        // presses leave the shop and the menu.
        assertEquals("此功能会在剧情开启后开放", message(game));
        Host.press(-5);
        Host.press(-7);
        Host.tick(1);
        Host.press(-7);
        Host.press('0');
        // Key '0' changes nothing while the row is locked.
        assertEquals(0, game.player.state[10]);
        // the quest done, fire talks to the hunter, whose reward moves the story on
        game.select(1, 5, 10, 3, false);
        game.slots[0][0] = game.slots[0][4] = 2;
        // Here buy's -5 talks to the hunter rather than the shop, and the reward raises storyStage
        // to 2.
        buy(new int[]{-5});
        assertEquals(2, game.player.storyStage);
        Host.place(game.player, 5, 10, 1);
        // These steps reopen the menu and shop by hand, because inTheShop would start a new game
        // and lose the story stage.
        Host.press(-6);
        Host.tick(1);
        Host.press(-5);
        for (int i = 0; i < 6; i++) {
            Host.press(-2);
        }
        buyPaid();
        assertEquals(1, ScreenUtil.purchased[7]);
        Host.press(-5);
        Host.press(-7);
        Host.tick(1);
        Host.press(-7);
        Host.press('0');
        // Once bought, key '0' sets state[10] to 12, and a second press returns it to 0.
        assertEquals(12, game.player.state[10]);
        Host.press('0');
        assertEquals(0, game.player.state[10]);
    }
}
