package jdev;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class SmsOrderTest {
    // the field, the hero next to the sign to map 7, walking into it while the order is answered
    private static Game walkToTheSign(int[] answers) throws Exception {
        Game game = Host.newGame();
        // The hero stands at (17,13). -4 moves him one tile in +x, into the sign. The answers
        // thread confirms or cancels the order meanwhile.
        game.select(1, 17, 13, 1, false);
        Thread t = Host.answer(answers);
        Host.press(-4);
        Host.tick(3);
        t.join();
        return game;
    }

    // a failed test leaves neither a paying connection nor a bought item to the next
    @After
    public void unpaid() {
        Host.unpaid();
    }

    @Test
    public void unpaidTheSealedLandStaysLocked() throws Exception {
        // This polls every 10 ms for up to 2 s, so the failure state is caught before the gateway
        // moves on.
        final int[] state = new int[1];
        new Thread() {
            public void run() {
                // the state the failed send leaves for "发送失败"
                for (int i = 0; i < 200 && state[0] != 5; i++) {
                    state[0] = SmsGateway.getState();
                    ScreenUtil.sleep(10);
                }
            }
        }.start();
        Game game = walkToTheSign(new int[]{-6, -6, -5});
        assertEquals(5, state[0]);
        assertEquals(1, game.mapId);
        assertEquals(17, game.player.state[0]);
        assertEquals(0, ScreenUtil.purchased[8]);
        Display display = Display.getDisplay(Host.midlet);
        // After the failed send, the canvas becomes current again asynchronously. Wait up to 1 s.
        for (int i = 0; i < 20 && display.getCurrent() != Host.midlet.screen; i++) {
            ScreenUtil.sleep(50);
        }
        assertSame(Host.midlet.screen, display.getCurrent());
    }

    @Test
    public void cancelSendsNothing() throws Exception {
        Connection.accept(true);
        // The count before the walk. Cancelling must leave it unchanged even though sends would be
        // accepted.
        int sent = Connection.sent;
        Game game = walkToTheSign(new int[]{-7});
        assertEquals(sent, Connection.sent);
        assertEquals(1, game.mapId);
        assertEquals(0, ScreenUtil.purchased[8]);
    }

    @Test
    public void aSentOrderOpensTheSealedLand() throws Exception {
        Connection.accept(true);
        Game game = walkToTheSign(new int[]{-6, -6, -5});
        assertEquals(7, game.mapId);
        assertEquals(1, ScreenUtil.purchased[8]);
    }
}
