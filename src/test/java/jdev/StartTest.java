/*
 * Starts the MIDlet through Host and checks the opening state. The canvas must become the current
 * displayable, showing the main menu, and a new game must leave the menu closed with four actors
 * on map 0.
 */
package jdev;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
    @Test
    public void theCanvasBecomesCurrentWithTheMainMenu() {
        CatMID midlet = Host.start();
        // The current displayable may still be null when start returns, so this polls up to 40
        // times at 50 ms, about two seconds, before asserting.
        for (int i = 0; i < 40 && Display.getDisplay(midlet).getCurrent() == null; i++) {
            ScreenUtil.sleep(50);
        }
        assertSame(midlet.screen, Display.getDisplay(midlet).getCurrent());
        assertSame(midlet.screen.mainMenu, midlet.screen.menu);
    }

    @Test
    public void newGamePutsTheHeroInTheTownWithItsPeopleVisible() {
        Game game = Host.newGame();
        assertEquals(0, game.mapId);
        assertEquals(4, game.player.state[0]);
        assertEquals(6, game.player.state[1]);
        assertEquals(1, game.player.state[13]);
        assertNull(Host.midlet.screen.menu);
        assertEquals(4, game.actors.size());
        for (int i = 0; i < game.actors.size(); i++) {
            assertTrue(((Actor) game.actors.elementAt(i)).state[7] >= 0);
        }
    }
}
