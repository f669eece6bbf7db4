/*
 * Checks tile-by-tile walking. Each arrow key moves the hero one tile, and a wall leaves it in
 * place and centred on its tile. Walking into the coachman warps back to the town start at 4,6.
 */
package jdev;

import static org.junit.Assert.*;

import org.junit.Test;

public class WalkTest {
    // presses a key and lets the step end
    private static void step(int key) {
        Host.press(key);
        Host.tick(8);
    }

    @Test
    public void eachArrowWalksOneTile() {
        Player hero = Host.newGame().player;
        // Each row holds a key, dx and dy: -4 right, -2 down, -3 left, -1 up. The four steps bring
        // the hero back to where it started.
        int[][] moves = {{-4, 1, 0}, {-2, 0, 1}, {-3, -1, 0}, {-1, 0, -1}};
        for (int i = 0; i < moves.length; i++) {
            int x = hero.state[0], y = hero.state[1];
            step(moves[i][0]);
            assertEquals(x + moves[i][1], hero.state[0]);
            assertEquals(y + moves[i][2], hero.state[1]);
            assertEquals(0, hero.state[10]);
        }
    }

    @Test
    public void aWallStopsTheHero() {
        Game game = Host.newGame();
        Host.place(game.player, 1, 6, 3);
        step(-3);
        assertEquals(1, game.player.state[0]);
        assertEquals(0, game.player.state[10]);
        short[] centre = new short[2];
        // The blocked hero's pixel x must equal the centre of tile 1,6, so no partial step is left
        // over.
        game.tileToPixel(1, 6, centre);
        assertEquals(centre[0], game.player.vars[0]);
    }

    @Test
    public void walkingIntoTheCoachmanWarpsToTheTown() throws Exception {
        Game game = Host.newGame();
        game.select(1, 1, 5, 2, false);
        Thread answers = Host.answer(new int[]{-5});
        step(-1);
        // The join makes sure the answer thread's -5 has been delivered before the map and
        // position are checked.
        answers.join();
        assertEquals(0, game.mapId);
        assertEquals(4, game.player.state[0]);
        assertEquals(6, game.player.state[1]);
        assertNotNull(Host.group(2));
    }
}
