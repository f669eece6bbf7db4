package jdev;

import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.cldc.sms.Connection;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Boots MicroEmulator in the test's JVM without a window, as org.microemu.app.Headless does, then starts the game. */
final class Host {
    static CatMID midlet;

    static CatMID start() {
        if (midlet == null) {
            // This context gives the emulator a display with no window, plus the J2SE input, fonts
            // and device display.
            EmulatorContext context = new EmulatorContext() {
                private DisplayComponent component = new NoUiDisplayComponent();
                private InputMethod input = new J2SEInputMethod();
                private DeviceDisplay display = new J2SEDeviceDisplay(this);
                private FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return component;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return display;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public InputStream getResourceAsStream(String name) {
                    // Resources come from the test classpath, where the game's /data and /img
                    // files are found.
                    return Host.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            ArrayList params = new ArrayList();
            // Record stores are kept in memory, so saves do not outlast the JVM.
            params.add("--rms");
            params.add("memory");
            new Common(context).initParams(params, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            midlet = new CatMID();
            midlet.startApp();
            // the tests drive the game thread's ticks themselves
            midlet.screen.stop();
            // The pause lets the game thread see the cleared field and leave its loop.
            ScreenUtil.sleep(200);
        }
        return midlet;
    }

    // a new game from the main menu, without the field's first scene
    static Game newGame() {
        ScreenUtil screen = start().screen;
        screen.clearKeys();
        // Any open dialog is closed first, or it would take the fire key meant for the list.
        DialogManager.getDialog(midlet.game).dismiss();
        // The main menu is shown with the cursor on "新游戏", so the fire key starts a new game.
        screen.changeScene(0, -1);
        press(-5);
        midlet.game.slots[1][0] = 3;
        return midlet.game;
    }

    static void press(int key) {
        // The key is queued and one tick runs at once, so that tick reads the key.
        midlet.screen.keyPressed(key);
        midlet.screen.tick();
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            midlet.screen.tick();
        }
    }

    /**
     * Answers what the game thread will wait for, from a second thread: each key goes, 200 ms apart, to the
     * screen on show once a dialog, a screen over the world or the SMS order waits for it. It gives up when none
     * comes in 20 seconds, so that the test fails.
     */
    static Thread answer(final int[] keys) {
        Thread t = new Thread() {
            public void run() {
                int waits = 0;
                // The 100 polls of 200 ms are shared by all the keys, not counted per key.
                for (int i = 0; i < keys.length && waits < 100; i++) {
                    Displayable current;
                    do {
                        ScreenUtil.sleep(200);
                        current = Display.getDisplay(midlet).getCurrent();
                    } while (!(current instanceof SmsOrderCanvas) && !DialogManager.getDialog(midlet.game).isOpen()
                            && midlet.game.events.size() == 0 && ++waits < 100);
                    if (current instanceof SmsOrderCanvas) {
                        ((SmsOrderCanvas) current).keyPressed(keys[i]);
                    } else {
                        // Every key other than an SMS order key goes through the game canvas's
                        // queue.
                        midlet.screen.keyPressed(keys[i]);
                    }
                }
            }
        };
        t.start();
        return t;
    }

    // the actor of a group (state[13]) on the map
    static Actor group(int id) {
        for (int i = 0; i < midlet.game.actors.size(); i++) {
            Actor a = (Actor) midlet.game.actors.elementAt(i);
            // The first actor of the group is returned, or null when none is on the map.
            if (a.state[13] == id) {
                return a;
            }
        }
        return null;
    }

    // the sms: connection refuses again, and nothing is bought
    static void unpaid() {
        Connection.accept(false);
        // The bought counts and cooldowns start again from zero.
        ScreenUtil.purchased = new byte[14];
        ScreenUtil.cooldowns = new byte[14];
    }

    // puts an actor on a tile
    static void place(Actor a, int x, int y, int dir) {
        // Both tile pairs are set to the new tile, then the pixel position is taken from the tile.
        a.state[0] = a.state[2] = (byte) x;
        a.state[1] = a.state[3] = (byte) y;
        midlet.game.tileToPixel(x, y, a.vars);
        a.setAction(dir, dir, 0);
    }
}
