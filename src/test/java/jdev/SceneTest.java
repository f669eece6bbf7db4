/*
 * darkened paints the screen into an image and samples three pixels in column 100. The scene test
 * zeroes slots[1][0] so that select plays the field's scene. A helper thread waits for the scene's
 * dialog, samples the screen and presses -5, which lets the blocked select return.
 */
package jdev;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SceneTest {
    // whether the painted screen lies under the darkening lines (every row of 4 starts with two black ones)
    private static boolean darkened() {
        Image image = Image.createImage(ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        Host.midlet.screen.paint(image.getGraphics());
        int[] px = new int[2];
        // With offset 0, scan length 1, width 1 and height 2, this reads the pixels (100,100) and
        // (100,101).
        image.getRGB(px, 0, 1, 100, 100, 1, 2);
        int[] below = new int[1];
        image.getRGB(below, 0, 1, 100, 102, 1, 1);
        // The 0xffffff mask drops the alpha byte, so only the colour is compared.
        return (px[0] & 0xffffff) == 0 && (px[1] & 0xffffff) == 0 && (below[0] & 0xffffff) != 0;
    }

    @Test
    public void enteringTheFieldFirstPlaysItsScene() throws Exception {
        final Game game = Host.newGame();
        game.slots[1][0] = 0;
        final boolean[] during = new boolean[1];
        new Thread() {
            public void run() {
                while (!DialogManager.getDialog(game).isOpen()) {
                    ScreenUtil.sleep(20);
                }
                during[0] = darkened();
                Host.midlet.screen.keyPressed(-5);
            }
        }.start();
        // select blocks while the scene's dialog is open and returns only after the helper's key.
        game.select(1, 2, 2, 0, false);
        assertTrue(during[0]);
        assertFalse(darkened());
        Actor traveller = Host.group(7);
        assertEquals(6, traveller.state[0]);
        assertEquals(12, traveller.state[1]);
        // The hero ends at (3,3), not at the (2,2) given to select, and slots[1][0] becomes 3.
        assertEquals(3, game.player.state[0]);
        assertEquals(3, game.player.state[1]);
        assertEquals(3, game.slots[1][0]);

        // With slots[1][0] at 3, entering again skips the scene, and the traveller (group 7) is
        // not on the map.
        game.select(1, 2, 2, 0, false);
        assertNull(Host.group(7));
    }
}
