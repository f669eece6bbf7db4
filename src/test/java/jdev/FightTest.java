/*
 * These fight tests run the headless game through Host: each test starts from Host.newGame or
 * facingAWolf, presses keys and then advances the screen's ticks by hand before checking the
 * actors' hp, state and vars arrays and the pending spawn list. Host keeps one CatMID for the
 * whole JVM, so every test rebuilds its game first instead of relying on what an earlier test
 * left. Several loops tick one at a time until a change shows, with a cap so that a missing change
 * fails an assertion instead of hanging.
 */
package jdev;

import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest {
    // the field without its scene, the hero at (5,8) facing a wolf at (6,8); the other actors gone
    static Actor facingAWolf() {
        Game game = Host.newGame();
        // newGame has already set slots[1][0] to 3, the value SceneTest shows once the field's
        // scene has played, so this select enters the field without the scene.
        game.select(1, 5, 8, 1, false);
        // The wolf must be looked up before the list is cleared, because Host.group searches
        // game.actors and would return null afterwards.
        Actor wolf = Host.group(5);
        game.actors.removeAllElements();
        game.actors.addElement(wolf);
        game.actors.addElement(game.player);
        // Direction 1 points toward higher x and 3 toward lower x, as the east wall test bears
        // out, so the two actors face each other across one tile.
        Host.place(wolf, 6, 8, 3);
        Host.place(game.player, 5, 8, 1);
        return wolf;
    }

    @Test
    public void anAttackTakesTheFormulasDamage() {
        Actor wolf = facingAWolf();
        Player hero = Host.midlet.game.player;
        Host.press(-5);
        // hp[0] is the current value and hp[1] the full one, so the loop stops on the first tick
        // after the blow lands, or after 10 ticks.
        for (int i = 0; i < 10 && wolf.hp[0] == wolf.hp[1]; i++) {
            Host.tick(1);
        }
        int w = hero.vars[21], a = hero.vars[7];
        // All divisions are integer. For example, with w = 20 and a = 13: min = 10 + 260/1300 (0)
        // + 4 = 14 and max = 10 + 20 + 4 = 34.
        int min = w / 2 + w * a / 1300 + a / 3, max = w / 2 + w + a / 3;
        int damage = wolf.hp[1] - wolf.hp[0];
        // The second range accepts a blow of exactly twice the size, which is 28 to 68 for the
        // numbers above.
        assertTrue(damage >= min && damage <= max || damage >= 2 * min && damage <= 2 * max);
        assertEquals(8, wolf.state[10]);
    }

    @Test
    public void aDeadWolfGivesItsExpLeavesADropAndComesBack() {
        Actor wolf = facingAWolf();
        Game game = Host.midlet.game;
        // One hit point left means a single blow kills the wolf.
        wolf.hp[0] = 1;
        Host.press(-5);
        Host.tick(30);
        assertTrue(wolf.state[7] < 0);
        // A fresh game starts with expRange[0] at 0, so the whole 20 comes from this kill.
        assertEquals(20, game.player.expRange[0]);
        assertEquals(1, game.actionHandler.pendingSpawns.size());
        short[] drop = (short[]) game.actionHandler.pendingSpawns.elementAt(0);
        // Elements 1 and 2 of a spawn entry are pixel coordinates, as walkingOntoGold builds them
        // with tileToPixel, so toTile converts them back to the wolf's tile (6,8).
        short[] tile = game.toTile(drop[1], drop[2], null, true);
        assertEquals(6, tile[0]);
        assertEquals(8, tile[1]);
        // By the end of 200 more ticks the wolf is back on the map (state[7] no longer negative)
        // with full hp.
        Host.tick(200);
        assertTrue(wolf.state[7] >= 0);
        assertEquals(wolf.hp[1], wolf.hp[0]);
    }

    @Test
    public void aWolfNextToTheHeroBitesThroughItsAi() {
        facingAWolf();
        Player hero = Host.midlet.game.player;
        int hp = hero.hp[0];
        // No key is pressed here, so the hero can only lose hp to the wolf's own AI; the loop
        // allows it 100 ticks.
        for (int i = 0; i < 100 && hero.hp[0] == hp; i++) {
            Host.tick(1);
        }
        assertTrue(hero.hp[0] < hp);
    }

    // the wolf faces the hero's side of greater distance, measured past the map's edge
    @Test
    public void aWolfByTheEastWallTurnsToTheHeroOnItsRight() {
        Actor wolf = facingAWolf();
        Host.place(wolf, 16, 4, 3);
        Host.place(Host.midlet.game.player, 18, 3, 3);
        // The loop ticks until state[9], the facing that place set, changes from 3.
        for (int i = 0; i < 30 && wolf.state[9] == 3; i++) {
            Host.tick(1);
        }
        assertEquals(1, wolf.state[9]);
    }

    @Test
    public void expAtTheEndOfTheRangeRaisesTheLevel() {
        Player hero = Host.newGame().player;
        int maxHp = hero.hp[1];
        // 60 exp from level 1 ends with level 2, 10 exp inside a new range of 100, and 10 more max
        // hp.
        hero.addExp(60, false);
        assertEquals(2, hero.state[5]);
        assertEquals(10, hero.expRange[0]);
        assertEquals(100, hero.expRange[1]);
        assertEquals(maxHp + 10, hero.hp[1]);
    }

    @Test
    public void walkingOntoGoldPicksItUpAndAFullBagRefusesAnItem() {
        Game game = Host.newGame();
        short[] at = new short[2];
        game.tileToPixel(5, 6, at);
        // A spawn entry {300, x, y, 4, 1} lies on tile (5,6), and the entry {0, x, y, 0, 1} added
        // next lies on (6,6).
        game.actionHandler.pendingSpawns.addElement(new short[]{300, at[0], at[1], 4, 1});
        game.tileToPixel(6, 6, at);
        game.actionHandler.pendingSpawns.addElement(new short[]{0, at[0], at[1], 0, 1});
        // Setting carried to bagSize fills the bag, so the item spawn can only be refused.
        game.player.carried = game.player.bagSize;
        Host.press(-4);
        Host.tick(8);
        assertEquals(300, game.player.gold);
        // Only the gold entry was removed; the item entry is still pending.
        assertEquals(1, game.actionHandler.pendingSpawns.size());
        Host.press(-4);
        Host.tick(8);
        assertEquals(6, game.player.state[0]);
        assertEquals(1, game.actionHandler.pendingSpawns.size());
        assertFalse(game.player.hasItems(0, 0, 1));
    }

    @Test
    public void aWolfFollowsAPathAroundTheWall() {
        Actor wolf = facingAWolf();
        Game game = Host.midlet.game;
        Host.place(wolf, 12, 4, 3);
        Host.place(game.player, 8, 4, 1);
        // Zeroing state[39] is the same step SkillTest uses for its calm wolf.
        wolf.state[39] = 0;
        game.aiController.setPathTo(wolf, (byte) 8, (byte) 4);
        // The straight line between the two actors is 4 tiles, so a path of more than 4 steps
        // means it bends around a wall.
        assertTrue(wolf.path.size() > 4);
        for (int i = 0; i < wolf.path.size(); i++) {
            byte[] p = (byte[]) wolf.path.elementAt(i);
            assertFalse(game.isWall(p[0], p[1]));
        }
        Host.tick(150);
        // After 150 ticks the wolf stands one tile from the hero, measured as x plus y distance,
        // and not on the hero's tile.
        assertEquals(1, Math.abs(wolf.state[0] - 8) + Math.abs(wolf.state[1] - 4));
    }

    @Test
    public void theHerosDeathEndsInTheMainMenu() {
        Game game = Host.newGame();
        game.player.hp[0] = 0;
        // With hp at 0, action 8 plays the death, and 40 ticks let it finish and return to the
        // menu.
        game.player.setAction(0, 0, 8);
        Host.tick(40);
        assertNull(game.player);
        assertSame(Host.midlet.screen.mainMenu, Host.midlet.screen.menu);
        assertEquals(0, Host.midlet.screen.screenMode);
    }
}
