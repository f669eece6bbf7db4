/*
 * Exercises the upgrade screen, reached from the in-game menu, and the tables it edits.
 * upgrades[i][0] holds a slot's level, 0 while locked, and upgrades[i][1] is its active flag, with
 * only one flag on at a time. Some tests pick a slot, fire, and check flags, max HP and bonuses.
 * Others raise levels through kills and experience.
 */
package jdev;

import static org.junit.Assert.*;

import org.junit.Test;

public class UpgradeTest {
    // the upgrade screen from the in-game menu, the cursor on a slot of the 4x2 grid
    private static Game onSlot(int slot) {
        Game game = Host.newGame();
        Host.press(-6);
        Host.tick(1);
        Host.press(-2);
        Host.press(-5);
        assertTrue(game.events.lastElement() instanceof UpgradeScreen);
        // The cursor moves right slot % 4 times, then down once for slots 4 to 7. For example,
        // slot 7 takes three rights and one down.
        for (int i = 0; i < slot % 4; i++) {
            Host.press(-4);
        }
        if (slot > 3) {
            Host.press(-2);
        }
        return game;
    }

    private static int active(Game game) {
        int n = 0;
        for (int i = 0; i < 8; i++) {
            // This sums the active flags of all eight slots, so a result of 1 means exactly one is
            // on.
            n += game.upgrades[i][1];
        }
        return n;
    }

    @Test
    public void fireMakesAnUnlockedUpgradeTheOnlyActiveOne() {
        Game game = onSlot(2);
        Host.press(-5);
        assertEquals(1, game.upgrades[2][1]);
        assertEquals(1, active(game));
        // back in the game, the beast bonus of its level counts
        Host.press(-7);
        Host.tick(1);
        Host.press(-7);
        Host.tick(1);
        assertEquals(1, game.bonuses[2][1]);
        assertEquals(10, game.bonuses[2][0]);
    }

    @Test
    public void aLockedUpgradeChangesNothing() {
        Game game = onSlot(1);
        Host.press(-5);
        // Slot 0 starts active in a new game and stays so, because firing on locked slot 1 does
        // nothing.
        assertEquals(1, game.upgrades[0][1]);
        assertEquals(1, active(game));
    }

    @Test
    public void slot7RaisesTheMaxHpUntilAnotherIsChosen() {
        Game game = onSlot(7);
        int hp = game.player.hp[1];
        Host.press(-5);
        assertEquals(hp + 20, game.player.hp[1]);
        // Up then left moves from slot 7 to slot 2. Choosing it drops slot 7's extra 20 max HP.
        Host.press(-1);
        Host.press(-3);
        Host.press(-5);
        assertEquals(1, game.upgrades[2][1]);
        assertEquals(hp, game.player.hp[1]);
    }

    @Test
    public void killsRaiseTheUpgradesThatCountThemAndTheirTexts() {
        Actor wolf = FightTest.facingAWolf();
        Game game = Host.midlet.game;
        assertEquals("击败10只野兽", game.getUpgradeCost(2));
        // Each counter is set one short of its threshold, such as 9 of 10 beasts. That way the
        // single kill of the 1 HP wolf crosses it, and tick(30) lets the fight finish.
        game.beastKills = 9;
        game.killCount = 4;
        wolf.hp[0] = 1;
        Host.press(-5);
        Host.tick(30);
        assertEquals(2, game.upgrades[2][0]);
        assertEquals("对野兽伤害+20%", game.getCurrentEffect(2));
        assertEquals("击败20只野兽", game.getUpgradeCost(2));
        // the locked slot of all kills opens
        assertEquals(1, game.upgrades[6][0]);
    }

    @Test
    public void aLevelUpRaisesTheLevelBoundUpgradesAndTheChosenOnesMaxHp() {
        Game game = onSlot(7);
        Host.press(-5);
        int hp = game.player.hp[1];
        game.player.addExp(150, true);
        assertEquals(3, game.player.state[5]);
        assertEquals(1, game.upgrades[3][0]);
        assertEquals(0, game.upgrades[4][0]);
        assertEquals(2, game.upgrades[7][0]);
        // two levels of 10 each, and 40 instead of 20 from the chosen 体魄
        assertEquals(hp + 40, game.player.hp[1]);
    }
}
