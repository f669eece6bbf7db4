/*
 * Drives talks through key presses and checks which lines the dialog shows and where each choice
 * leads. While the main thread blocks inside a talk, watch() samples the dialog's first queued
 * line on a second thread. A test starts watch and Host.answer before the press that opens the
 * talk, then joins the answer thread before asserting.
 */
package jdev;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class TalkTest {
    // the lines the dialog shows, with their speakers, read from a second thread while the talk waits
    private static Vector watch() {
        final Vector seen = new Vector();
        new Thread() {
            public void run() {
                DialogManager d = DialogManager.getDialog(Host.midlet.game);
                // It takes 100 samples 20 ms apart, about two seconds. Because seen is checked for
                // duplicates, a line held across many samples is recorded once.
                for (int i = 0; i < 100; i++) {
                    if (d.lines.size() > 0) {
                        Object[] line = (Object[]) d.lines.firstElement();
                        String s = "" + line[3] + line[2] + ":" + line[0];
                        if (!seen.contains(s)) {
                            seen.addElement(s);
                        }
                    }
                    ScreenUtil.sleep(20);
                }
            }
        }.start();
        return seen;
    }

    private static Game facingTheElder() {
        Game game = Host.newGame();
        Host.place(game.player, 5, 5, 1);
        return game;
    }

    @Test
    public void talkingShowsTheLinesInOrderThenTheSecondChoiceStays() throws Exception {
        Game game = facingTheElder();
        Vector seen = watch();
        // The -2 moves the choice cursor down before the fire, so the second option is taken and
        // the map stays 0. The first-choice test leaves it out and ends on map 1.
        Thread answers = Host.answer(new int[]{-5, -5, -2, -5, -5});
        Host.press(-5);
        answers.join();
        // portrait id, speaker, text
        assertEquals("1老人:你好，年轻人。", seen.elementAt(0));
        assertEquals("0老人:最近野外狼群出没，多加小心。", seen.elementAt(1));
        assertEquals("0老人:那就在城里转转吧。", seen.elementAt(2));
        assertEquals(0, game.mapId);
        assertFalse(DialogManager.getDialog(game).isOpen());
    }

    @Test
    public void theFirstChoiceWarpsToTheField() throws Exception {
        Game game = facingTheElder();
        Thread answers = Host.answer(new int[]{-5, -5, -5});
        Host.press(-5);
        answers.join();
        assertEquals(1, game.mapId);
        assertEquals(2, game.player.state[0]);
        assertEquals(2, game.player.state[1]);
    }

    @Test
    public void aLineWithoutAtOrCaretIsDropped() throws Exception {
        Game game = Host.newGame();
        Vector seen = watch();
        Thread answers = Host.answer(new int[]{-5, -5});
        // The middle line lacks the leading ^ and is dropped. The last line has no colon, so it
        // keeps speaker 甲, giving exactly two lines.
        game.aiController.executeCommands(new int[]{0x40000800}, 4, 0, 0, new String[]{"^甲:一\n二\n^乙"}, null);
        answers.join();
        assertEquals(2, seen.size());
        assertEquals("0甲:一", seen.elementAt(0));
        assertEquals("0甲:乙", seen.elementAt(1));
    }

    @Test
    public void theGuardsConfirmRunsItsElseBlockOnNo() throws Exception {
        Game game = Host.newGame();
        Host.place(game.player, 16, 12, 1);
        // The -7 answers No and the map stays 0. A second talk answered with -5 warps to map 1.
        Thread answers = Host.answer(new int[]{-7, -5});
        Host.press(-5);
        answers.join();
        assertEquals(0, game.mapId);
        answers = Host.answer(new int[]{-5});
        Host.press(-5);
        answers.join();
        assertEquals(1, game.mapId);
    }
}
