package jdev;

import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest {
    @Test
    public void scratch() {
        Game game = Host.newGame();
        game.select(1, 2, 2, 0, false);
        Actor wolf = Host.group(5);
        Host.place(wolf, 6, 8, 3);
        Host.place(game.player, 5, 8, 1);
        Host.tick(1);
        int hp = wolf.hp[0];
        Host.press(-5);
        for (int i = 0; i < 20; i++) { Host.tick(1); System.out.println("hero act " + game.player.state[10] + " a" + game.player.state[7] + " f" + game.player.state[6] + " wolf hp " + wolf.hp[0] + " act " + wolf.state[10] + " at " + wolf.state[0] + "," + wolf.state[1] + " hero hp " + game.player.hp[0]); }
    }
}
