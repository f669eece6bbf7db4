/*
 * These tests check the skill keys against one wolf. field puts the hero in the field and leaves
 * only the wolf and the hero on the map. flying scans the action handler's sprites for a missile
 * still in flight, and each test ticks until one appears or vanishes, with a cap of 20 ticks. The
 * assertions follow the knife's x in stats[0] and the wolf's hp.
 */
package jdev;

import static org.junit.Assert.*;

import org.junit.Test;

public class SkillTest {
    // the field with the hero at (hx,8) facing dir and one calm wolf at (9,8)
    private static Actor field(int hx, int dir) {
        Game game = Host.newGame();
        game.select(1, hx, 8, dir, false);
        Actor wolf = Host.group(5);
        game.actors.removeAllElements();
        game.actors.addElement(wolf);
        game.actors.addElement(game.player);
        Host.place(wolf, 9, 8, 3);
        wolf.state[39] = 0;
        return wolf;
    }

    // the missile in flight, or null
    private static Missile flying() {
        // Every element is cast to Missile, and only one with state[3] >= 0 counts as in flight,
        // so spent missiles in the list are skipped.
        for (int i = 0; i < Host.midlet.game.actionHandler.activeSprites.size(); i++) {
            Missile m = (Missile) Host.midlet.game.actionHandler.activeSprites.elementAt(i);
            if (m.state[3] >= 0) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void key1ThrowsAKnifeThatFliesAndHurtsTheWolf() {
        Actor wolf = field(4, 1);
        // The character '1' is passed as the key code; right after the press the hero's state[10]
        // reads 6.
        Host.press('1');
        assertEquals(6, Host.midlet.game.player.state[10]);
        Missile knife = null;
        for (int i = 0; i < 20 && knife == null; i++) {
            Host.tick(1);
            knife = flying();
        }
        assertEquals(22, knife.state[4]);
        int x = knife.stats[0];
        Host.tick(1);
        // Facing direction 1, the knife's x grows by 8 pixels each tick.
        assertEquals(x + 8, knife.stats[0]);
        for (int i = 0; i < 20 && flying() != null; i++) {
            Host.tick(1);
        }
        assertNull(flying());
        // The knife is gone and the wolf, five tiles away at (9,8), has lost hp.
        assertTrue(wolf.hp[0] < wolf.hp[1]);
    }

    @Test
    public void aKnifeThatMeetsNoOneFallsAtItsRange() {
        Actor wolf = field(4, 1);
        // With the wolf removed, nothing stands in the knife's way.
        Host.midlet.game.actors.removeElement(wolf);
        Host.press('1');
        Missile knife = null;
        for (int i = 0; i < 20 && knife == null; i++) {
            Host.tick(1);
            knife = flying();
        }
        int x = knife.stats[0];
        for (int i = 0; i < 20 && flying() != null; i++) {
            Host.tick(1);
        }
        assertNull(flying());
        // the knife's range is 72 px, the wall three times as far
        assertTrue(knife.stats[0] - x <= 72);
    }

    @Test
    public void aKnifeStopsAtTheWall() {
        // The hero at (2,8) faces direction 3, toward lower x, so the wolf at (9,8) is behind him.
        Actor wolf = field(2, 3);
        Host.press('1');
        for (int i = 0; i < 20 && flying() == null; i++) {
            Host.tick(1);
        }
        assertNotNull(flying());
        Host.tick(3);
        // Within three ticks of appearing the knife is gone, and the wolf keeps full hp.
        assertNull(flying());
        assertEquals(wolf.hp[1], wolf.hp[0]);
    }

    @Test
    public void aKeyWithoutASkillDoesNothing() {
        field(4, 1);
        // Key '3' leaves state[10] at 0 and launches no missile.
        Host.press('3');
        Host.tick(10);
        assertEquals(0, Host.midlet.game.player.state[10]);
        assertNull(flying());
    }
}
