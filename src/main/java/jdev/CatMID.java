/*
 * Starts the program as a MIDlet: the first start builds the canvas and the world and loads
 * purchases, every start shows the canvas, and exit stops the canvas before ending the MIDlet.
 */
package jdev;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: makes the canvas and the world, and shows the main menu. */
public final class CatMID extends MIDlet {
    static CatMID instance;
    ScreenUtil screen;
    Game game;

    public CatMID() {
        instance = this;
    }

    protected final void startApp() {
        // startApp runs again on each resume, so the world is built only once.
        if (screen == null) {
            screen = new ScreenUtil();
            game = new Game(screen);
            new PurchaseAction(game).loadPurchases();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        if (screen != null) {
            screen.stop();
        }
    }

    final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
