/*
 * These tests follow the hunter's quest through its dialogs. atTheHunter sets up the talk, talk
 * presses -5 while a second thread answers what the game waits for, and kill lets the hero strike
 * down a wolf placed beside him. The assertions show slots[0][0] moving from 1 when the quest is
 * accepted, to 2 when it is done, to 3 once the reward is paid, while slots[0][4] counts the
 * kills.
 */
package jdev;

import static org.junit.Assert.*;

import org.junit.Test;

public class QuestTest {
    // the field, the hero at (5,10) facing the hunter at (4,10)
    private static Game atTheHunter() {
        Game game = Host.newGame();
        game.select(1, 5, 10, 3, false);
        return game;
    }

    private static void talk(int[] answers) throws Exception {
        // The answering thread must start before the press, because the press's tick waits inside
        // the dialog until a key comes; join then waits until every answer has been used.
        Thread t = Host.answer(answers);
        Host.press(-5);
        t.join();
    }

    // the hero kills a wolf put next to him
    private static void kill() {
        Game game = Host.midlet.game;
        Actor wolf = Host.group(5);
        Host.place(wolf, 6, 10, 3);
        Host.place(game.player, 5, 10, 1);
        // One hit point left lets the single -5 strike kill it.
        wolf.hp[0] = 1;
        Host.press(-5);
        Host.tick(30);
        // Turning the hero back to direction 3 points him at the hunter at (4,10) again, ready for
        // the next talk.
        Host.place(game.player, 5, 10, 3);
    }

    @Test
    public void acceptingShowsTheQuestScreenUntilAKey() throws Exception {
        final Game game = atTheHunter();
        final boolean[] shown = new boolean[1];
        // This watcher polls for up to 2 seconds (100 × 20 ms) while talk is blocked, and records
        // whether a ScriptStep heads the event list.
        new Thread() {
            public void run() {
                for (int i = 0; i < 100 && !shown[0]; i++) {
                    shown[0] = game.events.size() > 0 && game.events.elementAt(0) instanceof ScriptStep;
                    ScreenUtil.sleep(20);
                }
            }
        }.start();
        talk(new int[]{-5, -5});
        assertTrue(shown[0]);
        assertEquals(0, game.events.size());
        assertEquals(1, game.slots[0][0]);
        assertEquals(0, game.slots[0][4]);
        // Accepting the quest switches the hunter's (group 6) shadowSprite to animations[9][3];
        // completing it switches it to [9][4].
        assertSame(ScreenUtil.animations[9][3], Host.group(6).shadowSprite);
    }

    @Test
    public void eachKillAdvancesTheQuestUntilItIsDone() throws Exception {
        Game game = atTheHunter();
        talk(new int[]{-5, -5});
        kill();
        assertEquals(1, game.slots[0][4]);
        // After one kill the stage is still 1; the second kill moves it to 2.
        assertEquals(1, game.slots[0][0]);
        kill();
        assertEquals(2, game.slots[0][4]);
        assertEquals(2, game.slots[0][0]);
        assertSame(ScreenUtil.animations[9][4], Host.group(6).shadowSprite);
    }

    @Test
    public void theRewardComesOnceWhenTheQuestIsDone() throws Exception {
        Game game = atTheHunter();
        // These two lines preset a finished quest, so the talk goes straight to the reward.
        game.slots[0][0] = 2;
        game.slots[0][4] = 2;
        talk(new int[]{-5});
        assertEquals(500, game.player.gold);
        assertEquals(30, game.player.expRange[0]);
        assertEquals(3, game.slots[0][0]);
        // A second talk, answered with -7, must pay nothing more: gold stays at 500.
        talk(new int[]{-7});
        assertEquals(500, game.player.gold);
    }

    @Test
    public void comingBackEarlyGivesNothing() throws Exception {
        Game game = atTheHunter();
        game.slots[0][0] = 1;
        game.slots[0][4] = 1;
        // With one kill of two, talking leaves both the gold and the stage unchanged.
        talk(new int[]{-7});
        assertEquals(0, game.player.gold);
        assertEquals(1, game.slots[0][0]);
    }
}
